/*
 * Shows groups as checkable rows and reports each change to a host context that implements
 * GroupContactInterface. The tick state lives on the Group objects themselves. The filtered list
 * holds the same objects as the full list, so a change made through a filtered row also shows in
 * groupList, which is what the host receives. The name filter runs through Android's Filter, which
 * builds the match list off the main thread and swaps it in on publish.
 */
package com.talvirex.sharedreminder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.interfaces.GroupContactInterface;
import com.talvirex.sharedreminder.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox list of groups with a name filter; each check change hands the whole list to
 * the host.
 */
public class GroupsAdapter extends BaseAdapter implements Filterable {

	List<Group> groupList;
	/**
	 * Starts as the same list object as groupList and becomes a separate list after the first
	 * filter pass; getView and both click handlers index into this list.
	 */
	List<Group> filteredGroupsList;
	private ItemFilter itemFilter = new ItemFilter();
	LayoutInflater inflater;
	GroupContactInterface groupContactInterface;
	Context context;

	public GroupsAdapter(Context context, List<Group> groupList) {
		this.groupList = groupList;
		inflater = LayoutInflater.from(context);
		this.filteredGroupsList = groupList;
		this.context = context;
		// The context must implement GroupContactInterface, or this cast throws
		// ClassCastException.
		groupContactInterface = (GroupContactInterface) context;

	}

	@Override
	public int getCount() {
		return filteredGroupsList == null ? 0 : filteredGroupsList.size();

	}

	@Override
	public Object getItem(int position) {
		return filteredGroupsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item_row, parent, false);
			holder = new viewHolder();
			holder.tv_contactname = (TextView) convertView.findViewById(R.id.tv_contactname);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_checkbox);
			holder.contact_layout = (LinearLayout) convertView.findViewById(R.id.contact_layout);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		holder.tv_contactname.setText(filteredGroupsList.get(position).grpName);
		// The listener is set before the setChecked calls below, so binding a row also fires it;
		// it then writes back the value the group already holds and calls setGroupsData again.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Group group = filteredGroupsList.get(position);
				if (isChecked) {
					group.isChecked = true;
					filteredGroupsList.set(position, group);
					groupContactInterface.setGroupsData(groupList);

				} else {
					group.isChecked = false;
					filteredGroupsList.set(position, group);
					groupContactInterface.setGroupsData(groupList);

				}
			}
		});
		if (filteredGroupsList.get(position).isChecked)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
		final viewHolder viewHolder = holder;
		// A tap anywhere on the row flips the box; setChecked here also fires the listener above,
		// so the group is updated and the host is notified twice.
		holder.contact_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Group group = filteredGroupsList.get(position);
				if (viewHolder.checkBox.isChecked()) {
					viewHolder.checkBox.setChecked(false);
					group.isChecked = false;
					filteredGroupsList.set(position, group);
					groupContactInterface.setGroupsData(groupList);
				} else {
					viewHolder.checkBox.setChecked(true);
					group.isChecked = true;
					filteredGroupsList.set(position, group);
					groupContactInterface.setGroupsData(groupList);
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return itemFilter;
	}

	public class ItemFilter extends Filter {
		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {

			Filter.FilterResults results = new Filter.FilterResults();
			// Matching is a case-insensitive substring test against every group in groupList, so
			// an empty query keeps all groups; for example, "fam" keeps a group named "Family".
			String cons = constraint + "";
			List<Group> list = groupList;
			int count = groupList.size();
			List<Group> nlist = new ArrayList<Group>();
			Group group;
			for (int i = 0; i < count; i++) {
				group = list.get(i);
				if (group.grpName.toLowerCase().contains(cons.toLowerCase())) {
					nlist.add(group);
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			// This cast holds because performFiltering always stores a List<Group> in values.
			filteredGroupsList = (List<Group>) results.values;
			notifyDataSetChanged();
		}

	}

	public static class viewHolder {
		ImageView iv_contactPic;
		TextView tv_contactname;
		CheckBox checkBox;
		LinearLayout contact_layout;
	}
}
