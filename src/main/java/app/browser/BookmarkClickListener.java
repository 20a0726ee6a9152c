package app.browser;

import android.view.View;

public class BookmarkClickListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public BookmarkClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
