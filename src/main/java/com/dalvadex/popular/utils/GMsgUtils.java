/*
 * Converts server trip-share entries into local messages for the my-shares cache, keeping their
 * order.
 */
package com.dalvadex.popular.utils;

import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TripShareResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息转换
 */
public class GMsgUtils {

	/** 我发布的行程分享 -> 本地缓存的消息 (群号为 "我的分享" 缓存键 LOC_MY_TRIPSHARE, 类型 10) */
	public static List<GMsg> myTsToMsg(List<TripShareResp.Data> datas) {
		List<GMsg> msgs = new ArrayList<GMsg>();
		for (TripShareResp.Data d : datas) {
			GMsg m = new GMsg();
			m.setGmid(d.mid);
			// gmid and mid both take the server's mid.
			m.setMid(d.mid);
			m.setSid(d.sid);
			m.setGno("LOC_MY_TRIPSHARE");
			m.setTp("10");
			m.setOid(d.oid);
			m.setNm(d.nm);
			m.setImg(d.img);
			m.setLts(d.lts);
			m.setUlts(d.ults);
			m.setFvr(d.fvr);
			// A missing ts becomes an empty TripShare, so msg always holds JSON.
			m.setMsg(TripShare.toJson(d.ts == null ? new TripShare() : d.ts));
			msgs.add(m);
		}
		return msgs;
	}
}
