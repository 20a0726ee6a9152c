/*
 * Application entry point: publishes itself as a static instance for AppStrings, creates the
 * download manager, and registers one NetworkMonitor for connectivity broadcasts for the life of
 * the process.
 */
package com.zenlavex.stubevideodownloader.act;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.video.core.service.DownloadManager;
import app.video.core.service.NetworkMonitor;

public class BaseApplication_act extends Application {

    public static BaseApplication_act instance;
    public static NetworkMonitor networkMonitor;
    public DownloadManager downloadManager;
    public String countryCode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run from the later steps can already reach instance.
        instance = this;
        downloadManager = new DownloadManager(this);
        networkMonitor = new NetworkMonitor();
        registerReceiver(networkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
