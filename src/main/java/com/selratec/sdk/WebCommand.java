/*
 * A command from a page or from Java code: a type, a target page or key, and a payload string.
 */
package com.selratec.sdk;

import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
class WebCommand {

    String target;
    String payload;
    CommandType type;

    public WebCommand(final String theType, final String theTarget, final String thePayload) {
        // Upper-cases the name, so contentReady maps to CONTENTREADY; an unknown name makes
        // valueOf throw IllegalArgumentException.
        type = CommandType.valueOf(theType.toUpperCase(Locale.ROOT));
        target = theTarget;
        payload = thePayload;
    }
}
