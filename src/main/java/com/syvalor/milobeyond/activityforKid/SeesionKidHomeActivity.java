/*
 * Builds the kid's session home from two requests, kid_milestone_list_get and kid_session_get,
 * sent through one DataDownloader. The callback stores each reply in fields: milestones, sessions,
 * badge groups, stars, stage, percentage and the sport-day flag. initDataLoad then turns these
 * into three pagers, two page indicators, the texts and the chart. mRequest always holds the step
 * that is pending, so the lifecycle methods can resume the chain at that step.
 */
package com.syvalor.milobeyond.activityforKid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.adapterfragment.ListBadgesAdapter;
import com.syvalor.milobeyond.adapterfragment.ListSessionAdapter;
import com.syvalor.milobeyond.adapterfragment.MileStoneAdapter;
import com.syvalor.milobeyond.layouts.MyImageViewMyCricle;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.BadgeData;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.model.MileStoneData;
import com.syvalor.milobeyond.model.SessionData;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

/**
 * Kid's session home. It requests milestones (type 31) first, then chains the session request
 * (type 20) from the callback, and fills all pagers only after the second response; when the
 * session request finds no connection, only the milestone pager is filled.
 */
public class SeesionKidHomeActivity extends BasicActivity {
	private JsonInfoUsing dataPost;
	private Children mChilder;
	private LinearLayout layoutLeft;
	/**
	 * Every reader of this value runs in initDataLoad, after the session reply has replaced the
	 * default.
	 */
	private String kidStage= "0";
	private ViewPager pageView;
	private ViewPager pageViewMile;
	private ListBadgesAdapter mAdapter;
	private ArrayList<BadgeData> listBadgeData;
	private ListSessionAdapter mAdapterSS;
	private ArrayList<SessionData> listSSData;
	private PageIndicator indicator;
	private PageIndicator indicatorMile;
	private ViewPager pageViewBadge;
	private MyImageViewMyCricle  percentChart;
	private LinearLayout layout_win;
	private TextView txtStar;
	private TextView txtState;
	private int totalStar= 0;
	private int percentage= 0;
	/**
	 * A value of 1 from the reply slides the sport-day banner into view; any other value leaves it
	 * hidden.
	 */
	private int hasSport= 0;
	
