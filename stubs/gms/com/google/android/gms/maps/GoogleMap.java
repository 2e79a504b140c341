/* Stand-in for Google Maps' GoogleMap (a renderer, not served on the registries here): it takes
 * the calls of the race screens and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void clear() {
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void addMarker(MarkerOptions options) {
	}
}
