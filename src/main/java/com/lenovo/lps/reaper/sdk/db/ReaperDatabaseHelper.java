/*
 * Creates and upgrades the SQLite file behind the three greenDAO tables at schema version 14, the
 * same number ReaperDaoMaster uses. Any upgrade discards all stored rows: each table is dropped if
 * present and then created again.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class ReaperDatabaseHelper extends DatabaseOpenHelper {

    public ReaperDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 14);
    }

    private void createTables(Database db) {
        Log.i("greenDAO", "Creating tables for schema version 14");
        // The false flag asks for a plain CREATE TABLE. This must therefore run only when these
        // tables are absent, which a fresh database in onCreate and the drops in onUpgrade ensure.
        AnalysisDao.createTable(db, false);
        EventDao.createTable(db, false);
        SessionDao.createTable(db, false);
    }

    @Override
    public void onCreate(Database db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                + " by dropping all tables");
        AnalysisDao.dropTable(db, true);
        EventDao.dropTable(db, true);
        SessionDao.dropTable(db, true);
        createTables(db);
    }
}
