/*
 * Lists AlertHistoryBean alerts with title, date and a time whose am/pm suffix is drawn in lower
 * case. The delete icon is shown only when the alert's sender number equals the stored phone
 * number with underscores removed. Tapping a row opens ReminderDetailActivity for that alertId.
 * Tapping delete removes the reminder through Utility.delReminder and AutoDeleteAlertByID, and the
 * owning ReceivedAlertList reloads once the delete is confirmed. A second path, confirmReject then
 * rejectAlarm, cancels the alarm PendingIntent, deletes the database row and drops the row from
 * this adapter.
 */
package com.talvirex.sharedreminder.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.ReminderDetailActivity;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.constants.Fonts;
import com.talvirex.sharedreminder.data.AlertHistoryBean;
import com.talvirex.sharedreminder.db.AlertHistoryDbAdapter;
import com.talvirex.sharedreminder.db.ContactDbAdapter;
import com.talvirex.sharedreminder.fragment.ReceivedAlertList;
import com.talvirex.sharedreminder.interfaces.ConfirmationListener;
import com.talvirex.sharedreminder.service.NotifyService;
import com.talvirex.sharedreminder.sync.AutoDeleteAlertByID;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class AlertHistoryListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	Activity mActivity;
	Typeface typeface;
	List<AlertHistoryBean> mAlertList;
	ReceivedAlertList receivedAlertList;
	String from_phone;

	public AlertHistoryListAdapter(Activity act, ReceivedAlertList receivedAlertList, List<AlertHistoryBean> mAlertList) {
		this.mActivity = act;
		// The application context is what the inflater and startActivity use, which is why the row
		// click adds FLAG_ACTIVITY_NEW_TASK: Android requires that flag to start an activity from
		// a non-activity context.
		this.mContext = act.getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		this.mAlertList = mAlertList;

		String fontName = "GothaProMed.otf";
		typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/"
				+ fontName);

		// Underscores are stripped here so the exact string comparison with getFromPhoneNo in
		// getView can match.
		from_phone = AppSharedPreference.getStringSharedPreference(AppSharedPreference.PHONE_NO).replace("_","");

		this.receivedAlertList=receivedAlertList;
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
	 * Later rows shift down by one, so positions captured by earlier listeners point one row
	 * further on until the list rebinds.
	 */
	public void delete(int pos){
		mAlertList.remove(pos);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.row_alert_list_item_new,null);
			holder = new ViewHolder();
			holder.tvAlertTitle = (TextView) convertView
					.findViewById(R.id.tvAlertTitle);
			holder.tvAlertDate = (TextView) convertView
					.findViewById(R.id.tvAlertDate);
			holder.tvAlertTime = (TextView) convertView
					.findViewById(R.id.tvAlertTime);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.main_layout = (LinearLayout) convertView
					.findViewById(R.id.main_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the sender may delete; INVISIBLE keeps the icon's space so rows line up either way.
		if(mAlertList.get(position).getFromPhoneNo().equals(from_phone)){
			holder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.iv_delete.setVisibility(View.INVISIBLE);
		}


		// Both listeners are set again on every bind so that a recycled row captures its current
		// position, not the one it was first created for.
		holder.main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,
						ReminderDetailActivity.class);
				i.putExtra("alertId",mAlertList.get(position).getAlertId());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		});


		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AutoDeleteAlertByID takes a list, so the single alert is wrapped in a new
				// one-element list; this local list hides the field, so the field is named through
				// AlertHistoryListAdapter.this.
				List<AlertHistoryBean> mAlertList = new ArrayList<>();
				mAlertList.add(AlertHistoryListAdapter.this.mAlertList.get(position));

				// This path never removes the row from mAlertList itself; the row disappears only
				// when onClickOk asks ReceivedAlertList to update its view.
				Utility.delReminder(mContext,AlertHistoryListAdapter.this.mAlertList.get(position).getTitle(),AlertHistoryListAdapter.this.mAlertList.get(position).getMessage(),
						Utils.getLongFromTZ(AlertHistoryListAdapter.this.mAlertList.get(position).getAlarmDate()),Utils.getLongFromTZ(AlertHistoryListAdapter.this.mAlertList.get(position).getAlarmDate()));

				// The progress dialog is dismissed only inside onClickOk, so it stays up until the
				// delete listener reports success.
				CustomProgressDialog.show(mActivity, "", "", true);

				AutoDeleteAlertByID autoDeleteAlertByID = new AutoDeleteAlertByID(mContext, mAlertList, new ConfirmationListener() {
					@Override
					public void onClickOk() {
						receivedAlertList.updateListView();
						CustomProgressDialog.dismissMe();
					}
				});
				autoDeleteAlertByID.deleteAlerts();

			}
		});

		String from = mAlertList.get(position).getFromPhoneNo();
		getName(from);

		holder.tvAlertTitle.setText(mAlertList.get(position).getTitle());
		String date = mAlertList.get(position).getAlarmDate();
		// Example: if the formatted time is "07:30PM", the last two characters "PM" are split off,
		// leaving "07:30", and the row shows "07:30pm". Math.max keeps substring valid for strings
		// shorter than two characters. replace removes every occurrence of those two characters,
		// not only the trailing one.
		String timestr = Utils.formatStringDateToString(date,
				Constants.dateFormatTZ, Constants.dateFormatHHmma);
		// Split the AM/PM suffix off so it can be shown in lower case
		String strAtLastTwoChar = timestr.substring(Math.max(
				timestr.length() - 2, 0));
		timestr = timestr.replace(strAtLastTwoChar, "");

		strAtLastTwoChar= "<font color='#1d1d26'>" + timestr+"</font><font color='#1d1d26'>"+ strAtLastTwoChar.toLowerCase() + "</font>";
		// Failures while setting the date or time text are swallowed, so a recycled row can keep
		// the previous alert's date. Failures in the formatting above the try still propagate.
		try {
			holder.tvAlertDate.setText(Utils.formatStringDateToString(date,
					Constants.dateFormatTZ,
					Constants.dateFormatDDMonthYYYY));
			holder.tvAlertTime.setText(Html.fromHtml(strAtLastTwoChar));
		}catch (Exception e){

		}


		Utils.setFont(mContext, holder.tvAlertDate,Fonts.TITILLIUM_LIGHT);

		return convertView;
	}

	/**
	 * Opens a new ContactDbAdapter on each call.
	 */
	public String getName(String phoneNo) {
		ContactDbAdapter mContactDbAdapter = new ContactDbAdapter(mContext);
		return mContactDbAdapter.getNameFromContactId(phoneNo);
	}

	class ViewHolder {
		TextView tvAlertTitle, tvAlertDate, tvAlertTime;
		LinearLayout main_layout;
		ImageView iv_delete;
	}

	/**
	 * Only the positive button deletes; the negative button just closes the prompt.
	 */
	public void confirmReject(final AlertHistoryBean mAlertHistoryBean,final int pos) {

		new AlertDialog.Builder(mActivity)
				.setTitle("Confirm")
				.setMessage(
						"Do you really want to delete this reminder?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
												int whichButton) {

								rejectAlarm(mAlertHistoryBean,pos);

							}
						})
				.setNegativeButton(android.R.string.no, null)
				.show();

	}

	/**
	 * AlarmManager.cancel matches an alarm whose PendingIntent has the same request code and an
	 * equal NotifyService intent, so the request code stored on the bean is reused here. If any
	 * step throws, the exception is logged and the later steps are skipped, so the database row
	 * and list row remain.
	 */
	public void rejectAlarm(AlertHistoryBean mAlertHistoryBean,int pos) {
		AlarmManager alarmManager = (AlarmManager) mActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent updateServiceIntent = new Intent(mContext, NotifyService.class);
		PendingIntent pendingUpdateIntent = PendingIntent.getService(mContext, mAlertHistoryBean.getPendingIntentCode(), updateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		try {
			Log.e("ReminderDetailActivity", "Pending request code " + mAlertHistoryBean.getPendingIntentCode());
			// Cancel alarms
			alarmManager.cancel(pendingUpdateIntent);
			String userId = AppSharedPreference.getStringSharedPreference(AppSharedPreference.OBJECT_ID);
			AlertHistoryDbAdapter mAlertHistoryDbAdapter=new AlertHistoryDbAdapter(mContext);
			mAlertHistoryDbAdapter.delete(mAlertHistoryBean.getAlertId(),userId);

			delete(pos);
		} catch (Exception e) {
			Log.e("ReminderDetailActivity", "AlarmManager update was not canceled. " + e.toString());
		}
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * it show up on the next redraw.
	 */
	public void swapItems(List<AlertHistoryBean> mAlertHistoryBeanArrayList) {
		this.mAlertList = mAlertHistoryBeanArrayList;
		notifyDataSetChanged();
	}

}
