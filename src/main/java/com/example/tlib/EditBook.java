/*
 * Opens the AddBook form on a stored book. onCreate runs AddBook's setup first, then finds the row
 * whose id equals the "bookid0" extra, fills the ten fields, the publish box and the stored
 * picture, and shows the delete and record buttons. The overriding SaveBook updates that row
 * instead of inserting one. The datarow list read at start is shared by SaveBook and FRecord.
 * FRecord sets its voice flag in datarow, so a save that follows keeps the flag.
 */
package com.example.tlib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * The AddBook form for the stored book "bookid0": save updates it with FSend back to 0 so the sync
 * sends the change, delete marks it deleted, and record keeps the book's voice as Sound-<id> with
 * FVoice 1, which MyWS1.F_SendVoice sends once the book is published and sent.
 */
public class EditBook extends AddBook {
    /**
     * The id as text; it is used in the Image- and Sound- file names and parsed to a long for
     * saveImage.
     */
    String vid0;
    ArrayList<String> datarow;
    MediaRecorder recorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vid0 = getIntent().getExtras().getString("bookid0");
        // Scans every row and keeps the last whose column 0 equals vid0; if none matches, datarow
        // stays null and the filling loop below throws.
        for (ArrayList<String> row : mydb.getBooks("")) {
            if (row.get(0).equals(vid0)) datarow = row;
        }
        // Column i+1 goes to field i because column 0 holds the id.
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) findViewById(fieldIds[i])).setText(datarow.get(i + 1));
        }
        ((CheckBox) findViewById(R.id.chkpubok1)).setChecked("1".equals(datarow.get(11)));
        // Without a stored file the layout's own image stays in place.
        File file = new File(getFilesDir(), "Image-" + vid0 + ".jpg");
        if (file.exists())
            ((ImageView) findViewById(R.id.imgsel1)).setImageDrawable(Drawable.createFromPath(file.getPath()));

        Button btndel1 = findViewById(R.id.btndel1);
        btndel1.setVisibility(View.VISIBLE);
        btndel1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns RESULT_OK without saving any edits made on the form.
                mydb.deleterec(vid0);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        Button btnrecord1 = findViewById(R.id.btnrecord1);
        btnrecord1.setVisibility(View.VISIBLE);
        btnrecord1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FRecord((Button) v);
            }
        });
    }

    @Override
    void SaveBook() {
        // The two "0" flags are reset on every save, while column 14 is copied from datarow, so a
        // voice recorded earlier, or on this screen, keeps its flag.
        mydb.updateData(vid0, F_Field(0), F_Field(1), F_Field(2), F_Field(3), F_Field(4), F_Field(5),
                F_Field(6), F_Field(7), F_Field(8), F_Field(9), F_PubOK(), "0", "0", datarow.get(14));
        // Overwrites the existing picture only when a new one was picked; a non-numeric id would
        // throw NumberFormatException here.
        if (vselimage) saveImage(Long.parseLong(vid0));
        Toast.makeText(this, "اطلاعات با موفیت ذخیره شد.", Toast.LENGTH_LONG).show();
    }

    /** The first press starts recording into Sound-<id>, the second stops it and sets FVoice 1. */
    private void FRecord(Button btnrecord1) {
        try {
            // A null recorder means no recording is running, so this press starts one and the next
            // press takes the else branch.
            if (recorder == null) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
                    // Request code 51 is not read anywhere in this class.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 51);
                }
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // The output name has no extension; it is the name the voice upload reads.
                recorder.setOutputFile(new File(getFilesDir(), "Sound-" + vid0).getPath());
                recorder.prepare();
                recorder.start();
                btnrecord1.setText("Stop");
            } else {
                recorder.stop();
                recorder.release();
                // Clearing the field makes the next press start a new recording, which overwrites
                // the same file.
                recorder = null;
                // The update takes every column from datarow, not from the form, so unsaved edits
                // in the fields are not written by recording.
                datarow.set(14, "1");
                mydb.updateData(vid0, datarow.get(1), datarow.get(2), datarow.get(3), datarow.get(4), datarow.get(5),
                        datarow.get(6), datarow.get(7), datarow.get(8), datarow.get(9), datarow.get(10),
                        datarow.get(11), datarow.get(12), datarow.get(13), "1");
                btnrecord1.setText("Record");
                Toast.makeText(this, "صدا ذخیره شد.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A failure in either branch only shows a toast with the exception text.
            Toast.makeText(this, "Fail=" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
