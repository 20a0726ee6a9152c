/*
 * Relays every message posted to it to a NetworkMonitor.Listener, holding that listener only
 * weakly so the handler never keeps a screen alive.
 */
package app.video.core.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.video.core.util.AppSettings;

import com.zenlavex.stubevideodownloader.act.BaseApplication_act;

import java.lang.ref.WeakReference;

/**
 * Hands the replies of ApiRequest to the screen that asked, while it lives.
 */
public class ServiceHandler extends Handler {

    public BaseApplication_act app;
    public AppSettings settings;
    public WeakReference<NetworkMonitor.Listener> callbackRef;

    public ServiceHandler(BaseApplication_act app, NetworkMonitor.Listener callback) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.app = app;
        this.settings = new AppSettings(app);
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the listener has been garbage collected, or was null from the start, messages are
        // dropped silently.
        NetworkMonitor.Listener callback = callbackRef == null ? null : callbackRef.get();
        if (callback != null) {
            callback.onServiceMessage(msg);
        }
    }
}
