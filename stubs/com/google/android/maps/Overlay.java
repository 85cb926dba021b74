// Stand-in for the Google Maps v1 library (com.google.android.maps), which is not served: something
// MapView draws over its background, in the order of its overlay list.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
