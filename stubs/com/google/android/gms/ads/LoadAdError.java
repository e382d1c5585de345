// Stand-in for LoadAdError of Google's Mobile Ads SDK (play-services-ads), which no registry here
// serves: the error that every load answers with, as there is no ad network here.
package com.google.android.gms.ads;

public class LoadAdError {
}
