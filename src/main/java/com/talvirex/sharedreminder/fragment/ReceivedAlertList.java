/*
 * Lists received reminders for the user whose object id is stored in AppSharedPreference. The list
 * comes either from the "ALERTS_BEAN" argument or from AlertHistoryDbAdapter, queried with the
 * time from Utils.getDateinTZ. getAlertList builds the list and its adapter and must run before
 * updateListView. A swipe refresh or an "INTENT_NOTIFY_ALERT" local broadcast calls
 * updateListView, which queries again and swaps the adapter's items. The location button toggles
 * between this list and alerts near the current GPS position. An empty list replaces the ListView
 * with an empty-state layout, and the header buttons open CreateAlertFragment or pop the back
 * stack.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.adapter.AlertHistoryListAdapter;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.constants.Fonts;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.service.GPSTracker;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ReceivedAlertList extends Fragment {
    public String TAG = "###" + ReceivedAlertList.class.getName();

    ImageButton imgBtnBack;
    ImageButton imgBtnTitleIcon;
    ImageButton imgBtnRight;
    TextView tvTitle;
    ImageButton imgBtnHelp;
    ListView listViewAlerts;
    LinearLayout layoutEmptyList;
    ImageButton imgBtnCreateNew;
    TextView txtViewEmpty;

    ImageButton imgBtnLocation;

    SwipeRefreshLayout swipeRefreshLayout;

    String currentUserId;
    MainActivity fragmentActivityContext;
    /**
     * Overwritten in onCreateView by the "notificationType" argument, which reads as 0 when that
     * key is absent.
     */
    int notificationType = -1;
    private boolean isFromNotification;
    private AlertHistoryListAdapter alertHistoryListAdapter;
    /**
     * Null until loaded and kept across resumes, so getAlertList queries the database only when it
     * is null or empty.
     */
    List<AlertHistoryBean> mAlertList;
    private List<AlertHistoryBean> mLocAlertList;
    private AlertHistoryDbAdapter mAlertDbAdapter;
    private String currentDateTime;
    boolean visibleHelpScreen = false;
    private boolean isResume = false;
    /**
     * True while the ListView shows mLocAlertList rather than mAlertList; the location button
     * flips it, and updateListView uses it to choose which list to swap in.
     */
    private boolean isLocAlertsShown;
    /**
     * Position of the last nearby query, reused by updateListView when it refreshes the nearby
     * alerts.
     */
    private LatLng latLng;
    private Menu mMenu;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateListView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_received_alert, container, false);
        fragmentActivityContext = (MainActivity) getActivity();
        currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        mAlertList = null;
        prepareUI(rootView);
        // getArguments() must be non-null here; only the parcelable read below is guarded against
        // a null.
        notificationType = getArguments().getInt("notificationType");
        isFromNotification = getArguments().getBoolean(Constants.IS_FROM_NOTIFICATION);
        try {
            // A list supplied by the caller is shown as given and marks the screen as opened from
            // a notification, whatever the boolean argument held.
            mAlertList = getArguments().getParcelableArrayList("ALERTS_BEAN");
        } catch (NullPointerException e) {
        }
        if(mAlertList != null){
            isFromNotification = true;
        }
        // Clears the shared contact, group and address selections, so a reminder created from this
        // screen starts with none chosen.
        AppVariables.contactList = new ArrayList<>();
        AppVariables.groupList = new ArrayList<>();
        AppVariables.selected_address = new String();
        getAlertList();
        isResume = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs after onCreateView's own call, so a first show builds the adapter twice.
        // Because mAlertList is kept, a resume reloads from the database only when the list is
        // empty.
        getAlertList();
    }

    public void prepareUI(View rootView) {
        // Registered on each view creation and unregistered in onDestroyView. Every
        // "INTENT_NOTIFY_ALERT" local broadcast reloads the list.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(receiver, new IntentFilter("INTENT_NOTIFY_ALERT"));
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        imgBtnTitleIcon = (ImageButton) rootView.findViewById(R.id.imgBtnTitleIcon);
        imgBtnRight = (ImageButton) rootView.findViewById(R.id.imgBtnRight);
        imgBtnHelp = (ImageButton) rootView.findViewById(R.id.imgBtnHelp);
        imgBtnLocation = (ImageButton) rootView.findViewById(R.id.ib_location);
        imgBtnLocation.setVisibility(View.VISIBLE);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        imgBtnRight.setImageResource(R.drawable.ic_add_group);
        tvTitle.setText("Reminders");
        listViewAlerts = (ListView) rootView.findViewById(R.id.lvSentAlertList);
        layoutEmptyList = (LinearLayout) rootView.findViewById(R.id.layoutEmptyList);
        txtViewEmpty = (TextView) rootView.findViewById(R.id.txtViewEmpty);
        imgBtnCreateNew = (ImageButton) rootView.findViewById(R.id.imgBtnCreateNew);
        imgBtnTitleIcon.setVisibility(View.GONE);
        String informationText = getString(R.string.you_have_no_group);
        // The string resource holds HTML markup, which Html.fromHtml renders as styled text.
        txtViewEmpty.setText(Html.fromHtml(informationText));

        ViewPressEffectHelper.attach(imgBtnBack);
        ViewPressEffectHelper.attach(imgBtnRight);

        imgBtnCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callCreateAlertFragment();
            }
        });

        imgBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callCreateAlertFragment();
            }
        });

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fragmentActivityContext.popFragmentFromStack();
            }
        });
        imgBtnHelp.setVisibility(View.GONE);

        imgBtnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                // The first press shows the nearby alerts; the next press, once an adapter exists,
                // restores the full list with a fresh adapter.
                if (gpsTracker != null && !isLocAlertsShown) {
                    imgBtnLocation.setImageResource(R.drawable.ic_gps);
                    latLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    AlertHistoryDbAdapter alertHistoryDbAdapter = new AlertHistoryDbAdapter(getContext());
                    // A latitude or longitude of exactly 0 counts as no fix: the location settings
                    // prompt opens and the full list stays in the ListView.
                    if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                        // Nearby alerts are queried at the current time, not at the stored
                        // currentDateTime.
                        mLocAlertList = alertHistoryDbAdapter.getNearByAlerts(latLng, Utils.getDateinTZ());
                        alertHistoryListAdapter = new AlertHistoryListAdapter(getActivity(), ReceivedAlertList.this,
                                mLocAlertList);
                        listViewAlerts.setAdapter(alertHistoryListAdapter);
                        isLocAlertsShown = true;
                    } else {
                        gpsTracker.showSettingsAlert();
                    }
                } else if (gpsTracker != null && alertHistoryListAdapter != null) {
                    imgBtnLocation.setImageResource(R.drawable.ic_gps_off);
                    alertHistoryListAdapter = new AlertHistoryListAdapter(getActivity(), ReceivedAlertList.this,
                            mAlertList);
                    listViewAlerts.setAdapter(alertHistoryListAdapter);
                    isLocAlertsShown = false;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // updateListView runs synchronously, so the refresh spinner is stopped right after
                // it returns.
                updateListView();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        setFonts();
    }

    public void setFonts() {
        Utils.setFont(getActivity(), tvTitle, Fonts.TITILLIUM_REGULAR);
        Utils.setFont(getActivity(), txtViewEmpty, Fonts.TITILLIUM_REGULAR);
    }

    @Override
    public void onDestroyView() {
        // Ends the registration made in prepareUI, so broadcasts no longer reach the list once its
        // views are destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public void callCreateAlertFragment() {
        // Opens CreateAlertFragment in R.id.menu_frame under the tag "CreateAlertFragment2", with
        // no arguments.
        fragmentActivityContext
                .addFragment(R.id.menu_frame, CreateAlertFragment.class
                        .getName(), "CreateAlertFragment2", null);
    }

    public void visibleMainLayer() {
        // Needs a non-null mAlertList, and decides by the full list's size even while the nearby
        // alerts are displayed.
        if (mAlertList.size() == 0) {
            listViewAlerts.setVisibility(View.GONE);
            layoutEmptyList.setVisibility(View.VISIBLE);
        } else {
            listViewAlerts.setVisibility(View.VISIBLE);
            layoutEmptyList.setVisibility(View.GONE);
        }
    }

    public void getAlertList() {
        // Captured here and stored; updateListView reuses this same time for its queries.
        currentDateTime = Utils.getDateinTZ();
        try {
            mAlertDbAdapter = new AlertHistoryDbAdapter(getActivity().getApplicationContext());
            // A list from the arguments or from an earlier load is kept as it is, and no database
            // query runs for it.
            if (mAlertList == null) {
                mAlertList = new ArrayList<>();
                mAlertList = mAlertDbAdapter.getAlertHistoryList(currentUserId,
                        currentDateTime);
            }

            AppSharedPreference.getBooleanSharedPreference(AppSharedPreference.IS_FIRST_TIME_ALERT_LIST);

            // The adapter wraps mAlertList as it stands before the query in the else branch below.
            alertHistoryListAdapter = new AlertHistoryListAdapter(getActivity(),
                    this, mAlertList);
            if (mAlertList != null && mAlertList.size() > 0) {
                visibleMainLayer();
                listViewAlerts.setAdapter(alertHistoryListAdapter);
            } else {
                mAlertList = new ArrayList<>();
                mAlertList = mAlertDbAdapter.getAlertHistoryList(currentUserId, currentDateTime);
                listViewAlerts.setAdapter(alertHistoryListAdapter);
            }

        } catch (Exception e) {
            Log.e("###SQL", "" + e.getMessage());
        }
        // A null or empty result shows the empty-state layout and also hides the help button.
        if (mAlertList == null || mAlertList.size() == 0) {
            hideMainLayer();
        }
    }

    public void hideMainLayer() {
        imgBtnHelp.setVisibility(View.GONE);
        listViewAlerts.setVisibility(View.GONE);
        layoutEmptyList.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a help overlay in a dialog with no title and a transparent background. A touch on its
     * layout dismisses it and restores either the list or the empty state.
     */
    public void showCreateAlertLayer() {
        final Dialog dialog = new Dialog(fragmentActivityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_create_alert_layer);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        LinearLayout layoutAlertListLayer = (LinearLayout) dialog.findViewById(R.id.layoutAlertListLayer);
        visibleHelpScreen = true;

        layoutAlertListLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dialog.dismiss();
                visibleHelpScreen = false;
                visibleMainLayer();
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Relies on getAlertList having run first to set mAlertDbAdapter, alertHistoryListAdapter and
     * currentDateTime. The query uses the time captured then, not the current time. While the
     * nearby alerts are shown, the list shown is the nearby alerts, queried again.
     */
    public void updateListView() {
        mAlertList = new ArrayList<>();
        mAlertList = mAlertDbAdapter.getAlertHistoryList(currentUserId,
                currentDateTime);
        // Nearby alerts are queried again at the stored latLng, not at a fresh GPS position.
        if (isLocAlertsShown)
            mLocAlertList = mAlertDbAdapter.getNearByAlerts(latLng, currentDateTime);
        if (mAlertList != null) {
            // Swaps items into the existing adapter instead of building a new one; a null result
            // from the full query leaves the adapter unchanged.
            alertHistoryListAdapter.swapItems(isLocAlertsShown ? mLocAlertList : mAlertList);
        }
        visibleMainLayer();
    }
}
