/*
 * Background service that polls a SOAP web service for new question-and-answer entries and stores
 * them in the local SQLite database. A Handler created in onCreate runs a self-rescheduling
 * runnable every 30 seconds; each run starts a worker thread that calls F_ASKGet and posts
 * frespGetASKs3 back to the handler. That runnable passes the response to F_SaveASKs3, which
 * inserts the entry if its ID is newer than the local maximum and then starts F_GetImageASK3. The
 * image thread posts frespGetImageASK, which raises a notification and writes the decoded picture
 * to the app's files directory. Results cross between threads through shared fields: webResponse,
 * webResponse1, V_Owner0, V_ID4PicASK and vErr.
 */
package com.example.tlib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyService extends Service {

/* ********* Global Object ********* */
    public Context context = this;
    /**
     * Created in onCreate, so it is bound to the thread that runs onCreate, and every runnable
     * posted to it runs there, not on the worker threads.
     */
    public Handler handler = null;
    public static Runnable runnable = null;


// ********** WS & ASMX MethodName *************
    private static final String NAMESPACE = "http://library-service.example";
    /**
     * The host comes from the system property tlib.host when set, otherwise the default host.
     */
    private static final String URL = "http://" + System.getProperty("tlib.host", "library-service.example") + "/DL/WebServices/FetchD.asmx";

// ********** Object Of Class *************
    private Thread thread;
    /**
     * Collects error text from the fetch steps; each fetch clears it on start.
     */
    String vErr = "";
    /**
     * Written by the worker thread of F_GetASKs3 and read by frespGetASKs3. It is never cleared,
     * so after a failed call it still holds the previous response.
     */
    private String webResponse = "";
    /**
     * Picture response as base64 text, written by the image thread and read by frespGetImageASK.
     */
    private String webResponse1 = "";
    private static final String NOTIF_CHANNEL_ID = "Channel_Id";
    private static final int NOTIF_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Call this line for create Handler, it is must.
        handler = new Handler();
        // The postDelayed sits outside the try, so polling continues even when a fetch throws.
        // Timing: first run 2000 ms after creation, then every 30000 ms.
        runnable = new Runnable() {
            public void run() {
                try {
                        F_GetASKs3();
                } catch (Exception ex) {

                }
                // call Schedule after 30 seconds
                handler.postDelayed(runnable, 1000 * 30);
            }
        };
        // Call this method for start Schedule
        handler.postDelayed(runnable, 1000*2);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    /* ***** My Object Of Handler for Work With UI for Call Activity ***** */
    final Runnable frespGetASKs3 = new Runnable() {
        public void run() {
            AlertDialog.Builder dialog=new AlertDialog.Builder(MyService.this);
            dialog.setTitle("WS");
            try
            {
                // Because webResponse keeps its old value after a failure, the previous response
                // may be saved again; F_SaveASKs3 inserts only when the ID exceeds the local
                // maximum, so a repeated entry is not inserted twice.
                if (webResponse!=null)
                {
                    F_SaveASKs3(webResponse);
                }
            }
            catch (Exception dd)
            {
                vErr=vErr+"err4="+dd.getMessage();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes only the pending poll; a worker thread already running still posts its result.
        handler.removeCallbacks(runnable);
    }


    // fetch the newest ASK entry from the server
    public void F_GetASKs3() {
        try {
            vErr = "";
            // The SOAP call runs on its own thread because Android does not allow network access
            // on the main thread.
            thread = new Thread() {
                public void run() {
                    try {
                        SoapObject request = null;
                        final String METHOD_NAME = "F_ASKGet";
                        final String SOAP_ACTION = "http://library-service.example/F_ASKGet";
                        request = new SoapObject(NAMESPACE, METHOD_NAME);
                        // get local variable for send to server from local DB-SQLite
                        myDatabaseHelper mydb = new myDatabaseHelper(MyService.this);
                        // add parameter in request
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken());
                        // The highest local ASK ID is sent as V_LastServerID; F_SaveASKs3 later
                        // compares against the same value.
                        request.addProperty("V_LastServerID", mydb.fMaxASKID());

                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        //notice the .net compatible flag
                        envelope.dotNet = true;
                        //transform object to xml
                        envelope.setOutputSoapObject(request);
                        // Timeout of 800000 ms, that is 800 seconds.
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        //receive incoming web response
                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        //get the first property and send the response to UI through handler
                        webResponse = objectResult.getProperty(0).toString();
                    } catch (SoapFault sp) {
                        vErr = vErr + "er1=" + sp.getMessage();
                    }
                    catch (Exception e) {
                        vErr = vErr + "er2=" + e.toString();
                    }
                    // Posted on success and on failure alike, so the save step always runs, using
                    // whatever webResponse holds.
                    handler.post(frespGetASKs3);
                }
            };
            thread.start();
        }
        catch (Exception ee) {
            vErr = vErr + "err3=" + ee.getMessage();
        }
    }
    /**
     * Owner of the last entry parsed, kept for the notification text built later on the handler
     * thread.
     */
    String V_Owner0 = "";
    private void F_SaveASKs3(String vdata)
    {
        String V_LibraryCode="";
        String V_TypeN = "10";
        try
        {
            // A response without '*' is not an entry and is ignored.
            if (vdata.indexOf("*")==-1) return ;
            AlertDialog.Builder dialog=new AlertDialog.Builder(this);
            dialog.setTitle("F_SaveASKs");
            dialog.setMessage(vdata + " Len=" +vdata.length());
            // '*' is a regex metacharacter, hence the escape. Six fields are expected; split drops
            // trailing empty fields, so a shorter record throws on indexing and ends in the toast
            // below.
            String[] varr = vdata.split("\\*");

            if (varr[0].length()!=0)
            {
                String V_ID=varr[0]; //0
                String V_ServerID=varr[1];//1
                String V_FType=varr[2];//2
                String V_Text=varr[3];//3
                V_LibraryCode=varr[4];//4
                String V_Owner=varr[5];//5
                V_Owner0 = V_Owner;
                // Type mapping, worked: FType "6" gives "7", "8" gives "9", "10" keeps the default
                // "10", and anything else, such as "3", gives "7".
                if (V_FType.indexOf("6")!=-1) V_TypeN = "7";
                else if (V_FType.indexOf("8")!=-1) V_TypeN = "9";
                else if (V_FType.indexOf("10")==-1)  V_TypeN = "7";
                // check for exist in SQLITE local DB
                myDatabaseHelper mydb=new myDatabaseHelper(this);

                // A non-numeric ID makes parseLong throw, which also ends in the toast. The insert
                // returns the new local row ID, which names the picture file.
                if (mydb.fMaxASKID()<Long.parseLong(V_ID))
                    {
                        long id00=mydb.insertask(V_TypeN,V_Text,V_Owner,V_ServerID,V_LibraryCode,V_ID,"0","0","0");
                        F_GetImageASK3(V_ID, Long.toString(id00));
                    }
            }

        }
        catch (Exception ee)
        {
            Toast.makeText(this, "er=" + ee.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    String V_ID4PicASK = "";
    // download the picture of an ASK entry; it is stored under the local id
    public void F_GetImageASK3(final String V_ID, final  String V_LocalID) {
        // Stored in a field because frespGetImageASK runs later on the handler thread and builds
        // the file name from it.
        V_ID4PicASK = V_LocalID;
        try {
            vErr = "";
            // Cleared first, so a failed call leaves an empty response and the picture step is
            // skipped.
            webResponse1 = "";

            thread = new Thread() {
                public void run() {
                    try {
                        SoapObject request = null;
                        final String METHOD_NAME = "F_SendPicASK";
                        final String SOAP_ACTION = "http://library-service.example/F_SendPicASK";
                        request = new SoapObject(NAMESPACE, METHOD_NAME);
                        // get local variable for send to server from local DB-SQLite
                        myDatabaseHelper mydb = new myDatabaseHelper(MyService.this);
                        // add parameter in request
                        request.addProperty("V_BrancheServerID", mydb.FgetBranchServerID());
                        request.addProperty("V_UN", mydb.FgetToken());
                        request.addProperty("V_ID", V_ID);
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        //notice the .net compatible flag
                        envelope.dotNet = true;
                        //transform object to xml
                        envelope.setOutputSoapObject(request);
                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 800000);
                        androidHttpTransport.debug = true;
                        androidHttpTransport.call(SOAP_ACTION, envelope);

                        //receive incoming web response
                        SoapObject objectResult = (SoapObject) envelope.bodyIn;
                        //get the first property and send the response to UI through handler
                        webResponse1 = objectResult.getProperty(0).toString();
                    } catch (SoapFault sp) {
                        vErr = vErr + "er1=" + sp.getMessage();
                    }
                    catch (Exception e) {
                        vErr = vErr + "er2=" + e.toString();
                    }
                    handler.post(frespGetImageASK);
                }
            };
            thread.start();
        } catch (Exception ee) {
            vErr = vErr + "err3=" + ee.getMessage();
        }
    }
    final Runnable frespGetImageASK = new Runnable() {
        public void run() {
            AlertDialog.Builder dialog=new AlertDialog.Builder(MyService.this);
            dialog.setTitle("WS");

            try
            {
                // The notification is raised before the picture step and does not depend on the
                // picture succeeding.
                String V_Txt = "پرسش و پاسخ جديدي از "+V_Owner0+" دريافت شد.";
                Intent intent5 = new Intent(getApplicationContext(), MainActivity.class);
                showNotification(MyService.this, "پيام جديد کتابخانه",V_Txt, intent5, 1);

            }
            catch (Exception dd)
            {   }
            try
            {
                if (webResponse1.length()!=0)
                {
                    byte [] encodeByte=Base64.decode(webResponse1,Base64.DEFAULT);
                    // decodeByteArray returns null for data it cannot decode; compress then
                    // throws, and the inner catch handles it.
                    Bitmap bitmap1=BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);



                    String root = getApplicationContext().getFilesDir().getPath();
                    File myDir = new File(root); myDir.mkdirs();
                    // Worked example: local ID 42 is written as Imageask-42.jpg in the app's files
                    // directory.
                    String fname = "Imageask-" + V_ID4PicASK+ ".jpg";

                    File file = new File (myDir, fname);
                    // Any existing file with the same name is removed, so a picture is replaced
                    // rather than appended.
                    if (file.exists ()) file.delete ();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // JPEG at quality 90; try-with-resources closes the stream after the
                        // flush.
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();

                        dialog.setTitle("افزودن فایل");
                        dialog.setMessage(file.toString());

                    } catch (Exception e) {
                        dialog=new AlertDialog.Builder(MyService.this);
                        dialog.setTitle("افزودن فایل");
                        dialog.setMessage("Fail="+e.toString());
                        dialog.setMessage("webResponse1="+webResponse1.toString());
                    }
                }
            }
            catch (Exception dd)
            {
                vErr=vErr+"err4="+dd.getMessage();
            }
        }
    };
    public void showNotification(Context context, String title, String message, Intent intent, int reqCode) {
        // FLAG_ONE_SHOT makes the pending intent usable only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, reqCode, intent, PendingIntent.FLAG_ONE_SHOT);
        String CHANNEL_ID = "TLib1";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.myicon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.myicon))
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating a channel whose ID already exists does not
        // change it, so this can run on every notification.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "TLib2";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // reqCode doubles as the notification ID; the service always passes 1, so each new
        // notification replaces the previous one.
        notificationManager.notify(reqCode /* ID of notification */, notificationBuilder.build());
    }

}
