package app.browser;

import android.view.View;

public class DownloadClickListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public DownloadClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
    }
}
