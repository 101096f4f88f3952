/*
 * Binds Children to grid cells, showing each child's name and avatar head image, loaded through
 * the shared Universal Image Loader. Each cell's clickable sub-layout gets the current listener
 * and carries its Children object as tag. setList replaces the adapter's list contents in place
 * and refreshes the grid.
 */
package com.syvalor.milobeyond.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.Children;

import java.util.ArrayList;

public class GridViewKidsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<Children> mlistItems;
	private View.OnClickListener onClick;
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;

	public GridViewKidsAdapter(Context ctx, ArrayList<Children> list,
			View.OnClickListener click) {
		context = ctx;
		mlistItems = list;
		if (mlistItems == null) {
			mlistItems = new ArrayList<Children>();
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onClick = click;

		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * This constructor leaves onClick null, so cells get no listener until setOnclick is called
	 * before they are bound.
	 */
	public GridViewKidsAdapter(Context ctx, ArrayList<Children> list) {
		context = ctx;
		mlistItems = list;
		if (mlistItems == null) {
			mlistItems = new ArrayList<Children>();
		}
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * Only rows bound after this call get the new listener, because it is attached when a row is
	 * bound.
	 */
	public void setOnclick(View.OnClickListener click){
		this.onClick = click;
	}

	public void setList(ArrayList<Children> list) {
		// The adapter's own list is cleared and refilled, so a list given to the constructor is
		// changed too. Passing that same list object here empties it before the copy, and a null
		// list makes addAll throw.
		this.mlistItems.clear();
		this.mlistItems.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlistItems != null ? mlistItems.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return mlistItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position itself serves as the item id.
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View v = view;
		// A passed-in view is reused, and every row is bound to its own child.
		if (v == null) {
			v = mInflater.inflate(R.layout.item_icon_kid_layout, null);
		}
		LinearLayout layoutChild = (LinearLayout) v
				.findViewById(R.id.item_child_sub);
		layoutChild.setOnClickListener(onClick);
		// The tag lets the listener recover the tapped Children object from the clicked view.
		layoutChild.setTag(mlistItems.get(i));

		RoundedImageView img = (RoundedImageView) v
				.findViewById(R.id.item_menu_icon_kid);

		TextView txtName = (TextView) v.findViewById(R.id.txt_menu_kid_name);
		txtName.setText(mlistItems.get(i).getName());
		mImgLoader.displayImage(mlistItems.get(i).getCustomAvatarHead(), img,
				options);

		return v;
	}
}
