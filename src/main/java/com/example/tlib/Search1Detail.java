/*
 * Shows the detail screen for one book. On creation it takes the book id from the launching
 * intent, asks MyWS1 to search by that id behind a non-cancelable progress dialog, and sends a
 * grade call with "0". Two buttons send grade calls with "1" and "-1", and a third saves fixed
 * label strings into the local database. Tapping a row of the library list opens a dialog offering
 * reserve, order and a third action. Every server action triggered by a button first requires that
 * myDatabaseHelper reports an active state; otherwise the user is sent to SettingFirst.
 */
package com.example.tlib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Search1Detail extends AppCompatActivity {
    /**
     * Local database helper, queried for the activation state before each server action and used
     * by the save button.
     */
    myDatabaseHelper mydb;

    /**
     * Book id from the "bookid00" extra, reused by every grade call.
     */
    String vid0 = "";
    /**
     * These four fields and the two below hold the selected row's values. They are copied in the
     * list click handler so the dialog button callbacks, which run later, can read them, and each
     * row click overwrites them.
     */
    String vTlibbookid = "";
    String vLibraryCode = "";
    String vDTC = "";
    String vDC = "";
    String vCC = "";

    /**
     * Label strings written as the ten text columns when the save button is pressed. They are
     * public static and not final, so whatever values they hold at click time are what gets
     * inserted.
     */
    public static String f1 = "شابک";
    public static String f2 = "عنوان";
    public static String f3 = "نویسنده";
    public static String f4 = "مترجم";
    public static String f5 = "ناشر";
    public static String f6 = "سال";
    public static String f7 = "موضوع";
    public static String f8 = "رده";
    public static String f9 = "قیمت";
    public static String f10 = "شرح";

    /**
     * Progress dialog for the initial search. The row dialogs create their own local progress
     * dialogs that shadow this field.
     */
    public ProgressDialog dialog00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search1_detail);

        mydb = new myDatabaseHelper(this);

        // getExtras() is not null-checked and sits outside any try, so the launching intent must
        // carry extras. A missing "bookid00" key leaves vid0 null.
        vid0 = getIntent().getExtras().getString("bookid00");

        try {
            // The dialog is shown but never dismissed in this class; it is handed to F_SearchbyID
            // together with the id.
            dialog00 = new ProgressDialog(this, R.style.MyTheme);
            dialog00.setCancelable(false);
            dialog00.show();
            MyWS1 cs0 = new MyWS1();
            cs0.F_SearchbyID(this, dialog00, vid0);
        }catch (Exception e0){
        }

        // A separate try means a failure while setting up the search does not stop this grade call
        // with "0" from being sent.
        try {
            MyWS1 cs0 = new MyWS1();
            cs0.F_SetGradeMainBooks(this, vid0, "0");
        }catch (Exception e0){
        }

        Button btn1 = findViewById(R.id.btngradeincreasSBD);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Activation gate: FgetBranchIfActive() must contain "1" somewhere. For
                    // example "0" gives indexOf -1, so a toast shows, SettingFirst starts and the
                    // grade call is skipped, while "1" passes through. Exceptions in this handler
                    // are swallowed with no feedback.
                    if (mydb.FgetBranchIfActive().indexOf("1") == -1) {
                        Toast.makeText(Search1Detail.this, "شماره همراه شما فعال نشده است.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Search1Detail.this, SettingFirst.class));
                        return;
                    }

                    MyWS1 cs0 = new MyWS1();
                    // Same call as on creation, but with "1" instead of "0".
                    cs0.F_SetGradeMainBooks(Search1Detail.this, vid0, "1");
                }catch (Exception e0){
                }
            }
        });

        Button btn2 = findViewById(R.id.btngradedecreasSBD);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mydb.FgetBranchIfActive().indexOf("1") == -1) {
                        Toast.makeText(Search1Detail.this, "شماره همراه شما فعال نشده است.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Search1Detail.this, SettingFirst.class));
                        return;
                    }

                    MyWS1 cs0 = new MyWS1();
                    // Mirror of the other grade button, sending "-1" after the same activation
                    // gate.
                    cs0.F_SetGradeMainBooks(Search1Detail.this, vid0, "-1");
                }catch (Exception e0){
                }
            }
        });

        Button btn3 = findViewById(R.id.btnadd2mylib1SBD);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts the ten label fields plus four "0" values with no activation check, and
                // shows the returned row id in the toast.
                long id0 = mydb.insertData(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10,
                        "0", "0", "0", "0");
                Toast.makeText(Search1Detail.this, "رکورد مورد نظر در کتابخانه من با شماره " + id0 + " ثبت شد.", Toast.LENGTH_LONG).show();
            }
        });

        ListView lv1 = findViewById(R.id.listviewLibs1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listview, View item, int Position, long Index) {
                try {
                    // Position indexes six parallel static arrays in MyWS1. They must already be
                    // filled and at least as long as the list, or the exception falls to the catch
                    // below and is shown in a dialog.
                    String V_Comment = MyWS1.arrComment1[Position];
                    vTlibbookid = MyWS1.arrid1[Position];
                    vLibraryCode = MyWS1.arrLibraryCode1[Position];
                    vDTC = MyWS1.arrDTC1[Position];
                    vDC = MyWS1.arrDC1[Position];
                    vCC = MyWS1.arrCC1[Position];
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Search1Detail.this);
                    dialog.setMessage(V_Comment);
                    // Reserve button: after the activation gate, it shows a new non-cancelable
                    // progress dialog and passes it, with the stored book id, to F_Reserve.
                    dialog.setPositiveButton("رزرو مدرک", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mydb.FgetBranchIfActive().indexOf("1") == -1) {
                                Toast.makeText(Search1Detail.this, "شماره همراه شما فعال نشده است.", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Search1Detail.this, SettingFirst.class));
                            }
                            else {
                                ProgressDialog dialog00 = new ProgressDialog(Search1Detail.this, R.style.MyTheme);
                                dialog00.setCancelable(false);
                                dialog00.show();
                                MyWS1 cs0 = new MyWS1();
                                cs0.F_Reserve(Search1Detail.this, dialog00, vTlibbookid);
                            }
                        }
                    });
                    // Order button: same flow as reserve, but it calls F_RequestN.
                    dialog.setNegativeButton("سفارش مدرک", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mydb.FgetBranchIfActive().indexOf("1") == -1) {
                                Toast.makeText(Search1Detail.this, "شماره همراه شما فعال نشده است.", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Search1Detail.this, SettingFirst.class));
                            }
                            else {
                                ProgressDialog dialog00 = new ProgressDialog(Search1Detail.this, R.style.MyTheme);
                                dialog00.setCancelable(false);
                                dialog00.show();
                                MyWS1 cs0 = new MyWS1();
                                cs0.F_RequestN(Search1Detail.this, dialog00, vTlibbookid);
                            }
                        }
                    });
                    // The neutral button depends on the comment text. Without the escaped marker
                    // substring it offers F_Shopping; with it, it opens Advertizment instead. Both
                    // paths pass the same activation gate.
                    if (V_Comment.indexOf("\u062f\u064a\u062c\u064a\u062a\u0627\u0644") == -1) {
                        dialog.setNeutralButton("\u062e\u0631\u064a\u062f \u0627\u0632 \u0627\u0646\u062a\u0634\u0627\u0631\u0627\u062a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mydb.FgetBranchIfActive().indexOf("1") == -1) {
                                    Toast.makeText(Search1Detail.this, "شماره همراه شما فعال نشده است.", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(Search1Detail.this, SettingFirst.class));
                                }
                                else {
                                    ProgressDialog dialog00 = new ProgressDialog(Search1Detail.this, R.style.MyTheme);
                                    dialog00.setCancelable(false);
                                    dialog00.show();
                                    MyWS1 cs0 = new MyWS1();
                                    cs0.F_Shopping(Search1Detail.this, dialog00, vTlibbookid);
                                }
                            }
                        });
                    }
                    else{
                        dialog.setNeutralButton("\u0646\u0633\u062e\u0647 \u062f\u064a\u062c\u064a\u062a\u0627\u0644", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mydb.FgetBranchIfActive().indexOf("1") == -1) {
                                    Toast.makeText(Search1Detail.this, "شماره همراه شما فعال نشده است.", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(Search1Detail.this, SettingFirst.class));
                                }
                                else {
                                    // Passes askid0 "-3" and the four stored codes, and starts the
                                    // screen for a result with request code 0.
                                    Intent intent0 = new Intent(Search1Detail.this, Advertizment.class);
                                    intent0.putExtra("askid0", "-3");
                                    intent0.putExtra("vlibrarycode0", vLibraryCode);
                                    intent0.putExtra("vdtc0", vDTC);
                                    intent0.putExtra("vdc0", vDC);
                                    intent0.putExtra("vcc0", vCC);
                                    startActivityForResult(intent0, 0);

                                }
                            }
                        });
                    }
                    dialog.show();
                }catch(Exception e) {
                    // Any failure while building the row dialog, such as an out-of-range position
                    // or a null comment, is reported as the exception text in a titled alert.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Search1Detail.this);
                    dialog.setTitle("Sel book");
                    dialog.setMessage(e.toString());
                    dialog.show();
                }
            }
        });
    }
}
