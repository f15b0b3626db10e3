// Stand-in for the Corona runtime: runs tasks on the runtime at its next frame, here the main looper's next turn.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    /** The dispatcher of the running runtime, whose Lua state L is. */
    public CoronaRuntimeTaskDispatcher(LuaState L) {
        this(CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().runtime);
    }

    public void send(final CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.executeUsing(runtime);
            }
        });
    }
}
