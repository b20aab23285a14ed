/*
 * Robolectric tests of the app's Firebase message handling and of its location reminders. push
 * turns key and value pairs into a RemoteMessage and hands it to a newly created
 * MyFirebaseMessageService; the tests then read the posted notifications through the
 * NotificationManager shadow. tapNotification opens MainActivity from a notification's content
 * intent, so a test can check which screen the tap leads to. Reminders are seeded either on the
 * server with post and otherUser or straight into AlertHistoryDbAdapter. located moves the main
 * looper's clock ahead, simulates a GPS position and returns any notification whose text mentions
 * "nearby".
 */
package com.talvirex.sharedreminder;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvirex.sharedreminder.Flow.Phone;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.ReminderDetailActivity;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.fcm.MyFirebaseMessageService;
import com.talvirex.sharedreminder.fragment.GroupListFragment;
import com.talvirex.sharedreminder.fragment.ReceivedAlertList;
import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.group;
import static com.talvirex.sharedreminder.Flow.idle;
import static com.talvirex.sharedreminder.Flow.inDays;
import static com.talvirex.sharedreminder.Flow.loggedIn;
import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.open;
import static com.talvirex.sharedreminder.Flow.otherUser;
import static com.talvirex.sharedreminder.Flow.post;
import static com.talvirex.sharedreminder.Flow.pref;
import static com.talvirex.sharedreminder.Flow.settle;
import static com.talvirex.sharedreminder.Flow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocationTest {

    /**
     * The application for this test; the notification, location and permission shadows act on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone contacts;

    @Before
    public void setUp() {
        // Only the contacts authority is registered here, so a sender's name can come from the
        // phone book.
        contacts = Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
    }

    /**
     * Takes alternating keys and values, so ("A", "1", "B", "2") gives {A=1, B=2}; an odd count
     * makes keysAndValues[i + 1] run past the end and throw, and a repeated key keeps its last
     * value.
     */
    static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service instance, created through Robolectric's lifecycle, handles each message,
        // so no state held in an instance carries from one push to the next.
        Robolectric.buildService(MyFirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        // Every notification currently posted; the tests treat index 0 as the one just shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        // String.valueOf gives "null" for a missing text instead of a null reference, so the
        // contains check in located does not throw.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Builds MainActivity as the notification's tap would. */
    private static MainActivity tapNotification(Notification notification) {
        // The saved Intent behind the content intent is opened as a new MainActivity, which is
        // what a tap on the notification would start.
        return open(shadowOf(notification.contentIntent).getSavedIntent());
    }

    private static String tomorrow() {
        return inDays(1);
    }

    @Test
    public void aNewReminderAndItsDeletionArePushed() throws Exception {
        MainActivity home = loggedIn(newPhone());
        String me = pref(AppSharedPreference.OBJECT_ID);
        tap(home, R.id.layoutAlerts);
        ListView list = home.findViewById(R.id.lvSentAlertList);
        // A new user's received list starts empty.
        assertEquals(0, list.getCount());

        String senderPhone = newPhone();
        // The sender is a second server user; adding "Bob" with the sender's phone lets the
        // notification show a name instead of the number.
        JSONObject sender = otherUser(senderPhone);
        contacts.addContact("Bob", senderPhone);
        String date = tomorrow();
        post("createAlert", sender.getString("token"), new JSONObject().put("alert_id", "lunch-" + senderPhone)
                .put("title", "Lunch").put("message", "At noon").put("scheduleDate", date)
                .put("to_id", new JSONArray().put(me)));
        // A second "Lunch" from the same sender, a day later, which stays.
        post("createAlert", sender.getString("token"), new JSONObject().put("alert_id", "lunch2-" + senderPhone)
                .put("title", "Lunch").put("message", "At noon").put("scheduleDate", inDays(2))
                .put("to_id", new JSONArray().put(me)));
        // Type "1" announces a new reminder; the asserted text joins "New Alert: ", the title and
        // the name the phone book gives for "From Phn".
        push("Notification Type", "1", "From Id", sender.getString("object_id"), "Title", "Lunch",
                "Message", "At noon", "From Phn", senderPhone, "Date", date);
        assertEquals("New Alert: Lunch Bob", text(notifications().get(0)));
        // Both server reminders reach the already open list after the push, without reopening it.
        settle(() -> list.getCount() == 2);

        // The tap opens the received list holding both reminders.
        MainActivity opened = tapNotification(notifications().get(0));
        assertTrue(opened.getLastFragment() instanceof ReceivedAlertList);
        assertEquals(2, ((ListView) opened.findViewById(R.id.lvSentAlertList)).getCount());

        // The sender deletes the first; the delete message carries "From Phn" too.
        String objectId = new AlertHistoryDbAdapter(app).getAlertDetail("lunch-" + senderPhone, me).getObjectId();
        post("deleteAlert", sender.getString("token"), new JSONObject().put("alert_id", new JSONArray().put(objectId)));
        // Type "5" reports a deletion; its title, date and sender match the first reminder, and
        // only that row goes while the same-titled one a day later stays.
        push("Notification Type", "5", "From Id", sender.getString("object_id"), "Title", "Lunch",
                "From Phn", senderPhone, "Date", date);
        assertEquals("Alert deleted: Lunch", text(notifications().get(0)));
        // Read with Utils.getDateinTZ() as the date argument, the same way the app reads the list.
        List<AlertHistoryBean> left = new AlertHistoryDbAdapter(app).getAlertHistoryList(me, Utils.getDateinTZ());
        assertEquals(1, left.size());
        assertEquals("lunch2-" + senderPhone, left.get(0).getAlertId());
        settle(() -> list.getCount() == 1);
    }

    @Test
    public void aGroupChangeIsPushed() throws Exception {
        MainActivity home = loggedIn(newPhone());
        String me = pref(AppSharedPreference.OBJECT_ID);
        tap(home, R.id.layoutGroups);
        ListView list = home.findViewById(R.id.lvGroupList);
        // A new user's group list starts empty.
        assertEquals(0, list.getCount());

        JSONObject admin = otherUser(newPhone());
        // The other user creates "Family" on the server with this user as its member.
        group(admin.getString("token"), "Family", "", me);
        // It follows a reminder message left untapped: the tap must still lead to the groups.
        push("Notification Type", "1", "From Id", admin.getString("object_id"), "Title", "Lunch", "From Phn", "5550001111");
        // Type "2" is the group message; the asserted text joins the title, two spaces and the
        // group name in single quotes.
        push("Notification Type", "2", "From Id", admin.getString("object_id"), "Title", "You were added to",
                "Group Name", "Family");
        assertEquals("You were added to  'Family'", text(notifications().get(0)));
        settle(() -> list.getCount() == 1);

        // Index 0 is the group notification even though a reminder push came first, and its tap
        // opens the groups list holding the new group.
        MainActivity opened = tapNotification(notifications().get(0));
        assertTrue(opened.getLastFragment() instanceof GroupListFragment);
        assertEquals(1, ((ListView) opened.findViewById(R.id.lvGroupList)).getCount());
    }

    @Test
    public void messagesFromMeOrWithoutATypeShowNothing() {
        // The user's own object id is "u-me", so the first three typed messages come from the
        // user; the fourth comes from someone else but has no type, and none of the four may post
        // anything.
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.OBJECT_ID, "u-me");
        push("Notification Type", "1", "From Id", "u-me", "Title", "Lunch", "From Phn", "5550001111");
        push("Notification Type", "2", "From Id", "u-me", "Title", "Added to", "Group Name", "Family");
        push("Notification Type", "5", "From Id", "u-me", "Title", "Lunch");
        push("From Id", "u-other", "Title", "Lunch", "From Phn", "5550001111");
        assertEquals(0, notifications().size());
    }

    /**
     * A GPS location with both its wall-clock time and its elapsed-realtime stamp set to now, so
     * it does not read as an old position.
     */
    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The device moves there a minute later (the service asks for an update a minute at most). */
    private Notification located(double latitude, double longitude) {
        // 61000 ms is one second past that minute, so the service's next request is due before the
        // position arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        // simulateLocation delivers the position to the listeners registered on the shadow
        // LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(latitude, longitude));
        idle();
        // The list is not cleared between calls, so a later call can return an earlier "nearby"
        // notification unless it was cancelled; null means none was found.
        for (Notification notification : notifications()) {
            if (text(notification).contains("nearby")) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void aPositionAtAReminderPlaceOpensIt() throws Exception {
        // Fine location is granted before login so the location service can register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loggedIn(newPhone());
        String me = pref(AppSharedPreference.OBJECT_ID);
        String senderPhone = newPhone();
        JSONObject sender = otherUser(senderPhone);
        // The reminder's place is 48.8584, 2.2945; the position given later, 48.8590, 2.2950, is
        // only 0.0006 and 0.0005 degrees away.
        post("createAlert", sender.getString("token"), new JSONObject().put("alert_id", "milk-" + senderPhone)
                .put("title", "Buy milk").put("message", "2 litres").put("scheduleDate", tomorrow())
                .put("address", "Corner shop").put("latitude", 48.8584).put("longitude", 2.2945)
                .put("to_id", new JSONArray().put(me)));
        push("Notification Type", "1", "From Id", sender.getString("object_id"), "Title", "Buy milk",
                "From Phn", senderPhone);
        AlertHistoryDbAdapter alerts = new AlertHistoryDbAdapter(app);
        // Waits until the push has stored the row, so the service started next can find it.
        await(() -> alerts.isExist("milk-" + senderPhone, me));
        // Runs the services the app has started, among them the location one.
        Start.runStartedServices();

        Notification notification = located(48.8590, 2.2950);
        assertEquals("Reminder nearby: Buy milk", text(notification));
        MainActivity opened = tapNotification(notification);
        Intent shown;
        // Intents with no component are skipped; the first one that names a class must be the
        // details screen.
        do {
            shown = shadowOf(opened).getNextStartedActivity();
        } while (shown.getComponent() == null); // MainActivity's permission request comes last
        assertEquals(ReminderDetailActivity.class.getName(), shown.getComponent().getClassName());
        // The details screen is built from the very intent the tap started, and its title field
        // shows the reminder.
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class, shown).setup().get();
        assertEquals("Buy milk", Flow.text(detail, R.id.etTitle));
        // The read column is 1 once the details have opened from the notification.
        Cursor read = alerts.fetchData("select read from alert_history where alertId = ?", new String[]{"milk-" + senderPhone});
        assertTrue(read.moveToFirst());
        assertEquals(1, read.getInt(0));
    }

    private static AlertHistoryBean reminder(String id, String date, double latitude, double longitude) {
        // A row written straight to the database, from "u-other" to "u-me" with the given date and
        // place; the id also forms the title and, with the "o-" prefix, the object id.
        return new AlertHistoryBean(0, 0, id, "5550001111", "u-other", "Title " + id, "", date, true, true, -1, 2,
                "u-me", latitude, longitude, "", "o-" + id);
    }

    @Test
    public void severalRemindersNearbyOpenTheListOfJustThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.OBJECT_ID, "u-me");
        AlertHistoryDbAdapter alerts = new AlertHistoryDbAdapter(app);
        // a and b lie within about 0.0006 degrees of the position given later (51.5008, -0.1244);
        // far is about 0.02 degrees off, past has a 2001 date and noplace sits at 0, 0, so only a
        // and b should count.
        alerts.create(reminder("a", tomorrow(), 51.5007, -0.1246), "u-me");
        alerts.create(reminder("b", tomorrow(), 51.5010, -0.1240), "u-me");
        alerts.create(reminder("far", tomorrow(), 51.5200, -0.1000), "u-me");
        alerts.create(reminder("past", "2001-01-01T10:00:00.000Z", 51.5007, -0.1246), "u-me");
        alerts.create(reminder("noplace", tomorrow(), 0, 0), "u-me");
        // Restarting the location reminder service and running started services brings it up
        // without any login.
        Utils.restartLocReminderService(app);
        Start.runStartedServices();

        // A position in another country gives no nearby notification.
        assertEquals(null, located(40.0, -3.7));
        Notification notification = located(51.5008, -0.1244);
        assertEquals("2 reminders nearby", text(notification));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // 51.5030 is about 0.002 degrees, roughly 250 m, north of a, and no notification follows
        // there.
        assertEquals(null, located(51.5030, -0.1246));
        MainActivity opened = tapNotification(notification);
        assertTrue(opened.getLastFragment() instanceof ReceivedAlertList);
        ListView list = opened.findViewById(R.id.lvSentAlertList);
        // The list opened from the notification holds just the two nearby reminders, with a at
        // position 1.
        assertEquals(2, list.getCount());
        assertEquals("a", ((AlertHistoryBean) list.getItemAtPosition(1)).getAlertId());
    }
}
