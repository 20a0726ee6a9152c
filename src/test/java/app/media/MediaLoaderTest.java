/*
 * Checks how the media loader turns MediaStore video rows into folder, all-videos and app-folder
 * lists, and how the tabs show, filter and play them. A stub content provider under the media
 * authority is filled in setUp with rows for files of chosen sizes and time values, plus rows
 * whose file is missing or whose path is null, so the tests can see which rows are dropped. The
 * await helper, also used by other test classes, idles the main looper until a condition holds.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import app.media.stub.MediaProviderStub;
import app.video.core.fragment.AllVideoFragment;
import app.video.core.fragment.ContentFragment;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.act.VideoPlayAct;

import common.player.audio.library.PlaylistNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {

    /**
     * Videos in this bucket also make up the app folder list that loadAppVideos fills.
     */
    static final String APP = MediaLoader.appFolderName;
    /**
     * Maps each file name to the path inserted for it, so expected lists can be built from short
     * names.
     */
    HashMap<String, String> paths = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Registered under authority media, so queries on
        // MediaStore.Video.Media.EXTERNAL_CONTENT_URI reach the stub.
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        // Camera holds 10 videos; Movies one video, one of 15,360 bytes, one missing file and a row with no path.
        for (int i = 0; i < 10; i++) {
            video("Camera", "c" + i + ".mp4", 100 + i, 16000, true);
        }
        // big.mp4 is one byte over 15,360 and small.mp4 exactly 15,360; only big is listed later,
        // so a file must be larger than 15,360 bytes to count.
        video("Movies", "big.mp4", 50, 15361, true);
        video("Movies", "small.mp4", 60, 15360, true);
        // gone.mp4 has a row but no file on disk, and no list in these tests includes it.
        video("Movies", "gone.mp4", 70, 20000, false);
        video(APP, "a1.mp4", 200, 16000, true);
        video(APP, "a2.mp4", 300, 16000, true);
        // a row with no path
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaProviderStub.video(null, "Movies", 80, 20000));
    }

    /**
     * Records the path, writes a zero-filled file of size bytes under external storage when onDisk
     * is true, then inserts a row with that path, bucket, time and size.
     */
    void video(String bucket, String name, long time, int size, boolean onDisk) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), bucket + "/" + name);
        paths.put(name, file.getPath());
        if (onDisk) {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[size]);
            }
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaProviderStub.video(file.getPath(), bucket, time, size));
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 10 ms each, so work gets about
     * five seconds; the final assert fails the test if the condition is still false.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(true, done.call());
    }

    /**
     * Takes one key from each row map in order; a row lacking the key gives null.
     */
    static List<String> values(List<HashMap<String, String>> items, String key) {
        List<String> values = new ArrayList<>();
        for (HashMap<String, String> item : items) {
            values.add(item.get(key));
        }
        return values;
    }

    /**
     * Idles first so pending adapter updates are bound before the row's view holder is looked up
     * and clicked.
     */
    static void tap(ContentFragment screen, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.getView().findViewById(R.id.list_media);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    MainAct start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainAct.storagePermissions);
        return Robolectric.buildActivity(MainAct.class).setup().get();
    }

    @Test
    public void foldersShowTheirCountsAndOpenToTheirVideosWhichPlay() throws Exception {
        final MainAct act = start();
        // Movies keeps only big.mp4 once the 15,360-byte file, the missing file and the pathless
        // row are left out, giving three folders with counts 10, 1 and 2.
        await(() -> act.folderFragment.adapter.items.size() == 3);
        List<String> titles = values(act.folderFragment.adapter.items, "title");
        List<String> counts = values(act.folderFragment.adapter.items, "count");
        // Counts read as number plus Videos with no singular form, e.g. 1 Videos.
        assertEquals("10 Videos", counts.get(titles.indexOf("Camera")));
        assertEquals("1 Videos", counts.get(titles.indexOf("Movies")));
        assertEquals("2 Videos", counts.get(titles.indexOf(APP)));

        tap(act.folderFragment, titles.indexOf("Movies"));
        act.getSupportFragmentManager().executePendingTransactions();
        // Opening a folder adds one back-stack entry, which back pops at the end.
        assertEquals(1, act.getSupportFragmentManager().getBackStackEntryCount());
        final ContentFragment content = (ContentFragment) act.getSupportFragmentManager().findFragmentById(R.id.layout_folder_content);
        await(() -> content.adapter.items.size() == 1);
        assertEquals(paths.get("big.mp4"), content.adapter.items.get(0).get("path"));

        tap(content, 0);
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPlayAct.class.getName(), play.getComponent().getClassName());
        // Playback gets the path as AudioPath, position 0 and count 1, the folder holding one
        // video.
        assertEquals(paths.get("big.mp4") + " 0 1", play.getStringExtra("AudioPath") + " "
                + play.getIntExtra("position", -1) + " " + play.getIntExtra("count", -1));
        // The opened folder's list is also stored as the playlist, read back through a new
        // navigator.
        assertEquals(paths.get("big.mp4"), new PlaylistNavigator(act).getPath(0));

        act.onBackPressed();
        act.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void allVideosAreSortedAndTheSearchFiltersThemByPath() throws Exception {
        final MainAct act = start();
        final ContentFragment all = act.allVideoFragment;
        // 13 = 10 Camera videos + big.mp4 + 2 app videos.
        await(() -> all.adapter.items.size() == 13);
        List<String> expected = new ArrayList<>();
        // Expected order is big (time 50), c0 to c9 (100 to 109), a1 (200), a2 (300): ascending by
        // the time value given to each row.
        for (String name : "big c0 c1 c2 c3 c4 c5 c6 c7 c8 c9 a1 a2".split(" ")) {
            expected.add(paths.get(name + ".mp4"));
        }
        assertEquals(expected, values(all.adapter.items, "path"));

        act.allVideoLayout.performClick();
        // The search view is a static field, opened with setIconified(false) before the query is
        // set.
        AllVideoFragment.searchView.setIconified(false);
        // MOVIES in capitals still matches big.mp4, the only path in the Movies folder, so
        // matching ignores case.
        AllVideoFragment.searchView.setQuery("MOVIES", false);
        assertEquals(Arrays.asList(paths.get("big.mp4")), values(all.adapter.items, "path"));

        // Back closes the search and restores all 13 rows while the current tab stays 1.
        act.onBackPressed();
        assertEquals(false, AllVideoFragment.searchOpened);
        assertEquals(13, all.adapter.items.size());
        assertEquals(1, MainAct.currentTab);
    }

    @Test
    public void theAppFolderListsOnlyItsBucketNewestFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainAct.storagePermissions);
        final int[] reported = {0};
        // Its what value lands in reported, which starts at 0 so await can tell when the loader
        // has sent 1.
        MediaLoader.appVideoHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reported[0] = msg.what;
            }
        };
        MediaLoader.loadAppVideos(RuntimeEnvironment.getApplication());
        await(() -> reported[0] == 1);
        // a2 (300) before a1 (200): the app list is newest first, the reverse of the all-videos
        // order.
        assertEquals(Arrays.asList(paths.get("a2.mp4"), paths.get("a1.mp4")),
                values(MediaLoader.appVideoList, "path"));
    }

    @Test
    public void withoutStorageTheListsAskForItAfterTheStartRequest() {
        // Resetting the static flag makes this activity behave as if storage had never been asked
        // for.
        ContentFragment.storageAsked = false;
        // No permission is granted here, unlike in start().
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        ShadowLooper.idleMainLooper();
        // Setup asks with request code 10003; after a pause and resume the lists ask for the
        // storage permissions with 10002 and load nothing.
        assertEquals(10003, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        controller.pause().resume();
        assertEquals(10002, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        assertArrayEquals(MainAct.storagePermissions, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, controller.get().folderFragment.adapter.items.size());
    }
}
