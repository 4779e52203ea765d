/*
 * Lists a user's networks with name, icon, nickname and, optionally, a checkbox showing whether to
 * post to each one. With networkListWithUsername false, the checkbox is hidden. With it true, the
 * checkbox mirrors isPostFlag, and while mDisableLastNetwork is set every checked box is disabled.
 * enableUniqueNetwork flips that rule at run time and redraws the visible rows, so their enabled
 * states are worked out again. Both the row container and the checkbox are registered with the
 * superclass helper addViewHandler under the row's position.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;

import java.util.List;

public class UserServiceAdapter extends ExtendedArrayAdapter<HTApplicationNetwork> {

	private static final String TAG = "NetworkAdapter";
	/**
	 * When false, the checkbox is hidden in every row and never registered with addViewHandler.
	 */
	private boolean mNetworkListWithUsername = false;
	/**
	 * Set from the constructor and later only through enableUniqueNetwork.
	 */
	private boolean mDisableLastNetwork = false;

	public UserServiceAdapter(Context context, List<HTApplicationNetwork> objects, ListView listview, boolean networkListWithUsername, boolean disableLastNetwork) {
		super(context, objects, listview);
		mNetworkListWithUsername = networkListWithUsername;
		mDisableLastNetwork = disableLastNetwork;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row's layout parameters from XML are not applied.
			v = vi.inflate(R.layout.network_row, null);
		}

		HTApplicationNetwork htNetwork = getItem(position);

		if (htNetwork != null) {
			TextView tvNetworkName = (TextView) v.findViewById(R.id.tvNetworkName);
			ImageView imgNetworkIcon = (ImageView) v.findViewById(R.id.imgNetworkIcon);
			TextView tvNetworkUsername = (TextView) v.findViewById(R.id.tvNetworkUsername);
			CheckBox cbPostFlag = (CheckBox) v.findViewById(R.id.cbPostFlag);
			RelativeLayout rlNetworkRow = (RelativeLayout) v.findViewById(R.id.rlNetworkRow);

			addViewHandler(rlNetworkRow, position);

			tvNetworkName.setText(htNetwork.getDescription());

			Bitmap bmp = HTNetworkHelper.getNetworkIconBig(htNetwork.getNetId(), getContext());
			imgNetworkIcon.setImageBitmap(bmp);

			// The nickname is set whichever mode is active.
			tvNetworkUsername.setText(htNetwork.getNick());

			// Each branch sets the checkbox state fully, because a recycled row keeps whatever
			// checked, enabled and visible values its last item left behind.
			if (mNetworkListWithUsername) {
				
				boolean postFlag = htNetwork.isPostFlag();
				
				cbPostFlag.setChecked(postFlag);
				
				// we disable the checkbox for a checked row while the last network is to be kept enabled
				if(postFlag && mDisableLastNetwork) {
					cbPostFlag.setEnabled(false);
				}
				else {
					cbPostFlag.setEnabled(true);
				}

				cbPostFlag.setVisibility(View.VISIBLE);

				// The checkbox is registered in addition to the row container, under the same
				// position.
				addViewHandler(cbPostFlag, position);

			} else{
				
				// INVISIBLE, not GONE, so the checkbox still takes up its space and the row layout
				// does not shift.
				cbPostFlag.setVisibility(View.INVISIBLE);
			} 				
		}
		
		return v;
	}

	/**
	 * Only changes the flag; the list picks it up when invalidateViews rebuilds the visible rows
	 * through getView.
	 */
	public void enableUniqueNetwork(boolean status) {
		mDisableLastNetwork = status;
		mListView.invalidateViews();
	}
}
