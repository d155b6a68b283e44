/*
 * Runs one question round trip between a reader and library staff on a single Robolectric device.
 * Between the two roles it wipes the app's database and files, so each role starts like a separate
 * phone. The reader asks with a photo from MyActions, and a staff MyService poll pulls the
 * question. The staff answers in ASKView, and a reader poll pulls the reply. Finally a staff phone
 * fetches the question again through MyWS1. Each wipe must come before the next activate, and each
 * poll must stop before the next wipe.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LibraryQuestionsTest extends ServiceTest {
    /**
     * Number activated for the staff side of the exchange, beside the inherited PHONE used for the
     * reader.
     */
    static final String STAFF = "09120000001";

    /** Another phone: this app's data are gone, as on a device that never ran it. */
    static void newDevice() {
        // Drops the helper's database by its name and deletes each entry of the files directory,
        // which holds the question photos, so nothing from the previous role is left.
        app().deleteDatabase(myDatabaseHelper.DB_NAME);
        for (File file : app().getFilesDir().listFiles()) file.delete();
    }

    /** The app's service runs on this device until it has fetched one entry of the library L1. */
    static ArrayList<String> pollOnce() {
        // create() runs only onCreate; as the check below shows, the service then keeps
        // MyService.runnable posted on its handler while it lives.
        ServiceController<MyService> poll = Robolectric.buildService(MyService.class).create();
        // Allows 40 seconds instead of the usual 15, since the row only appears after the
        // service's own timed fetch has run.
        waitFor(40, () -> db().getAsks("L1", "").size() == 1);
        poll.destroy();
        // After destroy, the runnable must no longer be queued, or the poll would keep writing
        // into the next role's fresh database.
        assertFalse(poll.get().handler.hasCallbacks(MyService.runnable));
        return db().getAsks("L1", "").get(0);
    }

    @Test
    public void aQuestionReachesTheStaffAndTheAnswerComesBack() {
        activate(PHONE);
        MyActions actions = MyActionsTest.openActions();
        click(actions, R.id.btnASK);
        ASK ask = openStarted(actions, ASK.class);
        ((EditText) ask.findViewById(R.id.txtAsk)).setText("Is Divan in?");
        takePhoto(ask, R.id.imgAsk);
        click(ask, R.id.btnSaveAsk);
        // Column 3 of the saved question turns "1" once the background work finishes; the device
        // is wiped only after that, or the question would be lost.
        waitFor(() -> "1".equals(db().getAsks("L1", "").get(0).get(3)));
        // Kept before the wipe to compare with column 5 of the question the staff receives.
        String reader = db().FgetBranchServerID();

        newDevice();
        activate(STAFF);
        ArrayList<String> question = pollOnce();
        // On the staff side the question arrives as type "7", carrying the text, the reader's name
        // and the reader's server id.
        assertEquals("7", question.get(1));
        assertEquals("Is Divan in?", question.get(2));
        assertEquals("Sara", question.get(4));
        assertEquals(reader, question.get(5));
        // The photo arrives separately, saved under the local question id as Imageask-<id>.jpg, so
        // the test polls for the file.
        waitFor(() -> new File(app().getFilesDir(), "Imageask-" + question.get(0) + ".jpg").exists());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        ASKView view = open(ASKView.class, "ID0", question.get(0));
        ((EditText) view.findViewById(R.id.txtAsk1)).setText("Yes, at the desk.");
        click(view, R.id.btnSaveAsk1);
        // The answer has been sent once getAsks4Send has no rows left.
        waitFor(() -> db().getAsks4Send().isEmpty());

        newDevice();
        activate(PHONE);
        ArrayList<String> reply = pollOnce();
        // The reader receives the answer as type "9", and MyActions shows it with the myact9 icon.
        assertEquals("9", reply.get(1));
        assertEquals("Yes, at the desk.", reply.get(2));
        MyActions mine = MyActionsTest.openActions();
        waitFor(() -> rows(mine, R.id.listviewAction1) == 1);
        assertEquals(Integer.toString(R.drawable.myact9), cell(mine, R.id.listviewAction1, 0, "imgactPic"));

        newDevice();
        activate(STAFF);
        // Calls F_GetASKs000 directly with a MyActions screen instead of running the service. This
        // checks that the direct fetch also brings the original question back as type "7".
        new MyWS1().F_GetASKs000(MyActionsTest.openActions());
        waitFor(() -> db().getAsks("L1", "").size() == 1);
        assertEquals("Is Divan in?", db().getAsks("L1", "").get(0).get(2));
        assertEquals("7", db().getAsks("L1", "").get(0).get(1));
    }
}
