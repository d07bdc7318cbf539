package com.taltatec.sf9lyrics;

import android.app.Activity;
import android.content.pm.PackageManager;

public class ThemeResolver {
    /** The activity's theme resource id, or the application's when the activity has none. */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
