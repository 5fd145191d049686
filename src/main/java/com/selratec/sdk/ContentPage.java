/*
 * Drives script injection into the content WebView in two stages. On each page start while
 * recording, scheduleFallbackInjections runs a small ready script again and again. Its first run
 * in a document sends contentReady, and TaskActivity answers that by calling injectContentScript.
 * That call sets injecting, which stops further ready attempts, and injects the fetched pageScript
 * several times. The statics are shared by every instance, and other classes write them.
 */
package com.selratec.sdk;

import android.view.View;

@SuppressWarnings({"ALL", "serial"})
class ContentPage extends WebPage {

    public static boolean autoInjectEnabled = true;
    // Written on the HttpUtil worker thread by ContentScriptCallback and read on the UI thread.
    // Until the fetch ends it is null, and the injected text then reads javascript:null.
    static volatile String pageScript;
    static boolean clearHistoryOnLoad;
    // True from injectContentScript until the next scheduleFallbackInjections; while it is true,
    // pending ready-script attempts do nothing.
    private static boolean injecting;
    // window.scriptLoadFlag makes contentReady fire once per document even though the script is
    // posted many times. A thrown error clears the flag so that a later attempt can retry.
    private static String readyScript =
            "if(!window.scriptLoadFlag){" +
                    "try{" +
                    "window.scriptLoadFlag = true;" +
                    "setTimeout(function() {" +
                    "console.log('content page ready');" +
                    "AndroidHost.command('contentReady', '', '');" +
                    "}, 50);" +
                    "}catch(e){" +
                    "window.scriptLoadFlag = false;" +
                    "console.log('injection error.');" +
                    "console.log(e);" +
                    "}" +
                    "}";

    public ContentPage() {
        super("content");
    }

    final void scheduleFallbackInjections() {
        injecting = false;

        // Twenty attempts, posted at delays of 1, 1001, and so on up to 19*1000+1 = 19001 ms.
        for (int i = 0; i < 20; i++) {
            webView.postDelayed(() -> injectReadyScript(), (i * 1000) + 1);
        }
    }

    @Override
    protected void configureWebView() {
        super.configureWebView();

        // The fetch starts on each configure call and refills pageScript when it ends. super runs
        // first, so the JavaScript settings and the AndroidHost bridge are in place before this
        // page's own WebViewClient replaces the default.
        HttpUtil.fetchAsync(AppUrls.contentScriptUrl, ContentScriptCallback.getInstance());

        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);

        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);

        webView.setWebViewClient(new ContentWebViewClient(this, this));
    }

    public void enableHistoryClear() {
        clearHistoryOnLoad = true;
    }

    // Does nothing once showFallback or a fallback finishSession has cleared autoInjectEnabled.
    public void injectContentScript() {
        if (autoInjectEnabled) {
            injecting = true;
            DebugLog.log("content", "injecting content script.");

            // Six attempts at 1, 501, 1001, 1501, 2001 and 2501 ms.
            for (int i = 0; i < 6; i++) {
                webView.postDelayed(() -> injectPageScript(), (i * 500) + 1);
            }
        }
    }

    void injectReadyScript() {
        if (!injecting) {
            webView.loadUrl("javascript:" + readyScript);
        }
    }

    void injectPageScript() {
        DebugLog.log("content", "injecting content script.");
        webView.loadUrl("javascript:" + pageScript);
    }
}
