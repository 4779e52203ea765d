/*
 * Builds the app's remote API requests as multipart form posts and sends them, all through one
 * shared instance returned by getHandle. loadAPIUrls joins the inherited base URL mBasicUrl with
 * endpoint paths from string resources, one field per endpoint; those fields stay null until it
 * has run, so it must be called before any call method. Each call method starts a list of Parts
 * with the application key, appends its own fields and copies the list into an array. It then
 * passes that array with the endpoint URL, the listener and the context to a ThreadOperation and
 * calls executeRequest. In most methods a failure while building the request becomes a
 * CONTENTRESULT_ERROR_EXCEPTION callback; callUserPost builds its parts on a new thread, and
 * checkConnectivity passes its work to a ConnectionChecker.
 */
package com.mileren.hellotxt.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.InternalHandlerListener;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.content.ThreadOperation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class RemoteApiManager extends BaseApiManager {

	/**
	 * Log tag used by every Log.v call in this class.
	 */
	private static String TAG = "RemoteApiManager";
	
	public static int SERVER_MODE_PROD = 0;	
	public static int SERVER_MODE_DEV = 1;
	public static int SERVER_MODE_BETA = 2;
	
	public static String REACTION_COMMENT = "comment";
	
	/**
	 * Created when the class is loaded; getHandle always returns this same object, so the URLs
	 * loaded into it are shared by every caller that goes through getHandle.
	 */
	private static final RemoteApiManager handle = new RemoteApiManager();
	/**
	 * Full endpoint URLs, each one mBasicUrl followed by one string resource; every one of them is
	 * null until loadAPIUrls has run.
	 */
	private String mApiUserServicesUrl;
	private String mApiUserLatestUrl;
	private String mApiUserValidateUrl;	
	private String mApiUserRegisterUrl;
	private String mApiToolGetFunnies;
	private String mApiUserKeyUrl;
	private String mApiNetwokGetAvailableUrl;
	private String mApiUserPostUrl;
	private String mApiInviteGetFriendsUrl;
	private String mApiInviteSendSingleInviteUrl;
	private String mApiUserAddServiceUrl;
	private String mApiUserRemoveServiceUrl;
	private String mApiPostGetCommentsUrl;
	private String mApiPostDoReactionUrl;
	
	
	public static RemoteApiManager getHandle() {
		return handle;
	}
	
	
	/**
	 * Each URL is plain string concatenation with no separator inserted, so any slash between base
	 * and path must already be in mBasicUrl or in the resource. Calling this again after mBasicUrl
	 * or mCtx changes rebuilds every URL from the new values.
	 */
	protected void loadAPIUrls() {
		mApiUserServicesUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_services);	
		mApiUserLatestUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_latest);
		mApiUserValidateUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_validate);
		mApiUserRegisterUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_register);
		mApiUserPostUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_post);
		mApiUserAddServiceUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_addservice);
		mApiUserRemoveServiceUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_removeservice);
	
		mApiUserKeyUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_user_key);
		mApiNetwokGetAvailableUrl = mBasicUrl 
				+ mCtx.getResources().getString(R.string.api_network_getavailable);
		mApiToolGetFunnies = mBasicUrl
				+ mCtx.getResources().getString(R.string.api_tools_getfunnies);
		mApiInviteGetFriendsUrl = mBasicUrl
				+ mCtx.getResources().getString(R.string.api_invite_getfriends);
		mApiInviteSendSingleInviteUrl = mBasicUrl
				+ mCtx.getResources().getString(R.string.api_invite_send_single_invite);
		mApiPostGetCommentsUrl = mBasicUrl
				+ mCtx.getResources().getString(R.string.api_post_get_comments);
		mApiPostDoReactionUrl = mBasicUrl
				+ mCtx.getResources().getString(R.string.api_post_do_reaction);
	}

	/**
	 * Request a list of user's sevices
	 * @param userKey the internal key of the user
	 * @param listener the callback listener
	 */
	public void callUserServices(String userKey, OnContentResultListener<HTRsp> listener) {
		
		// Only the endpoint path from resources is logged, not the full URL built by loadAPIUrls.
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_services));
		
		try {
			// The list lets each method append a varying number of fields before the fixed-size
			// array is made.
			ArrayList<Part> parts = new ArrayList<Part>();
			
			parts.add(addAppKey());
			parts.add(addUserKey(userKey));
			
			// ThreadOperation takes a Part[]; sizing the array to the list makes toArray fill it
			// in place with no empty slots.
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			// The request's result is delivered only through the listener handed over here; this
			// method itself returns nothing.
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserServicesUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	

	public void callUserLatest(String userKey, OnContentResultListener<HTRsp> listener) {
		
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_latest));
		
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			parts.add(addAppKey());
			parts.add(addUserKey(userKey));
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserLatestUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Errors thrown while building or starting the request are reported synchronously on
			// the caller's thread with CONTENTRESULT_ERROR_EXCEPTION. The methods below follow the
			// same pattern.
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}	

	public void callToolGetFunnies(int count, OnContentResultListener<HTRsp> listener) {
		
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_tools_getfunnies));
		
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			parts.add(addAppKey());
			// The count is sent as decimal text, so 5 becomes "5"; this endpoint gets no user key.
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_count), String.valueOf(count)));
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiToolGetFunnies, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}	
	
	
	
	public void callUserValidate(String userKey, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_validate));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			// Add userKey (to validate)
			parts.add(addUserKey(userKey));
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserValidateUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}

	
	/**
	 * mail and pass are added without null checks; Commons HttpClient's StringPart rejects a null
	 * value with an IllegalArgumentException, which the catch below turns into
	 * CONTENTRESULT_ERROR_EXCEPTION.
	 */
	public void callUserRegister(String mail, String pass, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_register));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			// Add mail
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_mail), mail));
			
			// Add pass
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_pass), pass));
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserRegisterUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}	
	
	
	/**
	 * Sends the mobile key under the api_tags_mobile_key field instead of a user key.
	 */
	public void callUserKey(String mobileKey, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_key));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			// Add user mobile key
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_mobile_key), mobileKey));
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserKeyUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}	
	
	
	/**
	 * The request carries only the application key.
	 */
	public void callNetworksGetAvailable(OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_network_getavailable));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiNetwokGetAvailableUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}	
	
	
	/**
	 * Returns at once: the parts are built and the request is started on a new thread, so the
	 * Bitmap is compressed off the caller's thread. The listener is wrapped in an
	 * InternalHandlerListener before the thread starts.
	 */
	public void callUserPost(
			final String userKey, 
			final String body, 
			final String title,
			final String networks, 
			final String poiLat,
			final String poiLong,
			final String poiName,
			final Bitmap img,
			OnContentResultListener<HTRsp> listener) {
		
		// Holds copies of the arguments so run can read them on the worker thread.
		class CallUserPost implements Runnable {

			private String muserKey;
			private String mbody;
			private String mtitle;
			private String mnetworks;
			private String mpoiLat;
			private String mpoiLong;
			private String mpoiName;
			private Bitmap mimg;
			private OnContentResultListener<HTRsp> mlistener;		

			
			CallUserPost(final String userKey, 
					final String body, 
					final String title,
					final String networks, 
					final String poiLat,
					final String poiLong,
					final String poiName,
					final Bitmap img,
					OnContentResultListener<HTRsp> listener) {
				this.muserKey = userKey;
				this.mbody = body;
				this.mtitle = title;
				this.mnetworks = networks;
				this.mpoiLat = poiLat;
				this.mpoiLong = poiLong;
				this.mpoiName = poiName;
				this.mimg = img;
				this.mlistener = listener;
			}

			@Override
			public void run() {
				
				try {
					ArrayList<Part> parts = new ArrayList<Part>();
					
					// Add key of the application
					parts.add(addAppKey());
					
					// The user key is sent as a StringPart under api_tags_user_key instead of
					// through addUserKey, with no null check, so a null key ends in the catch and
					// reaches the listener as an error.
					parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_user_key), muserKey));
					
					// body, title and networks are optional: each is sent only when non-null,
					// because StringPart does not accept a null value.
					if (mbody != null) {
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_body), mbody));
					}
					
					if (mtitle != null) {
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_title), mtitle));
					}
					
					if (mnetworks != null) {
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_networks), mnetworks));
					}
					
					// Coordinates go as a pair or not at all, and the name only with them. For
					// example, poiLat "1", poiLong null and poiName "x" sends none of the three
					// fields.
					if ((mpoiLat != null) && (mpoiLong != null)) {
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_poi_lat), mpoiLat));
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_poi_long), mpoiLong));
						
						if (mpoiName != null) {
							parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_poi_name), mpoiName));
						}
					}

					// The Bitmap is compressed here on the worker thread, after callUserPost has
					// returned, so the caller must keep it usable until then. A recycled Bitmap
					// would make compress throw, and the error would reach the listener as
					// CONTENTRESULT_ERROR_EXCEPTION.
					if (mimg != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					 	// PNG is lossless and ignores the quality argument, so 0 does not shrink
					 	// the image; the request body grows with the bitmap's pixel size.
					 	mimg.compress(Bitmap.CompressFormat.PNG, 0, baos);
						// The image tag string serves as the source's file name here and as the
						// form field name of the FilePart below.
						ByteArrayPartSource partSource =
								new ByteArrayPartSource(mCtx.getResources().getString(R.string.api_tags_image), baos.toByteArray());
						// The bytes were already copied by toByteArray; closing a
						// ByteArrayOutputStream has no effect on them.
						baos.close();
						parts.add(new FilePart(mCtx.getResources().getString(R.string.api_tags_image), partSource));
					}

					Part[] partsArray = new Part[parts.size()];
					parts.toArray(partsArray);
					
					ThreadOperation<HTRsp> thop = 
							new ThreadOperation<HTRsp>(
									partsArray, mApiUserPostUrl, mlistener, mCtx);
					thop.executeRequest();
					
				} catch (Exception e) {
					e.printStackTrace();
					mlistener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
				}
			}
			
		}
		
		// Each call starts its own unmanaged thread. Because the wrapper is made before the thread
		// starts, success and error callbacks from run and from ThreadOperation both pass through
		// InternalHandlerListener.
		new Thread(new CallUserPost(userKey, body, title, networks, poiLat, poiLong, poiName, img, new InternalHandlerListener<HTRsp>(listener))).start();
	}
	
	/**
	 * Uses no Parts, no endpoint URL and no application key; the host and an Integer-typed
	 * listener are handed straight to ConnectionChecker.
	 */
	public void checkConnectivity(String host, OnContentResultListener<Integer> listener) {
		ConnectionChecker connCheck = new ConnectionChecker(host, listener);
		connCheck.executeRequest();
	}


	public void callInviteGetFriends(String userKey, int count,
			String channels, OnContentResultListener<HTRsp> listener) {
		
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_invite_getfriends));
		
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			parts.add(addAppKey());
			parts.add(addUserKey(userKey));
			// count always goes as decimal text, e.g. 20 becomes "20"; channels is sent and logged
			// only when non-null.
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_count), String.valueOf(count)));
			if (channels != null) {
				Log.v(TAG, "channels: " + channels);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_channel), channels));
			}
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiInviteGetFriendsUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");
		}
		
	}

	

	/**
	 * Unlike callUserPost, this runs entirely on the caller's thread, including the PNG
	 * compression of img, and it writes no API log line.
	 */
	public void callInviteSendSingleInvite(String userKey, String invitedId,
			String invitedName, String invitedNick, String serviceId,
			String serviceCode, String inviteText, Bitmap img,
			OnContentResultListener<HTRsp> listener) {
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			// The user key is added directly under api_tags_user_key with no null check, like
			// callUserPost; a null value ends in the catch.
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_user_key), userKey));
			
			// Each invite field is optional and is sent only when non-null, so a request may carry
			// just the two keys.
			if (invitedId != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_invited_id), invitedId));				
			}
			
			if (invitedName != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_invited_name), invitedName));				
			}
			
			if (invitedNick != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_invited_nick), invitedNick));				
			}
			
			if (serviceId != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_service_id), serviceId));				
			}
			
			if (serviceCode != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_service_code), serviceCode));				
			}
			
			if (inviteText != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_invite_text), inviteText));				
			}
			
			// Same image encoding as callUserPost: lossless PNG whose quality argument is ignored,
			// with the image tag used as both file name and field name.
			if (img != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			 	img.compress(Bitmap.CompressFormat.PNG, 0, baos);
				ByteArrayPartSource partSource =
						new ByteArrayPartSource(mCtx.getResources().getString(R.string.api_tags_image), baos.toByteArray());
				parts.add(new FilePart(mCtx.getResources().getString(R.string.api_tags_image), partSource));
			}
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiInviteSendSingleInviteUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}

	
	/**
	 * Each credential field is optional and sent only when non-null; service, code and nick are
	 * logged at verbose level, while pwd, token and tokenSecret are added without being logged.
	 */
	public void callUserAddService(String userKey, String service, String code, String nick, String pwd, String token, String tokenSecret, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_addservice));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			// Add userKey
			parts.add(addUserKey(userKey));
			
			if (service != null) {
				Log.v(TAG, "service: " + service);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_service), service));				
			}
			
			if (code != null) {
				Log.v(TAG, "code: " + code);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_code), code));				
			}
			
			if (nick != null) {
				Log.v(TAG, "nick: " + nick);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_nick), nick));				
			}

			if (pwd != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_pwd), pwd));				
			}

			if (token != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_token), token));				
			}
		
			if (tokenSecret != null) {
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_tokenSecret), tokenSecret));				
			}
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserAddServiceUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}	
	

	/**
	 * Same pattern as callUserAddService, limited to service and code; both are optional, logged
	 * and sent only when non-null.
	 */
	public void callUserRemoveService(String userKey, String service, String code, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_removeservice));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			// Add key of the application
			parts.add(addAppKey());
			
			// Add userKey
			parts.add(addUserKey(userKey));
			
			if (service != null) {
				Log.v(TAG, "service: " + service);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_service), service));				
			}
			
			if (code != null) {
				Log.v(TAG, "code: " + code);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_code), code));				
			}
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiUserRemoveServiceUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");			
		}
	}
	
	public void callPostGetComments(String userKey, String statusId, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_post_get_comments));
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			parts.add(addAppKey());
			parts.add(addUserKey(userKey));
			// Without a statusId the request carries only the two keys.
			if (statusId != null) {
				Log.v(TAG, "statusId: " + statusId);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_status_id), statusId));				
			}
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiPostGetCommentsUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");
		}
	}

	public void callPostDoReaction(String userKey, String statusId, String action, String body, OnContentResultListener<HTRsp> listener) {
		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_post_do_reaction));
		// The user key is replaced by a fixed placeholder in the log; the other parameters are
		// logged as given, a null printing as "null".
		Log.v(TAG, "userKey: <hidden>");
		Log.v(TAG, "statusId: " + statusId);
		Log.v(TAG, "action: " + action);
		Log.v(TAG, "body: " + body);
		try {
			ArrayList<Part> parts = new ArrayList<Part>();
			
			parts.add(addAppKey());
			parts.add(addUserKey(userKey));
			// statusId, action and body are each optional, sent only when non-null, and logged a
			// second time when added.
			if (statusId != null) {
				Log.v(TAG, "statusId: " + statusId);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_status_id), statusId));				
			}
			if (action != null) {
				Log.v(TAG, "action: " + action);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_action), action));				
			}
			if (body != null) {
				Log.v(TAG, "body: " + body);
				parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_body), body));				
			}
			
			// Logs each part's content type and field name, not its value, so the field layout can
			// be checked without exposing keys.
			for (Part part : parts) {
				Log.v(TAG, "part: " + part.getContentType() + " / " + part.getName());
			}
			
			Part[] partsArray = new Part[parts.size()];
			parts.toArray(partsArray);
			
			ThreadOperation<HTRsp> thop = 
					new ThreadOperation<HTRsp>(
							partsArray, mApiPostDoReactionUrl, listener, mCtx);
			thop.executeRequest();
			
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");
		}
	}
}
