/*
 * Keeps the local copy of received friend invites: a count of pending rows, a full listing,
 * removal by sender, and a full replace from a server list.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.phonecontacts.NewInvite;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 收到的好友邀请 (st R 待处理)
 */
public class NewInviteDAO {

	/** 待处理的邀请数 */
	public static long getNewInviteCount(DbManager db) {
		try {
			// Only rows whose st is "R" are counted, and a failed query reports 0.
			return db.selector(NewInvite.class).where("st", "=", "R").count();
		} catch (DbException e) {
			return 0;
		}
	}

	public static List<NewInvite> getNewInviteList(DbManager db) {
		try {
			// Unlike the count, this returns every row whatever its st. It returns null rather
			// than an empty list on failure.
			return db.selector(NewInvite.class).findAll();
		} catch (DbException e) {
			return null;
		}
	}

	/** 删除这个人发来的邀请 */
	public static void delNewInvite(DbManager db, String oid) {
		try {
			db.delete(NewInvite.class, WhereBuilder.b("oid", "=", oid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 用服务器的邀请列表替换本地的 */
	public static void saveNewInvites(DbManager db, List<NewInvite> list) {
		try {
			// The table is cleared first, so a null list leaves it empty. An exception partway
			// leaves only the rows saved before it.
			db.delete(NewInvite.class);
			if (list != null) {
				for (NewInvite n : list) {
					db.saveOrUpdate(n);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
