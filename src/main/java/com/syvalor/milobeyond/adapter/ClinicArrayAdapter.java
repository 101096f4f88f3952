/*
 * Supplies clinic names to a spinner, inflating a new layout_spinner_row for every request from
 * either the closed spinner or its dropdown. The first entry is shown only as a hint with empty
 * text, making it a prompt. getIdRow returns the id of the ClinicData at a given position.
 */
package com.syvalor.milobeyond.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.ClinicData;

import java.util.ArrayList;

public class ClinicArrayAdapter extends ArrayAdapter<ClinicData> {
	ArrayList<ClinicData> data = null;
	private Activity context;

	public ClinicArrayAdapter(Activity context, ArrayList<ClinicData> clinics) {
		super(context, R.layout.layout_spinner_row, clinics);
		this.context = context;
		this.data = clinics;
	}

	/**
	 * A position outside the list makes the ArrayList lookup throw IndexOutOfBoundsException.
	 */
	public String getIdRow(int position){
		return data.get(position).getId();
	}
	@Override
	public int getCount() {
		return super.getCount();
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_spinner_row, parent,
				false);
		TextView text1;
		ClinicData item;
		// Position 0 is taken to hold the prompt entry: for a list [prompt, A, B], the prompt's
		// name shows as a hint and A and B show as text.
		if (position == 0) {
			text1 = (TextView) layout
					.findViewById(R.id.tvName);
			 item = data.get(position);
			text1.setText("");
			text1.setHint(item.getName());
		} else {
			 text1 = (TextView) layout
					.findViewById(R.id.tvName);
			 item = data.get(position);
			text1.setText(item.getName());
		}
		return layout;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
}
