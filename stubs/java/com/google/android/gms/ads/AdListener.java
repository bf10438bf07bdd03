/* Stand-in for the AdMob SDK's AdListener (the ad network can't be had here): the callbacks the app overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
