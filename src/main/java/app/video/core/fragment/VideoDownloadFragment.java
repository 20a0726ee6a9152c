package app.video.core.fragment;

import android.os.Bundle;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

public class VideoDownloadFragment extends BaseFragment {

    public static final String TITLE = "Downloads";

    public Listener listener;

    public interface Listener {
        void onDownloadCountChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_video_download;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
