/*
 * Splits sport days into pages of up to nine, each shown by a SportDayFragment with its group and
 * page index. The page count comes from the grouping unless setCount replaces it. Each title is
 * "Day " followed by the name of the page's first day.
 */
package com.syvalor.milobeyond.adapterfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.fragment.SportDayFragment;
import com.syvalor.milobeyond.model.SportDayData;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class ListSportDayFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	private int mCount;
	ArrayList<ArrayList<SportDayData>> listSportDayData = new ArrayList<ArrayList<SportDayData>>();


	public ListSportDayFragmentAdapter(FragmentManager fm,
									   ArrayList<SportDayData> listSportDay) {
		super(fm);
		ArrayList<SportDayData> subData9 = new ArrayList<SportDayData>();
		int kCount = 0;
		// For 20 days the groups hold 9, 9 and 2. The last-index check closes the partial final
		// group.
		for (int i = 0; i < listSportDay.size(); i++) {
			kCount++;
			subData9.add(listSportDay.get(i));
			if (kCount == 9 || i == listSportDay.size() - 1) {
				kCount = 0;
				listSportDayData.add(subData9);
				subData9 = new ArrayList<SportDayData>();
			}
		}
		// An empty list gives zero pages.
		mCount = listSportDayData.size();

	}

	@Override
	public Fragment getItem(int position) {
		SportDayFragment fragment = new SportDayFragment(listSportDayData.get(position),
				position);
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A page whose first day is named "10" gets the title "Day 10".
		return "Day "+listSportDayData.get(position).get(0).getName();
	}

	@Override
	public int getIconResId(int index) {
		// Every page reports the same launcher icon.
		return R.drawable.ic_launcher;
	}

	/**
	 * Only 1 to 10 is accepted. The count must not exceed the number of pages, since getItem
	 * indexes listSportDayData.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
