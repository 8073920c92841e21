/*
 * Keeps featured messages, one row per gmid in practice, because saveGmsg deletes any rows with
 * that gmid before inserting. Reads return null or 0 on failure.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.msg.GMsgBest;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 精选消息 (gmsg_best 表), 每个 gmid 一条
 */
public class MsgBestDao {

	public static GMsgBest getGMsgBest(DbManager db, String gmid) {
		try {
			return db.selector(GMsgBest.class).where("gmid", "=", gmid).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	public static long getGMsgBestCount(DbManager db, String gmid) {
		try {
			// Because saveGmsg replaces rows, this count is normally 0 or 1.
			return db.selector(GMsgBest.class).where("gmid", "=", gmid).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/** 保存, 同一个 gmid 的旧记录被替换 */
	public static void saveGmsg(DbManager db, GMsgBest msg) {
		try {
			db.delete(GMsgBest.class, WhereBuilder.b("gmid", "=", msg.getGmid()));
			msg.setDbId(0);
			db.save(msg);
		} catch (DbException e) {
		}
	}

	public static void delGMsgBest(DbManager db, String gmid) {
		try {
			db.delete(GMsgBest.class, WhereBuilder.b("gmid", "=", gmid));
		} catch (DbException e) {
		}
	}

	/** 一个群的精选消息, 按时间先后 */
	public static List<GMsgBest> getGMsgBests(DbManager db, String gno) {
		try {
			// Ordered by lts ascending, so the earliest featured message comes first; returns
			// null, not an empty list, on error.
			return db.selector(GMsgBest.class).where("gno", "=", gno).orderBy("lts").findAll();
		} catch (DbException e) {
			return null;
		}
	}
}
