/*
 * Opens the store page named by the Market319773_sublink string resource in the same way. It uses
 * an Amazon app link, an alternative store link, or a Google Play market URI with a web fallback,
 * depending on Flags.
 */
package com.taltatec.sf9lyrics;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market319773 {
    public void runIntent(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        String sublink = resources.getString(R.string.Market319773_sublink);

        if (Flags.isAmazonStore()) {
            String asin = Flags.getAmazonAppId(sublink);
            // An empty Amazon ID only produces a toast.
            if (asin.length() > 0)
                Flags.openMarketLink(context, "amzn://apps/" + asin,
                        "http://www.amazon.com/gp/mas/dl/" + asin);
            else
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
        } else if (Flags.isAlternativeStore()) {
            String link = Flags.getAlternativeStoreLink(context, sublink);
            // A null or empty alternative link opens nothing and shows no message.
            if (link != null && !link.equals("")) {
                Flags.openMarketLink(context, link, link);
            }
        } else {
            String webUrl;
            if (!sublink.startsWith("details?") && !sublink.startsWith("developer?")) {
                if (sublink.startsWith("dev?"))
                    webUrl = "https://play.google.com/store/apps/" + sublink;
                else
                    webUrl = "http://play.google.com/store/" + sublink;
            } else {
                webUrl = "http://play.google.com/store/apps/" + sublink;
            }

            Flags.openMarketLink(context, "market://" + sublink, webUrl);
        }
    }
}
