// Stand-in for the channel's SDK (its sign-in and billing service is not rebuilt here). It signs
// accounts in through a small dialog of its own, numbering each new account name, and never takes
// a payment.
package com.demo.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DemoSDK {
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int CANCEL = 2;

    /** data is the answer's JSON object, or null where there is none. */
    public interface Callback {
        void onResult(int code, String message, JSONObject data);
    }

    public interface SwitchAccountListener {
        void onSwitchAccount(JSONObject account);
    }

    private final Map<String, Integer> mUids = new HashMap<>();
    private JSONObject mAccount = null;
    private SwitchAccountListener mSwitchAccountListener = null;
    private String mRoleInfo = "";

    public void init(Activity activity, SwitchAccountListener listener, Callback callback) {
        mSwitchAccountListener = listener;
        callback.onResult(SUCCESS, "init success", null);
    }

    /** Signing in another account here is reported to the switch listener. */
    public void showUserCenter(Activity activity) {
        final JSONObject before = mAccount;
        login(activity, (code, message, account) -> {
            // signing the same name in again keeps the same account object
            if (code == SUCCESS && account != before && mSwitchAccountListener != null) {
                mSwitchAccountListener.onSwitchAccount(account);
            }
        });
    }

    public void logout(Callback callback) {
        if (mAccount == null) {
            callback.onResult(FAIL, "no account signed in", null);
            return;
        }
        mAccount = null;
        callback.onResult(SUCCESS, "logout success", null);
    }

    public void realName(Callback callback) {
        if (mAccount == null) callback.onResult(FAIL, "no account signed in", null);
        else callback.onResult(SUCCESS, "real name checked", mAccount);
    }

    public void pay(String order, Callback callback) {
        callback.onResult(FAIL, "unpaid", null);
    }

    public void setRoleInfo(String roleInfo) {
        mRoleInfo = roleInfo;
    }

    public void login(Activity activity, Callback callback) {
        final EditText name = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(name)
                .setPositiveButton("OK", (dialog, which) -> {
                    String account = name.getText().toString().trim();
                    if (account.isEmpty()) {
                        callback.onResult(FAIL, "no account name", null);
                        return;
                    }
                    if (mAccount == null || !account.equals(mAccount.optString("name"))) {
                        Map<String, Object> fields = new HashMap<>();
                        fields.put("uid", String.valueOf(mUids.computeIfAbsent(account, key -> mUids.size() + 1)));
                        fields.put("name", account);
                        mAccount = new JSONObject(fields);
                    }
                    callback.onResult(SUCCESS, "login success", mAccount);
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.onResult(CANCEL, "login cancelled", null))
                .setCancelable(false)
                .show();
    }
}
