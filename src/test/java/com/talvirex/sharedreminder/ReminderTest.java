/*
 * End-to-end Robolectric tests of sending, listing, filtering, opening and deleting reminders
 * between two users. The Places shadow replaces Geocoder's name lookup with a search over three
 * fixed addresses, and each test first closes DBAdapter's static connection and then registers
 * fresh contact and calendar providers. The helpers drive the create form step by step: send calls
 * pickMoment, pickPlace and pickRecipient in that order, then taps Done and waits for the success
 * toast. home logs a user in, waits for the start-up sync and runs the started services. The tests
 * check results on the server through post and titlesOnServer, and on the device through list
 * rows, alarms, notifications and the database.
 */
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

import com.talvirex.sharedreminder.Flow.Phone;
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
import com.talvirex.sharedreminder.sync.AutoSyncAlert;
import com.talvirex.sharedreminder.sync.AutoSyncGetContacts;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.awaitStartUpSync;
import static com.talvirex.sharedreminder.Flow.awaitToast;
import static com.talvirex.sharedreminder.Flow.call;
import static com.talvirex.sharedreminder.Flow.group;
import static com.talvirex.sharedreminder.Flow.idle;
import static com.talvirex.sharedreminder.Flow.logIn;
import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.ok;
import static com.talvirex.sharedreminder.Flow.open;
import static com.talvirex.sharedreminder.Flow.otherUser;
import static com.talvirex.sharedreminder.Flow.post;
import static com.talvirex.sharedreminder.Flow.settle;
import static com.talvirex.sharedreminder.Flow.startedServices;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: sending one with a place and an alarm, the list, the nearby filter, the details, deleting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderTest.Places.class)
public class ReminderTest {

    /**
     * The only places the shadow geocoder can return; HARBOUR and PIER lie close together, HILL
     * well apart.
     */
    static final Address HARBOUR = place("Harbour Street 1, Springfield", 40.70, -74.00);
    static final Address HILL = place("Hill Road 9, Shelbyville", 41.20, -73.10);
    static final Address PIER = place("Pier 4", 40.71, -74.01);

    static {
        // PIER alone gets a second address line, holding the town; the other two have one line
        // each.
        PIER.setAddressLine(1, "Springfield");
    }

