// Stand-in for the Google Maps v1 library (com.google.android.maps), which is not served: moves and
// zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept within 1 and the map's maximum, and returns it. */
	public int setZoom(int zoomLevel) {
		return mapView.setView(mapView.getMapCenter(), zoomLevel);
	}

	public void animateTo(GeoPoint point) {
		mapView.setView(point, mapView.getZoomLevel());
	}
}
