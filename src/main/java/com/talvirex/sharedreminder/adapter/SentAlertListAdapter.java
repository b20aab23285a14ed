/*
 * Lists alerts with their title, sender and time, and tapping a row opens ReminderDetailActivity
 * for that alert. Each time a row is bound, the sender's name is looked up from the phone number
 * through ContactDbAdapter. The caller's list is read directly, and delete removes entries from it
 * in place.
 */
package com.talvirex.sharedreminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.ReminderDetailActivity;
import com.talvirex.sharedreminder.data.SentAlertBean;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.util.Utils;

import java.util.List;

public class SentAlertListAdapter extends BaseAdapter {

	Activity mActivity;
	Context mContext;
	LayoutInflater inflater;
	List<SentAlertBean> mAlertList;

	public SentAlertListAdapter(Activity activity,
	                            List<SentAlertBean> alertList) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		mAlertList = alertList;
	}

	@Override
	public int getCount() {
		return mAlertList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mAlertList.get(pos);
	}

	/**
	 * pos must be a valid index into the current list, or remove throws IndexOutOfBoundsException;
	 * the entry is also gone from the caller's list.
	 */
	public void delete(int pos) {

		mAlertList.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.row_alert_list_item, null);
			holder = new ViewHolder();
			holder.tvAlertTitle = (TextView) convertView
					.findViewById(R.id.tvAlertTitle);
			holder.tvAlertTime = (TextView) convertView
					.findViewById(R.id.tvAlertTime);
			holder.tvAlertFrom = (TextView) convertView
					.findViewById(R.id.tvAlertFrom);
			holder.tvAccept = (TextView) convertView.findViewById(R.id.tvAccept);
			holder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
			holder.tvAccept.setVisibility(View.INVISIBLE);
			holder.tvReject.setVisibility(View.INVISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The accept label is hidden again on every bind, recycled rows included, so only the
		// reject label can ever show.
		holder.tvAccept.setVisibility(View.INVISIBLE);

		String phoneNo = mAlertList.get(position).getFromPhoneNo();
		String name = getName(phoneNo);

		holder.tvAlertTitle.setText(mAlertList.get(position).getTitle());
		holder.tvAlertFrom.setText(name);
		long timeStamp = mAlertList.get(position).getTimeStamp();
		// The text shown is whatever string Utils.getLocalTimeFromGMT returns for the stored
		// timestamp.
		String dateTime = Utils.getLocalTimeFromGMT(timeStamp);
		holder.tvAlertTime.setText(dateTime);

		// The listener is replaced on each bind, so a recycled row opens the alert at the position
		// it now shows, passed under the extra key "alertId".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ReminderDetailActivity.class);
				intent.putExtra("alertId", mAlertList.get(position).getAlertId());
				mActivity.startActivity(intent);

			}
		});

		// The reject label shows only when isReminded() returns false.
		if (mAlertList.get(position).isReminded()) {
			holder.tvReject.setVisibility(View.INVISIBLE);
		} else {
			holder.tvReject.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvAlertTitle, tvAlertTime, tvAlertFrom, tvAccept, tvReject;
	}

	/**
	 * Creates a new ContactDbAdapter on each call and returns its name for the phone number;
	 * getView calls this once per bound row.
	 */
	public String getName(String phoneNo) {

		ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);
		return mContactDbAdapter.getNameFromContactId(phoneNo);

	}

}
