/*
 * Lists badges with alternating row backgrounds, each row showing the badge image, loaded through
 * the shared Universal Image Loader, and its description. Every row's badge layout gets the same
 * click listener passed to the constructor. setListItem swaps in a new list without refreshing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.BadgeData;

import java.util.ArrayList;

public class ListBadgesSeesionAdapter extends BaseAdapter {
	private ArrayList<BadgeData> listBadge = null;
	private Context mContext = null;
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	private View.OnClickListener onClick;

	public ListBadgesSeesionAdapter(Context ctx, ArrayList<BadgeData> list,
			View.OnClickListener click) {
		this.mContext = ctx;
		this.listBadge = list;
		this.onClick = click;

		if (list == null) {
			this.listBadge = new ArrayList<BadgeData>();
		}
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return listBadge.size();
	}

	public void setListItem(ArrayList<BadgeData> list) {
		// The list is replaced by reference and no refresh is triggered, so the caller must call
		// notifyDataSetChanged. A null list makes getCount throw.
		this.listBadge = list;
	}

	@Override
	public BadgeData getItem(int pos) {
		return listBadge.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		// A passed-in view is reused; background, image and text are set for every row.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.layout_list_badges_row, null);
		}

		LinearLayout li = (LinearLayout) view
				.findViewById(R.id.layout_badge);
		// Even positions are green and odd ones transparent, so rows 0 and 2 are green and row 1
		// is clear. Both branches set a background so a recycled row never keeps the wrong one.
		if (pos % 2 == 0) {
			li.setBackground(mContext.getResources().getDrawable(
					(R.color.green)));
		} else {
			li.setBackground(mContext.getResources().getDrawable(
					R.color.transparent));
		}

		ImageView imgBadge = (ImageView) view.findViewById(R.id.img_badge);

		mImgLoader.displayImage(listBadge.get(pos).getImageUrl(), imgBadge,
				options);

		TextView txtDes = (TextView) view.findViewById(R.id.tv_des);
		txtDes.setText(listBadge.get(pos).getDescription());

		// No tag is set on the row, so the shared listener receives only the clicked view.
		li.setOnClickListener(onClick);
		return view;
	}
}
