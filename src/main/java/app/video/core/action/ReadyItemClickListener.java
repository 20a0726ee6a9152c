/*
 * Links the ready adapter's row taps to its selection list, reading the adapter and the item list
 * from the main activity.
 */
package app.video.core.action;

import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import app.video.core.adapter.BaseDownloadAdapter;
import app.video.core.adapter.ReadyDownloadAdapter;

/**
 * A tap on a ready row selects or unselects its item while the panel is in multi-select.
 */
public class ReadyItemClickListener implements BaseDownloadAdapter.OnItemClickListener {

    public final MainAct activity;

    public ReadyItemClickListener(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        ReadyDownloadAdapter adapter = activity.readyAdapter;
        // Taps outside multi-select do nothing, and a position past the end of readyItems is
        // ignored rather than throwing.
        if (adapter.multiSelect && position < activity.readyItems.size()) {
            DownItem_snptub item = activity.readyItems.get(position);
            // remove returns false when the item was not selected, so this one call either
            // unselects the item or, failing that, adds it. The row is then redrawn so its check
            // box matches.
            if (!adapter.selectedItems.remove(item)) {
                adapter.selectedItems.add(item);
            }
            adapter.refreshItem(position);
        }
    }
}
