/*
 * Hides the main activity's ready panel on each click, calling the static setReadyPanelVisible
 * with the held activity and false.
 */
package app.video.core.action;

import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

public class CloseReadyClickListener implements View.OnClickListener {

    public final MainAct activity;

    public CloseReadyClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainAct.setReadyPanelVisible(activity, false);
    }
}
