// Stand-in for the Cocos2d-x engine's activity (the engine is not here): runOnGLThread runs each
// task in order on one thread of its own, as the engine's GL thread that owns the Lua state would.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the engine's activity, this stub creates no GL view.
 */
public class Cocos2dxActivity extends Activity {
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }
}
