package com.zenlavex.stubevideodownloader.act;

import app.video.core.base.BaseActivity;

public class VideoPlayAct extends BaseActivity {
}
