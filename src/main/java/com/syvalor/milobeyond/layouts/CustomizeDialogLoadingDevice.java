/*
 * Full-screen progress dialog for loading data from a device, with a title view and a tv_time view
 * for progress text. show() resets the progress view to "1%" and hides it; either setDate overload
 * makes it visible again, the int form appending a percent sign and replacing the title with the
 * data-loading string read in the constructor. Cancelling runs the optional onCancelDialog
 * callback after the dialog is cancelled, and touches outside never cancel it.
 */
package com.syvalor.milobeyond.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.syvalor.milobeyond.R;

public class CustomizeDialogLoadingDevice extends Dialog implements OnClickListener {
	private String strSync = "";
	private TextView tv;
	public interface onCancelDialog {
		void OnCancel();
	}

	private onCancelDialog mEvent;

	public CustomizeDialogLoadingDevice(Context context) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_loading_device);
		// The dialog fills the window.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(false);
		tv = (TextView) findViewById(R.id.tv_time);
		// Read once so setDate(int) can reset the title on each progress update, which overwrites
		// any text given through setMyTitle.
		strSync = getContext().getString(R.string.data_loading_device);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public CustomizeDialogLoadingDevice(Context context, onCancelDialog listener) {
		super(context,R.style.ThemeDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_loading_device);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setCanceledOnTouchOutside(false);
		tv = (TextView) findViewById(R.id.tv_time);
		strSync = getContext().getString(R.string.data_loading_device);
		mEvent = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void cancel() {
		// The callback runs only through cancel(), for example from the back key, and not on a
		// plain dismiss().
		super.cancel();
		if (mEvent != null) {
			mEvent.OnCancel();
		}
	}

	@Override
	public void show() {
		tv.setText("1%");
		// Starting hidden means no percentage is seen until the first setDate call.
		tv.setVisibility(View.GONE);

		TextView tvtitle = (TextView) this.findViewById(R.id.textView1);
		tvtitle.destroyDrawingCache();
		super.show();
	}

	public void setMessage(CharSequence message) {
	}

	public void setMessage(int messageId) {
	}

	public void setMyTitle(String str) {
		TextView tv = (TextView) this.findViewById(R.id.textView1);
		tv.setText(str);
		tv.destroyDrawingCache();
	}

	public void setDate(String date) {
		if (tv.getVisibility() == View.GONE) {
			tv.setVisibility(View.VISIBLE);
		}
		tv.setText(date);
	}

	public void setDate(int persent) {
		if (tv.getVisibility() == View.GONE) {
			tv.setVisibility(View.VISIBLE);
		}
		// For example setDate(42) shows "42%".
		tv.setText(persent + "%");

		TextView tvtitle = (TextView) this.findViewById(R.id.textView1);
		tvtitle.setText(strSync);

		tvtitle.destroyDrawingCache();
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
}
