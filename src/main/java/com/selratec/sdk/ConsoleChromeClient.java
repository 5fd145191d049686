/*
 * Routes WebView chrome events back into the SDK. Console output goes to DebugLog, with two noisy
 * prefixes dropped. Load progress becomes a progress command sent through the owning page's
 * handler.
 */
package com.selratec.sdk;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ConsoleChromeClient extends WebChromeClient {

    /**
     * WebPage.configureWebView passes the same page as both owner and page.
     */
    final WebPage owner;
    final WebPage page;

    ConsoleChromeClient(final WebPage owner, final WebPage page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        String message = cm.message();

        if (!message.startsWith("[object HTMLHeadElement]") && !message.startsWith("undefined")) {
            DebugLog.log("WebConsole(" + owner.pageName + ")", message);
        }

        // Returning true marks the message as handled, so WebView does not also write it to its
        // own log.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // TaskActivity moves its progress bar only for the content page, so progress from the
        // other pages is dispatched but ignored.
        owner.commandHandler.handleCommand(page, new WebCommand("progress", "", Integer.toString(newProgress)));
        super.onProgressChanged(view, newProgress);
    }
}
