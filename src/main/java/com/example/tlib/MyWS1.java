/*
 * Client for a library SOAP web service. Each public F_ method stores the caller's Activity (and
 * sometimes a ProgressDialog), clears vErr and starts a worker Thread. The worker builds a ksoap2
 * request from the branch server ID in myDatabaseHelper, a V_UN value (a fixed string or
 * FgetToken) and call-specific fields, sends it to the FetchD.asmx endpoint, and keeps the first
 * property of the reply as text in webResponse, or in webResponse1 for F_GetImage and
 * F_GetImageASK000. The worker then posts a matching Runnable through handler, which parses the
 * reply (usually fields joined by '*') into database rows, files in the app's files directory or
 * views of the stored Activity. Calls overwrite shared fields (oactivity, oPD, vErr, both reply
 * slots and the id fields used for file names), and several callbacks chain further requests, such
 * as registration into validation, user data into the actions list, and saved books or questions
 * into picture downloads.
 */
package com.example.tlib;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every public method reassigns oactivity, and the callbacks look views up by id in it. The
 * Activity passed to a method therefore needs the view ids that method's callback uses. If a
 * lookup returns null, the resulting exception is caught in that callback, or in the method that
 * called the display helper, and is recorded there instead of reaching the caller.
 */
public class MyWS1 {

    /**
     * Used only by F_SearchZ3950. The other methods build their action locally as NAMESPACE + "/"
     * + method name, which has the same form as this constant.
     */
    private static final String SOAP_ACTION = "http://library-service.example/F_ISBN";
    private static final String METHOD_NAME = "F_ISBN";
    private static final String NAMESPACE = "http://library-service.example";
    /**
     * The host is read once, when the class is initialized, from the system property tlib.host,
     * with the default as fallback. Every request in this class goes to this one FetchD.asmx path;
     * only the SOAP action and method name change.
     */
    private static final String URL = "http://" + System.getProperty("tlib.host", "library-service.example") + "/services/FetchD.asmx";

    /**
     * First property of the latest reply. Workers write it and callbacks on the handler's thread
     * read it. A failed call skips the assignment, so the following callback works on whatever the
     * previous call left here, or on the initial empty string.
     */
    private String webResponse = "";
    /**
     * Second reply slot, written only by F_GetImage and F_GetImageASK000 and read by their
     * callbacks. A picture download therefore never replaces the text another callback may still
     * read from webResponse.
     */
    private String webResponse1 = "";
    /**
     * Activity from the most recent public call. It is used for the database helper, the files
     * directory, view lookups, toasts, setResult and finish, both in workers and in callbacks.
     */
    Activity oactivity;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object. Posted callbacks run on that thread, which must be the UI thread
     * because they touch views. Construction on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    /**
     * Error accumulator. Each public method resets it to "" before starting its worker. Workers
     * append er1 (SoapFault) or er2 (other failures), thread startup adds err3 and callbacks add
     * err4. Because it only grows by concatenation after the reset, a callback's comparison with
     * "" is true once anything was appended.
     */
    String vErr="";