    /**
     * The device's geocoder: finds the known places whose address holds the text. (Robolectric's
     * ShadowGeocoder answers only the listener form, per instance; the blocking call times out.)
     */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected List<Address> getFromLocationName(String text, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : Arrays.asList(HARBOUR, HILL, PIER)) {
                if (address.getAddressLine(0).toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    /**
     * All three fields are set afresh in device() before every test.
     */
    Application app;
    Phone contacts;
    Phone calendar;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        DBAdapter.close(); // its static connection would still be on the previous test's database file
        contacts = Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        // Set on the contacts provider only; the calendar provider keeps the default.
        contacts.listed = false;
        calendar = Robolectric.setupContentProvider(Phone.class, CalendarContract.AUTHORITY);
    }

    /**
     * Registers a package under the Play services name; the form test shows the place screen opens
     * only once this is done.
     */
    void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    /**
     * An address with one line and its coordinates, in the US locale.
     */
    static Address place(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * A user here is a String[] with the login phone at index 0, the object id used in to_id and
     * group members at 1, and the token sent with posts at 2; titles come back in the server's
     * order.
     */
    static List<String> titlesOnServer(String[] user) throws Exception {
        JSONArray alerts = post("getAlerts", user[2], new JSONObject()).getJSONArray("alert_details");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < alerts.length(); i++) {
            titles.add(alerts.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    static MainActivity home(String[] user) throws Exception {
        // Start.launch is cast to LoginActivity, and logIn returns the intent for the home screen.
        Intent intent = logIn((LoginActivity) Start.launch(), user[0]);
        // Counting started services before opening lets awaitStartUpSync wait for this opening's
        // sync only; running the started services afterwards lets alarms and location work happen
        // inside the test.
        int before = startedServices();
        MainActivity main = open(intent);
        awaitStartUpSync(before);
        Start.runStartedServices();
        return main;
    }

    static void syncAlerts(MainActivity main) {
        // AutoSyncAlert reports completion through the callback, and settle keeps going until the
        // flag is set.
        AtomicBoolean synced = new AtomicBoolean();
        new AutoSyncAlert(main, () -> synced.set(true)).syncNow();
        settle(synced::get);
    }

    static View screen(MainActivity main, Class<? extends Fragment> type) {
        // Idling first lets pending fragment transactions land before the last fragment is read; a
        // failed check reports the class actually found.
        idle();
        Fragment fragment = main.getLastFragment();
        assertTrue(fragment.getClass().getSimpleName(), type.isInstance(fragment));
        return fragment.getView();
    }

    static List<String> texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(ListView list, int position) {
        // A ListView creates its rows only during layout, so the list is measured and laid out at
        // exactly 480 by 4000 pixels; scrolled to the top, the child index then equals the row
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    /** The reminders list's rows: title, date, time and whether the delete icon shows. */
    static List<String> rows(View screen) {
        ListView list = screen.findViewById(R.id.lvSentAlertList);
        List<String> rows = new ArrayList<>();
        // A hidden list, as in the empty state, yields no rows even if its adapter holds items.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // A row reads like "Hike <date> 06:45 pm [delete]", with the suffix only when the
            // delete icon is visible.
            rows.add(String.join(" ", texts(row, R.id.tvAlertTitle, R.id.tvAlertDate, R.id.tvAlertTime))
                    + (row.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE ? " [delete]" : ""));
        }
        return rows;
    }

    /** The started activity with this action or class, taking every started one off the list; null if none. */
    Intent started(String actionOrClass) {
        Intent found = null;
        // Drains the whole queue of started activities; if several match, the last one is
        // returned.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    static Calendar day(int daysAhead, int hour, int minute) {
        // Local time: the days are added first, then the hour and minute are set and seconds and
        // milliseconds zeroed, so the result can equal an alarm's trigger time to the millisecond.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    static String format(Calendar moment, String pattern) {
        // US locale so month names and am/pm appear in English, as the assertions spell them.
        return new SimpleDateFormat(pattern, Locale.US).format(moment.getTime());
    }

    static String listed(String title, Calendar moment, String time) {
        // Matches a list row without the delete icon, for example listed("Hike", hike, "06:45
        // pm").
        return title + " " + format(moment, "dd MMMM yyyy") + " " + time;
    }

    static void focus(View form, int id) {
        // Focusing the title first turns the next requestFocus into a real change of focus even if
        // the target already had it, so the target's focus handling runs every time.
        form.findViewById(R.id.etTitle).requestFocus();
        form.findViewById(id).requestFocus();
        idle();
    }

    static DatePickerDialog openDate(View form) {
        focus(form, R.id.edtSetDateLabel);
        // The date field's focus opens a DatePickerDialog, taken as the latest dialog.
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the moment in the form's date picker and 12-hour time picker. */
    static void pickMoment(View form, Calendar moment) {
        DatePickerDialog date = openDate(form);
        // Calendar.MONTH is zero-based, as DatePickerDialog's month is, so it passes through
        // unchanged.
        date.updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
        ok(date);
        focus(form, R.id.edtSetAlarmLabel);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour goes in as 0 to 23; the form shows it on a 12-hour clock, so 18:45 is listed as
        // 06:45 pm.
        time.updateTime(moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE));
        ok(time);
    }

    /** The location field opens the place screen, whose search shows what the geocoder found. */
    static Dialog searchPlace(MainActivity main, View form, String search) {
        focus(form, R.id.tvLocLabel);
        // Focusing the location field opens MapViewFragment, whose search text goes to the Places
        // lookup.
        View map = screen(main, MapViewFragment.class);
        ((EditText) map.findViewById(R.id.edtSearchPlace)).setText(search);
        tap(map, R.id.btnSearch);
        // The latest dialog after the search; when nothing is found the form test expects it not
        // to be showing.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the first place found; the screen pops back to the form, which is returned. */
    static View pickPlace(MainActivity main, View form, String search) {
        ListView found = searchPlace(main, form, search).findViewById(R.id.addresses_dialog_listView);
        // The address list gets its adapter once the search finishes, and only then can its first
        // row be clicked.
        await(() -> found.getAdapter() != null);
        found.performItemClick(row(found, 0), 0, 0);
        return screen(main, CreateAlertFragment.class);
    }

    /** The groups or contacts button opens the picker; its first row is ticked and the picker closed. */
    static void pickRecipient(MainActivity main, View form, int button, int list) {
        tap(form, button);
        // The picker is started for a result; the test builds it from that request and feeds its
        // result back to main.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        GroupsORContactsActivity picker = Robolectric.buildActivity(GroupsORContactsActivity.class, request).setup().get();
        idle();
        // Ticks the first row of the list the button leads to, groups or contacts.
        row(picker.findViewById(list), 0).findViewById(R.id.contact_layout).performClick();
        picker.findViewById(R.id.tvDone).performClick();
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Fills in and sends the form on screen with the music alarm ticked; waits for the screen to pop. */
    static void send(MainActivity main, String title, Calendar moment, Address place, int button, int list) {
        View form = screen(main, CreateAlertFragment.class);
        ((EditText) form.findViewById(R.id.etTitle)).setText(title);
        ((EditText) form.findViewById(R.id.etDescription)).setText(title + " notes");
        pickMoment(form, moment);
        // Searches with the first four characters of the first line, "Harb" for HARBOUR and "Hill"
        // for HILL; each matches only its own place, so row 0 is that place.
        form = pickPlace(main, form, place.getAddressLine(0).substring(0, 4));
        // The form's location label shows the place's full first line.
        assertEquals(place.getAddressLine(0), texts(form, R.id.tvLocLabel).get(0));
        pickRecipient(main, form, button, list);
        ((CheckBox) form.findViewById(R.id.chk_music_alarm)).setChecked(true);
        tap(form, R.id.tvDone);
        awaitToast("Reminder sent");
        // Waits until the form has been popped, so the next step sees the screen beneath it.
        settle(() -> !(main.getLastFragment() instanceof CreateAlertFragment));
    }

    @Test
    public void aReminderWithAPlaceGoesToAGroupAndAContactAndItsSenderDeletesIt() throws Exception {
        String[] bob = user();
        String[] alice = user();
        // Play services are installed before home so the place screen is available in send.
        installPlayServices();
        MainActivity main = home(alice);
        // Alice's group with Bob through the server and the group sync; Bob in her contacts as the contact sync stores him.
        group(alice[2], "Crew", "", bob[1]);
        AtomicBoolean groupsSynced = new AtomicBoolean();
        // getGroupList fetches Alice's groups, and its callback sets the flag.
        new AutoSyncGroup(main, () -> groupsSynced.set(true)).getGroupList();
        await(groupsSynced::get);
        Contact contact = new Contact();
        contact.setObject_id(bob[1]);
        contact.setUserId(bob[1]);
        contact.setPhoneNumber(bob[0]);
        // Stores Bob among Alice's contacts with no callback.
        new AutoSyncGetContacts(main, null).addContact(contact);

        // The boat trip is tomorrow at 09:30, the hike in two days at 18:45.
        Calendar boat = day(1, 9, 30);
        Calendar hike = day(2, 18, 45);
        // Passing Fragment.class accepts whatever fragment is last, here the dashboard.
        tap(screen(main, Fragment.class), R.id.iv_create_alert);
        // The boat trip goes to the first group row, the hike below to the first contact row.
        send(main, "Boat trip", boat, HARBOUR, R.id.btnSelectGroup, R.id.groups_listview);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        tap(screen(main, ReceivedAlertList.class), R.id.imgBtnCreateNew);
        Thread.sleep(1000); // a reminder's alarm code is the second it is sent in
        send(main, "Hike", hike, HILL, R.id.btnSelectContact, R.id.contacts_listview);
        // Alice is in the group and sends to herself too: her syncs brought both into her list.
        assertEquals(Arrays.asList(listed("Hike", hike, "06:45 pm [delete]"), listed("Boat trip", boat, "09:30 am [delete]")),
                rows(screen(main, ReceivedAlertList.class)));
        assertEquals(Arrays.asList("Boat trip", "Hike"), titlesOnServer(bob));

        // Each alarm is set for its moment; the first one, run, shows its notification with the alarm sound.
        Start.runStartedServices();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm first = shadowOf(alarmManager).getNextScheduledAlarm();
        // The first alarm is the boat trip's, due at its exact millisecond.
        assertEquals(boat.getTimeInMillis(), first.triggerAtTime);
        assertEquals(hike.getTimeInMillis(), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
        // The alarm's saved intent carries an int "code", -1 if absent; asking for a NotifyService
        // PendingIntent with that request code and FLAG_NO_CREATE returns the existing one,
        // proving the alarm was built that way.
        int code = shadowOf(first.operation).getSavedIntent().getIntExtra("code", -1);
        assertEquals(first.operation,
                PendingIntent.getService(app, code, new Intent(app, NotifyService.class), PendingIntent.FLAG_NO_CREATE));
        // Fires the alarm by hand and runs NotifyService, whose notification id is that same code.
        first.operation.send();
        Start.runStartedServices();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(code);
        assertEquals(Arrays.asList("Boat trip", "Boat trip notes"), Arrays.asList(shown.extras.getString(Notification.EXTRA_TITLE),
                shown.extras.getString(Notification.EXTRA_TEXT)));
        // The music alarm box was ticked in send, and the notification uses the default alarm
        // ringtone.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), shown.sound);

        // Bob's sync stores both; his list, the nearby filter at the harbour and the details show them.
        contacts.addContact("Alice", alice[0]);
        // Home as Bob runs his login sync, and an alert sync follows.
        main = home(bob);
        syncAlerts(main);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        View list = screen(main, ReceivedAlertList.class);
        // Bob only receives these reminders, so no row shows the delete icon.
        assertEquals(Arrays.asList(listed("Hike", hike, "06:45 pm"), listed("Boat trip", boat, "09:30 am")), rows(list));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HARBOUR.getLatitude() + 0.001);
        here.setLongitude(HARBOUR.getLongitude());
        // The last known GPS position is 0.001 degrees north of HARBOUR, about 110 m, while HILL
        // is far off, so the filter keeps just the boat trip.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        tap(list, R.id.ib_location);
        assertEquals(Arrays.asList(listed("Boat trip", boat, "09:30 am")), rows(list));
        // A reload while the nearby reminders show keeps showing only those.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("INTENT_NOTIFY_ALERT"));
        idle();
        assertEquals(Arrays.asList(listed("Boat trip", boat, "09:30 am")), rows(list));
        // A second tap turns the filter off and both rows return.
        tap(list, R.id.ib_location);
        assertEquals(2, rows(list).size());
        // Row 1 is the boat trip; tapping its main layout starts the details activity.
        tap(row(list.findViewById(R.id.lvSentAlertList), 1), R.id.main_layout);
        Activity details = Robolectric.buildActivity(ReminderDetailActivity.class, started(ReminderDetailActivity.class.getName()))
                .setup().get();
        // The sender shows as "Alice" from Bob's phone book; the details use dd-MM-yyyy and
        // upper-case AM, unlike the list's lower-case am.
        assertEquals(Arrays.asList("Alice", "Boat trip", "Boat trip notes", HARBOUR.getAddressLine(0), format(boat, "dd-MM-yyyy"),
                "09:30 AM"), texts(details.getWindow().getDecorView(), R.id.edtFrom, R.id.etTitle, R.id.edtDesc, R.id.edtLocation,
                R.id.edtSetDateLabel, R.id.edtSetAlarmLabel));

        // Alice deletes the boat trip: its calendar entry, the server's records and her row go.
        main = home(alice);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        View mine = screen(main, ReceivedAlertList.class);
        // Both reminders have calendar events before the delete.
        assertEquals(2, calendar.count("events"));
        // Row 1 is the boat trip, and the tap is on its delete icon.
        tap(row(mine.findViewById(R.id.lvSentAlertList), 1), R.id.iv_delete);
        settle(() -> rows(mine).size() == 1);
        assertEquals(Arrays.asList(listed("Hike", hike, "06:45 pm [delete]")), rows(mine));
        assertEquals(1, calendar.count("events"));
        // Bob's server list loses the boat trip as well.
        assertEquals(Arrays.asList("Hike"), titlesOnServer(bob));
    }

    @Test
    public void theFormChecksEachFieldInTurnAndThePlaceSearchCanFindNothing() throws Exception {
        String[] me = user();
        MainActivity main = home(me);
        tap(screen(main, Fragment.class), R.id.iv_create_alert);
        View form = screen(main, CreateAlertFragment.class);
        focus(form, R.id.tvLocLabel);
        screen(main, CreateAlertFragment.class); // no Play services: no place screen
        // Installed only now, so later focus on the location field opens the map screen.
        installPlayServices();
        // Each pass taps Done with a field missing and checks its message: title, then
        // description, then date and time; after each check the first empty of title and
        // description gets "Dentist", and on the third pass the description is simply set again.
        for (int message : new int[]{R.string.validation_alert_enter_title, R.string.validation_alert_enter_desc,
                R.string.validation_alert_enter_date_time}) {
            tap(form, R.id.tvDone);
            assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
            EditText field = form.findViewById(((EditText) form.findViewById(R.id.etTitle)).length() == 0 ? R.id.etTitle : R.id.etDescription);
            field.setText("Dentist");
        }
        // A place the geocoder lists under two address lines and then cannot find by their joined text.
        ListView pier = searchPlace(main, form, "pier").findViewById(R.id.addresses_dialog_listView);
        await(() -> pier.getAdapter() != null);
        pier.performItemClick(row(pier, 0), 0, 0);
        assertEquals("Address not found", ShadowToast.getTextOfLatestToast());
        // Reset so the next awaitToast can only see a new toast.
        ShadowToast.reset();
        // Back from the map screen to the form.
        tap(screen(main, MapViewFragment.class), R.id.imgBtnBack);
        Dialog nothing = searchPlace(main, form, "nowhere");
        awaitToast("Address not found");
        // With no match the toast shows and the search dialog is not showing.
        assertFalse(nothing.isShowing());
        tap(screen(main, MapViewFragment.class), R.id.imgBtnBack);
        // Harbour gives a usable place, and the form is read afresh from the screen.
        form = pickPlace(main, screen(main, CreateAlertFragment.class), "harbour");
        tap(form, R.id.tvDone);
        // With title, description and a place but no date or time yet, Done shows the location
        // validation message.
        assertEquals(main.getString(R.string.alert_loc_validation), ShadowToast.getTextOfLatestToast());

        // The date picker offers today up to 2050, also after a later day was picked.
        Calendar later = day(3, 0, 0);
        DatePickerDialog date = openDate(form);
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        ok(date);
        date = openDate(form);
        // The minimum date is today however a later day was picked before, and the maximum lies in
        // 2050.
        assertEquals(format(day(0, 0, 0), "yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getDatePicker().getMinDate()));
        assertEquals("2050", new SimpleDateFormat("yyyy", Locale.US).format(date.getDatePicker().getMaxDate()));
        date.dismiss();
        // Midnight today is already past, so Done reports an invalid time.
        pickMoment(form, day(0, 0, 0));
        tap(form, R.id.tvDone);
        assertEquals(main.getString(R.string.alert_invalid_time), ShadowToast.getTextOfLatestToast());
        pickMoment(form, day(1, 12, 5));
        // 12:05 shows as "12:05 PM", meaning noon.
        assertEquals("12:05 PM", texts(form, R.id.edtSetAlarmLabel).get(0));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline, Done reports no connection; the saved network info is put back right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(form, R.id.tvDone);
        assertEquals(main.getString(R.string.error_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(form, R.id.tvDone);
        // Back online, with no recipient chosen yet.
        assertEquals(main.getString(R.string.select_contact_or_group), ShadowToast.getTextOfLatestToast());

        // The group's admin deletes it after the sync: the server refuses the reminder, and Done works again.
        JSONObject admin = otherUser(newPhone());
        String crew = group(admin.getString("token"), "Crew", "", me[1]);
        AtomicBoolean synced = new AtomicBoolean();
        new AutoSyncGroup(main, () -> synced.set(true)).getGroupList();
        await(synced::get);
        // The group is deleted on the server after the sync, so the local picker still offers it.
        post("deleteGroup", admin.getString("token"), new JSONObject().put("group_id", new JSONArray().put(crew)));
        pickRecipient(main, form, R.id.btnSelectGroup, R.id.groups_listview);
        tap(form, R.id.tvDone);
        // The server's refusal surfaces as a toast naming no known recipient.
        await(() -> ShadowToast.getTextOfLatestToast().contains("No known recipient"));
        // After the refusal the form stays open with Done enabled for another try.
        assertTrue(form.findViewById(R.id.tvDone).isEnabled());
    }

    /**
     * A createAlert body from a user to any mix of group and user ids; the moment is formatted as
     * "dd-MM-yyyy hh:mm a" and passed through Utils.formatselectedDate, with an empty place at 0,
     * 0.
     */
    static JSONObject alert(String[] from, String title, Calendar moment, Object... to) throws Exception {
        return new JSONObject().put("from_id", from[1]).put("to_id", new JSONArray(Arrays.asList(to)))
                .put("alert_id", Utils.getGUID()).put("title", title).put("message", title + " notes")
                .put("scheduleDate", Utils.formatselectedDate(format(moment, "dd-MM-yyyy hh:mm a")))
                .put("address", "").put("latitude", 0).put("longitude", 0);
    }

    @Test
    public void theListFollowsSyncsAndNeitherDetailsNorNearbyFilterNeedAContactPlaceOrPosition() throws Exception {
        String[] alice = user();
        String[] bob = user();
        String group = group(alice[2], "Crew", "", bob[1]);
        MainActivity main = home(bob);
        tap(screen(main, Fragment.class), R.id.layoutAlerts);
        View list = screen(main, ReceivedAlertList.class);
        // Before any reminder the empty layout shows and the list is gone, so rows() would return
        // nothing.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(list.findViewById(R.id.layoutEmptyList).getVisibility(),
                list.findViewById(R.id.lvSentAlertList).getVisibility()));

        // A push's sync and broadcast reload the list; one reminder sent twice, to the group and to Bob, is one.
        JSONObject lunch = alert(alice, "Lunch", day(1, 13, 0), group, bob[1]);
        post("createAlert", alice[2], lunch);
        // The same body, with the same alert_id, is posted twice.
        post("createAlert", alice[2], lunch);
        syncAlerts(main);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("INTENT_NOTIFY_ALERT"));
        idle();
        // One row only; its date part equals day(1, 0, 0), and 13:00 shows as 01:00 pm.
        assertEquals(Arrays.asList(listed("Lunch", day(1, 0, 0), "01:00 pm")), rows(list));
        post("createAlert", alice[2], alert(alice, "Swim", day(2, 7, 15), bob[1]));
        syncAlerts(main);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection and calling onRefresh directly stands in for a pull gesture.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(list.findViewById(R.id.swiperefresh))).onRefresh();
        assertEquals(2, rows(list).size());

        // With no position known the filter offers the location settings and leaves the list as it is.
        tap(list, R.id.ib_location);
        // With no known position the filter opens a dialog, and OK starts the location settings.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(started(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        assertEquals(2, rows(list).size());

        // Only the sender deletes: the server refuses Bob.
        List<AlertHistoryBean> stored = new AlertHistoryDbAdapter(app).getAlertHistoryList(bob[1], Utils.getDateinTZ());
        // The response's result status is false when a recipient tries the delete.
        assertFalse(call("deleteAlert", bob[2], new JSONObject().put("alert_id", new JSONArray().put(stored.get(0).getObjectId())))
                .getJSONObject("result").getBoolean("status"));
        assertEquals(Arrays.asList("Lunch", "Swim"), titlesOnServer(bob));

        // Opened from a notification the details mark the reminder read; a sender not in the contacts shows as a number.
        Bundle geo = new Bundle();
        // One bean, stored[1], goes into a Bundle under "ALERTS_BEAN", which the intent carries as
        // an extra of the same name.
        geo.putParcelableArrayList("ALERTS_BEAN", new ArrayList<>(stored.subList(1, 2)));
        // MainActivity opened as if from a notification with this bundle starts the details
        // screen.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("IS_FROM_GROUP", false)
                .putExtra(Constants.IS_FROM_NOTIFICATION, Constants.IS_FROM_NOTIFICATION).putExtra("ALERTS_BEAN", geo)).setup();
        Activity details = Robolectric.buildActivity(ReminderDetailActivity.class, started(ReminderDetailActivity.class.getName()))
                .setup().get();
        // Bob has no contact for Alice, so the sender shows as her number, and the location is
        // empty.
        assertEquals(Arrays.asList(alice[0], "Lunch", ""), texts(details.getWindow().getDecorView(), R.id.edtFrom, R.id.etTitle,
                R.id.edtLocation));
        // Opens the database file read-only by path, apart from the app's adapters;
        // try-with-resources closes the cursor.
        try (Cursor read = SQLiteDatabase.openDatabase(app.getDatabasePath("db_sharereminder.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("select read from alert_history where alertId = ?",
                new String[]{stored.get(1).getAlertId()})) {
            assertTrue(read.moveToFirst());
            assertEquals(1, read.getInt(0));
        }
    }
}
