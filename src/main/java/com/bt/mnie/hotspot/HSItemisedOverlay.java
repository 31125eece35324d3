/*
 * Map overlay that holds a list of markers, keeps one of them selected and draws a rounded info
 * box above the selection. Tapping a marker selects it, and tapping the selected marker again
 * launches a street view intent when the map has street view and the caller has permitted it. On
 * each draw, if the selection's snippet and title differ from the pair last requested, the box
 * text becomes "fetching...", a DownloadBubbleInfo task is started with a query built from that
 * pair, and the map animates to the point. The box shows whatever title and info were last set
 * through setTitleAndInfo.
 */
package com.bt.mnie.hotspot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;

import com.bt.mnie.mx.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class HSItemisedOverlay extends ItemizedOverlay {
	/**
	 * Backing list that createItem and size read, so populate must run after every add for
	 * ItemizedOverlay to pick up new items.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context context;
	private BTMapView mapView;
	public OverlayItem selectedItem = null;
	private String currentTitle = "", currentInfo = "";
	/**
	 * Snippet and title of the item whose details were last requested; draw compares against them
	 * so a request is made once per new selection, not once per frame.
	 */
	private String currentDatasetUID, currentDataTracker;
	/**
	 * hasStreetView is read once from the map view at construction; both flags must be true for
	 * the pegman, the street view launch and the touch bypass.
	 */
	private boolean permitStreetView = false, hasStreetView;
	private Bitmap icon;
	private Paint innerPaint;
	private Paint borderPaint;
	private Paint textPaint;

	public HSItemisedOverlay(Drawable defaultMarker) {
		// This constructor sets no map view, context or icon.
		super(boundCenterBottom(defaultMarker));
	}
	
	public HSItemisedOverlay(Drawable defaultMarker, BTMapView mapView, Context ctx) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		this.context = ctx;
		// The icon's height is used only to lift the info box above the marker.
		icon = BitmapFactory.decodeResource(this.mapView.getResources(), R.drawable.mxmapmarker);
		hasStreetView = mapView.hasStreetView();
	}

	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}


	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem oi) {
		mOverlays.add(oi);
		populate();
	}
	
	public void addOverlay(OverlayItem oi, Drawable d) {
		// boundCenterBottom anchors the drawable's bottom centre on the item's point.
		oi.setMarker(boundCenterBottom(d));// sets the drawable as attached to the OI
		mOverlays.add(oi);
		populate();}
	
	public void setTitleAndInfo(String t, String i){
		currentTitle = t;
		currentInfo = i;
	}
	
	public void setPermitStreetView(boolean value) {
		permitStreetView = value;
	}
	
	public void clearSelection() {
		selectedItem = null;
	}
	
	public boolean isSelectedTile(OverlayItem compareTo){
		// Compares by GeoPoint, so any item at the same position counts as selected.
		return selectedItem.getPoint().equals(compareTo.getPoint()); 
	}
	
	public GeoPoint selectedPoint(){
		return (this.hasSelectedTile()) ? selectedItem.getPoint() : null;
	}
	
	public boolean hasSelectedTile(){
		return (selectedItem != null);
	}
	
	/**
	 * Selects the first item at p; a null or unmatched point leaves the selection unchanged.
	 */
	public void setSelectedAtPoint(GeoPoint p){
		if(p != null){
			for(OverlayItem o : mOverlays){
				if(p.equals(o.getPoint())){
					selectedItem = o;
					return;
				}
			}
		}
	}
	
	protected boolean onTap(int i) {
		// A second tap is detected by the tapped index equalling the current selection's index.
		if ((selectedItem != null) &&
			(mOverlays.indexOf(selectedItem) == i) &&
			permitStreetView && hasStreetView) {
			// user tapped a hotspot again after already selecting it; this will
			// be taken to mean they want to launch street view
			String uri = "google.streetview:cbll=" + 
								  (selectedItem.getPoint().getLatitudeE6() / 1E6) + "," +
								  (selectedItem.getPoint().getLongitudeE6() / 1E6) +
						"&cbp=1,99.56,,1,-5.27&mz=21";
			// The E6 values are divided by 1E6 to give degrees, e.g. 51500000 becomes 51.5.
			Intent streetView = 
			  new Intent(Intent.ACTION_VIEW, 
						 Uri.parse(uri)); 
			mapView.getContext().startActivity(streetView);
		}
		// The selection moves to the tapped item even after launching street view; the map then
		// clears other overlays' selections, raises this one and redraws.
		selectedItem = mOverlays.get(i);
		if(selectedItem != null){
			mapView.clearSelections(this);
			mapView.bringOverlayToFront(this);
			mapView.invalidate();
		}
		return (selectedItem != null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mv) {
		// With both street view flags set, ItemizedOverlay's touch handling is skipped and false
		// is returned.
		return ((hasStreetView && permitStreetView))
			? false : super.onTouchEvent(e, mv);
	}
	
	@Override
    public void draw(Canvas c, MapView m, boolean s){
		// Markers are drawn with shadow false, while drawInfoWindow still gets the real flag so
		// the box is drawn only on the non-shadow pass.
		super.draw(c, m, false);
		
		if(selectedItem != null) {
			if( (currentDatasetUID == null) ||
				(currentDataTracker == null) ||
				!currentDatasetUID.equals(selectedItem.getSnippet()) ||
				!currentDataTracker.equals(selectedItem.getTitle()) ) {
					
				// Placeholder text stays until setTitleAndInfo is called again.
				this.setTitleAndInfo("fetching...", "");
				currentDatasetUID = selectedItem.getSnippet();
				currentDataTracker = selectedItem.getTitle();
				
				// fetch the bubble details for the newly selected item
				String url = context.getString(R.string.mapview_getBaseUrl);
				url += context.getString(R.string.mapview_bubbleInfoScript);

				String queryString = "";
				queryString += "?datasetUID=" + currentDatasetUID;
				queryString += "&dataTracker=" + currentDataTracker; 
	
				new DownloadBubbleInfo(this, m).execute(url + queryString);
				
				// center on the selected point
				m.getController().animateTo(selectedItem.getPoint());
			}
			drawInfoWindow(c, m, s);	
		}
	}

    private void drawInfoWindow(Canvas c, MapView m, boolean s) {
    	if ((selectedItem != null) && !s) { // don't draw on shadow!
    		// A null title is replaced with fallback text, and a null info with empty text, so the
    		// measuring below never sees null.
    		if (currentTitle == null) {
    			// orig item may have changed before returning!
    			currentTitle = "Couldn't get details";
    			currentInfo = "";
    		} else if (currentInfo == null) {
    			currentInfo = "";
    		}
    		boolean showPegman = (hasStreetView && permitStreetView);
    		
    		int INFO_WINDOW_WIDTH;
    		int INFO_WINDOW_HEIGHT = 25;
    		final int TEXT_OFFSET_X = 10; // offset of text from edge of box
    		final int TEXT_OFFSET_Y1 = 20; // offset of first line of text from top of box
    		final int TEXT_OFFSET_Y2 = 40; // offset of second line of text from top of box

    		Point selDestinationOffset = new Point();
    		m.getProjection().toPixels(selectedItem.getPoint(), selDestinationOffset); // get pixel point for selected item
    		
    		// calculate desired info-window size
    		int estimatedTextLen = (int)(getTextPaint().measureText(currentInfo)); 
    		int estimatedBodyLen = (int)(getTextPaint().measureText(currentTitle));
    		// Width is the longer line plus 15px padding, e.g. a 120px title and 80px info give
    		// 135, or 165 with the pegman allowance.
    		INFO_WINDOW_WIDTH = ((estimatedBodyLen > estimatedTextLen) ? estimatedBodyLen : estimatedTextLen) + 15;
    		if (currentInfo.length() > 0) {
    			INFO_WINDOW_HEIGHT *= 2;
    		}
    		
    		if (showPegman) {
    			// leave a bit of space for pegman image
    			INFO_WINDOW_WIDTH += 30;
    		}
    		
    		RectF infoWindowRect = new RectF(0, 0, INFO_WINDOW_WIDTH, INFO_WINDOW_HEIGHT);
    		// The box is centred horizontally on the point, with its bottom edge one icon height
    		// above it.
    		int infoWindowOffsetX = selDestinationOffset.x- INFO_WINDOW_WIDTH/2;
    		int infoWindowOffsetY = selDestinationOffset.y-INFO_WINDOW_HEIGHT-icon.getHeight();
    		infoWindowRect.offset(infoWindowOffsetX, infoWindowOffsetY);
    		
    		c.drawRoundRect(infoWindowRect, 5, 5, getInnerPaint());
            // The same rectangle is filled first and then stroked, so the border sits on top.
            c.drawRoundRect(infoWindowRect, 5, 5, getBorderPaint());

            // Text moves 20px right when the pegman occupies the left side.
            c.drawText(currentTitle,
    				infoWindowOffsetX+TEXT_OFFSET_X + (showPegman ? 20 : 0),
    				infoWindowOffsetY+TEXT_OFFSET_Y1,getTextPaint());
    		if(currentInfo.length() > 0) {
    			c.drawText(currentInfo,
    					infoWindowOffsetX+TEXT_OFFSET_X + (showPegman ? 20 : 0),
    					infoWindowOffsetY+TEXT_OFFSET_Y2,getTextPaint());
    		}
    		
    		if (showPegman) {
    			// draw pegman image now
    			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pegman);
    			int PEGMAN_OFFSET_Y = infoWindowOffsetY;
				// Centres the pegman vertically within the box.
				PEGMAN_OFFSET_Y += (INFO_WINDOW_HEIGHT - b.getHeight()) / 2;
   				c.drawBitmap(b, infoWindowOffsetX+TEXT_OFFSET_X, PEGMAN_OFFSET_Y, getInnerPaint());
    		}
    	}
    }
    
    public Paint getInnerPaint() {
        // Each paint is created on first use and reused on later draws.
        if (null==innerPaint) {
            innerPaint=new Paint();
            innerPaint.setARGB(245, 255,255,255);
            innerPaint.setAntiAlias(true);
        }
        return(innerPaint);
    }

    public Paint getBorderPaint() {
        if (null==borderPaint) {
            borderPaint=new Paint();
            borderPaint.setARGB(255, 0, 82, 142);
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);
        }
        return(borderPaint);
    }

    public Paint getTextPaint() {
        if (null==textPaint) {
            textPaint=new Paint();
            textPaint.setARGB(255, 100, 55, 155);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(20);
        }
        return(textPaint);
    }
}
