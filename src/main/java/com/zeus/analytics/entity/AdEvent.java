package com.zeus.analytics.entity;

/**
 * One step of an ad's life (request, return, show, click, reward) on one ad platform.
 */
public class AdEvent {

    public enum AdEventType {
        CHANNEL_REQUEST,
        CHANNEL_RETURN,
        CHANNEL_RETURN_FAILED,
        SHOW,
        CLICK,
        SUCCESS
    }

    /**
     * Where the ad's close button sits.
     */
    public enum AdCloseBtnPos {
        /**
         * value is the lower-case form of the name, so TOP_LEFT gives "top_left".
         */
        TOP_LEFT("top_left"),
        TOP_RIGHT("top_right"),
        BOTTOM_LEFT("bottom_left"),
        BOTTOM_RIGHT("bottom_right");

        private final String value;

        AdCloseBtnPos(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Event type, platform and ad type are fixed at construction. Every other field is optional
     * and stays null, 0 or false until set.
     */
    private final AdEventType adEvent;
    private final String adPlatform;
    private final String adType;
    private String posId;
    private String scene;
    private String target;
    private String detail;
    /**
     * Null until setCloseBtn runs, and the other close-button fields keep their defaults until
     * then.
     */
    private AdCloseBtnPos closeBtnPos;
    private int closeBtnDelayed;
    private boolean closeBtnClick;
    private boolean specialCloseBtn;
    private boolean fullScreenClick;

    /**
     * Values are stored as given; nothing here rejects null.
     */
    public AdEvent(AdEventType adEvent, String adPlatform, String adType) {
        this.adEvent = adEvent;
        this.adPlatform = adPlatform;
        this.adType = adType;
    }

    public AdEventType getAdEvent() {
        return adEvent;
    }

    public String getAdPlatform() {
        return adPlatform;
    }

    public String getAdType() {
        return adType;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * @return why the ad failed to load; sent with CHANNEL_RETURN_FAILED only
     */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public AdCloseBtnPos getCloseBtnPos() {
        return closeBtnPos;
    }

    /**
     * @return how long the close button was held back, in milliseconds
     */
    public int getCloseBtnDelayed() {
        return closeBtnDelayed;
    }

    public boolean isCloseBtnClick() {
        return closeBtnClick;
    }

    public boolean isSpecialCloseBtn() {
        return specialCloseBtn;
    }

    public boolean isFullScreenClick() {
        return fullScreenClick;
    }

    /**
     * Sets the close-button facts; they are sent together, and only when a position is set.
     *
     * @param pos              where the close button sits
     * @param delayed          how long it was held back, in milliseconds
     * @param click            whether the player closed the ad with it
     * @param special          whether it is a special (non-standard) close button
     * @param fullScreenClick  whether a click anywhere on the ad counts as a click
     */
    public void setCloseBtn(AdCloseBtnPos pos, int delayed, boolean click, boolean special,
                            boolean fullScreenClick) {
        // All five are overwritten together, so changing one fact means passing the other four
        // again.
        this.closeBtnPos = pos;
        this.closeBtnDelayed = delayed;
        this.closeBtnClick = click;
        this.specialCloseBtn = special;
        this.fullScreenClick = fullScreenClick;
    }

    @Override
    public String toString() {
        // Leaves out detail and the close-button fields, so log lines of this event do not show
        // them.
        return "AdEvent{" + adEvent + ", adPlatform=" + adPlatform + ", adType=" + adType
                + ", posId=" + posId + ", scene=" + scene + "}";
    }
}
