/*
 * Three public entry points each issue the same native ad request through loadNativeAd; they
 * differ only in name, so callers pick one by the screen they mean to refresh.
 */
package app.video.core.util;

import android.content.Context;

import app.media.MediaLoader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Reloads the native ad slots of the list screens after a download completes.
 */
public class AdManager {

    public static void reloadFolderAds(Context context) {
        loadNativeAd(context);
    }

    public static void reloadVideoDownloadAds(Context context) {
        loadNativeAd(context);
    }

    public static void reloadAllVideoAds(Context context) {
        loadNativeAd(context);
    }

    /**
     * Builds a loader for the unit id held in MediaLoader.nativeAdUnitId with a unified native ad
     * callback and an AdListener with no overrides, then starts one request built from an empty
     * AdRequest.Builder.
     */
    private static void loadNativeAd(Context context) {
        new AdLoader.Builder(context, MediaLoader.nativeAdUnitId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    }
                })
                .withAdListener(new AdListener() {
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }
}
