/*
 * Shows one WebView screen and routes its link navigations, downloads, load errors and geolocation
 * prompts to Android intents, dialogs and permission requests. onCreate configures the view and
 * loads, in order of priority, an asset page named by an intent extra, the saved WebView state, or
 * a start URL from resources. WebViewHandler and WebChromeHandler are inner classes, so they share
 * the activity's fields: currentUrl, loadingPage and resumed are written by page callbacks and
 * lifecycle methods and read by refresh, the menu and error handling. A geolocation prompt that
 * needs a runtime permission stores its callback and origin in pendingGeoCallback and
 * pendingGeoOrigin. onRequestPermissionsResult later answers and clears that pair.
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
import android.view.KeyEvent;
import android.view.Menu;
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

import com.taltatec.sf9lyrics.ads.AdPosition;

import java.lang.reflect.InvocationTargetException;

/**
 * The overrides below answer the base activity's hooks for layout, title, toolbar, parent lookup
 * and analytics. The remaining code adds the web view behaviour.
 */
public class Html146993 extends AndromoActivity {
    /**
     * Assigned in onCreate and set back to null in onRenderProcessGone, which is why later methods
     * check it for null before use.
     */
    WebView webView; // Main web view
    /**
     * Both location permissions are requested together, and onRequestPermissionsResult treats the
     * request as granted only if every entry in the result is granted.
     */
    private static String [] sLocationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so one checker instance serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker sParentChecker = new AndromoActivity.ParentChecker();

    /**
     * Request code that onRequestPermissionsResult uses to pick out location results; results with
     * any other code go to the superclass.
     */
    static final int PERMISSION_REQUEST_LOCATION = 1;

    /**
     * Null until onCreateOptionsMenu runs, so startRefreshAnimation and onPageFinished check it
     * before touching the action view.
     */
    MenuItem refreshMenuItem; // "Refresh" menu item

    // Lazily read in onCreate
    int themeId = -1;
    private int secondaryValue = -1;

    /**
     * While false, onCreate leaves WebView geolocation off and onGeolocationPermissionsShowPrompt
     * answers every prompt with a denial.
     */
    private boolean geolocationEnabled = false;

    /**
     * Read only in handleUrlScheme. It decides whether sms/smsto links go through
     * launchSchemeIntent and whether the browser-fallback branch runs.
     */
    private boolean externalHandlingEnabled = false;

    /**
     * True from onPageStarted until onPageFinished, so a menu created in the middle of a load can
     * still start the refresh spinner.
     */
    private boolean loadingPage;
    /**
     * Last URL that started loading, other than about:blank. Refresh reloads it, and
     * handleLoadError reacts only to errors for this URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause, so the connection-error dialog is only shown while the
     * activity is in the foreground.
     */
    private boolean resumed;
    /**
     * Feeds all five zoom-related settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Set only while a location permission request or rationale dialog is outstanding, and used to
     * answer the WebView once the user decides.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected boolean isParentReachable() {
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    public String [] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html146993_activity_title);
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // themeId starts at -1, so the theme is resolved here unless a value was already assigned.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Html146993_activity_title);

        // Creates the sync manager that onPause, onResume and onPageFinished later obtain through
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        // Get the main web view from the layout
        webView = findViewById(R.id.webView1);

        // Set web chrome handler to get our event handlers
        webView.setWebChromeClient(new Html146993.WebChromeHandler());

        // Only the WebView setting depends on the flag. Prompts still reach WebChromeHandler,
        // which denies them while the flag is false.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Set web view handler to get our event handlers
        webView.setWebViewClient(new Html146993.WebViewHandler());

        // Enable JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // Allow JavaScript to open new windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name. For example, package "a.b" gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // The mixed-content and third-party-cookie APIs exist only from Lollipop onward, so older
        // devices skip both settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugins
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Every zoom setter takes zoomEnabled, so one flag turns pinch zoom, overview fitting and
        // the wide viewport on or off together. The on-screen zoom buttons are hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Handle file downloads
        webView.setDownloadListener(new DownloadListener() {
            // The WebView never downloads files itself. The URL and its MIME type are handed to
            // any app that can view them, and the browser is used if none can.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                // Create a new "view" intent
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Set URI as data and type MIME type
                intent.setDataAndType(Uri.parse(url), mimetype);

                // Try to start the activity, handling the exception if no handlers exist
                try {
                    // Throws ActivityNotFoundException when no installed app accepts this URI and
                    // MIME type, which triggers the browser fallback.
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // Fall back to opening the URL in the browser
                    Flags.openInBrowser(webView.getContext(), url);
                }
            }

        });


        // See if we were given the navigation page
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            // The extra can be absent even when an intent exists, so page may become null here;
            // the next check covers both null and empty.
            page = intent.getStringExtra("com.taltatec.sf9lyrics.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals(""))
            webView.loadUrl("file:///android_asset/Html146993" + page);
        else if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(getString(R.string.Html146993_webview_content));

        // onDelayedAdLoad repeats this same call with the same container and position.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView can be null after the render process has gone, in which case no state is saved.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a location result with a pending callback is handled here; every other case is
        // delegated to the superclass.
        if (requestCode == PERMISSION_REQUEST_LOCATION && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean result = false;

            // If request is not cancelled, result array has at least one result
            if (grantResults.length > 0) {
                result = true;

                for (int each : grantResults) {
                    if (each != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                    }
                }
            }

            // Invoke callback method.
            pendingGeoCallback.invoke(pendingGeoOrigin, result, false);
            // The callback above passes retain=false, so the WebView asks again on a later prompt.
            // Both fields are then cleared so a later result cannot answer a prompt that has
            // already been answered.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Expanding the refresh item's action view is how loading is shown. onPageFinished collapses
     * it again.
     */
    protected final void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    // When user clicks the hardware "Back" button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first, and reaches the activity only when
        // there is no earlier page or the view is gone.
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Stored so that page callbacks, which may run before or after the menu exists, can expand
        // or collapse its action view.
        refreshMenuItem = menu.findItem(R.id.refresh);
        // Keep the beast spinning just in case if we're in the process of loading
        if (loadingPage)
            startRefreshAnimation();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is preferred over reload() because after a load error the view
                    // shows about:blank. Reloading currentUrl retries the failed page, while
                    // reload() would only reload the blank page.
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

