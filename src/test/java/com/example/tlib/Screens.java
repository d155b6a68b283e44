/*
 * Static helpers that every test class imports to drive screens as a user does. Each action
 * performs the view's click and then idles the main looper, so posted work finishes before the
 * screen is read. List reads treat each adapter item as a map keyed by field names such as
 * txttitle or flag. waitFor alternates 100 ms of looper time with a short real sleep, so both
 * timers and background threads make progress. db() builds a new database helper on the
 * Robolectric application at each call.
 */
package com.example.tlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user does: open screens, read rows and toasts, answer dialogs, wait. */
final class Screens {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static myDatabaseHelper db() {
        // A new helper per call, so each read sees the database as it is at that moment.
        return new myDatabaseHelper(app());
    }

    /**
     * Extras come in key, value pairs; for example, ("ID0", "5") puts ID0 = "5". An odd count
     * throws at extras[i + 1]. setup() runs create, start and resume.
     */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    static <T extends Activity> T openStarted(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once. If nothing was started, it returns null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("started " + intent.getComponent());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Object cell(Activity activity, int listId, int row, String key) {
        ListView list = activity.findViewById(listId);
        // Items must be maps; a missing key gives null.
        return ((Map<?, ?>) list.getAdapter().getItem(row)).get(key);
    }

    static int rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // A list without an adapter counts as 0 rows, so screens that have not filled their list
        // yet read as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickRow(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        // Passes the row as both position and id, with no view.
        list.performItemClick(null, row, row);
        idle();
    }

    static AlertDialog dialog() {
        // Fails with ClassCastException if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes a photo with the camera for the image view imageId of the activity. */
    static void takePhoto(Activity activity, int imageId) {
        click(activity, imageId);
        // Picks the first entry of the chooser dialog, then answers the started intent as a camera
        // thumbnail: an 8x8 bitmap under "data".
        dialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /**
     * Writes an 8x8 bitmap of one color as JPEG at quality 90; the stream closes even if compress
     * fails.
     */
    static File jpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File jpeg(String name) throws Exception {
        // A red picture in the cache directory, under the given name.
        return jpeg(new File(app().getCacheDir(), name), Color.RED);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the app's own threads and timers run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(15, condition);
    }

    static void waitFor(int seconds, BooleanSupplier condition) {
        // The deadline uses wall-clock time, and the condition is checked before any idling, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Advancing the looper clock by 100 ms runs delayed posts such as blink timers. The 20
            // ms sleep gives the app's own threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and the app's own threads and timers run for that long. */
    static void letRun(int millis) {
        long end = System.currentTimeMillis() + millis;
        // The timeout is millis / 1000 + 5 seconds, for example 6 s for 1500 ms, which is always
        // longer than the wait itself.
        waitFor(millis / 1000 + 5, () -> System.currentTimeMillis() > end);
    }

    static boolean visible(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The column of the book row with that id, by the index getBooks gives. */
    static String book(long id, int column) {
        // Compares column 0 with the id in decimal form and throws if no row matches.
        for (ArrayList<String> row : db().getBooks(""))
            if (row.get(0).equals(Long.toString(id))) return row.get(column);
        throw new AssertionError("no book " + id);
    }
}
