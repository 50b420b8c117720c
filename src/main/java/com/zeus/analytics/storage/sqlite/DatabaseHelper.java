/*
 * Opens the app's SQLite file through SQLiteOpenHelper. The first time the file is created, it
 * builds three tables: prop counts, started stages and the player's progress row. Each table has
 * an AUTOINCREMENT _id, which the entity classes leave out of their column values while their id
 * is still 0.
 */
package com.zeus.analytics.storage.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the props_info, stage_info and user_info tables that ProgressStore reads and writes.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "zeus_analytics.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file. It calls onCreate for
     * a new file and onUpgrade when this number is higher.
     */
    private static final int DB_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes each statement do nothing when the table is already there.
        // Timestamps and times use INTEGER, which SQLite stores as up to 64 bits, enough for a
        // Java long.
        db.execSQL("CREATE TABLE IF NOT EXISTS props_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " props_id TEXT, props_num INTEGER, props_left INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS stage_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " stage_segment TEXT, stage_id INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " level INTEGER, user_id TEXT, vip INTEGER, unlock_stage_segment TEXT,"
                + " unlock_stage_id INTEGER, first_install INTEGER, first_launcher_time INTEGER,"
                + " recharge_times INTEGER, launch_times INTEGER, app_version INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
