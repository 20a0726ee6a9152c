/*
 * Drives the main activity's browser tab through its WebViewClient callbacks under Robolectric. It
 * checks that videos spotted on a page become ready items, that bookmarks and visits land in the
 * data store, and that tapped links are routed as expected. One local HTTP server per class serves
 * the JSON and HTML bodies that the site lookups fetch, chosen by the end of the request path.
 * Each test rebuilds the activity on a cleared data store, then polls with await while idling the
 * main looper until the expected state appears.
 */
package app.browser;

import static app.media.MediaLoaderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.app_data.DataStore_snptub;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;
import com.zenlavex.stubevideodownloader.app_data.FavoriteItem_snptub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

/**
 * Installing DeviceWebView for every WebView makes any loadUrl from a worker thread throw, so a
 * test that waits for a load also shows it was posted to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserFragmentTest.DeviceWebView.class)
public class BrowserFragmentTest {

    /**
     * Like a device's WebView, refuses loads off the main thread and records the debugging switch.
     */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        /**
         * Static and set only by the shadow method below; one test asserts it is still false after
         * setup.
         */
        static boolean debugging;

        @Implementation
        protected void loadUrl(String url) {
            // Loopers are compared rather than threads: under Robolectric the test thread owns the
            // main looper, so direct calls from a test pass and only calls from other threads
            // throw.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("WebView called off the main thread");
            }
            super.loadUrl(url);
        }

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    private static HttpServer server;
    private static String base;
    private MainAct act;
    private BrowserFragment browser;
    private WebView web;
    private WebViewClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built afterwards from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Slashes are written as \/ in the config, page and dailymotion replies, so those also
            // exercise JSON unescaping; the status reply uses the plain base.
            String escapedBase = base.replace("/", "\\/");
            // The tail of the path picks the reply: status gives a quality list, config a player
            // config, page an HTML script holding a progressive list, any path containing
            // dailymotion a qualities map whose only mp4 entry is under 380, and anything else the
            // body x. Each video URL inside points back at this server.
            byte[] body = (path.endsWith("status") ? "{\"quality_options\":[{\"quality\":\"720\",\"source\":\"" + base + "/t.mp4\"}]}"
                    : path.endsWith("config") ? "{\"request\":{\"files\":{\"progressive\":[{\"url\":\"" + escapedBase + "\\/v.mp4\",\"quality\":\"720p\"}]}}}"
                    : path.endsWith("page") ? "<script>{\"progressive\":[{\"url\":\"" + escapedBase + "\\/m.mp4\"}]}</script>"
                    : path.contains("dailymotion") ? "{\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"a.m3u8\"}],"
                    + "\"380\":[{\"type\":\"video\\/mp4\",\"url\":\"" + escapedBase + "\\/dm.mp4\"}]}}" : "x").getBytes();
            // Paths containing .m, such as .mp4 or .mov, are labelled video/mp4; every other reply
            // is text/html.
            exchange.getResponseHeaders().add("Content-Type", path.contains(".m") ? "video/mp4" : "text/html");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Set after start and before any request, since the handler reads base for every reply.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void start() {
        // Clearing the shared data store instance keeps bookmarks and visits recorded by earlier
        // tests out of this one.
        DataStore_snptub.instance = null;
        // Storage is granted first; without it the activity stops to request the permission, as
        // MediaLoaderTest's last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainAct.storagePermissions);
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Runs work posted during setup before the fragment and WebView fields are read.
        ShadowLooper.idleMainLooper();
        browser = act.downloadsFragment.browser;
        web = browser.webView;
        // Tests call this client directly, feeding it the URLs a WebView would report, instead of
        // loading real pages.
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * Registers a 2x2 frame at time 2 and a 60000 ms duration for url in the retriever shadow, so
     * a retriever opened on that URL reports a frame and a one-minute length.
     */
    static void frame(String url) {
        ShadowMediaMetadataRetriever.addFrame(url, 2, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
    }

    @Test
    public void directVideoOnPageBecomesReadyItemAndDownloadButtonOpensPanel() throws Exception {
        frame(base + "/clip.mov");
        // The page start comes first so that the page address is current when the .mov resource is
        // reported; the referer assert below depends on this order.
        client.onPageStarted(web, base + "/page", null);
        client.onLoadResource(web, base + "/clip.mov");
        await(() -> act.readyItems.size() == 1);

        DownItem_snptub item = act.readyItems.get(0);
        // The name is VDP_ plus digits with the extension kept from the URL, here .mov.
        assertTrue(item.fileName, item.fileName.matches("VDP_\\d+\\.mov"));
        assertEquals(base + "/page", item.referer);
        assertEquals(View.VISIBLE, act.downloadsFragment.readyBadge.getVisibility());
        // The download button expands the ready list panel.
        browser.downloadButton.performClick();
        assertTrue(act.readyExpandLayout.expanded);
    }

    @Test
    public void dailymotionPageGivesFirstMp4OfQualities() throws Exception {
        frame(base + "/dm.mp4");
        web.loadUrl(base + "/dailymotion/video/x1");
        // Both the page path and the reported resource mention dailymotion; the server answers
        // such paths with the qualities map, whose auto entry is an HLS list.
        client.onLoadResource(web, "https://www.dailymotion.com/player/metadata/video/x1");
        await(() -> act.readyItems.size() == 1);
        // The auto entry is passed over because its type is not video/mp4, leaving the 380 entry's
        // dm.mp4.
        assertEquals(base + "/dm.mp4", act.readyItems.get(0).url);

        BrowserFragment.PageClient page = (BrowserFragment.PageClient) client;
        // DailymotionLoadListener is an inner class, so it needs the PageClient instance; a
        // qualities map with no mp4 entry yields the empty string, not null.
        assertEquals("", page.new DailymotionLoadListener(page).findVideoUrl("{\"qualities\":{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"a\"}]}}"));
    }

    @Test
    public void twitchVimeoAndMasterJsonPagesGiveTheirVideos() throws Exception {
        for (String video : new String[]{"/t.mp4", "/v.mp4", "/m.mp4"}) {
            // Frames for t.mp4, v.mp4 and m.mp4, the three URLs in the status, config and page
            // replies, are registered first so each can pass the video check.
            frame(base + video);
        }
        web.loadUrl(base + "/vimeo.com/page");
        client.onLoadResource(web, base + "/clips.twitch.tv/x/view");
        client.onLoadResource(web, base + "/player.vimeo.com/video/1/config");
        client.onLoadResource(web, base + "/akamaized.net/master.json");
        await(() -> act.readyItems.size() == 3);
        assertEquals(3, act.readyItems.size());
    }

    @Test
    public void bookmarkIsStoredAndToastedAndUncheckingRemovesIt() throws Exception {
        client.onPageStarted(web, base + "/news", null);
        // Set by hand, since no real page load supplies a title here.
        browser.pageTitle = "News";
        browser.bookmarkCheck.performClick();
        // The toast is waited for rather than read at once, as it may appear only after later
        // looper work.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Bookmarked", ShadowToast.getTextOfLatestToast());
        assertEquals("News", browser.dataStore.findBookmark(base + "/news").title);
        // A second click unchecks the box and removes the bookmark stored under that URL.
        browser.bookmarkCheck.performClick();
        assertNull(browser.dataStore.findBookmark(base + "/news"));
    }

    @Test
    public void secondVisitCountsTwoAndAnUntitledSiteIsNamedByItsHost() throws Exception {
        String address = base.substring(7) + "/visit";
        for (int visit = 1; visit <= 2; visit++) {
            client.onPageStarted(web, base + "/visit", null);
            // Each page start plus history update counts one visit; the loop waits for each count
            // before the next visit, so the second check cannot pass on the first visit's state.
            client.doUpdateVisitedHistory(web, base + "/visit", false);
            int count = visit;
            await(() -> {
                FavoriteItem_snptub site = browser.dataStore.findFavorite(address);
                return site != null && site.visitCount == count;
            });
        }
        FavoriteItem_snptub site = browser.dataStore.findFavorite(address);
        assertEquals(2, site.visitCount);
        // With no page title, the site is named by its host alone, without the port.
        assertEquals("127.0.0.1", site.title);
    }

    @Test
    public void aTappedLinkThatIsNoVideoLoadsInThePageOfAReleaseBuildWithDebuggingOff() throws Exception {
        // Setup never turned WebView content debugging on.
        assertFalse(DeviceWebView.debugging);
        String link = base + "/watch.avi";
        // true means the client handled the tap itself; the .avi link is then loaded into the same
        // WebView on the main thread, or DeviceWebView would have thrown.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        await(() -> link.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The tapped link is not treated as a found video.
        assertTrue(act.readyItems.isEmpty());
    }

    @Test
    public void youtubeLinkShowsBlockDialogThatSubmitCloses() {
        // A youtube link is also handled by the client, but it opens the block dialog instead of
        // loading.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=a"));
        assertTrue(browser.blockDialog.isShowing());
        // The dialog's submit button dismisses it.
        browser.blockDialog.findViewById(R.id.tvDialogSubmit).performClick();
        assertFalse(browser.blockDialog.isShowing());
    }
}
