/*
 * Plain holder for a point of interest: title, description, icon, distance, latitude and
 * longitude, a provider number and a MyApplication.PointerType. It has no behaviour beyond its
 * constructors and accessors.
 */
package com.mileren.hellotxt.content;

import android.graphics.Bitmap;

import com.mileren.hellotxt.MyApplication;

public class HTPOI {
	
	private String mTitle;
	private String mDesc;
	private Bitmap mIcon;
	private double mDistance;
	private double mLatitude;
	private double mLongitude;
	private int mProvider;
	private MyApplication.PointerType mGraphPointer;
	
	/**
	 * Copies values through the main constructor; the icon Bitmap object is shared, not
	 * duplicated.
	 */
	public HTPOI(HTPOI poi) {
		this(poi.getTitle(), poi.getDesc(), poi.getIcon(), poi.getDistance(), poi.getLatitude(), poi.getLongitude(), poi.getGraphPointer(), poi.getProvider());
	}
	
	/**
	 * Fills the remaining fields with defaults: empty title, null icon, distance 0 and PT_NORMAL.
	 */
	public HTPOI(String desc, double latitude, double longitude, int provider) {
		this("", desc, null, 0, latitude, longitude, MyApplication.PointerType.PT_NORMAL, provider);
	}
	
	/**
	 * Parameter order differs from the field order: graphPointer comes before provider, and
	 * provider is stored through setProvider.
	 */
	public HTPOI(String title, String desc, Bitmap icon, 
			double distance, double latitude, double longitude, MyApplication.PointerType graphPointer, int provider) {
		this.mTitle = title;
		this.mDesc = desc;
		this.mIcon = icon;
		this.mGraphPointer = graphPointer;
		this.mDistance = distance;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		this.setProvider(provider);
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setIcon(Bitmap mIcon) {
		this.mIcon = mIcon;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setDistance(double mDistance) {
		this.mDistance = mDistance;
	}

	public double getDistance() {
		return mDistance;
	}

	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setGraphPointer(MyApplication.PointerType mGraphPointer) {
		this.mGraphPointer = mGraphPointer;
	}

	public MyApplication.PointerType getGraphPointer() {
		return mGraphPointer;
	}

	public void setProvider(int mProvider) {
		this.mProvider = mProvider;
	}

	public int getProvider() {
		return mProvider;
	}
}
