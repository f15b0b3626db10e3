/*
 * Checks through Lua and Robolectric shadows that the notifications_v2 plug-in schedules entries
 * as alarms, keeps their data sorted by dispatch time, shows due messages in the status bar and
 * clears entries by option. Helpers read the plug-in's data as JSON through Gson into
 * Notifications.notification records, so tests compare ids, titles and dispatch times. Other tests
 * cover exact alarms, separate debug logs, rescheduling on boot, the delete intent and resuming
 * the runtime.
 */
package plugin.cydenia.notifications_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.cydenia.tailorkids.LuaHost;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsTest extends LuaHost {

    /**
     * Loads the plug-in into the global notifications, which the Lua strings of the other helpers
     * use.
     */
    private void start() {
        lua("notifications = require('plugin.cydenia.notifications_v2')");
    }

    /**
     * Parses the JSON string that get_notifications_data returns; options is Lua table text placed
     * inside the call's parentheses, empty for none.
     */
    private Notifications.notification[] data(String options) {
        return new Gson().fromJson(lua("return notifications.get_notifications_data(" + options + ")"), Notifications.notification[].class);
    }

    /**
     * Keeps the order the plug-in returned, so assertions check order as well as membership; no
     * entries give an empty string.
     */
    private String ids(String options) {
        List<String> ids = new ArrayList<>();
        for (Notifications.notification item : data(options)) {
            ids.add(item.id);
        }
        return String.join(",", ids);
    }

    /**
     * Every entry gets the title Title; fields is spliced in as further Lua table fields.
     */
    private void schedule(String fields) {
        lua("notifications.schedule_notification({ title = 'Title', " + fields + " })");
    }

    @Test
    public void due_scheduled_messages_show_newest_first_in_one_notification_of_up_to_six() {
        start();
        // The returned index is the one given explicitly, 5.
        assertEquals("5", eval("notifications.schedule_notification({ title = 'Title', text = 'later', delay = 60, index = 5 })"));
        for (int i = 1; i <= 7; i++) {
            schedule("text = 'm" + i + "', delay = " + (10 + i));
        }
        // The seven unindexed entries take 1 to 4 and 6 to 8, skipping the 5 already used; with
        // delays 11 to 17 s they all sort before the 60 s entry.
        assertEquals("1,2,3,4,6,7,8,5", ids(""));
        for (int i = 1; i <= 7; i++) {
            assertTrue(deliver_next_alarm());
        }
        // The seven due messages merge into one notification, newest first and capped at six: m7
        // down to m2.
        assertEquals(Collections.singletonList("Title: m7 | m6 | m5 | m4 | m3 | m2"), status_bar());
        // The due message past the sixth is dropped.
        assertEquals("2,3,4,6,7,8,5", ids(""));
    }

    @Test
    public void schedule_shows_one_message_under_the_app_label() {
        start();
        // With no title given, the notification is expected under the app's label.
        lua("notifications.schedule('5', 'solo')");
        assertTrue(deliver_next_alarm());
        String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        assertEquals(Collections.singletonList(label + ": solo"), status_bar());
    }

    @Test
    public void send_notification_shows_at_once_and_opens_the_app() {
        start();
        lua("notifications.send_notification({ title = 'Hello', text = 'now' })");
        assertEquals(Collections.singletonList("Hello: now"), status_bar());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The content intent must open CoronaActivity, so tapping the notification returns to the
        // app.
        assertEquals(CoronaActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void data_is_sorted_by_dispatch_time() {
        start();
        schedule("text = 'a', delay = 20, index = 'a'");
        schedule("text = 'b', delay = 10, index = 'b'");
        // b's 10 s delay puts it ahead of a's 20 s; 'up' keeps ascending order and only 'desc'
        // reverses it.
        assertEquals("b,a", ids(""));
        assertEquals("b,a", ids("{ direction = 'up' }"));
        assertEquals("a,b", ids("{ direction = 'desc' }"));
        assertEquals("Title", data("")[0].title);
    }

    @Test
    public void clear_takes_the_first_option_given_and_cancels_the_alarms() {
        start();
        schedule("text = 'a', delay = 10, group = 'g', index = 'a'");
        schedule("text = 'b', delay = 20, tag = 't', index = 'b'");
        schedule("text = 'c', delay = 30, index = 'c'");
        schedule("text = 'd', delay = 0, group = 'g', index = 'd'");
        // With expired and group both given only expired takes effect: d, due at once, goes while
        // a in group g stays, and all 4 alarms remain.
        lua("notifications.clear_notifications({ expired = true, group = 'g' })");
        assertEquals("a,b,c", ids(""));
        assertEquals(4, alarms().getScheduledAlarms().size());
        // Here group takes effect over tag: a goes with its alarm, leaving 3.
        lua("notifications.clear_notifications({ group = 'g', tag = 't' })");
        assertEquals("b,c", ids(""));
        assertEquals(3, alarms().getScheduledAlarms().size());
        lua("notifications.clear_notifications({ tag = 't' })");
        lua("notifications.clear_notifications({ index = 'c' })");
        assertEquals("", ids(""));
        assertEquals(1, alarms().getScheduledAlarms().size());

        schedule("text = 'e', delay = 10");
        lua("notifications.send_notification({ text = 'now' })");
        // cancel_all drops e's entry and its alarm (2 back to 1) as well as the notification sent
        // at once.
        lua("notifications.cancel_all()");
        assertEquals("", ids(""));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(0, status_bar().size());
    }

    @Test
    public void exact_mode_makes_later_alarms_exact_and_debug_modes_are_separate() {
        start();
        lua("notifications.SetExactMode(false)");
        schedule("text = 'a', delay = 10");
        lua("notifications.SetExactMode(true)");
        schedule("text = 'b', delay = 20");
        // Exact mode applies only to alarms scheduled after it is set: a, scheduled while off,
        // gets an inexact window and b an exact one.
        assertTrue(alarms().getScheduledAlarms().get(0).getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms().getScheduledAlarms().get(1).getWindowLengthMs());

        lua("notifications.SetDebugMode(true)");
        String printed = printed("notifications.schedule_notification({ text = 'c' })");
        // The first argument of SetDebugMode turns on the plug-in's own log lines and the second
        // the shared preferences log; each can be on without the other.
        assertTrue(printed.contains("plugin.notifications_v2 1.02: schedule_notification"));
        assertFalse(printed.contains("shared_preferences"));
        lua("notifications.SetDebugMode(false, true)");
        printed = printed("notifications.schedule_notification({ text = 'd' })");
        assertFalse(printed.contains("plugin.notifications_v2"));
        assertTrue(printed.contains("shared_preferences: set NOTIFICATIONS"));
    }

    @Test
    public void boot_reschedules_pending_entries_and_shows_due_ones_and_deleting_clears_them() throws Exception {
        start();
        schedule("text = 'due', delay = 10, index = 'due'");
        schedule("text = 'pending', delay = 100, index = 'pending'");
        // Index 1 is 'pending', the later of the two by dispatch time.
        long pending_time = data("")[1].dispatch_time;
        // Moves the clock on 49.5 s, past 'due' at 10 s but not 'pending' at 100 s, before the
        // boot broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(49500));
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Collections.singletonList("Title: due"), status_bar());
        // 50.5 s were left; the new delay is a whole 50 s.
        assertEquals(pending_time - 500, data("")[1].dispatch_time);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the shown notification's delete intent must drop the due entry from the data,
        // leaving only 'pending'.
        shadowOf(manager).getAllNotifications().get(0).deleteIntent.send();
        idle();
        assertEquals("pending", ids(""));
    }

    @Test
    public void resuming_the_runtime_clears_expired_entries_and_the_status_bar() {
        start();
        schedule("text = 'soon', delay = 10");
        schedule("text = 'later', delay = 100, index = 'later'");
        // Delivering the first alarm shows 'soon', whose entry then counts as expired.
        deliver_next_alarm();
        assertEquals(1, status_bar().size());
        // Pausing then resuming must clear the status bar and drop the expired entry, keeping
        // 'later'.
        controller.pause().resume();
        assertEquals(0, status_bar().size());
        assertEquals("later", ids(""));
    }
}
