/*
 * Displays one stored ask record, chosen by the ID0 extra, and lets the user delete it or save a
 * reply with an optional image. onCreate reads the id, fills the screen through ShowRec, and then
 * calls mydb.FASKViewed with that id. ShowRec also copies the record's library code, owner and
 * server ids into fields. InsertAsk reuses those fields when it inserts the reply, and it saves
 * any picked image as Imageask-<newId>.jpg in the app's files directory, the same name pattern
 * ShowRec reads back for vid0. Picker results arrive in onActivityResult, which sets vselimage so
 * that InsertAsk knows to store the picture.
 */
package com.example.tlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ASKView extends AppCompatActivity {
    myDatabaseHelper mydb;
    /**
     * Set to true only in onActivityResult, after a camera or gallery result comes back OK.
     * InsertAsk saves the ImageView content only when this is true, so an image view never filled
     * from the picker is not written.
     */
    Boolean vselimage = false;
    /**
     * Record id taken from the ID0 extra. It is the key for the lookup, the viewed mark, deletion,
     * the image file name and the extra passed to Advertizment.
     */
    String vid0="";
    /**
     * Copied by ShowRec from column 6 of the shown record and passed unchanged to insertask for
     * the reply. The other V_ fields come from columns 4, 5 and 7.
     */
    String V_LibraryCode="";
    String V_FOwner="";
    String V_PreUserServerId="";
    String V_PreASKServerId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_s_k_view);
        mydb = new myDatabaseHelper(ASKView.this);
        // getExtras() is read without a null check, so the starting Intent has to carry the ID0
        // string.
        Bundle extras0=getIntent().getExtras();
        vid0=extras0.getString("ID0");
        ShowRec();
        // Marks the record through FASKViewed each time the screen opens, after ShowRec has
        // already loaded it.
        mydb.FASKViewed(vid0);

        Button btn1 = findViewById(R.id.btnDelAsk);
        btn1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(ASKView.this,"\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0627 \u0645\u0648\u0641\u06cc\u062a \u0627\u0632 \u0644\u064a\u0633\u062a \u062d\u0630\u0641 \u0634\u062f.", Toast.LENGTH_LONG).show();
                        // Deletes by vid0, then returns RESULT_OK with an empty Intent to the
                        // caller and closes the screen.
                        mydb.FASKSDel(vid0);
                        Intent intent0 = new Intent();
                        setResult(Activity.RESULT_OK, intent0);
                        finish();
                    }
                }
        );
        Button btn2 = findViewById(R.id.btnSaveAsk1);
        btn2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InsertAsk();
                    }
                }
        );
        ImageView imgsel1 = findViewById(R.id.imgAsk1);
        imgsel1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fselectImage();
                    }
                }
        );
        ImageView imgAskView1 = findViewById(R.id.imgAskView);
        imgAskView1.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Advertizment shows the stored Imageask file for this id, unless the id
                        // contains "-2" or "-3"; those switch it to its paged web-image modes.
                        Intent intent0 = new Intent(ASKView.this, Advertizment.class);
                        intent0.putExtra("askid0", vid0);
                        startActivityForResult(intent0, 0);
                    }
                }
        );
    }
    private void InsertAsk()
    {
        EditText  txt1 = findViewById(R.id.txtAsk1);
        // An empty reply is refused before anything is written. Text made only of spaces still
        // passes this length check.
        if(txt1.getText().length()==0)
        {
            Toast.makeText(ASKView.this, "\u0645\u062a\u0646 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f.",
                    Toast.LENGTH_LONG).show();
            return ;
        }
        // Inserts the reply using the fields ShowRec copied from the shown record, plus the
        // literal values "8", "0", "0" and "1" that this screen always passes. The returned row id
        // names the image file.
        long id0=mydb.insertask("8",txt1.getText().toString(),
                V_FOwner,"0",V_LibraryCode,
                "0",V_PreUserServerId,V_PreASKServerId,"1");
        if(vselimage)
        {
            ImageView imgsel1 = findViewById(R.id.imgAsk1);
            // The bitmap comes from the view's drawing cache, so what gets saved is the image as
            // rendered at the view's current size, not the original camera data or file.
            imgsel1.buildDrawingCache();
            Bitmap bmap = imgsel1.getDrawingCache();
            saveImageToInternalStorage(bmap,id0);
        }
        Toast.makeText(ASKView.this, "\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u0627 \u0645\u0648\u0641\u06cc\u062a \u0630\u062e\u06cc\u0631\u0647 \u0634\u062f.",
                Toast.LENGTH_LONG).show();
        // send the new entry to the web service
        MyWS1 cs0=new MyWS1();
        cs0.F_ASKInsert(this);
        // Reports RESULT_OK with an empty Intent and closes the screen, after the web call has
        // been started.
        Intent intent0 = new Intent();
        setResult(Activity.RESULT_OK, intent0);
        finish();
    }

    private void saveImageToInternalStorage(Bitmap finalBitmap,long id0) {
        // Writes into the app's private files directory. mkdirs does nothing when that directory
        // already exists.
        String root = getApplicationContext().getFilesDir().getPath();
        File myDir = new File(root);
        myDir.mkdirs();

        // Example: row id 42 gives Imageask-42.jpg, the name that ShowRec and Advertizment look up
        // for record 42.
        String fname = "Imageask-"+ id0+".jpg";
        File file = new File (myDir, fname);
        // Any older file with the same name is removed first, so the new JPEG replaces it.
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Compressed as JPEG at quality 90. Any exception during the write is shown in a
            // dialog rather than rethrown, so InsertAsk carries on.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ASKView.this);
            dialog.setTitle("افزودن فایل");
            dialog.setMessage("Fail=" + e.toString());
            dialog.show();
        }
    }
    /**
     * Offers two options and matches the chosen label against the same string literals. The first
     * option starts the camera with request 1, the second opens the gallery with request 2, and
     * onActivityResult handles both codes.
     */
    private void fselectImage()
    {
        final CharSequence[] options = { "عکس گرفتن با دوربین", "انتخاب از گالری"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ASKView.this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("عکس گرفتن با دوربین")) {
                    try {
                        // When permission is denied, the request is made, but the camera Intent is
                        // still started right after it without waiting for the answer.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_DENIED) {
                            ActivityCompat.requestPermissions(ASKView.this, new String[]{android.Manifest.permission.CAMERA}, 50);
                        }
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, 1);
                    } catch (Exception e) {
                        Toast.makeText(ASKView.this, "er=" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (options[item].equals("انتخاب از گالری")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);
                }
            }

        });
        builder.show();
    }
    /**
     * Request 1 returns a Bitmap under the "data" extra, and request 2 returns a content Uri. Each
     * sets vselimage only on RESULT_OK, so a cancelled pick leaves the flag unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch(requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
                    ImageView imgsel1 = findViewById(R.id.imgAsk1);
                    imgsel1.setImageBitmap(photo);
                    vselimage=true;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    ImageView imgsel1 = findViewById(R.id.imgAsk1);
                    imgsel1.setImageURI(selectedImage);
                    vselimage=true;
                }
                break;
        }
    }
    /**
     * Loads the record with getAsks("", vid0) and uses its first row. Column 2 holds the text, and
     * column 1 decides whether the reply controls stay visible.
     */
    private void ShowRec()
    {
        ArrayList<ArrayList<String>> allibs = mydb.getAsks("",vid0);
        // get(0) needs at least one row for vid0. An empty result throws
        // IndexOutOfBoundsException.
        ArrayList datarow=allibs.get(0);
        EditText  txt1 = findViewById(R.id.txtASKText);
        txt1.setText(datarow.get(2).toString());
        // The reply area is hidden unless column 1 contains "7" anywhere. For example, "7" or "17"
        // keep it visible, while "8" hides it. INVISIBLE still keeps the space in the layout.
        if(datarow.get(1).toString().indexOf("7")==-1)
        {
            TextView tvAskt1 = findViewById(R.id.tvAskt1);
            tvAskt1.setVisibility(View.INVISIBLE);
            EditText  txtAsk1 = findViewById(R.id.txtAsk1);
            txtAsk1.setVisibility(View.INVISIBLE);
            ImageView imgAsk1 = findViewById(R.id.imgAsk1);
            imgAsk1.setVisibility(View.INVISIBLE);
            Button btnSaveAsk1 = findViewById(R.id.btnSaveAsk1);
            btnSaveAsk1.setVisibility(View.INVISIBLE);
        }
        // These values are kept for InsertAsk, which passes them to insertask with the reply.
        V_LibraryCode=datarow.get(6).toString();
        V_FOwner=datarow.get(4).toString();
        V_PreUserServerId=datarow.get(5).toString();
        V_PreASKServerId=datarow.get(7).toString();
        // show the attached image if one was saved
        ImageView imgv1 = findViewById(R.id.imgAskView);
        // This must match the file name written by saveImageToInternalStorage.
        String vfileadd=getFilesDir() + "/Imageask-"+vid0+".jpg";
        // Without a saved file, the view is hidden and given 0x0 LinearLayout params so it takes
        // no room.
        if(new File(vfileadd).exists())
            imgv1.setImageDrawable(Drawable.createFromPath(vfileadd));
        else
        {
            imgv1.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            imgv1.setLayoutParams(layoutParams);
        }
    }



}
