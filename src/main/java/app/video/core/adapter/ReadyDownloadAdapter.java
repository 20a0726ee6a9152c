/*
 * Binds a caller-owned list of download items to rows inflated from the given layout. The caller
 * changes items first, then calls addItem, refresh or refreshItem, and these only tell
 * RecyclerView what changed. The inherited selection list survives redraws, and refresh prunes it.
 * Row clicks reach the listener with the row's current adapter position.
 */
package app.video.core.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import common.media.ui.time.format.DurationFormatter;

import java.util.List;

/**
 * The ready panel's rows: thumbnail, file name, duration, size and, in multi-select, a check box.
 */
public class ReadyDownloadAdapter extends BaseDownloadAdapter {

    public Context context;
    public int layoutId;
    public List<DownItem_snptub> items;
    public OnItemClickListener listener;
    public int viewType;
    /**
     * Read during binding. setMultiSelect does not redraw by itself, so refresh must follow before
     * the rows already shown change.
     */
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

    /**
     * Redraws all rows, dropping from the selection the items no longer listed.
     */
    public void refresh() {
        // Selected items that the list no longer contains are dropped before the redraw, so later
        // actions never touch them.
        selectedItems.retainAll(items);
        notifyDataSetChanged();
    }

    public void addItem(DownItem_snptub item) {
        // The item must already be in items; the first index that indexOf finds is the position
        // announced as inserted.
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
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        DownItem_snptub item = items.get(position);
        // The bitmap is decoded from the stored bytes on every bind. A null array clears the
        // image, so a recycled row never shows an old thumbnail.
        holder.thumbnail.setImageBitmap(item.thumbnail == null ? null
                : BitmapFactory.decodeByteArray(item.thumbnail, 0, item.thumbnail.length));
        holder.fileName.setText(item.fileName);
        // A duration of zero or less shows as empty text.
        holder.duration.setText(item.duration > 0 ? DurationFormatter.format(item.duration, false) : "");
        // A size of zero or less shows "-"; for example, 1500000 bytes is formatted by the
        // platform in a readable unit such as MB.
        holder.size.setText(item.fileSize > 0 ? Formatter.formatFileSize(context, item.fileSize) : "-");
        holder.select.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        // The check state is set on every bind, visible or not, so a recycled row never keeps
        // another item's tick.
        holder.select.setChecked(selectedItems.contains(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, because
                // rows can move after binding. NO_POSITION, for example during a removal, skips
                // the call.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemClick(index);
                }
            }
        });
    }

    /**
     * Looks up its child views once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView fileName;
        public TextView duration;
        public TextView size;
        public CheckBox select;

        public Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_thumbnail);
            fileName = view.findViewById(R.id.text_file_name);
            duration = view.findViewById(R.id.text_duration);
            size = view.findViewById(R.id.text_size);
            select = view.findViewById(R.id.check_select);
        }
    }
}
