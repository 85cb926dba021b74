// Stand-in for the Google Maps v1 library (com.google.android.maps), which is not served: a list of
// items, each drawn as its marker (its own or the default one) at its point, with one focused item.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private Object[] items = new Object[0];
	private int focused = -1;
	private boolean drawFocusedItem = true;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the marker so that the middle of its bottom edge stands on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items anew through size() and createItem(). */
	protected final void populate() {
		Object[] read = new Object[size()];
		for (int i = 0; i < read.length; i++) {
			read[i] = createItem(i);
		}
		items = read;
		if (focused >= items.length) {
			focused = -1;
		}
	}

	@SuppressWarnings("unchecked")
	public final Item getItem(int position) {
		return (Item) items[position];
	}

	public void setFocus(Item item) {
		focused = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i] == item) {
				focused = i;
			}
		}
	}

	public Item getFocus() {
		return focused < 0 ? null : getItem(focused);
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		focused = lastFocusedIndex;
	}

	public void setDrawFocusedItem(boolean drawFocusedItem) {
		this.drawFocusedItem = drawFocusedItem;
	}

	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker.getBounds().contains(hitX, hitY);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** Draws every item, the focused one last so that it stands on top. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < items.length; i++) {
			if (i != focused) {
				drawItem(canvas, mapView, getItem(i));
			}
		}
		if (focused >= 0 && drawFocusedItem) {
			drawItem(canvas, mapView, getItem(focused));
		}
	}

	private void drawItem(Canvas canvas, MapView mapView, Item item) {
		Drawable marker = item.getMarker(0) == null ? defaultMarker : item.getMarker(0);
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(p.x, p.y);
		marker.draw(canvas);
		canvas.restore();
	}
}
