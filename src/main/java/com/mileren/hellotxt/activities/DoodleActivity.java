/*
 * Lets the user draw lines and place stamps on a DrawingPanel, starting from the doodle bitmap
 * held by the application object, and stores the drawn result back there when confirmed. The panel
 * runs in line mode for drawing and in stamp mode while a newly picked stamp is being positioned.
 * The mode decides which options menu is inflated, what the tvUsed button does, and whether the
 * color option acts. Colors and stamps come from child activities through onActivityResult. Panel
 * edits are made while holding the lock of the drawing thread's surface holder.
 */
package com.mileren.hellotxt.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.gesture.DrawingPanel;
import com.mileren.hellotxt.res.Constant;

// This Activity permits to the user to draw on the Bitmap taken away from the user on the stack of this App.

public class DoodleActivity extends BaseActivity {
	 private DrawingPanel mPanel = null;
	 /**
	  * Counts added stamps: it grows by one on each successful stamp pick, takes removeLast's
	  * return value on undo, and is reset to zero by clear.
	  */
	 private int mStampsNumber = 0;
	 /**
	  * Read from an integer resource in onCreate and compared with mStampsNumber before the stamp
	  * picker is opened.
	  */
	 private int MAX_NUMBER_OF_STAMPS;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);

	     MyApplication myApp = (MyApplication) getApplication();
	     
	     setContentView(R.layout.doodle);
	       
	     mPanel = (DrawingPanel)findViewById(R.id.customView);
	     
	     // The background is set only when the application holds a doodle bitmap; otherwise the
	     // panel keeps whatever it starts with.
	     if (myApp.getDoodleBitmap() != null) mPanel.setSfondo(myApp.getDoodleBitmap());
	     
	     // Every launch starts in line mode with opaque black, whatever was used in an earlier
	     // session.
	     mPanel.setActualColor(0xFF000000);
	     mPanel.setActualState(MyApplication.DoodleMode.DM_LINE);
	     
	     // Listener for drawing option
	     ((TextView)this.findViewById(R.id.tvUsed)).setOnClickListener(mButtonListener);
	     
	     MAX_NUMBER_OF_STAMPS = getResources().getInteger(R.integer.max_number_of_stamps);
	     Log.e("BaseActivity", "mStampsNumber=" + mStampsNumber);
	 }
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);

	 }
	 
	 /**
	  * Replacing the application's doodle bitmap is how the drawing reaches the caller, since the
	  * OK result carries no data.
	  */
	 private void saveImage(){
		// Store the bitmap image with the drawing in the application
			MyApplication myApp = (MyApplication) getApplication();
			myApp.setDoodleBitmap(mPanel.getDrawed());	 
	 }
	 
	 /**
	  * Back does not close the activity directly: it asks for confirmation, and the activity only
	  * finishes through mClose. Other keys return false.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     boolean consumed = false;
	     
	     // Back button
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	          
	     	setResult(Activity.RESULT_CANCELED);
	         showConfirmDoodleExitDialog(mClose);
	     	consumed = true;
	     }
	     return consumed;
	 }
	 
	 private void goHome() {
	     finish();
	 }
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     // The menu is built in onPrepareOptionsMenu
	    
	     return true;
	 }
	 
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu) {
	     // The menu is rebuilt each time it is shown so that it follows the current mode:
	     // menu_doodle1 in line mode, menu_doodle2 otherwise.
	     menu.clear();
	     MenuInflater inflater = getMenuInflater();
	     if (mPanel.getActualState() == MyApplication.DoodleMode.DM_LINE){ 
	    	 inflater.inflate(R.menu.menu_doodle1, menu);
		    }else{
		    	inflater.inflate(R.menu.menu_doodle2, menu);
		    }
	     
	     return true;
	 }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.menu_doodle_color:
				changecolor();
				handled = true;
				break;
			case R.id.menu_doodle_stamp:
				// Example: with a limit of 5 and five stamps already added, the error dialog is
				// shown instead of the picker.
				if (mStampsNumber < MAX_NUMBER_OF_STAMPS){
					stamp();
				}else{
					// show alert box
					showErrorDialog(getString(R.string.message_doodle_too_many_stamps));
	            }
				handled = true;
				break;
			case R.id.menu_doodle_undo:
				undo();
				handled = true;
				break;
			case R.id.menu_doodle_clear:
				// Clearing waits for the confirmation dialog, whose mClearAll listener calls
				// clear.
				showConfirmDialog(mClearAll);
				handled = true;
				break;
			default:
			    handled = super.onOptionsItemSelected(item);
			    break;
		}
		return handled;
	}
	
	private void changecolor(){
		// In stamp mode this option does nothing, so no color is picked while a stamp is being
		// placed.
		if (mPanel.getActualState() == MyApplication.DoodleMode.DM_LINE) {
			Intent colorPickerIntent = new Intent 
				(getApplicationContext(), com.mileren.hellotxt.activities.ColorPickerActivity.class);
			// The current color is passed so that the picker opens on it.
			colorPickerIntent.putExtra(Constant.EXTRA_COLOR, mPanel.getActualColor());
			startActivityForResult(colorPickerIntent, MyApplication.REQUEST_FOR_COLOR);
	    }
	}
	
	private void stamp(){
		Intent myIntent = new Intent(getApplicationContext(), StampsActivity.class);
		startActivityForResult(myIntent, MyApplication.REQUEST_FOR_STAMP);
	}
	
	private void undo(){
		synchronized (mPanel.get_thread().getSurfaceHolder()) {
		   // The panel's return value becomes the new stamp count, keeping the limit check in step
		   // with what is still drawn.
		   mStampsNumber = mPanel.removeLast(); 
		}
	}
	
	private void clear(){
		synchronized (mPanel.get_thread().getSurfaceHolder()) {
		   mPanel.clearAll();
		}
		// Going back to line mode after clearing ensures no stamp is left pending.
		mPanel.setActualState(MyApplication.DoodleMode.DM_LINE);
		mStampsNumber = 0;
	}
	
	private void placeStamp(){
		synchronized (mPanel.get_thread().getSurfaceHolder()) {
		   // Returning to line mode leaves the stamp where it is and restores the button label to
		   // done.
		   mPanel.setActualState(MyApplication.DoodleMode.DM_LINE);
		   ((TextView)this.findViewById(R.id.tvUsed)).setText(R.string.done);
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("BaseActivity", "mStampsNumber=" + mStampsNumber);
	    // See which child activity is calling us back.
		if (requestCode == MyApplication.REQUEST_FOR_COLOR){
			if (resultCode == Activity.RESULT_OK) {
				mPanel.setActualColor(data.getExtras().getInt(Constant.EXTRA_COLOR));
		    }else {
		       Log.e("Color", "COLOR NOT SELECTED");
		       // On cancel the current color is set again, which leaves it unchanged.
		       int c_old = mPanel.getActualColor();
		       mPanel.setActualColor(c_old);
		    }
		}else if (requestCode == MyApplication.REQUEST_FOR_STAMP){		            
	            if (resultCode == Activity.RESULT_OK){
	            	MyApplication myApp = (MyApplication) getApplication();
	            	 // Stamp mode makes the next tvUsed press place the stamp; the count rises at
	            	 // pick time, before the stamp is placed.
	            	 mPanel.setActualState(MyApplication.DoodleMode.DM_STAMP);
	            	 mPanel.addStamp(myApp.getSelectedStampId());
	                 ((TextView)this.findViewById(R.id.tvUsed)).setText(R.string.use_it);
	                 mStampsNumber ++;
		    }else {
		       // A cancelled stamp pick returns the panel to line mode and restores the done
		       // label.
		       mPanel.setActualState(MyApplication.DoodleMode.DM_LINE);
		       ((TextView)this.findViewById(R.id.tvUsed)).setText(R.string.done);
		    } 
		}
	}
 	//////////////////////////////////////////////////////////////////////
	// Methods related to user interactivity
	//////////////////////////////////////////////////////////////////////
	
	
 		private final View.OnClickListener mButtonListener = new View.OnClickListener() {
			
			public void onClick(View view) {
				int id = view.getId();
				switch(id) {
					case R.id.tvUsed:
						// The same button saves and closes in line mode, but only places the
						// pending stamp in stamp mode.
						if (mPanel.getActualState() == MyApplication.DoodleMode.DM_LINE) {
							saveImage();
							setResult(Activity.RESULT_OK);
				        	goHome();
				     	}else{
				     		placeStamp();
				     	}
						
						break;
				}
			}
		};
		
		
		private final DialogInterface.OnClickListener mClose =
		        new android.content.DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		       
		         hideConfirmDoodleExitDialog();
		         
		         // The activity closes as cancelled without calling saveImage, so the
		         // application's doodle bitmap is left as it was.
		         setResult(Activity.RESULT_CANCELED);
		       	 goHome();
		       
		        }
		    };
		private final DialogInterface.OnClickListener mClearAll =
		          new android.content.DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		         
		           hideConfirmDialog();
		           
		           clear();
		   	      }
		      };
}
