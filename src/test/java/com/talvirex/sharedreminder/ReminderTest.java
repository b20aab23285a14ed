package com.talvirex.sharedreminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.sharedreminder.activity.GroupsORContactsActivity;
import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.ReminderDetailActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.db.DBAdapter;
import com.talvirex.sharedreminder.fragment.CreateAlertFragment;
import com.talvirex.sharedreminder.fragment.MapViewFragment;
import com.talvirex.sharedreminder.fragment.ReceivedAlertList;
import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.service.NotifyService;
import com.talvirex.sharedreminder.sync.AutoDeleteAlertByID;
import com.talvirex.sharedreminder.sync.AutoSyncAlert;
import com.talvirex.sharedreminder.sync.AutoSyncGetContacts;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.awaitToast;
import static com.talvirex.sharedreminder.SignUpAndLogInTest.logIn;
import static com.talvirex.sharedreminder.SignUpAndLogInTest.newPhone;
import static com.talvirex.sharedreminder.SignUpAndLogInTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderTest.Places.class)
public class ReminderTest {

    static final Address HARBOUR = place("Harbour Street 1, Springfield", 40.70, -74.00);
    static final Address HILL = place("Hill Road 9, Shelbyville", 41.20, -73.10);

    /** The device's geocoder, as Robolectric's does not answer the blocking call: finds the known places containing the text. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocationName(String text, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : Arrays.asList(HARBOUR, HILL)) {
                if (address.getAddressLine(0).toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    /** The phone's contacts (phone_lookup rows: number, display_name) and calendar, in SQLite tables named by the path. */
    public static class Device extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calendars(_id integer primary key)");
            db.execSQL("insert into calendars values(1)");
            db.execSQL("create table events(_id integer primary key, calendar_id, title, description, dtstart integer, dtend integer,"
                    + " eventTimezone, hasAlarm, deleted integer default 0)");
            db.execSQL("create table reminders(_id integer primary key, event_id, method, minutes)");
            db.execSQL("create table phone_lookup(number, display_name)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            try {
                return path.size() > 1 ? db.query(path.get(0), projection, "number = ?", new String[]{path.get(1)}, null, null, null)
                        : db.query(path.get(0), projection, selection, args, null, null, order);
            } catch (SQLiteException e) {
                return null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    static Address place(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    Application app;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        DBAdapter.close(); // its static connection would still be on the previous test's database file
        Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Device.class, CalendarContract.AUTHORITY);
    }

    void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    static String pref(String key) {
        return AppSharedPreference.getStringSharedPrefrence(key);
    }

