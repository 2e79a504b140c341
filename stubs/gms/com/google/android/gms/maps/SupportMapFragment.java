/* Stand-in for Google Maps' SupportMapFragment (a renderer, not served on the registries here):
 * a support-v4 Fragment that shows a plain grey area in place of the map. */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	/**
	 * Never null here; in Google Maps it is null until the map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
