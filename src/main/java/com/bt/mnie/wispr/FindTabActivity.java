/*
 * Shows a Google map of hotspots with a search box, a map key and a tutorial that appears once.
 * Once the map is ready, onMapReady sets up the tile overlays and marker taps, centres on the last
 * known location, then waits for one fresh location fix to recentre again. Each camera move
 * records the visible bounds and starts a marker download for them, switching between hotspot
 * tiles when zoomed out and a bounds query when zoomed in. A marker tap is matched by position
 * against the static marker table; a first tap fetches details and a second may open Street View.
 * Text from the search box, by button or Done key, goes to a geocoding task.
 */
package com.bt.mnie.wispr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.mnie.mx.R;
import com.bt.support.map.ConstantsSupport;
import com.bt.support.map.CustomInfoWindowAdapter;
import com.bt.support.map.DownloadLocationDetailsTask;
import com.bt.support.map.DownloadMarkersTask;
import com.bt.support.map.GeocoderManager;
import com.bt.support.map.MarkerData;
import com.bt.support.map.TileProviderSupport;
import com.bt.support.map.UrlTileProviderSupport;
import com.bt.support.map.UrlTileProviderSupportFor3rdParty;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Map screen for finding hotspots. The map, the visible bounds and the marker table are static and
 * shared with code that reads them through the class; the map is let go when its screen is destroyed.
 */
