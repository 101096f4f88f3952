/*
 * Each page is built as a SeasionFragment from its group, its index and the state string given to
 * the constructor. The count starts at the number of groups, and setCount may replace it. Each
 * title is the name of the page's first session.
 */
package com.syvalor.milobeyond.adapterfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.fragment.SeasionFragment;
import com.syvalor.milobeyond.model.SessionData;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Splits the sessions into pages of up to four. Every page gets the same state, the kid's stage.
 */
public class ListSessionAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	private int mCount;
	ArrayList<ArrayList<SessionData>> listSSData = new ArrayList<ArrayList<SessionData>>();
	/**
	 * Stored once and passed unchanged to every page.
	 */
	private String state;

	public ListSessionAdapter(FragmentManager fm,
			ArrayList<SessionData> listSS, String state) {
		super(fm);
		ArrayList<SessionData> subData4 = new ArrayList<SessionData>();
		int kCount = 0;
		// With 10 sessions the groups hold 4, 4 and 2. kCount resets after each group, so the next
		// group starts from zero.
		for (int i = 0; i < listSS.size(); i++) {
			kCount++;
			subData4.add(listSS.get(i));
			if (kCount == 4 || i == listSS.size() - 1) {
				kCount = 0;
				listSSData.add(subData4);
				subData4 = new ArrayList<SessionData>();
			}
		}
		mCount = listSSData.size();
		this.state = state;
	}

	@Override
	public Fragment getItem(int position) {
		SeasionFragment fragment = new SeasionFragment(listSSData.get(position),
				position, state);
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Groups are never empty, so the first session always exists.
		return listSSData.get(position).get(0).getName();
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.ic_launcher;
	}

	/**
	 * Counts outside 1 to 10 are ignored. A count larger than the number of groups in listSSData
	 * lets the pager ask for a page that has no group.
	 */
	public void setCount(int count) {
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}
}
