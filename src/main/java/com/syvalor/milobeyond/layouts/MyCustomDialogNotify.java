/*
 * Title-and-message notice dialog built on MyCustomDialogParent. setMyTitleAndContent fills both
 * text views, showing an empty string for a null argument, and dismiss reports onDismiss(0) to the
 * EventDialog set through setEvendialog before closing.
 */
package com.syvalor.milobeyond.layouts;

import android.content.Context;
import android.view.View;

import com.syvalor.milobeyond.R;

public class MyCustomDialogNotify extends MyCustomDialogParent {

	private MyTextView mTitle;
	private MyTextView mContent;

	public MyCustomDialogNotify(Context context) {
		super(context);
		setContentView(R.layout.layout_dlg_notify);
		
		mTitle = (MyTextView) findViewById(R.id.tv_dlg_notify_title);
		mContent = (MyTextView) findViewById(R.id.tv_dlg_notify_content);
	}

	public void setMyTitle(String title) {
	}

	public void setMyContent(String content) {
	}

	public void setMyTitleAndContent(String title, String content) {
		if (title != null) {
			mTitle.setText(title);
		} else {
			mTitle.setText("");
		}
		if (content != null) {
			mContent.setText(content);
		} else {
			mContent.setText("");
		}
	}

	@Override
	public void dismiss() {
		if (myEvent != null) {
			// The event fires on every dismissal, always with 0, whatever closed the dialog.
			myEvent.onDismiss(0);
		}
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			super.onClick(v);
			break;
		}
	}
}
