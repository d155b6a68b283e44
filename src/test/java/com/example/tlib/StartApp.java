/*
 * Launches MainActivity under Robolectric and gives it about three seconds to settle. It then
 * prints every item of its main list to the console, with no assertions.
 */
package com.example.tlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start in its host, Robolectric: `mvn -q test -Dtest=StartApp` (see README.md). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the thirty rounds sleeps 100 ms of real time and then advances the paused main
        // looper by 100 ms. This lets both wall-clock work and delayed main-thread tasks run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ListView list = activity.findViewById(R.id.listviewSB0);
        // Prints each item's toString; an empty adapter prints nothing, and a missing adapter
        // throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(list.getAdapter().getItem(i));
        }
    }
}
