/*
 * Edits the settings record (library name, full name, mobile number, activation code) and an
 * optional logo, and registers the branch through MyWS1.F_SetBranchName. ShowRec loads
 * FFetchSettings and, by whether FgetBranchIfActive contains "1", either locks the phone and code
 * fields or hides the code field and clears it. Submitting validates the fields, saves them with
 * Persian digits converted, writes a newly picked logo, and calls the web service under a
 * non-cancelable progress dialog. With no code it sends mode 0 and reveals the code field; with a
 * code it sends mode 1 and closes once the branch reads as active.
 */
package com.example.tlib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SettingFirst extends AppCompatActivity {
    myDatabaseHelper mydb;
    /**
     * Set only after the picker returns RESULT_OK, so LibLogo.jpg is rewritten only when a new
     * image was chosen.
     */
    Boolean vselimage=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_first);

        mydb=new myDatabaseHelper(this);
        ShowRec();

        Button btnEnter1=findViewById(R.id.btnEnter1);
        btnEnter1.setOnClickListener(new View.OnClickListener()
        {public void onClick(View v){
            EditText txtlibName1=findViewById(R.id.txtlibName1);
            EditText txtFamily1=findViewById(R.id.txtFamily1);
            EditText txtTel1=findViewById(R.id.txtTel1);
            EditText txtFActiveCode1=findViewById(R.id.txtFActiveCode1);

            // Checks run in order; the first failure shows a toast and returns before anything is
            // saved.
            if (txtlibName1.getText().length()==0){
                Toast.makeText( SettingFirst.this , "نام کتابخانه  را وارد نمایید." , Toast.LENGTH_LONG).show();
                return;
            }
            if (txtFamily1.getText().length()==0){
                Toast.makeText( SettingFirst.this , "نام و نام خانوادگي را وارد نمایید." , Toast.LENGTH_LONG).show();
                return;
            }
            // Needs exactly 11 characters; Persian digits count one character each, so the length
            // matches before and after conversion.
            if (txtTel1.getText().length()!=11){
                Toast.makeText( SettingFirst.this , "شماره همراه تان را وارد نمایید." , Toast.LENGTH_LONG).show();
                return;
            }
            txtTel1.setEnabled(false);
            // Only the phone and code pass through FPersianNumber2Eng; the names are stored as
            // typed.
            mydb.Fupdatesetting(txtlibName1.getText().toString() , txtFamily1.getText().toString() ,
                    FPersianNumber2Eng(txtTel1.getText().toString()) , FPersianNumber2Eng(txtFActiveCode1.getText().toString()) ,"0");
            if (vselimage) {
                ImageView imgselLogo1 = findViewById(R.id.imgselLogo1);
                imgselLogo1.buildDrawingCache();
                Bitmap bmap = imgselLogo1.getDrawingCache();
                saveImageToInternalStorage(bmap);
            }
            // Not cancelable and handed to F_SetBranchName; nothing in this method dismisses it.
            ProgressDialog dialog00 = new ProgressDialog(SettingFirst.this, R.style.MyTheme);
            dialog00.setCancelable(false);
            dialog00.show();

            // A filled code sends mode 1; the activity closes only if the database already reports
            // an active branch when the call returns.
            if (txtFActiveCode1.getText().length()!=0) {
                MyWS1 cs0 = new MyWS1();
                cs0.F_SetBranchName(SettingFirst.this , dialog00 , 1);
                if (mydb.FgetBranchIfActive().indexOf("1")!=-1)
                    finish();
            }
            else{
                // An empty code sends mode 0 and reveals the code field and its label, so the next
                // press, with a code typed, takes the mode 1 branch.
                MyWS1 cs0=new MyWS1();
                cs0.F_SetBranchName( SettingFirst.this , dialog00 ,0);
                txtFActiveCode1.setVisibility(View.VISIBLE);
                TextView tvFActiveCode1 = findViewById(R.id.tvFActiveCode1);
                tvFActiveCode1.setVisibility(View.VISIBLE);
                Toast.makeText( SettingFirst.this , "تا زمان دريافت پيامک صبر نماييد." , Toast.LENGTH_LONG).show();
            }
        }
        });

        ImageView imgselLogo1 = findViewById(R.id.imgselLogo1);
        imgselLogo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 is the only one onActivityResult handles.
                startActivityForResult(photoPickerIntent, 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch(requestCode) {
            case 2:
                // A cancelled pick leaves both the image and vselimage unchanged.
                if(resultCode == RESULT_OK){
                    Uri selectedImage = imageReturnedIntent.getData();
                    ImageView imgselLogo1 = findViewById(R.id.imgselLogo1);
                    imgselLogo1.setImageURI(selectedImage);
                    vselimage=true;
                }
                break;
        }
    }
    /**
     * Writes LibLogo.jpg in the files dir, the name ShowRec loads, deleting any earlier one; a
     * failure is shown in a dialog.
     */
    private void saveImageToInternalStorage(Bitmap finalBitmap) {
        String root =  getApplicationContext().getFilesDir().getPath();
        File myDir = new File(root);
        myDir.mkdirs();
        String fname = "LibLogo"+".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        }
        catch (Exception e){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("افزودن فایل");
            dialog.setMessage("Fail="+e.toString());
            dialog.show();
        }
    }

    /**
     * Reads columns 2 to 5. When inactive, both the code field and its label are hidden and the
     * code cleared, so the first submit always sends mode 0.
     */
    private void ShowRec(){
        ArrayList<String> data = mydb.FFetchSettings();
        EditText txtlibName1=findViewById(R.id.txtlibName1);
        EditText txtFamily1=findViewById(R.id.txtFamily1);
        EditText txtTel1=findViewById(R.id.txtTel1);
        EditText txtFActiveCode1=findViewById(R.id.txtFActiveCode1);
        TextView tvFActiveCode1=findViewById(R.id.tvFActiveCode1);

        txtlibName1.setText(data.get(2).toString());
        txtFamily1.setText(data.get(3).toString());
        txtTel1.setText(data.get(4).toString());
        txtFActiveCode1.setText(data.get(5).toString());
        if (mydb.FgetBranchIfActive().indexOf("1")!=-1) {
            txtTel1.setEnabled(false);
            txtFActiveCode1.setEnabled(false);
            tvFActiveCode1.setVisibility(View.INVISIBLE);
        }
        else{
            tvFActiveCode1.setVisibility(View.INVISIBLE);
            txtFActiveCode1.setVisibility(View.INVISIBLE);
            txtFActiveCode1.setText("");
        }

        String vfileadd=getFilesDir() + "/LibLogo.jpg";
        File file = new File(vfileadd);
        if (file.exists()){
            ImageView imgselLogo1 = findViewById(R.id.imgselLogo1);
            imgselLogo1.setImageDrawable(Drawable.createFromPath(vfileadd));
        }
    }

    /**
     * Replaces each digit U+06F0 to U+06F9 with the ASCII digit of the same index, e.g. U+06F0
     * U+06F9 becomes "09"; all other characters pass through unchanged.
     */
    private  String FPersianNumber2Eng(String x){
        String[] persianNumbers = new String[] { "\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6", "\u06f7", "\u06f8", "\u06f9" };
        for (int j = 0; j < persianNumbers.length; j++) {
            x = x.replace(persianNumbers[j], Integer.toString(j));
        }
        return x;
    }

}
