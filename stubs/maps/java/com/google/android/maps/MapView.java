// Stand-in for the Google Maps v1 add-on MapView: keeps centre, zoom and overlays, draws the overlays and hands them taps; no map imagery.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController(this);
	GeoPoint centre = new GeoPoint(0, 0);
	int zoom = 1;
	private float downX, downY, lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public Projection getProjection() {
		return new Projection(centre, zoom, getWidth(), getHeight());
	}

	/** Microdegrees from the top to the bottom edge; 0 before the view has a size. */
	public int getLatitudeSpan() {
		Projection p = getProjection();
		return p.fromPixels(0, 0).getLatitudeE6() - p.fromPixels(0, getHeight()).getLatitudeE6();
	}

	/** Microdegrees across the view, at most the whole world, which is also the answer before the view has a size. */
	public int getLongitudeSpan() {
		long span = Math.round(getWidth() * 360E6 / (256.0 * (1 << (zoom - 1))));
		return getWidth() == 0 ? 360000000 : (int) Math.min(360000000, span);
	}

	private List<Overlay> overlaysCopy() {
		synchronized (overlays) {
			return new ArrayList<Overlay>(overlays);
		}
	}

	/** Draws each overlay, its shadow pass first, in list order. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		long when = System.currentTimeMillis();
		for (Overlay o : overlaysCopy()) {
			o.draw(canvas, this, true, when);
			o.draw(canvas, this, false, when);
		}
	}

	/** Overlays see the touch first, topmost first; a drag pans the map; a lift without a drag is a tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> top = overlaysCopy();
		Collections.reverse(top);
		for (Overlay o : top) {
			if (o.onTouchEvent(event, this)) {
				return true;
			}
		}
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = x;
			downY = lastY = y;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			centre = getProjection().fromPixels(Math.round(getWidth() / 2f + lastX - x), Math.round(getHeight() / 2f + lastY - y));
			lastX = x;
			lastY = y;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(x - downX) + Math.abs(y - downY) < 10) {
			GeoPoint p = getProjection().fromPixels(Math.round(x), Math.round(y));
			for (Overlay o : top) {
				if (o.onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}
}
