/*
 * Activity that only inflates the activity_list1_rec_server_book layout and defines no behaviour
 * of its own.
 */
package com.example.tlib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class List1RecServerBook extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list1_rec_server_book);
    }
}
