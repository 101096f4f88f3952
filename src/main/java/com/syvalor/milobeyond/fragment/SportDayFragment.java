/*
 * Shows a list of SportDayData items in an expanding grid view. The list-taking constructor keeps
 * the list in a field and also stores it as JSON under the "data" argument. When the framework
 * re-creates the fragment through the empty constructor, onCreateView finds the field null and
 * rebuilds the list from that JSON with Gson. onCreateView then hands the list to a
 * ListSportDayAdapter on the grid. A separate string is carried across saved instance state under
 * KEY_CONTENT.
 */
package com.syvalor.milobeyond.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.adapter.ListSportDayAdapter;
import com.syvalor.milobeyond.layouts.ExpandableHeightGridView;
import com.syvalor.milobeyond.model.SportDayData;

import java.util.ArrayList;

public class SportDayFragment extends Fragment implements OnClickListener {
	/**
     * Saved state key for the fragment content
     */
    private static final String KEY_CONTENT = "SportDayFragment:Content";
    
    /**
     * Keeps its initial value unless onCreate finds a saved value under KEY_CONTENT;
     * onSaveInstanceState writes it back each time.
     */
    private String mContent = "???";
    
    private ArrayList<SportDayData> data;
	private ListSportDayAdapter mAdapter;
	private ExpandableHeightGridView gv;
	
	private View rootView;
	
	/**
     * Constructor with a list
     * @param list
     * @param index
     */
    @SuppressLint("ValidFragment")
	public SportDayFragment(ArrayList<SportDayData> list, int index) {
    	data = list;
    	Bundle args = new Bundle();
    	// The list is serialised here because re-creation uses the no-argument constructor, which
    	// does not run this one and leaves the field unset.
    	args.putString("data", new Gson().toJson(list));
    	setArguments(args);
    }

    /**
     * For re-creation by the framework: onCreateView then reads the list from the arguments.
     */
    public SportDayFragment() {
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sport_day, container, false);
		// The field is set only when the list constructor ran on this instance, so after
		// re-creation the JSON argument is the source. The TypeToken keeps the generic element
		// type so Gson builds SportDayData elements.
		if (data == null) {
			data = new Gson().fromJson(getArguments().getString("data"), new TypeToken<ArrayList<SportDayData>>() { }.getType());
		}
		
		gv = (ExpandableHeightGridView) rootView.findViewById(R.id.gv);
		
		mAdapter = new ListSportDayAdapter(getActivity(), data);
		gv.setExpanded(true);
		gv.setAdapter(mAdapter);

		return rootView;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
