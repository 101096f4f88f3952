/*
 * Shows one milestone image in a pager page, with a lock overlay unless the milestone is obtained.
 * The milestone travels two ways: it is kept in a field and also stored as JSON in the fragment
 * arguments, and onCreateView falls back to the JSON when the field is empty. Tapping an obtained
 * milestone opens a dialog with its thumbnail. Every instance shares one static image loader and
 * one set of display options, which is built again on each construction.
 */
package com.syvalor.milobeyond.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.layouts.MyDialogMileStoneGet;
import com.syvalor.milobeyond.model.MileStoneData;

public class MileStoneFragment extends Fragment {

	private static final String KEY_CONTENT = "MileStoneFragment:Content";
	public static ImageLoader mImgLoader;
	public static DisplayImageOptions options;
	/**
	 * Only saved and restored through the instance-state bundle; nothing here reads it for
	 * display.
	 */
	private String mContent = "???";
	private MileStoneData imageMile;

	/**
	 * For re-creation by the framework: onCreateView then reads the milestone from the arguments.
	 */
	public MileStoneFragment() {
		this(null);
	}

	public MileStoneFragment(MileStoneData mile) {
		imageMile = mile;
		Bundle args = new Bundle();
		// The same milestone is written as JSON so onCreateView can rebuild it when the field is
		// null.
		args.putString("mile", new Gson().toJson(mile));
		setArguments(args);
		// These are static, so each new fragment replaces the loader and options every other
		// instance uses.
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	public static MileStoneFragment newInstance(MileStoneData mile) {
		MileStoneFragment fragment = new MileStoneFragment(mile);
		
		// Sets the same static fields the constructor has just set.
		mImgLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_milestone,
				container, false);
		// The field is null when the fragment came from the no-argument constructor, so the
		// milestone is read back from the argument JSON.
		if (imageMile == null) {
			imageMile = new Gson().fromJson(getArguments().getString("mile"), MileStoneData.class);
		}

		ImageView img = (ImageView) rootView.findViewById(R.id.img);
		mImgLoader.displayImage(imageMile.getImageUrl(), img, options);
		
		final ImageView imgBG = (ImageView) rootView.findViewById(R.id.imgBGLock);
		ImageView imgLock = (ImageView) rootView.findViewById(R.id.imgLock);
		// Only the value 1 counts as obtained: the lock overlay is hidden and the image becomes
		// tappable. Any other value keeps both lock views visible and adds no click listener.
		if (imageMile.getIs_obtained() == 1) {
			imgBG.setVisibility(View.GONE);
			imgLock.setVisibility(View.GONE);
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Show the obtained milestone in a dialog
					MyDialogMileStoneGet dialogMile = new MyDialogMileStoneGet(getActivity(), imageMile.getThumbnail_url(), new MyDialogMileStoneGet.OnMyDismis() {
						
						@Override
						public void MyDismiss(int what) {
						}
					});
					dialogMile.show();
					
				}
			});
			
		} else {
			imgBG.setVisibility(View.VISIBLE);
			imgLock.setVisibility(View.VISIBLE);
		}
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back when the fragment is re-created.
		outState.putString(KEY_CONTENT, mContent);
	}

}
