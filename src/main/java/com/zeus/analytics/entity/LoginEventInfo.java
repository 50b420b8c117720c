package com.zeus.analytics.entity;

/**
 * A login step of the player, with the user id the game or the channel gave.
 */
public class LoginEventInfo {

    public enum LoginEvent {
        LOGIN,
        LOGIN_SUCCESS,
        LOGIN_FAILED,
        LOGOUT,
        LOGIN_CHANNEL_SUCCESS,
        LOGIN_CHANNEL_FAILED
    }

    private final LoginEvent loginEvent;
    /**
     * May be null or empty; the login event then carries the stored user id instead.
     */
    private final String userId;

    public LoginEventInfo(LoginEvent loginEvent, String userId) {
        this.loginEvent = loginEvent;
        this.userId = userId;
    }

    public LoginEvent getLoginEvent() {
        return loginEvent;
    }

    /**
     * @return the user id; kept as the player's id after LOGIN_SUCCESS
     */
    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "LoginEventInfo{" + loginEvent + ", userId=" + userId + "}";
    }
}