    /** Runs the main looper, its clock moving on (the app's delayed steps), until the condition holds. */
    static void settle(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    /** A call to the server with the given session token, as the app's requests look. */
    static JSONObject post(String token, String call, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("header", new JSONObject().put("token", token)).put("reqData", data);
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:9899/" + call).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static List<String> titlesOnServer(String token) throws Exception {
        JSONArray alerts = post(token, "getAlerts", new JSONObject()).getJSONObject("responseData").getJSONArray("alert_details");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < alerts.length(); i++) {
            titles.add(alerts.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    static MainActivity home(String phone) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn((LoginActivity) Start.launch(), phone)).setup().get();
        Start.runStartedServices();
        return main;
    }

    static View screen(MainActivity main, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getLastFragment();
        assertTrue(fragment.getClass().getSimpleName(), type.isInstance(fragment));
        return fragment.getView();
    }

    static void tap(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    static List<String> rows(View list) {
        ListView view = list.findViewById(R.id.lvSentAlertList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; view.getVisibility() == View.VISIBLE && i < view.getAdapter().getCount(); i++) {
            View row = row(view, i);
            rows.add(text(row, R.id.tvAlertTitle) + " " + text(row, R.id.tvAlertDate) + " " + text(row, R.id.tvAlertTime)
                    + (row.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE ? " [delete]" : ""));
        }
        return rows;
    }

    /** The started activity with this action or class among those started so far (which it takes off the list), or null. */
    Intent started(String actionOrClass) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(intent.getAction()) || intent.getComponent() != null
                    && actionOrClass.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    static Calendar day(int daysAhead, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    static void focus(View form, int id) {
        form.findViewById(R.id.etTitle).requestFocus();
        form.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatePickerDialog openDate(View form) {
        focus(form, R.id.edtSetDateLabel);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the moment in the form's date picker and 12-hour time picker. */
    static void pickMoment(View form, Calendar moment) {
        DatePickerDialog date = openDate(form);
        date.updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
        ok(date);
        focus(form, R.id.edtSetAlarmLabel);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE));
        ok(time);
    }

    /** The location field opens the place screen; the search shows what the geocoder found. */
    static Dialog searchPlace(MainActivity main, View form, String search) {
        focus(form, R.id.tvLocLabel);
        View map = screen(main, MapViewFragment.class);
        ((EditText) map.findViewById(R.id.edtSearchPlace)).setText(search);
        tap(map, R.id.btnSearch);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the first place found; the screen pops back to the form, which is returned. */
    static View pickPlace(MainActivity main, View form, String search) {
        ListView found = searchPlace(main, form, search).findViewById(R.id.addresses_dialog_listView);
        await(() -> found.getAdapter() != null);
        found.performItemClick(row(found, 0), 0, 0);
        return screen(main, CreateAlertFragment.class);
    }

    /** The groups or contacts button opens the picker; its first row is ticked and the picker closed. */
    static void pickRecipient(MainActivity main, View form, int button, int list) {
        tap(form, button);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        GroupsORContactsActivity picker = Robolectric.buildActivity(GroupsORContactsActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        row(picker.findViewById(list), 0).findViewById(R.id.contact_layout).performClick();
        picker.findViewById(R.id.tvDone).performClick();
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Fills in and sends the form on screen, with the music alarm; waits for the screen to pop. */
    static void send(MainActivity main, String title, Calendar moment, String search, int button, int list) {
        View form = screen(main, CreateAlertFragment.class);
        ((EditText) form.findViewById(R.id.etTitle)).setText(title);
        ((EditText) form.findViewById(R.id.etDescription)).setText(title + " notes");
        pickMoment(form, moment);
        form = pickPlace(main, form, search);
        assertEquals(search.equals("harbour") ? HARBOUR.getAddressLine(0) : HILL.getAddressLine(0), text(form, R.id.tvLocLabel));
        pickRecipient(main, form, button, list);
        ((CheckBox) form.findViewById(R.id.chk_music_alarm)).setChecked(true);
        tap(form, R.id.tvDone);
        awaitToast("Reminder sent");
        settle(() -> !(main.getLastFragment() instanceof CreateAlertFragment));
    }

    static String dayText(Calendar moment, String pattern) {
        return new java.text.SimpleDateFormat(pattern, Locale.US).format(moment.getTime());
    }

    @Test
    public void aReminderWithAPlaceGoesToAGroupAndAContactAndItsSenderDeletesIt() throws Exception {
        String alice = newPhone();
        String bob = newPhone();
        signUp(bob);
        String bobId = pref(AppSharedPreference.OBJECT_ID);
        String bobToken = pref(AppSharedPreference.TOKEN);
        signUp(alice);
        installPlayServices();
        MainActivity main = home(alice);
        // The group on the server, then the group sync; Bob in the contacts as the contact sync stores him.
        String group = post(pref(AppSharedPreference.TOKEN), "addGroup", new JSONObject().put("grp_name", "Crew"))
                .getJSONObject("responseData").getString("grp_object_id");
        post(pref(AppSharedPreference.TOKEN), "addGroupMember",
                new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(bobId)));
        AtomicBoolean groupsSynced = new AtomicBoolean();
        new AutoSyncGroup(main, () -> groupsSynced.set(true)).getGroupList();
        await(groupsSynced::get);
        Contact contact = new Contact();
        contact.setObject_id(bobId);
        contact.setUserId(bobId);
        contact.setPhoneNumber(bob);
        new AutoSyncGetContacts(main, null).addContact(contact);

        Calendar boat = day(1, 9, 30);
        Calendar hike = day(2, 18, 45);
        tap(screen(main, Fragment.class), R.id.iv_create_alert);
        send(main, "Boat trip", boat, "harbour", R.id.btnSelectGroup, R.id.groups_listview);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        tap(screen(main, ReceivedAlertList.class), R.id.imgBtnCreateNew);
        send(main, "Hike", hike, "hill", R.id.btnSelectContact, R.id.contacts_listview);
        // Alice is a member of the group and sends to herself too: her sync brought both into her list.
        assertEquals(Arrays.asList("Hike " + dayText(hike, "dd MMMM yyyy") + " 06:45 pm [delete]",
                "Boat trip " + dayText(boat, "dd MMMM yyyy") + " 09:30 am [delete]"), rows(screen(main, ReceivedAlertList.class)));
        assertEquals(Arrays.asList("Boat trip", "Hike"), titlesOnServer(bobToken));

        // Each alarm is set for its moment; the first one fired shows its notification with the alarm sound.
        Start.runStartedServices();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        ScheduledAlarm first = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(boat.getTimeInMillis(), first.triggerAtTime);
        assertEquals(hike.getTimeInMillis(), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
        int code = shadowOf(first.operation).getSavedIntent().getIntExtra("code", -1);
        assertEquals(first.operation,
                PendingIntent.getService(app, code, new Intent(app, NotifyService.class), PendingIntent.FLAG_NO_CREATE));
        first.operation.send();
        Start.runStartedServices();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(code);
        assertEquals("Boat trip", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boat trip notes", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), notification.sound);

        // Bob's sync stores both; his list, the nearby filter at the harbour and the details show them.
        app.getContentResolver().insert(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "phone_lookup"),
                contentValues("number", alice, "display_name", "Alice"));
        main = home(bob);
        AtomicBoolean synced = new AtomicBoolean();
        new AutoSyncAlert(main, () -> synced.set(true)).syncNow();
        settle(synced::get);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        View list = screen(main, ReceivedAlertList.class);
        assertEquals(Arrays.asList("Hike " + dayText(hike, "dd MMMM yyyy") + " 06:45 pm",
                "Boat trip " + dayText(boat, "dd MMMM yyyy") + " 09:30 am"), rows(list));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HARBOUR.getLatitude() + 0.001);
        here.setLongitude(HARBOUR.getLongitude());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap(list, R.id.ib_location);
        assertEquals(Collections.singletonList("Boat trip " + dayText(boat, "dd MMMM yyyy") + " 09:30 am"), rows(list));
        tap(list, R.id.ib_location);
        assertEquals(2, rows(list).size());
        tap(row(list.findViewById(R.id.lvSentAlertList), 1), R.id.main_layout);
        Activity details = Robolectric.buildActivity(ReminderDetailActivity.class, started(ReminderDetailActivity.class.getName())).setup().get();
        assertEquals(Arrays.asList("Alice", "Boat trip", "Boat trip notes", HARBOUR.getAddressLine(0),
                        dayText(boat, "dd-MM-yyyy"), "09:30 AM"),
                Arrays.asList(text(details.getWindow().getDecorView(), R.id.edtFrom), ((TextView) details.findViewById(R.id.etTitle)).getText().toString(),
                        ((TextView) details.findViewById(R.id.edtDesc)).getText().toString(),
                        ((TextView) details.findViewById(R.id.edtLocation)).getText().toString(),
                        ((TextView) details.findViewById(R.id.edtSetDateLabel)).getText().toString(),
                        ((TextView) details.findViewById(R.id.edtSetAlarmLabel)).getText().toString()));

        // Alice deletes the boat trip: its calendar entry, the server's records and her row go.
        main = home(alice);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        list = screen(main, ReceivedAlertList.class);
        assertEquals(2, countEvents());
        tap(row(list.findViewById(R.id.lvSentAlertList), 1), R.id.iv_delete);
        View shown = list;
        settle(() -> rows(shown).size() == 1);
        assertEquals(Collections.singletonList("Hike " + dayText(hike, "dd MMMM yyyy") + " 06:45 pm [delete]"), rows(list));
        assertEquals(1, countEvents());
        assertEquals(Collections.singletonList("Hike"), titlesOnServer(bobToken));
    }

    @Test
    public void theFormChecksEachFieldInTurnAndThePlaceSearchCanFindNothing() throws Exception {
        MainActivity main = home(signUpAndKeep(newPhone())[0]);
        tap(screen(main, Fragment.class), R.id.iv_create_alert);
        View form = screen(main, CreateAlertFragment.class);
        focus(form, R.id.tvLocLabel);
        screen(main, CreateAlertFragment.class);
        installPlayServices();
        String[] expected = {main.getString(R.string.validation_alert_enter_title),
                main.getString(R.string.validation_alert_enter_desc), main.getString(R.string.validation_alert_enter_date_time)};
        for (String message : expected) {
            tap(form, R.id.tvDone);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            EditText empty = ((EditText) form.findViewById(R.id.etTitle)).length() == 0 ? form.findViewById(R.id.etTitle)
                    : form.findViewById(R.id.etDescription);
            empty.setText("Dentist");
        }
        Dialog nothing = searchPlace(main, form, "nowhere");
        awaitToast("Address not found");
        assertFalse(nothing.isShowing());
        tap(screen(main, MapViewFragment.class), R.id.imgBtnBack);
        form = pickPlace(main, screen(main, CreateAlertFragment.class), "harbour");
        tap(form, R.id.tvDone);
        assertEquals(main.getString(R.string.alert_loc_validation), ShadowToast.getTextOfLatestToast());

        // The date picker offers today up to 2050, also after a later day was picked.
        Calendar later = day(3, 0, 0);
        DatePickerDialog date = openDate(form);
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        ok(date);
        date = openDate(form);
        assertTrue(date.getDatePicker().getMinDate() <= day(0, 0, 0).getTimeInMillis() + 86399999L);
        assertTrue(date.getDatePicker().getMinDate() >= day(0, 0, 0).getTimeInMillis());
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(date.getDatePicker().getMaxDate());
        assertEquals(2050, max.get(Calendar.YEAR));
        date.dismiss();
        pickMoment(form, day(0, 0, 0));
        tap(form, R.id.tvDone);
        assertEquals(main.getString(R.string.alert_invalid_time), ShadowToast.getTextOfLatestToast());
        pickMoment(form, day(1, 12, 5));
        assertEquals("12:05 PM", text(form, R.id.edtSetAlarmLabel));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(form, R.id.tvDone);
        assertEquals(main.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(form, R.id.tvDone);
        assertEquals(main.getString(R.string.select_contact_or_group), ShadowToast.getTextOfLatestToast());
    }

    /** Signs the user up; returns the phone number, user id and session token. */
    static String[] signUpAndKeep(String phone) throws Exception {
        signUp(phone);
        return new String[]{phone, pref(AppSharedPreference.OBJECT_ID), pref(AppSharedPreference.TOKEN)};
    }

    static JSONObject alert(String[] from, String title, Calendar moment, Address place, Object... to) throws Exception {
        return new JSONObject().put("from_id", from[1]).put("to_id", new JSONArray(Arrays.asList(to)))
                .put("alert_id", Utils.getGUID()).put("title", title).put("message", title + " notes")
                .put("scheduleDate", Utils.formatselectedDate(dayText(moment, "dd-MM-yyyy hh:mm a")))
                .put("address", place == null ? "" : place.getAddressLine(0))
                .put("latitude", place == null ? 0 : place.getLatitude()).put("longitude", place == null ? 0 : place.getLongitude());
    }

    static void syncAlerts(MainActivity main) {
        AtomicBoolean synced = new AtomicBoolean();
        new AutoSyncAlert(main, () -> synced.set(true)).syncNow();
        settle(synced::get);
    }

    @Test
    public void theListFollowsSyncsAndTheDetailsAndNearbyFilterCopeWithoutContactPlaceOrPosition() throws Exception {
        String[] alice = signUpAndKeep(newPhone());
        String[] bob = signUpAndKeep(newPhone());
        String group = post(alice[2], "addGroup", new JSONObject().put("grp_name", "Crew"))
                .getJSONObject("responseData").getString("grp_object_id");
        post(alice[2], "addGroupMember", new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(bob[1])));
        MainActivity main = home(bob[0]);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        View list = screen(main, ReceivedAlertList.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutEmptyList).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lvSentAlertList).getVisibility());

        // A push's sync and its broadcast reload the list; the same reminder sent twice, to the group and to Bob, is one.
        JSONObject lunch = alert(alice, "Lunch", day(1, 13, 0), null, group, bob[1]);
        post(alice[2], "createAlert", lunch);
        post(alice[2], "createAlert", lunch);
        syncAlerts(main);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("INTENT_NOTIFY_ALERT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Lunch " + dayText(day(1, 0, 0), "dd MMMM yyyy") + " 01:00 pm"), rows(list));
        post(alice[2], "createAlert", alert(alice, "Swim", day(2, 7, 15), HILL, bob[1]));
        syncAlerts(main);
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.findViewById(R.id.swiperefresh))).onRefresh();
        assertEquals(2, rows(list).size());

        // With no position known the filter offers the location settings and leaves the list as it is.
        tap(list, R.id.ib_location);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(started(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        assertEquals(2, rows(list).size());

        // Bob may not delete Alice's reminder: the server refuses and his row stays.
        List<AlertHistoryBean> mine = new AlertHistoryDbAdapter(app).getAlertHistoryList(bob[1], Utils.getDateinTZ());
        new AutoDeleteAlertByID(app, mine.subList(0, 1), () -> { }).deleteAlerts();
        assertEquals(false, post(bob[2], "deleteAlert", new JSONObject().put("alert_id", new JSONArray().put(mine.get(0).getObjectId())))
                .getJSONObject("result").getBoolean("status"));
        assertEquals(Arrays.asList("Lunch", "Swim"), titlesOnServer(bob[2]));

        // Opened from a notification, the details mark the reminder read; a sender who is no contact shows as a number.
        Bundle geo = new Bundle();
        geo.putParcelableArrayList("ALERTS_BEAN", new ArrayList<>(mine.subList(1, 2)));
        Intent notified = new Intent(app, MainActivity.class).putExtra(Constants.IS_FROM_NOTIFICATION, Constants.IS_FROM_NOTIFICATION)
                .putExtra("IS_FROM_GROUP", false).putExtra("ALERTS_BEAN", geo);
        Activity from = Robolectric.buildActivity(MainActivity.class, notified).setup().get();
        Activity details = Robolectric.buildActivity(ReminderDetailActivity.class, started(ReminderDetailActivity.class.getName())).setup().get();
        View shown = details.getWindow().getDecorView();
        assertEquals(Arrays.asList(alice[0], "Lunch", ""), Arrays.asList(text(shown, R.id.edtFrom), text(shown, R.id.etTitle),
                text(shown, R.id.edtLocation)));
        try (Cursor read = SQLiteDatabase.openDatabase(app.getDatabasePath("db_sharereminder.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("select read from alert_history where alertId = ?",
                new String[]{mine.get(1).getAlertId()})) {
            assertTrue(read.moveToFirst());
            assertEquals(1, read.getInt(0));
        }
    }

    static ContentValues contentValues(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    int countEvents() {
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            return events.getCount();
        }
    }
}
