/*
 * Shows an image full screen. For an ask id it shows the locally saved Imageask-<id>.jpg; when the
 * askid0 extra contains "-2" or "-3", it shows pages of images fetched through MyWS2. In the paged
 * modes, onCreate shows a non-cancellable ProgressDialog and calls F_GetPageCount and
 * F_GetImage4Digital for page 1. The next and previous buttons then change vPageNO and request
 * that page, with the next button first checking the count held in MyWS2.V_TotalPageCount.
 */
package com.example.tlib;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class Advertizment extends AppCompatActivity {
    public ProgressDialog dialog00;
    /**
     * Current page, starting at 1 and changed only by the next and previous buttons.
     */
    public int vPageNO=1;
    /**
     * Copied from MyWS2.V_TotalPageCount inside the button handlers and parsed as a long. It stays
     * "0" until a button is pressed.
     */
    public String vPageCount="0";
    String vLibraryCode="";
    String vDTC="";
    String vDC="";
    String vCC="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertizment);

        Bundle extras0 = getIntent().getExtras();
        // ASKView passes only askid0, so the other four extras are null in that case. They are
        // used only in the "-3" mode.
        String vid0 = extras0.getString("askid0");
        vLibraryCode=extras0.getString("vlibrarycode0");
        vDTC=extras0.getString("vdtc0");
        vDC=extras0.getString("vdc0");
        vCC=extras0.getString("vcc0");

        ImageView image = findViewById(R.id.photo_view);
        // Any id containing "-2" selects the unfiltered mode. A fixed drawable is shown first, and
        // the four filter values are reset to empty strings before the calls.
        if(vid0.indexOf("-2")!=-1)
        {
            image.setImageResource(R.drawable.advertiz1);
            try {
                dialog00 = new ProgressDialog(this, R.style.MyTheme);
                dialog00.setCancelable(false);
                dialog00.show();
                // call web method
                vLibraryCode="";
                vDTC="";
                vDC="";
                vCC="";
                MyWS2 cs0 = new MyWS2();
                // The page-count request is issued before the first image request, and both ask
                // for page 1.
                cs0.F_GetPageCount(this, dialog00, "","","","",
                        Long.toString(vPageNO));
                cs0.F_GetImage4Digital(this, dialog00, "","","","",
                        Long.toString(vPageNO));

            } catch (Exception e) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Advertizment.this);
                dialog.setTitle("Call WS73");
                dialog.setMessage("er=" + e.toString());
                dialog.show();
            }
        }
        else  if(vid0.indexOf("-3")!=-1)
        {
            // The "-3" mode passes the library code and the three other filter values exactly as
            // received in the extras.
            try {
                dialog00 = new ProgressDialog(this, R.style.MyTheme);
                dialog00.setCancelable(false);
                dialog00.show();
                // call web method
                MyWS2 cs0 = new MyWS2();
                cs0.F_GetPageCount(this, dialog00, vLibraryCode,vDTC,vDC,vCC,
                        Long.toString(vPageNO));
                cs0.F_GetImage4Digital(this, dialog00, vLibraryCode,vDTC,vDC,vCC,
                        Long.toString(vPageNO));

            } catch (Exception e) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Advertizment.this);
                dialog.setTitle("Call WS73");
                dialog.setMessage("er=" + e.toString());
                dialog.show();
            }
        }
        else {
            // In plain image mode both paging buttons are hidden, but the click listeners below
            // are still attached to them.
            FloatingActionButton fabn = findViewById(R.id.fabnext);
            fabn.setVisibility(View.INVISIBLE);
            fabn = findViewById(R.id.fabprev);
            fabn.setVisibility(View.INVISIBLE);
            // Uses the same name pattern as ASKView's save; for example, id 42 reads
            // Imageask-42.jpg. If the file is missing, the ImageView keeps its layout image.
            String vfileadd = getFilesDir() + "/Imageask-" + vid0 + ".jpg";
            if (new File(vfileadd).exists()) {
                image.setImageDrawable(Drawable.createFromPath(vfileadd));
            }
        }
        FloatingActionButton fabn = findViewById(R.id.fabnext);
        fabn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The count that F_GetPageCount received is read first; paging stops at the
                    // last page.
                    vPageCount=MyWS2.V_TotalPageCount;
                    // If the current page is already at or past the count, the click does nothing.
                    // A count that is not a number throws, and the error is shown in the dialog.
                    if(vPageNO>=Long.parseLong(vPageCount))
                        return;
                    dialog00 = new ProgressDialog(Advertizment.this, R.style.MyTheme);
                    dialog00.setCancelable(false);
                    dialog00.show();
                    // call web method
                    vPageNO++;
                    MyWS2 cs0 = new MyWS2();
                    cs0.F_GetImage4Digital(Advertizment.this, dialog00,vLibraryCode,vDTC,vDC,vCC,
                            Long.toString(vPageNO));

                    String V_Txt="صفحه "+vPageNO+ " از " +vPageCount;
                    Snackbar.make(view, V_Txt, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (Exception e) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Advertizment.this);
                    dialog.setTitle("Call WS73");
                    dialog.setMessage("er=" + e.toString());
                    dialog.show();
                }
            }
        });
        FloatingActionButton fabp = findViewById(R.id.fabprev);
        fabp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Page 1 is the lower bound; below it the click does nothing.
                    if(vPageNO==1)
                        return;

                    dialog00 = new ProgressDialog(Advertizment.this, R.style.MyTheme);
                    dialog00.setCancelable(false);
                    dialog00.show();
                    // call web method
                    vPageNO--;
                    MyWS2 cs0 = new MyWS2();
                    // Refreshes vPageCount only for the Snackbar text. The previous button never
                    // checks it.
                    vPageCount=MyWS2.V_TotalPageCount;
                    cs0.F_GetImage4Digital(Advertizment.this, dialog00,vLibraryCode,vDTC,vDC,vCC,
                            Long.toString(vPageNO));

                    String V_Txt="صفحه "+vPageNO+ " از " +vPageCount;
                    Snackbar.make(view, V_Txt, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (Exception e) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Advertizment.this);
                    dialog.setTitle("Call WS73");
                    dialog.setMessage("er=" + e.toString());
                    dialog.show();
                }
            }
        });
    }
}
