package ixvinex.com.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView for link-bearing text: a touch that lands outside the laid-out spans is dropped
 * instead of throwing IndexOutOfBoundsException.
 */
public class PatchedTextView extends TextView {
	public PatchedTextView(Context context) {
		super(context);
	}

	public PatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}
}
