/*
 * Shows lends from the local database as a searchable list and records returns. FShowLends queries
 * mydb.getLendsList with the search condition, rebuilds the per-row arrays and installs a new
 * SimpleAdapter. It runs at creation, after each edit of the search box, after a confirmed return
 * and when AddLend comes back with RESULT_OK. The tapped row's lend id is kept in vid00 between
 * the tap and the confirmation dialog's positive button.
 */
package com.example.tlib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lend list screen. Rows come from mydb.getLendsList, filtered by the search box. Tapping a row
 * asks for confirmation, and the positive button calls mydb.fretlend for that lend and then
 * rebuilds the list.
 */
public class ListLends extends AppCompatActivity {
    /**
     * Per-row values from the latest FShowLends run, indexed by list position; outside that method
     * only arrid is read, by the row click listener.
     */
    String[] arrid;
    String[] arrbook, arrlender, arrdate;
    myDatabaseHelper mydb;
    /**
     * Lend id of the most recently tapped row. It is a field so the dialog's anonymous listener
     * can read it after onItemClick has returned, and each tap overwrites it.
     */
    String vid00 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lends);

        mydb = new myDatabaseHelper(this);
        FShowLends();
        ListView lv1 = findViewById(R.id.listviewlend0);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                vid00 = arrid[position];      //id of lend
                //open dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(ListLends.this);
                builder.setMessage("\u0628\u0627\u0632\u06af\u0634\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u061f");
                builder.setPositiveButton("\u0628\u0644\u06cc", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The return is written first and the list is rebuilt after, so the new
                        // query runs once fretlend has finished.
                        mydb.fretlend(vid00);
                        FShowLends();
                    }
                });
                // With a null listener the negative button only closes the dialog, leaving vid00
                // set but unused.
                builder.setNegativeButton("\u062e\u06cc\u0631", null);
                builder.show();

            }

        });


        final Button btnadd1 = findViewById(R.id.btnladd1);
        btnadd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(ListLends.this, AddLend.class);
                // Request code 0 must match the check in onActivityResult, which rebuilds the list
                // only for that code.
                startActivityForResult(intent0, 0);
            }
        });

        final EditText edittext1 = findViewById(R.id.txtlsearch1);	//txtserach
        edittext1.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                FShowLends();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });





    }
    private void FShowLends() {
        final EditText edittext1 = findViewById(R.id.txtlsearch1);	//txtserach
        // An empty string passes no filter to getLendsList. A search produces a bare parenthesised
        // condition without WHERE, and FComment is qualified with Lends.
        String vsql = "";
        if (edittext1.getText().length()>0) {
            // escape quotes so the search text stays inside the SQL literals
            String vsearch = edittext1.getText().toString().replace("'", "''");
            // Example: searching O'Neil yields (FTitle like '%O''Neil%' OR ... OR Lends.FComment
            // like '%O''Neil%'), which tests five columns.
            vsql = "(FTitle like '%" + vsearch+ "%' OR FAuthor like '%" + vsearch + "%' OR ContactName like '%" + vsearch + "%' OR ContactNumber like '%" + vsearch + "%' OR Lends.FComment like '%" + vsearch+"%')";
        }
        ArrayList<ArrayList<String>> data =mydb.getLendsList(vsql);

        arrid = new String[data.size()];
        arrbook = new String[data.size()];
        arrlender = new String[data.size()];
        arrdate = new String[data.size()];
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0627\u0645\u0627\u0646\u062a");
        dialog.setMessage("Count="+ data.size());
        for(int i=0;i<data.size();i++) {
            // Runs only when there is at least one row, so zero results leave the help text as it
            // was; once it is hidden, nothing here shows it again.
            TextView tvhelp1 = findViewById(R.id.tvhelp1);
            tvhelp1.setVisibility(View.INVISIBLE);
            tvhelp1.setHeight(0);
            ArrayList datarow =data.get(i);
            // Indexes 0 to 6 must follow getLendsList's column order. Index 0 is the lend id later
            // passed to fretlend.
            arrid[i]=datarow.get(0).toString();
            // Columns 3 and 4 form the book line, columns 1 and 2 the second line, and columns 6
            // then 5 the date line. Columns 2 and 6 are inserted without htmlEncode; the others
            // are encoded before the <Br> markup is parsed.
            arrbook[i]="\u0639\u0646\u0648\u0627\u0646: "+TextUtils.htmlEncode(datarow.get(3).toString())+"<Br>\u0646\u0648\u064a\u0633\u0646\u062f\u0647: "+TextUtils.htmlEncode(datarow.get(4).toString());
            arrlender[i]="\u0645\u062e\u0627\u0637\u0628: "+TextUtils.htmlEncode(datarow.get(1).toString())+"<Br>\u0634\u0645\u0627\u0631\u0647: "+datarow.get(2).toString();
            arrdate[i]="\u062a\u0627\u0631\u06cc\u062e \u0627\u0645\u0627\u0646\u062a: "+datarow.get(6).toString()+"<Br>\u0634\u0631\u062d: "+TextUtils.htmlEncode(datarow.get(5).toString());

        }

        List<HashMap<String, String>> aList = new ArrayList<>();

        for (int i = 0; i <data.size() ; i++) {
            HashMap<String, String> hm = new HashMap<String,String>();
            // Html.fromHtml turns <Br> into line breaks and decodes the htmlEncode entities; the
            // "" prefix stores only the plain text.
            hm.put("arrbook", "" + Html.fromHtml(arrbook[i]));
            hm.put("arrlender", "" + Html.fromHtml(arrlender[i]));
            hm.put("arrdate", "" + Html.fromHtml(arrdate[i]));
            aList.add(hm);
        }
        String[] from = {"arrbook", "arrlender", "arrdate"};

        int[] to = { R.id.txtbookl1, R.id.txtlenderl1, R.id.txtlenddate1};

        // Each row is inflated from activity_list_lend1_rec, with the three keys bound in order to
        // the three text views.
        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.activity_list_lend1_rec, from, to);
        ListView androidListView = findViewById(R.id.listviewlend0);
        androidListView.setAdapter(adapter);

    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); //request code is the one you've sent and result code is the one you received from the child as a response.
        // Any other request code, or a cancelled AddLend, leaves the list unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            FShowLends();
        }
    }
}
