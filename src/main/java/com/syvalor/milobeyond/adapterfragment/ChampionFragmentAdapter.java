/*
 * Drives a three-page pager of activities, nutrition and rewards, where the nutrition and reward
 * pages swap between several fragments in place. The nutrition page moves among NutritionFragment,
 * FoodForDayFragment and SelectFoodFragment, and the reward page between RewardFragment and
 * SeeRewardFragment. The shared listener records which page asked, where 2 means rewards. On next
 * or previous it removes the current fragment, builds its successor and calls
 * notifyDataSetChanged. getItemPosition then answers POSITION_NONE for those fragment types, so
 * the pager drops the old fragment and calls getItem, which returns the one now held in the
 * current field.
 */
package com.syvalor.milobeyond.adapterfragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.fragment.ActivitiesFragment;
import com.syvalor.milobeyond.fragment.BaseFragment;
import com.syvalor.milobeyond.fragment.FoodForDayFragment;
import com.syvalor.milobeyond.fragment.NutritionFragment;
import com.syvalor.milobeyond.fragment.RewardFragment;
import com.syvalor.milobeyond.fragment.SeeRewardFragment;
import com.syvalor.milobeyond.fragment.SelectFoodFragment;
import com.syvalor.milobeyond.listener.PageFragmentListener;
import com.syvalor.milobeyond.model.ChampionActivities;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.ChampionReward;
import com.viewpagerindicator.IconPagerAdapter;

public class ChampionFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {
	/**
	 * Page titles in page order; getCount uses the array's length.
	 */
	private static final String[] CONTENT = new String[] {
			"ACTIVITIES", "NUTRITION", "REWARDS" };
	/**
	 * Icon for each page, indexed like CONTENT.
	 */
	private static final int[] ICONS = new int[] { R.drawable.icon_activities,
			R.drawable.icon_nutrition, R.drawable.icon_reward };

	/**
	 * The first nutrition and reward fragments built by getItem, kept so replaceChildFragment can
	 * go back to them.
	 */
	private BaseFragment mFragmentNutrition;
	private BaseFragment mFragmentReward;

	/**
	 * Fragments shown now on pages 1 and 2. The listener replaces them as the user moves forward
	 * or back.
	 */
	private BaseFragment mFragmentNutritionCurrent;
	private BaseFragment mFragmentRewardCurrent;

	/**
	 * One listener shared by the fragments of pages 1 and 2. Its recorded position decides which
	 * page a switch affects.
	 */
	PageListener listener = new PageListener();
	ChampionActivities dataAct;
	ChampionNutrition dataNutrition;
	ChampionReward dataReward;
	private String bandAddress;

	private final FragmentManager mFragmentManager;

	public ChampionFragmentAdapter(FragmentManager fm, String bandAdress,
			ChampionActivities activities, ChampionNutrition nutrition,
			ChampionReward reward) {
		super(fm);
		mFragmentManager = fm;

		dataAct = activities;
		dataNutrition = nutrition;
		dataReward = reward;
		bandAddress = bandAdress;

	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// Pages 1 and 2 build a fragment only the first time and then return whatever the current
		// field holds. Any other position, normally 0, gets a new ActivitiesFragment on each call.
		if (position == 1) {
			if (mFragmentNutritionCurrent == null) {
				mFragmentNutritionCurrent = mFragmentNutrition = new NutritionFragment(listener,
						dataNutrition);
			}
			fragment = mFragmentNutritionCurrent;
		} else if (position == 2) {
			if (mFragmentRewardCurrent == null) {
				mFragmentRewardCurrent = mFragmentReward = new RewardFragment(listener, dataReward);
			}
			fragment = mFragmentRewardCurrent;
		} else {
			fragment = new ActivitiesFragment(bandAddress, dataAct);
		}

		return fragment;
	}