    /**
     * Callback for F_SearchZ3950. It hands the reply to F_ShowDataZ3950, which catches its own
     * display errors, so vErr here mostly reflects the worker's SOAP failure and triggers the
     * escaped toast.
     */
    final Runnable frespz3950 = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                if(webResponse!=null) {
                    F_ShowDataZ3950(webResponse);
                }
            }catch (Exception dd){
                // A callback failure is added after any er1/er2 text the worker already left, so
                // one vErr can carry both the network error and the resulting parse error.
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="") {
                Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();
                dialog.setMessage("ERR="+vErr);
            }

        }
    };

    /**
     * Callback for F_SetBranchName. It dismisses the progress dialog first, then treats any reply
     * other than "0" as the branch's server ID. The ID is saved through FupdatesettingServerID
     * before F_CheckValidBranche starts, because that request reads FgetBranchServerID on its own
     * worker thread.
     */
    final Runnable frespSetBranchName = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                oPD.dismiss();
                if(webResponse!=null) {
                    if(!"0".equals(webResponse)){
                        myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
                        mydb.FupdatesettingServerID(webResponse);

                        // Only type 1 continues to validation. F_CheckValidBranche gets the same
                        // Activity and dialog, and its callback dismisses the dialog again and
                        // finishes the Activity.
                        if(V_Type0==1){
                            F_CheckValidBranche(oactivity,oPD);
                        }
                    }
                    dialog.setMessage("Server ID="+webResponse);

                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };
    /**
     * Callback for F_CheckValidBranche. A non-empty reply always finishes the Activity, whether
     * the branch was activated or not. The progress dialog is dismissed only in that non-empty
     * case.
     */
    final Runnable frespCheckValidBranche = new Runnable(){
        public void run(){
            try {
                if(webResponse!=null && webResponse!="") {
                    oPD.dismiss();
                    // Length is the only test applied to the reply. A reply of exactly 10
                    // characters is passed unchanged to FsetBranchActive with the first escaped
                    // toast. A 9- or 11-character reply gets the second toast and nothing is
                    // stored.
                    if(webResponse.length()==10){
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        mydb.FsetBranchActive(webResponse);
                        Toast.makeText(oactivity,"\u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0634\u062f.", Toast.LENGTH_SHORT ).show();

                    }
                    else{
                        Toast.makeText(oactivity,"\u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0641\u0639\u0627\u0644 \u0646\u0634\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u064a\u062f.", Toast.LENGTH_SHORT ).show();

                    }
                    oactivity.finish();

                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };
    
    /**
     * Callback for F_Book. It passes the reply to FBookSendserver and runs only when F_Book found
     * an unsent book, because the worker returns before posting otherwise.
     */
    final Runnable frespBook = new Runnable(){
        public void run(){
            try {
                if(webResponse!=null) {
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        mydb.FBookSendserver(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };

    /**
     * Callback for F_SendVoice. MainActivity.vsendingvoice is cleared before anything else, so the
     * flag drops even when the reply is "0" or the database step throws. Only a reply other than
     * "0" reaches FSendVoice.
     */
    final Runnable frespsendVoice = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("Send Voice");
            MainActivity.vsendingvoice=false;
            try {
                if(webResponse!=null  && !"0".equals(webResponse)) {
                    myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                    mydb.FSendVoice(webResponse);
                    dialog.setMessage(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };
    /**
     * Id used for the SoundServer-<id> file name. f_RecieveFile sets it and frespRecieveFile reads
     * it later, so a second f_RecieveFile before the first reply arrives changes the name the
     * first reply is written under.
     */
    String V_ID4Voice="";
    /**
     * Callback for f_RecieveFile. A non-empty reply is Base64-decoded and written as raw bytes to
     * SoundServer-<V_ID4Voice> in the files directory. Success clears ServerBook1.vdownloding,
     * sets vplayafterdownload and relabels btnPlayvoice. An empty reply or a write failure clears
     * the downloading flag and puts the download label back on the button.
     */
    final Runnable frespRecieveFile = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                if(webResponse.length()!=0) {
                    // Base64.decode throws IllegalArgumentException on malformed input. That goes
                    // to the outer catch, which does not reset ServerBook1.vdownloding, so the
                    // flag stays as the worker set it.
                    byte[] encodeByte = Base64.decode(webResponse, Base64.DEFAULT);

                    String root = oactivity.getApplicationContext().getFilesDir().getPath();
                    File myDir = new File(root);
                    myDir.mkdirs();

                    String fname = "SoundServer-"+ V_ID4Voice;
                    File file = new File (myDir, fname);
                    // An existing file for the same id is removed and created again, so a repeated
                    // download replaces the earlier sound instead of adding a second file.
                    if (file.exists ()) file.delete ();
                    try {
                        file.createNewFile();
                        // try-with-resources closes the stream even when write throws. The
                        // exception then reaches the inner catch, which resets the download flag
                        // and button label.
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(encodeByte);
                        }

                        dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                        dialog.setMessage(file.toString());
                        ServerBook1.vdownloding=false;
                        ServerBook1.vplayafterdownload=true;
                        Button btnfinish=oactivity.findViewById(R.id.btnPlayvoice);
                        btnfinish.setText("\u0627\u062c\u0631\u0627");

                    }
                    catch (Exception e){
                        dialog=new AlertDialog.Builder(oactivity);
                        dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                        dialog.setMessage("Fail="+e.toString());
                        dialog.show();
                        ServerBook1.vdownloding=false;
                        Button btnfinish=oactivity.findViewById(R.id.btnPlayvoice);
                        btnfinish.setText("\u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u064a\u0644 \u0635\u0648\u062a\u06cc");
                    }

                }
                else {
                    ServerBook1.vdownloding=false;
                    Button btnfinish=oactivity.findViewById(R.id.btnPlayvoice);
                    btnfinish.setText("\u062f\u0627\u0646\u0644\u0648\u062f \u0641\u0627\u064a\u0644 \u0635\u0648\u062a\u06cc");

                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
                dialog=new AlertDialog.Builder(oactivity);
                dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                dialog.setMessage("err45="+dd.toString());
            }


            // The inner catch does not append to vErr. A file write failure therefore shows only
            // its own dialog, and this toast appears only for worker SOAP errors or outer-catch
            // failures.
            if(vErr!="")Toast.makeText(oactivity,"\u0628\u0631\u0627\u06cc \u062f\u0627\u0646\u0644\u0648\u062f\u060c \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Target selector for frespGetImage, set by F_GetImage from its V_ID0 argument. The values
     * "-1" and "-2" are tested first; any other value becomes part of the saved file name.
     */
    String V_ID4Pic="";
    /**
     * Callback for F_GetImage. It decodes the Base64 text in webResponse1 into a Bitmap, then
     * shows it in one of two views or saves it as a JPEG at quality 90. An empty reply does
     * nothing.
     */
    final Runnable frespGetImage = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                if(webResponse1.length()!=0) {
                    byte[] encodeByte = Base64.decode(webResponse1, Base64.DEFAULT);
                    // decodeByteArray returns null when the bytes are not an image. The view
                    // branches then set a null bitmap, which clears the view. The file branch
                    // throws in compress, and the catch attached to that try handles it.
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);


                    if (V_ID4Pic == "-1") {
                        // The view branches need ImgMylib1 or photo_view in the current Activity.
                        // A failed lookup throws into the outer catch and is recorded in vErr.
                        ImageView imgMylib1 = oactivity.findViewById(R.id.ImgMylib1);
                        imgMylib1.setImageBitmap(bitmap1);
                    }
                    else if (V_ID4Pic == "-2"){
                        PhotoView imgMylib2 = oactivity.findViewById(R.id.photo_view);
                        imgMylib2.setImageBitmap(bitmap1);
                    }
                    else {
                        String root = oactivity.getApplicationContext().getFilesDir().getPath();
                        File myDir = new File(root);
                        myDir.mkdirs();
                        // Pictures are named by the id passed to F_GetImage; for example, id 57
                        // gives ImageServer-57.jpg in the files directory, replacing any earlier
                        // copy.
                        String fname = "ImageServer-" + V_ID4Pic + ".jpg";
                        File file = new File(myDir, fname);
                        if (file.exists()) file.delete();
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                            dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                            dialog.setMessage(file.toString());

                        } catch (Exception e) {
                            dialog = new AlertDialog.Builder(oactivity);
                            dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                            dialog.setMessage("Fail=" + e.toString());
                            dialog.setMessage("webResponse1=" + webResponse1.toString());
                        }
                    }
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
        }
    };

    
    /**
     * Callback for F_GetServerBooks. F_SaveServerBooks stores at most one book from the reply and
     * may start an image download of its own.
     */
    final Runnable frespGetServerBooks = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                if(webResponse!=null) {
                    F_SaveServerBooks(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };

    /**
     * Callback for F_SetGrade. A reply containing '*' is split: field 0 labels btngradeincreas and
     * field 1 labels btngradedecreas, so "12*3" shows 12 and 3, and extra fields are ignored.
     * "12*" splits to one element because split drops trailing empty strings, so varr[1] throws,
     * vErr is set and the toast appears.
     */
    final Runnable frespSetGrade = new Runnable(){
        public void run(){

            try {
                if(webResponse!=null) {
                    if(webResponse.indexOf("*")!=-1){
                        String varr[]=webResponse.split("\\*");
                        Button btngradeincreas= oactivity.findViewById(R.id.btngradeincreas);
                        Button btngradedecreas= oactivity.findViewById(R.id.btngradedecreas);
                        btngradeincreas.setText(varr[0]);
                        btngradedecreas.setText(varr[1]);
                    }
                    AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                    dialog.setTitle("ShowData");
                    dialog.setMessage(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u0645\u062a\u064a\u0627\u0632 \u0648 \u062b\u0628\u062a \u0622\u0646 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Same parsing as frespSetGrade, but aimed at btngradeincreasSBD and btngradedecreasSBD. The
     * Activity passed to F_SetGradeMainBooks needs those two ids.
     */
    final Runnable frespSetGrade4MainBooks = new Runnable(){
        public void run(){

            try {
                if(webResponse!=null) {
                    if(webResponse.indexOf("*")!=-1){
                        String varr[]=webResponse.split("\\*");
                        Button btngradeincreas= oactivity.findViewById(R.id.btngradeincreasSBD);
                        Button btngradedecreas= oactivity.findViewById(R.id.btngradedecreasSBD);
                        btngradeincreas.setText(varr[0]);
                        btngradedecreas.setText(varr[1]);
                    }
                    AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                    dialog.setTitle("ShowData");
                    dialog.setMessage(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u0645\u062a\u064a\u0627\u0632 \u0648 \u062b\u0628\u062a \u0622\u0646 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Callback for F_GetVersion. Any non-empty reply first sets MainActivity.vLastVer to true. A
     * reply without "4.0" shows the escaped toast, and if it also contains '*', vLastVer goes back
     * to false. So "3.9" gives the toast with true, "3.9*x" gives the toast with false, and
     * "4.0*x" gives no toast and true.
     */
    final Runnable frespSetVer = new Runnable(){
        public void run(){

            try {
                if(webResponse!=null && webResponse!="") {

                    MainActivity.vLastVer=true;
                    if(webResponse.indexOf("4.0")==-1){
                        Toast.makeText(oactivity,"\u0648\u064a\u0631\u0627\u064a\u0634 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0634\u0645\u0627 \u0642\u062f\u064a\u0645\u064a \u0627\u0633\u062a. \u0644\u0637\u0641\u0627\u064b \u0648\u064a\u0631\u0627\u064a\u0634 \u062c\u062f\u06cc\u062f \u0631\u0627 \u0646\u0635\u0628 \u0646\u0645\u0627\u064a\u064a\u062f.",Toast.LENGTH_SHORT).show();
                        if(webResponse.indexOf("*")!=-1){
                            MainActivity.vLastVer=false;
                        }

                    }
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };


    /**
     * Callback for F_UserBranchName, with three outcomes. A reply carrying the "$@$" marker and an
     * empty reply both dismiss the progress dialog here. A '*'-separated record leaves the dialog
     * open and passes control to F_MyActions, whose callback dismisses it after the actions list
     * loads.
     */
    final Runnable frespUserBranchName = new Runnable(){
        public void run(){

            try {
                // The marker is checked first, so a reply that carries it is never parsed as a
                // record below.
                if(webResponse.indexOf("$@$")!=-1 ) {
                    oPD.dismiss();
                    Button btn0 = oactivity.findViewById(R.id.btnLibraryinPayam);
                    btn0.setText("\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 (\u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f)");
                    Toast.makeText(oactivity,"\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u0634\u0645\u0627 \u062f\u0631 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u0647\u0627\u064a \u0646\u0645\u0648\u0646\u0647 \u0646\u0627\u0634\u0646\u0627\u0633 \u0627\u0633\u062a.",Toast.LENGTH_SHORT).show();
                }
                else if(webResponse!=null && webResponse.length()!=0) {

                    Button btn0 = oactivity.findViewById(R.id.btnLibraryinPayam);
                    // Record fields by position: 0 button label, 1 library code, 2 lending flag, 3
                    // question flag. "Name*123*1*0" shows Name, stores 123, enables btnlent2me and
                    // disables btnASK. A reply with fewer than four fields throws at the first
                    // missing index and reaches the catch, which shows the toast.
                    String varr[]=webResponse.split("\\*");
                    btn0.setText(varr[0]);

                    TextView tvhelp1 = oactivity.findViewById(R.id.tvhelp1);
                    tvhelp1.setVisibility(View.INVISIBLE);
                    tvhelp1.setHeight(0);

                    TextView tvLibraryCode1=oactivity.findViewById(R.id.tvLibraryCode);
                    tvLibraryCode1.setText(varr[1]);
                    // Must be set before F_MyActions runs, because F_MyAction1 passes
                    // V_LibraryCode to getAsks to select the locally stored rows.
                    V_LibraryCode=varr[1];

                    Button btnlent2me = oactivity.findViewById(R.id.btnlent2me);
                    btnlent2me.setVisibility(View.VISIBLE);
                    // A flag counts as on when its text contains "1" anywhere, so "1" and "10"
                    // both enable. Either way the button is made visible and only its enabled
                    // state changes.
                    if(varr[2].indexOf("1")!=-1){
                        btnlent2me.setEnabled(true);
                    }
                    else {
                        btnlent2me.setEnabled(false);
                    }
                    // setHeight takes pixels, so both buttons get 40 px whatever the screen
                    // density.
                    btnlent2me.setHeight(40);

                    Button btnASK = oactivity.findViewById(R.id.btnASK);
                    btnASK.setVisibility(View.VISIBLE);
                    if(varr[3].indexOf("1")!=-1){
                        btnASK.setEnabled(true);
                    }
                    else {
                        btnASK.setEnabled(false);
                    }                    btnASK.setHeight(40);

                    // F_MyActions takes no dialog. frespMyActions dismisses the oPD stored by
                    // F_UserBranchName, which closes the dialog this flow opened.
                    F_MyActions(oactivity);

                }
                else if(webResponse.length()==0){
                    oPD.dismiss();
                    Button btn0 = oactivity.findViewById(R.id.btnLibraryinPayam);
                    btn0.setText("\u06a9\u0644\u064a\u06a9 \u06a9\u0646\u064a\u062f");
                    Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0631\u0633\u064a \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
                Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

            }

        }
    };


    /**
     * Callback for F_getURLs. The reply is a flat list of triples vFName*vLibraryCode*vURL, and
     * each completed triple is inserted with finserURLs; "A*1*u1*B*2*u2" inserts two rows. The
     * insert happens only on the third field of a triple, so a trailing partial triple is dropped.
     * Name and code carry over from the preceding fields.
     */
    final Runnable frespgetURLs = new Runnable(){
        public void run(){

            try {
                if(webResponse!=null) {
                    String varr[]=webResponse.split("\\*");

                    String vFName = "";
                    String vLibraryCode = "";
                    for (int i = 0; i < varr.length; i++) {

                        if (i % 3 == 0) {
                            vFName = varr[i];
                        } else if (i % 3 == 1) {
                            vLibraryCode = varr[i];

                        } else if (i % 3 == 2) {
                            String vURL = varr[i];

                            myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
                            mydb.finserURLs(vFName, vLibraryCode, vURL);
                        }
                    }
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
        }
    };

    /**
     * Holds only the most recently started worker, since each public method replaces it. Earlier
     * workers are neither joined nor stopped, and each still posts its own callback.
     */
    private Thread thread;

    /**
     * Looks up V_ISBN with the F_ISBN operation on a worker thread and posts frespz3950, which
     * fills txt2..txt9 from the reply. The method returns at once, so results arrive only through
     * the callback.
     */
    public void F_SearchZ3950(Activity aactivity,final String V_ISBN) {
        try {
            vErr = "";
            oactivity = aactivity;
            thread = new Thread() {
                public void run() {
                    try {
                        //SOAP
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        // The branch server ID is read inside the worker, which keeps this
                        // database access off the calling thread.
                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        request.addProperty("V_ISBN", V_ISBN);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        // Makes ksoap2 serialize the envelope in the .NET style that an .asmx
                        // service expects. Every request in this class sets it.
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        // The second argument is the transport timeout in milliseconds. Most calls
                        // use this value; sound transfers and full search use larger ones.
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        // On success, the response body's first property is the operation's return
                        // value as text. A SoapFault or any other failure, including a body that
                        // is not a SoapObject, skips this assignment, so webResponse keeps its
                        // earlier value.
                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }

                    // Posted after the try/catch, so the callback runs whether or not the call
                    // succeeded and must cope with an empty or earlier reply.
                    handler.post(frespz3950);
                }
            };
            thread.start();
        } catch (Exception ee) {
            vErr = vErr+"err3="+ ee.getMessage();
        }
    }


    /**
     * Fills txt2..txt9 in order with the first eight '*'-separated fields; a reply without '*' is
     * ignored. With fewer than eight fields, the views before the missing index are filled and
     * ArrayIndexOutOfBoundsException goes to the catch, which shows an error dialog. Extra fields
     * are ignored.
     */
    private void F_ShowDataZ3950(String vdata){
        try {
            if(vdata.indexOf("*")==-1)return;
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("ShowData");
            dialog.setMessage(vdata +" Len="+vdata.length());

            // "a*b*c*d*e*f*g*h" fills all eight views. "a*b*c*d*e*f*g*" yields seven fields
            // because split drops the trailing empty one, so txt2..txt8 are set and the catch runs
            // at txt9.
            String varr[]=vdata.split("\\*");

            if(varr[0]=="")return;
            TextView txt2 = oactivity.findViewById(R.id.txt2);
            txt2.setText(varr[0]);
            TextView txt3 = oactivity.findViewById(R.id.txt3);
            txt3.setText(varr[1]);
            TextView txt4 = oactivity.findViewById(R.id.txt4);
            txt4.setText(varr[2]);
            TextView txt5 = oactivity.findViewById(R.id.txt5);
            txt5.setText(varr[3]);
            TextView txt6 = oactivity.findViewById(R.id.txt6);
            txt6.setText(varr[4]);
            TextView txt7 = oactivity.findViewById(R.id.txt7);
            txt7.setText(varr[5]);
            TextView txt8 = oactivity.findViewById(R.id.txt8);
            txt8.setText(varr[6]);
            TextView txt9 = oactivity.findViewById(R.id.txt9);
            txt9.setText(varr[7]);


        }catch (Exception dd){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("ShowData");
            dialog.setMessage("er="+dd.toString());
            dialog.show();
        }
    }


    /**
     * Registration type from F_SetBranchName. It is sent as V_Type, and frespSetBranchName tests
     * it, where 1 triggers F_CheckValidBranche.
     */
    int V_Type0;
    /**
     * Dialog from the latest call that took one. F_MyActions does not set it, yet frespMyActions
     * dismisses it, so an earlier call must have stored a dialog before that path runs.
     */
    ProgressDialog oPD;


    /**
     * Registers the branch through F_SetBranches unless FgetBranchIfSend reports 1. In that case
     * it returns before any worker starts and the dialog is left to the caller. The request
     * carries settings entries 2 to 5, the type, and LibLogo.jpg as Base64 JPEG when that file
     * exists.
     */
    public void F_SetBranchName(Activity aactivity, ProgressDialog aPD,int V_Type){
        oactivity=aactivity;
        oPD=aPD;
        V_Type0=V_Type;
        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
        // This parse sits outside the try, so a non-numeric value throws NumberFormatException
        // straight to the caller.
        if(Integer.parseInt( mydb.FgetBranchIfSend())==1) return;


        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SetBranches";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        // FFetchSettings is read by position: entries 2, 3, 4 and 5 become
                        // V_BranchName, V_Family, V_FTel and V_FActiveCode. A list with fewer than
                        // six entries throws here, and the callback still runs with the previous
                        // reply.
                        ArrayList<String> data=mydb.FFetchSettings();


                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        request.addProperty("V_BranchName", data.get(2).toString());
                        request.addProperty("V_Family", data.get(3).toString());
                        request.addProperty("V_FTel", data.get(4).toString());
                        request.addProperty("V_FActiveCode", data.get(5).toString());
                        request.addProperty("V_Type", V_Type0 );

                        try{

                            // The logo is decoded and re-encoded as JPEG quality 100, then turned
                            // into NO_WRAP Base64 so the text has no line breaks. Any failure,
                            // including a null bitmap from an unreadable file, falls back to a
                            // null V_Pic.
                            String vPath=oactivity.getFilesDir() + "/LibLogo.jpg";
                            File file = new File(vPath);

                            if (!(file.exists ()))
                            {
                                request.addProperty("V_Pic", null);

                            }
                            else {
                                Bitmap vbitmap0 = BitmapFactory.decodeFile(vPath);
                                ByteArrayOutputStream baos00 = new ByteArrayOutputStream();
                                vbitmap0.compress(Bitmap.CompressFormat.JPEG, 100, baos00);
                                byte[] imageBytes0 = baos00.toByteArray();
                                String base64String;
                                base64String = Base64.encodeToString(imageBytes0, Base64.NO_WRAP);
                                request.addProperty("V_Pic", base64String);
                            }

                        }catch (Exception ee) {
                            request.addProperty("V_Pic", null);

                        }


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    // frespSetBranchName runs after both success and failure. After a failure it
                    // sees the previous reply, which it may treat as a server ID if it is not "0".
                    handler.post(frespSetBranchName);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ee.getMessage();
        }

    }


    /**
     * Asks the service whether the branch ID stored by F_SetBranchName is valid.
     * frespCheckValidBranche stores the activation for a 10-character reply and finishes the
     * Activity.
     */
    public void F_CheckValidBranche(Activity aactivity,ProgressDialog aPD){
        oactivity=aactivity;
        oPD=aPD;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_CheckValidBranche";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);

                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespCheckValidBranche);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Uploads one book per call: only the first row that getBooks returns for the FSend=0 filter
     * is sent. The filter text is passed unchanged to getBooks.
     */
    public void F_Book(Activity aactivity){
        oactivity=aactivity;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Book";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        String vsql=  " Where (FSend=0)";
                        ArrayList<ArrayList<String>> data = mydb.getBooks(vsql);
                        // With no unsent rows, the worker returns before handler.post, so
                        // frespBook does not run and webResponse is unchanged.
                        if(data.size()==0)return;
                        ArrayList datarow = data.get(0);




                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");


                        // Columns go out by position, 0 to 11 as V_ID0 through V_FPubOK and 13 as
                        // V_FDel. The column order of getBooks rows must match these indices;
                        // column 12 is not sent.
                        request.addProperty("V_ID0",   datarow.get(0).toString());
                        request.addProperty("V_ISBN",  datarow.get(1).toString());
                        request.addProperty("V_Title",  datarow.get(2).toString() );
                        request.addProperty("V_FAuthor",  datarow.get(3).toString() );
                        request.addProperty("V_FTranslator",   datarow.get(4).toString() );
                        request.addProperty("V_FPub", datarow.get(5).toString()  );
                        request.addProperty("V_FPubYear",   datarow.get(6).toString() );
                        request.addProperty("V_FSubject",   datarow.get(7).toString() );
                        request.addProperty("V_FLC",   datarow.get(8).toString()  );
                        request.addProperty("V_FPrice", datarow.get(9).toString() );
                        request.addProperty("V_FComment",   datarow.get(10).toString() );
                        request.addProperty("V_FPubOK",   datarow.get(11).toString() );

                        request.addProperty("V_FDel",   datarow.get(13).toString() );

                        try{

                            // The picture is read from Image-<column 0>.jpg in the files
                            // directory. A missing file, an undecodable image or any encoding
                            // error sends V_Pic as null instead of failing the upload.
                            String vPath=oactivity.getFilesDir() + "/Image-"+datarow.get(0).toString()+".jpg";
                            File file = new File(vPath);

                            if (!(file.exists ()))
                            {
                                request.addProperty("V_Pic", null);

                            }
                            else {
                                Bitmap vbitmap0 = BitmapFactory.decodeFile(vPath);
                                ByteArrayOutputStream baos00 = new ByteArrayOutputStream();
                                vbitmap0.compress(Bitmap.CompressFormat.JPEG, 100, baos00);
                                byte[] imageBytes0 = baos00.toByteArray();
                                String base64String;
                                base64String = Base64.encodeToString(imageBytes0, Base64.NO_WRAP);
                                request.addProperty("V_Pic", base64String);
                            }

                        }catch (Exception ewe) {
                            request.addProperty("V_Pic", null);

                        }



                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespBook);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Uploads the sound of the first book that getBooks returns with FPubOK, FSend and FVoice all
     * equal to 1. The file Sound-<id> is sent as raw bytes in Base64, with FgetToken as V_UN and a
     * longer timeout than most calls.
     */
    public void F_SendVoice(Activity aactivity){
        oactivity=aactivity;

        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SendFile";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        String vsql=  " Where (FPubOK=1 AND FSend=1 AND FVoice=1)";
                        ArrayList<ArrayList<String>> data = mydb.getBooks(vsql);
                        // With no matching book, the worker returns before setting vsendingvoice
                        // or posting, so the flag keeps its current value and frespsendVoice does
                        // not run.
                        if(data.size()==0)return;
                        ArrayList datarow = data.get(0);

                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken() );
                        request.addProperty("V_ID",  datarow.get(0).toString());

                        AlertDialog.Builder dialog1=new AlertDialog.Builder(oactivity);
                        dialog1.setTitle("Call WS211");
                        dialog1.setMessage("WS voice");
                        try{

                            String vPath=oactivity.getFilesDir() + "/Sound-"+datarow.get(0).toString();
                            File file = new File(vPath);

                            if (!(file.exists ()))
                            {
                                request.addProperty("V_Sound", null);

                            }
                            else {

                                String base64String;
                                // The whole file is read into memory and Base64 grows it by a
                                // third, so a 3 MB recording becomes about 4 MB of request text. A
                                // read failure sends V_Sound as null.
                                base64String = Base64.encodeToString(Files.readAllBytes(Paths.get(file.toURI())), Base64.NO_WRAP);
                                request.addProperty("V_Sound", base64String);

                            }

                        }catch (Exception ewe) {
                            request.addProperty("V_Sound", null);
                            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                            dialog.setTitle("Call WS211");
                            dialog.setMessage("er="+ewe.toString());

                        }

                        // Set only once the request is built, just before the network call.
                        // frespsendVoice clears it after the call returns or fails.
                        MainActivity.vsendingvoice=true;
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        // Larger timeout, in milliseconds, than most requests, matching the size
                        // of sound uploads; f_RecieveFile uses the same value for downloads.
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,2000000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespsendVoice);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Downloads the server's sound for V_ID0 with F_RecieveFile. The button is relabelled on the
     * calling thread, so this must run on the UI thread with btnPlayvoice present. If that lookup
     * fails, the catch records err33 and no worker starts.
     */
    public void f_RecieveFile(Activity aactivity, String V_ID0){
        oactivity=aactivity;
        V_ID4Voice=V_ID0;
        try{
            vErr="";
            Button btnfinish= oactivity.findViewById(R.id.btnPlayvoice);
            btnfinish.setText("\u0634\u0631\u0648\u0639 \u062f\u0627\u0646\u0644\u0648\u062f. \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f.");
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_RecieveFile";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);




                        // This request sends the literal "1" as V_BrancheServerID instead of
                        // reading FgetBranchServerID, and uses the fixed V_UN value.
                        request.addProperty("V_BrancheServerID",  "1");
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        request.addProperty("V_ID", V_ID0);

                        // Set inside the worker just before the network call. Every path of
                        // frespRecieveFile except its outer catch clears it again.
                        ServerBook1.vdownloding=true;


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,2000000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespRecieveFile);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();

            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
            dialog.setMessage("err33="+ee.toString());
        }

    }


    /**
     * Fetches a book picture with F_SendPic into webResponse1. V_ID0 is sent as V_ID and also
     * stored in V_ID4Pic, where frespGetImage uses it to choose between the two views and a saved
     * file.
     */
    public void F_GetImage(Activity aactivity,String V_ID0){
        oactivity=aactivity;
        V_ID4Pic=V_ID0;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SendPic";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN",  "SERVICE_KEY_PLACEHOLDER" );
                        request.addProperty("V_ID", V_ID0);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse1 = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespGetImage);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Requests server books newer than the local maximum: fMaxServerBookID is sent as
     * V_LastServerID, and F_SaveServerBooks stores the returned book.
     */
    public void F_GetServerBooks(Activity aactivity){
        oactivity=aactivity;

        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_ServerBooks";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        request.addProperty("V_LastServerID", mydb.fMaxServerBookID());

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespGetServerBooks);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }

    /**
     * Reads one book of 14 '*'-separated fields. Fields 0 to 9 go to insertDataServerBooks in
     * order, and fields 10 to 13 are server id, library name, library id and file size. Only the
     * first 14 fields are used, so one reply adds at most one book, and a reply with fewer fields
     * throws into the catch.
     */
    private void F_SaveServerBooks(String vdata){
        try {
            if(vdata.indexOf("*")==-1)return;
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_SaveServerBooks");
            dialog.setMessage(vdata +" Len="+vdata.length());
            String varr[]=vdata.split("\\*");

            if(varr[0]=="")return;
            String  f1=varr[0];
            String  f2=varr[1];
            String  f3=varr[2];
            String  f4=varr[3];
            String  f5=varr[4];
            String  f6=varr[5];
            String  f7=varr[6];
            String  f8=varr[7];
            String  f9=varr[8];
            String  f10=varr[9];
            String fServerId=varr[10];
            String fLibNameServer=varr[11];
            String fLibID=varr[12];
            String  fileSize=varr[13];
            myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
            // Inserted only when the server id is greater than fMaxServerBookID, so a repeated
            // reply does not add the same book twice. With a local max of 40, id 41 is stored and
            // id 40 is skipped. A non-numeric id throws NumberFormatException and the catch shows
            // a dialog.
            if(mydb.fMaxServerBookID()<Long.parseLong(fServerId)) {
                   mydb.insertDataServerBooks(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, fServerId,fLibNameServer,fLibID,fileSize);
                   // F_GetImage reassigns oactivity, vErr, thread and V_ID4Pic and starts another
                   // worker. With a server id, the picture is saved as ImageServer-<id>.jpg.
                   F_GetImage(oactivity, fServerId);
            }
        }catch (Exception dd){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_SaveServerBooks");
            dialog.setMessage("er="+dd.toString());
            dialog.show();
        }
    }


    /**
     * Sends grade VG for item v_ID through F_SetGrade. frespSetGrade puts the two returned counts
     * on the grade buttons of the current Activity.
     */
    public void F_SetGrade(Activity aactivity,String v_ID,String vG){
        oactivity=aactivity;
        try{
            vErr="";
            final String v_ID0=v_ID;
            final String VG0=vG;

            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SetGrade";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN",  "SERVICE_KEY_PLACEHOLDER" );
                        request.addProperty("V_ID", v_ID0);
                        request.addProperty("VG", VG0);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespSetGrade);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Same request shape as F_SetGrade but calls F_SetGradeMainBooks. Its callback writes to the
     * SBD-suffixed buttons instead.
     */
    public void F_SetGradeMainBooks(Activity aactivity,String v_ID,String vG){
        oactivity=aactivity;
        try{
            vErr="";
            final String v_ID0=v_ID;
            final String VG0=vG;

            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SetGradeMainBooks";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN",  "SERVICE_KEY_PLACEHOLDER" );
                        request.addProperty("V_ID", v_ID0);
                        request.addProperty("VG", VG0);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();


                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespSetGrade4MainBooks);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Asks F_Ver for the service's version text. frespSetVer decides MainActivity.vLastVer and
     * whether to show the escaped toast.
     */
    public void F_GetVersion(Activity aactivity){
        oactivity=aactivity;
        AlertDialog.Builder dialog0=new AlertDialog.Builder(oactivity);
        dialog0.setTitle("F_GetVersion");
        dialog0.setMessage("F_GetVersion");
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Ver";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespSetVer);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Library code from field 1 of an F_UserBranchName record. It stays null until such a record
     * is parsed, and F_MyAction1 passes it to getAsks.
     */
    String V_LibraryCode;
    /**
     * Loads the user's branch record with the stored token; V_setNew is passed through unchanged
     * as V_SetNew. frespRenew calls this with "0" to refresh the screen after a renewal.
     */
    public void F_UserBranchName(Activity aactivity,ProgressDialog aPD,String V_setNew){
        oactivity=aactivity;
        oPD=aPD;
        final String V_setNew0=V_setNew;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_UserBranchName";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        // Uses FgetToken as V_UN, like the other user-level calls, instead of the
                        // fixed value used by the branch-level ones.
                        request.addProperty("V_UN", mydb.FgetToken() );
                        request.addProperty("V_SetNew", V_setNew0);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();


                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespUserBranchName);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Requests the list of name, code and URL triples; frespgetURLs inserts each complete triple
     * with finserURLs.
     */
    public void F_getURLs(Activity aactivity){
        oactivity=aactivity;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_getURLs";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb = new myDatabaseHelper(oactivity);

                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken() );


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();


                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespgetURLs);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }



    //**************************************************************  Search
    public static String[] arrid;
    /**
     * Parallel arrays of the last F_Search result, one slot per record and indexed by list
     * position. arrid is public static, so code outside this instance can map a clicked position
     * to its record id.
     */
    String[] arrtitle;
    String[] arrAuthor;
    String[] arrTranslator;
    String[] arrPub;
    String[] arrPubYear;
    String[] arrPrice;
    String[] arrDesc;

    /**
     * Full-text search with F_Search. Posting the callback and starting the thread each have their
     * own try, so a failure there is appended to vErr instead of leaving the method.
     */
    public void F_Search(Activity aactivity,ProgressDialog aPD,String V_txt){
        oactivity=aactivity;
        oPD=aPD;
        try{
            final String V_Txt0=V_txt;
            vErr="";
                thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Search";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        request.addProperty("V_Txt", V_Txt0);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        // The longest timeout in this class, in milliseconds, used only for
                        // search.
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,3000000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    try {
                        handler.post(frespSearch);
                    }catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                        AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                        dialog.setTitle("F_Search WS ERR");
                        dialog.setMessage("ERR="+e.toString());
                    }

                }
            };

            try {
                thread.start();
            }catch (Exception e) {
                vErr = vErr+"er2="+e.toString();
                AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                dialog.setTitle("F_Search WS ERR Thread");
                dialog.setMessage("ERR="+e.toString());
            }


        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }



    /**
     * Loads the user's actions with F_MyActions. It takes no dialog, but frespMyActions dismisses
     * oPD, so F_UserBranchName or another dialog-taking call must have stored one first.
     */
    public void F_MyActions(Activity aactivity ){
        oactivity=aactivity;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_MyActions";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken() );

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();


                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    try {
                        handler.post(frespMyActions);
                    }catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                        AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                        dialog.setTitle("F_Search WS ERR");
                        dialog.setMessage("ERR="+e.toString());
                    }

                }
            };

            try {
                thread.start();
            }catch (Exception e) {
                vErr = vErr+"er2="+e.toString();
                AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                dialog.setTitle("F_Search WS ERR Thread");
                dialog.setMessage("ERR="+e.toString());
            }


        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Per-row arrays behind the actions list: server records first, then local rows. The four
     * public static arrays let other code read a row's library code, DTC, CC and status by
     * position.
     */
    public static String[] arrmyactLibraryCode ;
    public static String[] arrmyactDTC ;
    public static String[] arrmyactCC ;
    public static String[] arrmyactStatus ;
    String[] arrmyacttitle ;
    String[] arrmyactbarcode ;
    String[] arrmyactLocation ;
    String[] arrmyactFDate ;
    String[] arrmyactDuration ;
    String[] arrmyactRetDate ;
    String[] arrmyactDelay ;
    String[] arrmyactReserveCount ;
    String[] arrmyactPic ;
    String[] arrmyactPicViewed;

    /**
     * Builds the actions list from two sources: the reply, split into records of 12 '*'-separated
     * fields, and the local rows from getAsks for V_LibraryCode. Server records fill positions 0
     * to vCount-1 and local rows follow, so a list position indexes every array above directly.
     */
    private void F_MyAction1(String vdata) {
        try {
            ListView listView0 = oactivity.findViewById(R.id.listviewAction1);
            listView0.setAdapter(null);

            vdata.indexOf("*");

            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_MyAction1");

            String varr[]=vdata.split("\\*");
            dialog.setMessage( "varr len="+varr.length);

            // Integer division drops a partial trailing record: 30 fields give vCount 2 and the
            // last 6 are ignored. An empty reply splits to one empty field, which gives vCount 0
            // and a list of local rows only.
            int vFieldCount=12;
            int vCount=varr.length/vFieldCount;


            // Locally stored questions and answers for this library code
            myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
            // This database read runs on the handler's thread, because F_MyAction1 is reached only
            // from frespMyActions.
            ArrayList<ArrayList<String>> lstdata = mydb.getAsks(V_LibraryCode,"");

            int vCount0=lstdata.size();


            arrmyactLibraryCode =new String[vCount+vCount0] ;
            arrmyactDTC =new String[vCount+vCount0] ;
            arrmyactCC =new String[vCount+vCount0] ;
            arrmyactStatus =new String[vCount+vCount0] ;
            arrmyacttitle =new String[vCount+vCount0] ;
            arrmyactbarcode =new String[vCount+vCount0] ;
            arrmyactLocation =new String[vCount+vCount0] ;
            arrmyactFDate =new String[vCount+vCount0] ;
            arrmyactDuration =new String[vCount+vCount0] ;
            arrmyactRetDate =new String[vCount+vCount0] ;
            arrmyactDelay =new String[vCount+vCount0] ;
            arrmyactReserveCount =new String[vCount+vCount0] ;
            arrmyactPic =new String[vCount+vCount0] ;
            arrmyactPicViewed =new String[vCount+vCount0] ;


            // Field order within a server record: LibraryCode, Status, DTC, CC, title, barcode,
            // Location, FDate, Duration, RetDate, Delay, ReserveCount.
            for (int i = 0; i < vCount; i++) {
                arrmyactLibraryCode[i]=varr[vFieldCount*i+0];
                arrmyactStatus[i]=varr[vFieldCount*i+1];
                arrmyactDTC[i]=varr[vFieldCount*i+2];
                arrmyactCC[i]=varr[vFieldCount*i+3];
                arrmyacttitle[i]=varr[vFieldCount*i+4];
                arrmyactbarcode[i]=varr[vFieldCount*i+5];
                arrmyactLocation[i]=varr[vFieldCount*i+6];
                arrmyactFDate[i]=varr[vFieldCount*i+7];
                arrmyactDuration[i]=varr[vFieldCount*i+8];
                arrmyactRetDate[i]=varr[vFieldCount*i+9];
                arrmyactDelay[i]=varr[vFieldCount*i+10];
                arrmyactReserveCount[i]=varr[vFieldCount*i+11];

                // The icon comes from the first digit found in the order 1 to 5, so status "12"
                // gets myact1. A status with none of these digits leaves its picture entry null.
                if(arrmyactStatus[i].indexOf("1")!=-1) {
                    arrmyactPic[i] =Integer.toString(R.drawable.myact1);
                }
                else if(arrmyactStatus[i].indexOf("2")!=-1) {
                    arrmyactPic[i] =Integer.toString(R.drawable.myact2);
                }
                else if(arrmyactStatus[i].indexOf("3")!=-1) {
                    arrmyactPic[i] =Integer.toString(R.drawable.myact3);
                }
                else if(arrmyactStatus[i].indexOf("4")!=-1) {
                    arrmyactPic[i] =Integer.toString(R.drawable.myact4);
                }
                else if(arrmyactStatus[i].indexOf("5")!=-1) {
                    arrmyactPic[i] =Integer.toString(R.drawable.myact5);
                }

                // Every server record gets payamlogo1 in the second image slot; local rows choose
                // between newicon and viewedicon below.
                arrmyactPicViewed[i] =Integer.toString(R.drawable.payamlogo1);
            }


            // Local rows take column 0 as DTC, 1 as status, 2 as text, 4 as CC and 8 as the viewed
            // flag, and all use "000" as library code.
            for (int i = 0; i < vCount0; i++) {
                ArrayList datarow = lstdata.get(i);
                arrmyactLibraryCode[vCount+i] = "000";
                arrmyactStatus[vCount+i] = datarow.get(1).toString();
                arrmyactDTC[vCount+i] = datarow.get(0).toString();
                arrmyactCC[vCount+i] = datarow.get(4).toString();
                // The title starts as the first escaped label and is then chosen by status digits
                // 6 to 10, tested in that order. Status "10" reaches its own branch because it
                // contains none of 6 to 9.
                arrmyacttitle[vCount+i] = "\u067e\u0631\u0633\u0634";
                if(datarow.get(1).toString().indexOf("6")!=-1) {
                    arrmyacttitle[vCount+i] = "\u067e\u0631\u0633\u0634";
                }
                else if(datarow.get(1).toString().indexOf("7")!=-1) {
                    arrmyacttitle[vCount+i] = "\u067e\u0631\u0633\u0634 \u06a9\u0627\u0631\u0628\u0631";
                }
                else if(datarow.get(1).toString().indexOf("8")!=-1) {
                    arrmyacttitle[vCount+i] = "\u067e\u0627\u0633\u062e \u0628\u0647 \u06a9\u0627\u0631\u0628\u0631";
                }
                else if(datarow.get(1).toString().indexOf("9")!=-1) {
                    arrmyacttitle[vCount+i] = "\u067e\u0627\u0633\u062e \u06a9\u0627\u0631\u0634\u0646\u0627\u0633";
                }
                else if(datarow.get(1).toString().indexOf("10")!=-1) {
                    arrmyacttitle[vCount+i] = "\u0627\u0637\u0644\u0627\u0639 \u0631\u0633\u0627\u0646\u064a";
                }
                String vFText= datarow.get(2).toString();
                // Texts over 100 characters are cut to 100 plus five dots, so a 130-character text
                // shows as 105. The text goes in the barcode slot, which the list shows without
                // the barcode label for local rows.
                if(vFText.length()>100){
                    vFText=vFText.substring(0,100)+".....";
                }
                arrmyactbarcode[vCount+i] = vFText;
                arrmyactLocation[vCount+i] = "" ;
                arrmyactFDate[vCount+i] = "";
                arrmyactDuration[vCount+i] = "";
                arrmyactRetDate[vCount+i] = "";
                arrmyactDelay[vCount+i] = "";
                arrmyactReserveCount[vCount+i] = "";

                // Statuses 6 to 9 use the file Imageask-<DTC>.jpg when it exists, the same naming
                // that frespGetImageASK000 writes and F_ASKInsert reads; otherwise they use the
                // matching drawable id. Any other status, 10 included, leaves the picture entry
                // null.
                if(arrmyactStatus[vCount+i].indexOf("6")!=-1) {
                    String vfileadd=oactivity.getFilesDir() + "/Imageask-"+arrmyactDTC[vCount+i]+".jpg";
                    File file = new File (vfileadd);
                    if (file.exists ()) {
                        arrmyactPic[vCount+i] =vfileadd;
                    }
                    else {
                        arrmyactPic[vCount+i] =Integer.toString(R.drawable.myact6);
                    }
                }
                else if(arrmyactStatus[vCount+i].indexOf("7")!=-1) {
                    String vfileadd=oactivity.getFilesDir() + "/Imageask-"+arrmyactDTC[vCount+i]+".jpg";
                    File file = new File (vfileadd);
                    if (file.exists ()) {
                        arrmyactPic[vCount+i] =vfileadd;
                    }
                    else {
                        arrmyactPic[vCount+i] =Integer.toString(R.drawable.myact7);
                    }
                }
                else if(arrmyactStatus[vCount+i].indexOf("8")!=-1) {
                    String vfileadd=oactivity.getFilesDir() + "/Imageask-"+arrmyactDTC[vCount+i]+".jpg";
                    File file = new File (vfileadd);
                    if (file.exists ()) {
                        arrmyactPic[vCount+i] =vfileadd;
                    }
                    else {
                        arrmyactPic[vCount+i] =Integer.toString(R.drawable.myact8);
                    }
                }
                else if(arrmyactStatus[vCount+i].indexOf("9")!=-1) {
                    String vfileadd=oactivity.getFilesDir() + "/Imageask-"+arrmyactDTC[vCount+i]+".jpg";
                    File file = new File (vfileadd);
                    if (file.exists ()) {
                        arrmyactPic[vCount+i] =vfileadd;
                    }
                    else {
                        arrmyactPic[vCount+i] =Integer.toString(R.drawable.myact9);
                    }
                }

                arrmyactPicViewed[vCount+i] =Integer.toString(R.drawable.newicon);
                // A "1" anywhere in column 8 switches the marker from newicon to viewedicon.
                if( datarow.get(8)!=null  &&   datarow.get(8).toString().indexOf("1")!=-1)
                    arrmyactPicViewed[vCount+i] =Integer.toString(R.drawable.viewedicon);
            }

            // Each row's detail text is HTML built from its non-empty fields. Empty delay and
            // reserve fields still add a <br>, so rows keep the same number of lines.
            // Concatenating the Spanned from Html.fromHtml with "" hands the adapter its plain
            // text, with <br> turned into line breaks.
            List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < vCount+vCount0; i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("txttitle", ""+arrmyacttitle[i]);
                String vtotal="";
                if(arrmyactbarcode[i].trim().length()>0 && i<vCount){
                    vtotal="<font color='#FF00FF'>\u0628\u0627\u0631\u06a9\u062f: </font>"+arrmyactbarcode[i];
                }else{
                    vtotal="<br><font color='#FF00FF'>   </font>"+arrmyactbarcode[i];
                }
                if(arrmyactLocation[i].trim().length()>0)
                    vtotal=vtotal +"<br> \u0645\u062d\u0644 \u0646\u06af\u0647\u062f\u0627\u0631\u064a: </font>"+arrmyactLocation[i];
                if(arrmyactFDate[i].trim().length()>0)
                    vtotal=vtotal +"<br>\u062a\u0627\u0631\u064a\u062e: "+arrmyactFDate[i];
                if(arrmyactDuration[i].trim().length()>0)
                    vtotal=vtotal +"<br>\u0645\u062f\u062a: "+arrmyactDuration[i];
                if(arrmyactRetDate[i].trim().length()>0)
                    vtotal=vtotal +"<br>\u062a\u0627\u0631\u064a\u062e \u0628\u0627\u0632\u06af\u0634\u062a: "+arrmyactRetDate[i];
                if(arrmyactDelay[i].trim().length()>0)
                    vtotal=vtotal +"<br>\u0645\u062f\u062a \u062a\u0627\u062e\u06cc\u0631: "+arrmyactDelay[i];
                else vtotal=vtotal +"<br>";
                if(arrmyactReserveCount[i].trim().length()>0)
                    vtotal=vtotal +"<br>\u062a\u0639\u062f\u0627\u062f \u0631\u0632\u0631\u0648: "+arrmyactReserveCount[i];
                else vtotal=vtotal +"<br>";
                hm.put("txttotal", ""+Html.fromHtml(vtotal));
                // The label uses the same first-match order but starts at digit 2, so status "12"
                // gets the icon for 1 and the label for 2. Statuses with none of 2 to 10, such as
                // "1", keep the default label, while 7, 8 and 10 show the row's CC value.
                String V_Status="\u062a\u0645\u062f\u064a\u062f \u0627\u0645\u0627\u0646\u062a \u0645\u062f\u0631\u06a9";
                if(arrmyactStatus[i].indexOf("2")!=-1) {
                    V_Status="\u062a\u0645\u062f\u064a\u062f \u062a\u062d\u0648\u064a\u0644 \u0645\u0648\u0642\u062a";
                }
                else if(arrmyactStatus[i].indexOf("3")!=-1) {
                    V_Status="\u062d\u0630\u0641 \u0631\u0632\u0631\u0648";
                }
                else if(arrmyactStatus[i].indexOf("4")!=-1) {
                    V_Status="\u062d\u0630\u0641 \u0627\u0632 \u0633\u0641\u0627\u0631\u0634\u0627\u062a";
                }
                else if(arrmyactStatus[i].indexOf("5")!=-1) {
                    V_Status="\u062d\u0630\u0641 \u0627\u0632 \u0633\u0628\u062f \u062e\u0631\u06cc\u062f";
                }
                else if(arrmyactStatus[i].indexOf("6")!=-1) {
                    V_Status="\u062e\u0648\u062f\u0645";
                }
                else if(arrmyactStatus[i].indexOf("7")!=-1) {
                    V_Status=arrmyactCC[i];
                }
                else if(arrmyactStatus[i].indexOf("8")!=-1) {
                    V_Status=arrmyactCC[i];
                }
                else if(arrmyactStatus[i].indexOf("9")!=-1) {
                    V_Status="\u067e\u0627\u0633\u062e \u06a9\u0627\u0631\u0634\u0646\u0627\u0633";
                }
                else if(arrmyactStatus[i].indexOf("10")!=-1) {
                    V_Status=arrmyactCC[i];
                }

                hm.put("txtdescription", ""+Html.fromHtml(V_Status));
                hm.put("imgactPic", arrmyactPic[i]);
                hm.put("imgactPicViewed", arrmyactPicViewed[i]);

                aList.add(hm);

            }
            // The five keys map by position to the five view ids of activity_my_act1_rec.
            // SimpleAdapter treats an image value that parses as an integer as a drawable id and
            // any other value as a URI, which covers both drawable ids and file paths.
            String[] from = { "txttitle", "txttotal", "txtdescription",  "imgactPic" , "imgactPicViewed"};
            int[] to = { R.id.txtrectitlemyaction1, R.id.txtrectotalmyaction1,R.id.txtrecDescmyaction1,R.id.imgStatus , R.id.imgviewd0};

            SimpleAdapter adapter = new SimpleAdapter(oactivity, aList,
                    R.layout.activity_my_act1_rec, from, to);
            listView0.setAdapter(adapter);


        }catch (Exception e) {
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_myact");
            dialog.setMessage("ERR="+e.toString());
        }

    }

    /**
     * Callback for F_MyActions: dismisses oPD, then builds the list. F_MyAction1 catches its own
     * errors without touching vErr, so this toast reflects the worker's SOAP errors or a failed
     * dismiss.
     */
    final Runnable frespMyActions = new Runnable(){
        public void run(){

            try {
                oPD.dismiss();
                if(webResponse!=null) {
                    F_MyAction1(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };



    /**
     * Callback for F_Search. An empty reply gets the escaped toast and leaves the list as it was;
     * anything else goes to F_Search1.
     */
    final Runnable frespSearch = new Runnable(){
        public void run(){

            try {
                oPD.dismiss();
                if(webResponse!=null) {
                    if(webResponse.length()==0){
                        Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0631\u0633\u064a \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();
                    }
                    else
                     F_Search1(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };



    /**
     * Shows search results in listviewSeachTotal0. The list is cleared first, so a "$@$" reply or
     * a parsing error leaves it empty. Otherwise records of eight '*'-separated fields fill the
     * arrays and the list.
     */
    private void F_Search1(String vdata) {
        try {
            ListView listView0 = oactivity.findViewById(R.id.listviewSeachTotal0);
            listView0.setAdapter(null);
            if(vdata.indexOf("$@$")!=-1){
                Toast.makeText(oactivity,"\u0646\u062a\u064a\u062c\u0647 \u0627\u064a \u064a\u0627\u0641\u062a \u0646\u0634\u062f.",Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_Search");

            String varr[]=vdata.split("\\*");
            dialog.setMessage( "varr len="+varr.length);

            int vFieldCount=8;
            // Integer division: 17 fields give 2 records and the 17th field is dropped.
            int vCount=varr.length/vFieldCount;


            // arrid is replaced together with the others, so positions taken from an earlier list
            // stop matching once a new search completes.
            arrid = new String[vCount];
            arrtitle = new String[vCount];
            arrAuthor= new String[vCount];
            arrTranslator= new String[vCount];
            arrPub= new String[vCount];
            arrPubYear= new String[vCount];
            arrPrice= new String[vCount];
            arrDesc= new String[vCount];

            for (int i = 0; i < vCount; i++) {
                arrid[i]=varr[vFieldCount*i+0];
                arrtitle[i]=varr[vFieldCount*i+1];
                arrAuthor[i]=varr[vFieldCount*i+2];
                arrTranslator[i]=varr[vFieldCount*i+3];
                arrPub[i]=varr[vFieldCount*i+4];
                arrPubYear[i]=varr[vFieldCount*i+5];
                arrPrice[i]=varr[vFieldCount*i+6];
                arrDesc[i]=varr[vFieldCount*i+7];
            }

            List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < vCount; i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("txttitle", ""+arrtitle[i]);
                // The detail text lists Author, Translator, Pub, PubYear and Price on separate
                // lines. The description is passed through Html.fromHtml on its own, so markup
                // inside it is interpreted before the plain text is stored.
                String vtotal="\u0646\u0648\u064a\u0633\u0646\u062f\u0647: "+arrAuthor[i];

                vtotal=vtotal +"<br><font color=\"#FF00FF\">\u0645\u062a\u0631\u062c\u0645: </font>"+arrTranslator[i] ;
                vtotal=vtotal +"<br>\u0646\u0627\u0634\u0631: "+arrPub[i];
                vtotal=vtotal +"<br>\u0633\u0627\u0644 \u0646\u0634\u0631: "+arrPubYear[i];
                vtotal=vtotal +"<br>\u0642\u06cc\u0645\u062a: "+arrPrice[i];
                hm.put("txttotal", ""+Html.fromHtml(vtotal));
                hm.put("txtdescription", ""+Html.fromHtml(arrDesc[i]));


                aList.add(hm);

            }
            String[] from = { "txttitle", "txttotal", "txtdescription" };
            int[] to = { R.id.txtrectitleST1, R.id.txtrectotalST1, R.id.txtrecDescST1 };

            SimpleAdapter adapter = new SimpleAdapter(oactivity, aList,
                    R.layout.activity_search1__rec, from, to);
            listView0.setAdapter(adapter);


        }catch (Exception e) {
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_Search");
            dialog.setMessage("ERR="+e.toString());
        }

    }



    /**
     * Fetches one book's detail and its library records with F_SearchbyID. frespSearchbyID renders
     * them and may start a picture download.
     */
    public void F_SearchbyID(Activity aactivity,ProgressDialog aPD,String V_ID){
        oactivity=aactivity;
        oPD=aPD;
        final String V_ID0=V_ID;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SearchbyID";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                        request.addProperty("V_ID", V_ID0);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespSearchbyID);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }

    /**
     * Per-library arrays for the detail screen, one entry per 8-field record after the first nine
     * fields. The public static ones expose id, comment, library code, DTC, DC and CC by list
     * position.
     */
    public static String[] arrid1;
    String[] arrLibName1;
    public static String[] arrComment1;
    public static String[] arrLibraryCode1;
    public static String[] arrDTC1;
    public static String[] arrDC1;
    public static String[] arrCC1;


    // Exceptions propagate to the caller's handler
    private void F_ShowDataSearchbyID(String vdata){
            // Fields 0 to 8 describe the book: field 1 fills the title view, 2 to 8 fill the
            // detail lines and field 0 is added last. All nine are copied to Search1Detail.f1..f9
            // and f10 is set to "". A reply with fewer than nine fields throws, and
            // frespSearchbyID's catch records it.
            String varr[]=vdata.split("\\*");

            TextView txt2 = oactivity.findViewById(R.id.txtrectitleSBD1);
            txt2.setText(varr[1]);

            String vtotal="\u0646\u0648\u064a\u0633\u0646\u062f\u0647: "+varr[2];

            vtotal=vtotal +"<br>\u0645\u062a\u0631\u062c\u0645: </font>"+varr[3] ;
            vtotal=vtotal +"<br>\u0646\u0627\u0634\u0631: "+varr[4];
            vtotal=vtotal +"<br>\u0633\u0627\u0644 \u0646\u0634\u0631: "+varr[5];
            vtotal=vtotal +"<br>\u0645\u0648\u0636\u0648\u0639: "+varr[6];
            vtotal=vtotal +"<br>\u0631\u062f\u0647: "+varr[7];
            vtotal=vtotal +"<br>\u0642\u06cc\u0645\u062a: "+varr[8];

            vtotal=vtotal +"<br>\u0634\u0627\u0628\u06a9: "+varr[0];

            Search1Detail.f1=varr[0];
            Search1Detail.f2=varr[1];
            Search1Detail.f3=varr[2];
            Search1Detail.f4=varr[3];
            Search1Detail.f5=varr[4];
            Search1Detail.f6=varr[5];
            Search1Detail.f7=varr[6];
            Search1Detail.f8=varr[7];
            Search1Detail.f9=varr[8];
            Search1Detail.f10="";



            TextView txt3 = oactivity.findViewById(R.id.txtrectotalSBD1);
            txt3.setText(Html.fromHtml(vtotal));

            // Library records start at index 9 and take 8 fields each, so (length-9)/8 slots are
            // allocated. For example, 25 fields give 2 records, at indices 9-16 and 17-24.
            if(varr.length>9) {
                String V_PicBookID="0";
                arrid1 =new String[(varr.length-9)/8] ;
                arrLibName1 =new String[(varr.length-9)/8] ;
                arrComment1 =new String[(varr.length-9)/8] ;
                arrLibraryCode1 =new String[(varr.length-9)/8] ;
                arrDTC1 =new String[(varr.length-9)/8] ;
                arrDC1 =new String[(varr.length-9)/8] ;
                arrCC1 =new String[(varr.length-9)/8] ;
                int i=0;
                // Records start at 9, which is 1 mod 8, so j%8 identifies the field: 1 id, 2
                // comment, 3 library name, 4 picture flag, 5 library code, 6 DTC, 7 DC, 0 CC. The
                // CC field advances i. With a partial last record, such as 20 fields, j=17 writes
                // arrid1[1] past the single slot and throws.
                for (int j = 9; j < varr.length; j++) {
                    if(j%8==1){
                        arrid1[i] =  varr[j];
                    }
                    else if(j%8==2){
                        arrComment1[i] =  varr[j];
                    }
                    else if(j%8==3){
                        arrLibName1[i] =  varr[j];
                    }
                    else if(j%8==4){
                        // The flag is read after the same record's id was stored, so V_PicBookID
                        // gets that record's id. When several records carry a "1", the last one
                        // wins.
                        if(varr[j].indexOf("1")!=-1){
                            V_PicBookID=arrid1[i];
                        }
                    }
                    else if(j%8==5){
                        arrLibraryCode1[i] =  varr[j];
                    }
                    else if(j%8==6){
                        arrDTC1[i] =  varr[j];
                    }
                    else if(j%8==7){
                        arrDC1[i] =  varr[j];
                    }
                    else if(j%8==0){
                        arrCC1[i] =  varr[j];
                        i++;
                    }


                }


                List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                for (int k = 0; k < arrid1.length; k++) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("arrLibName1", arrLibName1[k]);
                    String v_comment=arrComment1[k];
                    // Comments over 50 characters are cut to 50 plus four dots.
                    if(v_comment.length()>50){
                        v_comment=v_comment.substring(0,50)+"....";
                    }

                    hm.put("arrComment1", v_comment);


                    aList.add(hm);

                }
                String[] from = { "arrLibName1", "arrComment1"  };
                int[] to = { R.id.txtlib2, R.id.txtcomment2 };

                ListView listView0 = oactivity.findViewById(R.id.listviewLibs1);
                SimpleAdapter adapter = new SimpleAdapter(oactivity, aList,
                        R.layout.activity_search1_detail_libs, from, to);
                listView0.setAdapter(adapter);

                // V_PicBookID starts as the literal "0" and is replaced only by a flagged record's
                // id, so the picture request starts only when some record was flagged.
                if(V_PicBookID!="0"){
                    F_GetImage4Search(oactivity,V_PicBookID);
                }

            }
    }
    /**
     * Callback for F_SearchbyID. Exceptions from F_ShowDataSearchbyID land in this catch and
     * produce the toast. If rendering starts F_GetImage4Search, that call resets vErr before the
     * check below, so the check then sees only later errors.
     */
    final Runnable frespSearchbyID = new Runnable(){
        public void run(){

            try {
                oPD.dismiss();
                if(webResponse!=null) {
                     // This split only decides whether to render; F_ShowDataSearchbyID splits the
                     // reply again.
                     String varr[]=webResponse.split("\\*");
                     if(varr[0]!="")
                         F_ShowDataSearchbyID(webResponse);

                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };


    /**
     * Fetches a book picture with F_SendPic like F_GetImage, but stores the reply in webResponse
     * and shows it in imgrec1SBD1 instead of saving a file.
     */
    public void F_GetImage4Search(Activity aactivity,String V_ID0){
        oactivity=aactivity;
        final String V_ID00=V_ID0;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SendPic";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                        request.addProperty("V_UN",  "SERVICE_KEY_PLACEHOLDER" );
                        request.addProperty("V_ID", V_ID00);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespGetImage4Search);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Decodes the Base64 reply and shows it in imgrec1SBD1. A non-image reply decodes to null,
     * which clears the view, and malformed Base64 throws into the catch.
     */
    final Runnable frespGetImage4Search = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                if(webResponse.length()!=0) {
                    byte[] encodeByte = Base64.decode(webResponse, Base64.DEFAULT);
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);


                    ImageView imgMylib1 = oactivity.findViewById(R.id.imgrec1SBD1);
                    imgMylib1.setImageBitmap(bitmap1);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
        }
    };

    /**
     * Sends book id vTlibbookid to F_Reserve with the user's token. frespReserve dismisses the
     * dialog and shows the reply text; F_RequestN and F_Shopping follow the same shape with their
     * own operations.
     */
    public void F_Reserve(Activity aactivity, ProgressDialog aPD, String vTlibbookid){
        oactivity=aactivity;
        oPD=aPD;
        try{
            vErr="";
            final String vTlibbookid0=vTlibbookid;
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Reserve";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN",  mydb.FgetToken() );
                        request.addProperty("V_ID", vTlibbookid0);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespReserve);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }

    /**
     * The reply text is shown as it came back. The error toast is separate, so after a failed call
     * the previous reply and the error message can both appear.
     */
    final Runnable frespReserve = new Runnable(){
        public void run() {
            try {
                oPD.dismiss();
                if(webResponse!=null  && webResponse !="") {

                    Toast.makeText(oactivity,webResponse,Toast.LENGTH_SHORT).show();

                }
            } catch (Exception dd) {
                vErr = vErr + "err4=" + dd.getMessage();
            }
            if (vErr != "")
                Toast.makeText(oactivity, "\u0628\u0631\u0627\u06cc \u0631\u0632\u0631\u0648 \u0645\u062f\u0631\u06a9\u060c \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT).show();
        }
    };
    
    
    /**
     * Same request shape as F_Reserve, but calls F_RequestN and answers through frespRequestN.
     */
    public void F_RequestN(Activity aactivity,ProgressDialog aPD,String vTlibbookid){
        oactivity=aactivity;
        oPD=aPD;
        try{
            vErr="";
            final String vTlibbookid0=vTlibbookid;
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_RequestN";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN",  mydb.FgetToken() );
                        request.addProperty("V_ID", vTlibbookid0);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespRequestN);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }

    /**
     * Same handling as frespReserve, including the same escaped error toast.
     */
    final Runnable frespRequestN = new Runnable(){
        public void run() {
            try {
                oPD.dismiss();
                if(webResponse!=null  && webResponse !="") {

                    Toast.makeText(oactivity,webResponse,Toast.LENGTH_SHORT).show();

                }
            } catch (Exception dd) {
                vErr = vErr + "err4=" + dd.getMessage();
            }
            if (vErr != "")
                Toast.makeText(oactivity, "\u0628\u0631\u0627\u06cc \u0631\u0632\u0631\u0648 \u0645\u062f\u0631\u06a9\u060c \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT).show();

        }
    };



    /**
     * Same request shape as F_Reserve, but calls F_Shopping and answers through frespShopping.
     */
    public void F_Shopping(Activity aactivity,ProgressDialog aPD,String vTlibbookid){
        oactivity=aactivity;
        oPD=aPD;
        try{
            vErr="";
            final String vTlibbookid0=vTlibbookid;
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Shopping";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN",  mydb.FgetToken() );
                        request.addProperty("V_ID", vTlibbookid0);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespShopping);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }

    final Runnable frespShopping = new Runnable(){
        public void run() {
            try {
                oPD.dismiss();
                if(webResponse!=null  && webResponse !="") {

                    Toast.makeText(oactivity,webResponse,Toast.LENGTH_SHORT).show();

                }
            } catch (Exception dd) {
                vErr = vErr + "err4=" + dd.getMessage();
            }
            if (vErr != "")
                Toast.makeText(oactivity, "\u0628\u0631\u0627\u06cc \u0631\u0632\u0631\u0648 \u0645\u062f\u0631\u06a9\u060c \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT).show();

        }
    };


    /**
     * Sends one actions row's library code, DTC, CC and status with the user's token to F_Renew;
     * frespRenew then reloads the user data.
     */
    public void F_Renew(Activity aactivity, ProgressDialog aPD, String V_LibraryCode, String V_DTC,String V_CC,String V_Status){
        oactivity=aactivity;
        oPD=aPD;
        final String V_LibraryCode0=V_LibraryCode;
        final String V_DTC0=V_DTC;
        final String V_CC0=V_CC;
        final String V_Status0=V_Status;
        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Renew";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken() );
                        request.addProperty("V_LibraryCode", V_LibraryCode0);
                        request.addProperty("V_DTC", V_DTC0);
                        request.addProperty("V_CC", V_CC0);
                        request.addProperty("V_Status", V_Status0);

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespRenew);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }

    /**
     * Callback for F_Renew. It does not dismiss oPD itself: F_UserBranchName reuses the same
     * dialog and its chain dismisses it. That call also resets vErr, so errors from the renewal
     * request itself do not reach the check below.
     */
    final Runnable frespRenew = new Runnable(){
        public void run() {
            try {
                F_UserBranchName(oactivity, oPD, "0");
                if(webResponse!=null  && webResponse !="") {

                    Toast.makeText(oactivity,webResponse,Toast.LENGTH_SHORT).show();

                }
            } catch (Exception dd) {
                vErr = vErr + "err4=" + dd.getMessage();
            }
            if (vErr != "")
                Toast.makeText(oactivity, "\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT).show();

        }
    };



    /**
     * Looks up a scanned barcode with F_Lend2MeBarcodeData under the user's token. The callback
     * lists the matching items in listviewlending.
     */
    public void F_Lend2MeBarcodeData(Activity aactivity,String V_Barcode){
        oactivity=aactivity;
        try{
            final String V_Barcode0=V_Barcode;
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Lend2MeBarcodeData";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);

                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken());
                        request.addProperty("V_Barcode", V_Barcode0);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    try {
                        handler.post(frespLend2MeBarcodeData);
                    }catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                        AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                        dialog.setTitle("F_Search WS ERR");
                        dialog.setMessage("ERR="+e.toString());
                    }

                }
            };

            try {
                thread.start();
            }catch (Exception e) {
                vErr = vErr+"er2="+e.toString();
                AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                dialog.setTitle("F_Search WS ERR Thread");
                dialog.setMessage("ERR="+e.toString());
            }


        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Rows of the last barcode lookup. DTC and CC are public static, so other code can read the
     * pair for a chosen position; F_Lend2Me sends the same two values.
     */
    public static String[] arrLend2MeDTC;
    public static String[] arrLend2MeCC;
    String[] arrLend2Metitle;
    String[] arrLend2MeLocation;
    String[] arrLend2MeDuration;
    String[] arrLend2MePic;

    /**
     * Callback for F_Lend2MeBarcodeData. It hands the reply to F_Lend2MeShowBarcodeData, which
     * catches its own errors.
     */
    final Runnable frespLend2MeBarcodeData = new Runnable(){
        public void run(){

            try {
                if(webResponse!=null) {
                    F_Lend2MeShowBarcodeData(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Each record has 5 fields: DTC, CC, title, location and duration, so 10 fields give two rows.
     * A reply without '*' shows the escaped toast and leaves the cleared list empty.
     */
    private void F_Lend2MeShowBarcodeData(String vdata) {
        try {
            ListView listView0 = oactivity.findViewById(R.id.listviewlending);
            listView0.setAdapter(null);
            if(vdata.indexOf("*")==-1){
                Toast.makeText(oactivity,"\u0627\u0637\u0644\u0627\u0639\u0627\u062a\u064a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.",Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_MyAction1");

            String varr[]=vdata.split("\\*");
            dialog.setMessage( "varr len="+varr.length);

            int vFieldCount=5;
            // Integer division drops a partial trailing record, as in the other list builders.
            int vCount=varr.length/vFieldCount;

            arrLend2MeDTC =new String[vCount] ;
            arrLend2MeCC =new String[vCount] ;
            arrLend2Metitle =new String[vCount] ;
            arrLend2MeLocation =new String[vCount] ;
            arrLend2MeDuration =new String[vCount] ;
            arrLend2MePic =new String[vCount] ;

            for (int i = 0; i < vCount; i++) {
                // Hidden inside the loop, so tvhelp1 disappears only when at least one full record
                // arrived.
                TextView tvhelp1 = oactivity.findViewById(R.id.tvhelp1);
                tvhelp1.setVisibility(View.INVISIBLE);
                tvhelp1.setHeight(0);

                arrLend2MeDTC[i]=varr[vFieldCount*i+0];
                arrLend2MeCC[i]=varr[vFieldCount*i+1];
                arrLend2Metitle[i]=varr[vFieldCount*i+2];
                arrLend2MeLocation[i]=varr[vFieldCount*i+3];
                arrLend2MeDuration[i]=varr[vFieldCount*i+4];

                // Every row uses the noimage drawable id; no picture is fetched for barcode
                // results.
                arrLend2MePic[i] =Integer.toString(R.drawable.noimage);

            }


            List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < vCount; i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("txttitle", ""+ arrLend2Metitle[i]);
                String vtotal="";
                if(arrLend2MeLocation[i].trim().length()>0)
                    vtotal=vtotal +"<br> \u0645\u062d\u0644 \u0646\u06af\u0647\u062f\u0627\u0631\u064a: </font>"+arrLend2MeLocation[i];
                if(arrLend2MeDuration[i].trim().length()>0)
                    vtotal=vtotal +"<br>\u0645\u062f\u062a: "+arrLend2MeDuration[i];
                vtotal=vtotal +"<br>";
                vtotal=vtotal +"<br>";
                hm.put("txttotal", ""+Html.fromHtml(vtotal));
                hm.put("txtdescription", ""+Html.fromHtml(" (\u06a9\u0644\u064a\u06a9 \u0646\u0645\u0627\u06cc\u06cc\u062f) \u0627\u0645\u0627\u0646\u062a \u0628\u0647 \u062e\u0648\u062f"));
                hm.put("imgactPic", arrLend2MePic[i]);

                aList.add(hm);

            }
            // Reuses the actions-row layout with four of its five views; imgviewd0 is not bound
            // here.
            String[] from = { "txttitle", "txttotal", "txtdescription",  "imgactPic" };
            int[] to = { R.id.txtrectitlemyaction1, R.id.txtrectotalmyaction1,R.id.txtrecDescmyaction1,R.id.imgStatus  };

            SimpleAdapter adapter = new SimpleAdapter(oactivity, aList,
                    R.layout.activity_my_act1_rec, from, to);
            listView0.setAdapter(adapter);


        }catch (Exception e) {
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_myact");
            dialog.setMessage("ERR="+e.toString());
        }

    }


    /**
     * Submits the chosen item's DTC and CC with F_Lend2Me. On an error-free reply the callback
     * returns RESULT_OK and closes the Activity.
     */
    public void F_Lend2Me(Activity aactivity,ProgressDialog aPD,String V_DTC0,String V_CC0){
        oactivity=aactivity;
        oPD=aPD;
        try{
            final String V_DTC=V_DTC0;
            final String V_CC=V_CC0;
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_Lend2Me";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);

                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken());
                        request.addProperty("V_DTC", V_DTC);
                        request.addProperty("V_CC", V_CC);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    try {
                        handler.post(frespLend2Me);
                    }catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                        AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                        dialog.setTitle("F_Search WS ERR");
                        dialog.setMessage("ERR="+e.toString());
                    }

                }
            };

            try {
                thread.start();
            }catch (Exception e) {
                vErr = vErr+"er2="+e.toString();
                AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
                dialog.setTitle("F_Search WS ERR Thread");
                dialog.setMessage("ERR="+e.toString());
            }


        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    /**
     * Unlike most callbacks, it checks vErr before acting. Only an error-free call shows the reply
     * and finishes the Activity with RESULT_OK and an empty Intent; otherwise the Activity stays
     * open and the toast appears.
     */
    final Runnable frespLend2Me = new Runnable(){
        public void run(){

            try {
                oPD.dismiss();
                if(webResponse!=null && vErr.length()==0) {
                    Toast.makeText(oactivity, webResponse, Toast.LENGTH_SHORT).show();
                    Intent intent0 = new Intent();
                    oactivity.setResult(Activity.RESULT_OK, intent0);
                    oactivity.finish();
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
            if(vErr!="")Toast.makeText(oactivity,"\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.",Toast.LENGTH_SHORT).show();

        }
    };


    /**
     * Uploads one pending row per call: the first row of getAsks4Send, columns 0, 1, 2, 6, 7 and
     * 8, plus Imageask-<column 0>.jpg as Base64 JPEG when present. With no pending rows the worker
     * returns before posting, so frespASKInsert does not run.
     */
    public void F_ASKInsert(Activity aactivity){
        oactivity=aactivity;

        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_ASKInsert";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        ArrayList<ArrayList<String>> data = mydb.getAsks4Send();
                        if(data.size()==0)return;
                        ArrayList datarow = data.get(0);

                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken() );
                        request.addProperty("V_ID",  datarow.get(0).toString());
                        request.addProperty("V_Type",  datarow.get(1).toString());
                        request.addProperty("V_Text",  datarow.get(2).toString());
                        request.addProperty("V_LibraryCode",  datarow.get(6).toString());
                        request.addProperty("V_PreUserServerId",  datarow.get(7).toString());
                        request.addProperty("V_PreASKServerId",  datarow.get(8).toString());

                        try{

                            String vPath=oactivity.getFilesDir() + "/Imageask-"+datarow.get(0).toString()+".jpg";
                            File file = new File(vPath);

                            if (!(file.exists ()))
                            {
                                request.addProperty("V_Pic", null);

                            }
                            else {
                                Bitmap vbitmap0 = BitmapFactory.decodeFile(vPath);
                                ByteArrayOutputStream baos00 = new ByteArrayOutputStream();
                                vbitmap0.compress(Bitmap.CompressFormat.JPEG, 100, baos00);
                                byte[] imageBytes0 = baos00.toByteArray();
                                String base64String;
                                base64String = Base64.encodeToString(imageBytes0, Base64.NO_WRAP);
                                request.addProperty("V_Pic", base64String);
                            }

                        }catch (Exception ee) {

                            request.addProperty("V_Pic", null);

                        }



                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespASKInsert);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }



    /**
     * Callback for F_ASKInsert; it passes the reply to FASKSendserver.
     */
    final Runnable frespASKInsert = new Runnable(){
        public void run(){

            try {
                if(webResponse!=null) {
                        myDatabaseHelper mydb= new myDatabaseHelper(oactivity);
                        mydb.FASKSendserver(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };

    /**
     * Requests rows newer than fMaxASKID, sent as V_LastServerID. F_SaveASKs000 stores at most one
     * row per reply.
     */
    public void F_GetASKs000(Activity aactivity){
        oactivity=aactivity;

        try{
            vErr="";
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_ASKGet";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken());
                        request.addProperty("V_LastServerID", mydb.fMaxASKID());

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespGetASKs000);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }


    final Runnable frespGetASKs000 = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");
            try {
                if(webResponse!=null) {
                    F_SaveASKs000(webResponse);
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }

        }
    };

    /**
     * Reads the first six '*'-separated fields as V_ID, V_ServerID, V_FType, V_Text, V_LibraryCode
     * and V_Owner and ignores the rest. The stored type comes from V_FType: containing "6" gives
     * "7", otherwise containing "8" gives "9", and anything else stays "7". So "8" becomes "9" and
     * "68" becomes "7".
     */
    private void F_SaveASKs000(String vdata){
        try {
            String V_TypeN="7";
            if(vdata.indexOf("*")==-1)return;
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("F_SaveASKs");
            dialog.setMessage(vdata +" Len="+vdata.length());
            String varr[]=vdata.split("\\*");

            if(varr[0]=="")return;
            String  V_ID=varr[0];
            String  V_ServerID=varr[1];
            String  V_FType=varr[2];
            String  V_Text=varr[3];
            String  V_LibraryCode=varr[4];
            String  V_Owner=varr[5];
            String V_TypeN1="7";
            if (V_FType.indexOf("6")!=-1){
                V_TypeN=V_TypeN1;
            }
            else if (V_FType.indexOf("8")!=-1) {
                V_TypeN = "9";
            }

            myDatabaseHelper mydb = new myDatabaseHelper(oactivity);
            // Inserted only when V_ID exceeds fMaxASKID, the same value sent as V_LastServerID, so
            // a repeated reply is not stored twice. With a max of 15, V_ID 16 inserts and 15 does
            // not. A non-numeric V_ID throws and the catch shows it as a toast.
            if(mydb.fMaxASKID()<Long.parseLong(V_ID)) {


                 // Arguments in order: V_TypeN, text, owner, server id, library code, V_ID and
                 // three "0" values. The returned row id names the picture file.
                 long id00 = mydb.insertask(V_TypeN, V_Text, V_Owner, V_ServerID, V_LibraryCode, V_ID, "0","0","0");

                 // The picture is requested by V_ID but saved under the local row id, as
                 // Imageask-<local id>.jpg.
                 F_GetImageASK000(oactivity, V_ID, Long.toString(id00));
            }
        }catch (Exception dd){

            Toast.makeText(oactivity,"err="+dd.toString(),Toast.LENGTH_SHORT).show();

        }
    }



    /**
     * Local row id used as the picture file name by frespGetImageASK000. Each F_GetImageASK000
     * call overwrites it, including one that starts before an earlier reply arrives.
     */
    String V_ID4PicASK="";
    /**
     * Fetches a row's picture with F_SendPicASK under the user's token into webResponse1, leaving
     * webResponse untouched.
     */
    public void F_GetImageASK000(Activity aactivity,String V_ID0,String V_LocalID){
        oactivity=aactivity;
        V_ID4PicASK=V_LocalID;
        try{
            vErr="";
            final String V_ID00=V_ID0;
            thread=new Thread(){
                public void run(){
                    try {
                        //SOAP
                        String METHOD_NAME = "F_SendPicASK";
                        String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                        myDatabaseHelper mydb=new myDatabaseHelper(oactivity);
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN",  mydb.FgetToken() );
                        request.addProperty("V_ID", V_ID00);


                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);


                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);


                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        webResponse1 = objectResult.getProperty(0).toString();

                    } catch (SoapFault sp) {
                        vErr = vErr+"er1="+ sp.getMessage();
                    } catch (Exception e) {
                        vErr = vErr+"er2="+e.toString();
                    }
                    handler.post(frespGetImageASK000);
                }
            };
            thread.start();
        }catch (Exception ee){
            vErr=vErr+"err3="+ ee.getMessage();
        }

    }



    /**
     * Runs after each picture request. It first posts a notification with request code 1, whether
     * or not a picture came back, and ignores any failure in doing so. A non-empty reply is then
     * decoded and saved as Imageask-<V_ID4PicASK>.jpg at JPEG quality 90, replacing an older file.
     */
    final Runnable frespGetImageASK000 = new Runnable(){
        public void run(){
            AlertDialog.Builder dialog=new AlertDialog.Builder(oactivity);
            dialog.setTitle("WS");


            try {
                String V_Txt="\u067e\u0631\u0633\u0634 \u0648 \u067e\u0627\u0633\u062e \u062c\u062f\u064a\u062f\u064a \u062f\u0631\u064a\u0627\u0641\u062a \u0634\u062f.";
                Intent intent5 = new Intent(oactivity.getApplicationContext(), MainActivity.class);
                // Request code 1 is also the notification id, so each new notification from this
                // callback replaces the previous one.
                showNotification000(oactivity, "\u067e\u064a\u0627\u0645 \u062c\u062f\u064a\u062f", V_Txt, intent5,1);

            } catch (Exception e) {
            }


            try {
                if (webResponse1.length() != 0) {
                    // Malformed Base64 throws into the outer catch, while a compress failure on a
                    // null bitmap is handled by the catch attached to the stream's try.
                    byte[] encodeByte = Base64.decode(webResponse1, Base64.DEFAULT);
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);

                    String root = oactivity.getApplicationContext().getFilesDir().getPath();
                    File myDir = new File(root);
                    myDir.mkdirs();

                    String fname = "Imageask-"+ V_ID4PicASK+".jpg";

                    File file = new File (myDir, fname);
                    if (file.exists ()) file.delete ();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();

                        dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                        dialog.setMessage(file.toString());

                    }catch (Exception e){
                        dialog=new AlertDialog.Builder(oactivity);
                        dialog.setTitle("\u0627\u0641\u0632\u0648\u062f\u0646 \u0641\u0627\u06cc\u0644");
                        dialog.setMessage("Fail="+e.toString());
                        dialog.setMessage("webResponse1="+webResponse1.toString());
                    }
                }
            }catch (Exception dd){
                vErr =vErr+"err4="+dd.getMessage();
            }
        }
    };

    /**
     * Posts a notification that opens the given intent when tapped. reqCode serves as both the
     * PendingIntent request code and the notification id, so a later call with the same code
     * replaces the earlier notification. FLAG_ONE_SHOT lets the PendingIntent be sent once.
     */
    public void showNotification000(Context context, String title, String message, Intent intent, int reqCode) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                reqCode, intent, PendingIntent.FLAG_ONE_SHOT
        );
        // The same channel id is passed to the builder and, on newer versions, to the channel
        // created below; the two must match for the notification to use that channel.
        String CHANNEL_ID = "channel_name";// The id of the channel.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon( R.drawable.myicon)
                        .setContentTitle(title)
                        .setContentText(message).setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Channel Name";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel is created again on every call. For an existing channel id, the system
            // keeps the importance it was first created with.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Notifies using reqCode as the id, completing the replace-by-code behaviour described
        // above.
        notificationManager.notify(reqCode, notificationBuilder.build());
    }


}