public class FindTabActivity extends FragmentActivity implements OnMapReadyCallback,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener,
		TextView.OnEditorActionListener {

	private static final String TAG = FindTabActivity.class.getName();
	/**
	 * Only when true does onCreate create the handler that drives the random camera tour;
	 * otherwise that runnable is never posted.
	 */
	private static boolean m_EnableDebugCamera = false;
	/**
	 * When true, onMapReady sets the map type to none and adds a third-party base-tile overlay in
	 * place of the platform's base map.
	 */
	private static boolean m_bTurnOn3rdPartyMap = true;
	/**
	 * Set in onCreate and cleared when that screen is destroyed, so getInstance returns the most
	 * recently created screen while it lives.
	 */
	public static FindTabActivity mInstance;
	/**
	 * Null until onMapReady runs; onResume and onPause check it before use.
	 */
	public static GoogleMap m_GoogleMap = null;
	/**
	 * Rewritten on every camera change with the visible region, so it describes the latest view.
	 */
	public static LatLngBounds m_BoundsForMarkers = null;
	private static Random RAND = new Random();
	/**
	 * A tapped marker matches the first entry whose LatLng equals its position, and that entry's
	 * clickCount holds the tap state.
	 */
	public static Map<MarkerData, LatLng> m_MarkersHash = new HashMap<MarkerData, LatLng>();


	public static FindTabActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * Example: if the marker threshold were 10 this would be 11, so the starting view is 10% past
	 * the zoom at which onCameraChange hides the hotspot tiles and asks for markers.
	 */
	static final float DEFAULT_STARTING_ZOOM = ConstantsSupport.ENABLE_MARKERS_ON_DISTANCE * 1.1f;
    AlertDialog.Builder m_Builder;
    /**
     * Created in onMapReady; the two hotspot overlays are hidden at or past the marker threshold
     * and shown again below it.
     */
    private TileOverlay m_TileOverlayForNonGoogleMaps = null;
    private TileOverlay m_HotSpotTileOverlay_BT_MOBILEXPRESS = null;
    private TileOverlay m_HotSpotTileOverlay_BT_FON = null;
    
    private Handler m_HandlerForDebug = null;
	/**
	 * Held so the previous download can be cancelled when the camera moves again, and on destroy.
	 */
	AsyncTask<String, DownloadMarkersTask.MarkerOptionsInternal, Void> m_DownloadIconMarkersTask = null;
	/**
	 * Latest details download started by a marker tap; cancelled on destroy.
	 */
	AsyncTask<MarkerData, MarkerData, String> m_DownloadLocationDetailsTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so getInstance returns this screen from here on.
		mInstance = this;
		setContentView(R.layout.core_find);
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup continues in onMapReady; until it runs, m_GoogleMap may not be this screen's
        // map.
        mapFragment.getMapAsync(this);

		//for Debug
		if (m_EnableDebugCamera) {
			m_HandlerForDebug = new Handler();
		}

		// The search runs when the keyboard's Done key is pressed.
		setupKeyboardActionAs(EditorInfo.IME_ACTION_DONE);

		// Shared by every GeocoderManager this screen starts.
		m_Builder = new AlertDialog.Builder(this);
		Log.i(FindTabActivity.TAG, "onCreate completed");
	}

	/**
	 * Only an action whose id equals editorInfo starts a geocode search of the box's text;
	 * returning false leaves the editor's own handling of the key in place, such as closing the
	 * keyboard.
	 */
	private void setupKeyboardActionAs(int editorInfo) {
		EditText editText = (EditText) findViewById(R.id.searchBox);
		final int finalEditorInfo = editorInfo;
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == finalEditorInfo) {
					String searchLocation = v.getText().toString();
					new GeocoderManager(getApplicationContext(), m_Builder)
							.execute(searchLocation);
				}
				return false;
			}
		});
	}

	private void enableTutorial(boolean enable) {
		RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.tutorial_layout);
		if (enable) {
			tutorialLayout.setVisibility(View.VISIBLE);
			ImageView icon = (ImageView) findViewById(R.id.mapKeyButton);
			icon.setVisibility(View.INVISIBLE);
		} else {
			tutorialLayout.setVisibility(View.INVISIBLE);
			ImageView icon = (ImageView) findViewById(R.id.mapKeyButton);
			icon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until onMapReady has run; in that case onMapReady turns my-location on itself.
		// The my-location layer needs a location permission.
		if (m_GoogleMap != null && hasLocationPermission()) {
			Log.i(FindTabActivity.TAG, "setMyLocationEnabled onResume");
			m_GoogleMap.setMyLocationEnabled(true);
		}
		if (m_HandlerForDebug != null) {
			m_HandlerForDebug.post(animateCameraRunnable_DEBUG_SUPPORT);
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to true, so the tutorial shows on the first resume; writing false straight
		// after means later resumes hide it until the preference is cleared.
		boolean flag = prefs.getBoolean("enableTutorial", true);
		enableTutorial(flag);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("enableTutorial", false);
		// commit writes synchronously, so the flag is stored before this method returns.
		edit.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Turns off the my-location layer while the screen is paused; onResume turns it back on.
		if (m_GoogleMap != null) {
			Log.i(FindTabActivity.TAG, "setMyLocationEnabled onPause");
			m_GoogleMap.setMyLocationEnabled(false);
		}
		if (m_HandlerForDebug != null) {
			m_HandlerForDebug
					.removeCallbacks(animateCameraRunnable_DEBUG_SUPPORT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the running work and means onPostExecute is skipped, so no
		// result reaches a destroyed screen.
		if (m_DownloadIconMarkersTask != null) {
			m_DownloadIconMarkersTask.cancel(true);
		}
		if (m_DownloadLocationDetailsTask != null) {
			m_DownloadLocationDetailsTask.cancel(true);
		}
		// A newer screen may already have taken over the statics.
		if (mInstance == this) {
			mInstance = null;
			m_GoogleMap = null;
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Stored in the static field so other code can reach the map through the class.
		m_GoogleMap = map;
		if (hasLocationPermission()) {
			m_GoogleMap.setMyLocationEnabled(true);
		}
		// The built-in location button is hidden; locationButtonClicked recentres instead.
		m_GoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		m_GoogleMap.getUiSettings().setZoomControlsEnabled(true);
		// Needs m_GoogleMap set above, since it reads the current zoom and animates the camera.
		setupStartingLocation();
		m_GoogleMap.setOnCameraChangeListener(this);
		// With no base map, the imagery comes from the third-party overlay added below when the
		// type reads back as none.
		if (m_bTurnOn3rdPartyMap) {
			m_GoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
		} else {
			m_GoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}

		UiSettings settings = m_GoogleMap.getUiSettings();
		if (settings != null) {
			settings.setRotateGesturesEnabled(true);
		}

		m_GoogleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(final Marker marker) {
						// Quick check before the scan; a marker with no matching entry falls
						// straight to return true and nothing happens.
						if (m_MarkersHash.containsValue(marker.getPosition())) {
							for (Map.Entry<MarkerData, LatLng> entry : m_MarkersHash
									.entrySet()) {
								if (entry.getValue().equals(
										marker.getPosition())) {
									// Each tap of the matched marker raises its count; the
									// branches below act on a count of 1 or of 2 and more.
									entry.getKey().clickCount++;

									// On a first tap every other marker's count is reset, so one
									// marker holds a pending tap at a time; example: tap A (A=1),
									// tap B (B=1, A=0), tap B again (B=2).
									if (entry.getKey().clickCount == 1) {

										for (Map.Entry<MarkerData, LatLng> entry2 : m_MarkersHash
												.entrySet()) {
											entry2.getKey().clickCount = 0;
										}

										entry.getKey().clickCount = 1;
									}

									String title = marker.getTitle();
									// Street View opens only on a second or later tap of a marker
									// whose title is non-empty and lacks "hotspot"; the count
									// returns to zero, and the blank title keeps later taps of
									// that marker out of this branch while it stays empty.
									if (title != null && !title.isEmpty()
											&& !title.contains("hotspot")
											&& entry.getKey().clickCount >= 2) {
										entry.getKey().clickCount = 0;

										marker.setTitle("");
										// The cbll part carries the marker position; the rest of
										// the query is fixed.
										String uri = "google.streetview:cbll="
												+ marker.getPosition().latitude
												+ ","
												+ marker.getPosition().longitude
												+ "&cbp=1,99.56,,1,-5.27&mz=21";
										Intent intent = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.parse(uri));
										FindTabActivity.this
												.startActivity(intent);
									}

									// A first tap starts a details download for a new MarkerData
									// built from the tapped marker and the entry's id, data set
									// and Wi-Fi type.
									if (entry.getKey().clickCount == 1) {
										// For this Wi-Fi type the count goes back to zero, so
										// every tap counts as a first tap: each one downloads
										// details and none opens Street View.
										if (entry.getKey().GetWifiType() == MarkerData.WifiType.WIFITYPE_BTFON) {
											entry.getKey().clickCount = 0;// reset
										}
										MarkerData key = entry.getKey();

										MarkerData markerData = new MarkerData(
												marker, key.GetUId(),
												key.GetDataSet());
										markerData
												.setWifiType(entry.getKey().GetWifiType());
										markerData
												.setContext(getApplicationContext());
										// Only the latest task is kept for cancellation in
										// onDestroy.
										m_DownloadLocationDetailsTask = new DownloadLocationDetailsTask()
												.execute(markerData);
									}
									break;
								}

							}
						}
						// Returning true consumes the tap, so the map skips its default marker
						// behaviour of centring and opening the info window.
						return true;
					}

				});

		// Info windows are drawn by the custom adapter rather than the default bubble.
		m_GoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(
				FindTabActivity.this));

		// True only when m_bTurnOn3rdPartyMap set the type to none above.
		if (m_GoogleMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
			TileProvider tileProvider3rdParty = new UrlTileProviderSupportFor3rdParty(
					ConstantsSupport.TILE_TEXTURE_WIDTH,
					ConstantsSupport.TILE_TEXTURE_WIDTH);
			m_TileOverlayForNonGoogleMaps = m_GoogleMap
					.addTileOverlay(new TileOverlayOptions()
							.tileProvider(tileProvider3rdParty));
		}

		TileProvider tileProvider = new UrlTileProviderSupport(
				ConstantsSupport.TILE_TEXTURE_WIDTH,
				ConstantsSupport.TILE_TEXTURE_HEIGHT); 
		m_HotSpotTileOverlay_BT_MOBILEXPRESS = m_GoogleMap.addTileOverlay(new TileOverlayOptions()
				.tileProvider(tileProvider));

		// This hotspot overlay gets an explicit z-index; the one added next keeps the default.
		m_HotSpotTileOverlay_BT_MOBILEXPRESS
				.setZIndex(ConstantsSupport.HotSpotTileOverlayZIndex);

		TileProviderSupport TransUrlTileProvider = new TileProviderSupport(this);
		m_HotSpotTileOverlay_BT_FON = m_GoogleMap.addTileOverlay(new TileOverlayOptions()
				.tileProvider(TransUrlTileProvider));

		Log.i(FindTabActivity.TAG, "onMapReady completed");
	}

	@Override
	public void onCameraChange(CameraPosition camera) {
		// Any camera move drops the one-shot my-location listener, so a move before the first fix
		// stops the pending recentre.
		m_GoogleMap.setOnMyLocationChangeListener(null);
		m_BoundsForMarkers = m_GoogleMap.getProjection().getVisibleRegion().latLngBounds;

		String urlName = "CMD_CLEAR";
		// At or past the threshold the visible box is sent as a query and the hotspot tiles are
		// hidden; below it the CMD_CLEAR string is sent instead and the tiles are shown.
		if (camera.zoom >= ConstantsSupport.ENABLE_MARKERS_ON_DISTANCE) {
			// Locale.UK keeps a dot as the decimal mark whatever the device locale, and %f gives
			// six decimals; the box is passed as south latitude with east longitude, then north
			// latitude with west longitude.
			urlName = String
					.format(Locale.UK,
							"http://markers.example/mxapp/getMarkerData.php?brlat=%f&brlon=%f&tllat=%f&tllon=%f&l=",
							m_BoundsForMarkers.southwest.latitude,
							m_BoundsForMarkers.northeast.longitude,
							m_BoundsForMarkers.northeast.latitude,
							m_BoundsForMarkers.southwest.longitude);
			m_HotSpotTileOverlay_BT_MOBILEXPRESS.setVisible(false);
			m_HotSpotTileOverlay_BT_FON.setVisible(false);
		} else {
			m_HotSpotTileOverlay_BT_MOBILEXPRESS.setVisible(true);
			m_HotSpotTileOverlay_BT_FON.setVisible(true);
		}
		// Only the download for the latest view is kept; the previous one is cancelled even if
		// still running.
		if (m_DownloadIconMarkersTask != null) {
			m_DownloadIconMarkersTask.cancel(true);
		}

		// Both requests run in one task, each the same base string with a different suffix
		// appended.
		m_DownloadIconMarkersTask = new DownloadMarkersTask().execute(
				urlName + "A0330", urlName + "A2480c307");
	}

	@Override
	public void onMyLocationChange(Location lastKnownLocation) {
		// Recentres on the fix and keeps the zoom, then removes itself, so only the first fix
		// after updateFineLocation moves the camera.
		if (lastKnownLocation != null) {
			m_GoogleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(
					lastKnownLocation.getLatitude(), lastKnownLocation
							.getLongitude())));
		}
		m_GoogleMap.setOnMyLocationChangeListener(null);
	}

	/**
	 * Prefers the GPS provider's last fix; when that is null, asks for the best enabled provider
	 * matching the accuracy and uses its last fix. Returns null without permission or when neither
	 * yields a fix.
	 */
	private Location getCurrentLocation(int locationAccuracy) {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		if (!hasLocationPermission()) {
			Log.d(TAG, "Unable to get Location due to Permission");
		} else {
			// get current location right now
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(locationAccuracy);
				// No provider is returned while every matching one is switched off.
				String provider = lm.getBestProvider(criteria, true);
				if (provider != null) {
					location = lm.getLastKnownLocation(provider);
				}
			}
		}
		return location;
	}

	/** Whether fine or coarse location is granted. */
	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Zooms to at least DEFAULT_STARTING_ZOOM: with a default of 11, a current zoom of 4 animates
	 * to 11 while a current 15 stays 15. The one-shot location listener is registered only when
	 * the animation finishes, not when it is cancelled.
	 */
	private void setupStartingLocation() {
		Location loc = getCurrentLocation(Criteria.ACCURACY_COARSE);
		if (loc != null) {
			LatLng camera = new LatLng(loc.getLatitude(), loc.getLongitude());
			float zoom = m_GoogleMap.getCameraPosition().zoom;
			CameraPosition target;
			if (zoom < DEFAULT_STARTING_ZOOM) {
				target = new CameraPosition.Builder().target(camera)
						.zoom(DEFAULT_STARTING_ZOOM).build();
			} else {
				target = new CameraPosition.Builder().target(camera)
						.zoom(zoom).build();
			}
			m_GoogleMap.animateCamera(
					CameraUpdateFactory.newCameraPosition(target),
					new GoogleMap.CancelableCallback() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onFinish() {
							updateFineLocation();
						}
					});
		} else {
			Log.d(TAG, "Unable to get Location");
			Toast.makeText(this, "failed to get current location",
					Toast.LENGTH_LONG).show();
		}
	}

	private void updateFineLocation() {
		// Registered only here; onMyLocationChange and onCameraChange both clear it.
		m_GoogleMap.setOnMyLocationChangeListener(this);
	}

	/**
	 * Same search as the Done key, started from a button.
	 */
	public void searchButtonClicked(View view) {
		EditText text = (EditText) findViewById(R.id.searchBox);
		String location = text.getText().toString();
		new GeocoderManager(getApplicationContext(), m_Builder)
				.execute(location);
	}

	/**
	 * Same as enableTutorial(false), leaving the stored flag untouched.
	 */
	public void tutorialCloseClicked(View view) {
		((RelativeLayout) findViewById(R.id.tutorial_layout))
				.setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.mapKeyButton))
				.setVisibility(View.VISIBLE);
	}

	public void locationButtonClicked(View view) {
		setupStartingLocation();
	}

	/**
	 * Shows the map key image and hides the view that was clicked; the root is invalidated so it
	 * redraws.
	 */
	public void mapKeyOpenClick(View icon) {
		ImageView view = (ImageView) findViewById(R.id.mapkey_content);
		view.setVisibility(View.VISIBLE);
		icon.setVisibility(View.INVISIBLE);
		view.invalidate();
		((View) findViewById(R.id.CoreFind)).invalidate();
	}

	/**
	 * Hides the clicked view and shows the map-key button again.
	 */
	public void UserMapKeyCloseClicked(View view) {
		((ImageView) findViewById(R.id.mapKeyButton))
				.setVisibility(View.VISIBLE);
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Same search as the listener installed by setupKeyboardActionAs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String searchLocation = v.getText().toString();
			new GeocoderManager(getApplicationContext(), m_Builder)
					.execute(searchLocation);
		}
		return false;
	}

	/**
	 * Box the debug tour picks its random camera targets from.
	 */
	private LatLngBounds TARGET_AREA_FOR_DEBUG = new LatLngBounds(
			new LatLng(51.69703916867132, -1.2695233896374702),  
			new LatLng(54.73939509886602, -2.531481944024563));
	
	
	/**
	 * Runnable for animating the camera Mimics the onMyLocationChange events
	 */
	private Runnable animateCameraRunnable_DEBUG_SUPPORT = new Runnable() {

		@Override
		public void run() {

			// Interpolates inside the box on each axis as sw + (ne - sw) * r with r from 0 to 1;
			// example: r = 0.5 on both gives about 53.2182, -1.9005.
			double x = TARGET_AREA_FOR_DEBUG.southwest.latitude;
			double y = TARGET_AREA_FOR_DEBUG.southwest.longitude;

			x = x
					+ (TARGET_AREA_FOR_DEBUG.northeast.latitude - TARGET_AREA_FOR_DEBUG.southwest.latitude)
					* RAND.nextFloat();
			y = y
					+ (TARGET_AREA_FOR_DEBUG.northeast.longitude - TARGET_AREA_FOR_DEBUG.southwest.longitude)
					* RAND.nextFloat();

			LatLng camera = new LatLng(x, y);

			CameraPosition target = new CameraPosition.Builder().target(camera)
					.zoom(DEFAULT_STARTING_ZOOM).build();

			m_GoogleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(target));

			// Reposts itself every 8 seconds while the handler exists; onPause removes pending
			// runs and onResume posts it again.
			if (m_HandlerForDebug != null) {
				m_HandlerForDebug.postDelayed(this, 8000);
			}
		}
	};	
	
}
