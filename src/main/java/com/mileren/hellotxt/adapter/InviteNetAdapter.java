/*
 * Lists networks to invite friends from, one invite_net_row per HTApplicationNetwork with a prompt
 * and the large network icon. The prompt joins the invite_select_friend_from string, a space and
 * the network description. Rows are not passed to addViewHandler, so selection relies on the
 * ListView's own listeners.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;

import java.util.HashMap;
import java.util.List;

public class InviteNetAdapter extends ExtendedArrayAdapter<HTApplicationNetwork> {
	private static final String TAG = "InviteNetAdapter";

	private HashMap<String, View> viewsMap = new HashMap<String, View>();
	private Context mCtx;

	public InviteNetAdapter(Context context, List<HTApplicationNetwork> objects, ListView listView) {
		super(context, objects, listView);
		// Holds the same context handed to the superclass; it is used only to read the prompt
		// string.
		mCtx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.invite_net_row, null);
		}
		HTApplicationNetwork htApp = getItem(position);
		if (htApp != null) {
			TextView tvSelectFriend = (TextView) v.findViewById(R.id.tvSelectFriend);
			ImageView imgNetworkIcon = (ImageView) v.findViewById(R.id.imgNetworkIcon);

			String netName = htApp.getDescription();
			// The icon is chosen by getNetId(), while the text uses getDescription().
			Bitmap netBbmp = HTNetworkHelper.getNetworkIconBig(htApp.getNetId(), getContext());

			String message = mCtx.getResources().getString(R.string.invite_select_friend_from) + " " + netName;
			tvSelectFriend.setText(message);

			imgNetworkIcon.setImageBitmap(netBbmp);
		}
		return v;
	}
}
