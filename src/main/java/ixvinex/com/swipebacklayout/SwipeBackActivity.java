/*
 * Gives an AppCompat activity a SwipeBackLayout. The layout is created in onCreate and wrapped
 * around the window content in onPostCreate, and the interface methods forward to it.
 */
package ixvinex.com.swipebacklayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity whose content can be swiped away from the screen edge to close it.
 */
public class SwipeBackActivity extends AppCompatActivity implements SwipeBackActivityBase {
	private SwipeBackLayout m_swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This waits until onPostCreate, after the subclass has set its content, so the decor's
		// child that gets moved already holds that content.
		m_swipeBackLayout.attachToActivity(this);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return m_swipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean isEnable) {
		m_swipeBackLayout.setEnableGesture(isEnable);
	}

	@Override
	public void scrollToFinishActivity() {
		m_swipeBackLayout.scrollToFinishActivity();
	}
}
