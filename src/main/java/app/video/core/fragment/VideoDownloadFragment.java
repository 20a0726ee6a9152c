/*
 * Keeps two lists. runningItems holds the downloads that are paused, failed or have a job in the
 * DownloadManager, drawn as rows in runningLayout. videos holds the finished files shown through
 * videoAdapter. initData fills runningItems from the store and the manager's jobs, registers as a
 * manager listener until onDestroyView, and points MediaLoader's app-video handler at this list.
 * The manager's callbacks then add rows, update progress in place by tag, drop completed rows and
 * reload the file list.
 */
package app.video.core.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.media.MediaLoader;
import app.video.core.action.DownloadStore;
import app.video.core.service.DownloadManager;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.BaseApplication_act;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tab 3: the running, paused and failed downloads with their progress, and the videos in the
 * download folder. A tap on a stopped download starts it again.
 */
public class VideoDownloadFragment extends BaseFragment implements DownloadManager.Listener {

    public static final String TITLE = "Downloads";

    public Listener listener;
    public LinearLayout runningLayout;
    public ListView videoList;
    public SimpleAdapter videoAdapter;
    /**
     * Keyed by download id: the rows keep insertion order, and a later put with the same id
     * replaces the earlier row instead of adding a second one.
     */
    public final Map<String, DownItem_snptub> runningItems = new LinkedHashMap<>();
    /**
     * The adapter's backing list; it is changed only in the main-thread handler, followed by
     * notifyDataSetChanged.
     */
    public final ArrayList<HashMap<String, String>> videos = new ArrayList<>();

    public interface Listener {
        void onDownloadCountChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_video_download;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        runningLayout = findView(R.id.layout_running_download);
        videoList = findView(R.id.lv_downloaded_video);
        videoList.setEmptyView(findView(R.id.text_no_video));
        videoAdapter = new SimpleAdapter(getContext(), videos, R.layout.item_downloaded_video,
                new String[]{"name", "size"}, new int[]{R.id.text_file_name, R.id.text_size});
        videoAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Returning false leaves the name column to SimpleAdapter's default binding; only
                // the size is formatted here.
                if (view.getId() != R.id.text_size) {
                    return false;
                }
                ((TextView) view).setText(Formatter.formatFileSize(getContext(), Long.parseLong(text)));
                return true;
            }
        });
        videoList.setAdapter(videoAdapter);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playVideo(position);
            }
        });
        DownloadManager manager = BaseApplication_act.instance.downloadManager;
        for (DownItem_snptub item : DownloadStore.db().queryDownloads("status = ? or status = ?", new String[]{
                String.valueOf(DownItem_snptub.STATUS_PAUSED), String.valueOf(DownItem_snptub.STATUS_FAILED)})) {
            runningItems.put(item.id, item);
        }
        // Jobs are added after the stored rows, so a running job's item replaces the stored copy
        // with the same id.
        for (DownloadManager.Job job : manager.jobs.values()) {
            runningItems.put(job.item.id, job.item);
        }
        // Registered once the rows are gathered, and removed again in onDestroyView.
        manager.listeners.add(this);
        showRunning();
        // A main-looper handler, so the list is swapped and redrawn on the UI thread whatever
        // thread MediaLoader reports from.
        MediaLoader.appVideoHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                videos.clear();
                videos.addAll(MediaLoader.appVideoList);
                videoAdapter.notifyDataSetChanged();
            }
        };
        MediaLoader.loadAppVideos(getContext());
    }

    @Override
    public void onDestroyView() {
        BaseApplication_act.instance.downloadManager.listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the fragment resumes; onResume covers that order, so onShown
        // runs in either case.
        if (isVisibleToUser && isResumed()) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    /**
     * The finished downloads count as seen once the tab is shown, and the list is read again.
     */
    public void onShown() {
        markSeen();
        MediaLoader.loadAppVideos(getContext());
    }

    public void markSeen() {
        ContentValues values = new ContentValues();
        values.put("seen", 1);
        // Only completed rows that are still unseen are updated, and the host is told so it can
        // recount.
        DownloadStore.db().updateDownloads(values, "status = ? and seen = 0",
                new String[]{String.valueOf(DownItem_snptub.STATUS_COMPLETED)});
        if (listener != null) {
            listener.onDownloadCountChanged();
        }
    }

    public void playVideo(int position) {
        ContentFragment.play(this, videos, position);
    }

    public void showRunning() {
        // Rebuilds all the rows. Each row is tagged with its id, so showProgress can find it
        // later.
        runningLayout.removeAllViews();
        for (final DownItem_snptub item : runningItems.values()) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_running_download, runningLayout, false);
            row.setTag(item.id);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start ignores ids that already have a job, so tapping a running row does
                    // nothing, while a paused or failed one starts again.
                    BaseApplication_act.instance.downloadManager.start(item.id);
                }
            });
            ((TextView) row.findViewById(R.id.text_file_name)).setText(item.fileName);
            runningLayout.addView(row);
            // New rows first show the bytes stored in the item.
            showProgress(item, item.currentBytes, item.fileSize);
        }
    }

    public void showProgress(DownItem_snptub item, long currentBytes, long totalBytes) {
        View row = runningLayout.findViewWithTag(item.id);
        // Progress for an item without a row is ignored.
        if (row == null) {
            return;
        }
        // The percentage is computed in long before the cast, so 3 of 4 bytes gives 300 / 4 = 75.
        // When the total is 0 or less, the bar shows 0 and the text shows only the bytes done.
        String done = Formatter.formatFileSize(getContext(), currentBytes);
        ((ProgressBar) row.findViewById(R.id.progress_download)).setProgress(
                totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0);
        ((TextView) row.findViewById(R.id.text_progress)).setText(totalBytes > 0
                ? getString(R.string.download_progress, done, Formatter.formatFileSize(getContext(), totalBytes)) : done);
    }

    @Override
    public void onDownloadStarted(DownItem_snptub item) {
        // A restarted download reuses its id, so put replaces its old row instead of adding one.
        runningItems.put(item.id, item);
        showRunning();
    }

    @Override
    public void onDownloadCompleted(DownItem_snptub item) {
        // A new file always shows up in the list; if the tab is visible it is also marked seen
        // right away.
        if (getUserVisibleHint()) {
            onShown();
        } else {
            MediaLoader.loadAppVideos(getContext());
        }
    }

    @Override
    public void onDownloadStateChanged(DownItem_snptub item, int status) {
        // Only completion removes a row; paused and failed ones stay so a tap can restart them. No
        // redraw happens when the id had no row.
        if (status == DownItem_snptub.STATUS_COMPLETED && runningItems.remove(item.id) != null) {
            showRunning();
        }
    }

    @Override
    public void onDownloadProgress(DownItem_snptub item, long currentBytes, long totalBytes) {
        showProgress(item, currentBytes, totalBytes);
    }
}
