/*
 * Hosts an in-app WebView browser that watches the pages and resources it loads for playable video
 * and reports each find through VideoListener.onVideoFound, together with the current page URL.
 * onActivityCreated wires the views, applies cookie and storage settings from BrowserPrefs, and
 * installs PageClient and ChromeClient. As pages start, finish and fetch resources, those clients
 * update the shared fields currentUrl, pageTitle, favicon and lastLoad. Generic detection probes a
 * URL's Content-Type on a plain thread, while host-specific cases go to AsyncTasks backed by
 * extractor classes. Visited pages are stored as favorites through FavoriteTask, bookmarks are
 * stored through BookmarkTask, and vertical scrolling collapses or expands the URL bar in
 * onScroll.
 */
package app.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.app_base.ExpandLayout_frag;
import com.zenlavex.stubevideodownloader.app_data.BookmarkItem_snptub;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;
import com.zenlavex.stubevideodownloader.app_data.FavoriteItem_snptub;

import com.videodownloader.app.base.BaseFragment;
import com.videodownloader.app.extractor.MasterJsonExtractor;
import com.videodownloader.app.extractor.NaverExtractor;
import com.videodownloader.app.extractor.PageDocumentLoader;
import com.videodownloader.app.extractor.TwitchClipExtractor;
import com.videodownloader.app.util.JsonHelper;
import com.videodownloader.app.util.VideoUrlMatcher;
import c.e.b.b.c0.d_2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends BaseFragment implements GestureDetector.OnGestureListener {

    /**
     * Page URL passed as the first argument of every onVideoFound call. onPageStarted,
     * onReceivedTitle and onPageFinished set it, and resetVideoState empties it, so it reflects
     * whichever of these ran last.
     */
    public String currentUrl;
    /**
     * Receiver of video, video-page and toast events. Every use checks it for null, so the
     * fragment works with no listener set; finds are then dropped.
     */
    public VideoListener listener;

    public WebView webView;
    public TextView urlText;
    public ImageButton backButton;
    public ImageButton refreshButton;
    public LottieAnimationView downloadAnimation;
    public ImageView downloadButton;
    public ProgressBar progressBar;

    public ExpandLayout_frag expandLayout;

    public CheckBox bookmarkCheck;

    /**
     * Most recent page icon from ChromeClient. FavoriteTask and BookmarkTask use it as the
     * fallback icon, and resetVideoState clears it at each page start.
     */
    public Bitmap favicon = null;
    public String pageTitle;
    /**
     * Shown instead of loading youtube.com links in shouldOverrideUrlLoading. It is built once in
     * onActivityCreated, so it is null before that.
     */
    public Dialog blockDialog;
    public GestureDetector gestureDetector;

    /**
     * When true, the next onPageFinished clears the WebView history and resets the flag, so a
     * single request clears the history exactly once.
     */
    public boolean pendingClear = false;
    /**
     * Recomputed by every updateBookmarkState call. It is true unless the URL matches an entry of
     * the report_confirm string array.
     */
    public boolean canReport = false;

    /**
     * Last URL sent to a Content-Type probe, shared by onLoadResource and
     * shouldOverrideUrlLoading. Because it is checked before probing, back-to-back requests for
     * the same URL open only one connection.
     */
    public String lastLoad = "";
    /**
     * distanceY of the last scroll that passed the toggle test in onScroll. It starts at -1, so
     * the first scroll is measured against that value.
     */
    public float lastScroll = -1;

    /**
     * Page URL of the last Dailymotion metadata lookup. It is compared case-insensitively, so the
     * same page document is loaded at most once in a row.
     */
    public String lastVideoUrl = null;

    @Override
    public int getLayoutId() {
        return R.layout.fra_browser;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Remote debugging of WebView contents follows the app's FLAG_DEBUGGABLE bit, so it is on
        // only in debuggable builds. The static call needs API 19, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        expandLayout = findView(R.id.layout_expend_url);
        expandLayout.collapse(false);

        downloadButton = findView(R.id.button_download);
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        downloadAnimation = findView(R.id.lottie_download);
        downloadAnimation.addAnimatorListener(new DownloadAnimationListener(this));
        // Hidden until other code shows it. resetVideoState hides it again at the start of every
        // page.
        downloadAnimation.setVisibility(View.GONE);

        webView = (WebView) findView(R.id.webview);

        // When browsing data is not kept, all session and persistent cookies are wiped each time
        // the fragment is created, while new cookies are still accepted. Lollipop and later use
        // the asynchronous removal calls with no callback, older versions use the deprecated
        // synchronous ones, and CookieSyncManager.sync runs in both cases.
        if (!BrowserPrefs.keepBrowsingData()) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(null);
                cookieManager.removeAllCookies(null);
            } else {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            }
            cookieSyncManager.sync();
        }

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The HTTP cache is off in every mode. Database, app cache, DOM storage, saved passwords
        // and form data all follow the same keep-browsing-data preference as the cookie wipe
        // above.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabaseEnabled(BrowserPrefs.keepBrowsingData());
        webView.getSettings().setAppCacheEnabled(BrowserPrefs.keepBrowsingData());
        webView.getSettings().setDomStorageEnabled(BrowserPrefs.keepBrowsingData());
        webView.getSettings().setSavePassword(BrowserPrefs.keepBrowsingData());
        webView.getSettings().setSaveFormData(BrowserPrefs.keepBrowsingData());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Lets HTTPS pages load HTTP sub-resources, so such media requests also reach
        // onLoadResource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // With no user gesture required, embedded players can request their media on their own.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // PageClient carries all video detection and link handling, so it must be installed before
        // the first load.
        webView.setWebViewClient(new PageClient());

        webView.setOnTouchListener(new WebViewTouchListener(this));

        webView.requestFocus();
        webView.setWebChromeClient(new ChromeClient());
        urlText = findView(R.id.text_br_url);
        urlText.setOnTouchListener(new UrlTouchListener(this));

        backButton = findView(R.id.button_br_back);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new BackClickListener(this));
        refreshButton = findView(R.id.button_br_refresh);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        bookmarkCheck = findView(R.id.button_bookmark);
        bookmarkCheck.setOnClickListener(new BookmarkClickListener(this));

        progressBar = findView(R.id.prg);

        // The block dialog uses the app theme with a transparent window background.
        // setCancelable(false) means the back key and outside touches do not dismiss it.
        blockDialog = new Dialog(getActivity(), R.style.AppTheme);
        blockDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = getLayoutInflater().inflate(R.layout.dialog_youtube_block_snptub, null);
        blockDialog.setContentView(v);
        blockDialog.setCancelable(false);

        LinearLayout submit =  blockDialog.findViewById(R.id.tvDialogSubmit);
        submit.setOnClickListener(new BlockDialogSubmitListener(this));

        // The fragment is its own gesture listener, and onScroll is its only callback that acts.
        gestureDetector = new GestureDetector(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        // Stops, pauses and destroys the WebView after the base teardown. The field still refers
        // to the destroyed view afterward, so nothing may call into it later.
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.destroy();
        }

    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one. That is why onResume must call resumeTimers.
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
            webView.stopLoading();
        }
    }

    @Override
    public void onResume() {
        // Undoes onPause in reverse order and then reloads. As a result, the page is fetched again
        // on every return to the foreground and its load callbacks run once more.
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
            webView.reload();
        }
    }

    @Override
    public void onStop() {
        // Repeats the onPause steps, which leaves the view in the same paused state that onResume
        // expects to undo.
        super.onStop();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
            webView.stopLoading();
        }
    }

    /**
     * Clears the per-page icon, title and URL, and tells the listener the page is not a video
     * page. onPageStarted and about:blank commits call it, so detection for a new page starts
     * empty. The null checks let it run before the views exist.
     */
    public void resetVideoState() {
        favicon = null;
        pageTitle = "";
        currentUrl = "";
        if (downloadAnimation != null) downloadAnimation.setVisibility(View.GONE);
        if (listener != null) listener.setVideoPage(false);

    }

    /**
     * Feeds load progress, page icon and title from WebView into the fragment's shared fields. The
     * MediaPlayer callbacks are empty.
     */
    public class ChromeClient extends WebChromeClient
            implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and goes straight to the bar. onPageStarted and
            // onPageFinished control the bar's visibility.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            favicon = icon;
            // The bookmark state is refreshed for VideoUrlMatcher.lastUrl, which onPageFinished
            // last stored, not for the view's current URL.
            updateBookmarkState(VideoUrlMatcher.lastUrl);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageTitle = title;
            // getOriginalUrl is the URL first requested, before redirects. After a redirect,
            // currentUrl can therefore differ from the URL onPageFinished later writes.
            currentUrl = view.getOriginalUrl();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public void onPrepared(MediaPlayer player) {
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    public void loadUrl(final String url) {
        // Nothing is loaded if onActivityCreated has not yet created the views.
        if (expandLayout != null && !expandLayout.expanded) expandLayout.collapse(false);
        if (urlText != null && webView != null) {
            // Both updates are posted to the views' queues, so the method may be called from any
            // thread and the work runs later on the UI thread.
            urlText.post(new Runnable() {
                @Override
                public void run() {
                    urlText.setText(url);
                }
            });

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Resumes the view first, because onPause or onStop may have paused it.
                    webView.onResume();
                    webView.loadUrl(url);
                }
            });
        }
    }


    public void updateBookmarkState(String url) {
        bookmarkCheck.setVisibility(View.VISIBLE);
        BookmarkItem_snptub dbBookmark = dataStore.findBookmark(url);

        bookmarkCheck.setChecked(dbBookmark != null);

        String reportHosts[] = resHelper.getStringArray(R.array.report_confirm);
        canReport = true;
        for (int i = 0; i < reportHosts.length; i++)
            if (url.matches("(?i).*" + reportHosts[i] + ".*")) {
                canReport = false;
                break;
            }
    }

    /**
     * Returns true when it consumed a step of the WebView history, and false when there is no view
     * or nothing to go back to, so the caller can handle back itself.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Navigation and resource hooks. configUrl hands the player config URL to VimeoTask, which
     * takes no arguments, and lastPageUrl holds the URL of the last finished page.
     */
    public class PageClient extends WebViewClient {

        public String configUrl;

        public String lastPageUrl = "";

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            String url_in = currentUrl;
            if (TextUtils.isEmpty(url_in)) {
                return;
            }
            String cleanUrl = url_in.replace("http://", "").replace("https://", "");
            FavoriteItem_snptub save = dataStore.findFavorite(cleanUrl);
            if (save != null) {
                save.visitCount += 1;
                dataStore.saveFavorite(save);
            } else {
                save = new FavoriteItem_snptub();
            }
            save.address = cleanUrl;
            save.url = url_in;
            if (TextUtils.isEmpty(pageTitle)) {
                String host = Uri.parse(url_in).getHost();
                save.title = host;
            } else {
                save.title = pageTitle;
            }
            save.lastVisited = System.currentTimeMillis();
            new FavoriteTask().execute(save);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            String s = VideoUrlMatcher.getVideoType(url);

            // A URL equal to the last probed one is not probed again, and it also skips the later
            // branches.
            if (!s.equals("novideo") && !lastLoad.equals(url)) {
                lastLoad = url;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on a new thread because opening the connection and reading a
                            // header does network I/O. Any failure is printed and nothing is
                            // reported.
                            URL url1 = new URL(url);
                            URLConnection connection = url1.openConnection();
                            String contentType = connection.getHeaderField("Content-Type");
                            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
                            // These hosts are contacted by the probe but never reported.
                            if (url.contains("dailymotion") || url.contains("teads.tv") || url.contains("edgecast") || url.matches("(?i).*youtube.*"))
                                return;

                            // Only a Content-Type beginning with video counts, such as video/mp4;
                            // application/octet-stream does not.
                            if (contentType.matches("video.*")) {
                                if (listener == null) return;
                                // Called on the probe thread, not the UI thread.
                                listener.onVideoFound(currentUrl, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Thread mythread = new Thread(runnable);
                mythread.start();
            } else if (url.contains("akamaized.net") && url.contains("master.json")) {
                // Extraction starts from the WebView's page URL, not the master.json resource URL.
                String pageUrl = view.getUrl();
                if (!TextUtils.isEmpty(pageUrl)) new DirectUrlTask().execute(pageUrl);
            } else if (url.contains("clips.twitch.tv") && url.contains("/view")) {
                String redirect_url = url.replace("view", "status");

                if (!TextUtils.isEmpty(redirect_url)) new StatusTask().execute(redirect_url);
            } else if (url.contains("https://apis.naver.com/rmcnmv/rmcnmv/vod/play/v2.0") && !TextUtils.isEmpty(url)) {
                // The playback API request URL itself is passed to MetadataTask.
                new MetadataTask().execute(url);
            } else if (url.contains("vimeo.com")) {
                if (url.substring(18) != null) {
                    if (!url.substring(18).isEmpty()) {
                        // Only config requests under player.vimeo.com/video/ start VimeoTask. The
                        // task reads configUrl when it runs, so a newer config URL stored first
                        // replaces the older one.
                        if (url.contains("player.vimeo.com/video/")) {
                            if (url.contains("config")) {
                                configUrl = url;
                                new VimeoTask().execute();
                            }
                        }
                    }

                }
            } else if (url.contains("dailymotion") && url.contains("video") && !url.contains("proxy-001")
                    && !url.contains("s.update") && !url.contains("sb.scorecardresearch")
                    && (!url.startsWith("https://youtu.be/") || !url.contains("youtube.com"))
                    && url.toLowerCase().contains("https://www.dailymotion.com/player/metadata/video".toLowerCase())) {
                // Uses the WebView's current page URL, skips it if it equals lastVideoUrl, and
                // loads that page's document only when the URL contains video.
                String pageUrl = webView.getUrl();
                if (lastVideoUrl == null || (!lastVideoUrl.equalsIgnoreCase(pageUrl))) {
                    lastVideoUrl = pageUrl;
                    if (pageUrl != null && pageUrl.contains("video")) {
                        new PageDocumentLoader(pageUrl, false, new DailymotionLoadListener(this)).execute();
                    }
                }
            }
            super.onLoadResource(view, url);
        }

        /**
         * Receives a page document from PageDocumentLoader and reports the first mp4 URL found in
         * it. The constructor argument is not stored.
         */
        public class DailymotionLoadListener implements PageDocumentLoader.Listener {

            public DailymotionLoadListener(PageClient client) {
            }

            @Override
            public void onDocumentLoaded(String document) {
                String url = findVideoUrl(document);
                // An empty result means no mp4 entry was found, and nothing is reported.
                if (!url.isEmpty() && listener != null) listener.onVideoFound(currentUrl, url);
            }

            /**
             * The url of the first video/mp4 entry after "qualities", or "" when none.
             */
            public String findVideoUrl(String document) {
                // The search starts at the first "qualities" key. A null document, or one without
                // that key, yields "".
                int start = document == null ? -1 : document.indexOf("\"qualities\"");
                if (start < 0) return "";
                // An entry is a flat {...} object with no nested braces whose type is video/mp4,
                // with the slash optionally escaped as \/. For example
                // {"type":"video\/mp4","url":"https:\/\/h\/v.mp4"} matches.
                Matcher entry = Pattern.compile("\\{[^{}]*\"type\"\\s*:\\s*\"video\\\\?/mp4\"[^{}]*\\}").matcher(document);
                if (!entry.find(start)) return "";
                Matcher url = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(entry.group());
                return url.find() ? url.group(1).replace("\\/", "/") : "";
            }
        }

        /**
         * Downloads the player config JSON from configUrl in the background and reports a URL from
         * its request.files.progressive array. Any failure ends the task without a report.
         */
        public class VimeoTask extends AsyncTask<Void, String, Void> {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... arg0) {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                String jsonStr = null;
                StringBuilder builder = new StringBuilder();
                String line;
                try {
                    URL url = new URL(configUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");

                    InputStream stream = new BufferedInputStream(connection.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(stream));
                    try {
                        // Reads the whole body line by line, putting the newlines back, so the
                        // JSON parser sees the full text.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line).append('\n');
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    jsonStr = builder.toString();
                    if (jsonStr != null) {

                        try {


                            JSONObject config = new JSONObject(jsonStr);
                            JSONObject request = config.getJSONObject( "request" );
                            JSONObject files =  request.getJSONObject( "files" );
                            JSONArray progressive = files.getJSONArray( "progressive" );
                            // The loop breaks after the first entry when a listener is set, so at
                            // most one progressive URL is reported per config.
                            for (int i = 0; i < progressive.length(); i++) {
                                JSONObject file = progressive.getJSONObject(i);
                                String videoUrl = file.getString( "url" );
                                String quality = file.getString( "quality" );
                                if (listener != null) {
                                    // Called from doInBackground, so the listener runs on the
                                    // task's worker thread.
                                    listener.onVideoFound(currentUrl, videoUrl);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.getMessage();

                        }
                    }
                } catch (MalformedURLException e) {
                    e.getMessage();
                } catch (ProtocolException e) {
                    e.getMessage();
                } catch (IOException e) {
                    e.getMessage();
                } catch (Exception e) {
                    e.getMessage();
                }

                return null;

            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute( result );
            }
        }

        /**
         * Resolves a clip status URL to a download URL with TwitchClipExtractor off the UI thread.
         * Any exception turns the result into "", and onPostExecute reports the result on the UI
         * thread either way.
         */
        public class StatusTask extends AsyncTask<String, String, DownItem_snptub> {

            public DownItem_snptub doInBackground(String... args) {

                String videoUrl = "";
                try {
                    String statusUrl = args[0];
                    TwitchClipExtractor extractor = new TwitchClipExtractor(statusUrl);
                    videoUrl = extractor.extract();
                } catch (Exception e) {
                    videoUrl = "";
                }
                DownItem_snptub item = new DownItem_snptub();
                item.downloadUrl = videoUrl;

                return item;
            }


            public void onPostExecute(DownItem_snptub item) {
                super.onPostExecute(item);
                if (listener != null) {
                    listener.onVideoFound(currentUrl, item.downloadUrl);
                }

            }
        }

        /**
         * Passes the playback API URL to NaverExtractor and reports what extract returns. If
         * extract throws, the URL becomes "".
         */
        public class MetadataTask extends AsyncTask<String, String, DownItem_snptub> {

            public DownItem_snptub doInBackground(String... args) {
                String videoUrl = "";
                try {
                    videoUrl = args[0];
                    NaverExtractor extractor = new NaverExtractor(videoUrl);
                    videoUrl = extractor.extract();
                    try {

                        // Decodes extractor.body and parses its meta object. An error here is
                        // printed and leaves the extracted URL unchanged.
                        String json = extractor.decode(extractor.body);
                        JSONObject reply = new JSONObject( json );
                        String input = JsonHelper.optString(reply, "meta");
                        JSONObject meta = new JSONObject( input );

                        JsonHelper.optString( meta, "contentId" );

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                } catch (Exception e) {
                    videoUrl = "";
                }
                DownItem_snptub item = new DownItem_snptub();
                item.downloadUrl = videoUrl;


                return item;
            }


            public void onPostExecute(DownItem_snptub item) {
                super.onPostExecute(item);
                if (listener != null) {
                    listener.onVideoFound(currentUrl, item.downloadUrl);
                }


            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (url.equals("about:blank")) {
                backButton.setVisibility(View.GONE);
                urlText.setText("");
                resetVideoState();
            }
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A pending history clear runs here, once the page has finished, and the flag is reset
            // so it happens only once.
            if (pendingClear) {
                view.clearHistory();
                pendingClear = false;
            }
            lastPageUrl = url;
            // Swaps the progress bar for the refresh button and shows back only when there is
            // history, mirroring what onPageStarted set.
            progressBar.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
            // lastPageUrl was just set to url, so this compares url with the static
            // VideoUrlMatcher.lastUrl. A repeated finish of the same page, or about:blank, leaves
            // the bar text, currentUrl and bookmark state untouched.
            if (url.equals("about:blank") || VideoUrlMatcher.lastUrl.equals(lastPageUrl)) return;
            VideoUrlMatcher.lastUrl = url;
            urlText.setText(url);
            currentUrl = url;
            expandLayout.collapse(false);

            updateBookmarkState(url);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            expandLayout.collapse(false);
            resetVideoState();
            currentUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @SuppressLint("NewApi")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String s = VideoUrlMatcher.getVideoType(url);
            if (s.equals("novideo") && url.matches("http.*")) {
                final Uri uri = Uri.parse(url);
                if (!uri.getScheme().equals("market") && !url.contains("https://play.google.com/store/apps/")) {
                    if (url.contains("youtube.com")) {

                        if (blockDialog != null) {
                            blockDialog.show();
                        }

                        return true;
                    }
                    return false;
                } else {
                    // Store links are handed to the system with ACTION_VIEW. startActivity throws
                    // ActivityNotFoundException if no app can handle the intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            }
            if (url.matches("intent.*")) {
                try {
                    android.content.Intent intent = android.content.Intent.parseUri(url, android.content.Intent.URI_INTENT_SCHEME);
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        String fallbackScheme = Uri.parse(fallbackUrl).getScheme();
                        if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
                            view.loadUrl(fallbackUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (lastLoad.equals(url)) {
                return true;
            } else {
                lastLoad = url;
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the probe throws, the error is printed and the page is never
                            // loaded.
                            URL u = new URL(url.toString());
                            try {
                                URLConnection urlConnection = u.openConnection();
                                String type = urlConnection.getHeaderField("Content-Type");
                                if (urlConnection instanceof HttpURLConnection) ((HttpURLConnection) urlConnection).disconnect();
                                // youtube URLs are contacted but neither reported nor loaded.
                                if (url.matches("(?i).*youtube.*")) return;
                                if (type.matches("video.*")) {
                                    if (listener == null) return;
                                    listener.onVideoFound(currentUrl, url);
                                } else {
                                    // Non-video pages are loaded through view.post because WebView
                                    // methods must run on the UI thread.
                                    view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(url);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new Thread(run).start();
                return true;
            }

            return true;
        }

        /**
         * Hands the page URL to MasterJsonExtractor off the UI thread and reports the result on
         * the UI thread. A failure yields "".
         */
        public class DirectUrlTask extends AsyncTask<String, String, DownItem_snptub> {

            public DownItem_snptub doInBackground(String... args) {
                String videoUrl = "";
                try {
                    String pageUrl = args[0];
                    MasterJsonExtractor extractor = new MasterJsonExtractor(pageUrl);
                    videoUrl = extractor.extract();
                } catch (Exception e) {
                    videoUrl = "";
                }
                DownItem_snptub item = new DownItem_snptub();
                item.downloadUrl = videoUrl;

                return item;
            }


            public void onPostExecute(DownItem_snptub item) {
                super.onPostExecute(item);
                if (listener != null) {
                    listener.onVideoFound(currentUrl, item.downloadUrl);
                }

            }
        }

    }

    /**
     * Only onScroll acts; this and the other unused gesture callbacks return false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    /**
     * distanceY is the vertical step since the previous event, positive when the finger moves up.
     * The bar collapses for a positive step and expands for a negative one, but only when the step
     * differs from lastScroll by more than 100. E.g. with lastScroll -1 and distanceY 120, the
     * difference is 121, so the bar collapses and lastScroll becomes 120. A following -30 gives
     * 150, so the collapsed bar expands.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (distanceY > 0 && Math.abs(lastScroll - distanceY) > 100) {
            if (expandLayout.expanded) {
                expandLayout.collapse(true);
            }
            lastScroll = distanceY;
            return true;
        } else if (!expandLayout.expanded) {
            if (distanceY >= 0 || Math.abs(lastScroll - distanceY) <= 100) return false;
            expandLayout.expand(true);
            lastScroll = distanceY;
            return true;
        }
        return false;
    }

    /**
     * Builds the favicon address and sets the favorite's icon off the UI thread, then saves it on
     * the UI thread.
     */
    public class FavoriteTask extends AsyncTask<FavoriteItem_snptub, Integer, FavoriteItem_snptub> {

        @Override
        public FavoriteItem_snptub doInBackground(FavoriteItem_snptub... params) {
            FavoriteItem_snptub bar = params[0];
            Bitmap ico = null;
            // Checks address but parses url; doUpdateVisitedHistory sets both together.
            if (!TextUtils.isEmpty(bar.address)) {
                Uri uri = Uri.parse(bar.url);
                String host = uri.getHost();
                String url = host + "/favicon.ico";
                if (!url.contains("http://") && !url.contains("https://"))
                    url = "http://" + url;
                ico = d_2.a(url);
            }
            // A null result from d_2.a falls back to the page favicon if one arrived. Otherwise
            // the item's icon is left as it was.
            if (ico != null) {
                bar.icon = d_2.a(ico);
            } else {
                if (favicon != null)
                    bar.icon = d_2.a(favicon);
            }
            return bar;
        }

        @Override
        public void onPostExecute(FavoriteItem_snptub bar) {
            dataStore.saveFavorite(bar);
        }
    }

    /**
     * Fills in a bookmark's icon, and its title when empty, off the UI thread, then adds it and
     * shows a toast on the UI thread.
     */
    public class BookmarkTask extends AsyncTask<BookmarkItem_snptub, Integer, BookmarkItem_snptub> {

        @Override
        public BookmarkItem_snptub doInBackground(BookmarkItem_snptub... params) {
            BookmarkItem_snptub bookmark = params[0];
            Bitmap ico = null;
            if (!TextUtils.isEmpty(bookmark.url)) {
                Uri uri = Uri.parse(bookmark.url);
                String host = uri.getHost();
                String url = host + "/favicon.ico";
                if (!url.contains("http://") && !url.contains("https://"))
                    url = "http://" + url;
                ico = d_2.a(url);
                if (TextUtils.isEmpty(bookmark.title)) bookmark.title = host;
            }
            // The icon falls back the same way as in FavoriteTask: the d_2.a result first, then
            // the page favicon.
            if (ico != null) {
                bookmark.icon = d_2.a(ico);
            } else {
                if (favicon != null)
                    bookmark.icon = d_2.a(favicon);
            }
            return bookmark;
        }

        @Override
        public void onPostExecute(BookmarkItem_snptub bookmark) {
            dataStore.addBookmark(bookmark);
            if (listener != null)
                listener.onToastAdded(resHelper.getString(R.string.msg_toast_bookmarked));
        }
    }

    /**
     * Callbacks to the hosting screen. onVideoFound is called on probe threads and from
     * VimeoTask.doInBackground, and on the UI thread from the other tasks' onPostExecute.
     * Implementations that touch views must handle both cases, and videoUrl may be "" when an
     * extractor fails.
     */
    public interface VideoListener {
        void setVideoPage(boolean isVideo);
        void onVideoFound(String pageUrl, String videoUrl);
        void onToastAdded(String msg);

    }
}
