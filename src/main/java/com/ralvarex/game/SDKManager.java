/*
 * Static facade between Lua and the one SDKWrapper held in sWrapper. create() must run first
 * (AppActivity.onCreate calls it), because every other entry dereferences sWrapper. The handler
 * setters pass Lua function ids straight through to the wrapper. Action entries are queued onto
 * the activity's UI thread, while getChannelName and isSplashScreen answer on the calling thread.
 * Results go back to Lua through the wrapper's handlers.
 */
package com.ralvarex.game;

/**
 * What Lua calls through the engine's bridge, which reaches static methods only: one entry per
 * SDKWrapper call. Lua calls arrive on the GL thread, so entries that show UI or call the channel's
 * SDK run on the UI thread.
 */
public class SDKManager {
    /**
     * Stays null until create(); any entry called before that throws NullPointerException.
     */
    static SDKWrapper sWrapper = null;

    /** Makes the channel's wrapper for a starting activity. */
    public static SDKWrapper create() {
        // Each call replaces the previous wrapper. Handlers set on an earlier wrapper therefore do
        // not carry over to a recreated activity.
        sWrapper = new DemoSDKWrapper();
        return sWrapper;
    }

    private static void onUiThread(Runnable runnable) {
        // runOnUiThread runs the task at once when already on the UI thread, and otherwise posts
        // it.
        sWrapper.mActivity.runOnUiThread(runnable);
    }

    /**
     * handler is a Lua function id; it reaches the wrapper unchanged.
     */
    public static void setInitHandler(int handler) { sWrapper.setInitHandler(handler); }
    public static void setLoginHandler(int handler) { sWrapper.setLoginHandler(handler); }
    public static void setLogoutHandler(int handler) { sWrapper.setLogoutHandler(handler); }
    public static void setSwitchAccountHandler(int handler) { sWrapper.setSwitchAccountHandler(handler); }
    public static void setExitHandler(int handler) { sWrapper.setExitHandler(handler); }
    public static void setPayHandler(int handler) { sWrapper.setPayHandler(handler); }
    public static void setRealHandler(int handler) { sWrapper.setRealHandler(handler); }
    public static void setQueryGooglePriceHandler(int handler) { sWrapper.setQueryGooglePriceHandler(handler); }

    /** init() starts at once when the channel's permissions are held, else from onRequestPermissionsResult. */
    public static void init() {
        onUiThread(() -> {
            // The permission list comes from DemoSDKWrapper, not from sWrapper, so this entry is
            // tied to the demo channel.
            if (sWrapper.checkAndRequestPermission(DemoSDKWrapper.PERMISSIONS)) sWrapper.init();
        });
    }

    public static void login() { onUiThread(() -> sWrapper.login()); }
    public static void logout() { onUiThread(() -> sWrapper.logout()); }
    public static void pay(final String payInfo) { onUiThread(() -> sWrapper.pay(payInfo)); }
    public static void real() { onUiThread(() -> sWrapper.real()); }
    public static void exit() { onUiThread(() -> sWrapper.exit()); }
    public static void setGameRoleInfo(final String roleInfo) { onUiThread(() -> sWrapper.setGameRoleInfo(roleInfo)); }
    public static void queryGooglePrice(final String gid) { onUiThread(() -> sWrapper.queryGooglePrice(gid)); }
    /**
     * Runs on the caller's thread instead of being posted, because the value must be returned to
     * Lua directly.
     */
    public static String getChannelName() { return sWrapper.getChannelName(); }
    public static boolean isSplashScreen() { return sWrapper.isSplashScreen(); }
    public static void customerService(final String roleInfo) { onUiThread(() -> sWrapper.customerService(roleInfo)); }
    public static void bindFB(final int type) { onUiThread(() -> sWrapper.bindFB(type)); }
    public static void showUserCenter() { onUiThread(() -> sWrapper.showUserCenter()); }
    public static void showCustomerService() { onUiThread(() -> sWrapper.showCustomerService()); }
}
