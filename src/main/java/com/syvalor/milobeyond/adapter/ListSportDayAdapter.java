/*
 * Supplies list rows for sport days, each showing the day's image and a "Day " caption built from
 * its name. The constructor replaces a null list with an empty one and builds display options that
 * cache images in memory and on disk and decode them as RGB_565. getView reuses a recycled row
 * when it gets one and passes the image URL to the shared image loader with those options.
 */
package com.syvalor.milobeyond.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.SportDayData;

import java.util.ArrayList;

public class ListSportDayAdapter extends BaseAdapter {
	private ArrayList<SportDayData> listData = null;
	private Context mContext = null;
	/** Option image for AIL library */
	public DisplayImageOptions options;
	public ImageLoader mImgLoader;

	// Constructor
	public ListSportDayAdapter(Context context, ArrayList<SportDayData> listData) {
		super();
		mContext = context;
		this.listData = listData;
		// A null list becomes empty, so getCount returns 0 instead of failing.
		if(listData==null)
			this.listData = new ArrayList<SportDayData>();
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true) // Enable
				.cacheOnDisk(true) // Enable
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	@Override
	public int getCount() {
		return listData.size();
	}
	/**
	 * Replaces the list without a null check or a refresh. Callers must pass a non-null list,
	 * since getCount reads it, and must call notifyDataSetChanged for the rows to change.
	 */
	public void setListItem(ArrayList<SportDayData> list )
	{
		listData = list;
	}

	@Override
	public SportDayData getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutItem = convertView;
		// A new row is inflated only when convertView is null. A recycled row keeps its views and
		// gets a new image and text below.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutItem = mInflater.inflate(R.layout.layout_item_sport, null);
		}
		ImageView img = (ImageView) layoutItem.findViewById(R.id.img);
		mImgLoader.displayImage(listData.get(position).getImageUrl(), img,
				options);
		TextView txt = (TextView) layoutItem.findViewById(R.id.txt);
		// A name of "3" gives the caption "Day 3".
		txt.setText("Day "+listData.get(position).getName());
		return layoutItem;
	}

}
