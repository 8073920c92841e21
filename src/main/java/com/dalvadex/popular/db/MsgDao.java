/*
 * Serves each query on the group message table through three private helpers. find orders by lts
 * then id in the same direction and returns an empty list rather than null; delete and update
 * swallow errors. Confirmed messages are replaced by gmid and pending ones by tmpid among rows
 * with a null gmid. A pending message and its confirmed copy can therefore coexist until the
 * pending one is deleted. Several reads treat lts 0 as no time limit.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.msg.GMsg;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息 (gmsg 表). 服务器确认的消息有 gmid; 发送中/发送失败的临时消息只有 tmpid (gmid 为空).
 * lts 为消息时间 (毫秒).
 */
public class MsgDao {

	private static final int PAGE_SIZE = 20;

	/** 保存服务器的消息, 同 gmid 的旧记录被替换 */
	public static void saveGmsg(DbManager db, GMsg msg) {
		try {
			// A null gmid skips the delete, so such messages are only appended.
			if (msg.getGmid() != null) {
				db.delete(GMsg.class, WhereBuilder.b("gmid", "=", msg.getGmid()));
			}
			// dbId is reset, and saveBindingId writes the generated key back into the object, so
			// the caller's msg ends up holding its new row id.
			msg.setDbId(0);
			db.saveBindingId(msg);
		} catch (DbException e) {
		}
	}

	/** 保存 (替换) 同 tmpid 的临时消息 */
	public static void saveTempGmsg(DbManager db, GMsg msg) {
		delTempMsg(db, msg.getTmpid());
		try {
			msg.setDbId(0);
			db.saveBindingId(msg);
		} catch (DbException e) {
		}
	}

	public static void delTempMsg(DbManager db, String tmpid) {
		// Only rows still without a gmid are removed, so a confirmed message sharing this tmpid is
		// kept.
		delete(db, WhereBuilder.b("tmpid", "=", tmpid).and("gmid", "=", null));
	}

	/** 群里某类型未提交的临时消息, 按时间先后 */
	public static List<GMsg> getUnCommitMsgs(DbManager db, String gno, String tp) {
		return find(db, WhereBuilder.b("gno", "=", gno).and("tp", "=", tp).and("gmid", "=", null), false, 0, 0);
	}

	/** 某类型、某 tmpid 的未提交消息 (注意参数顺序: 类型在前) */
	public static List<GMsg> getUnCommitMsgsWithTempId(DbManager db, String tp, String tmpid) {
		return find(db, WhereBuilder.b("tp", "=", tp).and("tmpid", "=", tmpid).and("gmid", "=", null), false, 0, 0);
	}

	/** lts 为 0 时不限时间, 否则只要 lts 不晚于它的 */
	private static WhereBuilder byGnoBefore(String gno, long lts) {
		WhereBuilder wb = WhereBuilder.b("gno", "=", gno);
		// Example: lts 5000 adds lts <= 5000, while lts 0 adds nothing and covers the whole group.
		if (lts != 0) {
			wb.and("lts", "<=", lts);
		}
		return wb;
	}

