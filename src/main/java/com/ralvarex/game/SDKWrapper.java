/*
 * Base class for the game's channel SDK adapters, linking Android code to Lua scripts through the
 * Cocos2d-x bridge. Subclasses put in the SDK actions (init, login, logout, pay, real, role info)
 * and report back through the on*Result methods. Each of those methods wraps result, message,
 * trace and an optional info JSON into one JSON string. It then posts that string to the GL thread
 * for the Lua function registered through the matching set*Handler. onCreate must run first,
 * because nearly every method goes through mActivity. The runtime permission flow pairs
 * checkAndRequestPermission with onRequestPermissionsResult, and a full grant leads to init.
 */
package com.ralvarex.game;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the SDK calls and the channel name, and may override the no-op hooks and
 * lifecycle methods below.
 */
public abstract class SDKWrapper {

    /**
     * Each handler field holds a Lua function reference taken from the bridge; 0 means no handler
     * is registered, and every callback checks for it before calling into Lua.
     */
    protected int mInitHandler = 0;
    protected int mLoginHandler = 0;
    protected int mLogoutHandler = 0;
    protected int mSwitchAccountHandler = 0;
    protected int mExitHandler = 0;
    protected int mRealHandler = 0;
    protected int mPayHandler = 0;

    /**
     * Base request code; each permission request adds the incremented counter to it, so the first
     * request uses 9528 and the second 9529.
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 9527;
    /**
     * Counts permission requests so that onRequestPermissionsResult accepts only the newest one; a
     * reply to an earlier request no longer matches and is ignored.
     */
    protected int mRequestPermissionsCount = 0;
    protected int mQueryGooglePriceHandler = 0;

    protected String mLoginUID = "";
    protected String mInitResult = "";
    protected String mInitMessage = "";
    protected String mInitTrace = "";
    protected String mUserName = "";
    protected String mLastLoginedInfo = "";
    protected String mLastRoleInfo = "";

    protected boolean mIsLogined = false;
    protected boolean mIsLogouted = false;
    protected boolean mIsIniting = false;
    protected boolean mIsInited = false;

    /**
     * Stays null until onCreate, so exit, the callbacks and the permission methods throw
     * NullPointerException if called before it.
     */
    protected AppActivity mActivity = null;

    /**
     * Package-private, so concrete wrappers must live in com.ralvarex.game.
     */
    SDKWrapper() {}

    // 功能
    public abstract void setGameRoleInfo(final String roleInfo);
    public abstract void pay(final String payInfo);
    public abstract void login();
    public abstract void init();
    public abstract void logout();

    /**
     * Builds and shows the dialog on the calling thread without posting it to the UI thread as
     * onInitResult does; cancelling or touching outside it does nothing, and only the confirm
     * button leaves through PlatformHandler.exit.
     */
    public  void exit() {
        new AlertDialog.Builder(mActivity)
                .setTitle("系统提示")
                .setMessage("是否退出游戏？")
                .setNegativeButton("取消", (dialog, which) -> {})
                .setPositiveButton("确定", (dialog, which) -> {
                    PlatformHandler.exit();
                })
                .setCancelable(true)
                .show();
    }

    public abstract void real();
    /**
     * Default no-ops for SDKs that lack these features; subclasses override them as needed.
     */
    public  void customerService(String roleInfo) {}
    public  void bindFB(int type) {}

    /**
     * 查询google的货币及价格
     */
    public void queryGooglePrice(final String gid) {
        // Returns nothing here; onQueryGooglePriceResult is the path that sends a price result to
        // the Lua handler.
        GoogleBilling.getInstance().getCurrencyPrice(gid);
    }

    public abstract String getChannelName();

    public  Boolean isSplashScreen() {
        return true;
    }

