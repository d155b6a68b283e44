/*
 * Lets the user pick a lend entry by barcode and pass it to MyWS1. Barcode text already in
 * tvBarcode at creation, or text from a ZXing IntentIntegrator scan, goes to
 * MyWS1.F_Lend2MeBarcodeData; a scan writes its text into tvBarcode first. The vbscan flag links
 * the scan button to onActivityResult, so only results started by that button are parsed. Tapping
 * a list row reads two values for that position from MyWS1's static arrays and calls F_Lend2Me
 * with them and a progress dialog.
 */
package com.example.tlib;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class Lend2me extends AppCompatActivity {
    /**
     * Progress dialog for the call started by the latest row tap. It is a field so the listener's
     * catch block can dismiss it, and this class dismisses it only when starting the call throws.
     */
    public ProgressDialog dialog00;
    /**
     * Set to 1 while a scan started from btnReadBarcode awaits its result and 0 otherwise;
     * onActivityResult resets it before parsing.
     */
    int vbscan=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lend2me);
        TextView tvBarcode= findViewById(R.id.tvBarcode);
        // Runs only when tvBarcode already holds text at creation; empty text makes no call.
        if (tvBarcode.getText().length()>0){
            MyWS1 cs0 = new MyWS1();
            cs0.F_Lend2MeBarcodeData(this,tvBarcode.getText().toString());
        }
        Button btn1=findViewById(R.id.btnReadBarcode);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vbscan=1;                //read barcode
                try {
                    // When the camera permission is denied, it is requested with code 50.
                    // initiateScan then runs in the same click, not from a permission callback,
                    // and any exception from either step is ignored.
                    if(ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.CAMERA)==PackageManager.PERMISSION_DENIED){
                        ActivityCompat.requestPermissions(Lend2me.this,new String[]{Manifest.permission.CAMERA},50);
                    }
                    IntentIntegrator intentIntegrator=new IntentIntegrator(Lend2me.this);
                    intentIntegrator.initiateScan();
                }catch (Exception er){

                }
            }
        });
        ListView lv1 = findViewById(R.id.listviewlending);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The position indexes MyWS1.arrLend2MeDTC and arrLend2MeCC directly, so those
                // arrays must follow the row order of listviewlending and be at least as long.
                String V_DTC = MyWS1.arrLend2MeDTC[position];
                String V_CC = MyWS1.arrLend2MeCC[position];
                try{
                    dialog00=new ProgressDialog(Lend2me.this,R.style.MyTheme);
                    dialog00.setCancelable(false);
                    dialog00.show();
                    MyWS1 cs0=new MyWS1();
                    cs0.F_Lend2Me(Lend2me.this,dialog00,V_DTC,V_CC);
                }catch(Exception er){
                    // An exception while starting the call closes the progress dialog and is shown
                    // as text in a dialog.
                    dialog00.dismiss();
                    AlertDialog.Builder dialog0 = new AlertDialog.Builder(Lend2me.this);
                    dialog0.setTitle("Call WS101");
                    dialog0.setMessage("er=" + er.toString());
                    dialog0.show();
                }
            }
        });

    }

    // beginning of scan barcode
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent){
        // With no pending scan the result goes straight to super. With a pending scan, super is
        // reached only through the null branch below, so each result reaches super at most once.
        if (vbscan!=1) super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (vbscan==1) {
            vbscan=0;
            // parseActivityResult returns null for results that did not come from the scanner.
            // Those are passed to super here.
            IntentResult Result=IntentIntegrator.parseActivityResult(requestCode,resultCode,imageReturnedIntent);
            if (Result!=null){
                if(Result.getContents()!=null){
                    AlertDialog.Builder dialog=new AlertDialog.Builder(this);
                    dialog.setTitle("Barcode");
                    dialog.setMessage("Scanned -> "+requestCode);
                    TextView tvBarcode= findViewById(R.id.tvBarcode);
                    tvBarcode.setText(Result.getContents());
                    MyWS1 cs0 = new MyWS1();
                    cs0.F_Lend2MeBarcodeData(this,Result.getContents());
                }
            }else{
                super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            }
        }
    }
    // end of scan barcode

}
