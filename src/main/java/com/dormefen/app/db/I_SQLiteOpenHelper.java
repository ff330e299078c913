/*
 * Opens the app database under the name and version from IDatabase and creates the user table when
 * the database is first made. The default cursor factory is used.
 */
package com.dormefen.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormefen.app.utils.CLOG;

/**
 * SQLiteOpenHelper
 */
public class I_SQLiteOpenHelper extends SQLiteOpenHelper implements IDatabase {
    private Context mContext = null;

    public I_SQLiteOpenHelper(Context context) {
        super(context, IDatabase.DATABASE_NAME, null, IDatabase.DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        CLOG.info(">> onCreate()");
        CLOG.info("++ db : [%s]" , db);
        db.execSQL(IDatabase.SQL_CREATE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CLOG.info(">> onUpgrade()");
        CLOG.info("++ db : [%s]" , db);
        CLOG.info("++ oldVersion : [%s]" , oldVersion);
        CLOG.info("++ newVersion : [%s]" , newVersion);
        CLOG.warning("Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // A version change only reruns the create statement, and because it uses IF NOT EXISTS it
        // adds the table just when it is absent.
        onCreate(db);
    }

}
