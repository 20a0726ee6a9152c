package com.zenlavex.stubevideodownloader.app_service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import common.media.ui.time.format.DurationFormatter;
import common.player.audio.control.EqualizerHelper;
import common.player.audio.control.PlaybackSettings;
import common.player.audio.library.PlaylistNavigator;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.act.VideoPlayAct;

import java.io.File;

/**
 * Foreground service that plays one audio file at a time from a playlist and shows play, repeat,
 * skip and close controls in an ongoing notification. All commands arrive as intent actions
 * through onStartCommand.
 */
public class NotificationService_snptub extends Service  implements AudioManager.OnAudioFocusChangeListener{

    public MediaPlayer mediaPlayer;
    public String mediaPath;
    public int duration;
    public PlaybackSettings playbackSettings;
    public Integer position = 0;
    public PlaylistNavigator playlist;
    public float speed;
    public int trackCount;
    public Boolean fromOtherApp;
    public Boolean completed, resumeOnFocusGain = false, closedByUser = false;
    public Notification notification;
    // AudioFocus
    public AudioManager audioManager;
    public Boolean hasAudioFocus = true;

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Focus callbacks can arrive before a player exists or after it is released.
        if (mediaPlayer == null) return;
        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_LOSS:
                hasAudioFocus = false;
                // After a permanent loss, focus is abandoned and hasAudioFocus stays false.
                // "action.play" then requests focus again before it resumes.
                if (mediaPlayer.isPlaying() && !completed) {
                    pausePlayback();
                    // Playback resumes on the next focus gain only if this loss interrupted it. A
                    // track the user had paused stays paused.
                    resumeOnFocusGain = true;
                }
                audioManager.abandonAudioFocus(this);
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // Restores full volume after ducking to 0.1.
                mediaPlayer.setVolume(1.0f, 1.0f);
                if (!mediaPlayer.isPlaying() && resumeOnFocusGain) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        refreshNotification();
                    }
                    resumeOnFocusGain = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer.isPlaying() && !completed) {
                    pausePlayback();
                    resumeOnFocusGain = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer.isPlaying() && !completed)
                    mediaPlayer.setVolume(0.1f, 0.1f);
                break;

        }

    }

    // Pause playback when audio output becomes noisy
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() != null && intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    pausePlayback();

            }

        }
    };


    // Lifecycle methods
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only and cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent.getAction() != null) {

            if (intent.getAction().equals("action.startforeground")) {

                // A second start command while a player exists releases the old player before a
                // new one is created below. Settings, focus and the noisy receiver are set up only
                // when there was no player, so the receiver is never registered twice.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    stopForeground(true);
                } else {
                    // Get playback settings
                    playbackSettings = new PlaybackSettings(this);

                    // Request audio focus
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    try {
                        if (audioManager != null) {
                            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }
                        hasAudioFocus = true;
                    }catch (Exception e){

                    }

                    // AUDIO_NOISY broadcast
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                    registerReceiver(noisyReceiver, filter);

                }
                // Read playback parameters from the intent

                mediaPath = intent.getStringExtra("audioPath");
                duration = intent.getIntExtra("Duration", 0);
                speed = intent.getFloatExtra("Speed", 1.0f);
                position = intent.getIntExtra("position", 0);
                trackCount = intent.getIntExtra("count", 0);
                fromOtherApp = intent.getBooleanExtra("isFromOtherApp", false);
                playlist = new PlaylistNavigator(this);

                mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(mediaPath)));
                // create() gives null for a file the player cannot open.
                if (mediaPlayer == null) {
                    shutdown();
                    return START_NOT_STICKY;
                }
                int audioSessionId = mediaPlayer.getAudioSessionId();

                if (playbackSettings.isEqualizerEnabled())
                    EqualizerHelper.attachEqualizer(audioSessionId, this);

                if (playbackSettings.getBoostLevel() > 0) {
                    // The stored level is doubled before it is applied. For example, a level of 3
                    // is applied as 6.
                    EqualizerHelper.applyBoost(audioSessionId, playbackSettings.getBoostLevel() * 2);
                    // -1 marks that the boost has been applied. skipTrack checks for this value to
                    // reset the boost once and then sets it to -2, so the boost lasts only for the
                    // track it was applied to.
                    playbackSettings.setBoostLevel(-1);
                }

                // completed must not be null before the focus callbacks or the completion listener
                // read it.
                completed = false;

                // The "Duration" extra is a start offset in milliseconds, not a length. The player
                // resumes from there. "action.videoresume" passes the current position back under
                // "duration", so video and audio playback continue from the same point.
                mediaPlayer.seekTo(duration);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                    playbackParams = playbackParams.setSpeed(speed);
                    mediaPlayer.setPlaybackParams(playbackParams);
                }


                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                        mediaPlayer.setLooping(playbackSettings.getRepeatMode() == 1);

                        refreshNotification();
                    }
                });

            } else if (intent.getAction().equals("action.play")) {

                if (mediaPlayer != null) {

                    if (!hasAudioFocus) {

                        try {
                            if (audioManager != null) {
                                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                            }
                            hasAudioFocus = true;
                        }catch (Exception e){

                        }
                    }

                    // Toggle play/pause
                    completed = false;
                    if (mediaPlayer.isPlaying()) {

                        pausePlayback();

                    } else {

                        mediaPlayer.start();
                        refreshNotification();
                    }

                } else {

                    shutdown();

                }

            } else if (intent.getAction().equals("action.repeat")) {

                if (mediaPlayer != null) {


                    // Repeat cycles 0 (off), then 1 (loop this track), then 2 (play through the
                    // list), then back to 0. Looping is on only in mode 1.
                    if (playbackSettings.getRepeatMode() == 0) {

                        playbackSettings.setRepeatMode(1);
                        mediaPlayer.setLooping(true);

                    } else if (playbackSettings.getRepeatMode() == 1) {

                        playbackSettings.setRepeatMode(2);
                        mediaPlayer.setLooping(false);

                    } else {

                        playbackSettings.setRepeatMode(0);

                    }

                    // Update notification

                    refreshNotification();

                } else {

                    shutdown();

                }


            } else if (intent.getAction().equals("action.jumpForward")) {

                this.skipTrack(true);

            } else if (intent.getAction().equals("action.jumpBackward")) {

                this.skipTrack(false);

            } else if (intent.getAction().equals("action.stopforeground")) {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();

                    mediaPlayer.release();
                }

                audioManager.abandonAudioFocus(this);

                shutdown();

            } else if (intent.getAction().equals("action.closeforeground")) {
                closedByUser = true;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();

                    mediaPlayer.release();
                }

                shutdown();

            } else if (intent.getAction().equals("action.videoresume")) {

                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // Switching to the video screen happens only when the device is unlocked. While it
                // is locked, this command is ignored and audio keeps playing.
                if (!myKM.inKeyguardRestrictedInputMode()) {

                    if (mediaPlayer != null) {
                        // The video continues from where the sound is, playing or paused.
                        duration = mediaPlayer.getCurrentPosition();
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }

                        mediaPlayer.release();

                        // Launch VideoPlay activity
                        Intent videoPlayIntent = new Intent(this, VideoPlayAct.class);
                        videoPlayIntent.putExtra("AudioPath", mediaPath);
                        videoPlayIntent.putExtra("duration", duration);
                        videoPlayIntent.putExtra("position", position);
                        videoPlayIntent.putExtra("count", trackCount);
                        videoPlayIntent.putExtra("isFromOtherApp", fromOtherApp);
                        videoPlayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(videoPlayIntent);
                    }

                    shutdown();

                }
            }

        }

        // A killed service is not restarted, because the restart intent would carry no track to
        // play.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        // unregisterReceiver throws if the receiver was never registered, for example when the
        // service is destroyed before its first start. The exception is swallowed so that
        // super.onDestroy still runs.
        try {
            unregisterReceiver(noisyReceiver);

            audioManager.abandonAudioFocus(this);

            // The equalizer is released only when the user closes from the notification. The other
            // stop paths leave it in place.
            if(closedByUser) {
                if (playbackSettings.isEqualizerEnabled()) {
                    EqualizerHelper.releaseEqualizer();
                }
            }
        }catch (Exception e){

        }

        super.onDestroy();
    }

    // Internal methods
    public void shutdown() {

        stopForeground(true);
        stopSelf();

    }

    public void pausePlayback() {

        mediaPlayer.pause();
        refreshNotification();

    }

    public void refreshNotification() {
        // Build remote views
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_bar_snptub);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_bar_expanded);

        remoteView.setViewVisibility(R.id.status_bar_icon, View.VISIBLE);
        remoteView.setViewVisibility(R.id.status_bar_album_art, View.GONE);

        Intent playReceive = new Intent(this, NotificationService_snptub.class);
        playReceive.setAction("action.play");
        // All pending intents use request code 0 but different actions. Intents that differ by
        // action are treated as distinct, so each button keeps its own intent.
        PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playReceive, 0);


        Intent repeatReceiver = new Intent(this, NotificationService_snptub.class);
        repeatReceiver.setAction("action.repeat");
        PendingIntent pendingRepeatIntent = PendingIntent.getService(this, 0, repeatReceiver, 0);

        Intent closeReceiver = new Intent(this, NotificationService_snptub.class);
        closeReceiver.setAction("action.closeforeground");
        PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, closeReceiver, 0);

        Intent openVideoPlay = new Intent(this, NotificationService_snptub.class);
        openVideoPlay.setAction("action.videoresume");
        PendingIntent pendingOpenVideoPlayIntent = PendingIntent.getService(this, 0, openVideoPlay, 0);

        Intent jumpReceiverForward = new Intent(this, NotificationService_snptub.class);
        jumpReceiverForward.setAction("action.jumpForward");
        PendingIntent pendingForwardIntent = PendingIntent.getService(this, 0, jumpReceiverForward, 0);

        Intent jumpReceiverBack = new Intent(this, NotificationService_snptub.class);
        jumpReceiverBack.setAction("action.jumpBackward");
        PendingIntent pendingBackIntent = PendingIntent.getService(this, 0, jumpReceiverBack, 0);


        remoteView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);

        remoteView.setOnClickPendingIntent(R.id.status_bar_repeat, pendingRepeatIntent);
        expandedView.setOnClickPendingIntent(R.id.repeat_btn, pendingRepeatIntent);

        remoteView.setOnClickPendingIntent(R.id.close_Btn_note, pendingCloseIntent);
        expandedView.setOnClickPendingIntent(R.id.close_Btn_note, pendingCloseIntent);


        expandedView.setOnClickPendingIntent(R.id.forward_btn, pendingForwardIntent);
        expandedView.setOnClickPendingIntent(R.id.backward_btn, pendingBackIntent);

        remoteView.setOnClickPendingIntent(R.id.status_bar_icon, pendingOpenVideoPlayIntent);
        expandedView.setOnClickPendingIntent(R.id.status_bar_album_art, pendingOpenVideoPlayIntent);

        // The thumbnail is taken from the file at mediaPath. For audio-only files this can return
        // null, which leaves the image empty.
        Bitmap newbitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        Uri uri = Uri.parse(mediaPath);
        // Get metadata
        String name = uri.getLastPathSegment();




        remoteView.setImageViewBitmap(R.id.status_bar_icon, newbitmap);
        expandedView.setImageViewBitmap(R.id.status_bar_album_art, newbitmap);
        remoteView.setTextViewText(R.id.status_bar_track_name, name);
        expandedView.setTextViewText(R.id.track_name, name);
        remoteView.setTextViewText(R.id.status_bar_artist_name, "Video Download Pro Player");
        // Set duration
        String duration = DurationFormatter.format(mediaPlayer.getDuration(), false);
        expandedView.setTextViewText(R.id.duration, duration);

        // Set play/pause icon
        if (mediaPlayer.isPlaying()) {

            remoteView.setImageViewResource(R.id.status_bar_play, R.drawable.pause_icon);
            expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.pause_icon);

        } else {

            remoteView.setImageViewResource(R.id.status_bar_play, R.drawable.play_icon);
            expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.play_icon);
        }

        // Set repeat icon
        if (playbackSettings.getRepeatMode() == 0) {

            remoteView.setImageViewResource(R.id.status_bar_repeat, R.drawable.repeat_off_icon);
            expandedView.setImageViewResource(R.id.repeat_btn, R.drawable.repeat_off_icon);

        } else if (playbackSettings.getRepeatMode() == 1) {

            remoteView.setImageViewResource(R.id.status_bar_repeat, R.drawable.repeat_on_icon);
            expandedView.setImageViewResource(R.id.repeat_btn, R.drawable.repeat_on_icon);

        } else {

            remoteView.setImageViewResource(R.id.status_bar_repeat, R.drawable.loop_all_icn);
            expandedView.setImageViewResource(R.id.repeat_btn, R.drawable.loop_all_icn);

        }

        // Set state of next/previous buttons
        if (!fromOtherApp) {

            expandedView.setImageViewResource(R.id.backward_btn, position == 0 ? R.drawable.backward_btn_off : R.drawable.play_previous_icon);
            // The next and previous buttons appear disabled at the ends of the list. With
            // trackCount 5, position 4 shows the disabled forward icon.
            expandedView.setImageViewResource(R.id.forward_btn, (position == (trackCount - 1)) ? R.drawable.forward_btn_off : R.drawable.play_next_icon);

        }

        // Build notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence channelName = "Audio Controls";
            String description = "Needed to Control audio player";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists has no effect, so calling this on every
            // refresh is harmless. The channel has no sound or vibration, so each refresh does not
            // alert the user.
            NotificationChannel mChannel = new NotificationChannel("101", channelName, importance);
            mChannel.setDescription(description);
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            notification = new Notification.Builder(this, "101").build();

        } else {

            notification = new Notification.Builder(this).build();

        }

        notification.contentView = remoteView;
        notification.bigContentView = expandedView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.audio_icon;
        // The same ID 101 is used every time, so each refresh replaces the one foreground
        // notification instead of adding another.
        startForeground(101, notification);

        // OnCompletion => play next
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (playbackSettings.getRepeatMode() == 0) {

                    completed = true;

                    refreshNotification();

                } else if (playbackSettings.getRepeatMode() == 2) {

                    if (fromOtherApp || position == (trackCount - 1)) {

                        refreshNotification();

                    } else {

                        skipTrack(true);

                    }

                }

            }
        });

    }

    public void skipTrack(boolean forward) {

        // Files opened from another app have no playlist here, so skipping is disabled for them.
        if (fromOtherApp) return;

        // Skipping forward stops at the last index and skipping back stops at index 0. With
        // trackCount 5, position stays within 0 to 4, so getPath is never asked for an index
        // outside that range.
        if ((forward && position < (trackCount - 1)) || (!forward && position > 0)) {

            if (mediaPlayer != null) {

                // Reset boost
                if (playbackSettings.getBoostLevel() == -1) {

                    EqualizerHelper.resetBoost();
                    playbackSettings.setBoostLevel(-2);

                }

                if (forward) {

                    ++position;

                } else {

                    --position;

                }


                // setDataSource is only valid in the idle state, so the player must be reset
                // before the next file is loaded.
                mediaPlayer.reset();
                try {

                    mediaPath = playlist.getPath(position);
                    mediaPlayer.setDataSource(this, Uri.fromFile(new File(mediaPath)));
                    mediaPlayer.prepareAsync();

                    // The prepared listener is replaced for each new file. Looping is set again
                    // because reset() clears it, and only repeat mode 1 loops a single track.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            mp.setLooping((playbackSettings.getRepeatMode() == 1));
                            mp.start();

                            refreshNotification();
                        }
                    });


                } catch (Exception e) {
                    shutdown();
                }


            } else {

                shutdown();

            }

        }
    }

}
