/*
 * Selects tab 2 on click. It also wraps the application-wide DataStore_snptub in static calls to
 * save, find, pause and count downloads, which work without any instance of this listener.
 */
package app.video.core.action;

import android.content.ContentValues;
import android.view.View;

import com.zenlavex.stubevideodownloader.act.BaseApplication_act;
import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.app_data.DataStore_snptub;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

/**
 * The URL tab's click listener, and the store of downloads kept in the database.
 */
public class DownloadStore implements View.OnClickListener {

    public final MainAct activity;

    public DownloadStore(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(2);
    }

    /**
     * The store is looked up from the application instance on each call, so the static helpers
     * need no activity or view.
     */
    public static DataStore_snptub db() {
        return DataStore_snptub.getInstance(BaseApplication_act.instance);
    }

    public static void insert(DownItem_snptub item) {
        db().saveDownload(item);
    }

    public static DownItem_snptub findById(String id) {
        return db().findDownload(id);
    }

    /**
     * Every download that waits or runs is marked paused.
     */
    public static void pauseAll() {
        ContentValues values = new ContentValues();
        values.put("status", DownItem_snptub.STATUS_PAUSED);
        // The OR clause matches both ready and running rows; completed rows and rows in other
        // states keep their status.
        db().updateDownloads(values, "status = ? or status = ?",
                new String[]{String.valueOf(DownItem_snptub.STATUS_READY), String.valueOf(DownItem_snptub.STATUS_RUNNING)});
    }

    public static int getTotalCount() {
        // A null selection and null arguments count every row, whatever its status.
        return db().countDownloads(null, null);
    }

    /**
     * Finished downloads not yet seen on the downloads tab.
     */
    public static int getNewCount() {
        // "seen = 0" is written into the clause itself, while the completed status is bound as the
        // single argument.
        return db().countDownloads("status = ? and seen = 0", new String[]{String.valueOf(DownItem_snptub.STATUS_COMPLETED)});
    }
}
