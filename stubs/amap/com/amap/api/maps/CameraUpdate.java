// Stand-in for the Amap maps SDK's CameraUpdate: one recorded camera move (a target, a zoom or bounds).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	public final LatLng target;
	public final Float zoom;
	public final LatLngBounds bounds;
	public final int padding;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
