/*
 * Backs a country list with a name search, where each row shows a country's name and a flag image
 * loaded from a path built from its abbreviation. The adapter reads from the caller's list but
 * keeps its own full copy. filter rebuilds the caller's list from that copy and then refreshes the
 * view.
 */
package com.talvirex.sharedreminder.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.data.CountryCodeDetail;
import com.talvirex.sharedreminder.getimage.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	/**
	 * The caller's own list, not a copy; filter clears and refills it, so the caller also sees the
	 * filtered contents.
	 */
	private List<CountryCodeDetail> mCountryList = null;
	/**
	 * Full snapshot taken at construction; every filter pass draws its matches from here.
	 */
	private ArrayList<CountryCodeDetail> arraylist;
	/**
	 * Static, so all instances share one loader, and each new adapter replaces it.
	 */
	static ImageLoader imageLoader;
	private Activity mActivity;

	public CountryAdapter(Activity activity, List<CountryCodeDetail> countryList) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mCountryList = countryList;
		inflater = LayoutInflater.from(mContext);
		arraylist = new ArrayList<CountryCodeDetail>();
		arraylist.addAll(countryList);
		imageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mCountryList.size();
	}

	@Override
	public CountryCodeDetail getItem(int position) {
		return mCountryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_country_list_item, null);
			holder = new ViewHolder();
			holder.textViewCountry = (TextView) convertView.findViewById(R.id.textViewCountry);
			holder.imageViewFlag = (ImageView) convertView.findViewById(R.id.imageViewFlag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewCountry.setText(
				mCountryList.get(position).getEntity());

		// The abbreviation becomes the image file name; for example, an abbreviation of "in" gives
		// a path ending in "/in.png".
		String strFlagImage = "http://www.flag-images.example/images/Receiptless/Flags/" + mCountryList.get(position).getAbbr() + ".png";
		Log.d("Flag image URL :", strFlagImage);

		if (!strFlagImage.equals("")) {
			imageLoader.DisplayImage(strFlagImage, holder.imageViewFlag, 200);
		}

		return convertView;
	}

	public void filter(String charText) {
		// Matching is a case-insensitive substring test in the default locale, and an empty query
		// restores every country from the snapshot; for example, "ind" keeps each entity whose
		// lowercased name contains "ind".
		charText = charText.toLowerCase(Locale.getDefault());
		mCountryList.clear();
		if (charText.length() == 0) {
			mCountryList.addAll(arraylist);
		} else {
			for (CountryCodeDetail ccode : arraylist) {
				if (ccode.getEntity().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					mCountryList.add(ccode);
				}
			}
		}
		notifyDataSetChanged();
	}


	public class ViewHolder {
		TextView textViewCountry;
		ImageView imageViewFlag;
	}

}
