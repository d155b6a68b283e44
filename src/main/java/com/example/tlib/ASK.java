/*
 * Collects a text entry with an optional picture, stores it locally and hands off to a web-service
 * call before closing. onCreate reads the "librarycode" extra and wires the save button to
 * InsertAsk and the image view to fselectImage. The picker dialog starts a camera or gallery
 * activity, and onActivityResult shows the returned picture and sets vselimage. InsertAsk inserts
 * a row through myDatabaseHelper, writes the shown picture as a JPEG named after the new row id
 * when vselimage is set, calls MyWS1.F_ASKInsert, then finishes with RESULT_OK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

public class ASK extends AppCompatActivity {
    myDatabaseHelper mydb;
    /**
     * Set to true only in onActivityResult after a successful pick; InsertAsk reads it to decide
     * whether an image file is written.
     */
    Boolean vselimage=false;
    /**
     * Stored with every inserted row as the fifth argument to insertask.
     */
    String vlibrarycode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_s_k);

        mydb=new myDatabaseHelper(this);
        // The launching intent must carry extras with a "librarycode" entry, since getExtras() is
        // dereferenced directly.
        vlibrarycode = getIntent().getExtras().getString("librarycode");


        Button btn1 = findViewById(R.id.btnSaveAsk);
        btn1.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                InsertAsk();
            }
        });
        ImageView imgsel1 = findViewById(R.id.imgAsk);
        imgsel1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                fselectImage();
            }
        });





    }
    private void fselectImage() {
        // The listener matches the chosen item by its label text, so these labels and the strings
        // compared below must stay identical.
        final CharSequence[] options = {"عکس گرفتن با دوربین", "انتخاب از گالری"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("عکس گرفتن با دوربین")) {
                            try {
                                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                    ActivityCompat.requestPermissions(ASK.this,
                                            new String[]{
                                                    Manifest.permission.CAMERA}, 50);
                                }
                                Intent cameraIntent = new
                                        Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Request code 1 routes the camera result to the first case of
                                // onActivityResult.
                                startActivityForResult(cameraIntent, 1);
                            } catch (Exception e) {
                            }
                        } else if (options[item].equals("انتخاب از گالری")) {
                            Intent photoPickerIntent = new
                                    Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Request code 2 routes the gallery pick to the second case of
                            // onActivityResult.
                            startActivityForResult(photoPickerIntent, 2);
                        }
                    }
                });
        builder.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera activity returns a small bitmap under the "data" extra rather
                    // than a file location.
                    Bitmap photo = (Bitmap)imageReturnedIntent.getExtras().get("data");
                    ImageView imgsel1 = findViewById(R.id.imgAsk);
                    imgsel1.setImageBitmap(photo);
                    vselimage=true;

                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Gallery results carry a content URI instead of a bitmap, so the view loads
                    // it with setImageURI.
                    Uri selectedImage = imageReturnedIntent.getData();
                    ImageView imgsel1 = findViewById(R.id.imgAsk);
                    imgsel1.setImageURI(selectedImage);
                    vselimage=true;

                }
                break;
        }
    }

    private void InsertAsk() {

        EditText txt1=findViewById(R.id.txtAsk);
        // Empty text stops here with a toast; nothing is inserted and the activity stays open.
        if (txt1.getText().length()==0)
        { Toast.makeText(ASK.this, "متن مورد نظر را وارد نمایید.",   Toast.LENGTH_LONG).show();
            return;}
        // The returned row id names the image file, so id 12 produces "Imageask-12.jpg".
        long id=mydb.insertask("6",txt1.getText().toString(),"خودم","0",vlibrarycode,"0","0","0","1");

        if (vselimage) {
            ImageView imgsel1 = findViewById(R.id.imgAsk);
            // The bitmap is read back from the view's drawing cache, so whatever the view
            // currently shows is what gets saved.
            imgsel1.buildDrawingCache();
            Bitmap bmap = imgsel1.getDrawingCache();
            saveImageToInternalStorage(bmap,id);
        }
        //ارسال به وب سرویس
        Toast.makeText(ASK.this, "اطلاعات با موفیت ذخیره شد.",   Toast.LENGTH_LONG).show();
        // Runs after the local insert and image write, so the row and file already exist when it
        // starts.
        MyWS1 cs=new MyWS1();
        cs.F_ASKInsert(this);



        Intent intent=new Intent();
        // An empty intent with RESULT_OK tells the caller an entry was saved.
        setResult(RESULT_OK,intent);
        finish();

    }
    private void saveImageToInternalStorage(Bitmap finalBitmap,long id) {

        // Images go in the app's internal files directory.
        String root =getApplicationContext().getFilesDir().getPath();
        File myDir = new File(root);
        myDir.mkdirs();
        String fname = "Imageask-" + id + ".jpg";
        File file = new File (myDir, fname);
        // A file left over from an earlier row with the same id is replaced.
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();}
        catch (Exception e)
        {
            // On failure the exception text is shown in a dialog; the database row already
            // inserted stays.
            AlertDialog.Builder dialog=new AlertDialog.Builder(this);
            dialog.setTitle("افزودن فایل");
            dialog.setMessage("Fail="+e.toString());
            dialog.show();
        }
    }




}
