/*
 * Shows contacts with checkboxes and filters them by name or number through ItemFilter. Checking a
 * contact by its box or by its row sets the flag on the Contact object and sends the whole
 * contactList to GroupContactInterface. Force-checked contacts are drawn in a highlight colour,
 * and their box and row taps cannot change them. filteredContactsList starts as the same list
 * object as contactList. A filter replaces it with a new list holding the same Contact objects, so
 * a change made through either list shows up in contactList.
 */
package com.talvirex.sharedreminder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import com.talvirex.sharedreminder.data.Contact;
import com.talvirex.sharedreminder.interfaces.GroupContactInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Adapter for showing contact list
 */

public class ContactsAdapter extends BaseAdapter implements Filterable {
	LayoutInflater inflater;
	List<Contact> contactList;
	List<Contact> filteredContactsList;
	GroupContactInterface groupContactInterface;
	private ItemFilter itemFilter = new ItemFilter();
	Context context;

	public ContactsAdapter(Context context,
						   List<Contact> list) {
		this.contactList = list;
		inflater = LayoutInflater.from(context);
		this.filteredContactsList = list;
		// The context must implement GroupContactInterface, or this cast throws ClassCastException
		// when the adapter is created.
		groupContactInterface = (GroupContactInterface) context;
		this.context=context;
	}

	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of throwing.
		return filteredContactsList == null ? 0 : filteredContactsList.size();
	}

	public Object getItem(int position) {
		return filteredContactsList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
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

		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){

			// A transparent colour clears the checkbox background on these older versions.
			holder.checkBox.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.tv_contactname.setText(filteredContactsList.get(position)
				.getContactName());

		// The listener is attached before setChecked below. On a recycled row, setChecked then
		// fires this new listener whenever the box's state changes. That writes back the value the
		// Contact already holds and calls setContactsData once more.
		holder.checkBox.setOnCheckedChangeListener(
				new CheckBox.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean isChecked) {
						// The Contact is changed in place, and the set call stores the same object
						// again, so the contactList sent to the interface already carries the new
						// flag.
						Contact contact = filteredContactsList.get(position);
						if (isChecked) {
							contact.setChecked(true);
							filteredContactsList.set(position, contact);
							groupContactInterface.setContactsData(contactList);
						} else {
							contact.setChecked(false);
							filteredContactsList.set(position, contact);
							groupContactInterface.setContactsData(contactList);

						}
					}

				});

		if (filteredContactsList.get(position).isForceChecked()) {
			// setClickable(false) blocks direct taps on the box, and the row click below checks
			// isForceChecked for the same reason.
			holder.checkBox.setClickable(false);
			holder.tv_contactname.setTextColor(context.getResources().getColor(R.color.thecuecolor));
		} else {
			holder.checkBox.setClickable(true);
			holder.tv_contactname.setTextColor(context.getResources().getColor(R.color.black));

		}


		if (filteredContactsList.get(position).isChecked()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}


		holder.contact_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contact contact = filteredContactsList.get(position);

				// The toggle reads the box's current state, not the Contact's, and the two are
				// kept equal by the bind code above.
				if (holder.checkBox.isChecked()) {
					if (!contact.isForceChecked()) {
						holder.checkBox.setChecked(false);
						contact.setChecked(false);
						filteredContactsList.set(position, contact);
						groupContactInterface.setContactsData(contactList);
					}
				} else {
					if (!contact.isForceChecked()) {
						holder.checkBox.setChecked(true);
						contact.setChecked(true);
						filteredContactsList.set(position, contact);
						groupContactInterface.setContactsData(contactList);
					}
				}
			}
		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return itemFilter;
	}

	public static class viewHolder {
		CheckBox checkBox;
		TextView tv_contactname;
		ImageView iv_contactPic;
		LinearLayout contact_layout;
	}


	public class ItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Concatenation turns a null constraint into the text "null". An empty constraint
			// matches every contact, because contains("") is always true.
			String filterString = constraint + "";
			FilterResults results = new FilterResults();

			final List<Contact> list = contactList;

			// Filtering always starts from the full contactList, so narrowing "a" to "an" searches
			// all contacts again. Example: "ann" matches the name "Joanna", and "98" matches any
			// number containing 98.
			int count = contactList.size();
			final List<Contact> nlist = new ArrayList<>();

			Contact contact;

			// Match on name (case-insensitive) or phone number
			for (int i = 0; i < count; i++) {
				contact = list.get(i);
				if (contact.getContactName().toLowerCase().contains(filterString.toLowerCase()) || contact.getPhoneNumber().contains(filterString)) {
					nlist.add(contact);
				}
			}

			results.values = nlist;
			results.count = nlist.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// After this, positions index the filtered list.
			filteredContactsList = (List<Contact>) results.values;
			notifyDataSetChanged();
		}

	}


}
