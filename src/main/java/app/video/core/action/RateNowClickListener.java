package app.video.core.action;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Opens the app's store page and stops asking for a rating.
 */
public class RateNowClickListener implements View.OnClickListener {

    public final MainAct activity;
    public final Dialog dialog;

    public RateNowClickListener(MainAct activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("rateFlag", false).commit();
        dialog.dismiss();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
