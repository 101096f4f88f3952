/*
 * Feeds a spinner with ClassData entries and shows each class name in its own freshly inflated
 * row. The entry at position 0 is drawn only as a hint, so the first list element acts as a
 * prompt. getIdRow maps a selected position back to the id of the entry in the same list handed to
 * the base adapter.
 */
package com.syvalor.milobeyond.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.model.ClassData;

import java.util.ArrayList;

public class ClassArrayAdapter extends ArrayAdapter<ClassData> {
	ArrayList<ClassData> data = null;
	private Activity context;

	public ClassArrayAdapter(Activity context, ArrayList<ClassData> classes) {
		super(context, R.layout.layout_spinner_row_2, classes);
		this.context = context;
		this.data = classes;
	}

	public String getIdRow(int position){
		return data.get(position).getId();
	}
	@Override
	public int getCount() {
		return super.getCount();
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// convertView is ignored, so every call, for the closed spinner or its dropdown, inflates
		// a new row.
		View layout = inflater.inflate(R.layout.layout_spinner_row_2, parent,
				false);
		TextView text1;
		ClassData item;
		if (position == 0) {
			text1 = (TextView) layout
					.findViewById(R.id.tvClassName);
			item = data.get(position);
			// With empty text the TextView shows its hint instead, so position 0 looks like a
			// prompt rather than a chosen value.
			text1.setText("");
			text1.setHint(item.getName());
		} else {
			text1 = (TextView) layout
					.findViewById(R.id.tvClassName);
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
