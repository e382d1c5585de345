// Stand-in for AdListener of Google's Mobile Ads SDK (play-services-ads), which no registry here
// serves: the banner's events, which do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