        // WebView.onPause and onResume are looked up by name through reflection. Any lookup or
        // invocation failure is swallowed, so the activity lifecycle always continues.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused, and onResume restarts it.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
   }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    /**
     * Calls the public no-argument WebView method with the given name on the current view, and
     * does nothing if the view is null.
     */
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    /**
     * Decides which navigations the WebView loads itself and which go to other apps. It also
     * tracks loading state for the refresh spinner and turns main-page load failures into a blank
     * page plus a retry dialog.
     */
    final class WebViewHandler extends WebViewClient {
        @SuppressWarnings("NullableProblems")
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead renderer's view is destroyed and the field is nulled, so every null-checked
            // use afterward becomes a no-op. Returning true tells the system the app handled the
            // crash, so the app process is not killed.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        private void handleLoadError(final WebView view, String errorURL) {
            if (currentUrl == null || !currentUrl.equals(errorURL))
                return;

            // Clear the failed page
            view.loadUrl("about:blank");

            // Show popup only if activity is resumed and is not finishing (closing)
            if (resumed && !isFinishing()) {
                android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Html146993.this);
                b.setTitle("No Internet connection");
                b.setMessage("Please check your connection and try again.");

                // Retry works because onPageStarted skips about:blank, so currentUrl still holds
                // the failed URL after the view is blanked.
                b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (currentUrl != null)
                            view.loadUrl(currentUrl);
                    }
                });

                b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                b.create().show();
            }
        }

        /**
         * Request-based overload used on newer platforms; it extracts the failing URL and shares
         * the same handling.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
        }

        /**
         * Older overload that receives the failing URL directly.
         */
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String errorURL) {
            handleLoadError(view, errorURL);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingPage = false;
            if (refreshMenuItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

            // Cookies are flushed to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            // Once the blank error page has finished loading, the whole back history is cleared,
            // so Back no longer steps through the failed page.
            if (url .equals("about:blank"))
                view .clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that an error page never replaces the URL that refresh
            // and Retry reload.
            if (!url.equals("about:blank"))
                currentUrl = url;
            loadingPage = true;
            startRefreshAnimation();
        }

        /**
         * Request-based overload; it sends the URI straight to handleUrlScheme, so both overloads
         * share one dispatch.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded in lastUrl and blocked, since returning true stops
            // the WebView from loading it.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrlScheme(view, uri);

        }

        /**
         * Returns true only if the activity started. Any exception shows the given message unless
         * messageId is 0. lastUrl is set before the attempt, so a later about:blank navigation can
         * re-dispatch this URI.
         */
        private boolean launchIntent(String action, Uri uri, int messageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (messageId != 0) {
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            return false;
        }

        /**
         * Works like launchIntent, but the intent comes from Flags.createSchemeIntent and a
         * failure always shows the generic "no app found" message.
         */
        private boolean launchSchemeIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = Flags.createSchemeIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (java.lang.Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                        .show();
            }
            return false;
        }

        /**
         * The last URL that was dispatched or allowed to load. The about:blank branch of
         * handleUrlScheme uses it to return to or re-dispatch that target.
         */
        private String lastUrl = "";

        /**
         * Returns true when the app takes over the URI, so the WebView must not load it, and false
         * to let the WebView load it. Checks run in order: internal links, then the fixed schemes,
         * then the external-handling branch, then the asset and about:blank special cases.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UrlChecker.isInternalLink(uri)) {
                // use custom scheme relevant to the app
                if (!Flags.openInternalLink(Html146993.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                            .show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel URIs are normalized before dialing. ACTION_DIAL opens the dialer with the
                // number but does not place the call.
                uri = UrlChecker.normalize(uri);
                launchIntent(Intent.ACTION_DIAL, IntentFactory.withCode(uri, 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // note that external intents flag should be disabled
                launchSchemeIntent(IntentFactory.withCode(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // The fixed-scheme branches return true even when no app was found, so the WebView
                // never tries to load these schemes itself.
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandlingEnabled) {
                // inspect intent url from outside of the application
                String fallbackUrl = null;
                Uri fallbackUri = null;
                try {
                    // URIs the WebView can show stay in the view. Others are converted to an
                    // external URI and opened in the browser.
                    if (UrlChecker.isHandledInWebView(uri)) {
                        // just let webview handle this
                        lastUrl = url;
                        return false;
                    }
                    fallbackUri = IntentFactory.toExternalUri(uri);
                    fallbackUrl = fallbackUri.toString();
                    try {
                        Flags.openInBrowser(view.getContext(), fallbackUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                                .show();
                    }
                    lastUrl = fallbackUrl;
                    return true;
                } catch (Exception e) {
                    if (UrlChecker.isHandledInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecker.trimUrl(UrlChecker.getDisplayUrl(uri))), Toast.LENGTH_SHORT)
                                .show();
                        lastUrl = url;
                    } else {
                        if (fallbackUri != null) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT)
                                    .show();
                            lastUrl = fallbackUrl;
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                                    .show();
                            lastUrl = url;
                        }
                    }
                    return true;
                }
            }
            // This exact asset directory URL is always left for the WebView to load.
            final String webKitAssetUrl = "file:///android_asset/webkit/";
            if (webKitAssetUrl.equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Go back to the last handled URL, re-dispatching it if it has a special scheme
                uri = Uri.parse(lastUrl);
                boolean isExternalUri = false;
                if (uri != null) {
                    String lastScheme = uri.getScheme();
                    // The list covers the fixed schemes handled above plus one app-specific
                    // scheme. Only these are re-dispatched instead of being loaded.
                    isExternalUri = "andromo".equals(lastScheme) || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme) || "geo".equals(lastScheme)
                            || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (isExternalUri)
                    handleUrlScheme(view, uri);
                else
                    view.loadUrl(lastUrl);
                return true;
            }
            // Any other URL is recorded and loaded normally by the WebView.
            lastUrl = url;
            return false;
        }
    }

    /**
     * Handles the page's requests for more storage quota and for geolocation.
     */
    final class WebChromeHandler extends WebChromeClient {
        /**
         * The quota is set to twice the page's estimate. For example, an estimatedSize of 5 MB
         * grants 10 MB.
         */
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Increase the quota size by double
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: allow immediately when both permissions are already held, otherwise
            // ask through the rationale dialog or the system request, and deny outright when
            // geolocation is disabled.
            if (geolocationEnabled) {
                // We have permissions to find the location. Let the WebView know...
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html146993.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Html146993.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted with retain=false, so the WebView prompts again on the
                    // next request.
                    callback.invoke(origin, true, false);
                }
                else {
                    // Save the callback, we're going to invoke it later ...
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // If the platform says a rationale should be shown, the user sees an
                    // explanation dialog before the system request; otherwise the system request
                    // is made directly.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Html146993.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Html146993.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Ask the user
                        String message = getString(R.string.location_permission_request);

                        // A callback method that is executed on [Deny / Allow] button pressed in the dialog.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Deny the permission
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    // Allow does not answer the WebView yet;
                                    // onRequestPermissionsResult answers it once the system
                                    // request completes.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Allow the permission
                                        android.support.v4.app.ActivityCompat.requestPermissions(Html146993.this, sLocationPermissions, PERMISSION_REQUEST_LOCATION);
                                        break;
                                }
                            }
                        };

                        // Cancellation callback
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog without choosing a button is treated the same
                            // as Cancel.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Deny the permission
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        // Show the request dialog
                        new android.support.v7.app.AlertDialog.Builder(Html146993.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();

                    }
                    else {
                        // Ask the permission (first time, OR "Never ask again" selected)
                        android.support.v4.app.ActivityCompat.requestPermissions(Html146993.this, sLocationPermissions, PERMISSION_REQUEST_LOCATION);
                    }
                }
            }
            else {
                // Geolocation is disabled: deny the request
                callback.invoke(origin, false, false);
            }
        }
    }
}
