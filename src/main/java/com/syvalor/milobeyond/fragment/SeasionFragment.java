/*
 * Shows up to four session tiles, each with a name, an image and a lock overlay, and opens a
 * session detail screen when an unlocked tile's image is tapped. The sessions and a state string
 * arrive through the constructor and are also written to the fragment arguments as JSON, so
 * onCreateView can rebuild them when the fields are empty. onCreateView fills the tiles in list
 * order and stores each session id as its image's tag. onClick reads that tag back and passes it,
 * with the state, to the detail activity.
 */
package com.syvalor.milobeyond.fragment;

import android.content.Intent;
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
import com.syvalor.milobeyond.activityforKid.SeesionKidDetailActivity;
import com.syvalor.milobeyond.model.SessionData;

import java.util.ArrayList;

public class SeasionFragment extends Fragment implements View.OnClickListener {
	/**
	 * Only carried through the saved-instance bundle under KEY_CONTENT: onSaveInstanceState writes
	 * it and onCreate reads it back.
	 */
	private String mContent = "???";
	private static final String KEY_CONTENT = "SeasionFragment:Content";
	public ArrayList<SessionData> data;
	public int pageC =0;
	private View rootView;
	/**
	 * Forwarded unchanged to the detail activity by onClick.
	 */
	private String state;
	  public ImageLoader mImgLoader;	 
	 public DisplayImageOptions options ;

	/**
	 * For re-creation by the framework: onCreateView then reads the sessions and state from the
	 * arguments.
	 */
	public SeasionFragment() {
		this(null, 0, null);
	}

	/**
	 * The sessions are serialized with Gson into the "data" argument and the state into "state";
	 * these are the copies onCreateView falls back to when data is null. The image options cache
	 * each loaded image in memory and on disk, apply the photo's EXIF orientation and decode into
	 * full 32-bit colour.
	 */
	public SeasionFragment(ArrayList<SessionData> sessions, int page, String state) {
		data = sessions;
		pageC = page;
		this.state = state;
		Bundle args = new Bundle();
		args.putString("data", new Gson().toJson(sessions));
		args.putString("state", state);
		setArguments(args);
		mImgLoader = ImageLoader.getInstance();
		options= new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		
		
		.build();
	}
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
			rootView = inflater.inflate(R.layout.fragment_seesion, container, false);
			// The TypeToken gives Gson the generic ArrayList<SessionData> type, which a plain
			// class literal cannot express.
			if (data == null) {
				data = new Gson().fromJson(getArguments().getString("data"), new TypeToken<ArrayList<SessionData>>() { }.getType());
				state = getArguments().getString("state");
			}

			TextView tvSS1 = (TextView) rootView.findViewById(R.id.txtss1);
			TextView tvSS2 = (TextView) rootView.findViewById(R.id.txtss2);
			TextView tvSS3 = (TextView) rootView.findViewById(R.id.txtss3);
			TextView tvSS4 = (TextView) rootView.findViewById(R.id.txtss4);
					
			
			ImageView img1 = (ImageView) rootView.findViewById(R.id.img1);
			ImageView img2 = (ImageView) rootView.findViewById(R.id.img2);
			ImageView img3 = (ImageView) rootView.findViewById(R.id.img3);
			ImageView img4 = (ImageView) rootView.findViewById(R.id.img4);
			
			ImageView imgBGLock1 = (ImageView) rootView.findViewById(R.id.imgBGLock1);
			ImageView imgBGLock2 = (ImageView) rootView.findViewById(R.id.imgBGLock2);
			ImageView imgBGLock3 = (ImageView) rootView.findViewById(R.id.imgBGLock3);
			ImageView imgBGLock4 = (ImageView) rootView.findViewById(R.id.imgBGLock4);
			
			ImageView imgLock1 = (ImageView) rootView.findViewById(R.id.imgLock1);
			ImageView imgLock2 = (ImageView) rootView.findViewById(R.id.imgLock2);
			ImageView imgLock3 = (ImageView) rootView.findViewById(R.id.imgLock3);
			ImageView imgLock4 = (ImageView) rootView.findViewById(R.id.imgLock4);
			
