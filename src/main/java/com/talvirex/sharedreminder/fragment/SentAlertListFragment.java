/*
 * Inflates the sent-alert layout and finds its ListView. It runs the alert history query for the
 * stored user id at the current time when the view is created and again on each resume. The
 * query's result is not assigned to anything, and no adapter is set on the list.
 */
package com.talvirex.sharedreminder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utils;

public class SentAlertListFragment extends Fragment {
    public String TAG = SentAlertListFragment.class.getName();

    ListView lvSentAlertList;

    String currentUserId;
    MainActivity fragmentActivityContext;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sent_alert,
                container, false);
        fragmentActivityContext = (MainActivity) getActivity();
        currentUserId = AppSharedPreference
                .getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        prepareUI(rootView);
        getAlertList();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Follows onCreateView's call, so the first show runs the query twice.
        getAlertList();
    }

    public void prepareUI(View rootView) {
        lvSentAlertList = (ListView) rootView.findViewById(R.id.lvSentAlertList);
    }

    public void getAlertList() {
        // The time string comes from Utils.getDateinTZ and is taken anew on every call.
        String currentDateTime = Utils.getDateinTZ();
        AlertHistoryDbAdapter mAlertDbAdapter = new AlertHistoryDbAdapter(getActivity().getApplicationContext());
        mAlertDbAdapter.getAlertHistoryList(currentUserId, currentDateTime);
    }
}
