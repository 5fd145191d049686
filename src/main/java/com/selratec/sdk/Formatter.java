package com.selratec.sdk;

public interface Formatter {
    String format(WebPage page, WebCommand command);
}
