package com.talvirex.sharedreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.SignUpActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.server.ReminderServer;
import com.talvirex.sharedreminder.service.LocationReminderService;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the server replacement and other users' calls to it, signing up and logging in,
 * the phone's contacts and calendar, waiting for Volley's answers, typing and tapping.
 */
final class Flow {

    static final ReminderServer SERVER = ReminderServer.start();

    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 10000000L);

    private Flow() {
    }

    /** The phone's contacts and calendar providers, answering the app through the ContentResolver. */
    public static class Phone extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        /** False: the contacts answer look-ups by number only, not the contact sync's listing. */
        boolean listed = true;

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
            if (table.equals("data") && !listed) {
                return null;
            }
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

    static String newPhone() {
        return "55" + String.format("%08d", NUMBERS.incrementAndGet());
    }

    /** The login screen's "sign up" link, with the typed phone number handed on. */
    static SignUpActivity openSignUp(String phone) throws Exception {
        Activity login = Start.launch();
        type(login, R.id.etPhoneNo, phone);
        tap(login, R.id.txtViewSignUp);
        return next(login, SignUpActivity.class);
    }

    static void enterPin(SignUpActivity signUp, String email) {
        type(signUp, R.id.etEmail, email);
        tap(signUp, R.id.imgBtnPassword1, R.id.imgBtnPassword2, R.id.imgBtnPassword3, R.id.imgBtnPassword4);
        tap(signUp, R.id.imgBtnConfirmPassword1, R.id.imgBtnConfirmPassword2, R.id.imgBtnConfirmPassword3,
                R.id.imgBtnConfirmPassword4);
    }

    /** Signs a user up with the PIN 1-2-3-4 and returns to the login screen. */
    static LoginActivity signUp(String phone) throws Exception {
        SignUpActivity signUp = openSignUp(phone);
        enterPin(signUp, phone + "@mail.example");
        tap(signUp, R.id.btnSignUp);
        await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        return next(signUp, LoginActivity.class);
    }

    /** Signs a user up; returns the phone number, user id and session token. */
    static String[] user() throws Exception {
        String phone = newPhone();
        signUp(phone);
        return new String[]{phone, pref(AppSharedPreference.OBJECT_ID), pref(AppSharedPreference.TOKEN)};
    }

    /** Logs in with the PIN 1-2-3-4; returns the intent of the home screen it starts. */
    static Intent logIn(LoginActivity login, String phone) {
        drain();
        type(login, R.id.etPhoneNo, phone);
        tap(login, R.id.imgBtnPassword1, R.id.imgBtnPassword2, R.id.imgBtnPassword3, R.id.imgBtnPassword4);
        tap(login, R.id.btnSignIn);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Signs up and logs in through the app; returns the home screen the login opens. */
    static MainActivity loggedIn(String phone) throws Exception {
        return open(logIn(signUp(phone), phone));
    }

    /** Brings up the home screen with the intent given. */
    static MainActivity open(Intent home) {
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    static int startedServices() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
    }

    /**
     * Waits for the start-up sync that began after the given count of started services to end:
     * its last step restarts the location service.
     */
    static void awaitStartUpSync(int before) {
        settle(() -> {
            List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            for (int i = before; i < started.size(); i++) {
                if (started.get(i).getComponent().getClassName().equals(LocationReminderService.class.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Passes over the screens the app has started: the list of started activities is the app's. */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // passed over
        }
    }

    static String pref(String key) {
        return AppSharedPreference.getStringSharedPreference(key);
    }

    /** One call to the server as a phone makes it; returns the whole answer. */
    static JSONObject call(String call, String token, JSONObject data) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://127.0.0.1:9899/" + call).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(new JSONObject().put("header", new JSONObject().put("token", token))
                    .put("reqData", data).toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The same for a call that must succeed; returns its responseData. */
    static JSONObject post(String call, String token, JSONObject data) throws Exception {
        JSONObject result = call(call, token, data);
        assertTrue(result.toString(), result.getJSONObject("result").getBoolean("status"));
        return result.getJSONObject("responseData");
    }

    /** Signs another user up on the server only; returns its token and object_id. */
    static JSONObject otherUser(String phone) throws Exception {
        return post("signup", null, new JSONObject().put("phnnum", "+1_" + phone).put("password", "1234")
                .put("countryname", "United States").put("email", phone + "@mail.example"));
    }

    /** The admin's group on the server, with the member added; returns its id. */
    static String group(String token, String name, String description, String member) throws Exception {
        String group = post("addGroup", token, new JSONObject().put("grp_name", name).put("grp_desc", description))
                .getString("grp_object_id");
        post("addGroupMember", token, new JSONObject().put("grp_id", group).put("contact_id", new JSONArray().put(member)));
        return group;
    }

    /** A moment the given number of days from now, as the server and the app write dates (UTC). */
    static String inDays(int days) {
        SimpleDateFormat format = new SimpleDateFormat(Constants.dateFormatTZ, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Runs the main looper until the condition holds: Volley answers on the main thread. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper, its clock moving on (the app's delayed steps), until the condition holds. */
    static void settle(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int... ids) {
        tap(activity.getWindow().getDecorView(), ids);
    }

    static void tap(View view, int... ids) {
        for (int id : ids) {
            view.findViewById(id).performClick();
        }
        idle();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Brings up the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