	private MileStoneAdapter mAdapterMT;
	private ArrayList<MileStoneData> listMTData;
	public DisplayImageOptions options;
	public ImageLoader mImgLoader;
	/**
	 * The request sent and not yet answered, or the session request skipped offline; mDropped is set
	 * when onPause dropped it, so onResume sends it again.
	 */
	private RequestData mRequest;
	private boolean mDropped;
	private DataDownloader mDataDownloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener()
    {
        @Override
        public String doInBackgroundDebug(Object... params)
        {
            return null;
        }

        @Override
        public void onCompleted(Object key, String result)
        {
            RequestData contentKey = (RequestData) key;
            int type = contentKey.type;
            // Cleared first, so a pause after any reply does not flag a request; for the milestone
            // reply, doLoadSession sets it again at once.
            mRequest= null;
            GenericResponse gr= GenericResponse.parse(result);
            if(result!=null&&gr!=null&&gr.isSucceed())
            {
            	 if(type == RequestDataFactory.ACTION_KID_GET_SESSION){
            		 // The session reply fills every field initDataLoad reads except the
            		 // milestones, which the earlier reply stored.
            		 Children kidData= gr.getData().getKidData();
            		 percentage= kidData.getActivity().getTotal_activity_percentage();
            		 totalStar= kidData.getTotal_star();
            		 listSSData= kidData.getList_session();
            		 kidStage= kidData.getKidStage();
            		 hasSport= kidData.getSport_day();
            		 listBadgeData= kidData.getListGroupBadges();
            		 initDataLoad();
            		 // The dialog is closed here, at the end of the chain; the milestone branch
            		 // leaves it open for the session request.
            		 hideDialogLoading();
            	 }
            	 else if(type==RequestDataFactory.ACTION_KID_GET_LIST_MILE_STONE){
            		 // Milestones are loaded first, then the sessions
            		 listMTData= gr.getData().getKidData().getList_milestone();
            		 // Called from the callback, so the session request goes out only after the
            		 // milestones arrive; startDataDownLoader reopens the dialog, or the offline
            		 // path closes it.
            		 doLoadSession();
            	 }
            }
            else
            {
            	// On a failed milestone reply the chain stops here: the session request is never
            	// sent and the pagers get no adapters.
            	hideDialogLoading();
            	if(gr!=null&&gr.getMessage()!=null){
            		UIUtils.showToast(SeesionKidHomeActivity.this, gr.getMessage());
            	}
            }
          
        }
    });
    
   
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
   	 super.onCreate(savedInstanceState);
   	 setContentView(R.layout.screen_kid_seesion_home);
   	 // initLayout calls methods on this kid without a null check, so a kid must be selected before
   	 // this screen opens.
   	 mChilder= PreferenceManager.getKidSelectedInfo();
   	 initLayout();
    }
    
    private void initLayout(){

    	 mImgLoader= ImageLoader.getInstance();
    	 // ARGB_8888 keeps four bytes per pixel and the alpha channel for the avatar bitmaps.
    	 options= new DisplayImageOptions.Builder()
			 .cacheInMemory(true)
			 .cacheOnDisk(true)
			 .considerExifParams(true)
			 .bitmapConfig(Bitmap.Config.ARGB_8888)
			 .build();
    	 ImageButton btn= (ImageButton) findViewById(R.id.btn_menu);
       	 btn.setOnClickListener(this);
         Button btnn= (Button) findViewById(R.id.btn_find_out_more);
        
         btnn.setOnClickListener(this);
       
         layout_win= (LinearLayout) findViewById(R.id.layout_win);
         // Stays hidden unless a session reply sets the sport-day flag to 1.
         layout_win.setVisibility(View.GONE);
         layoutLeft= (LinearLayout) findViewById(R.id.layout_left);
         layoutLeft.setVisibility(View.VISIBLE);
         RoundedImageView imgProfile= (RoundedImageView) findViewById(R.id.btn_profile);
         // The head avatar goes on the profile button and the body avatar on the large image.
         loadProfilePicture(imgProfile,mChilder.getCustomAvatarHead());
        
         ImageView imgAVT= (ImageView) findViewById(R.id.img_avt);
         mImgLoader.displayImage(mChilder.getCustomAvatarBody(), imgAVT, options);
         pageViewBadge= (ViewPager) findViewById(R.id.pager_badge);
         // The view with id indicator_badge is stored here and bound to the milestone pager in
         // initDataLoad; the badge pager gets no indicator.
         indicatorMile= (PageIndicator) findViewById(R.id.indicator_badge);
         pageView= (ViewPager) findViewById(R.id.pager);
         pageViewMile= (ViewPager) findViewById(R.id.pager_milestone);
         indicator= (PageIndicator) findViewById(R.id.indicator);
         txtStar= (TextView) findViewById(R.id.number_start);
         txtState= (TextView) findViewById(R.id.tv_state_number);
         percentChart= (MyImageViewMyCricle) findViewById(R.id.chart);
         // Only the milestone request starts here; the session request follows from its callback.
         doLoadMile();
        
    }
    
    private void initDataLoad(){
    	// An empty list still gets an adapter, so the badge pager always has one, but the pager is
    	// hidden.
    	if(listBadgeData==null||listBadgeData.size()==0){
    		listBadgeData= new ArrayList<BadgeData>();
    		pageViewBadge.setVisibility(View.GONE);
    	}
    	else{
    		 pageViewBadge.setVisibility(View.VISIBLE);
    	}
    	mAdapter= new ListBadgesAdapter(getSupportFragmentManager(), listBadgeData);
    	pageViewBadge.setAdapter(mAdapter);
    	
    	// Placeholder sessions when the server returns none
    	if(listSSData==null||listSSData.size()==0){
    		// Eight entries, Session 1 to Session 8, are built locally so the session pager and
    		// its indicator never start empty.
    		listSSData= new ArrayList<SessionData>();
    		listSSData.add(new SessionData("9", "Session 1","0"));
    		listSSData.add(new SessionData("9", "Session 2","0"));
    		listSSData.add(new SessionData("9", "Session 3","0"));
    		listSSData.add(new SessionData("9", "Session 4","0"));
    		listSSData.add(new SessionData("9", "Session 5","0"));
    		listSSData.add(new SessionData("9", "Session 6","0"));
    		listSSData.add(new SessionData("9", "Session 7","0"));
    		listSSData.add(new SessionData("9", "Session 8","0"));
    	}
    	mAdapterSS= new ListSessionAdapter(getSupportFragmentManager(), listSSData, kidStage);
    	pageView.setAdapter(mAdapterSS);
    	// ViewPager keeps this many pages alive on each side of the current one; with eight
    	// placeholder pages at most seven lie to one side, so 10 keeps every page created.
    	pageView.setOffscreenPageLimit(10);
    	
    	// Only null is replaced; an empty milestone list is kept and gives an empty pager.
    	if(listMTData==null){
    		listMTData= new ArrayList<MileStoneData>();
    		
    	}
    	mAdapterMT= new MileStoneAdapter(getSupportFragmentManager(), listMTData);
    	pageViewMile.setAdapter(mAdapterMT); 
    	// Both indicators are bound only after their pagers have adapters.
    	indicator.setViewPager(pageView);  
    	indicatorMile.setViewPager(pageViewMile); 
    	
        txtStar.setText("x "+totalStar+" stars");
        txtState.setText(kidStage);
        percentChart.setValue(percentage);
        if(hasSport==1){
        	layout_win.setVisibility(View.VISIBLE);
        	// The banner is shown with the slide_down animation, and nothing in this code hides it
        	// again.
        	PreferenceManager.startAnimation(this, layout_win, R.anim.slide_down);
        }
       
    }
    
  
    
    @Override
    public void onClick(View v) {
   	 switch (v.getId()) {
	   	 // Nothing happens for this id, and this code registers no listener for it.
	   	 case R.id.btn_add_kid:
	   		 break;
	   	 case R.id.btn_find_out_more:
	   		 // Opens the sport-day screen with a fade in place of the default transition.
	   		 Intent intent = new Intent(this, SportDayActivity.class);
	   		 startActivity(intent);
	   		 overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	   		 break;
	   	 default:
	   		super.onClick(v);
	   		break;
   	 }
    }
    
    /**
     * Same envelope as doLoadMile except for the action name; neither request sends a session id.
     */
    private void doLoadSession(){
   	 dataPost= new JsonInfoUsing();
   	 dataPost.setAction("kid_session_get");
   	 dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
   	 JsonInfoAllData dataContent= new JsonInfoAllData();
   	 dataContent.setUserId(PreferenceManager.getUserId());
   	 dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
   	 dataPost.setData(dataContent);
   	
   	 // When offline, nothing is sent: the request is kept for onResume, the milestones that loaded
   	 // are shown, and the dialog shown for the milestone request is hidden.
   	 if(PreferenceManager.isConnectionAvailable(this)){
   		 String json= PreferenceManager.getJsonFromObject(dataPost);
   		 RequestData data= new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_KID_GET_SESSION);
   		 startDataDownLoader(data);
   	 }
   	 else{
   		 mRequest= new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, PreferenceManager.getJsonFromObject(dataPost), RequestDataFactory.ACTION_KID_GET_SESSION);
   		 mAdapterMT= new MileStoneAdapter(getSupportFragmentManager(), listMTData);
   		 pageViewMile.setAdapter(mAdapterMT);
   		 indicatorMile.setViewPager(pageViewMile);
   		 hideDialogLoading();
   	 }
    }
    /**
     * When offline nothing is sent and mRequest stays null, so the chain never starts, no dialog
     * appears and onResume has nothing to resend.
     */
    private void doLoadMile(){
      	 dataPost= new JsonInfoUsing();
      	 dataPost.setAction("kid_milestone_list_get");
      	 dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
      	 JsonInfoAllData dataContent= new JsonInfoAllData();
      	 dataContent.setUserId(PreferenceManager.getUserId());
      	 dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
      	 dataPost.setData(dataContent);
      
      	 if(PreferenceManager.isConnectionAvailable(this)){
      		 String json= PreferenceManager.getJsonFromObject(dataPost);
      		 RequestData data= new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_KID_GET_LIST_MILE_STONE);
      		 startDataDownLoader(data);
      	 }
       }
    
    private void startDataDownLoader(RequestData data){
   	 if(mDataDownloader!=null){
       	 mDataDownloader.ExitTask();
       	 // Set before the post, so a pause straight after it finds this step still pending.
       	 mRequest= data;
       	 mDataDownloader.addPOSTJson(data, data.params);
       	 showDialogLoading();
   	 }
    }
    
    @Override
	protected void onPause() {
	 // onPause, onStop and onDestroy all call ExitTask, so leaving mid-chain goes through it too;
	 // onResume sends the dropped request again and the chain goes on from there.
	 if(mDataDownloader!=null){
      	 mDataDownloader.ExitTask();
      	 // True only while a step is pending: the milestone request, the session request, or the
      	 // session request kept while offline.
      	 mDropped= mRequest!=null;
     }
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mDropped){
			// Cleared before resending so that another resume does not send the same step twice.
			mDropped= false;
			startDataDownLoader(mRequest);
		}
	}

@Override
	protected void onStop() {
	 if(mDataDownloader!=null){
       	// mDropped is left as onPause set it, so the pending step is still sent when the screen
       	// returns.
       	mDataDownloader.ExitTask();
	 }
		super.onStop();
	}

@Override
protected void onDestroy() {
	if(mDataDownloader!=null){
       	mDataDownloader.ExitTask();
	}
	super.onDestroy();
}
}
