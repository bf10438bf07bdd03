/*
 * Moves the window decor's first child into this FrameLayout and drives that child's horizontal
 * position with a ViewDragHelper. While the gesture is enabled, touches go to the helper, which
 * captures the content only when a drag starts on an edge set through setEdgeTrackingEnabled. The
 * drag offset is kept in m_nContentLeft, which onLayout applies. On release, the activity either
 * finishes or the content settles back to 0. attachToActivity must run before any drag, since
 * until then there is no content view to capture.
 */
package ixvinex.com.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that a drag starting at a tracked screen edge slides the content
 * away and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
	/** 드래그가 이 비율을 넘으면 화면을 닫는다 */
	private static final float SCROLL_THRESHOLD = 0.3f;

	private final ViewDragHelper m_dragHelper;
	private Activity m_activity;
	private View m_contentView;
	private int m_nEdgeFlags;
	private int m_nContentLeft;
	private boolean m_isEnable = true;

	public SwipeBackLayout(Context context) {
		super(context);
		m_dragHelper = ViewDragHelper.create(this, new ViewDragCallback());
	}

	/** @param nEdgeFlags ViewDragHelper.EDGE_* (1 = 왼쪽) */
	public void setEdgeTrackingEnabled(int nEdgeFlags) {
		// tryCaptureView tests touches against these same flags.
		m_nEdgeFlags = nEdgeFlags;
		m_dragHelper.setEdgeTrackingEnabled(nEdgeFlags);
	}

	public void setEnableGesture(boolean isEnable) {
		m_isEnable = isEnable;
	}

	/** Moves the window's content into this layout. */
	public void attachToActivity(Activity activity) {
		m_activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The child must be removed before addView, because a view with a parent cannot be added
		// to another one.
		decor.removeView(decorChild);
		addView(decorChild);
		m_contentView = decorChild;
		decor.addView(this);
	}

	public void scrollToFinishActivity() {
		if (m_activity != null && !m_activity.isFinishing()) {
			m_activity.finish();
			// Passing 0 and 0 turns off the window's exit animation.
			m_activity.overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return m_isEnable && m_dragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!m_isEnable) {
			return false;
		}
		m_dragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this layout.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (m_contentView != null) {
			// The content is placed at the drag offset at its measured size; the bounds passed to
			// onLayout are not used.
			m_contentView.layout(m_nContentLeft, 0, m_nContentLeft + m_contentView.getMeasuredWidth(), m_contentView.getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		// The settle animation advances one step per frame until the helper reports that it is
		// done.
		if (m_dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class ViewDragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View view, int nPointerId) {
			return view == m_contentView && m_dragHelper.isEdgeTouched(m_nEdgeFlags, nPointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A positive range lets the helper count horizontal movement past the touch slop when
			// deciding whether to capture.
			return 1;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// The offset is held within 0 to the width: with a width of 1080, left -40 gives 0 and
			// left 1200 gives 1080.
			return Math.min(child.getWidth(), Math.max(left, 0));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The helper has already moved the view, and storing the offset keeps that position on
			// later layouts and feeds the release check.
			m_nContentLeft = left;
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward fling finishes the activity. With no velocity, a 1080-wide view needs
			// an offset above 324: 400 finishes, while 300 settles back.
			if (xvel > 0 || m_nContentLeft > releasedChild.getWidth() * SCROLL_THRESHOLD) {
				scrollToFinishActivity();
			} else {
				m_dragHelper.settleCapturedViewAt(0, 0);
				// The invalidate starts the redraws that drive computeScroll through the settle.
				invalidate();
			}
		}
	}
}
