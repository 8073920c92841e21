/*
 * Stores at most one draft per group, keyed by gno. save replaces the group's previous draft,
 * getDraft returns its text or null, and deleteDraft removes it; a null gno is ignored.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.msg.DraftMsg;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 群聊草稿, 每个群一条
 */
public class DraftMsgDao {

	/** 草稿内容, 没有时为 null */
	public static String getDraft(DbManager db, String gno) {
		try {
			DraftMsg d = gno == null ? null : db.findById(DraftMsg.class, gno);
			return d == null ? null : d.getTxt();
		} catch (DbException e) {
			return null;
		}
	}

	public static void save(DbManager db, DraftMsg draft) {
		try {
			db.saveOrUpdate(draft);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void deleteDraft(DbManager db, String gno) {
		try {
			if (gno != null) {
				db.deleteById(DraftMsg.class, gno);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
