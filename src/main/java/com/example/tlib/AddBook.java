/*
 * Collects a new book in a form and stores it as one database row plus an optional picture file.
 * The ISBN button hands txt1 to MyWS1.F_SearchZ3950, which fills the form. The picture comes back
 * from the camera or gallery through onActivityResult, which sets vselimage. Save then runs
 * SaveBook: insertData returns the row id, and saveImage names the file with it only when a
 * picture was picked. EditBook subclasses this activity, reuses onCreate and overrides SaveBook,
 * so changes here reach both screens.
 */
package com.example.tlib;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Form for a new book: the ten fields that insertData stores (txt1 ISBN, txt2 to txt9 title to
 * price as MyWS1.F_ShowDataZ3950 fills them, txt10 comment), a publish box and an image saved as
 * Image-<id>.jpg. EditBook shows the same form for a stored book.
 */
public class AddBook extends AppCompatActivity {
    /**
     * Created in onCreate before any button can be pressed; EditBook reads and updates rows
     * through the same helper.
     */
    myDatabaseHelper mydb;
    /**
     * Becomes true only after a successful camera or gallery result, so a form without a picked
     * picture writes no image file.
     */
    Boolean vselimage = false;
    /**
     * Index i is the i-th text argument of insertData, and EditBook fills field i from stored
     * column i+1 (column 0 is the id); for example txt2 at index 1 shows column 2, the title.
     */
    static final int[] fieldIds = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4, R.id.txt5,
            R.id.txt6, R.id.txt7, R.id.txt8, R.id.txt9, R.id.txt10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
        mydb = new myDatabaseHelper(this);

        Button btnisbn1 = findViewById(R.id.btnisbn1);
        btnisbn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The lookup uses whatever txt1 holds when pressed; the results arrive in this
                // activity's fields, not in the database.
                EditText txt1 = findViewById(R.id.txt1);
                MyWS1 cs = new MyWS1();
                cs.F_SearchZ3950(AddBook.this, txt1.getText().toString());
            }
        });
        Button btnsave1 = findViewById(R.id.btnsave1);
        btnsave1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText txt2 = findViewById(R.id.txt2);
                // Only the title is required; text that is blank after trimming, such as "   ",
                // leaves the screen open with nothing stored.
                if (txt2.getText().toString().trim().length() == 0) {
                    Toast.makeText(AddBook.this, "عنوان کتاب را وارد نمایید.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Storing finishes before RESULT_OK is set and the screen closes; in EditBook the
                // overriding SaveBook runs here instead.
                SaveBook();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ImageView imgsel1 = findViewById(R.id.imgsel1);
        imgsel1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fselectImage();
            }
        });
        // Hidden for a new book; EditBook's onCreate calls this one first and then shows both
        // buttons again.
        findViewById(R.id.btndel1).setVisibility(View.GONE);
        findViewById(R.id.btnrecord1).setVisibility(View.GONE);
    }

    /**
     * i must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    String F_Field(int i) {
        return ((EditText) findViewById(fieldIds[i])).getText().toString();
    }

    /**
     * Stored as "1" or "0"; EditBook restores the box by comparing stored column 11 with "1".
     */
    String F_PubOK() {
        return ((CheckBox) findViewById(R.id.chkpubok1)).isChecked() ? "1" : "0";
    }

    void SaveBook() {
        // The three trailing "0" values start the row's later flags unset; EditBook keeps the last
        // of them, the voice flag, at column 14.
        long id = mydb.insertData(F_Field(0), F_Field(1), F_Field(2), F_Field(3), F_Field(4), F_Field(5),
                F_Field(6), F_Field(7), F_Field(8), F_Field(9), F_PubOK(), "0", "0", "0");
        if (vselimage) saveImage(id);
        Toast.makeText(this, "اطلاعات با موفیت ذخیره شد.", Toast.LENGTH_LONG).show();
    }

    /**
     * Item 0 starts the camera with request code 1 and any other item opens the gallery with
     * request code 2; onActivityResult tells them apart by these codes.
     */
    private void fselectImage() {
        final CharSequence[] options = {"عکس گرفتن با دوربین", "انتخاب از گالری"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                        // The permission request uses code 50, which no handler in this class
                        // reads.
                        ActivityCompat.requestPermissions(AddBook.this, new String[]{Manifest.permission.CAMERA}, 50);
                    }
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled or failed pick leaves both the shown picture and vselimage unchanged.
        if (resultCode != RESULT_OK) return;
        ImageView imgsel1 = findViewById(R.id.imgsel1);
        if (requestCode == 1) {
            // A capture intent without an output URI returns a small thumbnail bitmap under the
            // "data" extra, so only that thumbnail is shown and later saved.
            imgsel1.setImageBitmap((Bitmap) imageReturnedIntent.getExtras().get("data"));
            vselimage = true;
        } else if (requestCode == 2) {
            Uri selectedImage = imageReturnedIntent.getData();
            imgsel1.setImageURI(selectedImage);
            vselimage = true;
        }
    }

    /** Saves the shown image as Image-<id>.jpg, the name List2 and MyWS1.F_Book read. */
    void saveImage(long id) {
        ImageView imgsel1 = findViewById(R.id.imgsel1);
        // The file gets the bitmap the view currently draws, at the view's size, not the original
        // camera or gallery picture.
        imgsel1.buildDrawingCache();
        Bitmap bmap = imgsel1.getDrawingCache();
        // Stored in the app's private files directory under the name EditBook loads.
        File file = new File(getFilesDir(), "Image-" + id + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 out of 100.
            bmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // By now the row is already stored, so a failed write leaves a book without a picture
            // and reports the exception text in a dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("افزودن فایل");
            dialog.setMessage("Fail=" + e.toString());
            dialog.show();
        }
    }
}
