/*
 * Runs the home screen of a library app. On start it checks the stored database version, seeds
 * three sample server books, draws the server book list and wires the buttons to other screens.
 * Two timers drive the rest. Every 20 s Timer_Tick calls a series of MyWS1 web service methods and
 * then redraws the list. Every 500 ms Timer_Tick0 updates and blinks the actions button from the
 * unviewed message count. The parallel arrays filled by FShowServerBooks are shared with the list
 * click handler, which maps a row position to a server book id.
 */
package com.example.tlib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    myDatabaseHelper mydb;
    /**
     * Gate read by Timer_Tick on every run; it is public static, and this class never sets it to
     * true.
     */
    public static Boolean vLastVer = false;
    /**
     * Per list row, holds either a cached image file path or a drawable resource id written as a
     * string; all six arrays are rebuilt together and share their indices with the adapter rows.
     */
    String[] flags;
    String[] arrtitle;
    String[] arrtotal;
    String[] arrcomment;
    String[] arrid;
    String[] arrLibName;
    Timer myTimer, myTimer0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mydb = new myDatabaseHelper(this);
        // Substring test: any stored version without "4.0" in it, such as "3.9", wipes the
        // database, while "4.0" or "4.01" keeps it.
        if (mydb.FgetVer().indexOf("4.0") == -1) {
            Toast.makeText(MainActivity.this, "\u062f\u0631 \u0635\u0648\u0631\u062a \u0648\u062c\u0648\u062f \u0645\u0634\u06a9\u0644\u060c \u0627\u0628\u062a\u062f\u0627 \u0627\u067e\u0644\u064a\u06a9\u064a\u0634\u0646 \u0631\u0627 \u0628\u0635\u0648\u0631\u062a \u06a9\u0627\u0645\u0644 \u062d\u0630\u0641 \u06a9\u0631\u062f\u0647 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0646\u0635\u0628 \u06a9\u0646\u06cc\u062f.", Toast.LENGTH_SHORT).show();
            this.deleteDatabase("DigitalLibrary");
            // A new helper is needed after deleteDatabase so that mydb opens the recreated
            // database rather than the deleted one.
            mydb = new myDatabaseHelper(this);
        }
        // Seeding runs before the first draw so that a fresh install already shows the sample
        // rows.
        FsetDefaults();
        FShowServerBooks();
        FTimer4WS();
        // The branch counts as active when the stored value contains "1" anywhere, so "10" also
        // passes; the same test gates the actions button and the timer sync.
        if (mydb.FgetBranchIfActive().indexOf("1") != -1) {
            // Stored URLs are cleared before fetching them again; a failed fetch is swallowed, and
            // the timer later refetches when the URL count is 0.
            mydb.fdeleteURLs();
            try {
                MyWS1 WS1 = new MyWS1();
                WS1.F_getURLs(MainActivity.this);
            } catch (Exception ex) {
            }
            startService(new Intent(this, MyService.class));
        }

        //---------------------------------------------------------------------------------------------------------------------------
        Button btn1 = findViewById(R.id.btnlistbooks0);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, List2.class));
            }
        });
        //---------------------------------------------------------------------------------------------------------------------------
        Button btn3 = findViewById(R.id.btnsearch0);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Search1.class));
            }
        });
        //---------------------------------------------------------------------------------------------------------------------------
        Button btn4 = findViewById(R.id.btnMyActions);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An inactive branch shows a toast and sends the user to SettingFirst instead of
                // MyActions.
                if (mydb.FgetBranchIfActive().indexOf("1") != -1) {
                    startActivity(new Intent(MainActivity.this, MyActions.class));
                } else {
                    Toast.makeText(MainActivity.this, "\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(MainActivity.this, SettingFirst.class));
                }
            }
        });

        //---------------------------------------------------------------------------------------------------------------------------
        ListView lv1 = findViewById(R.id.listviewSB0);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent0 = new Intent(MainActivity.this, ServerBook1.class);
                // pos indexes arrid, which FShowServerBooks fills in the same order as the adapter
                // rows, so the row's server book id is passed on.
                intent0.putExtra("Serverbookid0", arrid[pos]);
                startActivityForResult(intent0, 3);
            }
        });
        //---------------------------------------------------------------------------------------------------------------------------
        ImageView imgmylib1 = findViewById(R.id.ImgMylib1);
        imgmylib1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent0 = new Intent(MainActivity.this, Advertizment.class);
                intent0.putExtra("askid0", "-2");
                startActivityForResult(intent0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Each Timer owns a background thread, so cancelling here stops ticks that would otherwise
        // post to a destroyed activity.
        myTimer.cancel();
        myTimer0.cancel();
        super.onDestroy();
    }

    /**
     * Each java.util.Timer has its own thread, cancelled in onDestroy. The first fires after 1 s and
     * then every 20 s; the second every 500 ms. At a fixed rate, runs that fall late are executed
     * back to back to catch up.
     */
    private void FTimer4WS() {
        try {
            myTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    TimerMethod();
                }
            };
            myTimer.scheduleAtFixedRate(task, 1000, 20000);
            myTimer0 = new Timer();
            // A TimerTask can be scheduled only once, so the second timer gets a new task object.
            task = new TimerTask() {
                @Override
                public void run() {
                    TimerMethod0();
                }
            };
            myTimer0.scheduleAtFixedRate(task, 1000, 500);
        } catch (Exception ex) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            dialog.setTitle("Timer");
            dialog.setMessage("er=" + ex.toString());
            dialog.show();
        }
    }

    /**
     * The TimerTask runs on the timer thread; the tick is posted to the UI thread so it can touch
     * views and show dialogs.
     */
    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }

    // Periodic sync with the web service, then refreshes the server book list
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            // Each web service call gets its own try, so one failure shows a dialog or is ignored
            // without skipping the later calls.
            MyWS1 WS1 = null;
            try {
                WS1 = new MyWS1();
                WS1.F_GetVersion(MainActivity.this);
            } catch (Exception ex) {
            }
            try {
                // Everything below runs only when vLastVer is true; unboxing throws if it is null,
                // and the catch turns that into a dialog, after which the tick carries on.
                if (vLastVer == false) return;
            } catch (Exception ex) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle("Timer3");
                dialog.setMessage("er=" + ex.toString());
                dialog.show();
            }
            //.................
            if (mydb.FgetBranchIfActive().indexOf("1") != -1) {
                // URLs are fetched here only when none are stored, which covers a failed fetch in
                // onCreate.
                if (mydb.fURLCount() == 0) {
                    try {
                        WS1 = new MyWS1();
                        WS1.F_getURLs(MainActivity.this);
                    } catch (Exception ex) {
                    }
                }
                //---------------------------------------------------------
                try {
                    // F_ASKInsert and then F_Book run in this order on each tick while the branch
                    // is active.
                    WS1 = new MyWS1();
                    WS1.F_ASKInsert(MainActivity.this);
                } catch (Exception ex) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle("Call WS72");
                    dialog.setMessage("er=" + ex.toString());
                    dialog.show();
                }
                //---------------------------------------------------------
                try {
                    WS1 = new MyWS1();
                    WS1.F_Book(MainActivity.this);
                } catch (Exception ex) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle("Call WS72");
                    dialog.setMessage("er=" + ex.toString());
                    dialog.show();
                }
                //------------------------------------------------------
                try {
                    // F_SendVoice is called only while the static vsendingvoice flag is false.
                    if (vsendingvoice == false) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                        dialog.setTitle("Call WS221");
                        dialog.setMessage("Exec send WS voice");
                        try {
                            WS1 = new MyWS1();
                            WS1.F_SendVoice(MainActivity.this);
                        } catch (Exception ex) {
                            AlertDialog.Builder dialog1 = new AlertDialog.Builder(MainActivity.this);
                            dialog1.setTitle("Call WS221");
                            dialog1.setMessage("er=" + ex.toString());
                            dialog1.show();
                        }
                    }
                } catch (Exception ex) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle("Timer6");
                    dialog.setMessage("er=" + ex.toString());
                    dialog.show();
                }
            }
            //------------------------------------------------------
            try {
                MyWS1 WS = new MyWS1();
                // This call and the server book fetch run on every tick past the version gate,
                // whether or not the branch is active.
                WS.F_GetImage(MainActivity.this, "-1");
            } catch (Exception ex) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle("Call WS73");
                dialog.setMessage("er=" + ex.toString());
                dialog.show();
            }
            //.............................
            try {
                MyWS1 WS = new MyWS1();
                WS.F_GetServerBooks(MainActivity.this);
            } catch (Exception ex) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setTitle("Call WS74");
                dialog.setMessage("er=" + ex.toString());
                dialog.show();
            }
            //-----------------------------------------------------------------
            FShowServerBooks();
        }
    };

    /**
     * Starts at 0, so the first FShowServerBooks call rebuilds the list unless fMaxServerBookID
     * also returns 0.
     */
    long vMaxServerBookID = 0;

    /**
     * Builds one list row per server book from FFetchServerBooks, reading title from column 2,
     * details from 3 to 9, comment from 10, server id from 11, library name from 12 and file size
     * in bytes from 14.
     */
    private void FShowServerBooks() {
        // Skips the rebuild when the cached id equals the database maximum; with no rows the
        // arrays become empty and the cached id keeps its old value.
        if (vMaxServerBookID == mydb.fMaxServerBookID()) return;
        ArrayList<ArrayList<String>> data = mydb.FFetchServerBooks("");
        arrid = new String[data.size()];
        arrtitle = new String[data.size()];
        arrtotal = new String[data.size()];
        arrcomment = new String[data.size()];
        arrLibName = new String[data.size()];
        flags = new String[data.size()];
        //----
        for (int i = 0; i < data.size(); i++) {
            ArrayList<String> datarow = data.get(i);
            // The id of the first fetched row is cached and compared in the early return above.
            if (i == 0) vMaxServerBookID = Long.parseLong(datarow.get(11).toString());
            // Rows are numbered downward, e.g. with 3 rows the titles start "3) ", "2) ", "1) ".
            arrtitle[i] = (data.size() - i) + ") " + datarow.get(2).toString();
            //-----
            String vtotal0 = "";
            vtotal0 = "\u0646\u0648\u064a\u0633\u0646\u062f\u0647: " + datarow.get(3).toString();
            // Fields 5 to 7 add an empty line when blank, while fields 4, 8 and 9 are left out
            // entirely when blank.
            if (datarow.get(4).toString().trim().length() > 0)
                vtotal0 = vtotal0 + "<br>\u0645\u062a\u0631\u062c\u0645: " + datarow.get(4).toString();
            if (datarow.get(5).toString().trim().length() > 0)
                vtotal0 = vtotal0 + "<br>\u0646\u0627\u0634\u0631: " + datarow.get(5).toString();
            else vtotal0 = vtotal0 + "<br>";
            if (datarow.get(6).toString().trim().length() > 0)
                vtotal0 = vtotal0 + "<br>\u0633\u0627\u0644 \u0646\u0634\u0631: " + datarow.get(6).toString();
            else vtotal0 = vtotal0 + "<br>";
            if (datarow.get(7).toString().trim().length() > 0)
                vtotal0 = vtotal0 + "<br>\u0645\u0648\u0636\u0648\u0639: " + datarow.get(7).toString();
            else vtotal0 = vtotal0 + "<br>";
            if (datarow.get(8).toString().trim().length() > 0)
                vtotal0 = vtotal0 + "<br>\u0631\u062f\u0647: " + datarow.get(8).toString();
            if (datarow.get(9).toString().trim().length() > 0)
                vtotal0 = vtotal0 + "<br>\u0642\u06cc\u0645\u062a: " + datarow.get(9).toString();
            //-----
            long vSize = Long.parseLong(datarow.get(14).toString());
            String vSize0 = "\u0646\u0627\u0645\u0648\u062c\u0648\u062f";
            if (vSize != 0) {
                // Bytes become KB with a +1, and values of 1000 KB or more become MB the same way:
                // 4480057 gives 4375+1 = 4376 KB, then 4376/1024+1 = 5 MB. A size of 0 keeps the
                // fixed label set above.
                vSize = (vSize / 1024) + 1;
                vSize0 = vSize + "KB";
                if (vSize >= 1000) {
                    vSize = (vSize / 1024) + 1;
                    vSize0 = vSize + "MB";
                }
            }
            vtotal0 = vtotal0 + "<br>\u0633\u0627\u06cc\u0632 \u0641\u0627\u06cc\u0644 \u0635\u0648\u062a\u06cc: " + vSize0;
            //-----
            arrtotal[i] = vtotal0;
            //-----------------------------------------------------------------------
            String v_comment0 = datarow.get(10).toString();
            // Comments longer than 150 characters are cut to 150 and followed by "....".
            if (v_comment0.length() > 150)
                v_comment0 = v_comment0.substring(0, 150) + "....";
            arrcomment[i] = "<font color=\"#FF00FF\">\u0634\u0631\u062d: </font>" + v_comment0;
            arrid[i] = datarow.get(11).toString();
            //-----------------------------------------------------------------------
            arrLibName[i] = datarow.get(12).toString();
            //-----------------------------------------------------------------------
            flags[i] = getFilesDir() + "/ImageServer-" + datarow.get(11).toString() + ".jpg";
            File file0 = new File(flags[i]);
            // Server ids 1 to 3, the ids seeded by FsetDefaults, use bundled drawables. Other ids
            // fall back to selimage only when no cached file exists.
            if (Integer.valueOf(datarow.get(11).toString()) == 1)
                flags[i] = Integer.toString(R.drawable.book1);
            else if (Integer.valueOf(datarow.get(11).toString()) == 2)
                flags[i] = Integer.toString(R.drawable.book2);
            else if (Integer.valueOf(datarow.get(11).toString()) == 3)
                flags[i] = Integer.toString(R.drawable.book3);
            else if (file0.exists() == false)
                flags[i] = Integer.toString(R.drawable.selimage);
        }
        //--------------------------------------------------------------------
        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("txttitle", "" + arrtitle[i]);
            // Concatenating with "" turns the Spanned into plain text, so each <br> becomes a line
            // break and no styling span reaches the adapter.
            hm.put("txttotal", "" + Html.fromHtml(arrtotal[i]));
            hm.put("txtcomment", "" + Html.fromHtml(arrcomment[i]));
            hm.put("txtrecLibSB", "" + Html.fromHtml(arrLibName[i]));
            // SimpleAdapter tries to parse an image string as a resource id and otherwise uses it
            // as a URI, which is why flags can mix both forms.
            hm.put("flag", flags[i]);
            aList.add(hm);
        }
        // from and to are parallel: each map key fills the view at the same index.
        String[] from = {"flag", "txttitle", "txttotal", "txtcomment", "txtrecLibSB"};
        int[] to = {R.id.imgrec1SB, R.id.txtrectitleSB, R.id.txtrectotalSB, R.id.txtreccomentSB, R.id.txtrecLibSB};
        SimpleAdapter adapter = new SimpleAdapter(MainActivity.this.getBaseContext(), aList, R.layout.activity_list1_rec_server_book, from, to);
        ListView androidListView = findViewById(R.id.listviewSB0);
        androidListView.setAdapter(adapter);
    }

    /**
     * Calls insertSetting, then inserts three sample server books when fisEmptyServerBooks returns
     * 0. The dialog is built but not shown.
     */
    private void FsetDefaults() {
        long id0 = mydb.insertSetting();
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle("LibName");
        dialog.setMessage("id=" + id0);
        if (mydb.fisEmptyServerBooks() == 0) {
            String fIsbn = "9786007288849";
            String fName = "\u0642\u0635\u0647 \u0647\u0627\u06cc \u0628\u0647\u0631\u0646\u06af";
            String ftitr = "\u0635\u0645\u062f \u0628\u0647\u0631\u0646\u06af\u06cc";
            String fFtitr = "";
            String fNashr = "\u06af\u0646\u062c\u06cc\u0646\u0647 \u062f\u0627\u0646\u0634 \u0646\u0648\u06cc\u0646";
            String fNashrYear = "\u06f1\u06f3\u06f9\u06f7";
            String fMoZoe = " \u062f\u0627\u0633\u062a\u0627\u0646 \u0647\u0627\u06cc \u06a9\u0648\u062a\u0627\u0647 \u0641\u0627\u0631\u0633\u06cc - Short stories, Persian";
            String fRadeh = "\u200f\u202b\u202c\u202d\u06f8\u202e\u0641\u0627\u202c\u06f3/\u06f6\u06f2 ";
            String fPrice = "\u06f3\u06f0\u06f0\u06f0\u06f0\u06f0 \u0631\u06cc\u0627\u0644";
            String fShrh = " \u06a9\u062a\u0627\u0628 \u0641\u0648\u0642 \u0627\u0644\u0639\u0627\u062f\u0647 \u0627\u06cc \u0628\u0631\u0627\u06cc \u06a9\u0648\u062f\u06a9\u0627\u0646. \u062f\u0627\u0633\u062a\u0627\u0646 \u0633\u0631\u06af\u0630\u0634\u062a \u062f\u0627\u0646\u0647 \u0628\u0631\u0641";
            String fLibNameServer = "\u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0632\u06cc\u0646\u0628 \u062e\u0627\u062a\u0648\u0646";
            // The server id must match the ids that FShowServerBooks maps to bundled drawables.
            String fServerId = "1";
            String fLibId = "1";
            String fileSize = "4480057";
            // The 14 arguments follow a fixed order, and the file size is a byte count as a string
            // that FShowServerBooks later parses with Long.parseLong.
            mydb.insertDataServerBooks(fIsbn, fName, ftitr, fFtitr, fNashr, fNashrYear, fMoZoe, fRadeh, fPrice, fShrh, fServerId, fLibNameServer, fLibId, fileSize);
            //-------------------------------------------------------------
            fIsbn = "9643160084700";
            fName = "\u06cc\u06a9 \u062c\u0644\u0648\u0634 \u062a\u0627 \u0628\u06cc \u0646\u0647\u0627\u06cc\u062a \u0635\u0641\u0631\u0647\u0627";
            ftitr = "\u0639\u0644\u06cc \u0634\u0631\u06cc\u0639\u062a\u06cc";
            fFtitr = "";
            fNashr = "\u0642\u0644\u0645";
            fNashrYear = "1375";
            fMoZoe = "";
            fRadeh = " \u06f1\u202e\u0641\u200d\u0627\u202c\u06f8/\u06f6\u06f2 \u202d\u0634\u200c\u06f4\u06f4\u06f4\u06cc\u200c  \u06f1\u06f3\u06f7\u06f5 ";
            fPrice = " \u06f7\u06f0\u06f0\u0631\u06cc\u200d\u0627\u0644\u200c \u06f7\u06f0\u06f0\u0631\u06cc\u200d\u0627\u0644\u200c \u06f7\u06f0\u06f0\u0631\u06cc\u200d\u0627\u0644\u200c \u06f7\u06f0\u06f0\u0631\u06cc\u200d\u0627\u0644\u200c \u06f7\u06f0\u06f0\u0631\u06cc\u200d\u0627\u0644";
            fShrh = " \u06cc\u06a9\u06cc \u0628\u0648\u062f\u060c \u06cc\u06a9\u06cc \u0646\u0628\u0648\u062f\u060c \u063a\u06cc\u0631 \u0627\u0632 \u062e\u062f\u0627\u060c \u0647\u06cc\u0686 \u0686\u06cc \u0646\u0628\u0648\u062f. \u0647\u06cc\u0686 \u06a9\u06cc \u0646\u0628\u0648\u062f. \u062e\u062f\u0627 \u062a\u0646\u0647\u0627 \u0628\u0648\u062f. \u062e\u062f\u0627 \u0645\u0647\u0631\u0628\u0627\u0646 \u0628\u0648\u062f. \u062e\u062f\u0627 \u0628\u06cc\u0646\u0627 \u0628\u0648\u062f\u060c \u062e\u062f\u0627 \u062f\u0648\u0633\u062a\u062f\u0627\u0631 \u0632\u06cc\u0628\u0627\u0626\u06cc \u0628\u0648\u062f\u060c \u062e\u062f\u0627 \u062f\u0648\u0633\u062a\u062f\u0627\u0631 \u0646\u06cc\u06a9\u06cc \u0628\u0648\u062f\u060c";
            fLibNameServer = "\u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0634\u062e\u0635\u06cc \u0622\u0631\u0645\u0627\u0646";
            fServerId = "2";
            fLibId = "2";
            fileSize = "2340321";
            mydb.insertDataServerBooks(fIsbn, fName, ftitr, fFtitr, fNashr, fNashrYear, fMoZoe, fRadeh, fPrice, fShrh, fServerId, fLibNameServer, fLibId, fileSize);
            //-------------------------------------------------------------
            fIsbn = "9645664446";
            fName = "\u062c\u0648\u0627\u0628 \u0622\u0648\u0627\u0632 \u0627\u0633\u062a\u0627\u062f \u0639\u0628\u062f\u0627\u0644\u0644\u0647 \u062f\u0648\u0627\u0645\u06cc \u0648\u06cc\u0698\u0647 \u06cc \u062a\u0627\u0631 \u0648 \u0633\u0647 \u062a\u0627\u0631";
            ftitr = "\u0646\u06cc\u0645\u0627 \u0641\u0631\u06cc\u062f\u0648\u0646\u06cc";
            fFtitr = "";
            fNashr = "\u067e\u0627\u0631\u062a";
            fNashrYear = "1384";
            fMoZoe = "";
            fRadeh = " \u200f\u202b\u202c\u202e\u202d\u06f7\u06f8\u06f9/\u06f1\u06f6\u06f2 ";
            fPrice = " \u200f\u202b\u202c\u06f6\u06f0\u06f0\u06f0\u06f0 \u0631\u06cc\u0627\u0644 ";
            fShrh = " \u0647\u0645\u0631\u0627\u0647 \u0628\u0627 CD \u0627\u062c\u0631\u0627 \u062a\u0648\u0633\u0637 \u0627\u0633\u062a\u0627\u062f \u0641\u0631\u06cc\u062f\u0648\u0646\u06cc";
            fLibNameServer = "\u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u062a\u062e\u0635\u0635\u06cc \u0647\u0646\u0631";
            fServerId = "3";
            fLibId = "3";
            fileSize = "1429763";
            long id00 = mydb.insertDataServerBooks(fIsbn, fName, ftitr, fFtitr, fNashr, fNashrYear, fMoZoe, fRadeh, fPrice, fShrh, fServerId, fLibNameServer, fLibId, fileSize);
            dialog.setTitle("Server Book");
            dialog.setMessage("id=" + id00);
        }
    }

    // Blinks the actions button while there are unviewed messages
    private Runnable Timer_Tick0 = new Runnable() {
        @Override
        public void run() {
            try {
                Button btnMyActions = MainActivity.this.findViewById(R.id.btnMyActions);
                Long V_Count0 = mydb.FASKViewedCount();
                // With a nonzero count the text shows the count and the colour alternates each 500
                // ms tick, a full blink every second; with zero a fixed label in black is shown.
                if (V_Count0 != 0) {
                    String V_T = V_Count0 + " \u067e\u064a\u0627\u0645 \u062c\u062f\u064a\u062f ";
                    btnMyActions.setText(V_T);
                    // Each run flips the phase between 0 and 1, so yellow and light grey
                    // alternate.
                    if (vBlinkPhase == 0) {
                        btnMyActions.setTextColor(Color.YELLOW);
                        vBlinkPhase = 1;
                    } else {
                        btnMyActions.setTextColor(Color.LTGRAY);
                        vBlinkPhase = 0;
                    }
                } else {
                    btnMyActions.setText("\u06a9\u0627\u0631\u06a9\u0631\u062f \u0648 \u0627\u0645\u0627\u0646\u062a");
                    btnMyActions.setTextColor(Color.BLACK);
                }
            } catch (Exception ex) {
            }
        }
    };
    /**
     * Declared after Timer_Tick0 but read only when the runnable runs, by which time it has been
     * initialised.
     */
    Integer vBlinkPhase = 0;

    /**
     * Posts the blink update to the UI thread, since the timer thread may not change views.
     */
    private void TimerMethod0() {
        this.runOnUiThread(Timer_Tick0);
    }

    /**
     * Static flag read by Timer_Tick; F_SendVoice is skipped while it is true.
     */
    public static boolean vsendingvoice = false;
}
