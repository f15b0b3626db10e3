/*
 * Handles three broadcasts: device boot, and the app's own "<package>.show_notification" and
 * "<package>.delete_notification" actions. On boot it walks the stored notification records,
 * reschedules those still in the future with their remaining delay, and joins up to six
 * already-due texts into one notification. The show action joins due texts the same way under the
 * title carried by the intent, and the delete action clears expired data. All work runs inside one
 * try block that logs and swallows any exception.
 */
package plugin.cydenia.notifications_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydenia.utils.shared_preferences;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "plugin.notifications_v2.AR 1.02";
    private static void print_debug(String message) {
        if (debug_mode) {
            System.out.println(TAG + ": " + message);
        }
    }
    /**
     * Copied once from LuaLoader.debug_mode when this class is initialised; after that only
     * LuaLoader's SetDebugMode changes it, by assigning it directly.
     */
    static boolean debug_mode = LuaLoader.debug_mode;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A null action is replaced so the equals checks below cannot throw; "unknown_action"
            // matches no branch, so only the debug lines run.
            if (action == null) {
                action = "unknown_action";
            }
            print_debug("------------------------------------------------------------------");
            print_debug("intent action: " + action);
            print_debug("------------------------------------------------------------------");

            if (context == null) {
                print_debug("AlarmReceiver: no context");
                return;
            }

            String app_package_name = context.getPackageName();
            // Both names are built from the package name, e.g. com.example.app gives
            // com.example.app.show_notification, so only intents carrying these exact strings
            // reach the second and third branches.
            String app_package_name_suffix = app_package_name + ".show_notification";
            String app_package_name_suffix_delete = app_package_name + ".delete_notification";

            // Read once, so every record in this pass is compared against the same instant.
            long now = System.currentTimeMillis();
            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                print_debug("StartUpBootReceiver BOOT_COMPLETED " + action);

                ArrayList<Notifications.notification> data = Notifications.get_notifications_data(context, "desc");
                if (data != null) {
                    String title = null;
                    boolean title_set = false;
                    ArrayList<String> messages = new ArrayList<>();
                    for (Notifications.notification item : data) {
                        if (item.is_notification) {
                            // A record is due when dispatch_time is not after now; only due
                            // records are shown, and future ones are scheduled again.
                            if (item.dispatch_time > now) {
                                // reschedule pending notifications with their remaining delay
                                if (item.id != null) {
                                    // The stored entry under this id is removed first, and the
                                    // same id is then passed to schedule_notification.
                                    shared_preferences.remove_key(context, item.id, "NOTIFICATIONS");
                                }
                                // The remaining delay is truncated to whole seconds: a
                                // dispatch_time 90,700 ms after now gives 90.
                                int seconds = (int) ((item.dispatch_time - now) / 1000);
                                Notifications.schedule_notification(context, seconds, item.text, item.title, item.group, item.tag, item.id);
                            }
                            else if (messages.size() < 6) {
                                messages.add(item.text);
                                // The title is taken from the first due record in the returned
                                // order; due records past the sixth are skipped but stay stored.
                                if (!title_set) {
                                    title = item.title;
                                    title_set = true;
                                }
                            }
                        }
                    }
                    if (messages.size() > 0) {
                        Notifications.send_notification(context, messages, title);
                    }
                }
            } else if (action.equals(app_package_name_suffix)) {

                // The title comes from the intent extra and is null when the intent has none.
                String title = intent.getStringExtra("title");

                ArrayList<Notifications.notification> data = Notifications.get_notifications_data(context, "desc");
                if (data != null) {
                    ArrayList<String> messages = new ArrayList<>();
                    for (Notifications.notification item : data) {
                        // Unlike the boot branch, future records are left alone here, and due
                        // records past the sixth have their stored entry removed when they carry
                        // an id.
                        if (item.is_notification && item.dispatch_time <= now) {
                            if (messages.size() < 6) {
                                messages.add(item.text);
                            }
                            else {
                                if (item.id != null) {
                                    shared_preferences.remove_key(context, item.id, "NOTIFICATIONS");
                                }
                            }
                        }
                    }

                    if (messages.size() > 0) {
                        Notifications.send_notification(context, messages, title);
                    }
                }
            } else if (action.equals(app_package_name_suffix_delete)) {
                print_debug("notification cancelled");
                // A dismissed notification only triggers removal of expired data; nothing is shown
                // or rescheduled.
                Notifications.clear_expired_data(context);
            }
            print_debug("------------------------------------------------------------------");
        }
        catch (Exception e) {
            // Any failure, including one from the Notifications calls, ends up here, so the
            // receiver returns without throwing.
            print_debug("Exception onReceive: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

}
