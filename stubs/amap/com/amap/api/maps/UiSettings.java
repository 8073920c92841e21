// Stand-in for the Amap maps SDK's UiSettings (switches kept, nothing drawn).
package com.amap.api.maps;

public final class UiSettings {
	boolean myLocationButton = true, scaleControls, zoomControls = true;

	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
	public void setScaleControlsEnabled(boolean enabled) { scaleControls = enabled; }
	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
}
