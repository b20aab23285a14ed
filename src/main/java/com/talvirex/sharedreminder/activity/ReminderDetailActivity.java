/*
 * Shows one received reminder loaded from the local alert history table. onCreate looks up the
 * views, then, when the intent carries "alertId" and a user id is stored, loads the alert for that
 * pair and fills in sender, title, description, location, date and time. When opened with
 * IS_FROM_NOTIFICATION true, the alert is also marked as read, whether or not a user id is stored.
 * The soft keyboard is kept hidden.
 */
package com.talvirex.sharedreminder.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.ExceptionHandler;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;

/**
 * ReminderDetailActivity<br>
 * <p/>
 * This class shows the details of a received reminder: sender, title,
 * description, location, date and time.
 */
public class ReminderDetailActivity extends BaseActivity {

    /**
     * Alert loaded by getAlarmDetail. It is null when no row matches, and then setReminderDetail
     * fills nothing.
     */
    AlertHistoryBean mAlertHistoryBean;
    private AlertHistoryDbAdapter mAlertHistoryDbAdapter;
    String alertId;
    EditText edtLocation;
    TextView tvTitleHeader;
    String userId;
    EditText etFrom;
    EditText etTitle;
    EditText etDescription;
    EditText tvAlertTime, tvDate, tvTime, tvLocation;
    ToggleButton toggleBtnAcceptReject;
    ImageButton imgBtnBack, imgBtnTitleIcon, imgBtnRight;
    boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // The adapter is created before the view work, since both the detail lookup and
        // markAlertAsRead use it.
        mAlertHistoryDbAdapter = new AlertHistoryDbAdapter(getApplicationContext());
        setContentView(R.layout.activity_reminder_detail);
        // Must run before setReminderDetail, which writes into the views that prepareUI looks up.
        prepareUI();
        userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        if (getIntent().hasExtra("alertId")) {
            alertId = getIntent().getExtras().getString("alertId");
            if (alertId != null && userId != null) {
                setReminderDetail();
            }
            /**Mark alert as read , if the activity is opened from notification**/
            if (getIntent().hasExtra(Constants.IS_FROM_NOTIFICATION) && getIntent().getBooleanExtra(Constants.IS_FROM_NOTIFICATION, false)) {
                mAlertHistoryDbAdapter.markAlertAsRead(alertId);
            }
        }
        hideKeyboard();

    }

    /**
     * Looks up the header and form views, shows the fixed "Reminder Detail" title, hides the right
     * and title icons, and makes the back button finish the activity.
     */
    public void prepareUI() {
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        imgBtnTitleIcon = (ImageButton) findViewById(R.id.imgBtnTitleIcon);
        imgBtnRight = (ImageButton) findViewById(R.id.imgBtnRight);
        tvTitleHeader = (TextView) findViewById(R.id.tvTitle);
        imgBtnRight.setImageResource(R.drawable.ic_add_group);
        tvTitleHeader.setText("Reminder Detail");
        imgBtnRight.setVisibility(View.GONE);
        edtLocation = (EditText) findViewById(R.id.edtLocation);
        etFrom = (EditText) findViewById(R.id.edtFrom);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etDescription = (EditText) findViewById(R.id.edtDesc);
        tvDate = (EditText) findViewById(R.id.edtSetDateLabel);
        tvTime = (EditText) findViewById(R.id.edtSetAlarmLabel);
        imgBtnTitleIcon.setVisibility(View.GONE);

        ViewPressEffectHelper.attach(imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtLocation.setSelected(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setFonts() {
        etFrom.setTypeface(getTypeface(3, getApplicationContext()));
        etTitle.setTypeface(getTypeface(3, getApplicationContext()));
        etDescription.setTypeface(getTypeface(3, getApplicationContext()));
        tvTitleHeader.setTypeface(getTypeface(4, getApplicationContext()), Typeface.BOLD);
        tvAlertTime.setTypeface(getTypeface(4, getApplicationContext()), Typeface.BOLD);
        tvDate.setTypeface(getTypeface(4, getApplicationContext()));
        tvTime.setTypeface(getTypeface(4, getApplicationContext()));
        tvLocation.setTypeface(getTypeface(4, getApplicationContext()), Typeface.BOLD);
    }

    /**
     * Fills the form from the loaded alert.
     */
    public void setReminderDetail() {
        getAlarmDetail();
        if (mAlertHistoryBean != null) {
            String phnNo = mAlertHistoryBean.getFromPhoneNo();
            String contactName = Utility.getContactName(phnNo);
            // When the phone number has no contact name and Utility.getContactName returns
            // "Unknown" in any letter case, the raw number is shown instead.
            if (contactName.equalsIgnoreCase("Unknown")) contactName = phnNo;
            etFrom.setText(contactName);
            etTitle.setText(mAlertHistoryBean.getTitle());
            etDescription.setText(mAlertHistoryBean.getMessage());
            mAlertHistoryBean.getTimeStamp();
            String alarmDate = mAlertHistoryBean.getAlarmDate();
            // The address is shown only when both coordinates are non-zero, so an alert with 0.0
            // on either axis shows no location.
            if (mAlertHistoryBean.getLongitude() != 0.0 && (mAlertHistoryBean.getLatitude() != 0.0)) {
                edtLocation.setText(mAlertHistoryBean.getAddress());
            }
            // Parses alarmDate from Constants.dateFormatTZ into a date string and a time string.
            // An exception leaves the field it reached, and any after it, unchanged.
            try {
                tvDate.setText("" + Utils.formatStringDateToString(alarmDate, Constants.dateFormatTZ, Constants.dateFormatDDMMYYYY));
                tvTime.setText("" + Utils.formatStringDateToString(alarmDate, Constants.dateFormatTZ, Constants.dateFormatHHmma));
            } catch (Exception e) {

            }
        }

    }


    public void getAlarmDetail() {
        // Looks up the alert by both alert id and user id, so an alert stored under another user
        // is not found.
        mAlertHistoryBean = mAlertHistoryDbAdapter.getAlertDetail(alertId, userId);

    }

    /**
     * Builds a new ContactDbAdapter on each call to resolve one contact id to a name.
     */
    public String getName(String contactId) {
        ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(getApplicationContext());
        return mContactDbAdapter.getNameFromContactId(contactId);
    }

    public void hideKeyboard() {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden when the window gains focus,
        // even though the detail fields are EditText views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
