/*
 * Feeds a ListView with prize rows built entirely in code, with no layout inflation. getView
 * reuses a row it built earlier or makes a new one, then fills the image through the shared
 * ImageLoader and sets the name. Each row is tagged with its PrizeSeeRewardData, so the one
 * listener passed to the constructor can tell which prize was tapped.
 */
package com.syvalor.milobeyond.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.PrizeSeeRewardData;

import java.util.ArrayList;

/**
 * List of prizes, one row each with the prize's picture and name. The row is built in code and
 * carries its prize as tag for the click listener.
 */
public class ListRewardAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    private ArrayList<PrizeSeeRewardData> listPrize = null;
    private Context mContext = null;
    public ImageLoader mImgLoader;
    public DisplayImageOptions options;
    private View.OnClickListener onClick;

    public ListRewardAdapter(Context ctx, ArrayList<PrizeSeeRewardData> list,
            View.OnClickListener click) {
        this.mContext = ctx;
        this.listPrize = list;
        this.onClick = click;
        // A null list becomes empty, so getCount returns 0.
        if (list == null) {
            this.listPrize = new ArrayList<PrizeSeeRewardData>();
        }
        mImgLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead of
        // ARGB_8888's 4, which halves bitmap memory but drops transparency.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return listPrize.size();
    }

    @Override
    public PrizeSeeRewardData getItem(int pos) {
        return listPrize.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewgroup) {
        LinearLayout row;
        // A recycled view is reused only if it looks like a row built here, a LinearLayout with
        // exactly two children. Anything else is rebuilt, because the lines below cast child 0 to
        // ImageView and child 1 to TextView.
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() == 2) {
            row = (LinearLayout) view;
        } else {
            int pad = dp(8);
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            row.addView(img, new LinearLayout.LayoutParams(dp(64), dp(64)));
            TextView txt = new TextView(mContext);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txt.setTextColor(mContext.getResources().getColor(R.color.kid_text_dark));
            txt.setPadding(pad, 0, 0, 0);
            // A width of 0 with weight 1 gives the text all the width left after the 64 dp image
            // and the padding.
            row.addView(txt, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        PrizeSeeRewardData prize = listPrize.get(pos);
        ImageView img = (ImageView) row.getChildAt(0);
        TextView txt = (TextView) row.getChildAt(1);
        mImgLoader.displayImage(prize.getImage(), img, options);
        txt.setText(prize.getName());
        // The listener reads view.getTag() to find the prize. The tag is reset on every bind, so a
        // recycled row never points at its old prize.
        row.setTag(prize);
        if (onClick != null) {
            row.setOnClickListener(onClick);
        }
        return row;
    }

    /**
     * Converts dp to pixels at the screen density and truncates the result. At density 2.0, dp(8)
     * gives 16 px and dp(64) gives 128 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
