/*
 * Streams a URL into a partial file on a background thread and reports progress and the outcome to
 * an owner held only weakly. doInBackground reads five positional params and takes one of two
 * branches: a plain URLConnection path for file: URLs, and an HttpURLConnection path for all other
 * URLs that sends a Range header and an optional token header and handles one redirect by hand.
 * Each chunk passes through publishProgress to onProgressUpdate, which forwards an update only
 * after another 512000 bytes. onPostExecute turns the returned status into a completion or error
 * callback. Both callbacks cast this to FileDownloadTask, so the instance must be one.
 */
package app.media;

import android.net.Uri;
import android.os.AsyncTask;

import app.download.FileDownloadTask;
import app.util.MediaUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads one URL to a path given in the params. Data goes to a sibling "<path>.download" file,
 * which is renamed to the path only after the stream ends, so the final path never holds a
 * half-written file. doInBackground returns 0 when the stream ended and 1 when cancelled between
 * chunks, and throws when the stream cannot be opened, read or written.
 */
public abstract class DownloadTask<T> extends AsyncTask<Object, Long, Integer> {

    /**
     * Held weakly so the running task does not keep its owner reachable; the callbacks skip the
     * call once the referent is gone.
     */
    public WeakReference<T> activityRef;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Sizes follow the core count: on 4 cores the pool keeps 5 core threads and may grow to 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = (CPU_COUNT * 2) + 1;

    /**
     * Bounded at 128 waiting tasks; a ThreadPoolExecutor starts threads beyond the core size only
     * once this queue is full.
     */
    public static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingDeque<Runnable>(128);

