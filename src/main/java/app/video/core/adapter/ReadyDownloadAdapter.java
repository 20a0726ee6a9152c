package app.video.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import java.util.List;

public class ReadyDownloadAdapter extends BaseDownloadAdapter {

    public Context context;
    public int layoutId;
    public List<DownItem_snptub> items;
    public OnItemClickListener listener;
    public int viewType;
    public boolean multiSelect;

    public ReadyDownloadAdapter(Context context, int layoutId, List<DownItem_snptub> items, OnItemClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void addItem(DownItem_snptub item) {
        notifyItemInserted(items.indexOf(item));
    }

    public void refreshItem(int index) {
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
