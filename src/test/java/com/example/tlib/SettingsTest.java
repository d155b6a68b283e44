/*
 * Checks the SettingFirst settings form end to end under Robolectric. It seeds a settings row and
 * confirms the form shows it. It then submits the form with one bad field at a time and expects a
 * toast for each, with nothing saved. Last, it picks a logo through the activity-result path and
 * saves with a phone typed in Persian digits. It checks the database, the saved logo file and a
 * freshly opened form.
 */
package com.example.tlib;

import static com.example.tlib.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theFormShowsTheSettingsRefusesMissingFieldsAndKeepsTheLogo() throws Exception {
        // Seeds a settings row, so the opened form has stored values for the next assertions to
        // compare against.
        db().insertSetting();
        db().Fupdatesetting("Home library", "Reza", "09121234567", "", "0");
        SettingFirst form = open(SettingFirst.class);
        assertEquals("Home library", ((EditText) form.findViewById(R.id.txtlibName1)).getText().toString());
        assertEquals("09121234567", ((EditText) form.findViewById(R.id.txtTel1)).getText().toString());
        // No activation code has been asked for yet, so its box is expected to be hidden.
        assertFalse(visible(form, R.id.txtFActiveCode1));

        // Each check makes one field invalid while the fields before it are valid, so the toast
        // must name exactly that field; a four-digit phone is refused like an empty one.
        type(form, R.id.txtlibName1, "");
        click(form, R.id.btnEnter1);
        assertEquals("نام کتابخانه  را وارد نمایید.", toast());
        type(form, R.id.txtlibName1, "Reading room");
        type(form, R.id.txtFamily1, "");
        click(form, R.id.btnEnter1);
        assertEquals("نام و نام خانوادگي را وارد نمایید.", toast());
        type(form, R.id.txtFamily1, "Sara");
        type(form, R.id.txtTel1, "0912");
        click(form, R.id.btnEnter1);
        assertEquals("شماره همراه تان را وارد نمایید.", toast());
        // None of the refused submissions may reach the database: the branch name is still the
        // seeded one.
        assertEquals("Home library", db().FgetBranchName());

        // Tapping the logo starts an activity for a result; the test answers it with a JPEG file's
        // path as the data Uri, as a gallery pick would.
        click(form, R.id.imgselLogo1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File logo = jpeg("logo.jpg");
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(logo.getPath())));
        // The phone is typed in Extended Arabic-Indic digits, while the value checked below is in
        // Latin digits, so the form has to convert them before saving.
        type(form, R.id.txtTel1, "\u06f0\u06f9\u06f1\u06f2\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7");
        click(form, R.id.btnEnter1);
        assertEquals("Reading room", db().FgetBranchName());
        assertEquals("09121234567", db().FFetchSettings().get(4));
        // The picked image must be stored in the app's files as LibLogo.jpg, and a newly opened
        // form must show it again.
        assertTrue(new File(app().getFilesDir(), "LibLogo.jpg").exists());
        assertNotNull(((ImageView) open(SettingFirst.class).findViewById(R.id.imgselLogo1)).getDrawable());
    }
}
