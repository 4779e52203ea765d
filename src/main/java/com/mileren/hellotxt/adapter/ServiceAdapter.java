/*
 * Binds each available network in a list to a row inflated from network_available_row, showing its
 * description and its big icon. When the list passes back a row to reuse, that row is refilled;
 * otherwise a new one is inflated. The row container is handed to the superclass helper
 * addViewHandler together with the current position.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;

import java.util.List;

public class ServiceAdapter extends ExtendedArrayAdapter<HTApplicationNetwork>{
	private static final String TAG = "ServiceAdapter";
	
	public ServiceAdapter(Context context, List<HTApplicationNetwork> objects, ListView listview) {
		super(context, objects, listview);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so layout parameters in the row XML that need a parent are
			// not applied.
			v = vi.inflate(R.layout.network_available_row, null);
		}

		HTApplicationNetwork htNetwork = getItem(position);

		if (htNetwork != null) {
			TextView tvNetworkName = (TextView) v.findViewById(R.id.tvNetworkName);
			ImageView imgNetworkIcon = (ImageView) v.findViewById(R.id.imgNetworkIcon);
			RelativeLayout rlNetworkRow = (RelativeLayout) v.findViewById(R.id.rlNetworkRow);

			// This runs on every bind, recycled rows included, so the helper always receives the
			// position the row shows now.
			addViewHandler(rlNetworkRow, position);
			      	
			tvNetworkName.setText(htNetwork.getDescription());		
			
			// The icon is looked up from the network id on each bind, not cached in the adapter.
			Bitmap bmp = HTNetworkHelper.getNetworkIconBig(htNetwork.getNetId(), getContext());
			imgNetworkIcon.setImageBitmap(bmp);
		
		}
		return v;
	}
}
