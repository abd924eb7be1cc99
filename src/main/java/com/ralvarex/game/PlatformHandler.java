/*
 * Static exit path that needs SDKManager.create to have run, because it goes through sWrapper.
 */
package com.ralvarex.game;

import android.os.Process;

public class PlatformHandler {
    /** Ends the game: finishes its activity and ends the app's process. */
    public static void exit() {
        SDKManager.sWrapper.mActivity.finish();
        Process.killProcess(Process.myPid());
    }
}
