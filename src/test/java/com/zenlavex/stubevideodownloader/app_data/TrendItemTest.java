/*
 * Writes a fully populated TrendItem_snptub to a Parcel, reads it back through CREATOR and
 * compares every field in order. Each field has one position in the expected and actual arrays, so
 * a failure message names its index.
 */
package com.zenlavex.stubevideodownloader.app_data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrendItemTest {

    @Test
    public void survivesAParcelRoundTripFieldForField() {
        TrendItem_snptub item = new TrendItem_snptub();
        item.inserted = true;
        item.id = 7;
        item.url = "http://example.test/v.mp4";
        item.site = "example";
        item.title = "A clip";
        item.fileSize = 1234567;
        item.fileTime = 89;
        item.thumbnailUrl = "http://example.test/t.png";
        item.downloadStatus = 4;
        item.reported = true;
        item.number = 3;
        item.downCount = 12;
        item.language = "en";
        item.region = "US";
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        TrendItem_snptub copy = TrendItem_snptub.CREATOR.createFromParcel(parcel);
        // Nothing left unread shows the reader consumed exactly what writeToParcel wrote.
        assertEquals(0, parcel.dataAvail());
        // id and fileSize are expected as Long because assertEquals on boxed objects would not
        // match an Integer. Position 1 (updated) and position 11 (confirmed) were never set and
        // are expected false.
        Object[] expected = {true, false, 7L, "http://example.test/v.mp4", "example", "A clip", 1234567L, 89L,
                "http://example.test/t.png", 4, true, false, 3, 12, "en", "US"};
        Object[] actual = {copy.inserted, copy.updated, copy.id, copy.url, copy.site, copy.title, copy.fileSize,
                copy.fileTime, copy.thumbnailUrl, copy.downloadStatus, copy.reported, copy.confirmed, copy.number,
                copy.downCount, copy.language, copy.region};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("field " + i, expected[i], actual[i]);
        }
    }
}
