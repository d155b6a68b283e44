/*
 * Shows one server book, looked up in the local database by the id in the launching intent's
 * "Serverbookid0" extra, and lets the user play its audio, send a grade of +1 or -1, and copy the
 * record into the local library. onCreate fills the views with ShowRec, plays the cached audio at
 * files dir "SoundServer-<id>" if it exists, starts a half-second timer and sends a grade of "0".
 * When the audio is missing, the play button asks MyWS1.f_RecieveFile to fetch it. The public
 * static flags vdownloding and vplayafterdownload are shared with code outside the activity: the
 * timer animates the button label while vdownloding is true and calls F_Play while
 * vplayafterdownload is true.
 */
package com.example.tlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServerBook1 extends AppCompatActivity {
    /**
     * Created in onCreate before ShowRec, so every later lookup and insert has a helper.
     */
    myDatabaseHelper mydb;
    /**
     * Server id as text; it is parsed as a Long for queries and appended as-is to the audio file
     * name.
     */
    String vid0="";
    /**
     * Stays null until F_Play finds the audio file; each F_Play replaces it with a new player.
     */
    MediaPlayer mp;
    public static Boolean vdownloding=false,vplayafterdownload=false;
    /**
     * Started once in FTimer4Downloading; after cancel() a java.util.Timer cannot take new tasks,
     * so this activity schedules it only from onCreate.
     */
    Timer timer=new Timer();
    /**
     * Counts timer ticks while downloading and picks when the dotted label restarts; reset to 0
     * whenever vdownloding is false.
     */
    Integer vDownloadTick=0;
    String vT="در حال دانلود";
    @Override
    public void onBackPressed() {
        // The try lets finish() still run when mp was never created and mp.stop() throws.
        try{
            vdownloding=false;
            timer.cancel();
            timer.purge();
            mp.stop();
        }catch(Exception ell){}
        this.finish();
    }
    @Override
    protected void onDestroy() {
        // Timer.cancel has no effect on a second call, so it is harmless after onBackPressed
        // already cancelled it.
        timer.cancel();
        if (mp!=null) mp.release();
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_book1);
        mydb=new myDatabaseHelper(this);
        // getExtras() is null when the intent has no extras, so this screen must be started with
        // "Serverbookid0" set.
        vid0= getIntent().getExtras().getString("Serverbookid0");
        // ShowRec runs first because it may hide the play button, and F_Play then relabels that
        // button and starts playback at once if the audio is cached.
        ShowRec();
        F_Play();
        FTimer4Downloading();
        try{
            MyWS1 cs0=new MyWS1();
            // Sends grade "0" for this book each time onCreate runs, before any button is pressed.
            cs0.F_SetGrade( this , vid0 , "0" );
        }catch(Exception er){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Call WS1171");
            dialog.setMessage("er="+er.toString());
            dialog.show();
        }
        Button btn1=findViewById(R.id.btngradeincreas);
        btn1.setOnClickListener(new View.OnClickListener()
        {public void onClick(View v)
            {
                try{
                    // Only an active branch sends a grade; otherwise the settings open instead.
                    if (mydb.FgetBranchIfActive().indexOf("1")==-1) {
                        Toast.makeText( ServerBook1.this , "شماره همراه شما فعال نشده است." , Toast.LENGTH_SHORT).show();
                        startActivity(new Intent( ServerBook1.this , SettingFirst.class));
                        return;
                    }
                    MyWS1 cs0=new MyWS1();
                    cs0.F_SetGrade( ServerBook1.this , vid0 , "1" );
                }catch(Exception er){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ServerBook1.this);
                    dialog.setTitle("Call WS1171");
                    dialog.setMessage("er="+er.toString());
                    dialog.show();
                }
            }
        });
        Button btn2=findViewById(R.id.btngradedecreas);
        btn2.setOnClickListener(new View.OnClickListener()
        {public void onClick(View v)
        {
            try{
                // Same gate as the increase button: FgetBranchIfActive must contain a "1"
                // somewhere, otherwise the settings screen opens and no grade is sent.
                if (mydb.FgetBranchIfActive().indexOf("1")==-1) {
                    Toast.makeText( ServerBook1.this , "شماره همراه شما فعال نشده است." , Toast.LENGTH_SHORT).show();
                    startActivity(new Intent( ServerBook1.this , SettingFirst.class));
                    return;
                }
                MyWS1 cs0=new MyWS1();
                cs0.F_SetGrade( ServerBook1.this , vid0 , "-1" );
            }catch(Exception er){
                AlertDialog.Builder dialog = new AlertDialog.Builder(ServerBook1.this);
                dialog.setTitle("Call WS1171");
                dialog.setMessage("er="+er.toString());
                dialog.show();
            }
        }
        });
        Button btn3=findViewById(R.id.btnadd2mylib1);
        btn3.setOnClickListener(new View.OnClickListener()
        {public void onClick(View v)
        {
            FSave2MyLib();
        }
        });
        Button btn4=findViewById(R.id.btnPlayvoice);
        btn4.setOnClickListener(new View.OnClickListener()
        {public void onClick(View v)
        {try{
                // Same path F_Play reads, so a file written there by the download is the one
                // played.
                String vfileadd=getFilesDir() + "/SoundServer-"+vid0;
                File file = new File(vfileadd);
                if (file.exists()){
                    F_Play();
                }
                else{
                    // While vdownloding is true, pressing again starts no second fetch; playback
                    // after the fetch relies on vplayafterdownload being set for TimerMethod.
                    if (vdownloding==false){
                        MyWS1 cs0=new MyWS1();
                        cs0.f_RecieveFile(ServerBook1.this , vid0);
                    }
                }
            }catch(Exception er){
                AlertDialog.Builder dialog = new AlertDialog.Builder(ServerBook1.this);
                dialog.setTitle("Call WS300");
                dialog.setMessage("er="+er.toString());
                dialog.show();
            }

        }
        });
    }

    private void ShowRec(){
        // The id is parsed as a Long, so a non-numeric id throws before the query, and only the
        // first row is read, so no match throws on get(0). Columns used: 2 title, 3 to 9 labelled
        // details, 10 description, 11 image code, 12 library text, 14 audio size in bytes.
        ArrayList<String> data = mydb.FFetchServerBooks( " Where FServerId="+Long.parseLong(vid0.trim())).get(0);
        TextView txtrectitleSB1=findViewById(R.id.txtrectitleSB1);
        TextView txtrectotalSB1=findViewById(R.id.txtrectotalSB1);
        TextView txtreccomentSB1=findViewById(R.id.txtreccomentSB1);
        TextView txtrecLibSB1=findViewById(R.id.txtrecLibSB1);

        txtrectitleSB1.setText(data.get(2).toString());
        String vtotal="نويسنده: "+data.get(3).toString();
        // Each of columns 4 to 9 adds either a labelled line or a bare break, so the block always
        // has the same number of lines after the first.
        if (data.get(4).toString().length()>0)
            vtotal=vtotal+"<br>مترجم: "+data.get(4).toString();
            else
            vtotal=vtotal+"<br>";
        if (data.get(5).toString().length()>0)
            vtotal=vtotal+"<br>ناشر: "+data.get(5).toString();
            else
            vtotal=vtotal+"<br>";
        if (data.get(6).toString().length()>0)
            vtotal=vtotal+"<br>سال نشر: "+data.get(6).toString();
            else
            vtotal=vtotal+"<br>";
        if (data.get(7).toString().length()>0)
            vtotal=vtotal+"<br>موضوع: "+data.get(7).toString();
            else
            vtotal=vtotal+"<br>";
        if (data.get(8).toString().length()>0)
            vtotal=vtotal+"<br>رده: "+data.get(8).toString();
            else
            vtotal=vtotal+"<br>";
        if (data.get(9).toString().length()>0)
            vtotal=vtotal+"<br>قیمت: "+data.get(9).toString();
            else
            vtotal=vtotal+"<br>";

        Long vSize=Long.parseLong(data.get(14).toString());
        String vSize0="ناموجود";

        // A size of 0 means no audio, so the play button is hidden with INVISIBLE, which keeps its
        // space in the layout.
        if (vSize==0){
            Button btnPlayvoice1=findViewById(R.id.btnPlayvoice);
            btnPlayvoice1.setVisibility(View.INVISIBLE);
        }
        else{
            // Whole kilobytes plus one, e.g. 500 bytes gives 1KB and 1024 gives 2KB; from 1000KB
            // up it repeats for megabytes, e.g. 5,000,000 bytes gives 4883KB, then 4883/1024+1 =
            // 5MB.
            vSize=(vSize/1024)+1;
            vSize0=vSize+"KB";
            if (vSize>=1000) {
                vSize=(vSize/1024)+1;
                vSize0=vSize+"MB";
            }
        }

        txtrectotalSB1.setText(Html.fromHtml(vtotal+"<br>سایز فایل صوتی: "+vSize0));
        txtreccomentSB1.setText(Html.fromHtml("<font color=\"#FF00FF\">شرح: </font>"+data.get(10).toString()));
        txtrecLibSB1.setText(data.get(12).toString());

        ImageView imgrec1SB1=findViewById(R.id.imgrec1SB1);
        // Codes 1, 2 and 3 pick bundled drawables; any other code loads "ImageServer-<code>.jpg"
        // from the files dir, and if that file is absent the view keeps its layout image. A
        // non-numeric code throws.
        if (Integer.valueOf(data.get(11).toString())==1) {
            imgrec1SB1.setImageResource(R.drawable.book1);
        }
        else{
            if (Integer.valueOf(data.get(11).toString())==2) {
                imgrec1SB1.setImageResource(R.drawable.book2);
            }
            else{
                if (Integer.valueOf(data.get(11).toString())==3){
                    imgrec1SB1.setImageResource(R.drawable.book3);
                }
                else{
                    String vfileadd=getFilesDir() + "/ImageServer-"+data.get(11).toString()+".jpg";
                    File file = new File(vfileadd);
                    if (file.exists()){
                        imgrec1SB1.setImageDrawable(Drawable.createFromPath(vfileadd));
                    }
                }
            }
        }
    }
    private void FSave2MyLib(){
        // Copies columns 1 to 10 of the same server row into a new local record, with the three
        // flags and the last argument all "0"; the returned row id names the saved image.
        ArrayList<String> data = mydb.FFetchServerBooks( " Where FServerId="+Long.parseLong(vid0.trim())).get(0);

        String f1=data.get(1).toString();
        String f2=data.get(2).toString();
        String f3=data.get(3).toString();
        String f4=data.get(4).toString();
        String f5=data.get(5).toString();
        String f6=data.get(6).toString();
        String f7=data.get(7).toString();
        String f8=data.get(8).toString();
        String f9=data.get(9).toString();
        String f10=data.get(10).toString();
        String fpubok="0";
        String fsend="0";
        String fdel="0";

        long id0=mydb.insertData(f1 , f2 , f3 , f4 ,
                f5 , f6 , f7, f8,
                f9 , f10 , fpubok,
                fsend , fdel, "0");

        ImageView imgsel1 = findViewById(R.id.imgrec1SB1);
        // Saves the image as currently rendered in the view, which is whatever ShowRec put there.
        imgsel1.buildDrawingCache();
        Bitmap bmap = imgsel1.getDrawingCache();
        saveImageToInternalStorage(bmap , id0);
    }
    private void saveImageToInternalStorage(Bitmap finalBitmap,long id0) {
        String root =  getApplicationContext().getFilesDir().getPath();
        File myDir = new File(root);
        myDir.mkdirs();
        // Named by the new row id, so each copied record gets its own image file; an older file
        // with that name is deleted first.
        String fname = "Image-"+id0+".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        // The stream is closed by try-with-resources on both success and failure; JPEG quality is
        // 90.
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        }
        catch (Exception e){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("افزودن فایل");
            dialog.setMessage("Fail="+e.toString());
            dialog.show();
        }
        // Runs after the catch, so the toast with the row id appears even when the image write
        // failed.
        Toast.makeText(this, "رکورد مورد نظر در کتابخانه من با شماره "+id0+" ثبت شد.", Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing when the audio file is absent, and then vplayafterdownload stays set, so
     * TimerMethod retries every tick until the file exists. On success or error the flag is
     * cleared, so one set flag yields one playback attempt.
     */
    public void F_Play(){
        try{
            String vfileadd=getFilesDir() + "/SoundServer-"+vid0;
            File file = new File(vfileadd);
            if (file.exists()){
                Button btnPlayvoice1=findViewById(R.id.btnPlayvoice);
                // Replaces the dotted download label that TimerMethod may have written.
                btnPlayvoice1.setText("اجرا");
                // Stops and frees the previous player; the catch absorbs the null-pointer case on
                // first play.
                try{mp.stop(); mp.release();}catch (Exception ell){}
                mp= new MediaPlayer();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Uri myUri = Uri.parse(vfileadd);
                mp.setDataSource(getApplicationContext(), myUri);
                // prepare() is synchronous and runs on the UI thread, both from the button and
                // from the timer.
                mp.prepare();
                mp.start();
                vplayafterdownload=false;
            }
        }catch(Exception er){
            vplayafterdownload=false;
            Toast.makeText(this, "er="+er.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void FTimer4Downloading() {
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        TimerMethod();
                    }
                });
            }
        };
        // Ticks on the Timer's own thread, first after 500 ms and then every 500 ms, and posts
        // TimerMethod to the UI thread, since it sets the button text and starts playback.
        timer.scheduleAtFixedRate( t, 500 , 500);   // every half second
    }

    /**
     * Label cycle: tick 0 resets vT to the base text and adds one dot, ticks 1 to 7 add one dot
     * each, tick 8 resets again, so the label shows 1 to 8 dots and repeats every 4 seconds.
     */
    private void TimerMethod() {
        if (vdownloding) {
            if (vDownloadTick%8==0) {
                vT = "در حال دانلود";
            }
            vT=vT+".";
            vDownloadTick=vDownloadTick+1;
            Button btnPlayvoice1 = findViewById(R.id.btnPlayvoice);
            btnPlayvoice1.setText(vT);
        }
        else
            vDownloadTick=0;
        // Checked on every tick whether or not a download is running.
        if (vplayafterdownload)
            F_Play();

    }
}
