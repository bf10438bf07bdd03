/*
 * Shows a dialog that cannot be cancelled, has no dim and a transparent window, and holds one
 * centered image whose background plays as a frame animation. show starts the animation after the
 * window appears, and dismiss stops it before the window closes.
 */
package ixvinex.com.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ixvinex.com.royalemaster.R;

public class LoadingDialog extends Dialog {

	/**
	 * Null until onCreate builds the view, so start and stop do nothing before then.
	 */
	private ImageView m_ivLoading;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	@Override
	public void dismiss() {
		// Stops the animation before the window goes, so each show's start is matched by a stop.
		stop();
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout llLoading = new LinearLayout(getContext());
		llLoading.setGravity(Gravity.CENTER);

		setContentView(llLoading);
		m_ivLoading = new ImageView(getContext());
		m_ivLoading.setBackgroundResource(R.drawable.anim_dialog_loading);
		llLoading.addView(m_ivLoading);

		// The back key cannot close the dialog; only dismiss can.
		setCancelable(false);
	}

	public void start() {
		if (m_ivLoading != null) {
			// The cast needs the background set in onCreate to be an AnimationDrawable.
			AnimationDrawable animDraw = (AnimationDrawable) m_ivLoading
					.getBackground();
			animDraw.start();
		}
	}

	public void stop() {
		if (m_ivLoading != null) {
			AnimationDrawable animDraw = (AnimationDrawable) m_ivLoading
					.getBackground();
			animDraw.stop();
		}
	}

	@Override
	public void show() {
		// super.show runs onCreate on the first call, which creates m_ivLoading, so start must
		// come after it.
		super.show();
		start();
	}
}
