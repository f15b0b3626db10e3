package plugin.cydenia.notifications_v2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cydenia.utils.shared_preferences;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Keeps the scheduled notifications in the SharedPreferences file "NOTIFICATIONS", one JSON entry per
 * id, sets their alarms and posts the app's notification to the status bar.
 */
public class Notifications {

    private static final String TAG = "plugin.notifications_v2.N 1.02";
    private static final String FILE = "NOTIFICATIONS";
    private static final String CHANNEL_ID = "notifications_v2";
    /**
     * Every post uses this one id, so each new notification replaces the previous one and at most
     * one is shown.
     */
    private static final int NOTIFICATION_ID = 1;

    static boolean debug_mode = false;
    /**
     * Alarms set while it is true are exact.
     */
    static boolean exact_mode = false;

    private static void print_debug(String message) {
        if (debug_mode) {
            System.out.println(TAG + ": " + message);
        }
    }

    /**
     * One stored entry; Gson turns it into the JSON that Lua gets.
     */
    public static class notification {
        /**
         * Also the SharedPreferences key, and its hashCode is the alarm's request code.
         */
        String id;
        String title;
        String text;
        String group;
        String tag;
        /**
         * When it is due, in ms since the epoch.
         */
        long dispatch_time;
        boolean is_notification;

        void print() {
            print_debug("id: " + id + ", title: " + title + ", text: " + text + ", group: " + group + ", tag: " + tag
                    + ", dispatch_time: " + dispatch_time + ", is_notification: " + is_notification);
        }
    }

    /**
     * Stores the entry under id = index when given, else under a new id, due in delay seconds, and sets its
     * alarm. Returns the id.
     */
    public static String schedule_notification(Context context, int delay, String text, String title, String group, String tag, String index) {
        notification item = new notification();
        // A given index overwrites that entry, and its alarm, having the same request code,
        // replaces the earlier one.
        item.id = index != null ? index : new_id(context);
        item.title = title;
        item.text = text;
        item.group = group;
        item.tag = tag;
        // The 1000L keeps the product in long: delay 3 gives now + 3000 ms. A negative delay gives
        // a time already past, and the alarm goes off at once.
        item.dispatch_time = System.currentTimeMillis() + delay * 1000L;
        item.is_notification = true;
        shared_preferences.set_string(context, item.id, new Gson().toJson(item), FILE);

        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = alarm_intent(context, item.id, title);
        // set lets the system defer the alarm to batch it with others; setExact asks for the given
        // time.
        if (exact_mode) {
            alarm_manager.setExact(AlarmManager.RTC_WAKEUP, item.dispatch_time, alarm);
        }
        else {
            alarm_manager.set(AlarmManager.RTC_WAKEUP, item.dispatch_time, alarm);
        }
        print_debug("scheduled " + item.id + " in " + delay + " s");
        return item.id;
    }

    /**
     * The smallest positive number that is not yet an id.
     */
    private static String new_id(Context context) {
        // With "1" and "3" stored the result is "2"; ids that are not numbers never block a
        // number.
        Map<String, ?> stored = shared_preferences.get_all(context, FILE);
        int id = 1;
        while (stored.containsKey(String.valueOf(id))) {
            id++;
        }
        return String.valueOf(id);
    }

    /**
     * The alarm of one id; the extras are not part of its identity, so it also serves to cancel it.
     */
    private static PendingIntent alarm_intent(Context context, String id, String title) {
        // Ids with equal hash codes share one request code and so one alarm.
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Component, action and request code are what match; cancel depends on rebuilding them the
        // same way.
        intent.setAction(context.getPackageName() + ".show_notification");
        intent.putExtra("title", title);
        // FLAG_UPDATE_CURRENT puts the new title into an existing matching intent; FLAG_IMMUTABLE
        // keeps receivers from changing it.
        return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void send_notification(Context context, String text, String title) {
        ArrayList<String> messages = new ArrayList<>();
        messages.add(text);
        send_notification(context, messages, title);
    }

    /**
     * Posts the app's notification now, one line per message; the title defaults to the app's label.
     */
    public static void send_notification(Context context, ArrayList<String> messages, String title) {
        // A null title becomes the app's label.
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so this runs on every post.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent delete = new Intent(context, AlarmReceiver.class);
        delete.setAction(context.getPackageName() + ".delete_notification");

        Notification.InboxStyle lines = new Notification.InboxStyle();
        for (String message : messages) {
            // These lines show when the notification is expanded.
            lines.addLine(message);
        }
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(messages.get(0))
                .setStyle(lines)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, delete, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        print_debug("sent " + messages.size() + " message(s)");
    }

    public static void clear_status_bar(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification of the app, not only NOTIFICATION_ID.
        manager.cancelAll();
    }

    /**
     * Drops the entries whose time has come.
     */
    public static void clear_expired_data(Context context) {
        // Taken once so every entry is compared against the same instant.
        long now = System.currentTimeMillis();
        for (notification item : get_notifications_data(context, "asc")) {
            // An entry due exactly now counts as expired; only the stored entry goes, and no alarm
            // is cancelled.
            if (item.dispatch_time <= now) {
                shared_preferences.remove_key(context, item.id, FILE);
            }
        }
    }

    /**
     * Drops the entries whose "group", "tag" or "index" (the id) is value, and cancels their alarms.
     */
    public static void clear_notifications_by_key(Context context, String key, String value) {
        for (notification item : get_notifications_data(context, "asc")) {
            String field = null;
            // Any other key leaves field null, so nothing matches. A null key or value throws
            // NullPointerException.
            switch (key) {
                case "group":
                    field = item.group;
                    break;
                case "tag":
                    field = item.tag;
                    break;
                case "index":
                    field = item.id;
                    break;
            }
            if (value.equals(field)) {
                cancel(context, item);
            }
        }
    }

    /**
     * Drops all entries, cancels their alarms and clears the status bar.
     */
    public static void clear_notifications(Context context) {
        // The list is read before anything is removed, so removing entries does not disturb the
        // loop.
        for (notification item : get_notifications_data(context, "asc")) {
            cancel(context, item);
        }
        clear_status_bar(context);
    }

    private static void cancel(Context context, notification item) {
        AlarmManager alarm_manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilding the intent with the same id gives the matching alarm to cancel.
        alarm_manager.cancel(alarm_intent(context, item.id, item.title));
        shared_preferences.remove_key(context, item.id, FILE);
    }

    /**
     * The stored entries sorted by dispatch time, "asc" or "desc".
     */
    public static ArrayList<notification> get_notifications_data(Context context, String sort) {
        ArrayList<notification> data = new ArrayList<>();
        Gson gson = new Gson();
        for (Object value : shared_preferences.get_all(context, FILE).values()) {
            data.add(gson.fromJson((String) value, notification.class));
        }
        Comparator<notification> by_time = new Comparator<notification>() {
            @Override
            public int compare(notification a, notification b) {
                return Long.compare(a.dispatch_time, b.dispatch_time);
            }
        };
        // Any sort other than "desc" gives ascending order; a null sort throws
        // NullPointerException.
        Collections.sort(data, sort.equals("desc") ? Collections.reverseOrder(by_time) : by_time);
        return data;
    }
}
