/*
 * Runs once for each game launch. It stores the launch type on the reporter and calls
 * incrementEventTimes. It then updates the most recent stored user row with the first-launch time,
 * first-install flag, app version and timestamp, and sends the launch event. ready is set and
 * closed is cleared only after sending, which lets ExitTask send one exit for this launch.
 */
package com.zeus.analytics.event;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zeus.analytics.api.LaunchType;
import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.storage.sqlite.ProgressStore;
import com.zeus.analytics.storage.sqlite.entity.UserProgress;

import java.util.Locale;

/**
 * Counts the launch in the stored progress, records the first launch time and app version, and
 * sends the launch event with the count, where the game was started from and whether the app was
 * upgraded since the last launch.
 */
final class LaunchTask implements Runnable {

    private final EventReporter reporter;
    private final LaunchType launchType;

    LaunchTask(EventReporter reporter, LaunchType launchType) {
        this.reporter = reporter;
        this.launchType = launchType;
    }

    @Override
    public void run() {
        reporter.launchType = launchType;
        reporter.incrementEventTimes();
        int launchTimes = 0;
        boolean upgrade = false;
        ProgressStore store = reporter.progressStore;
        // With no store or no stored row the launch is still sent, with a count of 0 and upgrade
        // set to false.
        UserProgress progress = store == null ? null : store.queryLatestUser();
        if (progress != null) {
            long now = System.currentTimeMillis();
            int versionCode = getVersionCode(reporter.context);
            // The stored count is read as is, not incremented here; a row whose launchTimes is 1
            // is marked as the first install.
            launchTimes = progress.getLaunchTimes();
            // Needs a stored version above 0 and below the current one: stored 5 with current 6
            // gives true, while stored 0 or 6 gives false.
            upgrade = progress.getAppVersion() > 0 && progress.getAppVersion() < versionCode;
            // Only the first launch time is kept; later launches leave an earlier value alone.
            if (progress.getFirstLauncherTime() <= 0) {
                progress.setFirstLauncherTime(now);
            }
            progress.setFirstInstall(launchTimes == 1);
            progress.setAppVersion(versionCode);
            progress.setTimestamp(now);
            store.updateUserInfo(progress);
        }
        AnalyticsDispatcher.getInstance().event(reporter.buildPlayParams("launch",
                launchType.name().toLowerCase(Locale.ENGLISH), upgrade, launchTimes));
        reporter.ready = true;
        reporter.closed = false;
    }

    @SuppressWarnings("deprecation")
    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives version 0, so the upgrade test fails and 0 is stored as the
            // version.
            return 0;
        }
    }
}
