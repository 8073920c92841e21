/*
 * Keeps the logged-in user's profile as a single row. It can read the first row, replace all rows
 * with one, or clear the table.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.login.LoginUser;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 登录用户的资料 (login_user 表, 只存一行)
 */
public class UserProfileDao {

	public static LoginUser getLoginUserInfo(DbManager db) {
		try {
			return db.findFirst(LoginUser.class);
		} catch (DbException e) {
			return null;
		}
	}

	/** 保存 (替换) 登录用户的资料 */
	public static void saveLoginUserInfo(DbManager db, LoginUser user) {
		try {
			// Deleting before the save keeps the table at one row. If the save then fails, the
			// table is left empty.
			db.delete(LoginUser.class);
			db.save(user);
		} catch (DbException e) {
		}
	}

	public static void delete(DbManager db) {
		try {
			db.delete(LoginUser.class);
		} catch (DbException e) {
		}
	}
}
