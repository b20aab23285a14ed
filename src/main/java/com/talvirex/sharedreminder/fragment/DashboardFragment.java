/*
 * Dashboard screen with four menu tiles and a create-alert button, each of which asks the hosting
 * MainActivity to add another fragment into R.id.menu_frame. onCreateView reads the user id and
 * token from shared preferences, builds the UI through prepareUI and shows the active alert count.
 * Depending on the notificationType argument, it may then jump straight to the alert list or the
 * group list. The notificationType field is read from the arguments once and then passed on in the
 * bundles built by callAlertListFragment and callGroupListFragment. The interstitial-ad and
 * countdown-timer fields keep their state across the ad helpers and onPause.
 */
package com.talvirex.sharedreminder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.constants.Fonts;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class DashboardFragment extends Fragment {
    LinearLayout layoutGroups, layoutUserGuide, layoutAboutus;
    RelativeLayout layoutAlerts;
    String currentToken, currentUserId;
    private ImageView tvDone;
    MainActivity fragmentActivityContext;
    private ImageButton imgBtnBack;
    private TextView tvTitle;
    private ImageButton imgBtnAddNewGroup;
    private ImageView iv_create_alert;
    private ImageButton imgBtnDeleteGroup;
    private ImageButton imgBtnTitleIcon;
    private TextView tv_group, tv_alert, tv_guide, tv_aboutus;
    private InterstitialAd mInterstitialAd;
    private CountDownTimer mCountDownTimer;
    /**
     * -1 means no notification to route. In onCreateView only type 1 or types 2 to 5 trigger a
     * jump.
     */
    int notificationType = -1;
    public static final String TAG = "###DashboardFragment";

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the ad object with a listener that shows the ad as soon as a load completes. No load
     * is started here, so displayAd must be called again to request one.
     */
    private void initAd() {
        mInterstitialAd = new InterstitialAd(getActivity());
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        };
        mInterstitialAd.setAdListener(adListener);
    }

    /**
     * Stops the countdown if one was created, before the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        super.onPause();
    }

    /**
     * Three cases: a loaded ad is shown at once; with no ad object, the call only creates it;
     * otherwise a load starts and the listener from initAd shows it on arrival. So a fresh
     * fragment needs two calls, the first creating the object and the second loading it.
     */
    private void displayAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (mInterstitialAd == null) {
            initAd();
        } else {
            startAd();
        }
    }

    private void startAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds a five-second countdown that ticks once per second. Both callbacks are empty and
     * start() is not called here.
     */
    private void initTimer() {
        mCountDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The cast requires the host to be a MainActivity, because every navigation method calls
        // addFragment on this reference.
        fragmentActivityContext = (MainActivity) getActivity();

        currentUserId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        currentToken = AppSharedPreference.getStringSharedPreference("token");

        Log.d("###TokenObject", currentUserId);
        prepareUI(rootView);

        // getArguments() must not be null here. If the "notificationType" key is missing, getInt
        // returns 0, which matches no branch below and so acts like -1.
        notificationType = getArguments().getInt("notificationType");

        boolean isFirstTime = AppSharedPreference.getBooleanSharedPreference(AppSharedPreference.IS_FIRST_TIME);
        // Routing happens only when isFirstTime is false and Constants.FROM_SCREEN equals
        // FROM_SCREEN_MAIN_MENU: type 1 opens the alert list and types 2 to 5 open the group list.
        // For example, type 3 after first launch, coming from the main menu, opens the group list
        // with 3 in its bundle.
        if (!isFirstTime && notificationType != -1) {
            if (notificationType == 1) {
                if (Constants.FROM_SCREEN == Constants.FROM_SCREEN_MAIN_MENU)
                    callAlertListFragment();
            } else if (notificationType == 2 || notificationType == 3 || notificationType == 4 || notificationType == 5) {
                if (Constants.FROM_SCREEN == Constants.FROM_SCREEN_MAIN_MENU)
                    callGroupListFragment();
            }
        }

        return rootView;
    }

    /**
     * Finds the views, hides the header controls the dashboard does not use, sets the title and
     * fonts and wires the click handlers. It fills the alert count text last.
     */
    public void prepareUI(View rootView) {
        layoutGroups = (LinearLayout) rootView.findViewById(R.id.layoutGroups);
        layoutUserGuide = (LinearLayout) rootView.findViewById(R.id.layoutUserGuide);
        layoutAlerts = (RelativeLayout) rootView.findViewById(R.id.layoutAlerts);
        layoutAboutus = (LinearLayout) rootView.findViewById(R.id.layoutAboutus);
        iv_create_alert = (ImageView) rootView.findViewById(R.id.iv_create_alert);

        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        imgBtnBack.setVisibility(View.GONE);
        tvDone = (ImageView) rootView.findViewById(R.id.tvDone);
        tvDone.setVisibility(View.GONE);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.dashboard);
        imgBtnAddNewGroup = (ImageButton) rootView.findViewById(R.id.imgBtnAddNewGroup);
        imgBtnAddNewGroup.setVisibility(View.GONE);
        imgBtnDeleteGroup = (ImageButton) rootView.findViewById(R.id.imgBtnDeleteGroup);
        imgBtnDeleteGroup.setVisibility(View.GONE);
        imgBtnTitleIcon = (ImageButton) rootView.findViewById(R.id.imgBtnTitleIcon);
        imgBtnTitleIcon.setVisibility(View.GONE);
        tv_group = (TextView) rootView.findViewById(R.id.tv_group);
        tv_alert = (TextView) rootView.findViewById(R.id.tv_alert);
        tv_guide = (TextView) rootView.findViewById(R.id.tv_guide);
        tv_aboutus = (TextView) rootView.findViewById(R.id.tv_aboutus);
        setTitilliumLightFont();
        layoutGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callGroupListFragment();
            }
        });


        layoutAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callAlertListFragment();
            }
        });

        layoutAboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callAboutUs();

            }
        });


        layoutUserGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                callUserGuide();
            }
        });

        // Shows the stored phone number in a long toast. Returning false leaves the long press
        // unconsumed.
        layoutUserGuide.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(), AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO), Toast.LENGTH_LONG).show();
                return false;
            }
        });

        iv_create_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateAlertFragment();
            }
        });

        getRemindersCount();


    }


    /**
     * Writes the count from getAlertsCount followed by " Active Alerts", so a count of 3 shows "3
     * Active Alerts". It runs from prepareUI, so the number is read again whenever the dashboard
     * view is rebuilt.
     */
    private void getRemindersCount() {
        AlertHistoryDbAdapter alertHistoryDbAdapter = new AlertHistoryDbAdapter(getActivity());
        tv_alert.setText(alertHistoryDbAdapter.getAlertsCount() + " Active Alerts");
    }

    private void setTitilliumLightFont() {
        Utils.setFont(getActivity(), tv_group, Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getActivity(), tv_alert, Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getActivity(), tv_guide, Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getActivity(), tv_aboutus, Fonts.TITILLIUM_LIGHT);

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing LoginActivity in the task. The
     * host is finished as well, so back does not return to the dashboard.
     */
    public void goToLoginActivity() {
        Intent intent = new Intent(fragmentActivityContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        fragmentActivityContext.finish();
    }

    public void callGroupListFragment() {
        // An alert notification (type 1) is not passed on to the group list; it sends -1 instead.
        if (notificationType == 1)
            notificationType = -1;

        Bundle groupData = new Bundle();
        groupData.putInt("notificationType", notificationType);
        fragmentActivityContext.addFragment(R.id.menu_frame, GroupListFragment.class.getName(), "GroupListFragment", groupData);
    }

    /**
     * Opens CreateAlertFragment under the tag "CreateAlertFragment" with no arguments.
     * callCreateAlertFragment opens the same class under "CreateAlertFragment2", so the two
     * entries differ by tag.
     */
    public void showCreateAlertFragment() {
        fragmentActivityContext
                .addFragment(R.id.menu_frame,
                        CreateAlertFragment.class.getName(),
                        "CreateAlertFragment", null);
    }

    public void callAboutUs() {
        fragmentActivityContext.addFragment(R.id.menu_frame, AboutUsFragment.class.getName(), "AboutUsFragment", null);

    }

    public void callUserGuide() {
        fragmentActivityContext.addFragment(R.id.menu_frame, UserGuideFragment.class.getName(), "UserGuideFragment", null);
    }

    public void callCreateAlertFragment() {
        fragmentActivityContext
                .addFragment(R.id.menu_frame,
                        CreateAlertFragment.class.getName(),
                        "CreateAlertFragment2", null);

    }


    /**
     * Passes the current notificationType unchanged, including 1, so the alert list receives the
     * type that triggered it.
     */
    public void callAlertListFragment() {


        //create a bundle object
        Bundle alertData = new Bundle();
        alertData.putInt("notificationType", notificationType);
        //add fragment and put bundle data
        fragmentActivityContext
                .addFragment(R.id.menu_frame,
                        ReceivedAlertList.class.getName(),
                        "ReceivedAlertList", alertData);

    }
}
