/* Stand-in for Google Maps' MarkerOptions (a renderer, not served on the registries here):
 * the stand-in map draws no marker, so the options carry nothing. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	public MarkerOptions position(LatLng position) {
		return this;
	}
}
