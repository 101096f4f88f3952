/*
 * Shows one introduction page whose title and description depend on the page number. Page 0 shows
 * the greeting texts and any other number shows the second page's texts. The number goes into the
 * arguments, and onCreateView always reads it from there, so the page survives re-creation.
 * mContent only passes through the saved instance state.
 */
package com.syvalor.milobeyond.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvalor.milobeyond.R;

public class IntrodutionFragmentFirstPage extends Fragment {
    private static final String KEY_CONTENT = "IntrodutionFragmentFirstPage:Content";

    private int pageNumber = 0;
    private String mContent = "???";

    /**
     * For re-creation by the framework: onCreateView then reads the page number from the arguments.
     */
    public IntrodutionFragmentFirstPage() {
    	// Defaults to page 0, so arguments always hold a page number.
    	this(0);
    }

    public IntrodutionFragmentFirstPage (int number) {
    	pageNumber = number;
    	Bundle args = new Bundle();
    	args.putInt("page", number);
    	setArguments(args);
    }
    
    public static IntrodutionFragmentFirstPage newInstance(int number) {
    	IntrodutionFragmentFirstPage fragment = new IntrodutionFragmentFirstPage(number);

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
        View rootView = inflater.inflate(R.layout.fragment_introdution,
                container, false);
        TextView textTitle = (TextView) rootView.findViewById(R.id.title);
        TextView textDes = (TextView) rootView.findViewById(R.id.des);
        // Read from the arguments rather than the field, because the field is 0 after the
        // no-argument constructor runs.
        pageNumber = getArguments().getInt("page");
        // Only 0 selects the first page; every other value, negative ones included, shows the
        // second page's texts.
        if (pageNumber == 0) {
        	textTitle.setText(getActivity().getResources().getString(R.string.hello_mom));
        	textDes.setText(getActivity().getResources().getString(R.string.slide_and_click));
        } else {
        	textTitle.setText(getActivity().getResources().getString(R.string.fuel_the_champions_within));
        	textDes.setText(getActivity().getResources().getString(R.string.Calculate_the_number));
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps mContent across re-creation; onCreate restores it.
        outState.putString(KEY_CONTENT, mContent);
    }
}
