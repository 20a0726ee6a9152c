/*
 * Reuses ContentFragment's list and playback but swaps in its own layout, loader and result
 * handler. It adds a search box whose text filters the loaded rows as it changes.
 */
package app.video.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import app.media.MediaLoader;

import com.zenlavex.stubevideodownloader.R;

/**
 * Every video, in MediaLoader's sortKey and sortOrder. The search narrows the list to the paths
 * that hold its text.
 */
public class AllVideoFragment extends ContentFragment {

    public static final String TITLE = "All Videos";

    /**
     * These are static, so other classes can read the search view and whether it is open. The
     * values outlive this fragment and are replaced when another instance initialises.
     */
    public static SearchView searchView;
    public static boolean searchOpened;

    @Override
    public int getLayoutId() {
        return R.layout.fra_all_video;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The base creates the adapter and calls this class's listen, so the adapter exists before
        // the search handlers below use it.
        super.initData(savedInstanceState);
        searchView = findView(R.id.search_video);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOpened = true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchOpened = false;
                // Returning false lets the search view clear and collapse in its usual way.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard by clearing focus, because the filter was
                // already applied as the text changed.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change refilters the rows already loaded, without asking the loader again.
                adapter.setFilter(newText);
                return true;
            }
        });
    }

    @Override
    public void listen() {
        // Replaces the base class's bucket handler, so this adapter follows the all-videos list
        // instead.
        MediaLoader.allVideoHandler = adapter.handlerFor(MediaLoader.allVideoList);
    }

    @Override
    public void load() {
        MediaLoader.loadAllVideos(requireContext());
    }
}
