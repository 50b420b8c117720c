/*
 * Stores and reads game progress rows in three SQLite tables through a DatabaseHelper: props_info,
 * stage_info and user_info. init must run first; before it, or after close, queries return null,
 * inserts return false, and updates and deletes do nothing. Each query sorts by timestamp
 * descending and maps only the first row with the matching read helper. Writes use each entity's
 * toContentValues, and updates and deletes match rows by _id. getDatabase reopens the shared
 * database handle whenever it has been closed.
 */
package com.zeus.analytics.storage.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zeus.analytics.storage.sqlite.entity.PropsInfo;
import com.zeus.analytics.storage.sqlite.entity.StageInfo;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;

import java.util.Locale;

public class ProgressStore {

    /**
     * Set by init and cleared by close; getDatabase treats a null helper as "not initialised".
     */
    private DatabaseHelper helper;
    private SQLiteDatabase database;

    /**
     * Reads the cursor's current row by column name; callers position the cursor first and query
     * with SELECT *, so every named column is present.
     */
    private PropsInfo readPropsInfo(Cursor cursor) {
        PropsInfo propsInfo = new PropsInfo();
        propsInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        propsInfo.setPropsId(cursor.getString(cursor.getColumnIndex("props_id")));
        propsInfo.setPropsNum(cursor.getInt(cursor.getColumnIndex("props_num")));
        propsInfo.setPropsLeft(cursor.getInt(cursor.getColumnIndex("props_left")));
        propsInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return propsInfo;
    }

    private StageInfo readStageInfo(Cursor cursor) {
        StageInfo stageInfo = new StageInfo();
        stageInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        stageInfo.setStageSegment(cursor.getString(cursor.getColumnIndex("stage_segment")));
        stageInfo.setStageId(cursor.getInt(cursor.getColumnIndex("stage_id")));
        stageInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return stageInfo;
    }

    private UserProgress readUserInfo(Cursor cursor) {
        UserProgress userProgress = new UserProgress();
        userProgress.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        userProgress.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        userProgress.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        userProgress.setVip(cursor.getInt(cursor.getColumnIndex("vip")));
        userProgress.setUnlockStageSegment(cursor.getString(cursor.getColumnIndex("unlock_stage_segment")));
        userProgress.setUnlockStageId(cursor.getInt(cursor.getColumnIndex("unlock_stage_id")));
        // first_install is stored as an integer, so only 1 maps to true and 0 or any other value
        // maps to false.
        userProgress.setFirstInstall((cursor.getInt(cursor.getColumnIndex("first_install")) == 1));
        userProgress.setFirstLauncherTime(cursor.getLong(cursor.getColumnIndex("first_launcher_time")));
        userProgress.setRechargeTimes(cursor.getInt(cursor.getColumnIndex("recharge_times")));
        userProgress.setLaunchTimes(cursor.getInt(cursor.getColumnIndex("launch_times")));
        userProgress.setAppVersion(cursor.getInt(cursor.getColumnIndex("app_version")));
        userProgress.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return userProgress;
    }

    /**
     * Returns null when there is no helper; otherwise it reuses the cached handle, or asks the
     * helper for a writable one again when the handle is null or closed.
     */
    private SQLiteDatabase getDatabase() {
        if (helper != null) {
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            return database;
        }
        return null;
    }

    public PropsInfo queryPropsInfo(String propsId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                // The props id is bound as a ? argument, while the table and column names are
                // fixed literals formatted in with Locale.ENGLISH; when several rows share the id,
                // the one with the largest timestamp wins.
                cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", "props_info", "props_id", "timestamp"), new String[]{propsId});
                if (cursor.moveToNext()) {
                    return readPropsInfo(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public StageInfo queryStageInfo(String stageSegment, int stageId) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                // stageId is passed as a string because rawQuery binds only String arguments; both
                // the segment and the id must match, and the newest such row is returned.
                cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC", "stage_info", "stage_segment", "stage_id", "timestamp"), new String[]{stageSegment, String.valueOf(stageId)});
                if (cursor.moveToNext()) {
                    return readStageInfo(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Closes the database before its helper and nulls both, so a second call does nothing and a
     * later init can build a new helper.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Does nothing when a helper already exists, so repeated calls keep the first database;
     * otherwise it opens the writable database right away rather than on first use.
     */
    public void init(Context context) {
        if (context != null && helper == null) {
            helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();
        }
    }

    public void deleteStageInfo(StageInfo stageInfo) {
        if (stageInfo == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        // Deletes by _id alone, so the StageInfo must carry the row id it was read with, for
        // example one returned by queryStageInfo.
        db.delete("stage_info", "_id = ? ", new String[] {String.valueOf(stageInfo.getId())});
    }

    public boolean insertPropsInfo(PropsInfo propsInfo) {
        if (propsInfo == null) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        // SQLiteDatabase.insert returns -1 on failure, which maps to false; any other value is the
        // new row id.
        long rowId = db.insert("props_info", null, propsInfo.toContentValues());
        return rowId != -1;
    }

    public boolean insertUserInfo(UserProgress userProgress) {
        if (userProgress == null) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        long rowId = db.insert("user_info", null, userProgress.toContentValues());
        return rowId != -1;
    }

    public StageInfo queryLatestStage() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                // There is no WHERE clause, so this returns the newest stage row across all
                // segments and stage ids.
                cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s ORDER BY %s DESC", "stage_info", "timestamp"), null);
                if (cursor.moveToNext()) {
                    return readStageInfo(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public void updatePropsInfo(PropsInfo propsInfo) {
        if (propsInfo == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        // The number of affected rows is ignored, so an id that matches nothing changes nothing
        // and gives no signal.
        db.update("props_info", propsInfo.toContentValues(), "_id = ? ", new String[] {String.valueOf(propsInfo.getId())});
    }

    public void updateUserInfo(UserProgress userProgress) {
        if (userProgress == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        db.update("user_info", userProgress.toContentValues(), "_id = ? ", new String[] {String.valueOf(userProgress.getId())});
    }

    public boolean insertStageInfo(StageInfo stageInfo) {
        if (stageInfo == null) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        long rowId = db.insert("stage_info", null, stageInfo.toContentValues());
        return rowId != -1;
    }

    public UserProgress queryLatestUser() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        if (db != null) {
            try {
                // Picks the newest user row by timestamp without filtering on user_id, so with
                // several users stored, whichever was written last is returned.
                cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s ORDER BY %s DESC", "user_info", "timestamp"), null);
                if (cursor.moveToNext()) {
                    return readUserInfo(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    public void updateStageInfo(StageInfo stageInfo) {
        if (stageInfo == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        // Matches on the id the entity carries, like the other updates, so the StageInfo should
        // come from one of the queries above.
        db.update("stage_info", stageInfo.toContentValues(), "_id = ? ", new String[] {String.valueOf(stageInfo.getId())});
    }
}
