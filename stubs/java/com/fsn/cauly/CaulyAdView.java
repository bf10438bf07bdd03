/*
 * Stand-in for the Cauly SDK's banner view: it requests an ad once its listener is set, and with
 * no ad network here that request ends in onFailedToReceiveAd (no fill).
 */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class CaulyAdView extends FrameLayout {
    public static final int NO_FILL = -100;

    private CaulyAdViewListener m_listener;

    public CaulyAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        m_listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onFailedToReceiveAd(CaulyAdView.this, NO_FILL, "No filled AD");
                }
            }
        });
    }
}
