/*
 * Process-wide key-value store backed by one static JSONObject, shared by every page and the
 * activity.
 */
package com.selratec.sdk;

import org.json.JSONException;
import org.json.JSONObject;

class SessionStore {

    private static JSONObject store = new JSONObject();

    /**
     * Returns null for a missing key, because JSONObject.get throws and the error is swallowed.
     */
    public static Object get(final String key) {
        Object result = null;

        try {
            result = store.get(key);
        } catch (JSONException ignore) {
        }

        return result;
    }

    public static void put(final String key, final Object payload) {

        try {
            store.put(key, payload);
        } catch (JSONException ignore) {
        }
    }
}
