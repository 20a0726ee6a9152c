/*
 * Exercises the downloads tab's start screen and embedded browser: typed and shared addresses,
 * back navigation, the ready list of found videos, and the bookmark and visited-site lists read
 * from the data store. Each test clears the data store singleton, builds the main activity with
 * storage granted and an optional launching intent, and idles the main looper before reading the
 * tab. Loads are checked through the last URL the shadow WebView recorded, not real traffic.
 */
package app.video.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.app_data.BookmarkItem_snptub;
import com.zenlavex.stubevideodownloader.app_data.DataStore_snptub;
import com.zenlavex.stubevideodownloader.app_data.FavoriteItem_snptub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {

    private MainAct act;
    private DownloadsFragment tab;

    @Before
    public void freshDatabase() {
        // Clearing the shared store keeps bookmarks and sites from earlier tests out of the lists.
        DataStore_snptub.instance = null;
    }

    private void start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainAct.storagePermissions);
        act = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        tab = act.downloadsFragment;
    }

    /**
     * Idles first so a load posted to the main thread has run before the shadow's last URL is
     * read.
     */
    private String loaded() {
        ShadowLooper.idleMainLooper();
        return shadowOf(tab.browser.webView).getLastLoadedUrl();
    }

    @Test
    public void urlFieldOpensAddressAndBackWalksHistoryThenLeaves() {
        start(null);
        tab.urlEdit.setText("example.com");
        tab.urlEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com", loaded());
        assertEquals(View.VISIBLE, tab.browserLayout.getVisibility());

        ShadowWebView web = shadowOf(tab.browser.webView);
        // Two history entries let the WebView go back exactly once.
        web.pushEntryToHistory("http://example.com");
        web.pushEntryToHistory("http://example.com/b");
        act.selectTab(2);
        // With tab 2 shown, the first back steps the WebView history and the second, with no
        // history left, hides the browser and shows the start screen.
        act.onBackPressed();
        assertEquals("http://example.com", tab.browser.webView.getUrl());
        act.onBackPressed();
        assertEquals(View.GONE, tab.browserLayout.getVisibility());
        assertEquals(View.VISIBLE, tab.startLayout.getVisibility());
    }

    @Test
    public void sharedTextOpensOnTabTwoOnce() {
        start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://example.com/s"));
        assertEquals(2, MainAct.currentTab);
        assertEquals("https://example.com/s", loaded());
        // The shared text extra is removed after use, which keeps the same intent from opening the
        // address again.
        assertNull(act.getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void foundVideoIsAddedOnceNeverFromYoutubeAndNotWhenShort() {
        start(null);
        // commit writes synchronously; time filter step 2 means a 30 s minimum, as
        // SettingsFragmentTest shows.
        act.settings.prefs.edit().putInt("set_use_time_filtering", 2).commit();
        String[] urls = {"http://127.0.0.1:1/a.mp4", "http://127.0.0.1:1/a.mp4", "http://127.0.0.1:1/youtube/b.mp4", "http://127.0.0.1:1/c.mp4"};
        for (String url : urls) {
            // Only the first offer survives: the second a.mp4 is a duplicate, the youtube path is
            // refused, and c.mp4's 29000 ms is below the 30000 ms minimum the others meet exactly.
            offer(url, url.contains("c.") ? "29000" : "30000");
        }
        // An empty video URL adds nothing.
        tab.onVideoFound("http://example.com", "");
        ShadowLooper.idleMainLooper();
        assertEquals(1, act.readyItems.size());
        assertEquals(urls[0], act.readyItems.get(0).url);
    }

    /**
     * Registers a frame and the given duration in ms for url, reports it as found on example.com,
     * then idles so handling finishes before the next check.
     */
    private void offer(String url, String duration) {
        ShadowMediaMetadataRetriever.addFrame(url, 2, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        tab.onVideoFound("http://example.com", url);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewAddressEmptiesTheReadyListAndItsVideosAreOfferedAgain() {
        start(null);
        offer("http://127.0.0.1:1/a.mp4", "30000");
        offer("http://127.0.0.1:1/b.mp4", "30000");
        assertEquals(View.VISIBLE, tab.readyBadge.getVisibility());

        tab.urlEdit.setText("example.com/next");
        // Going to a new address empties the ready list and hides the badge.
        tab.urlEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(0, act.readyItems.size());
        assertEquals(View.GONE, tab.readyBadge.getVisibility());
        offer("http://127.0.0.1:1/a.mp4", "30000");
        // a.mp4 is accepted again, so a URL rejected as a duplicate before the reset is not
        // rejected after it.
        assertEquals(1, act.readyItems.size());
    }

    @Test
    public void bookmarksMenuListsAndOpensOne() {
        start(null);
        BookmarkItem_snptub bookmark = new BookmarkItem_snptub();
        bookmark.url = "http://example.com/m";
        bookmark.title = "M";
        tab.dataStore.addBookmark(bookmark);
        act.findViewById(R.id.button_bookmarks).performClick();
        // The bookmarks button fills menuLayout with one row per stored bookmark, here one.
        assertEquals(1, tab.menuLayout.getChildCount());

        // Tapping a row closes the menu and loads its URL.
        tab.menuLayout.getChildAt(0).performClick();
        assertEquals(View.GONE, tab.menuLayout.getVisibility());
        assertEquals(bookmark.url, loaded());
    }

    @Test
    public void visitedSitesShowMostVisitedFirstAndEditModeRemovesOne() {
        DataStore_snptub store = DataStore_snptub.getInstance(RuntimeEnvironment.getApplication());
        // count runs 1 then 3, so two sites are saved, the less visited one first.
        for (int count = 1; count <= 3; count += 2) {
            FavoriteItem_snptub site = new FavoriteItem_snptub();
            site.address = "example.com/" + count;
            site.url = "http://" + site.address;
            site.title = "Site " + count;
            site.visitCount = count;
            store.saveFavorite(site);
        }
        start(null);
        View first = tab.sitesLayout.getChildAt(0);
        // The 3-visit site is shown first although saved second, so sites are ordered by visit
        // count, highest first.
        assertEquals("Site 3", ((TextView) first.findViewById(R.id.text_site_title)).getText().toString());

        // A long press enters edit mode, where tapping a site deletes it instead of opening it.
        first.performLongClick();
        assertEquals(View.VISIBLE, act.editModeLayout.getVisibility());
        tab.sitesLayout.getChildAt(0).performClick();
        assertNull(store.findFavorite("example.com/3"));
        assertEquals(1, tab.sitesLayout.getChildCount());

        // Done leaves edit mode, so the next tap opens the remaining site.
        act.doneButton.performClick();
        assertEquals(View.GONE, act.editModeLayout.getVisibility());
        tab.sitesLayout.getChildAt(0).performClick();
        assertEquals("http://example.com/1", loaded());
    }
}
