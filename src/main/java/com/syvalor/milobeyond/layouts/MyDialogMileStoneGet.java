/*
 * Dialog announcing a milestone with an image loaded from the given URI by Universal Image Loader.
 * Close and OK report CONFIRM_CLOSE or CONFIRM_CONTINUE to the OnMyDismis callback and then
 * dismiss the dialog.
 */
package com.syvalor.milobeyond.layouts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;

public class MyDialogMileStoneGet extends Dialog implements OnClickListener {

	public ImageLoader mImgLoader;
	public DisplayImageOptions options;
	public final static int CONFIRM_CLOSE = 1;
	public final static int CONFIRM_CONTINUE = 2;

	private View v = null;
	private OnMyDismis myDismiss;

	public MyDialogMileStoneGet(Context context,  String imgLoad, OnMyDismis myDismiss) {
		super(context);
		this.myDismiss = myDismiss;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_get_mile_stone);

		v = getWindow().getDecorView();
		v.setBackgroundResource(android.R.color.transparent);

		Button bt = (Button) findViewById(R.id.btn_close);
		bt.setOnClickListener(this);
		Button bt1 = (Button) findViewById(R.id.btn_ok);
		bt1.setOnClickListener(this);

		// Image Download
		mImgLoader = ImageLoader.getInstance();
		// DisplayImageOption is used to set options which will be apply when
		// displaying image 
		options = new DisplayImageOptions.Builder() 
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		ImageView img = (ImageView) findViewById(R.id.img_mile);
		// The image loads asynchronously; with both caches enabled, a repeated URI can be served
		// from memory or disk.
		mImgLoader.displayImage(imgLoad, img, options);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			myDismiss.MyDismiss(CONFIRM_CLOSE);
		} else if (v.getId() == R.id.btn_ok) {
			myDismiss.MyDismiss(CONFIRM_CONTINUE);
		}
		// The callback is called without a null check, so a non-null OnMyDismis is required.
		dismiss();
	}

	public interface OnMyDismis {
		public abstract void MyDismiss(int TypeButton);
	}
}
