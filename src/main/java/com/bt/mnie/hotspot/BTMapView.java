package com.bt.mnie.hotspot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.bt.mnie.mx.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

/**
 * Shows two hotspot layers, OZ and FON, each either as markers or, when too many, as an image-tile
 * distribution overlay. Updates run as background tasks that report back to this view, and
 * isUpdating blocks a new update until all of them have finished.
 */
public class BTMapView extends MapView {
  private static final String TAG = BTMapView.class.getName();

  public static final String BTFON_LAYER_REF = "A0330";
  public static final String BTOZ_LAYER_REF = "A2480c307";

  /**
   * The fetched tile reaches this fraction of the visible span on each side of the centre, so it
   * is 1.5 spans wide. With the default latSpan of 9657 the offset is (int)(9657 * 0.75) = 7242,
   * giving centre ±7242.
   */
  private final double tileSizeFactor = 0.75;
  /**
   * At or below this zoom nothing is fetched and isNewTileRequired always answers false.
   */
  private final int minZoomLevel = 5;

  // above this many markers a layer is shown as image tiles instead of markers
  private final int MAX_MARKERS_ON_SCREEN = 250;

  // the lat/lon span when the map widget is first displayed on the screen
  private final int defaultLatSpan = 9657;
  private final int defaultLonSpan = 13732;

  // span values reported by the map view that are treated as invalid;
  // our own latspan/longspan values are kept until real ones are reported
  private final int invalidLatSpan = 0;
  private final int invalidLonSpan = 360000000;

  /**
   * Spans and tile bounds are in microdegrees (E6), the same units as GeoPoint.
   */
  private int latSpan = defaultLatSpan;
  private int lonSpan = defaultLonSpan;
  private int currentZoomLevel;

  private int latSpanOffset;
  private int lonSpanOffset;

  /**
   * Bounds of the last requested tile. They stay zero until the first startUpdate that gets past
   * its early exits.
   */
  private int currentTileMinLat;
  private int currentTileMaxLat;
  private int currentTileMinLon;
  private int currentTileMaxLon;

  private GeoPoint currentLatLon;
  private int currentNumOzMarkers;
  private int currentNumFonMarkers;

  private MyLocationOverlay myLocOverlay;
  private boolean showFONs = true;
  private boolean showOZs = true;

  /**
   * Slots in hotspotOverlays. Each layer has a markers slot and a distribution slot, and the code
   * removes one whenever it shows the other.
   */
  private static final int OZ_MARKERS = 0;
  private static final int OZ_DISTRIBUTION = 1;
  private static final int FON_MARKERS = 2;
  private static final int FON_DISTRIBUTION = 3;

  // overlays used to display map location markers
  private Overlay[] hotspotOverlays = new Overlay[4];

  TileCache ozTileCache = null;
  TileCache fonTileCache = null;

  /**
   * Background tasks still outstanding for the current update. Each one reports back through
   * updateComplete(false), which decrements this. isUpdating is cleared only when it reaches zero.
   */
  private int activeThreads;
  private boolean isUpdating = false;
  private boolean hasPanned = false;

  Drawable ozIcon;
  Drawable fonIcon1;
  Drawable fonIcon3;
  Drawable fonIcon5;
  private boolean hasStreetView;

