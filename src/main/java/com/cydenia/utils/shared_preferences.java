/*
 * Wraps SharedPreferences for string values kept in named files opened in private mode. set_string
 * and remove_key commit through apply, which updates the in-memory values at once and writes to
 * disk later. get_all returns a whole file as a map, which Notifications uses to read back its one
 * JSON entry per id.
 */
package com.cydenia.utils;

import android.content.Context;

import java.util.Map;

/**
 * Reads and writes string values in the app's SharedPreferences files.
 */
public class shared_preferences {

    private static final String TAG = "shared_preferences";
    /**
     * Only enables the set and remove trace lines; reads never print.
     */
    public static boolean debug_mode = false;

    private static void print_debug(String message) {
        if (debug_mode) {
            System.out.println(TAG + ": " + message);
        }
    }

    public static void set_string(Context context, String key, String value, String file) {
        print_debug("set " + file + " [" + key + "] = " + value);
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Every key of the file with its value.
     */
    public static Map<String, ?> get_all(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }

    public static void remove_key(Context context, String key, String file) {
        print_debug("remove " + file + " [" + key + "]");
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
