/*
 * Single shared callback that stores the fetched script text in ContentPage.pageScript; on a
 * failed fetch HttpUtil passes it an empty string.
 */
package com.selratec.sdk;

final class ContentScriptCallback implements ResultCallback {

    private final static ContentScriptCallback INSTANCE = new ContentScriptCallback();

    private ContentScriptCallback() {
    }

    public static ResultCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(final String script) {
        ContentPage.pageScript = script;
    }
}
