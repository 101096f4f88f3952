/*
 * Shows a welcome screen with the stored user's name and one add-kid button. Tapping the button
 * opens AddKidActivity to create the first kid and closes this screen, and clicks on any other
 * view go to the base activity's handler.
 */
package com.syvalor.milobeyond.activityforMom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.utils.PreferenceManager;

/*
 * Screen welcome home mom
 */
public class WelcomeHomeActivity extends BasicActivity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_welcome_home);
		initLayout();
	}

	private void initLayout() {
		TextView tv = (TextView) findViewById(R.id.txt_name);
		tv.setText(PreferenceManager.getUserInfo().getName());

		Button btn_add_kid = (Button) findViewById(R.id.btn_add_kid);
		btn_add_kid.setOnClickListener(this);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		btnMenu.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_add_kid:
			i = new Intent(this, AddKidActivity.class);
			// These extras mark a new kid rather than an edit, pass no existing child data, and
			// flag it as the first kid.
			i.putExtra("extra_modify", false);
			i.putExtra("extra_child_info", "");
			i.putExtra("create_first_kid", true);
			startActivity(i);
			// Finishing here takes this screen off the back stack, so Back from the add-kid screen
			// does not return to it.
			finish();
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

}
