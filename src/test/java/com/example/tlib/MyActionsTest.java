/*
 * Covers MyActions for the activated phone. The phone lends a scanned book to itself through
 * Lend2me and renews the loan. The screen lists a reservation, an own question and an unviewed
 * reply with their icons, and deletes the reservation. It then switches to the next library and
 * shows the label for a phone that no library knows. The test service is stopped during one lend
 * click to show that a failed request leaves Lend2me open, and it is restarted for the retry.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyActionsTest extends ServiceTest {
    /**
     * Waits until dialog00 has closed, so the rows and labels are read only after the screen has
     * finished loading; LibraryQuestionsTest uses this too.
     */
    static MyActions openActions() {
        MyActions actions = open(MyActions.class);
        waitFor(() -> !actions.dialog00.isShowing());
        return actions;
    }

    /**
     * Stands in for the barcode app: it checks that the button asked the scanner's CaptureActivity
     * for a result, then returns the barcode under SCAN_RESULT with RESULT_OK.
     */
    static void scan(Lend2me lend, String barcode) {
        click(lend, R.id.btnReadBarcode);
        Intent scanner = shadowOf(lend).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());
        shadowOf(lend).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
    }

    @Test
    public void lendToMeByBarcodeThenRenewTheLoanInMyActions() throws Exception {
        activate(PHONE);
        MyActions actions = openActions();
        // The activated phone starts in library L1, where lending to oneself is enabled and no
        // entries exist yet.
        assertEquals("Central Library", CatalogueTest.text(actions, R.id.btnLibraryinPayam));
        assertEquals("L1", CatalogueTest.text(actions, R.id.tvLibraryCode));
        assertTrue(actions.findViewById(R.id.btnlent2me).isEnabled());
        assertEquals(0, rows(actions, R.id.listviewAction1));

        click(actions, R.id.btnlent2me);
        Lend2me lend = openStarted(actions, Lend2me.class);
        // An unknown barcode only produces the toast and adds no row.
        scan(lend, "999");
        waitFor(() -> "\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u064a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.".equals(toast()));
        scan(lend, "1000501");
        waitFor(() -> rows(lend, R.id.listviewlending) == 1);
        assertEquals("Divan of Hafez", cell(lend, R.id.listviewlending, 0, "txttitle"));
        // With the service stopped, the lend click fails: the dialog closes but Lend2me stays
        // open.
        service.stop();
        clickRow(lend, R.id.listviewlending, 0);
        waitFor(() -> !lend.dialog00.isShowing());
        assertFalse(lend.isFinishing());
        // The service is restarted with the value 18231, and the same row is clicked again.
        service.start(18231);
        clickRow(lend, R.id.listviewlending, 0);
        waitFor(lend::isFinishing);
        // The loan runs 14 days from today; LocalDate.toString gives the yyyy-MM-dd form the toast
        // uses.
        String back = java.time.LocalDate.now().plusDays(14).toString();
        assertEquals("Divan of Hafez lent to you until " + back + ".", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(lend).getResultCode());

        MyActions after = openActions();
        waitFor(() -> rows(after, R.id.listviewAction1) == 1);
        // The new entry shows the myact1 icon, and its txttotal includes the due date.
        assertEquals(Integer.toString(R.drawable.myact1), cell(after, R.id.listviewAction1, 0, "imgactPic"));
        assertTrue(cell(after, R.id.listviewAction1, 0, "txttotal").toString().contains(back));
        clickRow(after, R.id.listviewAction1, 0);
        // Confirming the renewal moves the due date to today plus 28 days, 14 more than the loan.
        answer(DialogInterface.BUTTON_POSITIVE);
        String renewed = java.time.LocalDate.now().plusDays(28).toString();
        waitFor(() -> cell(after, R.id.listviewAction1, 0, "txttotal").toString().contains(renewed));
        assertEquals("Divan of Hafez renewed until " + renewed + ".", toast());
    }

    @Test
    public void myActionsListsEntriesAndQuestionsDeletesAndMovesToTheNextLibrary() {
        activate(PHONE);
        // Reserves book "2" in the first library listed on its detail screen, then waits for the
        // toast before inserting questions.
        Search1Detail detail = CatalogueTest.openBook("2");
        clickRow(detail, R.id.listviewLibs1, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast() != null && toast().contains("reserved"));
        // An own question of type "6" with last argument "1", and a received reply of type "9"
        // with last argument "0".
        db().insertask("6", "Is Divan in?", "me", "0", "L1", "0", "0", "0", "1");
        db().insertask("9", "Yes, it is.", "Staff", "3", "L1", "12", "0", "0", "0");

        MyActions actions = openActions();
        // The order is the reservation (myact3), the reply (myact9, marked newicon because
        // unviewed), then the own question (myact6).
        waitFor(() -> rows(actions, R.id.listviewAction1) == 3);
        assertEquals(Integer.toString(R.drawable.myact3), cell(actions, R.id.listviewAction1, 0, "imgactPic"));
        assertEquals(Integer.toString(R.drawable.myact9), cell(actions, R.id.listviewAction1, 1, "imgactPic"));
        assertEquals(Integer.toString(R.drawable.newicon), cell(actions, R.id.listviewAction1, 1, "imgactPicViewed"));
        assertTrue(cell(actions, R.id.listviewAction1, 1, "txttotal").toString().contains("Yes, it is."));
        assertEquals(Integer.toString(R.drawable.myact6), cell(actions, R.id.listviewAction1, 2, "imgactPic"));
        // A reply row opens ASKView for a result.
        clickRow(actions, R.id.listviewAction1, 1);
        assertEquals(ASKView.class.getName(), shadowOf(actions).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The first delete is cancelled with the negative button and changes nothing; the second,
        // confirmed, removes the reservation and names its book in the toast.
        clickRow(actions, R.id.listviewAction1, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        clickRow(actions, R.id.listviewAction1, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(actions, R.id.listviewAction1) == 2);
        assertEquals("Gulistan deleted.", toast());

        // The library button moves to the next library, L2, where lending to oneself is disabled
        // but asking stays enabled.
        click(actions, R.id.btnLibraryinPayam);
        waitFor(() -> CatalogueTest.text(actions, R.id.btnLibraryinPayam).equals("Art Library"));
        assertEquals("L2", CatalogueTest.text(actions, R.id.tvLibraryCode));
        assertFalse(actions.findViewById(R.id.btnlent2me).isEnabled());
        assertTrue(actions.findViewById(R.id.btnASK).isEnabled());
    }

    @Test
    public void aPhoneOfNoLibraryIsNotRegistered() {
        activate("09129999999");
        MyActions actions = openActions();
        // The expected label is the fixed escaped text compared as it stands.
        assertEquals("\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 (\u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f)",
                CatalogueTest.text(actions, R.id.btnLibraryinPayam));
    }
}
