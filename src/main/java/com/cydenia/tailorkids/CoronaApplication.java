/*
 * Android application class that, during creation, adds a listener to the Corona environment so
 * that each time a Lua runtime loads, a Lua library named "cydeniaLib" holding a PackagesFunction
 * is installed into it. The other runtime lifecycle callbacks only print trace lines, and only
 * when debug_mode is true, which it is not by default.
 */
package com.cydenia.tailorkids;

import androidx.multidex.MultiDexApplication;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.PackagesFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CoronaApplication extends MultiDexApplication  {
    private static final String TAG = "CAP";
    /**
     * Gates print_debug for both this class and its inner listener; it starts false, so no trace
     * lines are printed unless it is changed.
     */
    boolean debug_mode = false;

    private void print_debug(String msg)
    {
        if(debug_mode)
        {
            System.out.println(TAG + ": " + msg);
        }
    }

    @Override
    public void onCreate() {
        print_debug("CoronaApplication onCreate");
        // The listener is added here, during application creation, so it is in place before a
        // Corona runtime loads and onLoaded can fire.
        super.onCreate();

        // Listen for Corona runtime lifecycle events.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
    }

    // Registers the "cydeniaLib" Lua library when the runtime is loaded and logs the other lifecycle events.
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        
        @Override
        public void onLoaded(com.ansca.corona.CoronaRuntime runtime) {
            print_debug("CoronaApplication onLoaded");
            LuaState L = runtime.getLuaState();
            NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {new PackagesFunction()};
            // The function array goes into the Lua table named cydeniaLib, so Lua code reaches the
            // function through that table.
            L.register("cydeniaLib", luaFunctions);
            // register leaves the library table on the Lua stack; popping it keeps the stack as it
            // was before onLoaded ran.
            L.pop(1);
        }
        
        @Override
        public void onStarted(com.ansca.corona.CoronaRuntime runtime) {
            print_debug("CoronaApplication onStarted");
        }
        
        @Override
        public void onSuspended(com.ansca.corona.CoronaRuntime runtime) {
            print_debug("CoronaApplication onSuspended");
        }
        
        @Override
        public void onResumed(com.ansca.corona.CoronaRuntime runtime) {
            print_debug("CoronaApplication onResumed");
        }
        
        @Override
        public void onExiting(com.ansca.corona.CoronaRuntime runtime) {
            print_debug("CoronaApplication onExiting");
        }
}
}
