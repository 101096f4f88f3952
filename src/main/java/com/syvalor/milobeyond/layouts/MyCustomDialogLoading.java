/*
 * Full-screen, title-less loading dialog in the custom dialog theme. The isLoading flag can be set
 * through the second constructor and goes back to false whenever the dialog is cancelled or
 * dismissed.
 */
package com.syvalor.milobeyond.layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.syvalor.milobeyond.R;

public class MyCustomDialogLoading extends Dialog{
	/**
	 * Package-private, so classes in this package can read whether the dialog was opened as
	 * loading and has not yet closed.
	 */
	boolean isLoading = false;
	public MyCustomDialogLoading(Context context) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_loading);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
	}
	
	public MyCustomDialogLoading(Context context,boolean loading) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_loading);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		isLoading = loading;
	}
	
	@Override
	public void cancel() {
		isLoading = false;
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		isLoading = false;
		super.dismiss();
	}
}
