/*
 * Process-wide singleton and setup point. onCreate stores the instance for the static getters,
 * then opens the local database, a private preferences cache, the image loader and the WeChat and
 * QQ clients, and finally starts two background services. These fields are usable only after
 * onCreate has run. Other code reads the public fields directly, while loginOut works without the
 * instance by reopening the database from the static daoConfig.
 */
package com.dalvadex.popular.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.sdk.android.oss.OSS;
import com.dalvadex.popular.R;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.service.GroupMsgBootService;
import com.dalvadex.popular.service.SecurityContextService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.xutils.DbManager;
import org.xutils.x;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用: 数据库、缓存、网络状态、OSS/微信/QQ 客户端
 */
public class MyApp extends Application {

	/**
	 * Static so loginOut can open the same database without an instance; null until onCreate runs.
	 */
	public static DbManager.DaoConfig daoConfig;

	private static MyApp instance;

	public DbManager db;

	/** OSS 客户端, 由 SecurityContextService 创建 */
	public OSS oss;

	/** 微信 */
	public IWXAPI api;

	/** QQ */
	public Tencent mTencent;

	/** 最近一次分享的消息和分享方式, 分享回调里记日志用 */
	public String shareMid;
	public String shareTp;

	private SharedPreferences cache;

	/** 登记的页面 (群聊、好友资料) */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other setup step, so the static getters return this object from then on.
		instance = this;
		x.Ext.init(this);
		daoConfig = new DbManager.DaoConfig().setDbName("popular.db").setDbVersion(1).setAllowTransaction(true);
		db = x.getDb(daoConfig);
		cache = getSharedPreferences("popular_cache", Context.MODE_PRIVATE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
		api.registerApp(getString(R.string.wx_app_id));
		mTencent = Tencent.createInstance(getString(R.string.qq_app_id), this);
		// OSS 客户端和极光推送
		startService(new Intent(this, SecurityContextService.class));
		// 定时拉取各群的消息 (开机时由 GroupMsgLocalReceiver 再启动)
		startService(new Intent(this, GroupMsgBootService.class));
	}

	public static Context getContext() {
		return instance;
	}

	public static MyApp getInstance() {
		return instance;
	}

	public String getCacheString(String key) {
		// Returns null for a key that was never saved.
		return cache.getString(key, null);
	}

	public void saveCache(String key, String value) {
		// apply writes to disk asynchronously, but a following getCacheString still sees the new
		// value because preferences are read from memory.
		cache.edit().putString(key, value).apply();
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 退出登录: 清除保存的登录信息和用户资料 */
	public static void loginOut() {
		DbManager db = x.getDb(daoConfig);
		LoginDao.delete(db);
		UserProfileDao.delete(db);
	}

	/** 登记打开的页面, 同时去掉已关闭的 */
	public void register(Activity activity) {
		// Prunes entries whose page was garbage-collected or is finishing before adding, so closed
		// pages do not pile up; weak references mean the list never keeps a page alive.
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next().get();
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
		// No duplicate check: registering the same page twice adds it twice.
		activities.add(new WeakReference<Activity>(activity));
	}

	public String getShareMid() {
		return shareMid;
	}

	public String getShareTp() {
		return shareTp;
	}

	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	public static boolean isWBClientAvailable(Context context) {
		return isInstalled(context, "com.sina.weibo");
	}

	/**
	 * Asks the package manager for the package; NameNotFoundException means not installed, so
	 * isQQClientAvailable is true only when that package name is found.
	 */
	private static boolean isInstalled(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
