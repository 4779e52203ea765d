/*
 * Shows the current user's latest posts. On a fresh instance, onCreate calls loadMyPosts, which
 * clears the list, shows the loading dialog and requests callUserLatest through RemoteApiManager.
 * mMyUserLatestListener reads the response payload as a list of HTMessage, keeps it in mTotalList,
 * renders a copy through showFeedsList and hides the dialog. Items respond to clicks only when the
 * application's displayed feed type is FT_MY_FEEDS, and a click only records the post in
 * mCurrFeed.
 */
package com.mileren.hellotxt.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.ExtendedArrayAdapter;
import com.mileren.hellotxt.adapter.UserPostAdapter;
import com.mileren.hellotxt.content.HTMessage;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.ArrayList;
import java.util.List;

public class PostsListActivity extends BaseActivity
{
    final private static String TAG = "PostsListActivity";
    private ListView mFeedsList = null;

    private List<HTMessage> mTotalList = null;

    private UserPostAdapter mFeedAdapter;
    private ImageView mFilterIcon = null;
    /**
     * Set by actOnPost when an item is clicked and not read anywhere in this class.
     */
    private HTMessage mCurrFeed = null;

    final private void goHome()
    {
        finish();
    }

    /**
     * Result listener for the user latest call
     */
    final private OnContentResultListener<HTRsp> mMyUserLatestListener = new OnContentResultListener<HTRsp>()
    {
        @Override
        public void onError(int reason, String message)
        {
            Log.e(TAG, "Error: " + reason);
            // An error hands the reason and message to handleGenericError.
            handleGenericError(reason, message);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(HTRsp result)
        {
            Log.e(TAG, "Result: BEGIN");
            Log.e(TAG, "-----------------------------------");
            Log.e(TAG, "Result is: " + result.printValues());
            Log.e(TAG, "-----------------------------------");
            Log.e(TAG, "Result: END");

            // The payload type is set before getPayload so that the response is read as messages.
            result.setType(HTRsp.PayloadType.T_MESSAGES);
            try
            {
                // The cast is unchecked; a failure here is caught below and only logged, and the
                // dialog is still hidden afterwards.
                mTotalList = (List<HTMessage>) result.getPayload();

                if (mTotalList != null)
                {
                    Log.e(TAG, "List has " + mTotalList.size() + " feeds");
                    showFeedsList(new ArrayList<HTMessage>(mTotalList));
                }
                else
                {
                    // A null payload leaves the ListView as loadMyPosts cleared it, without the
                    // empty-list message.
                    Log.e(TAG, "Lista nulla");
                }

            }
            catch (Exception ex)
            {
                Log.e(TAG, ex.toString());
            }
            // Dismiss Dialog
            hideLoadingDialog();
        }
    };

    final private ExtendedArrayAdapter.OnExtendedItemClick mOnExtendedClick = new ExtendedArrayAdapter.OnExtendedItemClick()
    {

        @Override
        public void onExtendedItemClick(ExtendedArrayAdapter<?> parent,
                View view, View onCustomClicked, int position, long id)
        {

            Log.v(TAG, "onExtendedItemClick : "
                    + onCustomClicked.getId());

            // Clicks reach here only if showFeedsList attached this listener, which happens for
            // FT_MY_FEEDS only.
            HTMessage currFeed = mFeedAdapter.getItem(position);

            if (currFeed != null)
            {
                actOnPost(currFeed);
            }

        }
    };

    final private View.OnClickListener mButtonListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Home
                case R.id.imgHome:
                {
                    goHome();
                    break;
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_list); // If overidden leave it at top

        mFeedsList = (ListView) findViewById(R.id.lvFeedsList);
        TextView tvFeedTitle = (TextView) findViewById(R.id.tvFeedTitle);
        ImageView buttonHome = (ImageView) findViewById(R.id.imgHome);

        mFilterIcon = (ImageView) findViewById(R.id.imgFilterIcon);

        buttonHome.setOnClickListener(mButtonListener);
        mFilterIcon.setVisibility(View.INVISIBLE);

        tvFeedTitle.setText(getString(R.string.personal));
        // mTotalList is null on every new instance, so onCreate always starts a server load.
        if (mTotalList == null)
        {

            loadMyPosts();
        }
        else
        {
            showFeedsList(new ArrayList<HTMessage>(mTotalList));
        }

    }

    private void showFeedsList(List<HTMessage> theFeedsList)
    {

        // A null or empty list shows the message text and sets the adapter to null, which empties
        // the ListView below.
        if (theFeedsList != null && !theFeedsList.isEmpty())
        {
            TextView tv = (TextView) findViewById(R.id.tvFeedMessage);
            tv.setVisibility(View.INVISIBLE);
            MyApplication.FeedsTypeDisplayed feedType = ((MyApplication) getApplication())
                    .getFeedsTypeDisplayed();

            // Instantiate UserPostAdapter, hooking it to feedList
            mFeedAdapter = new UserPostAdapter(this, theFeedsList, mFeedsList);
            // For any other feed type the rows are shown without a click listener.
            if (feedType == MyApplication.FeedsTypeDisplayed.FT_MY_FEEDS)
            {
                mFeedAdapter.setOnExtendedItemClick(mOnExtendedClick);
            }

        }
        else
        {
            TextView tv = (TextView) findViewById(R.id.tvFeedMessage);
            tv.setVisibility(View.VISIBLE);
            mFeedAdapter = null;
        }

        mFeedsList.setAdapter(mFeedAdapter);

    }

    private void actOnPost(HTMessage theClickedFeed)
    {
        mCurrFeed = theClickedFeed;
    }

    private void loadMyPosts()
    {
        // Clearing the adapter first keeps old rows from showing while the request runs.
        mFeedsList.setAdapter(null);

        // Launch feeds call
        RemoteApiManager rApi = RemoteApiManager.getHandle();
        rApi.init(this);

        MyApplication myapp = (MyApplication) getApplication();

        showLoadingDialog();
        // The result arrives in mMyUserLatestListener, which hides the loading dialog on success;
        // on error it only calls handleGenericError.
        rApi.callUserLatest(myapp.getCurrentUser().getUserKey(),
                mMyUserLatestListener);
    }

}
