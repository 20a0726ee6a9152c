/*
 * Runs the main screen: a five-page pager switched from a bottom menu, a collapsible panel of
 * downloads waiting to start, and exit and rate dialogs. Fragments pass a media URL to
 * onDownloadRequested, which checks storage permission and filters, builds a DownItem_snptub with
 * generated file, temp and thumbnail paths, adds it to readyItems and starts MetadataLoadTask to
 * fill in size, duration and thumbnail. onDownloadReadyClick moves the chosen items into
 * DownloadStore and starts them on the application's shared DownloadManager. The static
 * currentTab, set by selectTab, decides what the back key does, and the listeners attached in
 * onCreate are detached in onDestroy.
 */
package com.zenlavex.stubevideodownloader.act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.t.z;

import c.e.b.b.c0.d_2;

import app.media.MediaLoader;
import app.video.core.action.AllVideoTabClickListener;
import app.video.core.action.ClearReadyClickListener;
import app.video.core.action.CloseReadyClickListener;
import app.video.core.action.DoneButtonClickListener;
import app.video.core.action.DownloadStore;
import app.video.core.action.DownloadTabClickListener;
import app.video.core.action.ExitAdListener;
import app.video.core.action.ExitNativeAdLoadedListener;
import app.video.core.action.FolderTabClickListener;
import app.video.core.action.OpenSettingsClickListener;
import app.video.core.action.RateNeverClickListener;
import app.video.core.action.RateNowClickListener;
import app.video.core.action.ReadyDownloadClickListener;
import app.video.core.action.ReadyItemClickListener;
import app.video.core.action.ReadyListScrollRunnable;
import app.video.core.action.SettingTabClickListener;
import app.video.core.action.ShowRateDialogRunnable;
import app.video.core.adapter.BaseDownloadAdapter;
import app.video.core.adapter.ReadyDownloadAdapter;
import app.video.core.base.BaseActivity;
import app.video.core.fragment.AllVideoFragment;
import app.video.core.fragment.ContentFragment;
import app.video.core.fragment.DownloadsFragment;
import app.video.core.fragment.FolderFragment;
import app.video.core.fragment.SettingsFragment;
import app.video.core.fragment.VideoDownloadFragment;
import app.video.core.service.ApiRequest;
import app.video.core.service.DownloadManager;
import app.video.core.service.NetworkMonitor;
import app.video.core.service.ServiceHandler;
import app.video.core.util.AdManager;
import app.video.core.util.AppSettings;
import app.video.core.util.DialogUtils;
import app.video.core.util.MessageDialog;
import app.video.core.util.StoragePaths;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.app_base.BaseViewPager_frag;
import com.zenlavex.stubevideodownloader.app_base.ExpandLayout_frag;
import com.zenlavex.stubevideodownloader.app_data.DownItem_snptub;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MainAct extends BaseActivity implements DownloadsFragment.Listener, VideoDownloadFragment.Listener, NetworkMonitor.Listener {
    /**
     * Written only by selectTab and read by onKeyDown to pick the back-key action; being static,
     * it is shared by every instance of this activity.
     */
    public static int currentTab;
    /**
     * Requested together under request code 10002 by onDownloadRequested;
     * onRequestPermissionsResult looks only at the first result, the read permission.
     */
    public static String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    public LinearLayout mainMenuLayout;
    public NetworkMonitor helper;
    public ExpandLayout_frag toastLayout;
    public TextView toastText;
    public BaseViewPager_frag viewPager;
    public LinearLayout folderLayout;
    public LinearLayout allVideoLayout;
    public LinearLayout urlLayout;
    public LinearLayout downloadLayout;
    public LinearLayout settingLayout;
    public ImageView folderIcon;
    public ImageView allVideoIcon;
    public ImageView urlIcon;
    public ImageView downloadIcon;
    public ImageView settingIcon;
    public TextView folderText;
    public TextView allVideoText;
    public TextView urlText;
    public TextView downloadText;
    public TextView settingText;
    public ContentFragment contentFragment;
    public DownloadsFragment downloadsFragment;
    public SettingsFragment settingsFragment;
    public FolderFragment folderFragment;
    public AllVideoFragment allVideoFragment;
    public GridLayoutManager gridManager;
    public RecyclerView readyDownloadList;
    public ReadyDownloadAdapter readyAdapter;
    public ExpandLayout_frag readyExpandLayout;
    public Button clearReadyButton;
    public Button downloadReadyButton;
    public LinearLayout closeReadyButtonLayout;
    public LinearLayout readyDownloadLayout;
    public TextView mainDownloadText;
    public Dialog exitDialog;
    public FrameLayout exitAdLayout;
    public TextView exitAdText;
    public VideoDownloadFragment videoDownloadFragment;
    public ServiceHandler serviceHelper;
    public AudioManager audioManager;
    public Button doneButton;
    public TextView bottomDownCountText;
    public DownloadManager downloadManager;
    public DownloadManager.Listener downloadListener;
    public LinearLayout editModeLayout;
    /**
     * Holds the last accepted URL with any "&bytestart=" tail cut off; onDownloadRequested rejects
     * a URL equal to it, ignoring case. It starts empty, so the first URL is not blocked by it.
     */
    public String lastUrl = "";
    /**
     * Raw URLs already accepted by onDownloadRequested, used to drop repeats. clearReadyDownloads
     * empties it; onClearReadyClick does not, so URLs cleared that way are still rejected later.
     */
    public ArrayList<String> processedUrls = new ArrayList<>();
    /**
     * onCreate replaces this with a new list and hands that same list to readyAdapter, so adds and
     * clears made here show up in the adapter after it is notified or refreshed.
     */
    public ArrayList<DownItem_snptub> readyItems = new ArrayList<>();
    /**
     * Started on its own thread from onCreate: stores the screen width in the "width" preference,
     * then creates the download directory on a second thread.
     */
    public Runnable setupStorageRunnable = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            MainAct.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppSettings appSettings = MainAct.this.settings;
            // commit writes synchronously, which is acceptable here because this runs off the main
            // thread.
            appSettings.prefs.edit().putInt("width", displayMetrics.widthPixels).commit();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any failure to create the directory is swallowed; nothing is shown to
                        // the user and nothing is retried.
                        File downloadDir = new File(StoragePaths.getDownloadDir(MainAct.this));
                        if (!downloadDir.exists()) {
                            downloadDir.mkdirs();
                        }
                    } catch (Exception e2) {
                    }
                }
            }).start();
        }
    };

    public MainAct() {
        // Handler that collapses the toast panel; it is created but never kept.
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                ExpandLayout_frag layout = MainAct.this.toastLayout;
                if (layout.expanded) {
                    layout.collapse(true);
                }
            }
        };
    }


    /**
     * Shows or hides the ready-download panel with animation. Showing first sets multi-select from
     * the item count and refreshes the adapter so the rows are current before the panel expands.
     */
    public final void setReadyPanelVisible(boolean isVisible) {
        if (isVisible) {
            // Multi-select is on only for two or more items: with one item the panel shows a
            // single entry, which onDownloadReadyClick starts without needing a selection.
            readyAdapter.setMultiSelect(readyItems.size() > 1);
            readyAdapter.refresh();
            readyExpandLayout.expand(true);
        } else {
            this.readyExpandLayout.collapse(true);
        }
        // Hiding waits 300 ms so the collapse animation can finish before the layout becomes GONE.
        // Showing sets it VISIBLE at once.
        this.readyDownloadLayout.postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainAct.this.readyDownloadLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }, isVisible ? 0 : 300);
    }

    /**
     * Reacts only while the download manager has work. Losing the network, or moving to mobile
     * data while "use_cellular_data" is off (its default is false), shows a dialog, stops the
     * manager and pauses every stored download. Nothing here restarts them when the network
     * returns.
     */
    @Override
    public void onNetworkStateChanged(int state) {
        DownloadManager manager = this.downloadManager;
        if (manager != null && !manager.isEmpty()) {
            if (state == NetworkMonitor.STATE_NONE) {
                showDownloadDialog(AppStrings.get(R.string.msg_dlg_check_network));
                this.downloadManager.stop(null);
                DownloadStore.pauseAll();
            } else if (state == NetworkMonitor.STATE_MOBILE && !settings.prefs.getBoolean("use_cellular_data", false)) {
                showDownloadDialog(AppStrings.get(R.string.msg_dlg_check_wifi_only));
                this.downloadManager.stop(null);
                DownloadStore.pauseAll();
            }
        }
    }

    /**
     * Shows at most one MessageDialog under its tag; if one is already showing, this call is
     * dropped and its message is not shown.
     */
    public void showDownloadDialog(String message) {
        if (DialogUtils.findDialog(getSupportFragmentManager(), MessageDialog.TAG) == null) {
            MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
            dialog.setTitle("Download");
            dialog.setPositiveText(AppStrings.get(R.string.ok));
            dialog.setMessage(message);
            DialogUtils.showDialog(getSupportFragmentManager(), dialog);
        }
    }

    /**
     * Empties both the processed-URL list and the ready list, then hides the panel. Each step has
     * its own try so that a failure in one, for example a null adapter, does not skip the steps
     * after it.
     */
    @Override
    public void clearReadyDownloads() {
        try {
            if (processedUrls == null) {
                processedUrls = new ArrayList<>();
            } else {
                processedUrls.clear();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (readyItems == null) {
                readyItems = new ArrayList<>();
            } else {
                readyItems.clear();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            readyAdapter.notifyDataSetChanged();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Hiding only when visible avoids scheduling another delayed GONE on a panel that is
            // already hidden.
            if (readyDownloadLayout != null && readyDownloadLayout.getVisibility() == View.VISIBLE) {
                setReadyPanelVisible(false);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onDownloadCountChanged() {
        updateDownloadBadge();
    }

    /**
     * Service messages need no handling in this activity.
     */
    @Override
    public void onServiceMessage(Message msg) {
    }

    /**
     * Highlights the chosen bottom-menu tab and shows its page. Every icon and label is first
     * reset to black, then the chosen one is tinted blue and given its pressed drawable. An index
     * outside 0 to 4 leaves every tab black and currentTab unchanged, but is still passed to the
     * pager.
     */
    public void selectTab(int tabIndex) {
        int labelColor;
        // MULTIPLY mode keeps the icon's shape and alpha and scales its colour by the tint.
        folderIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
        allVideoIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
        urlIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
        downloadIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
        settingIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY);
        folderText.setTextColor(ContextCompat.getColor(this, R.color.black));
        allVideoText.setTextColor(ContextCompat.getColor(this, R.color.black));
        urlText.setTextColor(ContextCompat.getColor(this, R.color.black));
        downloadText.setTextColor(ContextCompat.getColor(this, R.color.black));
        settingText.setTextColor(ContextCompat.getColor(this, R.color.black));
        switch (tabIndex) {
            case 0:
                currentTab = 0;
                folderIcon.setColorFilter(ContextCompat.getColor(this, R.color.app_blue), PorterDuff.Mode.MULTIPLY);
                folderText.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
                break;
            case 1:
                currentTab = 1;
                allVideoIcon.setColorFilter(ContextCompat.getColor(this, R.color.app_blue), PorterDuff.Mode.MULTIPLY);
                allVideoText.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
                break;
            case 2:
                currentTab = 2;
                urlIcon.setColorFilter(ContextCompat.getColor(this, R.color.app_blue), PorterDuff.Mode.MULTIPLY);
                urlText.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
                break;
            case 3:
                currentTab = 3;
                downloadIcon.setColorFilter(ContextCompat.getColor(this, R.color.app_blue), PorterDuff.Mode.MULTIPLY);
                downloadText.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
                break;
            case 4:
                currentTab = 4;
                settingIcon.setColorFilter(ContextCompat.getColor(this, R.color.app_blue), PorterDuff.Mode.MULTIPLY);
                settingText.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
                break;
        }
        this.viewPager.setCurrentItem(tabIndex);
        folderIcon.setImageResource(tabIndex == 0 ? R.drawable.iv_bottom_folder_press : R.drawable.iv_bottom_folder);
        allVideoIcon.setImageResource(tabIndex == 1 ? R.drawable.iv_bottom_all_video_press : R.drawable.iv_bottom_all_video);
        urlIcon.setImageResource(tabIndex == 2 ? R.drawable.iv_bottom_url_press : R.drawable.iv_bottom_url);
        downloadIcon.setImageResource(tabIndex == 3 ? R.drawable.iv_bottom_video_download_press : R.drawable.iv_bottom_video_download);
        settingIcon.setImageResource(tabIndex == 4 ? R.drawable.iv_bottom_settings_press : R.drawable.iv_bottom_settings);
        // The separate main download label turns blue only while tab 3 is shown and grey on every
        // other tab.
        if (tabIndex == 3) {
            labelColor = R.color.app_blue;
        } else {
            labelColor = R.color.gray5_a100;
        }
        this.mainDownloadText.setTextColor(ContextCompat.getColor(this, labelColor));
    }

    /**
     * Setup order matters: the download listener is attached before anything can start a download,
     * the views and pager must exist before selectTab(0), and setupExitDialog must run before back
     * on tab 0 can show the exit dialog.
     */
    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // The manager belongs to the application and outlives this activity, which is why
        // onDestroy removes downloadListener from it again.
        DownloadManager manager = this.app.downloadManager;
        this.downloadManager = manager;
        downloadListener = new DownloadManager.Listener() {
            @Override
            public void onDownloadStarted(DownItem_snptub pendingDownloadInfo) {

                // nextInt(2) returns 0 or 1 with equal chance: on 1 a loading dialog is shown and
                // after 1500 ms an interstitial appears if one has finished loading; on 0 a toast
                // is shown and showRateDialog is tried.
                int choice = new Random().nextInt(2);
                if (choice == 1) {
                    final ProgressDialog progressDialog = ProgressDialog.show(MainAct.this, "Loading", "Please wait...", true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is dismissed before the interstitial is shown so
                            // that the ad is not placed under it.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (MediaLoader.interstitialAd != null && MediaLoader.interstitialAd.isLoaded()) {
                                MediaLoader.interstitialAd.show();
                            }
                        }
                    }, 1500);
                } else {
                    Toast.makeText(MainAct.this.app, "Download Started", Toast.LENGTH_SHORT).show();
                    try {
                        MainAct.showRateDialog(MainAct.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDownloadCompleted(DownItem_snptub pendingDownloadInfo) {
                Toast.makeText(MainAct.this.app, "Download Completed", Toast.LENGTH_SHORT).show();
                // 800 ms after a completion the "noti_complete_download_count" preference is
                // raised by one (for example 3 becomes 4) and the badge is redrawn. This is
                // skipped if the badge view has not been found yet.
                TextView textView = MainAct.this.bottomDownCountText;
                if (textView != null) {
                    textView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            AppSettings appSettings = MainAct.this.settings;
                            int count = appSettings.prefs.getInt("noti_complete_download_count", 0);
                            appSettings.prefs.edit().putInt("noti_complete_download_count", count + 1).commit();
                            MainAct.this.updateDownloadBadge();
                        }
                    }, 800);
                }
                // Only fragments that already exist have their ads reloaded.
                if (MainAct.this.folderFragment != null) {
                    AdManager.reloadFolderAds(MainAct.this);
                }
                if (MainAct.this.videoDownloadFragment != null) {
                    AdManager.reloadVideoDownloadAds(MainAct.this);
                }
                if (MainAct.this.allVideoFragment != null) {
                    AdManager.reloadAllVideoAds(MainAct.this);
                }

            }

            @Override
            public void onDownloadStateChanged(DownItem_snptub pendingDownloadInfo, int result) {
            }

            @Override
            public void onDownloadProgress(DownItem_snptub pendingDownloadInfo, long currentByte, long totalByte) {
            }
        };
        // The contains check keeps this instance's listener from being registered twice on the
        // shared manager.
        if (!manager.listeners.contains(downloadListener)) {
            manager.listeners.add(downloadListener);
        }
        new Thread(this.setupStorageRunnable).start();

        // The monitor keeps a single listener field, so this activity replaces whatever was there;
        // onDestroy clears the field only if it still points here.
        this.helper = BaseApplication_act.networkMonitor;
        this.helper.listener = this;
        // A new instance has no handler yet; otherwise the old weak reference is cleared and
        // repointed so the handler calls back into this activity without keeping it alive.
        if (this.serviceHelper == null) {
            this.serviceHelper = new ServiceHandler(this.app, this);
        } else {
            ServiceHandler handler = this.serviceHelper;
            if (handler.callbackRef != null) {
                handler.callbackRef.clear();
            }
            handler.callbackRef = new WeakReference<>(this);
        }
        this.folderIcon = (ImageView) findView(R.id.iv_folder);
        this.allVideoIcon = (ImageView) findView(R.id.iv_all_video);
        this.urlIcon = (ImageView) findView(R.id.iv_url);
        this.downloadIcon = (ImageView) findView(R.id.iv_download);
        this.settingIcon = (ImageView) findView(R.id.iv_setting);
        this.folderText = (TextView) findView(R.id.txt_folder);
        this.allVideoText = (TextView) findView(R.id.txt_all_video);
        this.urlText = (TextView) findView(R.id.txt_url);
        this.downloadText = (TextView) findView(R.id.txt_download);
        this.settingText = (TextView) findView(R.id.txt_setting);
        this.folderLayout = (LinearLayout) findView(R.id.ll_folder);
        this.allVideoLayout = (LinearLayout) findView(R.id.ll_all_video);
        this.urlLayout = (LinearLayout) findView(R.id.ll_url);
        this.downloadLayout = (LinearLayout) findView(R.id.ll_download);
        this.settingLayout = (LinearLayout) findView(R.id.ll_setting);
        this.folderLayout.setOnClickListener(new FolderTabClickListener(this));
        this.allVideoLayout.setOnClickListener(new AllVideoTabClickListener(this));
        this.urlLayout.setOnClickListener(new DownloadStore(this));
        this.downloadLayout.setOnClickListener(new DownloadTabClickListener(this));
        this.settingLayout.setOnClickListener(new SettingTabClickListener(this));
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.viewPager = (BaseViewPager_frag) findView(R.id.viewpager);
        // With swipe turned off, pages change only through the bottom-menu listeners and calls to
        // selectTab.
        this.viewPager.setEnableSwipe(false);
        BaseViewPager_frag pager = this.viewPager;
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        FolderFragment folderTab = new FolderFragment();
        this.folderFragment = folderTab;
        // The order of the pages added here fixes the tab indexes: 0 folder, 1 all videos, 2
        // downloads, 3 video downloads, 4 settings. MainPagerAdapter.getItem must use the same order.
        pagerAdapter.fragments.add(folderTab);
        pagerAdapter.titles.add(FolderFragment.TITLE);
        AllVideoFragment allVideoTab = new AllVideoFragment();
        this.allVideoFragment = allVideoTab;
        pagerAdapter.fragments.add(allVideoTab);
        pagerAdapter.titles.add(AllVideoFragment.TITLE);
        DownloadsFragment downloadsTab = new DownloadsFragment();
        this.downloadsFragment = downloadsTab;
        downloadsTab.listener = this;
        pagerAdapter.fragments.add(downloadsTab);
        pagerAdapter.titles.add(DownloadsFragment.TITLE);
        VideoDownloadFragment videoDownloadTab = new VideoDownloadFragment();
        this.videoDownloadFragment = videoDownloadTab;
        videoDownloadTab.listener = this;
        pagerAdapter.fragments.add(videoDownloadTab);
        pagerAdapter.titles.add(VideoDownloadFragment.TITLE);
        SettingsFragment settingsTab = new SettingsFragment();
        this.settingsFragment = settingsTab;
        pagerAdapter.fragments.add(settingsTab);
        pagerAdapter.titles.add(SettingsFragment.TITLE);
        // A limit of 5 with five pages keeps every page alive while switching tabs, so the
        // fragment fields below stay attached.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
        this.bottomDownCountText = (TextView) findView(R.id.text_bottom_down_count);
        this.mainDownloadText = (TextView) findView(R.id.text_main_download);
        this.mainMenuLayout = (LinearLayout) findView(R.id.layout_main_menu);
        this.editModeLayout = (LinearLayout) findView(R.id.layout_edit_mode);
        this.doneButton = (Button) findView(R.id.button_done);
        this.doneButton.setOnClickListener(new DoneButtonClickListener(this));
        this.toastLayout = (ExpandLayout_frag) findView(R.id.layout_expend_toast);
        // The toast panel and, below, the ready panel start collapsed; the ready panel is also
        // GONE until setReadyPanelVisible(true).
        this.toastLayout.collapse(false);
        this.toastText = (TextView) findView(R.id.text_toast);
        this.readyDownloadLayout = (LinearLayout) findView(R.id.layout_ready_download);
        this.readyDownloadLayout.setVisibility(View.GONE);
        this.closeReadyButtonLayout = (LinearLayout) findView(R.id.button_close_ready_download);
        this.closeReadyButtonLayout.setOnClickListener(new CloseReadyClickListener(this));
        this.downloadReadyButton = (Button) findView(R.id.button_ready_download);
        this.downloadReadyButton.setOnClickListener(new ReadyDownloadClickListener(this));
        this.clearReadyButton = (Button) findView(R.id.button_clear_ready_download);
        this.clearReadyButton.setOnClickListener(new ClearReadyClickListener(this));
        this.readyExpandLayout = (ExpandLayout_frag) findView(R.id.layout_expend_ready_download);
        this.readyExpandLayout.collapse(false);
        this.readyDownloadList = (RecyclerView) findView(R.id.lv_ready_download);
        this.gridManager = new GridLayoutManager(this, 1);
        this.readyDownloadList.setLayoutManager(this.gridManager);
        // This list object is both the activity's readyItems and the adapter's data, so later
        // changes must mutate it and not replace it.
        this.readyItems = new ArrayList<>();
        this.readyAdapter = new ReadyDownloadAdapter(this, R.layout.item_ready_download_snptub, this.readyItems, new ReadyItemClickListener(this));
        this.readyAdapter.viewType = 2;
        // Multi-select starts on, but setReadyPanelVisible and onDownloadRequested reset it from
        // the item count.
        this.readyAdapter.setMultiSelect(true);
        this.readyDownloadList.setAdapter(this.readyAdapter);
        // Selecting tab 0 also sets currentTab, so back-key handling starts from the folder tab.
        selectTab(0);
        MediaLoader.loadInterstitialAd(this);
        // Request code 10003 is handled in onRequestPermissionsResult, which on a grant stores the
        // SIM country code in app.countryCode.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 10003);
        try {
            setupExitDialog();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // When a stored error code exists, it is reported to the error-log API with a region and
        // the code; message 10007 on the service handler is passed along with the request.
        if (!TextUtils.isEmpty(this.settings.getErrorCode())) {
            ServiceHandler handler = this.serviceHelper;
            Message message = Message.obtain(handler, 10007);
            Bundle data = new Bundle();
            data.putString("progressMessage", null);
            data.putBoolean("showErrorMessage", false);
            message.setData(data);
            if (!TextUtils.isEmpty(handler.settings.getErrorCode())) {
                HashMap<String, String> params = new HashMap<>();
                try {
                    String country = handler.app.countryCode;
                    // A null or empty country code is reported as "WW".
                    if (TextUtils.isEmpty(country)) {
                        country = "WW";
                    }
                    params.put("region", country);
                    params.put("errcode", handler.settings.getErrorCode());
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                new ApiRequest(handler, handler, message, 1, "http://api.videoapp.example/api/error/log", params, false).send();
            }
        }
        // A blocking progress dialog is shown for 1500 ms; after that an interstitial appears only
        // if it has already loaded, otherwise the dialog just closes.
        final ProgressDialog progressDialogA = ProgressDialog.show(this, "Loading Ads ", "Please wait...", true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialogA != null && progressDialogA.isShowing()) {
                    progressDialogA.dismiss();
                }
                if (MediaLoader.interstitialAd != null && MediaLoader.interstitialAd.isLoaded()) {
                    MediaLoader.interstitialAd.show();
                }
            }
        }, 1500);
    }

    /**
     * Takes the page count and titles from its two lists, but getItem returns the activity's
     * fragment fields by position, so the field order in getItem and the list order in onCreate
     * must agree.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be below the number of titles added, or the list lookup throws.
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // A missing fragment is rebuilt here and stored back in the activity field; the
            // downloads and video-download pages also get this activity as their listener again.
            // Positions beyond 4 return null.
            switch (position) {
                case 0:
                    if (MainAct.this.folderFragment == null) {
                        MainAct.this.folderFragment = new FolderFragment();

                    }
                    return MainAct.this.folderFragment;
                case 1:
                    if (MainAct.this.allVideoFragment == null) {
                        MainAct.this.allVideoFragment = new AllVideoFragment();

                    }
                    return MainAct.this.allVideoFragment;
                case 2:
                    if (MainAct.this.downloadsFragment == null) {
                        MainAct.this.downloadsFragment = new DownloadsFragment();
                        MainAct.this.downloadsFragment.listener = MainAct.this;

                    }
                    return MainAct.this.downloadsFragment;
                case 3:
                    if (MainAct.this.videoDownloadFragment == null) {
                        MainAct.this.videoDownloadFragment = new VideoDownloadFragment();
                        MainAct.this.videoDownloadFragment.listener = MainAct.this;

                    }
                    return MainAct.this.videoDownloadFragment;
                case 4:
                    if (MainAct.this.settingsFragment == null) {
                        MainAct.this.settingsFragment = new SettingsFragment();

                    }
                    return MainAct.this.settingsFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * Detaches this activity from the shared download manager and the network monitor so neither
     * calls into a destroyed activity, then goes through the queued download requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.downloadManager.listeners.remove(downloadListener);
        // The monitor's listener is cleared only if it still points here, so a newer activity that
        // has already registered keeps its registration.
        if (this.helper.listener == this) {
            this.helper.listener = null;
        }
        // Cancel every queued download request.
        c.c.f.b_2 queue = c.c.f.b_2.a();
        for (Map.Entry<Integer, c.c.g.b_2> entry : queue.a.entrySet()) {
            c.c.g.b_2 request = entry.getValue();
            if (request != null) {
                request.b = c.c.c_2.CANCELLED;
                ((c.c.d.b_2) c.c.d.a_2.a().a).b.execute(new c.c.g.a_2(request));
                String tempPath = z.a(request.dirPath, request.fileName);
                ((c.c.d.b_2) c.c.d.a_2.a().a).a.execute(new c.c.h.a_2(entry.getKey(), tempPath));
                queue.a.remove(entry.getKey());
            }
        }
    }

    /**
     * Called by a fragment through its listener interface to open the ready panel.
     */
    @Override
    public void showReadyPanel() {
        setReadyPanelVisible(true);
    }

    /**
     * Swaps the bottom menu for the edit-mode bar; the back key on tab 2 reverses this.
     */
    @Override
    public void setEditMode(boolean editMode) {
        this.editModeLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        this.mainMenuLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this.app, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the hardware key.
        onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    /**
     * Returns true for every key code, so no key reaches the default handling and back never
     * finishes the activity here; leaving goes through the exit dialog's positive button. The
     * event argument is never read, which lets onBackPressed pass null.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // The music stream steps with the system volume UI shown, within the range 0 to the
        // maximum.
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // On tab 2, back closes things in this order: the ready panel, edit mode, the
                // downloads menu, then one step of browser history (closing the browser when there
                // is none left), and with nothing open it shows the exit dialog. Tab 0 pops its
                // back stack or shows the exit dialog; tab 1 closes an open search or goes to tab
                // 0; tabs 3 and 4 go to tab 0.
                if (currentTab != 2) {
                    if (currentTab != 0) {
                        if (currentTab == 3) {
                            selectTab(0);
                            break;
                        } else if (currentTab != 1) {
                            selectTab(0);
                            break;
                        } else if (AllVideoFragment.searchOpened) {
                            AllVideoFragment.searchView.setQuery("", false);
                            AllVideoFragment.searchView.clearFocus();
                            AllVideoFragment.searchView.setIconified(true);
                            break;
                        } else {
                            selectTab(0);
                            break;
                        }
                    } else {
                        // On tab 0, the back stack is popped while it holds an entry, such as an
                        // open folder. Otherwise the exit dialog opens.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                            break;
                        } else {
                            try {
                                // If setupExitDialog left no dialog, back on tab 0 does nothing.
                                if (this.exitDialog == null) {
                                    break;
                                } else {
                                    this.exitDialog.show();
                                    break;
                                }
                            } catch (Exception e2) {
                                break;
                            }
                        }
                    }
                } else if (this.readyDownloadLayout != null && this.readyDownloadLayout.getVisibility() == View.VISIBLE) {
                    setReadyPanelVisible(false);
                    break;
                } else if (this.editModeLayout == null || this.editModeLayout.getVisibility() != View.VISIBLE) {
                    if (this.downloadsFragment != null) {
                        DownloadsFragment downloads = this.downloadsFragment;
                        if (downloads.menuLayout == null || downloads.menuLayout.getVisibility() != View.VISIBLE) {
                            if (downloads.browserLayout == null || downloads.browserLayout.getVisibility() != View.VISIBLE) {
                                // Neither the menu nor the browser is showing, so handled is set
                                // to false and the code falls through to the exit dialog below.
                                handled = false;
                            } else if (downloads.browser != null && !downloads.browser.goBack()) {
                                downloads.showBrowser(false);
                            }
                        } else {
                            downloads.showMenu(false);
                        }
                        if (handled) {
                            break;
                        }
                    }

                    try {
                        if (this.exitDialog == null) {
                            break;
                        } else {
                            this.exitDialog.show();
                            break;
                        }
                    } catch (Exception e3) {
                        break;
                    }
                } else {
                    // Leaving edit mode restores the bottom menu and tells the downloads page to
                    // leave its own edit mode.
                    this.editModeLayout.setVisibility(View.GONE);
                    this.mainMenuLayout.setVisibility(View.VISIBLE);
                    if (this.downloadsFragment != null) {
                        this.downloadsFragment.setEditMode(false);
                        break;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys move the music stream by one step and stop at the ends: with a
                // maximum of 15 and a current level of 15, up does nothing, and at level 0 down
                // does nothing.
                if (currentVolume <= 0) {
                    break;
                } else {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                    break;
                }
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (currentVolume >= maxVolume) {
                    break;
                } else {
                    this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                    break;
                }
        }
        return true;
    }

    /**
     * Only the first result is checked for each request code. A denial shows a toast; the action
     * that asked for the permission is not repeated after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10002:
                // 10002 is the storage request made in onDownloadRequested. The download is not
                // retried after a grant.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "NEED PERMISSION CHECK", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 10003:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "NEED PERMISSION CHECK", Toast.LENGTH_SHORT).show();
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // The SIM country ISO may be empty, in which case the error report in onCreate
                    // falls back to "WW".
                    this.app.countryCode = telephonyManager.getSimCountryIso();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        // The badge is refreshed on each resume, so counts that changed while the activity was in
        // the background are shown.
        updateDownloadBadge();
        if (Build.VERSION.SDK_INT >= 24) {
            getResources().getConfiguration().getLocales().get(0).getLanguage();
            getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            getResources().getConfiguration().locale.getLanguage();
            getResources().getConfiguration().locale.getCountry();
        }
        Intent intent = getIntent();
        // When the activity was opened with shared text, the downloads page is refreshed and shown
        // on tab 2.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("android.intent.extra.TEXT"))) {
            if (this.downloadsFragment != null) {
                this.downloadsFragment.onResume();
            }

            selectTab(2);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the exit dialog once, from onCreate. Loading the native ad has its own try so that an
     * ad failure still leaves both buttons wired. The negative button only dismisses; the positive
     * one dismisses and calls finishAffinity, which finishes this activity and those below it in
     * the same task. Any other failure is swallowed, and exitDialog may then be null or unwired.
     */
    public final void setupExitDialog() {
        try {
            this.exitDialog = new Dialog(this, R.style.AppTheme);
            this.exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app_snptub, null);
            this.exitDialog.setContentView(dialogView);
            try {
                this.exitAdText = dialogView.findViewById(R.id.exit_big_native_txt);
                this.exitAdLayout = dialogView.findViewById(R.id.google_exit_big_native);
                // The loaded native ad and any load failure are delivered to the two listeners,
                // which receive this activity and so can reach exitAdLayout and exitAdText.
                AdLoader.Builder builder = new AdLoader.Builder(this, MediaLoader.nativeAdUnitId);
                builder.forUnifiedNativeAd(new ExitNativeAdLoadedListener(this));
                builder.withAdListener(new ExitAdListener(this)).build().loadAd(new AdRequest.Builder().build());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.exitDialog.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAct.this.exitDialog.dismiss();
                }
            });
            this.exitDialog.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainAct.this.exitDialog.dismiss();
                    MainAct.this.finishAffinity();
                }
            });
        } catch (Exception e3) {
        }
    }

    /**
     * The badge shows the count of new downloads while "set_use_notification" is on (its default),
     * otherwise the total count; it is hidden at zero. Its background is one of the first 16
     * entries of down_count_bg, picked at random, so its colour can change on every refresh.
     */
    public void updateDownloadBadge() {
        if (this.bottomDownCountText != null) {
            int downCount = DownloadStore.getTotalCount();
            if (this.settings.prefs.getBoolean("set_use_notification", true)) {
                downCount = DownloadStore.getNewCount();
            }
            this.bottomDownCountText.setText(String.valueOf(downCount));
            this.bottomDownCountText.setVisibility(downCount > 0 ? View.VISIBLE : View.GONE);
            TypedArray backgrounds = getResources().obtainTypedArray(R.array.down_count_bg);
            this.bottomDownCountText.setBackgroundResource(backgrounds.getResourceId(new Random().nextInt(16), 0));
            backgrounds.recycle();
        }
    }

    /**
     * Without storage permission nothing is queued: the user is sent to a settings dialog or asked
     * for permission (code 10002), and the URL is not kept for later. With permission, a URL is
     * taken only if it is non-empty, does not contain "youtube" in any case, differs from lastUrl,
     * gives a guessable file name and was not taken before.
     */
    @Override
    public void onDownloadRequested(boolean cellularChecked, String referer, String url) {

        boolean granted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)) {
            granted = true;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (DialogUtils.findDialog(getSupportFragmentManager(), MessageDialog.TAG) == null) {
                MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                dialog.setMessage(AppStrings.get(R.string.app_name) + " needs permission.\nGo to Settings > Permissions, then allow the following permissions and try again:");
                dialog.setPositiveText("Settings");
                dialog.positiveListener = new OpenSettingsClickListener(this);
                dialog.setNegativeText("cancel");
                DialogUtils.showDialog(getSupportFragmentManager(), dialog);
            }
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 10002);
        }
        if (granted && url != null && !TextUtils.isEmpty(url) && !url.matches("(?i).*youtube.*") && !this.lastUrl.equalsIgnoreCase(url) && !TextUtils.isEmpty(URLUtil.guessFileName(url, "https", "/mp4")) && !this.processedUrls.contains(url)) {
            this.processedUrls.add(url);
            String guessedfilename = url;
            // The byte-range tail is cut so that segment requests of one video reduce to the same
            // URL: "...?id=7&bytestart=0&byteend=999" becomes "...?id=7".
            if (url.contains("&bytestart=")) {
                guessedfilename = url.substring(0, url.indexOf("&bytestart="));
            }
            this.lastUrl = guessedfilename;
            // The stored file name does not depend on the URL: it is "VDP_" plus the current time
            // in milliseconds, and the extension chosen below is appended to it.
            guessedfilename = "VDP_" + System.currentTimeMillis();
            // Pick the file extension from the media URL.
            String extension = "";
            // The first pattern that matches wins, so a URL containing both "mp4" and "mp3" gets
            // ".mp4". In these patterns "." matches any character, so "xmp4" matches as well as
            // ".mp4"; a URL matching none of them gets ".mp4".
            if (this.lastUrl.matches(".*.3gp.*")) {
                extension = ".3gp";
            } else if (this.lastUrl.matches(".*.mp4.*")) {
                extension = ".mp4";
            } else if (this.lastUrl.matches(".*.flac.*")) {
                extension = ".flac";
            } else if (this.lastUrl.matches(".*.ogg.*")) {
                extension = ".ogg";
            } else if (this.lastUrl.matches(".*.wma.*")) {
                extension = ".wma";
            } else if (this.lastUrl.matches(".*.ape.*")) {
                extension = ".ape";
            } else if (this.lastUrl.matches(".*.avi.*")) {
                extension = ".avi";
            } else if (this.lastUrl.matches(".*.mp3.*")) {
                extension = ".mp3";
            } else if (this.lastUrl.matches(".*.wmv.*")) {
                extension = ".wmv";
            } else if (this.lastUrl.matches(".*.wma.*")) {
                extension = ".wma";
            } else if (this.lastUrl.matches(".*.mpg.*")) {
                extension = ".mpg";
            } else if (this.lastUrl.matches(".*.flv.*")) {
                extension = ".flv";
            } else if (this.lastUrl.matches(".*.mkv.*")) {
                extension = ".mkv";
            } else if (this.lastUrl.matches(".*.swf.*")) {
                extension = ".swf";
            } else if (this.lastUrl.matches(".*.mov.*")) {
                extension = ".mov";
            } else {
                extension = ".mp4";
            }
            Bitmap bm = null;
            long time = 0;
            // The media is probed on the calling thread: one frame near 2 microseconds, which is
            // about the start, and the duration in milliseconds. Any failure leaves no frame and a
            // duration of 0.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Map<String, String> headers = new HashMap<>();

            try {
                retriever.setDataSource(this.lastUrl, headers);
                bm = retriever.getFrameAtTime(2, MediaMetadataRetriever.OPTION_CLOSEST);
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                time = TextUtils.isEmpty(durationText) ? 0 : Long.parseLong(durationText);
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                bm = null;
                time = 0;
                try {
                    retriever.release();
                } catch (Exception e2) {
                }
            }
            // Without a frame the item is dropped, but the URL stays in processedUrls and lastUrl,
            // so the same URL is not offered again.
            if (bm != null) {
                final int timeFilter = settings.prefs.getInt("set_use_time_filtering", 0);
                // The preference counts in 15-second steps: a value of 2 needs at least 30000 ms,
                // so a 25000 ms clip is dropped. A value of 0 or less turns the filter off; a clip
                // whose duration could not be read counts as 0 and is dropped whenever the filter
                // is on.
                if (timeFilter <= 0 || time >= timeFilter * 15 * 1000) {
                    final DownItem_snptub item = new DownItem_snptub();
                    // Only fbcdn.net URLs take duration and thumbnail from this probe;
                    // MetadataLoadTask skips the probe for them and fills these values for every
                    // other URL.
                    if (url.contains("fbcdn.net")) {
                        item.duration = time;
                        item.thumbnail = d_2.a(bm);
                    }
                    // The id is a random UUID with its dashes removed and upper-cased, 32
                    // characters; onPostExecute matches it ignoring case.
                    item.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                    item.url = this.lastUrl;
                    item.referer = referer;
                    item.fileName = guessedfilename + extension;
                    item.status = DownItem_snptub.STATUS_READY;

                    item.setCurrentBytes(0L);

                    // The download directory string is joined to the file name directly, so it has
                    // to end with a separator already.
                    item.tempPath = StoragePaths.getDownloadDir(this.app.getApplicationContext()) + item.fileName + ".download";
                    String itemFileName = item.fileName;
                    String baseName = "";
                    // The base name is the file name without its directory and last extension:
                    // "VDP_123.mp4" gives "VDP_123", so thumbnailPath becomes the directory plus
                    // ".VDP_123.thumbnail", a dot file that file browsers usually hide.
                    if (!TextUtils.isEmpty(itemFileName)) {
                        int pos = itemFileName.lastIndexOf(File.separator);
                        int dotPos = itemFileName.lastIndexOf(".");
                        if (dotPos < 0) {
                            baseName = itemFileName.substring(pos + 1);
                        } else {
                            baseName = itemFileName.substring(pos + 1, dotPos);
                        }

                    }
                    item.thumbnailPath = StoragePaths.getDownloadDir(this.app.getApplicationContext()) + "." + baseName + ".thumbnail";
                    this.readyItems.add(item);
                    // With the panel open, the new row is added and the list scrolls 300 ms later,
                    // once the row exists; with it closed, only multi-select is updated, from the
                    // count including the new item.
                    if (this.readyExpandLayout.expanded) {
                        this.readyAdapter.addItem(item);
                        this.readyDownloadList.postDelayed(new ReadyListScrollRunnable(this), 300);
                    } else if (this.readyItems.size() > 1) {
                        this.readyAdapter.setMultiSelect(true);
                    } else {
                        this.readyAdapter.setMultiSelect(false);
                    }
                    if (this.downloadsFragment != null) {
                        this.downloadsFragment.setHasReadyItems(true);
                    }

                    // Size, and for non-fbcdn URLs duration and thumbnail, are filled in off the
                    // main thread and merged back by id in onPostExecute.
                    new MetadataLoadTask().execute(item);
                }
            }

        }
    }

    /**
     * A single ready item is started at once without needing a selection. With several, only the
     * items selected in the adapter are started, and an empty selection only shows a toast. Each
     * item is inserted into DownloadStore and started by the id found back in the store.
     */
    public void onDownloadReadyClick(View view) {
        if (this.readyItems != null && this.readyItems.size() >= 1) {
            if (this.readyItems.size() == 1) {
                DownItem_snptub item = this.readyItems.get(0);
                if (item != null) {
                    DownloadStore.insert(item);
                    this.downloadManager.start(DownloadStore.findById(item.id).id);
                    this.readyItems.clear();
                    this.readyAdapter.notifyDataSetChanged();
                    updateDownloadBadge();
                    setReadyPanelVisible(false);
                    if (this.downloadsFragment != null) {
                        this.downloadsFragment.setHasReadyItems(false);
                        return;
                    }
                    return;
                }
                return;
            }
            BaseDownloadAdapter adapter = this.readyAdapter;
            if (adapter == null) {
                return;
            }
            if (adapter.selectedItems == null || adapter.selectedItems.size() <= 0) {
                Toast.makeText(app, "Please select the videos to download.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Started items leave readyItems, while unselected ones stay there; the panel is
            // hidden in either case.
            for (DownItem_snptub info : this.readyAdapter.selectedItems) {
                if (info != null) {
                    this.readyItems.remove(info);
                    DownloadStore.insert(info);
                    this.downloadManager.start(DownloadStore.findById(info.id).id);
                }
            }

            updateDownloadBadge();
            setReadyPanelVisible(false);
            // The downloads page is told there are no ready items only once the list is empty.
            if (this.readyItems.size() > 0) {
                return;
            }
            if (this.downloadsFragment != null) {
                this.downloadsFragment.setHasReadyItems(false);
            }
        }

    }

    /**
     * Unlike clearReadyDownloads, this leaves processedUrls and lastUrl as they are, so the
     * cleared URLs are still rejected if they are offered again.
     */
    public void onClearReadyClick(View view) {
        if (this.readyItems != null) {
            this.readyItems.clear();
        }
        this.readyAdapter.notifyDataSetChanged();
        setReadyPanelVisible(false);
        if (this.downloadsFragment != null) {
            this.downloadsFragment.setHasReadyItems(false);
        }
    }

    /**
     * Lets callers that hold only a MainAct reference, such as the click listeners created in
     * onCreate, open or close the panel.
     */
    public static void setReadyPanelVisible(MainAct act, boolean isVisible) {
        act.setReadyPanelVisible(isVisible);
    }

    /**
     * Fills in metadata for one ready item off the main thread; onPostExecute copies the results
     * into the matching entry of readyItems on the main thread.
     */
    public class MetadataLoadTask extends AsyncTask<DownItem_snptub, Integer, DownItem_snptub> {

        @Override
        public DownItem_snptub doInBackground(DownItem_snptub... downloadInfos) {
            final DownItem_snptub item = downloadInfos[0];
            // Ask the server for the file size with a HEAD request.
            if (!TextUtils.isEmpty(item.url)) {
                // A HEAD request with one-second connect and read timeouts reads the size; if the
                // server gives no length, or the request fails, fileSize stays -1.
                HttpURLConnection conn = null;
                URL url = null;
                long contentLength = -1;
                try {
                    url = new URL(item.url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    conn.setRequestMethod("HEAD");
                    contentLength = conn.getContentLength();
                    conn.disconnect();
                } catch (Exception e2) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Throwable th) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    throw th;
                }
                item.fileSize = contentLength;
            }
            // fbcdn.net items already got duration and thumbnail in onDownloadRequested, so they
            // are returned with only the size updated.
            if (!item.url.contains("fbcdn.net")) {
                Bitmap bm = null;
                long time = 0;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Map<String, String> headers = new HashMap<>();

                try {
                    retriever.setDataSource(item.url, headers);
                    bm = retriever.getFrameAtTime(2, MediaMetadataRetriever.OPTION_CLOSEST);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // An empty duration returns null, and onPostExecute then ignores the result,
                    // so the size fetched above is not copied back either.
                    if (TextUtils.isEmpty(duration)) {
                        retriever.release();
                        return null;
                    }
                    time = Long.parseLong(duration);
                    item.duration = time;
                    retriever.release();
                } catch (Exception e3) {
                    // After a probe failure the item is still returned, so the size read earlier
                    // is applied.
                    try {
                        retriever.release();
                    } catch (Exception e4) {
                    }
                    return item;
                } catch (Throwable th2) {
                    try {
                        retriever.release();
                    } catch (Exception e4) {
                    }
                    throw th2;
                }
                if (bm != null) {
                    item.thumbnail = d_2.a(bm);
                }
                return item;
            }
            return item;
        }

        @Override
        public void onPostExecute(DownItem_snptub info) {
            // If the item has already been started or cleared, no id matches and nothing happens;
            // otherwise only the first match is updated and its row redrawn.
            if (info != null) {
                for (int index = 0; index < MainAct.this.readyItems.size(); index++) {
                    if (info.id.equalsIgnoreCase(MainAct.this.readyItems.get(index).id)) {
                        MainAct.this.readyItems.get(index).thumbnail = info.thumbnail;
                        MainAct.this.readyItems.get(index).duration = info.duration;
                        MainAct.this.readyItems.get(index).fileSize = info.fileSize;
                        MainAct.this.readyAdapter.refreshItem(index);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh rate dialog on each call and wires its now and never buttons. While
     * "rateFlag" is on (its default), the dialog is shown one second later through
     * ShowRateDialogRunnable. Any failure is swallowed.
     */
    public static void showRateDialog(final MainAct activity) {
        try {
            final Dialog rateDialog = new Dialog(activity, R.style.CustomeDialogTheme);
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rateDialog.setContentView(R.layout.dialog_rate_snptub);
            ((RatingBar) rateDialog.findViewById(R.id.rate_now)).setNumStars(5);
            TextView tvNow = rateDialog.findViewById(R.id.tv_now);
            TextView tvNever = rateDialog.findViewById(R.id.tv_never);
            tvNow.setOnClickListener(new RateNowClickListener(activity, rateDialog));
            tvNever.setOnClickListener(new RateNeverClickListener(activity, rateDialog));
            // The rate dialog is shown on every second call while rating is still enabled.
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rateFlag", true)) {
                // With both flags at their default of true, the first call shows the dialog and
                // sets "rateHalfFlag" to false, the second sets it back to true without showing
                // anything, and the third shows the dialog again.
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rateHalfFlag", true)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putBoolean("rateHalfFlag", false);
                    editor.commit();
                    new Handler().postDelayed(new ShowRateDialogRunnable(activity, rateDialog), 1000);
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("rateHalfFlag", true);
                editor.commit();

            }
        } catch (Exception e2) {
        }
    }
}
