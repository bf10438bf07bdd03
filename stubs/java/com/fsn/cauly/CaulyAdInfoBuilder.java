/* Stand-in for the Cauly SDK's settings builder (the ad network can't be had here). */
package com.fsn.cauly;

public class CaulyAdInfoBuilder {

    public CaulyAdInfoBuilder(String szAppCode) {
    }

    public CaulyAdInfoBuilder bannerHeight(String szHeight) {
        return this;
    }

    public CaulyAdInfoBuilder effect(String szEffect) {
        return this;
    }

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
