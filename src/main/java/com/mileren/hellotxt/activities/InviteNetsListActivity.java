/*
 * Offers the user's networks for inviting friends, but keeps only Facebook. The networks come from
 * MyApplication.getAppNets. When none of them is Facebook, the screen shows a toast and closes.
 * Choosing a network makes it current, clears the picture and current post in MyApplication, and
 * opens InviteFriendsListActivity.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.InviteNetAdapter;
import com.mileren.hellotxt.content.HTApplicationNetwork;

import java.util.ArrayList;
import java.util.List;

public class InviteNetsListActivity extends BaseActivity {
	private static final String TAG = "InviteNetsListActivity";
	private ListView mNetsList = null;
	private InviteNetAdapter mInviteNetAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invite_nets_list);
		
		mNetsList = (ListView) findViewById(R.id.lvNetsList);
		
		MyApplication myApp = (MyApplication)getApplication();
		showNetsList(myApp.getAppNets());
	}
	
	/**
	 * Keeps only nets whose id matches the Facebook id, ignoring case. A null or empty list, or
	 * one without such a net, ends in mustAddFacebook.
	 */
	private void showNetsList(List<HTApplicationNetwork> list) {
		Log.e(TAG, "list has " + (list == null ? 0 : list.size()) + " node(s)");
		
		boolean isFBPresent = false;
		List<HTApplicationNetwork> cleanedList = new ArrayList<HTApplicationNetwork>();
		
		if ((list == null) || (list.isEmpty())) {
			mInviteNetAdapter = null;
		} else {
			for (HTApplicationNetwork net : list) {
				Log.e(TAG, "Net: " + net.getNetId());
				
				if (net.getNetId().equalsIgnoreCase(getString(R.string.sn_id_facebook))) {
					cleanedList.add(net);
					isFBPresent = true;
				}
			}
		}
		
		if (isFBPresent) {
			mInviteNetAdapter = new InviteNetAdapter(
				InviteNetsListActivity.this,
				cleanedList,
				mNetsList
			);
			
			mInviteNetAdapter.setOnItemClickListener(mNetClickListener);
		} else {
			mustAddFacebook();
		}
		
		mNetsList.setAdapter(mInviteNetAdapter);
	}
	
	private void mustAddFacebook() {
		Toast.makeText(
			InviteNetsListActivity.this,
			"Facebook is missing!",
			Toast.LENGTH_SHORT
		).show();
		
		// finish only schedules the close, so showNetsList still goes on to set the adapter, which
		// is null on this path from onCreate.
		finish();
	}
	
	private final AdapterView.OnItemClickListener mNetClickListener = new AdapterView.OnItemClickListener() { 
    	@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			HTApplicationNetwork net = mInviteNetAdapter.getItem(position);
			
			if (net != null) {
				Log.e(TAG, "Click on " + net.getName());
				
				MyApplication myApp = (MyApplication)getApplication();
				
				// The picture is cleared before the friends screen opens, since that screen's
				// onResume forwards to InviteSendActivity whenever a picture bitmap is held. The
				// current post is also reset.
				myApp.setCurrNetwork(net);
				myApp.cleanPictureBitmap();
				myApp.setCurrPost("");
				
				Intent myIntent = new Intent(
					InviteNetsListActivity.this,
					InviteFriendsListActivity.class
				);
				
				InviteNetsListActivity.this.startActivity(myIntent);
			}
		}
	};
	
	private void onCancel() {
		this.finish();
	}
}
