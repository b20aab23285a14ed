package com.talvirex.sharedreminder.adapter;

import android.app.Activity;

import com.talvirex.sharedreminder.data.CountryCodeDetail;

import java.util.ArrayList;

/**
 * Country rows for the sign-in and sign-up spinners; the same rows as CountryAdapter.
 */
public class CountryListAdapter extends CountryAdapter {

	public CountryListAdapter(Activity activity, ArrayList<CountryCodeDetail> countryList) {
		super(activity, countryList);
	}
}
