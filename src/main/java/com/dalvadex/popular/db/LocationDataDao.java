/*
 * Keeps only the last saved location: save clears the table before inserting, and
 * getLatestLocation returns the row with the largest lts, or null.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.location.LocationData;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 定位记录 (location 表)
 */
public class LocationDataDao {

	/** 最新的定位, 没有时为 null */
	public static LocationData getLatestLocation(DbManager db) {
		try {
			return db.selector(LocationData.class).orderBy("lts", true).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/** 保存一次定位, 只留最新一条 */
	public static void save(DbManager db, LocationData data) {
		try {
			// If the insert fails after this delete, no location remains.
			db.delete(LocationData.class);
			db.save(data);
		} catch (DbException e) {
		}
	}
}
