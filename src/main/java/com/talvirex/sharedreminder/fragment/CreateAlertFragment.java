/*
 * Builds and submits a shared reminder. The screen collects a title, description, date, time,
 * optional map location and recipients, validates them when the done icon is tapped, and posts one
 * JSON request through Volley. Recipients come back from GroupsORContactsActivity through
 * onActivityResult, which takes either the shared contact list or the shared group list from
 * AppVariables; the done handler then picks sendGroupMessage or sendIndividualMessage, and both
 * end in sendMessage. On a successful response it may schedule a local alarm through
 * ScheduleReminderService when the music-alarm preference is on, then runs AutoSyncAlert and
 * navigates back once the sync confirms. Static fields (checked, selectedGroup, mSelectedItem,
 * mContainMembers) are shared across instances and reset in onCreateView and onDestroy, while the
 * location text is re-read from AppVariables on every resume.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.GroupsORContactsActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.adapter.GroupListAdapter;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.data.AlertMessage;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.service.ScheduleReminderService;
import com.talvirex.sharedreminder.sync.AutoSyncAlert;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;
import com.talvirex.sharedreminder.widget.DatePickerDialogWithMaxMinRange;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fragment that only works inside MainActivity: onCreateView casts getActivity() to MainActivity,
 * so any other host throws ClassCastException.
 */
public class CreateAlertFragment extends Fragment {

    public String TAG = CreateAlertFragment.class.getName();
    MainActivity fragmentActivityContext;

