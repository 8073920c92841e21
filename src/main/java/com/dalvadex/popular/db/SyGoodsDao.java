/*
 * Local product search. Each public query builds a WHERE condition, and the shared find adds an
 * optional category filter on the tag column and runs it. Finding nothing or hitting a DbException
 * gives an empty list.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地商品 (sy_goods 表). cata 为商品分类名 (商品标签), 空时不按分类过滤
 */
public class SyGoodsDao {

	public static void saveSyGood(DbManager db, SyGoods goods) {
		try {
			db.saveOrUpdate(goods);
		} catch (DbException e) {
		}
	}

	/** 某个群的商品 */
	public static List<SyGoods> getGoodsByGno(DbManager db, String gno, String cata) {
		try {
			return find(db, WhereBuilder.b("gno", "=", gno), cata);
		} catch (DbException e) {
			return new ArrayList<SyGoods>();
		}
	}

	/** 描述或关键字含 keyWord 的商品 */
	public static List<SyGoods> getGoodsByKeyWord(DbManager db, String keyWord, String cata) {
		try {
			// Matches keyWord anywhere in either con or keyWord; for example, "tea" finds a
			// product whose con is "green tea".
			return find(db, likeCon(keyWord).or("keyWord", "like", "%" + keyWord + "%"), cata);
		} catch (DbException e) {
			return new ArrayList<SyGoods>();
		}
	}

	/** 描述含 str 的商品 (不分群) */
	public static List<SyGoods> getSyGoodsByChar(DbManager db, String str) {
		try {
			return find(db, likeCon(str), null);
		} catch (DbException e) {
			return new ArrayList<SyGoods>();
		}
	}

	private static WhereBuilder likeCon(String str) {
		return WhereBuilder.b("con", "like", "%" + str + "%");
	}

	private static List<SyGoods> find(DbManager db, WhereBuilder cond, String cata) throws DbException {
		// Wrapping cond in a fresh builder puts it in parentheses, so the tag filter below applies
		// to both branches of the OR built by getGoodsByKeyWord.
		WhereBuilder where = WhereBuilder.b().and(cond);
		// The quotes make the match whole-value: cata 美食 matches "美食" inside [{"tag":"美食"}] but
		// not "美食街". A null or empty cata skips the filter.
		if (!StringUtils.isEmpty(cata)) {
			// tag 列存的是标签列表的 JSON, 如 [{"tag":"美食"}]
			where.and("tag", "like", "%\"" + cata + "\"%");
		}
		List<SyGoods> list = db.selector(SyGoods.class).where(where).findAll();
		return list == null ? new ArrayList<SyGoods>() : list;
	}
}
