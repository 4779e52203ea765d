/*
 * Shows the picture held in the application object and sends one invite for the current friend and
 * network through RemoteApiManager. onCreate wires the send view and displays the bitmap if one
 * exists. onSend reads the user key, friend fields and network ids from MyApplication, shows the
 * loading dialog and passes a listener whose success path clears the stored picture, hides the
 * dialog and leaves through goBack. goBack is also reached by the back key; it clears the
 * application picture and the current friend's big avatar, then finishes. Only the bitmap is
 * null-checked, so the current friend, network and user must be set before this screen starts.
 */
package com.mileren.hellotxt.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

public class InviteSendActivity extends BaseActivity {

	private static final String TAG = "InviteSendActivity";
	
	private String mInviteMex;


	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {

			case R.id.tvSend:
				onSend();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_send);
		TextView tvSend = (TextView) findViewById(R.id.tvSend);
		tvSend.setOnClickListener(mButtonListener);
		ImageView imgInvitePicture = (ImageView) findViewById(R.id.imgInvitePicture);
		mInviteMex = getString(R.string.mex_doodle_invitation);
		
		MyApplication mApp = (MyApplication) getApplication();
		Bitmap doodleBitmap = mApp.getPictureBitmap();
		// The image view is made visible only when a bitmap exists; otherwise it keeps the
		// visibility given in the layout.
		if (doodleBitmap != null) {
			Log.e(TAG, "Picture is " + doodleBitmap.getWidth() + "x" + doodleBitmap.getHeight());
			imgInvitePicture.setVisibility(View.VISIBLE);
			imgInvitePicture.setImageBitmap(doodleBitmap);
		}
	}

	/**
	 * Only the back key is consumed. Any other key returns false without calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		}

		return handled;
	}

	/**
	 * getCurrFriend must not return null here. Clearing the picture and the big avatar happens
	 * before finish so the shared application state no longer holds this invite's images.
	 */
	private void goBack() {
		MyApplication mApp = (MyApplication)getApplication();
		mApp.cleanPictureBitmap();
		HTFriend currFriend = mApp.getCurrFriend();
		currFriend.cleanUserAvatarBig();
		finish();
	}

	private void onSend() {
		Log.v(TAG, "onSend()");

		// On success the picture is cleared here and again inside goBack. On error only
		// handleGenericError is called, so the stored picture and avatar stay in place.
		OnContentResultListener<HTRsp> listener = new OnContentResultListener<HTRsp>() {
			public void onResult(HTRsp rsp) {
				Log.e(TAG, "Result: BEGIN");
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, rsp.printValues());
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, "Result: END");

				MyApplication mApp = (MyApplication)getApplication();
				mApp.cleanPictureBitmap();
				InviteSendActivity.this.hideLoadingDialog();
				goBack();
			}

			public void onError(int errCode, String errMsg) {
				Log.v(TAG, "onError()");
				InviteSendActivity.this.handleGenericError(errCode, errMsg);
			}
		};
		
		MyApplication mApp = (MyApplication)getApplication();
		HTApplicationNetwork network = mApp.getCurrNetwork();
		HTFriend friend = mApp.getCurrFriend();
		

		// init(this) runs before every send, because each press of the send view repeats this
		// whole sequence.
		RemoteApiManager api = RemoteApiManager.getHandle();

		api.init(this);

		showLoadingDialog();
		
		Log.e(TAG, "INVITATION: begin");
		// The user key is masked in the log, and only whether it is null is shown.
		Log.e(TAG, "userKey: " + (mApp.getCurrentUser().getUserKey() != null ? "***" : "null"));
		Log.e(TAG, "uid: " + friend.getUId());
		Log.e(TAG, "username: " + friend.getUserName());
		Log.e(TAG, "usernick: " + friend.getUserNick());
		Log.e(TAG, "serviceCode: " + network.getCode());
		Log.e(TAG, "serviceId: " + network.getNetId());
		Log.e(TAG, "inviteMex: " + mInviteMex);
		Log.e(TAG, "INVITATION: end");
		
		// The network id is passed before the network code. The picture is read from the
		// application at call time and may be null.
		api.callInviteSendSingleInvite(
				mApp.getCurrentUser().getUserKey(), 
				friend.getUId(), 
				friend.getUserName(), 
				friend.getUserNick(), 
				network.getNetId(), 
				network.getCode(), 
				mInviteMex,
				mApp.getPictureBitmap(),
				listener);
		
		Log.v(TAG, "onSend() - end");
	}
}
