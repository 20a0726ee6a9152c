/*
 * Hides the browser fragment's download animation view as soon as its animation ends. GONE also
 * frees the space the view took.
 */
package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class DownloadAnimationListener extends AnimatorListenerAdapter {

    public final BrowserFragment fragment;

    public DownloadAnimationListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Played once over the download button, which stays.
        fragment.downloadAnimation.setVisibility(View.GONE);
    }
}
