/*
 * Records which voice messages have been played. saveRecorder stores the current time under the
 * message id, replacing any earlier time. getRecorder returns that time, so a non-zero result
 * means played. Null ids are ignored on write and read as 0.
 */
package com.dalvadex.popular.db;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

/**
 * 已播放过的语音消息 (gmid -> 播放时间 ms)
 */
public class DoneAudioDao {

	@Table(name = "done_audio")
	public static class DoneAudio {
		/**
		 * The message gmid itself is the row id, so each message has at most one row.
		 */
		@Column(name = "gmid", isId = true, autoGen = false)
		private String gmid;
		@Column(name = "lts")
		private long lts;

		public String getGmid() { return gmid; }
		public void setGmid(String gmid) { this.gmid = gmid; }
		public long getLts() { return lts; }
		public void setLts(long lts) { this.lts = lts; }
	}

	/** 播放时间, 没播放过为 0 */
	public static long getRecorder(DbManager db, String gmid) {
		try {
			DoneAudio d = gmid == null ? null : db.findById(DoneAudio.class, gmid);
			return d == null ? 0 : d.getLts();
		} catch (DbException e) {
			return 0;
		}
	}

	public static void saveRecorder(DbManager db, String gmid) {
		if (gmid == null) {
			return;
		}
		try {
			DoneAudio d = new DoneAudio();
			d.setGmid(gmid);
			d.setLts(System.currentTimeMillis());
			db.saveOrUpdate(d);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
