package app.video.core.fragment;

import android.os.Bundle;
import android.widget.SearchView;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

public class AllVideoFragment extends BaseFragment {

    public static final String TITLE = "All Videos";

    public static SearchView searchView;
    public static boolean searchOpened;

    @Override
    public int getLayoutId() {
        return R.layout.fra_all_video;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
