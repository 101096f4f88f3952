/*
 * Button whose three constructors each replace the inherited typeface with a font loaded from the
 * app's assets, so the font applies whether the button is built in code or inflated from XML. Each
 * new button loads the font file from assets again.
 */
package com.syvalor.milobeyond.layouts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button{
	 public MyButton(Context context) {
			super(context);
		 	initView(this.getTypeface());
	    }
	    
	    public MyButton(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			initView(this.getTypeface());
		}
		
		public MyButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(this.getTypeface());
			
		}
		
		private void initView(Typeface tf){
			 Typeface typeFace=Typeface.createFromAsset(getContext().getAssets(), "fonts/FrutigerLTStd-Roman.otf");  
		     this.setTypeface(typeFace);  
		}
}
