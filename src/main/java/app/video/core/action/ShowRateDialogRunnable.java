/*
 * Shows the given rating dialog when run, unless the main activity is finishing.
 */
package app.video.core.action;

import android.app.Dialog;

import com.zenlavex.stubevideodownloader.act.MainAct;

public class ShowRateDialogRunnable implements Runnable {

    public final MainAct activity;
    public final Dialog dialog;

    public ShowRateDialogRunnable(MainAct activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Showing a dialog over a finishing activity can fail because its window is going away, so
        // this check comes first.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
