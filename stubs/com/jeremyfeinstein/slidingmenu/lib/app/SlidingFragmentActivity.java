/*
 * Stands in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app),
 * which is not served here. Written from this app's callers only. The activity's content goes
 * into a SlidingMenu together with the behind (menu) view, and findViewById finds views in both,
 * also before setContentView has been called.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    /** Created on first use, so views inflated into it see the theme set before that. */
    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
        }
        return mSlidingMenu;
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    /** The screens here have no action bar, so there is nothing to slide with the content. */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
        attachSlidingMenu();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view, params);
        attachSlidingMenu();
    }

    /**
     * Nothing checks that both the content and the behind view were set, unlike
     * SlidingFragmentActivity, which throws after onCreate when either setContentView or
     * setBehindContentView was not called.
     */
    private void attachSlidingMenu() {
        if (mSlidingMenu.getParent() == null) {
            super.setContentView(mSlidingMenu);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = mSlidingMenu == null ? null : mSlidingMenu.<T>findViewById(id);
        return view != null ? view : super.<T>findViewById(id);
    }

    /** Back closes an open menu first. */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return;
        }
        super.onBackPressed();
    }
}
