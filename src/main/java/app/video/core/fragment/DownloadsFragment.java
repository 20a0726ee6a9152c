/*
 * Shows either a start page of visited sites with a bookmarks menu, or an embedded
 * BrowserFragment, and showBrowser switches between the two. Addresses from the text field, a site
 * row, a bookmark or shared text all go through openUrl. openUrl completes the address, clears the
 * ready-download state and loads the page in the browser. The browser reports found videos and
 * toasts through the VideoListener methods, and these are passed on to the Listener set by the
 * host. initData must run before the other methods, because it finds the views and creates the
 * browser that they use.
 */
package app.video.core.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.BrowserFragment;

import com.videodownloader.app.base.BaseFragment;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.app_data.BookmarkItem_snptub;
import com.zenlavex.stubevideodownloader.app_data.FavoriteItem_snptub;

/**
 * Tab 2: a URL field, the visited sites, the bookmarks menu and the in-app browser.
 */
public class DownloadsFragment extends BaseFragment implements BrowserFragment.VideoListener {

    public static final String TITLE = "Browser";

    /**
     * Set by the host and may be null, so every call on it is checked first.
     */
    public Listener listener;
    public LinearLayout menuLayout;
    public LinearLayout browserLayout;
    public BrowserFragment browser;

    public EditText urlEdit;
    public TextView readyBadge;
    public View startLayout;
    public LinearLayout sitesLayout;
    /**
     * When true, a tap on a site row deletes it instead of opening it, and each row shows its
     * remove marker.
     */
    public boolean editMode = false;

    public void showBrowser(boolean show) {
        // Hiding the menu first means every switch between the start page and the browser also
        // closes the bookmarks list.
        showMenu(false);
        browserLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        startLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            // A blank page stops the old one; the next address clears the history it leaves.
            browser.loadUrl("about:blank");
            // Clearing the field and rebuilding the rows makes the start page show the favorites
            // as they are stored now.
            urlEdit.setText("");
            loadSites();
        }
    }

    public void showMenu(boolean show) {
        menuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The rows are removed on every call, so reopening the menu does not repeat bookmarks, and
        // a hidden menu is left empty.
        menuLayout.removeAllViews();
        if (!show) return;
        for (final BookmarkItem_snptub bookmark : dataStore.getBookmarks()) {
            addRow(menuLayout, bookmark.icon, bookmark.title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openUrl calls showBrowser, which also closes this menu.
                    openUrl(bookmark.url);
                }
            });
        }
    }

    /**
     * The rows must be rebuilt because each row's remove marker is set only when the row is built.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        loadSites();
    }

    /**
     * Also starts or hides the browser's download animation through setVideoPage.
     */
    public void setHasReadyItems(boolean hasReadyItems) {
        readyBadge.setVisibility(hasReadyItems ? View.VISIBLE : View.GONE);
        setVideoPage(hasReadyItems);
    }

    public void openUrl(String text) {
        String url = text.trim();
        if (url.isEmpty()) return;
        if (!url.contains("://")) url = "http://" + url;
        if (listener != null) listener.clearReadyDownloads();
        setHasReadyItems(false);
        urlEdit.setText(url);
        showBrowser(true);
        browser.pendingClear = true;
        browser.loadUrl(url);
    }

    /**
     * Visited sites, most visited first. In edit mode a tap removes one.
     */
    public void loadSites() {
        // Rebuilds every row from the store in the order the store returns them.
        sitesLayout.removeAllViews();
        for (final FavoriteItem_snptub site : dataStore.getFavorites()) {
            View row = addRow(sitesLayout, site.icon, site.title);
            row.findViewById(R.id.text_site_remove).setVisibility(editMode ? View.VISIBLE : View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editMode is read when the tap happens, not when the row was built.
                    if (editMode) {
                        // The row is deleted by its address, and the list is rebuilt so it
                        // disappears.
                        dataStore.deleteFavorite(site.address);
                        loadSites();
                    } else {
                        openUrl(site.url);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press turns on edit mode here and tells the host too; returning true
                    // consumes the press, so no click follows it.
                    setEditMode(true);
                    if (listener != null) listener.setEditMode(true);
                    return true;
                }
            });
        }
    }

    /**
     * Inflates without attaching and then adds the row itself, and returns it so the caller can
     * set its listeners. A null icon leaves the layout's own image. Bytes that BitmapFactory
     * cannot decode give a null bitmap, which clears the image.
     */
    public View addRow(LinearLayout parent, byte[] icon, String title) {
        View row = getLayoutInflater().inflate(R.layout.item_site_browser, parent, false);
        if (icon != null) {
            ((ImageView) row.findViewById(R.id.image_site_icon)).setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        ((TextView) row.findViewById(R.id.text_site_title)).setText(title);
        parent.addView(row);
        return row;
    }

    @Override
    public void setVideoPage(boolean isVideo) {
        // The animation is started each time the page is marked as a video page.
        browser.downloadAnimation.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) browser.downloadAnimation.playAnimation();
    }

    /**
     * Called from background threads too; MainAct gets the video on the main thread.
     */
    @Override
    public void onVideoFound(final String pageUrl, final String videoUrl) {
        // A null or empty video address is dropped before anything is posted.
        if (TextUtils.isEmpty(videoUrl)) return;
        // Posting to the main looper runs the host callback on the UI thread whatever thread
        // called. It passes false for cellularChecked and the page address as the referer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onDownloadRequested(false, pageUrl, videoUrl);
            }
        });
    }

    @Override
    public void onToastAdded(String msg) {
        if (listener != null) listener.showToast(msg);
    }

    public interface Listener {
        void clearReadyDownloads();

        void showReadyPanel();

        void setEditMode(boolean editMode);

        void showToast(String message);

        void onDownloadRequested(boolean cellularChecked, String referer, String url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_downloads;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        urlEdit = findView(R.id.edit_url);
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key reports both its down and up events; one opening is enough.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) openUrl(urlEdit.getText().toString());
                return true;
            }
        });
        readyBadge = findView(R.id.text_ready_badge);
        readyBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.showReadyPanel();
            }
        });
        findView(R.id.button_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the menu between shown and hidden.
                showMenu(menuLayout.getVisibility() != View.VISIBLE);
            }
        });
        startLayout = findView(R.id.scroll_start);
        sitesLayout = findView(R.id.layout_sites);
        menuLayout = findView(R.id.layout_menu);
        browserLayout = findView(R.id.layout_browser);
        browser = new BrowserFragment();
        // The fragment receives found videos and toasts through this listener.
        browser.listener = this;
        // commitNow adds the child at once, so the browser is attached before loadSites and before
        // openUrl can be called from onResume.
        getChildFragmentManager().beginTransaction().add(R.id.layout_browser, browser).commitNow();
        loadSites();
    }

    /**
     * Opens an address shared from another app (MainAct also calls this before the view exists).
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without a browser the views are not set up yet, so the shared text stays in the intent
        // for a later call.
        if (browser == null) return;
        Intent intent = requireActivity().getIntent();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            // The extra is removed before opening, so a later resume does not open the same text
            // again.
            intent.removeExtra(Intent.EXTRA_TEXT);
            openUrl(text);
        }
    }
}
