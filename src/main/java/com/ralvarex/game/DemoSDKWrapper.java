/*
 * Adapts the demo channel's SDK to SDKWrapper by forwarding each wrapper call to one DemoSDK
 * instance. Every SDK callback turns its int code into a result string through result(), uses
 * String.valueOf(code) as trace and the JSON data (or "" via info) as info, then calls the
 * matching on…Result. The sign-in fields shared with SDKWrapper (mIsLogined, mIsLogouted,
 * mLoginUID, mUserName) are set by signedIn on login or account switch, and cleared only by a
 * successful logout. init is the only place the switch-account listener is handed to the SDK.
 */
package com.ralvarex.game;

import android.Manifest;

import com.demo.sdk.DemoSDK;

import org.json.JSONObject;

/**
 * The adapter for the demo channel: each call goes to the channel's SDK, and each answer goes to
 * the matching on...Result, with the SDK's code as trace and its data as info.
 */
public class DemoSDKWrapper extends SDKWrapper {

    /** What the channel needs granted before init. */
    static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private final DemoSDK mSDK = new DemoSDK();

    @Override
    public void init() {
        mIsIniting = true;
        mSDK.init(mActivity, account -> {
            signedIn(account);
            // A switch carries only the new account, so the message is fixed and the trace is
            // empty.
            onSwitchAccountResult("success", "switch account", "", account.toString());
        }, (code, message, data) -> {
            // The answer is stored in the mInit* fields before it is reported, so they always hold
            // the latest init outcome.
            mInitResult = result(code);
            mInitMessage = message;
            mInitTrace = String.valueOf(code);
            onInitResult(mInitResult, mInitMessage, mInitTrace);
        });
    }

    @Override
    public void login() {
        mSDK.login(mActivity, (code, message, account) -> {
            // Only a successful login changes the sign-in fields; after a fail or cancel the
            // previous account stays recorded. info(account) still yields "" when the SDK hands
            // back no account.
            if (code == DemoSDK.SUCCESS) signedIn(account);
            onLoginResult(result(code), message, String.valueOf(code), info(account));
        });
    }

    @Override
    public void logout() {
        mSDK.logout((code, message, data) -> {
            // A failed logout, for example when no account is signed in, leaves the sign-in fields
            // untouched.
            if (code == DemoSDK.SUCCESS) {
                mIsLogined = false;
                mIsLogouted = true;
                mLoginUID = "";
                mUserName = "";
            }
            onLogoutResult(result(code), message, String.valueOf(code));
        });
    }

    @Override
    public void pay(final String payInfo) {
        mSDK.pay(payInfo, (code, message, data) -> onPayResult(result(code), message, String.valueOf(code), info(data)));
    }

    @Override
    public void real() {
        mSDK.realName((code, message, data) -> onRealResult(result(code), message, String.valueOf(code), info(data)));
    }

    @Override
    public void setGameRoleInfo(final String roleInfo) {
        // The role is kept on the wrapper as well as passed to the SDK.
        mLastRoleInfo = roleInfo;
        mSDK.setRoleInfo(roleInfo);
    }

    @Override
    public void showUserCenter() {
        mSDK.showUserCenter(mActivity);
    }

    @Override
    public String getChannelName() {
        return "demo";
    }

    private void signedIn(JSONObject account) {
        mIsLogined = true;
        mIsLogouted = false;
        // optString gives "" for a missing key instead of throwing.
        mLoginUID = account.optString("uid");
        mUserName = account.optString("name");
    }

    private static String result(int code) {
        // Any code other than SUCCESS or CANCEL counts as "fail"; for example, DemoSDK.FAIL gives
        // "fail" with trace "1".
        return code == DemoSDK.SUCCESS ? "success" : code == DemoSDK.CANCEL ? "cancel" : "fail";
    }

    private static String info(JSONObject data) {
        // A null payload becomes "", so the on…Result methods never receive null info.
        return data == null ? "" : data.toString();
    }
}
