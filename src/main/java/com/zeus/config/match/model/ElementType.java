package com.zeus.config.match.model;

/**
 * The elements a condition clause can test; getName() is the name written in the expression.
 */
public enum ElementType {
    USER_LIST("user_list"),
    USER_ID("user_id"),
    POSITION("position"),
    CHANNEL("channel"),
    PAY_AMOUNT("pay_amount"),
    PLAY_DURATION("play_duration"),
    APP_VERSION("app_version"),
    AD_PLATFORM("ad_platform"),
    GAME_NAME("game_name"),
    DATE_YEAR("date_year"),
    DATE_MONTH("date_month"),
    DATE_DAY("date_day"),
    DATE_HOUR("date_hour"),
    DATE_MINUTE("date_minute"),
    DATE_WEEK("date_week"),
    APP_PUBLISHER("app_publisher");

    /**
     * Impl.buildContext sets no value for user_list, user_id, position or play_duration, so
     * clauses on them see null.
     */
    private final String name;

    ElementType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
