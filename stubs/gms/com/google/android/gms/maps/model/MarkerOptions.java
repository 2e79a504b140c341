/* Stand-in for Google Maps' MarkerOptions (a renderer, not served on the registries here). */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
