/*
 * Fetches a JSON status reply and returns the "source" of its first quality_options entry, in the
 * order the server sends, or "" when the list is missing, empty or the reply is not JSON.
 */
package com.videodownloader.app.extractor;

import com.videodownloader.app.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitchClipExtractor {

    private final String statusUrl;

    public TwitchClipExtractor(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    public String extract() throws Exception {
        String body = HttpText.get(statusUrl, false);
        try {
            JSONArray options = new JSONObject(body.trim()).optJSONArray("quality_options");
            if (options == null || options.length() == 0) return "";
            // A null first entry or a missing source also yields "" through JsonHelper.
            return JsonHelper.optString(options.optJSONObject(0), "source");
        } catch (JSONException e) {
            return "";
        }
    }
}
