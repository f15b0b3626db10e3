// Stand-in for the Corona runtime's CoronaActivity (the host program is not rebuilt here): it creates a
// runtime, gives Lua a Runtime object for events and a require that loads Java plug-ins as Corona does
// (class <name>.LuaLoader), tells the runtime listeners of each lifecycle step and runs the Lua file that
// the system property corona.main names.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CoronaActivity extends Activity {
    /**
     * Runtime here only keeps listeners per event name and calls them on dispatchEvent; Corona's
     * Runtime also sends events of its own, such as enterFrame, which this stub never dispatches.
     */
    private static final String HOST_LUA =
            "local pluginSearcher = ...\n"
            + "table.insert(package.searchers, 1, pluginSearcher)\n"
            + "local listeners = {}\n"
            + "Runtime = {}\n"
            + "function Runtime:addEventListener(name, listener)\n"
            + "  listeners[name] = listeners[name] or {}\n"
            + "  table.insert(listeners[name], listener)\n"
            + "  return true\n"
            + "end\n"
            + "function Runtime:removeEventListener(name, listener)\n"
            + "  for i, l in ipairs(listeners[name] or {}) do\n"
            + "    if l == listener then table.remove(listeners[name], i) return true end\n"
            + "  end\n"
            + "  return false\n"
            + "end\n"
            + "function Runtime:dispatchEvent(event)\n"
            + "  for _, l in ipairs({ table.unpack(listeners[event.name] or {}) }) do l(event) end\n"
            + "end\n";

    private CoronaRuntime runtime;
    private CoronaRuntimeTaskDispatcher dispatcher;
    private FrameLayout overlayView;
    private boolean paused = false;
    /** How many listeners were added before this runtime, by the application; the rest are its plug-ins'. */
    private int application_listeners;

    /** package.searchers entry: finds the Java plug-in <name>.LuaLoader and gives its loader. */
    private static final JavaFunction PLUGIN_SEARCHER = new JavaFunction() {
        @Override
        public int invoke(LuaState L) {
            final String name = L.checkString(1);
            final Class<?> loaderClass;
            try {
                loaderClass = Class.forName(name + ".LuaLoader");
            } catch (ClassNotFoundException e) {
                L.pushString("\n\tno plugin class '" + name + ".LuaLoader'");
                return 1;
            }
            L.pushJavaFunction(new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    try {
                        return ((JavaFunction) loaderClass.getDeclaredConstructor().newInstance()).invoke(L);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            return 1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayView = new FrameLayout(this);
        setContentView(overlayView);
        CoronaEnvironment.coronaActivity = this;

        application_listeners = CoronaEnvironment.listeners.size();
        LuaState L = new LuaState();
        runtime = new CoronaRuntime(L);
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        L.load(HOST_LUA, "=host");
        L.pushJavaFunction(PLUGIN_SEARCHER);
        L.call(1, 0);

        for (CoronaRuntimeListener listener : listeners()) {
            listener.onLoaded(runtime);
        }
        // The Lua file run is the one the corona.main system property names, and none when it is
        // unset or empty, whereas Corona runs the app's main.lua.
        String main = System.getProperty("corona.main");
        if (main != null && !main.isEmpty()) {
            try (InputStream in = new FileInputStream(main)) {
                L.load(in, "@" + main, "t");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            L.call(0, 0);
        }
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onStarted(runtime);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onSuspended(runtime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            for (CoronaRuntimeListener listener : listeners()) {
                listener.onResumed(runtime);
            }
        }
    }

    /** The runtime exits with the activity, and the plug-ins loaded in it stop listening. */
    @Override
    protected void onDestroy() {
        for (CoronaRuntimeListener listener : listeners()) {
            listener.onExiting(runtime);
        }
        CoronaEnvironment.listeners.subList(application_listeners, CoronaEnvironment.listeners.size()).clear();
        if (CoronaEnvironment.coronaActivity == this) {
            CoronaEnvironment.coronaActivity = null;
        }
        super.onDestroy();
    }

    private static ArrayList<CoronaRuntimeListener> listeners() {
        return new ArrayList<>(CoronaEnvironment.listeners);
    }

    public FrameLayout getOverlayView() {
        return overlayView;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }
}