	/** 群的消息数 (lts 为 0 时全部, 否则 lts 不晚于它的) */
	public static int getGMsgCnt(DbManager db, String gno, long lts) {
		try {
			return (int) db.selector(GMsg.class).where(byGnoBefore(gno, lts)).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/** 按时间排序 (desc 为新到旧) 取一页 */
	public static List<GMsg> getGMsgByPage(DbManager db, String gno, int offset, int limit, long lts, boolean desc) {
		return find(db, byGnoBefore(gno, lts), desc, offset, limit);
	}

	/** 最新的一页 (PAGE_SIZE 条) 从 offset 起 */
	public static List<GMsg> getLastestMsgByPage(DbManager db, String gno, long offset, boolean desc) {
		// Always queries newest first so offset and limit pick the newest 20 after skipping offset
		// rows; with desc false the page is then reversed into oldest-first. For example, offset
		// 20 gives messages 21 to 40 counted from the newest.
		List<GMsg> list = find(db, WhereBuilder.b("gno", "=", gno), true, (int) offset, PAGE_SIZE);
		if (!desc) {
			java.util.Collections.reverse(list);
		}
		return list;
	}

	/** 比 lts 新的消息 */
	public static List<GMsg> getLastestMsgByLt(DbManager db, String gno, long lts, boolean desc) {
		// Strictly newer than lts; limit 0 means no paging, so every matching row comes back.
		return find(db, WhereBuilder.b("gno", "=", gno).and("lts", ">", lts), desc, 0, 0);
	}

	/** 群里最新的一条 */
	public static GMsg getLastestMsg(DbManager db, String gno) {
		List<GMsg> list = find(db, WhereBuilder.b("gno", "=", gno), true, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 某人在群里最新的一条 (不含本地插入的虚拟消息) */
	public static GMsg getLastestMsgExceptVir(DbManager db, String gno, String oid) {
		WhereBuilder wb = WhereBuilder.b("gno", "=", gno).and("oid", "=", oid)
				.and(WhereBuilder.b("gmid", "=", null).or("gmid", "<>", "virtual_id"));
		List<GMsg> list = find(db, wb, true, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 群最新消息的时间, 没有消息时为 null */
	public static Long findLastestTimeStamp(DbManager db, String gno) {
		GMsg m = getLastestMsg(db, gno);
		return m == null ? null : m.getLts();
	}

	/** 同行者拓展 (S1000009) 置顶的消息 (rank 1) */
	public static GMsg isExistToTopMsg(DbManager db) {
		List<GMsg> list = find(db, WhereBuilder.b("gno", "=", "S1000009").and("rank", "=", 1), true, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public static void delAllMsgByGno(DbManager db, String gno) {
		delete(db, WhereBuilder.b("gno", "=", gno));
	}

	/** 删除某人在群里的全部消息 */
	public static void delAllSelfMsg(DbManager db, String gno, String oid) {
		delete(db, WhereBuilder.b("gno", "=", gno).and("oid", "=", oid));
	}

	/** 删除群里某类型不晚于 lts 的系统消息 */
	public static void delAllSysMsg(DbManager db, String gno, String tp, long lts) {
		delete(db, WhereBuilder.b("gno", "=", gno).and("tp", "=", tp).and("lts", "<=", lts));
	}

	/** 按 gmid 删除 (本地插入的虚拟消息 gmid 为 "virtual_id") */
	public static void delNewsMsg(DbManager db, String gmid) {
		delete(db, WhereBuilder.b("gmid", "=", gmid));
	}

	public static void delShareMsgByMid(DbManager db, String mid) {
		delete(db, WhereBuilder.b("mid", "=", mid));
	}

	/** 删除自己的一条行程分享 */
	public static void delMyTsMsg(DbManager db, GMsg msg) {
		if (msg.getGmid() != null) {
			delNewsMsg(db, msg.getGmid());
		} else {
			delTempMsg(db, msg.getTmpid());
		}
	}

	public static void setGMsgSt(DbManager db, String gmid, String st) {
		update(db, WhereBuilder.b("gmid", "=", gmid), new KeyValue("st", st));
	}

	/** 行程分享正文的展开状态 */
	public static void updateShowAllStateByMid(DbManager db, String gno, String mid, int state) {
		update(db, WhereBuilder.b("gno", "=", gno).and("mid", "=", mid), new KeyValue("showAllState", state));
	}

	/** 行程分享最后一条回复的时间 */
	public static void updateMsgLastRpLst(DbManager db, String mid, long rlts) {
		update(db, WhereBuilder.b("mid", "=", mid), new KeyValue("rlts", rlts));
	}

	/** 推荐分享消息的最大 rank (没有为 0) */
	public static int getMsgShareLiveMaxRank(DbManager db) {
		try {
			DbModel m = db.selector(GMsg.class).select("max(rank) as mr").findFirst();
			// An empty table gives a null max, read as 0; the max is taken over all rows,
			// including the pinned one in S1000009.
			return m == null || m.isEmpty("mr") ? 0 : m.getInt("mr");
		} catch (DbException e) {
			return 0;
		}
	}

	/** 推荐的分享消息 (rank 大的在前); 同行者拓展 (S1000009) 的 rank 1 是置顶, 不算 */
	public static List<GMsg> getMsgShareLiveByRank(DbManager db) {
		// Highest rank first; returns an empty list rather than null on no rows or on error.
		WhereBuilder wb = WhereBuilder.b("rank", ">", 0).and("gmid", "!=", null).and("gno", "<>", "S1000009");
		try {
			List<GMsg> list = db.selector(GMsg.class).where(wb).orderBy("rank", true).findAll();
			return list == null ? new ArrayList<GMsg>() : list;
		} catch (DbException e) {
			return new ArrayList<GMsg>();
		}
	}

	public static long findMsgShareLive(DbManager db, String gno, String gmid) {
		try {
			// Counts rows matching both gno and gmid, so 0 means that message is not yet stored in
			// that group.
			return db.selector(GMsg.class).where("gno", "=", gno).and("gmid", "=", gmid).count();
		} catch (DbException e) {
			return 0;
		}
	}

	public static void saveMsgShareLive(DbManager db, GMsg msg) {
		saveGmsg(db, msg);
	}

	private static List<GMsg> find(DbManager db, WhereBuilder wb, boolean desc, int offset, int limit) {
		List<GMsg> list = null;
		try {
			// Ordering by id after lts breaks ties between messages with the same time, so paging
			// stays stable.
			Selector<GMsg> s = db.selector(GMsg.class).where(wb).orderBy("lts", desc).orderBy("id", desc);
			// limit 0 means no LIMIT clause, and offset is then ignored as well.
			if (limit > 0) {
				s.limit(limit).offset(offset);
			}
			list = s.findAll();
		} catch (DbException e) {
		}
		return list == null ? new ArrayList<GMsg>() : list;
	}

	private static void delete(DbManager db, WhereBuilder wb) {
		try {
			db.delete(GMsg.class, wb);
		} catch (DbException e) {
		}
	}

	private static void update(DbManager db, WhereBuilder wb, KeyValue... values) {
		try {
			db.update(GMsg.class, wb, values);
		} catch (DbException e) {
		}
	}
}
