/* Stand-in for a Google Analytics tracker: each hit is written to the log under tag "Analytics". */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String m_szPropertyId;
    private String m_szScreenName;

    Tracker(String szPropertyId) {
        m_szPropertyId = szPropertyId;
    }

    public void setScreenName(String szScreenName) {
        m_szScreenName = szScreenName;
    }

    public void send(Map<String, String> mapHit) {
        Log.i("Analytics", m_szPropertyId + " screen=" + m_szScreenName + " " + mapHit);
    }
}
