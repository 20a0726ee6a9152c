package app.video.core.action;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Stops asking for a rating, as "never" does, and opens the app's store page.
 */
public class RateNowClickListener extends RateNeverClickListener {

    public RateNowClickListener(MainAct activity, Dialog dialog) {
        super(activity, dialog);
    }

    @Override
    public void onClick(View v) {
        // The flag is stored and the dialog dismissed first, so a failed store launch still stops
        // the prompt.
        super.onClick(v);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
