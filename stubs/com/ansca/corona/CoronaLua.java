// Stand-in for the Corona runtime's CoronaLua helpers: registry references and runtime events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
    public static final int REFNIL = -1;

    private CoronaLua() {
    }

    public static void deleteRef(LuaState L, int ref) {
        if (ref != REFNIL) {
            L.unref(LuaState.REGISTRYINDEX, ref);
        }
    }

    /** Pushes the event table { name = name }. */
    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    /** Hands the event at index to Runtime:dispatchEvent; the stack is left as it was. */
    public static void dispatchRuntimeEvent(LuaState L, int index) {
        L.getGlobal("Runtime");
        L.getField(-1, "dispatchEvent");
        L.pushValue(-2);
        L.pushValue(index < 0 ? index - 3 : index);
        L.call(2, 0);
        L.pop(1);
    }
}
