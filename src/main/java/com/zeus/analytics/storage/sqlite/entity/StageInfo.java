package com.zeus.analytics.storage.sqlite.entity;

import android.content.ContentValues;

/**
 * A stage_info row: a stage the player started, stamped with the time it was last started.
 */
public class StageInfo {

    /**
     * 0 means not stored yet; AUTOINCREMENT ids start at 1, so no stored row has id 0.
     */
    private int id;
    private String stageSegment;
    private int stageId;
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStageSegment() {
        return stageSegment;
    }

    public void setStageSegment(String stageSegment) {
        this.stageSegment = stageSegment;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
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
        // Every column is written, so an update also overwrites fields left at their defaults.
        values.put("stage_segment", stageSegment);
        values.put("stage_id", stageId);
        values.put("timestamp", timestamp);
        return values;
    }
}
