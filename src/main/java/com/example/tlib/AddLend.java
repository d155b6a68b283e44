/*
 * Records a book loan: the user picks a phone contact, types a book id, and the loan is stored
 * through mydb.insertLendData. onCreate asks for READ_CONTACTS, and after a contact is picked,
 * onActivityResult fills the TempNameHolder, TempNumberHolder and TempContactID fields. Each edit
 * of the book id calls ShowSelBook, which shows the matching book's details in txtviewbook1.
 * Before writing and returning RESULT_OK, InsertRec2Lend checks that a contact was picked, that a
 * book is shown, and that the book is not already lent.
 */
package com.example.tlib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AddLend extends AppCompatActivity {
    /**
     * Has the same value as the contact-pick request code, but permission answers arrive in
     * onRequestPermissionsResult, not onActivityResult, so the two do not collide.
     */
    public static final int RequestPermissionCode = 1;
    myDatabaseHelper mydb;
    /**
     * Filled only by onActivityResult from the picked contact. InsertRec2Lend compares
     * TempContactID with "" to tell whether a contact was chosen.
     */
    String TempNameHolder="";
    String TempNumberHolder="";
    String TempContactID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lend);

        mydb = new myDatabaseHelper(AddLend.this);
        // Asks for READ_CONTACTS up front so that the contact queries in onActivityResult can run.
        EnableRuntimePermission();
        Button btnselcontact1 = findViewById(R.id.btnselcontact);
        btnselcontact1.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);

                    }
                }
        );
        EditText txtselbookID = findViewById(R.id.txtselbookID);
        // Every change to the book id field re-runs ShowSelBook, so txtviewbook1 follows the
        // current id.
        txtselbookID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ShowSelBook();
            }
        });

        Button btndolend1 = findViewById(R.id.btndolend);
        btndolend1.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InsertRec2Lend();
                    }
                }
        );
    }
    private void InsertRec2Lend()
    {
        TextView txtviewbook11 = findViewById(R.id.txtviewbook1);
        // A contact must be picked and a book shown before saving. txtviewbook1 gets text only
        // when ShowSelBook found a matching book.
        if(TempContactID=="")
        {
            Toast.makeText(AddLend.this, "مخاطبی برای امانت انتخاب نشده است.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if(txtviewbook11.getText().toString()=="")
        {
            Toast.makeText(AddLend.this, "کتابی برای امانت انتخاب نشده است.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        EditText txtselbookid1 = findViewById(R.id.txtselbookID);
        // Uses the same digit conversion as ShowSelBook's lookup, so the lend check and the insert
        // get the same id the user saw matched.
        final String f1 = FPersianNumber2Eng(txtselbookid1.getText().toString());
        // fisinlend returns a count. Any value above 0 stops the save with a toast.
        if (mydb.fisinlend(f1) > 0) {
            Toast.makeText(AddLend.this, "\u0627\u064a\u0646 \u06a9\u062a\u0627\u0628 \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0627\u0645\u0627\u0646\u062a \u0645\u06cc \u0628\u0627\u0634\u062f.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        final String f2 =TempContactID;
        final String f3 = TempNameHolder;
        final String f4 = TempNumberHolder;
        EditText txtcomment4lend1 = findViewById(R.id.txtcomment4lend);
        final String f5 =  txtcomment4lend1.getText().toString();
        // The loan date is today's date in yyyy-MM-dd form, formatted with the default locale.
        String date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        final String f6 = date1;
        // A new loan starts with both fsend and fret set to "0".
        final String fsend = "0";
        final String fret = "0";
        mydb.insertLendData(f1, f2, f3,f4, f5, f6, fsend, fret);
        Intent intent0 = new Intent();
               setResult(Activity.RESULT_OK, intent0);
                finish();
    }

    private void ShowSelBook()
    {
        TextView txtviewbook11 = findViewById(R.id.txtviewbook1);
        EditText  txtselbookid1 = findViewById(R.id.txtselbookID);
        // Cleared first, so an empty field or an id with no match leaves no stale book on screen.
        txtviewbook11.setText("");
        if(txtselbookid1.getText().length()==0)
            return;
        // single quotes are doubled so the id stays a plain SQL literal
        ArrayList<ArrayList<String>> allbooks = mydb.getBooks(" Where Id='"+FPersianNumber2Eng(txtselbookid1.getText().toString()).replace("'", "''")+"'");
        // Only the first matching row is shown: columns 2 and 3, each HTML-escaped, on two lines.
        if(allbooks.size()>0)
        {
            ArrayList datarow = allbooks.get(0);
            String vbook="";
            vbook=TextUtils.htmlEncode(datarow.get(2).toString())+"<br>"+TextUtils.htmlEncode(datarow.get(3).toString());
            txtviewbook11.setText(Html.fromHtml(vbook));
        }
    }
    public void EnableRuntimePermission() {
        // The contacts permission is requested whenever it is not granted, also after a denial.
        if (ActivityCompat.checkSelfPermission(AddLend.this,
               Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AddLend.this,new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult)
    {
        // the result is not used
    }

    @Override
    public void onActivityResult(int RequestCode, int ResultCode, Intent ResultIntent) {
        super.onActivityResult(RequestCode, ResultCode, ResultIntent);
        if (RequestCode == 1) {
            if (ResultCode == RESULT_OK) {
                Uri uri = ResultIntent.getData();
                // The picked contact Uri is queried for all columns, and only the first row is
                // read.
                Cursor cursor1 = getContentResolver().query(uri, null, null, null, null);
                if (cursor1.moveToFirst()) {
                    TempNameHolder = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    TempContactID = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts._ID));
                    String HasNumberHolder = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is "1" only when the contact has at least one number.
                    // Otherwise the number stays empty.
                    TempNumberHolder = "";
                    if (Integer.valueOf(HasNumberHolder) == 1) {
                        // Phone rows are found by CONTACT_ID, with the id written straight into
                        // the selection text.
                        Cursor cursor2 = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + TempContactID, null, null);
                        // With several numbers, each row overwrites TempNumberHolder, so the last
                        // number wins.
                        while (cursor2.moveToNext())
                        {
                            TempNumberHolder = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        cursor2.close();
                    }
                    TextView  txtviewcontact1 = findViewById(R.id.txtviewcontact1);
                    // Shows a label with the name, a label with the number, and the contact id on
                    // three lines, through Html.fromHtml.
                    txtviewcontact1.setText(Html.fromHtml("\u0627\u0645\u0627\u0646\u062a \u06af\u064a\u0631\u0646\u062f\u0647: "+TempNameHolder+"<BR>\u0634\u0645\u0627\u0631\u0647 \u062a\u0644\u0641\u0646: "+TempNumberHolder+"<Br>"+TempContactID));
                }
                cursor1.close();
            }
        }
    }

    /**
     * Replaces the j-th entry of the table with the ASCII digit j, for j from 0 to 9; an input
     * made of entries 1 then 2 becomes "12". Any other character is left as it is.
     */
    private String FPersianNumber2Eng(String vtext) {
        String vp = vtext;
        String[] persianNumbers = new String[]{"\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6", "\u06f7", "\u06f8", "\u06f9"};
        for (int j = 0; j < persianNumbers.length; j++)
            vp = vp.replace(persianNumbers[j], Integer.toString(j));
        return vp;

    }





}
