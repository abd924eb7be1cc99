/*
 * Hosts the game and relays every Android lifecycle, input and result callback to the channel's
 * SDKWrapper. That wrapper is created in onCreate through SDKManager.create and bound with
 * onCreate(this). Callbacks that bring the activity up call super first. Those that take it down
 * (pause, stop, destroy, back, finish) call the wrapper first, so it acts while the activity is
 * still in its earlier state. For activity results, key events and touch events, the wrapper
 * decides first, and the default handling runs only when it returns false.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ralvarex.game.SDKManager;
import com.ralvarex.game.SDKWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity: it hands itself and each Android callback to the channel's SDKWrapper. */
public class AppActivity extends Cocos2dxActivity {
    /**
     * The same object that SDKManager.sWrapper held at creation.
     */
    private SDKWrapper mSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every other override uses mSDK. Android calls onCreate before any of them, so mSDK is
        // set by then.
        mSDK = SDKManager.create();
        mSDK.onCreate(this);
    }

    @Override
    protected void onStart() { super.onStart(); mSDK.onStart(); }

    @Override
    protected void onResume() { super.onResume(); mSDK.onResume(); }

    @Override
    protected void onPause() { mSDK.onPause(); super.onPause(); }

    @Override
    protected void onStop() { mSDK.onStop(); super.onStop(); }

    @Override
    protected void onRestart() { super.onRestart(); mSDK.onRestart(); }

    @Override
    protected void onDestroy() { mSDK.onDestroy(); super.onDestroy(); }

    @Override
    protected void onNewIntent(Intent intent) { super.onNewIntent(intent); mSDK.onNewIntent(intent); }

    @Override
    protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); mSDK.onSaveInstanceState(outState); }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSDK.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { super.onConfigurationChanged(newConfig); mSDK.onConfigurationChanged(newConfig); }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); mSDK.onWindowFocusChanged(hasFocus); }

    @Override
    public void onBackPressed() { mSDK.onBackPressed(); super.onBackPressed(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the wrapper consumed the result, and super is then skipped.
        if (!mSDK.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return mSDK.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event); }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { return mSDK.dispatchKeyEvent(event) || super.dispatchKeyEvent(event); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) { return mSDK.dispatchTouchEvent(event) || super.dispatchTouchEvent(event); }

    @Override
    public void finish() { mSDK.finish(); super.finish(); }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SDKManager.init depends on this forwarding to start a deferred init once the permission
        // has been answered.
        mSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
