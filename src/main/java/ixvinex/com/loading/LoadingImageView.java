/*
 * An ImageView that sets its background in every constructor and plays it as a frame animation
 * through start and stop.
 */
package ixvinex.com.loading;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ixvinex.com.royalemaster.R;

public class LoadingImageView extends ImageView {

	public LoadingImageView(Context context) {
		super(context);
		initImageView();

	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initImageView();
	}

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initImageView();
	}

	private void initImageView() {
		setBackgroundResource(R.drawable.anim_list_loading);
	}

	public void start() {
		try {
			// Any exception is swallowed, such as a ClassCastException when the background is not
			// an AnimationDrawable or a NullPointerException when it is null.
			AnimationDrawable animDraw = (AnimationDrawable) getBackground();
			animDraw.start();
		} catch (Exception e) {
		}
	}

	public void stop() {
		try {
			AnimationDrawable animDraw = (AnimationDrawable) getBackground();
			animDraw.stop();
		} catch (Exception e) {
		}
	}
}
