/*
 * Backs a ViewPager with one MileStoneFragment per MileStoneData, each created from the list entry
 * at its position. A null list is swapped for an empty one, so getCount returns 0 and no page is
 * asked for. Every page reports the same launcher drawable as its icon to the icon page indicator.
 */
package com.syvalor.milobeyond.adapterfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.fragment.MileStoneFragment;
import com.syvalor.milobeyond.model.MileStoneData;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * One MileStoneFragment per milestone. An empty list gives no pages.
 */
public class MileStoneAdapter extends FragmentPagerAdapter implements
        IconPagerAdapter {
    private ArrayList<MileStoneData> listMileStone;

    public MileStoneAdapter(FragmentManager fm, ArrayList<MileStoneData> listMile) {
        super(fm);
        // The list is kept by reference, not copied.
        this.listMileStone = listMile;
        if (listMile == null) {
            this.listMileStone = new ArrayList<MileStoneData>();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment stored for the position
        // yet.
        return MileStoneFragment.newInstance(listMileStone.get(position));
    }

    @Override
    public int getCount() {
        return listMileStone.size();
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.ic_launcher;
    }
}