  public BTMapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialise();
  }

  public BTMapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialise();
  }

  public BTMapView(Context context, String googleMapsApiKey) {
    super(context, googleMapsApiKey);
    initialise();
  }

  /**
   * Returns false and changes nothing while an update runs or if the value is unchanged. Turning a
   * layer on only invalidates, so its data arrives with the next update. Refusing changes
   * mid-update keeps the flags matching the request that is in flight.
   */
  public boolean setShowFONs(boolean showFONs_) {
    boolean ok = false;

    if (!isUpdating && showFONs_ != showFONs) {
      this.showFONs = showFONs_;

      if (!showFONs) {
        removeOverlay(hotspotOverlays[FON_MARKERS]);
        removeOverlay(hotspotOverlays[FON_DISTRIBUTION]);
      }

      invalidate();

      ok = true;
    }

    return ok;
  }

  public boolean getShowFONs() {
    return showFONs;
  }

  /**
   * Same contract as setShowFONs.
   */
  public boolean setShowOZs(boolean showOZs_) {
    boolean ok = true;

    if (isUpdating || showOZs_ == showOZs) {
      ok = false;
    } else {
      this.showOZs = showOZs_;

      if (!showOZs) {
        removeOverlay(hotspotOverlays[OZ_MARKERS]);
        removeOverlay(hotspotOverlays[OZ_DISTRIBUTION]);
      }

      invalidate();
    }

    return ok;
  }

  public boolean getShowOZs() {
    return showOZs;
  }

  public boolean hasStreetView() {
    return hasStreetView;
  }

  public void pauseMyLocation() {
    if (myLocOverlay != null) {
      myLocOverlay.disableMyLocation();
    }
  }

  /* SYNCHRONIZED -------------------------------------------- */
  public synchronized void resumeMyLocation() {
    if (myLocOverlay != null) {
      myLocOverlay.enableMyLocation();
    }
  }

  /* SYNCHRONIZED -------------------------------------------- */
  public synchronized void clearCaches() {
    if (ozTileCache != null) {
      ozTileCache.clear();
    }

    if (fonTileCache != null) {
      fonTileCache.clear();
    }
  }

  public void redraw() {
    if (!isUpdating) {
      // noop if already have an active thread running
      updateZoomParams();
      startUpdate();
    }
  }

  /** called whenever an update thread has completed its task * */
  /* SYNCHRONIZED -------------------------------------------- */
  synchronized void updateComplete(boolean reset) {
    // true resets the counter, for updates that end without outstanding tasks. At zero the view
    // rechecks zoom and centre, because touches and zoom changes were ignored while busy. A zoom
    // change rereads the spans, while a pan beyond the tile refetches with the current spans.
    Log.d(TAG, "updateComplete: entered reset=" + reset + ", activeThreads=" + activeThreads);

    if (reset) {
      activeThreads = 0;
    } else {
      activeThreads--;
    }

    if (activeThreads == 0) {
      isUpdating = false;

      if (showFONs || showOZs) {
        if (getZoomLevel() != currentZoomLevel) {
          // re-set as zoom params have changed
          removeOverlay(hotspotOverlays[OZ_DISTRIBUTION]);
          removeOverlay(hotspotOverlays[FON_DISTRIBUTION]);

          redraw();
        } else if (isNewTileRequired(getMapCenter())) {
          startUpdate();
        }

        invalidate();
      }
    }
  }

  /**
   * called whenever the screen is touched; work out whether a new tile is required and flag the fact that the map has been panned
   **/
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Acts only on finger lift and only when idle. hasPanned is set even when the current tile
    // still covers the view.
    if (!isUpdating && event.getAction() == MotionEvent.ACTION_UP) {
      GeoPoint p = getMapCenter();

      if (isNewTileRequired(p)) {
        startUpdate();
      }

      hasPanned = true;
    }

    return super.onTouchEvent(event);
  }

  /**
   * Redraws the hotspot overlays whenever the zoom level has changed since the last update
   */
  @Override
  public void dispatchDraw(Canvas canvas) {
    // The distribution tiles were drawn for the old zoom, so they go at once, even while busy. The
    // redraw itself is then left to updateComplete.
    super.dispatchDraw(canvas);

    if (getZoomLevel() != currentZoomLevel) {
      // re-draw as zoom params have changed
      removeOverlay(hotspotOverlays[OZ_DISTRIBUTION]);
      removeOverlay(hotspotOverlays[FON_DISTRIBUTION]);

      if (!isUpdating) {
        Log.d(TAG, "dispatchDraw: zoom level now=" + getZoomLevel());
        redraw();
      }
    }
  }

  /**
   * Moves the given overlay to the top of the overlay list
   */
  /* SYNCHRONIZED -------------------------------------------- */
  synchronized void bringOverlayToFront(Overlay toMove) {
    // An overlay that isn't already on the map is not added.
    List<Overlay> mapOverlays = getOverlays();
    if (mapOverlays.remove(toMove)) {
      mapOverlays.add(toMove);
    }
  }

  
  /**
   * Clears any currently displayed balloons 
   * @param toKeep item to leave on display
   */
  /* SYNCHRONIZED -------------------------------------------- */
  public synchronized void clearSelections(Overlay toKeep) {
    // Uses an exact class match, so subclasses of HSItemisedOverlay are left alone.
    List<Overlay> mapOverlays = getOverlays();

    for (Overlay o : mapOverlays) {
      if ((o.getClass().equals(HSItemisedOverlay.class)) && (!o.equals(toKeep))) {
        ((HSItemisedOverlay) o).clearSelection();
      }
    }
  }

  /**
   * The zoom saved is the one read at the last updateZoomParams, which may differ from the map's
   * current zoom.
   */
  protected void recordCurrentLocation() {
    GeoPoint p = getMapCenter();

    Context c = this.getContext().getApplicationContext();

    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(c).edit();

    e.putInt(c.getString(R.string.pref_last_map_location_lat), p.getLatitudeE6());
    e.putInt(c.getString(R.string.pref_last_map_location_long), p.getLongitudeE6());
    e.putLong(c.getString(R.string.pref_last_map_location_viewed_date), System.currentTimeMillis());

    e.putInt(c.getString(R.string.pref_last_map_location_zoomlevel), currentZoomLevel);

    e.commit();
  }

  void startUpdate() {
    // record the current location first
    recordCurrentLocation();

    if (isUpdating) {
      // noop
    } else if (!showOZs && !showFONs) {
      updateComplete(true);
    } else if (currentZoomLevel <= minZoomLevel) {
      updateComplete(true);
    } else {
      isUpdating = true;
      currentLatLon = getMapCenter();

      // Example: centre lat 51500000 with offset 7242 gives a tile from 51492758 to 51507242.
      currentTileMinLat = currentLatLon.getLatitudeE6() - latSpanOffset;
      currentTileMaxLat = currentLatLon.getLatitudeE6() + latSpanOffset;
      currentTileMinLon = currentLatLon.getLongitudeE6() - lonSpanOffset;
      currentTileMaxLon = currentLatLon.getLongitudeE6() + lonSpanOffset;

      String baseUrl = this.getContext().getString(R.string.mapview_getBaseUrl)
          + this.getContext().getString(R.string.mapview_getNumMarkers);

      String hsCmd = "";
      // Bounds are sent in degrees: brlat and tllat take the min and max latitude, brlon and tllon
      // the max and min longitude. The layer ref goes after l=.
      hsCmd = hsCmd + "?brlat=" + currentTileMinLat / 1E6;
      hsCmd = hsCmd + "&tllat=" + currentTileMaxLat / 1E6;
      hsCmd = hsCmd + "&brlon=" + currentTileMaxLon / 1E6;
      hsCmd = hsCmd + "&tllon=" + currentTileMinLon / 1E6;
      hsCmd = hsCmd + "&l=";

      int overlays = 0;

      if (showOZs) {
        overlays++;
      }

      if (showFONs) {
        overlays++;
      }

      // One URL per enabled layer, OZ before FON. updateOnSiteCounts reads two counts as [OZ,
      // FON], so this order must not change.
      String[] url = new String[overlays];

      overlays = 0;

      if (showOZs) {
        url[overlays++] = baseUrl + hsCmd + BTOZ_LAYER_REF;
      }

      if (showFONs) {
        url[overlays] = baseUrl + hsCmd + BTFON_LAYER_REF;
      }

      new DownloadCounts(this).execute(url);
    }
  }

  /**
   * This is the real guts of the Map View - handles rendering Markers on-screen
   **/
  /* SYNCHRONIZED -------------------------------------------- */
  synchronized void updateOnSiteCounts(int[] numOnSiteMarkers) {
    // Null or all-zero counts end the update. Otherwise one task is started per layer to show, and
    // activeThreads counts them. Layers totalling under 250 are both shown as markers. Failing
    // that, a layer under 250 gets markers and the other gets tiles; any layer at 250 or more gets
    // tiles. Example: oz 100 and fon 200 total 300, so OZ is shown as markers and FON as tiles.
    if (numOnSiteMarkers == null) {
      this.currentNumOzMarkers = 0;
      this.currentNumFonMarkers = 0;
      updateComplete(true);
    } else {
      // work out the total of all counts
      int totalCount = 0;

      for (int n : numOnSiteMarkers) {
        totalCount += n;
      }

      if (totalCount == 0) {
        Log.d(TAG, "updateOnSiteCounts: all counts are zero - nothing to do!");

        this.currentNumOzMarkers = 0;
        this.currentNumFonMarkers = 0;
        updateComplete(true);
      } else {
        // Discards any count left over so only the tasks started below are awaited.
        activeThreads = 0;

        // A single count belongs to whichever layer was enabled, and showFONs cannot have changed
        // since the request.
        if (numOnSiteMarkers.length == 2) {
          currentNumOzMarkers = numOnSiteMarkers[0];
          currentNumFonMarkers = numOnSiteMarkers[1];

          Log.d(TAG, "updateOnSiteCounts: oz=" + currentNumOzMarkers + ", fon=" + currentNumFonMarkers);

          if ((currentNumOzMarkers + currentNumFonMarkers) < MAX_MARKERS_ON_SCREEN) {
            if (currentNumOzMarkers > 0) {
              // counts of both OZ and FON Markers are small enough to put on screen..

              activeThreads++;
              updateOverlay(OZ_MARKERS, ozIcon, BTOZ_LAYER_REF);

              // we know the number of OZ markers on screen so remember to remove the image tile overlay!
              removeOverlay(hotspotOverlays[OZ_DISTRIBUTION]);
            }

            if (currentNumFonMarkers > 0) {
              activeThreads++;
              updateOverlay(FON_MARKERS, fonIcon1, BTFON_LAYER_REF);

              // remember to remove the image tile overlay
              removeOverlay(hotspotOverlays[FON_DISTRIBUTION]);
            }
          } else if (currentNumOzMarkers > 0 && currentNumOzMarkers < MAX_MARKERS_ON_SCREEN) {
            // just Oz Markers is small enough to fit on screen but FONs are too big - show Oz Markers + 'image tile' cloud of FON points
            activeThreads++;
            updateOverlay(OZ_MARKERS, ozIcon, BTOZ_LAYER_REF);

            // remember to remove the image tile cloud(s)
            removeOverlay(hotspotOverlays[OZ_DISTRIBUTION]);

            if (currentNumFonMarkers > 0) {
              activeThreads++;
              fetchTile(FON_DISTRIBUTION, BTFON_LAYER_REF, fonTileCache);
            }

            removeOverlay(hotspotOverlays[FON_MARKERS]);
          } else if (currentNumFonMarkers > 0 && currentNumFonMarkers < MAX_MARKERS_ON_SCREEN) {
            // just FON Markers small enough to fit on screen but OZ points are bigger - show FON Markers + 'image tile' cloud of Oz points

            activeThreads++;
            updateOverlay(FON_MARKERS, fonIcon1, BTFON_LAYER_REF);

            // remove FON tile overlay
            removeOverlay(hotspotOverlays[FON_DISTRIBUTION]);

            if (currentNumOzMarkers > 0) {
              activeThreads++;
              fetchTile(OZ_DISTRIBUTION, BTOZ_LAYER_REF, ozTileCache);
            }

            removeOverlay(hotspotOverlays[OZ_MARKERS]);
          } else {
            if (currentNumFonMarkers >= MAX_MARKERS_ON_SCREEN) {
              activeThreads++;
              // remove FON marker overlay
              removeOverlay(hotspotOverlays[FON_MARKERS]);

              fetchTile(FON_DISTRIBUTION, BTFON_LAYER_REF, fonTileCache);
            }

            if (currentNumOzMarkers >= MAX_MARKERS_ON_SCREEN) {
              activeThreads++;

              // remove OZ marker overlay
              removeOverlay(hotspotOverlays[OZ_MARKERS]);

              fetchTile(OZ_DISTRIBUTION, BTOZ_LAYER_REF, ozTileCache);
            }
          }
        } else if (numOnSiteMarkers.length == 1) {
          // just get the FON cloud image OR the OZ cloud image
          if (showFONs) {
            this.currentNumOzMarkers = 0;
            this.currentNumFonMarkers = numOnSiteMarkers[0];

            activeThreads++;

            if (currentNumFonMarkers > 0 && currentNumFonMarkers < MAX_MARKERS_ON_SCREEN) {
              updateOverlay(FON_MARKERS, fonIcon1, BTFON_LAYER_REF);

              // remove the FON tiles overlay
              removeOverlay(hotspotOverlays[FON_DISTRIBUTION]);
            } else {
              if (currentNumFonMarkers > 0) {
                fetchTile(FON_DISTRIBUTION, BTFON_LAYER_REF, fonTileCache);
              } else {
                updateComplete(true);
              }

              // remember to remove the FON Marker overlay
              removeOverlay(hotspotOverlays[FON_MARKERS]);
            }
          } else {
            this.currentNumOzMarkers = numOnSiteMarkers[0];
            this.currentNumFonMarkers = 0;

            activeThreads++;

            if (currentNumOzMarkers > 0 && currentNumOzMarkers < MAX_MARKERS_ON_SCREEN) {
              updateOverlay(OZ_MARKERS, ozIcon, BTOZ_LAYER_REF);

              // remove the OZ tile overlay
              removeOverlay(hotspotOverlays[OZ_DISTRIBUTION]);
            } else {
              if (currentNumOzMarkers > 0) {
                fetchTile(OZ_DISTRIBUTION, BTOZ_LAYER_REF, ozTileCache);
              } else {
                updateComplete(true);
              }

              // remember to remove the OZ Marker overlay
              removeOverlay(hotspotOverlays[OZ_MARKERS]);
            }
          }
        } else {
          // unexpected number of counts - nothing to fetch
          updateComplete(true);
        }
      }
    }
  }

  /**
   * Starts a background download of the markers of the given layer for the current tile.
   **/
  private void updateOverlay(int overlayIndex, Drawable drawable, String icode) {
    String baseUrl = this.getContext().getString(R.string.mapview_getBaseUrl)
        + this.getContext().getString(R.string.mapview_getMarkerScript);

    String hsCmd = "";
    hsCmd = hsCmd + "?brlat=" + currentTileMinLat / 1E6;
    hsCmd = hsCmd + "&tllat=" + currentTileMaxLat / 1E6;
    hsCmd = hsCmd + "&brlon=" + currentTileMaxLon / 1E6;
    hsCmd = hsCmd + "&tllon=" + currentTileMinLon / 1E6;
    hsCmd = hsCmd + "&l=" + icode;

    String[] url = { baseUrl + hsCmd };

    // The flag passed is true only for the FON marker slot.
    new DownloadTile(this, drawable, (overlayIndex == FON_MARKERS), overlayIndex).execute(url);
  }

  void displayMarkerOverlay(HSItemisedOverlay o, int overlayIndex) {
    // The selection on the outgoing overlay is carried to the new one so an open balloon stays
    // put. An empty result is not added, and the slot keeps the overlay just removed.
    GeoPoint selectedPoint = removeOverlay(hotspotOverlays[overlayIndex]);
    if (o != null) {
      o.setSelectedAtPoint(selectedPoint);
    }

    if (o != null && o.size() > 0) {
      hotspotOverlays[overlayIndex] = o;
      getOverlays().add(o);
    }

    // Counts as one finished task.
    updateComplete(false);
  }

  private void fetchTile(int overlayIndex, String icode, TileCache tc) {
    // Always true, so DownloadMultipleImageTiles is the path used.
    boolean useMultiThreads = true;

    if (useMultiThreads) {
      new DownloadMultipleImageTiles(this, currentLatLon, latSpan, lonSpan, currentZoomLevel, icode, overlayIndex, tc).execute((Void[]) null);
    } else {
      new DownloadImageTiles(this, currentLatLon, latSpan, lonSpan, currentZoomLevel, icode, overlayIndex, tc).execute((Void[]) null);
    }
  }

  /**
   * Called with the successful result of a background thread and so can finally put the image tile data onto the map!
   **/
  public void displayNewImageOverlay(ImageTileOverlay o, int overlayIndex) {
    removeOverlay(hotspotOverlays[overlayIndex]);

    if (o != null && o.size() > 0) {
      getOverlays().add(o);
      hotspotOverlays[overlayIndex] = o;
    }

    updateComplete(false);
  }

  /* SYNCHRONIZED -------------------------------------------- */
  private synchronized void initialise() {
    // myLocOverlay is added first, so hotspot overlays added later draw above it.
    Log.d(TAG, "initialise entered");

    // define drawable icons for later use
    ozIcon = getResources().getDrawable(R.drawable.mxmapmarker);

    // define the FON icons
    fonIcon1 = getResources().getDrawable(R.drawable.btfon_1);
    fonIcon3 = getResources().getDrawable(R.drawable.btfon_3);
    fonIcon5 = getResources().getDrawable(R.drawable.btfon_5);

    fonIcon1.setBounds(0, 0, fonIcon1.getIntrinsicWidth(), fonIcon1.getIntrinsicHeight());
    fonIcon3.setBounds(0, 0, fonIcon3.getIntrinsicWidth(), fonIcon3.getIntrinsicHeight());
    fonIcon5.setBounds(0, 0, fonIcon5.getIntrinsicWidth(), fonIcon5.getIntrinsicHeight());

    myLocOverlay = new MyLocationOverlay(this.getContext().getApplicationContext(), this);

    // add, but don't enable, the MyLocationOverlay
    this.getOverlays().add(myLocOverlay);

    fonTileCache = new TileCache(this.getContext().getApplicationContext(), "fon", 30);
    ozTileCache = new TileCache(this.getContext().getApplicationContext(), "oz", 20);

    Toast.makeText(getContext().getApplicationContext(), "Searching for hotspots", Toast.LENGTH_SHORT).show();

    // This intent is only checked for a handler, never started; hasStreetView is true when some
    // installed app accepts it.
    String uriStr = "google.streetview:cbll=54,0&cbp=1,99.56,,1,-5.27&mz=21";
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));

    hasStreetView = GenericUtils.canHandleIntent(getContext().getApplicationContext(), i);
  }

  private boolean isNewTileRequired(GeoPoint mapCentre) {
    // A new tile is needed when any edge of the visible area (centre ± half span) lies outside the
    // last tile. With latSpan 9657 the half span is 4828, so the centre can move 7242 - 4828 =
    // 2414 north or south before a refetch.
    boolean isNewTileRequired = false;

    int centreLat = mapCentre.getLatitudeE6();
    int centreLon = mapCentre.getLongitudeE6();

    int mapHLat = latSpan / 2;
    int mapHLon = lonSpan / 2;

    if (currentZoomLevel <= minZoomLevel) {
      isNewTileRequired = false;
    } else if (currentTileMinLat > centreLat - mapHLat) {
      isNewTileRequired = true;
    } else if (centreLat + mapHLat > currentTileMaxLat) {
      isNewTileRequired = true;
    } else if (currentTileMinLon > centreLon - mapHLon) {
      isNewTileRequired = true;
    } else if (centreLon + mapHLon > currentTileMaxLon) {
      isNewTileRequired = true;
    }

    return isNewTileRequired;
  }

  private void updateZoomParams() {
    currentZoomLevel = getZoomLevel();

    // keep the previous span values while the map view reports invalid ones
    if (getLatitudeSpan() != invalidLatSpan) {
      latSpan = getLatitudeSpan();
    }

    if (getLongitudeSpan() != invalidLonSpan) {
      lonSpan = getLongitudeSpan();
    }

    latSpanOffset = (int) (latSpan * tileSizeFactor);
    lonSpanOffset = (int) (lonSpan * tileSizeFactor);

    Log.v(TAG, "updateParams: latspan=" + latSpan + ", lonSpan=" + lonSpan + ", zoom=" + currentZoomLevel);
  }

  /**
   * Returns the point we found the selection on (if any).
   **/
  private GeoPoint removeOverlay(Overlay o) {
    // Tile bitmaps are recycled before removal. A null or absent overlay has no effect and yields
    // null. A point is returned only for an HSItemisedOverlay with a selection.
    List<Overlay> mapOverlays = getOverlays();

    GeoPoint p = null;

    if (o != null) {
      if (mapOverlays.contains(o)) {
        if (o instanceof ImageTileOverlay) {
          ((ImageTileOverlay) o).recycleTiles();
        }

        if ((o instanceof HSItemisedOverlay) && (((HSItemisedOverlay) o).hasSelectedTile())) {
          // remember this selected tile; must be one of the Markers and we don't want to jump to a new position
          p = ((HSItemisedOverlay) o).selectedPoint();
        }

        if (mapOverlays.remove(o)) {
        }
      }
    }

    return p;
  }

  /**
   * Clear any old image tile overlays on the fly
   */
  public void removeImageOverlays() {
    // Recycles bitmaps only; the overlays stay on the map and in their slots.
    List<Overlay> mapOverlays = getOverlays();

    for (Overlay o : mapOverlays) {
      if (o instanceof ImageTileOverlay) {
        ((ImageTileOverlay) o).recycleTiles();
      }
    }
  }

  public boolean getHasPanned() {
    return hasPanned;
  }

  public void setUserLocation(Location l) {
    // myLocOverlay is set in initialise, so it is never null after construction.
    myLocOverlay.setUserLocation(l);
  }
}
