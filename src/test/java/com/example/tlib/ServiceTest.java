package com.example.tlib;

import static com.example.tlib.Screens.*;

import android.app.Activity;
import android.widget.EditText;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;

import service.LibraryService;

/** Tests of jobs that talk to the service: each starts the stand-in from stubs/service afresh. */
abstract class ServiceTest {
    static final String PHONE = "09121234567";
    LibraryService service;

    @Before
    public void startService() throws Exception {
        service = new LibraryService(Paths.get("stubs/service")).start(18231);
    }

    @After
    public void stopService() {
        service.stop();
    }

    static void fill(Activity form, String library, String name, String phone) {
        ((EditText) form.findViewById(R.id.txtlibName1)).setText(library);
        ((EditText) form.findViewById(R.id.txtFamily1)).setText(name);
        ((EditText) form.findViewById(R.id.txtTel1)).setText(phone);
    }

    /** Registers the phone through SettingFirst and enters the code that the service sent. */
    void activate(String phone) {
        db().insertSetting();
        SettingFirst form = open(SettingFirst.class);
        fill(form, "Reading room", "Sara", phone);
        click(form, R.id.btnEnter1);
        waitFor(() -> "1".equals(db().FgetBranchIfSend()));
        ((EditText) form.findViewById(R.id.txtFActiveCode1)).setText(service.smsTo(phone));
        click(form, R.id.btnEnter1);
        waitFor(() -> "1".equals(db().FgetBranchIfActive()));
    }
}
