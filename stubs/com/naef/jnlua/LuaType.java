// Stand-in for JNLua's LuaType: the type of a value on the Lua stack, in LuaJ's type order.
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
