package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

/**
 * This class serves the purpose of giving the possibility of defining a click
 * listener per row in a simpler way. I had to remember to get the view id along the way
 * 
 */

public class ExtendedArrayAdapter<T> extends ArrayAdapter<T> implements View.OnClickListener, View.OnLongClickListener {
	static final String TAG = "ExtendedArrayAdapter";

	/**
	 * For each view id, the positions of the handled views
	 */
	private HashMap<Integer, HashMap<View, Integer>> mHashMap = null;
	/**
	 * Used to find row views and the long-click listener when an event is forwarded, so it must
	 * not be null.
	 */
	protected ListView mListView = null;
	/**
	 * This is the listener that will forward the event to the listener on
	 * specific item
	 */
	private OnExtendedItemClick mOnExtendedItemClick = null;

	public ExtendedArrayAdapter(Context context, List<T> objects, ListView listView) {
		// This stock layout only matters to a subclass that does not override getView.
		super(context, android.R.layout.simple_list_item_1, objects);

		// Just populate this variable
		mListView = listView;
		mHashMap = new HashMap<Integer, HashMap<View, Integer>>();
	}

	/**
	 * Adds a view to the hashmap
	 * 
	 * @param view
	 * @param position
	 */
	protected void addViewHandler(View view, int position) {
		// Maps view id, then view instance, to adapter position. Views with the same id in
		// different rows share one inner map. Re-adding a recycled view overwrites its old
		// position.
		HashMap<View, Integer> map;
		/*
		 * In order to achieve those goals the only way we have is to put the
		 * view into a view in order to discriminate. The best choice is the
		 * RelativeLayout but we could use any other ViewXXX
		 */
		if (!mHashMap.containsKey(view.getId())) {
			// A guess value of how many view we should expect to find
			map = new HashMap<View, Integer>(getCount());
			mHashMap.put(view.getId(), map);
		} else {
			map = mHashMap.get(view.getId());
		}

		// Just put the view into the hashMap
		map.put(view, position);
		// And put the handler into the view in order to notice an event
		view.setOnClickListener(this);
		// Only views registered here get these listeners, so onClick and onLongClick always find
		// their map entry.
		view.setOnLongClickListener(this);
	}

	/**
	 * This is the handler to string the click listener to one of the viewHolder
	 */
	@Override
	public void onClick(View v) {
		/*
		 * We are dealing with the root view only so we should find the right view using the v.getId()
		 */
		HashMap<View, Integer> map = mHashMap.get(v.getId());
		// Get the position of the view to find the viewHolder
		Integer position = map.get(v);

		// The extended listener is optional. Without it, a click does nothing.
		if (mOnExtendedItemClick != null) {
			/*
			 * Now we have the position, we can issue the call
			 */
			mOnExtendedItemClick.onExtendedItemClick(this, mListView.getChildAt(position - mListView.getFirstVisiblePosition()), v, position, getItemId(position));
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Get the position of the view
		HashMap<View, Integer> map = mHashMap.get(v.getId());
		// Get the position of the view to find the viewHolder
		Integer position = map.get(v);

		// Find out whether the parent has a long click listener.
		AdapterView.OnItemLongClickListener callback = mListView.getOnItemLongClickListener();
		if (callback != null) {
			// Call the listener if it exists
			callback.onItemLongClick(mListView, mListView.getChildAt(position - mListView.getFirstVisiblePosition()), position, getItemId(position));
		}
		// Returns true even without a callback, so a long click is always consumed and no click
		// follows it.
		return true;
	}

	public void setOnExtendedItemClick(OnExtendedItemClick mOnExtendedItemClick) {
		this.mOnExtendedItemClick = mOnExtendedItemClick;
	}

	public OnExtendedItemClick getOnExtendedItemClick() {
		return mOnExtendedItemClick;
	}

	/**
	 * Set here the item long click listener
	 * 
	 * @param listener
	 *            A listener
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		// onLongClick forwards to the listener set here.
		mListView.setOnItemLongClickListener(listener);
	}

	/**
	 * Set here the item click listener
	 * 
	 * @param listener
	 *            A listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * Set here the item selected listener
	 * 
	 * @param listener
	 *            A listener
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mListView.setOnItemSelectedListener(listener);
	}

	/*
	 * This is the dedicated interface
	 */
	public interface OnExtendedItemClick {
		/**
		 * Remember to tag each view with the position
		 * @param parent
		 * @param view
		 * @param childView
		 * @param position
		 * @param id
		 */
		void onExtendedItemClick(ExtendedArrayAdapter<?> parent, View view, View childView, int position, long id);
	}
}
