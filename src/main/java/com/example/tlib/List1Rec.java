/*
 * Activity that only inflates activity_list1_rec, the layout List2 uses for each book row in its
 * SimpleAdapter.
 */
package com.example.tlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class List1Rec extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list1_rec);
    }
}
