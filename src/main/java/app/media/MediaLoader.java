/*
 * Keeps app-wide media lists in static fields with a main-thread Handler for each, and fills them
 * by querying the MediaStore on AsyncTasks. Each load method checks the storage permissions and
 * starts a task. The task's onPreExecute empties its list, its doInBackground reads rows, keeps
 * files above 15 KB that exist and sorts them, and its onPostExecute sends 1 (items found) or 2
 * (empty) to the matching Handler. The static fields bucketName, sortKey and sortOrder decide
 * which rows are read and how they are ordered. The class also loads an interstitial ad, reloads
 * it after each close, and filters lists by path.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import app.util.MediaUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zenlavex.stubevideodownloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MediaLoader {

    /**
     * Read by position: reordering the ids changes each attribute's index in any TypedArray
     * obtained with this array.
     */
    public static final int[] playerAttributes = {
            R.attr.autoPlay,
            R.attr.captionColor,
            R.attr.captionSize,
            R.attr.disableControls,
            R.attr.hideControlsDuration,
            R.attr.hideControlsOnPlay,
            R.attr.loop,
            R.attr.showBottomProgressBar,
            R.attr.showToolbar,
            R.attr.showTotalDuration,
            R.attr.source,
            R.attr.swipeGesturesEnabled,
            com.karumi.dexter.R.attr.title,
    };

    /**
     * One shared instance, replaced on every call to loadInterstitialAd.
     */
    public static InterstitialAd interstitialAd;
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public static String rewardAdUnitId = "YOUR_REWARD_AD_UNIT_ID";

    public static String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";

    /**
     * Chooses the bucket that BucketVideoLoadTask reads. Set it before loadBucketVideos, because
     * String.valueOf turns null into the text null, which is then matched as a bucket name.
     */
    public static String bucketName;

    /**
     * The bucket display name that AppVideoLoadTask filters on.
     */
    public static String appFolderName = "Video Download Pro";
    public static String savedImagesBucket = "Saved Images";

    /**
     * sortKey orders the bucket list and both the bucket and all-video lists; sortOrder applies
     * only to AllVideoLoadTask.
     */
    public static String sortKey = "timestamp";
    public static String sortOrder = "asc";

    public static int loadCounter = 0;
    public static float thumbnailSize, thumbnailScale;


    /**
     * Builds and loads a new ad on each call. The listener captures activity, so closing the ad
     * starts the next load with the same activity.
     */
    @SuppressWarnings("deprecation")
    public static void loadInterstitialAd(final Activity activity) {

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // Each close starts a fresh load, which replaces interstitialAd with a new object.
                loadInterstitialAd(activity);
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    /******************************* Loading Media ********************************/
    public static void loadAppVideos(Context context) {
        // Without both storage permissions no task starts, so the list and its Handler are left as
        // they are and no message is sent.
        if (MediaUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // By default, execute runs AsyncTasks one after another on the shared serial executor.
            new AppVideoLoadTask(context).execute(new String[0]);
        }
    }

    /**
     * Lists the videos in the appFolderName bucket and always sorts them by timestamp with order
     * dsc, whatever sortKey is.
     */
    public static class AppVideoLoadTask extends AsyncTask<String, String, String> {
        private final Context context;

        public AppVideoLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The list is cleared on the main thread before the query, so a reader sees it empty
            // until message 1 or 2 arrives.
            appVideoList.clear();
        }

        @Override
        public String doInBackground(String... params) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = null;

            String[] column = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE};

            try {
                cursor = context.getContentResolver().query(uri, column, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = \"" + appFolderName + "\"", null, null);

                // A null cursor ends the loop at once and leaves the list empty.
                while ((cursor != null) && (cursor.moveToNext())) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // A null path becomes an empty File so that getName still works; the check
                    // below drops such rows.
                    File file = new File(path == null ? "" : path);
                    String name = file.getName();

                    if ((size != null) && (path != null) && (timestamp != null)) {
                        try {
                            // Keeps only entries larger than 15 * 1024 = 15360 bytes whose file
                            // still exists. A size that is not a number makes parseLong throw, and
                            // that row is skipped.
                            if (Long.parseLong(size) > 15 * 1024) {
                                if (file.exists()) {
                                    appVideoList.add(MediaUtils.createItemMap(null, path, timestamp, null, size, name, null, null));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. That
                // ends the scan and skips the sort, but rows added before it stay, and
                // onPostExecute still runs.
                return "";
            } finally {
                // The cursor is closed on every exit, the early return included.
                if (cursor != null) {
                    cursor.close();
                }
            }

            Collections.sort(appVideoList, new ItemComparator("timestamp", "dsc"));

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // what 1 means the list holds items and 2 means it is empty. The same codes are used
            // for all five lists.
            if (!appVideoList.isEmpty()) {
                Message message = new Message();
                message.what = 1;
                appVideoHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                appVideoHandler.sendMessage(message);
            }
        }
    }
    public static void loadImages(Context context) {
        if (MediaUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new ImageLoadTask(context).execute(new String[0]);
        }
    }

    /**
     * Same flow as AppVideoLoadTask over image rows in the savedImagesBucket bucket, filling
     * imageList and signaling imageHandler.
     */
    public static class ImageLoadTask extends AsyncTask<String, String, String> {
        private final Context context;

        public ImageLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            imageList.clear();
        }

        @Override
        public String doInBackground(String... params) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = null;

            String[] column = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE};

            try {
                cursor = context.getContentResolver().query(uri, column, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = \"" + savedImagesBucket + "\"", null, null);

                while ((cursor != null) && (cursor.moveToNext())) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    File file = new File(path == null ? "" : path);
                    String name = file.getName();

                    if ((size != null) && (path != null) && (timestamp != null)) {
                        try {
                            // The same 15360-byte floor applies to images, so small images are
                            // left out.
                            if (Long.parseLong(size) > 15 * 1024) {
                                if (file.exists()) {
                                    imageList.add(MediaUtils.createItemMap(null, path, timestamp, null, size, name, null, null));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                return "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Ordered by timestamp with order dsc, independent of sortKey.
            Collections.sort(imageList, new ItemComparator("timestamp", "dsc"));

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            if (!imageList.isEmpty()) {
                Message message = new Message();
                message.what = 1;
                imageHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                imageHandler.sendMessage(message);
            }
        }
    }

    public static void loadBuckets(Context context) {
        if (MediaUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new BucketListLoadTask(context).execute(new String[0]);
        }
    }

    /**
     * Builds one entry per video bucket, with a sample file path as the thumbnail and a count
     * text.
     */
    public static class BucketListLoadTask extends AsyncTask<String, String, String> {
        private final Context context;

        public BucketListLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Cleared on the main thread before the query, like the other lists.
            bucketList.clear();
        }

        @Override
        public String doInBackground(String... params) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = null;

            String[] column = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED};

            try {
                // The selection text closes the parenthesis that wraps it in the generated WHERE
                // clause and appends GROUP BY bucket_display_name, so one row comes back per
                // bucket. Example: videos in Camera and Download yield two rows. It also keeps out
                // rows with null DATA, which new File needs because it throws on null.
                cursor = context.getContentResolver().query(uri, column, MediaStore.Video.Media.DATA + " IS NOT NULL) GROUP BY (bucket_display_name", null, null);

                while ((cursor != null) && (cursor.moveToNext())) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    if (file.getAbsolutePath() != null) {
                        if (file.exists()) {
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                            if (title == null) {
                                title = "0"; /* In case a video has no bucket_display_name property, this string will be used as a bucket_display_name  */
                            }
                            // The file path of the row that represents the bucket serves as its
                            // thumbnail.
                            String thumbnail = path;
                            String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                            // A bucket whose count text is exactly 0 Videos is left out, so this
                            // test depends on the wording MediaUtils produces.
                            String videoCount = MediaUtils.getVideoCountText(context, title);
                            if (!videoCount.equals("0 Videos")) {
                                bucketList.add(MediaUtils.createItemMap(title, thumbnail, timestamp, videoCount, null, null, null, null));
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                return "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                // Sorted by sortKey with order dsc. Any exception from the sort is swallowed, and
                // the list keeps the order the query returned.
                Collections.sort(bucketList, new ItemComparator(sortKey, "dsc"));
            } catch (Exception ignored) {
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            if (!bucketList.isEmpty()) {
                Message message = new Message();
                message.what = 1;
                bucketHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                bucketHandler.sendMessage(message);
            }
        }
    }

    public static void loadBucketVideos(Context context) {
        if (MediaUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new BucketVideoLoadTask(context).execute(new String[0]);
        }
    }

    /**
     * Lists the videos of the bucket named by bucketName.
     */
    public static class BucketVideoLoadTask extends AsyncTask<String, String, String> {
        private final Context context;

        public BucketVideoLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            bucketVideoList.clear();
        }

        @Override
        public String doInBackground(String... params) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = null;

            String[] column = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE};

            try {
                // Here the bucket name is bound as a selection argument, so it is matched
                // literally.
                cursor = context.getContentResolver().query(uri, column, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{String.valueOf(MediaLoader.bucketName)}, null);

                while ((cursor != null) && (cursor.moveToNext())) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    File file = new File(path == null ? "" : path);
                    String name = file.getName();

                    if ((size != null) && (path != null) && (timestamp != null)) {
                        try {
                            if (Long.parseLong(size) > 15 * 1024) {
                                if (file.exists()) {
                                    bucketVideoList.add(MediaUtils.createItemMap(null, path, timestamp, null, size, name, null, null));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                return "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Always ascending by sortKey; sortOrder has no effect here.
            Collections.sort(bucketVideoList, new ItemComparator(sortKey, "asc"));

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            if (!bucketVideoList.isEmpty()) {
                Message message = new Message();
                message.what = 1;
                bucketVideoHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                bucketVideoHandler.sendMessage(message);
            }
        }
    }

    public static void loadAllVideos(Context context) {
        if (MediaUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AllVideoLoadTask(context).execute(new String[0]);
        }
    }

    /**
     * Reads every video row in external storage, with no selection.
     */
    public static class AllVideoLoadTask extends AsyncTask<String, String, String> {
        private final Context context;

        public AllVideoLoadTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            allVideoList.clear();
        }

        @Override
        public String doInBackground(String... params) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = null;

            String[] column = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE};

            try {
                cursor = context.getContentResolver().query(uri, column, null, null, null);

                while ((cursor != null) && (cursor.moveToNext())) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    File file = new File(path == null ? "" : path);
                    String name = file.getName();

                    if ((size != null) && (path != null) && (timestamp != null)) {
                        try {
                            // Same 15360-byte and file-exists filter as the other video loaders.
                            if (Long.parseLong(size) > 15 * 1024) {
                                if (file.exists()) {
                                    allVideoList.add(MediaUtils.createItemMap(null, path, timestamp, null, size, name, null, null));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                return "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The only loader that uses both shared sort settings.
            Collections.sort(allVideoList, new ItemComparator(sortKey, sortOrder));

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            if (!allVideoList.isEmpty()) {
                Message message = new Message();
                message.what = 1;
                allVideoHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                allVideoHandler.sendMessage(message);
            }
        }
    }

    /******************************* Global Variables ********************************/

    public static ArrayList<HashMap<String, String>> bucketList = new ArrayList<>();
    /**
     * Each Handler is created when the class initializes and binds to the Looper of that thread,
     * which must have one; otherwise the constructor throws. So the class must first be used on a
     * thread with a Looper, such as the main thread.
     */
    public static Handler bucketHandler = new Handler();

    /**
     * The lists are plain ArrayLists filled on a background thread without locking, so a reader
     * should use a list only after its Handler's message.
     */
    public static ArrayList<HashMap<String, String>> bucketVideoList = new ArrayList<>();
    public static Handler bucketVideoHandler = new Handler();

    public static ArrayList<HashMap<String, String>> allVideoList = new ArrayList<>();
    public static Handler allVideoHandler = new Handler();

    public static ArrayList<HashMap<String, String>> appVideoList = new ArrayList<>();
    public static Handler appVideoHandler = new Handler();

    public static ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    public static Handler imageHandler = new Handler();

    /******************************* Filter Media ********************************/

    public static ArrayList<HashMap<String, String>> filterByPath(ArrayList<HashMap<String, String>> inputList, String filter) {
        // Case-insensitive substring match on each item's path value, keeping input order; an
        // empty filter keeps every item. Example: the filter Cam keeps /DCIM/Camera/a.mp4. Each
        // map needs a non-null path value, or toLowerCase throws NullPointerException.
        filter = filter.toLowerCase();
        ArrayList<HashMap<String, String>> outputList = new ArrayList<>();
        for (int i = 0; i < inputList.size(); i++) {
            if (inputList.get(i).get("path").toLowerCase().contains(filter)) {
                outputList.add(inputList.get(i));
            }
        }

        // Returns a new list that holds the same map objects, so a change to a map shows in both
        // lists.
        return outputList;
    }
}
