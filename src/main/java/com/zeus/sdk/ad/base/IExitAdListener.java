package com.zeus.sdk.ad.base;

/**
 * The game's exit ad listener: the user chose to leave or to stay, or no exit ad could be shown.
 */
public interface IExitAdListener {

    void onExit();

    void onCancel();

    void onAdFailed(String msg);
}
