package com.taltatec.sf9lyrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public class WallpaperHelper {
    private static final Intent PICKER = new Intent(Intent.ACTION_SET_WALLPAPER);

    /** Whether the system offers the "Set as" route to a wallpaper (from Gingerbread on). */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Whether a wallpaper picker is installed. */
    public static boolean canFallback() {
        return PICKER.resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void openFallback(Activity activity) {
        activity.startActivity(PICKER);
    }
}
