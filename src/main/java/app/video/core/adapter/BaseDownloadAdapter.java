/*
 * Base for the download list adapters. It holds a shared selection list and declares the row click
 * callback, which receives the adapter position.
 */
package app.video.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<DownItem_snptub> selectedItems = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
