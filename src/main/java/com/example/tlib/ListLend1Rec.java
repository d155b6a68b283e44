/*
 * Activity that only inflates activity_list_lend1_rec, the row layout ListLends uses for each lend
 * in its SimpleAdapter.
 */
package com.example.tlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ListLend1Rec extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lend1_rec);
    }
}
