/*
 * Stores saved trading accounts in the SQLite table account_details of the database Forex. An
 * account is identified by four columns, user, pswd, acntType and LICESENSE_DETAIL, and carries
 * two extra text fields. insertAccount adds rows. accountExists, deleteAccount, updateAccount and
 * queryColumn match rows on all four values, and getAllAccounts reads every row as an AccountInfo.
 * loadSavedAccount copies the first row into LoginPrefs, and queryColumn falls back to that row
 * when its own match fails, so reading a column can change the stored login.
 */
package app.nscript.forex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.nscript.forex.account.AccountInfo;
import app.nscript.forex.account.LoginPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class AccountDatabase extends SQLiteOpenHelper {


    public AccountDatabase(Context context) {
        // Version 1; onUpgrade does nothing, so raising the version number would leave the
        // existing table unchanged.
        super(context, "Forex", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when a row is inserted without one;
        // no other column is unique.
        sqLiteDatabase.execSQL("CREATE TABLE account_details (id INTEGER PRIMARY KEY,user text,pswd text,acntType text,jsExtra text," +
                "JSACNT_JSEXTRA_CONVERTED text,LICESENSE_DETAIL text)");
    }



    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Adds a row with no duplicate check: inserting the same four identity values twice stores two
     * rows, so callers can use accountExists first.
     */
    public void insertAccount(String user,String pswd,String acntType,String jsExtra,
                              String JSACNT_JSEXTRA_CONVERTED,String LICESENSE_DETAIL)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("user",user);
        contentValues.put("pswd",pswd);
        contentValues.put("acntType",acntType);
        contentValues.put("jsExtra",jsExtra);
        contentValues.put("JSACNT_JSEXTRA_CONVERTED",JSACNT_JSEXTRA_CONVERTED);
        contentValues.put("LICESENSE_DETAIL",LICESENSE_DETAIL);
        db.insert("account_details",null,contentValues);
        db.close();

    }

    /**
     * On an empty table it returns false and leaves LoginPrefs unchanged. Otherwise it copies
     * user, pswd, acntType and LICESENSE_DETAIL from the first row the unordered query returns
     * into LoginPrefs and returns true; the jsExtra columns are not copied.
     */
    public boolean loadSavedAccount(Context context)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select * from account_details",new String[]{});
        cursor.moveToFirst();
        boolean found=false;
        if(cursor.getCount()>0) {
            LoginPrefs.setLogin(context, cursor.getString(cursor.getColumnIndex("user")));
            LoginPrefs.setLoginPasswd(context, cursor.getString(cursor.getColumnIndex("pswd")));
            LoginPrefs.setAccntType(context, cursor.getString(cursor.getColumnIndex("acntType")));
            LoginPrefs.setLoginLicense(context, cursor.getString(cursor.getColumnIndex("LICESENSE_DETAIL")));
            found = true;
        }
        cursor.close();
        db.close();
        return found;
    }

    /**
     * String.valueOf turns a null argument into the text null, so it matches only rows whose
     * column holds that text; every row matching all four values is removed.
     */
    public void deleteAccount(String user,String pswd,String acntType,String LICESENSE_DETAIL)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("Delete from account_details where user=? and pswd=? and acntType=? and LICESENSE_DETAIL=?",
                new Object[]{String.valueOf(user), String.valueOf(pswd), String.valueOf(acntType), String.valueOf(LICESENSE_DETAIL)});
        db.close();
    }


    /**
     * Returns the named column of the first row matching all four values; column must name a
     * column of account_details. On a miss it reloads LoginPrefs from the first saved row and
     * looks that account up once more. Example: the table holds only account A and the lookup is
     * for B, so LoginPrefs becomes A, the retry finds A and returns A's value. An empty table
     * gives the empty string.
     */
    public String queryColumn(Context context,String user, String pswd,String acntType, String LICESENSE_DETAIL, String column) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from account_details where user=? and pswd=? and acntType=? and LICESENSE_DETAIL=?",
                new String[]{String.valueOf(user), String.valueOf(pswd), String.valueOf(acntType), String.valueOf(LICESENSE_DETAIL)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            String returnVal=cursor.getString(cursor.getColumnIndex(column));
            cursor.close();
            db.close();
            return returnVal;
        }
        cursor.close();
        db.close();
        // retry with the first saved account, unless it is the one that just missed (a null field never matches)
        if(loadSavedAccount(context) && !Arrays.asList(String.valueOf(user), String.valueOf(pswd), String.valueOf(acntType), String.valueOf(LICESENSE_DETAIL))
                .equals(Arrays.asList(LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context), LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context))))
            return queryColumn(context,LoginPrefs.getLogin(context), LoginPrefs.getLoginPasswd(context),
                    LoginPrefs.getAccntType(context), LoginPrefs.getLoginLicense(context), column);
        else
            return "";
    }

    /**
     * Builds one AccountInfo per row, passing the columns in constructor order user, pswd,
     * acntType, jsExtra, JSACNT_JSEXTRA_CONVERTED, LICESENSE_DETAIL, and keeps the object that
     * loadCached(context) returns.
     */
    public ArrayList<AccountInfo> getAllAccounts(Context context)
    {
        ArrayList<AccountInfo> accounts=new ArrayList<>();
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("Select * from account_details",new String[]{});
        cursor.moveToFirst();
        int USER_COL_INDEX=cursor.getColumnIndex("user");
        int PSWD_COL_INDEX=cursor.getColumnIndex("pswd");
        int JSEXTRA_COL_INDEX=cursor.getColumnIndex("jsExtra");
        int JSEXTRA_CONVERTED_COL_INDEX=cursor.getColumnIndex("JSACNT_JSEXTRA_CONVERTED");
        int LICENSE_COL_INDEX=cursor.getColumnIndex("LICESENSE_DETAIL");
        int ACCNT_TYPE_COL_INDEX=cursor.getColumnIndex("acntType");
        // The count check keeps the do-while from reading an empty cursor; with no rows the list
        // stays empty.
        if(cursor.getCount()>0)
        {
            do{
                accounts.add(new AccountInfo(
                        cursor.getString(USER_COL_INDEX),
                        cursor.getString(PSWD_COL_INDEX),
                        cursor.getString(ACCNT_TYPE_COL_INDEX),
                        cursor.getString(JSEXTRA_COL_INDEX),
                        cursor.getString(JSEXTRA_CONVERTED_COL_INDEX),
                        cursor.getString(LICENSE_COL_INDEX)).loadCached(context));
            }while(cursor.moveToNext());
        }
        cursor.close();
        return accounts;
    }

    /**
     * Counts rows from the cursor without building any AccountInfo objects.
     */
    public int getAccountCount()
    {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("Select * from account_details",new String[]{});
        int count=cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Builds the full list, running loadCached for every account, only to test whether it is
     * empty.
     */
    public boolean isAccountsEmpty(Context context)
    {
        return getAllAccounts(context).size()==0;
    }

    /**
     * True when at least one row matches all four values, with the same String.valueOf handling of
     * null as deleteAccount.
     */
    public boolean accountExists(String user,String pswd,String acntType,String LICESENSE_DETAIL)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor cursor=db.rawQuery("select * from account_details where user=? and pswd=? and acntType=? and LICESENSE_DETAIL=?",
                new String[]{String.valueOf(user), String.valueOf(pswd), String.valueOf(acntType), String.valueOf(LICESENSE_DETAIL)});
        boolean exists=cursor.getCount()>0;
        cursor.close();
        return exists;
    }


    /**
     * Changes only jsExtra and JSACNT_JSEXTRA_CONVERTED on every row matching the four identity
     * values; with no match nothing is written and no row is added.
     */
    public void updateAccount(String user, String pswd, String acntType, String jsExtra, String JSACNT_JSEXTRA_CONVERTED, String LICESENSE_DETAIL) {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("jsExtra",jsExtra);
        contentValues.put("JSACNT_JSEXTRA_CONVERTED",JSACNT_JSEXTRA_CONVERTED);
        db.update("account_details",contentValues,"user=? and pswd=? and acntType=? and LICESENSE_DETAIL=?",
                new String[]{String.valueOf(user), String.valueOf(pswd), String.valueOf(acntType), String.valueOf(LICESENSE_DETAIL)});
        db.close();
    }
}
