/*
 * Stand-in for the AdFit SDK's banner view: the view requests an ad once its listener is set,
 * and with no ad network here that request ends in onAdFailed (no fill).
 */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {
    public static final int NO_FILL = 202;

    private AdListener m_listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setClientId(String szClientId) {
    }

    public void setRequestInterval(int nSeconds) {
    }

    public void setAdUnitSize(String szSize) {
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onAdFailed(NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        m_listener = null;
    }
}
