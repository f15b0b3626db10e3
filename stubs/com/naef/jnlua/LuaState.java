// Stand-in for JNLua's LuaState (JNLua is not served by any registry here): a thin stack layer over LuaJ
// with only the members this project calls. Each call from Lua into a JavaFunction gets its own stack frame.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.InputStream;
import java.util.ArrayList;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    /**
     * This registry is a separate table held on the Java side, not Lua's own registry as
     * REGISTRYINDEX addresses in JNLua, so Lua code sees nothing stored under it.
     */
    private final LuaTable registry = new LuaTable();
    private final ArrayList<LuaValue> stack = new ArrayList<>();
    /** Start of the current frame in stack. */
    private int base = 0;

    // ---- stack access ----

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = index > 0 ? base + index - 1 : stack.size() + index;
        return (index != 0 && i >= base && i < stack.size()) ? stack.get(i) : null;
    }

    private void push(LuaValue v) {
        stack.add(v == null ? LuaValue.NIL : v);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    public void pop(int n) {
        for (int i = 0; i < n; i++) {
            popValue();
        }
    }

    public LuaType type(int index) {
        LuaValue v = value(index);
        return v == null ? null : LuaType.values()[v.type()];
    }

    public String toString(int index) {
        LuaValue v = value(index);
        return (v != null && (v.isstring() || v.isnumber())) ? v.tojstring() : null;
    }

    public int toInteger(int index) {
        LuaValue v = value(index);
        return (v != null && v.isnumber()) ? v.toint() : 0;
    }

    public boolean toBoolean(int index) {
        LuaValue v = value(index);
        return v != null && v.toboolean();
    }

    // ---- argument checks; a failed check is a Lua error ----

    private LuaError argError(int index, String expected) {
        // A failed argument check throws LuaJ's LuaError here, where JNLua throws its
        // LuaRuntimeException.
        LuaValue v = value(index);
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got "
                + (v == null ? "no value" : v.typename()) + ")");
    }

    private boolean isNoneOrNil(int index) {
        LuaValue v = value(index);
        return v == null || v.isnil();
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argError(index, type.name().toLowerCase());
        }
    }

    public String checkString(int index) {
        String s = toString(index);
        if (s == null) {
            throw argError(index, "string");
        }
        return s;
    }

    public String checkString(int index, String defaultValue) {
        return isNoneOrNil(index) ? defaultValue : checkString(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return toBoolean(index);
    }

    public boolean checkBoolean(int index, boolean defaultValue) {
        return isNoneOrNil(index) ? defaultValue : checkBoolean(index);
    }

    public int checkInteger(int index, int defaultValue) {
        if (isNoneOrNil(index)) {
            return defaultValue;
        }
        if (!value(index).isnumber()) {
            throw argError(index, "number");
        }
        return toInteger(index);
    }

    // ---- pushes ----

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void pushJavaFunction(JavaFunction f) {
        push(wrap(f));
    }

    public void newTable() {
        push(new LuaTable());
    }

    // ---- tables, globals and the registry ----

    public boolean next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, popValue());
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    /** Pops the top value and stores it in the table at index under a new integer key; nil gives -1. */
    public int ref(int index) {
        LuaValue v = popValue();
        if (v.isnil()) {
            return -1;
        }
        LuaValue table = value(index);
        int ref = 1;
        while (!table.rawget(ref).isnil()) {
            ref++;
        }
        table.rawset(ref, v);
        return ref;
    }

    public void unref(int index, int ref) {
        value(index).rawset(ref, LuaValue.NIL);
    }

    /**
     * Builds a table of the functions, stores it as package.loaded[name] and as the global name (nested at
     * the dots), and leaves it on the stack.
     */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable lib = new LuaTable();
        for (NamedJavaFunction f : functions) {
            lib.set(f.getName(), wrap(f));
        }
        globals.get("package").get("loaded").set(name, lib);
        String[] parts = name.split("\\.");
        LuaValue table = globals;
        for (int i = 0; i < parts.length - 1; i++) {
            LuaValue inner = table.get(parts[i]);
            if (!inner.istable()) {
                inner = new LuaTable();
                table.set(parts[i], inner);
            }
            table = inner;
        }
        table.set(parts[parts.length - 1], lib);
        push(lib);
    }

    // ---- loading and calling ----

    public void load(String chunk, String chunkname) {
        push(globals.load(chunk, chunkname));
    }

    public void load(InputStream inputStream, String chunkname, String mode) {
        push(globals.load(inputStream, chunkname, mode, globals));
    }

    /** Calls the function below the nargs arguments on top; leaves nresults values. */
    public void call(int nargs, int nresults) {
        // A negative nresults pushes no results here, whereas JNLua's MULTRET (-1) keeps every
        // result the call returns, and a Lua error escapes as LuaJ's LuaError instead of JNLua's
        // LuaRuntimeException.
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        Varargs results = popValue().invoke(LuaValue.varargsOf(args));
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }

    private LuaValue wrap(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int savedBase = base;
                base = stack.size();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int n = f.invoke(LuaState.this);
                    LuaValue[] results = new LuaValue[n];
                    for (int i = 0; i < n; i++) {
                        LuaValue v = value(i - n);
                        results[i] = v == null ? LuaValue.NIL : v;
                    }
                    return LuaValue.varargsOf(results);
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack.subList(base, stack.size()).clear();
                    base = savedBase;
                }
            }
        };
    }
}
