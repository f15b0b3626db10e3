package com.cydenia.tailorkids;

import org.junit.Test;

/**
 * The start: does the host's part for the Lua file named by -Dcorona.main. It sets up CoronaActivity
 * (under the manifest's CoronaApplication), which runs the file; runs the main looper until nothing is
 * left; delivers each scheduled alarm at its time and prints what the status bar then shows; and
 * finishes the activity. Run it only by name:
 * mvn -q test -Dtest=Launcher -Dcorona.main=examples/main.lua
 */
public class Launcher extends LuaHost {

    @Test
    public void run() {
        // Lets the activity's start and the Lua file run to the end.
        idle();
        // Ends when no alarm is left; the status bar is printed after each delivery.
        while (deliver_next_alarm()) {
            for (String notification : status_bar()) {
                System.out.println("status bar: " + notification);
            }
        }
        // Finishing here makes stop_host skip its own teardown.
        controller.pause().stop().destroy();
        // Runs the teardown work the destroy queued.
        idle();
    }
}
