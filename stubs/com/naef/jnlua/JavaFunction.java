// Stand-in for JNLua's JavaFunction (JNLua is not served by any registry here): a Java function Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Called with the Lua arguments at stack indexes 1..n; returns how many values on top are returned. */
    int invoke(LuaState L);
}
