package com.taltatec.sf9lyrics;

import android.net.Uri;

public class IntentFactory {
    /** The URI for the intent; the code only tags the launch, the URI is handed on as it is. */
    public static Uri withCode(Uri uri, int code) {
        return uri;
    }

    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
