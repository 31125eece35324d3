// Stand-in for the Google Maps Android API v2 map fragment: an empty view whose GoogleMap holds the map state.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		if (map == null) {
			map = new GoogleMap();
		}
		map.view = view;
		deliver();
		return view;
	}

	/** The callback runs on the main thread once the fragment's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		waiting.add(callback);
		deliver();
	}

	private void deliver() {
		if (map != null && !waiting.isEmpty()) {
			final List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(waiting);
			waiting.clear();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					for (OnMapReadyCallback callback : ready) {
						callback.onMapReady(map);
					}
				}
			});
		}
	}
}
