// Stand-in for the Amap maps SDK's MyLocationStyle (values kept, not drawn).
package com.amap.api.maps.model;

public class MyLocationStyle {
	private int strokeColor, radiusFillColor;
	private float strokeWidth;

	public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }
	public MyLocationStyle radiusFillColor(int color) { radiusFillColor = color; return this; }
	public MyLocationStyle strokeWidth(float width) { strokeWidth = width; return this; }
}
