// Stand-in for the device's media provider (authority "media"), for runs and tests only.
package app.media.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps video and image rows in an in-memory database. Like the real provider, it wraps the
 * selection in parentheses, so a selection such as "_data IS NOT NULL) GROUP BY
 * (bucket_display_name" yields one row per bucket. Tests register it with
 * Robolectric.setupContentProvider(MediaProviderStub.class, "media").
 */
public class MediaProviderStub extends ContentProvider {

    public static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
            + " date_modified INTEGER, _size INTEGER)";

    public SQLiteOpenHelper helper;

    public static ContentValues video(String path, String bucket, long dateModified, long size) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_display_name", bucket);
        values.put("date_modified", dateModified);
        values.put("_size", size);
        return values;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE video " + COLUMNS);
                db.execSQL("CREATE TABLE images " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String columns = projection == null ? "*" : String.join(", ", projection);
        String sql = "SELECT " + columns + " FROM " + table(uri)
                + (selection != null ? " WHERE (" + selection + ")" : "")
                + (sortOrder != null ? " ORDER BY " + sortOrder : "");
        return helper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, whereas the platform provider gives MIME types for video and
        // image collections and items.
        return null;
    }

    private static String table(Uri uri) {
        if (uri.getPathSegments().contains("video")) {
            return "video";
        }
        if (uri.getPathSegments().contains("images")) {
            return "images";
        }
        // Only video and images URIs are served here; audio, files and other URIs throw, while the
        // platform provider also serves audio and files.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