    /**
     * When all threads are busy and the queue is full, DiscardOldestPolicy drops the
     * longest-waiting queued task to admit the new one, and the dropped task never runs. Idle
     * threads above the core size end after 1 second.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, new ThreadPoolExecutor.DiscardOldestPolicy());


    public DownloadTask(T activity) {
        this.activityRef = new WeakReference<T>(activity);
    }

    /**
     * params must be, in order, the URL string, the target path, the resume flag as a Boolean, the
     * timeout in milliseconds as an Integer, and the token or null. A wrong type fails the casts
     * below, and a null at index 2 or 3 fails unboxing.
     */
    @Override
    public Integer doInBackground(Object... params) {

        String videoUrl = (String) params[0];
        String filePath = (String) params[1];
        boolean resume = (boolean) params[2];
        int progressTimeout = (int) params[3];
        String accessToken = (String) params[4];

        // matches tests the whole string, so only URLs that start with file: take this branch. It
        // applies no timeout, sends no Range header and does not use the token; it resumes by
        // skipping bytes in the stream instead.
        if (videoUrl.matches("file:.*")) {
            long downloadedSize = 0;
            int sizeData;
            long sizeTotal;

            File output = new File(filePath + ".download");
            // Creates missing parent folders so the file can be created and opened below; a bare
            // file name has no parent and skips this.
            if (output.getParentFile() != null) {
                MediaUtils.makeDirectories(output.getParentFile());
            }
            // Without resume, any earlier partial file is removed so the data starts at byte 0.
            if (!resume) {
                try {
                    MediaUtils.deleteFile(output);
                } catch (Exception e) {
                    if (!resume) {
                        try {
                            MediaUtils.deleteFile(output);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    throw new RuntimeException(e);
                }
            }
            try {
                // createNewFile returns false when the file already exists, which is the usual
                // case when resuming.
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            RandomAccessFile randomAccessFile = null;
            try {
                // rw mode opens at position 0 without truncating, so saved bytes stay in place
                // until the seek below.
                randomAccessFile = new RandomAccessFile(output, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            InputStream inputStream = null;
            URLConnection urlConnection = null;
            if (resume) {
                try {
                    // The resume point is the length of the partial file, and seeking there makes
                    // the next write append. Example: a 300000-byte partial file sets
                    // downloadedSize to 300000.
                    downloadedSize = randomAccessFile.length();
                    randomAccessFile.seek(downloadedSize);
                } catch (Exception ignored) {
                }
            }
            URL url = null;
            try {
                url = new URL(videoUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                urlConnection = url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE.
            // Here it is the full length, because the whole stream is read from its start.
            sizeTotal = urlConnection.getContentLength();

            try {
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

            try {
                // Discards the bytes already on disk so that the stream position and the file
                // position both stand at downloadedSize.
                inputStream.skip(downloadedSize);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Each read of up to 4096 bytes leads to one progress update.
            byte[] lArray = new byte[4096];

            while (true) {
                try {
                    sizeData = inputStream.read(lArray);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                if (sizeData != -1) {
                    // Cancellation is checked only after a chunk has been read. Returning here
                    // leaves the .download file unrenamed, so a later run with resume can continue
                    // from it.
                    if (isCancelled()) {
                        closeQuietly(inputStream, randomAccessFile);
                        return 1;
                    }

                    downloadedSize += sizeData;
                    // In this branch the chunk is counted before it is written, so the reported
                    // count can run one chunk ahead of the file.
                    publishProgress(downloadedSize, sizeTotal);
                    try {
                        randomAccessFile.write(lArray, 0, sizeData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                } else {

                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Status 0 sends onPostExecute to the completion callback.
                    output.renameTo(new File(filePath));

                    return 0;
                }
            }

        } else {
            long downloadedSize = 0;
            int sizeData;
            long sizeTotal;

            File output = new File(filePath + ".download");
            if (output.getParentFile() != null) {
                MediaUtils.makeDirectories(output.getParentFile());
            }
            if (!resume) {
                try {
                    MediaUtils.deleteFile(output);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!resume) {
                        MediaUtils.deleteFile(output);
                    }
                    throw new RuntimeException(e);
                }
            }
            try {
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(output, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // HTTP branch: the saved length becomes the start of the requested range.
            HttpURLConnection httpURLConnection = null;
            if (resume) {
                try {
                    downloadedSize = randomAccessFile.length();
                    randomAccessFile.seek(downloadedSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                httpURLConnection = (HttpURLConnection) new URL(videoUrl).openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // progressTimeout bounds both the connect and each wait for data, in milliseconds; 0
            // means no limit.
            httpURLConnection.setConnectTimeout(progressTimeout);
            httpURLConnection.setReadTimeout(progressTimeout);
            // A fresh download asks for bytes=0-, and a resume after 300000 saved bytes asks for
            // bytes=300000-.
            httpURLConnection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            if (accessToken != null) {
                // On this first request the token is sent whatever the host.
                httpURLConnection.setRequestProperty("ACCESS_TOKEN", accessToken);
            }
            // The static call also sets the default for HttpURLConnection objects created later
            // anywhere in the process.
            httpURLConnection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);

            int responseCode = 0;
            try {
                // getResponseCode sends the request. If it throws, responseCode stays 0, which
                // matches neither 200 nor any redirect code, so the connection is used as it is.
                responseCode = httpURLConnection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Only 302, 301 and 303 are followed here, and only once. They reach this point
                // when automatic following did not apply, such as a switch between http and https.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                    String newUrl = httpURLConnection.getHeaderField("Location");
                    try {
                        httpURLConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    httpURLConnection.setConnectTimeout(progressTimeout);
                    httpURLConnection.setReadTimeout(progressTimeout);
                    httpURLConnection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                    URL target = httpURLConnection.getURL();
                    // The token is sent again only when the redirect target has the same host as
                    // the original URL and uses https, so it does not go to another host or over
                    // plain http.
                    if (accessToken != null && target.getHost().equals(Uri.parse(videoUrl).getHost())
                            && "https".equals(target.getProtocol())) {
                        httpURLConnection.setRequestProperty("ACCESS_TOKEN", accessToken);
                    }
                }
            }
            try {
                // connect does nothing on a connection that is already open, and it opens the new
                // connection after a redirect.
                httpURLConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            InputStream inputStream = null;
            try {
                inputStream = httpURLConnection.getInputStream();
                // A server that ignores the range sends the whole body with 200, which replaces the
                // saved bytes.
                if (downloadedSize > 0 && httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // setLength(0) also moves the file pointer back to 0, so the full body
                    // overwrites from the start. Example: 300000 saved bytes and a 200 reply
                    // restart the count at 0.
                    randomAccessFile.setLength(0);
                    downloadedSize = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            // For a 206 reply the content length covers only the rest, so adding the saved bytes
            // gives the whole size: 700000 remaining after 300000 saved gives 1000000. An unknown
            // length of -1 makes the total downloadedSize - 1.
            sizeTotal = (httpURLConnection.getContentLength()) + downloadedSize;

            byte[] lArray = new byte[1024];

            while (true) {
                try {
                    sizeData = inputStream.read(lArray);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                if (sizeData != -1) {
                    if (isCancelled()) {
                        closeQuietly(inputStream, randomAccessFile);
                        return 1;
                    } else {
                        try {
                            randomAccessFile.write(lArray, 0, sizeData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                        // Here the chunk is counted only after it is written, so the reported
                        // bytes are already in the file.
                        downloadedSize += sizeData;
                        publishProgress(downloadedSize, sizeTotal);
                    }
                } else {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                        }
                    }
                    // Both handles are closed before the rename; status 0 then sends onPostExecute
                    // to the completion callback.
                    output.renameTo(new File(filePath));

                    return 0;
                }
            }
        }
    }

    /**
     * Used on cancellation; both arguments must be non-null, and any IOException is ignored.
     */
    private static void closeQuietly(InputStream inputStream, RandomAccessFile randomAccessFile) {
        try {
            inputStream.close();
            randomAccessFile.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onPostExecute(Integer status) {
        super.onPostExecute(status);

        // the listener callbacks are reached through FileDownloadTask
        if (status == 0) {
            FileDownloadTask task = (FileDownloadTask) this;
            if (task.activityRef.get() != null) {
                task.activityRef.get().onDownloadComplete(task.url, task.path);
            }
        } else {
            int errorCode = status;
            FileDownloadTask task = (FileDownloadTask) this;
            if (task.activityRef.get() != null) {
                task.activityRef.get().onDownloadError(task.url, task.path, errorCode);
            }
        }
    }

    @Override
    public void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);

        // values holds the byte count so far and the expected total, in the order publishProgress
        // passes them.
        long downloadedSize = values[0];
        long totalSize = values[1];

        FileDownloadTask task = (FileDownloadTask) this;
        if (task.activityRef.get() != null) {
            float progress = downloadedSize;
            // report only after another 512000 bytes have arrived
            if (progress > task.lastNotifiedSize + 512000.0F) {
                // If lastNotifiedSize starts at 0 and chunks are 1024 bytes, the first call comes
                // at 513024 bytes, because 512000 is not greater than the threshold. The next call
                // then needs more than 1025024 bytes. The last stretch below 512000 bytes is not
                // reported here.
                task.activityRef.get().onDownloadProgress(task.url, task.path, downloadedSize, totalSize);
                task.lastNotifiedSize = progress;
            }
        }
    }
}
