/*
 * Switches the main activity to tab 0 on each click of the view this listener is set on.
 */
package app.video.core.action;

import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

public class FolderTabClickListener implements View.OnClickListener {

    public final MainAct activity;

    public FolderTabClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(0);
    }
}
