/*
 * Shows bundled HTML content in a single WebView. It configures JavaScript, storage, cookies and
 * zoom, then loads a page chosen from an intent extra, saved state or a string resource.
 * PageClient sees each navigation and decides by URI scheme whether to launch another app or let
 * the WebView load it. Load errors on the current page bring up a retry dialog. ChromeClient turns
 * geolocation prompts into runtime permission requests, holding the WebView callback in fields
 * until onRequestPermissionsResult answers. Shared fields (currentUrl, loading, resumed,
 * refreshItem, webView) link the page callbacks, the refresh menu item and the lifecycle methods.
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

public class Html146986 extends AndromoActivity
{
	WebView webView; // Main webview
	private String currentUrl; // Current URL, used for reloading
	private boolean resumed; // Whether the activity is resumed (dialogs are only shown while resumed)

	/**
	 * -1 is a sentinel, so onCreate resolves the theme only while no theme has been set yet.
	 */
	int themeId = -1;
	MenuItem refreshItem; // Refresh menu item

	private int pendingId = -1;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent class names come from a string-array resource rather than being hard-coded.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/*
	 * WebView config parameters
	 */
	private boolean externalSchemesEnabled = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
	 * created mid-load still shows the loading state.
	 */
	private boolean loading = false;
	/**
	 * While false, the WebView setting stays off and ChromeClient denies every geolocation prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;

	/*
	 * Activity Overrides
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (themeId == -1)
		{
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Html146986_activity_title);

		// CookieSyncManager.getInstance, used in onPageFinished, onPause and onResume, throws
		// IllegalStateException unless createInstance has run first.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content mode and third-party cookies are API 21 calls, so they are applied only
		// from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		// Zoom controls
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Content is first offered to any app that can view its MIME type. Flags.openInBrowser is used
		// only when no such app exists.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// If view is able to open content, view instead of downloading (ie if PDF)
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Flags.openInBrowser(webView.getContext(), url);
				}
			}
		});

		// Determine what to load
		String navigationPage = "";
		Intent intent = this.getIntent();
		if (intent != null)
		{
			navigationPage = intent.getStringExtra("com.taltatec.sf9lyrics.NAVIGATION_PAGE");
		}

		if (navigationPage != null && !navigationPage.equals(""))
		{
			String filePage = "file:///android_asset/Html146986" + navigationPage;
			webView.loadUrl(filePage);
		}
		else if (savedInstanceState != null)
		{
			// Restores the WebView history saved by onSaveInstanceState.
			webView.restoreState(savedInstanceState);
		}
		else
		{
			//load the webview content from resources
			webView.loadUrl(getString(R.string.Html146986_webview_content));
		}

		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// webView is null once onRenderProcessGone has destroyed it.
		if (webView != null)
		{
			webView.saveState(outState);
		}
	}

	// Handles page events and URL routing
	final class PageClient extends WebViewClient
	{
		/**
		 * Last navigation target seen by handleUrl; the about:blank branch uses it to re-route or
		 * reload.
		 */
		String lastUrl = "";

		/*
		 * API 26/ O
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Returning true tells the system the renderer crash was handled, so the app is not
			// killed. The destroyed view is nulled, and onKeyDown, refresh, onSaveInstanceState
			// and invokeWebViewMethod all check for null.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			return true;
		}

		private void showRetryDialog(WebView v, String url)
		{
			if (currentUrl != null && currentUrl.equals(url)) // Only show an error when the current URL failed
			{
				// Replaces the error page with a blank one. onPageStarted skips about:blank, so
				// currentUrl keeps the failed URL for Retry and refresh.
				v.loadUrl("about:blank");

				// A dialog is shown only on a resumed, non-finishing activity, since a window that
				// is going away cannot host it.
				if (resumed && !isFinishing())
				{
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html146986.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null)
							{
								v.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		@Override
		public void onPageStarted(WebView v, String u, Bitmap favicon)
		{
			if (!u.equals("about:blank")) // events are called for blank pages; avoid setting currentUrl to "about:blank"
			{
				currentUrl = u;
			}
			// loading is true from page start until onPageFinished.
			loading = true;
			showRefreshLoading();
		}

		@Override
		public void onPageFinished(WebView v, String u)
		{
			loading = false;
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Persists cookies after every finished page.
			CookieSyncManager.getInstance().sync();
			if (u.equals("about:blank"))
			{
				// After an error the blank page clears history, so canGoBack is false in onKeyDown
				// and Back leaves the activity instead of stepping through failed pages.
				v.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		/**
		 * Legacy error overload; both overloads funnel into showRetryDialog.
		 */
		@Override
		public void onReceivedError(WebView v, int errorCode, String description, String failingUrl)
		{
			showRetryDialog(v, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView v, WebResourceRequest rq, WebResourceError error)
		{
			// This overload also reports subresource failures, but the currentUrl check in
			// showRetryDialog limits the dialog to the page itself.
			showRetryDialog(v, rq.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView v, String url)
		{
			return super.shouldInterceptRequest(v, url);
		}

		// Override page loading to handle URIs properly
		@Override
		public boolean shouldOverrideUrlLoading(WebView v, String url)
		{
			// An empty or null URL is consumed so nothing is loaded, and lastUrl takes that value.
			if (url == null || url.equals("")) // avoid NPE
			{
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrl(v, uri);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView v, WebResourceRequest webResourceRequest)
		{
			// Both overloads share the same routing in handleUrl.
			Uri uri = webResourceRequest.getUrl();
			return handleUrl(v, uri);
		}

		/**
		 * lastUrl is recorded before the launch, so it holds the target even when the launch
		 * fails. Any exception gives false, with a toast unless errorMsg is 0; callers in
		 * handleUrl ignore the result and return true.
		 */
		private boolean launchIntent(String actionName, Uri data, int errorMsg)
		{
			lastUrl = data.toString();
			try
			{
				Intent intent = new Intent(actionName, data);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if (errorMsg != 0)
				{
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like launchIntent, but the intent comes from Flags.createSchemeIntent and a failure
		 * always shows the generic toast.
		 */
		private boolean buildAndLaunchIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				Intent sendIntent = Flags.createSchemeIntent(uri, scheme);

				startActivity(sendIntent);
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returning true stops the WebView from loading the URI; false lets it load. Branches are
		 * checked in order: internal link, tel, sms/smsto (only while external schemes are off),
		 * mailto, geo, market, YouTube, the external catch-all, the webkit asset URL, about:blank,
		 * then the default load.
		 */
		private boolean handleUrl(final WebView v, Uri uri)
		{
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UrlChecker.isInternalLink(uri))
			{
				// The link is consumed even when it fails to open; the toast shows its display
				// form.
				if (!Flags.openInternalLink(Html146986.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				launchIntent(android.content.Intent.ACTION_DIAL, IntentFactory.withCode(UrlChecker.normalize(uri), 5432), R.string.dialer_not_available);
				return true;
			}

			else if (!externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				buildAndLaunchIntent(IntentFactory.withCode(uri, 5432), scheme);
				return true;
			}

			else if ("mailto".equals(scheme))
			{
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				// YouTube links
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.withCode(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// Hand other URLs to external apps when configured to do so
			else if (externalSchemesEnabled)
			{
				// Declared outside the try so the fallback messages below can tell how far the
				// conversion got before an exception.
				Uri externalResult = null;
				String uriString = null;

				try
				{
					// Some URLs are kept in this webview
					if (UrlChecker.isHandledInWebView(uri))
					{
						// URLs the checker keeps in the WebView are recorded and loaded normally.
						lastUrl = url;
						return false;
					}

					externalResult = IntentFactory.toExternalUri(uri);
					uriString = externalResult.toString();

					// A missing browser only shows a toast; the URL is still consumed and
					// recorded.
					try
					{
						Flags.openInBrowser(v.getContext(), uriString);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = uriString;
					return true;
				}
				catch (Exception e)
				{
					// Ignore
				}

				// Display message indicating the URL was not opened
				if (UrlChecker.isHandledInWebView(uri))
				{
					// Reached only after an exception. The message shows the trimmed original if
					// it is WebView-handled, the converted URI if conversion succeeded, and
					// otherwise the original.
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.trimUrl(UrlChecker.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				else if (externalResult != null)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(externalResult)), Toast.LENGTH_SHORT).show();
					lastUrl = uriString;
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				// In the external branch, every URL not kept in the WebView is consumed, whether
				// or not it opened.
				return true;
			}
			else if ("file:///android_asset/webkit/".equals(url))
			{
				// This exact asset URL is always loaded inside the WebView.
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// A blank-page navigation right after an app-launching link repeats that link;
				// otherwise lastUrl is reloaded. Example: lastUrl "tel:123" has scheme "tel", so
				// handled is true and handleUrl opens the dialer again.
				boolean handled = false;
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null)
				{
					String lastScheme = lastUri.getScheme();
					// These are the intent-launching schemes from the branches above, plus
					// "andromo".
					if ("andromo".equals(lastScheme) ||
							"tel".equals(lastScheme) ||
							"mailto".equals(lastScheme) ||
							"geo".equals(lastScheme) ||
							"market".equals(lastScheme) ||
							"vnd.youtube".equals(lastScheme) ||
							"sms".equals(lastScheme) ||
							"smsto".equals(lastScheme)
					)
					{
						handled = true;
					}
				}

				if (handled)
				{
					handleUrl(v, lastUri);
				}
				else
				{
					// For an ordinary web page this reloads the page the blank navigation
					// replaced.
					v.loadUrl(lastUrl);
				}
				return true;
			}
			// Any other URL, such as http while external schemes are off, is recorded and loaded
			// in the WebView.
			lastUrl = url;
			return false;
		}
	}

	//Geolocation permission callback state (must be kept in memory while user considers the request)
	private GeolocationPermissions.Callback geoCallback = null;
	/**
	 * Paired with geoCallback; both are set while a permission request is pending and cleared when
	 * it is answered.
	 */
	private String geoOrigin = null;
	/**
	 * Both location permissions are requested together under request code 1.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Code 1 matches the requests made in ChromeClient; other codes, or results with no
		// pending callback, go to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null)
		{
			boolean perm = false;
			// Access is allowed only if the array is non-empty and every entry is granted. An
			// empty array, as from an interrupted request, counts as denied; {GRANTED, DENIED}
			// also gives false.
			if (grantResults.length > 0)
			{
				perm = true;
				for (int result : grantResults)
				{
					if (result != PackageManager.PERMISSION_GRANTED)
					{
						perm = false;
						break;
					}
				}
			}
			// The third argument false tells the WebView not to retain this decision, so later
			// pages are asked again.
			geoCallback.invoke(geoOrigin, perm, false);
			// Clearing both fields keeps a later result from answering the same prompt twice.
			geoCallback = null;
			geoOrigin = null;
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// Handles database quota and geolocation prompts
	final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// When geolocation is disabled, control skips to the denial at the end of the method.
			if (geolocationEnabled)
			{
				// Immediate approval needs both fine and coarse permissions to be granted.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Html146986.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
							PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Html146986.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
								PackageManager.PERMISSION_GRANTED)
				{
					// we're already given the permission - invoke callback
					callback.invoke(origin, true, false);
				}
				else
				{
					//Prepare for potential pending user input when Android permission dialog is shown asynchronously
					geoCallback = callback;
					// Stored before asking, because the answer arrives asynchronously in
					// onRequestPermissionsResult.
					geoOrigin = origin;

					// request permission
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html146986.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Html146986.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String requestMessage = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html146986.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener retryCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Html146986.this)
								.setMessage(requestMessage)
								.setPositiveButton(android.R.string.ok, retryClickListener)
								.setNegativeButton(android.R.string.cancel, retryClickListener)
								.setOnCancelListener(retryCancelListener)
								.create()
								.show();
					}
					else
					{
						// no explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(Html146986.this, locationPermissions, 1);
					}
				}
				// Returns early so the denial below does not answer a prompt already handled or
				// left pending.
				return;
			}
			callback.invoke(origin, false, false);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size: an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}
	}

	// Marks the refresh item as loading
	protected final void showRefreshLoading()
	{
		// refreshItem stays null until onCreateOptionsMenu runs, so early page starts are
		// reapplied there.
		if (refreshItem != null)
		{
			// The expanded action view marks loading; onPageFinished collapses it.
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/*
	 * Back button override. Don't navigate away if WebView has back to go to
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history first and leaves the activity only when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// The menu may be built after a load has begun, so the loading state is applied here as
		// well.
		if (loading)
		{
			showRefreshLoading();
		}
		return super.onCreateOptionsMenu(menu); //always return super
	}

	// React to overflow menu selections ("Refresh" selected)
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.refresh)
		{
			if (webView != null)
			{
				// currentUrl is preferred because after an error the WebView shows about:blank,
				// and reload() would reload only the blank page.
				if (currentUrl != null)
				{
					webView.loadUrl(currentUrl);
				}
				else
				{
					webView.reload();
				}
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the WebView via the reflection helper; failures are ignored.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// While resumed is false, showRetryDialog clears the page but shows no dialog.
		resumed = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		invokeWebViewMethod("onResume");
		// Restarts the cookie sync that onPause stopped.
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		// Same ad placement as onCreate, repeated when the ad load is delayed.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
	}

	// Calls a no-argument WebView method by name via reflection
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				// getMethod finds only public no-argument methods. A missing or inaccessible
				// method, or one that throws, ends the call silently.
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException e)
			{
				// Ignore
			}
			catch (InvocationTargetException e)
			{
				return;
			}
		}
	}

	/** Specify an activity type name for usage tracking stats */
	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed type label reported to usage analytics.
		return "HTML Archive";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Html146986_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected void setContentView()
	{
		// The layout must provide the webView1 and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
}
