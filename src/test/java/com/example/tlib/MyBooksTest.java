/*
 * Tests the personal library screens: List2, AddBook and EditBook. They work directly on the local
 * database, without the service. addBook inserts a row in which only the title and author vary,
 * and it returns the new row id. Screens use that id as the book id in extras and in the file
 * names of pictures and recordings. Columns are read through Screens.book by their getBooks index.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBooksTest {
    /**
     * Returns the id insertData gives; in a fresh database the first book is 1.
     */
    static long addBook(String title, String author) {
        return db().insertData("isbn", title, author, "tr", "pub", "year", "subject", "lc", "price", "comment", "0", "1", "0", "0");
    }

    @Test
    public void myLibraryListsNewestFirstFiltersAndOpensABook() throws Exception {
        List2 empty = open(List2.class);
        // With no books, the lends button is hidden and the help text shows.
        assertFalse(visible(empty, R.id.btnlistlends0));
        assertTrue(visible(empty, R.id.tvhelp1));

        long first = addBook("Alpha", "Hafez");
        long second = addBook("Beta", "Saadi");
        // Only the second book gets a picture, named Image-<id>.jpg.
        jpeg(new File(app().getFilesDir(), "Image-" + second + ".jpg"), Color.BLUE);
        List2 list = open(List2.class);
        // Newest first: Beta, inserted last, is row 0. Its flag is the picture path, while Alpha,
        // with no file, gets the noimage drawable id as a string.
        assertEquals(2, rows(list, R.id.listview0));
        assertEquals("Beta", cell(list, R.id.listview0, 0, "txttitle"));
        assertTrue(cell(list, R.id.listview0, 0, "txttotal").toString().contains("Saadi"));
        assertEquals(new File(app().getFilesDir(), "Image-" + second + ".jpg").getPath(), cell(list, R.id.listview0, 0, "flag"));
        assertEquals(Integer.toString(R.drawable.noimage), cell(list, R.id.listview0, 1, "flag"));
        assertTrue(visible(list, R.id.btnlistlends0));
        assertFalse(visible(list, R.id.tvhelp1));

        EditText search = list.findViewById(R.id.txtsearch1);
        // The filter also matches inside the author, so "afe" finds Hafez's book, and typing a row
        // id finds that book.
        search.setText("afe");
        assertEquals(1, rows(list, R.id.listview0));
        assertEquals("Alpha", cell(list, R.id.listview0, 0, "txttitle"));
        search.setText(Long.toString(second));
        assertEquals(1, rows(list, R.id.listview0));
        assertEquals("Beta", cell(list, R.id.listview0, 0, "txttitle"));

        clickRow(list, R.id.listview0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditBook.class.getName(), edit.getComponent().getClassName());
        // The book id is passed as a string under bookid0.
        assertEquals(Long.toString(second), edit.getStringExtra("bookid0"));
    }

    @Test
    public void addedBooksShowInMyLibraryAndAnEmptyTitleIsRefused() throws Exception {
        List2 list = open(List2.class);
        for (String title : new String[]{"Gulistan", "Bustan"}) {
            click(list, R.id.btnadd1);
            // Peeked rather than taken, because openStarted removes it from the queue, and
            // receiveResult below needs this same request intent.
            Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
            AddBook add = openStarted(list, AddBook.class);
            // Only on the first round: saving without a title is refused with a toast and the
            // screen stays open. The photo taken then makes Gulistan the only book with a picture.
            if (title.equals("Gulistan")) {
                click(add, R.id.btnsave1);
                assertFalse(add.isFinishing());
                assertEquals("عنوان کتاب را وارد نمایید.", toast());
                takePhoto(add, R.id.imgsel1);
            }
            ((EditText) add.findViewById(R.id.txt2)).setText(title);
            ((EditText) add.findViewById(R.id.txt3)).setText("Saadi");
            click(add, R.id.btnsave1);
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            // Feeds the result back so List2 reloads its list.
            shadowOf(list).receiveResult(intent, Activity.RESULT_OK, new Intent());
        }
        assertEquals(2, rows(list, R.id.listview0));
        assertEquals("Bustan", cell(list, R.id.listview0, 0, "txttitle"));
        assertEquals("Gulistan", cell(list, R.id.listview0, 1, "txttitle"));
        assertTrue(new File(cell(list, R.id.listview0, 1, "flag").toString()).exists());
        assertEquals(Integer.toString(R.drawable.noimage), cell(list, R.id.listview0, 0, "flag"));
        // Gulistan, the first insert in this fresh database, is book 1, and its column 12 is "0".
        assertEquals("0", book(1, 12));
    }

    @Test
    public void editingSendsTheChangeAgainRecordsAVoiceAndDeletes() {
        long id = addBook("Alpha", "Hafez");
        EditBook edit = open(EditBook.class, "bookid0", Long.toString(id));
        assertEquals("Alpha", ((EditText) edit.findViewById(R.id.txt2)).getText().toString());
        ((EditText) edit.findViewById(R.id.txt2)).setText("Divan");
        ((CheckBox) edit.findViewById(R.id.chkpubok1)).setChecked(true);
        // Saving stores the new title and sets column 11 to "1" from the checked box, while column
        // 12 stays "0".
        click(edit, R.id.btnsave1);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Divan", book(id, 2));
        assertEquals("1", book(id, 11));
        assertEquals("0", book(id, 12));
        assertEquals("Divan", cell(open(List2.class), R.id.listview0, 0, "txttitle"));

        edit = open(EditBook.class, "bookid0", Long.toString(id));
        // The first click points the recorder at Sound-<id> in the files directory; after the
        // second click, column 14 reads "1".
        click(edit, R.id.btnrecord1);
        assertEquals(new File(app().getFilesDir(), "Sound-" + id).getPath(), shadowOf(edit.recorder).getOutputPath());
        click(edit, R.id.btnrecord1);
        assertEquals("1", book(id, 14));

        // Delete sets column 13 to "1" and leaves column 12 at "0". List2 then shows no rows, yet
        // getBooks still returns the book, as book() finds it.
        click(edit, R.id.btndel1);
        assertEquals("1", book(id, 13));
        assertEquals("0", book(id, 12));
        assertEquals(0, rows(open(List2.class), R.id.listview0));
    }
}
