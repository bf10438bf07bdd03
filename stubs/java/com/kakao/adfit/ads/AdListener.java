/* Stand-in for the AdFit SDK's listener (the ad network can't be had here). */
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