	/**
	 * Returns POSITION_NONE for every nutrition and reward fragment type, so after
	 * notifyDataSetChanged the pager discards them and asks getItem again. Any other object, such
	 * as the activities fragment, keeps its page.
	 */
	@Override
	public int getItemPosition(Object object) {
		if (object instanceof NutritionFragment
				&& mFragmentNutritionCurrent instanceof FoodForDayFragment)
			return POSITION_NONE;

		if (object instanceof FoodForDayFragment
				&& mFragmentNutritionCurrent instanceof NutritionFragment)
			return POSITION_NONE;

		if (object instanceof FoodForDayFragment
				&& mFragmentNutritionCurrent instanceof SelectFoodFragment)
			return POSITION_NONE;

		if (object instanceof SelectFoodFragment
				&& mFragmentNutritionCurrent instanceof FoodForDayFragment)
			return POSITION_NONE;

		if (object instanceof RewardFragment
				&& mFragmentNutritionCurrent instanceof SeeRewardFragment)
			return POSITION_NONE;

		if (object instanceof SeeRewardFragment
				&& mFragmentNutritionCurrent instanceof RewardFragment)
			return POSITION_NONE;

		if (object instanceof FoodForDayFragment
				|| object instanceof NutritionFragment
				|| object instanceof SelectFoodFragment
				|| object instanceof RewardFragment
				|| object instanceof SeeRewardFragment)
			return POSITION_NONE;

		return POSITION_UNCHANGED;
	}

	/**
	 * Removes oldFrg and restores the first fragment built for page 1 or 2; position 0 and other
	 * values do nothing. The restored field is null if getItem never ran for that page.
	 */
	public void replaceChildFragment(BaseFragment oldFrg, int position) {
		switch (position) {
		case 0:
			break;
		case 1:
			mFragmentManager.beginTransaction().remove(oldFrg).commit();
			mFragmentNutritionCurrent = mFragmentNutrition;
			notifyDataSetChanged();
			break;
		case 2:
			mFragmentManager.beginTransaction().remove(oldFrg).commit();
			mFragmentRewardCurrent = mFragmentReward;
			notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any non-negative position in range; position 4 gives "NUTRITION".
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		// There is no modulo here, so index must be 0 to 2.
		return ICONS[index];
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	private final class PageListener implements PageFragmentListener {

		/**
		 * Page that last reported itself through setPosition. 2 means rewards, and any other value
		 * is handled as the nutrition page.
		 */
		public int postion;

		@Override
		public void setPosition(int pos) {
			postion = pos;

		}

		@Override
		public void onSwitchToNextFragment(Intent intent) {
			if (postion == 2) {// Next from Reward -> See Reward
				mFragmentManager.beginTransaction()
						.remove(mFragmentRewardCurrent).commit();

				if (mFragmentRewardCurrent instanceof RewardFragment) {
					mFragmentRewardCurrent = new SeeRewardFragment(listener,
							dataReward);
				}

			} else {// next
				mFragmentManager.beginTransaction()
						.remove(mFragmentNutritionCurrent).commit();

				// Neither branch matches a SelectFoodFragment, so the removed fragment stays
				// current and is shown again. In the same way, a SeeRewardFragment stays current
				// in the reward branch above.
				if (mFragmentNutritionCurrent instanceof NutritionFragment) {

					// Only this step passes the intent on to the new fragment.
					mFragmentNutritionCurrent = new FoodForDayFragment(intent,
							listener, dataNutrition);
				} else if (mFragmentNutritionCurrent instanceof FoodForDayFragment) {
					mFragmentNutritionCurrent = new SelectFoodFragment(
							listener, dataNutrition);
				}
			}
			// The removal runs now: the pager commits its own changes at once and would otherwise
			// find the old fragment by tag and reattach it.
			mFragmentManager.executePendingTransactions();
			notifyDataSetChanged();
		}

		@Override
		public void onSwitchToPrveiousFragment(Intent intent) {
			if (postion == 2) {// Back from See Reward -> Reward
				mFragmentManager.beginTransaction()
						.remove(mFragmentRewardCurrent).commit();

				// When RewardFragment is current, no new fragment is built, so the removed
				// instance stays current.
				if (mFragmentRewardCurrent instanceof SeeRewardFragment) {
					mFragmentRewardCurrent = new RewardFragment(listener,
							dataReward);
				}

			} else {// Back
				mFragmentManager.beginTransaction()
						.remove(mFragmentNutritionCurrent).commit();

				// Going back from SelectFoodFragment, or from NutritionFragment, builds a new
				// FoodForDayFragment that has no intent.
				if (mFragmentNutritionCurrent instanceof FoodForDayFragment) {

					mFragmentNutritionCurrent = new NutritionFragment(listener,
							dataNutrition);
				} else {
					mFragmentNutritionCurrent = new FoodForDayFragment(
							listener, dataNutrition);
				}
			}

			mFragmentManager.executePendingTransactions();
			notifyDataSetChanged();
		}

	}
}
