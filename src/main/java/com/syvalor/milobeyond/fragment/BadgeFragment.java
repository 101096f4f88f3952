/*
 * Shows one page of the badge pager: up to three badges, each as quantity x name, with its image
 * loaded through the shared ImageLoader. The list is passed to the constructor and also stored as
 * JSON in the arguments, so onCreateView can rebuild it with Gson when the fragment is re-created.
 * mContent is only saved to and restored from the instance state.
 */
package com.syvalor.milobeyond.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.BadgeData;

import java.util.ArrayList;

public class BadgeFragment extends Fragment {
    private static final String KEY_CONTENT = "BadgeFragment:Content";

    private String mContent = "???";
    private View rootView;
    int page;
    ArrayList<BadgeData> data;
    public ImageLoader mImgLoader;
    public DisplayImageOptions options;

    /**
     * For re-creation by the framework: onCreateView then reads the badges from the arguments.
     */
    public BadgeFragment() {
    	// Delegating here means the image loader and display options are also set up when the
    	// framework re-creates the fragment.
    	this(null, 0);
    }

    public BadgeFragment (ArrayList<BadgeData> content, int pageC) {
    	page = pageC;
    	data = content;
    	Bundle args = new Bundle();
    	args.putString("data", new Gson().toJson(content));
    	setArguments(args);
    	mImgLoader = ImageLoader.getInstance();
    	// Caches images in memory and on disk, honours EXIF orientation, and decodes to RGB_565,
    	// which uses 2 bytes per pixel.
    	options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
    }
    
    public static BadgeFragment newInstance(ArrayList<BadgeData> content, int pageC) {
    	BadgeFragment fragment = new BadgeFragment(content,pageC);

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
        rootView = inflater.inflate(R.layout.fragment_badges,
                container, false);
        TextView tv1 = (TextView) rootView.findViewById(R.id.txt1);
        TextView tv2 = (TextView) rootView.findViewById(R.id.txt2);
        TextView tv3 = (TextView) rootView.findViewById(R.id.txt3);
        
        ImageView img1 = (ImageView) rootView.findViewById(R.id.img1);
        ImageView img2 = (ImageView) rootView.findViewById(R.id.img2);
        ImageView img3 = (ImageView) rootView.findViewById(R.id.img3);
        // A null list means the fragment was re-created, so the badges come back from the JSON in
        // the arguments.
        if (data == null) {
        	data = new Gson().fromJson(getArguments().getString("data"), new TypeToken<ArrayList<BadgeData>>() { }.getType());
        }
        
        // Only indices 0 to 2 fill views. Extra badges are ignored, and with fewer badges the
        // remaining views keep their layout defaults.
        for (int i = 0; i < data.size(); i++) {
        	if (i == 0) {
        		tv1.setText(data.get(i).getQuantity()+" x "+data.get(i).getBageName());
        		mImgLoader.displayImage(data.get(i).getImageUrl(), img1, options);
        	}
        	else if (i == 1) {
        		tv2.setText(data.get(i).getQuantity()+" x "+data.get(i).getBageName());
        		mImgLoader.displayImage(data.get(i).getImageUrl(), img2, options);
        	}
        	else if (i == 2) {
        		tv3.setText(data.get(i).getQuantity()+" x "+data.get(i).getBageName());
        		mImgLoader.displayImage(data.get(i).getImageUrl(), img3, options);
        	}
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps mContent across re-creation; onCreate reads it back.
        outState.putString(KEY_CONTENT, mContent);
    }
}
