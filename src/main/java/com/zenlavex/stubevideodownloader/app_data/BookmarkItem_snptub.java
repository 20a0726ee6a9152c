/*
 * One saved bookmark; url is its key in the bookmark table and icon holds the image bytes.
 */
package com.zenlavex.stubevideodownloader.app_data;

public class BookmarkItem_snptub {
    public String url;
    public String title;
    public byte[] icon;
}
