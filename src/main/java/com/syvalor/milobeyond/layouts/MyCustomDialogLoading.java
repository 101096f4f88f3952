package com.syvalor.milobeyond.layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.syvalor.milobeyond.R;

/**
 * Full-screen loading dialog; isLoading records the constructor flag and is cleared when the
 * dialog closes.
 */
public class MyCustomDialogLoading extends Dialog{
	boolean isLoading = false;
	public MyCustomDialogLoading(Context context) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_loading);
		// -1 is MATCH_PARENT for width and height.
		getWindow().setLayout(-1, -1);
		
	}
	
	public MyCustomDialogLoading(Context context,boolean loading) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_loading);
		getWindow().setLayout(-1, -1);
		isLoading = loading;
	}
	
	@Override
	public void cancel() {
		// isLoading is cleared before closing, on both the cancel and the dismiss path.
		isLoading = false;
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		isLoading = false;
		super.dismiss();
	}
}
