/*
 * Binds points of interest to poi_row rows showing title, description, icon and distance. Each row
 * layout is registered through addViewHandler, so clicks reach OnExtendedItemClick with the bound
 * position.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTPOI;

import java.util.List;

public class POIAdapter extends ExtendedArrayAdapter<HTPOI> {
	private static final String TAG = "POIAdapter";

	public POIAdapter(Context context, List<HTPOI> objects, ListView listView) {
		super(context, objects, listView);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is refilled on every call; a null item returns it unchanged.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.poi_row, null);
		}
		HTPOI htpoi = getItem(position);
		if (htpoi != null) {
			TextView tvTitle = (TextView) v.findViewById(R.id.tvPOITitle);
			TextView tvDesc = (TextView) v.findViewById(R.id.tvPOIDesc);
			TextView tvDistance = (TextView) v.findViewById(R.id.tvPOIDistance);
			ImageView imgPOIIcon = (ImageView) v.findViewById(R.id.imgPOIIcon);
			RelativeLayout rlPOIRow = (RelativeLayout) v.findViewById(R.id.rlPOIRow);
			tvTitle.setText(htpoi.getTitle());
			tvDesc.setText(htpoi.getDesc());
			
			imgPOIIcon.setImageBitmap(htpoi.getIcon());
			// Distance is shown as String.valueOf renders it, with no unit or rounding added.
			tvDistance.setText(String.valueOf(htpoi.getDistance()));
			// Registering on each bind overwrites the recycled view's old position.
			addViewHandler(rlPOIRow, position);
		}
		return v;
	}
}
