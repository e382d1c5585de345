// Stand-in for AdRequest of Google's Mobile Ads SDK (play-services-ads), which no registry here
// serves. There is no ad network here: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
