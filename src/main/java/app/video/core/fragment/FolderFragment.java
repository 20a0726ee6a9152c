package app.video.core.fragment;

import android.os.Bundle;

import app.media.MediaLoader;

import com.zenlavex.stubevideodownloader.R;

/**
 * The video folders. A folder opens its videos in a ContentFragment on the activity's back stack,
 * inside this screen's own container, so Back on this tab closes it again.
 */
public class FolderFragment extends ContentFragment {

    public static final String TITLE = "Folders";

    @Override
    public int getLayoutId() {
        return R.layout.fra_folder;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new ItemAdapter(getView(), "title", "count") {
            @Override
            public void onItemClick(int position) {
                // The chosen folder goes through the static field. It is set before the
                // ContentFragment is added.
                MediaLoader.bucketName = items.get(position).get("title");
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_folder_content, new ContentFragment())
                        .addToBackStack(null)
                        .commit();
            }
        };
        // MediaLoader keeps one bucket handler, so the folder screen that initialises last
        // receives the updates.
        MediaLoader.bucketHandler = adapter.handlerFor(MediaLoader.bucketList);
    }

    @Override
    public void load() {
        MediaLoader.loadBuckets(requireContext());
    }
}
