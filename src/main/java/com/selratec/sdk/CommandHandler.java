/*
 * Declares the single call through which a web page's command reaches its handler.
 */
package com.selratec.sdk;

public interface CommandHandler {
    String handleCommand(WebPage page, WebCommand command);
}
