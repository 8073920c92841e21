// Stand-in for the Amap maps SDK's AMap (a renderer: nothing is drawn). It records the markers and
// camera moves so tests can read them, reports "map loaded" once a listener is set, and activates the
// LocationSource when my-location is enabled (the fix is kept as getMyLocation()).
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private final List<Marker> markers = new ArrayList<>();
	private final List<CameraUpdate> cameraMoves = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public void clear() { markers.clear(); }

	public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

	public void moveCamera(CameraUpdate update) { cameraMoves.add(update); }

	public List<CameraUpdate> getCameraMoves() { return new ArrayList<>(cameraMoves); }

	public UiSettings getUiSettings() { return uiSettings; }

	public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }

	public void setLocationSource(LocationSource source) { locationSource = source; }

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) return;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public Location getMyLocation() { return myLocation; }

	public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

	public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }

	public void setOnMapLoadedListener(final OnMapLoadedListener l) {
		if (l == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onMapLoaded();
			}
		});
	}

	/** A tap on a marker, as the renderer would report it. */
	public boolean clickMarker(Marker m) {
		return markerClickListener != null && markerClickListener.onMarkerClick(m);
	}

	/** A tap on the map off the markers. */
	public void clickMap(LatLng at) {
		if (mapClickListener != null) mapClickListener.onMapClick(at);
	}
}
