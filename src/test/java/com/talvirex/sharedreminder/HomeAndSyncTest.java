package com.talvirex.sharedreminder;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.fragment.AboutUsFragment;
import com.talvirex.sharedreminder.fragment.CreateAlertFragment;
import com.talvirex.sharedreminder.fragment.DashboardFragment;
import com.talvirex.sharedreminder.fragment.GroupListFragment;
import com.talvirex.sharedreminder.fragment.ReceivedAlertList;
import com.talvirex.sharedreminder.fragment.UserGuideFragment;
import com.talvirex.sharedreminder.service.LocationReminderService;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.SignUpAndLogInTest.logIn;
import static com.talvirex.sharedreminder.SignUpAndLogInTest.newPhone;
import static com.talvirex.sharedreminder.SignUpAndLogInTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Device contacts;
    private Device calendar;

    /** The phone's contacts and calendar providers, answering the app through the ContentResolver. */
    public static class Device extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table phones (_id integer primary key, display_name text, data1 text)");
            db.execSQL("create table calendars (_id integer primary key)");
            db.execSQL("insert into calendars values (1)");
            db.execSQL("create table events (_id integer primary key, calendar_id integer, title text,"
                    + " description text, dtstart integer, dtend integer, eventTimezone text, hasAlarm integer,"
                    + " deleted integer default 0)");
            db.execSQL("create table reminders (_id integer primary key, event_id integer, method integer, minutes integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = uri.getPathSegments().get(0);
            if (table.equals("phone_lookup")) {
                selection = "data1 like ?";
                args = new String[]{"%" + uri.getLastPathSegment()};
            }
            return db.query(table.equals("data") || table.equals("phone_lookup") ? "phones" : table,
                    projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "" + db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        void addContact(String name, String number) {
            db.execSQL("insert into phones (display_name, data1) values (?, ?)", new Object[]{name, number});
        }

        String titles() {
            List<String> titles = new ArrayList<>();
            try (Cursor c = db.rawQuery("select title from events order by title", null)) {
                while (c.moveToNext()) {
                    titles.add(c.getString(0));
                }
            }
            return titles.toString();
        }

        int count(String table) {
            return (int) DatabaseUtils.queryNumEntries(db, table);
        }
    }

    @Before
    public void setUp() {
        contacts = Robolectric.setupContentProvider(Device.class, "com.android.contacts");
        calendar = Robolectric.setupContentProvider(Device.class, "com.android.calendar");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        contacts.db.close();
        calendar.db.close();
    }

    /** One call to the server as another user's phone would make it; returns its responseData. */
    private static JSONObject post(String call, String token, JSONObject data) throws Exception {
        JSONObject header = new JSONObject().put("version", "0.1").put("txname", call).put("token", token);
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9899/" + call).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(new JSONObject().put("header", header).put("reqData", data).toString()
                .getBytes(StandardCharsets.UTF_8));
        JSONObject response = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(response.toString(), response.getJSONObject("result").getBoolean("status"));
        return response.optJSONObject("responseData");
    }

    private static JSONObject logInByHand(String phone) throws Exception {
        return post("login", null, new JSONObject().put("username", "+1_" + phone).put("password", "1234"));
    }

    /** Sends a reminder from the logged-in sender to the user, due the given number of days from now. */
    private static String sendReminder(JSONObject sender, String toId, String title, int days) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String alertId = UUID.randomUUID().toString();
        post("createAlert", sender.getString("token"), new JSONObject().put("alert_id", alertId)
                .put("to_id", new JSONArray().put(toId)).put("title", title).put("message", title + "!")
                .put("scheduleDate", format.format(new Date(System.currentTimeMillis() + days * 86400000L)))
                .put("address", "").put("latitude", 0).put("longitude", 0));
        return alertId;
    }

    /** The rows of a query on the app's database, each as its columns joined by "|". */
    private List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = new ContactDbAdapter(app).fetchData(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Opens the home screen and waits for its sync to reach its last step, the location service's restart. */
    private MainActivity openAndSync(Intent home) {
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started before this run
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        await(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(LocationReminderService.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        return main;
    }

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void logInSyncsContactsGroupsMembersAndRemindersOnce() throws Exception {
        String a = newPhone();
        String b = newPhone();
        signUp(a);
        String aId = AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID);
        LoginActivity login = signUp(b);
        JSONObject bea = logInByHand(b);
        String bId = bea.getString("object_id");
        post("addUserContacts", bea.getString("token"), new JSONObject().put("phonelist", new JSONArray().put(a)));
        String group = post("addGroup", bea.getString("token"), new JSONObject().put("grp_name", "Book club")
                .put("grp_desc", "Tuesdays")).getString("grp_object_id");
        post("addGroupMember", bea.getString("token"), new JSONObject().put("grp_id", group)
                .put("contact_id", new JSONArray().put(aId)));
        String coming = sendReminder(bea, aId, "Bring the book", 2);
        String past = sendReminder(bea, aId, "Chapter one", -2);
        contacts.addContact("Bea", "+1" + b);
        contacts.addContact("Nobody", "+1 4400000001");

        Intent home = logIn(login, a);
        openAndSync(home);
        await(() -> calendar.count("events") == 2);

        List<String> synced = synced(a, aId);
        assertEquals(Arrays.asList("[" + b + "|Bea|" + bId + "|" + bId + "]",
                "[" + group + "|Book club|Tuesdays|" + bId + "]",
                "[" + group + "|" + aId + "|1" + a + ", " + group + "|" + bId + "|1" + b + "]",
                "[" + coming + "|" + b + "|" + bId + "|Bring the book, " + past + "|" + b + "|" + bId + "|Chapter one]",
                "[Bring the book, Chapter one]"), synced);
        assertEquals(2, calendar.count("reminders"));

        MainActivity again = openAndSync(home);
        assertEquals("1 Active Alerts", shown(again, R.id.tv_alert));
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(synced, synced(a, aId));
    }

    /** What the sync stores for the user: contacts, groups, members, reminders, and the calendar's entries. */
    private List<String> synced(String phone, String id) {
        return Arrays.asList(
                rows("select phoneNo, name, object_id, objectId from contact_info where userId = ?", phone).toString(),
                rows("select id, groupName, groupDescription, userObjectId from group_list where userId = ?", phone)
                        .toString(),
                rows("select groupId, id, phoneNo from group_member where userId = ? order by id = ? desc", id, id)
                        .toString(),
                rows("select alertId, fromPhoneNo, fromId, title from alert_history where userId = ? order by title", id)
                        .toString(),
                calendar.titles());
    }

    @Test
    public void theSyncGoesOnWithoutContactsAndWithFullBatches() throws Exception {
        String a = newPhone();
        String b = newPhone();
        signUp(a);
        String aId = AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID);
        LoginActivity login = signUp(b);
        String alert = sendReminder(logInByHand(b), aId, "Call back", 1);
        Intent home = logIn(login, a);

        openAndSync(home);
        assertEquals(1, rows("select * from alert_history where alertId = ?", alert).size());
        assertEquals(0, rows("select * from contact_info where userId = ?", a).size());

        contacts.addContact("Bea", "+1" + b);
        for (int i = 1; i < 150; i++) {
            contacts.addContact("Filler " + i, "+1 44" + String.format("%08d", i));
        }
        openAndSync(home);
        assertEquals(Arrays.asList(b + "|Bea"), rows("select phoneNo, name from contact_info where userId = ?", a));
    }

    @Test
    public void theHomeScreenOpensEachTileAndBackReturnsThenEnds() throws Exception {
        String a = newPhone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(signUp(a), a)).setup().get();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR)));
        Fragment home = main.getLastFragment();
        assertTrue(home instanceof DashboardFragment);
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("MainMenuFragment"));
        assertEquals(main.getString(R.string.dashboard), shown(main, R.id.tvTitle));
        assertEquals("0 Active Alerts", shown(main, R.id.tv_alert));

        Object[][] tiles = {{R.id.layoutGroups, GroupListFragment.class}, {R.id.layoutAlerts, ReceivedAlertList.class},
                {R.id.layoutUserGuide, UserGuideFragment.class}, {R.id.layoutAboutus, AboutUsFragment.class},
                {R.id.iv_create_alert, CreateAlertFragment.class}};
        for (Object[] tile : tiles) {
            tap(main, (Integer) tile[0]);
            Fragment screen = main.getLastFragment();
            assertEquals(tile[1], screen.getClass());
            assertTrue(screen.isVisible());
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            if (screen instanceof ReceivedAlertList) {
                assertEquals(-1, screen.getArguments().getInt("notificationType"));
                tap(main, R.id.imgBtnRight);
                assertTrue(main.getLastFragment() instanceof CreateAlertFragment);
                assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
                main.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
                assertSame(screen, main.getLastFragment());
                assertTrue(screen.isVisible());
                assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
                tap(main, R.id.imgBtnBack);
            } else {
                main.onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getLastFragment() instanceof DashboardFragment);
            assertTrue(main.getLastFragment().isVisible());
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