    ImageButton imgBtnBack, imgBtnDeleteGroup, imgBtnAddNewGroup, imgBtnTitleIcon,
            imgBtnHelp, imgBtnSelectTime, imgBtnSelectDate;
    ImageView tvDone;
    TextView tvTitle, tvDescription, tvRecipients, tv_loc_tip;
    EditText etTitle, etDescription;
    EditText edtSetDateLabel, edtSetTimeLabel, edtSetAlarmLabel, edtLocLabel;
    /**
     * Holds the chosen date. It starts at the creation moment, and the date picker changes only
     * year, month and day. That leaves its hour and minute at creation time, which is where the
     * time picker opens.
     */
    Calendar cal;
    String title = "";
    String description = "";
    /**
     * Static, so it outlives the instance; read by isSelectedAnyContact and reset to an empty
     * string in onDestroy.
     */
    public static String selectedGroup;
    long gmtTimeStamp = 0;
    /**
     * date is the padded dd-MM-yyyy label text; time stays null until a time is picked, and the
     * done handler refuses to submit while it is null or empty.
     */
    String date, time;
    /**
     * 24-hour values from the time picker, used to build the string that checks whether the
     * reminder time is in the future.
     */
    int selectedHour, selectedMinute;
    static Typeface typefaceMedium;
    boolean isCalledExist = false;
    Button btnSelectGroup, btnSelectContact;
    List<Group> mGroupList;
    GroupListAdapter mGroupListAdapter;
    String[] groupNameList;
    /**
     * Contacts of the current user loaded in onCreateView. bindContactList hands this same list
     * object to SelectArrayAdapter, so filtering the adapter also changes this list.
     */
    List<Contact> contactList = new ArrayList<Contact>();
    /**
     * Starts true; sendIndividualMessage appends the current user's id once and then sets it
     * false, so later sends from the same instance leave the user out.
     */
    private boolean isSendToMe = true;
    private boolean isAlertTypeGroup = false, isFirstTimeGroup = false, isFirstTimeContact = false;
    /**
     * Only one of selectedContacts and selectedGroups is non-null after onActivityResult; groups
     * win in the done handler if both were set.
     */
    private List<Contact> selectedContacts;
    private List<Group> selectedGroups;
    private List<String> groupMemberCount = new ArrayList<String>();
    /**
     * Static id list shared across instances. getGroupMemberContactId replaces the object rather
     * than refilling it, so keep no long-lived references to it.
     */
    public static List<String> checked = new ArrayList<String>();
    /**
     * -1 means no group row is selected in the picker dialog; mContainMembers records how many ids
     * were in checked when the contacts tab was opened.
     */
    public static int mSelectedItem = -1, mContainMembers = -1;
    private Contact[] items;
    public SelectArrayAdapter listAdapter;
    /**
     * True only for a fresh instance, so the shared location is cleared once and kept when just
     * the view is recreated.
     */
    private boolean firstTime = true;
    /**
     * Request code for startActivityForResult; onActivityResult switches on resultCode and never
     * compares it.
     */
    private int REQUEST_CODE_GC = 12;
    /**
     * Values sent as the "GC_TAB_NUMBER" extra so GroupsORContactsActivity opens on the contacts
     * or groups tab.
     */
    private int CONTACTS_TAB_NUMBER = 1;
    private int GROUPS_TAB_NUMBER = 0;
    CheckBox chk_music_alarm;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_alert_single_user, container, false);
        fragmentActivityContext = (MainActivity) getActivity();
        // cal must exist before prepareUI, because prepareUI ends with setDateText, which reads
        // it.
        cal = Calendar.getInstance();
        // A new static list so ids selected by a previous instance do not carry over into this
        // one.
        checked = new ArrayList<String>();

        // Typeface variant 4 is cached statically for the picker dialog and list rows, which check
        // it for null before use.
        typefaceMedium = fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext());
        prepareUI(rootView);
        mSelectedItem = -1;

        isCalledExist = false;
        // Contacts are keyed by the stored object id of the signed-in user.
        String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(this.getActivity().getApplicationContext());
        contactList = mContactDbAdapter.getAllContacts(userId);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {

        chk_music_alarm = (CheckBox) rootView.findViewById(R.id.chk_music_alarm);

        // The checkbox mirrors the stored "CHECKBOX_MUSIC_ALARM" preference, which sendMessage
        // reads later to decide whether to schedule a local alarm.
        chk_music_alarm.setChecked(AppSharedPreference.getBooleanSharedPreference("CHECKBOX_MUSIC_ALARM"));

        chk_music_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches store isChecked, so the preference always equals the box's current
                // state.
                if (isChecked) {
                    AppSharedPreference.setBooleanSharedPreference("CHECKBOX_MUSIC_ALARM", isChecked);
                } else {
                    AppSharedPreference.setBooleanSharedPreference("CHECKBOX_MUSIC_ALARM", isChecked);
                }
            }
        });

        // Clears any location left from an earlier reminder. Returning from MapViewFragment
        // recreates only the view, so firstTime is already false and the picked location survives.
        if (firstTime) {
            AppVariables.selected_address = "";
            AppVariables.selected_reminder_latitude = 0;
            AppVariables.selected_reminder_longitude = 0;

            firstTime = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // MapViewFragment leaves its result in AppVariables.selected_address, so the label is
        // refreshed every time this fragment becomes visible again.
        setAddress();
        // The focus listener reacts only when focus is gained. Clearing it here lets the next tap
        // fire onFocusChange again instead of being ignored.
        edtLocLabel.clearFocus();
    }

    private void setAddress() {

        // A null or empty address leaves whatever text the label already shows.
        if (AppVariables.selected_address != null && (!AppVariables.selected_address.equals(""))) {
            edtLocLabel.setText(AppVariables.selected_address);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Static and instance selections are reset so a new instance starts without recipients.
        selectedGroup = "";
        selectedContacts = null;
        selectedGroups = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the whole "syncGroupMember.json" asset into a buffer sized by available() and decodes
     * it as UTF-8; returns null when the asset cannot be opened or read.
     */
    public String loadRegisteredUsersFromJson() {
        String json = null;
        try {
            InputStream is = getContext().getAssets().open("syncGroupMember.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void prepareUI(View rootView) {

        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        imgBtnTitleIcon = (ImageButton) rootView.findViewById(R.id.imgBtnTitleIcon);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvDone = (ImageView) rootView.findViewById(R.id.tvDone);
        imgBtnDeleteGroup = (ImageButton) rootView.findViewById(R.id.imgBtnDeleteGroup);
        // Delete, add and title-icon buttons from the shared header layout are hidden on this
        // screen.
        imgBtnDeleteGroup.setVisibility(View.GONE);
        imgBtnAddNewGroup = (ImageButton) rootView.findViewById(R.id.imgBtnAddNewGroup);
        imgBtnAddNewGroup.setVisibility(View.GONE);
        imgBtnHelp = (ImageButton) rootView.findViewById(R.id.imgBtnHelp);
        tvTitle.setText(R.string.create_reminder);

        imgBtnTitleIcon.setVisibility(View.GONE);
        etTitle = (EditText) rootView.findViewById(R.id.etTitle);
        etDescription = (EditText) rootView.findViewById(R.id.etDescription);

        edtSetDateLabel = (EditText) rootView.findViewById(R.id.edtSetDateLabel);
        // TYPE_NULL suppresses the soft keyboard, so the date, time and location fields act as
        // buttons that open pickers on focus.
        edtSetDateLabel.setInputType(InputType.TYPE_NULL);

        // The time label is bound to the view with id edtSetAlarmLabel.
        edtSetTimeLabel = (EditText) rootView.findViewById(R.id.edtSetAlarmLabel);
        edtSetTimeLabel.setInputType(InputType.TYPE_NULL);

        edtLocLabel = (EditText) rootView.findViewById(R.id.tvLocLabel);

        edtLocLabel.setInputType(InputType.TYPE_NULL);

        tvRecipients = (TextView) rootView.findViewById(R.id.tvRecipients);
        tv_loc_tip = (TextView) rootView.findViewById(R.id.tv_loc_tip);

        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);

        imgBtnSelectDate = (ImageButton) rootView.findViewById(R.id.imgBtnSelectDate);
        imgBtnSelectTime = (ImageButton) rootView.findViewById(R.id.imgBtnSelectTime);
        imgBtnTitleIcon.setImageResource(R.drawable.ic_date);

        btnSelectGroup = (Button) rootView.findViewById(R.id.btnSelectGroup);
        btnSelectContact = (Button) rootView.findViewById(R.id.btnSelectContact);

        ViewPressEffectHelper.attach(imgBtnBack);
        ViewPressEffectHelper.attach(tvDone);

        // Gaining focus opens the date picker; clearing focus right away makes the next tap
        // trigger it again.
        edtSetDateLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    showDateDialog();

                    edtSetDateLabel.clearFocus();
                }
            }
        });

        edtSetTimeLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {
                    int mMinute = cal.get(Calendar.MINUTE);
                    int mHour = cal.get(Calendar.HOUR_OF_DAY);
                    // The final false argument shows the picker in 12-hour mode; the listener
                    // still receives a 24-hour hour value.
                    TimePickerDialog newTimePicker = new TimePickerDialog(fragmentActivityContext, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                            selectedHour = hour;
                            selectedMinute = minute;

                            String hr = hour + "";
                            String min = minute + "";

                            // time is unpadded, e.g. hour 9 minute 5 gives "9:5:00"; the done
                            // handler only checks it is non-empty, while the label shows "09:05
                            // AM" via getTimeString.
                            time = hr + ":" + min + ":00";
                            edtSetTimeLabel.setText(getTimeString(hour, minute));


                        }

                    }, mHour, mMinute, false);
                    newTimePicker.setTitle("");
                    newTimePicker.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

                    newTimePicker.show();

                    edtSetTimeLabel.clearFocus();
                }
            }
        });

        edtLocLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                if (hasFocus) {

                    // The map screen opens only when Google Play services are present; otherwise
                    // the tap does nothing.
                    if (Utility.checkPlayServiceInstalled(getActivity())) {

                        fragmentActivityContext.addFragment(R.id.menu_frame, MapViewFragment.class.getName(), "MapViewFragment", null);

                    }
                }
            }


        });
        btnSelectGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Starting a new group pick clears any group row and member count left from the
                // picker dialog.
                isAlertTypeGroup = true;
                mSelectedItem = -1;
                mContainMembers = -1;

                Intent selectGC = new Intent(getContext(), GroupsORContactsActivity.class);
                selectGC.putExtra("GC_TAB_NUMBER", GROUPS_TAB_NUMBER);
                startActivityForResult(selectGC, REQUEST_CODE_GC);

            }
        });

        btnSelectContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Contact mode resets only the group row selection; mContainMembers keeps its
                // value.
                isAlertTypeGroup = false;
                mSelectedItem = -1;

                Intent selectGC = new Intent(getContext(), GroupsORContactsActivity.class);
                selectGC.putExtra("GC_TAB_NUMBER", CONTACTS_TAB_NUMBER);
                startActivityForResult(selectGC, REQUEST_CODE_GC);


            }
        });
        tvDone.setVisibility(View.VISIBLE);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: title, description, date and time required when a location
                // is set, date and time present, time in the future, network, then recipients.
                // Only the first failing check shows a toast.
                description = etDescription.getText().toString();
                title = etTitle.getText().toString();
                if (title.equals("")) {
                    Toast.makeText(fragmentActivityContext, R.string.validation_alert_enter_title, Toast.LENGTH_SHORT).show();

                } else if (description.equals("")) {
                    Toast.makeText(fragmentActivityContext, R.string.validation_alert_enter_desc, Toast.LENGTH_SHORT).show();

                } else if (!edtLocLabel.getText().toString().equals("") && (edtSetDateLabel.getText().toString().equals("") || edtSetTimeLabel.getText().toString().equals(""))) {
                    Toast.makeText(fragmentActivityContext, fragmentActivityContext.getResources().getString(R.string.alert_loc_validation), Toast.LENGTH_SHORT).show();
                } else {


                    // setDateText always fills the date label, so in practice this branch fails
                    // only when no time has been picked.
                    if (!edtSetDateLabel.getText().toString().equals("") && time != null && !time.equals("")) {


                        // Passes "dd-MM-yyyy H:m" with unpadded hour and minute, and compares it
                        // against Utils.getDate() to reject past times.
                        if (Utils.compareDatesInAlerts(edtSetDateLabel.getText().toString() + " " + selectedHour + ":" + selectedMinute, Utils.getDate())) {


                            if (Utility.isOnline(getActivity())) {
                                // Groups take priority. Only this path disables the done icon;
                                // sendMessage's failure and offline paths enable it again.
                                if (selectedGroups != null && selectedGroups.size() > 0) {
                                    tvDone.setEnabled(false);
                                    sendGroupMessage();
                                } else if (selectedContacts != null && selectedContacts.size() > 0) {
                                    sendIndividualMessage();
                                } else {
                                    Toast.makeText(fragmentActivityContext, getResources().getString(R.string.select_contact_or_group), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(fragmentActivityContext, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(fragmentActivityContext, fragmentActivityContext.getResources().getString(R.string.alert_invalid_time), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(fragmentActivityContext, R.string.validation_alert_enter_date_time, Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        imgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragmentActivityContext.popFragmentFromStack();
            }
        });
        imgBtnHelp.setVisibility(View.GONE);
        // Prefills today's date so only a time has to be chosen.
        setDateText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode: 21 takes the shared contact list, 22 the shared group list,
        // and each clears the other selection. Any other code, such as a cancel, keeps the
        // previous choice.
        switch (resultCode) {
            case 21:
                // These are the same list objects held in AppVariables, so later changes there
                // show up here.
                selectedContacts = AppVariables.contactList;
                selectedGroups = null;
                break;
            case 22:
                selectedGroups = AppVariables.groupList;
                selectedContacts = null;
                break;
            default:
                break;
        }
    }

    /**
     * Input fields use typeface variant 3; labels use variant 4 in bold.
     */
    public void setFonts() {
        etTitle.setTypeface(fragmentActivityContext.getTypeface(3, fragmentActivityContext.getApplicationContext()));
        etDescription.setTypeface(fragmentActivityContext.getTypeface(3, fragmentActivityContext.getApplicationContext()));

        tvTitle.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        tvDescription.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);

        edtSetDateLabel.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        edtSetTimeLabel.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        edtLocLabel.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        edtSetAlarmLabel.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        tvRecipients.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
    }

    /**
     * Full-screen transparent overlay; any touch on it closes it and shows the help button again.
     */
    public void showNewAlertLayer() {
        final Dialog dialog = new Dialog(fragmentActivityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new_alert_layer);

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        LinearLayout layoutAlertListLayer = (LinearLayout) dialog.findViewById(R.id.layoutAlertListLayer);
        layoutAlertListLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                dialog.dismiss();
                imgBtnHelp.setVisibility(View.VISIBLE);
                // Returning false leaves the touch unconsumed after the dialog is dismissed.
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Time.month and Calendar.MONTH are both zero-based, so the selected day can be compared with
     * today directly. mCalTime is midnight of the selected day, so after() is true only for a
     * later day. Otherwise the hour and minute are compared with now as if the day were today: at
     * 14:30, (14,31) passes, while (14,30) and (13,59) fail.
     */
    public boolean isValidTime(int hr, int min) {
        Time mTime = new Time();
        mTime.setToNow();
        int currentDay = mTime.monthDay;
        int mCurrentMonth = mTime.month;
        int mCurrentYear = mTime.year;
        int mCurrentHour = mTime.hour;
        int mCurrentMinute = mTime.minute;

        int mSelectedMonth = cal.get(Calendar.MONTH);
        int mSelectedDay = cal.get(Calendar.DAY_OF_MONTH);
        int mSelectedYear = cal.get(Calendar.YEAR);


        Time mCalTime = new Time();
        mCalTime.set(mSelectedDay, mSelectedMonth, mSelectedYear);

        if (mCalTime.after(mTime)) {
            return true;
        }

        if (hr >= mCurrentHour) {
            if (hr == mCurrentHour) {
                return min > mCurrentMinute;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public void setDateText() {
        // Calendar.MONTH is zero-based, hence the +1.
        int mCurrentMonth = cal.get(Calendar.MONTH);
        mCurrentMonth = mCurrentMonth + 1;
        int mCurrentDay = cal.get(Calendar.DAY_OF_MONTH);
        int mCurrentYear = cal.get(Calendar.YEAR);

        // Day and month are zero-padded because scheduleTime cuts the label at fixed offsets 0-2,
        // 3-5 and 6-10.
        String strDay = String.format("%02d", mCurrentDay);
        String strMonth = String.format("%02d", mCurrentMonth);

        date = strDay + "-" + strMonth + "-" + mCurrentYear;
        edtSetDateLabel.setText(date);
    }

    /**
     * Fills the time from the current clock, with padded fields, e.g. "07:04:00", unlike the
     * picker's unpadded form.
     */
    public void setTimeText() {
        Time mTime = new Time();
        mTime.setToNow();
        selectedHour = mTime.hour;
        selectedMinute = mTime.minute;
        String hour = String.format("%02d", selectedHour);
        String minute = String.format("%02d", selectedMinute);
        time = hour + ":" + minute + ":" + "00";
        edtSetTimeLabel.setText(getTimeString(selectedHour, selectedMinute));
    }

    public void showUserListDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        dialog.setContentView(R.layout.dialog_select_user);
        // The dialog is sized to the full display width and height in pixels.
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_bottom_to_up;
        final Button btnGroupSelected = (Button) dialog.findViewById(R.id.btnGroupSelected);
        final Button btnIndividualSelected = (Button) dialog.findViewById(R.id.btnIndividualSelected);
        final RelativeLayout relativeLayoutSendToMe = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutSendToMe);
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.linearLayoutSearch);
        final EditText editTextSearch = (EditText) dialog.findViewById(R.id.editTextSearch);
        final CheckBox chkBoxSentToMe = (CheckBox) dialog.findViewById(R.id.chkBoxSentToMe);
        final Button btnOk = (Button) dialog.findViewById(R.id.btnSend);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        final TextView tvInviteFriends = (TextView) dialog.findViewById(R.id.tvInviteFriends);

        if (typefaceMedium != null) {
            tvInviteFriends.setTypeface(typefaceMedium);
            chkBoxSentToMe.setTypeface(typefaceMedium);
        }
        dialog.show();
        // The dialog opens on the tab matching isAlertTypeGroup; the send-to-me row exists only on
        // the contacts tab.
        if (isAlertTypeGroup) {
            relativeLayoutSendToMe.setVisibility(View.GONE);
            btnIndividualSelected.setBackgroundColor(getResources().getColor(R.color.tab_un_selected));
            btnGroupSelected.setBackgroundColor(getResources().getColor(R.color.tab_selected));
            btnGroupSelected.setVisibility(View.VISIBLE);
            tvInviteFriends.setVisibility(View.GONE);

        } else {
            relativeLayoutSendToMe.setVisibility(View.VISIBLE);
            tvInviteFriends.setVisibility(View.VISIBLE);
            btnGroupSelected.setBackgroundColor(getResources().getColor(R.color.tab_un_selected));
            btnIndividualSelected.setBackgroundColor(getResources().getColor(R.color.tab_selected));
            btnIndividualSelected.setVisibility(View.VISIBLE);
        }
        // Both flags start true and bindList clears both after any bind, so only the first bind in
        // this dialog may load data.
        isFirstTimeContact = true;
        isFirstTimeGroup = true;
        // An empty list makes bindGroupList query the database when the groups tab is bound.
        mGroupList = new ArrayList<Group>();
        bindList(listView, true);
        btnOk.setText("Ok");

        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The search text is lower-cased and sent to whichever adapter matches the current
                // tab.
                String text = editTextSearch.getText().toString().toLowerCase(Locale.getDefault());
                if (isAlertTypeGroup) {
                    mGroupListAdapter.filter(text);
                } else {
                    listAdapter.filter(text);

                }

            }
        });

        btnGroupSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isAlertTypeGroup = true;
                relativeLayoutSendToMe.setVisibility(View.GONE);
                tvInviteFriends.setVisibility(View.GONE);

                btnIndividualSelected.setBackgroundColor(getResources().getColor(R.color.tab_un_selected));
                btnGroupSelected.setBackgroundColor(getResources().getColor(R.color.tab_selected));
                bindList(listView, isFirstTimeGroup);

            }
        });

        btnIndividualSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isAlertTypeGroup = false;
                relativeLayoutSendToMe.setVisibility(View.VISIBLE);
                tvInviteFriends.setVisibility(View.GONE);

                btnGroupSelected.setBackgroundColor(getResources().getColor(R.color.tab_un_selected));
                btnIndividualSelected.setBackgroundColor(getResources().getColor(R.color.tab_selected));

                //show contact list
                bindList(listView, isFirstTimeContact);

                // Records how many ids the shared checked list held when the contacts tab was
                // opened.
                mContainMembers = checked.size();

                // The invite-friends text shows only when the user has 10 or fewer contacts.
                if (contactList.size() > 10) {
                    tvInviteFriends.setVisibility(View.GONE);
                } else {
                    tvInviteFriends.setVisibility(View.VISIBLE);
                }
            }
        });



        // The checkbox is disabled, so its listener does not run from user taps and isSendToMe
        // keeps its current value.
        chkBoxSentToMe.setEnabled(false);
        chkBoxSentToMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                isSendToMe = isChecked;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the picker only when isSelectedAnyContact passes; otherwise a
                // confirmation asks whether to close anyway.
                if (isSelectedAnyContact()) {
                    dialog.dismiss();
                } else {
                    showWarningMessage(dialog);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel forgets the selected group row before closing.
                mSelectedItem = -1;
                dialog.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View item, int position, long id) {
                // For contacts the row only copies the contact's stored state back into its
                // checkbox; the real toggle happens in the checkbox's own click listener in
                // SelectArrayAdapter.
                if (!isAlertTypeGroup) {

                    Contact contact = (Contact) listAdapter.getItem(position);
                    SelectViewHolder viewHolder = (SelectViewHolder) item.getTag();
                    viewHolder.getCheckBox().setChecked(contact.isChecked);

                } else {

                    // For groups the row is highlighted, its members' contact ids replace checked,
                    // and the position is kept so a rebind can restore the highlight.
                    item.setSelected(true);
                    mGroupListAdapter.selectPosition(position);

                    String groupId = mGroupList.get(position).objectId;

                    getGroupMemberContactId(groupId);

                    mSelectedItem = position;
                }
            }
        });

        if (!isAlertTypeGroup) {

            if (contactList.size() > 10) {
                tvInviteFriends.setVisibility(View.GONE);
            } else {
                tvInviteFriends.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showWarningMessage(final Dialog contactDialog) {
        // "Yes" closes both the confirmation and the picker; "No" closes only the confirmation,
        // leaving the picker open.
        new AlertDialog.Builder(fragmentActivityContext)
                .setTitle("Confirm")
                .setMessage(getResources().getString(R.string.alert_no_contact_in_group))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        contactDialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Binds the list for the current tab, then clears both first-time flags whichever tab was
     * bound.
     */
    public void bindList(ListView listView, boolean isFirst) {
        if (isAlertTypeGroup) {
            bindGroupList(listView);
        } else {
            bindContactList(listView, isFirst);
        }

        if (isFirstTimeContact) {
            isFirstTimeContact = false;
        }

        if (isFirstTimeGroup) {
            isFirstTimeGroup = false;
        }
    }

    /**
     * Each send gets a fresh alert id from Utils.getGUID(). checked is rebuilt from the userId of
     * each contact whose isChecked is set, and their phone numbers are joined with commas.
     */
    public void sendIndividualMessage() {
        List<String> otherObjectId = new ArrayList<String>();
        String alarmID = Utils.getGUID();
        checked.clear();
        String currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        String myPhoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
        String selectedNumbers = "";

        // A null selection becomes an empty list so the size checks below cannot throw.
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<Contact>();
        }

        try {
            for (int a = 0; a < selectedContacts.size(); a++) {
                Contact contact = selectedContacts.get(a);
                if (contact.isChecked) {

                    checked.add(contact.userId);//get userId
                    if (selectedNumbers.equals("")) selectedNumbers = contact.phoneNumber;
                    else
                        selectedNumbers = selectedNumbers + "," + contact.phoneNumber;
                }
            }
        } catch (Exception e) {

        }

        // With no contacts and no send-to-self, nothing is sent and the done icon is enabled
        // again.
        if (!isSendToMe && (selectedContacts.size() <= 0)) {
            tvDone.setEnabled(true);
            Toast.makeText(fragmentActivityContext, "You have not selected any contact", Toast.LENGTH_SHORT).show();
        } else {
            boolean isLast = false;
            // Every selected contact's userId becomes a recipient, whether or not its isChecked
            // flag is set.
            for (int i = 0; i < selectedContacts.size(); i++) {
                otherObjectId.add(selectedContacts.get(i).userId);

                if (isSendToMe) {
                    isLast = false;
                } else if (i == selectedContacts.size() - 1) {
                    isLast = true;
                }
            }
            // When sending to self, the user's own id goes last and isLast is true; the flag is
            // then turned off for later sends from this instance.
            if (isSendToMe) {
                if (selectedContacts.size() > 0) {
                    String numbers = selectedNumbers + "," + myPhoneNo;
                }
                isLast = true;
                isSendToMe = false;
                otherObjectId.add(currentUserId);
            }

            sendMessage(currentUserId, otherObjectId, title, description, isLast, alarmID);
        }

    }

    /**
     * Group mode: with no members for selectedGroup and no row picked it fails, otherwise it needs
     * at least two members, so a one-member group fails. Contact mode: it passes when any listed
     * contact is ticked. Because the adapter shares contactList, only contacts visible under the
     * current filter are counted.
     */
    public boolean isSelectedAnyContact() {

        boolean isSelected = false;
        GroupMemberDbAdapter groupMemberDbAdapter = new GroupMemberDbAdapter(getContext());
        groupMemberCount = groupMemberDbAdapter.getGroupMemberCount(selectedGroup);
        if (isAlertTypeGroup) {
            if (groupMemberCount.size() == 0 && mSelectedItem == -1) {
                isSelected = false;
            } else {
                isSelected = (groupMemberCount.size() >= 2);
            }
        } else {
            checked.clear();
            String numbers = "";
            for (int a = 0; a < contactList.size(); a++) {
                Contact contact = (Contact) listAdapter.getItem(a);
                if (contact.isChecked) {

                    // Stores object_id here, whereas sendIndividualMessage stores userId into the
                    // same list.
                    checked.add(contact.object_id);
                    if (numbers.equals(""))
                        numbers = contact.phoneNumber;
                    else
                        numbers = numbers + "," + contact.phoneNumber;
                }
            }

            if (checked.size() > 0) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Group ids are sent as the recipient list with isLast false and a fresh alert id.
     */
    public void sendGroupMessage() {
        boolean isLast = false;
        String currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);

        List<String> groupIds = new ArrayList<String>();
        for (int i = 0; i < selectedGroups.size(); i++) {
            groupIds.add(selectedGroups.get(i).getGroupId());
        }

        sendMessage(currentUserId, groupIds, title, description, isLast, Utils.getGUID());
    }

    public void bindContactList(ListView listView, boolean isFirst) {
        String  userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        // The database is queried again only on the first bind and only when no contacts are
        // loaded yet.
        if (isFirst && contactList.size() == 0) {
            ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(this.getActivity().getApplicationContext());
            contactList = mContactDbAdapter.getAllContacts(userId);
        }

        // The adapter gets the fragment's own contactList object, so its filter edits that list.
        listAdapter = new SelectArrayAdapter(getActivity(), contactList);
        listView.setAdapter(listAdapter);
    }

    /**
     * contacts is the live list shown and shared with the fragment; arraylist is a snapshot taken
     * at construction and used to restore entries when filtering.
     */
    private class SelectArrayAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        List<Contact> contacts;
        private ArrayList<Contact> arraylist;

        public SelectArrayAdapter(Context context, List<Contact> contactList) {
            inflater = LayoutInflater.from(context);
            contacts = contactList;
            arraylist = new ArrayList<Contact>();
            arraylist.addAll(contacts);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int pos) {
            return contacts.get(pos);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Recycles rows through SelectViewHolder. The checkbox is re-tagged with the current
         * contact on every call, so a recycled row's click listener updates the contact now shown
         * in it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox checkBox;
            TextView textView;
            TextView textViewPhoneNo;
            Contact contact = contacts.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.simplerow, null);
                textView = (TextView) convertView.findViewById(R.id.rowTextView);
                textViewPhoneNo = (TextView) convertView.findViewById(R.id.rowTextViewPhoneNo);
                checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
                convertView.setTag(new SelectViewHolder(textView, textViewPhoneNo, checkBox));
                // Attached once per inflated row; it reads the contact from the checkbox tag
                // rather than capturing one, which keeps it correct after recycling.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Contact contact = (Contact) cb.getTag();
                        contact.isChecked = cb.isChecked();
                    }
                });

                if (typefaceMedium != null) {
                    textView.setTypeface(typefaceMedium);
                    textViewPhoneNo.setTypeface(typefaceMedium);
                }
            } else {
                SelectViewHolder viewHolder = (SelectViewHolder) convertView.getTag();
                checkBox = viewHolder.getCheckBox();
                textView = viewHolder.getTextView();
                textViewPhoneNo = viewHolder.getPhoneNoTextView();
            }
            checkBox.setTag(contact);
            checkBox.setChecked(contact.isChecked);
            textView.setText(contact.contactName);
            textViewPhoneNo.setText(contact.phoneNumber);
            return convertView;
        }

        /**
         * Empty text restores every contact from the snapshot; otherwise it keeps contacts whose
         * name contains the text, ignoring case in the default locale. Matches keep their original
         * order.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            contacts.clear();
            if (charText.length() == 0) {
                contacts.addAll(arraylist);
            } else {
                for (Contact contact : arraylist) {
                    if (contact.contactName.toLowerCase(Locale.getDefault()).contains(charText)) {
                        contacts.add(contact);
                    }
                }
            }
            notifyDataSetChanged();
        }

    }


    /**
     * Caches a row's three views so recycled rows skip findViewById.
     */
    private class SelectViewHolder {

        private CheckBox checkBox;
        private TextView textView;
        private TextView textViewPhoneNo;

        public SelectViewHolder() {
        }

        public SelectViewHolder(TextView textView, TextView textViewPhoneNo, CheckBox checkBox) {
            this.checkBox = checkBox;
            this.textView = textView;
            this.textViewPhoneNo = textViewPhoneNo;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public TextView getPhoneNoTextView() {
            return textViewPhoneNo;
        }

        public void setPhoneNoTextView(TextView textView) {
            this.textViewPhoneNo = textView;
        }

    }

    /**
     * Clearing first empties the previous list object, which is then replaced by the member
     * contact ids for groupId.
     */
    public void getGroupMemberContactId(String groupId) {
        checked.clear();
        GroupMemberDbAdapter mGMemberDbAdapter = new GroupMemberDbAdapter(fragmentActivityContext.getApplicationContext());

        checked = mGMemberDbAdapter.getGroupMemberContactIdList(groupId);

    }

    public void bindGroupList(ListView listView) {


        // Groups are loaded once per dialog, using the user id and stored phone number;
        // groupNameList is filled in the same order as mGroupList.
        if (mGroupList.size() == 0) {

            GroupDbAdapter mGroupDbAdapter = new GroupDbAdapter(fragmentActivityContext.getApplicationContext());
            String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
            String admin = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
            mGroupList = mGroupDbAdapter.getGroups(userId, admin);
            groupNameList = new String[mGroupList.size()];
            for (int i = 0; i < mGroupList.size(); i++) {
                Group group = mGroupList.get(i);
                String name = group.grpName;
                groupNameList[i] = name;
                Log.e(TAG, "group name: " + group.grpName);
            }

        }

        // A new adapter is built on every bind, and the remembered row is highlighted again if one
        // was chosen.
        mGroupListAdapter = new GroupListAdapter(fragmentActivityContext, mGroupList, true);
        listView.setAdapter(mGroupListAdapter);
        if (mSelectedItem != -1) {
            mGroupListAdapter.selectPosition(mSelectedItem);
        }

    }

    public void sendMessage(String currentUserId, List<String> otherUserId, String title, String message, boolean isLast, String alertId) {


        // An empty message shows a toast instead of sending; the progress dialog is only shown on
        // the non-empty path.
        if (message.length() > 0) {

            // The progress dialog stays up until success sync confirms, or until a failure, error
            // or offline path dismisses it.
            CustomProgressDialog.show(getContext(), "", "", true);

            // Joins the two labels, e.g. "dd-MM-yyyy hh:mm PM", and Utils.formatselectedDate
            // converts that into the schedule value.
            final String dateTime = edtSetDateLabel.getText().toString() + " " + edtSetTimeLabel.getText().toString();

            // The same converted value fills both scheduleDate and scheduleInterval.
            final String gmtTimeStamp = Utils.formatselectedDate(dateTime);

            final String phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);

            AlertMessage alertMessage = new AlertMessage();

            alertMessage.alertID = alertId;
            alertMessage.alertTitle = title;
            alertMessage.alertMessage = message;
            // fromPh carries the user's object id, while phoneNumber carries the stored phone
            // number.
            alertMessage.fromPh = currentUserId;
            alertMessage.phoneNumber = phoneNo;
            alertMessage.scheduleDate = gmtTimeStamp;
            alertMessage.scheduleInterval = gmtTimeStamp + "";

            final String pUrl = "https://server.example:9899/createAlert";
            Log.d("###URL", pUrl);

            // JsonManager builds the request body from the alert and the recipient id list (user
            // ids or group ids).
            final JSONObject alert = JsonManager.createAlertRequest(alertMessage, otherUserId);

            Log.d("###Req", "Req: " + alert.toString());

            JsonObjectRequest alertReq =
                    new JsonObjectRequest(Request.Method.POST,
                            pUrl,
                            alert,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    ServerResult serverResult = JsonManager.parseAlertResponse(response);

                                    Log.d("###Resp", response.toString());

                                    // Success shows the server message, schedules the local alarm
                                    // if the music-alarm preference is on, then syncs alerts; the
                                    // progress dialog closes and the screen navigates back only
                                    // when the sync calls onClickOk.
                                    if (serverResult.status) {


                                        Toast.makeText(getActivity(), "" + serverResult.message, Toast.LENGTH_SHORT).show();

                                        if (AppSharedPreference.getBooleanSharedPreference("CHECKBOX_MUSIC_ALARM")) {
                                            scheduleTime(alertId, title, message, gmtTimeStamp, phoneNo);
                                        }

                                        //now sync data
                                        AutoSyncAlert autoSyncAlert = new AutoSyncAlert(getContext(), new ConfirmationListener() {

                                            @Override
                                            public void onClickOk() {

                                                CustomProgressDialog.dismissMe();

                                                getActivity().onBackPressed();
                                                Log.d("###", "createAlert: Done");
                                            }

                                        });
                                        autoSyncAlert.syncNow();

                                    } else {

                                        // A refused request closes the progress dialog and enables
                                        // the done icon so the user can retry.
                                        CustomProgressDialog.dismissMe();
                                        tvDone.setEnabled(true);

                                        // The toast joins the result message and the error text
                                        // with no separator.
                                        Toast.makeText(getActivity(), serverResult.message + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();

                                        int errCode = serverResult.error.code;
                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Network or HTTP errors from Volley take this path.
                            CustomProgressDialog.dismissMe();
                            tvDone.setEnabled(true);

                            Toast.makeText(getActivity(), getString(R.string.failed_load_url) + " createAlert", Toast.LENGTH_SHORT).show();
                        }
                    });

            // Connectivity is checked again just before queueing, since the done handler's check
            // may be stale.
            if (Utility.isOnline(getActivity())) {
                VolleyManager.requestQueue(getActivity()).add(alertReq);
            } else {

                CustomProgressDialog.dismissMe();
                tvDone.setEnabled(true);

                Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        } else {

            CustomProgressDialog.dismissMe();

            Toast.makeText(getActivity(), "Enter message for alert", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the date label by fixed offsets, so it relies on the padded dd-MM-yyyy form from
     * setDateText, and takes the hour and minute from the first five characters of the 24-hour
     * string.
     */
    public void scheduleTime(String alertId, String title, String message, String dateTime, String fromPhoneNo) {
        Intent startServiceIntent;
        int day = Integer.parseInt(edtSetDateLabel.getText().toString().substring(0, 2));
        int month = Integer.parseInt(edtSetDateLabel.getText().toString().substring(3, 5));
        int year = Integer.parseInt(edtSetDateLabel.getText().toString().substring(6, 10));
        // Converts the "hh:mm AM/PM" label; the substrings below assume the result starts with a
        // padded "HH:mm".
        String time24hour = Utils.convertTo24Hour(edtSetTimeLabel.getText().toString());
        int hrs = Integer.parseInt(time24hour.substring(0, 2));
        int minute = Integer.parseInt(time24hour.substring(3, 5));
        // Request code from the current time in whole seconds, cast to int; two reminders
        // scheduled within the same second share it.
        int code = (int) (System.currentTimeMillis() / 1000L);
        startServiceIntent = new Intent(fragmentActivityContext.getApplicationContext(), ScheduleReminderService.class);
        startServiceIntent.putExtra("year", year);
        // Month is passed zero-based to match Calendar, e.g. a "03" label becomes 2.
        startServiceIntent.putExtra("month", month - 1);
        startServiceIntent.putExtra("day", day);
        startServiceIntent.putExtra("hrs", hrs);
        startServiceIntent.putExtra("mins", minute);
        startServiceIntent.putExtra("alertId", alertId);
        startServiceIntent.putExtra("title", title);
        startServiceIntent.putExtra("message", message);
        startServiceIntent.putExtra("code", code);

        String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        c.set(Calendar.HOUR_OF_DAY, hrs);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        Utils.getLongFromTZ(dateTime);
        long reminderLatitude= (long) AppVariables.selected_reminder_latitude;
        long reminderLongitude=(long) AppVariables.selected_reminder_longitude;
        String reminderLocationAddr=AppVariables.selected_address;


        new AlertHistoryBean(0,code, alertId, fromPhoneNo, "", title, message,dateTime, true, false, -1,
                2, userId,reminderLatitude,reminderLongitude,reminderLocationAddr,"");



        // all set to schedule reminder
        fragmentActivityContext.startService(startServiceIntent);

    }

    public void showDateDialog() {
        // The picker allows dates from today up to the same day in 2050 and opens on the currently
        // chosen date.
        Calendar maxCal = (Calendar) cal.clone();
        maxCal.set(Calendar.YEAR, 2050);
        DatePickerDialog datePickerDialog = new DatePickerDialogWithMaxMinRange(fragmentActivityContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Only year, month and day change; cal keeps its hour and minute.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                setDateText();
            }
        }, Calendar.getInstance(), maxCal, cal);
        datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        datePickerDialog.show();
    }

    /**
     * Formats a 24-hour time as padded 12-hour text: (0,5) gives "12:05 AM", (12,0) "12:00 PM",
     * (13,7) "01:07 PM".
     */
    private String getTimeString(int hr, int min) {
        String am_pm = "AM";
        if (hr >= 0 && hr < 12) {
            am_pm = "AM";
        } else {
            am_pm = "PM";
        }
        if (hr == 0) {
            hr = 12;

        }
        if (hr > 12) {

            hr = hr - 12;
        }
        return String.format("%02d:%02d %s", hr, min, am_pm);
    }


}
