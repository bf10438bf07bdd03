/* Stand-in for Google Analytics hit builders (the service can't be had here). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> mapHit = new HashMap<>();
            mapHit.put("&t", "screenview");
            return mapHit;
        }
    }
}
