/*
 * A lazily created singleton over an SQLite database with three tables keyed by account: failed
 * uploads by path, finished uploads with serialized data, and read info ids. Callers must call
 * useDB first; it loads the current account from shared preferences and opens the database. Most
 * queries then filter by that stored account, while zipfail_insert and getAllZipFailPath take the
 * account as an argument. Every method works through the shared mSqLiteDatabase field, which stays
 * null if opening failed.
 */
package com.oblania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper {

	private static String TAG = "DBHelper";
    private static final String TABLE_ZIPFAIL = "zipfail";
    private static final String TABLE_ZIPSUCCESS = "zipsuccess";

    private static final String DATABASE_NAME = "uploadinfo.db";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_INFOSYS = "infosys";

    public static final String ZIPFAIL_ID = "_id";
    public static final String ZIPFAIL_PATH = "_path";
    public static final String ZIPFAIL_DATA = "_data";
    
    public static final String ZIPSUCCESS_ID = "_id";
    public static final String ZIPSUCCESS_NAME = "_name";
    public static final String ZIPSUCCESS_SIZE = "_size";
    public static final String ZIPSUCCESS_DATE_FINISHED = "_date_finished";
    public static final String ZIPSUCCESS_DATE_HISTORY = "_date_history";
    public static final String ZIPSUCCESS_DATA = "_data";

    public static final String INFOSYS_ID = "_id";
    public static final String INFOSYS_INFOID = "_infoid";

    private static final String CREATE_TABLE_ZIPFAIL = ("create table " + TABLE_ZIPFAIL + "("
            + ZIPFAIL_ID + " INTEGER primary key autoincrement,"
            + ZIPFAIL_PATH + " TEXT not null,"
            + ZIPFAIL_DATA + " BLOB not null"  + ")");
    
    private static final String CREATE_TABLE_ZIPSUCCESS = ("create table " + TABLE_ZIPSUCCESS + "("
            + ZIPSUCCESS_ID + " INTEGER primary key autoincrement,"
            + ZIPSUCCESS_NAME + " TEXT not null,"
            + ZIPSUCCESS_SIZE + " TEXT not null,"
            + ZIPSUCCESS_DATE_FINISHED + " TEXT not null,"
            + ZIPSUCCESS_DATE_HISTORY + " TEXT not null,"
            + ZIPSUCCESS_DATA + " BLOB not null" + ")");

    private static final String CREATE_TABLE_INFOSYS = ("create table " + TABLE_INFOSYS + "("
    		+ INFOSYS_ID +" INTEGER primary key autoincrement,"
    		+ INFOSYS_INFOID + " TEXT not null"+")");
    
    private static DBHelper dbHelper = null;
    
    /**
     * Returns one shared instance; the Context given on the first call is kept in the static
     * field, and later arguments are ignored.
     */
    public static DBHelper getIntance(Context c) {
    	if (dbHelper == null) {
			synchronized (DBHelper.class) {
				if (dbHelper == null) {
					dbHelper = new DBHelper(c);
				}
			}
		}
    	return dbHelper;
    }
    
    private final Context mContext;
    
    private SQLiteDatabase mSqLiteDatabase;
    private DatabaseHelper databaseHelper;
    private DBHelper(Context c) {
        this.mContext = c;
    }

    /**
     * Builds a new helper each time, and getWritableDatabase creates or upgrades the file as
     * needed. A failure is only printed and leaves mSqLiteDatabase as it was, so later calls on it
     * can throw.
     */
    private DBHelper open() {
		try {
			databaseHelper = new DatabaseHelper(mContext);
			mSqLiteDatabase = databaseHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
    }
    
    /**
     * False before anything is opened and after close(), so useDB reopens in both cases.
     */
    private boolean isOpen() {
    	boolean flag = false;
    	if (mSqLiteDatabase != null) {
			flag = mSqLiteDatabase.isOpen();
		}
    	return flag;
    }
    
    private SharedPreferences sharedPreferences;
    private String account;
    /**
     * Must run before any other call on the instance. The account is re-read on every call and
     * defaults to an empty string, so switching accounts takes effect at the next useDB.
     */
    public void useDB() {
		sharedPreferences = getSharedPreferencesUtils.getInstance(mContext);
		account = sharedPreferences.getString("account", "");
    	if (!isOpen()) {
			open();
		}
    }
    
    /**
     * Closes the helper's database but keeps both references, so isOpen then reports false and the
     * next useDB opens a fresh helper.
     */
    public void close() {
    	if (null != databaseHelper) {
    		databaseHelper.close();
		}
    }
    /**
     * Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
     */
    public long zipfail_insert(String path, byte[] data, String account){

        ContentValues map = new ContentValues();
        map.put(ZIPFAIL_PATH, path);
        map.put(ZIPFAIL_DATA, data);
        map.put("_account",account);
        return mSqLiteDatabase.insert(TABLE_ZIPFAIL, null, map);
    }
    public void zipfail_clear() {
    	mSqLiteDatabase.execSQL("delete from "+TABLE_ZIPFAIL);
    }
    public void zipsuccess_clear() {
    	mSqLiteDatabase.execSQL("delete from "+TABLE_ZIPSUCCESS);
    }
    
    public void infosys_clear() {
    	mSqLiteDatabase.execSQL("delete from "+TABLE_INFOSYS);
    }
    
    /**
     * Removes every row with a matching path, not just one.
     */
    public void zipfail_deleteByPath(String path) {
    	mSqLiteDatabase.execSQL("delete from "+TABLE_ZIPFAIL+" where "+ZIPFAIL_PATH+" = ?", new Object[]{path});
    }

    /**
     * Returns null unless exactly one row has this path; zero matches and duplicates both give
     * null.
     */
    public byte[] getImageDataWithPathFromZipFail(String absPath) {
        byte[] data = null;
        String selection = ZIPFAIL_PATH + "=?";
        String[] selectionArgs = new String[] {absPath};
        Cursor c = mSqLiteDatabase.query(TABLE_ZIPFAIL, new String[]{ZIPFAIL_DATA}, selection, selectionArgs, null, null, null);

        if (c != null && c.getCount() == 1) {
            if (c.moveToFirst()) {
                data = c.getBlob(c.getColumnIndex(ZIPFAIL_DATA));
            }
        }
        return data;
    }

    public List<String> getAllZipFailPath(String account) {
        List<String> fails = new ArrayList<String>();
        // LIKE treats % and _ in the account as wildcards and, in SQLite, compares ASCII letters
        // case-insensitively; account+"" turns a null argument into the text "null".
        Cursor c = mSqLiteDatabase.query(TABLE_ZIPFAIL,new String[]{ZIPFAIL_PATH,"_account"},"_account like ?",new String[] {account+""},null,null,null);
        while (c.moveToNext()) {
        	fails.add(c.getString(c.getColumnIndex(ZIPFAIL_PATH)));
		}
        return fails;
    }

    public void deleteAllFailPath() {
    	mSqLiteDatabase.execSQL("delete from zipfail");
    }

    public List<Map<String, Object>> getAllImagesList() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // Rows come newest first by _date_finished compared as text, so the order is right only if
        // the stored dates sort correctly as strings.
        String sql = "select "+ZIPSUCCESS_DATE_HISTORY+", "+ZIPSUCCESS_DATA+" from "+TABLE_ZIPSUCCESS+" where _account = ? order by "+ZIPSUCCESS_DATE_FINISHED+" desc";
        Cursor c = mSqLiteDatabase.rawQuery(sql, new String[]{account});
        while (c.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Each blob is turned back into an object by MyUtils.byteArrayToObject, so it must
            // hold data that this call can read.
            map.put("data", MyUtils.byteArrayToObject(c.getBlob(c.getColumnIndex(ZIPSUCCESS_DATA))));
            map.put("date", c.getString(c.getColumnIndex(ZIPSUCCESS_DATE_HISTORY)));
            result.add(map);
        }

        return result;
    }

    public long zipsuccess_insert(String name,String size,String dateFinished,String dateHistory, byte[] data,String account){
        ContentValues map = new ContentValues();
        map.put(ZIPSUCCESS_NAME,name);
        map.put(ZIPSUCCESS_SIZE,size);
        map.put(ZIPSUCCESS_DATE_FINISHED,dateFinished);
        map.put(ZIPSUCCESS_DATE_HISTORY,dateHistory);
        map.put(ZIPSUCCESS_DATA,data);
        map.put("_account",account);

       return mSqLiteDatabase.insert(TABLE_ZIPSUCCESS,null,map);
    }
    public List<Map<String,Object>> getAllZipSuccess() {
        List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
        // Each map uses the keys id, filename, filesize and date; the history date and blob
        // columns are not read.
        String sql = "select _id,_name,_size,_date_finished,_account from zipsuccess "+"where _account = ? order by _date_finished desc";
        Cursor c = mSqLiteDatabase.rawQuery(sql, new String[]{account});
        while (c.moveToNext()) {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", c.getInt(c.getColumnIndex(ZIPSUCCESS_ID)));
            map.put("filename", c.getString(c.getColumnIndex(ZIPSUCCESS_NAME)));
            map.put("filesize", c.getString(c.getColumnIndex(ZIPSUCCESS_SIZE)));
            map.put("date", c.getString(c.getColumnIndex(ZIPSUCCESS_DATE_FINISHED)));
            list.add(map);
        }

        return list;
    }

    public void deleteZipSuccessById(int id) {
    	// The id is bound as a parameter, so only the row with that primary key is removed; an
    	// unknown id removes nothing.
    	mSqLiteDatabase.execSQL("delete from " + TABLE_ZIPSUCCESS + " where " + ZIPSUCCESS_ID + " = ?", new Object[]{id});
    }
    

    public long infosys_insert(String infoid) {
        ContentValues map = new ContentValues();
        map.put(INFOSYS_INFOID, infoid);
        // Stored under the account loaded by the last useDB, not under one passed in.
        map.put("_account", account);
        
        return mSqLiteDatabase.insert(TABLE_INFOSYS, null, map);
    }

    public List<String> getAllReadedInfoSys() {
        List<String> infoids = new ArrayList<String>();
        // Matches with LIKE, as getAllZipFailPath does, but on the account field rather than a
        // parameter.
        Cursor c = mSqLiteDatabase.query(TABLE_INFOSYS,new String[]{INFOSYS_INFOID,"_account"},"_account like ?",new String[] {account},null,null,null);
        while (c.moveToNext()) {
        	infoids.add(c.getString(c.getColumnIndex(INFOSYS_INFOID)));
		}
        return infoids;
    }

    
    
    /**
     * Owns creation and versioning of the file; the schema made here, including the _account
     * column on every table, is the one that all queries rely on.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The version passed is DATABASE_VERSION + 2, which is 4, so a file at a lower version
            // goes through onUpgrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION + 2);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table zipfail(_id INTEGER primary key autoincrement,_path TEXT not null,_data BLOB not null,_account TEXT not null)");
            db.execSQL("create table zipsuccess(_id INTEGER primary key autoincrement,_name TEXT not null,_size TEXT not null,_date_finished TEXT not null,_date_history TEXT not null,_data BLOB not null,_account TEXT not null)");
            db.execSQL("create table infosys(_id INTEGER primary key autoincrement,_infoid TEXT not null,_account TEXT not null)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops all three tables and recreates them, so every stored row is lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZIPFAIL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZIPSUCCESS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFOSYS);
            onCreate(db);
        }

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.i(TAG,"数据库降级了。。。");
			// The base SQLiteOpenHelper.onDowngrade throws an SQLiteException, so opening a file
			// that has a higher version fails after this log line.
			super.onDowngrade(db, oldVersion, newVersion);
		}

	}

}
