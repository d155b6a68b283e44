/*
 * Drives the screens that talk to the inherited test service. SettingFirst registers the phone and
 * activates it with the code the service sends by SMS. ServerBook1 grades a book and downloads and
 * plays its voice. AddBook fills its form from an ISBN lookup. Several checks wait for background
 * work on the database or on the views. The shared ServerBook1.vdownloding flag is reset at the
 * end, because static state persists between tests.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest extends ServiceTest {
    /**
     * The toast expected after a wrong activation code.
     */
    static final String NOT_ACTIVATED = "\u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0646\u0634\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u064a\u062f.";

    @Test
    public void registerAndActivateWithTheCodeTheServiceSent() {
        db().insertSetting();
        SettingFirst form = open(SettingFirst.class);
        fill(form, "Reading room", "Sara", PHONE);
        // The first Enter shows the code field at once. In the background it registers the branch,
        // setting IfSend to "1" and giving a server id other than "0".
        click(form, R.id.btnEnter1);
        assertTrue(visible(form, R.id.txtFActiveCode1));
        assertEquals("تا زمان دريافت پيامک صبر نماييد.", toast());
        waitFor(() -> "1".equals(db().FgetBranchIfSend()));
        assertFalse("0".equals(db().FgetBranchServerID()));

        String code = service.smsTo(PHONE);
        ((EditText) form.findViewById(R.id.txtFActiveCode1)).setText(code.equals("11111") ? "22222" : "11111");
        // A wrong code still finishes the form, with the toast, and leaves IfActive at "0".
        click(form, R.id.btnEnter1);
        waitFor(() -> form.isFinishing());
        assertEquals(NOT_ACTIVATED, toast());
        assertEquals("0", db().FgetBranchIfActive());

        SettingFirst again = open(SettingFirst.class);
        // A new form sends a new registration, and the code now taken from the service activates
        // the phone and stores a token of 10 characters.
        click(again, R.id.btnEnter1);
        waitFor(() -> "1".equals(db().FgetBranchIfSend()));
        ((EditText) again.findViewById(R.id.txtFActiveCode1)).setText(service.smsTo(PHONE));
        click(again, R.id.btnEnter1);
        waitFor(() -> again.isFinishing());
        assertEquals("1", db().FgetBranchIfActive());
        assertEquals(10, db().FgetToken().length());

        // Once the phone is active, the phone and code fields open disabled.
        SettingFirst locked = open(SettingFirst.class);
        assertFalse(locked.findViewById(R.id.txtTel1).isEnabled());
        assertFalse(locked.findViewById(R.id.txtFActiveCode1).isEnabled());
    }

    @Test
    public void aServerBooksGradesShowAndChange() {
        MainActivity home = open(MainActivity.class);
        // Row 1 is server book 2, the id used in the grade call below.
        clickRow(home, R.id.listviewSB0, 1);
        ServerBook1 book = openStarted(home, ServerBook1.class);
        Button like = book.findViewById(R.id.btngradeincreas), dislike = book.findViewById(R.id.btngradedecreas);
        // The grades load in the background and start at 0 likes and 0 dislikes.
        waitFor(() -> like.getText().toString().equals("0"));
        assertEquals("0", dislike.getText().toString());
        // Grading while not activated shows the CatalogueTest toast and starts SettingFirst;
        // openStarted takes that intent off the queue.
        click(book, R.id.btngradeincreas);
        assertEquals(CatalogueTest.NOT_ACTIVE, toast());
        openStarted(book, SettingFirst.class);
        activate(PHONE);
        // After activation, on the same screen, each button raises its own count. The dislike
        // leaves the like at 1.
        click(book, R.id.btngradeincreas);
        waitFor(() -> like.getText().toString().equals("1"));
        click(book, R.id.btngradedecreas);
        waitFor(() -> dislike.getText().toString().equals("1"));
        assertEquals("1", like.getText().toString());
        // A direct F_SetGrade call for book 2 must answer "1*1".
        assertEquals("1*1", service.answer("F_SetGrade", java.util.Map.of("V_UN", "SERVICE_KEY_PLACEHOLDER", "V_ID", "2", "VG", "0")));
    }

    @Test
    public void aServerBooksVoiceDownloadsOnceAndPlays() {
        MainActivity home = open(MainActivity.class);
        clickRow(home, R.id.listviewSB0, 2);
        ServerBook1 book = openStarted(home, ServerBook1.class);
        File voice = new File(app().getFilesDir(), "SoundServer-1");
        // Registers 60000 ms of media, with no preparation delay, for the path the voice is saved
        // to, so ShadowMediaPlayer accepts that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(voice.getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Button play = book.findViewById(R.id.btnPlayvoice);
        // Records any label text set from a thread other than the main looper. The list must stay
        // empty, and it is thread-safe because other threads may add to it.
        List<String> offMainThread = new CopyOnWriteArrayList<>();
        play.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (Looper.myLooper() != Looper.getMainLooper()) offMainThread.add(text.toString());
            }
            public void afterTextChanged(Editable text) {}
        });
        // The click and the wait for the downloading label happen while this thread holds the
        // service object's monitor.
        synchronized (service) {
            click(book, R.id.btnPlayvoice);
            waitFor(() -> play.getText().toString().startsWith("در حال دانلود"));
        }
        // Once playing, the file exists, the label is back to its play text, and no label change
        // came from another thread.
        waitFor(() -> book.mp != null && shadowOf(book.mp).isReallyPlaying());
        assertTrue(voice.exists());
        assertEquals("اجرا", play.getText().toString());
        assertEquals(List.of(), offMainThread);

        // A second screen for the same book is playing right after setup, with no wait, since the
        // file is already there.
        ActivityController<ServerBook1> again = Robolectric.buildActivity(ServerBook1.class,
                new Intent(app(), ServerBook1.class).putExtra("Serverbookid0", "1")).setup();
        assertTrue(again.get().mp != null && shadowOf(again.get().mp).isReallyPlaying());
        Button label = again.get().findViewById(R.id.btnPlayvoice);
        again.destroy();
        // The screen is destroyed first, and the flag is set for 1.5 seconds of timers; the label
        // of the destroyed screen must keep its play text.
        ServerBook1.vdownloding = true;
        letRun(1500);
        // Resetting the static flag keeps it from leaking into later tests in the same process.
        ServerBook1.vdownloding = false;
        assertEquals("اجرا", label.getText().toString());
    }

    @Test
    public void anIsbnLookUpFillsTheFormFromTheCatalogue() {
        AddBook add = open(AddBook.class);
        ((EditText) add.findViewById(R.id.txt1)).setText("9789643059999");
        // A known ISBN fills the title, author and price fields once the lookup returns.
        click(add, R.id.btnisbn1);
        EditText title = add.findViewById(R.id.txt2);
        waitFor(() -> title.getText().toString().equals("Gulistan"));
        assertEquals("Saadi", ((EditText) add.findViewById(R.id.txt3)).getText().toString());
        assertEquals("180000 Rials", ((EditText) add.findViewById(R.id.txt9)).getText().toString());

        ((EditText) add.findViewById(R.id.txt1)).setText("0000000000");
        title.setText("Mine");
        // An unknown ISBN leaves the typed title unchanged after 1.5 seconds.
        click(add, R.id.btnisbn1);
        letRun(1500);
        assertEquals("Mine", title.getText().toString());
    }
}
