package app.download;

import app.media.DownloadTask;

/**
 * One file download, reported to its listener through DownloadTask's callbacks.
 */
public class FileDownloadTask extends DownloadTask<FileDownloadTask.Listener> {

    public String url;
    public String path;
    public float lastNotifiedSize;

    public FileDownloadTask(Listener listener, String url, String path) {
        super(listener);
        this.url = url;
        this.path = path;
    }

    /**
     * DownloadTask throws on a failed connection, read or write, so any such failure ends here as
     * error code -1 and reaches onDownloadError.
     */
    @Override
    public Integer doInBackground(Object... params) {
        // This compiles without a throws clause, so the call can throw nothing checked; only
        // runtime failures need catching.
        try {
            return super.doInBackground(params);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Each callback carries url and path, so one listener can tell several tasks apart.
     */
    public interface Listener {
        void onDownloadComplete(String url, String path);

        void onDownloadError(String url, String path, int errorCode);

        void onDownloadProgress(String url, String path, long downloadedSize, long totalSize);
    }
}
