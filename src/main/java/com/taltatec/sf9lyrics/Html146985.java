/*
 * Hosts one WebView screen that opens a bundled asset page named in the launching intent, a saved
 * session, or a configured start page, with JavaScript, DOM storage, databases, cookies and zoom
 * switched on. WebPageClient tracks the last real page URL for the refresh item and the
 * connection-error dialog, and routes tapped links: internal links and phone, SMS, mail, map,
 * store and video schemes go to other apps, while plain links load in place. The loadingPage flag
 * and refreshMenuItem are shared by the page callbacks and menu creation, so the loading indicator
 * shows whichever of the two happens first. ChromeWebClient answers geolocation prompts, parking
 * the page's callback in two fields until the permission request with code 1 returns through
 * onRequestPermissionsResult.
 */
package com.taltatec.sf9lyrics;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html146985 extends AndromoActivity
{
  /**
   * Both location permissions are requested together under request code 1, and the page is granted
   * location only if every entry comes back granted.
   */
  private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
  /**
   * Shared by every instance of the activity; isParentReachable asks it about this activity with
   * the key "material".
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * -1 means not yet resolved; onCreate fills it from ThemeResolver only on the first pass.
   */
  int themeId = -1;
  WebView webView;
  private int pendingCode = -1;
  /**
   * While false, SMS links go through launchSchemeIntent and the externalHandling branch of
   * handleUrlOverride is skipped; while true, SMS and any other link the WebView does not handle
   * go to the browser.
   */
  private boolean externalHandling = false;
  /**
   * Last URL that started loading, other than about:blank; refresh and the Retry button return to
   * it, and showConnectionError ignores failures for any other URL.
   */
  private String lastUrl;
  /**
   * Lets onCreateOptionsMenu show the loading state when the menu is built while a page is still
   * loading.
   */
  private boolean loadingPage = false;
  /**
   * Set in onResume and cleared in onPause so the error dialog is only shown while the activity is
   * in the foreground.
   */
  private boolean isResumed;
  /**
   * While false, onCreate leaves WebView geolocation off and every geolocation prompt is denied
   * without asking.
   */
  private boolean geolocationEnabled = false;
  /**
   * One switch for all four zoom and viewport settings in onCreate; the on-screen zoom buttons
   * stay hidden either way.
   */
  private boolean zoomEnabled = true;
  /**
   * The page's callback and origin are held from the permission request until its result; both
   * fields must be set for onRequestPermissionsResult to treat code 1 as a geolocation answer.
   */
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;
  
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html146985_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "HTML Archive";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  protected boolean isDetailActivity() {
    return false;
  }

  protected boolean isToolbarEnabled() {
    return true;
  }

  protected void setContentView() {
    setContentView(R.layout.webview_main);
  }

  /**
   * The clients and settings are attached before any loadUrl or restoreState, so the first page
   * already runs with JavaScript, storage and the link routing in place.
   */
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (themeId == -1) {
      themeId = ThemeResolver.resolve(this);
    }

    setToolbarTitle(R.string.Html146985_activity_title);
    // CookieSyncManager.getInstance in onResume, onPause and onPageFinished needs this instance to
    // exist first.
    CookieSyncManager.createInstance(this);

    webView = findViewById(R.id.webView1);
    webView.setWebChromeClient(new ChromeWebClient());
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new WebPageClient());

    // Set Html settings
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Database files go under the app's private data directory, built from the package name.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Compatibility mode lets an HTTPS page load some HTTP content; third-party cookies can only
      // be set per WebView from this API level on.
      webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    // support plugins
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    // Handle file download
    webView.setDownloadListener(new DownloadListener() {
      // Hands the URL and its MIME type to any app that views that type; if none is installed, the
      // URL is passed to Flags.openInBrowser.
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException exc) {
          Flags.openInBrowser(webView.getContext(), url);
        }
      }
    });

    // load a local asset page if one was passed in the intent
    String sPage = "";
    Intent intent = getIntent();
    if (intent != null) {
      sPage = intent.getStringExtra("com.taltatec.sf9lyrics.NAVIGATION_PAGE");
    }
    if ((sPage != null) && (!sPage.equals(""))) {
      String sURL = "file:///android_asset/Html146985" + sPage;
      webView.loadUrl(sURL);
    }
    else {
      // else state restored or load web content
      if(savedInstanceState != null) {
        // Restore the state of the WebView
        webView.restoreState(savedInstanceState);
      }
      else {
        // Load a page
        webView.loadUrl(getString(R.string.Html146985_webview_content));
      }
    }

    // Initialize the advertisements
    LinearLayout mainLayout = findViewById(R.id.contentAdLayout);
    // The same ad call is repeated in onDelayedAdLoad.
    AdLoader.loadAd(this, mainLayout, com.taltatec.sf9lyrics.ads.AdPosition.NONE);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save the state of the WebView
    if (webView != null) {
      // Saves the back/forward list that onCreate restores; skipped once the view has been
      // released after a renderer crash.
      webView.saveState(outState);
    }
  }

  /**
   * Codes other than 1, or a code 1 with no parked prompt, go to super. The answer is passed with
   * retain set to false, so the WebView does not remember it and asks again on the next prompt.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // delegate the permissions gained to web,
    // without checking it own manifest declaration
    if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
      // granted only if there are results and all of them are granted
      boolean boResult = grantResults.length > 0;
      // For example {GRANTED, DENIED} gives false, and an empty array, as from an interrupted
      // request, also gives false.
      for (int j = 0; j < grantResults.length; j++) {
        if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
          boResult = false;
          break;
        }
      }
      // retry the pending request to continue
      pendingGeoCallback.invoke(pendingGeoOrigin, boResult, false);
      // Clearing both fields makes a later code-1 result with no new prompt fall through to super.
      pendingGeoCallback = null;
      pendingGeoOrigin = null;
    }
    else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Does nothing until onCreateOptionsMenu has stored the item.
   */
  protected final void setRefreshLoading() {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    }
  }

  /**
   * Back steps through the web history first; only when there is none does the activity handle the
   * key.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // handle back key
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onStart() {
    super.onStart();
  }

  public void onStop() {
    super.onStop();
  }

  MenuItem refreshMenuItem;
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    // Kept so the page callbacks can expand and collapse it later.
    refreshMenuItem = menu.findItem(R.id.refresh);
    if (loadingPage) {
      setRefreshLoading();
    }
    return super.onCreateOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
    case R.id.refresh:
      // Refresh page
      if (webView != null) {
        // lastUrl is preferred to reload because after an error the view shows about:blank, which
        // never replaces lastUrl, so refresh returns to the failed page.
        if (lastUrl != null) {
          webView.loadUrl(lastUrl);
        }
        else {
          webView.reload();
        }
      }
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  // Calls a no-argument WebView method by name, ignoring any failure
  private void invokeWebViewMethod(String sMethod) {
    // Used by onPause and onResume to pass the activity lifecycle to the WebView. Only the three
    // reflection exceptions below are caught; runtime exceptions still propagate.
    if (webView != null) {
      try {
        WebView.class.getMethod(sMethod).invoke(webView);
      }
      catch (NoSuchMethodException e) {
      }
      catch (IllegalAccessException e) {
      }
      catch (InvocationTargetException e) {
      }
    }
  }

  public void onPause() {
    super.onPause();
    if (webView != null) {
      invokeWebViewMethod("onPause");
    }
    // Paired with startSync in onResume, so cookies sync only while the activity is in the
    // foreground.
    CookieSyncManager.getInstance().stopSync();
    isResumed = false;
  }

  public void onDestroy() {
    super.onDestroy();
  }

  public void onResume() {
    super.onResume();
    if (webView != null) {
      invokeWebViewMethod("onResume");
    }
    CookieSyncManager.getInstance().startSync();
    isResumed = true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    // Initialize the advertisements
    LinearLayout mainLayout = findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, mainLayout, com.taltatec.sf9lyrics.ads.AdPosition.NONE);
  }

  /**
   * Decides what happens to each navigation and updates the activity's lastUrl, loadingPage and
   * refresh item as pages start and finish.
   */
  final class WebPageClient extends WebViewClient {
    /**
     * Most recent URL handed off or let through; an about:blank navigation is resolved against it.
     */
    String pendingUrl = "";

    /**
     * Returning true tells the system the app has handled the crash. Nulling the field makes every
     * null-checked use of webView skip the dead view.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // Release the current web view
      if (webView != null) {
        webView.destroy();
        webView = null;
      }
      return true;
    }

    /**
     * Reacts only when the failing URL is the tracked page URL. The page is swapped for
     * about:blank before the activity-state check, so it is replaced even when no dialog can be
     * shown.
     */
    private void showConnectionError(final WebView web, String sURL) {
      if ((lastUrl != null) && lastUrl.equals(sURL)) {
        web.loadUrl("about:blank");
        if (!isResumed || isFinishing()) {
          // not active
          return;
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html146985.this);
        builder.setTitle("No Internet connection");
        builder.setMessage("Please check your connection and try again.");
        // Retry reloads lastUrl, which still holds the failed URL because onPageStarted skips
        // about:blank.
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int id) {
            if (lastUrl != null) {
              web.loadUrl(lastUrl);
            }
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
        builder.create().show();
      }
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Without this check the blank page loaded after an error would replace the URL that refresh
      // and Retry return to.
      if (!url.equals("about:blank")) {
        lastUrl = url;
      }
      loadingPage = true;
      setRefreshLoading();
    }

    public final void onPageFinished(WebView view, String url) {
      loadingPage = false;
      if (refreshMenuItem != null) {
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
      }
      CookieSyncManager.getInstance().sync();
      // Clearing history once the blank page finishes makes canGoBack false, so the back key then
      // leaves the activity instead of stepping through earlier pages.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    public final void onLoadResource(WebView view, String url) {
    }

    /**
     * Older callback; both overloads share showConnectionError and its lastUrl filter.
     */
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      showConnectionError(view, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      showConnectionError(view, request.getUrl().toString());
    }

    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is recorded and the navigation cancelled by returning true.
      if ((url != null) && !url.equals("")) {
        return handleUrlOverride(view, Uri.parse(url));
      }
      pendingUrl = url;
      return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)  {
      Uri uri = request.getUrl();
      return handleUrlOverride(view, uri);
    }

    /**
     * pendingUrl is recorded before launching, so it is set even when the launch fails. Any
     * exception is caught, and an iMsg of 0 suppresses the toast. Callers in handleUrlOverride
     * ignore the result and return true.
     */
    private boolean launchIntentWithFallback(String sAction, Uri uri, int iMsg) {
      pendingUrl = uri.toString();
      try {
        Intent intent = new Intent(sAction, uri);
        startActivity(intent);
        return true;
      }
      catch (Exception exc) {
        if (iMsg != 0) {
          // show error in toast
          Toast.makeText(getApplicationContext(), iMsg, Toast.LENGTH_SHORT).show();
        }
        return false;
      }
    }

    /**
     * Like launchIntentWithFallback, but the intent comes from Flags.createSchemeIntent and the
     * failure toast is always the generic message.
     */
    private boolean launchSchemeIntent(Uri uri, String sScheme) {
      pendingUrl = uri.toString();
      try {
        Intent intent = Flags.createSchemeIntent(uri, sScheme);
        startActivity(intent);
        return true;
      }
      catch (Exception exc) {
        // show error in toast
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    private boolean handleUrlOverride(WebView view, Uri uri) {
      String sScheme = uri.getScheme();
      String url = uri.toString();
      Uri intentUri;

      // Internal links are always consumed, even when opening fails; failure only shows a toast.
      if (UrlChecker.isInternalLink(uri)) {
        boolean boSuccess = Flags.openInternalLink(Html146985.this, uri);
        if (!boSuccess) {
          // show error in toast
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
              UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
        }
        pendingUrl = uri.toString();
        return true;
      }
      // For example "tel:123" is normalized and handed to the dialer with ACTION_DIAL; with no
      // dialer a toast appears, and the WebView never loads it.
      if ("tel".equals(sScheme)) {
        launchIntentWithFallback(Intent.ACTION_DIAL,
            IntentFactory.withCode(UrlChecker.normalize(uri), 5432), R.string.dialer_not_available);
        return true;
      }
      else if (!externalHandling && ("sms".equals(sScheme) || "smsto".equals(sScheme))) {
        // Reached only while externalHandling is false; otherwise SMS links fall to the
        // externalHandling branch below.
        launchSchemeIntent(IntentFactory.withCode(uri, 5432), sScheme);
        return true;
      }
      else if ("mailto".equals(sScheme)) {
        launchIntentWithFallback(Intent.ACTION_VIEW,
            IntentFactory.withCode(uri, 5418), R.string.no_email_clients_configured);
        return true;
      }
      else if ("geo".equals(sScheme)) {
        launchIntentWithFallback(Intent.ACTION_VIEW,
            IntentFactory.withCode(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      }
      else if ("market".equals(sScheme)) {
        launchIntentWithFallback(Intent.ACTION_VIEW,
            IntentFactory.withCode(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      }
      else if ("vnd.youtube".equals(sScheme)) {
        launchIntentWithFallback(Intent.ACTION_VIEW,
            IntentFactory.withCode(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      }
      else if (externalHandling) {
        // Links the WebView can show still load in place; others are converted with
        // IntentFactory.toExternalUri and opened in the browser, and a missing browser only shows
        // a toast.
        intentUri = null; 
        String intentUrl = null;
        try {
          if (UrlChecker.isHandledInWebView(uri)) {
            pendingUrl = url;
            // let the WebView load it
            return false;
          }
          intentUri = IntentFactory.toExternalUri(uri); 
          intentUrl = intentUri.toString();
          try {
            Flags.openInBrowser(view.getContext(), intentUrl);
          }
          catch (android.content.ActivityNotFoundException exc) {
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          pendingUrl = intentUrl;
          return true;
        }
        catch (Exception exc) {}
        // If the try block threw, the toast names the original URL when the WebView could handle
        // it, the converted URL if conversion got that far, and the original URL otherwise.
        if (UrlChecker.isHandledInWebView(uri)) {
          // show error in toast
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
              UrlChecker.trimUrl(UrlChecker.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
          pendingUrl = url;
        }
        else if (intentUri != null) {
          // show error in toast
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
              UrlChecker.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
          pendingUrl = intentUrl;
        }
        else {
          // show error in toast
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
              UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
          pendingUrl = url;
        }
        return true;
      }
      else if ("file:///android_asset/webkit/".equals(url)) {
        // handle error page redirect
        return false;
      }
      else if ("about:blank".equalsIgnoreCase(url)) {
        // will handle about blank page that redirects to special schemes
        Uri uri2 = Uri.parse(pendingUrl);
        // An about:blank navigation is resolved by pendingUrl: a special scheme is routed again
        // through this method, otherwise the WebView loads pendingUrl. A URL with one of these
        // schemes is never about:blank, so the nested call cannot reach this branch again.
        boolean appExecute = false;
        if (uri2 != null) {
          String sScheme2 = uri2.getScheme();
          if ("andromo".equals(sScheme2) || "tel".equals(sScheme2) || "mailto".equals(sScheme2) || "geo".equals(sScheme2) || "market".equals(sScheme2) || "vnd.youtube".equals(sScheme2)
              || "sms".equals(sScheme2) || "smsto".equals(sScheme2)) {
            appExecute = true;
          }
        }
        if (appExecute) {
          handleUrlOverride(view, uri2);
        }
        else {
          view.loadUrl(pendingUrl);
        }
        return true;
      }
      else {
        // not handled anywhere
        // store the current url and let the WebView load it
        pendingUrl = url;
        // Recorded so a later about:blank navigation can be resolved to it.
        return false;
      }
    }
  }

  final class ChromeWebClient extends WebChromeClient {
    /**
     * For example an estimate of 5,000,000 bytes yields a quota of 10,000,000 bytes, whatever the
     * current quota is.
     */
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grant twice the estimated size
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // Geolocation is granted only when both permissions are already held; otherwise the prompt
      // is parked and resolved by a system request, a rationale dialog or a denial.
      if (geolocationEnabled) {
        boolean needAsk = false;
        // Missing either permission is enough to request both.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html146985.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
            || (android.support.v4.content.ContextCompat.checkSelfPermission(Html146985.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
          needAsk = true;
        }
        if (!needAsk) {
          // both location permissions are granted,
          // let the page use geolocation
          callback.invoke(origin, true, false);
        }
        else {
          // We need to ask for the permission and handle result
          pendingGeoCallback = callback;
          // Resolved later from onRequestPermissionsResult, or from the rationale dialog's Cancel
          // button or dismissal.
          pendingGeoOrigin = origin;
          // The rationale dialog appears only when the system says the request was turned down
          // before; otherwise the permissions are requested directly.
          if (ActivityCompat.shouldShowRequestPermissionRationale(Html146985.this,
              "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html146985.this,
              "android.permission.ACCESS_COARSE_LOCATION")) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            String msg = getString(R.string.location_permission_request);
            // Cancel denies the page at once; OK starts the system request, whose answer arrives
            // in onRequestPermissionsResult.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                  pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                  break;
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions(Html146985.this, locationPermissions, 1);
                  break;
                default:
                  break;
                }
              }
            };
            // Dismissing the dialog with back or an outside tap also denies, so the page is not
            // left waiting for an answer.
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              public final void onCancel(DialogInterface dialog) {
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
              }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html146985.this);
            builder.setMessage(msg);
            builder.setPositiveButton(android.R.string.ok, listener);
            builder.setNegativeButton(android.R.string.cancel, listener);
            builder.setOnCancelListener(cancelListener);
            builder.create().show();
          }
          else {
            // Location permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(Html146985.this, locationPermissions, 1);
          }
        }
      }
      else {
        // geo is blocked by default
        callback.invoke(origin, false, false);
      }
    }
  };
}
