/*
 * A yes/no confirmation dialog without a title bar, shown over a transparent window background.
 * Each button click passes CONFIRM_YES or CONFIRM_NO to the OnMyDismis callback given to the
 * constructor and then dismisses the dialog; setMessage(String) puts the text into the layout's
 * txt_title view.
 */
package com.syvalor.milobeyond.layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvalor.milobeyond.R;

public class CustomizeDialogDeleteChild extends Dialog implements OnClickListener {
	public final static int CONFIRM_YES = 1;
	public final static int CONFIRM_NO = 2;
	private TextView txtTitle;
	
	private View v = null;	
	private OnMyDismis myDismiss;
	
	public CustomizeDialogDeleteChild(Context context, OnMyDismis myDismiss) {
		super(context);
		this.myDismiss = myDismiss;
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_comfirm_delete);
		
		v = getWindow().getDecorView();			
		v.setBackgroundResource(android.R.color.transparent);
		
		Button bt = (Button) findViewById(R.id.bt_confirm_yes);
		bt.setOnClickListener(this);		
		Button bt1 = (Button) findViewById(R.id.bt_confirm_no);
		bt1.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txt_title);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
	
	public void setMessage(String message) {
		txtTitle.setText(message);
	}
	
	public void setMessage(int messageId) {
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_confirm_yes) {
			myDismiss.MyDismiss(CONFIRM_YES);
		} else if (v.getId() == R.id.bt_confirm_no) {
			myDismiss.MyDismiss(CONFIRM_NO);
		}
		// Dismissal follows the callback for either button, so the callback runs while the dialog
		// is still showing. The callback is called without a null check, so a non-null OnMyDismis
		// is required.
		dismiss();
	}

	public interface OnMyDismis{	
		public abstract void MyDismiss(int TypeButton);

	}
}
