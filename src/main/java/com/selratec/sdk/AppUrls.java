/*
 * Holds the fixed endpoints the SDK loads: the content script fetched into ContentPage, the core
 * and navigation pages, and an action endpoint.
 */
package com.selratec.sdk;

@SuppressWarnings("ALL")
class AppUrls {
    public static String contentScriptUrl = "https://recording.example/mobile/android-debug/js/android-content-min.js";
    public static String coreUrl = "http://recording.example/mobile/android-debug/core.html";
    public static String actionUrl = "http://recording.example:3333/?action=get";
    public static String navigationUrl = "http://recording.example/mobile/navigation/";
}
