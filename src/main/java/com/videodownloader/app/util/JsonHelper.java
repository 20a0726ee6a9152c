/*
 * Reads a JSON value as text, giving "" for a null object, a missing key or JSON null; numbers
 * come back as text, so 720 becomes "720".
 */
package com.videodownloader.app.util;

import org.json.JSONObject;

public class JsonHelper {

    public static String optString(JSONObject json, String key) {
        if (json == null) return "";
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) return "";
        return String.valueOf(value);
    }
}
