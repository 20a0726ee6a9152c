/*
 * Listens for ad loading in the exit dialog and overrides only the failure callback; other
 * AdListener events keep their empty defaults.
 */
package app.video.core.action;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Hides the exit dialog's ad slot when no ad came.
 */
public class ExitAdListener extends AdListener {

    public final MainAct activity;

    public ExitAdListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Both the text and the layout are hidden, so neither leaves empty space in the exit
        // dialog.
        activity.exitAdLayout.setVisibility(View.GONE);
        activity.exitAdText.setVisibility(View.GONE);
    }
}
