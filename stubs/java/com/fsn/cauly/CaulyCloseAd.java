/*
 * Stand-in for the Cauly SDK's close ad: each resume requests the ad, and with no ad network here
 * the request fails (no fill), so the module is never loaded and the app shows its own popup.
 */
package com.fsn.cauly;

import android.app.Activity;

public class CaulyCloseAd {
    private CaulyCloseAdListener m_listener;
    private boolean m_isLoaded = false;

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setCloseAdListener(CaulyCloseAdListener listener) {
        m_listener = listener;
    }

    public void resume(Activity activity) {
        m_isLoaded = false;
        if (m_listener != null) {
            m_listener.onFailedToReceiveCloseAd(this, CaulyAdView.NO_FILL, "No filled AD");
        }
    }

    public boolean isModuleLoaded() {
        return m_isLoaded;
    }

    public void show(Activity activity) {
        if (m_listener != null) {
            m_listener.onShowedCloseAd(this, m_isLoaded);
        }
    }
}
