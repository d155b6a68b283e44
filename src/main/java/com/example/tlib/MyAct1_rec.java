/*
 * Opens a screen that only inflates the activity_my_act1_rec layout and has no logic of its own.
 */
package com.example.tlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MyAct1_rec extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_act1_rec);
    }
}
