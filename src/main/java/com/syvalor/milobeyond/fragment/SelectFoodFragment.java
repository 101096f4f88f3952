/*
 * Lets the user pick foods for one meal type from a grid, choose one to three servings for each
 * picked food on a wheel, and save the picks as JSON in the PreferenceManager cache. The meal type
 * comes from the host intent's VALUE_TYPES_FOOD extra. Together with the child held by
 * ChampionsActivity and today's date, it forms the cache key. onCreateView runs initLayout,
 * initListFood and getInfoListItem in that order, since each step uses views or the adapter the
 * one before it created. Grid taps select or deselect a food, wheel moves update its quantity, and
 * the back or save button writes the cache and returns to the previous page.
 */
package com.syvalor.milobeyond.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.adapter.SelectFoodAdapter;
import com.syvalor.milobeyond.layouts.CustomizeDialogDeleteChild;
import com.syvalor.milobeyond.listener.PageFragmentListener;
import com.syvalor.milobeyond.model.ChampionNutrition;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.FoodData;
import com.syvalor.milobeyond.model.ListFoodSelected;
import com.syvalor.milobeyond.model.ListFoodTypeData;
import com.syvalor.milobeyond.utils.PreferenceManager;

import java.util.Date;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectFoodFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private WheelView mWheelView;
    /**
     * Foods picked so far with their quantities. onCreateView replaces it with an empty list, and
     * getInfoListItem may refill it from the cache.
     */
    public ListFoodSelected listItemSelected;
    /**
     * Holds "1 Servings" to "3 Servings", built in initLayout; the wheel index picks an entry, and
     * the number before the unit is the quantity.
     */
    private String[] mListQuality = null;
    private TextView mNameItem;
    private GridView gridData;
    private ListFoodTypeData listFood;
    private ArrayWheelAdapter<String> adapter;
    private String mUnit = "";
    private LinearLayout mLinearLayout = null;
    /**
     * Grid position of the food the wheel is editing. A value of -1 means none, which makes
     * actionOnClick and actionOnClickRemove do nothing.
     */
    private int mIndexApdater = -1;
    private Button btnSaveSelectFood;
    private SelectFoodAdapter mAdapter;
    private String mQuality = "";
    private ImageView btnSave, btnBack;
    /**
     * Cache key for this child, day and meal type, set by getInfoListItem and used when saving.
     */
    private String idDate = "";
    //get id update of child
    private Children mChildren;
    ////type food
    private String mTypeFood = "";
    public final static String VALUE_TYPES_FOOD = "values_types_food";
    public final static String VALUE_ACT_KHTT = "values_act_khtt";
    
    /**
     * Read by the back button: 1 asks whether to save before leaving, and any other value leaves
     * at once.
     */
    private int hasChange = 1;

    public SelectFoodFragment() {
    }
    public SelectFoodFragment(PageFragmentListener listener, ChampionNutrition data) {
        mListener = listener;
    }
    public SelectFoodFragment(String content) {
    }
    public static SelectFoodFragment newInstance(PageFragmentListener listener, ChampionNutrition data) {
    	return new SelectFoodFragment(listener, data);
    }
    public static SelectFoodFragment newInstance(String content) {
    	return new SelectFoodFragment(content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_foods, container, false);
        listItemSelected = new ListFoodSelected();
				
		// The host must be a ChampionsActivity; its child supplies the cache key in
		// getInfoListItem.
		mChildren = ((ChampionsActivity) getActivity()).mChildren;				
		// Must be set before initLayout, which picks the title from it, and must hold an integer
		// string because initListFood parses it.
		mTypeFood = getActivity().getIntent().getStringExtra(VALUE_TYPES_FOOD);
        initLayout(rootView);
        initListFood();
        Date date = new Date();
   	 	// Formats today as a two-digit day, two-digit month and four-digit year separated by
   	 	// slashes; this forms the date part of the cache key.
   	 	String dateString = (String) DateFormat.format("dd/MM/yyyy", date);	
   	 	getInfoListItem(dateString);
        return rootView;
    }

    public void initLayout(View rootView) {
    	mUnit = "Servings";
        // Builds the three labels from the unit: index 0 gives "1 Servings" and index 2 gives "3
        // Servings".
        mListQuality = new String[3];
        for (int i = 0; i < 3; i++) {
            mListQuality[i] = (i + 1) + " " + mUnit;
        }        
        TextView txtTitle = (TextView) rootView.findViewById(R.id.tv_show_foods);
        // Types "1" to "4" name the meal; any other value leaves the layout's own title.
        if (mTypeFood.equals("1")) {
            txtTitle.setText("BREAKFAST");
        } else if (mTypeFood.equals("2")) {
            txtTitle.setText("LUNCH");
        } else if (mTypeFood.equals("3")) {
            txtTitle.setText("SNACK");
        } else if (mTypeFood.equals("4")) {
            txtTitle.setText("DINNER");
        }

        mNameItem = (TextView) rootView.findViewById(R.id.tvSpinnerInstruction);
        gridData = (GridView) rootView.findViewById(R.id.list_data);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.ln_select_food_activites_wheel);
        // The panel with the servings wheel starts hidden and is shown only while a newly selected
        // food is being edited.
        mLinearLayout.setVisibility(View.GONE);
        btnSaveSelectFood = (Button) rootView.findViewById(R.id.bt_select_food_activites_save);
        btnSaveSelectFood.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quantity is already recorded as the wheel moves, so this button only hides
				// the panel.
				mLinearLayout.setVisibility(View.GONE);
			}
		});
        
        btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(hasChange == 1){
					CustomizeDialogDeleteChild dilog = new CustomizeDialogDeleteChild(getActivity(), new CustomizeDialogDeleteChild.OnMyDismis() {
						
						@Override
						public void MyDismiss(int what) {
							// Declining leaves without writing the cache. Confirming writes
							// listItemSelected under idDate, detaches and empties the grid
							// adapter, then returns. Both paths act only when a listener is set.
							if(what == CustomizeDialogDeleteChild.CONFIRM_NO) {// do not save								
								if (mListener != null) {
						            mListener.setPosition(1);
						            mListener.onSwitchToPrveiousFragment(getActivity().getIntent()); 
						        }
							} else {// save							
							if (mListener != null) {
								PreferenceManager.addOrUpdateCache(idDate, new Gson().toJson(listItemSelected), true);
								gridData.setAdapter(null);
								mAdapter.clearData();
								mAdapter = null;								
					            mListener.setPosition(1);
					            mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
				            }
							}
							
						}
					});
					dilog.setMessage("Do you want save selected foods ?");
					dilog.show();
				} else {
					if (mListener != null) {
			            mListener.setPosition(1);
			            mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
			        }
				}
				
			}
		});
        
        btnSave = (ImageView) rootView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Writes the current picks as JSON under idDate, then clears the grid and goes
					// back; with no listener nothing is written.
					PreferenceManager.addOrUpdateCache(idDate, new Gson().toJson(listItemSelected), true);
					gridData.setAdapter(null);
					mAdapter.clearData();
					mAdapter = null;
		            mListener.setPosition(1);
		            mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
		        }
				
			}
		});
        mWheelView = (WheelView) rootView.findViewById(R.id.wheelView_select_food_activites_showlist);
        mWheelView.setType(2);
        mWheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each wheel move re-reads the selected label and stores its quantity for the
				// active food.
				actionOnClick();
			}
		});
        adapter = new ArrayWheelAdapter<String>(
                getActivity(), mListQuality);
        mWheelView.setViewAdapter(adapter);       
        TextView tvSS = (TextView) rootView.findViewById(R.id.tv_select_food_activities_name_item);
        tvSS.setText("SELECT SERVINGS");
    }
    private void getInfoListItem(String date){
    	// The child builds the key from the date and meal type; cached picks are applied only when
    	// the cache holds that key.
    	idDate = mChildren.getFoodCacheKey(date, mTypeFood);
    	if(PreferenceManager.checkCache(idDate)){
    		String json = PreferenceManager.getContentFromCache(idDate);    		
    		listItemSelected = new Gson().fromJson(json, ListFoodSelected.class);
    		// Each id in the cached map marks its grid position as selected, and a negative
    		// position is skipped. The pick list is then rebuilt from the same map.
    		HashMap<String, String> listDataHM = listItemSelected.toHasMap();
    		for(String key :listDataHM.keySet()){
    			// mAdapter must exist here, which is why onCreateView calls initListFood first.
    			int posit = mAdapter.getPositionById(key);
        		if(posit >=0)
        			mAdapter.setSelectItem(posit, true);
    		}
    		listItemSelected = new ListFoodSelected();
    		listItemSelected.putFromHasMap(listDataHM);
    	}
    }
    private void initListFood(){
    	// The meal type is parsed as an integer to choose the food list; a non-numeric type throws
    	// NumberFormatException.
    	listFood = PreferenceManager.getListFood(Integer.parseInt(mTypeFood));    	
		mAdapter = new SelectFoodAdapter(getActivity(),  listFood.getItems());
		gridData.setAdapter(mAdapter);
		gridData.setOnItemClickListener(this);
		mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Before switching to the tapped food, the wheel is read once more for the previously
        // active item, and that item is deselected when its quantity parses to zero.
        if (mIndexApdater >= 0) {
            mQuality = mListQuality[mWheelView.getCurrentItem()].replace(
                    " " + mUnit, "");
            int quality = Integer.parseInt(mQuality);
            if (quality == 0) {
                mAdapter.setSelectItem(mIndexApdater, false);
            }
        }
        // The tapped position becomes the active item for both branches below.
        mIndexApdater = position;
        // Tapping an unselected food selects it and resets the wheel to its first label. If the
        // food has a name, it is shown in capitals and one serving is recorded. Tapping a selected
        // food hides the wheel and removes the food from the picks.
        if(!mAdapter.getItemSelected(position)){
    		mAdapter.setSelectItem(position, true);
    		mIndexApdater = position;
    		mWheelView.setCurrentItem(0);
            adapter.setCurrent(0);        	
        	mAdapter.notifyDataSetChanged();   
        	if(mAdapter.getFoodByPosition(mIndexApdater) != null){
        		if(mAdapter.getFoodByPosition(mIndexApdater).getName() != null){
             	   mNameItem.setText(mAdapter.getFoodByPosition(mIndexApdater).getName().toUpperCase());
                	actionOnClick();
             	}
        	}
        	
     	    mLinearLayout.setVisibility(View.VISIBLE);     	    
        } else {
       	    mLinearLayout.setVisibility(View.GONE);
       	    mIndexApdater = position;
       	    mAdapter.setSelectItem(position, false);
       	    mAdapter.notifyDataSetChanged();
       	    actionOnClickRemove();
        }
    }

    /**
     * Removes the active food's id from the picks by round-tripping through the id map, then
     * clears the active index so later wheel moves change nothing. The id is turned into a string
     * with +"" to match the map keys.
     */
    private void actionOnClickRemove() {
        if (mIndexApdater >= 0) {
        	HashMap<String, String> listDataHM = listItemSelected.toHasMap();
			if(listDataHM.containsKey(mAdapter.getIdByPosition(mIndexApdater)+"")){
				listDataHM.remove(mAdapter.getIdByPosition(mIndexApdater)+"");
			}
            listItemSelected.putFromHasMap(listDataHM);            
            mAdapter.setSelectItem(mIndexApdater, false);
            mAdapter.notifyDataSetChanged();            
            mIndexApdater = -1;
        }

    }

    private void actionOnClick() {
        if (mIndexApdater >= 0) {
            // Example: wheel index 1 gives "2 Servings"; removing " Servings" leaves "2", which
            // parses to 2 and is stored as the quantity string "2".
            mQuality = mListQuality[mWheelView.getCurrentItem()].replace(
                    " " + mUnit, "");
            int quality = Integer.parseInt(mQuality);
            // A quantity of zero is not recorded.
            if (quality != 0) {
                updateOrAddActivitiesForChild(mAdapter.getItemByPosition(mIndexApdater), mQuality);
            }
           
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Sets the quantity on food and either adds it to the picks or, if its id is already present,
     * updates the stored entry. A null list is first replaced by an empty one.
     */
    public void updateOrAddActivitiesForChild( FoodData food, String values ) {  
        if (listItemSelected == null) {
            listItemSelected = new ListFoodSelected();
        }
        // Setting it here means a newly added entry already carries the quantity.
        food.setQuantity(values);
        HashMap<String, String> hashdata = listItemSelected.toHasMap();
		// An existing entry is updated in place so an id appears only once. The matching entry may
		// be a different object than food, so its quantity is set as well.
		if (hashdata.containsKey(food.getId())) {
			for (FoodData data: listItemSelected.getListFoodSelected()) {
				if(data.getId().equalsIgnoreCase(food.getId())){
					data.setQuantity(values);
					break;
				}
			}
		} else {
			listItemSelected.getListFoodSelected().add(food);
    		
		}
    }
}
