/*
 * Lists the networks the server offers that the user can still add, and routes a chosen one to the
 * screen that connects it. onCreate reads the optional autoclick extra and starts the request. The
 * listener converts the payload and filters it with cleanNets against the user's cached networks,
 * then either shows the list or, in autoclick mode, goes straight to adding Facebook.
 * performAddNetwork opens an OAuth screen for Twitter or Facebook, or ServiceAddEditActivity for
 * any other network, and closes this activity in every branch.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.ExtendedArrayAdapter;
import com.mileren.hellotxt.adapter.ServiceAdapter;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTService;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.ArrayList;
import java.util.List;

public class ServicesListToBeAddedActivity extends BaseActivity {

	/**
	 * Intent extra key: the value PERFORM_AUTO_CLICK_ON_ADD_FACEBOOK, compared ignoring case,
	 * turns autoclick on; any other value, or no extra, leaves it off.
	 */
	public static final String AUTOCLICK_ON_FACEBOOK = "AUTOCLICK_ON_FACEBOOK";
	public static final String PERFORM_AUTO_CLICK_ON_ADD_FACEBOOK = "PERFORM_AUTO_CLICK_ON_ADD_FACEBOOK";
	
	private static final String TAG = "ServicesListToBeAddedActivity";
	
	private ServiceAdapter mNetworkAdapter;
	private ListView mListView = null;

	private List<HTApplicationNetwork> mNetsList;

	private boolean mAutoclickOnFacebook = false;
	
	private final OnContentResultListener<HTRsp> mNetworksAvailableListener = new OnContentResultListener<HTRsp>() {
		@Override
		public void onError( final int reason, String message ) {
			Log.e( TAG, "Error: " + reason );
			handleGenericError( reason, message );
		}
		
		@Override
		public void onResult( HTRsp response ) {				
			// Setting the type tells HTRsp to return its payload as a list of HTService.
			response.setType( HTRsp.PayloadType.T_NETWORK_SERVICES );
			try
			{
				final List<HTService> list = (List<HTService>) response.getPayload();
				// A null or empty payload shows the message view instead of a list.
				if( list != null && list.size() != 0 )
				{
					((TextView)findViewById( R.id.tvNetworksListMessage )).setVisibility(View.INVISIBLE);
					mNetsList = HTNetworkHelper.transformToHTApplicationNewtork(getApplicationContext(), list);
					// When a cached user list exists, filtering runs before the Facebook lookup,
					// so autoclick finds Facebook only if the user has not connected it yet and
					// its OAuth case is handled.
					cleanNets();
					HTApplicationNetwork fbNet = HTNetworkHelper.containsThisNetId( mNetsList, getString(R.string.sn_id_facebook), ServicesListToBeAddedActivity.this);
					Log.v(TAG, "mAutoclickOnFacebook = " + mAutoclickOnFacebook);
					// In autoclick mode this branch does not fill the list; the Facebook add flow
					// starts at once.
					if( mAutoclickOnFacebook )
					{
						if( fbNet != null )
						{
							Log.v(TAG, "fbNet != null");
							final MyApplication myApp = (MyApplication)getApplication();
							myApp.setCurrNetwork( fbNet );
							performAddNetwork(fbNet.getNetId());	
						}
						else
						{
							Log.v(TAG, "fbNet == null");
						}
					}
					else
					{
						showNetworksList(mNetsList);						
					}
				}
				else
					((TextView)findViewById( R.id.tvNetworksListMessage )).setVisibility(View.VISIBLE);
			}
			catch( Exception ex )
			{
				Log.e( TAG, ex.toString() );
			}
			hideLoadingDialog();
		}
	};
	
	private final ExtendedArrayAdapter.OnExtendedItemClick mOnExtendedItemClick = new ExtendedArrayAdapter.OnExtendedItemClick() {
		@Override
		public void onExtendedItemClick(ExtendedArrayAdapter<?> adapter,
				View parent, View customView, int position, long id)
		{
			// The network must be stored as current before performAddNetwork, since
			// ServiceAddEditActivity reads it in fillInLayout.
			HTApplicationNetwork net = mNetworkAdapter.getItem(position);
			final MyApplication myApp = (MyApplication)getApplication();
			myApp.setCurrNetwork( net );
			performAddNetwork(net.getNetId());
		}		
	};
	
	private void performAddNetwork(String netId)
	{
		final MyApplication myApp =  (MyApplication)getApplication();
		// Net ids are compared with string resources ignoring case, so an id differing only in
		// letter case still matches.
		if( netId.equalsIgnoreCase(getString(R.string.sn_id_twitter)) )
		{
			final Intent myIntent = new Intent(this, OAuthActivity.class);
			startActivity( myIntent );
			goBack();
		}
		else if( netId.equalsIgnoreCase(getString(R.string.sn_id_facebook)) )
		{
			final Intent myIntent = new Intent(this, OAuthFacebookActivity.class);
			startActivity( myIntent );
			goBack();
		}
		else // others generics
		{
			// Only the generic path sets the action code, which ServiceAddEditActivity needs to
			// label its button and decide which fields to prefill.
			myApp.setAddEditActionOnNetwork( ServiceAddEditActivity.CN_ADD );
			final Intent myIntent = new Intent(this, ServiceAddEditActivity.class);
			startActivity( myIntent );
			// Because this activity is finished, closing the add screen does not return to this
			// list.
			goBack();			
		}			
	}
		
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networks_list_available);
        mListView = ((ListView) findViewById(R.id.lvNetworksListAvailable));
        
        if( getIntent().hasExtra( AUTOCLICK_ON_FACEBOOK ) )
        {
        	String cmd = (String)getIntent().getExtras().get( AUTOCLICK_ON_FACEBOOK );
        	if( cmd.equalsIgnoreCase(PERFORM_AUTO_CLICK_ON_ADD_FACEBOOK))
        		mAutoclickOnFacebook = true;
        	else
        		mAutoclickOnFacebook = false;
        }
        else
        	mAutoclickOnFacebook = false;
        getNetworksList();
	}

	private void getNetworksList()
	{
		showLoadingDialog();
		final RemoteApiManager rApi = RemoteApiManager.getHandle();
		rApi.init(this);
		// The reply arrives in mNetworksAvailableListener, which hides the loading dialog whether
		// or not the payload could be read.
		rApi.callNetworksGetAvailable( mNetworksAvailableListener );
	}
	
	private void goBack()
	{
		finish();
	}

	private void showNetworksList(List<HTApplicationNetwork> appNets)
	{
		if( appNets != null )
		{
	        mNetworkAdapter = new ServiceAdapter( this, appNets, mListView );
	        mNetworkAdapter.setOnExtendedItemClick(mOnExtendedItemClick);
	        mListView.setAdapter( mNetworkAdapter );
		}
	}
	
	/**
	 * Reduces mNetsList to networks the user has not connected yet, matched by netId ignoring
	 * case, and drops networks of OAuth type OAUTH_NET_CASE_YES_BUT_NOT_HANDLED. With no cached
	 * user list, mNetsList stays unchanged. mNetsList must already be loaded.
	 */
	private void cleanNets()
	{
		final MyApplication myApp = (MyApplication)getApplication();
		List<HTApplicationNetwork> tmpList = new ArrayList<HTApplicationNetwork>(); 
		// This is the list that ServicesListActivity caches; it is null when that screen has not
		// loaded it or when it was cleared after a network was added.
		final List<HTApplicationNetwork> currentNets = myApp.getNetworksList();
		if( currentNets != null )
		{
			for( HTApplicationNetwork net : mNetsList )
			{
				boolean found = false;
				for( HTApplicationNetwork userNet : currentNets )
				{
					if( userNet.getNetId().equalsIgnoreCase( net.getNetId() ) )
					{ 
						found = true;
					}
				}
				if( found )
				{
					Log.v( TAG, "Clearing nets: Already present! [" + net.getDescription() + "]" );
				}
				else
				{
					// Networks whose OAuth is not handled cannot be added from here
					if( net.getOAuthType() == HTNetworkHelper.OAUTH_NET_CASE_YES_BUT_NOT_HANDLED )
					{
						Log.v( TAG, "Clearing nets: Not handled! [" + net.getDescription() + "]" );
					}
					else
						tmpList.add(net);
				}
			}
			mNetsList = tmpList;
		}
	}
}