			// Indexes 0 to 3 map to tiles 1 to 4. With more than four sessions the extra ones are
			// not shown, and with fewer the remaining tiles keep whatever the layout defines.
			for	(int i=0 ; i< data.size();i++){
				if(i==0){ 
					tvSS1.setText(data.get(i).getName());
					// The tag carries the session id that onClick sends to the detail screen.
					img1.setTag(data.get(i).getIdSS());
					// An empty image string selects the bundled placeholder; any other value is
					// handed to the image loader as the source to load.
					if(!data.get(i).getImage().equals("")){
						mImgLoader.displayImage(data.get(i).getImage(), img1, options);
					} else {
						img1.setImageDrawable(getResources().getDrawable(R.drawable.image_session_temp));
					}
					// A state of "0" marks the session locked: both lock overlays show and the
					// click listener is cleared so the tile cannot be opened. Any other state
					// hides the overlays and routes clicks to onClick.
					if(data.get(i).getState().equals("0")){
						imgBGLock1.setVisibility(View.VISIBLE);
						imgLock1.setVisibility(View.VISIBLE);
						img1.setOnClickListener(null);
					} else {
						imgBGLock1.setVisibility(View.GONE);
						imgLock1.setVisibility(View.GONE);
						img1.setOnClickListener(this);
					}
					
				} else if (i==1){
					// Same steps as the first tile, applied to the second, third and fourth
					// sessions in the branches below.
					tvSS2.setText(data.get(i).getName());
					img2.setTag(data.get(i).getIdSS());
					if(!data.get(i).getImage().equals("")){
						mImgLoader.displayImage(data.get(i).getImage(), img2, options);
					}else {
						img2.setImageDrawable(getResources().getDrawable(R.drawable.image_session_temp));
					}
					if(data.get(i).getState().equals("0")){
						imgBGLock2.setVisibility(View.VISIBLE);
						imgLock2.setVisibility(View.VISIBLE);
						img2.setOnClickListener(null);
					} else {
						imgBGLock2.setVisibility(View.GONE);
						imgLock2.setVisibility(View.GONE);
						img2.setOnClickListener(this);
					}
				} else if (i==2){
					tvSS3.setText(data.get(i).getName());
					img3.setTag(data.get(i).getIdSS());
					if(!data.get(i).getImage().equals("")){
						mImgLoader.displayImage(data.get(i).getImage(), img3, options);
					} else {
						img3.setImageDrawable(getResources().getDrawable(R.drawable.image_session_temp));
					}
					if(data.get(i).getState().equals("0")){
						imgBGLock3.setVisibility(View.VISIBLE);
						imgLock3.setVisibility(View.VISIBLE);
						img3.setOnClickListener(null);
					} else {
						imgBGLock3.setVisibility(View.GONE);
						imgLock3.setVisibility(View.GONE);
						img3.setOnClickListener(this);
					}
				} else if (i==3){
					tvSS4.setText(data.get(i).getName());
					img4.setTag(data.get(i).getIdSS());
					if(!data.get(i).getImage().equals("")){
						mImgLoader.displayImage(data.get(i).getImage(), img4, options);
					} else {
						img4.setImageDrawable(getResources().getDrawable(R.drawable.image_session_temp));
					}
					if(data.get(i).getState().equals("0")){
						imgBGLock4.setVisibility(View.VISIBLE);
						imgLock4.setVisibility(View.VISIBLE);
						img4.setOnClickListener(null);
					} else {
						imgBGLock4.setVisibility(View.GONE);
						imgLock4.setVisibility(View.GONE);
						img4.setOnClickListener(this);
					}
				}
				
			}		

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}


	

	@Override
	public void onClick(View v) {
		// The four image ids share one branch because each tile carries its own session id in its
		// tag; any other view id does nothing.
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
		case R.id.img4:
				Intent i = new Intent(getActivity(), SeesionKidDetailActivity.class);
				// The tag is cast to String, so the id set in onCreateView must be a String.
				i.putExtra(SeesionKidDetailActivity.SEESION_KEY, (String) v.getTag());
				i.putExtra(SeesionKidDetailActivity.STATE_KEY, state);
				startActivity(i);
				// Runs after startActivity so the fade-in and fade-out animations apply to this
				// transition.
				getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			break;

		default:
			 
			break;
		}
		
	}

	
}
