/*
 * Lists children by name with a round image. It uses the custom avatar head when built with type
 * "kid" and the child's picture for any other type. Each row's item layout gets the shared click
 * listener and carries the child's id string as tag, and getItemById maps such an id back to its
 * Children entry.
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

public class ListKidAdapter extends BaseAdapter {
	private ArrayList<Children> listChild = null;
	private Context mContext = null;
	private String type;
	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	private View.OnClickListener onClick;

	public ListKidAdapter(Context ctx, ArrayList<Children> list,
			String typeShow, View.OnClickListener click) {
		this.mContext = ctx;
		// A null type makes the equals check in getView throw for every row.
		type = typeShow;
		this.listChild = list;
		this.onClick = click;

		if (list == null) {
			this.listChild = new ArrayList<Children>();
		}
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public int getCount() {
		return listChild.size();
	}

	public void setListItem(ArrayList<Children> list) {
		// Swaps the list reference without notifying, so the caller has to call
		// notifyDataSetChanged.
		this.listChild = list;
	}

	@Override
	public Children getItem(int pos) {
		return listChild.get(pos);
	}

	public Children getItemById(String id) {
		// Returns the first child whose id equals the argument, or null if none does. A child with
		// a null id throws on equals.
		for (int i = 0; i < listChild.size(); i++) {
			if (listChild.get(i).getId().equals(id)) {
				return listChild.get(i);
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
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_list_child_row_2, null);
		}

		view.setClickable(false);
		Children mChild = listChild.get(pos);

		TextView tv = (TextView) view.findViewById(R.id.txt_name);
		tv.setText(mChild.getName());

		RoundedImageView imgView = (RoundedImageView) view
				.findViewById(R.id.img_child_item_children_picture);

		if (type.equals("kid")) {
			mImgLoader.displayImage(mChild.getCustomAvatarHead(), imgView,
					options);
		} else {
			mImgLoader.displayImage(mChild.getPicture(), imgView, options);
		}

		LinearLayout fr = (LinearLayout) view.findViewById(R.id.item_child);
		fr.setOnClickListener(onClick);
		// The tag is the id, not the Children object, so a listener resolves it through
		// getItemById.
		fr.setTag(mChild.getId());
		return view;
	}
}
