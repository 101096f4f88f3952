/*
 * Shows a list of KidCustomizeObject choices, each drawn as its local drawable, with a
 * green-border background when selected and a transparent one otherwise. Rows are recycled through
 * a PlaceHolder kept as the view tag, and the current row's text and image views are held in
 * adapter fields during getView. Both views carry the row's object as tag, and getItemById finds
 * an object by its id.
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
import com.syvalor.milobeyond.customizeobject.KidCustomizeObject;

import java.util.ArrayList;

public class ListCustomizeAdapter extends BaseAdapter {

	/**
	 * Keeps a row's text and image views so a recycled row skips the layout lookups.
	 */
	class PlaceHolder {
		TextView txt;
		ImageView img;

		public PlaceHolder(TextView txt, ImageView img) {
			super();
			this.txt = txt;
			this.img = img;
		}

		public TextView getTxt() {
			return txt;
		}

		public void setTxt(TextView txt) {
			this.txt = txt;
		}

		public ImageView getImg() {
			return img;
		}

		public void setImg(ImageView img) {
			this.img = img;
		}

	}

	private ArrayList<KidCustomizeObject> listCustomize = null;
	private Context mContext = null;
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	private TextView tv;
	private ImageView imgView;

	public ListCustomizeAdapter(Context ctx,
			ArrayList<KidCustomizeObject> list, View.OnClickListener click) {
		this.mContext = ctx;
		listCustomize = list;
		if (listCustomize == null) {
			listCustomize = new ArrayList<KidCustomizeObject>();
		}
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		return listCustomize.size();
	}

	public void setListItem(ArrayList<KidCustomizeObject> list) {
		// Replaces the list by reference without a refresh, so callers must call
		// notifyDataSetChanged themselves.
		listCustomize = list;
	}

	@Override
	public KidCustomizeObject getItem(int pos) {
		return listCustomize.get(pos);
	}

	public KidCustomizeObject getItemById(String id) {
		// Scans the list in order and returns the first object whose id equals the argument, or
		// null if none does. An object with a null id makes the equals call throw.
		for (int i = 0; i < listCustomize.size(); i++) {
			if (listCustomize.get(i).getIdObject().equals(id)) {
				return listCustomize.get(i);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		PlaceHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_customize_kid_row, null);
			tv = (TextView) view.findViewById(R.id.txt_select_name);
			imgView = (ImageView) view.findViewById(R.id.img);

			holder = new PlaceHolder(tv, imgView);

			view.setTag(holder);
		} else {
			holder = (PlaceHolder) view.getTag();
			tv = holder.getTxt();
			imgView = holder.getImg();
		}

		// The object is stored as tag on both views, so code holding either view can reach the
		// item it shows.
		tv.setTag(listCustomize.get(pos));
		imgView.setTag(listCustomize.get(pos));

		view.setClickable(false);
		KidCustomizeObject mObject = listCustomize.get(pos);

		imgView.setImageDrawable(mObject.getLocalDrawable());
		// Both branches set a background so that a recycled row which was selected does not keep
		// its border.
		if (mObject.isSelected()) {
			imgView.setBackground(mContext.getResources().getDrawable(
					R.drawable.bg_gradient_green_just_border));
		} else {
			imgView.setBackground(mContext.getResources().getDrawable(
					R.color.transparent));
		}

		return view;
	}
}
