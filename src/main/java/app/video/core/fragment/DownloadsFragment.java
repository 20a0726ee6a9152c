package app.video.core.fragment;

import android.os.Bundle;
import android.widget.LinearLayout;

import app.browser.BrowserFragment;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

public class DownloadsFragment extends BaseFragment {

    public static final String TITLE = "Browser";

    public Listener listener;
    public LinearLayout menuLayout;
    public LinearLayout browserLayout;
    public BrowserFragment browser;

    public void showBrowser(boolean show) {
    }

    public void showMenu(boolean show) {
    }

    public void setEditMode(boolean editMode) {
    }

    public void setHasReadyItems(boolean hasReadyItems) {
    }

    public interface Listener {
        void clearReadyDownloads();

        void showReadyPanel();

        void setEditMode(boolean editMode);

        void showToast(String message);

        void onDownloadRequested(boolean cellularChecked, String referer, String url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_downloads;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
