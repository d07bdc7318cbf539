/*
 * Shows HTML content in a WebView under a toolbar. onCreate configures the WebView, installs
 * GeoChromeClient and LinkWebViewClient, and then loads one of three things: an asset page named
 * by the NAVIGATION_PAGE extra, the saved WebView state, or a default URL from resources.
 * LinkWebViewClient decides for each link whether the WebView loads it or another app or the
 * browser opens it. It also tracks currentUrl and pageLoading, which the refresh item and the
 * load-error dialog read. GeoChromeClient answers page location prompts; while a permission
 * request with code 1 is out, it parks the prompt, and onRequestPermissionsResult completes it.
 * Lifecycle methods pause and resume the WebView by reflection, start and stop cookie syncing, and
 * keep the resumed flag that gates the error dialog.
 */
package com.taltatec.sf9lyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html146994 extends AndromoActivity {
    /**
     * Set in onCreate and set back to null when the render process dies, so onKeyDown, the refresh
     * item, onSaveInstanceState and invokeWebViewMethod check it for null first.
     */
    WebView webView;
    /**
     * Found in onCreateOptionsMenu, so it is null until the menu exists. Its action view is
     * expanded while a page loads and collapsed in onPageFinished.
     */
    MenuItem refreshItem;
    /**
     * Last page URL started other than about:blank. Refresh and the Retry button reload it, and
     * handleLoadError reacts only to errors for this URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the no-connection dialog is shown only while it is true.
     */
    private boolean resumed;
    /**
     * -1 marks "not yet resolved"; onCreate fills it through ThemeResolver.
     */
    int themeId = -1;
    private int unusedCounter = -1;

    /**
     * These private flags are never reassigned in this class, so their initial values decide
     * behaviour: links are not handed to the browser, location prompts are refused, and zoom is
     * on.
     */
    private boolean externalLinkHandling = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished. onCreateOptionsMenu reads it so that a
     * menu created mid-load still shows the loading state.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Hold the location prompt that is waiting for the runtime permission result. A later prompt
     * replaces an earlier one that has not yet been answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Both permissions are requested together with request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final ParentChecker parentChecker = new ParentChecker();

    /**
     * Chrome client that grows the web database quota and checks page location requests against
     * the app's runtime location permission.
     */
    final class GeoChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's own estimate; for example, an estimated 5 MB yields a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            // Location is off for this screen, so the page is denied, and with retain false the
            // denial is not remembered.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both permissions are already granted, so the page is allowed at once, again without
            // retaining the decision.
            if (ContextCompat.checkSelfPermission(Html146994.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Html146994.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // Kept until the permission request returns.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // If the system says a rationale should be shown for either permission, a dialog
                // explains first; otherwise the permissions are requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html146994.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html146994.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // One listener serves both buttons. OK issues the permission request, whose
                    // outcome arrives in onRequestPermissionsResult; Cancel denies the pending
                    // prompt immediately.
                    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html146994.this,
                                        locationPermissions, 1);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                            }
                        }
                    };

                    new AlertDialog.Builder(Html146994.this)
                            .setMessage(getString(R.string.location_permission_request))
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public final void onCancel(DialogInterface dialog) {
                                    // Dismissing the dialog without a button also denies the
                                    // pending prompt, so the page receives an answer.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                }
                            })
                            .create().show();
                } else {
                    // No rationale is needed, so the request goes out straight away and its answer
                    // comes back through onRequestPermissionsResult with code 1.
                    ActivityCompat.requestPermissions(Html146994.this, locationPermissions, 1);
                }
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html146994_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Runs the base delayed load, then loads an ad into contentAdLayout with position NONE,
        // the same call onCreate makes.
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout), com.taltatec.sf9lyrics.ads.AdPosition.NONE);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved only while still -1, so the theme lookup runs once per instance.
        if (themeId == -1) themeId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Html146994_activity_title);
        // CookieSyncManager.getInstance, used in onPageFinished, onPause and onResume, fails
        // unless createInstance has run first.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeoChromeClient());

        // Enabled only when geolocationEnabled is set; otherwise the setting keeps its default,
        // and GeoChromeClient denies prompts anyway.
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases go in the app's private databases directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookie settings exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // All zoom and overview settings follow zoomEnabled. The on-screen zoom buttons stay
        // hidden even when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is offered to any app that can view the URL with the given MIME type. If no
        // app can, the URL is passed to Flags.openInBrowser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Flags.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String file = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and the check below treats
            // null like an empty name.
            file = intent.getStringExtra("com.taltatec.sf9lyrics.NAVIGATION_PAGE");
        }
        if (file != null && !file.equals("")) {
            String url = "file:///android_asset/Html146994" + file;
            webView.loadUrl(url);
        } else {
            // Without a page name, a recreated activity restores its WebView history, and a fresh
            // start loads the default content URL from resources.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html146994_webview_content));
            }
        }

        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout), com.taltatec.sf9lyrics.ads.AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history for onCreate to restore; this is skipped once the view has
        // been destroyed after a render process crash.
        if (webView != null) webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only request code 1 while a prompt is pending; every other result goes to the
        // base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allGranted = true;

            // An empty result array, which Android delivers when the request is interrupted,
            // counts as a denial. Otherwise every result must be granted; for example, fine
            // granted and coarse denied gives false.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            } else {
                allGranted = false;
            }

            // Answers the page without retaining the decision, then clears the pending pair so
            // that a repeated result fails the check above.
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Tracks page starts, ends and errors, and routes each link either into the WebView or out to
     * another app or the browser.
     */
    final class LinkWebViewClient extends WebViewClient {
        /**
         * Last link handled. When the view is sent to about:blank, handleUrl uses it to reopen
         * that link.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            // Destroys and drops the dead WebView. Returning true tells the system the crash was
            // handled, so the app process is not killed.
            if (Html146994.this.webView != null) {
                Html146994.this.webView.destroy();
                Html146994.this.webView = null;
            }

            return true;
        }

        private void handleLoadError(final WebView webView, final String failingUrl) {
            // Only errors for the current main page count, and failures of other URLs are ignored.
            // The view is then blanked so the broken page is not left on screen.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                webView.loadUrl("about:blank");

                // The dialog needs a resumed activity that is not finishing; otherwise the blank
                // page stays with no prompt.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html146994.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Retry loads the page recorded before the error, because the view
                            // itself now shows about:blank.
                            if (currentUrl != null)
                                webView.loadUrl(currentUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the real page after handleLoadError blanks
            // the view, which refresh and Retry rely on.
            if (!url.equals("about:blank")) currentUrl = url;
            // Marks loading and expands the refresh item's action view until onPageFinished
            // collapses it.
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);
            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            // Clearing history after a blank page stops Back from stepping to the failed page or
            // anything before it.
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        /**
         * Older error callback. Both overloads pass the failing URL to handleLoadError.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is stored in lastUrl and consumed without loading; any other URL
            // goes through handleUrl.
            if (url == null || url.equals(""))
                lastUrl = url;
            else
                return handleUrl(view, Uri.parse(url));

            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Newer overload that passes the request's URI to the same handleUrl.
            return handleUrl(webView, request.getUrl());
        }

        /**
         * Records the URI, then starts an activity for the action. On any failure it shows the
         * given toast, or none when errorResource is 0, and returns false. Callers ignore the
         * result and consume the link either way.
         */
        private boolean startActionIntent(String action, Uri uri, int errorResource) {
            lastUrl = uri.toString();

            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorResource != 0)
                    Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern for the intent Flags builds for an sms scheme, with a fixed no-app toast on
         * failure.
         */
        private boolean startSchemeIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                startActivity(Flags.createSchemeIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns false to let the WebView load the link and true when the link was handled
         * elsewhere or dropped. Checks run in this order: internal links, tel, sms and smsto when
         * links are not handed to the browser, mailto, geo, market, vnd.youtube, then the browser
         * branch, the webkit asset URL, about:blank recovery, and finally plain loading.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();

            // Internal links open an app screen. Whether or not that works, the WebView does not
            // load them.
            if (UrlChecker.isInternalLink(uri)) {
                if (!Flags.openInternalLink(Html146994.this, uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                startActionIntent(Intent.ACTION_DIAL, IntentFactory.withCode(UrlChecker.normalize(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            // sms and smsto are handled here only when externalLinkHandling is false. When it is
            // true they fall through to the browser branch below.
            if (!externalLinkHandling) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    startSchemeIntent(IntentFactory.withCode(uri, 5432), scheme);
                    return true;
                }
            }

            if ("mailto".equals(scheme)) {
                startActionIntent(Intent.ACTION_VIEW,
                        IntentFactory.withCode(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                startActionIntent(Intent.ACTION_VIEW,
                        IntentFactory.withCode(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                startActionIntent(Intent.ACTION_VIEW,
                        IntentFactory.withCode(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startActionIntent(Intent.ACTION_VIEW,
                        IntentFactory.withCode(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Links not meant for the WebView are handed to the browser.
            if (externalLinkHandling) {
                String originalUri = uri.toString();
                Uri newUri = null;
                // Declared outside the try so the fallback messages below can tell how far the
                // conversion got.
                String newUrl = null;

                try {
                    // Links the WebView handles itself stay in it; anything else is converted to
                    // an external URI and opened in the browser.
                    if (UrlChecker.isHandledInWebView(uri)) {
                        lastUrl = originalUri;
                        return false;
                    }

                    newUri = IntentFactory.toExternalUri(uri);
                    newUrl = newUri.toString();
                    try {
                        Flags.openInBrowser(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUrl;
                    return true;
                } catch (Exception ignored) {
                }

                // Reached only when something in the try threw. The toast names the original link
                // if it belongs in the WebView, otherwise the converted URI if conversion
                // finished, otherwise the original; in every case the link is consumed.
                if (UrlChecker.isHandledInWebView(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlChecker.trimUrl(UrlChecker.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = originalUri;
                } else if (newUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlChecker.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = newUrl;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = originalUri;
                }

                return true;
            }

            if ("file:///android_asset/webkit/".equals(uri.toString())) {
                return false;
            }

            // A blank page follows a failed load: open the last link again.
            if ("about:blank".equalsIgnoreCase(uri.toString())) {
                // The blank URI is replaced by lastUrl. Links with the listed schemes go back
                // through handleUrl to reach their app, and anything else is loaded in the view;
                // for example, lastUrl "tel:123" opens the dialer again, while an http URL reloads
                // in the WebView.
                uri = Uri.parse(lastUrl);
                boolean external = uri != null && ("andromo".equals(uri.getScheme()) ||
                        "tel".equals(uri.getScheme()) || "mailto".equals(uri.getScheme()) ||
                        "geo".equals(uri.getScheme()) || "market".equals(uri.getScheme()) ||
                        "vnd.youtube".equals(uri.getScheme()) || "sms".equals(uri.getScheme()) ||
                        "smsto".equals(uri.getScheme()));

                if (external)
                    handleUrl(view, uri);
                else
                    view.loadUrl(lastUrl);
                return true;
            }

            // Ordinary links are recorded and left for the WebView to load.
            lastUrl = uri.toString();
            return false;
        }
    }

    /**
     * Expands the refresh item's action view; it does nothing before the menu exists.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; the activity handles it only when no
        // history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // A page that started loading before the menu existed gets its loading state applied now.
        if (pageLoading) updateRefreshItem();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // Loads currentUrl rather than calling reload, because after an error the view
                // shows about:blank and reload would only reload that blank page.
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection; the call is skipped if the method is absent or
        // fails.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // With resumed cleared, load errors no longer open the dialog while the activity is
        // paused.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView the same way and restarts cookie syncing before errors may show
        // dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current view. It
     * does nothing when the view is gone or the method is missing, and ignores access and
     * invocation failures.
     */
    private void invokeWebViewMethod(String methodname) {
        if (webView != null) {
            Method method = null;

            try {
                method = WebView.class.getMethod(methodname);
            } catch (NoSuchMethodException e) {
                //Intentionally ignored.
            }

            try {
                if (method != null) method.invoke(webView);
            } catch (IllegalAccessException e) {
                //Intentionally ignored.
            } catch (InvocationTargetException e) {
                //Intentionally ignored.
            }
        }
    }
}
