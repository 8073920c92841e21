// Stand-in for the Amap maps SDK's BitmapDescriptorFactory.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(view, 0);
	}

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(null, resId);
	}
}
