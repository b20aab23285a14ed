/*
 * Runs the home screen. On creation it picks the first fragment from the intent extras: group
 * creation, dashboard, group list or received alerts. When a login phone number is stored, it
 * starts a chain of syncs in which each step's ConfirmationListener callback starts the next one:
 * add contacts, get contacts, groups, then alerts. Public helpers read the device phone book, drop
 * duplicate numbers and post them to the server in batches of BATCH_SIZE, fetch the server contact
 * list into the local contact table, and load bundled fonts by number. Network requests are queued
 * through Volley only when Utility.isOnline reports a connection.
 */
package com.talvirex.sharedreminder.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.fragment.CreateGroupFragment;
import com.talvirex.sharedreminder.fragment.DashboardFragment;
import com.talvirex.sharedreminder.fragment.FragmentStackActivity;
import com.talvirex.sharedreminder.fragment.GroupListFragment;
import com.talvirex.sharedreminder.fragment.ReceivedAlertList;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.Result;
import com.talvirex.sharedreminder.sync.AutoSyncAlert;
import com.talvirex.sharedreminder.sync.AutoSyncContact;
import com.talvirex.sharedreminder.sync.AutoSyncGetContacts;
import com.talvirex.sharedreminder.sync.AutoSyncGroup;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.ExceptionHandler;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * MainActivity<br>
 * <p/>
 * This class represents the homescreen!
 */
public class MainActivity extends FragmentStackActivity {

    public static final String SHARED_REMINDER_PUSH_ACTION = "com.talvirex.sharedreminder.UPDATE_STATUS";
    private static final String TAG = "###MainActivity";
    /**
     * Alerts read from the notification intent. The field stays null unless fromNotification reads
     * a list, and that null then decides whether the received-alert list opens as a fallback.
     */
    List<AlertHistoryBean> GeoAlertsList;
    private String userId;
    /**
     * Stored login phone number, set by getData. addContact passes it to the contact table as the
     * second argument of create.
     */
    private String mPhoneNo;
    /**
     * Largest count of phone numbers sent in one addUserContacts request.
     */
    final int BATCH_SIZE = 150;
    /**
     * Normalized phone numbers with duplicates removed. AddUserContacts replaces it with a new
     * list on each call and then slices it into batches.
     */
    List<String> mPhoneNoList;
    /**
     * Passed to DashboardFragment under "notificationType". Nothing in this class changes it, so
     * the dashboard always receives -1 from here.
     */
    int mNotificationType = -1;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the default handler for uncaught exceptions on every
        // thread, before any layout or fragment work.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main);

