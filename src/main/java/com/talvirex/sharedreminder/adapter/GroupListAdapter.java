/*
 * Lists groups by name, either as a single-choice picker with checkboxes or, without checkboxes,
 * with an admin marker on groups whose isAdmin is set. The selection lives in static fields of
 * CreateAlertFragment: selectedGroup holds the chosen group id and mSelectedItem its row. Both
 * getView and the checkbox listener write these fields, so the fragment reads the choice without a
 * callback. filter narrows the caller's list from a snapshot, and getGroupMemberContactId loads a
 * group's member ids into the fragment's checked list.
 */
package com.talvirex.sharedreminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.db.GroupMemberDbAdapter;
import com.talvirex.sharedreminder.fragment.CreateAlertFragment;
import com.talvirex.sharedreminder.model.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupListAdapter extends BaseAdapter {
	Activity mActivity;
	Context mContext;
	LayoutInflater inflater;
	/**
	 * One holder field for all rows; getView reassigns it on each call, so it refers to the row
	 * currently being bound.
	 */
	ViewHolder holder;
	List<Group> mGroupList;
	private ArrayList<Group> arraylist;
	boolean isCheckBoxRequired;
	/**
	 * Row position last chosen through selectPosition, or -1 when none.
	 */
	int mPosition = -1;
	Typeface typeface;

	public GroupListAdapter(Activity activity, List<Group> groupList,
	                        boolean checkBoxRequired) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		mGroupList = groupList;
		isCheckBoxRequired = checkBoxRequired;

		arraylist = new ArrayList<Group>();
		arraylist.addAll(mGroupList);
		String fontName = "GothaProMed.otf";
		typeface = Typeface.createFromAsset(
				mActivity.getAssets(), "fonts/" + fontName);

	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mGroupList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Refreshing after the change redraws every row, so rows other than the chosen position get
	 * unchecked.
	 */
	public void selectPosition(int position) {
		CreateAlertFragment.mSelectedItem = position;
		mPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are always inflated anew; convertView is not reused
		View vi = null;
		if (vi == null) {

			vi = inflater.inflate(R.layout.row_group_list_item, null);
			holder = new ViewHolder();
			holder.imgBtnDelete = (ImageButton) vi.findViewById(R.id.imgBtnDelete);
			holder.tvGroupName = (TextView) vi.findViewById(R.id.tvGroupName);
			holder.toggleBtnOnOff = (ToggleButton) vi
					.findViewById(R.id.toggleBtnOnOff);

			holder.tvGroupAdmin = (ImageView) vi.findViewById(R.id.tvGroupAdmin);
			holder.chkGroup = (CheckBox) vi.findViewById(R.id.chkGroup);
			vi.setTag(holder);
		}

		if (isCheckBoxRequired) {

			holder.tvGroupAdmin.setVisibility(View.GONE);
			holder.chkGroup.setVisibility(View.VISIBLE);

			// Only the row at mPosition escapes this reset, so ticking another row's box clears
			// the previous tick on the next redraw.
			if (mPosition != position) {
				holder.chkGroup.setChecked(false);
			}
		} else {
			holder.chkGroup.setVisibility(View.GONE);
			holder.chkGroup.setChecked(false);
			if (mGroupList.get(position).isAdmin) {
				holder.tvGroupAdmin.setVisibility(View.VISIBLE);
			} else {
				holder.tvGroupAdmin.setVisibility(View.GONE);
			}
		}

		// A group matching the stored selectedGroup is ticked in either mode, which restores the
		// choice when the list is rebuilt or filtered; groupId must be non-null here.
		if (mGroupList.get(position).groupId.equals(
				CreateAlertFragment.selectedGroup)) {
			CreateAlertFragment.mSelectedItem = position;
			holder.chkGroup.setChecked(true);
		}

		// The listener is set after the setChecked calls above, so those programmatic changes on
		// this freshly inflated box do not reach it.
		holder.chkGroup
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
					                             boolean isChecked) {
						if (isChecked) {
							selectPosition(position);
							String groupId = mGroupList.get(position).groupId;
							CreateAlertFragment.selectedGroup = groupId;
							CreateAlertFragment.mSelectedItem = position;

						} else {
							// Clearing the box resets mPosition to -1 but leaves selectedGroup
							// unchanged.
							selectPosition(-1);
							buttonView.setChecked(false);
						}

					}
				});

		holder.tvGroupName.setText(mGroupList.get(position).grpName);
		holder.tvGroupName.setTypeface(typeface);

		return vi;
	}

	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		mGroupList.clear();
		if (charText.length() == 0) {
			mGroupList.addAll(arraylist);
		} else {
			for (Group group : arraylist) {
				if (group.grpName.toLowerCase(Locale.getDefault()).contains(charText)) {
					mGroupList.add(group);
				}
			}
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tvGroupName;
		ImageButton imgBtnDelete;
		ToggleButton toggleBtnOnOff;
		ImageView tvGroupAdmin;
		CheckBox chkGroup;
	}

	/**
	 * Replaces CreateAlertFragment.checked with the member contact ids stored for the group and
	 * returns their count; for example, it returns 3 for a group with three stored members.
	 */
	public int getGroupMemberContactId(String groupId_) {
		CreateAlertFragment.checked.clear();
		GroupMemberDbAdapter mGMemberDbAdapter = new GroupMemberDbAdapter(
				mContext);
		CreateAlertFragment.checked = mGMemberDbAdapter
				.getGroupMemberContactIdList(groupId_);
		return CreateAlertFragment.checked.size();
	}

}
