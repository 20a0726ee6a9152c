/*
 * Opens the ready panel of the downloads tab when the browser is hosted inside a
 * DownloadsFragment.
 */
package app.browser;

import android.view.View;

import app.video.core.fragment.DownloadsFragment;

public class DownloadClickListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public DownloadClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the parent is another fragment or none, or when the downloads
        // fragment has no listener set.
        if (fragment.getParentFragment() instanceof DownloadsFragment) {
            DownloadsFragment downloads = (DownloadsFragment) fragment.getParentFragment();
            if (downloads.listener != null) downloads.listener.showReadyPanel();
        }
    }
}
