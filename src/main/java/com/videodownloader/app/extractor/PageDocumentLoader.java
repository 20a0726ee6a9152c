/*
 * Loads a page's text off the main thread through HttpText and hands it to a listener on the main
 * thread.
 */
package com.videodownloader.app.extractor;

import android.os.AsyncTask;

public class PageDocumentLoader extends AsyncTask<Void, Void, String> {

    public interface Listener {
        void onDocumentLoaded(String document);
    }

    private final String url;
    private final boolean desktop;
    private final Listener listener;

    public PageDocumentLoader(String url, boolean desktop, Listener listener) {
        this.url = url;
        this.desktop = desktop;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return HttpText.get(url, desktop);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String document) {
        // Runs on the main thread; a null listener simply discards the result.
        if (listener != null) listener.onDocumentLoaded(document);
    }
}
