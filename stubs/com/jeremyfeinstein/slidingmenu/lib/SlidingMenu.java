/*
 * Stands in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which is not served here.
 * Written from this app's callers only. A FrameLayout that holds the screen's content and, above
 * it, a menu layer that stays GONE until showMenu(). The open layer covers the content on the
 * menu's side and leaves the behind offset of the content uncovered on the other side; a tap on
 * that strip, or showContent(), closes it. It does not slide or drag: it opens and closes by calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mContent;
    private final LinearLayout mLayer;
    private final View mStrip;
    private final View mShadow;
    private final FrameLayout mBehind;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLayer = new LinearLayout(context);
        mLayer.setOrientation(LinearLayout.HORIZONTAL);
        mLayer.setVisibility(View.GONE);
        addView(mLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mStrip = new View(context);
        mStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        mShadow = new View(context);
        mBehind = new FrameLayout(context);
        // Touches on empty parts of the menu stop here instead of reaching the content below.
        mBehind.setClickable(true);
        mStrip.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        mShadow.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        mBehind.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setMode(LEFT);
    }

    /** Replaces the content with the given layout, inflated into the content holder. */
    public void setContent(int layoutResId) {
        mContent.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mContent, true);
    }

    public void setContent(View view, ViewGroup.LayoutParams params) {
        mContent.removeAllViews();
        mContent.addView(view, params);
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        mLayer.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        mLayer.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return mLayer.getVisibility() == View.VISIBLE;
    }

    /** LEFT puts the menu on the left edge, RIGHT on the right edge. */
    public void setMode(int mode) {
        mLayer.removeAllViews();
        // Any value other than RIGHT puts the menu on the left, unlike SlidingMenu, which throws
        // for a mode that is not LEFT, RIGHT or LEFT_RIGHT.
        View[] order = mode == RIGHT
                ? new View[] {mStrip, mShadow, mBehind}
                : new View[] {mBehind, mShadow, mStrip};
        for (View v : order) {
            mLayer.addView(v, v.getLayoutParams());
        }
    }

    /** Width of the content strip left uncovered while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        mStrip.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        mStrip.requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        mShadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    /** Dims the uncovered content strip while the menu is open: 0 leaves it clear, 1 makes it black. */
    public void setFadeDegree(float degree) {
        // No range check here, unlike SlidingMenu, which throws for a degree outside 0 to 1.
        mStrip.setBackgroundColor(Color.argb(Math.round(255 * degree), 0, 0, 0));
    }

    /**
     * The menu is never opened by a drag here, only by showMenu(), so every mode acts like
     * TOUCHMODE_NONE; the value is accepted for the callers' sake.
     */
    public void setTouchModeAbove(int mode) {
    }
}
