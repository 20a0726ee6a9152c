/*
 * Turns off the rating prompt by storing rateFlag as false, then closes the rating dialog.
 */
package app.video.core.action;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

public class RateNeverClickListener implements View.OnClickListener {

    public final MainAct activity;
    public final Dialog dialog;

    public RateNeverClickListener(MainAct activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the flag is saved before the dialog is dismissed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("rateFlag", false).commit();
        dialog.dismiss();
    }
}
