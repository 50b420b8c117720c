// Stands in for the game's (Unity) activity: forwards its lifecycle to the SDK as a host must.
package com.zeus.stub.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zeus.core.plugin.PluginManager;
import com.zeus.sdk.ad.ActivityCallbackHelper;
import com.zeus.sdk.ad.channel.AdManager;

/**
 * A plain activity: every callback goes to PluginManager and the ad code's ActivityCallbackHelper;
 * onCreate builds the AdManager (which loads the ad plugins) and schedules its delayed init;
 * touches, the back press and onDestroy reach the AdManager. A test or run calls the ads through
 * {@link #getAdManager()}.
 */
public class GameActivity extends Activity {

    private AdManager adManager;

    public AdManager getAdManager() {
        return adManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        ActivityCallbackHelper.getInstance().onCreate(this);
        PluginManager.getInstance().onCreate(this);
        adManager = new AdManager();
        adManager.scheduleInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityCallbackHelper.getInstance().onStart();
        PluginManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityCallbackHelper.getInstance().onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCallbackHelper.getInstance().onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        ActivityCallbackHelper.getInstance().onPause();
        PluginManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityCallbackHelper.getInstance().onStop();
        PluginManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        adManager.destroy();
        ActivityCallbackHelper.getInstance().onDestroy();
        PluginManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityCallbackHelper.getInstance().onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityCallbackHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityCallbackHelper.getInstance().onConfigurationChanged(newConfig);
        PluginManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityCallbackHelper.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        PluginManager.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * A showing video, then the ad code's listener, then the SDK's plugins may take the press
     * before the activity does.
     */
    @Override
    public void onBackPressed() {
        if (adManager.isVideoAvailable() || ActivityCallbackHelper.getInstance().onBackPressed()
                || PluginManager.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        adManager.dispatchMotionEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
