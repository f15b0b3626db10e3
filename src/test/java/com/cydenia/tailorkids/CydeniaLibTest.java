/*
 * Runs Lua in the booted host to check that check_packages maps each string name to whether it is
 * installed, and that BL_Events hands a Java map to a Runtime listener as event fields.
 */
package com.cydenia.tailorkids;

import static org.junit.Assert.assertEquals;

import com.cydenia.utils.BL_Events;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CydeniaLibTest extends LuaHost {

    @Test
    public void check_packages_maps_each_name_to_installed() {
        lua("found = cydeniaLib.check_packages({ 'com.cydenia.tailorkids', 'com.example.none', 5 })");
        // The first name must resolve as installed in the host's package manager; the second must
        // not.
        assertEquals("true", eval("found['com.cydenia.tailorkids']"));
        assertEquals("false", eval("found['com.example.none']"));
        // The number is skipped, and without a table the result is empty.
        assertEquals("nil", eval("found[5]"));
        assertEquals("nil", eval("next(cydeniaLib.check_packages())"));
    }

    @Test
    public void runtime_listener_gets_each_field_of_a_sent_event() {
        lua("got = nil Runtime:addEventListener('AdmobEvent', function(e) got = e end)");
        Map<String, String> fields = new HashMap<>();
        fields.put("provider", "admob");
        fields.put("status", "loaded");
        BL_Events.sendRuntimeEvent("AdmobEvent", fields);
        // The name field comes from newEvent, beside the two map fields. The event task is queued
        // ahead of this chunk's task, so it has already run when the chunk reads got.
        assertEquals("AdmobEvent admob loaded", lua("return got.name .. ' ' .. got.provider .. ' ' .. got.status"));
    }
}
