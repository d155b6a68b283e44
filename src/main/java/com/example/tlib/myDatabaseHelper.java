/*
 * Keeps the app's local SQLite store in one helper with seven tables: personal books, lends, a
 * single settings row, books downloaded from a server, messages, per-library URLs and tokens.
 * Callers write through ContentValues and read rows back as lists of strings whose index order is
 * fixed by each getter, so callers must index by position. Many tables carry an FSend flag that
 * writers set to 0 when data changes and other methods set to 1 once it is sent; FDel marks soft
 * deletes instead of removing rows. Getters that take a raw SQL fragment splice it into the query
 * text, so callers build those clauses.
 */
package com.example.tlib;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Each method opens the database through getWritableDatabase or getReadableDatabase on every call;
 * SQLiteOpenHelper caches the connection, so methods can be called in any order after
 * construction, and the first call triggers onCreate.
 */
public class myDatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name given to the helper; changing it makes the app open a new, empty database.
     */
    public static final String DB_NAME = "DigitalLibrary";
    /**
     * The table name constants are concatenated directly into SQL, so each must stay a plain
     * identifier; getLendsList hard-codes Lends and Books instead of using them, so renaming
     * either would break that query.
     */
    public static final String TBL_NAME = "Books";
    public static final String TBLLend_NAME = "Lends";
    public static final String TBLSet_NAME = "MySetting";

    public static final String TBLServerBook_NAME = "ServerBooks";

    public static final String TBLASK_NAME = "ASKs";

    /**
     * Maps a library code to an address, filled by finserURLs and read by FgetURL.
     */
    public static final String TBLURLs_NAME = "MyURLs";
    public static final String TBLToken_NAME = "MyTokens";

    /**
     * Schema version 1; raising it makes the helper call onUpgrade, which drops and recreates
     * every table.
     */
    public myDatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Runs only when the database file does not exist yet, creating all seven tables in one pass;
     * each has an auto-increment Id that the update and delete methods use as their key.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Books holds the user's own catalogue; FPubOK, FSend, FDel and FVoice are INTEGER columns
        // that insertData fills with strings, which SQLite's integer affinity stores as numbers
        // when they look numeric.
        db.execSQL(
                "CREATE TABLE " + TBL_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", FISBN TEXT " +
                        ", FTitle TEXT" +
                        ", FAuthor TEXT" +
                        ", FTranslator TEXT" +
                        ", FPub TEXT" +
                        ", FPubYear TEXT" +
                        ", FSubject TEXT" +
                        ", FLC TEXT" +
                        ", FPrice TEXT" +
                        ", FComment TEXT" +
                        ", FPubOK INTEGER" +
                        ", FSend INTEGER" +
                        ", FDel INTEGER" +
                        ", FVoice INTEGER" +
                        ")");

        //FSend : فرستاده شده، ٠ نه  و ١ بله



        db.execSQL(
                "CREATE TABLE " + TBLLend_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", BookId INTEGER " +
                        ", ContactId TEXT" +
                        ", ContactName TEXT" +
                        ", ContactNumber TEXT " +
                        ", FComment TEXT" +
                        ", FDate TEXT" +
                        ", FRetDate TEXT" +
                        ", FSend INTEGER" +
                        ", FRet INTEGER" +
                        ")");

        //FRet : ٠ = برگشت نداده ، ١ = بله برگشت داده




        //تنظیمات اپلیکیشن
        db.execSQL(
                "CREATE TABLE " + TBLSet_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", ServerId INTEGER " +
                        ", LibName TEXT" +
                        ", Family TEXT" +
                        ", FTel TEXT " +
                        ", FActiveCode TEXT" +
                        ", FType INTEGER" +
                        ", FSend INTEGER" +
                        ", FActive INTEGER" +
                        ", Token TEXT" +
                        ", FVer TEXT" +
                        ")");
        //FVer : ورژن
        //Token : توکن اپ کاربر
        //FActive : اگر اکتیو شده باشد یک



        //جدول کتاب های سرور
        db.execSQL(
                "CREATE TABLE " + TBLServerBook_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", FISBN TEXT " +
                        ", FTitle TEXT" +
                        ", FAuthor TEXT" +
                        ", FTranslator TEXT" +
                        ", FPub TEXT" +
                        ", FPubYear TEXT" +
                        ", FSubject TEXT" +
                        ", FLC TEXT" +
                        ", FPrice TEXT" +
                        ", FComment TEXT" +
                        ", FServerId INTEGER" + //کی سرور

                        //برای اینکه بدانیم از چه کتابخانه ای است:
                        ", FLibNameServer TEXT" + //نام کتابخونه سرور
                        ", FLibID INTEGER" + //کی سرور ای دی کتابخونه

                        ", FileSize TEXT" + //حجم انلودی

                        ", FDel INTEGER" +
                        ")");


        //پیغام ها
        db.execSQL(
                "CREATE TABLE " + TBLASK_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", FType INTEGER" +
                        ", FText TEXT" +
                        ", FSend INTEGER" +//فرستاده شده، ٠ نه و ١ بله
                        ", Fowner TEXT" +
                        ", FownerServerId INTEGER" +
                        ", LibraryCode TEXT" +
                        ", FServerId INTEGER" + //کی سرور
                        ", FDel INTEGER" +
                        ", PreUserServerId Integer" +
                        ", PreASKServerId Integer" +
                        ", FFile1 TEXT" + //فایل پیوست شده
                        ", FFile2 TEXT" +
                        ", FViewed Integer" + // آیا مشاهده کرده یا نه 0=نه 1=بله
                        ")");




        //URL ها
        db.execSQL(
                "CREATE TABLE " + TBLURLs_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", LibraryCode TEXT" +
                        ", FName TEXT" +
                        ", FUrl INTEGER" +
                        ")");

        //توکن ها
        db.execSQL(
                "CREATE TABLE " + TBLToken_NAME +
                        "(Id INTEGER PRIMARY KEY AutoIncrement " +
                        ", FToken TEXT" +
                        ", FUsed INTEGER" +
                        ")");




    }

    /**
     * Called when the constructor's version is higher than the stored one; every table is dropped,
     * so all local books, lends, settings and messages are lost before the empty schema is
     * rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" DROP TABLE IF EXISTS " + TBL_NAME);

        db.execSQL(" DROP TABLE IF EXISTS " + TBLLend_NAME);

        db.execSQL(" DROP TABLE IF EXISTS " + TBLSet_NAME);

        db.execSQL(" DROP TABLE IF EXISTS " + TBLServerBook_NAME);

        db.execSQL(" DROP TABLE IF EXISTS " + TBLASK_NAME);

        db.execSQL(" DROP TABLE IF EXISTS " + TBLURLs_NAME);

        db.execSQL(" DROP TABLE IF EXISTS " + TBLToken_NAME);
        // Must come after all the drops, or CREATE TABLE would fail on tables that still exist.
        onCreate(db);

    }


    /**
     * Adds one personal book; f1 to f10 map in order to FISBN, FTitle, FAuthor, FTranslator, FPub,
     * FPubYear, FSubject, FLC, FPrice and FComment, followed by the four flags. Returns the new
     * row Id, or -1 if SQLite rejects the insert.
     */
    public long insertData(String f1, String f2,
                           String f3, String f4, String f5, String f6, String f7,
                           String f8, String f9, String f10, String  fpubok, String fsend,
                           String fdel, String fvoice) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FISBN", f1);
        cv.put("FTitle", f2);
        cv.put("FAuthor", f3);
        cv.put("FTranslator", f4);
        cv.put("FPub", f5);
        cv.put("FPubYear", f6);
        cv.put("FSubject", f7);
        cv.put("FLC", f8);
        cv.put("FPrice", f9);
        cv.put("FComment", f10);
        cv.put("FPubOK", fpubok);
        cv.put("FSend", fsend);
        cv.put("FDel", fdel);
        cv.put("FVoice", fvoice);


        long result = db.insert(TBL_NAME, null, cv);
        return result;
    }

    /**
     * Soft delete: the row stays, with FDel set to 1 and FSend reset to 0 so the change reads as
     * not yet sent. Returns the number of rows changed, 0 when no row has that Id.
     */
    public long deleterec(String vid) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FDel", "1");
        // The key "id=?" matches the Id column because SQLite column names are case-insensitive.
        cv.put("FSend", "0");        long result = db.update(TBL_NAME, cv, "id=?", new String[]{vid});

        return result;
    }

    /**
     * Overwrites all fourteen data columns of one book, in insertData's order; a null argument
     * stores NULL rather than keeping the old value. Returns the count of updated rows, 0 for an
     * unknown Id.
     */
    public long updateData(String vid, String f1, String f2,
                           String f3, String f4, String f5, String f6, String f7,
                           String f8, String f9, String f10, String  fpubok,
                           String fsend, String fdel, String fvoice) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FISBN", f1);
        cv.put("FTitle", f2);
        cv.put("FAuthor", f3);
        cv.put("FTranslator", f4);
        cv.put("FPub", f5);
        cv.put("FPubYear", f6);
        cv.put("FSubject", f7);
        cv.put("FLC", f8);
        cv.put("FPrice", f9);
        cv.put("FComment", f10);
        cv.put("FPubOK", fpubok);
        cv.put("FSend", fsend);
        cv.put("FDel", fdel);
        cv.put("FVoice", fvoice);



        long result = db.update(TBL_NAME, cv, "id=?", new String[]{vid});

        return result;
    }

    /**
     * Marks a book as sent by setting FSend to 1. Any exception is swallowed, so the caller gets
     * no sign of failure and the row keeps its previous flag.
     */
    public void FBookSendserver(String vid) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("FSend", "1");
            long result = db.update(TBL_NAME, cv, "id=?", new String[]{vid});

        } catch (Exception e) {

        }
    }

    /**
     * Sets FVoice to 2 for one book; like FBookSendserver it hides any failure from the caller.
     */
    public void FSendVoice(String vid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("FVoice", "2");
            long result = db.update(TBL_NAME, cv, "id=?", new String[]{vid});
        } catch (Exception e) {  }
    }

    /**
     * vsql sits between the table name and ORDER BY, so it must be empty or a complete clause; for
     * example "Where FDel=0" gives "SELECT  * FROM Books Where FDel=0 Order By Id DESC". Newest
     * rows come first.
     */
    public ArrayList<ArrayList<String>> getBooks(String vsql) {
        String selectQuery = "SELECT  * FROM " + TBL_NAME + " " + vsql;
        selectQuery += " Order By Id DESC";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        ArrayList<ArrayList<String>> lstdata = new ArrayList<ArrayList<String>>();

        if (cursor.moveToFirst()) {
            do {
                // Each row is 15 strings: index 0 Id, 1 to 10 the text fields in insertData order,
                // then 11 FPubOK, 12 FSend, 13 FDel, 14 FVoice; NULL columns come back as null,
                // and integers as their text form.
                ArrayList<String> lstRow = new ArrayList<String>();
                lstRow.add(cursor.getString(cursor.getColumnIndex("Id")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FISBN")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FTitle")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FAuthor")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FTranslator")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPub")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPubYear")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FSubject")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FLC")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPrice")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FComment")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPubOK")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FSend")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FDel")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FVoice")));

                lstdata.add(lstRow);
            } while (cursor.moveToNext());
        }
        // The strings are copied out before the cursor closes, so the returned lists stay usable
        // afterwards.
        cursor.close();
        return lstdata;
    }


    /**
     * Records a new lend; f1 is the book's Id in Books, f2 to f6 the contact id, name, number,
     * comment and lend date. FRetDate stays NULL until fretlend runs. Returns the new row Id or
     * -1.
     */
    public long insertLendData(String f1, String f2,
                               String f3, String f4, String f5, String f6, String  fsend, String  fret) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("BookId", f1);
        cv.put("ContactId", f2);
        cv.put("ContactName", f3);
        cv.put("ContactNumber", f4);
        cv.put("FComment", f5);
        cv.put("FDate", f6);
        cv.put("FSend", fsend);
        cv.put("FRet", fret);
        long result = db.insert(TBLLend_NAME, null, cv);
        return result;
    }

    public ArrayList<ArrayList<String>> getLendsList(String vsql) {
        // The Where clause joins the two tables: only lends whose BookId matches an existing Books
        // row and whose FRet is 0 are listed, so returned loans drop out. The literal '0' equals a
        // stored 0 because the INTEGER column applies numeric affinity to it.
        String selectQuery="SELECT Lends.Id,ContactName,ContactNumber,FTitle,FAuthor,Lends.FComment,FDate  FROM Lends,Books Where FRet='0'  And Lends.BookId=Books.Id" ;
                // A non-empty vsql is added as an extra AND condition, so it must be a bare
                // condition without WHERE; names present in both tables, such as Id or FComment,
                // need a table prefix there.
                if (!"".equals(vsql))
            selectQuery += " AND " + vsql;
        // Order By 1 sorts on the first selected column, Lends.Id, so the latest lends come first.
        selectQuery += " Order By 1 DESC";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        ArrayList<ArrayList<String>> lstdata = new ArrayList<ArrayList<String>>();

        if (cursor.moveToFirst()) {
            do {
                // Seven strings per row: lend Id, contact name, contact number, book title,
                // author, lend comment and lend date. The result columns are named Id and FComment
                // without a table prefix, which is why getColumnIndex finds them.
                ArrayList<String> lstRow = new ArrayList<String>();
                lstRow.add(cursor.getString(cursor.getColumnIndex("Id")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("ContactName")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("ContactNumber")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FTitle")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FAuthor")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FComment")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FDate")));

                lstdata.add(lstRow);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lstdata;
    }

    /**
     * Closes a lend: FRet becomes 1 and FRetDate today's date as year-month-day, so getLendsList
     * and fisinlend no longer see it. Returns the number of rows updated.
     */
    public long fretlend(String vid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FRet", "1");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date now = new Date();
        String date1 = formatter.format(now);
        cv.put("FRetDate", date1);
        long result = db.update(TBLLend_NAME, cv, "id=?", new String[]{vid});
        return result;
    }


    /**
     * Counts open lends for one book; a result above 0 means the book is currently out, 0 means it
     * was returned or never lent.
     */
    public long fisinlend(String  vid) {
        SQLiteDatabase db = this.getReadableDatabase();
        long numRows = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + TBLLend_NAME + " Where BookId=? And FRet='0'", new String[]{String.valueOf(vid)});
        return numRows;
    }



    /**
     * Seeds the settings table with its default row: ServerId and every flag 0, empty contact
     * fields, FVer "4.0" and Token left NULL. Returns the new row Id when it inserts, or 0 when
     * the name check does not lead to an insert.
     */
    public long insertSetting()
    {
        //جدول نباید هیچ رکوردی داشته باشد

        long result=0;
        if(FgetBranchName() == "") {
            SQLiteDatabase db =this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ServerId", "0");
            cv.put("LibName", "کتابخانه شخصی من"); //در ابندا مقدار داده می شود
            cv.put("Family", "");
            cv.put("FTel", "");
            cv.put("FActiveCode", ""); //در ابتدا رکورد اینجا ایجاد و اکتیو کد ثبت نمی شود
            cv.put("FType", "0");
            cv.put("FSend", "0");
            cv.put("FActive", "0");
            cv.put("FVer", "4.0");
            result = db.insert(TBLSet_NAME, null, cv);
        }
        return  result;
    }

    /**
     * Reads LibName from every settings row and keeps the last one, returning "" when the table is
     * empty; a NULL name comes back as null. The settings getters below follow the same pattern
     * and assume one row.
     */
    public String FgetBranchName() {
        //تنظیمات برنامه
        String vLibName = "";
        String selectQuery = "SELECT LibName FROM " + TBLSet_NAME;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                vLibName = cursor.getString(cursor.getColumnIndex("LibName"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vLibName;
    }


    /**
     * Returns ServerId as text, "0" for the default row until FupdatesettingServerID stores
     * another value.
     */
    public String FgetBranchServerID() {
        String vLibName = "";
        String selectQuery = "SELECT ServerId FROM " + TBLSet_NAME;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                vLibName = cursor.getString(cursor.getColumnIndex("ServerId"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vLibName;
    }

    /**
     * Returns the settings FSend flag: "0" after insertSetting or Fupdatesetting, "1" after
     * FupdatesettingServerID.
     */
    public String FgetBranchIfSend() {
        String vLibName = "";
        String selectQuery = "SELECT FSend FROM " + TBLSet_NAME;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                vLibName = cursor.getString(cursor.getColumnIndex("FSend"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vLibName;
    }

    /**
     * Returns "1" once FsetBranchActive has run, otherwise "0" from the default row.
     */
    public String FgetBranchIfActive() {
        String vLibName = "";
        String selectQuery = "SELECT FActive FROM " + TBLSet_NAME;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                vLibName = cursor.getString(cursor.getColumnIndex("FActive"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vLibName;
    }
    /**
     * Returns the Token column; insertSetting never fills it, so it reads null until
     * FsetBranchActive stores one.
     */
    public String FgetToken() {
        String vToken = "";
        String selectQuery = "SELECT Token FROM " + TBLSet_NAME;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                vToken = cursor.getString(cursor.getColumnIndex("Token"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vToken;
    }

    /**
     * Unlike the other getters, any exception is caught and "" returned, so callers get a value
     * even when the query fails.
     */
    public String FgetVer() {
        String vVer = "";
        try {
            String selectQuery = "SELECT FVer FROM " + TBLSet_NAME;
            Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    vVer = cursor.getString(cursor.getColumnIndex("FVer"));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
        }
        return vVer;
    }

    /**
     * Sets FActive to 1 and stores the token, but only on the row with Id 1, which is the first
     * row insertSetting creates in a new table.
     */
    public void FsetBranchActive(String V_Token) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FActive", "1");
        cv.put("Token", V_Token);
        long rows =db.update(TBLSet_NAME,cv,"Id=1",null);
    }


    /**
     * Stores a server id on every settings row and sets FSend to 1; an empty or "0" id is ignored
     * and 0 returned, so this call never resets a stored id to blank or 0. Otherwise returns rows
     * updated.
     */
    public long FupdatesettingServerID(String vServerID) {
        long result=0;
        if(!"".equals(vServerID) && !"0".equals(vServerID)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ServerId", vServerID);
            cv.put("FSend", "1");
            result = db.update(TBLSet_NAME, cv, null, null);
        }
        return result;
    }



    /**
     * Rewrites the user-editable fields on every settings row and resets FSend to 0, so
     * FgetBranchIfSend reports "0" again until FupdatesettingServerID runs. Returns rows updated.
     */
    public long Fupdatesetting(String vLibName, String vFamily, String vTel, String vActivationCode, String vFType) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("LibName", vLibName);
        cv.put("Family", vFamily);
        cv.put("FTel", vTel);
        cv.put("FActiveCode", vActivationCode);
        cv.put("FType", vFType);
        cv.put("FSend", "0");

        return db.update(TBLSet_NAME, cv, null, null);
    }
    /**
     * Flattens every settings row into one list, nine entries per row: Id, ServerId, LibName,
     * Family, FTel, FActiveCode, FType, FSend, FActive; Token and FVer are not included. With one
     * row, index 2 is the library name; an empty table gives an empty list.
     */
    public ArrayList<String>  FFetchSettings() {
        String selectQuery = "SELECT  * FROM " + TBLSet_NAME ;
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        ArrayList<String> lstRow = new ArrayList<String>();
        if (cursor.moveToFirst()) {

            do {
                lstRow.add(cursor.getString(cursor.getColumnIndex("Id")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("ServerId")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("LibName")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("Family")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FTel")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FActiveCode")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FType")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FSend")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FActive")));
                 } while (cursor.moveToNext());
        }
        cursor.close();

        return lstRow;
    }




    /**
     * Stores one book received from a server; the first ten parameters follow insertData's order,
     * then the server-side id, library name, library id and file size. FDel is left NULL. Returns
     * the new row Id or -1.
     */
    public long insertDataServerBooks(String f1, String f2,
                                      String f3, String f4, String f5, String f6, String f7,
                                      String f8, String f9, String f10,String  fServerId,
                                      String  fLibNameServer,String fLibID, String fileSize) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FISBN", f1);
        cv.put("FTitle", f2);
        cv.put("FAuthor", f3);
        cv.put("FTranslator", f4);
        cv.put("FPub", f5);
        cv.put("FPubYear", f6);
        cv.put("FSubject", f7);
        cv.put("FLC", f8);
        cv.put("FPrice", f9);
        cv.put("FComment", f10);
        cv.put("FServerId", fServerId);
        cv.put("FLibNameServer", fLibNameServer);
        cv.put("FLibID", fLibID);
        cv.put("FileSize", fileSize);
        long result = db.insert(TBLServerBook_NAME, null, cv);
        // Runs after the insert so that every stored book with the same FLibID, including the one
        // just added, carries the latest library name.
        fUpdateLibNameServer(fLibID,fLibNameServer);
        return result;
    }

    /**
     * Updates FLibNameServer on all ServerBooks rows matching the library id; rows of other
     * libraries are untouched.
     */
    public void fUpdateLibNameServer(String vfLibID, String vFLibNameServer) {
        SQLiteDatabase db =this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FLibNameServer", vFLibNameServer);
        long rows =db.update(TBLServerBook_NAME,cv,"FLibID=?",new String[]{vfLibID});

    }

    /**
     * vsql is appended straight after the table name with no space, so it must be empty or begin
     * with a space, as in " Where FLibID=3".
     */
    public ArrayList<ArrayList<String>> FFetchServerBooks(String vsql) {
        String selectQuery = "SELECT  * FROM " + TBLServerBook_NAME ;
        selectQuery += vsql;
        selectQuery += " Order By Id DESC";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        ArrayList<ArrayList<String>> lstdata = new ArrayList<ArrayList<String>>();

        if (cursor.moveToFirst()) {
            do {
                // Each row has 15 strings: Id, the ten book text fields, FServerId,
                // FLibNameServer, FLibID and FileSize.
                ArrayList<String> lstRow = new ArrayList<String>();
                lstRow.add(cursor.getString(cursor.getColumnIndex("Id")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FISBN")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FTitle")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FAuthor")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FTranslator")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPub")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPubYear")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FSubject")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FLC")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FPrice")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FComment")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FServerId")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FLibNameServer")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FLibID")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FileSize")));
                lstdata.add(lstRow);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lstdata;
    }

    /**
     * Returns the row count, so 0 means the table is empty.
     */
    public long fisEmptyServerBooks() {
        long numRows = DatabaseUtils.longForQuery(this.getReadableDatabase(), "SELECT COUNT(*) FROM " + TBLServerBook_NAME, null);
        return numRows;
    }

    /**
     * Returns the highest FServerId stored; the column is INTEGER, so the maximum is numeric.
     */
    public long fMaxServerBookID() {
        SQLiteDatabase db = this.getReadableDatabase();
        String vSql="SELECT Max(FServerId) FROM " + TBLServerBook_NAME;
        long numRows = DatabaseUtils.longForQuery(db,vSql, null);
        return numRows;
    }


    /**
     * Adds a message with FSend and FDel forced to "0", so it counts as unsent and visible;
     * V_Viewed fills FViewed, which FASKViewedCount counts when 0. FFile1 and FFile2 stay NULL.
     */
    public long insertask(String ftype, String ftext,
                          String fowner,String fownerserverID, String vLibraryCode, String vFServerId,
                          String V_PreUserServerId,String V_PreASKServerId,String V_Viewed) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FType",ftype);
        cv.put("FText",ftext);
        cv.put("FSend","0");
        cv.put("Fowner",fowner);
        cv.put("FownerServerId",fownerserverID);
        cv.put("LibraryCode",vLibraryCode);
        cv.put("FServerId",vFServerId);
        cv.put("FDel","0");
        cv.put("PreUserServerId",V_PreUserServerId);
        cv.put("PreASKServerId",V_PreASKServerId);
        cv.put("FViewed",V_Viewed);

        long result = db.insert(TBLASK_NAME, null, cv);
        return result;
    }

    /**
     * With an empty V_ID, lists the non-deleted messages of one library code, newest first; a
     * non-empty V_ID instead fetches that single row by Id, with no library or FDel filter.
     */
    public ArrayList<ArrayList<String>> getAsks(String V_LibraryCode ,String V_ID) {


        String selectQuery = "SELECT  * FROM " + TBLASK_NAME + " Where LibraryCode=? AND FDel=0 Order By Id DESC";
        String[] selectionArgs = new String[]{String.valueOf(V_LibraryCode)};

        if(V_ID.length()>0) { //دریافت یک سوال خاص
            selectQuery = "SELECT  * FROM " + TBLASK_NAME + " Where Id=?";
            selectionArgs = new String[]{V_ID};
        }

        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, selectionArgs);
        ArrayList<ArrayList<String>> lstdata = new ArrayList<ArrayList<String>>();
        if (cursor.moveToFirst()) {
            do {
                // Nine strings per row: Id, FType, FText, FSend, Fowner, FownerServerId,
                // LibraryCode, FServerId and FViewed.
                ArrayList<String> lstRow = new ArrayList<String>();
                lstRow.add(cursor.getString(cursor.getColumnIndex("Id")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FType")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FText")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FSend")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("Fowner")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FownerServerId")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("LibraryCode")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FServerId")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FViewed")));

                lstdata.add(lstRow);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lstdata;
    }

    //سوالاتی که هنوز برای سمت سرور ارسال نشده
    public ArrayList<ArrayList<String>> getAsks4Send() {
        // Only unsent messages of type 6 or 8 are queued, oldest first, so they are returned in
        // creation order.
        String selectQuery = "SELECT  * FROM " + TBLASK_NAME + " Where FSend=0 AND (FType=6 OR FType=8) Order By Id ASC";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);
        ArrayList<ArrayList<String>> lstdata = new ArrayList<ArrayList<String>>();
        if (cursor.moveToFirst()) {
            do {
                // The row layout differs from getAsks: index 7 is PreUserServerId and index 8
                // PreASKServerId, with no FServerId or FViewed.
                ArrayList<String> lstRow = new ArrayList<String>();
                lstRow.add(cursor.getString(cursor.getColumnIndex("Id")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FType")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FText")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FSend")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("Fowner")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("FownerServerId")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("LibraryCode")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("PreUserServerId")));
                lstRow.add(cursor.getString(cursor.getColumnIndex("PreASKServerId")));
                lstdata.add(lstRow);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lstdata;
    }


    /**
     * Marks a message sent (FSend 1), which removes it from getAsks4Send; failures are swallowed.
     */
    public void FASKSendserver(String vid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("FSend", "1");
            long result = db.update(TBLASK_NAME, cv, "id=?", new String[]{vid});
        } catch (Exception e) {
        }
    }


    /**
     * Soft delete: FDel 1 hides the message from getAsks' list query, though fetching it by Id
     * still returns it.
     */
    public void FASKSDel(String vid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("FDel", "1");
            long result = db.update(TBLASK_NAME, cv, "id=?", new String[]{vid});
        } catch (Exception e) {
        }
    }

    /**
     * Sets FViewed to 1, lowering FASKViewedCount by one if it was 0.
     */
    public void FASKViewed(String vid) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("FViewed", "1");
            long result = db.update(TBLASK_NAME, cv, "id=?", new String[]{vid});
        } catch (Exception e) {
        }
    }

        /**
         * Counts unviewed messages across every library code, soft-deleted ones included; rows
         * with NULL FViewed are not counted, because NULL=0 is not true in SQL.
         */
        public long FASKViewedCount() {
        long numRows = DatabaseUtils.longForQuery(this.getReadableDatabase(), "SELECT COUNT(*) FROM " + TBLASK_NAME+ " Where FViewed=0", null);
        return numRows;
    }



    /**
     * Highest FServerId among messages, compared numerically since the column is INTEGER.
     */
    public long fMaxASKID() {
        long numRows = DatabaseUtils.longForQuery(this.getReadableDatabase(), "SELECT Max(FServerId) FROM " + TBLASK_NAME, null);
        return numRows;
    }




    /**
     * An empty where clause makes SQLiteDatabase.delete remove every row; the return value is the
     * number removed.
     */
    public long fdeleteURLs() {
        SQLiteDatabase db =this.getWritableDatabase();
        return db.delete(TBLURLs_NAME,"",null);
    }

    /**
     * Total number of stored URL rows, across all library codes.
     */
    public long fURLCount() {
        long numRows = DatabaseUtils.longForQuery(this.getReadableDatabase(), "SELECT Count(*) FROM " + TBLURLs_NAME, null);
        return numRows;
    }

    /**
     * Adds a URL row; several rows may share a library code, and FgetURL then returns the last one
     * the cursor yields. Returns the new row Id or -1.
     */
    public long finserURLs(String FName, String LibraryCode,String FURL) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FName", FName);
        cv.put("LibraryCode", LibraryCode);
        cv.put("FUrl", FURL);

        long result = db.insert(TBLURLs_NAME, null, cv);
        return result;
    }


    /**
     * Returns FUrl for a library code, "" when no row matches; with duplicate codes the last row
     * read wins.
     */
    public String FgetURL(String VLibraryCode) {
        String vFUrl = "";
        String selectQuery = "SELECT FUrl FROM " + TBLURLs_NAME + " Where LibraryCode=?";
        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(VLibraryCode)});
        if (cursor.moveToFirst()) {
            do {
                vFUrl = cursor.getString(cursor.getColumnIndex("FUrl"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vFUrl;
    }



}
