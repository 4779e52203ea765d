/*
 * Shows the user's social feeds, fetched from a background service, and lets the user filter them
 * by network and act on a single post. On resume the activity binds to the service client. On the
 * first visit it broadcasts a start request and a refresh, after which mReceiver reports new,
 * empty or failed feeds and getFeedsFromService pulls the list. mTotalList keeps the full fetched
 * list, while mCurrentList holds the copy on screen. filterBy narrows or restores that copy using
 * the number-to-network map that applyFilter builds. Clicking a feed routes it by network id
 * either to a Facebook screen or to a Twitter reply/retweet dialog that pre-fills PostActivity.
 */
package com.mileren.hellotxt.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.ContextMenuDialog;
import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.ExtendedArrayAdapter;
import com.mileren.hellotxt.adapter.FeedAdapter;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.service.HTServiceAction;
import com.mileren.hellotxt.service.HTServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedsListActivity extends BaseActivity
{

  private final static String TAG = "FeedsListActivity";

  /**
   * Looked up in onCreate; every display path ends by setting or clearing its adapter.
   */
  private ListView              mFeedsList      = null;

  /**
   * Rebuilt on each showFeedsList call and null while no feeds are shown; the click listeners read
   * items from it by position.
   */
  private FeedAdapter           mFeedAdapter;

  /**
   * List currently displayed; it is always a separate ArrayList from mTotalList, so filterBy can
   * clear and refill it without losing feeds.
   */
  private List<HTFriend>        mCurrentList    = null;

  /**
   * Full list last fetched from the service. It is null before a fetch and after
   * chooseFacebookAction clears it, and filterBy does nothing while it is null.
   */
  private List<HTFriend>        mTotalList      = null;

  /**
   * Maps filter menu numbers to networks, with CTX_FEED_FILTER_LATEST mapped to null; rebuilt by
   * every applyFilter call and read by filterBy.
   */
  private HashMap<Integer, HTApplicationNetwork>  mNetsMap;

  /**
   * Small icon of the active filter network, hidden whenever the whole list is shown. It is found
   * in onResume, so it is set before refreshMyFeeds and filterBy use it.
   */
  private ImageView             mFilterIcon     = null;

  /**
   * Feed the user last clicked, stored by actOnPost so the Twitter dialog listener and
   * chooseFacebookAction can read it after the dialog returns.
   */
  private HTFriend               mCurrFeed       = null;


  /**
   * Closes this screen and brings HomeActivity forward. CLEAR_TOP with SINGLE_TOP reuses an
   * existing HomeActivity in the task and removes the activities above it instead of stacking a
   * new copy.
   */
  private void goHome()
  {
    finish();
    Intent myIntent = new Intent(this, HomeActivity.class);
    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(myIntent);
  }


  @Override
  public void onBackPressed()
  {
    // Back always leads to the home screen rather than to whatever activity lies below in the
    // stack.
    goHome();
    super.onBackPressed();
  }

  /**
   * Method called when the activity is first created
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    Log.v(TAG, "onCreate()");
    // NOTE: Sempre in cima!
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feeds_list);

    mFeedsList = (ListView) findViewById(R.id.lvFeedsList);

    TextView title = (TextView) findViewById(R.id.tvFeedTitle);
    ImageView mHomeIcon = (ImageView) findViewById(R.id.imgHome);
    // The home icon is the only view wired to mButtonListener.
    mHomeIcon.setOnClickListener(mButtonListener);
    title.setText(getString(R.string.my_feeds));
  }

  @Override
  public void onResume()
  {
    Log.v(TAG, "onResume()");
    super.onResume();
    mFilterIcon = (ImageView) findViewById(R.id.imgFilterIcon);
    // The filter icon is hidden on every resume, since the feed load that follows shows the whole
    // list again.
    mFilterIcon.setVisibility(View.INVISIBLE);
    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // Clears this app's notifications, since the user is now looking at the feeds.
    mNotificationManager.cancelAll();

    // Loading is handed to bind as a Runnable, so it is tied to the service client binding rather
    // than run here directly.
    HTServiceClient.getInstance().bind(getApplicationContext(), new Runnable()
    {
      @Override
      public void run()
      {
        MyApplication myApp = (MyApplication) getApplication();
        // Once the application has recorded a visit, cached feeds are read straight from the
        // service. Only the first visit starts the service, requests a refresh and then records
        // the visit.
        if (myApp.alreadyGoneOnFeedsList())
        {
          getFeedsFromService();
        }
        else
        {
          Intent i = new Intent(HTServiceAction.ACTION_START_SERVICE);
          sendBroadcast(i);
          refreshMyFeeds();
          myApp.goingOnFeedList();
        }
      }
    });
  }

  @Override
  protected void onPause()
  {
    Log.v(TAG, "onPause()");

    // mReceiver is registered only in refreshMyFeeds, so a pause without a refresh would make
    // unregisterReceiver throw IllegalArgumentException; the catch absorbs that case. Feed
    // broadcasts sent while paused are not received.
    try
    {
      unregisterReceiver(mReceiver);
    }
    catch (Exception re)
    {
    }

    super.onPause();
  }

  /**
   * Binds in_huList to the list view through a new FeedAdapter, or shows the empty message and
   * drops the adapter when the list is null or empty. The list object itself becomes mCurrentList,
   * so callers pass a copy rather than mTotalList.
   */
  private void showFeedsList(List<HTFriend> in_huList)
  {
    if (in_huList != null && !in_huList.isEmpty())
    {

      ((TextView) findViewById(R.id.tvFeedMessage))
          .setVisibility(View.INVISIBLE);

      mCurrentList = in_huList;

      // The display type stored in the application is passed on to the adapter.
      MyApplication.FeedsTypeDisplayed feedType = ((MyApplication) getApplication())
          .getFeedsTypeDisplayed();

      mFeedAdapter = new FeedAdapter(this, mCurrentList, mFeedsList, feedType);

      // Item clicks arrive through the adapter's extended click callback, which also reports which
      // sub-view was touched.
      mFeedAdapter.setOnExtendedItemClick(mOnExtendedClick);
    }
    else
    {
      ((TextView) findViewById(R.id.tvFeedMessage))
          .setVisibility(View.VISIBLE);

      mFeedAdapter = null;
    }

    // Runs on both paths; a null adapter empties the list view.
    mFeedsList.setAdapter(mFeedAdapter);
  }

  /**
   * Stores the clicked feed in mCurrFeed and picks the action by comparing its network id,
   * ignoring case, with the Facebook and Twitter ids from string resources. Any other network only
   * shows a toast.
   */
  private void actOnPost(HTFriend in_feed)
  {
    
    this.mCurrFeed = in_feed;
    
    String netType = in_feed.getNetworkId();

    if (netType.equalsIgnoreCase(getString(R.string.sn_id_facebook)))
    {
      chooseFacebookAction();
    }
    else if (netType.equalsIgnoreCase(getString(R.string.sn_id_twitter)))
    {
      chooseTwitterAction();
    }
    else
    {
      Toast.makeText(this, "Click on another feed!", Toast.LENGTH_SHORT)
          .show();
    }

  }

  // *** MENU
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_feed, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    // Each known item sets handled to true; unknown items fall back to the base activity.
    switch (item.getItemId())
    {
    case R.id.menu_feed_refresh:
      performRefresh();
      handled = true;
      break;
    case R.id.menu_feed_post:
      goToPost();
      handled = true;
      break;
    case R.id.menu_feed_filter:
      applyFilter();
      handled = true;
      break;
    case R.id.menu_feed_settings:
      openSettings();
      handled = true;
      break;
    default:
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  // *** MENU END

  private void performRefresh()
  {
    refreshMyFeeds();
  }

  private void goToPost()
  {
    // finish is called before startActivity. The activity is only marked to finish, so the post
    // screen still starts and this one leaves the back stack.
    Intent myIntent = new Intent(this, PostActivity.class);
    finish();
    startActivity(myIntent);
  }

  private void applyFilter()
  {
    // Builds the filter choices from the application's network list and opens the filter dialog.
    // Duplicates by net id collapse to one entry, the last one seen winning because later puts
    // overwrite earlier ones. With a null list nothing happens at all. With one distinct network
    // or none, mNetsMap is left holding only the all-feeds key and a toast is shown.
    MyApplication myApp = (MyApplication) getApplication();
    List<HTApplicationNetwork> list = myApp.getAppNets();

    // Removing duplicates from list
    List<HTApplicationNetwork> cleanedList = new ArrayList<HTApplicationNetwork>();
    if (list != null)
    {
      // key CTX_FEED_FILTER_LATEST stands for "all feeds"
      mNetsMap = new HashMap<Integer, HTApplicationNetwork>();
      mNetsMap.put(new Integer(CTX_FEED_FILTER_LATEST), null);

      Log.v(TAG, "Total list: " + list.size());
      Log.v(TAG, "Total cleaned list: " + cleanedList.size());

      HashMap<String, HTApplicationNetwork> hsh = new HashMap<String, HTApplicationNetwork>();
      for (HTApplicationNetwork d : list)
      {
        hsh.put(d.getNetId(), d);
      }
      for (String k : hsh.keySet())
      {
        cleanedList.add(hsh.get(k));
      }

      Log.v(TAG, "Total list: " + list.size());
      Log.v(TAG, "Total cleaned list: " + cleanedList.size());
      // END REMOVING DUPLICATES

      if (cleanedList.size() > 1)
      {

        // Filter keys are numbered from 1 in HashMap key order, which is unspecified, so a number
        // only means something together with the mNetsMap built in this same call. Example: four
        // networks with ids a, b, b, c give three entries, keys 1 to 3, plus CTX_FEED_FILTER_LATEST
        // for "all feeds".
        int i = 0;
        for (HTApplicationNetwork appNet : cleanedList)
        {
          i++;
          Integer number = new Integer(i);
          mNetsMap.put(number, appNet);
          Log.v(TAG, "Added: " + i + " - " + appNet.toString());
        }

        // The map is also stored in the application before the dialog opens. The number the user
        // picks comes back to mChooseSNListener and is looked up in mNetsMap.
        myApp.setFeedsFilterCtxMenuActions(mNetsMap);
        showFeedsFilterCtxMenuDialog(DIALOG_FEED_MENU,
            mChooseSNListener);
      }
      else
      {
        Toast.makeText(this,
            "You need more than one network to filter",
            Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void filterBy(int networkType)
  {
    // With no feeds loaded there is nothing to filter.
    if (mTotalList == null || mCurrentList == null)
    {
      return;
    }

    // CTX_FEED_FILTER_LATEST is the "all feeds" key that applyFilter puts into mNetsMap; it shows
    // a fresh copy of the whole list and hides the filter icon.
    if (networkType == CTX_FEED_FILTER_LATEST)
    {
      mCurrentList = new ArrayList<HTFriend>(mTotalList);
      mFilterIcon.setVisibility(View.INVISIBLE);
    }
    else
    {
      // A number missing from mNetsMap gives null, which leaves mCurrentList unchanged.
      HTApplicationNetwork an = mNetsMap.get(networkType);

      if (an != null)
      {
        Log.v(TAG, "Filtering by " + networkType + ":" + an);

        // The icon shows which network the list is restricted to, until an all-feeds choice or a
        // refresh hides it.
        mFilterIcon.setImageBitmap(HTNetworkHelper.getNetworkIconSmall(
            an.getNetId(), this));
        mFilterIcon.setVisibility(View.VISIBLE);

        // Clearing does not touch mTotalList because mCurrentList is a separate copy. Example:
        // feeds from networks x, y, x filtered by x leave two feeds; ids are compared ignoring
        // case.
        mCurrentList.clear();

        for (HTFriend f : mTotalList)
        {
          if (f.getNetworkId().equalsIgnoreCase(an.getNetId()))
          {
            mCurrentList.add(f);
          }
        }
      }
    }
    // Runs for every case that gets past the null check, so an unknown number re-shows the current
    // list.
    showFeedsList(mCurrentList);
  }

  // CTX MENU *******

//////////////////////////// TWITTER ACTIONS //////////////////////////
  private void chooseTwitterAction()
  {
    // Reply, then retweet, as handled in mTwitterActionListener.
    int[] actions =
    { CTX_TWITTER_ACTION_REPLY,
      CTX_TWITTER_ACTION_RETWEET };
    // The actions are stored in the application before the dialog is shown.
    MyApplication myApp = (MyApplication) getApplication();
    myApp.setCtxMenuActions(actions);
    // This dialog id has to match the id that mTwitterActionListener hides; the filter dialog uses
    // DIALOG_FEED_MENU the same way.
    showCtxMenuDialog(DIALOG_TWITTER_ACTION_MENU, actions,
        mTwitterActionListener);
  }

  protected final ContextMenuDialog.OnCtxMenuActionTakenListener mTwitterActionListener = new ContextMenuDialog.OnCtxMenuActionTakenListener()
                                                                                          {
                                                                                            @Override
                                                                                            public void onCtxMenuActionTaken(
                                                                                                int in_action)
                                                                                            {
                                                                                              // Hides the dialog and turns the chosen action into
                                                                                              // the text that the new post starts with.
                                                                                              hideContextMenuDialog(DIALOG_TWITTER_ACTION_MENU);
                                                                                              // An action other than reply or retweet keeps this
                                                                                              // empty string, so the post screen opens with no
                                                                                              // text.
                                                                                              String initString = "";
                                                                                              switch (in_action)
                                                                                              {
                                                                                                // retweet
                                                                                                case CTX_TWITTER_ACTION_RETWEET:
                                                                                                  // Example: nick anna and post hi give "RT @anna:
                                                                                                  // hi".
                                                                                                  initString = "RT @"
                                                                                                      + mCurrFeed.getUserNick()
                                                                                                      + ": "
                                                                                                      + mCurrFeed.getUserPost();
                                                                                                  break;
                                                                                                // reply
                                                                                                case CTX_TWITTER_ACTION_REPLY:
                                                                                                  // Example: nick anna gives "@anna " with a trailing
                                                                                                  // space, so the user types right after it.
                                                                                                  initString = "@"
                                                                                                      + mCurrFeed.getUserNick()
                                                                                                      + " ";
                                                                                                  break;
                                                                                              }

                                                                                              postOnTwitter(initString);
                                                                                            }
                                                                                          };
  protected final ContextMenuDialog.OnCtxMenuActionTakenListener mChooseSNListener = new ContextMenuDialog.OnCtxMenuActionTakenListener()
                                                                                     {
                                                                                       @Override
                                                                                       public void onCtxMenuActionTaken(
                                                                                           int in_action)
                                                                                       {
                                                                                         // in_action is a filter number from mNetsMap, not a
                                                                                         // network id.
                                                                                         hideContextMenuDialog(DIALOG_FEED_MENU);
                                                                                         filterBy(in_action);
                                                                                       }
                                                                                     };

  private void chooseFacebookAction()
  {
    // Hands the clicked feed to FacebookActivity through the application object.
    MyApplication myApp = (MyApplication) getApplication();
    myApp.setCurrFeed(mCurrFeed);
    
    Intent myIntent = new Intent(this, FacebookActivity.class);
    startActivity(myIntent);
    // Dropping mTotalList makes filterBy do nothing until getFeedsFromService fills it again,
    // which onResume does once the application has recorded a visit.
    mTotalList = null; // b) pulisco la lista dei feed per Service

  }

  private void postOnTwitter(String in_message)
  {

    // PRENDO TUTTE LE INFO DAL POST
    MyApplication myApp = (MyApplication) getApplication();
    // Opens PostActivity with in_message as the pending post and the target networks narrowed to
    // Twitter ones by HTNetworkHelper. This activity finishes, so it leaves the back stack.
    myApp.setCurrPost(in_message);
    List<HTApplicationNetwork> licombo = HTNetworkHelper.giveMeJustTwitters(
        myApp.getNetworksListToBePosted(), getApplicationContext());
    myApp.setNetworksListToBePosted(licombo);
    Intent myIntent = new Intent(this, PostActivity.class);
    finish();
    startActivity(myIntent);
  }

  private final View.OnClickListener mButtonListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // Only the home icon is handled; clicks from other views fall through the switch with no
      // effect.
      int v_id = v.getId();
      switch (v_id)
      {
      case R.id.imgHome:
        goHome();
        break;
      }
    }
  };

  // CTX MENU ****** END

  private void refreshMyFeeds()
  {
    // Clears the shown list and the filter icon, registers mReceiver for the three feed outcome
    // actions, then asks the service to refresh by broadcast. Registering before the broadcast
    // means a quick reply is not missed. The loading dialog shown last is hidden by the receiver
    // on any of those replies.
    mFeedsList.setAdapter(null);
    mFilterIcon.setVisibility(View.INVISIBLE);
    
    IntentFilter filter = new IntentFilter(HTServiceAction.ACTION_ERROR_FEED);
    filter.addAction(HTServiceAction.ACTION_NEW_FEED);
    filter.addAction(HTServiceAction.ACTION_NO_FEED);
    registerReceiver(mReceiver, filter);
        
    Intent i = new Intent(HTServiceAction.ACTION_REFRESH_FEED);
    sendBroadcast(i);
    
    showLoadingDialog();
  }

  /**
   * Broadcast receiver to receive the feed reloading msgs
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver()
                                            {
                                              // Registered receivers get onReceive on the main
                                              // thread by default, so the views can be updated
                                              // directly here.
                                              @Override
                                              public void onReceive(
                                                  Context context,
                                                  Intent intent)
                                              {

                                                Log.d(TAG, "onReceive - "
                                                    + intent.getAction());

                                                String action = intent.getAction();
                                                if (action
                                                    .equals(HTServiceAction.ACTION_NO_FEED))
                                                {
                                                  ((TextView) findViewById(R.id.tvFeedMessage))
                                                      .setVisibility(View.VISIBLE);
                                                  // No feeds: the empty message is shown and the list
                                                  // cleared, while mTotalList keeps its previous
                                                  // value.
                                                  mFeedsList.setAdapter(null);
                                                }
                                                else if (action
                                                    .equals(HTServiceAction.ACTION_ERROR_FEED))
                                                {
                                                  // An error broadcast is expected to carry extras
                                                  // with an int EXTRA_ERROR_CODE and a String
                                                  // EXTRA_ERROR_MESSAGE.
                                                  int errorCode = intent
                                                      .getExtras().getInt(
                                                          HTServiceAction.EXTRA_ERROR_CODE);
                                                  String errorMessage = intent
                                                      .getExtras().getString(
                                                          HTServiceAction.EXTRA_ERROR_MESSAGE);
                                                  // The list is cleared, and the code and message go
                                                  // to the base activity's handleGenericError.
                                                  mFeedsList.setAdapter(null);
                                                  handleGenericError(errorCode,
                                                      errorMessage);

                                                }
                                                else if (action
                                                    .equals(HTServiceAction.ACTION_NEW_FEED))
                                                {
                                                  // New feeds are not carried in the intent; they are
                                                  // pulled from the service client.
                                                  getFeedsFromService();
                                                }
                                                // Hides the loading dialog for every action that
                                                // reaches the receiver, whichever branch ran.
                                                hideLoadingDialog();
                                              }
                                            };

  private void getFeedsFromService()
  {

    // mTotalList takes whatever the service returns, even null or empty. The screen changes only
    // when there is at least one feed; otherwise the list view keeps its previous state.
    List<HTFriend> list = HTServiceClient.getInstance().getFeeds();

    mTotalList = list;
    if (mTotalList != null && mTotalList.size() > 0)
    {
      // A copy is shown so filtering can clear mCurrentList without changing mTotalList.
      showFeedsList(new ArrayList<HTFriend>(mTotalList));
      ((TextView) findViewById(R.id.tvFeedMessage))
          .setVisibility(View.INVISIBLE);
    }
  }

  private final ExtendedArrayAdapter.OnExtendedItemClick mOnExtendedClick = new ExtendedArrayAdapter.OnExtendedItemClick()
                                                                          {
                                                                            @Override
                                                                            public void onExtendedItemClick(
                                                                                ExtendedArrayAdapter<?> in_parent,
                                                                                View in_view,
                                                                                View in_custom_view,
                                                                                int in_position,
                                                                                long in_id)
                                                                            {
                                                                              Log.v(TAG,
                                                                                  "onExtendedItemClick : "
                                                                                      + in_custom_view
                                                                                          .getId());

                                                                              // clicks on the Facebook comment/like areas are not handled here
                                                                              if (in_custom_view
                                                                                  .getId() != R.id.rlFacebookStuffComment
                                                                                  && in_custom_view
                                                                                      .getId() != R.id.rlFacebookStuffLike)
                                                                              {
                                                                                // in_position indexes the adapter's items. The
                                                                                // adapter exists here because showFeedsList only
                                                                                // creates it for a non-empty list.
                                                                                HTFriend currFeed = mFeedAdapter
                                                                                    .getItem(in_position);
                                                                                if (currFeed != null)
                                                                                {
                                                                                  FeedsListActivity.this
                                                                                      .actOnPost(currFeed);
                                                                                }
                                                                              }
                                                                            }

                                                                          };

  /**
   * Plain item click handler with the same feed lookup as mOnExtendedClick, without the sub-view
   * check.
   */
  private final AdapterView.OnItemClickListener mFeedClickListener = new AdapterView.OnItemClickListener()
                                                                   {

                                                                     @Override
                                                                     public void onItemClick(
                                                                         AdapterView<?> in_parent,
                                                                         View in_view,
                                                                         int in_position,
                                                                         long in_id)
                                                                     {
                                                                       HTFriend currFeed = mFeedAdapter
                                                                           .getItem(in_position);
                                                                       if (currFeed != null)
                                                                       {
                                                                         actOnPost(currFeed);
                                                                       }
                                                                     }
                                                                   };

}