        // The action manager has to exist before any addAction call below, because every fragment
        // switch in this class goes through it into R.id.menu_frame.
        mActionManager = new ActionManager(this, R.id.menu_frame);
        // Logs only whether a token is stored, never the token itself.
        Log.i(TAG,"FCM Registration Token available: "+ (AppSharedPreference.getStringSharedPreference("fcm_token") != null));
        // When INTENT_CREATE_GROUP is true, only the group creation screen is added, and both the
        // login check and the sync chain are skipped.
        if (getIntent() != null && getIntent().getBooleanExtra("INTENT_CREATE_GROUP", false)) {
            mActionManager.addAction(CreateGroupFragment.class.getName(), CreateGroupFragment.class, null);
        } else {
            checkLoggedIn();
            replaceMainMenuFragment();
        }
        // A launch counts as coming from a notification only when the extra's value equals the
        // constant itself. Notification routing runs after the default fragment has been added, so
        // its fragment goes on top.
        if (getIntent() != null && getIntent().getStringExtra(Constants.IS_FROM_NOTIFICATION) != null && (getIntent().getStringExtra(Constants.IS_FROM_NOTIFICATION).equals(Constants.IS_FROM_NOTIFICATION))) {
            fromNotification();
        }
        // Reads userId and mPhoneNo from shared preferences. This runs after checkLoggedIn, which
        // reads the phone number on its own.
        getData();
        // Asks for location, contacts, calendar, SMS and storage permissions together under
        // request code 101, on every creation.
        requestForSpecificPermission();
    }

    /**
     * Routes a notification launch by how many alerts the intent carries and by its group flag. If
     * the "ALERTS_BEAN" bundle is absent, getBundleExtra returns null and the resulting
     * NullPointerException is caught, which leaves GeoAlertsList null so the fallback below
     * applies.
     */
    private void fromNotification() {
        try {
            if (getIntent() != null && !getIntent().getBooleanExtra("IS_FROM_GROUP", false) && getIntent().getBundleExtra("ALERTS_BEAN").getParcelableArrayList("ALERTS_BEAN") != null) {
                GeoAlertsList = getIntent().getBundleExtra("ALERTS_BEAN").getParcelableArrayList("ALERTS_BEAN");
                if (GeoAlertsList != null)
                    Log.d("###GEO", "GeoAlertsList " + GeoAlertsList.size());
                else Log.d("###GEO", "GeoListNULLLLLLL");
                // Example: three alerts open ReceivedAlertList with the whole list. A single alert
                // opens ReminderDetailActivity for its id with IS_FROM_NOTIFICATION set, and that
                // flag makes the detail screen mark the alert as read. An empty list opens nothing
                // here.
                if (GeoAlertsList != null && GeoAlertsList.size() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(Constants.IS_FROM_NOTIFICATION, true);
                    // The raw cast is allowed because the list came from getParcelableArrayList,
                    // which returns an ArrayList.
                    bundle.putParcelableArrayList("ALERTS_BEAN", (ArrayList) GeoAlertsList);
                    mActionManager.addAction(ReceivedAlertList.class.getName(), ReceivedAlertList.class, bundle);
                } else if (GeoAlertsList != null && GeoAlertsList.size() > 0) {
                    Intent i = new Intent(MainActivity.this, ReminderDetailActivity.class);
                    i.putExtra("alertId", GeoAlertsList.get(0).getAlertId());
                    i.putExtra(Constants.IS_FROM_NOTIFICATION, true);
                    startActivity(i);
                }

            }
        } catch (NullPointerException e) {

        }
        // A group notification always shows the group list, whatever the alert extras held.
        if (getIntent() != null && getIntent().getBooleanExtra("IS_FROM_GROUP", false)) {
            replaceGroupListFragment();
        } else if (GeoAlertsList == null && (getIntent() != null && !getIntent().getBooleanExtra("IS_FROM_GROUP", false))) {
            replaceAlertFragment();
        }
    }

    private void getData() {
        userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        mPhoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
    }

    /**
     * Check logged in flag and based on send to respective screen
     */
    private void checkLoggedIn() {
        String strLoginMobile = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
        // Sync starts only when the stored number is non-empty and the intent has no
        // "IS_FROM_GROUP" key. A key holding false also blocks it.
        if (strLoginMobile != null && !strLoginMobile.equals("") && !getIntent().hasExtra("IS_FROM_GROUP")) {
            requestAPIs();
        }
    }

    /**
     * Requests the permissions the app needs
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

    }

    /**
     * Starts the initial background sync, chained through the callbacks:
     * add contacts, then get contacts, then groups, then the alert list.
     */
    private void requestAPIs() {
        // Only the first step is started here. Each later step starts from the previous step's
        // onClickOk, so the order is fixed by the callbacks.
        requestAddContacts();
        // The loader is shown right after the first request is issued, with 1500 passed to
        // Utility.showLoader.
        Utility.showLoader(this, 1500);
    }


    /**
     * Make an API call to AutoSync contacts
     */
    private void requestAddContacts() {
        AutoSyncContact autoSyncContact = new AutoSyncContact(this, new ConfirmationListener() {
            @Override
            public void onClickOk() {
                requestGetContacts();
            }
        });
        autoSyncContact.sync();
    }

    /**
     * Make an API call to AutoSync get contacts
     */
    private void requestGetContacts() {
        AutoSyncGetContacts autoSyncGetContacts = new AutoSyncGetContacts(this, new ConfirmationListener() {
            @Override
            public void onClickOk() {
                requestGetGroups();
            }
        });
        autoSyncGetContacts.sync();
    }

    /**
     * make an API call to AutoSync group
     */
    private void requestGetGroups() {
        // This step gets the application context rather than the activity.
        AutoSyncGroup autoSyncGroup = new AutoSyncGroup(getApplicationContext(), new ConfirmationListener() {
            @Override
            public void onClickOk() {
                requestGetAlertList();
            }
        });
        autoSyncGroup.getGroupList();
    }

    /**
     * Make an API call to AutoSync alert
     */
    private void requestGetAlertList() {
        // Last step of the chain. A null listener means nothing follows the alert sync.
        AutoSyncAlert mAlertSync = new AutoSyncAlert(this, null);
        mAlertSync.syncNow();
    }


    /**
     * Set the Main Menu fragment
     */
    public void replaceMainMenuFragment() {
        String tag = "MainMenuFragment";
        // Records the tag as the current action and marks the main menu as the origin screen in
        // Constants.FROM_SCREEN before the dashboard is added.
        currentActionTag = tag;
        Constants.FROM_SCREEN = Constants.FROM_SCREEN_MAIN_MENU;
        Bundle bundle = new Bundle();
        bundle.putInt("notificationType", mNotificationType);
        mActionManager.addAction(tag, DashboardFragment.class, bundle);
    }

    /**
     * Set the Alert History fragment
     */
    public void replaceAlertFragment() {
        String tag = ReceivedAlertList.class.getName();
        Bundle bundle = new Bundle();
        mActionManager.addAction(tag, ReceivedAlertList.class, bundle);
    }

    /**
     * Set the Group List fragment
     */
    public void replaceGroupListFragment() {
        String tag = GroupListFragment.class.getName();
        Bundle bundle = new Bundle();
        mActionManager.addAction(tag, GroupListFragment.class, bundle);
    }


    @Override
    public void onBackPressed() {
        // Back pops the fragment stack instead of taking the default activity back action.
        popFragmentFromStack();
    }


    /**
     * Maps font numbers 1 to 5 to files under assets/fonts. Any other number returns null. Each
     * call builds a new Typeface from the asset.
     */
    public Typeface getTypeface(int fontType, Context mContext) {
        Typeface font = null;
        String fontName;
        switch (fontType) {
            case 1:
                fontName = "TrajanPro_Bold.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 2:
                fontName = "TrajanPro_Regular.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 3:
                fontName = "GothaProLight.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 4:
                fontName = "GothaProMed.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;
            case 5:
                fontName = "GothaProReg.otf";
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontName);
                break;

            default:
                break;
        }

        return font;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Reads every phone row of the device contacts, sorted by display name, and normalizes each
     * number with Utility.getCorrectPhoneNo. It then posts the unique numbers in batches. When the
     * query returns no cursor, nothing is sent.
     */
    public void AddUserContacts() {
        Cursor phones;
        String contactName, contactNumber;
        Map<String, String> contactListMap = new HashMap<>();
        phones = mContext.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
        if (phones != null) {
            Log.d(TAG, "=========== Select Contact List =============");
            int count = phones.getCount();
            Log.e(TAG, "Select Contacts Size :" + count);
            mPhoneNoList = new ArrayList<>();
            while (phones.moveToNext()) {
                contactName = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                contactNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                contactNumber = Utility.getCorrectPhoneNo(contactNumber);
                // Numbers that become equal after normalization are kept once. The first row wins,
                // which is the alphabetically first display name.
                if (!mPhoneNoList.contains(contactNumber)) {
                    contactListMap.put(contactNumber, contactName);
                    mPhoneNoList.add(contactNumber);
                }
            }
            // The cursor is closed before any network request is built.
            phones.close();
            if (mPhoneNoList.size() > 0) {
                // Send the phone numbers in batches of BATCH_SIZE
                JSONObject jsonRequest;
                // startIndex is the index of the last number already batched, so -1 means none,
                // and each batch starts at startIndex + 1.
                int startIndex = -1;
                int totalContacts = mPhoneNoList.size();
                List<String> subListPhoneNo;
                int remaining = totalContacts;
                // Example with 320 numbers: indexes 0 to 149 go first (remaining 170, startIndex
                // 149), then 150 to 299 (remaining 20, startIndex 299), then 300 to 319 as a short
                // batch. With exactly 300 numbers, two full batches bring remaining to 0 and no
                // empty request is made.
                while (remaining > 0) {
                    if (remaining < BATCH_SIZE) {
                        // subList returns a view backed by mPhoneNoList, so the batch shares
                        // storage with the full list.
                        subListPhoneNo = mPhoneNoList.subList(startIndex + 1, totalContacts);
                        remaining = 0;
                        // When JsonManager returns null, only this batch is skipped. The loop
                        // still advances.
                        jsonRequest = JsonManager.createAddUserContactRequest(subListPhoneNo);
                        if (jsonRequest != null) {
                            requestAddUserContacts(jsonRequest, subListPhoneNo);
                        }
                    } else {
                        subListPhoneNo = mPhoneNoList.subList(startIndex + 1, startIndex + 1 + BATCH_SIZE);
                        remaining = remaining - BATCH_SIZE;
                        startIndex += BATCH_SIZE;
                        jsonRequest = JsonManager.createAddUserContactRequest(subListPhoneNo);
                        if (jsonRequest != null) {
                            requestAddUserContacts(jsonRequest, subListPhoneNo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts one batch of numbers. The response is only parsed and logged, and a false status logs
     * the server message.
     */
    public void requestAddUserContacts(JSONObject contactSyncJsonObj, final List<String> phoneNumbers) {
        String contact_sync_url = "https://api.reminder.example:9899/addUserContacts";
        Log.d(TAG, "URL: " + contact_sync_url);
        Log.d(TAG, "Req: " + contactSyncJsonObj.toString());
        JsonObjectRequest contactSync = new JsonObjectRequest(Request.Method.POST,
                contact_sync_url, contactSyncJsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Result result = JsonManager.parseResponseResult(response);
                Log.d(TAG, "Resp: " + response.toString());
                if (result != null && !result.isStatus()) {
                    Log.d(TAG, "ContactsSync: " + result.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // When offline, the request is built but never queued, so this batch is not sent.
        if (Utility.isOnline(mContext))
            VolleyManager.requestQueue(mContext).add(contactSync);
    }

    /**
     * Inserts a contact into the local table unless a row with the same phone number and object id
     * already exists. A null contact is ignored. A missing name is filled from
     * Utility.getContactName before the check.
     */
    public void addContact(Contact objContact) {

        ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);
        if (objContact != null) {
            if (objContact.getContactName() == null)
                objContact.setContactName(Utility.getContactName(objContact.getPhoneNumber()));
            if (!mContactDbAdapter.isExist(objContact.getPhoneNumber(), objContact.getObject_id()))
                mContactDbAdapter.create(objContact, mPhoneNo);
        }
    }

    /**
     * Fetches the user's contacts from the server. On a true status, each contact goes through
     * addContact. On a false status, the server message is shown in a dialog whose OK does
     * nothing.
     */
    public void requestGetUserContacts() {

        JSONObject jsonRequest = JsonManager.createGetUserContactRequest();
        String getUserContactsUrl = "https://api.reminder.example:9899/getUserContacts";
        Log.d(TAG, "URL: " + getUserContactsUrl);
        Log.d(TAG, "Req: " + jsonRequest.toString());
        JsonObjectRequest contactSync = new JsonObjectRequest(Request.Method.POST,
                getUserContactsUrl, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Result result = JsonManager.parseResponseResult(response);
                // Utility.validateToken sees any parsed result, before the status is checked.
                if (result != null)
                    Utility.validateToken(MainActivity.this, result);
                Log.d(TAG, "Resp: getUserContacts " + response.toString());
                if (result != null && result.isStatus()) {
                    List<Contact> activeContactList = JsonManager.parseGetUserContactsResponse(response);
                    if (activeContactList != null) {
                        for (int i = 0; i < activeContactList.size(); i++) {
                            Contact contact = activeContactList.get(i);
                            MainActivity.this.addContact(contact);
                        }
                    }
                } else if (result != null) {
                    Utility.showInfoDialog(MainActivity.this, result.getMessage(), new ConfirmationListener() {
                        @Override
                        public void onClickOk() {

                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Offline calls build the request but send nothing.
        if (Utility.isOnline(mContext))
            VolleyManager.requestQueue(mContext).add(contactSync);

    }
}
