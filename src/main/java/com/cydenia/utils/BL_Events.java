package com.cydenia.utils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.util.Map;

/**
 * Sends the plugins' results to Lua as runtime events that Runtime:addEventListener(name, listener)
 * receives.
 */
public class BL_Events {

    /**
     * Dispatches, on the runtime at its next frame, an event named name with each map entry as a string
     * field. Without an activity nothing is sent.
     */
    public static void sendRuntimeEvent(final String name, final Map<String, String> fields) {
        // Without a running activity there is no runtime to receive the event, so it is dropped,
        // not queued.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }
        // The task runs later on the runtime's thread, so the fields map is read then; changes
        // made to it before that are sent.
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                // The event table is pushed with its name field set; each field is then set into
                // it.
                CoronaLua.newEvent(L, name);
                for (Map.Entry<String, String> entry : fields.entrySet()) {
                    L.pushString(entry.getValue());
                    // The table sits at -2, under the value just pushed; setField pops the value.
                    L.setField(-2, entry.getKey());
                }
                CoronaLua.dispatchRuntimeEvent(L, -1);
                // Pops the event table so the stack is as it was.
                L.pop(1);
            }
        });
    }
}
