package app.video.core.service;

import android.content.Context;

import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    public final List<Listener> listeners = new ArrayList<>();
    public Context context;

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(String id) {
    }

    public void stop(List<DownItem_snptub> items) {
    }

    public boolean isEmpty() {
        return true;
    }

    public interface Listener {
        void onDownloadStarted(DownItem_snptub item);

        void onDownloadCompleted(DownItem_snptub item);

        void onDownloadStateChanged(DownItem_snptub item, int status);

        void onDownloadProgress(DownItem_snptub item, long currentBytes, long totalBytes);
    }
}
