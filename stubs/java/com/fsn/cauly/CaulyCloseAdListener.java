/* Stand-in for the Cauly SDK's close-ad listener (the ad network can't be had here). */
package com.fsn.cauly;

public interface CaulyCloseAdListener {
    void onReceiveCloseAd(CaulyCloseAd closeAd, boolean isSuccess);

    void onShowedCloseAd(CaulyCloseAd closeAd, boolean isSuccess);

    void onFailedToReceiveCloseAd(CaulyCloseAd closeAd, int errorCode, String errorMsg);

    void onLeftClicked(CaulyCloseAd closeAd);

    void onRightClicked(CaulyCloseAd closeAd);

    void onLeaveCloseAd(CaulyCloseAd closeAd);
}
