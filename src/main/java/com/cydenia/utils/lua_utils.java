package com.cydenia.utils;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for reading Lua arguments.
 */
public class lua_utils {

    /**
     * Prefix of the lines print_params writes.
     */
    private static final String TAG = "lua_utils";

    /**
     * The string and boolean fields of the options table at a stack index; a number is kept as its text.
     * With no table there are no options.
     */
    public static class lua_params {

        private final HashMap<String, Object> params = new HashMap<>();

        public lua_params(LuaState L, int index) {
            if (L.type(index) != LuaType.TABLE) {
                return;
            }
            L.pushNil();
            while (L.next(index)) {
                // Only pairs whose key has a string form are kept.
                String key = L.toString(-2);
                if (key != null) {
                    if (L.type(-1) == LuaType.BOOLEAN) {
                        params.put(key, L.toBoolean(-1));
                    }
                    else if (L.toString(-1) != null) {
                        params.put(key, L.toString(-1));
                    }
                }
                // Pop the value only; next needs the key.
                L.pop(1);
            }
        }

        /**
         * null when absent.
         */
        public String get_string(String key) {
            Object value = params.get(key);
            return value instanceof String ? (String) value : null;
        }

        /**
         * 0 when absent; a fraction is cut off.
         */
        public int get_integer(String key) {
            String value = get_string(key);
            // "3.7" gives 3 and "-2.5" gives -2; a boolean field reads as absent and gives 0. Text
            // that is not a number throws NumberFormatException.
            return value == null ? 0 : (int) Double.parseDouble(value);
        }

        /**
         * false when absent.
         */
        public boolean get_boolean(String key) {
            // Only a boolean true counts; the string "true" gives false.
            return Boolean.TRUE.equals(params.get(key));
        }

        public void print_params() {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                System.out.println(TAG + ": param [" + entry.getKey() + "] = " + entry.getValue());
            }
        }
    }
}
