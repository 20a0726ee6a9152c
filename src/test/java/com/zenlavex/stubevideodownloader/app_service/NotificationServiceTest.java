/*
 * Covers NotificationService_snptub's background playback under Robolectric. handOver plays a path
 * in VideoPlayAct, makes the user leave it, and starts the service with the intent that the player
 * started. send() then delivers control actions as further start commands and idles the looper.
 * Every source is reported as 60 seconds long, and setUp gives a three-item playlist for the skip
 * tests. The store singleton is cleared in setUp so each test starts from an empty store.
 */
package com.zenlavex.stubevideodownloader.app_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.MediaLoader;
import app.media.MediaLoaderTest;
import app.media.stub.MediaProviderStub;
import app.video.core.util.StoragePaths;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.MainAct;
import com.zenlavex.stubevideodownloader.act.VideoPlayAct;
import com.zenlavex.stubevideodownloader.app_data.DataStore_snptub;

import common.player.audio.control.EqualizerHelper;
import common.player.audio.control.PlaybackSettings;
import common.player.audio.library.PlaylistNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationServiceTest.PlayerShadow.class)
public class NotificationServiceTest {

    /** The framework's getPlaybackParams is native and gives null here. */
    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        @Implementation
        protected PlaybackParams getPlaybackParams() {
            // A fresh PlaybackParams gives the service a non-null value to read.
            return new PlaybackParams();
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    ServiceController<NotificationService_snptub> controller;
    NotificationService_snptub service;

    @Before
    public void setUp() {
        // The store singleton would otherwise carry over from an earlier test's application.
        DataStore_snptub.instance = null;
        // Every data source reports a duration of 60,000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaylistNavigator.setPlaylist(app, Arrays.asList("/v/a.mp4", "/v/b.mp4", "/v/c.mp4"));
    }

    /**
     * The player's "duration" extra carries the start offset in milliseconds, and "position" is
     * the index in a list of "count" items.
     */
    Intent handOver(String path, int offset, int position) {
        return handOver(new Intent(app, VideoPlayAct.class).putExtra("AudioPath", path).putExtra("duration", offset)
                .putExtra("position", position).putExtra("count", 3).putExtra("isFromOtherApp", false));
    }

    /** Plays through VideoPlayAct, leaves it, and starts the service with what the player sent. */
    Intent handOver(Intent player) {
        // The player must have opened the requested path before it is left.
        ActivityController<VideoPlayAct> playerController = Robolectric.buildActivity(VideoPlayAct.class, player).setup();
        assertEquals(player.getStringExtra("AudioPath"), shadowOf(playerController.get().videoView).getVideoPath());
        playerController.userLeaving();
        assertTrue(playerController.get().isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the intent that the player started and gets start id 1. send()
        // uses id 2 for later commands.
        controller = Robolectric.buildService(NotificationService_snptub.class, started).create().startCommand(0, 1);
        service = controller.get();
        return started;
    }

    void send(String action) {
        // Each action reuses the same controller, so it reaches the service instance already
        // created.
        controller.withIntent(new Intent(app, NotificationService_snptub.class).setAction(action)).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePlayerHandsItsPlaceToTheServiceWhichPlaysFromThereAndTogglesPause() {
        Intent started = handOver("/v/b.mp4", 5000, 1);
        // The player passes its path, offset, a speed of 1.0, its position, the count and the
        // other-app flag to the service.
        assertEquals("action.startforeground /v/b.mp4 5000 1.0 1 3 false", started.getAction() + " "
                + started.getStringExtra("audioPath") + " " + started.getIntExtra("Duration", 0) + " "
                + started.getFloatExtra("Speed", 0) + " " + started.getIntExtra("position", 0) + " "
                + started.getIntExtra("count", 0) + " " + started.getBooleanExtra("isFromOtherApp", true));

        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(5000, service.mediaPlayer.getCurrentPosition());
        // The service runs in the foreground with notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        // action.play toggles: it pauses when playing and resumes when paused.
        send("action.play");
        assertFalse(service.mediaPlayer.isPlaying());
        send("action.play");
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void repeatCyclesOffOneAllAndOnlyModeOneLoops() {
        handOver("/v/a.mp4", 0, 0);
        PlaybackSettings settings = new PlaybackSettings(app);
        // Each repeat action moves through modes 1, 2 and 0 in turn, and the player loops only in
        // mode 1.
        for (int mode : new int[]{1, 2, 0}) {
            send("action.repeat");
            assertEquals(mode, settings.getRepeatMode());
            assertEquals(mode == 1, service.mediaPlayer.isLooping());
        }
    }

    @Test
    public void skipsStayWithinTheList() {
        handOver("/v/a.mp4", 0, 0);
        // Backward from the first item stays at index 0.
        send("action.jumpBackward");
        assertEquals(0, (int) service.position);
        // Three forward steps from index 0 stop at the last index, 2.
        for (int i = 0; i < 3; i++) {
            send("action.jumpForward");
        }
        assertEquals(2, (int) service.position);
        assertEquals("/v/c.mp4", shadowOf(service.mediaPlayer).getSourceUri().getPath());
        assertTrue(service.mediaPlayer.isPlaying());
        send("action.jumpBackward");
        assertEquals("/v/b.mp4", service.mediaPath);
    }

    @Test
    public void nextAfterPlayingFromTab3PlaysTheNextDownloadedVideo() throws Exception {
        // Two 16,000-byte files go into the download folder and into the media provider, new.mp4
        // first.
        Robolectric.setupContentProvider(MediaProviderStub.class, "media");
        shadowOf(app).grantPermissions(MainAct.storagePermissions);
        String[] paths = {StoragePaths.getDownloadDir(app) + "new.mp4", StoragePaths.getDownloadDir(app) + "old.mp4"};
        for (int i = 0; i < 2; i++) {
            new File(paths[i]).getParentFile().mkdirs();
            Files.write(new File(paths[i]).toPath(), new byte[16000]);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaProviderStub.video(paths[i], MediaLoader.appFolderName, 2 - i, 16000));
        }
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.downloadLayout.performClick();
        ListView list = act.videoDownloadFragment.videoList;
        MediaLoaderTest.await(() -> list.getAdapter().getCount() == 2);
        // Playing Tab 3's first row and skipping forward reaches old.mp4, the second download. The
        // service follows that list, not the /v playlist set in setUp.
        list.performItemClick(null, 0, 0);
        handOver(shadowOf(act).getNextStartedActivity());
        send("action.jumpForward");
        assertEquals(paths[1], service.mediaPath);
    }

    @Test
    public void aBoostSetOnTheSettingsTabIsAppliedToTheNextTrackOnly() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        act.settingLayout.performClick();
        ((SeekBar) act.settingsFragment.findView(R.id.seek_boost)).setProgress(3);
        assertEquals("Volume boost for the next track: 3", ((TextView) act.settingsFragment.findView(R.id.text_boost)).getText().toString());

        handOver("/v/a.mp4", 0, 0);
        assertEquals(600, EqualizerHelper.loudnessEnhancer.getTargetGain(), 0);
        // Moving to another track clears the enhancer, and a later handover gets none either, so
        // the boost applies to one track only.
        send("action.jumpForward");
        assertNull(EqualizerHelper.loudnessEnhancer);
        handOver("/v/a.mp4", 0, 0);
        assertNull(EqualizerHelper.loudnessEnhancer);
    }

    @Test
    public void aFileThePlayerCannotOpenStopsTheService() {
        // Setting this file as the data source throws IOException, so the service drops its player
        // and stops itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(new File("/v/bad.mp4"))), new IOException("unreadable"));
        handOver("/v/bad.mp4", 0, 0);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void resumeReopensTheVideoWhereTheSoundWasAndCloseStops() {
        handOver("/v/c.mp4", 5000, 2);
        // two seconds played, then paused
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        send("action.play");
        send("action.videoresume");
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayAct.class.getName(), video.getComponent().getClassName());
        // The reopened player gets the paused position, 7,000 ms, with the same list index and
        // count.
        assertEquals("/v/c.mp4 7000 2 3", video.getStringExtra("AudioPath") + " " + video.getIntExtra("duration", 0)
                + " " + video.getIntExtra("position", 0) + " " + video.getIntExtra("count", 0));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, video.getFlags());
        assertTrue(shadowOf(service).isStoppedBySelf());

        handOver("/v/a.mp4", 0, 0);
        // Closing sets closedByUser before the service stops itself.
        send("action.closeforeground");
        assertTrue(service.closedByUser);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void focusLossAndNoisyOutputPause() {
        handOver("/v/a.mp4", 0, 0);
        // A permanent focus loss pauses playback, and action.play resumes it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.mediaPlayer.isPlaying());
        send("action.play");
        assertTrue(service.mediaPlayer.isPlaying());

        // The audio-becoming-noisy broadcast also pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(service.mediaPlayer.isPlaying());
    }
}
