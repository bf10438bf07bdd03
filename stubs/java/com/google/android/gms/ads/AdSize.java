/* Stand-in for the AdMob SDK's AdSize (the ad network can't be had here). */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
