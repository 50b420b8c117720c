/*
 * Checks ProgressStore's insert, query, update and delete for props, stage and user rows. Each
 * test opens the store on the Robolectric application and closes it afterwards. Rows are stamped
 * with T or later, so the store's "latest" queries, which the assertions show pick the newest
 * timestamp, return the rows inserted here.
 */
package com.zeus.analytics.storage.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zeus.analytics.storage.sqlite.entity.PropsInfo;
import com.zeus.analytics.storage.sqlite.entity.StageInfo;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {

    /** Later than anything the app's own start stores. */
    private static final long T = System.currentTimeMillis() + 3600 * 1000L;

    private final ProgressStore store = new ProgressStore();

    @Before
    public void open() {
        // Must run before any store call; close in @After pairs with it.
        store.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        store.close();
    }

    @Test
    public void propsRowsInsertReadNewestFirstAndUpdate() {
        // The row at T+1 is newer, so queryPropsInfo returns 3 rather than 5.
        assertTrue(store.insertPropsInfo(props(5, T)));
        assertTrue(store.insertPropsInfo(props(3, T + 1)));
        PropsInfo coin = store.queryPropsInfo("coin");
        assertEquals(Arrays.asList(3, 3, T + 1), Arrays.asList(coin.getPropsLeft(), coin.getPropsNum(), coin.getTimestamp()));
        coin.setPropsLeft(1);
        store.updatePropsInfo(coin);
        assertEquals(1, store.queryPropsInfo("coin").getPropsLeft());
        // An id with no rows gives null.
        assertNull(store.queryPropsInfo("gem"));
    }

    @Test
    public void stageRowsInsertReadNewestFirstUpdateAndDelete() {
        assertTrue(store.insertStageInfo(stage(1, T)));
        assertTrue(store.insertStageInfo(stage(2, T + 1)));
        // Stage 2, stamped T+1, is the newest.
        assertEquals(2, store.queryLatestStage().getStageId());
        StageInfo first = store.queryStageInfo("main", 1);
        assertEquals(T, first.getTimestamp());
        first.setTimestamp(T + 2);
        store.updateStageInfo(first);
        // Updating stage 1 to T+2 makes it the newest.
        assertEquals(1, store.queryLatestStage().getStageId());
        store.deleteStageInfo(store.queryLatestStage());
        // After the delete only stage 2 remains, so it is the latest again.
        assertNull(store.queryStageInfo("main", 1));
        assertEquals(2, store.queryLatestStage().getStageId());
    }

    @Test
    public void userRowsInsertReadNewestFirstAndUpdate() {
        UserProgress older = new UserProgress();
        older.setTimestamp(T);
        assertTrue(store.insertUserInfo(older));
        UserProgress user = new UserProgress();
        user.setLevel(7);
        user.setUserId("u42");
        user.setVip(2);
        user.setUnlockStageSegment("main");
        user.setUnlockStageId(4);
        user.setFirstInstall(true);
        user.setFirstLauncherTime(1000L);
        user.setRechargeTimes(3);
        user.setLaunchTimes(5);
        user.setAppVersion(12);
        user.setTimestamp(T + 1);
        assertTrue(store.insertUserInfo(user));
        // Reads the T+1 row and checks that every field set above round-trips.
        UserProgress read = store.queryLatestUser();
        assertEquals(Arrays.<Object>asList(7, "u42", 2, "main", 4, true, 1000L, 3, 5, 12, T + 1), Arrays.<Object>asList(
                read.getLevel(), read.getUserId(), read.getVip(), read.getUnlockStageSegment(), read.getUnlockStageId(),
                read.isFirstInstall(), read.getFirstLauncherTime(), read.getRechargeTimes(), read.getLaunchTimes(),
                read.getAppVersion(), read.getTimestamp()));
        read.setLevel(8);
        store.updateUserInfo(read);
        // The update changes the stored row in place, so the latest read shows level 8.
        assertEquals(8, store.queryLatestUser().getLevel());
    }

    private static PropsInfo props(int left, long timestamp) {
        PropsInfo props = new PropsInfo();
        props.setPropsId("coin");
        props.setPropsNum(left);
        props.setPropsLeft(left);
        props.setTimestamp(timestamp);
        return props;
    }

    private static StageInfo stage(int id, long timestamp) {
        StageInfo stage = new StageInfo();
        stage.setStageSegment("main");
        stage.setStageId(id);
        stage.setTimestamp(timestamp);
        return stage;
    }
}
