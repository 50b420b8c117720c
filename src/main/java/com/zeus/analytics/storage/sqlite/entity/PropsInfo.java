package com.zeus.analytics.storage.sqlite.entity;

import android.content.ContentValues;

/**
 * A props_info row: how many of one prop the player was last given or used, and how many are left.
 */
public class PropsInfo {

    /**
     * 0 means not stored yet; AUTOINCREMENT ids start at 1, so no stored row has id 0.
     */
    private int id;
    private String propsId;
    private int propsNum;
    private int propsLeft;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }

    public int getPropsNum() {
        return propsNum;
    }

    public void setPropsNum(int propsNum) {
        this.propsNum = propsNum;
    }

    public int getPropsLeft() {
        return propsLeft;
    }

    public void setPropsLeft(int propsLeft) {
        this.propsLeft = propsLeft;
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
        // Putting _id = 0 would insert a row with id 0, and the next new row would then collide on
        // it.
        if (id != 0) {
            values.put("_id", id);
        }
        // Every column is written on each call, so an update with these values also overwrites
        // counts the object was never given.
        values.put("props_id", propsId);
        values.put("props_num", propsNum);
        values.put("props_left", propsLeft);
        values.put("timestamp", timestamp);
        return values;
    }
}
