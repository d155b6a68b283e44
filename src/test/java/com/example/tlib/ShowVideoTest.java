/*
 * Opens the Showmp4 screen and checks that its VideoView is given the intro video URL and started.
 * It then fires the completion listener by hand and expects the screen to finish.
 */
package com.example.tlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoTest {
    @Test
    public void theIntroVideoPlaysAndClosesTheScreenWhenDone() {
        Showmp4 screen = Robolectric.buildActivity(Showmp4.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.VV1));
        assertEquals("http://media.example/videos/intro.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Calling the listener directly stands in for the video reaching its end; the player
        // passed in is null.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(screen.isFinishing());
    }
}
