/*
 * Reads and writes rows keyed by a string, each holding a timestamp string. Database errors are
 * swallowed, so reads fall back to "0" and writes or deletes silently do nothing.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.TimeStamp;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 按键保存的时间戳 (time_stamp 表)
 */
public class AppDao {

	/**
	 * 取时间戳. 从没保存过的键返回 "0": WelcomeAct 的游客首次进入判断 "0", 各页面的拉取直接
	 * Long.parseLong 或把 "0" 当作没有值; GroupMsgReceiveService 把 "0" 也当作没有值 (不算不活跃的群).
	 */
	public static String getTimeStamp(DbManager db, String key) {
		try {
			TimeStamp ts = db.findById(TimeStamp.class, key);
			// A stored row whose value is null also reads as "0".
			if (ts != null && ts.getLts() != null) {
				return ts.getLts();
			}
		} catch (DbException e) {
		}
		return "0";
	}

	public static void saveTimeStamp(DbManager db, TimeStamp ts) {
		try {
			db.saveOrUpdate(ts);
		} catch (DbException e) {
		}
	}

	public static void delTimeStamp(DbManager db, String key) {
		try {
			db.deleteById(TimeStamp.class, key);
		} catch (DbException e) {
		}
	}
}
