// Stand-in for the Amap maps SDK's LatLngBounds and its Builder (empty builder: null corners).
package com.amap.api.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {
		private LatLng sw, ne;

		public Builder include(LatLng p) {
			if (sw == null) {
				sw = ne = p;
			} else {
				sw = new LatLng(Math.min(sw.latitude, p.latitude), Math.min(sw.longitude, p.longitude));
				ne = new LatLng(Math.max(ne.latitude, p.latitude), Math.max(ne.longitude, p.longitude));
			}
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(sw, ne);
		}
	}
}
