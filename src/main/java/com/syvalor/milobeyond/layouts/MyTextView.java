/*
 * TextView that loads the bundled Frutiger font from assets in every constructor, plus helpers
 * that switch between one and two lines.
 */
package com.syvalor.milobeyond.layouts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
		initView(getTypeface());
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(getTypeface());
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(getTypeface());
	}

	public void reLine() {
		// Text of 30 characters or fewer keeps its current line count; resetLine goes back to one
		// line.
		if (getText().toString().length() > 30) {
			setLines(2);
		}
	}

	public void resetLine() {
		setLines(1);
	}

	private void initView(Typeface tf) {
		// The font is loaded anew from assets for each instance.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/FrutigerLTStd-Roman.otf"); 
		setTypeface(typeFace);
	}
}
