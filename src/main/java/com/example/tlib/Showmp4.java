/*
 * Streams one video from a fixed remote address in a VideoView and closes the screen when playback
 * ends.
 */
package com.example.tlib;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class Showmp4 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showmp4);

        VideoView videoView = findViewById(R.id.VV1);

        videoView.setVideoPath("http://media.example/videos/intro.mp4");
        // VideoView defers start() until the stream is prepared, so calling it right after
        // setVideoPath is fine.
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
}
