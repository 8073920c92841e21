/*
 * Reports whether external storage is mounted and how much free space it has.
 */
package com.dalvadex.popular.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储的状态
 */
public class DiskUtils {

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 外部存储的剩余空间 (MB) */
	public static long getSDFreeMBSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division floors the result, e.g. 1.5 MB free reports 1.
		return sf.getAvailableBytes() / (1024 * 1024);
	}
}
