/*
 * Shows the child's badges in a pager and, below them, the prizes plus how many times the user
 * signed in this week. Badges come from the ChampionReward given at construction. Prizes are
 * fetched on every resume through the DataDownloader and shown in a list once the response
 * arrives. The previous and next buttons wrap around the badge pages, and the apply button opens
 * MenuDictionaryActivity. The host activity must be a ChampionsActivity for the loading dialog.
 */
package com.syvalor.milobeyond.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.MenuDictionaryActivity;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.adapter.ListRewardAdapter;
import com.syvalor.milobeyond.adapterfragment.ListBadgesAdapter;
import com.syvalor.milobeyond.deviceband.BluetoothService;
import com.syvalor.milobeyond.layouts.ExpandableHeightListView;
import com.syvalor.milobeyond.listener.PageFragmentListener;
import com.syvalor.milobeyond.model.BadgeData;
import com.syvalor.milobeyond.model.ChampionReward;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.PrizeSeeRewardData;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class RewardFragment extends BaseFragment {

	private ViewPager pageView;
	private ArrayList<BadgeData> listBadgeData;
	private ListBadgesAdapter mAdapter;
	private PageIndicator indicator;
	private TextView txtTotalTime;
	private ExpandableHeightListView listPrize;
	private ListRewardAdapter mAdapterPrize;
	private JsonInfoUsing dataPost;
	private ArrayList<PrizeSeeRewardData> listRewardData;
	public BluetoothService mBluetoothLeService;
	int totalTime;

	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					GenericResponse gr = GenericResponse.parse(result);
					if (result == null || gr == null || !gr.isSucceed()) {
						if (gr != null && gr.getMessage() != null) {
							UIUtils.showToast(getActivity(), gr.getMessage());
						}
					} else {
						if (type == RequestDataFactory.ACTION_MOM_GET_PRIZE) {

							// A successful response supplies both the prize list and the weekly
							// sign-in count.
							listRewardData = gr.getData().getListPrize();
							totalTime = gr.getData().getTotal_time_sign_in();
							// For example, a count of 3 shows "You've logged in 3 times this
							// week".
							txtTotalTime.setText("You've logged in "
									+ totalTime + " times this week");
							mAdapterPrize = new ListRewardAdapter(getActivity(),
									listRewardData, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											mListener.setPosition(2);
											mListener.onSwitchToNextFragment(getActivity().getIntent());
										}
									});
							// The prize adapter is replaced on each response.
							listPrize.setAdapter(mAdapterPrize);
							mAdapter.notifyDataSetChanged();

						}
					}
					((ChampionsActivity) getActivity()).hideDialogLoading();
				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					return null;
				}
			});

	public static RewardFragment newInstance(PageFragmentListener listener,
			ChampionReward data) {

		return new RewardFragment(listener, data);
	}

	public RewardFragment() {
		super();
	}

	/**
	 * The data must be non-null and hold badges with a total type, or this chain of getters
	 * throws.
	 */
	public RewardFragment(PageFragmentListener listener, ChampionReward data) {
		super();
		this.mListener = listener;
		this.listBadgeData = data.getBadges().getTotalType().getList_badges();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reward, container,
				false);
		pageView = (ViewPager) rootView.findViewById(R.id.pager);
		txtTotalTime = (TextView) rootView.findViewById(R.id.number_login);
		listPrize = (ExpandableHeightListView) rootView
				.findViewById(R.id.list_prize);
		listPrize.setExpanded(true);
		indicator = (PageIndicator) rootView.findViewById(R.id.indicator);
		// A null or empty badge list is replaced by an empty list so the adapter always gets one,
		// and the pager is hidden.
		if (listBadgeData == null || listBadgeData.size() == 0) {
			listBadgeData = new ArrayList<BadgeData>();
			pageView.setVisibility(View.GONE);
		} else {
			pageView.setVisibility(View.VISIBLE);
		}
		// Uses the child fragment manager because the badge adapter is given a fragment manager
		// for pages nested inside this fragment.
		mAdapter = new ListBadgesAdapter(getChildFragmentManager(),
				listBadgeData);
		pageView.setAdapter(mAdapter);
		indicator.setViewPager(pageView);
		Button btnApply = (Button) rootView.findViewById(R.id.btn_apply);
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MenuDictionaryActivity.class);
				// Opens the dictionary screen with type "temp" and a fade transition.
				intent.putExtra("type", "temp");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});

		// Previous and next wrap around the badge pages
		Button btnPrevious = (Button) rootView.findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 4 badge pages, previous on page 0 jumps to page 3, and next on page 3 jumps
				// back to page 0.
				if (pageView.getCurrentItem() > 0) {
					pageView.setCurrentItem(pageView.getCurrentItem() - 1, true);
				} else {
					pageView.setCurrentItem(pageView.getAdapter().getCount() - 1, true);
				}

			}
		});

		Button btnNext = (Button) rootView.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pageView.getCurrentItem() < pageView.getAdapter().getCount() - 1) {
					pageView.setCurrentItem(pageView.getCurrentItem() + 1, true);
				} else {
					pageView.setCurrentItem(0, true);
				}

			}
		});

		return rootView;
	}

	private void loadPrize() {
		dataPost = new JsonInfoUsing();
		// Only the user id is sent; unlike the food request, it carries no child or date.
		dataPost.setAction("get_all_prize");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		dataPost.setData(dataContent);
		// When offline, no request is sent and the loading dialog stays hidden.
		if (PreferenceManager.isConnectionAvailable(getActivity())) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_MOM_GET_PRIZE);
			startDataDownLoader(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Prizes and the sign-in count are fetched again on every resume.
		loadPrize();
	}

	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// ExitTask runs before each post and again at pause, stop and destroy.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			((ChampionsActivity) getActivity()).showDialogLoading();
		}
	}

	@Override
	public void onPause() {
		if (mDataDownloader != null) {
			// Pause, stop and destroy each call ExitTask, guarding against a null downloader.
			mDataDownloader.ExitTask();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mDataDownloader != null) {
			mDataDownloader.ExitTask();
		}
		super.onDestroy();
	}

}
