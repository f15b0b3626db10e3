package com.cydenia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

/**
 * cydeniaLib.check_packages({names}): returns a table that maps each given package name to true when
 * it is installed and false when it is not.
 */
public class PackagesFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "check_packages";
    }

    @Override
    public int invoke(LuaState L) {
        ArrayList<String> names = new ArrayList<>();
        // Without a table the result is an empty table; entries that are not strings are skipped.
        if (L.type(1) == LuaType.TABLE) {
            // next starts from a nil key and pushes key and value; popping only the value leaves
            // the key for the next step.
            L.pushNil();
            while (L.next(1)) {
                if (L.type(-1) == LuaType.STRING) {
                    names.add(L.toString(-1));
                }
                L.pop(1);
            }
        }

        Context context = CoronaEnvironment.getApplicationContext();
        L.newTable();
        // A name given twice is checked twice and its field simply written again.
        for (String name : names) {
            L.pushBoolean(is_installed(context, name));
            L.setField(-2, name);
        }
        // One result: the table just pushed.
        return 1;
    }

    /**
     * A name the PackageManager cannot find counts as not installed; flags 0 asks for no extra
     * package details.
     */
    private static boolean is_installed(Context context, String package_name) {
        try {
            context.getPackageManager().getPackageInfo(package_name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
