package app.video.core.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaLoader;
import app.util.MediaUtils;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.act.VideoPlayAct;

import common.player.audio.library.PlaylistNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The videos of the folder named MediaLoader.bucketName, and the base of the other list screens,
 * which load and listen to their own list. A tap on a video plays it, with the list shown as the
 * playlist.
 */
public class ContentFragment extends BaseFragment {

    public static final String TITLE = "Videos";

    /**
     * MainAct asks for the phone state as it starts, and a request made while another is showing
     * is dropped, so the list screens ask from their second resume on. They ask once per run:
     * asking on every resume would loop after a denial.
     */
    public static boolean storageAsked;

    public ItemAdapter adapter;
    public int resumeCount;

    @Override
    public int getLayoutId() {
        return R.layout.fra_content;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Titles come from "name", and with no info key the info line stays hidden.
        adapter = new ItemAdapter(getView(), "name", null) {
            @Override
            public void onItemClick(int position) {
                play(position);
            }
        };
        // Subclasses override listen() to hook their own loader list to this adapter.
        listen();
    }

    public void listen() {
        MediaLoader.bucketVideoHandler = adapter.handlerFor(MediaLoader.bucketVideoList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts this instance's resumes; the first never asks, as MainAct's own request may still
        // be showing.
        resumeCount++;
        // With access granted every resume reloads, so the list follows changes made while paused.
        if (MediaUtils.hasPermissions(requireContext(), MainAct.storagePermissions)) {
            load();
        } else if (resumeCount > 1 && !storageAsked) {
            storageAsked = true;
            // The result of this request reaches the activity under code 10002.
            ActivityCompat.requestPermissions(requireActivity(), MainAct.storagePermissions, 10002);
        }
    }

    public void load() {
        MediaLoader.loadBucketVideos(requireContext());
    }

    public void play(int position) {
        play(this, adapter.items, position);
    }

    /**
     * Stores the paths of items as the playlist and plays the one at position. Tab 3 plays its
     * list this way too.
     */
    public static void play(Fragment fragment, List<HashMap<String, String>> items, int position) {
        // An item without "path" adds null, so playlist positions stay aligned with the list.
        ArrayList<String> paths = new ArrayList<>();
        for (HashMap<String, String> item : items) {
            paths.add(item.get("path"));
        }
        PlaylistNavigator.setPlaylist(fragment.requireContext(), paths);
        Intent intent = new Intent(fragment.requireContext(), VideoPlayAct.class);
        // position must lie inside items; an empty list throws here.
        intent.putExtra("AudioPath", paths.get(position));
        intent.putExtra("position", position);
        intent.putExtra("count", paths.size());
        intent.putExtra("isFromOtherApp", false);
        intent.putExtra("duration", 0);
        fragment.startActivity(intent);
    }

    /**
     * Rows of item maps with a thumbnail of the video at "path", the value under titleKey and,
     * when infoKey is set, the value under it. The list screens share it.
     */
    public abstract static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * loaded holds every row the loader reported; items holds the filtered rows on screen.
         */
        public final ArrayList<HashMap<String, String>> loaded = new ArrayList<>();
        public final ArrayList<HashMap<String, String>> items = new ArrayList<>();
        /**
         * Keyed by path. A null thumbnail is cached too, so a video that gave none is not tried
         * again.
         */
        public final HashMap<String, Bitmap> thumbnails = new HashMap<>();
        public final String titleKey;
        public final String infoKey;
        public final TextView emptyText;
        public String filter = "";

        public ItemAdapter(View root, String titleKey, String infoKey) {
            this.titleKey = titleKey;
            this.infoKey = infoKey;
            // The root view must contain both text_media_empty and list_media.
            emptyText = root.findViewById(R.id.text_media_empty);
            RecyclerView list = root.findViewById(R.id.list_media);
            list.setLayoutManager(new LinearLayoutManager(root.getContext()));
            // The adapter attaches itself to the list as it is built.
            list.setAdapter(this);
        }

        /**
         * The loaders refill their list on the next load, so the rows are copied when it reports.
         */
        public Handler handlerFor(final List<HashMap<String, String>> source) {
            // The main looper keeps the list and view changes on the UI thread, whatever thread
            // sends.
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    loaded.clear();
                    // Only what == 1 copies source; any other message leaves the list empty.
                    if (msg.what == 1) {
                        loaded.addAll(source);
                    }
                    // The current search is applied again, so a reload keeps it.
                    setFilter(filter);
                }
            };
        }

        public void setFilter(String filter) {
            this.filter = filter;
            items.clear();
            items.addAll(MediaLoader.filterByPath(loaded, filter));
            notifyDataSetChanged();
            // The empty text shows whenever nothing is listed, filtered or not.
            emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            HashMap<String, String> item = items.get(position);
            String path = item.get("path");
            // Thumbnails are made on the UI thread during bind, once per path.
            if (!thumbnails.containsKey(path)) {
                thumbnails.put(path, ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND));
            }
            ((ImageView) holder.itemView.findViewById(R.id.image_media_thumb)).setImageBitmap(thumbnails.get(path));
            ((TextView) holder.itemView.findViewById(R.id.text_media_title)).setText(item.get(titleKey));
            TextView info = holder.itemView.findViewById(R.id.text_media_info);
            // Set on every bind because holders are reused.
            info.setVisibility(infoKey == null ? View.GONE : View.VISIBLE);
            info.setText(infoKey == null ? null : item.get(infoKey));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so that it matches the current list.
                    onItemClick(holder.getAdapterPosition());
                }
            });
        }

        public abstract void onItemClick(int position);
    }
}
