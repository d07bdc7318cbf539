// Stand-in for the ad network's interstitial, which is not part of this build: it never has an
// ad, so show() runs the caller's action at once.
package com.taltatec.sf9lyrics;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override protected boolean isAdReady() { return false; }
    @Override protected boolean isAdLoading() { return false; }
    @Override protected RunMode getDisplayMode() { return RunMode.RUN_AFTER_SHOWING; }
    @Override protected boolean showAd(Activity activity) { return false; }
    @Override protected boolean loadAd(Activity activity) { return false; }
    @Override protected void destroyAd() { }
}
