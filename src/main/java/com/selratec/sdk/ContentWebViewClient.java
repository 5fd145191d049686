/*
 * Reports content navigation to the core page as BeforeNavigate and NavigateComplete events. It
 * clears history once after recording starts, and it restarts the ready-script attempts on each
 * page start while recording.
 */
package com.selratec.sdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ContentWebViewClient extends WebViewClient {

    final ContentPage contentPage;
    final WebPage webPage;

    ContentWebViewClient(final ContentPage contentPage, final WebPage webPage) {
        this.contentPage = contentPage;
        this.webPage = webPage;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // The flag is set by enableHistoryClear on startRecording. Clearing after that first
        // finished load makes the page the start of history, so back cannot reach earlier pages.
        if (ContentPage.clearHistoryOnLoad) {
            contentPage.webView.clearHistory();
            ContentPage.clearHistoryOnLoad = false;
        }

        DebugLog.log("onPageFinished(content)", url);
        // Sent as a post to core, where postToPage passes the object to selratecPost; the url is
        // placed into the JSON text as-is.
        contentPage.commandHandler.handleCommand(webPage, new WebCommand("post", "core", "{\"eventType\":\"NavigateComplete\", \"Status\":\"NavigateComplete\", \"StimulusID\":\"" + url + "\"}"));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        DebugLog.log("onPageStarted(content)", url);
        contentPage.commandHandler.handleCommand(webPage, new WebCommand("post", "core", "{\"eventType\":\"BeforeNavigate\", \"Status\":\"BeforeNavigate\", \"StimulusID\":\"" + url + "\"}"));

        // The cast relies on storeTaskProperties having put recording already; a missing key gives
        // null, and unboxing null throws.
        if (ContentPage.autoInjectEnabled && (Boolean) SessionStore.get("recording")) {
            contentPage.scheduleFallbackInjections();
        }
    }
}
