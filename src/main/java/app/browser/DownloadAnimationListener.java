package app.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DownloadAnimationListener extends AnimatorListenerAdapter {

    public final BrowserFragment fragment;

    public DownloadAnimationListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }
}
