package com.zenlavex.stubevideodownloader.app_data;

/**
 * One download, from the ready list to the finished file. The status values are kept here only.
 */
public class DownItem_snptub {

    /**
     * The status values start at 1, so 0, the default of an unset int, is none of them.
     */
    public static final int STATUS_READY = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_FAILED = 5;

    public String id;
    public String url;
    public String downloadUrl;
    public String referer;
    public String fileName;
    public int status;
    public long currentBytes;
    public String tempPath;
    public String thumbnailPath;
    public long fileSize;
    public long duration;
    public byte[] thumbnail;
    /**
     * seen is stored as 0 or 1.
     */
    public boolean seen;

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }
}
