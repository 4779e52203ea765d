/*
 * Lets the user connect a network service or change its credentials. onCreate binds the views, and
 * fillInLayout reads two values shared through MyApplication: the action code (CN_ADD or CN_EDIT)
 * and the current network, which the caller must set before starting it. Pressing the button hides
 * the keyboard, checks the input, then sends the nick and the Base64-encoded password through
 * RemoteApiManager. On success the cached networks list in MyApplication is cleared and the
 * activity closes; on error the message is shown and the form stays open.
 */
package com.mileren.hellotxt.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import it.sauronsoftware.base64.Base64;

public class ServiceAddEditActivity extends BaseActivity
{
    private static final String TAG = "ServiceAddEditActivity";
	
    /**
     * Action codes read from MyApplication.getAddEditActionOnNetwork in fillInLayout; any other
     * value leaves the button with its layout text and mNetCode null.
     */
    public static int CN_ADD = 111; 
    public static int CN_EDIT = 222; 
	
	private int mConnectChangeType = 0;
	private EditText etAddNetNick;
	private EditText etAddNetPassword;

	private Button btConnectChange = null;

	private TextView tvNetworkTitle;
	/**
	 * Network code sent with the request: null when adding, the network's existing code when
	 * editing.
	 */
	private String mNetCode;
	private HTApplicationNetwork mNetwork;
	
	private String mNick;
	private String mPwd;

	private final View.OnClickListener mButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			final int id = v.getId();
			switch (id)
			{
				case R.id.btConnectChange:
					hideVirtualKeyboard();
					checkData();
					break;
			}
		}
	};
	
	private void checkData()
	{
		mNick = etAddNetNick.getText().toString();
		mPwd = etAddNetPassword.getText().toString();
		// Each field needs more than three characters, so "abcd" passes and "abc" is rejected.
		if( mNick.length() > 3 && mPwd.length() > 3 )
		{
            callAddService();
		}
		else
		{
			handleGenericError( -1, "User e password devono essere almeno di 3 caratteri" );
		}
	}
	
	private void callAddService()
	{
        final OnContentResultListener<HTRsp> mAddServiceListener = new OnContentResultListener<HTRsp>()
		{
			@Override
			public void onError( final int reason, String message )
			{
				Log.e( TAG, "Error: " + reason );
				hideLoadingDialog();
				handleGenericError( reason, message );
			}
			
			@Override
			public void onResult( final HTRsp response )
			{                    				
				Log.e( TAG, "Result: BEGIN" );
				Log.e( TAG, "-----------------------------------" );
				Log.e( TAG, response.printValues() );
				Log.e( TAG, "-----------------------------------" );
				Log.e( TAG, "Result: END" );
				hideLoadingDialog();
				
				MyApplication myApp = ((MyApplication)getApplication());
				// Clearing the cached list makes ServicesListActivity.onResume fetch the list
				// again from the server.
				myApp.setNetworksList( null );
				Toast.makeText( getApplicationContext(), getString(R.string.mex_network_added), Toast.LENGTH_SHORT ).show();
				finish();
			}
		};
		// Only the password is encoded; the nick is sent as typed.
		String mPwdEncoded = Base64.encode(mPwd);
		Log.v( TAG, "Connecting " + mNick );
		Log.v( TAG, "\tto " + mNetwork.getDescription() );
		if( mNetCode == null )
			Log.v( TAG, "code is null" );
		else
			Log.v( TAG, "code is " + mNetCode );
		showLoadingDialog();
		final MyApplication myApp = ((MyApplication)getApplication());
    	final RemoteApiManager ram = RemoteApiManager.getHandle();
    	ram.init(this);		
    	// The reply arrives in mAddServiceListener, which hides the loading dialog on both the
    	// result and the error path.
    	ram.callUserAddService(myApp.getCurrentUser().getUserKey(), mNetwork.getNetId(), 
    			mNetCode, mNick, mPwdEncoded, null, null, mAddServiceListener );
		
	}
	
	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		Log.v( TAG, "onCreate" );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.network_add_generic );
		
		// initialization of controls
		etAddNetNick = (EditText) findViewById( R.id.etAddNetNick );
		etAddNetPassword = (EditText) findViewById( R.id.etAddNetPassword );

		btConnectChange = ((Button)findViewById( R.id.btConnectChange ));
		btConnectChange.setOnClickListener( mButtonListener );
		tvNetworkTitle = ((TextView) findViewById( R.id.tvNetworkTitle ));
		
		fillInLayout();
	}
	
	private void fillInLayout()
	{
		MyApplication myApp = ((MyApplication)getApplication());
		mConnectChangeType = myApp.getAddEditActionOnNetwork();
		mNetwork = myApp.getCurrNetwork();
		tvNetworkTitle.setText(mNetwork.getDescription());
		if( mConnectChangeType == CN_ADD )
		{
			btConnectChange.setText( getString(R.string.connect) );
			etAddNetNick.setText( "" );
			etAddNetPassword.setText("");
			mNetCode = null;
		}
		else if( mConnectChangeType == CN_EDIT )
		{
			btConnectChange.setText( getString(R.string.change) );
			etAddNetNick.setText( mNetwork.getNick() );
			// The password is never prefilled, so an edit requires typing it again to pass
			// checkData.
			etAddNetPassword.setText("");
			tvNetworkTitle.setText(mNetwork.getDescription());
			mNetCode = mNetwork.getCode();
		}
	}
	
	private void hideVirtualKeyboard() {
		final InputMethodManager inputManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
		// Both fields' window tokens are passed so the keyboard closes whichever field had focus.
		inputManager.hideSoftInputFromWindow( etAddNetNick.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
		inputManager.hideSoftInputFromWindow( etAddNetPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
	}
}
