package app.video.core.fragment;

import android.os.Bundle;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;

public class FolderFragment extends BaseFragment {

    public static final String TITLE = "Folders";

    @Override
    public int getLayoutId() {
        return R.layout.fra_folder;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }
}
