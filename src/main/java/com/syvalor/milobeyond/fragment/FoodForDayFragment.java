/*
 * Shows the foods picked for today's four meals for the current child and sends them to the
 * server. onCreateView requests the food catalogue. Its reply caches four meal categories, then
 * either fetches today's saved selections or starts AsynTaskUpdateFood directly. That task reads
 * each meal's selection from the local cache, keyed by child, date and meal type, and matches it
 * against the catalogue to sum nutrients and build one adapter per meal; refreshLayout then
 * attaches the adapters to the grids. Saving posts the lists and totals left by the last task run,
 * and every request goes through one DataDownloader.
 */
package com.syvalor.milobeyond.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.adapter.FoodsListAdapter;
import com.syvalor.milobeyond.layouts.CustomizeDialogDeleteChild;
import com.syvalor.milobeyond.layouts.ExpandableHeightGridView;
import com.syvalor.milobeyond.listener.PageFragmentListener;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.FoodData;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.ListFoodSelected;
import com.syvalor.milobeyond.model.ListFoodTypeData;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Meal lists, adapters and totals live in fields that the task, the download callback and the
 * click handlers all read and write.
 */
public class FoodForDayFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * getTypeFood maps the breakfast, lunch, snack and dinner keys to meal types 1 to 4 in that
	 * order.
	 */
	public static final String VALUE_BREAKFAST="value_breakfast";
	public static final String VALUE_LUNCH="values_lunch";
	public static final String VALUE_SNACK="values_snack";
	public static final String VALUE_DINNER="values_dinner";
	public static final String VALUE_TOTAL_ACT="values_total_act";
	public static final String VALUE_TOTAL_DURATION_ACT="values_total_duration";

	/**
	 * Energy total per meal, set by refreshApdater during the last task run; doSubmitFood adds the
	 * four and truncates the sum to int.
	 */
	private float mTotalKcalB = 0;
	private float mTotalKcalL = 0;
	private float mTotalKcalS = 0;
	private float mTotalKcalD = 0;

	/**
	 * Nutrient totals across all four meals, zeroed at the start of every task run and increased
	 * by initListActivities by each matched item's value times its quantity.
	 */
	private float total_fat = 0;
	private float total_protein = 0;
	private float total_carbo = 0;

	private float total_fiber = 0;
	private float total_vitB1 = 0;
	private float total_vitC = 0;
	private float total_canxi = 0;
	/**
	 * Accumulated from each food's iron value.
	 */
	private float total_sat = 0;
	
	/**
	 * One adapter per meal, rebuilt on each task run; refreshLayout hides a meal's grid while its
	 * adapter is still null.
	 */
	private FoodsListAdapter mAdapterBreakfast;
	private FoodsListAdapter mAdapterLunch;
	private FoodsListAdapter mAdapterSnack;
	private FoodsListAdapter mAdapterDinner;
	
	View rootView;
	/**
	 * A value of 1 makes btn_back ask whether to save. It starts at 1, any meal tile click sets it
	 * to 1 again, and only doSubmitFood sets it to 0.
	 */
	private int hasChange=1;
	/**
	 * Set only by the Intent constructor from the RELOAD_DATA extra. When true, the catalogue
	 * reply is followed by a fetch of today's selections from the server.
	 */
	private boolean reloadData = false;
	public static final String RELOAD_DATA="reload";

	private JsonInfoUsing dataPost;
	/**
	 * Food catalogue from the server, one entry per meal type, indexed by type minus one.
	 */
	ArrayList<ListFoodTypeData> listFoods;
	ArrayList<ListFoodTypeData> listFoodsSelectedPost;
	ArrayList<ListFoodTypeData> listFoodsFromSV;
	private ListFoodSelected listItemSelected;
	 /**
	  * Cached selection for the meal type being processed. getInfoListItem sets it and
	  * initListActivities reads it, so the two must run in that order for the same type.
	  */
	 private ListFoodSelected listActOrFd;
	 private Children mChildren;
		/**
		 * Last cache key written by updateDataToCache.
		 */
		private String idDate = "";
     /**
      * Replaced by a fresh instance before each run, because an AsyncTask instance can be executed
      * only once.
      */
     private AsynTaskUpdateFood myTask = new AsynTaskUpdateFood();
	/** The request awaiting its reply, and the one that onPause dropped, sent again on resume. */
	private RequestData mRequestSent, mRequestDropped;

	public static FoodForDayFragment newInstance(PageFragmentListener listener, ChampionNutrition data) {
		return new FoodForDayFragment(listener, data);
	}

	public static FoodForDayFragment newInstance(String tag) {
		return new FoodForDayFragment(tag);
	}

	public FoodForDayFragment() {
		super();
	}

	/**
	 * Reads the reload flag from the given intent; a null intent leaves reloading off.
	 */
	public FoodForDayFragment(Intent intent,PageFragmentListener listener, ChampionNutrition data) {
		super();
		mListener = listener;
		if (intent!=null) {
			reloadData = intent.getBooleanExtra(RELOAD_DATA, false);
		}
	}
	public FoodForDayFragment(PageFragmentListener listener, ChampionNutrition data) {
		super();
		mListener = listener;
	}

	public FoodForDayFragment(String tag) {
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_day_foods, container,
				false);
		// The child comes from the hosting ChampionsActivity, so this fragment must be attached to
		// that activity or the cast throws ClassCastException.
		mChildren = ((ChampionsActivity) getActivity()).mChildren;
		TextView tvShowFoods = (TextView) rootView.findViewById(R.id.tv_show_foods);
		tvShowFoods.setOnClickListener(this);
		ImageView btnSave = (ImageView) rootView.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		ImageView btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		// Starts the chain: catalogue reply, then optional server selections, then the task that
		// fills the grids.
		loadListFood();

		return rootView;
	}

	/**
	 * Posts a get_all_food request for the current user. With no connection nothing is sent and
	 * listFoods stays null, so onResume will not start the task either.
	 */
	public void loadListFood() {
		 	dataPost = new JsonInfoUsing();
		 	dataPost.setAction("get_all_food");
		    dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		    JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setUserId(PreferenceManager.getUserId());
			dataPost.setData(dataContent);
			
			if (PreferenceManager.isConnectionAvailable(getActivity())) {
				  String json = PreferenceManager.getJsonFromObject(dataPost);
				  RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
						  RequestDataFactory.ACTION_GET_ALL_FOOD);
				  startDataDownLoader(data);
			 }
	}
	
	private void loadSelectedFoodInDay () {
		 dataPost = new JsonInfoUsing();
		 dataPost.setAction("mom_kid_food_get");
		 dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
		    JsonInfoAllData dataContent = new JsonInfoAllData();
			dataContent.setUserId(PreferenceManager.getUserId());
			dataContent.setKidId(((ChampionsActivity) getActivity()).mChildren.getId());
			 // The server takes the date as yyyyMMdd, while the cache keys built elsewhere use
			 // dd/MM/yyyy.
			 String date =  (String) DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime());
			 dataContent.setInputDate(date);
			dataPost.setData(dataContent);
			
			if (PreferenceManager.isConnectionAvailable(getActivity())) {
				  String json = PreferenceManager.getJsonFromObject(dataPost);
				  RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
						  RequestDataFactory.ACTION_GET_LASTED_FOOD);
				  startDataDownLoader(data);
			 }
		
	}
	
	 /**
	  * Single downloader for every request; the callback tells replies apart by the type stored in
	  * the RequestData key.
	  */
	 private DataDownloader mDataDownloader = new DataDownloader(
				new DataDownloader.OnDownloadCompletedListener() {
					
					@Override
					public String doInBackgroundDebug(Object... params) {
						return null;
					}

					@Override
					public void onCompleted(Object key, String result) {
						RequestData contentKey = (RequestData) key;
						// Clearing the pending request here means onPause has nothing to resend
						// once a reply has arrived.
						mRequestSent = null;
						int type = contentKey.type;
						Gson gson = new Gson();
						GenericResponse gr = GenericResponse.parse(result);
						// A null result, an unparsable body and a failed response all go to the
						// else branch below.
						if (result != null && gr != null && gr.isSucceed()) {
							if (type == RequestDataFactory.ACTION_GET_ALL_FOOD) {
								listFoods = gr.getData().getListFoods();
								// Stores the first four catalogue categories in preference slots 1
								// to 4. A reply with fewer than four categories makes get throw
								// IndexOutOfBoundsException.
								PreferenceManager.setListFoodData(gson.toJson(listFoods.get(0)), 1);
								PreferenceManager.setListFoodData(gson.toJson(listFoods.get(1)), 2);
								PreferenceManager.setListFoodData(gson.toJson(listFoods.get(2)), 3);
								PreferenceManager.setListFoodData(gson.toJson(listFoods.get(3)), 4);
								
								// Without a reload, the grids are built from whatever is already
								// cached for today.
								if (reloadData) {
									loadSelectedFoodInDay();
								}
								else {
									((ChampionsActivity) getActivity()).hideDialogLoading();
									// Cancelling the earlier run keeps its onPostExecute from
									// laying out adapters that the new run replaces.
									myTask.cancel(true);
									myTask = new AsynTaskUpdateFood();
									myTask.execute("");
								}
							}
							else if (type == RequestDataFactory.ACTION_FOOD_FOR_KID_SUBMIT) {
								 if (mListener != null) {
									 	((ChampionsActivity) getActivity()).hideDialogLoading();
			                    	    // After a successful save, and only when a listener is
			                    	    // set, the user goes back to the previous page.
			                    	    mListener.setPosition(1);
					                	mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
			                    }
								
							}
							else if (type == RequestDataFactory.ACTION_GET_LASTED_FOOD) {
								// Today's selections saved on the server, one entry per meal type
								// in the same order as the catalogue.
								listFoodsFromSV = gr.getData().getListFoods();
								Date date = new Date();
								String formattedDate = (String) DateFormat.format("dd/MM/yyyy", date);
								//save to local
								listItemSelected = new ListFoodSelected();
								listItemSelected.setListFoodSelected(listFoodsFromSV.get(0).getItems());
								// Each meal's server list is cached under the child, today's date
								// and the meal type, but only when that key is not already in the
								// cache.
								updateDataToCache(formattedDate, "1", listItemSelected);
								listItemSelected = new ListFoodSelected();
								listItemSelected.setListFoodSelected(listFoodsFromSV.get(1).getItems());
								updateDataToCache(formattedDate, "2", listItemSelected);
								listItemSelected = new ListFoodSelected();
								listItemSelected.setListFoodSelected(listFoodsFromSV.get(2).getItems());
								updateDataToCache(formattedDate, "3", listItemSelected);
								listItemSelected = new ListFoodSelected();
								listItemSelected.setListFoodSelected(listFoodsFromSV.get(3).getItems());
								updateDataToCache(formattedDate, "4", listItemSelected);
								((ChampionsActivity) getActivity()).hideDialogLoading();
								myTask.cancel(true);
								myTask = new AsynTaskUpdateFood();
								myTask.execute("");
							}
							
						} else {
							((ChampionsActivity) getActivity()).hideDialogLoading();
							// On failure the loading dialog closes, and a toast appears only when
							// the response carries a message.
							if (gr != null && gr.getMessage() != null) {
								UIUtils.showToast(getActivity(),
										gr.getMessage());
							}

						}

					}
				});
	
	/**
	 * Sends the four per-meal lists built by refreshApdater, tagged with ids 1 to 4, together with
	 * the totals from the last task run. Nothing is recomputed here, so the request reflects the
	 * most recent finished AsynTaskUpdateFood. A meal whose list was never built is sent with null
	 * items.
	 */
	public void doSubmitFood() {
		// The flag is cleared before sending, so btn_back stops prompting whether or not the reply
		// succeeds.
		hasChange = 0;
		listFoodsSelectedPost = new ArrayList<ListFoodTypeData>();
    	ListFoodTypeData ft = new ListFoodTypeData();
    	ft.setId("1");
    	ft.setName("Breakfast");
    	ft.setItems(foodB);
    	listFoodsSelectedPost.add(ft);
    	
    	ListFoodTypeData ftl = new ListFoodTypeData();
    	ftl.setId("2");
    	ftl.setName("Lunch");
    	ftl.setItems(foodL);
    	listFoodsSelectedPost.add(ftl);
    	
    	ListFoodTypeData fts = new ListFoodTypeData();
    	fts.setId("3");
    	fts.setName("Snack");
    	fts.setItems(foodS);
    	listFoodsSelectedPost.add(fts);
    	
    	ListFoodTypeData ftd = new ListFoodTypeData();
    	ftd.setId("4");
    	ftd.setName("Dinner");
    	ftd.setItems(foodD);
    	listFoodsSelectedPost.add(ftd);
    	
    	 dataPost = new JsonInfoUsing();
    	 dataPost.setAction("mom_kid_food_submit");
    	 dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
    	    JsonInfoAllData dataContent = new JsonInfoAllData();
    	    dataContent.setUserId(PreferenceManager.getUserId());
    	    dataContent.setKidId(((ChampionsActivity) getActivity()).mChildren.getId());
    	    // Per-meal energy is added as float and then truncated, so 120.7 + 80.6 + 0 + 0 =
    	    // 201.3 is sent as 201.
    	    int total = (int) (mTotalKcalB + mTotalKcalD + mTotalKcalL + mTotalKcalS);
    	dataContent.setTotalKcal(total);
    	
    	// Each nutrient is truncated on its own, so 7.9 g of fat is sent as 7.
    	dataContent.setTotalFat((int) total_fat);
    	dataContent.setTotalProtein((int) total_protein);
    	dataContent.setTotalCarbon((int) total_carbo);
    	
    	dataContent.setTotal_fiber((int) total_fiber);
    	dataContent.setTotal_vitB1((int) total_vitB1);
    	dataContent.setTotal_vitC((int) total_vitC);
    	dataContent.setTotal_canxi((int) total_canxi);
    	dataContent.setTotal_sat((int) total_sat);
    	
    	 String date =  (String) DateFormat.format("yyyyMMdd", Calendar.getInstance().getTime());
		 dataContent.setInputDate(date);
    	dataContent.setListFoods(listFoodsSelectedPost);
    	dataPost.setData(dataContent);
    	if (PreferenceManager.isConnectionAvailable(getActivity())) {
			  String json = PreferenceManager.getJsonFromObject(dataPost);
			  RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json,
					  RequestDataFactory.ACTION_FOOD_FOR_KID_SUBMIT);
			  startDataDownLoader(data);
		 }
    	
	}

	
	
	/**
	 * For each cached selection, scans the same meal type's catalogue for an item whose id
	 * matches, ignoring case. It adds that item's nutrients times the selection's quantity to the
	 * shared totals and collects the catalogue item. A selection with no match is skipped, and an
	 * id repeated in the selection is counted once per repeat. Quantities must parse as int and
	 * nutrient strings as float, or parsing throws.
	 */
	private void initListActivities(String types) {
		ArrayList<FoodData> arrFood = new ArrayList<FoodData>();
		float mTotalKcal = 0;
		int id_type = Integer.parseInt(types);
		for (FoodData fd : listActOrFd.getListFoodSelected()) {
			for(int i = 0; i< listFoods.get(id_type-1).getItems().size();i++) {
				String catalogueId= listFoods.get(id_type-1).getItems().get(i).getId()+"";
				ArrayList<FoodData> totalDataFood = listFoods.get(id_type-1).getItems();
				if (fd.getId().equalsIgnoreCase(catalogueId)) {
					// Example: fat "2.5" with quantity "3" adds 7.5 to total_fat.
					int qan = Integer.parseInt(fd.getQuantity());
					total_fat += Float.parseFloat(totalDataFood.get(i).getFat()) * qan;
					total_protein += Float.parseFloat(totalDataFood.get(i).getProtein()) * qan;
					total_carbo += Float.parseFloat(totalDataFood.get(i).getCarbohydrate()) * qan;
					total_fiber += Float.parseFloat(totalDataFood.get(i).getFiber()) * qan;
					total_vitB1 += Float.parseFloat(totalDataFood.get(i).getVitaminB1()) * qan;
					total_vitC += Float.parseFloat(totalDataFood.get(i).getVitaminC()) * qan;
					total_canxi += Float.parseFloat(totalDataFood.get(i).getCanxi()) * qan;
					total_sat += Float.parseFloat(totalDataFood.get(i).getIron()) * qan;
					// The quantity is written onto the catalogue item itself, so listFoods keeps
					// the last chosen quantity until the catalogue is replaced.
					totalDataFood.get(i).setQuantity(fd.getQuantity());
					// Energy is summed as a float, so two items of 2.6 kcal give 5.2.
					mTotalKcal += Float.parseFloat(totalDataFood.get(i).getEnergy()) * qan;
										
					arrFood.add(totalDataFood.get(i));
				}
			}
		}
		
		// Passes this meal's energy total and matched items on to build its adapter.
		refreshApdater(types, mTotalKcal, arrFood);
	}
	
	
	/**
	 * Rebuilds all four meals from the cache off the main thread, then lays out the grids when
	 * done.
	 */
	private class AsynTaskUpdateFood extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// initListActivities only adds to these totals, so without this reset every resume
			// would count each meal again.
			total_fat = 0;
			total_protein = 0;
			total_carbo = 0;
			total_fiber = 0;
			total_vitB1 = 0;
			total_vitC = 0;
			total_canxi = 0;
			total_sat = 0;
			getInfoListItem(getTypeFood(VALUE_BREAKFAST)+"");
			getInfoListItem(getTypeFood(VALUE_LUNCH)+"");
			getInfoListItem(getTypeFood(VALUE_SNACK)+"");
			getInfoListItem(getTypeFood(VALUE_DINNER)+"");
			
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, where the grid views may be changed.
			refreshLayout();
		}
		
	}
	/**
	 * Writes a server selection to the cache only when the key is absent, so a selection already
	 * cached for today is kept as it is.
	 */
	private void updateDataToCache(String date, String mTypeFood, ListFoodSelected listItemSelected) {
		
		idDate = mChildren.getFoodCacheKey(date, mTypeFood);

		boolean isCache = PreferenceManager.checkCache(idDate);
		if (!isCache )
			PreferenceManager.addOrUpdateCache(idDate, new Gson().toJson(listItemSelected), true);	
	}
	private void refreshLayout() {
		// Each grid is set expanded before its adapter is attached.
		ExpandableHeightGridView gridview = (ExpandableHeightGridView)rootView.findViewById(R.id.viewflow_breakfast);
		gridview.setExpanded(true);
		
		if(mAdapterBreakfast!=null){
			gridview.setAdapter(mAdapterBreakfast);
			gridview.setVisibility(View.VISIBLE);
		}else
			gridview.setVisibility(View.GONE);
		
		gridview = (ExpandableHeightGridView)rootView.findViewById(R.id.viewflow_lunch);
		gridview.setExpanded(true);
		if(mAdapterLunch!=null){
			gridview.setAdapter(mAdapterLunch);
			gridview.setVisibility(View.VISIBLE);
		}else
			gridview.setVisibility(View.GONE);
		
		gridview = (ExpandableHeightGridView)rootView.findViewById(R.id.viewflow_snack);
		gridview.setExpanded(true);
		if(mAdapterSnack!=null){
			gridview.setAdapter(mAdapterSnack);
			gridview.setVisibility(View.VISIBLE);
		}else
			gridview.setVisibility(View.GONE);
		
		gridview = (ExpandableHeightGridView)rootView.findViewById(R.id.viewflow_dinner);
		gridview.setExpanded(true);
		if(mAdapterDinner!=null){
			gridview.setAdapter(mAdapterDinner);
			gridview.setVisibility(View.VISIBLE);
		}else
			gridview.setVisibility(View.GONE);
	}
	ArrayList<FoodData> foodB,foodL,foodS,foodD;
	/**
	 * Builds the adapter and the save list for meal type "1" to "4"; any other string only appends
	 * to the list. A null list becomes an empty one, and an empty FoodData is always appended, so
	 * the adapter gets at least one entry. The given list is appended to, not copied.
	 */
	private void refreshApdater(String types, final float mTotalKcal,final ArrayList<FoodData> arrFood) {
		ArrayList<FoodData> arrFood1 = arrFood;
		if (arrFood1 == null) {
			 arrFood1 = new ArrayList<>();
		}
		arrFood1.add(new FoodData());
		if(types.equals("1")){
			foodB = new ArrayList<FoodData>();
			for (int i = 0; i < arrFood1.size(); i++) {
				// Only entries whose quantity is neither null nor "0" go into the list sent on
				// save; the appended empty entry is shown but stays out of that list whenever its
				// quantity is null or "0".
				if (arrFood1.get(i).getQuantity()!= null && !arrFood1.get(i).getQuantity().equals("0")) {
					foodB.add(arrFood1.get(i));
				}
			}
			// Energy for this meal, for example 0 when nothing is cached for it.
			mTotalKcalB = mTotalKcal;
			mAdapterBreakfast =	new FoodsListAdapter(rootView.getContext(), arrFood1,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping any tile marks the screen as changed. It then opens the next
						// page with the meal type put in values_types_food on the activity's own
						// intent.
						hasChange = 1;
						if (mListener != null) {
							Intent in = getActivity().getIntent();
							in.putExtra("values_types_food", "1");
							mListener.setPosition(1);
							mListener.onSwitchToNextFragment(in);
						}
					}
				});
		}else if(types.equals("2")){
			foodL = new ArrayList<FoodData>();
			for (int i = 0; i < arrFood1.size(); i++) {
				if (arrFood1.get(i).getQuantity()!= null && !arrFood1.get(i).getQuantity().equals("0")) {
					foodL.add(arrFood1.get(i));
				}
			}
			mTotalKcalL = mTotalKcal;
			mAdapterLunch	= new FoodsListAdapter(rootView.getContext(), arrFood1,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hasChange = 1;
						if (mListener != null) {
							Intent in = getActivity().getIntent();
							in.putExtra("values_types_food", "2");
							mListener.setPosition(1);
							mListener.onSwitchToNextFragment(in);
						}
						
					}
				});
		}else if(types.equals("3")){
			foodS = new ArrayList<FoodData>();
			for (int i = 0; i < arrFood1.size(); i++) {
				if (arrFood1.get(i).getQuantity()!= null && !arrFood1.get(i).getQuantity().equals("0")) {
					foodS.add(arrFood1.get(i));
				}
			}
			mTotalKcalS = mTotalKcal;
			mAdapterSnack	= new FoodsListAdapter(rootView.getContext(), arrFood1,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hasChange = 1;
						if (mListener != null) {
				    	    Intent in = getActivity().getIntent();
				    	    in.putExtra("values_types_food", "3");
				    	    mListener.setPosition(1);
				    	    mListener.onSwitchToNextFragment(in);
			    	    }
						
					}
				});
		}else if(types.equals("4")){
			foodD = new ArrayList<FoodData>();
			for (int i = 0; i < arrFood1.size(); i++) {
				if (arrFood1.get(i).getQuantity()!= null && !arrFood1.get(i).getQuantity().equals("0")) {
					foodD.add(arrFood1.get(i));
				}
			}
			mTotalKcalD = mTotalKcal;
			mAdapterDinner	= new FoodsListAdapter(rootView.getContext(), arrFood1,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hasChange = 1;
						if (mListener != null) {
				    	    Intent in = getActivity().getIntent();
				    	    in.putExtra("values_types_food", "4");
				    	    mListener.setPosition(1);
				    	    mListener.onSwitchToNextFragment(in);
			    	    }
						
					}
				});
		}
	}

	 /**
	  * Maps a meal key to types 1 to 4; an unknown key falls back to 1.
	  */
	 private int getTypeFood(String types){
		 int typeFood = 1;
		 if(types.equals(VALUE_BREAKFAST)){
			 typeFood=1;
		 }else if(types.equals(VALUE_LUNCH)){
			 typeFood=2;
		 }else if(types.equals(VALUE_SNACK)){
			 typeFood=3;
		 }else if(types.equals(VALUE_DINNER)){
			 typeFood=4;
		 }
		 return typeFood;
	 }
	
	/**
	 * Loads today's cached selection for one meal type. With no entry, or an empty one, the meal
	 * is built with zero energy and no matched items.
	 */
	private void getInfoListItem(String types) {
		Date date = new Date();
		int mTotalKcal = 0;
		String formattedDate = (String) DateFormat.format("dd/MM/yyyy", date);
		// The key combines the child, today's date as dd/MM/yyyy and the meal type, the same key
		// that updateDataToCache writes.
		String idDate = mChildren.getFoodCacheKey(formattedDate, types);
		// Reset so that a selection read for the previous type is not reused when this type has no
		// cache entry.
		listActOrFd = null;
		if (PreferenceManager.checkCache(idDate)) {
			String json = PreferenceManager.getContentFromCache(idDate);
			listActOrFd = new Gson().fromJson(json, ListFoodSelected.class);
		}
		if (listActOrFd!=null && listActOrFd.getListFoodSelected()!=null && listActOrFd.getListFoodSelected().size()>0) {
			initListActivities(types);
		}
		else {
				refreshApdater(types, mTotalKcal, null);
		}
		
	}
	
	@Override
	public void onResume() { 

		super.onResume();
		// Once the catalogue is loaded, every resume rebuilds the grids from the cache, so cache
		// changes made while away show on return.
		if (listFoods!=null && listFoods.size()>0) {
			myTask.cancel(true);
			myTask = new AsynTaskUpdateFood();
			myTask.execute("");
		}
		// Resends the request that onPause cut off, then forgets it so it is sent only once.
		if (mRequestDropped != null) {
			startDataDownLoader(mRequestDropped);
			mRequestDropped = null;
		}
	}
	
	/**
	 * Calls ExitTask before queuing, the same call onPause uses to drop a pending download. It
	 * then records the request as pending and shows the loading dialog, which the callback hides.
	 */
	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
	    	mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			mRequestSent = data;
			((ChampionsActivity) getActivity()).showDialogLoading();
		}
	}
	
	@Override
	public void onPause() {
		// Leaving the screen cancels the pending download, so its callback will not run against a
		// paused fragment; onResume sends it again.
		mRequestDropped = mRequestSent;
		if (mDataDownloader != null)
	    	mDataDownloader.ExitTask();
		super.onPause();
	}

	@Override
	public void onStop() {
		// onStop and onDestroy call ExitTask again but leave mRequestDropped alone, so the request
		// saved by onPause is still resent on the next resume.
		if (mDataDownloader != null)
	    	mDataDownloader.ExitTask();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		if (mDataDownloader != null)
	    	mDataDownloader.ExitTask();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
				doSubmitFood();
			break;
		
		case R.id.btn_back:
			
			if (hasChange == 1) {
				// The dialog's answer is handled by MyDismis.
				CustomizeDialogDeleteChild dilog = new CustomizeDialogDeleteChild(getActivity(), new MyDismis());
				dilog.setMessage("Do you want save selected foods ?");
				dilog.show();
				
			} else {
				if (mListener != null) {
					mListener.setPosition(1);
					mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the save prompt. CONFIRM_NO leaves without saving; any other answer saves, and the
	 * submit reply then returns to the previous page.
	 */
	class MyDismis implements CustomizeDialogDeleteChild.OnMyDismis {

		@Override
		public void MyDismiss(int what) {
			if (what == CustomizeDialogDeleteChild.CONFIRM_NO) {
				
				if (mListener != null) {
					mListener.setPosition(1);
					mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
				}
			
			} else {
				
				doSubmitFood();
				
			}

		}
	}

}
