/*
 * Shows the user's prizes in a list fetched from the server, inside ChampionsActivity.
 * onCreateView wires the back button and calls loadPrize. loadPrize builds a get_all_prize request
 * with the stored access token and user id and, only when a connection is available, posts it
 * through the fragment's DataDownloader. The downloader's callback parses the reply and either
 * toasts the server message on failure or fills the list on success. It then hides the loading
 * dialog that startDataDownLoader showed. The host activity must be a ChampionsActivity, since
 * both the show and hide calls cast to it.
 */
package com.syvalor.milobeyond.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvalor.milobeyond.R;
import com.syvalor.milobeyond.activityforMom.ChampionsActivity;
import com.syvalor.milobeyond.adapter.ListRewardAdapter;
import com.syvalor.milobeyond.listener.PageFragmentListener;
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

import java.util.ArrayList;

public class SeeRewardFragment extends BaseFragment {
	private ListView listReward;
	private ArrayList<PrizeSeeRewardData> listRewardData;
	private ListRewardAdapter mAdapter;
	private JsonInfoUsing dataPost;

    /**
     * Keeps the listener the back button uses to switch pages.
     */
    public SeeRewardFragment(PageFragmentListener listener, ChampionReward data) {
        mListener = listener;
    }
    public SeeRewardFragment() {  	
	}
    public static SeeRewardFragment newInstance(PageFragmentListener listener, ChampionReward data){
    	return new SeeRewardFragment(listener, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_show_reward, container, false);
        listReward = (ListView) rootView.findViewById(R.id.list_reward);
        ImageView btnBack = (ImageView) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  if (mListener != null) {
		                // Position 2 is handed to the listener before switching back to the
		                // previous page, and the host activity's intent is passed along.
		                mListener.setPosition(2);
		                mListener.onSwitchToPrveiousFragment(getActivity().getIntent());
		            }
				
			}
		});
        loadPrize();
        return rootView;
    }
    private void loadPrize() {
    	dataPost = new JsonInfoUsing();
    	dataPost.setAction("get_all_prize");
    	dataPost.setAccess_token(PreferenceManager.getUserAccessToken());
    	JsonInfoAllData dataContent = new JsonInfoAllData();
    	dataContent.setUserId(PreferenceManager.getUserId());	
    	dataPost.setData(dataContent);
    	// Without a connection no request is sent and no loading dialog is shown, so the list
    	// stays empty.
    	if(PreferenceManager.isConnectionAvailable(getActivity())){    		
    		String json = PreferenceManager.getJsonFromObject(dataPost);
    		RequestData data = new RequestData(RequestDataFactory.DEFAULT_DOMAIN_HOST, json, RequestDataFactory.ACTION_MOM_GET_PRIZE);
    		startDataDownLoader(data);
    	}
	}
	// load data
	private DataDownloader mDataDownloader = new DataDownloader(new DataDownloader.OnDownloadCompletedListener() {

		@Override
		public String doInBackgroundDebug(Object... param) {
			return null;
		}

		@Override
		public void onCompleted(Object params, String data) {
			RequestData contentKey = (RequestData) params;
			int type = contentKey.type;
			GenericResponse gr = GenericResponse.parse(data);
			// A null body, an unparsed reply or a failure flag all land here; a toast appears only
			// when a message came back.
			if (data == null || gr == null || !gr.isSucceed()) {
				// error
				if (gr != null && gr.getMessage() != null) {
					UIUtils.showToast(getActivity(), gr.getMessage());
				}
			} else if (data != null && gr.isSucceed()) {
				switch (type) {
				case RequestDataFactory.ACTION_MOM_GET_PRIZE:
					// The prize list from the reply becomes the adapter's data and replaces any
					// adapter set earlier.
					listRewardData = gr.getData().getListPrize();				
					mAdapter = new ListRewardAdapter(getActivity(), listRewardData, null);
					listReward.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				default:
					break;
				}
			}
			((ChampionsActivity) getActivity()).hideDialogLoading();

		}
	});
	private void startDataDownLoader(RequestData data) {
		if (mDataDownloader != null) {
			// ExitTask is called before the POST is added, as it is in onPause, onStop and
			// onDestroy.
			mDataDownloader.ExitTask();
			mDataDownloader.addPOSTJson(data, data.params);
			((ChampionsActivity) getActivity()).showDialogLoading();
		}
	}

    @Override
    public void onPause() { 
    	// The null check guards each ExitTask call, which runs before the superclass call here and
    	// in onStop and onDestroy.
    	if(mDataDownloader != null){
    		mDataDownloader.ExitTask();
    	}
        super.onPause();
    }

    @Override
    public void onStop() { 
    	if(mDataDownloader != null){
    		mDataDownloader.ExitTask();
    	}
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	if(mDataDownloader != null){
    		mDataDownloader.ExitTask();
    	}
        super.onDestroy();
    }

}
