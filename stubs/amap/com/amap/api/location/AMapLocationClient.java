// Stand-in for the Amap location SDK's AMapLocationClient (a device: no GPS here).
// startLocation delivers one fix, on the main looper, to the listener. The fix comes from the system
// property "amap.location" = "lat,lng,city" (tests may set it); default: Tian'anmen, Beijing.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	public static final String PROPERTY = "amap.location";
	public static final String DEFAULT_LOCATION = "39.908692,116.397477,北京市";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option;
	private boolean started;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

	public void setLocationOption(AMapLocationClientOption option) { this.option = option; }

	public void startLocation() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					started = false;
					listener.onLocationChanged(getLastKnownLocation());
				}
			}
		});
	}

	public void stopLocation() { started = false; }

	public boolean isStarted() { return started; }

	public void onDestroy() {
		started = false;
		listener = null;
	}

	/** The fix the setting names. */
	public AMapLocation getLastKnownLocation() {
		String[] v = System.getProperty(PROPERTY, DEFAULT_LOCATION).split(",", 3);
		AMapLocation loc = new AMapLocation("lbs");
		loc.setLatitude(Double.parseDouble(v[0].trim()));
		loc.setLongitude(Double.parseDouble(v[1].trim()));
		loc.setCity(v.length > 2 ? v[2].trim() : "");
		loc.setTime(System.currentTimeMillis());
		return loc;
	}
}
