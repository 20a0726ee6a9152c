/*
 * Forwards each click on the view it is set on to the browser fragment's goBack method.
 */
package app.browser;

import android.view.View;

public class BackClickListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public BackClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goBack();
    }
}
