/*
 * Shows the signed-in user's library actions in a list and lets them act on a row: by the row's
 * status it either asks for confirmation and then calls MyWS1.F_Renew, or opens ASKView directly.
 * On create, and again whenever a child activity returns RESULT_OK, it reloads through
 * MyWS1.F_UserBranchName with the flag "0" behind a non-cancelable progress dialog. Three buttons
 * reload with the flag "1" after hiding the other two buttons, open Lend2me, or open ASK. The row
 * values come from static arrays on MyWS1, read at the clicked position.
 */
package com.example.tlib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MyActions extends AppCompatActivity  {
    /**
     * One request code is shared by all three child activities, so onActivityResult cannot tell
     * which one returned and treats them all alike.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Progress dialog handed to MyWS1 with each call; it is replaced each time a call starts, and
     * onActivityResult passes whatever instance it holds at that moment.
     */
    public ProgressDialog dialog00;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_actions);
        ListView lv1 = findViewById(R.id.listviewAction1);
        // The four arrays are read at the clicked position, so they must stay aligned with the
        // rows the list shows.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                String V_LibraryCode = MyWS1.arrmyactLibraryCode[position];
                String V_DTC = MyWS1.arrmyactDTC[position];
                String V_CC = MyWS1.arrmyactCC[position];
                String V_Status = MyWS1.arrmyactStatus[position];
                AlertDialog.Builder builder=new AlertDialog.Builder(MyActions.this);

                // The branches are tested in order and each is a substring test, so the first
                // digit found wins: status "12" contains "2" and gets the renew message, while
                // "10" contains none of 2 to 9, matches "10" and opens ASKView before the "1"
                // branch is reached.
                if (V_Status.indexOf("2")!=-1)
                    builder.setMessage("از تمديد مدرک مطمئن هستيد؟");
                 else if (V_Status.indexOf("3")!=-1)
                    builder.setMessage("از حذف رزرو مطمئن هستيد؟");
                else if (V_Status.indexOf("4")!=-1)
                    builder.setMessage("از حذف سفارش مطمئن هستيد؟");
                else if (V_Status.indexOf("5")!=-1)
                    builder.setMessage("از حذف خرید مطمئن هستيد؟");
                else if ((V_Status.indexOf("6")!=-1) || (V_Status.indexOf("7")!=-1)  || (V_Status.indexOf("8")!=-1)|| (V_Status.indexOf("9")!=-1)  || (V_Status.indexOf("10")!=-1)) {
                    // Statuses 6 to 10 skip the confirmation: the DTC value goes to ASKView as
                    // "ID0" and the return leaves the builder unshown.
                    Intent intent0 = new Intent(MyActions.this, ASKView.class);
                    intent0.putExtra("ID0",V_DTC);
                    startActivityForResult( intent0, SECOND_ACTIVITY_REQUEST_CODE);
                    return;
                }
                else if (V_Status.indexOf("1")!=-1)
                    builder.setMessage("از تمديد مدرک مطمئن هستيد؟");
                else
                    builder.setMessage("مطمئن هستيد؟");

                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog cannot be dismissed by the user; it is passed into
                        // F_Renew with all four row values. Only exceptions thrown synchronously
                        // by the call reach the catch, which shows them in an alert.
                        try {
                            dialog00 = new ProgressDialog(MyActions.this, R.style.MyTheme);
                            dialog00.setCancelable(false);
                            dialog00.show();
                            MyWS1 cs0 = new MyWS1();
                            cs0.F_Renew(MyActions.this, dialog00, V_LibraryCode, V_DTC, V_CC, V_Status);
                        } catch (Exception er)
                        {
                            AlertDialog.Builder dialogAlert0=new AlertDialog.Builder(MyActions.this);
                            dialogAlert0.setTitle("Call WS101");
                            dialogAlert0.setMessage("er="+er.toString());
                            dialogAlert0.show();
                        }

                        AlertDialog.Builder dialog0=new AlertDialog.Builder(MyActions.this);
                        dialog0.setTitle("توضیحات");
                        dialog0.setMessage(V_LibraryCode+" "+V_CC);
                    };});
                // A null listener makes "No" simply close the dialog.
                builder.setNegativeButton("خير",null);

                builder.create().show();
            }
        });

        Button btn1 =findViewById(R.id.btnLibraryinPayam);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hiding alone keeps the space, so the height is also set to 0 to collapse both
                // buttons before the reload with flag "1".
                Button btn2=findViewById(R.id.btnlent2me);
                btn2.setVisibility(View.INVISIBLE);
                btn2.setHeight(0);
                Button btn3=findViewById(R.id.btnASK);
                btn3.setVisibility(View.INVISIBLE);
                btn3.setHeight(0);

                dialog00 = new ProgressDialog(MyActions.this, R.style.MyTheme);
                dialog00.setCancelable(false);
                dialog00.show();

                try {
                    MyWS1 cs0 = new MyWS1();
                    TextView tvLibraryCode = findViewById(R.id.tvLibraryCode);
                    cs0.F_UserBranchName(MyActions.this, dialog00,"1");
                }catch (Exception er){}
            }});

        Button btn2=findViewById(R.id.btnlent2me);
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent0 = new Intent(MyActions.this, Lend2me.class);
                startActivityForResult( intent0, SECOND_ACTIVITY_REQUEST_CODE);

            }});
        Button btn3=findViewById(R.id.btnASK);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView tvLibraryCode = findViewById(R.id.tvLibraryCode);

                Intent intent0 = new Intent(MyActions.this, ASK.class);
                // getText returns a CharSequence, so the extra is stored as a CharSequence, not a
                // String.
                intent0.putExtra("librarycode", tvLibraryCode.getText());
                startActivityForResult( intent0, SECOND_ACTIVITY_REQUEST_CODE);

            }});

        // Initial load when the activity is created, with the flag "0".
        try {
            dialog00 = new ProgressDialog(MyActions.this, R.style.MyTheme);
            dialog00.setCancelable(false);
            dialog00.show();
            MyWS1 cs0 = new MyWS1();
            TextView tvLibraryCode=findViewById(R.id.tvLibraryCode);
            cs0.F_UserBranchName(MyActions.this,dialog00,"0");
        } catch (Exception er)
        {
            AlertDialog.Builder dialogAlert=new AlertDialog.Builder(MyActions.this);
            dialogAlert.setTitle("Call WS101");
            dialogAlert.setMessage("er="+er.toString());
            dialogAlert.show();
        }
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; a cancelled child leaves the list as it was.
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                MyWS1 cs0=new MyWS1();
                cs0.F_UserBranchName(MyActions.this,dialog00,"0");
            }
        }
    }
}