    /**
     * Releases the earlier retained Lua reference before storing the new one, so setting a handler
     * again leaks no reference; the same pattern is repeated in each setter below.
     */
    public  void setLoginHandler(int handler) {
        if(mLoginHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginHandler);
        }
        mLoginHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginHandler);
    }

    public void setLogoutHandler(int handler) {
        if(mLogoutHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutHandler);
        }
        mLogoutHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutHandler);
    }

    public  void setInitHandler(int handler) {
        if(mInitHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mInitHandler);
        }
        mInitHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mInitHandler);
    }

    public  void setSwitchAccountHandler(int handler) {
        if(mSwitchAccountHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mSwitchAccountHandler);
        }
        mSwitchAccountHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mSwitchAccountHandler);
    }

    public  void setExitHandler(int handler) {
        if(mExitHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mExitHandler);
        }
        mExitHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mExitHandler);
    }

    public  void setPayHandler(int handler) {
        if(mPayHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mPayHandler);
        }
        mPayHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mPayHandler);
    }

    public  void setRealHandler(int handler) {
        if(mRealHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mRealHandler);
        }
        mRealHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mRealHandler);
    }

    public void setQueryGooglePriceHandler(int handler) {
        if(mQueryGooglePriceHandler != 0){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mQueryGooglePriceHandler);
        }
        mQueryGooglePriceHandler = handler;
        Cocos2dxLuaJavaBridge.retainLuaFunction(mQueryGooglePriceHandler);
    }


    public  void showUserCenter() {}

    public  void showCustomerService() {}

    /**
     * result must be non-null, since equals is called on it directly.
     */
    public  void onInitResult(final String result, final String message, final String trace) {
        // Marked inited even when result is "fail", so mIsInited means a result has arrived, not
        // that init succeeded.
        mIsIniting = false;
        mIsInited = true;
        Log.e("SDKManager", "onInitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mInitHandler);

        // On failure the player gets a retry dialog on the UI thread that calls init again, and
        // the Lua handler is still notified below.
        if (result.equals("fail")) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("初始化")
                            .setMessage("游戏初始化失败！")
                            .setPositiveButton("重试", (dialog, which) -> {
                                init();
                            })
                            .show();
                }
            });
        }

        // Skips posting a task when no handler exists; the field is read again inside the task, so
        // a handler changed in the meantime decides whether Lua is called.
        if (mInitHandler == 0) return;
        mActivity.runOnGLThread(() -> {
            if (mInitHandler == 0) return;

            try {
                // Produces for example {"result":"fail","message":"m","trace":"t"}, one JSON
                // string handed to the Lua function.
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                obj.put("message", message);
                obj.put("trace", trace);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mInitHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void onLoginResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info  + "_____" + mLoginHandler);

        // Only a successful login overwrites the stored info; a failed one keeps the last good
        // value.
        if (result.equals("success")) {
            mLastLoginedInfo = info;
        }

        // Unlike onInitResult, there is no check before posting; the handler is tested only when
        // the task runs.
        mActivity.runOnGLThread(() -> {
            if (mLoginHandler == 0) return;

            try {
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                // An empty info is left out; a non-empty one must be JSON object text, so info
                // {"uid":"1"} becomes a nested object, while malformed text throws JSONException,
                // which is caught, and Lua is not called.
                if(!info.equals("")) obj.put("info", new JSONObject(info));
                obj.put("message", message);
                obj.put("trace", trace);

                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void onLogoutResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onLogoutResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mLogoutHandler);

        mActivity.runOnGLThread(() -> {
            if (mLogoutHandler == 0) return;

            try {
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                obj.put("message", message);
                obj.put("trace", trace);

                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public  void onSwitchAccountResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onSwitchAccountResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info  + "_____" + mSwitchAccountHandler);

        // Same payload shape as the login callback, but the last-login info is not updated here.
        mActivity.runOnGLThread(() -> {

            if (mSwitchAccountHandler == 0) return;
            try {
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                if(!info.equals("")) obj.put("info", new JSONObject(info));
                obj.put("message", message);
                obj.put("trace", trace);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mSwitchAccountHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public  void onPayResult(String result, String message, String trace, String info) {
        Log.e("SDKManager", "onPayResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info  + "_____" + mPayHandler);

        mActivity.runOnGLThread(() -> {
            try {
                // The zero check sits inside the try, which works the same as checking before it.
                if (mPayHandler == 0) return;
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                if(!info.equals("")) obj.put("info", new JSONObject(info));
                obj.put("message", message);
                obj.put("trace", trace);

                Log.e("SDKManager", obj.toString());

                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPayHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public  void onRealResult(final String result, final String message, final String trace, final String info) {
        Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info  + "_____" + mLoginHandler);

        // The real-name result goes only to mRealHandler; there is no stored state and no UI.
        mActivity.runOnGLThread(() -> {

            if (mRealHandler == 0) return;

            try {
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                if(!info.equals("")) obj.put("info", new JSONObject(info));
                obj.put("message", message);
                obj.put("trace", trace);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mRealHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 查询google的货币及价格
     */
    public  void onQueryGooglePriceResult(String result, String message, String trace, String info) {
        Log.e("SDKManager", "onQueryGooglePriceResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info  + "_____" + mPayHandler);

        // Same shape as the pay callback, sent to the price-query handler; malformed info skips
        // the Lua call.
        mActivity.runOnGLThread(() -> {
            try {
                if (mQueryGooglePriceHandler == 0) return;
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                if(!info.equals("")) obj.put("info", new JSONObject(info));
                obj.put("message", message);
                obj.put("trace", trace);

                Log.e("SDKManager", obj.toString());

                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mQueryGooglePriceHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    public void onExitResult(final String result, final String message, final String trace) {
        Log.e("SDKManager", "onExitResult -- result: " + result + "  message: " + message + "  trace: " + trace  + "_____" + mExitHandler);

        // A failed exit is dropped here, so Lua hears only about non-failed exits.
        if (result.equals("fail")) {
            return;
        }
        mActivity.runOnGLThread(() -> {
            if (mExitHandler == 0) return;

            try {
                JSONObject obj = new JSONObject();
                obj.put("result", result);
                obj.put("message", message);
                obj.put("trace", trace);

                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mExitHandler, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Must be called before any method that uses mActivity; it only stores the activity.
     */
    public  void onCreate(AppActivity app) {
        mActivity = app;
    }

    /**
     * Default lifecycle and input hooks do nothing so subclasses override only what their SDK
     * needs; the dispatch and key methods return false and onActivityResult returns true by
     * default.
     */
    public  void onConfigurationChanged(Configuration config) {}

    public  boolean dispatchKeyEvent(KeyEvent event) { return false; }

    public  boolean dispatchTouchEvent(MotionEvent  event) { return false;}

    public  void onNewIntent (Intent intent) {}

    public  void onSaveInstanceState(Bundle outState){}

    public  void onRestoreInstanceState(Bundle savedInstanceState){}

    public  void onPause(){}

    public  void onStop(){}

    public  void onResume(){}

    public  void onDestroy(){}

    public  void onStart(){}

    public  void finish()  { }

    public  void onWindowFocusChanged(boolean hasFocus){}

    public  void onBackPressed(){}

    public  void onRestart(){}

    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns true when nothing needs asking: below API 23 there are no runtime permissions, so no
     * check is made, and on newer versions it returns true when all permissions are already
     * granted.
     */
    public boolean checkAndRequestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Vector<String> vecNeedRequestPermissions = new Vector<>();
            for(String permission:permissions){
                // Collects only the permissions not yet granted; for example, two requested with
                // one granted leaves one to request.
                if(mActivity.checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){
                    vecNeedRequestPermissions.add(permission);
                }
            }
            // Copies the missing permissions into the array form that requestPermissions takes.
            String[] needRequestPermissions = new String[vecNeedRequestPermissions.size()];
            for(int i=0;i<vecNeedRequestPermissions.size();++i) {
                needRequestPermissions[i] = vecNeedRequestPermissions.get(i);
            }
            if(vecNeedRequestPermissions.size()>0) {
                // Pre-increments the counter, so this request's code is the one
                // onRequestPermissionsResult compares against; false tells the caller to wait for
                // that callback.
                mActivity.requestPermissions(needRequestPermissions, CODE_FOR_WRITE_PERMISSION + (++mRequestPermissionsCount));
                return false;
            }
        }
        return true;
    }

    public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches only the newest request code; an empty permissions array, which Android passes
        // when a request is interrupted, leaves bGranted true and so leads to init.
        if (requestCode == CODE_FOR_WRITE_PERMISSION + mRequestPermissionsCount) {
            boolean bGranted = true;
            // Stops at the first denied entry; any single denial counts as failure.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    bGranted = false;
                    break;
                }
            }
            if (bGranted) {
                init();
            } else {
                // The dialog cannot be cancelled, so the player must choose between calling init
                // again and exiting through PlatformHandler.exit.
                new AlertDialog.Builder(mActivity)
                        .setTitle("系统提示")
                        .setMessage("游戏缺少必要的权限，无法正常进入游戏")
                        .setNegativeButton("重试", (dialog, which) -> {
                            init();
                        })
                        .setPositiveButton("退出", (dialog, which) -> {
                            PlatformHandler.exit();
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }
}
