/*
 * Tests the question screens against rows in the local database. ASK saves a question of type "6"
 * with a photo, for the library named in the librarycode extra. ASKView shows a received question
 * and marks it viewed, and it queues an answer of type "8" for sending. ASKView shows no answer
 * field for one's own question. Advertizment shows a question's picture full screen without paging
 * buttons. Both ASK and ASKView refuse empty text with the same toast.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    /**
     * The toast both ASK and ASKView show when their text field is empty.
     */
    static final String REFUSED = "\u0645\u062a\u0646 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f.";

    @Test
    public void aQuestionIsSavedForTheLibraryWithItsImage() {
        ASK ask = open(ASK.class, "librarycode", "L7");
        // Saving with no text is refused and the screen stays open.
        click(ask, R.id.btnSaveAsk);
        assertEquals(REFUSED, toast());
        assertFalse(ask.isFinishing());
        ((EditText) ask.findViewById(R.id.txtAsk)).setText("Is Divan in?");
        takePhoto(ask, R.id.imgAsk);
        click(ask, R.id.btnSaveAsk);
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        ArrayList<String> question = db().getAsks("L7", "").get(0);
        assertEquals("6", question.get(1));
        assertEquals("Is Divan in?", question.get(2));
        // The photo is stored as Imageask-<row id>.jpg, using the id of the saved row.
        assertTrue(new File(app().getFilesDir(), "Imageask-" + question.get(0) + ".jpg").exists());
    }

    @Test
    public void aQuestionIsReadAnsweredAndDeleted() throws Exception {
        // A received question of type "7" with last argument "0", with its picture saved under the
        // returned row id.
        long id = db().insertask("7", "Is Divan in?", "Reza", "12", "L7", "40", "0", "0", "0");
        jpeg(new File(app().getFilesDir(), "Imageask-" + id + ".jpg"), 0xff00ff00);
        ASKView view = open(ASKView.class, "ID0", Long.toString(id));
        assertEquals("Is Divan in?", ((EditText) view.findViewById(R.id.txtASKText)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.imgAskView)).getDrawable());
        // Opening the question sets its column 8 to "1", which the other tests treat as viewed.
        assertEquals("1", db().getAsks("", Long.toString(id)).get(0).get(8));
        click(view, R.id.btnSaveAsk1);
        assertEquals(REFUSED, toast());
        assertFalse(view.isFinishing());
        ((EditText) view.findViewById(R.id.txtAsk1)).setText("Yes");
        click(view, R.id.btnSaveAsk1);
        // With text, the answer is saved and the screen finishes.
        assertTrue(view.isFinishing());
        ArrayList<String> answer = db().getAsks4Send().get(0);
        // The answer is queued as type "8" and carries over the asker's name, library code and the
        // two values "12" and "40" given to the question.
        assertEquals("8", answer.get(1));
        assertEquals("Yes", answer.get(2));
        assertEquals("Reza", answer.get(4));
        assertEquals("L7", answer.get(6));
        assertEquals("12", answer.get(7));
        assertEquals("40", answer.get(8));

        long other = db().insertask("6", "Mine", "me", "0", "L7", "0", "0", "0", "1");
        ASKView mine = open(ASKView.class, "ID0", Long.toString(other));
        // For one's own question (last argument "1"), the answer field and the answer button are
        // hidden.
        assertFalse(visible(mine, R.id.txtAsk1));
        assertFalse(visible(mine, R.id.btnSaveAsk1));
        click(mine, R.id.btnDelAsk);
        assertEquals(2, db().getAsks("L7", "").size());
    }

    @Test
    public void aQuestionsImageShowsFullScreenWithoutPaging() throws Exception {
        // The askid0 extra selects Imageask-<id>.jpg, here 5; both paging buttons are hidden for
        // it.
        jpeg(new File(app().getFilesDir(), "Imageask-5.jpg"), 0xff0000ff);
        Advertizment full = open(Advertizment.class, "askid0", "5");
        assertNotNull(((ImageView) full.findViewById(R.id.photo_view)).getDrawable());
        assertFalse(visible(full, R.id.fabnext));
        assertFalse(visible(full, R.id.fabprev));
    }
}
