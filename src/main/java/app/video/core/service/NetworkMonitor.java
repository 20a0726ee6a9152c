/*
 * Tracks the device's active network as one of three int states and pushes it to a single public
 * listener on each connectivity broadcast; getState can also be polled directly. The Listener also
 * carries onServiceMessage, which ServiceHandler feeds.
 */
package app.video.core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

/**
 * Turns connectivity broadcasts into a network state for its one listener.
 */
public class NetworkMonitor extends BroadcastReceiver {

    public static final int STATE_NONE = 0;
    public static final int STATE_MOBILE = 1;
    public static final int STATE_WIFI = 2;

    /**
     * Assigning replaces any previous listener; null silences broadcasts.
     */
    public Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onNetworkStateChanged(getState(context));
        }
    }

    public static int getState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network or one not yet connected all give STATE_NONE; any
        // connected type other than mobile, ethernet included, counts as STATE_WIFI.
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? STATE_MOBILE : STATE_WIFI;
    }

    public interface Listener {
        void onNetworkStateChanged(int state);

        void onServiceMessage(Message msg);
    }
}
