/*
 * Robolectric tests that drive the catalogue screens through the Screens helpers against the
 * service set up by ServiceTest. They cover searching, a book's detail screen with its holdings,
 * grade buttons and add-to-my-library, reserving, ordering and buying a holding, and paging a
 * digital copy or the banner in Advertizment. Several flows first check that an unactivated phone
 * gets NOT_ACTIVE and a SettingFirst screen. They then call activate(PHONE) and repeat the action.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ServiceTest {
    /**
     * Expected toast for any action that needs an activated phone.
     */
    static final String NOT_ACTIVE = "شماره همراه شما فعال نشده است.";

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the holdings list has rows and the increase button shows "0", so loading is done
     * before a test clicks anything.
     */
    static Search1Detail openBook(String id) {
        Search1Detail detail = open(Search1Detail.class, "bookid00", id);
        waitFor(() -> rows(detail, R.id.listviewLibs1) > 0 && text(detail, R.id.btngradeincreasSBD).equals("0"));
        return detail;
    }

    @Test
    public void searchListsMatchesAndOpensABook() {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.btnsearch0);
        Search1 search = openStarted(home, Search1.class);
        ((EditText) search.findViewById(R.id.txtsearch1)).setText("nothing like it");
        click(search, R.id.btnsearch1);
        // A query with no match must raise this toast before the matching query is tried.
        waitFor(() -> "\u0646\u062a\u064a\u062c\u0647 \u0627\u064a \u064a\u0627\u0641\u062a \u0646\u0634\u062f.".equals(toast()));
        ((EditText) search.findViewById(R.id.txtsearch1)).setText("persian");
        click(search, R.id.btnsearch1);
        waitFor(() -> rows(search, R.id.listviewSeachTotal0) == 2);
        assertEquals("Divan of Hafez", cell(search, R.id.listviewSeachTotal0, 0, "txttitle"));
        assertTrue(cell(search, R.id.listviewSeachTotal0, 1, "txttotal").toString().contains("Saadi"));
        assertEquals("Stories and maxims.", cell(search, R.id.listviewSeachTotal0, 1, "txtdescription"));
        clickRow(search, R.id.listviewSeachTotal0, 1);
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("bookid00"));
    }

    @Test
    public void aCatalogueBookShowsHoldingsGradesAndGoesToMyLibrary() {
        db().insertSetting();
        Search1Detail detail = openBook("1");
        assertEquals("Divan of Hafez", text(detail, R.id.txtrectitleSBD1));
        assertTrue(text(detail, R.id.txtrectotalSBD1).contains("Amir Kabir"));
        assertEquals(2, rows(detail, R.id.listviewLibs1));
        assertEquals("Central Library", cell(detail, R.id.listviewLibs1, 0, "arrLibName1"));
        assertEquals("Art Library", cell(detail, R.id.listviewLibs1, 1, "arrLibName1"));
        waitFor(() -> ((ImageView) detail.findViewById(R.id.imgrec1SBD1)).getDrawable() != null);

        // Each grade button, before activation, shows NOT_ACTIVE and starts SettingFirst;
        // openStarted takes that started screen so the next check starts clean.
        for (int button : new int[]{R.id.btngradeincreasSBD, R.id.btngradedecreasSBD}) {
            click(detail, button);
            assertEquals(NOT_ACTIVE, toast());
            openStarted(detail, SettingFirst.class);
        }

        // Acting on a holding also needs activation.
        clickRow(detail, R.id.listviewLibs1, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(NOT_ACTIVE, toast());
        openStarted(detail, SettingFirst.class);

        // Adding to my library works without activation; the new local row 1 holds the ISBN in
        // column 1 and the title in column 2.
        click(detail, R.id.btnadd2mylib1SBD);
        assertTrue(ShadowToast.showedToast("رکورد مورد نظر در کتابخانه من با شماره 1 ثبت شد."));
        assertEquals("Divan of Hafez", book(1, 2));
        assertEquals("9789643051234", book(1, 1));

        // After activation each button counts its own press: increase goes to "1" while decrease
        // stays "0" until it is pressed.
        activate(PHONE);
        click(detail, R.id.btngradeincreasSBD);
        waitFor(() -> text(detail, R.id.btngradeincreasSBD).equals("1"));
        assertEquals("0", text(detail, R.id.btngradedecreasSBD));
        click(detail, R.id.btngradedecreasSBD);
        waitFor(() -> text(detail, R.id.btngradedecreasSBD).equals("1"));
        assertEquals("1", text(detail, R.id.btngradeincreasSBD));
    }

    @Test
    public void reserveOrderAndBuyAHoldingShowInMyActions() {
        activate(PHONE);
        Search1Detail detail = openBook("1");
        // Paired by index: the positive button reserves, the negative orders and the neutral buys,
        // and each toast names the action taken.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        String[] done = {"reserved", "ordered", "bought"};
        for (int i = 0; i < 3; i++) {
            clickRow(detail, R.id.listviewLibs1, 0);
            answer(buttons[i]);
            String message = "Divan of Hafez " + done[i] + " at Central Library.";
            waitFor(() -> message.equals(toast()));
        }
        MyActions actions = open(MyActions.class);
        // The three actions list in the order made, with icons myact3 to myact5.
        waitFor(() -> rows(actions, R.id.listviewAction1) == 3);
        int[] icons = {R.drawable.myact3, R.drawable.myact4, R.drawable.myact5};
        for (int i = 0; i < 3; i++) {
            assertEquals("Divan of Hafez", cell(actions, R.id.listviewAction1, i, "txttitle"));
            assertEquals(Integer.toString(icons[i]), cell(actions, R.id.listviewAction1, i, "imgactPic"));
        }
        assertEquals("\u062d\u0630\u0641 \u0631\u0632\u0631\u0648", cell(actions, R.id.listviewAction1, 0, "txtdescription"));
    }

    @Test
    public void aDigitalCopyPagesForwardAndBack() {
        activate(PHONE);
        Search1Detail detail = openBook("1");
        // Holding row 1 offers the digital copy on its neutral button and starts Advertizment with
        // library code L2 and three pages.
        clickRow(detail, R.id.listviewLibs1, 1);
        assertEquals("\u0646\u0633\u062e\u0647 \u062f\u064a\u062c\u064a\u062a\u0627\u0644", dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        answer(DialogInterface.BUTTON_NEUTRAL);
        Intent copy = shadowOf(detail).peekNextStartedActivityForResult().intent;
        assertEquals("L2", copy.getStringExtra("vlibrarycode0"));
        pageThrough(openStarted(detail, Advertizment.class), 3);

        // Book 3's copy has one page, so pressing next on page 1 stays on page 1.
        Search1Detail single = openBook("3");
        clickRow(single, R.id.listviewLibs1, 0);
        answer(DialogInterface.BUTTON_NEUTRAL);
        Advertizment onePage = openStarted(single, Advertizment.class);
        waitFor(() -> MyWS2.V_TotalPageCount.equals("1") && !onePage.dialog00.isShowing());
        click(onePage, R.id.fabnext);
        assertEquals(1, onePage.vPageNO);
    }

    @Test
    public void theBannerPagesThroughItsPages() {
        MainActivity home = open(MainActivity.class);
        click(home, R.id.ImgMylib1);
        // The home banner opens the same pager with two pages.
        pageThrough(openStarted(home, Advertizment.class), 2);
    }

    /** Shows page 1, pages forward to the last page and stops there, then back to page 1 and stops. */
    static void pageThrough(Advertizment pages, int count) {
        ImageView page = pages.findViewById(R.id.photo_view);
        // Both conditions are needed: the count must have arrived and the first page's dialog must
        // be gone.
        waitFor(() -> MyWS2.V_TotalPageCount.equals(Integer.toString(count)) && !pages.dialog00.isShowing());
        assertNotNull(page.getDrawable());
        // Runs one click past the last page; for count 3 it expects pages 2, 3 and then 3 again,
        // showing that next stops at the end.
        for (int i = 2; i <= count + 1; i++) {
            click(pages, R.id.fabnext);
            waitFor(() -> !pages.dialog00.isShowing());
            assertEquals(Math.min(i, count), pages.vPageNO);
        }
        // The snackbar names the current page and the count.
        assertEquals("صفحه " + count + " از " + count, snackbar(pages));
        // For count 3, i runs 2, 1, 0 and expects pages 2, 1, 1, so prev stops at page 1.
        for (int i = count - 1; i >= 0; i--) {
            click(pages, R.id.fabprev);
            waitFor(() -> !pages.dialog00.isShowing());
            assertEquals(Math.max(i, 1), pages.vPageNO);
        }
        assertEquals("صفحه 1 از " + count, snackbar(pages));
    }

    static String snackbar(Activity activity) {
        // The Material snackbar's text view is found through the window's decor view.
        return ((TextView) activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }
}
