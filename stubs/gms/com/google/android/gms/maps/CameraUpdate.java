/* Stand-in for Google Maps' CameraUpdate (a renderer, not served on the registries here):
 * the stand-in map draws nothing, so a camera move carries nothing. */
package com.google.android.gms.maps;

public class CameraUpdate {
}
