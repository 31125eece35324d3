/*
 * Loads hotspot markers for the visible map area and keeps FindTabActivity.m_MarkersHash in step
 * with the map. onPreExecute runs on the UI thread, captures the camera zoom and builds the icon
 * table. doInBackground downloads and parses each URL, and for every entry whose position is not
 * already mapped it publishes prepared MarkerOptions. onProgressUpdate adds each marker to the map
 * and records it, or clears all markers when it is handed null. onPostExecute then removes markers
 * outside FindTabActivity.m_BoundsForMarkers.
 */
package com.bt.support.map;

import android.os.AsyncTask;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.FindTabActivity;
import com.bt.support.xml.XmlParserForMarkerData;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadMarkersTask extends AsyncTask<String, DownloadMarkersTask.MarkerOptionsInternal, Void> {
	static final String TAGLABLE_MARKERS    = "markers";
	static final String TAGLABLE_MARKER     = "marker";
	private static final String TAG 		= DownloadMarkersTask.class.getName();
	/**
	 * Pairs an icon with the alpha applied to the markers that use it.
	 */
	private class MarkerHelper {
		final BitmapDescriptor m_MarkerIcon;
		final float m_alphaValue;
		MarkerHelper(int IconId,float alphaValue){
			m_MarkerIcon = BitmapDescriptorFactory.fromResource(IconId);
			m_alphaValue = alphaValue;
		}
	}
	
	/**
	 * Carries one prepared marker from the background thread to onProgressUpdate, together with
	 * the parsed entry whose uid and data set become the MarkerData.
	 */
	public class MarkerOptionsInternal {
		XmlParserForMarkerData.EntryForXml EntryForXml;
		MarkerOptions m_MarkerOptions;
		MarkerData.WifiType m_WifiType = MarkerData.WifiType.WIFITYPE_UNKOWN;
	}
	
	
	// Fixed indexes on icon and opacity colour range value depending on DynamicFonMarkervalue 0-5		
	static final int [] BTFonIcons = {
		R.drawable.btfon_1,
		R.drawable.btfon_2,
		R.drawable.btfon_3,		
		R.drawable.btfon_4,		
		R.drawable.btfon_5,				
	};
	static final int MAXIMUM_DYNAMIC_FON_MARKERS = BTFonIcons.length;
	
	/**
	 * Filled in onPreExecute with six entries: index 0 for WIFITYPE_BTMOBILEXPRESS and indexes 1
	 * to 5 for the BTFonIcons.
	 */
	ArrayList<MarkerHelper> m_MarkerIconsContainer = new ArrayList<MarkerHelper>();
	/**
	 * Captured in onPreExecute because GoogleMap must be accessed from the UI thread.
	 */
	float m_Zoom = 0.0f;
	
		
	private enum MARKER_FLAGS { 
			REMOVE_ALL, 
			REMOVE_OUTSIDE_VIEW 
	}
	
   	@Override
	protected void onPreExecute() {
		m_Zoom = FindTabActivity.m_GoogleMap.getCameraPosition().zoom;
		// Index 0 is the Mobile Xpress icon, followed by the BT FON icons with increasing opacity
		m_MarkerIconsContainer.add(new MarkerHelper(R.drawable.mxmapmarker,1.0f));
		// Alpha rises by 0.3 / 5 = 0.06 per icon, so the five icons get 0.70, 0.76, 0.82, 0.88 and
		// 0.94.
		float alpha = 0.7f;
		for (int index = 0; index <BTFonIcons.length ; ++index ) {
			m_MarkerIconsContainer.add(new MarkerHelper(BTFonIcons[index],alpha));
			alpha +=(0.3f / BTFonIcons.length);
		}
	}
   	
    @Override
    protected Void doInBackground(String... urls) {
    	// A CMD_CLEAR first argument, or a zoom below 14.5, publishes a single null, which
    	// onProgressUpdate treats as remove all markers.
    	if ((urls[0] == ConstantsSupport.CMD_CLEAR) || (m_Zoom < ConstantsSupport.ENABLE_MARKERS_ON_DISTANCE)) {
    		publishProgress((MarkerOptionsInternal)null );
    	} else {
    		
	        for (String url : urls) {
	        	//Retrieve marker data form data source
	
		        List<XmlParserForMarkerData.EntryForXml> vEntries = GetURLData(url);
	
		        Map<MarkerData, LatLng> markersHash =  FindTabActivity.m_MarkersHash;
		        for (XmlParserForMarkerData.EntryForXml entry : vEntries ) {	   			        	
			        LatLng position = new LatLng(entry.m_Lat, entry.m_Lng);
			        // Skips entries already shown at the same position, so repeated downloads over
			        // overlapping areas add no duplicate markers.
			        if (!markersHash.containsValue(position)) {

				        MarkerOptions markerOptions = new MarkerOptions();
				        
				        // NOTE: must ensure that the dynamic value remains in the range {0..MAXIMUM_DYNAMIC_FON_MARKERS}
				        // Otherwise actually we would run off the end of the array of available markers!
				        int iconIndex = Math.max(0, Math.min(MAXIMUM_DYNAMIC_FON_MARKERS, entry.m_DynamicMarkervalue));
				        
				        // The clamp keeps the index within 0..5, the six container entries. For
				        // example, a value of 7 uses index 5 and -2 uses index 0, the Mobile
				        // Xpress icon.
				        MarkerHelper markerHelper = m_MarkerIconsContainer.get(iconIndex);
				        markerOptions.icon(markerHelper.m_MarkerIcon);
				        
				        MarkerOptionsInternal markerOptionsInternal = new MarkerOptionsInternal();				        
				        // The icon index alone decides the WifiType, which later picks the parser
				        // in DownloadLocationDetailsTask.
				        if (iconIndex == 0)	{
				        	markerOptionsInternal.m_WifiType = MarkerData.WifiType.WIFITYPE_BTMOBILEXPRESS;				        						        	
				        } else {
				        	markerOptionsInternal.m_WifiType = MarkerData.WifiType.WIFITYPE_BTFON;				        						        	
				        }
				        markerOptionsInternal.m_MarkerOptions = markerOptions
						        .position(position)
						        .alpha(markerHelper.m_alphaValue);		  
				        markerOptionsInternal.EntryForXml = entry;		        	
				        this.publishProgress(markerOptionsInternal);
			       }
		        }
	        }
    	}
        return null;
    }



    @Override
    protected void onProgressUpdate(MarkerOptionsInternal... values) {
    	// Updates queued before the screen's destroy cancelled this task find no map.
    	if (isCancelled()) {
    		return;
    	}
    	if (values[0] != null) {
	    	MarkerOptions markerOptions = values[0].m_MarkerOptions;
	        Map<MarkerData, LatLng> markersHash =  FindTabActivity.m_MarkersHash;
	    	// The marker is added to the map first. Its MarkerData becomes the key, and the
	    	// position becomes the value that the duplicate and bounds checks test.
	    	MarkerData markerData = new MarkerData(FindTabActivity.m_GoogleMap.addMarker(markerOptions),values[0].EntryForXml.m_Uid,values[0].EntryForXml.m_DataSet); 
	    	markerData.setWifiType(values[0].m_WifiType);			    	
	        markersHash.put(markerData, markerOptions.getPosition()); 
    	} else {
			RemoveMarkers(MARKER_FLAGS.REMOVE_ALL);
    	}
    }
        
    @Override
    protected void onPostExecute(Void unused) {
		// Prunes markers whose positions fall outside FindTabActivity.m_BoundsForMarkers, so the
		// marker map keeps to the current view.
		RemoveMarkers(MARKER_FLAGS.REMOVE_OUTSIDE_VIEW);
		Log.i(TAG, "onPostExecute total markers " + FindTabActivity.m_MarkersHash.size());
    }
    


    /**
     * Returns null for a malformed URL. Connection and read failures throw IOException, which
     * createDownloadStream logs and turns into null. The timeouts are 15 s to connect and 10 s per
     * read.
     */
    private InputStream downloadUrl(String myurl) throws IOException {
    	HttpURLConnection conn = null;
    	URL url       = null;
    	InputStream is = null;
    	
    	try {
    		url = new URL(myurl);
    	} catch (MalformedURLException e) {
    		Log.i(TAG, "failed on downloadUrl " + e.getMessage() );
    	}
    	if (url != null) {
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDefaultUseCaches(true);
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        // Starts the query
	        conn.connect();
	        is = conn.getInputStream();
    	}
        return is;
    }


	/**
	 * Removes through the iterator so entries can be dropped during traversal, and takes each
	 * removed entry's marker off the map. REMOVE_ALL removes every entry whatever its bounds.
	 */
	private void RemoveMarkers(MARKER_FLAGS markerFlag ) {
		Map<MarkerData, LatLng> markersHash =  FindTabActivity.m_MarkersHash;
		Iterator<Map.Entry<MarkerData, LatLng>> i = markersHash.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<MarkerData, LatLng> entry = i.next();
			if (!FindTabActivity.m_BoundsForMarkers.contains(entry.getValue()) || markerFlag == MARKER_FLAGS.REMOVE_ALL) {
				MarkerData md = entry.getKey();
				Marker m =md.getMarker();
				m.remove();
				i.remove();
			}
		}
	}
    
	private List<XmlParserForMarkerData.EntryForXml> GetURLData(String finalEndPoint) {
        XmlParserForMarkerData parser = new XmlParserForMarkerData();
        InputStream is = createDownloadStream(finalEndPoint);
        return parser.parse(is, TAGLABLE_MARKERS, TAGLABLE_MARKER);
	}

	private InputStream createDownloadStream(String finalEndPoint) {
		InputStream is = null;
    	try {
		    is = downloadUrl(finalEndPoint);
	    } catch (IOException e) {
	        Log.d(TAG, e.getMessage());
		}
		return is;
	}
}
