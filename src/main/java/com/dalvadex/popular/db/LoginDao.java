/*
 * Holds at most one saved login: save deletes all rows before inserting, and each reader takes the
 * first row. Getters return null when nothing is stored or the read fails.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.login.LoginResponse;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 登录信息 (login 表, 只存一行)
 */
public class LoginDao {

	public static LoginResponse getLoginInfo(DbManager db) {
		try {
			return db.findFirst(LoginResponse.class);
		} catch (DbException e) {
			return null;
		}
	}

	/** 保存登录回复, 替换之前的登录 */
	public static void save(DbManager db, LoginResponse login) {
		try {
			db.delete(LoginResponse.class);
			db.save(login);
		} catch (DbException e) {
		}
	}

	public static void delete(DbManager db) {
		try {
			db.delete(LoginResponse.class);
		} catch (DbException e) {
		}
	}

	/** 已登录: 有令牌且不是游客 */
	public static boolean isLogin(DbManager db) {
		LoginResponse login = getLoginInfo(db);
		// A token of type "anony" counts as logged out, as does a null or empty access token; a
		// guest login that has a token still returns false.
		return login != null && login.getAccess_token() != null && login.getAccess_token().length() > 0
				&& !"anony".equals(login.getToken_type());
	}

	public static String getToken(DbManager db) {
		LoginResponse login = getLoginInfo(db);
		return login == null ? null : login.getAccess_token();
	}

	public static String getOpenId(DbManager db) {
		LoginResponse login = getLoginInfo(db);
		return login == null ? null : login.getOpen_id();
	}
}
