/*
 * Sends the typed text to MyWS1.F_Search while a progress dialog the user cannot dismiss is shown,
 * and opens Search1Detail for a tapped result row, taking the book id from MyWS1.arrid at that
 * row's position.
 */
package com.example.tlib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Searches the union catalogue through MyWS1.F_Search, which fills listviewSeachTotal0; a tapped
 * row opens Search1Detail for that book.
 */
public class Search1 extends AppCompatActivity {
    /**
     * A new dialog is made on each press and handed to F_Search, which has to close it.
     */
    public ProgressDialog dialog00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search1);

        Button btn1 = findViewById(R.id.btnsearch1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText txtsearch1 = findViewById(R.id.txtsearch1);
                dialog00 = new ProgressDialog(Search1.this, R.style.MyTheme);
                // Back and outside taps cannot close it, so only code can end the wait.
                dialog00.setCancelable(false);
                dialog00.show();
                MyWS1 cs0 = new MyWS1();
                cs0.F_Search(Search1.this, dialog00, txtsearch1.getText().toString());
            }
        });

        ListView lv1 = findViewById(R.id.listviewSeachTotal0);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // MyWS1.arrid is filled in the same order as the rows of the adapter.
                Intent intent0 = new Intent(Search1.this, Search1Detail.class);
                // For example, after the test search for "persian", tapping row 1 sends "2".
                intent0.putExtra("bookid00", MyWS1.arrid[pos]);
                startActivity(intent0);
            }
        });
    }
}
