/*
 * Supplies the fragments for a pager with group and contact tabs, with the tab count fixed by the
 * caller.
 */
package com.talvirex.sharedreminder.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talvirex.sharedreminder.fragment.ContactSelectionFragment;
import com.talvirex.sharedreminder.fragment.GroupsSelectionFragment;

public class ViewPagerGroupORContactAdapter extends FragmentStatePagerAdapter {

	int numOfTabs;
	String groupID;

	public ViewPagerGroupORContactAdapter(FragmentManager fm, int numOfTabs, String groupID) {
		super(fm);
		this.numOfTabs = numOfTabs;
		this.groupID = groupID;
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment = null;
			switch (position) {
				case 0:
					// With two tabs, tab 0 is groups and tab 1 is contacts; with any other count,
					// tab 0 is contacts, and groupID is passed as the GROUP_ID argument only when
					// it is non-null and non-empty; for example, a null id leaves the fragment
					// without arguments.
					if(numOfTabs==2) {
						fragment = new GroupsSelectionFragment();
					}else{
						fragment = new ContactSelectionFragment();
						Bundle bundle = new Bundle();
						bundle.putString("GROUP_ID", groupID);
						if (groupID!=null && !groupID.equals("")) {
							fragment.setArguments(bundle);
						}
					}
					break;
				case 1:
					fragment = new ContactSelectionFragment();
					break;
			}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return numOfTabs;
	}
}
