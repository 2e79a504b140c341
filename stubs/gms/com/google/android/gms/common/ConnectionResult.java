/* Stand-in for Google Play services' ConnectionResult (not served on the registries here):
 * only the constant that the race screens read. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
