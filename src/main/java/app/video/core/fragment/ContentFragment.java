package app.video.core.fragment;

import android.os.Bundle;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

public class ContentFragment extends BaseFragment {

    public static final String TITLE = "Videos";

    @Override
    public int getLayoutId() {
        return R.layout.fra_content;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
