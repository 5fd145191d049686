/*
 * Robolectric tests that drive TaskActivity the way its core page does, through the AndroidHost
 * bridge in TaskHost.command, then inspect the web views' shadows, view visibility, the activity's
 * result and the values commands store. Every command is followed by idling the main looper, so
 * work the activity posts, the delayed script injections among it, has already run when a test
 * asserts. WebViewClient and WebChromeClient callbacks are called by hand, because the shadow web
 * views load no real pages.
 */
package com.selratec.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import static com.selratec.sdk.TaskHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    private TaskActivity activity;

    @Before
    public void startSession() throws Exception {
        // Each test gets a new activity with sessionId s1; TaskHost.start also resets
        // ContentPage's static fields, so no test sees another's flags or script.
        activity = start(new Intent().putExtra("sessionId", "s1"));
    }

    /**
     * Returns the command's string result as the core page would receive it, after the looper has
     * run what the command posted.
     */
    private String call(String method, String target, String payload) {
        return command(activity, method, target, payload);
    }

    /**
     * The shadow records loaded URLs, history calls and the installed clients, which the tests
     * read instead of real browser state.
     */
    private ShadowWebView shadow(String page) {
        return shadowOf(activity.findWebView(page));
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Sends only the ACTION_DOWN event straight to onKeyDown; the returned flag tells whether the
     * activity consumed the key.
     */
    private boolean key(int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void startStoresExtrasAndLoadsPages() throws Exception {
        assertEquals("s1", new JSONObject(call("get", "TaskProperties", "")).getString("sessionId"));
        // The upper-case method name is expected to work like "get", and recording reads "false"
        // before any stateChange.
        assertEquals("false", call("GET", "recording", ""));
        // These are AppUrls values already rewritten by TaskHost to point at the loopback server.
        assertEquals(AppUrls.coreUrl, lastUrl(activity, "core"));
        assertEquals(AppUrls.navigationUrl, lastUrl(activity, "navigation"));
        assertFalse(page(activity, "navigation").isVisible());
        // start waits until pageScript is set, so it is expected here to hold the bridge call that
        // posts to core.
        assertTrue(ContentPage.pageScript.contains("AndroidHost.command('post', 'core'"));
    }

    @Test
    public void setStoresWhatGetReturns() {
        call("set", "answer", "42");
        assertEquals("42", call("get", "answer", ""));
        // A key that was never set comes back as the four-character string "null", not as Java
        // null.
        assertEquals("null", call("get", "unset", ""));
    }

    @Test
    public void showAndHideOverlaysAndPagesCloseNavigation() {
        // help first opens navigation, so the hide that follows also checks that hiding the cover
        // closes it again.
        call("help", "", "");
        call("hide", "cover", "");
        assertFalse(shown(R.id.cover));
        assertFalse(page(activity, "navigation").isVisible());
        call("show", "cover", "");
        assertTrue(shown(R.id.cover));
        call("hide", "progress", "");
        assertFalse(shown(R.id.progressBar));
        call("show", "progress", "");
        assertTrue(shown(R.id.progressBar));
        call("hide", "instructions", "");
        assertFalse(page(activity, "instructions").isVisible());
        call("show", "instructions", "");
        assertTrue(page(activity, "instructions").isVisible());

        // Under Turkish rules "i" upper-cases to a dotted capital and "I" lower-cases to a dotless
        // one, so case conversion that follows the default locale would change "instructions"; the
        // hide is still expected to match.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            call("hide", "instructions", "");
        } finally {
            // The default locale is global to the JVM, so it is restored even if the command
            // throws.
            Locale.setDefault(locale);
        }
        assertFalse(page(activity, "instructions").isVisible());
    }

    @Test
    public void historyCommandsReachThePage() {
        // Two history entries give goBack and goForward somewhere to move; the shadow counts the
        // calls either way.
        shadow("content").pushEntryToHistory("http://one/");
        shadow("content").pushEntryToHistory("http://two/");
        call("back", "content", "");
        call("forward", "content", "");
        call("cancel", "content", "");
        call("refresh", "content", "");
        assertEquals(1, shadow("content").getGoBackInvocations());
        assertEquals(1, shadow("content").getGoForwardInvocations());
        // With both cancel and refresh issued, exactly one reload is expected in total.
        assertEquals(1, shadow("content").getReloadInvocations());

        call("clearHistory", "content", "cleared");
        assertTrue(shadow("content").wasClearHistoryCalled());
        // The clearHistory payload is expected to be stored under the target's name, so get
        // content returns it.
        assertEquals("cleared", call("get", "content", ""));
    }

    @Test
    public void postHandsPayloadToPage() {
        call("post", "instructions", "{\"step\":2}");
        // The payload is expected to be spliced verbatim into a javascript: URL as the argument of
        // selratecPost.
        assertEquals("javascript:selratecPost({\"step\":2});", lastUrl(activity, "instructions"));
    }

    @Test
    public void navigateLoadsUrlOrOpensExternalApp() {
        call("navigate", "content", "{\"url\":\"http://shop.example/\"}");
        assertEquals("http://shop.example/", lastUrl(activity, "content"));

        // With externalSurvey true, the URL is expected to open in another app through ACTION_VIEW
        // rather than load in content.
        call("navigate", "content", "{\"url\":\"http://survey.example/\",\"externalSurvey\":true}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://survey.example/", opened.getDataString());
        // Content still shows the previous navigation, so the external survey did not load there.
        assertEquals("http://shop.example/", lastUrl(activity, "content"));
    }

    @Test
    public void recordingClearsContentHistoryOnNextLoad() {
        call("stateChange", "", "startRecording");
        assertEquals("true", call("get", "recording", ""));
        WebView content = activity.findWebView("content");
        // The first finished load after recording starts is expected to clear content's history.
        shadow("content").getWebViewClient().onPageFinished(content, "http://shop.example/");
        assertTrue(shadow("content").wasClearHistoryCalled());

        shadow("content").pushEntryToHistory("http://shop.example/");
        shadow("content").pushEntryToHistory("http://shop.example/cart");
        shadow("content").getWebViewClient().onPageFinished(content, "http://shop.example/cart");
        // History pushed before the second finished load survives, so clearing happens only once
        // after recording starts, not on every load.
        assertTrue(content.canGoBack());

        call("stateChange", "", "stopRecording");
        assertEquals("false", call("get", "recording", ""));
    }

    @Test
    public void contentScriptIsInjected() {
        call("contentReady", "", "");
        // contentReady is expected to load the script that start fetched, as a javascript: URL.
        assertEquals("javascript:" + ContentPage.pageScript, lastUrl(activity, "content"));

        call("stateChange", "", "startRecording");
        WebView content = activity.findWebView("content");
        shadow("content").getWebViewClient().onPageStarted(content, "http://shop.example/", null);
        // The injection after onPageStarted is posted with a delay, so the looper must run before
        // the content view's last URL shows the guarded script.
        idle(activity);
        assertTrue(lastUrl(activity, "content").startsWith("javascript:if(!window.scriptLoadFlag)"));
    }

    @Test
    public void contentEventsArePostedToCoreAndMoveProgress() {
        WebView content = activity.findWebView("content");
        shadow("content").getWebViewClient().onPageStarted(content, "http://shop.example/", null);
        // Each event is expected to be posted to core with the page's URL as StimulusID; only the
        // last load is kept, so the NavigateComplete check replaces this one.
        assertTrue(lastUrl(activity, "core").contains("\"BeforeNavigate\", \"StimulusID\":\"http://shop.example/\""));
        shadow("content").getWebViewClient().onPageFinished(content, "http://shop.example/");
        assertTrue(lastUrl(activity, "core").contains("\"NavigateComplete\", \"StimulusID\":\"http://shop.example/\""));

        shadow("content").getWebChromeClient().onProgressChanged(content, 40);
        // Progress reported by content's chrome client is expected to move the progress bar; the
        // one from instructions later is expected not to.
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void helpAndMenuKeyShowNavigation() {
        call("help", "", "");
        assertTrue(page(activity, "navigation").isVisible());
        call("stateChange", "", "startRecording");
        // While recording, the menu key is consumed and toggles navigation, first closing what
        // help opened, then opening it again.
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        assertFalse(page(activity, "navigation").isVisible());
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(page(activity, "navigation").isVisible());
    }

    @Test
    public void backKeyGoesBackInContentWhileRecording() {
        shadow("content").setCanGoBack(true);
        call("stateChange", "", "startRecording");
        // Back is expected to go back in content only while recording and with the cover hidden;
        // the last test shows both other cases.
        call("hide", "cover", "");
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow("content").getGoBackInvocations());
    }

    @Test
    public void fallbackLoadsEndAndSchedulerPages() {
        call("fallback", "", "");
        // The first fallback, still under session s1, is only checked for the end page in core.
        assertEquals("http://ende.de/", lastUrl(activity, "core"));

        // Setting sessionId replaces the one taken from the extras, so the scheduler URL is built
        // with s7; auto-injection is expected to be off afterwards.
        call("set", "sessionId", "s7");
        call("fallback", "", "");
        assertEquals("http://ende.de/", lastUrl(activity, "core"));
        assertTrue(lastUrl(activity, "content").endsWith("/scheduler/sessions/s7/fallback?redirect=false"));
        assertFalse(ContentPage.autoInjectEnabled);
    }

    @Test
    public void uninstallHandsResultToHostApp() {
        call("uninstall", "", "{\"success\":true}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        // Success is expected as a boolean extra, and the raw payload comes back unchanged under
        // "data".
        assertEquals("{\"success\":true}", result.getStringExtra("data"));
    }

    @Test
    public void uninstallWithFallbackShowsFallbackPages() {
        call("set", "sessionId", "s8");
        // externalSurvey true is expected to keep the activity open and show the fallback pages
        // for session s8 instead of returning.
        call("uninstall", "", "{\"success\":true,\"externalSurvey\":true}");
        assertFalse(activity.isFinishing());
        assertEquals("http://ende.de/", lastUrl(activity, "core"));
        assertTrue(lastUrl(activity, "content").endsWith("/scheduler/sessions/s8/fallback?redirect=false"));
    }

    @Test
    public void malformedPayloadsAndIgnoredInputs() {
        call("navigate", "content", "not json");
        // Content loads nothing at start, so its last URL stays null when the bad payload loads
        // nothing either.
        assertNull(lastUrl(activity, "content"));

        shadow("content").setCanGoBack(true);
        // Before recording, back and menu are still consumed, yet neither goes back nor opens
        // navigation.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertTrue(key(KeyEvent.KEYCODE_MENU));
        call("stateChange", "", "startRecording");
        // Recording has started but the cover is still shown, so back is expected to stay without
        // effect.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, shadow("content").getGoBackInvocations());
        assertFalse(page(activity, "navigation").isVisible());

        shadow("instructions").getWebChromeClient().onProgressChanged(activity.findWebView("instructions"), 70);
        // Only content drives the bar, so a progress of 70 from instructions leaves it at 0.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());

        call("uninstall", "", "not json");
        assertTrue(activity.isFinishing());
        // The default true means a missing extra would fail, so success must be present and false
        // when the payload is not JSON.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("success", true));
    }
}
