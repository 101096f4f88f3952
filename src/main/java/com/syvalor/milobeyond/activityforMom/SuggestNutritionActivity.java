/*
 * Shows an HTML string passed in through the "type" extra under a fixed title, with the left
 * header layout hidden and a back button that closes the screen. onCreate reads the extra before
 * initLayout, because initLayout renders it with Html.fromHtml.
 */
package com.syvalor.milobeyond.activityforMom;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;

public class SuggestNutritionActivity extends BasicActivity implements View.OnClickListener {

	private TextView txtTitle;
	private TextView txtContent;
	/**
	 * Extra key for the HTML text; without the extra, vitaminHtml is still null when initLayout
	 * renders it.
	 */
	public static final String VALUE_VITAMIN = "type";
	private String vitaminHtml;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_suggest_nutrition);
		Bundle bd = getIntent().getExtras();
		if (bd != null && bd.containsKey(VALUE_VITAMIN)) {
			vitaminHtml = bd.getString(VALUE_VITAMIN);
		}
		initLayout();
	}

	private void initLayout() {
		LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layout_left);
		layoutLeft.setVisibility(View.GONE);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		txtContent = (TextView) findViewById(R.id.txt_content);
		txtTitle = (TextView) findViewById(R.id.title_page);
		txtTitle.setText("VITAMIN ANALYSIS");
		txtContent.setText(Html.fromHtml(vitaminHtml));
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; other clicks, such as the menu button, go to BasicActivity's
		// handler.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			super.onClick(v);
		}
	}
}
