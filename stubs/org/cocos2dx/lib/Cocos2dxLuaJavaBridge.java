// Stand-in for the Cocos2d-x engine's Lua bridge (no Lua runs here): it counts the retains held on
// each Lua function id; a call to an id that holds none is dropped, and a call that reaches one is
// printed and kept in CALLS, so that the example and the tests can read what Lua was handed.
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Cocos2dxLuaJavaBridge {
    /** What reached Lua, in order: each entry is the function id, a space and the string. */
    public static final BlockingQueue<String> CALLS = new LinkedBlockingQueue<>();
    private static final Map<Integer, Integer> sRetains = new HashMap<>();

    public static synchronized int retainLuaFunction(int luaFunctionId) {
        return sRetains.merge(luaFunctionId, 1, Integer::sum);
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        Integer left = sRetains.computeIfPresent(luaFunctionId, (id, count) -> count > 1 ? count - 1 : null);
        return left == null ? 0 : left;
    }

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        if (!sRetains.containsKey(luaFunctionId)) return 0;
        System.out.println("Lua function " + luaFunctionId + " <- " + value);
        CALLS.add(luaFunctionId + " " + value);
        // The engine's bridge returns what the Lua function returned; this stub always returns 1
        // for a delivered call.
        return 1;
    }
}
