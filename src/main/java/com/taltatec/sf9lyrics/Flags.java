package com.taltatec.sf9lyrics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Link routing and the store this build targets (Google Play: neither Amazon nor an alternative store).
 */
public class Flags {
    static final String NAVIGATION_PAGE = "com.taltatec.sf9lyrics.NAVIGATION_PAGE";

    public static boolean isAmazonStore() {
        return false;
    }

    public static boolean isAlternativeStore() {
        return false;
    }

    /** The id parameter of a store sublink, or "" if it has none. */
    public static String getAmazonAppId(String sublink) {
        int start = sublink.indexOf("id=");
        return start < 0 ? "" : sublink.substring(start + 3);
    }

    /** This build targets no alternative store, so there is no link to it. */
    public static String getAlternativeStoreLink(Context context, String sublink) {
        return null;
    }

    /** Opens the store app, else the store's web page, else says that neither could be opened. */
    public static void openMarketLink(Context context, String appUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)));
        } catch (ActivityNotFoundException e) {
            try {
                openInBrowser(context, webUrl);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A messaging intent for an sms: or smsto: link, with the link's body as the message text. */
    public static Intent createSchemeIntent(Uri uri, String scheme) {
        String[] parts = uri.getEncodedSchemeSpecificPart().split("\\?", 2);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + parts[0]));
        if (parts.length > 1) {
            for (String parameter : parts[1].split("&")) {
                if (parameter.startsWith("body=")) {
                    intent.putExtra("sms_body", Uri.decode(parameter.substring(5)));
                }
            }
        }
        return intent;
    }

    /**
     * Opens the launcher entry that an andromo://Name/page link names by its class's simple name:
     * a screen through ActivityStarter, on the asset page the path gives, or a store entry through
     * its runIntent. False when no entry has that name.
     */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        for (String className : activity.getResources().getStringArray(R.array.activity_000_classes)) {
            if (!className.substring(className.lastIndexOf('.') + 1).equalsIgnoreCase(uri.getHost())) {
                continue;
            }
            try {
                Class<?> entry = Class.forName(className);
                if (Activity.class.isAssignableFrom(entry)) {
                    Intent intent = new Intent(activity, entry);
                    intent.putExtra(NAVIGATION_PAGE, uri.getPath());
                    ActivityStarter.start(activity, intent);
                } else {
                    entry.getMethod("runIntent", Context.class).invoke(entry.getDeclaredConstructor().newInstance(), activity);
                }
                return true;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }
        return false;
    }
}
