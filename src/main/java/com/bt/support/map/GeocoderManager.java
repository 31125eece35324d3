/*
 * Looks up a place name with the platform Geocoder off the UI thread, then lets the user pick one
 * of up to five matches from a dialog built on the caller's AlertDialog.Builder. Picking a match
 * animates the shared map camera to that address.
 */
package com.bt.support.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bt.mnie.wispr.FindTabActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class GeocoderManager extends AsyncTask<String, Void, List<Address> > {
    static final int MAXIMUM_SEARCH_ITEMS = 5;
	final Context m_Context;
    final AlertDialog.Builder m_Builder;
    private static final String TAG = GeocoderManager.class.getName();
	
	public GeocoderManager(Context context, AlertDialog.Builder builder) {
		m_Context = context;
		m_Builder = builder;
	}
	@Override
	protected List<Address> doInBackground(final String... locationName) {
		Geocoder geo = new Geocoder(m_Context);
		List<Address> list = null;
		try {
			// An IOException leaves list null, which onPostExecute reports the same way as no
			// matches.
			list = geo.getFromLocationName(locationName[0], MAXIMUM_SEARCH_ITEMS);
		} catch (IOException e) {
	        Log.i(TAG, "failed on doInBackground " + e.getMessage() );
		}
		return list;
	}
	
	
	@Override
    protected void onPostExecute(final List<Address> addresses) {
		// Either case shows a short toast and no dialog.
		if (addresses == null || addresses.size() == 0) {
	        Toast.makeText(m_Context, "No Location found", Toast.LENGTH_SHORT).show();
		} else {
			Vector<String> vLocations = new Vector<String>();
			
			for (int index = 0; index < addresses.size(); ++index) {
				Address addr  = addresses.get(index);
				String tmp = "";
				String Prefix ="";
				// Joins the non-null address lines with ", ". An address with no lines has a
				// maximum index of -1 and so gives an empty entry.
				for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
					if ( addr.getAddressLine(i) != null) {
						tmp += Prefix + addr.getAddressLine(i);
						Prefix = ", ";
					}
				}
				vLocations.add(tmp);
			}
			
		    m_Builder.setTitle("Select a location:")
		    .setItems(vLocations.toArray(new String[vLocations.size()]), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
		            // The item index matches the address index because vLocations was filled in
		            // the same order.
		            Address addr  = addresses.get(item);
		            LatLng latLng = new LatLng(addr.getLatitude(),addr.getLongitude());
		            FindTabActivity.m_GoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		        }
		    });
	    
		    AlertDialog dialog = m_Builder.create();
			dialog.show();
		}
	}
}
