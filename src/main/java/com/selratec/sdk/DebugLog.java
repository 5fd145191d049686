/*
 * No-op log sink: every call discards its arguments, although callers still build the strings.
 */
package com.selratec.sdk;

class DebugLog {
    public static void log(String type, String message) {
        // Logging is disabled.
    }
}
