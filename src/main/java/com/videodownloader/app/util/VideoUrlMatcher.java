/*
 * Maps the file extension of a URL's last path segment to a video MIME type, returning "novideo"
 * for an empty URL, a missing extension or one not in the list.
 */
package com.videodownloader.app.util;

import java.util.Locale;

public class VideoUrlMatcher {

    public static String lastUrl = "";

    public static String getVideoType(String url) {
        if (url == null || url.isEmpty()) return "novideo";
        String path = url;
        // Fragment and then query are cut first, so "a.mp4?x=b.avi" is judged by a.mp4.
        int cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) return "novideo";
        switch (name.substring(dot + 1).toLowerCase(Locale.ROOT)) {
            case "mp4": return "video/mp4";
            case "m4v": return "video/x-m4v";
            case "3gp": return "video/3gpp";
            case "webm": return "video/webm";
            case "mkv": return "video/x-matroska";
            case "mov": return "video/quicktime";
            case "avi": return "video/x-msvideo";
            case "flv": return "video/x-flv";
            case "wmv": return "video/x-ms-wmv";
            case "mpg":
            case "mpeg": return "video/mpeg";
            case "m3u8": return "application/x-mpegURL";
            case "ts": return "video/MP2T";
            default: return "novideo";
        }
    }
}
