/*
 * Small key-value store over sy_config, keyed by AppConfig.confKey. A failed read looks like a
 * missing value, and a failed write is dropped.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.AppConfig;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 键值配置 (sy_config 表)
 */
public class SyConfigDao {

	/** 配置值, 没有时为 null */
	public static String getData(DbManager db, String key) {
		try {
			AppConfig conf = db.findById(AppConfig.class, key);
			return conf == null ? null : conf.getConfVal();
		} catch (DbException e) {
			return null;
		}
	}

	public static void save(DbManager db, AppConfig conf) {
		try {
			// saveOrUpdate uses confKey as the row key, so saving an existing key overwrites its
			// value.
			db.saveOrUpdate(conf);
		} catch (DbException e) {
		}
	}

	public static void delete(DbManager db, String key) {
		try {
			db.deleteById(AppConfig.class, key);
		} catch (DbException e) {
		}
	}
}
