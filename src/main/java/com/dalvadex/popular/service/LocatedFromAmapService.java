/*
 * Takes a single location fix. Each start command starts the AMap client, and the first callback,
 * successful or not, stops the service. Stopping runs onDestroy, which stops and releases the
 * client. A successful fix is stored as latitude, longitude, city and timestamp in the local
 * database.
 */
package com.dalvadex.popular.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.model.location.LocationData;

import org.xutils.x;

/**
 * 高德定位: 启动时定位一次, 结果存入 LocationDataDao (最新位置)
 */
public class LocatedFromAmapService extends Service implements AMapLocationListener {

	private AMapLocationClient client;

	/** 是否已有定位权限 */
	public static boolean checkLocationPermission(Context context) {
		// Either the precise or the approximate location permission counts as granted.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The client is built and configured once per service instance; later start commands reuse
		// it and just start it again.
		if (client == null) {
			client = new AMapLocationClient(getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			client.setLocationOption(option);
			client.setLocationListener(this);
		}
		client.startLocation();
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// On a null or failed result nothing is saved, but the service still stops.
		if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
			stopSelf();
			return;
		}
		LocationData data = new LocationData();
		data.setLat(location.getLatitude());
		data.setLng(location.getLongitude());
		data.setCity(location.getCity());
		// Falls back to the device clock when the fix carries no positive time.
		data.setLts(location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
		LocationDataDao.save(x.getDb(MyApp.daoConfig), data);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		// Set to null after release so that nothing refers to the destroyed client.
		if (client != null) {
			client.stopLocation();
			client.onDestroy();
			client = null;
		}
		super.onDestroy();
	}
}
