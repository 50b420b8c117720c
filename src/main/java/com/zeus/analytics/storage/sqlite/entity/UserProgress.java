/*
 * Keeps one player's progress as plain fields and turns them into ContentValues keyed by the
 * user_info column names, for an insert or an update. Callers fill the fields through the setters
 * and then call toContentValues. A new object starts with a non-null user id and the segment "0"
 * rather than nulls, so a row written before those setters run still carries the values that
 * events send when nothing is stored.
 */
package com.zeus.analytics.storage.sqlite.entity;

import android.content.ContentValues;

/**
 * The user_info row: the player's progress that every analytics event carries.
 */
public class UserProgress {

    /**
     * Row key. 0 means not stored yet, and toContentValues then leaves _id out.
     */
    private int id;
    private int level;
    /**
     * User id and unlocked segment start as the values events send when nothing is stored.
     */
    private String userId = "";
    private int vip;
    /**
     * Stored as text in unlock_stage_segment. It starts as "0", not null.
     */
    private String unlockStageSegment = "0";
    private int unlockStageId;
    /**
     * SQLite has no boolean type, so this is written to the INTEGER column first_install as 1 or
     * 0. Whoever reads the row must map the number back.
     */
    private boolean firstInstall;
    /**
     * Kept as long because the time columns are INTEGER and can hold 64-bit values.
     */
    private long firstLauncherTime;
    private int rechargeTimes;
    private int launchTimes;
    private int appVersion;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getUnlockStageSegment() {
        return unlockStageSegment;
    }

    public void setUnlockStageSegment(String unlockStageSegment) {
        this.unlockStageSegment = unlockStageSegment;
    }

    public int getUnlockStageId() {
        return unlockStageId;
    }

    public void setUnlockStageId(int unlockStageId) {
        this.unlockStageId = unlockStageId;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }

    public long getFirstLauncherTime() {
        return firstLauncherTime;
    }

    public void setFirstLauncherTime(long firstLauncherTime) {
        this.firstLauncherTime = firstLauncherTime;
    }

    public int getRechargeTimes() {
        return rechargeTimes;
    }

    public void setRechargeTimes(int rechargeTimes) {
        this.rechargeTimes = rechargeTimes;
    }

    public int getLaunchTimes() {
        return launchTimes;
    }

    public void setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Column values for insert and update; _id is left out while it is 0 so SQLite assigns it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // With id 0, no _id is sent, so an insert lets AUTOINCREMENT choose the key. Any other id
        // is written exactly as given.
        if (id != 0) {
            values.put("_id", id);
        }
        values.put("level", level);
        values.put("user_id", userId);
        values.put("vip", vip);
        values.put("unlock_stage_segment", unlockStageSegment);
        values.put("unlock_stage_id", unlockStageId);
        // Maps true to 1 and false to 0, so the column only ever gets these two numbers from this
        // class.
        values.put("first_install", firstInstall ? 1 : 0);
        values.put("first_launcher_time", firstLauncherTime);
        values.put("recharge_times", rechargeTimes);
        values.put("launch_times", launchTimes);
        values.put("app_version", appVersion);
        values.put("timestamp", timestamp);
        return values;
    }
}
