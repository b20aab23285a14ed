/*
 * Shows the current user's groups as a checkable list and marks as checked any group already in
 * AppVariables.groupList. The groups are loaded through GroupDbAdapter, using the object id and
 * phone number kept in AppSharedPreference. Typing in the search box filters the list through the
 * adapter's filter. Dragging the list until its last row is visible calls the host activity's
 * onClickOk. On each resume after the first, the groups are reloaded, keeping the rows checked
 * before and checking the group whose id was stored under "INTENT_CREATE_GROUP".
 */
package com.talvirex.sharedreminder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.adapter.GroupsAdapter;
import com.talvirex.sharedreminder.db.GroupDbAdapter;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.model.AppVariables;
import com.talvirex.sharedreminder.model.Group;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import java.util.ArrayList;
import java.util.List;

public class GroupsSelectionFragment extends Fragment {

    private ListView groups_listview;
    private List<Group> mGroupList = new ArrayList<Group>();
    private GroupDbAdapter groupDbAdapter;
    GroupsAdapter adapter;
    EditText edt_search_group;
    ConfirmationListener confirmationListener;
    /**
     * Once set by onResume it stays true, so setData keeps mGroupList as onResume built it instead
     * of querying the database, and adds no second search watcher.
     */
    boolean isFromResume = false;
    /**
     * False for the first onResume, which follows onCreateView where setData has just loaded the
     * list; every onResume sets it true at its end.
     */
    private boolean allowResume = false;

    private String userId, phoneNo;
    private boolean userScrolled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_groups_selection, container, false);
        initView(v);
        return v;
    }

    private void initView(View view) {
        // The host activity must implement ConfirmationListener, or this cast throws
        // ClassCastException.
        confirmationListener = (ConfirmationListener) getActivity();
        groups_listview = (ListView) view.findViewById(R.id.groups_listview);
        edt_search_group = (EditText) view.findViewById(R.id.edt_groups_search);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (allowResume) {
            String createdGroupId = AppSharedPreference.getStringSharedPreference("INTENT_CREATE_GROUP");
            // A userId or phoneNo read as null from the preferences skips the reload and leaves
            // the current list in place.
            if (groupDbAdapter != null && userId != null && phoneNo != null) {
                List<Group> newGroupsList = groupDbAdapter.getGroups(userId, phoneNo);
                for (int j = 0; j < newGroupsList.size(); j++) {
                    Group group = newGroupsList.get(j);
                    // The group whose id was stored under "INTENT_CREATE_GROUP" comes back
                    // checked.
                    if (group.getGroupId().equals(createdGroupId)) {
                        group.setChecked(true);
                        newGroupsList.set(j, group);
                    }
                    // Checks from the previous list carry over by group id, so a group checked
                    // before the reload stays checked; groups the query no longer returns drop out
                    // with their checks.
                    for (Group old : mGroupList) {
                        if (old.isChecked && old.getGroupId().equals(group.getGroupId())) {
                            group.setChecked(true);
                        }
                    }
                }
                // Cleared so the same stored id does not check its group again on a later resume.
                AppSharedPreference.setStringSharedPreference("INTENT_CREATE_GROUP", "");
                mGroupList = newGroupsList;
                // Makes setData reuse the list built here rather than replace it with a fresh,
                // unchecked query result.
                isFromResume = true;
                setData();
            }
        }
        allowResume = true;
    }

    private void setData() {
        groupDbAdapter = new GroupDbAdapter(getContext());
        userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
        phoneNo = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO);
        if (!isFromResume) {
            mGroupList = groupDbAdapter.getGroups(userId, phoneNo);
            if (AppVariables.groupList != null)
                preSelectGroupsList();
        }
        // A new adapter over mGroupList replaces any earlier one, so the rows show the checks set
        // by onResume or preSelectGroupsList.
        adapter = new GroupsAdapter(getActivity(), mGroupList);
        groups_listview.setAdapter(adapter);
        userScrolled = false;

        /* For search function */
        // Added on the first load only: the watcher filters whichever adapter is current.
        if (!isFromResume)
        edt_search_group.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is filtered after every edit; typing "wo" filters on "w"
                // and then on "wo".
                adapter.getFilter().filter(s.toString());
            }
        });
        groups_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll also fires on layout, for example after setAdapter. Without the drag
                // flag, a list short enough to show its last row would confirm at once. The flag
                // is cleared once used and when the list is reloaded, so a drag confirms once.
                if (userScrolled
                        && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    confirmationListener.onClickOk();
                    userScrolled = false;
                }
            }
        });
        groups_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view == groups_listview) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        userScrolled = true;
                    }
                }
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // handles taps; ACTION_MOVE only records that a drag happened.
                return false;
            }
        });
    }

    /**
     * For each group in AppVariables.groupList, marks the rows of mGroupList with the same groupId
     * as checked. Selections with no matching row are ignored, and checks already set are never
     * cleared. Requires AppVariables.groupList to be non-null, which setData checks before
     * calling.
     */
    private void preSelectGroupsList() {
        List<Group> mSelectedGroups = AppVariables.groupList;
        for (int i = 0; i < mSelectedGroups.size(); i++) {
            for (int j = 0; j < mGroupList.size(); j++) {
                if (mSelectedGroups.get(i).groupId.equals(mGroupList.get(j).groupId)) {
                    Group group = mGroupList.get(j);
                    group.isChecked = true;
                    mGroupList.set(j, group);
                }
            }
        }
    }
}
