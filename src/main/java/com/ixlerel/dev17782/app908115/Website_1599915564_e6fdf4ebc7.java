/*
 * Shows web content in one WebView, either a bundled asset page named by an intent extra or a
 * start URL from string resources, and sends links, downloads, load errors and location prompts on
 * to other apps or dialogs. onCreate configures the WebView, installs a ChromeClient and a
 * PageClient, and then loads the content. PageClient records the main page in pageUrl and the last
 * handled link in lastUrl, and drives the refresh item's loading state. ChromeClient stores a
 * pending geolocation callback that onRequestPermissionsResult completes under request code 1. The
 * resumed flag, kept by onResume and onPause, decides whether the offline dialog may be shown.
 */
package com.ixlerel.dev17782.app908115;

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
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixlerel.dev17782.app908115.ads.AdIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1599915564_e6fdf4ebc7 extends AndromoActivity {
	
	/**
	 * Expands the refresh item's action view to show loading; does nothing until
	 * onCreateOptionsMenu has set refreshItem.
	 */
	protected final void showLoadingState(){
		if (refreshItem != null) MenuItemCompat.expandActionView(refreshItem);		
	}
	private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
	WebView webView;
	/**
	 * True between onResume and onPause, so the offline dialog only opens while the activity is in
	 * the foreground.
	 */
	private boolean resumed;
	int analyticsId = -1;
	/**
	 * Last URL started in the WebView other than about:blank; refresh and the offline dialog's
	 * Retry reload this page.
	 */
	private String pageUrl;
	MenuItem refreshItem; 	
	private int pendingCode = -1;
	/**
	 * When set, handleUrl sends non-internal links to other apps, and sms links are no longer
	 * given their own branch.
	 */
	private boolean openExternally = false;
	private boolean pageLoading = false;
	/**
	 * When false, pages are refused location and the WebView's geolocation setting is left as it
	 * is.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Callback and origin from a location prompt, held until the permission dialog or the runtime
	 * permission result answers it.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * Both location permissions are requested together; the result counts as granted only if every
	 * entry is granted.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
	@Override	protected String getActivityTitleForAnalytics() { return getString(R.string.Website_1599915564_e6fdf4ebc7_activity_title); }	
	@Override	protected String getActivityTypeForAnalytics() { return "Website"; }	
	@Override protected boolean getHandleCustomWindowColor(){ return false;	}
	@Override public String[] getParentClassNamesArray() {	return getResources().getStringArray(R.array.activity_000_classes); }
	@Override protected boolean isDetailActivity() { return false; }
	@Override protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	@Override protected boolean isToolbarEnabled() {return true;	}
	
	@Override public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	@Override public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// -1 marks the id as not yet looked up, so the lookup runs only when no id has been set.
		if(analyticsId == -1) analyticsId = ActivityHelper.getActivityId(this, getClass().getName());		
		setToolbarTitle(R.string.Website_1599915564_e6fdf4ebc7_activity_title);
		// The sync manager must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);  
		webView = (WebView) findViewById(R.id.webView1);  
		
		webView.setWebChromeClient(new ChromeClient());	
		
		if (geolocationEnabled)	webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebViewClient(new PageClient());  
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true); 
		
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/"
				+ this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content mode and third-party cookies only exist from API 21 on, so older devices
		// skip them.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives pinch zoom, overview mode and wide viewport together, while the
		// on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
						@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {				
				// Downloads go to whatever app handles the URL and MIME type; if none does, the
				// URL is passed to ActivityLinkLauncher.openUrl.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);				
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					ActivityLinkLauncher.openUrl(webView.getContext(), url);
				}		        
		    }
		});
		
		// Check navigation page
		           String navigationPage = "";
		           // The NAVIGATION_PAGE extra picks an asset page; without one, the saved WebView
		           // state is restored or the start URL is loaded.
		           Intent intent = getIntent();
		           if (intent != null) {
		               navigationPage = intent.getStringExtra("com.ixlerel.dev17782.app908115.NAVIGATION_PAGE");
		           }
		           // A page that is missing, empty or contains a ".." segment is ignored, and the
		           // normal start content is used.
		           if (navigationPage == null || navigationPage.equals("") || !staysInAssetFolder(navigationPage)) {
		               if (savedInstanceState != null) {
		                   this.webView.restoreState(savedInstanceState);
		               } else {
										this.webView.loadUrl(this.getString(R.string.Website_1599915564_e6fdf4ebc7_webview_content));
		               }
		           } else {
		               String fileUrl = "file:///android_asset/Website_1599915564_e6fdf4ebc7" + navigationPage;
		               this.webView.loadUrl(fileUrl);
		           }
		
		findViewById(R.id.contentAdLayout); 
		int contentAdId = AdIds.CONTENT_AD;
		AdManager.loadAds();
	}
	
	/**
	 * Decodes percent escapes before checking, so "%2E%2E" counts as "..". For example, "a/../b"
	 * splits into "a", "..", "b" and returns false.
	 */
	private static boolean staysInAssetFolder(String page) {
		String decoded = Uri.decode(page);
		// Splits on slash, backslash, "?" and "#", so a ".." segment is caught whichever of these
		// separators surrounds it.
		for (String segment : decoded.split("[/\\\\?#]")) {
			if ("..".equals(segment.trim())) return false;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // If a page began loading before the menu existed, the loading state is applied now that
        // refreshItem is available.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) showLoadingState();         
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		findViewById(R.id.contentAdLayout);
		int contentAdId = AdIds.CONTENT_AD;
		AdManager.loadAds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();					
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through WebView history first; the activity handles it only when no history
		// is left or the WebView is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {        
            case R.id.refresh:
            	// Loading pageUrl instead of calling reload() returns to the real page after an
            	// error has replaced it with about:blank.
            	if (webView != null) {
						if (pageUrl != null)
							webView.loadUrl(pageUrl);
						else
							webView.reload();
					}
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
				
	/**
	 * Calls a public no-argument WebView method by name through reflection. Lookup and invocation
	 * errors are swallowed so the lifecycle callback carries on, and nothing happens once webView
	 * is null.
	 */
	private void invokeWebViewMethod(String name){
		if (webView != null)
		{
			Class<WebView> c = WebView.class;
			try{
				Method m = c.getMethod(name);
				m.invoke(webView);
			}catch(NoSuchMethodException e){
			}catch(IllegalAccessException e){
			}catch(InvocationTargetException e){
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
			invokeWebViewMethod("onPause"); 
		
		  // Cookie syncing is stopped while paused and restarted in onResume.
		  CookieSyncManager.getInstance().stopSync();     
	      resumed = false;
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:	{
            		if (pendingLocationCallback != null && pendingLocationOrigin != null) {
						// An empty grantResults array counts as a denial, and a single non-granted
						// entry denies the whole request.
						boolean hasPermission = grantResults.length > 0;
						for (int r: grantResults) {
							if (r != PackageManager.PERMISSION_GRANTED) {
								hasPermission = false;
								break;
							}
						}
						// The last argument, false, means the page's permission is not remembered.
						// The pending fields are then cleared so a later result is not applied
						// twice.
						pendingLocationCallback.invoke(pendingLocationOrigin, hasPermission, false);
						pendingLocationCallback = null;
						pendingLocationOrigin = null;
						break;
	            	}
            		// no pending location request: falls through to the default handling
            	}
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		
			// Mirrors onPause, so the WebView resumes and cookie syncing restarts each time the
			// activity returns to the foreground.
			invokeWebViewMethod("onResume");			
		
		CookieSyncManager.getInstance().startSync();		
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.webView != null) {           
            // Saved WebView history is restored in onCreate only when no NAVIGATION_PAGE extra
            // applies.
            this.webView.saveState(outState);
        }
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
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	final class ChromeClient extends WebChromeClient {
		
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			
			// Grants twice the size the page estimates, for example 10 MB when it asks for 5 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
	    }
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Answers at once when location is turned off or both permissions are already held;
			// otherwise it stores the callback and asks the user.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
			} else if (ContextCompat.checkSelfPermission(Website_1599915564_e6fdf4ebc7.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Website_1599915564_e6fdf4ebc7.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
			} else {
				pendingLocationCallback = callback;
				pendingLocationOrigin = origin;
				// When the system reports that a rationale should be shown, a dialog explains the
				// request first; otherwise permissions are requested straight away.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1599915564_e6fdf4ebc7.this, Manifest.permission.ACCESS_FINE_LOCATION)
					|| ActivityCompat.shouldShowRequestPermissionRationale(Website_1599915564_e6fdf4ebc7.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String message = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener onDialogButtonClickListener = new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int id) {
                			switch (id) {
								case DialogInterface.BUTTON_NEGATIVE:
									pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									// Request code 1 matches the case in
									// onRequestPermissionsResult, which completes the stored
									// callback.
									ActivityCompat.requestPermissions(Website_1599915564_e6fdf4ebc7.this, locationPermissions, 1);
            						break;
            				}
                        }
            		};

        			DialogInterface.OnCancelListener onDialogCancelListener = new DialogInterface.OnCancelListener() {
        				public void onCancel(DialogInterface dialog) {
        					// Dismissing the rationale dialog without a button counts as a denial.
        					pendingLocationCallback.invoke(pendingLocationOrigin, false, false);

        				}
        			};

        			final AlertDialog.Builder builder = new AlertDialog.Builder(Website_1599915564_e6fdf4ebc7.this);
        			builder.setMessage(message).setPositiveButton(android.R.string.ok, onDialogButtonClickListener)
        		   		.setNegativeButton(android.R.string.cancel, onDialogButtonClickListener).setOnCancelListener(onDialogCancelListener);

        			builder.create().show();
                } else {	
                	ActivityCompat.requestPermissions(Website_1599915564_e6fdf4ebc7.this, locationPermissions, 1);            	
				}
			}
		}
	}
	
	final class PageClient extends android.webkit.WebViewClient {
		
				/**
				 * Last link URL that handleUrl or the intent helpers processed; the about:blank
				 * branch replays it.
				 */
				String lastUrl = "";

				@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showOfflineDialog(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showOfflineDialog(view, failingUrl);
		}

		private void showOfflineDialog(final WebView view, String failingUrl) {
			// Only a failure of the main page (pageUrl) triggers the dialog; a failed subresource
			// has a different URL and is ignored.
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				// Swapping in about:blank hides the browser's error page; onPageFinished then
				// clears history so Back does not return to the failed page.
				view.loadUrl("about:blank");
				// Showing a dialog from a paused or finishing activity is avoided; the blank page
				// is still loaded.
				if (resumed && !isFinishing()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Website_1599915564_e6fdf4ebc7.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pageUrl != null) {
								view.loadUrl(pageUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
		}
		
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {

			pageLoading = false;
			// Ends the loading state that showLoadingState began, then syncs cookies.
			if (refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				view.clearHistory();				
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so that pageUrl keeps the real page after an error.
			if(!url.equals("about:blank")) pageUrl = url;
			pageLoading = true;
			showLoadingState();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is recorded and the navigation is consumed, so nothing loads.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
				}

				@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
				}
				
				/**
				 * Returns true when this code has handled the link, so the WebView stays put, and
				 * false to let the WebView load it. Activity links are checked first, then the
				 * custom schemes, then external opening, then about:blank.
				 */
				private boolean handleUrl(WebView view, Uri u) {
					final String scheme = u.getScheme();
					final String url = u.toString();

					// If the launcher cannot open the link, a toast shows its display URL; the
					// navigation is consumed either way.
					if (UrlChecker.isActivityLink(u)) {
						if (!ActivityLinkLauncher.launch(Website_1599915564_e6fdf4ebc7.this, u)) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(u)), Toast.LENGTH_SHORT).show();
						}
						lastUrl = u.toString();
						return true;
					} else if ("tel".equals(scheme)) {
						// tel links open the dialer whether or not openExternally is set.
						openIntent(Intent.ACTION_DIAL, UriUtils.prepare(UrlChecker.cleanUri(u), 5432), R.string.dialer_not_available);
						return true;
					}
					 else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
						// Because this branch requires !openExternally, sms links fall into the
						// external-opening branch when that flag is set.
						openWithApp(UriUtils.prepare(u, 5432), scheme);
						return true;
					}

			   				else if ("mailto".equals(scheme)) {
			    	openIntent(Intent.ACTION_VIEW, UriUtils.prepare(u, 5418), R.string.no_email_clients_configured);
			    	return true;
			    }
			
			    else if ("geo".equals(scheme)) {
			    	openIntent(Intent.ACTION_VIEW, UriUtils.prepare(u, 5418), R.string.no_app_found_to_open_map_location);
			    	return true;
			    }
			
		    	else if ("market".equals(scheme)) {
						openIntent(Intent.ACTION_VIEW, UriUtils.prepare(u, 5432), R.string.no_app_found_to_open_market_link);
						return true;
					}

					else if ("vnd.youtube".equals(scheme)) {					
						openIntent(Intent.ACTION_VIEW, UriUtils.prepare(u, 5383), R.string.no_app_found_to_open_url);
						return true;
					}
					else if (openExternally) {
						Uri newUri = null;
						String newUrl = null;
						try {
							// Internal URLs still load inside the WebView; every other URL is
							// converted and handed to an outside app.
							if (UrlChecker.isInternalUrl(u)) {
								lastUrl = url;
								return false;
							}
							newUri = UriUtils.toExternalUri(u);
							newUrl = newUri.toString();
							try {
								ActivityLinkLauncher.openUrl(view.getContext(),newUrl);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
							}
							lastUrl = newUrl;
							return true;
						} catch (Exception e) {
							if (UrlChecker.isInternalUrl(u)) {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.shorten(UrlChecker.getDisplayUrl(u))), Toast.LENGTH_SHORT).show();
							} else if (newUri != null) {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
								lastUrl = newUrl;
								return true;
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecker.getDisplayUrl(u)), Toast.LENGTH_SHORT).show();
							}
							lastUrl = url;
							return true;
						}
					}

					else if ("file:///android_asset/webkit/".equals(url)) {
						return false;
					}
		    
		    else if ("about:blank".equalsIgnoreCase(url)) {
		    	
		    	// A blank page right after a custom-scheme link re-runs handleUrl on that link;
		    	// after anything else it reloads lastUrl.
		    	boolean doCustom = false;
		    	Uri lastUri = Uri.parse(lastUrl);
		    	if (lastUri != null) {
		    		String last_scheme = lastUri.getScheme();
		    		if ("andromo".equals(last_scheme) || "tel".equals(last_scheme)
		    				|| "mailto".equals(last_scheme) || "geo".equals(last_scheme)
		    				|| "market".equals(last_scheme) || "vnd.youtube".equals(last_scheme)
		    				|| "sms".equals(last_scheme) || "smsto".equals(last_scheme)) 
		    			doCustom = true;	    		
		    	}
		    	if (doCustom) {		
						handleUrl(view,lastUri);	    		
		    	} else {
			    	// For example, if lastUrl is an http page, that page loads again instead of
			    	// the blank one.
			    	view.loadUrl(lastUrl);
		    	}
		    	return true;
		    }
		    else {
						// Ordinary links are recorded and left for the WebView to load.
						lastUrl = url;
						return false;
		    }
		}
		
    	/**
    	 * Records the URI in lastUrl before launching. If no app can take the intent, the given
    	 * message is shown unless it is 0, and false is returned.
    	 */
    	private boolean openIntent(String action, Uri u, int alertMessage) {
    		lastUrl = u.toString();
    		try {    		
					Intent myIntent = new Intent(action, u);
					startActivity(myIntent);
					return true;
    		} catch (Exception e) {
    			if (alertMessage != 0) Toast.makeText(getApplicationContext(), alertMessage, Toast.LENGTH_SHORT).show();
    			return false;
    		}
        }
        
    	/**
    	 * Same pattern as openIntent, but ActivityLinkLauncher builds the intent from the URI and
    	 * scheme, and the failure message is always the generic one.
    	 */
    	private boolean openWithApp(Uri u, String scheme) {
    		lastUrl = u.toString();
    		try {
    			Intent intent = ActivityLinkLauncher.createIntent(u, scheme);
				startActivity(intent);
    			return true;
    		} catch (Exception e) {    		
    			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,Toast.LENGTH_SHORT).show();
    			return false;
    		}
    	}
		
				@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The dead WebView is destroyed and nulled; the null checks in the key, menu,
			// lifecycle and save-state handlers then skip it.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
    		// Returning true tells the system the app handled the renderer's exit, so the app
    		// process is not killed along with it.
    		return true;
		}
	}
}
