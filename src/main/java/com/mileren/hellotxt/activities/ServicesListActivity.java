/*
 * Shows the networks the user has connected, taken from the list cached in MyApplication or
 * fetched from the server when that cache is null. onResume chooses between the two. The fetch
 * result is converted to HTApplicationNetwork objects by HTNetworkHelper and passed to
 * showNetworksList, which stores it back in the cache and rebuilds the adapter. A long press
 * stores the chosen network as MyApplication's current network before opening the actions, and the
 * add control opens ServicesListToBeAddedActivity.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.UserServiceAdapter;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTService;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.List;

public class ServicesListActivity extends BaseActivity {
	private static final String TAG = "ServicesListActivity";
	private UserServiceAdapter mNetworkAdapter;
	private ListView mListView = null;

	private List<HTApplicationNetwork> currentList = null;
	private boolean mNetworkListWithUsername = false;

	private final OnContentResultListener<HTRsp> mUserServices = new OnContentResultListener<HTRsp>()
    {
		@Override
		public void onError( final int reason, String message )
		{
			Log.e( TAG, "Error: " + reason );
			handleGenericError( reason, message );
		}
		
		@Override
		public void onResult( final HTRsp response )
		{
			// The type must be set before getPayload so the response yields a list of HTService; a
			// failed cast or conversion is only logged, and the loading dialog is hidden either
			// way.
			response.setType( HTRsp.PayloadType.T_USER_SERVICES );
			try
			{
				List<HTService> userServices = (List<HTService>) response.getPayload();
				List<HTApplicationNetwork> appNets = HTNetworkHelper.transformToHTApplicationNewtork(getApplicationContext(), userServices);
				showNetworksList( appNets );
			}
			catch( Exception ex )
			{
				Log.e( TAG, ex.toString() );
			}
			hideLoadingDialog();
		}
	};

	private final View.OnClickListener mAddListener = new View.OnClickListener()
	{
		@Override
		public void onClick( final View v )
		{
			final Intent myIntent = new Intent(ServicesListActivity.this, ServicesListToBeAddedActivity.class);
			startActivity( myIntent );		    
		}
	};
	
	private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(final AdapterView<?> arg0,
				final View arg1, final int position, final long arg3) {

			final MyApplication myApp = ((MyApplication)getApplication());
			// Storing the chosen network first lets screens that read getCurrNetwork, such as
			// ServiceAddEditActivity, know which network to act on.
			HTApplicationNetwork net = mNetworkAdapter.getItem(position);
			myApp.setCurrNetwork(net);
			
			openNetworkActions();

			return false;
		}

	};
		
	private void comeBack()
	{
		((MyApplication)getApplication()).setNetworksList( null );
		finish();
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.networks_list);
        
		mListView = ((ListView) findViewById(R.id.lvNetworksList));
        findViewById( R.id.tvAddNetwork ).setOnClickListener( mAddListener );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v( TAG, "onResume()" );
		final MyApplication myApp = ((MyApplication)getApplication());
		currentList = myApp.getNetworksList();
		if (currentList == null) // means that it must be refreshed
		{
			Log.v( TAG, "List must be refreshed" );
			getListFromServer();
		}
		
		// When a fetch was just started, currentList is null and this call does nothing; the list
		// is drawn later from mUserServices.
		showNetworksList( currentList );
	}
	
	private void showNetworksList( List<HTApplicationNetwork> list )
	{
		if( list != null )
		{
			currentList = list;
			final MyApplication myApp = ((MyApplication)getApplication());
			// Writing the list back makes it the cache that the next onResume and
			// ServicesListToBeAddedActivity.cleanNets read.
			myApp.setNetworksList( currentList );
			mNetworkAdapter = new UserServiceAdapter( this, currentList, mListView, mNetworkListWithUsername, false);
			mNetworkAdapter.setOnItemLongClickListener(mOnItemLongClickListener);
			mListView.setAdapter( mNetworkAdapter );
		}		
	}
	
	private void getListFromServer()
	{
		showLoadingDialog();
		final RemoteApiManager rApi = RemoteApiManager.getHandle();
		rApi.init( this );
		MyApplication myApp = ((MyApplication)getApplication());
		rApi.callUserServices( myApp.getCurrentUser().getUserKey(), mUserServices);		
	}
}
