/*
 * Drives the Website activity under Robolectric, through its shadowed WebView and the
 * WebViewClient and WebChromeClient it installs. Each test opens a fresh activity, either from the
 * launcher's intent or with a navigation page extra. It then calls the clients' callbacks by hand,
 * as a real WebView would, and checks what the activity loads, starts, shows or toasts. Started
 * intents are read one at a time from the shadow activity, so each check takes the intent that the
 * call just before it started.
 */
package com.ixlerel.dev17782.app908115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.ListView;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

    /**
     * Base URL of the packaged site inside the app's assets. Pages named by the PAGE extra are
     * appended to it.
     */
    static final String ASSETS = "file:///android_asset/Website_1599915564_e6fdf4ebc7";
    static final String START = ASSETS + "/index.html";
    /**
     * Intent extra key holding a page path such as /about.html, which is resolved against ASSETS.
     */
    static final String PAGE = "com.ixlerel.dev17782.app908115.NAVIGATION_PAGE";

    /**
     * setup() runs create, start and resume, so the WebView is configured and its first page load
     * is requested before this returns.
     */
    private Website_1599915564_e6fdf4ebc7 open(Intent intent) {
        return Robolectric.buildActivity(Website_1599915564_e6fdf4ebc7.class, intent).setup().get();
    }

    private Website_1599915564_e6fdf4ebc7 open(String page) {
        // A null page still puts the extra, with no value. The tests that pass null expect the
        // activity to stay on START.
        return open(new Intent(RuntimeEnvironment.getApplication(), Website_1599915564_e6fdf4ebc7.class).putExtra(PAGE, page));
    }

    private static ShadowWebView web(Website_1599915564_e6fdf4ebc7 activity) {
        return shadowOf(activity.webView);
    }

    private static String asset(Website_1599915564_e6fdf4ebc7 activity, String url) throws Exception {
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    @Test
    public void launcherOpensWebsiteOnItsShippedStartPage() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Item 0 of the launcher's list is expected to be the website screen.
        shadowOf((ListView) launcher.findViewById(R.id.list)).performItemClick(0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Website_1599915564_e6fdf4ebc7.class.getName(), intent.getComponent().getClassName());

        Website_1599915564_e6fdf4ebc7 activity = open(intent);
        assertEquals("Website", activity.getSupportActionBar().getTitle());
        assertEquals(START, web(activity).getLastLoadedUrl());
        String page = asset(activity, START);
        assertTrue(page.contains("href=\"about.html\"") && page.contains("href=\"andromo://Email_1599914335_65abb5c67c\""));
    }

    @Test
    public void navigationPageOpensAnAssetPageUnlessItLeavesTheFolder() throws Exception {
        Website_1599915564_e6fdf4ebc7 activity = open("/about.html");
        // A page path is appended to the asset folder and loaded as is.
        assertEquals(ASSETS + "/about.html", web(activity).getLastLoadedUrl());
        assertTrue(asset(activity, ASSETS + "/about.html").contains("<h1>About</h1>"));
        // Each of these must fall back to START: a percent-encoded parent step, a path with a
        // spaced .. segment, and an empty page. The bad value is the assert message, so a failure
        // names it.
        for (String bad : new String[] { "/%2E%2E/x.html", "/a/ .. /b", "" }) {
            assertEquals(bad, START, web(open(bad)).getLastLoadedUrl());
        }
    }

    @Test
    public void spinnerShowsWhileLoadingAndRefreshReloadsThePage() {
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        ShadowWebView web = web(activity);
        // Refresh on a normally loaded page calls reload, which is counted once.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(1, web.getReloadInvocations());

        WebViewClient client = web.getWebViewClient();
        // Starting a load expands the refresh item's action view as a spinner, and finishing the
        // load collapses it.
        client.onPageStarted(activity.webView, START, null);
        assertTrue(activity.refreshItem.isActionViewExpanded());
        client.onPageFinished(activity.webView, START);
        assertFalse(activity.refreshItem.isActionViewExpanded());

        // After a main-page error the WebView is on about:blank. Refresh must then load START
        // again rather than reload the blank page, so the reload count stays at 1.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_CONNECT, "offline", START);
        client.onPageStarted(activity.webView, "about:blank", null);
        assertEquals("about:blank", web.getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(START, web.getLastLoadedUrl());
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        ShadowWebView web = web(activity);
        // Two history entries give one step back. ShadowWebView's goBack drops one entry, leaving
        // none to go back to.
        web.pushEntryToHistory(START);
        web.pushEntryToHistory(ASSETS + "/about.html");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Both down and up are sent, as in a real key press, before the counts are checked.
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no step left, back leaves the screen: goBack is not called again and the activity
        // finishes.
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());

        Website_1599915564_e6fdf4ebc7 rendererGone = open((String) null);
        // Simulates a renderer crash with null details; back must then finish the activity.
        web(rendererGone).getWebViewClient().onRenderProcessGone(rendererGone.webView, null);
        rendererGone.dispatchKeyEvent(down);
        rendererGone.dispatchKeyEvent(up);
        assertTrue(rendererGone.isFinishing());
    }

    @Test
    public void linksGoToOtherAppsOrToastWhenNoneTakesThem() {
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        WebViewClient client = web(activity).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);
        String[][] cases = {
            { "tel://5550100", Intent.ACTION_DIAL, "tel:5550100", "No phone app is available to dial this number." },
            { "mailto:a@example.com", Intent.ACTION_VIEW, "mailto:a@example.com", "No e-mail app is set up on this device." },
            { "geo:0,0?q=Main", Intent.ACTION_VIEW, "geo:0,0?q=Main", "No app was found to show this map location." },
            { "market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x", "No app store was found to open this link." },
            { "vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc", "No app was found to open this link." },
            { "sms:5550100?body=Hi%20there", Intent.ACTION_SENDTO, "sms:5550100", "No app was found to open this link." },
        };
        for (String[] c : cases) {
            assertTrue(c[0], client.shouldOverrideUrlLoading(activity.webView, c[0]));
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(c[0], c[1], intent.getAction());
            assertEquals(c[0], c[2], intent.getDataString());
        }
        // Plain web links are not overridden, so the WebView loads them itself and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://localhost/page"));
        assertNull(shadow.getNextStartedActivity());
        client.shouldOverrideUrlLoading(activity.webView, "sms:5550100?body=Hi%20there");
        // The percent-encoded body from the sms query arrives decoded in the sms_body extra.
        assertEquals("Hi there", shadow.getNextStartedActivity().getStringExtra("sms_body"));

        // From here on, Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent. Each link must therefore still be claimed and end in its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String[] c : cases) {
            assertTrue(c[0], client.shouldOverrideUrlLoading(activity.webView, c[0]));
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void appLinksOpenTheAppsScreensOrToast() {
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        WebViewClient client = web(activity).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "andromo://Website_1599915564_e6fdf4ebc7/about.html"));
        Intent screen = shadow.getNextStartedActivity();
        assertEquals(Website_1599915564_e6fdf4ebc7.class.getName(), screen.getComponent().getClassName());
        assertEquals("/about.html", screen.getStringExtra(PAGE));
        assertEquals(ASSETS + "/about.html", web(open(screen)).getLastLoadedUrl());

        // The email screen's link is expected to start a SENDTO intent.
        client.shouldOverrideUrlLoading(activity.webView, "andromo://Email_1599914335_65abb5c67c");
        assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());

        // An unknown screen name is still claimed, but it starts nothing and toasts the link
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "andromo://NoSuchScreen"));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Could not open andromo://NoSuchScreen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainPageErrorShowsOfflineDialogWhoseRetryReloads() {
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        ShadowWebView web = web(activity);
        WebViewClient client = web.getWebViewClient();
        // A load error for a sub-resource of the page (the stylesheet) shows no dialog; only an
        // error for the page being loaded does.
        client.onPageStarted(activity.webView, START, null);
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", ASSETS + "/style.css");
        assertNull(ShadowDialog.getLatestDialog());

        // The failed main page is replaced by about:blank. When that blank page finishes, history
        // is cleared and the offline dialog is shown.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", START);
        assertEquals("about:blank", web.getLastLoadedUrl());
        client.onPageFinished(activity.webView, "about:blank");
        assertTrue(web.wasClearHistoryCalled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Retry is the positive button. Idling the main looper runs any work the click queued, and
        // then the reload of START is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(START, web.getLastLoadedUrl());
    }

    @Test
    public void locationPromptIsRefusedAtOnce() {
        List<String> answers = new ArrayList<>();
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        // The callback records the answer the prompt is given.
        web(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://localhost",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        // The prompt is answered at once with allow and retain both false, and no runtime location
        // permission is requested.
        assertEquals(Arrays.asList("https://localhost false false"), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void downloadGoesToAViewerElseToOpenUrl() {
        Website_1599915564_e6fdf4ebc7 activity = open((String) null);
        String url = "https://localhost/files/guide.pdf";
        // Activity checks are off, so the first intent is taken as started: ACTION_VIEW with the
        // URL and the given MIME type.
        web(activity).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(url, viewer.getDataString());

        // Registers an app that handles only untyped https VIEW intents, then turns on activity
        // checks. The typed viewer intent now finds no handler, so the URL alone is opened
        // instead, with no type.
        ComponentName browser = new ComponentName("browser", "Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, links);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web(activity).getDownloadListener().onDownloadStart(url, "agent", "", "application/pdf", 100);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNull(opened.getType());
        assertEquals(url, opened.getDataString());
    }
}
