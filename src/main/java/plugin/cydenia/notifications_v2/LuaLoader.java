/*
 * Exposes the notification features to Lua: invoke registers eight named functions under the
 * library name, and most of them forward a request name to request(), which reads a parameter
 * table and calls the matching Notifications method. As a Corona runtime listener it also clears
 * status-bar notifications and expired data when the runtime loads and again on each resume. The
 * static debug_mode flag is shared: AlarmReceiver copies it when that class is initialised, and
 * SetDebugMode writes the new value into Notifications and AlarmReceiver as well. Every
 * Notifications call uses the application context of the current Corona activity and is skipped
 * when there is no activity.
 */
package plugin.cydenia.notifications_v2;

import android.content.Context;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.lua_utils;
import com.cydenia.utils.shared_preferences;
import com.google.gson.Gson;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    private static final String TAG = "plugin.notifications_v2 1.02";
    private static final String PLUGIN_VERSION = "plugin.cydenia.notifications_v2 1.02";
    private static void print_debug(String message) {
        if (debug_mode) {
            System.out.println(TAG + ": " + message);
        }
    }
    /**
     * Starts false, so logging stays off until Lua calls SetDebugMode.
     */
    static boolean debug_mode = false;
    private int fListener = CoronaLua.REFNIL;

    /**
     * Registering here is what makes the runtime call onLoaded, onResumed and the other callbacks
     * below.
     */
    public LuaLoader() {
        CoronaEnvironment.addRuntimeListener(this);
    }

    @SuppressWarnings("unused")
    @Override
    public int invoke(LuaState L) {

        // Lua sees each function under the name returned by its getName, so these strings are the
        // public API.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new schedule(),
                new cancel_all(),
                new SetDebugMode(),
                new SetExactMode(),
                new get_notifications_data(),
                new send_notification(),
                new schedule_notification(),
                new clear_notifications(),
        };

        // Argument 1 is the library name given to require, and the functions are registered under
        // it.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // One value is returned to Lua, the library table that register leaves on the stack.
        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {
        print_debug("onLoaded");

        // Records that expired while the app was not running are removed as soon as the runtime
        // loads.
        clear_expired_notifications();
    }

    @Override
    public void onStarted(CoronaRuntime runtime) {
        print_debug("onStarted");
    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {
        print_debug("onSuspended");
    }

    @Override
    public void onResumed(CoronaRuntime runtime) {
        print_debug("onResumed");

        // Running this again on resume removes records that expired while the app was in the
        // background.
        clear_expired_notifications();
    }

    @Override
    public void onExiting(CoronaRuntime runtime) {
        print_debug("onExiting");
        // Releases the Lua registry reference and resets it to REFNIL, the value that means no
        // reference is held.
        CoronaLua.deleteRef( runtime.getLuaState(), fListener );
        fListener = CoronaLua.REFNIL;
    }

    /**
     * Clears the status bar and then expired data, and does nothing, apart from logging, when the
     * activity or its application context is missing.
     */
    private void clear_expired_notifications() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null) {
                Notifications.clear_status_bar(context); // status bar
                Notifications.clear_expired_data(context); // data
                print_debug("expired data cleared");
            }
            else {
                print_debug("clear_expired_notifications no context");
            }
        }
        else {
            print_debug("clear_expired_notifications no activity");
        }
    }

    private class schedule implements NamedJavaFunction {

        @Override
        public String getName() {
            return "schedule";
        }

        @Override
        public int invoke(LuaState L) {
            print_debug("schedule");

            // Both arguments are read as strings, with an empty string as the default.
            String delay_arg = L.checkString( 1, "");
            String message = L.checkString( 2, "");

            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if (activity == null) {
                print_debug("No activity");
            }
            else {
                // The delay must be a decimal string such as "60"; it is passed with no title,
                // group, tag or id.
                int delay = Integer.parseInt(delay_arg);
                Notifications.schedule_notification(activity.getApplicationContext(), delay, message, null, null, null, null);
            }
            return 0;
        }
    }

    private class cancel_all implements NamedJavaFunction {
        @Override
        public String getName() {
            return "cancel_all";
        }
        @Override
        public int invoke( LuaState L ) {
            print_debug("cancel_all");

            // It shares request's clear_notifications path, so a table at argument 1 with expired,
            // group, tag or index narrows what is cleared.
            request(L, "clear_notifications");
            return 0;
        }
    }

    private class SetDebugMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetDebugMode";
        }
        @Override
        public int invoke( LuaState L ) {
            // Argument 1 must be a boolean; argument 2 is optional, defaults to false and controls
            // only shared_preferences logging.
            debug_mode = L.checkBoolean(1);
            Notifications.debug_mode = debug_mode;
            AlarmReceiver.debug_mode = debug_mode;
            shared_preferences.debug_mode = L.checkBoolean(2, false);

            return 0;
        }
    }

    private class SetExactMode implements NamedJavaFunction {
        @Override
        public String getName() {
            return "SetExactMode";
        }
        @Override
        public int invoke( LuaState L ) {
            // Only the flag is stored; Notifications reads it when it schedules.
            Notifications.exact_mode = L.checkBoolean(1);
            return 0;
        }
    }

    private class get_notifications_data implements NamedJavaFunction {
        @Override
        public String getName() {
            return "get_notifications_data";
        }
        @Override
        public int invoke( LuaState state ) {
            print_debug("get_notifications_data");

            // Lua gets the JSON string, or no value at all when request returns null.
            String response = request(state, "get_notifications_data");
            if (response != null) {
                state.pushString(response);
                return 1;
            }
            return 0;
        }
    }

    private class send_notification implements NamedJavaFunction {
        @Override
        public String getName() {
            return "send_notification";
        }
        @Override
        public int invoke( LuaState state ) {
            print_debug("send_notification");

            request(state, "send_notification");
            return 0;
        }
    }

    private class schedule_notification implements NamedJavaFunction {
        @Override
        public String getName() {
            return "schedule_notification";
        }
        @Override
        public int invoke( LuaState state ) {
            print_debug("schedule_notification");

            // Lua gets whatever string schedule_notification returns, or no value when it is null.
            String response = request(state, "schedule_notification");
            if (response != null) {
                state.pushString(response);
                return 1;
            }
            return 0;
        }
    }

    private class clear_notifications implements NamedJavaFunction {
        @Override
        public String getName() {
            return "clear_notifications";
        }
        @Override
        public int invoke( LuaState state ) {
            print_debug("clear_notifications");

            request(state, "clear_notifications");
            return 0;
        }
    }

    /**
     * Returns a string only for schedule_notification and get_notifications_data; every other
     * path, and every path with a missing activity or context, returns null.
     */
    private String request(LuaState state, String request) {
        print_debug("request: " + request);

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            print_debug("no activity");
        }
        else if (request == null) {
            print_debug("no action");
        }
        else {

            Context context = activity.getApplicationContext();
            if (context == null) {
                print_debug("no context");
            }
            else {

                // Named parameters are read from the table at stack index 1, so all these
                // functions expect one table argument.
                lua_utils.lua_params p = new lua_utils.lua_params(state, 1);
                if (debug_mode) {
                    p.print_params();
                }

                int local_code;
                // Request names are first mapped to codes; any name not listed gets -1 and falls
                // to the default case, which only logs.
                switch (request) {
                    case "send_notification":
                        local_code = 0;
                        break;
                    case "schedule_notification":
                        local_code = 1;
                        break;
                    case "clear_notifications":
                        local_code = 2;
                        break;
                    case "get_notifications_data":
                        local_code = 3;
                        break;
                    default:
                        local_code = -1;
                }

                switch (local_code) {
                    case 0: // send_notification
                    {
                        String title = p.get_string("title");
                        String text = p.get_string("text");

                        Notifications.send_notification(context, text, title);
                    }
                    break;
                    case 1: // schedule_notification
                    {
                        String title = p.get_string("title");
                        String text = p.get_string("text");
                        // The delay is passed unchanged as the schedule_notification delay, the
                        // same argument that schedule and AlarmReceiver give in seconds.
                        int delay = p.get_integer("delay");

                        String group = p.get_string("group");
                        String tag = p.get_string("tag");
                        // The index key is passed as the record id.
                        String index = p.get_string("index");

                        return Notifications.schedule_notification(context, delay, text, title, group, tag, index);
                    }
                    case 2: // clear_notifications
                    {
                        boolean expired = p.get_boolean("expired");
                        String group = p.get_string("group");
                        String tag = p.get_string("tag");
                        String index = p.get_string("index");
                        // Only one filter applies, in this order: expired, group, tag, index, else
                        // everything. For example {group="a", tag="b"} clears only group "a".
                        if (expired) {
                            Notifications.clear_status_bar(context);
                            Notifications.clear_expired_data(context);
                        }
                        else if (group != null) {
                            Notifications.clear_notifications_by_key(context, "group", group);
                        }
                        else if (tag != null) {
                            Notifications.clear_notifications_by_key(context, "tag", tag);
                        }
                        else if (index != null) {
                            Notifications.clear_notifications_by_key(context, "index", index);
                        }
                        else {
                            Notifications.clear_notifications(context);
                        }
                    }
                    break;
                    case 3: // get_notifications_data
                    {
                        String sort_arg = p.get_string("direction");
                        String sort = "asc";
                        // Anything other than exactly "desc", including a missing key, sorts
                        // ascending.
                        if (sort_arg != null && sort_arg.equals("desc")) {
                            sort = "desc";
                        }

                        String response = null;
                        ArrayList<Notifications.notification> data = Notifications.get_notifications_data(context, sort);
                        if (data != null) {
                            if (debug_mode) {
                                for (Notifications.notification item : data) {
                                    print_debug("----------------------");
                                    item.print();
                                }
                            }
                            try {
                                Gson gson = new Gson();
                                // The whole list is turned into one JSON array string; if this
                                // throws, the exception is logged and response stays null.
                                response = gson.toJson(data);
                            } catch (Exception e) {
                                print_debug("print_data exception: " + e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                        }
                        else {
                            print_debug("no data");
                        }
                        return response;
                    }
                    default:
                        print_debug("bad request action: " + request);
                }
            } // if (context == null)
        } // if (activity == null)
        return null;
    }
}
