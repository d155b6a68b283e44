/*
 * Opens the last seeded server book from MainActivity and checks its title, details and play
 * button. Adding that book to the personal library creates local book 1, with its ISBN and its
 * picture copied as Image-1.jpg. A server book inserted here afterwards, and opened by its id,
 * shows no play button.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerBookTest {
    @Test
    public void aSeededServerBookShowsAndIsAddedToMyLibrary() {
        MainActivity home = open(MainActivity.class);
        // Row 2 is the last of the three rows, the one whose title starts with "1) " in
        // MainActivityTest.
        clickRow(home, R.id.listviewSB0, 2);
        ServerBook1 book = openStarted(home, ServerBook1.class);
        assertEquals("\u0642\u0635\u0647 \u0647\u0627\u06cc \u0628\u0647\u0631\u0646\u06af",
                ((TextView) book.findViewById(R.id.txtrectitleSB1)).getText().toString());
        String details = ((TextView) book.findViewById(R.id.txtrectotalSB1)).getText().toString();
        assertTrue(details.contains("\u0635\u0645\u062f \u0628\u0647\u0631\u0646\u06af\u06cc"));
        // The details end with the voice size, " 5MB".
        assertTrue(details.endsWith(" 5MB"));
        assertTrue(visible(book, R.id.btnPlayvoice));

        click(book, R.id.btnadd2mylib1);
        // In a fresh database the added book gets local id 1, and its column 1 holds the ISBN.
        assertTrue(ShadowToast.showedToast("رکورد مورد نظر در کتابخانه من با شماره 1 ثبت شد."));
        assertEquals("9786007288849", book(1, 1));
        assertTrue(new File(app().getFilesDir(), "Image-1.jpg").exists());

        db().insertDataServerBooks("isbn", "Silent", "a", "", "", "", "", "", "", "", "9", "Lib", "4", "0");
        // The server book is opened by the Serverbookid0 extra "9" given to this inserted row.
        assertFalse(visible(open(ServerBook1.class, "Serverbookid0", "9"), R.id.btnPlayvoice));
    }
}
