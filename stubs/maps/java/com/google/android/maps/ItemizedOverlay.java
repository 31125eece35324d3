// Stand-in for the Google Maps v1 add-on ItemizedOverlay: draws each item's marker at its point and hit-tests taps.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Takes the items from createItem, once each, for drawing and taps. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	/** Bounds the drawable so its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	private Drawable marker(Item item) {
		Drawable d = item.getMarker(0);
		return d != null ? d : defaultMarker;
	}

	/** Markers are drawn in the non-shadow pass, with their bounds relative to the item's point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			Point p = new Point();
			for (Item item : items) {
				mapView.getProjection().toPixels(item.getPoint(), p);
				canvas.save();
				canvas.translate(p.x, p.y);
				marker(item).draw(canvas);
				canvas.restore();
			}
		}
	}

	/** The topmost item whose marker covers the tapped point gets onTap(index). */
	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Point t = mapView.getProjection().toPixels(tapped, null), p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			if (marker(items.get(i)).getBounds().contains(t.x - p.x, t.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
