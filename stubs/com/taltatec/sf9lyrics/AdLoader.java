// Stand-in for the ad network, which is not part of this build: no banner is ever loaded, so the
// ad container stays empty.
package com.taltatec.sf9lyrics;

import android.app.Activity;
import android.widget.LinearLayout;

import com.taltatec.sf9lyrics.ads.AdPosition;

public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout container, AdPosition position) {
    }

    public static void onInterstitialDone() {
    }
}
