/*
 * Shows the selected kid's champion pages in tabs. The kid and the activity, nutrition and reward
 * data are read from PreferenceManager. They are handed, with the intent's bandAddress extra, to a
 * fragment adapter behind a tab indicator. The sliding menu opens only from the menu button.
 */
package com.syvalor.milobeyond.activityforMom;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.adapterfragment.ChampionFragmentAdapter;
import com.syvalor.milobeyond.layouts.MyCustomViewPager;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.ChampionReward;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.viewpagerindicator.CustomTabPageIndicator;
import com.viewpagerindicator.PageIndicator;

public class ChampionsActivity extends BasicActivity implements View.OnClickListener{

	private MyCustomViewPager mPager;
	private PageIndicator indacator;
	private ChampionFragmentAdapter madapter;
	/**
	 * Read from PreferenceManager before initLayout calls getPicture on it, so a kid must already
	 * be selected.
	 */
	public Children mChildren;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_champions);
		mChildren = PreferenceManager.getKidSelectedInfo();
		initLayout();
	}

	private void initLayout(){
		ChampionActivities dataAct = PreferenceManager.getActivitiesInfo();
		ChampionNutrition dataNutrition = PreferenceManager.getNutritionInfo();
		ChampionReward dataReward = PreferenceManager.getRewardInfo();
		
		// If the intent has no bandAddress extra, getStringExtra gives null to the adapter.
		madapter = new ChampionFragmentAdapter(getSupportFragmentManager(),getIntent().getStringExtra("bandAddress"),dataAct,dataNutrition,dataReward);
		mPager = (MyCustomViewPager) findViewById(R.id.pager);
		mPager.setPagingEnabled(false);
		// Keeps up to five pages on each side of the current one alive, so switching tabs does not
		// rebuild them.
		mPager.setOffscreenPageLimit(5);
		mPager.setVisibility(View.VISIBLE);
		mPager.setAdapter(madapter);
		indacator = (CustomTabPageIndicator) findViewById(R.id.indicator);
		// Bound only after the pager has its adapter.
		indacator.setViewPager(mPager);
		
		// the menu cannot be opened by touch on this screen
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		RoundedImageView imgAvatar = (RoundedImageView) findViewById(R.id.btn_profile);
		loadProfilePicture(imgAvatar,
				mChildren.getPicture());
		LinearLayout layoutLeft = (LinearLayout)findViewById(R.id.layout_left);
		layoutLeft.setVisibility(View.VISIBLE);
		ImageButton btnMenu = (ImageButton) findViewById(R.id.btn_menu);
		// Since touch opening is off, this button is the only way to open the sliding menu here.
		btnMenu.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_menu :
			getSlidingMenu().showMenu();
			break;
		default:
			// Other views fall back to the BasicActivity handler.
			super.onClick(v);
			break;
		}
	}
	

}
