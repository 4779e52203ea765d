/*
 * Shows the points of interest held by the application and lets the user pick one. onCreate reads
 * the list from MyApplication and passes a copy to showPOIList. That method either builds a
 * POIAdapter with the item-click listener or shows the empty-list message. Tapping an item stores
 * it as the application's current POI and finishes with RESULT_OK. The Home image and the Back key
 * finish with RESULT_CANCELED.
 */
package com.mileren.hellotxt.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.ExtendedArrayAdapter;
import com.mileren.hellotxt.adapter.POIAdapter;
import com.mileren.hellotxt.content.HTPOI;

import java.util.ArrayList;
import java.util.List;

public class POIListActivity extends BaseActivity
{
    final private static String TAG = "POIListActivity";
    private ListView mListView = null;

    private List<HTPOI> mCurrentList = null;

    private POIAdapter mPOIAdapter;

    final private ExtendedArrayAdapter.OnExtendedItemClick mOnExtendedClick = new ExtendedArrayAdapter.OnExtendedItemClick()
    {
        @Override
        public void onExtendedItemClick(ExtendedArrayAdapter<?> parent,
                View view, View onCustomClicked, int position, long id)
        {
            MyApplication myApp = (MyApplication)getApplication();
            // The choice is returned through the shared application object, not the result Intent,
            // so the caller reads getCurrPOI after RESULT_OK.
            myApp.setCurrPOI(mPOIAdapter.getItem(position));

            setResult(RESULT_OK);
            finish();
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
                    setResult(RESULT_CANCELED);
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
        setContentView(R.layout.poi_list); // If overidden leave it at top

        mListView = (ListView)findViewById(R.id.lvPOIList);
        TextView tvTitle = (TextView)findViewById(R.id.tvPOITitle);
        ImageView buttonHome = (ImageView)findViewById(R.id.imgHome);

        buttonHome.setOnClickListener(mButtonListener);

        tvTitle.setText("POI list");


        // The field starts null on every new instance and is only set later by showPOIList, so
        // this branch always runs in onCreate.
        if(mCurrentList == null)
        {
            MyApplication myApp = (MyApplication)getApplication();

            mCurrentList = myApp.getListOfPOI();
        }

        // Passing a copy means the adapter never works on the application's own list object.
        showPOIList(new ArrayList<HTPOI>(mCurrentList));

    }

    private void goHome()
    {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only Back is consumed; every other key returns false without calling the superclass.
        boolean toBeReturned = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                setResult(RESULT_CANCELED);
                finish();
                toBeReturned = true;
                break;
            }
        }
        return toBeReturned;
    }

    /**
     * Method to be use when providing a new POI list is strictly needed to load the list.
     * @param POIList - the list that shall be displayed.
     */
    private void showPOIList(List<HTPOI> POIList)
    {
        // A null or empty list shows the message text instead, and the adapter becomes null.
        if(POIList != null && !POIList.isEmpty())
        {
            TextView tv = (TextView)findViewById(R.id.tvPOIMessage);
            tv.setVisibility(View.INVISIBLE);

            mCurrentList = POIList;
            // Instantiate application adapter
            mPOIAdapter = new POIAdapter(this, mCurrentList, mListView);
        }
        else
        {
            TextView tv = (TextView)findViewById(R.id.tvPOIMessage);
            tv.setVisibility(View.VISIBLE);
            mPOIAdapter = null;
        }

        // A null adapter empties the ListView; the click listener is attached only when there is
        // an adapter.
        mListView.setAdapter(mPOIAdapter);
        if (mPOIAdapter != null)
        {
            mPOIAdapter.setOnExtendedItemClick(mOnExtendedClick);
        }

    }
}
