/*
 * Persists followed groups keyed by gno. Going inactive does not delete a row: updateInactiveGroup
 * only sets st to "N", findSyGp filters those rows out, and updateActiveGroup brings a group back
 * by saving it with st "Y". Single-column changes go through the private update helper, which
 * matches on gno and changes nothing if no row exists. Database errors are swallowed.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.group.SyLR;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 关注的群 (sy_group 表). st "N" 为已不活跃 (从关注列表删除) 的群
 */
public class GpDao {

	public static boolean isExistGp(DbManager db, String gno) {
		return getSyGp(db, gno) != null;
	}

	public static SyLR getSyGp(DbManager db, String gno) {
		if (gno == null) {
			return null;
		}
		try {
			return db.findById(SyLR.class, gno);
		} catch (DbException e) {
			return null;
		}
	}

	public static void saveSyGp(DbManager db, SyLR gp) {
		try {
			db.saveOrUpdate(gp);
		} catch (DbException e) {
		}
	}

	/** 关注列表: 活跃的群, 自己的直播群在前, 然后置顶的, 其余按最后消息时间新到旧 */
	public static List<SyLR> findSyGp(DbManager db) {
		List<SyLR> list = new ArrayList<SyLR>();
		try {
			// Rows whose st is null count as active too; the resulting list is then sorted by
			// SyLR's own ordering, not by the query.
			List<SyLR> all = db.selector(SyLR.class).where("st", "=", null).or("st", "<>", "N").findAll();
			if (all != null) {
				list.addAll(all);
			}
		} catch (DbException e) {
		}
		Collections.sort(list);
		return list;
	}

	/** 我的群: 活跃的群和直播间, 不含隐藏的 tp 99 */
	public static List<SyLR> findMyGroupInLR(DbManager db) {
		List<SyLR> list = new ArrayList<SyLR>();
		for (SyLR gp : findSyGp(db)) {
			// The filter runs in Java over the already sorted list, so the result keeps findSyGp's
			// order with type "99" removed.
			if (!"99".equals(gp.getTp())) {
				list.add(gp);
			}
		}
		return list;
	}

	public static void deleteGroup(DbManager db, String gno) {
		try {
			db.deleteById(SyLR.class, gno);
		} catch (DbException e) {
		}
	}

	/**
	 * Each KeyValue names one column and its new value; with no matching gno the update changes
	 * nothing.
	 */
	private static void update(DbManager db, String gno, KeyValue... values) {
		try {
			db.update(SyLR.class, WhereBuilder.b("gno", "=", gno), values);
		} catch (DbException e) {
		}
	}

	public static void updateTop(DbManager db, String gno, String isTop) {
		update(db, gno, new KeyValue("isTop", isTop));
	}

	/** 移出关注列表 (保留记录) */
	public static void updateInactiveGroup(DbManager db, String gno) {
		update(db, gno, new KeyValue("st", "N"));
	}

	/** 保存群的最新消息信息并设为活跃 */
	public static void updateActiveGroup(DbManager db, SyLR gp) {
		// Setting st before the save writes the whole object, including any fields the caller
		// changed, together with the active flag.
		gp.setSt("Y");
		saveSyGp(db, gp);
	}

	public static void updateReadCountGroup(DbManager db, String gno) {
		update(db, gno, new KeyValue("unRead", 0));
	}

	/** 本群已付费 (免付费) */
	public static void updatePayment(DbManager db, String gno) {
		update(db, gno, new KeyValue("ep", "Y"));
	}

	public static void updateChooseTips(DbManager db, String gno, String isPassYx, String yxTips) {
		update(db, gno, new KeyValue("isPassYx", isPassYx), new KeyValue("yxTips", yxTips));
	}

	public static void updatePaymentTips(DbManager db, String gno, String eTips, String tips, String tipsUrl) {
		update(db, gno, new KeyValue("eTips", eTips), new KeyValue("tips", tips), new KeyValue("tipsUrl", tipsUrl));
	}

	public static void updateGpBg(DbManager db, String gno, String bg) {
		update(db, gno, new KeyValue("bg", bg));
	}

	public static void updateGpNm(DbManager db, String gno, String nm) {
		update(db, gno, new KeyValue("nm", nm));
	}

	public static void updateServiceProId(DbManager db, String gno, String serviceProId, String serviceProDate) {
		update(db, gno, new KeyValue("serviceProId", serviceProId), new KeyValue("serviceProDate", serviceProDate));
	}
}
