package com.mileren.hellotxt.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.ExtendedArrayAdapter;
import com.mileren.hellotxt.adapter.UserServiceAdapter;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTService;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists the user's networks. When the list shows usernames, a click toggles whether that network
 * is posted to; otherwise a click only shows a toast.
 */
public class UserServicesListActivity extends BaseActivity {
	private static final String TAG = "UserServicesListActivity";

	private ListView mListView = null;
	private List<HTApplicationNetwork> currentList = null;
	private UserServiceAdapter mNetworkAdapter;
	private boolean mNetworkListWithUsername = false;
	/**
	 * Set by counting in showNetworksList and kept in step with each toggle. Below 2, the adapter
	 * is told to protect the last posting network.
	 */
	private int mPostableNetsNumber = 0; 	// The number of nets to post.

	/**
	 * Closes current activity
	 */
	private void comeBack() {
		finish();
	}

	/**
	 * * Creates activity * * @see android.app.Activity#onCreate()
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If the application holds no list yet, showNetworksList(null) below does nothing. The
		// list is drawn later, from mUserServices, when the server reply arrives.
		super.onCreate(savedInstanceState);

		// Set the proper page
		setContentView(R.layout.networks_list);
		mListView = (ListView) findViewById(R.id.lvNetworksList);
		View ll_addnetwork = findViewById(R.id.tvAddNetwork);
		ll_addnetwork.setVisibility(View.GONE);
		View imgBarDivider = findViewById(R.id.imgBarDivider);
		imgBarDivider.setVisibility(View.GONE);

		MyApplication myApp = (MyApplication) getApplication();
		
		// Find out which menu button have previously pushed
		mNetworkListWithUsername = myApp.isNetworkListWithUsername();

		// Retrieve the list of networks
		currentList = myApp.getNetworksList();

		// The list might be missing
		if (currentList == null) {
			// Get the networks list from server
			getListFromServer();
		}

		// And show it
		showNetworksList(currentList);
	}

	// Show the full list of networks
	private void showNetworksList(List<HTApplicationNetwork> list) {
		/*
		 * I have to assume that this list is updated to the one that is
		 * persisted on the server
		 */
		if (list != null) {
			// Save ref to the current list and put it in application as well
			currentList = list;
			MyApplication myApp = (MyApplication) getApplication();
			myApp.setNetworksList(currentList);

			// Count the posting networks
			boolean disableLastNetwork = false;
						
			// The count is added to the current value, not reset, before the loop.
			for (HTApplicationNetwork net : currentList) {
				if (net.isPostFlag())
					mPostableNetsNumber++;
			}
			// If there is nothing posted by default the first network
			// is posted
			if (mPostableNetsNumber == 0 && !currentList.isEmpty()) {
				currentList.get(0).setPostFlag(true);
				mPostableNetsNumber++;
			}
			
			// Fewer than two posting networks means the remaining one gets disabled. For example,
			// 1 posting network out of 4 gives disableLastNetwork = true, and so does 0.
			if (mPostableNetsNumber < 2)
				disableLastNetwork = true;
			
			Log.e(TAG, mPostableNetsNumber + " nets on " + currentList.size());

			mNetworkAdapter = new UserServiceAdapter(this, currentList, mListView, mNetworkListWithUsername, disableLastNetwork);

			// Set the handler
			mNetworkAdapter.setOnExtendedItemClick(mOnExtendedClick);

			// Populate the list
			mListView.setAdapter(mNetworkAdapter);
		}
	}

	/**
	 * Queries remote server to get user services (networks)
	 */
	private void getListFromServer() {
		// The manager is initialised with this activity before the call. The reply is delivered to
		// mUserServices, not returned here.
		RemoteApiManager rApi = RemoteApiManager.getHandle();
		rApi.init(this);
		MyApplication myApp = (MyApplication) getApplication();
		// Assumes a current user is set in the application.
		rApi.callUserServices(myApp.getCurrentUser().getUserKey(), mUserServices);
	}

	/**
	 * Click listener for adding a network
	 */
	private final View.OnClickListener mAddListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(UserServicesListActivity.this, "Add network", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Receives the user services reply. Errors go to the shared handler; a good reply replaces the
	 * shown list.
	 */
	private final OnContentResultListener<HTRsp> mUserServices = new OnContentResultListener<HTRsp>() {
		@Override
		public void onError(int reason, String message) {

			Log.e(TAG, "Error: " + reason);
			handleGenericError(reason, message);
		}

		@Override
		public void onResult(HTRsp result) {
			Log.e(TAG, "Result: BEGIN");
			Log.e(TAG, "-----------------------------------");
			Log.e(TAG, result.printValues());
			Log.e(TAG, "-----------------------------------");
			Log.e(TAG, "Result: END");
			// Received user services collection
			result.setType(HTRsp.PayloadType.T_USER_SERVICES);
			// A failed cast or conversion is only logged, and the list on screen stays as it was.
			try {
				@SuppressWarnings("unchecked")
				List<HTService> userServices = (List<HTService>) result.getPayload();

				/*
				 * Transform HTNetworks into ApplicationNetworks
				 */
				List<HTApplicationNetwork> appNets = HTNetworkHelper.transformToHTApplicationNewtork(getApplicationContext(),
						userServices);
				showNetworksList(appNets);
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
			// Reached after both success and a caught exception, so the dialog never stays up on a
			// bad payload.
			hideLoadingDialog();
		}
	};

	/**
	 * Toggles the post flag of the clicked network when the list shows
	 * usernames, otherwise shows the network name
	 */
	private final ExtendedArrayAdapter.OnExtendedItemClick mOnExtendedClick = new ExtendedArrayAdapter.OnExtendedItemClick() {
		@Override
		public void onExtendedItemClick(ExtendedArrayAdapter<?> parent, View view, View customView, int position, long id) {
			// The count is updated before the flag flips. Dropping below 2 (for example,
			// unchecking one of 2 posting networks leaves 1) locks the last one. Any new posting
			// network unlocks it.
			HTApplicationNetwork currNetwork = mNetworkAdapter.getItem(position);
			if (mNetworkListWithUsername) {
				// Save the value of postFlag.
				boolean actualValue = currNetwork.isPostFlag();
				
				// Check for the number of In/Ex network in actual list.
				if (actualValue) {
					// Post flag is to be disabled.
					// Decrease the number of postable networks
					mPostableNetsNumber--;
					if (mPostableNetsNumber < 2)
						mNetworkAdapter.enableUniqueNetwork(true);
				} else {
					// Post flag is to be enabled
					mPostableNetsNumber++;
					mNetworkAdapter.enableUniqueNetwork(false);					
				}
				currNetwork.setPostFlag(!actualValue);				
			} else {
				Toast.makeText(getApplicationContext(), "Click on " + currNetwork.getName(), Toast.LENGTH_SHORT).show();
			}
		}
	};	

	/**
	 * Hands the networks currently flagged for posting to the application, in list order. If none
	 * are flagged, that list is empty.
	 */
	@Override
	public void onPause() {
		MyApplication myApp = (MyApplication) getApplication();
		List<HTApplicationNetwork> listOfUpdatedNetworks = new ArrayList<HTApplicationNetwork>();

		// The list is still missing while the server request is pending
		if (currentList != null) {
			Iterator<HTApplicationNetwork> itr = currentList.iterator();
			while (itr.hasNext()) {
				HTApplicationNetwork network = itr.next();
				if (network.isPostFlag())
					listOfUpdatedNetworks.add(network);
			}
			myApp.setNetworksListToBePosted(listOfUpdatedNetworks);
		}

		super.onPause();
	}

}
