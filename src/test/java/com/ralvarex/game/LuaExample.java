/*
 * Robolectric walk-through of one Lua session. It registers handler ids 1 to 8 and grants the
 * permission request that init raises. It then signs in the first account, switches to each
 * further account through the user center, sets a role, queries prices, pays, asks for a real-name
 * check and logs out. Accounts, products and the order come from the system properties accounts,
 * products and order, with the defaults shown. The bridge stub prints every result that reaches
 * Lua.
 */
package com.ralvarex.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The README's example: plays the Lua scripts' part (and the player's in the SDK's dialogs). */
@RunWith(RobolectricTestRunner.class)
public class LuaExample {

    @Test
    public void run() throws Exception {
        String[] accounts = System.getProperty("accounts", "alice,bob").split(",");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("Lua functions: 1 init, 2 login, 3 logout, 4 switch account, 5 pay, 6 real, 7 exit, 8 price");
        SDKManager.setInitHandler(1);
        SDKManager.setLoginHandler(2);
        SDKManager.setLogoutHandler(3);
        SDKManager.setSwitchAccountHandler(4);
        SDKManager.setPayHandler(5);
        SDKManager.setRealHandler(6);
        SDKManager.setExitHandler(7);
        SDKManager.setQueryGooglePriceHandler(8);

        SDKManager.init();
        // The permission is not pre-granted here, so init waits for this request and starts only
        // once the grant below is delivered.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        SDKManager.login();
        // signIn answers the sign-in dialog that login just opened.
        SDKManagerTest.signIn(accounts[0]);
        for (int i = 1; i < accounts.length; i++) {
            // With accounts "alice,bob", bob is signed in through the user center, and the change
            // reaches Lua function 4 as a switch.
            SDKManager.showUserCenter();
            SDKManagerTest.signIn(accounts[i]);
        }
        SDKManager.setGameRoleInfo("{\"roleId\":\"1\",\"roleName\":\"hero\",\"serverId\":\"1\"}");
        for (String gid : System.getProperty("products", "gem_60").split(",")) {
            SDKManager.queryGooglePrice(gid);
        }
        SDKManager.pay(System.getProperty("order", "{\"orderId\":\"A1\",\"gid\":\"gem_60\"}"));
        SDKManager.real();
        SDKManager.logout();
        // Lets tasks already posted to the GL thread finish, so all results are printed before the
        // test ends.
        SDKManagerTest.awaitGLThread(activity);
    }
}
