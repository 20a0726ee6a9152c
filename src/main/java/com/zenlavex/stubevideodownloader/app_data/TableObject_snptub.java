/*
 * Parcelable base holding two flags, inserted and updated, for its subclasses.
 */
package com.zenlavex.stubevideodownloader.app_data;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class TableObject_snptub implements Parcelable {

    public boolean inserted;
    public boolean updated;

    public TableObject_snptub() {
    }

    /**
     * Reads both flags as ints, 1 meaning true, inserted first and then updated; whatever writes
     * the parcel must use the same order.
     */
    public TableObject_snptub(Parcel source) {
        inserted = (source.readInt() == 1);
        updated = (source.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
