/*
 * Checks MainActivity on its own, without the service base class. A fresh install lists three
 * seeded server books in descending order. The MyActions button goes from a fixed black label to a
 * blinking count of unviewed questions. Pressing that button while the phone is not activated
 * shows a toast and opens SettingFirst.
 */
package com.example.tlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.example.tlib.Screens.*;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void freshInstallListsTheThreeSeededServerBooks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listviewSB0);
        // Rows run in reverse of the book number; for example, row 0 starts with "3) " and carries
        // book3. The image is stored as the drawable id in string form.
        assertEquals(3, list.getAdapter().getCount());
        int[] images = {R.drawable.book3, R.drawable.book2, R.drawable.book1};
        for (int i = 0; i < 3; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            assertTrue(row.get("txttitle").toString().startsWith((3 - i) + ") "));
            assertEquals(Integer.toString(images[i]), row.get("flag"));
        }
    }

    @Test
    public void theActionsButtonCountsUnviewedQuestionsAndBlinksUntilTheScreenCloses() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Button actions = home.findViewById(R.id.btnMyActions);
        // Black with the fixed label is the state before any unviewed question exists.
        waitFor(() -> actions.getCurrentTextColor() == Color.BLACK);
        assertEquals("\u06a9\u0627\u0631\u06a9\u0631\u062f \u0648 \u0627\u0645\u0627\u0646\u062a", actions.getText().toString());

        // Both rows get "0" as the last argument; the other tests show that value on received
        // questions not yet viewed, and the button counts them as 2.
        db().insertask("7", "Is Divan in?", "Reza", "12", "L7", "40", "0", "0", "0");
        db().insertask("9", "Yes", "Sara", "13", "L7", "41", "0", "0", "0");
        waitFor(() -> actions.getCurrentTextColor() == Color.YELLOW);
        assertEquals("2 \u067e\u064a\u0627\u0645 \u062c\u062f\u064a\u062f ", actions.getText().toString());
        // Waiting for light gray and then yellow again proves the color keeps toggling rather than
        // changing once.
        waitFor(() -> actions.getCurrentTextColor() == Color.LTGRAY);
        waitFor(() -> actions.getCurrentTextColor() == Color.YELLOW);

        // After destroy, 1.5 seconds of timers run, and the button must still be yellow, so the
        // blink no longer changes it once the screen is gone.
        controller.destroy();
        letRun(1500);
        assertEquals(Color.YELLOW, actions.getCurrentTextColor());
    }

    @Test
    public void myActionsWhileNotActivatedAsksForTheSettings() {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.btnMyActions);
        // The toast is the fixed escaped text compared as it stands.
        assertEquals("\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", toast());
        // openStarted fails unless SettingFirst was the activity started.
        openStarted(home, SettingFirst.class);
    }
}
