// Stand-in for the marker-clustering library (not served here). It does not cluster: as the map's
// camera listener it renders every item through its renderer, one marker each.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements
		GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {
	private final List<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;

	public ClusterManager(Context context, GoogleMap map) {
		renderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		renderer.render(items);
	}

	/** Leaves the click to the map, which then shows the marker's info window. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
