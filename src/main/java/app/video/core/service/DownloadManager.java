/*
 * start creates a Job for a stored item, records it in jobs and runs its FileDownloadTask on the
 * task pool. The job's callbacks then update the item, save it through DownloadStore and notify
 * listeners. stop cancels jobs and marks them paused. Each status change goes through setStatus,
 * so the store and the listeners see it in the same order. Listener lists are copied before each
 * loop, so a listener can register or unregister during a callback.
 */
package app.video.core.service;

import android.content.Context;
import android.media.MediaScannerConnection;

import app.download.FileDownloadTask;
import app.media.DownloadTask;
import app.video.core.action.DownloadStore;
import app.video.core.util.AppSettings;
import app.video.core.util.StoragePaths;

import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the stored downloads, one FileDownloadTask each, and keeps their rows in the store up to
 * date. Everything here runs on the main thread.
 */
public class DownloadManager {

    public static final int TIMEOUT_MS = 30000;

    /**
     * Held strongly; each registrant must remove itself, as VideoDownloadFragment does in
     * onDestroyView.
     */
    public final List<Listener> listeners = new ArrayList<>();
    /**
     * The running downloads by id. Each job is also the listener of its task, which holds it only
     * weakly.
     */
    public final Map<String, Job> jobs = new LinkedHashMap<>();
    public Context context;

    public DownloadManager(Context context) {
        // Keeping the application context means the manager never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Downloads the stored item into the download folder, resuming from its ".download" file when
     * that holds bytes.
     */
    public void start(String id) {
        DownItem_snptub item = DownloadStore.findById(id);
        // An unknown id or one that already has a job is ignored, so repeated starts make one job.
        if (item == null || jobs.containsKey(id)) {
            return;
        }
        String path = StoragePaths.getDownloadDir(context) + item.fileName;
        // File.length is 0 for a missing file, so only existing partial bytes turn on the resume
        // flag.
        long saved = new File(path + ".download").length();
        Job job = new Job(item, path);
        // Recorded before listeners are told, so a listener that reads jobs already finds this
        // one.
        jobs.put(id, job);
        item.setCurrentBytes(saved);
        setStatus(item, DownItem_snptub.STATUS_RUNNING);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onDownloadStarted(item);
        }
        job.task.executeOnExecutor(DownloadTask.THREAD_POOL_EXECUTOR, item.url, path, saved > 0, TIMEOUT_MS, null);
    }

    /**
     * Cancels the given downloads, or all when items is null. Their partial files stay for a resume.
     */
    public void stop(List<DownItem_snptub> items) {
        // Iterates over a copy because matching jobs are removed from the map inside the loop.
        for (Job job : new ArrayList<>(jobs.values())) {
            if (items == null || contains(items, job.item.id)) {
                // Removed from jobs first, so start can run the same id again right after.
                jobs.remove(job.item.id);
                job.task.cancel(true);
                setStatus(job.item, DownItem_snptub.STATUS_PAUSED);
            }
        }
    }

    public boolean isEmpty() {
        return jobs.isEmpty();
    }

    private static boolean contains(List<DownItem_snptub> items, String id) {
        for (DownItem_snptub item : items) {
            // Null entries in the list are skipped.
            if (item != null && id.equals(item.id)) {
                return true;
            }
        }
        return false;
    }

    private void setStatus(DownItem_snptub item, int status) {
        item.status = status;
        // The item is saved on each status change before any listener hears of it.
        DownloadStore.insert(item);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onDownloadStateChanged(item, status);
        }
    }

    public class Job implements FileDownloadTask.Listener {
        public final DownItem_snptub item;
        public final FileDownloadTask task;

        public Job(DownItem_snptub item, String path) {
            this.item = item;
            this.task = new FileDownloadTask(this, item.url, path);
        }

        @Override
        public void onDownloadComplete(String url, String path) {
            jobs.remove(item.id);
            // The final size is read from the file on disk, and current bytes are set to match.
            item.fileSize = new File(path).length();
            item.setCurrentBytes(item.fileSize);
            // The media scan makes the new file visible to media queries.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            setStatus(item, DownItem_snptub.STATUS_COMPLETED);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDownloadCompleted(item);
            }
        }

        @Override
        public void onDownloadError(String url, String path, int errorCode) {
            jobs.remove(item.id);
            // The last error code is kept in AppSettings as text.
            new AppSettings(context).setErrorCode(String.valueOf(errorCode));
            setStatus(item, DownItem_snptub.STATUS_FAILED);
        }

        @Override
        public void onDownloadProgress(String url, String path, long downloadedSize, long totalSize) {
            item.setCurrentBytes(downloadedSize);
            item.fileSize = totalSize;
            // Each progress report also saves the row, so the stored bytes follow the download.
            DownloadStore.insert(item);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onDownloadProgress(item, downloadedSize, totalSize);
            }
        }
    }

    public interface Listener {
        void onDownloadStarted(DownItem_snptub item);

        void onDownloadCompleted(DownItem_snptub item);

        void onDownloadStateChanged(DownItem_snptub item, int status);

        void onDownloadProgress(DownItem_snptub item, long currentBytes, long totalBytes);
    }
}
