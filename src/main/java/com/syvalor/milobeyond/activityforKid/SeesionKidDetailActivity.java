/*
 * Shows the selected kid's details for one session. It reads the session id and stage from the
 * Intent extras, posts a kid_session_detail_get request, and fills the badge list, star text and
 * icons, description, percentage chart and coach picture from the reply. onCreate runs initLayout,
 * which binds the views and then calls doLoadSession. startDataDownLoader sends the request and
 * records it in mRequest. The download callback clears mRequest, copies the reply into fields and
 * calls initDataLoad, so the fields are only read after a successful reply.
 */
package com.syvalor.milobeyond.activityforKid;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activity.BasicActivity;
import com.syvalor.milobeyond.adapter.ListBadgesSeesionAdapter;
import com.syvalor.milobeyond.layouts.ExpandableHeightListView;
import com.syvalor.milobeyond.layouts.MyImageViewMyCricle;
import com.syvalor.milobeyond.layouts.RoundedImageView;
import com.syvalor.milobeyond.model.BadgeData;
import com.syvalor.milobeyond.model.Children;
import com.syvalor.milobeyond.model.GenericResponse;
import com.syvalor.milobeyond.model.JsonInfoAllData;
import com.syvalor.milobeyond.model.JsonInfoUsing;
import com.syvalor.milobeyond.networking.RequestDataFactory;
import com.syvalor.milobeyond.utils.DataDownloader;
import com.syvalor.milobeyond.utils.PreferenceManager;
import com.syvalor.milobeyond.utils.RequestData;
import com.syvalor.milobeyond.utils.UIUtils;

import java.util.ArrayList;

public class SeesionKidDetailActivity extends BasicActivity {
	private JsonInfoUsing dataPost;
	private Children mChilder;
	private LinearLayout layoutLeft;
	/**
	 * Shown in the stage text as it is when the Intent has no STATE_KEY extra; the reply never
	 * changes it on this screen.
	 */
	private String kidStage= "0";
	private ListBadgesSeesionAdapter mAdapter;
	private ArrayList<BadgeData> listBadgeData;
	/**
	 * Intent extra keys that a caller uses to pass the stage and the session id; onCreate reads
	 * both as strings.
	 */
	public static String STATE_KEY= "state_key";
	public static String SEESION_KEY= "session_key";
	private MyImageViewMyCricle  percentChart;
	private TextView txtStar;
	private TextView txtState;
	private TextView txtDes;
	/**
	 * Set from the reply; it gives both the star text and the number of star icons initDataLoad
	 * adds, so 0 adds none.
	 */
	private int totalStar= 0;
	private int totalBadges =0;
	private String description;
	private int percentage= 0;
	private String imgCoach;
	private RoundedImageView imageCoach;
	private TextView txtNumberBadge;
	private String sessionId;
	private LinearLayout layoutRating;
	
