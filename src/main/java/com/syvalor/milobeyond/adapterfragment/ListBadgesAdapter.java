/*
 * Splits the badges into pages of up to three, each shown by a BadgeFragment that gets its group
 * and its page index. The constructor fixes the page count from the grouping, though setCount can
 * replace it. Each title comes from the page's first badge.
 */
package com.syvalor.milobeyond.adapterfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.fragment.BadgeFragment;
import com.syvalor.milobeyond.model.BadgeData;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

public class ListBadgesAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	private int mCount;
	ArrayList<ArrayList<BadgeData>> listBadgeData = new ArrayList<ArrayList<BadgeData>>();

	public ListBadgesAdapter(FragmentManager fm, ArrayList<BadgeData> listBadge) {
		super(fm);
		ArrayList<BadgeData> subData3 = new ArrayList<BadgeData>();
		int kCount = 0;
		// A group closes after three badges or at the last one, so 7 badges give groups of 3, 3
		// and 1. An empty list gives no pages.
		for (int i = 0; i < listBadge.size(); i++) {
			kCount++;
			subData3.add(listBadge.get(i));
			if (kCount == 3 || i == listBadge.size() - 1) {
				kCount = 0;
				listBadgeData.add(subData3);
				subData3 = new ArrayList<BadgeData>();
			}
		}
		mCount = listBadgeData.size();
	}

	@Override
	public Fragment getItem(int position) {
		BadgeFragment fragment = new BadgeFragment(listBadgeData.get(position),
				position);
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every group holds at least one badge, so get(0) finds an element.
		return listBadgeData.get(position).get(0).getBageName();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.ic_launcher;
	}

	/**
	 * Values outside 1 to 10 are ignored. A count above the number of groups makes getItem and
	 * getPageTitle index past the end of listBadgeData.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
