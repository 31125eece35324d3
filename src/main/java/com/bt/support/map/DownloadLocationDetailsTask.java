/*
 * Fetches the detail text for one tapped marker and shows it in that marker's info window.
 * doInBackground first publishes the MarkerData, so onProgressUpdate sets a placeholder title and
 * opens the window. It then downloads the bubble content and parses it with the parser that
 * matches the marker's WifiType, giving a comma-separated string. onPostExecute splits that string
 * into a title and a multi-line snippet, or hides the window when no text was produced. m_Marker
 * carries the marker from the background step to onPostExecute.
 */
package com.bt.support.map;

import android.os.AsyncTask;
import android.util.Log;

import com.bt.mnie.mx.R;
import com.bt.support.xml.XmlParserForIndividualBtFonLocationDetails;
import com.bt.support.xml.XmlParserForIndividualXpressLocationDetails;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class DownloadLocationDetailsTask extends AsyncTask<MarkerData, MarkerData, String> {
	private static final String TAG = DownloadLocationDetailsTask.class.getName();
    /**
     * Set in doInBackground and read in onPostExecute; while it is null, onPostExecute changes
     * nothing.
     */
    Marker 		m_Marker = null;

	@Override
    protected String doInBackground(MarkerData... markers) {
		String 		bubbleText  = null;
		MarkerData 	markerData  = markers[0];
		publishProgress(markerData);
		m_Marker = markerData.getMarker();
		
		String finalEndPoint = String.format(Locale.UK, ConstantsSupport.BT_HOTSPOTS_GETBUBBLECONTENT, markerData.GetDataSet(), markerData.GetUId());
	    InputStream is = createDownloadStream(finalEndPoint);
	    
	    //Only return a title if valid data is found
	    if (markerData.GetWifiType()==MarkerData.WifiType.WIFITYPE_BTFON) {
	    	XmlParserForIndividualBtFonLocationDetails parser = new XmlParserForIndividualBtFonLocationDetails();
	    	List<XmlParserForIndividualBtFonLocationDetails.EntryForXml> vEntries = parser.parse(is, "", "bubbledata");
		    if (vEntries.size()==0) {	
		    	Log.d(TAG, "Failed to Parse Stream for Marker");
		    } else {
		    	// Example: a count of 3 with post code X gives "3 hotspots,X", and a count of 1
		    	// gives "1 hotspot,X". The part before the first comma later becomes the title.
		    	String fon = " hotspots,";
		    	if (vEntries.get(0).m_FonCount == 1) {
		    		fon = " hotspot,";
		    	}
				bubbleText = vEntries.get(0).m_FonCount + fon + vEntries.get(0).m_PostCode;
		    }
	    } else {
	    	XmlParserForIndividualXpressLocationDetails parser = new XmlParserForIndividualXpressLocationDetails();
	    	List<XmlParserForIndividualXpressLocationDetails.EntryForXml> vEntries = parser.parse(is, "", "bubbledata");
		    if (vEntries.size()==0) {	
		    	Log.d(TAG, "Failed to Parse Stream for Marker");
		    } else {
				// Gives "ssid,site". A site name that contains commas is split into further
				// snippet lines in onPostExecute.
				bubbleText = vEntries.get(0).m_Ssid + "," + vEntries.get(0).m_SiteName;
		    }
	    }
	    return bubbleText;
    }
	
    @Override
    protected void onProgressUpdate(MarkerData... values) {
    	MarkerData markerData = values[0];
    	if (markerData != null) {
    		Marker marker = markerData.getMarker();
    		// Reads resources through the MarkerData's context, so setContext must be called
    		// before this task is executed.
    		marker.setTitle(markerData.getContext().getResources().getString(R.string.TEXT_fetching));
    		markerData.getMarker().showInfoWindow();
    	}
    }
       
    @Override
    protected void onPostExecute(String bubbleText) {
    	if (bubbleText == null) {
	    	if (m_Marker != null) {
		    	m_Marker.hideInfoWindow();
	    	}
    	} else {
	    	if (m_Marker != null) {
				/* 
				 *  swap content
				 *  
				 *  The first word must be before the first comma as this is the title to show
				 *  subsequent words must be seperated by commas and will be 1 per line
				 */
				String tokens[] = bubbleText.split(",");		
				// Example: "3 hotspots,X" yields the title "3 hotspots" and the snippet "X\n".
				// Text made only of commas splits into no tokens, and the length check then leaves
				// the marker unchanged.
				String finalVersion = "";    
				int counter = 0;
				for (String temp : tokens) {
					if (counter == 0) {
						// first item
					} else {
						finalVersion += temp + "\n";
					}
					counter++;
				}
				if (tokens.length > 0) {
    				m_Marker.setTitle(tokens[0]);
    				m_Marker.setSnippet(finalVersion);
    		    	m_Marker.showInfoWindow();   				
				}
	    	}
    	}
    }


    /**
     * Swallows an IOException from connecting or reading and returns null; that null is then
     * handed to the parser.
     */
    private InputStream createDownloadStream(String finalEndPoint) {
		InputStream is = null;
    	try {
		    is = downloadUrl(finalEndPoint);
	    } catch (IOException e) {
	        Log.d(TAG, e.getMessage());
		}
		return is;
	}
    
	// Given a string representation of a URL, sets up a connection and gets an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {
    	HttpURLConnection conn = null;
    	URL url = null;
    	InputStream is = null;
    	
    	try {
    		url = new URL(urlString);
    	} catch (MalformedURLException e) {
    		Log.i(TAG, "failed on downloadUrl " + e.getMessage() );
    	}
    	if (url != null) {
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDefaultUseCaches(true);
	        conn.setReadTimeout(10000 );
	        conn.setConnectTimeout(15000);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);                   
	        conn.connect();
	        is = conn.getInputStream();
    	}
        return is;
    } 
 }
