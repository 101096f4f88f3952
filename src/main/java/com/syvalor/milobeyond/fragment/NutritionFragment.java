/*
 * Shows the foods picked for the current child today, their total energy and a fat, protein and
 * carbohydrate chart. Each onResume builds a request holding the user, the child id and today's
 * date, then posts it through the DataDownloader. onCompleted flattens the food groups, keeps
 * foods with a quantity, sums energy times quantity and switches between the food list and an
 * add-food prompt. It then passes the chart percentages and vitamin text to the chart view. The
 * host activity must be a ChampionsActivity, because the child id and the loading dialog come from
 * it.
 */
package com.syvalor.milobeyond.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.adapter.FoodsListAdapter;
import com.syvalor.milobeyond.layouts.MyImageViewNutrition;
import com.syvalor.milobeyond.listener.PageFragmentListener;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.FoodData;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.ListFoodTypeData;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class NutritionFragment extends BaseFragment {

	private TextView txtKcal;
	private RelativeLayout layoutAddMoreFood;
	private LinearLayout layoutAddFood;
	private Button btnSelectFood, btnAddFood;
	private RelativeLayout imgBlur, layoutFood;
	private JsonInfoUsing dataPost;
	private ArrayList<ListFoodTypeData> listFoods;
	private ArrayList<FoodData> listAllFoodHasSelected;
	private HorizontalListView listFoodSelected;
	private FoodsListAdapter mAdapter;
	/**
	 * Rebuilt from zero on each successful response.
	 */
	private int totalKcal;
	private MyImageViewNutrition chartDraw;
	/**
	 * Starts empty so the chart gets empty text until the first response. It keeps the last
	 * response's text for when the view is created again.
	 */
	private String vitaminSuggest = "";
	/**
	 * Percentages from the server are truncated to whole numbers before they reach the chart.
	 */
	int percentFat = 0, percentPro = 0, percentCar = 0;
	

	private DataDownloader mDataDownloader = new DataDownloader(
			new DataDownloader.OnDownloadCompletedListener() {

				@Override
				public void onCompleted(Object key, String result) {
					RequestData contentKey = (RequestData) key;
					int type = contentKey.type;
					GenericResponse gr = GenericResponse.parse(result);
					// On any failure, a toast appears only when the server sent a message. The
					// loading dialog is hidden on both paths.
					if (result == null || gr == null || !gr.isSucceed()) {
						if (gr != null && gr.getMessage() != null) {
							UIUtils.showToast(getActivity(), gr.getMessage());
						}
					} else {
						if (type == RequestDataFactory.ACTION_GET_LASTED_FOOD) {

							// Reset before summing so a second response does not add to the first
							// total.
							totalKcal = 0;
							listAllFoodHasSelected = new ArrayList<FoodData>();
							ArrayList<FoodData> templistAllFoodHasSelected = new ArrayList<FoodData>();
							listFoods = gr.getData().getListFoods();
							for (int i = 0; i < listFoods.size(); i++) {
								templistAllFoodHasSelected.addAll(listFoods
										.get(i).getItems());
							}

							// Keep only foods with a non-zero quantity and sum their energy
							for (int i = 0; i < templistAllFoodHasSelected
									.size(); i++) {
								if (templistAllFoodHasSelected.get(i)
										.getQuantity() != null
										&& !templistAllFoodHasSelected.get(i)
												.getQuantity().equals("0")) {
									listAllFoodHasSelected
											.add(templistAllFoodHasSelected
													.get(i));
									// Energy and quantity arrive as strings and must both parse as
									// integers, or parseInt throws. For example, energy "120" with
									// quantity "2" adds 240. The zero check compares text, so only
									// the exact string "0" is skipped.
									totalKcal += Integer
											.parseInt(templistAllFoodHasSelected
													.get(i).getEnergy()) *
													(Integer
													.parseInt(templistAllFoodHasSelected
															.get(i).getQuantity()));

								}
							}

							// With at least one food, the list and the add-more button are shown.
							// With none, the add-food prompt and the blur overlay are shown.
							if (listAllFoodHasSelected != null
									&& listAllFoodHasSelected.size() > 0) {
								layoutAddMoreFood.setVisibility(View.VISIBLE);
								layoutAddFood.setVisibility(View.GONE);
								layoutFood.setVisibility(View.VISIBLE);
								imgBlur.setVisibility(View.GONE);

							} else {
								layoutAddMoreFood.setVisibility(View.GONE);
								layoutAddFood.setVisibility(View.VISIBLE);
								layoutFood.setVisibility(View.GONE);
								imgBlur.setVisibility(View.VISIBLE);
							}

							// A new adapter is created on every response rather than updating the
							// old one.
							mAdapter = new FoodsListAdapter(getActivity(),
									listAllFoodHasSelected, null, true);
							listFoodSelected.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							txtKcal.setText(totalKcal + "");
							
							ChampionNutrition.ChartPercentData chart = gr.getData().getChart();
							percentFat = (int)chart.getFat_percentage();
							percentPro = (int)chart.getProtein_percentage();
							percentCar = (int)chart.getCarbo_percentage();
							// The total is the sum of the truncated values. For example, 30.6,
							// 45.5 and 23.9 give 30 + 45 + 23 = 98, so it can fall below 100.
							int total = percentFat + percentPro + percentCar;
							vitaminSuggest = gr.getData().getVitamin_analysis();
							// The vitamin text is set before the values so the chart has both when
							// it draws.
							chartDraw.setVitaminSuggestAndContext(getActivity(), vitaminSuggest);
							chartDraw.setValueForFood(total, percentFat, percentPro, percentCar);
						}
					}
					((ChampionsActivity) getActivity()).hideDialogLoading();

				}

				@Override
				public String doInBackgroundDebug(Object... params) {
					// This debug hook supplies no result.
					return null;
				}
			});

	public static NutritionFragment newInstance(PageFragmentListener listener,
			ChampionNutrition data) {

		return new NutritionFragment(listener, data);
	}

	public NutritionFragment() {
		super();
	}

	/**
	 * Only the listener is kept; the buttons use it to move to another page.
	 */
	public NutritionFragment(PageFragmentListener listener,
			ChampionNutrition data) {
		super();
		this.mListener = listener;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nutrition,
				container, false);
		txtKcal = (TextView) rootView.findViewById(R.id.txt_kcal);
		layoutAddMoreFood = (RelativeLayout) rootView
				.findViewById(R.id.layout_add_more_food);
		layoutAddFood = (LinearLayout) rootView
				.findViewById(R.id.layout_add_food);

		btnSelectFood = (Button) rootView.findViewById(R.id.btn_select_food);
		// Both buttons do the same thing. They select page position 1, set "reload" to true on the
		// activity's own intent and pass that intent to the listener. Without a listener the tap
		// does nothing.
		btnSelectFood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.setPosition(1);

					getActivity().getIntent().putExtra("reload", true);
					mListener.onSwitchToNextFragment(getActivity().getIntent());
				}
			}
		});

		btnAddFood = (Button) rootView.findViewById(R.id.btn_add_food);
		btnAddFood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.setPosition(1);
					getActivity().getIntent().putExtra("reload", true);
					mListener.onSwitchToNextFragment(getActivity().getIntent());
				}
			}
		});
		imgBlur = (RelativeLayout) rootView.findViewById(R.id.img_blur);
		listFoodSelected = (HorizontalListView) rootView
				.findViewById(R.id.list_food_selected);
		layoutFood = (RelativeLayout) rootView.findViewById(R.id.layout_food);
		chartDraw = (MyImageViewNutrition) rootView.findViewById(R.id.food_chart);
		// Passes the stored vitamin text, which is empty before the first response.
		chartDraw.setVitaminSuggestAndContext(getActivity(), vitaminSuggest);
		return rootView;
	}

	private void loadSelectedFoodInDay() {
		dataPost = new JsonInfoUsing();
		dataPost.setAction("mom_kid_food_get");
		dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		JsonInfoAllData dataContent = new JsonInfoAllData();
		dataContent.setUserId(PreferenceManager.getUserId());
		// The child id is read from the host ChampionsActivity, so any other host activity would
		// fail this cast.
		dataContent.setKidId(((ChampionsActivity) getActivity()).mChildren
				.getId());
		// An eight-digit year, month and day from the device clock in local time, so the request
		// always asks for the current day.
		String date = (String) DateFormat.format("yyyyMMdd",
				Calendar.getInstance().getTime());
		dataContent.setInputDate(date);
		dataPost.setData(dataContent);
		// When offline, no request is sent and no loading dialog is shown.
		if (PreferenceManager.isConnectionAvailable(getActivity())) {
			String json = PreferenceManager.getJsonFromObject(dataPost);
			RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					RequestDataFactory.ACTION_GET_LASTED_FOOD);
			startDataDownLoader(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again after returning from the
		// food-selection page.
		loadSelectedFoodInDay();
	}

	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// ExitTask is called on the downloader before each new post, and again at pause, stop
			// and destroy.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			((ChampionsActivity) getActivity()).showDialogLoading();
		}
	}

	@Override
	public void onPause() {
		if (mDataDownloader != null) {
			// Each of pause, stop and destroy calls ExitTask, so whichever runs first handles it.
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
