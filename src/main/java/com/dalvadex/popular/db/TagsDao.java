/*
 * Local mirror of the tag list: clear all, insert one at a time, then read all or search by name
 * substring. Both reads return an empty list rather than null.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.tags.TagModel;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签 (sy_tags 表): 服务器标签列表的本地副本
 */
public class TagsDao {

	public static void delAllData(DbManager db) {
		try {
			db.delete(TagModel.class);
		} catch (DbException e) {
		}
	}

	public static void saveData(DbManager db, TagModel tag) {
		try {
			// save only inserts, unlike the saveOrUpdate used by the other DAOs, so a refresh is
			// delAllData followed by saveData for each tag. A failed insert is dropped without
			// notice.
			db.save(tag);
		} catch (DbException e) {
		}
	}

	/** 名字包含 query 的标签 */
	public static List<TagModel> searchByChar(DbManager db, String query) {
		try {
			// query goes between % wildcards, so "a" matches any tag name containing a.
			List<TagModel> list = db.selector(TagModel.class).where("tagNm", "like", "%" + query + "%").findAll();
			return list != null ? list : new ArrayList<TagModel>();
		} catch (DbException e) {
			return new ArrayList<TagModel>();
		}
	}

	public static List<TagModel> getAllData(DbManager db) {
		try {
			List<TagModel> list = db.findAll(TagModel.class);
			return list != null ? list : new ArrayList<TagModel>();
		} catch (DbException e) {
			return new ArrayList<TagModel>();
		}
	}
}
