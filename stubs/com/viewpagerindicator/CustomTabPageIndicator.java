/*
 * Stands in for CustomTabPageIndicator, a tab indicator that the served ViewPagerIndicator library
 * (com.viewpagerindicator) does not have. Written from this app's callers only: one tab per page
 * with the adapter's page title and, for an IconPagerAdapter, its icon above the title. A tap on a
 * tab selects that page; the selected tab is drawn dark with white text, the others light with
 * dark text.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTabPageIndicator extends LinearLayout implements PageIndicator {

    private static final int SELECTED_BACKGROUND = Color.rgb(0x15, 0x65, 0xC0);
    private static final int NORMAL_BACKGROUND = Color.rgb(0xE3, 0xE8, 0xEE);
    private static final int SELECTED_TEXT = Color.WHITE;
    private static final int NORMAL_TEXT = Color.rgb(0x26, 0x32, 0x38);

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    public CustomTabPageIndicator(Context context) {
        this(context, null);
    }

    public CustomTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        mSelectedIndex = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int pad = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setText(adapter.getPageTitle(i));
            int icon = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
            if (icon != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(SELECTED_BACKGROUND));
            background.addState(new int[0], new ColorDrawable(NORMAL_BACKGROUND));
            tab.setBackground(background);
            tab.setTextColor(new ColorStateList(
                    new int[][] {{android.R.attr.state_selected}, {}},
                    new int[] {SELECTED_TEXT, NORMAL_TEXT}));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (mSelectedIndex >= adapter.getCount()) {
            mSelectedIndex = adapter.getCount() - 1;
        }
        setCurrentItem(mSelectedIndex);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void selectTab(int item) {
        mSelectedIndex = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
