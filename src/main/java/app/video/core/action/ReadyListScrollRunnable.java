/*
 * Smoothly scrolls the main activity's ready list to its last position, reading the list size only
 * when the runnable runs.
 */
package app.video.core.action;

import com.zenlavex.stubevideodownloader.act.MainAct;

/**
 * Scrolls the ready list to the item added last.
 */
public class ReadyListScrollRunnable implements Runnable {

    public final MainAct activity;

    public ReadyListScrollRunnable(MainAct activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // An empty list would give position -1, so the scroll is skipped in that case.
        if (!activity.readyItems.isEmpty()) {
            activity.readyDownloadList.smoothScrollToPosition(activity.readyItems.size() - 1);
        }
    }
}
