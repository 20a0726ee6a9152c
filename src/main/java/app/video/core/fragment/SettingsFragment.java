package app.video.core.fragment;

import android.os.Bundle;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

public class SettingsFragment extends BaseFragment {

    public static final String TITLE = "Settings";

    @Override
    public int getLayoutId() {
        return R.layout.fra_settings;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
