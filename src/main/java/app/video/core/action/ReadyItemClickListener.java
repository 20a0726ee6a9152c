package app.video.core.action;

import com.zenlavex.stubevideodownloader.act.MainAct;

import app.video.core.adapter.BaseDownloadAdapter;

public class ReadyItemClickListener implements BaseDownloadAdapter.OnItemClickListener {

    public final MainAct activity;

    public ReadyItemClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
    }
}
