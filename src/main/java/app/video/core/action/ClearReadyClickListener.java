/*
 * Passes each click, with its view, to the main activity's onClearReadyClick method.
 */
package app.video.core.action;

import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

public class ClearReadyClickListener implements View.OnClickListener {

    public final MainAct activity;

    public ClearReadyClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClearReadyClick(v);
    }
}
