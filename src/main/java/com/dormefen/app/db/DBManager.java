/*
 * Keeps one shared manager per process over the app database and stores a single user value in
 * USER_TABLE, passing it through the keystore manager's encrypt on write and decrypt on read.
 * Insert first reads the current value and switches to update when one exists, so repeated saves
 * aim at one row. getInstance and release lock on the class, while the transaction, insert and
 * select methods lock on the instance.
 */
package com.dormefen.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormefen.app.security.CKeyStoreManager;
import com.dormefen.app.utils.CLOG;

public class DBManager extends SQLExcutor implements IDatabase {

    /**
     * Null until the first getInstance call and again after release, so the next getInstance
     * builds a new helper and manager.
     */
    private static DBManager s_instance = null;

    /**
     * private constructor
     */
    private DBManager(Context context, I_SQLiteOpenHelper sqLiteOpenHelper) {
        super(context, sqLiteOpenHelper);
        CLOG.info(">> DBManager()");
        CLOG.info("++ context : [%s]" , context);
        CLOG.info("++ helper : [%s]" , sqLiteOpenHelper);
    }


    public static DBManager getInstance(Context context) {
        // Checking and creating inside the class lock makes concurrent first calls share one
        // helper; the context given on later calls is ignored.
        synchronized (DBManager.class) {
            if (s_instance == null) {
                I_SQLiteOpenHelper helper = new I_SQLiteOpenHelper(context);
                s_instance = new DBManager(context, helper);
            }
        }
        return s_instance;
    }

    public static void release() {
        CLOG.info(">> release()");
        synchronized (DBManager.class) {
            if (s_instance != null) {
                // Closes through the inherited close before clearing the reference, so no caller
                // gets a closed instance from getInstance.
                s_instance.close();
                s_instance = null;
            }
        }
    }

    /**
     * Adds only instance locking to the inherited call; pass the returned database to
     * endTransaction.
     */
    @Override
    public synchronized SQLiteDatabase beginTransaction() {
        return super.beginTransaction();
    }

    @Override
    public synchronized void endTransaction(SQLiteDatabase db) {
        super.endTransaction(db);
    }

    /**
     * Stores the user info encrypted, or updates it if already present.
     * @param context
     * @param value
     * @return long
     */
    public synchronized long insertUserXPT(Context context, String value) {

        CLOG.debug("login insertUserXPT()");

        // selectUserXPT returns an empty string when no row exists. For example, the first save on
        // an empty table inserts, and a second save finds a value and updates instead.
        String oldData = selectUserXPT(context);
        if(oldData != null && !oldData.equals("")){
            return  updateUserXPT(context, value);
        }

        // Stays -1 if encryption or the insert throws.
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            value = CKeyStoreManager.getInstance(context).encrypt(value);
            values.put(COL_XPT, value);
            result = INSERT(USER_TABLE_NAME, values, true);
        } catch (Exception e) {
            CLOG.error(e);
        }
        return result;
    }

    /**
     * Reads and decrypts the stored user info; on failure the stored row is deleted.
     * @param context
     * @return String
     */
    public synchronized String selectUserXPT(Context context) {
        // Returned unchanged when the table has no row.
        String result = "";
        Cursor cursor = null;
        try {
            cursor = SELECT(USER_TABLE_NAME, null, null, null, true);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIdx = cursor.getColumnIndex(COL_XPT);
                String _result  = cursor.getString(columnIdx);
                result = CKeyStoreManager.getInstance(context).decrypt(_result);
            }
        } catch (Exception e) {
            CLOG.error(e);
            // Any failure, including a value that cannot be decrypted, removes the stored rows so
            // a later insert starts from an empty table.
            deleteUserXPT();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Updates the stored user info, encrypted.
     * @param context
     * @return long
     */
    public long updateUserXPT(Context context, String value) {

        CLOG.debug("login updateUserXPT()");
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            value = CKeyStoreManager.getInstance(context).encrypt(value);
            values.put(COL_XPT, value);
            // No selection or arguments are given, so the update is not narrowed to a row id.
            result = UPDATE(USER_TABLE_NAME, values, null, null, true);
        } catch (Exception e) {
            CLOG.error(e);
        }
        return result;
    }

    /**
     * Deletes the stored user info.
     * @return long
     */
    public long deleteUserXPT() {
        CLOG.debug("deleteUserXPT()");
        long result = -1;
        try {
            // No selection or arguments are given; the result stays -1 if the call throws.
            result = DELETE(USER_TABLE_NAME,null,null, true);
            CLOG.debug("++ deleteUserXPT() lRet=" + result);
        } catch (Exception e) {
            CLOG.error(e);
        }
        return result;
    }


}
