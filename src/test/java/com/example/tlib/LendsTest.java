/*
 * Robolectric tests for lending: the lends list with its text filter and returning a lend, an
 * upgrade that rebuilds every table, and AddLend with a picked contact. Contacts is a fake
 * provider registered under the contacts authority. It answers phone queries and contact lookups
 * from the id in the URI. Books are added through MyBooksTest.addBook and checked through db().
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LendsTest {
    /** The phone's contacts: Reza (7) with one number, and Sara (8) with none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone lookups are recognised by their URI prefix; only a selection ending in "= 7"
            // gets a number, and any other gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (selection.endsWith("= 7")) phones.addRow(new Object[]{"09121234567"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // Any contact id other than 7 yields contact 8, which has no phone.
            if (uri.getLastPathSegment().equals("7")) contact.addRow(new Object[]{"7", "Reza", "1"});
            else contact.addRow(new Object[]{"8", "Sara", "0"});
            return contact;
        }

        /**
         * The remaining operations are never used by these tests and return empty results.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void lendsListFiltersAndAReturnedBookLeaves() {
        long book1 = MyBooksTest.addBook("Alpha", "Hafez");
        long book2 = MyBooksTest.addBook("Beta", "Saadi");
        db().insertLendData(Long.toString(book1), "7", "Reza", "0912", "for a week", "2026-01-02", "0", "0");
        db().insertLendData(Long.toString(book2), "8", "Sara", "0935", "", "2026-01-03", "0", "0");
        ListLends lends = open(ListLends.class);
        // The second lend is listed first, and each row joins book, contact and date details into
        // its cells.
        assertEquals(2, rows(lends, R.id.listviewlend0));
        assertTrue(cell(lends, R.id.listviewlend0, 0, "arrbook").toString().contains("Beta"));
        assertTrue(cell(lends, R.id.listviewlend0, 1, "arrlender").toString().contains("Reza"));
        assertTrue(cell(lends, R.id.listviewlend0, 1, "arrlender").toString().contains("0912"));
        assertTrue(cell(lends, R.id.listviewlend0, 1, "arrdate").toString().contains("2026-01-02"));
        assertTrue(cell(lends, R.id.listviewlend0, 1, "arrdate").toString().contains("for a week"));

        EditText search = lends.findViewById(R.id.txtlsearch1);
        // Each filter matches the first lend by a different column (title, author, contact name,
        // phone, comment) and leaves exactly one row.
        for (String text : new String[]{"Alph", "Hafe", "Rez", "0912", "a week"}) {
            search.setText(text);
            assertEquals(text, 1, rows(lends, R.id.listviewlend0));
            assertTrue(cell(lends, R.id.listviewlend0, 0, "arrbook").toString().contains("Alpha"));
        }
        search.setText("");

        // Answering negative keeps the lend; answering positive returns it.
        clickRow(lends, R.id.listviewlend0, 1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(lends, R.id.listviewlend0));
        clickRow(lends, R.id.listviewlend0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(lends, R.id.listviewlend0));
        assertTrue(cell(lends, R.id.listviewlend0, 0, "arrbook").toString().contains("Beta"));
        // A returned lend leaves the list and no longer counts as lent, but its row stays, keeping
        // the lend date and storing today's date as the return date.
        assertEquals(0, db().fisinlend(Long.toString(book1)));
        try (Cursor returned = db().getReadableDatabase().rawQuery("SELECT FDate, FRetDate FROM Lends WHERE BookId=?",
                new String[]{Long.toString(book1)})) {
            returned.moveToFirst();
            assertEquals("2026-01-02", returned.getString(0));
            assertEquals(java.time.LocalDate.now().toString(), returned.getString(1));
        }
    }

    @Test
    public void anUpgradeBuildsEveryTableAfresh() {
        long book = MyBooksTest.addBook("Alpha", "Hafez");
        db().insertLendData(Long.toString(book), "7", "Reza", "0912", "", "2026-01-02", "0", "0");
        // Upgrading from version 1 to 2 leaves both books and lends empty.
        db().onUpgrade(db().getWritableDatabase(), 1, 2);
        assertEquals(0, db().getBooks("").size());
        assertEquals(0, db().getLendsList("").size());
    }

    @Test
    public void lendingABookToAPickedContact() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        long book = MyBooksTest.addBook("Alpha", "Hafez");
        // Opening AddLend requests READ_CONTACTS first.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        AddLend lend = open(AddLend.class);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(lend).getLastRequestedPermission().requestedPermissions[0]);
        // Lending with no contact picked is refused with a toast.
        click(lend, R.id.btndolend);
        assertEquals("مخاطبی برای امانت انتخاب نشده است.", toast());

        click(lend, R.id.btnselcontact);
        Intent pick = shadowOf(lend).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Picking contact 7 fills both the name and the number from the fake provider.
        shadowOf(lend).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        String contact = ((TextView) lend.findViewById(R.id.txtviewcontact1)).getText().toString();
        assertTrue(contact.contains("Reza") && contact.contains("09121234567"));

        EditText bookId = lend.findViewById(R.id.txtselbookID);
        // An id with no matching book is refused.
        bookId.setText("99");
        click(lend, R.id.btndolend);
        assertEquals("کتابی برای امانت انتخاب نشده است.", toast());
        bookId.setText("\u06f1");
        // The book label updates as the id text changes, without any button press.
        assertTrue(((TextView) lend.findViewById(R.id.txtviewbook1)).getText().toString().contains("Alpha"));
        ((EditText) lend.findViewById(R.id.txtcomment4lend)).setText("two weeks");
        click(lend, R.id.btndolend);
        // A valid lend closes with RESULT_OK and stores the phone in column 2.
        assertEquals(Activity.RESULT_OK, shadowOf(lend).getResultCode());
        assertEquals(1, db().fisinlend(Long.toString(book)));
        assertEquals("09121234567", db().getLendsList("").get(0).get(2));

        AddLend again = open(AddLend.class);
        // Two picks in a row: the second, contact 8 with no phone, replaces the first, so the
        // label shows no number.
        for (String id : new String[]{"7", "8"})
            shadowOf(again).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
        String picked = ((TextView) again.findViewById(R.id.txtviewcontact1)).getText().toString();
        assertTrue(picked.contains("Sara") && !picked.contains("09121234567"));
        ((EditText) again.findViewById(R.id.txtselbookID)).setText("1");
        click(again, R.id.btndolend);
        assertFalse(again.isFinishing());
        assertEquals(1, db().getLendsList("").size());
        ((EditText) again.findViewById(R.id.txtselbookID)).setText(Long.toString(MyBooksTest.addBook("Beta", "Saadi")));
        click(again, R.id.btndolend);
        assertEquals("Sara", db().getLendsList("").get(0).get(1));
        assertEquals("", db().getLendsList("").get(0).get(2));
    }
}
