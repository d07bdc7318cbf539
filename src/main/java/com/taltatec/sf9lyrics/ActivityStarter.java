package com.taltatec.sf9lyrics;

import android.app.Activity;
import android.content.Intent;

public class ActivityStarter {
    private static final InterstitialHelperBase interstitial = new InterstitialHelper();

    /** Starts the screen through the interstitial, which runs the start around its ad. */
    public static void start(final Activity activity, final Intent intent) {
        interstitial.show(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
