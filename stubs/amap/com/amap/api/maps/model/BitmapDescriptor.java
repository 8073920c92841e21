// Stand-in for the Amap maps SDK's BitmapDescriptor: keeps the view or drawable the icon was made from.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {
	public final View view;
	public final int resourceId;

	BitmapDescriptor(View view, int resourceId) {
		this.view = view;
		this.resourceId = resourceId;
	}
}
