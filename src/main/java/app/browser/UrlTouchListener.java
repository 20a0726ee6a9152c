/*
 * Copies the browser's current address into the downloads tab's URL field when the address view is
 * touched, then focuses and selects that text so typing replaces it.
 */
package app.browser;

import android.view.MotionEvent;
import android.view.View;

import app.video.core.fragment.DownloadsFragment;

public class UrlTouchListener implements View.OnTouchListener {

    public final BrowserFragment fragment;

    public UrlTouchListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A tap hands the page address to the URL field of the downloads tab for editing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift acts, so one tap fills the field once rather than again on down and
        // move events.
        if (event.getAction() == MotionEvent.ACTION_UP && fragment.getParentFragment() instanceof DownloadsFragment) {
            DownloadsFragment downloads = (DownloadsFragment) fragment.getParentFragment();
            downloads.urlEdit.setText(fragment.currentUrl);
            downloads.urlEdit.requestFocus();
            downloads.urlEdit.selectAll();
        }
        // True consumes every event, so the touched view never handles the touch itself.
        return true;
    }
}
