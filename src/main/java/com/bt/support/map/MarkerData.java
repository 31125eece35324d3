/*
 * Binds a map Marker to the uid and data set used to request its detail text, along with its
 * WifiType and a Context for resources.
 */
package com.bt.support.map;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;

/**
 * No equals or hashCode is defined, so each instance is a distinct key in
 * FindTabActivity.m_MarkersHash.
 */
public class MarkerData {
	private Marker   		m_Marker;

	public enum WifiType {
		WIFITYPE_BTFON, 
		WIFITYPE_BTMOBILEXPRESS, 
		WIFITYPE_UNKOWN 
	}
	
	/**
	 * Null until setContext is called.
	 */
	private Context  		m_Context;
	private String   		m_Uid;
	private String   		m_DataSet;
	public int		   		clickCount = 0;
	private WifiType m_WifiType = WifiType.WIFITYPE_UNKOWN;
	
	public MarkerData(Marker marker, String Uid, String DataSet) {
		m_Marker = marker;
		m_Uid = Uid;
		m_DataSet = DataSet;
	}

	
	public Marker getMarker() {
		return m_Marker;
	}

	public String GetUId() {
		return m_Uid;
	}

	public String GetDataSet() {
		return m_DataSet;
	}
	
	public WifiType GetWifiType() {
		return m_WifiType;
	}

	public void setWifiType(WifiType wifiType) {
		this.m_WifiType = wifiType;
	}
	
	public Context getContext() {
		return m_Context;
	}

	public void setContext(Context context) {
		this.m_Context = context;
	}	
}
