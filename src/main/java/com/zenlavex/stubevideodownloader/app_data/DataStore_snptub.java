/*
 * SQLite helper for one process-wide database with four tables. Bookmarks and visited sites are
 * keyed by url and address and saved by replacing the whole row; downloads are keyed by id and
 * saved by update-or-insert, so their creation time is stamped once and kept. Each read maps
 * cursor rows into plain item objects and closes its cursor.
 */
package com.zenlavex.stubevideodownloader.app_data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: bookmarks, visited sites, downloads and trends.
 */
public class DataStore_snptub extends SQLiteOpenHelper {

    /**
     * Shared by every screen through getInstance.
     */
    public static DataStore_snptub instance;

    /**
     * Synchronized so two threads cannot create two helpers; only the application context is kept,
     * so the singleton holds no screen.
     */
    public static synchronized DataStore_snptub getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore_snptub(context.getApplicationContext());
        }
        return instance;
    }

    public DataStore_snptub(Context context) {
        // onCreate runs only when this database file does not exist yet, so schema changes there
        // do not reach an installed database; only a higher version number makes the helper call
        // onUpgrade.
        super(context, "videodownloader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Adding an existing url through addBookmark replaces the old row.
        db.execSQL("create table bookmark (url text primary key, title text, icon BLOB)");
        db.execSQL("create table favorite (address text primary key, url text, title text, "
                + "visit_count integer, last_visited integer, icon BLOB)");
        // created is filled only by the first insert in saveDownload and orders queryDownloads.
        db.execSQL("create table download (id text primary key, url text, download_url text, referer text, "
                + "file_name text, status integer, current_bytes integer, file_size integer, duration integer, "
                + "temp_path text, thumbnail_path text, thumbnail BLOB, seen integer, created integer)");
        // The trend table's schema comes from TrendItem_snptub.
        TrendItem_snptub.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /******************************* Bookmarks ********************************/

    public BookmarkItem_snptub findBookmark(String url) {
        // String.valueOf turns a null url into the text "null", so the bound argument is never
        // null; null is returned when no row matches.
        try (Cursor cursor = getReadableDatabase().query("bookmark", null, "url = ?", new String[]{String.valueOf(url)}, null, null, null)) {
            return cursor.moveToFirst() ? readBookmark(cursor) : null;
        }
    }

    public List<BookmarkItem_snptub> getBookmarks() {
        List<BookmarkItem_snptub> list = new ArrayList<>();
        // Sorted by title with SQLite's default binary comparison, so uppercase titles come before
        // lowercase ones.
        try (Cursor cursor = getReadableDatabase().query("bookmark", null, null, null, null, null, "title")) {
            while (cursor.moveToNext()) {
                list.add(readBookmark(cursor));
            }
        }
        return list;
    }

    public void addBookmark(BookmarkItem_snptub bookmark) {
        ContentValues values = new ContentValues();
        values.put("url", bookmark.url);
        values.put("title", bookmark.title);
        values.put("icon", bookmark.icon);
        // CONFLICT_REPLACE deletes the row with the same url and inserts this one, so every column
        // comes from this item, a null icon included.
        getWritableDatabase().insertWithOnConflict("bookmark", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBookmark(String url) {
        // Deleting a url that has no row changes nothing.
        getWritableDatabase().delete("bookmark", "url = ?", new String[]{url});
    }

    /**
     * Reads by column name, so a query with a narrower projection would make getColumnIndexOrThrow
     * throw.
     */
    private BookmarkItem_snptub readBookmark(Cursor cursor) {
        BookmarkItem_snptub bookmark = new BookmarkItem_snptub();
        bookmark.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        bookmark.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        bookmark.icon = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"));
        return bookmark;
    }

    /******************************* Visited sites ********************************/

    public FavoriteItem_snptub findFavorite(String address) {
        try (Cursor cursor = getReadableDatabase().query("favorite", null, "address = ?", new String[]{String.valueOf(address)}, null, null, null)) {
            return cursor.moveToFirst() ? readFavorite(cursor) : null;
        }
    }

    /**
     * Most visited first.
     */
    public List<FavoriteItem_snptub> getFavorites() {
        List<FavoriteItem_snptub> list = new ArrayList<>();
        // Ties in visit count go to the most recent visit: counts 5, 3 at time 200 and 3 at time
        // 100 come back in that order.
        try (Cursor cursor = getReadableDatabase().query("favorite", null, null, null, null, null, "visit_count desc, last_visited desc")) {
            while (cursor.moveToNext()) {
                list.add(readFavorite(cursor));
            }
        }
        return list;
    }

    /**
     * Replaces the whole row, so the caller must pass the already increased visitCount and the new
     * lastVisited; a fresh item stores a count of 1.
     */
    public void saveFavorite(FavoriteItem_snptub favorite) {
        ContentValues values = new ContentValues();
        values.put("address", favorite.address);
        values.put("url", favorite.url);
        values.put("title", favorite.title);
        values.put("visit_count", favorite.visitCount);
        values.put("last_visited", favorite.lastVisited);
        values.put("icon", favorite.icon);
        getWritableDatabase().insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFavorite(String address) {
        getWritableDatabase().delete("favorite", "address = ?", new String[]{address});
    }

    private FavoriteItem_snptub readFavorite(Cursor cursor) {
        FavoriteItem_snptub favorite = new FavoriteItem_snptub();
        favorite.address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
        favorite.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        favorite.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        favorite.visitCount = cursor.getInt(cursor.getColumnIndexOrThrow("visit_count"));
        favorite.lastVisited = cursor.getLong(cursor.getColumnIndexOrThrow("last_visited"));
        favorite.icon = cursor.getBlob(cursor.getColumnIndexOrThrow("icon"));
        return favorite;
    }

    /******************************* Downloads ********************************/

    public void saveDownload(DownItem_snptub item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("url", item.url);
        values.put("download_url", item.downloadUrl);
        values.put("referer", item.referer);
        values.put("file_name", item.fileName);
        values.put("status", item.status);
        values.put("current_bytes", item.currentBytes);
        values.put("file_size", item.fileSize);
        values.put("duration", item.duration);
        values.put("temp_path", item.tempPath);
        values.put("thumbnail_path", item.thumbnailPath);
        values.put("thumbnail", item.thumbnail);
        values.put("seen", item.seen ? 1 : 0);
        // Updates first; only when no row has this id is created stamped with the current time and
        // the row inserted. created is absent from the update, so later saves keep the first
        // timestamp.
        if (getWritableDatabase().update("download", values, "id = ?", new String[]{item.id}) == 0) {
            values.put("created", System.currentTimeMillis());
            getWritableDatabase().insert("download", null, values);
        }
    }

    public DownItem_snptub findDownload(String id) {
        // Null when absent; a null id is bound as the text "null".
        List<DownItem_snptub> list = queryDownloads("id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DownItem_snptub> queryDownloads(String selection, String[] args) {
        List<DownItem_snptub> list = new ArrayList<>();
        // Oldest first by created; a null selection returns every download.
        try (Cursor cursor = getReadableDatabase().query("download", null, selection, args, null, null, "created")) {
            while (cursor.moveToNext()) {
                DownItem_snptub item = new DownItem_snptub();
                item.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                item.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                item.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
                item.referer = cursor.getString(cursor.getColumnIndexOrThrow("referer"));
                item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                item.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                item.currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
                item.fileSize = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                item.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                item.tempPath = cursor.getString(cursor.getColumnIndexOrThrow("temp_path"));
                item.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_path"));
                item.thumbnail = cursor.getBlob(cursor.getColumnIndexOrThrow("thumbnail"));
                // seen is stored as 1 or 0; any other value reads as false.
                item.seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen")) == 1;
                list.add(item);
            }
        }
        return list;
    }

    public int countDownloads(String selection, String[] args) {
        // queryNumEntries returns a long, narrowed here to int; a null selection counts all rows.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "download", selection, args);
    }

    public void updateDownloads(ContentValues values, String selection, String[] args) {
        // Applies the same values to every matching row; created changes only if values includes
        // it.
        getWritableDatabase().update("download", values, selection, args);
    }
}
