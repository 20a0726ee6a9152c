package com.zenlavex.stubevideodownloader.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.video.core.base.BaseActivity;

import com.zenlavex.stubevideodownloader.R;
import com.zenlavex.stubevideodownloader.app_service.NotificationService_snptub;

/**
 * Plays the video at "AudioPath" from "duration" ms. "position" and "count" place it in the
 * playlist it was started from. When the user leaves the screen, the sound goes on in
 * NotificationService_snptub from the same point, and its notification brings the video back.
 */
public class VideoPlayAct extends BaseActivity {

    public VideoView videoView;
    public String path;
    public int position;
    public int count;
    public boolean fromOtherApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_play);
        Intent intent = getIntent();
        // These extra names differ in case from the ones sent to the service
        // ("AudioPath"/"audioPath", "duration"/"Duration"). Both sides have to keep their own
        // spelling.
        path = intent.getStringExtra("AudioPath");
        position = intent.getIntExtra("position", 0);
        count = intent.getIntExtra("count", 0);
        fromOtherApp = intent.getBooleanExtra("isFromOtherApp", false);
        videoView = findView(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        // "duration" here is the start offset in ms, not the video's length.
        videoView.seekTo(intent.getIntExtra("duration", 0));
        videoView.start();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Intent service = new Intent(this, NotificationService_snptub.class);
        service.setAction("action.startforeground");
        service.putExtra("audioPath", path);
        // The position is read before stopPlayback(), which releases the player.
        service.putExtra("Duration", videoView.getCurrentPosition());
        // The speed is always 1.0, because this screen never changes it.
        service.putExtra("Speed", 1.0f);
        service.putExtra("position", position);
        service.putExtra("count", count);
        service.putExtra("isFromOtherApp", fromOtherApp);
        videoView.stopPlayback();
        startService(service);
        // The screen closes so that only the service plays. The notification brings the video
        // back.
        finish();
    }
}
