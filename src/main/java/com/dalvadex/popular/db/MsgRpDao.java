/*
 * Reads and writes the comment rows of one shared item through the DbManager passed in. Each
 * method catches DbException itself, so a failure shows up as an empty list, false, or no effect,
 * never as an error.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.msg.TsRp;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程分享的评论/回复 (ts_rp 表, 主键 cid)
 */
public class MsgRpDao {

	/** 一条分享 (mid) 的评论, 先发的在前 */
	public static List<TsRp> getTsRpsByGmid(DbManager db, String mid) {
		List<TsRp> list = null;
		try {
			// Ordering by lts ascending puts the oldest reply first. A null result from findAll
			// becomes an empty list below.
			list = db.selector(TsRp.class).where("mid", "=", mid).orderBy("lts").findAll();
		} catch (DbException e) {
		}
		return list == null ? new ArrayList<TsRp>() : list;
	}

	public static boolean isExitsRp(DbManager db, TsRp rp) {
		try {
			// A null cid returns false before any query runs, so a reply that was never saved
			// counts as absent.
			return rp.getCid() != null && db.findById(TsRp.class, rp.getCid()) != null;
		} catch (DbException e) {
			return false;
		}
	}

	public static void delRp(DbManager db, TsRp rp) {
		try {
			db.deleteById(TsRp.class, rp.getCid());
		} catch (DbException e) {
		}
	}

	public static void saveRp(DbManager db, TsRp rp) {
		try {
			db.saveOrUpdate(rp);
		} catch (DbException e) {
		}
	}
}
