// Stand-in for the Amap maps SDK's Marker (one marker added to an AMap).
package com.amap.api.maps.model;

public final class Marker {
	private final LatLng position;
	private BitmapDescriptor icon;
	private Object object;
	private boolean onTop;

	/**
	 * The draggable flag from the options is not carried over in this stub; the real Marker keeps
	 * it.
	 */
	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
		this.icon = options.getIcon();
	}

	public LatLng getPosition() { return position; }
	public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
	public BitmapDescriptor getIcon() { return icon; }
	public void setObject(Object object) { this.object = object; }
	public Object getObject() { return object; }
	public void setToTop() { onTop = true; }
	public boolean isOnTop() { return onTop; }
}
