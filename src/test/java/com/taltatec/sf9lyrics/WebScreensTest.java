/*
 * Runs each check on all four web screens, each opened fresh from the launcher entry with the same
 * index. The helpers find the screen's WebView by R.id.webView1 and the WebViewClient attached to
 * it. follow() feeds a URL to shouldOverrideUrlLoading, requires that the client takes it over,
 * and returns the intent the screen then started, or null. The tests cover start pages, in-app
 * links, restore after recreation, links handed to other apps, in-place loading, the refresh
 * spinner, the back key, load errors, downloads and the chrome client's callbacks.
 */
package com.taltatec.sf9lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The four web screens share their jobs: each test runs them on all four, opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Indexes match launcher entries 0 to 3, so open(i) lands on SCREENS[i].
     */
    private static final String[] SCREENS = {"Html146985", "Html146986", "Html146993", "Html146994"};

    /**
     * Returns the controller rather than the activity so tests can recreate, pause or destroy the
     * screen; each call launches a new launcher.
     */
    private static ActivityController<? extends Activity> open(int screen) throws Exception {
        return AppStart.start(AppStart.tap(AppStart.launch(), screen));
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webView1);
    }

    private static WebViewClient client(Activity screen) {
        return shadowOf(webView(screen)).getWebViewClient();
    }

    /**
     * The URL is the assert message, so a failure names the link that was not taken over;
     * getNextStartedActivity consumes the queued intent, so each call sees only what this URL
     * started.
     */
    private static Intent follow(Activity screen, String url) {
        assertTrue(url, client(screen).shouldOverrideUrlLoading(webView(screen), url));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void opensOnItsStartPage() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            assertEquals("Lyrics " + (i + 1), screen.getTitle().toString());
            assertEquals("file:///android_asset/" + SCREENS[i] + "/index.html", shadowOf(webView(screen)).getLastLoadedUrl());
            // Opening the asset throws if index.html is missing, so the loaded URL must point at a
            // real file.
            screen.getAssets().open(SCREENS[i] + "/index.html").close();
        }
    }

    @Test
    public void inAppLinkOpensTheNamedScreenOnItsPage() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            // (i + 1) % 4 picks the next screen with wrap-around, e.g. screen 3 links to
            // SCREENS[0].
            Intent started = follow(screen, "andromo://" + SCREENS[(i + 1) % 4] + "/index.html");
            Activity target = AppStart.start(started).get();
            assertEquals("file:///android_asset/" + SCREENS[(i + 1) % 4] + "/index.html", shadowOf(webView(target)).getLastLoadedUrl());

            // A host that names no screen starts nothing and shows a toast quoting the URL.
            assertNull(follow(screen, "andromo://Nowhere"));
            assertEquals("Failed to open andromo://Nowhere", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void recreatedScreenRestoresItsPages() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            ActivityController<? extends Activity> controller = open(i);
            // The second page exists only in the old WebView's history, so seeing it after
            // recreate requires the history to pass through the saved instance state.
            shadowOf(webView(controller.get())).pushEntryToHistory("file:///android_asset/" + SCREENS[i] + "/second.html");
            controller.recreate();
            assertEquals("file:///android_asset/" + SCREENS[i] + "/second.html", webView(controller.get()).getUrl());
        }
    }

    @Test
    public void linksGoToTheirApps() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            // The number is percent-decoded and stripped of the dash and space: "555-12%2034"
            // becomes "555-12 34", then "5551234".
            Intent dial = follow(screen, "tel:555-12%2034");
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:5551234", dial.getDataString());
            // The query is split off: the data keeps only sms:5551234, and the decoded body
            // travels as the sms_body extra.
            Intent sms = follow(screen, "sms:5551234?body=See%20you%20at%208");
            assertEquals(Intent.ACTION_SENDTO, sms.getAction());
            assertEquals("sms:5551234", sms.getDataString());
            assertEquals("See you at 8", sms.getStringExtra("sms_body"));
            assertEquals("smsto:5551234", follow(screen, "smsto:5551234").getDataString());
            // These schemes are handed on as ACTION_VIEW with the URL unchanged.
            for (String url : new String[] {"mailto:fan@example.com", "geo:37.5,127.0", "market://details?id=x", "vnd.youtube:abc"}) {
                Intent view = follow(screen, url);
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(url, view.getDataString());
            }
        }
    }

    @Test
    public void linkWithNoAppSaysSo() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Each pair is a link and the toast expected when no app can take it; sms and vnd.youtube
        // share the generic message.
        String[][] cases = {
                {"tel:5551234", "No dialer available"},
                {"sms:5551234", "No app found to open the link"},
                {"mailto:fan@example.com", "No email clients configured"},
                {"geo:37.5,127.0", "No app found to open the map location"},
                {"market://details?id=x", "No app found to open the store link"},
                {"vnd.youtube:abc", "No app found to open the link"}};
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            shadowOf(application).checkActivities(true);
            for (String[] link : cases) {
                assertNull(follow(screen, link[0]));
                assertEquals(link[1], ShadowToast.getTextOfLatestToast());
            }
            // Checking is turned off again so the next round opens its screen under the default
            // setting.
            shadowOf(application).checkActivities(false);
        }
    }

    @Test
    public void otherLinksLoadInPlaceAndBlankReplaysTheLast() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            WebView webView = webView(screen);
            // False means the WebView loads an ordinary web URL itself.
            assertFalse(client(screen).shouldOverrideUrlLoading(webView, "https://example.com/lyrics"));
            // about:blank starts nothing here and reloads the last URL loaded in place.
            assertNull(follow(screen, "about:blank"));
            assertEquals("https://example.com/lyrics", shadowOf(webView).getLastLoadedUrl());

            follow(screen, "tel:5551234");
            // Once a link has been handed to another app, about:blank replays that link instead,
            // starting a new intent with the same data.
            assertEquals("tel:5551234", follow(screen, "about:blank").getDataString());

            // An empty URL is taken over but starts nothing and leaves the loaded page unchanged.
            assertNull(follow(screen, ""));
            assertEquals("https://example.com/lyrics", shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void refreshReloadsAndShowsLoading() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            // Runs pending main-looper work so the screen has finished its queued setup before the
            // menu is read.
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = webView(screen);
            android.view.MenuItem refresh = shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
            // The refresh item's action view is expanded while a page loads and collapsed when it
            // finishes.
            client(screen).onPageStarted(webView, "file:///android_asset/" + SCREENS[i] + "/index.html", null);
            assertTrue(refresh.isActionViewExpanded());
            client(screen).onPageFinished(webView, "file:///android_asset/" + SCREENS[i] + "/index.html");
            assertFalse(refresh.isActionViewExpanded());

            // Moving to about:blank first shows that refresh loads the screen's start page, not
            // just the current URL.
            webView.loadUrl("about:blank");
            assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
            assertEquals("file:///android_asset/" + SCREENS[i] + "/index.html", shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void backStepsThroughThePagesFirst() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            WebView webView = webView(screen);
            // With history, back steps one page and the key counts as handled; without it, goBack
            // is not called again and the count stays at 1.
            shadowOf(webView).setCanGoBack(true);
            assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            shadowOf(webView).setCanGoBack(false);
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
        }
    }

    @Test
    public void failedLoadOffersRetryWhileResumed() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            ActivityController<? extends Activity> controller = open(i);
            WebView webView = webView(controller.get());
            String page = "file:///android_asset/" + SCREENS[i] + "/index.html";
            client(controller.get()).onPageStarted(webView, page, null);
            // An error blanks the page and, while the screen is resumed, shows a retry dialog.
            client(controller.get()).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
            assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Please check your connection and try again.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The positive button's reload only happens once the looper runs, hence the idle
            // before checking.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());

            client(controller.get()).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
            AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
            // The negative button dismisses the dialog without reloading.
            second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(second.isShowing());

            // After pause, an error still blanks the page but shows no new dialog: the latest
            // dialog is still the dismissed one.
            controller.pause();
            client(controller.get()).onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
            assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
            assertEquals(second, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseTheBrowser() throws Exception {
        String url = "https://example.com/lyrics.pdf";
        Application application = RuntimeEnvironment.getApplication();
        for (int i = 0; i < SCREENS.length; i++) {
            Activity screen = open(i).get();
            DownloadListener download = shadowOf(webView(screen)).getDownloadListener();
            // With activity checking off, the download is started as an intent typed with its MIME
            // type.
            download.onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
            assertEquals("application/pdf", shadowOf(screen).getNextStartedActivity().getType());

            // With checking on and only an https viewer, nothing takes application/pdf, so the URL
            // goes to the browser without a type.
            shadowOf(application).checkActivities(true);
            AppStart.install(Intent.ACTION_VIEW, "https");
            download.onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(url, browser.getDataString());
            assertNull(browser.getType());
            shadowOf(application).checkActivities(false);
        }
    }

    @Test
    public void pageLocationRefusedQuotaDoubledDeadRendererReleasedAndBackGoesToTheScreen() throws Exception {
        for (int i = 0; i < SCREENS.length; i++) {
            ActivityController<? extends Activity> controller = open(i);
            WebView webView = webView(controller.get());
            WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
            // allowed starts true, so the assert proves the callback ran with allow set to false.
            boolean[] allowed = {true};
            chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed[0] = allow);
            assertFalse(allowed[0]);
            long[] quota = {0};
            // Arguments are current quota 100, estimated size 3000 and total 100; the expected
            // 6000 is twice the estimated size.
            chrome.onExceededDatabaseQuota("https://example.com", "db", 100, 3000, 100, newQuota -> quota[0] = newQuota);
            assertEquals(6000, quota[0]);

            // Returning true marks the crash as handled, and the dead WebView must be destroyed.
            assertTrue(client(controller.get()).onRenderProcessGone(webView, null));
            assertTrue(shadowOf(webView).wasDestroyCalled());
            // Refresh and back must still be handled after the WebView is gone, and the lifecycle
            // must run down to destroy without error.
            assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.refresh));
            assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            controller.pause().stop().destroy();
        }
    }
}