	public DisplayImageOptions options;
	public ImageLoader mImgLoader;
	/**
	 * The request sent and not yet answered; mDropped is set when onPause dropped it, so onResume
	 * sends it again.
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
            // Cleared before anything else, so a pause after any reply, even a failed one, does
            // not flag the request as dropped and send it again.
            mRequest= null;
            // Gson returns null for a null result, and a body that is not JSON (an error page)
            // leaves gr null too, so a failed download reaches the else branch and shows no toast.
            GenericResponse gr= GenericResponse.parse(result);
            if(result!=null&&gr!=null&&gr.isSucceed())
            {
            	// Only the session-detail type is handled; a successful reply of any other type
            	// just closes the dialog.
            	if(type == RequestDataFactory.ACTION_KID_GET_SESSION_DETAIL){
           		 // The reply must carry activity, session and coach objects inside the kid data,
           		 // since each is dereferenced without a check.
           		 Children kidData= gr.getData().getKidData();
           		 percentage= kidData.getActivity().getTotal_activity_percentage();
           		 totalStar= kidData.getSessionData().getTotal_star();
           		 imgCoach= kidData.getCoachData().getAvatar_url();
           		 description= kidData.getSessionData().getDescription();
           		 listBadgeData= kidData.getSessionData().getListBadges();
           		 totalBadges= kidData.getSessionData().getTotal_badge();
           		 // Runs only here, after every field it reads has been set from the reply.
           		 initDataLoad();
           		 
           	 }
            }
            else
            {
            	if(gr!=null&&gr.getMessage()!=null){
            		UIUtils.showToast(SeesionKidDetailActivity.this, gr.getMessage());
            	}
            }
            // Runs on success and on failure alike, closing the dialog that startDataDownLoader
            // opened.
            hideDialogLoading();
          
        }
    });
    
   
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
   	 super.onCreate(savedInstanceState);
   	 setContentView(R.layout.screen_kid_seesion_detail);
   	 Bundle bd= getIntent().getExtras();
   	 if(bd!=null){
   		 if(bd.containsKey(SEESION_KEY)){
   			 sessionId= bd.getString(SEESION_KEY);
   		 }
   		 if(bd.containsKey(STATE_KEY)){
   			 kidStage= bd.getString(STATE_KEY);
   		 }
   	 }
   	 // initLayout calls methods on this kid without a null check, so a kid must already be
   	 // selected in preferences when this screen opens.
   	 mChilder= PreferenceManager.getKidSelectedInfo();
   	 initLayout();
    }
    
    private void initLayout(){

    	 mImgLoader= ImageLoader.getInstance();
    	 // RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves the
    	 // memory of the avatar and coach bitmaps.
    	 options= new DisplayImageOptions.Builder()
			 .cacheInMemory(true)
			 .cacheOnDisk(true)
			 .considerExifParams(true)
			 .bitmapConfig(Bitmap.Config.RGB_565)
			 .build();
    	 ImageButton btn= (ImageButton) findViewById(R.id.btn_menu);
       	 // The menu button is routed to this activity's onClick, whose default case hands it to
       	 // BasicActivity.
       	 btn.setOnClickListener(this);
         ImageView btnBack= (ImageView) findViewById(R.id.btn_back);
         btnBack.setOnClickListener(this);
         ImageView imgAVT= (ImageView) findViewById(R.id.img_avt);
         mImgLoader.displayImage(mChilder.getCustomAvatarBody(), imgAVT, options);
       
         layoutLeft= (LinearLayout) findViewById(R.id.layout_left);
         layoutLeft.setVisibility(View.VISIBLE);
         RoundedImageView imgProfile= (RoundedImageView) findViewById(R.id.btn_profile);
         loadProfilePicture(imgProfile, mChilder.getPicture());
        
         percentChart= (MyImageViewMyCricle) findViewById(R.id.chart);
         txtStar= (TextView) findViewById(R.id.number_start);
         txtState= (TextView) findViewById(R.id.tv_state_number);
         txtDes= (TextView) findViewById(R.id.tv_des);
         txtNumberBadge= (TextView) findViewById(R.id.txt_number_badge);
         imageCoach= (RoundedImageView) findViewById(R.id.img_coach);
         layoutRating= (LinearLayout) findViewById(R.id.layout_rating);
         // Sent last, once every view that the reply fills has been found.
         doLoadSession();
         
    }
    
    private void initDataLoad(){
    	// The badge list from the reply goes to the adapter as it is, with no null check.
    	mAdapter= new ListBadgesSeesionAdapter(this, listBadgeData, null);
    	ExpandableHeightListView listReward= (ExpandableHeightListView) findViewById(R.id.list_badge);
    	listReward.setExpanded(true);
        listReward.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        txtStar.setText("Wow, you earned "+totalStar+" stars");
        txtNumberBadge.setText(totalBadges+" VALUE BADGES");
        txtState.setText(kidStage);
        percentChart.setValue(percentage);
        txtDes.setText(description);
        mImgLoader.displayImage(imgCoach, imageCoach, options);
        
        
        // One star icon per earned star
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Each call appends icons to layoutRating without removing earlier ones; with totalStar 3,
        // three icons are added.
        for( int i = 0; i < totalStar; i++){
        	ImageView picLL = new ImageView(this);
        	// 25 dp: 120 dpi gives 18 px, 240 dpi 37 px and 480 dpi 75 px.
        	picLL.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.densityDpi*25/160,displayMetrics.densityDpi*25/160));
        	picLL.setImageDrawable(getResources().getDrawable(R.drawable.icon_start));
        	layoutRating.addView(picLL);
        }
    }
    
    /**
     * The envelope holds the action name and access token, with the user, kid and session ids in
     * its data object; the kid id is read from preferences again rather than from mChilder.
     */
    private void doLoadSession(){
   	 dataPost= new JsonInfoUsing();
   	 dataPost.setAction("kid_session_detail_get");
   	 dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
   	 JsonInfoAllData dataContent= new JsonInfoAllData();
   	 dataContent.setUserId(PreferenceManager.getUserId());
   	 dataContent.setKidId(PreferenceManager.getKidSelectedInfo().getId());
   	 dataContent.setSessionId(sessionId);
   	 dataPost.setData(dataContent);
   	
   	 // When offline nothing is sent, no dialog or toast appears and mRequest stays null, so
   	 // onResume has nothing to resend and the views keep their layout state.
   	 if(PreferenceManager.isConnectionAvailable(this)){
   		 String json= PreferenceManager.getJsonFromObject(dataPost);
   		 RequestData data= new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_KID_GET_SESSION_DETAIL);
   		 startDataDownLoader(data);
   	 }
    }
    
    
  
    
    @Override
    public void onClick(View v) {
   	 // Back closes this screen; other clicks, such as the menu button, go to BasicActivity.
   	 switch (v.getId()) {
   	 	case R.id.btn_back:
   	 		finish();
   	 		break;
   	 	default:
   	 		super.onClick(v);
   	 		break;
   	 }
    }
    
    private void startDataDownLoader(RequestData data){
   	 if(mDataDownloader!=null){
       	 mDataDownloader.ExitTask();
       	 // Set before the post, so a pause straight after it finds the request still unanswered.
       	 mRequest= data;
       	 mDataDownloader.addPOSTJson(data, data.params);
       	 showDialogLoading();
   	 }
    }
    
    @Override
	protected void onPause() {
	 // onPause, onStop and onDestroy all call ExitTask, so leaving the screen at any stage goes
	 // through it; onResume sends a dropped request again.
	 if(mDataDownloader!=null){
      	 mDataDownloader.ExitTask();
      	 // True only while a reply is still awaited; an offline load never sets mRequest, so it is
      	 // never flagged.
      	 mDropped= mRequest!=null;
     }
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mDropped){
			// Cleared before resending so that a later resume does not send it once more;
			// startDataDownLoader then sets mRequest and opens the dialog again.
			mDropped= false;
			startDataDownLoader(mRequest);
		}
	}

@Override
	protected void onStop() {
	 if(mDataDownloader!=null){
       	// mDropped is left as onPause set it, so a flagged request is still sent when the screen
       	// comes back.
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
