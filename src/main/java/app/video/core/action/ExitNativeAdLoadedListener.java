/*
 * Switches the exit dialog from its ad text to its ad layout when a native ad arrives. This method
 * does not use the ad object passed in.
 */
package app.video.core.action;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Shows the exit dialog's ad slot once an ad has loaded.
 */
public class ExitNativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    public final MainAct activity;

    public ExitNativeAdLoadedListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        // The text is hidden before the layout is shown, which reverses the failure case, where
        // both are hidden.
        activity.exitAdText.setVisibility(View.GONE);
        activity.exitAdLayout.setVisibility(View.VISIBLE);
    }
}
