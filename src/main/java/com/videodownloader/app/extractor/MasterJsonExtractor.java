/*
 * Downloads a page as a desktop browser and returns the first url found inside a "progressive"
 * JSON array, or "" when there is none.
 */
package com.videodownloader.app.extractor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MasterJsonExtractor {

    /**
     * The capture stops at the first ']', so it cannot hold nested arrays.
     */
    private static final Pattern PROGRESSIVE = Pattern.compile("\"progressive\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]*)\"");

    private final String pageUrl;

    public MasterJsonExtractor(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String extract() throws Exception {
        Matcher arrays = PROGRESSIVE.matcher(HttpText.get(pageUrl, true));
        while (arrays.find()) {
            Matcher url = URL.matcher(arrays.group(1));
            if (url.find()) return url.group(1).replace("\\/", "/");
        }
        return "";
    }
}
