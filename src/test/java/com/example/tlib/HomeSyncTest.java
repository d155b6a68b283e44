/*
 * Tests the home screen's background sync against the service set up by ServiceTest. One test
 * registers another branch with a book, stores a published local book with a picture and a voice,
 * and opens MainActivity. It then checks that the local book and its voice are sent and the other
 * branch's book arrives in listviewSB0. The other test shows that a version answer the app must
 * replace stops the sync before anything is sent.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest extends ServiceTest {
    /**
     * Static flags keep their values between tests in the same JVM, so each test resets them as a
     * fresh start of the app would.
     */
    @Before
    public void freshProcess() {
        MainActivity.vLastVer = false;
        MainActivity.vsendingvoice = false;
    }

    long myPublishedBookWithVoice() throws Exception {
        // Publish flag "1" and voice flag "1" make the row eligible for both sending the book and
        // sending the voice.
        long id = db().insertData("isbn", "My Divan", "Hafez", "", "", "", "", "", "", "", "1", "0", "0", "1");
        jpeg(new File(app().getFilesDir(), "Image-" + id + ".jpg"), 0xff336699);
        Files.write(new File(app().getFilesDir(), "Sound-" + id).toPath(), new byte[]{1, 2, 3, 4, 5});
        return id;
    }

    @Test
    public void theHomeSyncSendsMyBookAndVoiceAndBringsAnotherBranchsBook() throws Exception {
        Map<String, String> p = new HashMap<>(Map.of("V_UN", "SERVICE_KEY_PLACEHOLDER", "V_BranchName", "Shop",
                "V_Family", "Ali", "V_FTel", "09350000000", "V_Type", "0"));
        // The branch id the service returns for the new branch tags the book posted next.
        p.put("V_BrancheServerID", service.answer("F_SetBranches", p));
        p.putAll(Map.of("V_ID0", "1", "V_ISBN", "9789640000000", "V_Title", "Masnavi", "V_FAuthor", "Rumi", "V_FPubOK", "1", "V_FDel", "0",
                "V_Pic", Base64.getEncoder().encodeToString(Files.readAllBytes(new File("stubs/service/files/cover.jpg").toPath()))));
        service.answer("F_Book", p);
        activate(PHONE);
        long id = myPublishedBookWithVoice();

        MainActivity home = open(MainActivity.class);
        assertEquals(MyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        waitFor(() -> db().fURLCount() == 2);
        // Column 12 becomes "1" once the book is sent, and column 14 goes from "1" to "2" once the
        // voice is sent; these steps get longer waits.
        waitFor(30, () -> "1".equals(book(id, 12)));
        waitFor(() -> ((ImageView) home.findViewById(R.id.ImgMylib1)).getDrawable() != null);
        waitFor(45, () -> "2".equals(book(id, 14)));
        // The other branch's book shows with its server id, and its picture is saved as
        // ImageServer-4.jpg.
        waitFor(25, () -> cell(home, R.id.listviewSB0, 0, "txttitle").equals("4) Masnavi"));
        File picture = new File(app().getFilesDir(), "ImageServer-4.jpg");
        assertTrue(picture.exists());
        assertEquals(picture.getPath(), cell(home, R.id.listviewSB0, 0, "flag"));
        // Reading books after server id 4 returns the local book, its fields joined by '*' and
        // ending with this branch's id and server id 5.
        String mine = service.answer("F_ServerBooks", Map.of("V_UN", "SERVICE_KEY_PLACEHOLDER", "V_LastServerID", "4"));
        assertTrue(mine.startsWith("isbn*My Divan*Hafez*") && mine.endsWith("*Reading room*" + db().FgetBranchServerID() + "*5"));
    }

    @Test
    public void aVersionToReplaceStopsTheSync() throws Exception {
        // With this version answer the app shows a toast; after 23 seconds of running, column 12
        // is still "0", so nothing was sent.
        service.version = "5.0*";
        activate(PHONE);
        long id = myPublishedBookWithVoice();
        open(MainActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        letRun(23000);
        assertEquals("0", book(id, 12));
    }
}
