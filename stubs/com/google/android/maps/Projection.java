// Stand-in for the Google Maps v1 library (com.google.android.maps), which is not served: Web Mercator
// at the map's zoom level (256 pixels for the world at level 0), the map's centre in its middle.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private static final double MAX_LAT = 85.05112878;
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = 256.0 * (1 << mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		out.x = (int) Math.round((x(in) - x(center)) * world) + mapView.getWidth() / 2;
		out.y = (int) Math.round((y(in) - y(center)) * world) + mapView.getHeight() / 2;
		return out;
	}

	/** Longitude as a share of the world's width, 0 at 180 degrees west. */
	private static double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360;
	}

	/** Latitude as a share of the world's height, 0 at the top. */
	private static double y(GeoPoint p) {
		double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getLatitudeE6() / 1E6)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}
}
