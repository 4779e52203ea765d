/*
 * Shows a grid of sixteen stamp drawables in one of three sizes, and closes with RESULT_OK after
 * recording the tapped stamp on the application object. Each list builder returns the id list for
 * the adapter and also rebuilds a position-to-id map for that size. getStampId reads the map
 * chosen by mAvatarsType, so the map for the current type must be built before a click is handled.
 * onCreate builds the small set, and menu choices rebuild the matching list and map before
 * switching the type. Column width comes from decoding the first stamp of a size, with fixed
 * defaults as a fallback.
 */
package com.mileren.hellotxt.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.StampsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class StampsActivity extends BaseActivity {

	private static final String TAG = "StampsActivity";
	
	/**
	 * Fallback column widths in pixels, used only when the first stamp of that size decodes to
	 * null.
	 */
	static final int DEFAULT_SMALL_WIDTH = 75;
	static final int DEFAULT_MEDIUM_WIDTH = 150; 
	static final int DEFAULT_LARGE_WIDTH = 300;
	
	/**
	 * Size codes kept in mAvatarsType and handed to setSelectedStamp together with the drawable
	 * id.
	 */
	public static final int AVATARS_SMALL = 1;
	public static final int AVATARS_MEDIUM = 2;
	public static final int AVATARS_LARGE = 3;

	private StampsAdapter mStampsAdapter;
	private GridView mStampsGridView;
	
	
	/**
	 * Starts as small to match the list onCreate builds; getStampId switches on it, so it must
	 * name a size whose map already exists.
	 */
	private int mAvatarsType = AVATARS_SMALL;
	
	/**
	 * Keyed by grid position; each map is replaced whenever its builder runs, and the medium and
	 * large maps stay null until that size is first chosen from the menu.
	 */
	private HashMap<Integer, Integer> mSmallMap;
	private HashMap<Integer, Integer> mMediumMap;
	private HashMap<Integer, Integer> mLargeMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.stamps_grid);
		
		mStampsGridView = (GridView) findViewById(R.id.stampGridView);
				
		// Set the column width of the pictures adjusted to the current resolution
		mStampsGridView.setColumnWidth(getSmallPictureWidth());
		
        // Building the small list also fills mSmallMap, which the click listener reads while
        // mAvatarsType is still AVATARS_SMALL.
        updateStampsList( getListSmall() );
		
	}
	
	
	private void updateStampsList( ArrayList<Integer> stampsIdList )
	{
		// A null list leaves the current adapter and click listener as they were.
		if (stampsIdList == null)
			return;
		
		// A new adapter replaces the previous one on every call, so switching size swaps the whole
		// grid content.
		mStampsAdapter = new StampsAdapter( 
				getApplicationContext(), 
				stampsIdList );
		
		mStampsGridView.setAdapter( mStampsAdapter );
		
		// Create the on item click listener
		mStampsGridView.setOnItemClickListener( mGridClickListener );				
	}
	
	
	// ===================================================================
	// Methods for on click action on the Stamp menu related buttons
	// ===================================================================
	/**
	 * Manages the click events on the grid items
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener
	 */
	private final AdapterView.OnItemClickListener mGridClickListener = 
		new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick ( AdapterView<?> parent, View v, int position, long id )
		{
	        MyApplication myApp = (MyApplication) getApplication();
			
			// getStampId gives -1 when the position has no entry; then nothing is stored, yet the
			// activity still closes with RESULT_OK below.
			int stampId = getStampId(position);
			
			if (stampId != -1){
				myApp.setSelectedStamp( mAvatarsType, stampId );
			}
			else
				Log.e(TAG, "Problema id");
			
			backToDoodle(true);
		}	
	};

	
	// ===================================================================
	// Methods for building menu
	// ===================================================================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_stamps, menu);
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
	    switch (item.getItemId()) {
	    
		    // Each size branch sets the column width, rebuilds the list and its map, and only then
		    // switches mAvatarsType, so later clicks read the freshly built map.
		    case R.id.menu_stamps_small:
		    	// Set the column width of the pictures adjusted to the current resolution
	        	mStampsGridView.setColumnWidth(getSmallPictureWidth());
	        	
		        updateStampsList( getListSmall() );
		        
		        mAvatarsType = AVATARS_SMALL;
		        
		    	break;
		    	
		    case R.id.menu_stamps_medium:
		    	// Set the column width of the pictures adjusted to the current resolution
	        	mStampsGridView.setColumnWidth(getMediumPictureWidth());
	        	
		        updateStampsList( getListMedium() );
		        
		        mAvatarsType = AVATARS_MEDIUM;

		        break;
		    	
		    case R.id.menu_stamps_large:
		    	// Set the column width of the pictures adjusted to the current resolution
	        	mStampsGridView.setColumnWidth(getLargePictureWidth());
	        	
		        updateStampsList( getListLarge() );
		        
		        mAvatarsType = AVATARS_LARGE;

		        break;
	    	
	    	default:
	    		 // Items not handled here go to the base class, and its return value is passed
	    		 // back.
	    		 result = super.onOptionsItemSelected(item);
	        
	    }
	    
	    return result;
	}
	
	
	/**
	 * Picks RESULT_OK or RESULT_CANCELED for the caller, then closes; the only call shown passes
	 * true.
	 */
	private void backToDoodle( boolean imageLoaded ) {  
		if ( imageLoaded )
			setResult(Activity.RESULT_OK);
		else
			setResult(Activity.RESULT_CANCELED);
		
		finish();          
	}
	
	
	/**
	 * Adds the sixteen small drawables in order and maps each position from 0 to 15 to the same
	 * id, so grid position 3 maps to stamp_104_small.
	 */
	private ArrayList<Integer> getListSmall(){

		ArrayList<Integer> stampsIdList = new ArrayList<Integer>(); 
		mSmallMap = new HashMap<Integer, Integer>();
		
		int i = 0;
		
		stampsIdList.add( R.drawable.stamp_101_small );
		mSmallMap.put( i++, R.drawable.stamp_101_small ); 
		
		stampsIdList.add( R.drawable.stamp_102_small );
		mSmallMap.put( i++, R.drawable.stamp_102_small ); 
		
		stampsIdList.add( R.drawable.stamp_103_small );
		mSmallMap.put( i++, R.drawable.stamp_103_small ); 
		
		stampsIdList.add( R.drawable.stamp_104_small );
		mSmallMap.put( i++, R.drawable.stamp_104_small ); 
		
		stampsIdList.add( R.drawable.stamp_105_small );
		mSmallMap.put( i++, R.drawable.stamp_105_small );
		
		stampsIdList.add( R.drawable.stamp_106_small );
		mSmallMap.put( i++, R.drawable.stamp_106_small ); 
		
		stampsIdList.add( R.drawable.stamp_107_small );
		mSmallMap.put( i++, R.drawable.stamp_107_small ); 
		
		stampsIdList.add( R.drawable.stamp_108_small );
		mSmallMap.put( i++, R.drawable.stamp_108_small ); 
		
		stampsIdList.add( R.drawable.stamp_109_small );
		mSmallMap.put( i++, R.drawable.stamp_109_small );
		
		stampsIdList.add( R.drawable.stamp_110_small );
		mSmallMap.put( i++, R.drawable.stamp_110_small ); 
		
		stampsIdList.add( R.drawable.stamp_111_small );
		mSmallMap.put( i++, R.drawable.stamp_111_small ); 
		
		stampsIdList.add( R.drawable.stamp_112_small );
		mSmallMap.put( i++, R.drawable.stamp_112_small ); 
		
		stampsIdList.add( R.drawable.stamp_113_small );
		mSmallMap.put( i++, R.drawable.stamp_113_small );
		
		stampsIdList.add( R.drawable.stamp_114_small );
		mSmallMap.put( i++, R.drawable.stamp_114_small ); 
		
		stampsIdList.add( R.drawable.stamp_115_small );
		mSmallMap.put( i++, R.drawable.stamp_115_small ); 
		
		stampsIdList.add( R.drawable.stamp_116_small );
		mSmallMap.put( i++, R.drawable.stamp_116_small ); 
		
		// Logs the list size, which is 16 here.
		Log.v(TAG,"stampsIdList ha "+stampsIdList.size()+" elementi");
		return stampsIdList;
		
	}
	
	
	/**
	 * Same layout as the small builder, filling mMediumMap with the medium variants in the same
	 * order.
	 */
	private ArrayList<Integer> getListMedium(){

		ArrayList<Integer> stampsIdList = new ArrayList<Integer>(); 
		mMediumMap = new HashMap<Integer, Integer>();
		
		int i = 0;
		
		stampsIdList.add( R.drawable.stamp_101_medium );
		mMediumMap.put( i++, R.drawable.stamp_101_medium ); 
		
		stampsIdList.add( R.drawable.stamp_102_medium );
		mMediumMap.put( i++, R.drawable.stamp_102_medium ); 
		
		stampsIdList.add( R.drawable.stamp_103_medium );
		mMediumMap.put( i++, R.drawable.stamp_103_medium ); 
		
		stampsIdList.add( R.drawable.stamp_104_medium );
		mMediumMap.put( i++, R.drawable.stamp_104_medium ); 
		
		stampsIdList.add( R.drawable.stamp_105_medium );
		mMediumMap.put( i++, R.drawable.stamp_105_medium );
		
		stampsIdList.add( R.drawable.stamp_106_medium );
		mMediumMap.put( i++, R.drawable.stamp_106_medium ); 
		
		stampsIdList.add( R.drawable.stamp_107_medium );
		mMediumMap.put( i++, R.drawable.stamp_107_medium ); 
		
		stampsIdList.add( R.drawable.stamp_108_medium );
		mMediumMap.put( i++, R.drawable.stamp_108_medium ); 
		
		stampsIdList.add( R.drawable.stamp_109_medium );
		mMediumMap.put( i++, R.drawable.stamp_109_medium );
		
		stampsIdList.add( R.drawable.stamp_110_medium );
		mMediumMap.put( i++, R.drawable.stamp_110_medium ); 
		
		stampsIdList.add( R.drawable.stamp_111_medium );
		mMediumMap.put( i++, R.drawable.stamp_111_medium ); 
		
		stampsIdList.add( R.drawable.stamp_112_medium );
		mMediumMap.put( i++, R.drawable.stamp_112_medium ); 
		
		stampsIdList.add( R.drawable.stamp_113_medium );
		mMediumMap.put( i++, R.drawable.stamp_113_medium );
		
		stampsIdList.add( R.drawable.stamp_114_medium );
		mMediumMap.put( i++, R.drawable.stamp_114_medium ); 
		
		stampsIdList.add( R.drawable.stamp_115_medium );
		mMediumMap.put( i++, R.drawable.stamp_115_medium ); 
		
		stampsIdList.add( R.drawable.stamp_116_medium );
		mMediumMap.put( i++, R.drawable.stamp_116_medium ); 
		
		// Returns a copy of the list; the map keeps the same ids keyed by position.
		return new ArrayList<Integer>( stampsIdList );
		
	}
	
	
	/**
	 * Same layout again for the large variants, filling mLargeMap.
	 */
	private ArrayList<Integer> getListLarge(){

		ArrayList<Integer> stampsIdList = new ArrayList<Integer>(); 
		mLargeMap = new HashMap<Integer, Integer>();
		
		int i = 0;
		
		stampsIdList.add( R.drawable.stamp_101_large );
		mLargeMap.put( i++, R.drawable.stamp_101_large ); 

		stampsIdList.add( R.drawable.stamp_102_large );
		mLargeMap.put( i++, R.drawable.stamp_102_large ); 
		
		stampsIdList.add( R.drawable.stamp_103_large );
		mLargeMap.put( i++, R.drawable.stamp_103_large ); 
		
		stampsIdList.add( R.drawable.stamp_104_large );
		mLargeMap.put( i++, R.drawable.stamp_104_large ); 
		
		stampsIdList.add( R.drawable.stamp_105_large );
		mLargeMap.put( i++, R.drawable.stamp_105_large );
		
		stampsIdList.add( R.drawable.stamp_106_large );
		mLargeMap.put( i++, R.drawable.stamp_106_large ); 
		
		stampsIdList.add( R.drawable.stamp_107_large );
		mLargeMap.put( i++, R.drawable.stamp_107_large ); 
		
		stampsIdList.add( R.drawable.stamp_108_large );
		mLargeMap.put( i++, R.drawable.stamp_108_large ); 
		
		stampsIdList.add( R.drawable.stamp_109_large );
		mLargeMap.put( i++, R.drawable.stamp_109_large );
		
		stampsIdList.add( R.drawable.stamp_110_large );
		mLargeMap.put( i++, R.drawable.stamp_110_large ); 
		
		stampsIdList.add( R.drawable.stamp_111_large );
		mLargeMap.put( i++, R.drawable.stamp_111_large ); 
		
		stampsIdList.add( R.drawable.stamp_112_large );
		mLargeMap.put( i++, R.drawable.stamp_112_large ); 
		
		stampsIdList.add( R.drawable.stamp_113_large );
		mLargeMap.put( i++, R.drawable.stamp_113_large );
		
		stampsIdList.add( R.drawable.stamp_114_large );
		mLargeMap.put( i++, R.drawable.stamp_114_large ); 
		
		stampsIdList.add( R.drawable.stamp_115_large );
		mLargeMap.put( i++, R.drawable.stamp_115_large ); 
		
		stampsIdList.add( R.drawable.stamp_116_large );
		mLargeMap.put( i++, R.drawable.stamp_116_large ); 
		
		return  new ArrayList<Integer>( stampsIdList );
		
	}
	
	
	/**
	 * Maps a grid position to a drawable id through the map of the current size. For example, with
	 * AVATARS_MEDIUM and position 0, the result is R.drawable.stamp_101_medium.
	 */
	private int getStampId( int position ) {
		
		int stampId = -1;
				
		
		// An unknown type, or a position missing from the map, leaves the result at -1.
		switch (mAvatarsType) {
			case AVATARS_SMALL:
			{
				if( mSmallMap.containsKey(position) )
					stampId = mSmallMap.get(position);
				
				break;
			}
			case AVATARS_MEDIUM:
			{
				if( mMediumMap.containsKey(position) )
					stampId = mMediumMap.get(position);
				break;
			}
			case AVATARS_LARGE:
			{
				if( mLargeMap.containsKey(position) )
					stampId = mLargeMap.get(position);
				break;
			}
			default:
				break;
		}
		
		Log.e(TAG, "stamp_id="+stampId );
		
		return stampId;
	}
	
	/**
	 * Decodes stamp_101_small only to read its pixel width; decodeResource scales for screen
	 * density by default, so the column fits the image as drawn.
	 */
	private int getSmallPictureWidth() {
		final Bitmap b = BitmapFactory.decodeResource(
				StampsActivity.this.getResources(), R.drawable.stamp_101_small);
		
        if (b == null) return DEFAULT_SMALL_WIDTH;
		
		return b.getWidth();
	}
	
	/**
	 * Same method for the medium size, measured on stamp_101_medium.
	 */
	private int getMediumPictureWidth() {
		final Bitmap b = BitmapFactory.decodeResource(
				StampsActivity.this.getResources(), R.drawable.stamp_101_medium);
		
		if (b == null) return DEFAULT_MEDIUM_WIDTH;
		
		return b.getWidth();
	}

	/**
	 * Same method for the large size, measured on stamp_101_large.
	 */
	private int getLargePictureWidth() {
		final Bitmap b = BitmapFactory.decodeResource(
				StampsActivity.this.getResources(), R.drawable.stamp_101_large);
		
		if (b == null) return DEFAULT_LARGE_WIDTH;
		
		return b.getWidth();
	}
	
}
