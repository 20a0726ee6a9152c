/*
 * Fetches a JSON reply, cuts it out of any wrapper text, and returns the "source" of the
 * videos.list entry with the tallest encodingOption.height, or "" when the list is missing, empty
 * or the reply fails to parse.
 */
package com.videodownloader.app.extractor;

import com.videodownloader.app.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaverExtractor {

    /**
     * Keeps the raw reply of the last extract call for the caller to read.
     */
    public String body;
    private final String url;

    public NaverExtractor(String url) {
        this.url = url;
    }

    public String extract() throws Exception {
        body = HttpText.get(url, false);
        try {
            JSONObject videos = new JSONObject(decode(body)).optJSONObject("videos");
            JSONArray list = videos == null ? null : videos.optJSONArray("list");
            if (list == null || list.length() == 0) return "";
            JSONObject best = list.optJSONObject(0);
            int bestHeight = height(best);
            // Only a strictly greater height wins, so ties keep the earlier entry: heights 360,
            // 720, 720 pick index 1. Entries without a height count as -1, so if none has one the
            // first entry is used.
            for (int i = 1; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                int h = height(entry);
                if (h > bestHeight) {
                    best = entry;
                    bestHeight = h;
                }
            }
            return JsonHelper.optString(best, "source");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Text already starting with '{' is returned trimmed; otherwise the span from the first '{' to
     * the last '}' is kept, so "cb({\"a\":1});" yields "{\"a\":1}". With no such span the text
     * comes back as is, and extract's parse then fails to "".
     */
    public String decode(String body) {
        if (body == null) return "";
        String text = body.trim();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (!text.startsWith("{") && start >= 0 && end > start) return text.substring(start, end + 1);
        return text;
    }

    private static int height(JSONObject entry) {
        JSONObject option = entry == null ? null : entry.optJSONObject("encodingOption");
        return option == null ? -1 : option.optInt("height", -1);
    }
}
