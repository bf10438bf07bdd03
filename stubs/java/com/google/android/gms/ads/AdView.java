/*
 * Stand-in for the AdMob SDK's banner view: there is no ad network here, so every loadAd ends
 * in the no-fill callback of the listener set on the view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener m_listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String szAdUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        m_listener = null;
    }
}
