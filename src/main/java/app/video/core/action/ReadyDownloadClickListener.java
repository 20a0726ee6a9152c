/*
 * Passes each click, with the clicked view, to the main activity's onDownloadReadyClick method.
 */
package app.video.core.action;

import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

public class ReadyDownloadClickListener implements View.OnClickListener {

    public final MainAct activity;

    public ReadyDownloadClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onDownloadReadyClick(v);
    }
}
