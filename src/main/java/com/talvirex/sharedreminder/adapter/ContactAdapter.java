/*
 * Shows the contacts chosen for a group, in the row layout passed in. The delete button is visible
 * only in edit mode. Pressing it removes the contact from the shared items list and blanks the
 * entries in the fragment's checked list that contain the contact's object_id.
 */
package com.talvirex.sharedreminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.fragment.CreateGroupFragment;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> {
	Typeface typeface;
	private Activity activity;
	private List<Contact> items;
	private int row;
	private Contact contact;
	private boolean isEdit = false;
	private CreateGroupFragment fragment;

	public ContactAdapter(CreateGroupFragment fragment, Activity act, int row, List<Contact> items, boolean isEdit) {
		// The same items list is passed to ArrayAdapter, so removals below change the adapter's
		// own data as well.
		super(act, row, items);
		this.activity = act;
		this.row = row;
		this.items = items;
		this.isEdit = isEdit;
		this.fragment = fragment;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);

			holder = new ViewHolder();

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (isEdit)
			view.findViewById(R.id.imgBtnDelete).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.imgBtnDelete).setVisibility(View.GONE);
		// A position past the end of the list returns the row with only the delete button's
		// visibility updated.
		if (items == null || position + 1 > items.size()) {
			return view;
		}

		contact = items.get(position);

		// The views are looked up again on every bind, so the holder does not save any lookups.
		holder.tvname = (TextView) view.findViewById(R.id.tvname);
		holder.tvPhoneNo = (TextView) view.findViewById(R.id.tvphone);
		holder.delete = (ImageButton) view.findViewById(R.id.imgBtnDelete);

		// A blank name or number shows blank, not the text from whatever contact this recycled row
		// showed before.
		if (holder.tvname != null) {
			holder.tvname.setText(contact.contactName);
		}
		if (holder.tvPhoneNo != null) {
			 holder.tvPhoneNo.setText(contact.phoneNumber);
		}

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear the removed contact from the fragment's checked ids
				for (int i = 0; i < fragment.checked.size(); i++) {
					// contains is a substring test, so any checked id that contains object_id is
					// blanked too. Entries are set to "" rather than removed, so the positions of
					// the other checked entries do not change.
					if (fragment.checked.get(i).contains(items.get(position).object_id))
						fragment.checked.set(i, "");
				}
				// position is the one captured at bind time; notifyDataSetChanged rebinds the rows
				// so later rows get their new positions.
				items.remove(position);
				ContactAdapter.this.notifyDataSetChanged();
			}
		});

		return view;
	}

	public class ViewHolder {
		public TextView tvname, tvPhoneNo;
		ImageButton delete;


	}
}
