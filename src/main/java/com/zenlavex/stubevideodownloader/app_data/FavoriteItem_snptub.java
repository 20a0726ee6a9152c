package com.zenlavex.stubevideodownloader.app_data;

/**
 * A visited site. A new one stands for its first visit.
 */
public class FavoriteItem_snptub {
    /**
     * address is the key, so saving another item with the same address replaces the stored row.
     */
    public String address;
    public String url;
    public String title;
    public int visitCount = 1;
    public long lastVisited;
    public byte[] icon;
}
