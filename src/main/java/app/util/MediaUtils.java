/*
 * Static helpers for the media screens. They create and delete files, check runtime permissions,
 * build the string maps the item lists use, and count a folder's videos through the media store.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

public final class MediaUtils {

    private MediaUtils() {
    }

    public static void makeDirectories(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * True only when every listed permission is granted; with no permissions passed, the loop is
     * skipped and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null argument leaves its key out of the map instead of storing null, so containsKey is
     * false for it.
     */
    public static HashMap<String, String> createItemMap(String title, String path, String timestamp, String count,
                                                        String size, String name, String duration, String thumbnail) {
        HashMap<String, String> map = new HashMap<String, String>();
        putIfNotNull(map, "title", title);
        putIfNotNull(map, "path", path);
        putIfNotNull(map, "timestamp", timestamp);
        putIfNotNull(map, "count", count);
        putIfNotNull(map, "size", size);
        putIfNotNull(map, "name", name);
        putIfNotNull(map, "duration", duration);
        putIfNotNull(map, "thumbnail", thumbnail);
        return map;
    }

    private static void putIfNotNull(HashMap<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Returns "N Videos", N being the number of videos whose bucket_display_name equals bucket,
     * counted as the folder lists them: larger than 15,360 bytes and still on disk.
     */
    public static String getVideoCountText(Context context, String bucket) {
        int count = 0;
        // Only the path and size columns are read, and only for videos of the named bucket. The
        // bucket name is bound as a selection argument, so it needs no quoting.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE},
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucket}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    try {
                        // A null or non-numeric size makes parseLong throw NumberFormatException,
                        // which skips just that row. For example, size 20000 with an existing file
                        // is counted, while size 15000 is not.
                        if (path != null && Long.parseLong(cursor.getString(1)) > 15 * 1024 && new File(path).exists()) {
                            count++;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row fails.
                cursor.close();
            }
        }
        // With a null cursor or no matching rows the text is "0 Videos"; the noun stays plural
        // even for a count of one.
        return count + " Videos";
    }
}
