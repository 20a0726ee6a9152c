/*
 * Runs MainAct's download flow end to end under Robolectric against a local HTTP server that
 * serves one fixed random body. Each test queues items through ready() and starts them with the
 * ready-panel button. It then polls the stored status through DownloadStore until it settles and
 * checks the saved bytes, the recorded Range headers, the Tab 3 rows and the dialogs. Network
 * changes are simulated by swapping the active NetworkInfo and broadcasting a connectivity change.
 * Handlers that keep a connection open wait on a latch, and tearDown releases it before the server
 * stops.
 */
package com.zenlavex.stubevideodownloader.act;

import static app.media.MediaLoaderTest.await;
import static com.zenlavex.stubevideodownloader.app_data.DownItem_snptub.STATUS_COMPLETED;
import static com.zenlavex.stubevideodownloader.app_data.DownItem_snptub.STATUS_FAILED;
import static com.zenlavex.stubevideodownloader.app_data.DownItem_snptub.STATUS_PAUSED;
import static com.zenlavex.stubevideodownloader.app_data.DownItem_snptub.STATUS_READY;
import static com.zenlavex.stubevideodownloader.app_data.DownItem_snptub.STATUS_RUNNING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaLoader;
import app.media.stub.MediaProviderStub;
import app.video.core.action.DownloadStore;
import app.video.core.service.stub.ApiLogServer;
import app.video.core.util.DialogUtils;
import app.video.core.util.MessageDialog;
import app.video.core.util.StoragePaths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.app_data.DataStore_snptub;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActDownloadTest {

    /**
     * Static and refilled from seed 7 in each setUp, so every test and every server response sees
     * the same 600,000 bytes.
     */
    static final byte[] BODY = new byte[600000];
    /**
     * Point where /cut and /drop stop on a first request: 540,000 of the 600,000 bytes, or 90%.
     */
    static final int CUT = 540000;
    /**
     * Synchronized because handler threads from the server's pool append while the test thread
     * reads. Each entry is the path, a space and the Range header, which reads "null" when the
     * request has none.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Held /slow, /cut and /drop handlers block on this latch until tearDown counts it down.
     */
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    MainAct act;

    @Before
    public void setUp() throws Exception {
        // The same seed gives the same bytes, so refilling the static array in each test changes
        // nothing between tests.
        new Random(7).nextBytes(BODY);
        // The database singleton outlives each test's application.
        DataStore_snptub.instance = null;
        // Port 0 lets the system pick a free port, which ready() reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // A cached pool lets a new request run while an earlier handler is still held. The cut.mp4
        // resume request arrives while the first handler waits on release.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Storage permissions are granted before the activity is built, so its setup finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Runs work that the activity posted during setup before any test touches it.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Releases held handlers first so their threads return before stop(0) closes the
        // exchanges.
        release.countDown();
        server.stop(0);
    }

    /**
     * Serves BODY with Range support; "/missing*" is 404; "/slow*" claims twice the length and holds on;
     * "/cut*" sends BODY up to CUT and holds on unless asked for a range after its start; "/drop*" does
     * the same with no length, so closing the server breaks its stream; "/full*" ignores the range.
     */
    void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + range);
            if (path.startsWith("/missing")) {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            } else {
                // "bytes=1000-" keeps only its digits, "1000", so the range starts at byte 1000.
                // With no header, or on a /full path, the range starts at 0 and the whole body is
                // sent.
                int from = range == null || path.startsWith("/full") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // /slow adds BODY.length to the announced size, so it announces 1,200,000 bytes
                // but writes only 600,000, and the download cannot finish.
                int extra = path.startsWith("/slow") ? BODY.length : 0;
                // Only a request starting at 0 is cut. The resume request for cut.mp4 starts at
                // CUT and gets the remaining 60,000 bytes in full.
                boolean cut = (path.startsWith("/cut") || path.startsWith("/drop")) && from == 0;
                // A range start above 0 answers 206 Partial Content. A /drop response announces
                // length 0, which HttpServer sends chunked, so stopping the server breaks the
                // stream instead of ending it cleanly.
                ex.sendResponseHeaders(from > 0 ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, path.startsWith("/drop") ? 0 : BODY.length + extra - from);
                ex.getResponseBody().write(BODY, from, (cut ? CUT : BODY.length) - from);
                ex.getResponseBody().flush();
                // Keeps the connection open after the written bytes until tearDown releases the
                // latch.
                if (extra > 0 || cut) {
                    release.await();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached on every path, including after a swallowed exception.
        ex.close();
    }

    /**
     * Builds an item in the ready state only and adds it to the activity's ready list. The store
     * has no entry for it until a start puts one there.
     */
    DownItem_snptub ready(String name) {
        DownItem_snptub item = new DownItem_snptub();
        item.id = name;
        item.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
        item.fileName = name;
        item.status = STATUS_READY;
        item.tempPath = StoragePaths.getDownloadDir(act) + name + ".download";
        act.readyItems.add(item);
        return item;
    }

    /**
     * Returns 0 when the store has no item with that id, as for an item that was never started.
     */
    static int status(String id) {
        DownItem_snptub item = DownloadStore.findById(id);
        return item == null ? 0 : item.status;
    }

    @Test
    public void readyItemDownloadsIntoTheFolderAndTab3ListsAndPlaysIt() throws Exception {
        DownItem_snptub item = ready("a.mp4");
        String path = StoragePaths.getDownloadDir(act) + "a.mp4";
        // With nothing selected, the button starts every ready item and empties the ready list.
        act.downloadReadyButton.performClick();
        assertTrue(act.readyItems.isEmpty());
        await(() -> status("a.mp4") == STATUS_COMPLETED);

        assertArrayEquals(BODY, Files.readAllBytes(new File(path).toPath()));
        assertFalse(new File(item.tempPath).exists());
        assertTrue(path.contains("/" + MediaLoader.appFolderName + "/"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
        // The completed-download count and the bottom badge are checked only after the main looper
        // has run posted work for one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, act.settings.prefs.getInt("noti_complete_download_count", 0));
        assertEquals("1", act.bottomDownCountText.getText().toString());

        // the row the media scanner adds on a device
        act.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaProviderStub.video(path, MediaLoader.appFolderName, 1, BODY.length));
        // Opening Tab 3 makes its fragment load the folder's videos, including the row inserted
        // just above.
        act.downloadLayout.performClick();
        ListView list = act.videoDownloadFragment.videoList;
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPlayAct.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("AudioPath"));
        assertEquals(1, play.getIntExtra("count", 0));
    }

    @Test
    public void partialFileResumesFromItsLengthWithARangeRequest() throws Exception {
        DownItem_snptub item = ready("b.mp4");
        // The download folder may not exist before any download, so it is created before the
        // partial file is written.
        new File(item.tempPath).getParentFile().mkdirs();
        Files.write(new File(item.tempPath).toPath(), Arrays.copyOf(BODY, 1000));
        act.downloadReadyButton.performClick();
        await(() -> status("b.mp4") == STATUS_COMPLETED);
        // Exactly one request, whose range starts at the 1,000 bytes already saved.
        assertEquals(Arrays.asList("/b.mp4 bytes=1000-"), requests);
        assertArrayEquals(BODY, Files.readAllBytes(new File(StoragePaths.getDownloadDir(act) + "b.mp4").toPath()));

        // a server that ignores the range sends the whole body, which replaces the saved bytes
        DownItem_snptub full = ready("full.mp4");
        // No mkdirs here, because the folder was created for b.mp4 above.
        Files.write(new File(full.tempPath).toPath(), Arrays.copyOf(BODY, 1000));
        act.downloadReadyButton.performClick();
        await(() -> status("full.mp4") == STATUS_COMPLETED);
        assertArrayEquals(BODY, Files.readAllBytes(new File(StoragePaths.getDownloadDir(act) + "full.mp4").toPath()));
    }

    @Test
    public void failedDownloadsStoreTheirErrorCodeWhichTheNextStartPosts() throws Exception {
        ready("missing.mp4");
        act.downloadReadyButton.performClick();
        await(() -> status("missing.mp4") == STATUS_FAILED);
        // The 404 for /missing is stored as error code "-1".
        assertEquals("-1", act.settings.getErrorCode());

        // a stream that breaks off fails and keeps its bytes for a resume
        DownItem_snptub drop = ready("drop.mp4");
        act.downloadReadyButton.performClick();
        // Waits for all CUT bytes to reach the temp file. Stopping the server earlier would leave
        // fewer bytes, and the length check below would fail.
        await(() -> new File(drop.tempPath).length() == CUT);
        server.stop(0);
        await(() -> status("drop.mp4") == STATUS_FAILED);
        assertEquals(CUT, new File(drop.tempPath).length());
        assertFalse(new File(StoragePaths.getDownloadDir(act) + "drop.mp4").exists());

        // A log server started as a proxy captures the request that the next MainAct start makes
        // with the stored error code.
        ApiLogServer log = ApiLogServer.startAsProxy();
        try {
            Robolectric.buildActivity(MainAct.class).setup();
            await(() -> !log.requests.isEmpty());
            String posted = log.requests.get(0);
            assertTrue(posted, posted.startsWith("POST /api/error/log ") && posted.contains("region=WW")
                    && posted.contains("errcode=-1"));
        } finally {
            log.stop();
        }
    }

    @Test
    public void lostNetworkPausesRunningDownloadsWithDialogAndMobileDataOnlyWhenCellularIsOff() throws Exception {
        // Tab 3 is opened first so the running row exists and can be found by its tag.
        act.downloadLayout.performClick();
        ready("slow.mp4");
        act.downloadReadyButton.performClick();
        View row = act.videoDownloadFragment.runningLayout.findViewWithTag("slow.mp4");
        ProgressBar bar = row.findViewById(R.id.progress_download);
        // The row's bar stays at 0 until the first progress report arrives.
        await(() -> bar.getProgress() > 0);
        assertEquals(42, bar.getProgress());

        // commit() writes synchronously, so the setting is in place before the connectivity
        // broadcast is handled.
        act.settings.prefs.edit().putBoolean("use_cellular_data", true).commit();
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // With cellular data allowed, a mobile connection leaves the download in the manager and
        // shows no dialog.
        assertFalse(act.downloadManager.isEmpty());
        assertNull(DialogUtils.findDialog(act.getSupportFragmentManager(), MessageDialog.TAG));

        act.settings.prefs.edit().putBoolean("use_cellular_data", false).commit();
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertPaused(R.string.msg_dlg_check_wifi_only);
        DialogUtils.findDialog(act.getSupportFragmentManager(), MessageDialog.TAG).dismiss();

        // Restarts the paused item directly, so the next check covers a full network loss rather
        // than the cellular rule.
        act.downloadManager.start("slow.mp4");
        assertEquals(STATUS_RUNNING, status("slow.mp4"));
        network(null);
        assertPaused(R.string.msg_dlg_check_network);
    }

    @Test
    public void aDownloadPausedByANetworkLossResumesFromTab3WithARangeRequest() throws Exception {
        act.downloadLayout.performClick();
        DownItem_snptub item = ready("cut.mp4");
        act.downloadReadyButton.performClick();
        // Waiting for all CUT bytes makes the paused temp file hold exactly CUT bytes, so the
        // resume asks for "bytes=540000-".
        await(() -> new File(item.tempPath).length() == CUT);
        network(null);
        assertEquals(STATUS_PAUSED, status("cut.mp4"));

        View row = act.videoDownloadFragment.runningLayout.findViewWithTag("cut.mp4");
        // the progress reported last, at 513,024 bytes
        assertEquals(85, ((ProgressBar) row.findViewById(R.id.progress_download)).getProgress());
        // Clicking a paused row resumes it, and its status is RUNNING right after the click.
        row.performClick();
        assertEquals(STATUS_RUNNING, status("cut.mp4"));
        await(() -> status("cut.mp4") == STATUS_COMPLETED);
        // Even a fresh start sends a Range header, "bytes=0-".
        assertEquals(Arrays.asList("/cut.mp4 bytes=0-", "/cut.mp4 bytes=" + CUT + "-"), requests);
        assertArrayEquals(BODY, Files.readAllBytes(new File(StoragePaths.getDownloadDir(act) + "cut.mp4").toPath()));
        // The row is removed from the running list once its download completes.
        assertNull(act.videoDownloadFragment.runningLayout.findViewWithTag("cut.mp4"));
    }

    void network(NetworkInfo info) {
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    void assertPaused(int message) {
        // Checks the slow.mp4 item only, so it fits only the test that downloads that item.
        assertTrue(act.downloadManager.isEmpty());
        assertEquals(STATUS_PAUSED, status("slow.mp4"));
        MessageDialog dialog = (MessageDialog) DialogUtils.findDialog(act.getSupportFragmentManager(), MessageDialog.TAG);
        assertEquals(act.getString(message), dialog.message);
    }

    @Test
    public void severalReadyItemsStartOnlyTheSelectedOnes() throws Exception {
        ready("c1.mp4");
        DownItem_snptub second = ready("c2.mp4");
        ready("c3.mp4");
        act.showReadyPanel();
        RecyclerView list = act.readyDownloadList;
        // The first click selects row 0 and the second deselects it. row() lays the list out again
        // before each click so the holder reflects the latest binding.
        row(list, 0).itemView.performClick();
        row(list, 0).itemView.performClick();
        row(list, 1).itemView.performClick();
        CheckBox check = row(list, 1).itemView.findViewById(R.id.check_select);
        assertTrue(check.isShown() && check.isChecked());
        assertEquals(Arrays.asList(second), act.readyAdapter.selectedItems);

        act.downloadReadyButton.performClick();
        await(() -> status("c2.mp4") == STATUS_COMPLETED);
        // Only the selected item is requested, and the unselected ones get no store entry.
        assertEquals(Arrays.asList("/c2.mp4 bytes=0-"), requests);
        assertNull(DownloadStore.findById("c1.mp4"));
        // The two unselected items stay in the ready list.
        assertEquals(2, act.readyItems.size());
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Idles first so adapter updates that are still pending reach the list.
        ShadowLooper.idleMainLooper();
        // Robolectric makes no layout pass of its own, so the list is measured and laid out at a
        // fixed 480×800 to bind its holders. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void badgeShowsNewCountUntilTab3IsOpenedOrTotalCountBySetting() {
        for (int i = 0; i < 3; i++) {
            DownItem_snptub item = new DownItem_snptub();
            item.id = "d" + i;
            item.status = i < 2 ? STATUS_COMPLETED : STATUS_RUNNING;
            // Inserted straight into the store, bypassing the download manager: two completed
            // items and one running item.
            DownloadStore.insert(item);
        }
        act.updateDownloadBadge();
        // The badge counts the two completed items as new, not the running one.
        assertEquals("2", act.bottomDownCountText.getText().toString());

        act.downloadLayout.performClick();
        // Opening Tab 3 hides the badge and resets the store's new count to 0.
        assertEquals(View.GONE, act.bottomDownCountText.getVisibility());
        assertEquals(0, DownloadStore.getNewCount());

        act.settings.prefs.edit().putBoolean("set_use_notification", false).commit();
        act.updateDownloadBadge();
        // With the setting off, the badge counts all three stored items, including the running
        // one.
        assertEquals("3", act.bottomDownCountText.getText().toString());
    }

    @Test
    public void destroyCancelsTheQueuedDownloadRequests() {
        c.c.g.b_2 request = new c.c.g.b_2(0, "dir", "f.mp4");
        boolean[] delivered = {false};
        request.onCancel = () -> delivered[0] = true;
        // Puts a request with id 0 into map a of the object returned by c.c.f.b_2.a(), which the
        // destroyed activity must clear.
        c.c.f.b_2.a().a.put(0, request);
        // A separate activity instance is built and destroyed, and the looper is idled so that
        // work posted during teardown runs.
        Robolectric.buildActivity(MainAct.class).setup().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(c.c.c_2.CANCELLED, request.b);
        assertTrue(delivered[0] && c.c.f.b_2.a().a.isEmpty());
    }
}
