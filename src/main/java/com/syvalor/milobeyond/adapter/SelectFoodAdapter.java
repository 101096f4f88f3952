/*
 * Shows foods as icon tiles and keeps a selected flag for each position, which drives the selected
 * state of the tile's background view. The flag array is sized once in the constructor from the
 * list's length, so it is indexed by the same positions as the food list. getView reads the flags
 * and callers change them through setSelectItem. Positions map to foods and to their string ids,
 * which the id methods parse as numbers, and Picasso loads each icon with a placeholder.
 */
package com.syvalor.milobeyond.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.FoodData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SelectFoodAdapter extends BaseAdapter {
	private ArrayList<FoodData> arrFood = null;
	/**
	 * One flag per food position, sized at construction. It is not resized when the list changes,
	 * for example through clearData.
	 */
	private boolean[] mIndexSelected = null;
	private Context mContext = null;
	/**
	 * Views of the tile handled by the latest getView call; each call overwrites them.
	 */
	private ImageView imgMain;
	private ImageView imgBG;

	// Constructor
	public SelectFoodAdapter(Context context, ArrayList<FoodData> listFood) {
		super();
		mContext = context;
		this.arrFood = listFood;
		if(arrFood==null)
			arrFood= 	new ArrayList<FoodData>();
		// A list of 5 foods gives flags for positions 0 to 4, all false.
		mIndexSelected = new boolean[arrFood.size()];
	}

	@Override
	public int getCount() {
		return arrFood.size();
	}


	/**
	 * Scans in order and compares ids with equals. It returns the first match, or -1 when nothing
	 * matches, including on an empty list.
	 */
	public int getPositionById(String id) {
		for (int i = 0; i < arrFood.size(); i++) {
			if (arrFood.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public boolean getItemSelected(int position) {
		return mIndexSelected[position];
	}

	public void setSelectItem(int position, boolean check) {
		mIndexSelected[position] = check;
	}

	/**
	 * Empties the food list but keeps the flag array at its old size.
	 */
	public void clearData() {
		arrFood.clear();
	}

	@Override
	public long getItemId(int position) {
		// The id string must parse as a long, or NumberFormatException is thrown.
		return Long.parseLong(arrFood.get(position).getId());
	}
	public FoodData getFoodByPosition(int position) {
		// A negative position or one past the end yields null instead of throwing.
		if (position >=0 && position <arrFood.size()){
			return arrFood.get(position);
		}else {
			return null;
		}
	}
	public int getIdByPosition(int position) {
		// Parses as an int, so an id beyond int range throws here even where getItemId succeeds.
		return Integer.parseInt(arrFood.get(position).getId());
	}
	public FoodData getItemByPosition(int position) {
		return arrFood.get(position);
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageHolder holder;
		// A new tile stores its holder as the view tag, so a recycled tile finds its views without
		// searching again.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.activites_img_layout, null);
			imgMain = (ImageView) convertView
					.findViewById(R.id.activities_img);

			imgBG = (ImageView) convertView
					.findViewById(R.id.activities_img_bg);

			holder = new ImageHolder(imgMain, imgBG);
			convertView.setTag(holder);

		} else {
			holder = (ImageHolder) convertView.getTag();
			imgMain = holder.getImg();
			imgBG = holder.getImg_bg();
		}
		imgMain.setTag(holder);
		imgBG.setTag(holder);
		// The selected state is set either way on every call, because a recycled tile may still
		// carry the state of another position.
		if (mIndexSelected[position] == true) {
			holder.getImg_bg().setSelected(true);
		} else {
			holder.getImg_bg().setSelected(false);
		}
		Picasso.with(mContext).load(arrFood.get(position).getIconPath())
				.placeholder(R.drawable.icon_act_default).into(imgMain, null);
		return convertView;
	}

	/**
	 * Holds the main and background image views of one tile.
	 */
	class ImageHolder {

		public ImageHolder(ImageView img, ImageView img_bg) {
			this.img = img;
			this.img_bg = img_bg;
		}

		ImageView img;
		ImageView img_bg;

		public ImageView getImg() {
			return img;
		}

		public void setImg(ImageView img) {
			this.img = img;
		}

		public ImageView getImg_bg() {
			return img_bg;
		}

		public void setImg_bg(ImageView img_bg) {
			this.img_bg = img_bg;
		}

	}

}
