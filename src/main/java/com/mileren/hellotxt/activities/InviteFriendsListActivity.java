/*
 * Lists friends on the network currently chosen in MyApplication so one can be picked for an
 * invitation. onCreate shows the network's description and requests the friends through
 * RemoteApiManager. A non-empty answer fills the list; an empty one shows a message instead.
 * Picking a friend stores it in MyApplication and gets the friend's big avatar, either directly or
 * through obtainAvatar, as the doodle bitmap before the doodle screen opens. When the activity
 * resumes while MyApplication holds a picture bitmap, it forwards to InviteSendActivity.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.InviteFriendAdapter;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.List;

public class InviteFriendsListActivity extends BaseActivity {
	private static final String TAG = "InviteFriendsListActivity";
	private ListView mNetsList = null;
	private List<HTFriend> mFriendsList;
	/**
	 * Null until a non-empty list arrives; read by the item click listener.
	 */
	private InviteFriendAdapter mInviteFriendAdapter;
	
	private void onCancel() {
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invite_friends_list);
		
		mNetsList = (ListView) findViewById(R.id.lvNetsList);
		
		MyApplication myApp = (MyApplication)getApplication();
		// A current network must be set before this screen starts, since both the title and the
		// friends request read it.
		String networkName = myApp.getCurrNetwork().getDescription();
		
		((TextView) this.findViewById(R.id.tvNetNameTitle)).setText(networkName);
		
		getFriendsByNetwork();
	}
	
	private void getFriendsByNetwork() {
		showLoadingDialog();
		
		OnContentResultListener<HTRsp> mFriendsListListener = new OnContentResultListener<HTRsp>() {
			@Override
			public void onError(int reason, String errorMessage) {
				Log.e(TAG, "Error: " + reason);
				hideLoadingDialog();
				handleGenericError(reason, errorMessage);
			}

			@Override
			public void onResult(HTRsp result) {				
				Log.e(TAG, "Result: BEGIN");
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, result.printValues());
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, "Result: END");
				
				HTRsp.PayloadType type = HTRsp.PayloadType.T_FRIENDS;
				
				result.setType(type);
	
				try {
					// A null payload throws at size() below. The exception is caught and logged,
					// and the dialog is still hidden.
					mFriendsList = (List<HTFriend>) result.getPayload();
					
					Log.e(TAG, "List has " + mFriendsList.size() + " friends");					
					
					// With no friends, showFriendsList is not called, so the adapter stays as it
					// was and only the empty-list message shows.
					if (mFriendsList.size() > 0) {
						showFriendsList(mFriendsList);
						
						((TextView) findViewById(R.id.tvFriendsListMessage)).setVisibility(View.INVISIBLE);
					} else {
						((TextView) findViewById(R.id.tvFriendsListMessage)).setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					Log.e(TAG, ex.toString());
				}
				
				hideLoadingDialog();
			}
		};
		
		MyApplication myApp = (MyApplication)getApplication();
		
		RemoteApiManager ram = RemoteApiManager.getHandle();
		ram.init(InviteFriendsListActivity.this);
		// Uses the current user's key and the current network's id; both must be non-null here.
		ram.callInviteGetFriends(
			myApp.getCurrentUser().getUserKey(),
			50,
			myApp.getCurrNetwork().getNetId(),
			mFriendsListListener
		);
	}
	
	/**
	 * A null or empty list sets a null adapter, which empties the view. Otherwise a new adapter is
	 * built over the list and wired to mFriendClickListener.
	 */
	private void showFriendsList(List<HTFriend> list) {
		if ((list == null) || (list.isEmpty())) {
			mInviteFriendAdapter = null;
		} else {
			mInviteFriendAdapter = new InviteFriendAdapter(
				InviteFriendsListActivity.this,
				list,
				mNetsList
			);
			
			mInviteFriendAdapter.setOnItemClickListener(mFriendClickListener);
		}
		
		mNetsList.setAdapter(mInviteFriendAdapter);
	}
	
	private final AdapterView.OnItemClickListener mFriendClickListener = new AdapterView.OnItemClickListener() { 
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// The position indexes into the adapter built in showFriendsList, and a null item is
			// ignored.
			HTFriend friend = mInviteFriendAdapter.getItem(position);
			
			if (friend != null) {
				Log.e(TAG, "Click on " + friend.getUserName());
				
				MyApplication myApp = (MyApplication)getApplication();
				
				// downloadUserAvatarBig reads the friend back from MyApplication, so it must be
				// stored first.
				myApp.setCurrFriend(friend);
				downloadUserAvatarBig();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.e(TAG, "onResume()");
		
		// Checked on every resume, including the first, so any picture already held in
		// MyApplication forwards straight to sending.
		MyApplication myApp = (MyApplication) this.getApplication();
		Bitmap picture = myApp.getPictureBitmap();
	
		if (picture != null) {
			// Doodle has been completed: go to InviteSendActivity
			
			Log.e(TAG, "onResume, with a picture!");
			
			Intent myIntent = new Intent(InviteFriendsListActivity.this, InviteSendActivity.class);
	    	startActivity(myIntent);
		}
		else {
			Log.e(TAG, "onResume, without picture!");
		}
	}
	
	/**
	 * Completes the download started in downloadUserAvatarBig. A null image only closes the dialog
	 * and stays on the list.
	 */
	private final HTFriend.OnAvatarResult mOnAvatarResult = new HTFriend.OnAvatarResult() {
		@Override
		public void onAvatarResult(HTFriend feed, Bitmap image) {
			hideLoadingDialog();
			
			if (image != null) {
				MyApplication myApp = (MyApplication)getApplication();
				
				myApp.setDoodleBitmap(image);
				launchDoodleActivity();
			}
		}
		
		@Override
		public void onError(int reason) {
			handleGenericError(
				reason,
				getString(R.string.mex_avatar_downloading_problems)
			);
		}
	};
	
	private void downloadUserAvatarBig() {
		Log.e(TAG, "downloadUserAvatarBig()");
		
		MyApplication myApp = (MyApplication)getApplication();
		HTFriend currentFriend = myApp.getCurrFriend();
		Bitmap avatarBig;
		
		// The stored big avatar is reset before being read, so the direct path runs only if
		// getUserAvatarBig still yields a bitmap. Otherwise obtainAvatar answers later through
		// mOnAvatarResult.
		currentFriend.setUserAvatarBig(null);
		avatarBig = currentFriend.getUserAvatarBig();
		
		if (avatarBig != null) {
			Log.e(TAG, "avatarBig is NOT null");
			
			myApp.setDoodleBitmap(avatarBig);
			launchDoodleActivity();
		} else {
			Log.e(TAG, "avatarBig is null, obtaining it");
			
			// Avatar must be cached
			showLoadingDialog();

			currentFriend.obtainAvatar(true, mOnAvatarResult);
		}
	}
	
}
