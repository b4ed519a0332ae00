/*
 * Keeps the app's local storage behind one static gateway: a SQLite database and a private
 * SharedPreferences store, both opened through the application context when the class first loads.
 * Questions, users, grades and areas are written by copying entity fields into ContentValues,
 * keyed by the positional column names in DatabaseHelper. Reads go through query, a raw SQL call
 * on the shared writable handle, and rows are mapped back into entities by column name. Each write
 * method is static synchronized, so writes queue on the class lock; the read-and-map helpers take
 * no lock. destroySQLite closes the handles, and nothing here reopens them.
 */
package com.hp.phone.answer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.hp.phone.answer.MyApplication;
import com.hp.phone.answer.entity.Area;
import com.hp.phone.answer.entity.Nianji;
import com.hp.phone.answer.entity.User;
import com.hp.phone.answer.entity.Wenti;
import com.hp.phone.answer.entity.WentiAndDaan;

import java.util.ArrayList;

public class DatabaseSQLite {

    /**
     * Passed to the helper together with schema version 1.
     */
    private static final String DB_Name = "MyAnswer";
    private static final String SP_Name = "MySP";
    /**
     * Built during class initialization, so MyApplication.getInstance() must already return the
     * running application before any member of this class is touched; a null there makes
     * initialization throw, and the class stays unusable.
     */
    private static DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getInstance()
            .getApplicationContext(), DB_Name, 1);
    /**
     * Public so other classes can read and write settings directly; MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    public static SharedPreferences sharedPreferences = MyApplication
            .getInstance().getApplicationContext()
            .getSharedPreferences(SP_Name, Context.MODE_PRIVATE);
    /**
     * Opened eagerly on whichever thread first loads the class. Every read and write below,
     * including query, runs on this handle.
     */
    private static SQLiteDatabase sqliteDatabaseWritable = dbHelper
            .getWritableDatabase();
    /**
     * Nothing here queries this handle; it is only closed again in destroySQLite.
     */
    private static SQLiteDatabase sqliteDatabaseReadable = dbHelper
            .getReadableDatabase();

    /**
     * Changes only Wenti_colums[29], the collect flag (the callers pass IsCollect), for the matching
     * GUID_ID. The int row count from update is returned widened to long, 0 when no row matches.
     */
    public synchronized static long updateTABLE_WENTI_IsCollect(String GUID_ID, int
            IsCollect) {
        // The id is bound to the ? placeholder rather than spliced into the SQL, so quotes inside
        // an id cannot change the statement.
        String whereClause = "GUID_ID=?";
        String[] whereArgs = {GUID_ID};
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.Wenti_colums[29], IsCollect);
        return sqliteDatabaseWritable.update(DatabaseHelper.TABLE_WENTI,
                values, whereClause, whereArgs);
    }

    /**
     * Rewrites all 30 values, indexes 0 to 29, of the question row whose GUID_ID matches. It
     * returns the number of rows changed, or 0 for an unknown id, in which case nothing is
     * inserted. The value list must match insertTABLE_WENTI index for index, because both rely on
     * the order of DatabaseHelper.Wenti_colums.
     */
    public synchronized static int updateTABLE_WENTI(Wenti wenti) {

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.Wenti_colums[0], wenti.GUID_ID);
        values.put(DatabaseHelper.Wenti_colums[1], wenti.XUEKE);
        values.put(DatabaseHelper.Wenti_colums[2], wenti.XUEKEID);
        values.put(DatabaseHelper.Wenti_colums[3], wenti.NIANJI);
        values.put(DatabaseHelper.Wenti_colums[4], wenti.NIANJIID);
        values.put(DatabaseHelper.Wenti_colums[5], wenti.SHENG);
        values.put(DatabaseHelper.Wenti_colums[6], wenti.SHENGNAME);
        values.put(DatabaseHelper.Wenti_colums[7], wenti.CITY);
        values.put(DatabaseHelper.Wenti_colums[8], wenti.CITYNAME);
        values.put(DatabaseHelper.Wenti_colums[9], wenti.TIWENREN);
        values.put(DatabaseHelper.Wenti_colums[10], wenti.SHIJIAN);
        values.put(DatabaseHelper.Wenti_colums[11], wenti.BIAOTI);
        values.put(DatabaseHelper.Wenti_colums[12], wenti.WENTICON);
        values.put(DatabaseHelper.Wenti_colums[13], wenti.TUPIANURL);
        values.put(DatabaseHelper.Wenti_colums[14], wenti.YUYINURL);
        values.put(DatabaseHelper.Wenti_colums[15], wenti.D_BIAOTI);
        values.put(DatabaseHelper.Wenti_colums[16], wenti.D_TUPIANURL);
        values.put(DatabaseHelper.Wenti_colums[17], wenti.D_YUYINURL);
        values.put(DatabaseHelper.Wenti_colums[18], wenti.D_VIDEOURL);
        values.put(DatabaseHelper.Wenti_colums[19], wenti.D_DAANCON);
        values.put(DatabaseHelper.Wenti_colums[20], wenti.D_CONTENTS);
        values.put(DatabaseHelper.Wenti_colums[21], wenti.D_JTSHIJIAN);
        values.put(DatabaseHelper.Wenti_colums[22], wenti.D_SHIJIAN);
        values.put(DatabaseHelper.Wenti_colums[23], wenti.D_ZHISHIDIAN);
        values.put(DatabaseHelper.Wenti_colums[24], wenti.STATE);
        values.put(DatabaseHelper.Wenti_colums[25], wenti.JINGCAI);
        values.put(DatabaseHelper.Wenti_colums[26], wenti.D_PINGJIA);
        // Index 27 does not come from the Wenti but from the user currently held by MyApplication,
        // so the row is stamped with the login of whoever saves it. If that user is null, this
        // throws NullPointerException.
        values.put(DatabaseHelper.Wenti_colums[27], MyApplication.getInstance
                ().user.LOGINID);
        values.put(DatabaseHelper.Wenti_colums[28], wenti
                .QuestionType);
        values.put(DatabaseHelper.Wenti_colums[29], wenti
                .IsCollect);
        String whereClause = "GUID_ID=?";
        String[] whereArgs = {wenti.GUID_ID};
        return sqliteDatabaseWritable.update(DatabaseHelper.TABLE_WENTI,
                values, whereClause, whereArgs);
    }

    /**
     * Returns the number of question rows removed, 0 when the id matches none.
     */
    public synchronized static int delTABLE_WENTI(String GUID_ID) {
        String whereClause = "GUID_ID=?";
        String[] whereArgs = {GUID_ID};
        return sqliteDatabaseWritable.delete(DatabaseHelper.TABLE_WENTI,
                whereClause, whereArgs);
    }

    /**
     * Adds a question row with the same 30 values as updateTABLE_WENTI. The row id, or -1 on
     * failure, that insert returns is dropped, so the caller gets no result either way.
     */
    public synchronized static void insertTABLE_WENTI(Wenti wenti) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.Wenti_colums[0], wenti.GUID_ID);
        values.put(DatabaseHelper.Wenti_colums[1], wenti.XUEKE);
        values.put(DatabaseHelper.Wenti_colums[2], wenti.XUEKEID);
        values.put(DatabaseHelper.Wenti_colums[3], wenti.NIANJI);
        values.put(DatabaseHelper.Wenti_colums[4], wenti.NIANJIID);
        values.put(DatabaseHelper.Wenti_colums[5], wenti.SHENG);
        values.put(DatabaseHelper.Wenti_colums[6], wenti.SHENGNAME);
        values.put(DatabaseHelper.Wenti_colums[7], wenti.CITY);
        values.put(DatabaseHelper.Wenti_colums[8], wenti.CITYNAME);
        values.put(DatabaseHelper.Wenti_colums[9], wenti.TIWENREN);
        values.put(DatabaseHelper.Wenti_colums[10], wenti.SHIJIAN);
        values.put(DatabaseHelper.Wenti_colums[11], wenti.BIAOTI);
        values.put(DatabaseHelper.Wenti_colums[12], wenti.WENTICON);
        values.put(DatabaseHelper.Wenti_colums[13], wenti.TUPIANURL);
        values.put(DatabaseHelper.Wenti_colums[14], wenti.YUYINURL);
        values.put(DatabaseHelper.Wenti_colums[15], wenti.D_BIAOTI);
        values.put(DatabaseHelper.Wenti_colums[16], wenti.D_TUPIANURL);
        values.put(DatabaseHelper.Wenti_colums[17], wenti.D_YUYINURL);
        values.put(DatabaseHelper.Wenti_colums[18], wenti.D_VIDEOURL);
        values.put(DatabaseHelper.Wenti_colums[19], wenti.D_DAANCON);
        values.put(DatabaseHelper.Wenti_colums[20], wenti.D_CONTENTS);
        values.put(DatabaseHelper.Wenti_colums[21], wenti.D_JTSHIJIAN);
        values.put(DatabaseHelper.Wenti_colums[22], wenti.D_SHIJIAN);
        values.put(DatabaseHelper.Wenti_colums[23], wenti.D_ZHISHIDIAN);
        values.put(DatabaseHelper.Wenti_colums[24], wenti.STATE);
        values.put(DatabaseHelper.Wenti_colums[25], wenti.JINGCAI);
        values.put(DatabaseHelper.Wenti_colums[26], wenti.D_PINGJIA);
        // Stamped with the current login, as in updateTABLE_WENTI.
        values.put(DatabaseHelper.Wenti_colums[27], MyApplication.getInstance
                ().user.LOGINID);
        values.put(DatabaseHelper.Wenti_colums[28], wenti
                .QuestionType);
        values.put(DatabaseHelper.Wenti_colums[29], wenti
                .IsCollect);
        sqliteDatabaseWritable.insert(DatabaseHelper.TABLE_WENTI,
                null, values);
    }

    // 判断省表是数量

    public synchronized static int getShengCount() {
        // Counts the rows instead of reading them: getCount on all area rows whose Area_colums[2]
        // flag equals 1. That is what insertTABLE_AREA stores for ISFIRST "1", because a Boolean
        // true is saved as 1.
        Cursor cursor = sqliteDatabaseWritable
                .rawQuery("select * from " + "TABLE_AREA" + " where "
                        + DatabaseHelper.Area_colums[2] + "= 1", null);
        int nCount = cursor.getCount();
        cursor.close();
        return nCount;
    }

    /**
     * Same counting pattern on grade rows, for those whose Grade_colums[2] flag is 1 (ISFIRST "1"
     * at insert time).
     */
    public synchronized static int getnianjiCount() {
        Cursor cursor = sqliteDatabaseWritable
                .rawQuery("select * from " + "TABLE_GRADE" + " where "
                        + DatabaseHelper.Grade_colums[2] + "= 1", null);
        int nCount = cursor.getCount();
        cursor.close();
        return nCount;
    }

    /**
     * The complement of getnianjiCount: grade rows whose flag was stored as 0 (ISFIRST "0"). Rows
     * whose flag was never set match neither count.
     */
    public synchronized static int getxuekeCount() {
        Cursor cursor = sqliteDatabaseWritable
                .rawQuery("select * from " + "TABLE_GRADE" + " where "
                        + DatabaseHelper.Grade_colums[2] + "= 0", null);
        int nCount = cursor.getCount();
        cursor.close();
        return nCount;
    }

    // 判断市表是数量
    public synchronized static int getCityCount() {
        Cursor cursor = sqliteDatabaseWritable
                .rawQuery("select * from " + "TABLE_AREA" + " where "
                        + DatabaseHelper.Area_colums[2] + "= 0", null);
        // Moving the cursor has no effect on getCount; an empty result still yields 0.
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Inserts each Nianji in list order, with no transaction around the loop. It then returns the
     * rowid of the last insert on this connection, or 0 when the follow-up query yields no row.
     */
    public synchronized static int insertTABLE_GRADE(ArrayList<Nianji>
                                                             NianjiList) {
        Nianji nianji;
        for (int i = 0; i < NianjiList.size(); i++) {
            nianji = NianjiList.get(i);
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.Grade_colums[0], nianji.GUID_ID);
            values.put(DatabaseHelper.Grade_colums[1], nianji.NIANJINAME);
            // Only the exact strings "0" and "1" set the flag. Any other value leaves the column
            // out of the insert, so it takes the table default. A null ISFIRST throws
            // NullPointerException, and the rows already inserted stay in the table.
            if (nianji.ISFIRST.equals("0")) {
                values.put(DatabaseHelper.Grade_colums[2], false);
            } else if (nianji.ISFIRST.equals("1")) {
                values.put(DatabaseHelper.Grade_colums[2], true);
            }
            values.put(DatabaseHelper.Grade_colums[3], nianji.FIRSTCODE);
            values.put(DatabaseHelper.Grade_colums[4], nianji.STATE);
            sqliteDatabaseWritable.insert(DatabaseHelper.TABLE_GRADE, null,
                    values);
        }
        // last_insert_rowid() is evaluated once per row of TABLE_GRADE, so the result has as many
        // rows as the table, each holding the same value; naming the table ensures there is at
        // least one row once something is stored. Example: three grades inserted into an empty
        // table get rowids 1, 2 and 3, the query returns three rows of 3, and 3 is returned.
        Cursor cursor = sqliteDatabaseWritable.rawQuery("select last_insert_rowid() from TABLE_GRADE", null);
        int rowid = 0;
        if (cursor != null && cursor.moveToFirst()) {

            // Only the first row is read, since every row carries the same value.
            rowid = cursor.getInt(0);

        }
        cursor.close();
        return rowid;
    }

    /**
     * Same loop-then-last_insert_rowid pattern as insertTABLE_GRADE, with four values per row
     * because Area has no STATE.
     */
    public synchronized static int insertTABLE_AREA(ArrayList<Area> AreaList) {
        Area area;

        for (int i = 0; i < AreaList.size(); i++) {
            area = AreaList.get(i);
            ContentValues values = new ContentValues();
            values.put(DatabaseHelper.Area_colums[0], area.GUID_ID);
            values.put(DatabaseHelper.Area_colums[1], area.ARENAME);
            // Same mapping as for grades: "1" becomes true, "0" becomes false, and any other
            // string leaves the column unset. A null ISFIRST throws NullPointerException partway
            // through the list.
            if (area.ISFIRST.equals("1")) {
                values.put(DatabaseHelper.Area_colums[2], true);
            } else if (area.ISFIRST.equals("0")) {
                values.put(DatabaseHelper.Area_colums[2], false);
            }
            values.put(DatabaseHelper.Area_colums[3], area.FIRSTCODE);
            sqliteDatabaseWritable.insert(DatabaseHelper.TABLE_AREA, null,
                    values);
        }
        Cursor cursor = sqliteDatabaseWritable.rawQuery("select last_insert_rowid() from TABLE_AREA", null);
        // Logging only. The row count equals the number of rows in TABLE_AREA, so it is 0 only
        // when the table is empty.
        if (cursor.getCount() == 0) {
            Log.i("TAG", "没有拿到last_insert_rowid()");
        } else {
            Log.i("TAG", "l列数为:" + cursor.getColumnCount());
        }
        // moveToFirst returns false on an empty result, which makes the method return 0 without
        // reading a column.
        int rowid = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        Log.i("TAG", "l列数为:" + rowid);
        cursor.close();
        return rowid;
    }

    /**
     * Writes 25 values, indexes 0 to 24 of DatabaseHelper.User_colums, in a fixed order that
     * updateTABLE_USER repeats. The row id or -1 that insert returns is dropped.
     */
    public synchronized static void insertTABLE_USER(User user) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.User_colums[0], user.GUID_ID);
        values.put(DatabaseHelper.User_colums[1], user.LOGINID);
        values.put(DatabaseHelper.User_colums[2], user.LOGINPWD);
        values.put(DatabaseHelper.User_colums[3], user.USNAME);
        values.put(DatabaseHelper.User_colums[4], user.TEL);
        values.put(DatabaseHelper.User_colums[5], user.EMAIL);
        values.put(DatabaseHelper.User_colums[6], user.NIANJINAME);
        values.put(DatabaseHelper.User_colums[7], user.NIANJI);
        values.put(DatabaseHelper.User_colums[8], user.SHENGNAME);
        values.put(DatabaseHelper.User_colums[9], user.SHENG);
        values.put(DatabaseHelper.User_colums[10], user.CITYNAME);
        values.put(DatabaseHelper.User_colums[11], user.CITY);
        values.put(DatabaseHelper.User_colums[12], user.XINGBIE);
        values.put(DatabaseHelper.User_colums[13], user.STATE);
        values.put(DatabaseHelper.User_colums[14], user.TOUXIANG);
        values.put(DatabaseHelper.User_colums[15], user.ZHUCEDATE);
        values.put(DatabaseHelper.User_colums[16], user.ENDDATE);
        values.put(DatabaseHelper.User_colums[17], user.Question);
        values.put(DatabaseHelper.User_colums[18], user.Answer);
        values.put(DatabaseHelper.User_colums[19], user.model);
        values.put(DatabaseHelper.User_colums[20], user.check);
        values.put(DatabaseHelper.User_colums[21], user.Phone);
        values.put(DatabaseHelper.User_colums[22], user.Coin);
        values.put(DatabaseHelper.User_colums[23], user.GiveCoin);
        values.put(DatabaseHelper.User_colums[24], user.AppToken);

        sqliteDatabaseWritable.insert(DatabaseHelper.TABLE_USER, null,
                values);
    }

    /**
     * Overwrites the matching user row with the same 25 values insertTABLE_USER writes. GUID_ID is
     * both written and used in the where clause, so the row keeps its id. It returns the number of
     * rows changed, 0 when no user has that id.
     */
    public synchronized static int updateTABLE_USER(User user) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.User_colums[0], user.GUID_ID);
        values.put(DatabaseHelper.User_colums[1], user.LOGINID);
        values.put(DatabaseHelper.User_colums[2], user.LOGINPWD);
        values.put(DatabaseHelper.User_colums[3], user.USNAME);
        values.put(DatabaseHelper.User_colums[4], user.TEL);
        values.put(DatabaseHelper.User_colums[5], user.EMAIL);
        values.put(DatabaseHelper.User_colums[6], user.NIANJINAME);
        values.put(DatabaseHelper.User_colums[7], user.NIANJI);
        values.put(DatabaseHelper.User_colums[8], user.SHENGNAME);
        values.put(DatabaseHelper.User_colums[9], user.SHENG);
        values.put(DatabaseHelper.User_colums[10], user.CITYNAME);
        values.put(DatabaseHelper.User_colums[11], user.CITY);
        values.put(DatabaseHelper.User_colums[12], user.XINGBIE);
        values.put(DatabaseHelper.User_colums[13], user.STATE);
        values.put(DatabaseHelper.User_colums[14], user.TOUXIANG);
        values.put(DatabaseHelper.User_colums[15], user.ZHUCEDATE);
        values.put(DatabaseHelper.User_colums[16], user.ENDDATE);
        values.put(DatabaseHelper.User_colums[17], user.Question);
        values.put(DatabaseHelper.User_colums[18], user.Answer);
        values.put(DatabaseHelper.User_colums[19], user.model);
        values.put(DatabaseHelper.User_colums[20], user.check);
        values.put(DatabaseHelper.User_colums[21], user.Phone);
        values.put(DatabaseHelper.User_colums[22], user.Coin);
        values.put(DatabaseHelper.User_colums[23], user.GiveCoin);
        values.put(DatabaseHelper.User_colums[24], user.AppToken);
        String whereClause = "GUID_ID=?";
        String[] whereArgs = {user.GUID_ID};
        return sqliteDatabaseWritable.update(
                DatabaseHelper.TABLE_USER, values, whereClause, whereArgs);
    }

    /**
     * Runs caller-supplied SQL through query and copies the columns by name into a single User.
     * Each row overwrites the same object, so with several rows the last one wins. With no rows,
     * the freshly constructed User comes back rather than null, so callers have to check its
     * fields. The SQL must select every column named below, because getColumnIndex gives -1 for a
     * missing one.
     */
    public static User getUserFromDatabases(String sql, String[] selectionArgs) {
        User user = new User();
        Cursor cursor = query(sql, selectionArgs);
        while (cursor.moveToNext()) {
            user.setGUID_ID(cursor.getString(cursor.getColumnIndex("GUID_ID")));
            user.setLOGINID(cursor.getString(cursor.getColumnIndex("LOGINID")));
            user.setLOGINPWD(cursor
                    .getString(cursor.getColumnIndex("LOGINPWD")));
            user.setUSNAME(cursor.getString(cursor.getColumnIndex("USNAME")));
            user.setTEL(cursor.getString(cursor.getColumnIndex("TEL")));
            user.setEMAIL(cursor.getString(cursor.getColumnIndex("EMAIL")));
            user.setNIANJINAME(cursor.getString(cursor.getColumnIndex
                    ("NIANJINAME")));
            user.setNIANJI(cursor.getString(cursor.getColumnIndex("NIANJI")));
            user.setSHENGNAME(cursor.getString(cursor.getColumnIndex
                    ("SHENGNAME")));
            user.setSHENG(cursor.getString(cursor.getColumnIndex("SHENG")));
            user.setCITYNAME(cursor.getString(cursor.getColumnIndex("CITYNAME")));
            user.setCITY(cursor.getString(cursor.getColumnIndex("CITY")));
            user.setXINGBIE(cursor.getString(cursor.getColumnIndex("XINGBIE")));
            // STATE, pwdcheck, Coin and GiveCoin are read as ints and every other column as text.
            user.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
            user.setTOUXIANG(cursor.getString(cursor.getColumnIndex("TOUXIANG")));
            user.setZHUCEDATE(cursor.getString(cursor.getColumnIndex
                    ("ZHUCEDATE")));
            user.setENDDATE(cursor.getString(cursor.getColumnIndex("ENDDATE")));
            user.setQuestion(cursor.getString(cursor.getColumnIndex("Question")));
            user.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
            user.setModel(cursor.getString(cursor.getColumnIndex("model")));
            // The check flag is read from a column named pwdcheck, unlike the other fields, whose
            // column names match their setters.
            user.setCheck(cursor.getInt(cursor.getColumnIndex("pwdcheck")));
            user.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
            user.setCoin(cursor.getInt(cursor.getColumnIndex("Coin")));
            user.setGiveCoin(cursor.getInt(cursor.getColumnIndex("GiveCoin")));
            user.setAppToken(cursor.getString(cursor.getColumnIndex("AppToken")));
        }
        // Closed here because query hands ownership of the cursor to the caller.
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return user;
    }

    /**
     * Returns the number of user rows removed, 0 when none match.
     */
    public synchronized static int delUserById(String GUID_ID) {
        String whereClause = "GUID_ID=?";
        String[] whereArgs = {GUID_ID};
        return sqliteDatabaseWritable.delete(DatabaseHelper.TABLE_USER,
                whereClause, whereArgs);
    }

    /**
     * Builds one new User per row, in cursor order; an empty result gives an empty list, not null.
     * Unlike getUserFromDatabases, this stops after pwdcheck and does not read Phone, Coin,
     * GiveCoin or AppToken, so the SQL only needs the first 21 columns, and those four fields keep
     * whatever User sets by default.
     */
    public static ArrayList<User> getUserListFromDatabases(String sql,
                                                           String[] selectionArgs) {
        ArrayList<User> dataList = new ArrayList<User>();
        Cursor cursor = query(sql, selectionArgs);
        while (cursor.moveToNext()) {
            User user = new User();
            user.setGUID_ID(cursor.getString(cursor.getColumnIndex("GUID_ID")));
            user.setLOGINID(cursor.getString(cursor.getColumnIndex("LOGINID")));
            user.setLOGINPWD(cursor
                    .getString(cursor.getColumnIndex("LOGINPWD")));
            user.setUSNAME(cursor.getString(cursor.getColumnIndex("USNAME")));
            user.setTEL(cursor.getString(cursor.getColumnIndex("TEL")));
            user.setEMAIL(cursor.getString(cursor.getColumnIndex("EMAIL")));
            user.setNIANJINAME(cursor.getString(cursor.getColumnIndex
                    ("NIANJINAME")));
            user.setNIANJI(cursor.getString(cursor.getColumnIndex("NIANJI")));
            user.setSHENGNAME(cursor.getString(cursor.getColumnIndex
                    ("SHENGNAME")));
            user.setSHENG(cursor.getString(cursor.getColumnIndex("SHENG")));
            user.setCITYNAME(cursor.getString(cursor.getColumnIndex("CITYNAME")));
            user.setCITY(cursor.getString(cursor.getColumnIndex("CITY")));
            user.setXINGBIE(cursor.getString(cursor.getColumnIndex("XINGBIE")));
            user.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
            user.setTOUXIANG(cursor.getString(cursor.getColumnIndex("TOUXIANG")));
            user.setZHUCEDATE(cursor.getString(cursor.getColumnIndex
                    ("ZHUCEDATE")));
            user.setENDDATE(cursor.getString(cursor.getColumnIndex("ENDDATE")));
            user.setQuestion(cursor.getString(cursor.getColumnIndex("Question")));
            user.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
            user.setModel(cursor.getString(cursor.getColumnIndex("model")));
            user.setCheck(cursor.getInt(cursor.getColumnIndex("pwdcheck")));
            dataList.add(user);

        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return dataList;
    }

    /**
     * Maps each row to a Wenti and wraps it in a WentiAndDaan, with only its wenti field set. The
     * login column written at index 27 is not read back. The SQL must select every column named
     * below; an empty result gives an empty list.
     */
    public static ArrayList<WentiAndDaan> getWentiQueryList(String sql,
                                                            String[] selectionArgs) {
        ArrayList<WentiAndDaan> dataList = new ArrayList<WentiAndDaan>();
        Cursor cursor = query(sql, selectionArgs);
        while (cursor.moveToNext()) {
            Wenti wenti = new Wenti();
            wenti.setGUID_ID(cursor.getString(cursor.getColumnIndex("GUID_ID")));
            wenti.setXUEKE(cursor.getString(cursor.getColumnIndex("XUEKE")));
            wenti.setXUEKEID(cursor.getString(cursor.getColumnIndex("XUEKEID")));
            wenti.setNIANJI(cursor.getString(cursor.getColumnIndex("NIANJI")));
            wenti.setNIANJIID(cursor.getString(cursor.getColumnIndex("NIANJIID")));
            wenti.setBIAOTI(cursor.getString(cursor.getColumnIndex("BIAOTI")));
            wenti.setSHENG(cursor.getString(cursor.getColumnIndex("SHENG")));
            wenti.setSHENGNAME(cursor.getString(cursor.getColumnIndex("SHENGNAME")));
            wenti.setCITY(cursor.getString(cursor.getColumnIndex("CITY")));
            wenti.setCITYNAME(cursor.getString(cursor.getColumnIndex("CITYNAME")));
            wenti.setTIWENREN(cursor.getString(cursor.getColumnIndex
                    ("TIWENREN")));
            wenti.setSHIJIAN(cursor.getString(cursor.getColumnIndex("SHIJIAN")));
            wenti.setBIAOTI(cursor.getString(cursor.getColumnIndex("BIAOTI")));
            wenti.setWENTICON(cursor.getString(cursor.getColumnIndex
                    ("WENTICON")));
            wenti.setTUPIANURL(cursor.getString(cursor.getColumnIndex
                    ("TUPIANURL")));
            wenti.setYUYINURL(cursor.getString(cursor.getColumnIndex("YUYINURL")));
            wenti.setD_BIAOTI(cursor.getString(cursor.getColumnIndex("D_BIAOTI")));
            wenti.setD_TUPIANURL(cursor.getString(cursor.getColumnIndex
                    ("D_TUPIANURL")));
            wenti.setD_YUYINURL(cursor.getString(cursor.getColumnIndex
                    ("D_YUYINURL")));
            wenti.setD_VIDEOURL(cursor.getString(cursor.getColumnIndex
                    ("D_VIDEOURL")));
            wenti.setD_DAANCON(cursor.getString(cursor.getColumnIndex("D_DAANCON")));
            wenti.setD_CONTENTS(cursor.getString(cursor.getColumnIndex("D_CONTENTS")));
            wenti.setD_JTSHIJIAN(cursor.getString(cursor.getColumnIndex
                    ("D_JTSHIJIAN")));
            wenti.setD_SHIJIAN(cursor.getString(cursor.getColumnIndex("D_SHIJIAN")));
            wenti.setD_ZHISHIDIAN(cursor.getString(cursor.getColumnIndex
                    ("D_ZHISHIDIAN")));
            wenti.setSTATE(cursor.getInt(cursor.getColumnIndex("STATE")));
            wenti.setJINGCAI(cursor.getString(cursor.getColumnIndex("JINGCAI")));
            // The answer rating is read from a column named PINGJIA into D_PINGJIA.
            wenti.setD_PINGJIA(cursor.getInt(cursor.getColumnIndex("PINGJIA")));
            wenti.setQuestionType(cursor.getInt(cursor.getColumnIndex
                    ("QuestionType")));
            wenti.setIsCollect(cursor.getInt(cursor.getColumnIndex
                    ("IsCollect")));
            WentiAndDaan wentiAndDaan = new WentiAndDaan();
            wentiAndDaan.wenti = wenti;
            dataList.add(wentiAndDaan);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return dataList;
    }

    /**
     * ISFIRST is read back as text. Because insertTABLE_AREA stored a Boolean as 1 or 0, getString
     * returns "1" or "0", the same strings insertTABLE_AREA accepts, so a list can be re-inserted
     * unchanged.
     */
    public static ArrayList<Area> getAreaList(String sql,
                                              String[] selectionArgs) {
        ArrayList<Area> dataList = new ArrayList<Area>();
        Cursor cursor = query(sql, selectionArgs);
        while (cursor.moveToNext()) {
            Area area = new Area();
            area.setGUID_ID(cursor.getString(cursor.getColumnIndex("GUID_ID")));
            area.setARENAME(cursor.getString(cursor.getColumnIndex("ARENAME")));
            area.setISFIRST(cursor.getString(cursor.getColumnIndex("ISFIRST")));
            area.setFIRSTCODE(cursor.getString(cursor.getColumnIndex("FIRSTCODE")));
            dataList.add(area);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return dataList;
    }

    /**
     * Same mapping pattern as getAreaList, plus STATE. ISFIRST again comes back as "1" or "0" from
     * the stored Boolean.
     */
    public static ArrayList<Nianji> getNianjiList(String sql,
                                                  String[] selectionArgs) {
        ArrayList<Nianji> dataList = new ArrayList<Nianji>();
        Cursor cursor = query(sql, selectionArgs);
        while (cursor.moveToNext()) {
            Nianji nianji = new Nianji();
            nianji.setGUID_ID(cursor.getString(cursor.getColumnIndex("GUID_ID")));
            nianji.setNIANJINAME(cursor.getString(cursor.getColumnIndex
                    ("NIANJINAME")));
            nianji.setISFIRST(cursor.getString(cursor.getColumnIndex("ISFIRST")));
            nianji.setFIRSTCODE(cursor
                    .getString(cursor.getColumnIndex("FIRSTCODE")));
            nianji.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
            dataList.add(nianji);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return dataList;
    }

    /**
     * Returns an open cursor on the shared writable handle; the caller owns it and must close it,
     * as the mapping methods above do after draining it. selectionArgs bind in order to the ?
     * placeholders in sql, and null means there are none.
     */
    public static Cursor query(String sql, String[] selectionArgs) {
        return sqliteDatabaseWritable.rawQuery(sql, selectionArgs);

    }

    /**
     * Closes both handles and then the helper. The static fields keep pointing at the closed
     * databases, and the static initializers run only once, so any later call on this class fails.
     * Call it only when the app has finished with storage.
     */
    public static void destroySQLite() {
        if (sqliteDatabaseWritable != null) {
            sqliteDatabaseWritable.close();
        }
        if (sqliteDatabaseReadable != null) {
            sqliteDatabaseReadable.close();
        }
        dbHelper.close();
    }

}
