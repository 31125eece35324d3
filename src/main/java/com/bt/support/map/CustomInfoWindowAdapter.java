package com.bt.support.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bt.mnie.mx.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Customizes the contents of the marker info window.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    // A view group containing a view with id "badge" and two TextViews with id
    // "title" and "snippet".
    private final View mContents;

    /**
     * The view is inflated once and reused for every marker, so render must reset every field on
     * each call.
     */
    public CustomInfoWindowAdapter(Context context) {
        mContents = LayoutInflater.from(context).inflate(R.layout.custom_info_contents, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and makes the map call getInfoContents for
        // the body.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker, mContents);
        return mContents;
    }

    private void render(Marker marker, View view) {
        String title = marker.getTitle(); 
        // A null title becomes empty so that isEmpty and setText below never see null.
        if (title == null) {
            title = "";
        }
        
        // make the bubble not visible if a digit
        View badge = ((View) view.findViewById(R.id.badge));
        // The empty check comes first so charAt(0) is never called on an empty title. An empty
        // title shows the badge.
        if (!title.isEmpty() && Character.isDigit(title.charAt(0))) {
        	badge.setVisibility(View.GONE);
 	    } else {
	        badge.setVisibility(View.VISIBLE);
 	    }
        
        TextView titleUi = ((TextView) view.findViewById(R.id.title));      
        titleUi.setText(title);

        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        
        String snippet = marker.getSnippet();
        // A null snippet becomes empty so the reused view never keeps the previous marker's text.
        if (snippet == null) {
            snippet = "";
        }
        snippetUi.setText(snippet);
    }
}
