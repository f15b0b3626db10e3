package com.cydenia.tailorkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Boots the host as the start does (CoronaActivity under the manifest's CoronaApplication) and runs Lua
 * in its runtime.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHost {
    protected ActivityController<CoronaActivity> controller;
    protected CoronaActivity activity;

    @Before
    public void start_host() {
        // setup runs create, start and resume, so the runtime exists before any test.
        controller = Robolectric.buildActivity(CoronaActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop_host() {
        // Tests and the start that already destroyed the activity are not destroyed again.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        // Runs all that is queued for now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the chunk on the runtime, then the main looper until nothing is left; returns what it gave. */
    protected String lua(final String chunk) {
        // An array so the anonymous task can hand back its result.
        final String[] result = new String[1];
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                // A chunk name starting with "=" is used as it stands, so errors read "test:".
                L.load(chunk, "=test");
                // Results are cut or padded to one; a chunk that returns nothing gives nil, and
                // the result is null.
                L.call(0, 1);
                result[0] = L.toString(-1);
                L.pop(1);
            }
        });
        // result[0] stays null until the dispatched task has run.
        idle();
        return result[0];
    }

    /** tostring of the Lua expression. */
    protected String eval(String expression) {
        // tostring makes nil and booleans comparable as "nil", "true" and "false".
        return lua("return tostring(" + expression + ")");
    }

    /** What running the chunk prints. */
    protected String printed(String chunk) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, so each println reaches the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            lua(chunk);
        } finally {
            // Restored even when the chunk throws.
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** Records the runtime events of that name as "type:status" (with ":info" when given) in events(). */
    protected void listen(String name) {
        // e.type and e.status must be present or the concatenation raises an error; e.info is
        // optional.
        lua("recorded = {} Runtime:addEventListener('" + name + "', function(e) "
                + "recorded[#recorded + 1] = e.type .. ':' .. e.status .. (e.info and (':' .. e.info) or '') end)");
    }

    protected String events() {
        // Emptied on each read, so every call gives only the events since the last one.
        return lua("local list = table.concat(recorded, ',') recorded = {} return list");
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** Lets the clock run to the next scheduled alarm and delivers it; false when there is none. */
    protected boolean deliver_next_alarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        if (alarm == null) {
            return false;
        }
        // idleFor moves the shadow clock forward, running tasks due in between, so the alarm's
        // time has come when it fires.
        long wait = alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis();
        if (wait > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        }
        alarms().fireAlarm(alarm);
        idle();
        return true;
    }

    /** Each notification of the status bar as "title: line | line". */
    protected List<String> status_bar() {
        List<String> shown = new ArrayList<>();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Text lines come only from an InboxStyle; a notification without one gives null and
            // String.join throws.
            CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + String.join(" | ", lines));
        }
        return shown;
    }
}
