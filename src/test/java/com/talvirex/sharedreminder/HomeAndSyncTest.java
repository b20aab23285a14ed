/*
 * Robolectric tests of the home screen and of the sync that runs when it opens after a login. Each
 * test registers one Phone provider under the contacts authority and another under the calendar
 * authority, and grants read and write access to both. It then signs users up and logs them in
 * through the Flow helpers, seeds the server with post calls, opens MainActivity and checks what
 * the app stored. The synced helper reduces the stored contacts, groups, members, reminders and
 * calendar titles to five strings, so two syncs can be compared for equality. tearDown closes both
 * providers' databases after each test.
 */
package com.talvirex.sharedreminder;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.talvirex.sharedreminder.Flow.Phone;
import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.fragment.AboutUsFragment;
import com.talvirex.sharedreminder.fragment.CreateAlertFragment;
import com.talvirex.sharedreminder.fragment.DashboardFragment;
import com.talvirex.sharedreminder.fragment.GroupListFragment;
import com.talvirex.sharedreminder.fragment.ReceivedAlertList;
import com.talvirex.sharedreminder.fragment.UserGuideFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.awaitStartUpSync;
import static com.talvirex.sharedreminder.Flow.group;
import static com.talvirex.sharedreminder.Flow.idle;
import static com.talvirex.sharedreminder.Flow.inDays;
import static com.talvirex.sharedreminder.Flow.logIn;
import static com.talvirex.sharedreminder.Flow.loggedIn;
import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.open;
import static com.talvirex.sharedreminder.Flow.post;
import static com.talvirex.sharedreminder.Flow.pref;
import static com.talvirex.sharedreminder.Flow.signUp;
import static com.talvirex.sharedreminder.Flow.startedServices;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSyncTest {

    /**
     * The application Robolectric builds for each test; rows() opens the app's database through
     * it, and the permission and connectivity shadows act on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two instances of the same Phone class, one per authority, so contact rows and calendar rows
     * stay apart; setUp replaces both before every test.
     */
    private Phone contacts;
    private Phone calendar;

    @Before
    public void setUp() {
        // Registering under the contacts authority lets the app's contact queries reach this
        // instance, so addContact here seeds what the contacts step reads.
        contacts = Robolectric.setupContentProvider(Phone.class, "com.android.contacts");
        calendar = Robolectric.setupContentProvider(Phone.class, "com.android.calendar");
        // Granting all three up front lets the contact reads and calendar writes run without
        // waiting on a permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() {
        // Each provider's db field comes from this test's setUp; closing both keeps one test's
        // provider data from staying open into the next.
        contacts.db.close();
        calendar.db.close();
    }

    private static JSONObject logInByHand(String phone) throws Exception {
        // Logs in through the server API rather than the screen; the username is "+1_" followed by
        // the phone, with the fixed password "1234", and the response's token and object_id let
        // the test act as that user.
        return post("login", null, new JSONObject().put("username", "+1_" + phone).put("password", "1234"));
    }

    /** Sends a reminder from the logged-in sender to the user, due the given number of days from now. */
    private static String sendReminder(JSONObject sender, String toId, String title, int days) throws Exception {
        // A fresh random id for each call, so two reminders from the same sender never share one;
        // the caller gets it back to match rows in alert_history.
        String alertId = UUID.randomUUID().toString();
        // The message is the title plus "!", the place is empty at latitude and longitude 0, and
        // scheduleDate comes from inDays, so a negative count gives a past reminder, as the -2
        // call in the first test does.
        post("createAlert", sender.getString("token"), new JSONObject().put("alert_id", alertId)
                .put("to_id", new JSONArray().put(toId)).put("title", title).put("message", title + "!")
                .put("scheduleDate", inDays(days))
                .put("address", "").put("latitude", 0).put("longitude", 0));
        return alertId;
    }

    /** The rows of a query on the app's database, each as its columns joined by "|". */
    private List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<>();
        // A new adapter is built for each query, and try-with-resources closes the cursor even if
        // a getString throws.
        try (Cursor c = new ContactDbAdapter(app).fetchData(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // For example, the columns "555", "Bea" and "u1" give "555|Bea|u1"; a null
                    // column appends the text "null" through StringBuilder.
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Opens the home screen and waits for its sync to reach its last step, the location service's restart. */
    private MainActivity openAndSync(Intent home) {
        // Counting the started services before opening lets awaitStartUpSync wait for those
        // started by this opening, not ones left from an earlier one.
        int before = startedServices();
        MainActivity main = open(home);
        awaitStartUpSync(before);
        return main;
    }

    @Test
    public void logInSyncsContactsGroupsMembersAndRemindersOnce() throws Exception {
        // Two fresh numbers: a logs in through the screens, and b is the sender who sets up the
        // server side.
        String a = newPhone();
        String b = newPhone();
        signUp(a);
        String aId = pref(AppSharedPreference.OBJECT_ID);
        // The LoginActivity returned for b is kept and reused below to log in as a.
        LoginActivity login = signUp(b);
        JSONObject bea = logInByHand(b);
        String bId = bea.getString("object_id");
        // On the server, b adds a's number to b's contact list.
        post("addUserContacts", bea.getString("token"), new JSONObject().put("phonelist", new JSONArray().put(a)));
        String group = group(bea.getString("token"), "Book club", "Tuesdays", aId);
        String coming = sendReminder(bea, aId, "Bring the book", 2);
        String past = sendReminder(bea, aId, "Chapter one", -2);
        // The phone stores Bea as "+1" plus b, yet the expected contact_info row holds b without
        // the prefix; "Nobody" matches no registered user and must not be stored.
        contacts.addContact("Bea", "+1" + b);
        contacts.addContact("Nobody", "+1 4400000001");

        Intent home = logIn(login, a);
        openAndSync(home);
        // Calendar events can land after the sync's last step, so the test waits on its own for
        // both reminders' events.
        await(() -> calendar.count("events") == 2);

        List<String> synced = synced(a, aId);
        // Expected order follows synced(): the one contact, the group, the members with a's own
        // row first, both reminders sorted by title (the past one included), then the calendar
        // titles.
        assertEquals(Arrays.asList("[" + b + "|Bea|" + bId + "|" + bId + "]",
                "[" + group + "|Book club|Tuesdays|" + bId + "]",
                "[" + group + "|" + aId + "|1" + a + ", " + group + "|" + bId + "|1" + b + "]",
                "[" + coming + "|" + b + "|" + bId + "|Bring the book, " + past + "|" + b + "|" + bId + "|Chapter one]",
                "[Bring the book, Chapter one]"), synced);
        // One calendar reminder row for each of the two events.
        assertEquals(2, calendar.count("reminders"));

        // A second opening with the same intent runs the sync again; only the reminder due in two
        // days counts as active, so the tile reads 1.
        MainActivity again = openAndSync(home);
        assertEquals("1 Active Alerts", text(again, R.id.tv_alert));
        // Twenty-five rounds of idling plus 20 ms sleeps, about half a second, give late work from
        // the second sync time to land; an unchanged result then means it stored no duplicates.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(synced, synced(a, aId));
    }

    /** What the sync stores for the user: contacts, groups, members, reminders, and the calendar's entries. */
    private List<String> synced(String phone, String id) {
        // Contacts and groups are scoped by phone, members and reminders by object id. In the
        // members query "id = ? desc" puts the row whose id equals the user's first, since the
        // comparison gives 1 for it and 0 for the rest; reminders are sorted by title so insertion
        // order does not matter.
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
        String aId = pref(AppSharedPreference.OBJECT_ID);
        LoginActivity login = signUp(b);
        // b sends one reminder due tomorrow before a ever logs in, and the phone book is still
        // empty at a's first sync.
        String alert = sendReminder(logInByHand(b), aId, "Call back", 1);
        Intent home = logIn(login, a);

        openAndSync(home);
        // The reminder is stored although the contacts step found no one, so an empty phone book
        // does not stop the later steps.
        assertEquals(1, rows("select * from alert_history where alertId = ?", alert).size());
        assertEquals(0, rows("select * from contact_info where userId = ?", a).size());

        contacts.addContact("Bea", "+1" + b);
        // Bea plus 149 fillers make 150 phone contacts; each filler number is "+1 44" with an
        // eight-digit zero-padded counter, so 7 gives "+1 4400000007", and none of them is
        // registered.
        for (int i = 1; i < 150; i++) {
            contacts.addContact("Filler " + i, "+1 44" + String.format("%08d", i));
        }
        openAndSync(home);
        // Only Bea matches a registered user, so exactly one row is stored although the phone book
        // is large.
        assertEquals(Arrays.asList(b + "|Bea"), rows("select phoneNo, name from contact_info where userId = ?", a));
        // The last batch, a full one, marks the contacts step done.
        assertTrue(AppSharedPreference.getBooleanSharedPreference(AppSharedPreference.IS_ALERT_SYNC));
        assertTrue(AppSharedPreference.getBooleanSharedPreference(AppSharedPreference.IS_STOP_SYNC));
    }

    @Test
    public void offlineTheSyncGoesOnPastTheContactsAndTheGroups() throws Exception {
        String a = newPhone();
        Intent home = logIn(signUp(a), a);
        // A null active network makes the app's connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clears the toasts from sign-up and login, so the count below covers this opening alone.
        ShadowToast.reset();
        // Opened without awaitStartUpSync; idle alone runs the posted steps, since offline no
        // request should block.
        open(home);
        idle();
        // With no phone contacts, the groups step and then the alerts step tell the user that the
        // phone is offline.
        assertEquals(2, ShadowToast.shownToastCount());
        // The latest toast must be the app's own connectivity string.
        assertEquals(app.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomeScreenOpensEachTileAndBackReturnsThenEnds() throws Exception {
        MainActivity main = loggedIn(newPhone());
        // Reads the last permission request rather than granted state, so it checks that the
        // activity asks for the three permissions, among possibly others.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR)));
        Fragment home = main.getLastFragment();
        assertTrue(home instanceof DashboardFragment);
        // The dashboard is both the last fragment and the one stored under the tag
        // "MainMenuFragment".
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("MainMenuFragment"));
        assertEquals(main.getString(R.string.dashboard), text(main, R.id.tvTitle));
        assertEquals("0 Active Alerts", text(main, R.id.tv_alert));

        // Each row pairs a dashboard view id with the fragment class its tap must show; the loop
        // casts the id back to Integer.
        Object[][] tiles = {{R.id.layoutGroups, GroupListFragment.class}, {R.id.layoutAlerts, ReceivedAlertList.class},
                {R.id.layoutUserGuide, UserGuideFragment.class}, {R.id.layoutAboutus, AboutUsFragment.class},
                {R.id.iv_create_alert, CreateAlertFragment.class}};
        for (Object[] tile : tiles) {
            tap(main, (Integer) tile[0]);
            Fragment screen = main.getLastFragment();
            assertEquals(tile[1], screen.getClass());
            assertTrue(screen.isVisible());
            // Each tile pushes exactly one back-stack entry on top of the dashboard.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            // The received list has its own create button, which pushes a second entry; back then
            // pops to the same list instance, and the list's back button leaves it.
            if (screen instanceof ReceivedAlertList) {
                // Opened from the tile, the list gets -1 as its notificationType argument.
                assertEquals(-1, screen.getArguments().getInt("notificationType"));
                tap(main, R.id.imgBtnRight);
                assertTrue(main.getLastFragment() instanceof CreateAlertFragment);
                assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
                main.onBackPressed();
                idle();
                assertSame(screen, main.getLastFragment());
                assertTrue(screen.isVisible());
                assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
                tap(main, R.id.imgBtnBack);
            } else {
                main.onBackPressed();
            }
            // Idling lets the pop finish before the checks that the dashboard shows again with an
            // empty back stack.
            idle();
            assertTrue(main.getLastFragment() instanceof DashboardFragment);
            assertTrue(main.getLastFragment().isVisible());
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // With nothing left on the back stack, back finishes the activity instead of popping.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
