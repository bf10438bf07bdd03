/* Stand-in for Google Analytics (the service can't be had here): hands out trackers that write to the log. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String szPropertyId) {
        return new Tracker(szPropertyId);
    }
}
