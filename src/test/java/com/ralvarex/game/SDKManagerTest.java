/*
 * Robolectric tests of each SDKManager entry as Lua would call it, run against the demo SDK, Play
 * billing and Lua bridge stubs. Each test starts from a fresh AppActivity with the storage
 * permission granted and an emptied CALLS queue. Results are read back with lua(), which also
 * checks which handler id received them. Dialogs shown by the SDK or wrapper are answered with
 * click and signIn, which then idle the main looper so the work queued by the click runs.
 */
package com.ralvarex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** Each job started from AppActivity and driven through SDKManager as Lua calls it. */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * The single permission listed in DemoSDKWrapper.PERMISSIONS.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private AppActivity activity;

    @Before
    public void start() {
        // CALLS is static and shared by all tests, so leftovers from a previous test would
        // otherwise be read by lua().
        Cocos2dxLuaJavaBridge.CALLS.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Granting up front lets init start at once; the tests about denial call denyPermissions
        // before init.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
    }

    /** The next string that reached Lua, which must be handed to function handler. */
    private static JSONObject lua(int handler) throws Exception {
        // Waits up to five seconds. On timeout call is null, and the assertion fails with a
        // NullPointerException.
        String call = Cocos2dxLuaJavaBridge.CALLS.poll(5, TimeUnit.SECONDS);
        assertTrue(call, call.startsWith(handler + " "));
        // For example, "8 {\"result\":\"fail\"}" passes the handler check for 8 and parses
        // {"result":"fail"}.
        return new JSONObject(call.substring(call.indexOf(' ') + 1));
    }

    /** Waits until the GL thread has run all that was posted to it. */
    static void awaitGLThread(AppActivity activity) throws Exception {
        CountDownLatch glIdle = new CountDownLatch(1);
        // The GL stub runs tasks in order on one thread, so once this task counts down, everything
        // posted earlier has run.
        activity.runOnGLThread(glIdle::countDown);
        assertTrue(glIdle.await(5, TimeUnit.SECONDS));
    }

    private void assertNothingReachedLua() throws Exception {
        awaitGLThread(activity);
        // poll() without a timeout returns null at once when nothing is queued.
        assertNull(Cocos2dxLuaJavaBridge.CALLS.poll());
    }

    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Runs what the button's listener posted to the main looper before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Types the account name into the SDK's sign-in dialog and presses OK. */
    static void signIn(String name) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    private static boolean killed() {
        // ShadowProcess records killProcess instead of ending the test JVM.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void initWithPermissionHeldReachesLua() throws Exception {
        SDKManager.setInitHandler(1);
        SDKManager.init();
        assertEquals("success", lua(1).getString("result"));
        // The permission granted in start() means init does not ask for it.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void loginOfTwoAccountsGivesTwoUids() throws Exception {
        SDKManager.setLoginHandler(2);
        SDKManager.login();
        signIn("alice");
        JSONObject alice = lua(2);
        assertEquals("success", alice.getString("result"));
        assertEquals("alice", alice.getJSONObject("info").getString("name"));
        SDKManager.login();
        signIn("bob");
        JSONObject bob = lua(2).getJSONObject("info");
        // The stub numbers each new account name, so alice and bob get different uids.
        assertNotEquals(alice.getJSONObject("info").getString("uid"), bob.getString("uid"));
    }

    @Test
    public void failedOrCancelledLoginKeepsLastLoginAndSendsNoInfo() throws Exception {
        SDKManager.setLoginHandler(2);
        SDKManager.login();
        signIn("alice");
        lua(2);
        // Reads the wrapper's field directly; the test shares its package.
        String alice = SDKManager.sWrapper.mLastLoginedInfo;
        SDKManager.login();
        // An empty name makes the stub answer FAIL with no data, so the wrapper's info is "".
        signIn("");
        JSONObject failed = lua(2);
        assertEquals("fail", failed.getString("result"));
        // Expects an empty info string to leave the "info" key out of what Lua gets.
        assertFalse(failed.has("info"));
        assertEquals(alice, SDKManager.sWrapper.mLastLoginedInfo);
        SDKManager.login();
        // The stub's Cancel button answers CANCEL, which result() maps to "cancel".
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel", lua(2).getString("result"));
    }

    @Test
    public void logoutSignsOutAndFailsWithNoAccount() throws Exception {
        SDKManager.setLogoutHandler(3);
        // With no account signed in, the stub's logout answers FAIL.
        SDKManager.logout();
        assertEquals("fail", lua(3).getString("result"));
        SDKManager.login();
        signIn("alice");
        // No login handler is set here, so the login result is expected to be dropped and only the
        // logout result read.
        SDKManager.logout();
        assertEquals("success", lua(3).getString("result"));
    }

    @Test
    public void switchingAccountInUserCenterReachesLua() throws Exception {
        SDKManager.setSwitchAccountHandler(4);
        // init hands the switch listener to the SDK; without it, the user center's sign-in would
        // reach no one.
        SDKManager.init();
        SDKManager.login();
        signIn("alice");
        SDKManager.showUserCenter();
        // A different name creates a new account object, which the stub reports as a switch.
        signIn("bob");
        assertEquals("bob", lua(4).getJSONObject("info").getString("name"));
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        SDKManager.setPayHandler(5);
        SDKManager.pay("{\"order\":\"A1\"}");
        // The pay stub always answers FAIL with the message "unpaid".
        assertEquals("unpaid", lua(5).getString("message"));
    }

    @Test
    public void realNameAnswersForTheSignedInAccount() throws Exception {
        SDKManager.setRealHandler(6);
        SDKManager.real();
        // A real-name request with no account signed in fails.
        assertEquals("fail", lua(6).getString("result"));
        SDKManager.login();
        signIn("alice");
        SDKManager.real();
        assertEquals("alice", lua(6).getJSONObject("info").getString("name"));
    }

    @Test
    public void handlersAndInfoRules() throws Exception {
        // No login handler yet, so nothing is expected to reach Lua.
        SDKManager.sWrapper.onLoginResult("success", "no handler", "", "");
        assertNothingReachedLua();
        SDKManager.setLoginHandler(7);
        // Expects a new handler to release the old one, so the bridge has no retain left for 7 and
        // returns 0.
        SDKManager.setLoginHandler(8);
        assertEquals(0, Cocos2dxLuaJavaBridge.callLuaFunctionWithString(7, "released"));
        // "[1]" is JSON but not an object, and is expected not to reach Lua.
        SDKManager.sWrapper.onLoginResult("success", "not json", "", "[1]");
        assertNothingReachedLua();
        SDKManager.sWrapper.onLoginResult("success", "json", "", "{}");
        assertEquals("json", lua(8).getString("message"));
    }

    @Test
    public void queryGooglePriceBringsCurrencyAndPrice() throws Exception {
        SDKManager.setQueryGooglePriceHandler(9);
        // Expects the stub's product list to price gem_300 at EUR 4.99.
        SDKManager.queryGooglePrice("gem_300");
        JSONObject price = lua(9).getJSONObject("info");
        assertEquals("EUR", price.getString("currency"));
        assertEquals("4.99", price.getString("price"));
        // An unknown id gives ITEM_UNAVAILABLE, so "fail" arrives with no info.
        SDKManager.queryGooglePrice("gem_unknown");
        JSONObject unknown = lua(9);
        assertEquals("fail", unknown.getString("result"));
        assertFalse(unknown.has("info"));
    }

    @Test
    public void exitEndsTheGameOnlyWhenConfirmed() {
        SDKManager.exit();
        // Exit is expected to ask first: Cancel and the back key both keep the game, and only the
        // positive button finishes it and kills the process.
        click(AlertDialog.BUTTON_NEGATIVE);
        SDKManager.exit();
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertFalse(killed() || activity.isFinishing());
        SDKManager.exit();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(killed() && activity.isFinishing());
    }

    @Test
    public void exitResultReachesLuaUnlessFail() throws Exception {
        SDKManager.setExitHandler(10);
        // A "fail" exit result is expected to be withheld from Lua, so the first call read is the
        // "success".
        SDKManager.sWrapper.onExitResult("fail", "", "");
        SDKManager.sWrapper.onExitResult("success", "", "");
        assertEquals("success", lua(10).getString("result"));
    }

    @Test
    public void permissionIsAskedAndAnOlderAnswerIsIgnored() throws Exception {
        // Denial makes init ask for the permission instead of starting.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        SDKManager.setInitHandler(11);
        SDKManager.init();
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, first.requestedPermissions[0]);
        assertNothingReachedLua();
        int[] granted = { PackageManager.PERMISSION_GRANTED };
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, granted);
        assertEquals("success", lua(11).getString("result"));
        // Android answers a request made while one is pending at once, with empty arrays.
        SDKManager.init();
        assertEquals("success", lua(11).getString("result"));
        // Replays the first request's code after a newer answer, which is expected to be ignored.
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, granted);
        assertNothingReachedLua();
    }

    @Test
    public void deniedPermissionDialogRetriesOrQuits() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        SDKManager.setInitHandler(12);
        SDKManager.init();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = { PackageManager.PERMISSION_DENIED };
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // After a denial, the dialog must not be cancelable, and its negative button is expected
        // to go on with init anyway.
        assertFalse(shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).isCancelable());
        assertEquals("success", lua(12).getString("result"));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // On a second denial, the positive button is expected to end the process.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(killed());
    }

    @Test
    public void initFailureRetryRunsInitAgain() throws Exception {
        SDKManager.setInitHandler(13);
        // A failed init is expected to show a dialog whose positive button runs init again, which
        // the stub then answers with success.
        SDKManager.sWrapper.onInitResult("fail", "", "");
        assertEquals("fail", lua(13).getString("result"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("success", lua(13).getString("result"));
    }
}
