/*
 * Opens a screen that only inflates the activity_search1__rec layout and adds no other behavior.
 */
package com.example.tlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Search1_Rec extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search1__rec);
    }
}
