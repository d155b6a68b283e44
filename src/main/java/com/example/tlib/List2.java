/*
 * Shows the local book table as a searchable list with one image per row. FShowBooks is the single
 * path that queries mydb, fills the parallel per-row arrays and installs a new SimpleAdapter. It
 * runs at creation, after every edit of the search box and when a child activity returns
 * RESULT_OK. AddBook and EditBook are started for a result, and EditBook receives the tapped row's
 * id under the key bookid0. The lends button opens ListLends without waiting for a result.
 */
package com.example.tlib;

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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Book list screen. Rows come from mydb.getBooks, filtered by the search box. Tapping
 * a row opens EditBook with that row's id, and the list is rebuilt when AddBook or EditBook
 * returns RESULT_OK.
 */
public class List2 extends AppCompatActivity {
    /**
     * Per-row values from the latest FShowBooks run, indexed by list position. The row click
     * listener reads arrid, so each rebuild must replace these arrays together with the adapter.
     */
    String[] arrid;
    String[] arrtitle,arrtotal,arrcomment,flags;
    /**
     * AddBook and EditBook are both started with this code, so onActivityResult handles a
     * RESULT_OK from either one the same way.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    myDatabaseHelper mydb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);
        mydb=new myDatabaseHelper(this);
        final Button btnadd1 = findViewById(R.id.btnadd1);
        btnadd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(List2.this, AddBook.class);
                startActivityForResult(intent0, SECOND_ACTIVITY_REQUEST_CODE);
            }
        });

        final Button btn2=findViewById(R.id.btnlistlends0);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(List2.this, ListLends.class ));
            }
        });
        // Stays hidden until FShowBooks finds at least one book.
        btn2.setVisibility(View.INVISIBLE);
        FShowBooks();

        ListView lv1 = findViewById(R.id.listview0);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String p2 =arrid[position];      //id
                Intent intent0 = new Intent(List2.this, EditBook.class);
                intent0.putExtra("bookid0", p2 );
                startActivityForResult(intent0, SECOND_ACTIVITY_REQUEST_CODE);

            }
        });

        final EditText edittext1 = findViewById(R.id.txtsearch1);	//txtserach
        edittext1.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                FShowBooks();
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
    private void FShowBooks() {
        final EditText edittext1 = findViewById(R.id.txtsearch1);	//txtserach
        // Every query keeps only rows whose FDel is '0'. A non-empty search adds an OR over eleven
        // columns; each uses LIKE '%text%' except Id, which must equal the text exactly.
        String vsql = " Where FDel='0' ";
        if (edittext1.getText().length()>0) {
            // escape quotes so the search text stays inside the SQL literals
            String vsearch = edittext1.getText().toString().replace("'", "''");
            // Example: typing O'Neil gives vsearch O''Neil, so each test reads like '%O''Neil%'
            // and the last one reads Id='O''Neil'.
            vsql = vsql + " AND (FISBN like '%" + vsearch + "%' OR FTitle like '%" + vsearch + "%' OR FAuthor like '%" + vsearch + "%' OR FTranslator like '%" + vsearch + "%' OR FPub like '%" + vsearch + "%' OR FPubYear like '%" + vsearch + "%' OR FSubject like '%" + vsearch + "%' OR FLC like '%" + vsearch + "%' OR FPrice like '%" + vsearch + "%' OR Id='" + vsearch + "' OR FComment like '%" + vsearch + "%')";
        }

        ArrayList<ArrayList<String>> data =mydb.getBooks(vsql);

        arrid = new String[data.size()];
        arrtitle = new String[data.size()];
        arrtotal = new String[data.size()];
        arrcomment = new String[data.size()];
        flags = new String[data.size()];
        for(int i=0;i<data.size();i++) {
            // These lines run only when the result has at least one row. A later empty result
            // leaves the help text hidden and the lends button visible.
            TextView tvhelp1 = findViewById(R.id.tvhelp1);
            tvhelp1.setVisibility(View.INVISIBLE);
            tvhelp1.setHeight(0);
            final Button btn2=findViewById(R.id.btnlistlends0);
            btn2.setVisibility(View.VISIBLE);
            ArrayList datarow =data.get(i);
            // Column 0 is the row id, column 2 the title, columns 3 to 9 the labelled detail lines
            // and column 10 the comment; column 1 is not read. Text columns are HTML-encoded
            // because the strings are later parsed with Html.fromHtml, but the id on the last line
            // is appended unencoded.
            arrid[i]=datarow.get(0).toString();
            arrtitle[i]=datarow.get(2).toString();
            String vtotal="\u0646\u0648\u064a\u0633\u0646\u062f\u0647: "+ TextUtils.htmlEncode(datarow.get(3).toString());
            vtotal=vtotal+"<br><font color=\"#FF00FF\">\u0645\u062a\u0631\u062c\u0645: </font>"+ TextUtils.htmlEncode(datarow.get(4).toString());
            vtotal=vtotal+"<br>\u0646\u0627\u0634\u0631: "+TextUtils.htmlEncode(datarow.get(5).toString());
            vtotal=vtotal+"<br>\u0633\u0627\u0644 \u0646\u0634\u0631: "+TextUtils.htmlEncode(datarow.get(6).toString());
            vtotal=vtotal+"<br>\u0645\u0648\u0636\u0648\u0639: "+TextUtils.htmlEncode(datarow.get(7).toString());
            vtotal=vtotal+"<br>\u0631\u062f\u0647: "+TextUtils.htmlEncode(datarow.get(8).toString());
            vtotal=vtotal+"<br>\u0642\u06cc\u0645\u062a: "+TextUtils.htmlEncode(datarow.get(9).toString());
            arrcomment[i]="\u0634\u0631\u062d: "+TextUtils.htmlEncode(datarow.get(10).toString());
            vtotal=vtotal+"<br>\u0634\u0645\u0627\u0631\u0647 \u062b\u0628\u062a: "+datarow.get(0).toString();
            arrtotal[i]=vtotal;
            // For id 12 the path is <filesDir>/Image-12.jpg; if that file is missing, the value
            // becomes the noimage drawable id as a decimal string. SimpleAdapter loads a string
            // that parses as an integer as an image resource and treats any other string as a URI,
            // so both forms can share one key.
            flags[i]=getFilesDir() + "/Image-"+arrid[i]+".jpg";
            File file = new File(flags[i]);
            if (!file.exists()) {
                flags[i]=Integer.toString(R.drawable.noimage);
            }

        }
        List<HashMap<String, String>> aList = new ArrayList<>();
        for (int i = 0; i <data.size() ; i++) {
            HashMap<String, String> hm = new HashMap<String,String>();
            hm.put("txttitle", "" + arrtitle[i]);
            // Html.fromHtml turns <br> into line breaks and decodes the entities added by
            // htmlEncode; joining with "" stores only the resulting text in the map.
            hm.put("txttotal", "" + Html.fromHtml(arrtotal[i]));
            hm.put("txtcomment", "" + Html.fromHtml(arrcomment[i]));
            hm.put("flag", flags[i]);

            aList.add(hm);
        }
        String[] from = {"flag", "txttitle", "txttotal", "txtcomment"};

        int[] to = { R.id.imgrec1, R.id.txtrectitle, R.id.txtrectotal, R.id.txtreccoment};

        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.activity_list1_rec, from, to);
        ListView androidListView = findViewById(R.id.listview0);
        androidListView.setAdapter(adapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); //request code is the one you've sent and result code is the one you received from the child as a response.
        // The list is rebuilt only for this request code with RESULT_OK; a cancelled AddBook or
        // EditBook leaves the rows as they were.
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            FShowBooks();
            String vactbranch= mydb.FgetBranchIfActive();
            // The toast shows when the string from FgetBranchIfActive has no '1' character
            // anywhere. For example, "0" shows it, while "1" or "10" do not.
            if (vactbranch.indexOf("1")==-1){
                Toast.makeText(this, "\u0627\u0632 \u0642\u0633\u0645\u062a \u062a\u0646\u0638\u06cc\u0645\u060c \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u06a9\u0627\u0631\u0628\u0631\u06cc \u0648 \u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u062a\u0627\u0646 \u0631\u0627 \u062a\u06a9\u0645\u06cc\u0644 \u06a9\u0646\u06cc\u062f.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
