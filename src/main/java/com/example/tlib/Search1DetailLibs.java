/*
 * Opens a screen that only sets the activity_search1_detail_libs layout as its content, with no
 * further behavior.
 */
package com.example.tlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Search1DetailLibs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search1_detail_libs);
    }
}
