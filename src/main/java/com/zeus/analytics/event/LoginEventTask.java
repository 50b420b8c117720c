package com.zeus.analytics.event;

import android.text.TextUtils;

import com.zeus.analytics.channel.AnalyticsDispatcher;
import com.zeus.analytics.entity.LoginEventInfo;

import java.util.Map;

/**
 * Sends a user category login event. A user id given with the event is sent as its user_id, in
 * place of the stored one.
 */
final class LoginEventTask implements Runnable {

    private final EventReporter reporter;
    private final String eventName;
    private final LoginEventInfo loginEventInfo;

    LoginEventTask(EventReporter reporter, String eventName, LoginEventInfo loginEventInfo) {
        this.reporter = reporter;
        this.eventName = eventName;
        this.loginEventInfo = loginEventInfo;
    }

    @Override
    public void run() {
        Map<String, String> event = reporter.buildUserParams(eventName);
        // isEmpty covers both null and "", and either one leaves the stored user_id in the event.
        if (!TextUtils.isEmpty(loginEventInfo.getUserId())) {
            event.put("user_id", loginEventInfo.getUserId());
        }
        AnalyticsDispatcher.getInstance().event(event);
    }
}
