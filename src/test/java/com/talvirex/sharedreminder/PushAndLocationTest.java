package com.talvirex.sharedreminder;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.ReminderDetailActivity;
import com.talvirex.sharedreminder.constants.Constants;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndLocationTest {

    /** The device's contacts: answers phone look-ups from the names put here. */
    public static class Contacts extends ContentProvider {
        final Map<String, String> names = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPathSegments().get(0).equals("phone_lookup")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (names.containsKey(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{names.get(uri.getLastPathSegment())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Contacts contacts;

    @Before
    public void setUp() {
        contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** A call to the server as another phone makes it; returns responseData. */
    static JSONObject call(String path, String token, JSONObject reqData) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9899/" + path).openConnection();
        connection.setDoOutput(true);
        JSONObject header = new JSONObject().put("version", "0.1").put("txname", path).put("token", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("header", header).put("reqData", reqData).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject response = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(response.toString(), response.getJSONObject("result").getBoolean("status"));
            return response.optJSONObject("responseData");
        }
    }

    /** Signs another user up on the server; returns its token and object_id. */
    static JSONObject otherUser(String phone) throws Exception {
        return call("signup", null, new JSONObject().put("phnnum", "+1_" + phone).put("password", "1234")
                .put("countryname", "United States").put("email", phone + "@mail.example"));
    }

    /** Signs up and logs in through the app; returns the home screen the login opens. */
    static MainActivity loggedIn() throws Exception {
        String phone = SignUpAndLogInTest.newPhone();
        Intent home = SignUpAndLogInTest.logIn(SignUpAndLogInTest.signUp(phone), phone);
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Builds MainActivity as the notification's tap would. */
    private static MainActivity tapNotification(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String tomorrow() {
        SimpleDateFormat format = new SimpleDateFormat(Constants.dateFormatTZ, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + 86400000L));
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aNewReminderAndItsDeletionArePushed() throws Exception {
        MainActivity home = loggedIn();
        String me = AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID);
        tap(home, R.id.layoutAlerts);
        ListView list = home.findViewById(R.id.lvSentAlertList);
        assertEquals(0, list.getCount());

        String senderPhone = SignUpAndLogInTest.newPhone();
        JSONObject sender = otherUser(senderPhone);
        contacts.names.put(senderPhone, "Bob");
        String date = tomorrow();
        call("createAlert", sender.getString("token"), new JSONObject().put("alert_id", "lunch-" + senderPhone)
                .put("title", "Lunch").put("message", "At noon").put("scheduleDate", date)
                .put("to_id", new JSONArray().put(me)));
        push("Notification Type", "1", "From Id", sender.getString("object_id"), "Title", "Lunch",
                "Message", "At noon", "From Phn", senderPhone, "Date", date);
        assertEquals("New Alert: Lunch Bob", text(notifications().get(0)));
        await(() -> {
            idleFor(100);
            return list.getCount() == 1;
        });

        MainActivity opened = tapNotification(notifications().get(0));
        assertTrue(opened.getLastFragment() instanceof ReceivedAlertList);
        assertEquals(1, ((ListView) opened.findViewById(R.id.lvSentAlertList)).getCount());

        // The sender deletes it; the delete message carries "From Phn" too.
        String objectId = new AlertHistoryDbAdapter(app).getAlertHistoryList(me, Utils.getDateinTZ()).get(0).getObjectId();
        call("deleteAlert", sender.getString("token"), new JSONObject().put("alert_id", new JSONArray().put(objectId)));
        push("Notification Type", "5", "From Id", sender.getString("object_id"), "Title", "Lunch",
                "From Phn", senderPhone, "Date", date);
        assertEquals("Alert deleted: Lunch", text(notifications().get(0)));
        assertEquals(0, new AlertHistoryDbAdapter(app).getAlertHistoryList(me, Utils.getDateinTZ()).size());
        await(() -> {
            idleFor(100);
            return list.getCount() == 0;
        });
    }

    @Test
    public void aGroupChangeIsPushed() throws Exception {
        MainActivity home = loggedIn();
        String me = AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID);
        tap(home, R.id.layoutGroups);
        ListView list = home.findViewById(R.id.lvGroupList);
        assertEquals(0, list.getCount());

        JSONObject admin = otherUser(SignUpAndLogInTest.newPhone());
        String token = admin.getString("token");
        String group = call("addGroup", token, new JSONObject().put("grp_name", "Family").put("grp_desc", ""))
                .getString("grp_object_id");
        call("addGroupMember", token, new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(me)));
        // It follows a reminder message left untapped: the tap must still lead to the groups.
        push("Notification Type", "1", "From Id", admin.getString("object_id"), "Title", "Lunch", "From Phn", "5550001111");
        push("Notification Type", "2", "From Id", admin.getString("object_id"), "Title", "You were added to",
                "Group Name", "Family");
        assertEquals("You were added to  'Family'", text(notifications().get(0)));
        await(() -> {
            idleFor(100);
            return list.getCount() == 1;
        });

        MainActivity opened = tapNotification(notifications().get(0));
        assertTrue(opened.getLastFragment() instanceof GroupListFragment);
        assertEquals(1, ((ListView) opened.findViewById(R.id.lvGroupList)).getCount());
    }

    @Test
    public void messagesFromMeOrWithoutATypeShowNothing() {
        AppSharedPreference.setStringSharedPrefrence(AppSharedPreference.OBJECT_ID, "u-me");
        push("Notification Type", "1", "From Id", "u-me", "Title", "Lunch", "From Phn", "5550001111");
        push("Notification Type", "2", "From Id", "u-me", "Title", "Added to", "Group Name", "Family");
        push("Notification Type", "5", "From Id", "u-me", "Title", "Lunch");
        push("From Id", "u-other", "Title", "Lunch", "From Phn", "5550001111");
        assertEquals(0, notifications().size());
    }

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
        idleFor(61000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(latitude, longitude));
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : notifications()) {
            if (text(notification).contains("nearby")) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void aPositionAtAReminderPlaceOpensIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loggedIn();
        String me = AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID);
        String senderPhone = SignUpAndLogInTest.newPhone();
        JSONObject sender = otherUser(senderPhone);
        call("createAlert", sender.getString("token"), new JSONObject().put("alert_id", "milk-" + senderPhone)
                .put("title", "Buy milk").put("message", "2 litres").put("scheduleDate", tomorrow())
                .put("address", "Corner shop").put("latitude", 48.8584).put("longitude", 2.2945)
                .put("to_id", new JSONArray().put(me)));
        push("Notification Type", "1", "From Id", sender.getString("object_id"), "Title", "Buy milk",
                "From Phn", senderPhone);
        AlertHistoryDbAdapter alerts = new AlertHistoryDbAdapter(app);
        await(() -> alerts.isExist("milk-" + senderPhone, me));
        Start.runStartedServices();

        Notification notification = located(48.8590, 2.2950);
        assertEquals("Reminder nearby: Buy milk", text(notification));
        MainActivity opened = tapNotification(notification);
        Intent shown;
        do {
            shown = shadowOf(opened).getNextStartedActivity();
        } while (shown.getComponent() == null); // MainActivity's permission request comes last
        assertEquals(ReminderDetailActivity.class.getName(), shown.getComponent().getClassName());
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class, shown).setup().get();
        assertEquals("Buy milk", ((EditText) detail.findViewById(R.id.etTitle)).getText().toString());
        Cursor read = alerts.fetchData("select read from alert_history where alertId = ?", new String[]{"milk-" + senderPhone});
        assertTrue(read.moveToFirst());
        assertEquals(1, read.getInt(0));
    }

    private static AlertHistoryBean reminder(String id, String date, double latitude, double longitude) {
        return new AlertHistoryBean(0, 0, id, "5550001111", "u-other", "Title " + id, "", date, true, true, -1, 2,
                "u-me", latitude, longitude, "", "o-" + id);
    }

    @Test
    public void severalRemindersNearbyOpenTheListOfJustThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppSharedPreference.setStringSharedPrefrence(AppSharedPreference.OBJECT_ID, "u-me");
        AlertHistoryDbAdapter alerts = new AlertHistoryDbAdapter(app);
        alerts.create(reminder("a", tomorrow(), 51.5007, -0.1246), "u-me");
        alerts.create(reminder("b", tomorrow(), 51.5010, -0.1240), "u-me");
        alerts.create(reminder("far", tomorrow(), 51.5200, -0.1000), "u-me");
        alerts.create(reminder("past", "2001-01-01T10:00:00.000Z", 51.5007, -0.1246), "u-me");
        alerts.create(reminder("noplace", tomorrow(), 0, 0), "u-me");
        Utils.restartLocReminderService(app);
        Start.runStartedServices();

        assertEquals(null, located(40.0, -3.7));
        Notification notification = located(51.5008, -0.1244);
        assertEquals("2 reminders nearby", text(notification));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertEquals(null, located(51.5030, -0.1246));
        MainActivity opened = tapNotification(notification);
        assertTrue(opened.getLastFragment() instanceof ReceivedAlertList);
        ListView list = opened.findViewById(R.id.lvSentAlertList);
        assertEquals(2, list.getCount());
        assertEquals("a", ((AlertHistoryBean) list.getItemAtPosition(1)).getAlertId());
    }
}
