/*
 * Holds one trend record: a URL with its site, title, file size and time, thumbnail URL, status
 * flags, counts, language and region. Instances travel as Parcelables: writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, hands the parcel
 * to the superclass constructor and then reads the fields back in that same order. The static
 * createTable creates a trend table whose columns mirror these fields.
 */
package com.zenlavex.stubevideodownloader.app_data;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

public class TrendItem_snptub extends TableObject_snptub {

    /**
     * Android calls createFromParcel to rebuild an item through the Parcel constructor, and
     * newArray when it needs a typed array.
     */
    public static final Parcelable.Creator<TrendItem_snptub> CREATOR = new Parcelable.Creator<TrendItem_snptub>() {
        @Override
        public TrendItem_snptub createFromParcel(Parcel source) {
            return new TrendItem_snptub(source);
        }

        @Override
        public TrendItem_snptub[] newArray(int size) {
            return new TrendItem_snptub[size];
        }
    };

    public long id;
    public String url;
    public String site;
    public String title;
    public long fileSize;
    public long fileTime;
    public String thumbnailUrl;
    public int downloadStatus;
    public boolean confirmed;
    public boolean reported;
    public int number;
    public int downCount;
    public String language;
    public String region;

    /**
     * A new item starts with download status 1 and with neither the confirmed nor the reported
     * flag set.
     */
    public TrendItem_snptub() {
        downloadStatus = 1;
        confirmed = false;
        reported = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TrendItem_snptub) {
            TrendItem_snptub trend = (TrendItem_snptub) obj;
            // Equality rests on the URL alone, ignoring case, so two items with different ids but
            // the same URL compare equal.
            return (url.equalsIgnoreCase(trend.url));
        }
        return false;
    }

    /**
     * Booleans go into integer columns, and id autoincrements; the BLOB thumbnail column has no
     * matching field in this class.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table " +
                "trend" + " (" +
                "id" + " integer primary key autoincrement, " +
                "trend_url" + " text not null, " +
                "trend_site" + " text, " +
                "trend_title" + " text, " +
                "trend_file_size" + " integer, " +
                "trend_file_time" + " integer, " +
                "trend_thumbnail" + " BLOB, " +
                "trend_thumbnail_url" + " text, " +
                "trend_download_status" + " integer not null, " +
                "trend_reported" + " integer not null, " +
                "trend_confirm_status" + " integer, " +
                "trend_number" + " integer, " +
                "trend_language" + " text, " +
                "trend_region" + " text, " +
                "trend_down_count" + " integer) ");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor, since a mismatch
        // shifts every later value.
        dest.writeInt(inserted ? 1 : 0);
        dest.writeInt(updated ? 1 : 0);
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(site);
        dest.writeString(title);
        dest.writeLong(fileTime);
        dest.writeLong(fileSize);
        byte[] bytes = null;
        // A null array still takes a slot in the parcel, and createByteArray in the constructor
        // consumes it so that later fields stay aligned.
        dest.writeByteArray(bytes);
        dest.writeString(thumbnailUrl);
        dest.writeInt(reported ? 1 : 0);
        dest.writeInt(confirmed ? 1 : 0);
        dest.writeInt(downloadStatus);
        dest.writeInt(number);
        dest.writeInt(downCount);
        dest.writeString(language);
        dest.writeString(region);

    }

    public TrendItem_snptub(Parcel source) {
        super(source);
        // These defaults are overwritten by the reads below.
        downloadStatus = 1;
        confirmed = false;
        reported = false;

        id = source.readLong();
        url = source.readString();
        site = source.readString();
        title = source.readString();
        fileTime = source.readLong();
        fileSize = source.readLong();
        // the thumbnail is not carried in the parcel
        source.createByteArray();
        thumbnailUrl = source.readString();
        reported = (source.readInt() == 1);
        confirmed = (source.readInt() == 1);
        downloadStatus = source.readInt();
        number = source.readInt();
        downCount = source.readInt();
        language = source.readString();
        region = source.readString();
    }
}
