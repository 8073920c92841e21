/*
 * Tracks timed sessions per group and day. save inserts a new row, and findCurrent picks the
 * newest open row (eTime 0) for a date and gno. updateEndTime then writes only eTime back to that
 * row, closing it.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.logging.LogLiving;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 群主在直播间的时长记录 (log_living 表)
 */
public class LogLivingDao {

	public static void save(DbManager db, LogLiving log) {
		try {
			db.save(log);
		} catch (DbException e) {
		}
	}

	/** 这一天这个群最近一条还没结束 (eTime 为 0) 的记录 */
	public static LogLiving findCurrent(DbManager db, Long lvDate, String gno) {
		try {
			return db.selector(LogLiving.class).where("lvDate", "=", lvDate).and("gno", "=", gno)
					.and("eTime", "=", 0L).orderBy("id", true).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	public static void updateEndTime(DbManager db, LogLiving log) {
		try {
			db.update(log, "eTime");
		} catch (DbException e) {
		}
	}
}
