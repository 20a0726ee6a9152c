package app.video.core.action;

import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Leaves the edit mode of the downloads tab, as Back does.
 */
public class DoneButtonClickListener implements View.OnClickListener {

    public final MainAct activity;

    public DoneButtonClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setEditMode(false);
        // The downloads fragment may not exist yet; then only the activity's edit mode is reset.
        if (activity.downloadsFragment != null) {
            activity.downloadsFragment.setEditMode(false);
        }
    }
}
