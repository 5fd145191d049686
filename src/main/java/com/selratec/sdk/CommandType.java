/*
 * Command kinds a page can send; WebCommand maps each one from its method string by upper-casing
 * it.
 */
package com.selratec.sdk;

public enum CommandType {
    GET,
    SET,
    NAVIGATE,
    SHOW,
    HIDE,
    POST,
    STATECHANGE,
    PROGRESS,
    CONTENTREADY,
    BACK,
    FORWARD,
    CANCEL,
    REFRESH,
    CLEARHISTORY,
    HELP,
    FALLBACK,
    UNINSTALL
}
