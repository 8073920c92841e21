/*
 * Looks up and saves cached live rooms by gno; a null gno or a database error reads as null, and a
 * failed save is silently dropped.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.liveroom.LRoom;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 本地缓存的直播间 (lroom 表)
 */
public class LRoomDao {

	public static LRoom getLRoom(DbManager db, String gno) {
		if (gno == null) {
			return null;
		}
		try {
			return db.findById(LRoom.class, gno);
		} catch (DbException e) {
			return null;
		}
	}

	public static void saveLRoom(DbManager db, LRoom room) {
		try {
			db.saveOrUpdate(room);
		} catch (DbException e) {
		}
	}
}
