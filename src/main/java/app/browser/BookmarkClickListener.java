/*
 * Adds or removes a bookmark for the page shown in the browser fragment, depending on the state of
 * the fragment's bookmark check box.
 */
package app.browser;

import android.view.View;

import com.zenlavex.stubevideodownloader.app_data.BookmarkItem_snptub;

public class BookmarkClickListener implements View.OnClickListener {

    public final BrowserFragment fragment;

    public BookmarkClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Checked means add: the current URL and page title go to a background BookmarkTask.
        // Unchecked deletes whatever bookmark is stored under the current URL.
        if (fragment.bookmarkCheck.isChecked()) {
            BookmarkItem_snptub bookmark = new BookmarkItem_snptub();
            bookmark.url = fragment.currentUrl;
            bookmark.title = fragment.pageTitle;
            fragment.new BookmarkTask().execute(bookmark);
        } else {
            fragment.dataStore.deleteBookmark(fragment.currentUrl);
        }
    }
}
