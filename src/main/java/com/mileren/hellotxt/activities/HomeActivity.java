/*
 * Home screen that lets the signed-in user reach posting, feeds, personal posts and network
 * settings, and shows the text of their latest post. Every onResume fetches the user's services
 * through RemoteApiManager. The listener stores the converted networks in MyApplication, updates
 * mNoNetworks, and may send the user on to add a service, to post shared content, or to invite
 * Facebook friends. The latest post is fetched too, but only when nothing is waiting to be shared.
 * The status field never takes typing and acts as a button to the post screen. The activity
 * registers itself with MyApplication and binds HTServiceClient in onCreate, releasing that
 * binding in onDestroy.
 */
package com.mileren.hellotxt.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTMessage;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTService;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.service.HTServiceClient;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
	static final String TAG = "HomeActivity";
	
	private ImageView imgNetworks;
	private ImageView imgPost;
	private ImageView imgFeed;
	private ImageView imgPersonal;
	private TextView tvLastStatusText;
	private EditText etStatus;
	
	/**
	 * True only after a user-services result came back null or empty. onCreate starts it false, so
	 * posting is allowed until the first result arrives. Read by tryToPost and inviteFriends.
	 */
	private boolean mNoNetworks;	
	
	/**
	 * Names accepted by startNextActivity, which matches them ignoring case.
	 */
	static final String ACT_NETWORKS = "ACT_NETWORK";
	static final String ACT_PERSONAL = "ACT_PERSONAL";
	static final String ACT_POST = "ACT_POST";
	static final String ACT_MY_FEED = "ACT_MY_FEED";	
	static final String ENCODING = "utf-8";
	
	/**
	 * Shared by the post tab and the status field: shows a short toast instead of opening
	 * PostActivity when the last services result had no networks.
	 */
	private void tryToPost() {
		if (mNoNetworks) {
			
			Toast.makeText(
					HomeActivity.this,
					getString(R.string.mex_no_networks_to_post_on),
					Toast.LENGTH_SHORT
				).show();
		} else {
			startNextActivity(HomeActivity.ACT_POST);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		mNoNetworks = false;
		
		imgPost = (ImageView) findViewById(R.id.imgPost);
		imgPost.setOnClickListener(mTabsListener);
		
		imgNetworks = (ImageView) findViewById(R.id.imgNetworks);
		imgNetworks.setOnClickListener(mTabsListener);
		
		imgFeed = (ImageView) findViewById(R.id.imgFeed);
		imgFeed.setOnClickListener(mTabsListener);
		
		imgPersonal = (ImageView) findViewById(R.id.imgPersonal);
		imgPersonal.setOnClickListener(mTabsListener);
		
		tvLastStatusText = (TextView) findViewById(R.id.tvLastStatusText);
		
		etStatus = (EditText) findViewById(R.id.etStatus);
		// Returning true consumes every touch, so the field does not take focus or show a caret
		// from touch, and touches never reach the click listener below.
		etStatus.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
	    		public boolean onTouch(View v, MotionEvent event) {
					// One tap: down, moves and up open the post screen once
					if (event.getAction() == MotionEvent.ACTION_UP) {
						clickOnStatus();
					}
	
					return true;
				}
			}
		);
		
		// Still fires for clicks not delivered as touch events, since touches are consumed above.
		etStatus.setOnClickListener(
			new View.OnClickListener() {
				@Override
	    		public void onClick(View v) {
					clickOnStatus();
				}
			}
		);
		
		etStatus.setOnFocusChangeListener(
			new View.OnFocusChangeListener() {
				@Override
	    		public void onFocusChange(View v, boolean hasFocus) {
					Log.e(TAG, "etStatus.onFocusChange("+hasFocus+")");
				}
			}
		);
		
		// Returning false for directional, back, menu and home keys lets them reach normal
		// handling, so focus can move and the screen can be left. Every other key is consumed, so
		// typed characters never enter the field. Both the down and the up of D-pad center are
		// consumed, but only the up opens the post screen, once per press.
		etStatus.setOnKeyListener(
			new View.OnKeyListener() {				
				@Override
	    		public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean keyToBeTransfered = true;
					
					if (
							(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
							||
							(keyCode == KeyEvent.KEYCODE_DPAD_UP)
							||
							(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							||
							(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							||
							(keyCode == KeyEvent.KEYCODE_BACK)
							||
							(keyCode == KeyEvent.KEYCODE_MENU)
							||
							(keyCode == KeyEvent.KEYCODE_HOME)
					) {
						keyToBeTransfered = false;
					}
					else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP) {						
						clickOnStatus();
					}
					
					return keyToBeTransfered;
				}
			}
		);
		
		// Registers this instance with MyApplication before binding the service client; onDestroy
		// releases that binding.
		MyApplication myApp = (MyApplication)getApplication();
		myApp.setHomeActivity(HomeActivity.this);
		
		// Bind to the HTService
		HTServiceClient.getInstance().bind(this, null);
	}
	
	/**
	 * Hides any soft keyboard raised for etStatus, then goes through the same network check as the
	 * post tab.
	 */
	private void clickOnStatus() {
		hideVirtualKeyboard(etStatus);
		tryToPost();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		MyApplication myApp = (MyApplication)getApplication();
		
		// Networks are refreshed on every resume, so coming back from adding a service updates
		// mNoNetworks and can trigger the redirects in the listener.
		refreshNetworksList();
		
		// When content is waiting to be shared, the networks listener opens PostActivity instead,
		// so the latest post is not fetched.
		if (myApp.isSomethingShared()) {
			Log.v(TAG, "Something shared");
		} else {
			Log.v(TAG, "Nothing shared");
			
			refreshLastPost();			
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Unbind from the HTService
		HTServiceClient.getInstance().unbind();
		
		super.onDestroy();
	}
	
	/**
	 * Asks the server for the user's services and converts them to HTApplicationNetwork objects in
	 * the listener. The loading dialog is shown only when a current user exists. With no
	 * application or no user, the request is skipped and only an error is logged.
	 */
	private void refreshNetworksList() {
		OnContentResultListener<HTRsp> mUserServices = new OnContentResultListener<HTRsp>() {
			@Override
			public void onError(int reason, String errorMessage) {

				Log.e(TAG, "Error: " + reason);
				handleGenericError(reason, errorMessage);
			}

			@Override
			public void onResult(HTRsp result) {
				HTRsp.PayloadType type = HTRsp.PayloadType.T_USER_SERVICES;
				
				// The response is tagged as user services before its payload is read and cast.
				result.setType(type);
	
				try {
					List<HTService> userServices = (List<HTService>)result.getPayload();					
					List<HTApplicationNetwork> appNets = HTNetworkHelper.transformToHTApplicationNewtork(
						getApplicationContext(),
						userServices
					);
					
					// Initialize the networks list
					MyApplication myApp = (MyApplication) getApplication();
					// Stored even when null or empty, so later readers of getAppNets see the
					// latest answer.
					myApp.setAppNets(appNets);
					
					// Null and empty lists are both treated as no networks: the user is sent to
					// pick a service to add, and posting and inviting stay blocked.
					if ((appNets==null)||(appNets.size()==0)) {
						// No networks
						mNoNetworks = true;
						
						Intent myIntent = new Intent(HomeActivity.this, ServicesListToBeAddedActivity.class);			
						startActivity(myIntent);
					} else {
						// Networks
						mNoNetworks = false;
						
						myApp.setNetworksListToBePosted(appNets);
	
						// The shared flag is cleared only after PostActivity starts, and only when
						// networks exist. With none, it stays set for a later resume.
						if (myApp.isSomethingShared()) {
							startNextActivity(HomeActivity.ACT_POST);
							myApp.setSomethingShared(false);
						}
						
						// Set by inviteFriends before it sends the user to add Facebook. It is
						// cleared here, so the invite screen opens once, on the first resume that
						// finds networks.
						if (true == myApp.isFacebookAdded_autoInvite()) {
							// Facebook has just been added: now invite
							myApp.setFacebookAdded_autoInvite(false);
							
							// Net ids are compared ignoring case. If several match, the last wins;
							// if none matches, the current network keeps its earlier value.
							for (HTApplicationNetwork net : appNets) {
								if (net.getNetId().equalsIgnoreCase(
									getString(R.string.sn_id_facebook)
								)) {
									myApp.setCurrNetwork(net);
								}
							}
							
							Intent myIntent = new Intent(
								HomeActivity.this,
								InviteFriendsListActivity.class
							);			
							startActivity(myIntent);
						}
					}
				} catch (Exception ex) {
					// Any exception from the cast, the conversion or the redirects is only logged;
					// the loading dialog below is hidden either way.
					Log.e(TAG, ex.toString());
				}
				
				hideLoadingDialog();
			}
		};
		
		MyApplication myApp = (MyApplication)getApplication();
		
		if (myApp != null) {
			HTApplicationUser user = myApp.getCurrentUser();
			
			if (user != null) {
				String userKey = user.getUserKey();
				
				showLoadingDialog();
				
				RemoteApiManager ram = RemoteApiManager.getHandle();
				// init is called before every request, with this activity as the context.
				ram.init(HomeActivity.this);
				
				ram.callUserServices(userKey, mUserServices);
			} else {
				Log.e(TAG, "Unable to resume last user!");
			}
		} else {
			Log.e(TAG, "Unable to get Application");
		}
	}
	
	/**
	 * Shows the body of the first message from the latest-messages call. A null or empty list
	 * leaves the previous text on screen, and with no current user nothing is requested.
	 */
	private void refreshLastPost() {
		OnContentResultListener<HTRsp> lastPostListener = new OnContentResultListener<HTRsp>() {
			@Override
			public void onError(int reason, String errorMessage) {
				handleGenericError(reason, errorMessage);
			}

			@Override
			public void onResult(HTRsp result) {
				// Hidden before parsing, so the dialog goes away even if parsing throws.
				hideLoadingDialog();

				HTRsp.PayloadType type = HTRsp.PayloadType.T_MESSAGES;
				
				result.setType(type);
	
				List<HTMessage> messagesList = new ArrayList<HTMessage>();
	
				try {
					messagesList = (List<HTMessage>)result.getPayload();
					
					if ((messagesList!=null)&&(messagesList.size()>0)) {
						String body = messagesList.get(0).getBody();
						
						tvLastStatusText.setText(body);
					}
				} catch (Exception ex) {
					Log.e(TAG, ex.toString());
				}
			}
		};
		
		MyApplication myApp = (MyApplication)getApplication();
		HTApplicationUser user = myApp.getCurrentUser();
		
		if (user != null) {
			showLoadingDialog();
			String userKey = user.getUserKey();
			
			// Call users_latest: get a list of Messages (only one is taken)
			RemoteApiManager ram = RemoteApiManager.getHandle();
			ram.init(HomeActivity.this);
			ram.callUserLatest(userKey, lastPostListener);
		}
	}
	
	/**
	 * Maps an ACT_ name to the screen to open; an unknown name leaves the intent null and nothing
	 * starts. The feed, personal and networks targets also record a Flurry event, and the feed and
	 * networks targets set application state first.
	 */
	private void startNextActivity(String name) {
		Intent myIntent = null;
		MyApplication myApp = (MyApplication) getApplication();
		
		if (name.equalsIgnoreCase(HomeActivity.ACT_POST))  {
			myIntent = new Intent(HomeActivity.this, PostActivity.class);
		} else if (name.equalsIgnoreCase(HomeActivity.ACT_NETWORKS)) {
			FlurryAgent.onEvent(HomeActivity.this.getString(R.string.flurry_networks));			
			
			myIntent = new Intent(HomeActivity.this, ServicesListActivity.class);			
			
			// Entering: we are not interested in network with username
			myApp.setNetworkListWithUsername(false);
			// Reset networks list to begin with
			myApp.setNetworksList(null);
		} else if (name.equalsIgnoreCase(HomeActivity.ACT_PERSONAL)) {
			FlurryAgent.onEvent(HomeActivity.this.getString(R.string.flurry_personal));
			
			myIntent = new Intent(HomeActivity.this, PostsListActivity.class);			
		} else if (name.equalsIgnoreCase(HomeActivity.ACT_MY_FEED)) {
			FlurryAgent.onEvent(HomeActivity.this.getString(R.string.flurry_feeds));
			
			myApp.setFeedsTypeDisplayed(MyApplication.FeedsTypeDisplayed.FT_MY_FEEDS);
			myIntent = new Intent(HomeActivity.this, FeedsListActivity.class);			
		}
		
		if (myIntent != null) {
			startActivity(myIntent);
		}		
	}
	
	/**
	 * Dispatches the four tab images by view id, and any other id is ignored. The post tab goes
	 * through tryToPost, so the no-networks check applies.
	 */
	private final View.OnClickListener mTabsListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int comp = v.getId();
			
			switch (comp) {
				case R.id.imgPost:
					tryToPost();
					break;
				case R.id.imgFeed:
					startNextActivity(HomeActivity.ACT_MY_FEED);
					break;
				case R.id.imgPersonal:
					startNextActivity(HomeActivity.ACT_PERSONAL);
					break;
				case R.id.imgNetworks:
					startNextActivity(HomeActivity.ACT_NETWORKS);
					break;
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.menu_home, menu);
		
		return true;
	}
	
	/**
	 * Returns true for the four handled items; anything else goes to the superclass and its answer
	 * is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean toReturn = true;
	
		switch (item.getItemId()) {
			case R.id.menu_home_invite_friends:
				// Start invitation
				inviteFriends();
				
				break;
			case R.id.menu_home_settings:
				// Start settings activity
				openSettings();
				
				break;
			case R.id.menu_home_help:
				openHelp();

				break;
			case R.id.menu_home_exit:
				exitApp();

				break;
			default:
				toReturn = super.onOptionsItemSelected(item);
				break;
		}
	
		return toReturn;
	}

	/**
	 * Three outcomes: with no networks, a toast. When HTNetworkHelper.containsNetsForInvite
	 * accepts the stored list, InviteNetsListActivity opens. Otherwise the user is sent to add a
	 * service, with an extra asking for an automatic click on Facebook. The auto-invite flag is
	 * set so that refreshNetworksList opens the invite screen once networks come back on resume.
	 */
	private void inviteFriends() {
		MyApplication myApp = (MyApplication)getApplication();
		List<HTApplicationNetwork> list = myApp.getAppNets();
		
		if (mNoNetworks) {
			Toast.makeText(
					HomeActivity.this,
					getString(R.string.mex_no_networks_configured),
					Toast.LENGTH_LONG
				).show();
		} else if (HTNetworkHelper.containsNetsForInvite(list, getApplicationContext())) {							
			// Start activity only if a network for invitation is present
			Intent myIntent = new Intent(HomeActivity.this, InviteNetsListActivity.class);			
			startActivity(myIntent);
		} else {
			// When recuest to go to InviteNetsListActivity is denied
			Toast.makeText(
					HomeActivity.this,
					getString(R.string.mex_no_networks_to_invite_from),
					Toast.LENGTH_LONG
				).show();
			
			Intent myIntent = new Intent(HomeActivity.this, ServicesListToBeAddedActivity.class);
			myIntent.putExtra(ServicesListToBeAddedActivity.AUTOCLICK_ON_FACEBOOK,
					ServicesListToBeAddedActivity.PERFORM_AUTO_CLICK_ON_ADD_FACEBOOK);
			myApp.setFacebookAdded_autoInvite(true);
			
			startActivity(myIntent);
		}
	}
	
	private void exitApp() {
		showDialog(DIALOG_EXIT_APP);
	}
	
	/**
	 * Clears local data for the current user, which must be non-null here, then closes the home
	 * screen and dismisses the dialog.
	 */
	private final DialogInterface.OnClickListener mLogoutListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MyApplication myApp = (MyApplication)getApplication();
			LocalManager lm = LocalManager.getHandle();
			lm.init(myApp.getCurrentUser().getUserKey(), getApplicationContext());
			lm.cleanAtLogout();

			HomeActivity.this.finish();
			dialog.cancel();			
		}
	};
	
	public void logoutCurrentUser() {		
		showCustomDialog(DIALOG_LOGOUT_USER, mLogoutListener);
	}
	
	/**
	 * Opens the help link from resources with whatever app handles ACTION_VIEW for that URI.
	 */
	private void openHelp() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		
		i.setData(Uri.parse(getString(R.string.link_help)));
		startActivity(i);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_app_id));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
}
