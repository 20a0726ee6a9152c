/*
 * Reloads the page in the browser fragment's web view on each click of the view this listener is
 * attached to.
 */
package app.browser;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public RefreshClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.webView.reload();
    }
}
