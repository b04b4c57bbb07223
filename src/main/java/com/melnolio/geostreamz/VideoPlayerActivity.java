/*
 * Plays the intent's data URI in a full-screen VideoView built in code, with a standard
 * MediaController. It takes the title and User-Agent from the extras PlayerManager.VitamioPlayUri
 * sets.
 */
package com.melnolio.geostreamz;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app player: plays the intent's stream link full screen in the platform's VideoView, with
 * the config's User-Agent header and the channel's name as title.
 */
public class VideoPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(getIntent().getStringExtra("title"));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        Map<String, String> headers = new HashMap<>();
        // A missing userAgent extra puts a null value under User-Agent.
        headers.put("User-Agent", getIntent().getStringExtra("userAgent"));
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData(), headers);
        // start() can be called before the stream is prepared; playback begins once it is ready.
        videoView.start();
    }
}
