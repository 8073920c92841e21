package com.dalvadex.popular.model.logging;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 群主在直播间的时长记录: lvDate 日期 (yyyyMMdd), sTime/eTime 开始和结束时间, eTime 0 为未结束
 */
@Table(name = "log_living")
public class LogLiving {
	@Column(name = "id", isId = true, autoGen = true)
	private int id;
	@Column(name = "gno")
	private String gno;
	@Column(name = "lvDate")
	private Long lvDate;
	/**
	 * sTime and eTime are primitive longs, so an end time never set reads as 0, which is the same
	 * value as the not-yet-ended marker.
	 */
	@Column(name = "sTime")
	private long sTime;
	@Column(name = "eTime")
	private long eTime;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
	public Long getLvDate() { return lvDate; }
	public void setLvDate(Long lvDate) { this.lvDate = lvDate; }
	public long getsTime() { return sTime; }
	public void setsTime(long sTime) { this.sTime = sTime; }
	public long geteTime() { return eTime; }
	public void seteTime(long eTime) { this.eTime = eTime; }
}
