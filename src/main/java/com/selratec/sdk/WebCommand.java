package com.selratec.sdk;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
class WebCommand {

    String target;
    String payload;
    CommandType type;

    public WebCommand(final String theType, final String theTarget, final String thePayload) {
        type = CommandType.valueOf(theType.toUpperCase());
        target = theTarget;
        payload = thePayload;
    }
}
