/*
 * Receives one string result; HttpUtil calls it from its worker thread.
 */
package com.selratec.sdk;

public interface ResultCallback {
    void accept(String value);
}
