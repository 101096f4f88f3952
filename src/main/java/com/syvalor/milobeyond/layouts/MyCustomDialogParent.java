/*
 * Base dialog that holds an optional EventDialog, set through setEvendialog, and acts as its own
 * click listener with an empty onClick for subclasses to override.
 */
package com.syvalor.milobeyond.layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.syvalor.milobeyond.myinterface.EventDialog;

public class MyCustomDialogParent extends Dialog implements android.view.View.OnClickListener {

	public EventDialog myEvent = null;

	public MyCustomDialogParent(Context context) {
		super(context);
	}
	
	public void setEvendialog(EventDialog event) {
		this.myEvent = event;
	}

	@Override
	public void onClick(View v) {
	}
}
