// Stand-in for the marker-clustering library (not served here): puts one marker on the map per
// item, giving subclasses their say before and after each marker is added.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
	private final GoogleMap map;
	private final List<Marker> rendered = new ArrayList<Marker>();

	public DefaultClusterRenderer(Context context, GoogleMap map,
			ClusterManager<T> clusterManager) {
		this.map = map;
	}

	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
	}

	protected void onClusterItemRendered(T clusterItem, Marker marker) {
	}

	/** Replaces the markers of the previous rendering with one marker per item. */
	public void render(List<T> items) {
		for (Marker marker : rendered) {
			marker.remove();
		}
		rendered.clear();
		for (T item : items) {
			MarkerOptions options = new MarkerOptions().position(item.getPosition());
			onBeforeClusterItemRendered(item, options);
			Marker marker = map.addMarker(options);
			rendered.add(marker);
			onClusterItemRendered(item, marker);
		}
	}
}
