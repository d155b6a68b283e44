/*
 * Fetches the page count and single page images of a digital copy from a SOAP service, doing the
 * network work off the main thread. Both public methods go through F_Call. It stores the activity
 * and dialog, starts a thread that calls the named method, and keeps the first property of the
 * answer in webResponse or webResponse1. It then posts the matching Runnable to a Handler. That
 * Runnable dismisses the dialog and either sets the static V_TotalPageCount or decodes the Base64
 * page into the activity's PhotoView. The Handler binds to the thread that constructs MyWS2, so
 * instances must be made on a thread with a Looper, normally the main thread.
 */
package com.example.tlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The pages of a digital copy (or, with empty codes, of the banner) that Advertizment pages
 * through: the page count and one page's image, called the way MyWS1 calls the service.
 */
public class MyWS2 {

    private static final String NAMESPACE = "http://library-service.example";
    /**
     * The host comes from the system property tlib.host and falls back to the default name when
     * the property is unset.
     */
    private static final String URL = "http://" + System.getProperty("tlib.host", "library-service.example") + "/services/FetchD.asmx";

    /** The page count that F_GetPageCount received last; Advertizment reads it when paging. */
    public static String V_TotalPageCount = "0";

    private String webResponse = "";
    private String webResponse1 = "";
    Activity oactivity;
    ProgressDialog oPD;
    private Handler handler = new Handler();
    /**
     * Filled by the worker thread and by either callback; it is emptied at the start of each call.
     */
    String vErr = "";

    final Runnable frespGetPageCount = new Runnable() {
        public void run() {
            try {
                oPD.dismiss();
                // An empty or missing answer leaves the previous count in place, starting from
                // "0".
                if (webResponse != null && webResponse.length() != 0) V_TotalPageCount = webResponse;
            } catch (Exception dd) {
                vErr = vErr + "err4=" + dd.getMessage();
            }
        }
    };

    final Runnable frespGetImage4Digital = new Runnable() {
        public void run() {
            try {
                oPD.dismiss();
                if (webResponse1 != null && webResponse1.length() != 0) {
                    // The answer is Base64 text of the image bytes; decodeByteArray returns null
                    // for bytes it cannot decode, which then clears the view.
                    byte[] encodeByte = Base64.decode(webResponse1, Base64.DEFAULT);
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                    PhotoView photoView = oactivity.findViewById(R.id.photo_view);
                    photoView.setImageBitmap(bitmap1);
                }
            } catch (Exception dd) {
                vErr = vErr + "err4=" + dd.getMessage();
            }
            // Any error text collected during the request or the decoding shows this toast; the
            // page-count callback shows none.
            if (vErr != "") Toast.makeText(oactivity, "\u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0648\u0635\u0644 \u0646\u0645\u0627\u06cc\u06cc\u062f.", Toast.LENGTH_SHORT).show();
        }
    };

    public void F_GetPageCount(Activity aactivity, ProgressDialog aPD, String V_LibraryCode, String V_DTC, String V_DC, String V_CC, String V_PageNO) {
        // The method name selects both the remote operation and the callback; the other arguments
        // are passed through unchanged.
        F_Call(aactivity, aPD, "F_GetPageCount", V_LibraryCode, V_DTC, V_DC, V_CC, V_PageNO, frespGetPageCount);
    }

    public void F_GetImage4Digital(Activity aactivity, ProgressDialog aPD, String V_LibraryCode, String V_DTC, String V_DC, String V_CC, String V_PageNO) {
        F_Call(aactivity, aPD, "F_GetImage4Digital", V_LibraryCode, V_DTC, V_DC, V_CC, V_PageNO, frespGetImage4Digital);
    }

    private void F_Call(Activity aactivity, ProgressDialog aPD, final String METHOD_NAME, final String V_LibraryCode, final String V_DTC,
                        final String V_DC, final String V_CC, final String V_PageNO, final Runnable fresp) {
        oactivity = aactivity;
        oPD = aPD;
        // Cleared before the thread starts so that earlier errors do not trigger the toast again.
        vErr = "";
        new Thread() {
            public void run() {
                try {
                    //SOAP
                    String SOAP_ACTION = NAMESPACE + "/" + METHOD_NAME;
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    // The branch server id is read from the local database on the worker thread
                    // for each request.
                    request.addProperty("V_BrancheServerID", new myDatabaseHelper(oactivity).FgetBranchServerID());
                    request.addProperty("V_UN", "SERVICE_KEY_PLACEHOLDER");
                    request.addProperty("V_LibraryCode", V_LibraryCode);
                    request.addProperty("V_DTC", V_DTC);
                    request.addProperty("V_DC", V_DC);
                    request.addProperty("V_CC", V_CC);
                    request.addProperty("V_PageNO", V_PageNO);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Makes ksoap2 serialise the parameters in the form an ASMX service expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    // The timeout is in milliseconds, so 800000 allows about 13 minutes.
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 800000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.call(SOAP_ACTION, envelope);

                    // The count and the page are asked for at once, so each answer has its own field.
                    SoapObject objectResult = (SoapObject) envelope.bodyIn;
                    // The target field is chosen by comparing the Runnable object itself with the
                    // page-count callback.
                    if (fresp == frespGetPageCount) webResponse = objectResult.getProperty(0).toString();
                    else webResponse1 = objectResult.getProperty(0).toString();
                } catch (SoapFault sp) {
                    vErr = vErr + "er1=" + sp.getMessage();
                } catch (Exception e) {
                    vErr = vErr + "er2=" + e.toString();
                }
                // Posted after success and after a caught failure alike, so the dialog is
                // dismissed in both cases.
                handler.post(fresp);
            }
        }.start();
    }
}
