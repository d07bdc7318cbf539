package com.taltatec.sf9lyrics;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class UrlChecker {
    private static final int MAX_DISPLAY_LENGTH = 40;

    /** An in-app link, such as andromo://Html146986. */
    public static boolean isInternalLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    public static String getDisplayUrl(Uri uri) {
        return uri.toString();
    }

    public static String trimUrl(String url) {
        return url.length() <= MAX_DISPLAY_LENGTH ? url : url.substring(0, MAX_DISPLAY_LENGTH) + "...";
    }

    public static boolean isHandledInWebView(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }

    /** The tel: URI with the number's separators dropped and its dialable signs kept. */
    public static Uri normalize(Uri uri) {
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }
}
