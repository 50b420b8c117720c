package com.zeus.core.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * The local date of the time as yyyyMMdd, so two times on the same day compare equal.
     */
    public static int getDateOfYearMonthDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // MONTH is zero-based, hence the +1; the default time zone applies.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
