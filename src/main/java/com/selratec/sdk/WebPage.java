/*
 * Wraps one named WebView and bridges it to a CommandHandler. attach must come first, because it
 * sets the view and handler and then configures the page. Scripts call AndroidHost.command, which
 * becomes a WebCommand for the handler. Java code calls back into the page through loadUrl and
 * postToPage.
 */
package com.selratec.sdk;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class WebPage {

    public WebView webView;
    public String pageName;
    protected CommandHandler commandHandler;

    public WebPage(String name) {
        pageName = name;
    }

    protected void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes this object's @JavascriptInterface methods, here only command, to page scripts
        // under the name AndroidHost.
        webView.addJavascriptInterface(this, "AndroidHost");
        webView.setWebChromeClient(new ConsoleChromeClient(this, this));
    }

    public void attach(WebView view, CommandHandler handler) {
        commandHandler = handler;
        webView = view;

        configureWebView();
    }

    public void setVisible(boolean visibility) {
        webView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void postToPage(String json) {
        // The JSON text goes into the call unchanged, so it must be a valid JavaScript expression,
        // such as the NavigateComplete object.
        webView.loadUrl("javascript:selratecPost(" + json + ");");
    }

    @JavascriptInterface
    public String command(String method, String targetPage, String payload) {

        // Metrics events are left out of the log, matched on the raw payload text.
        if (!payload.contains("eventType\":\"metrics")) {
            DebugLog.log("onWebViewEvent(" + pageName + ")", method + " " + targetPage + " " + payload);
        }

        // The result goes straight back to the calling script: the stored value for get, and an
        // empty string for every other type.
        return commandHandler.handleCommand(this, new WebCommand(method, targetPage, payload));
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    public void hideWebView() {
        webView.setVisibility(View.GONE);
    }

    /**
     * show, hide, back, forward, cancel and refresh must keep these lowercase, public,
     * parameterless forms, because TaskActivity finds them by reflection from the command type
     * name.
     */
    public void show() {
        showWebView();
    }

    public void hide() {
        hideWebView();
    }

    public void back() {
        goBack();
    }

    public void forward() {
        webView.goForward();
    }

    public void cancel() {
        webView.stopLoading();
    }

    public void refresh() {
        webView.reload();
    }

    public boolean isVisible() {
        return webView.getVisibility() == View.VISIBLE;
    }
}
