/*
 * Binds food entries to grid cells, showing each food's icon through the shared Universal Image
 * Loader, its name and its total energy. Unless removeAdd is set through the four-argument
 * constructor, the last position is not drawn as food but as an add tile whose image carries the
 * click listener passed in. Cells are recycled with a FoodListHolder kept as the view tag, and the
 * current cell's views sit in the adapter's own fields while getView runs. getBitmapFromAssets is
 * a separate helper that decodes an image from the app's assets.
 */
package com.syvalor.milobeyond.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.FoodData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FoodsListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<FoodData> arrFood = null;
	private AssetManager mAssetManager = null;
	/**
	 * When true, every entry is drawn as a food and no add tile appears.
	 */
	private boolean removeAdd = false;
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	private TextView txtName;
	private TextView txtEnergy;
	private TextView txtTemp;
	private View.OnClickListener onClick;
	private ImageView img;

	public FoodsListAdapter(Context ctx, ArrayList<FoodData> list,
			View.OnClickListener click) {
		this.onClick = click;
		this.mContext = ctx;
		mAssetManager = this.mContext.getAssets();
		this.arrFood = list;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (arrFood == null) {
			arrFood = new ArrayList<FoodData>();
		}
		mImgLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk, decoded as RGB_565 and oriented by their EXIF
		// data.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public FoodsListAdapter(Context ctx, ArrayList<FoodData> list,
			View.OnClickListener click,boolean removeAdd) {
		this.onClick = click;
		this.mContext = ctx;
		this.removeAdd = removeAdd;
		mAssetManager = this.mContext.getAssets();
		this.arrFood = list;
		if (arrFood == null) {
			arrFood = new ArrayList<FoodData>();
		}
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	@Override
	public int getCount() {
		return arrFood.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {

		FoodListHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// On a fresh cell the child views are looked up once and packed into a holder, which
			// is kept as the view's tag for reuse.
			view = inflater.inflate(R.layout.image_gridview_layout, null);

			img = (ImageView) view.findViewById(R.id.img_gridview_layout);

			txtName = (TextView) view.findViewById(R.id.txt_food_name);

			txtEnergy = (TextView) view.findViewById(R.id.txt_food_energy);

			txtTemp = (TextView) view.findViewById(R.id.txt_food_energy_temp);

			view.setTag(new FoodListHolder(img, txtName, txtEnergy, txtTemp));
		} else {
			// A recycled cell hands back its saved child views, so no second findViewById pass is
			// needed.
			holder = (FoodListHolder) view.getTag();
			img = holder.getImg();
			txtName = holder.getTxt_name();
			txtEnergy = holder.getTxtEnergy();
			txtTemp = holder.getTxtTemp();
		}
		txtEnergy.setTag(holder);
		txtName.setTag(holder);
		img.setTag(holder);
		if(removeAdd){
			mImgLoader.displayImage(arrFood.get(pos).getIconPath(), img,
					options);
			// The listener is cleared because a recycled cell may have been the add tile, which
			// carried the click listener.
			img.setOnClickListener(null);
			txtName.setText(arrFood.get(pos).getName());
			// Energy and quantity are parsed as ints and multiplied. For example, energy "120"
			// with quantity "2" shows 240. A value that is not a plain integer makes parseInt
			// throw NumberFormatException.
			int energy = Integer.parseInt(arrFood.get(pos).getEnergy())
					* Integer.parseInt(arrFood.get(pos).getQuantity());
			txtEnergy.setText(energy+"");
			// Visibility is reset because a recycled cell may have hidden these views while it was
			// the add tile.
			txtEnergy.setVisibility(View.VISIBLE);
			txtTemp.setVisibility(View.VISIBLE);
			txtName.setVisibility(View.VISIBLE);
		}
		else{
			// The final list element is drawn as the add tile, so its own data is never shown.
			if(pos == arrFood.size()-1){
				img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_add_food));
				img.setOnClickListener(onClick);
				txtEnergy.setVisibility(View.GONE);
				txtTemp.setVisibility(View.GONE);
				txtName.setVisibility(View.GONE);
			}else{
				mImgLoader.displayImage(arrFood.get(pos).getIconPath(), img,
						options);
				img.setOnClickListener(null);
				txtName.setText(arrFood.get(pos).getName());
				int energy = Integer.parseInt(arrFood.get(pos).getEnergy())
						* Integer.parseInt(arrFood.get(pos).getQuantity());
				txtEnergy.setText(energy+"");
				txtEnergy.setVisibility(View.VISIBLE);
				txtTemp.setVisibility(View.VISIBLE);
				txtName.setVisibility(View.VISIBLE);
			}
		}


		return view;
	}

	/**
	 * If opening the asset fails, the exception is printed and decoding goes on with a null
	 * stream. The stream is closed after decoding only when it was opened.
	 */
	public Bitmap getBitmapFromAssets(String fileName) {
		InputStream istr = null;
		try {
			istr = mAssetManager.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		try {
			if (istr != null) istr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Holds one cell's image and three text views so a recycled cell can be rebound without
	 * searching its layout again.
	 */
	public class FoodListHolder {

		FoodListHolder(ImageView img, TextView name, TextView energy,TextView txtTemp) {
			super();
			this.img = img;
			this.txt_name = name;
			this.txtEnergy = energy;
			this.txtTemp = txtTemp;
		}

		private TextView txt_name;
		private TextView txtEnergy;
		private ImageView img;
		private TextView txtTemp;

		public TextView getTxt_name() {
			return txt_name;
		}

		public void setTxt_name(TextView txt_name) {
			this.txt_name = txt_name;
		}

		public TextView getTxtEnergy() {
			return txtEnergy;
		}

		public void setTxtEnergy(TextView txtEnergy) {
			this.txtEnergy = txtEnergy;
		}

		public ImageView getImg() {
			return img;
		}

		public void setImg(ImageView img) {
			this.img = img;
		}

		public TextView getTxtTemp() {
			return txtTemp;
		}

		public void setTxtTemp(TextView txtTemp) {
			this.txtTemp = txtTemp;
		}
		
	}

}
