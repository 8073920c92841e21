/*
 * Builds the image list that PicWallAct pages through, taking images from person images, trip
 * share messages, live rooms, goods and single-picture messages. Every source goes through add,
 * which appends a PicWall and records its index in picIdexMap, skipping empty and already seen
 * URLs. The map therefore gives an image's position for opening at an index and also removes
 * duplicates. Only setPicWallFromPersonImg clears both structures first and sets titles; the other
 * methods append to what the caller passes in.
 */
package com.dalvadex.popular.act.picwall;

import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 把各处的图片整理成 PicWallAct 用的列表: pics 按顺序存图, picIdexMap 记每个地址在 pics 里的位置
 */
public class PicWallUtils {

	/** 个人图片 (本地路径或地址); 空串 (添加按钮) 跳过. 每次重建两份列表 */
	public static void setPicWallFromPersonImg(List<String> images, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		// Cleared first, so calling again reflects only the current images.
		pics.clear();
		picIdexMap.clear();
		if (images == null) {
			return;
		}
		for (String url : images) {
			add(url, pics, picIdexMap);
		}
		// Titles use the count after skipping. For example, ["a", "b", ""] gives two pictures
		// titled "1/2" and "2/2".
		int n = pics.size();
		for (int i = 0; i < n; i++) {
			pics.get(i).setTitle((i + 1) + "/" + n);
		}
	}

	/** 一条旅行分享 (或商品) 消息的图片: 已上传的 imgs, 没有时用本地 paths, 追加到 pics */
	public static void setPicWallFromMsgTripShare(GMsg msg, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		// A null message, or one that does not parse to a TripShare, adds nothing.
		TripShare ts = msg == null ? null : TripShare.fromJson(msg.getMsg());
		if (ts == null) {
			return;
		}
		// imgs takes priority even when paths are also present; paths are used only when imgs is
		// null or empty.
		List<String> images = ts.getImgs() != null && !ts.getImgs().isEmpty() ? ts.getImgs() : ts.getPaths();
		if (images != null) {
			for (String url : images) {
				add(url, pics, picIdexMap);
			}
		}
	}

	/** 多条旅行分享消息, 按顺序追加到 pics */
	public static void setPicWallFromMsgTripShare(List<GMsg> msgs, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		if (msgs != null) {
			for (GMsg msg : msgs) {
				setPicWallFromMsgTripShare(msg, pics, picIdexMap);
			}
		}
	}

	/** 直播间列表里各直播间的图片 (igs), 追加到 pics */
	public static void setPicWallFromLiveRoom(List<LRoom> rooms, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		for (LRoom room : rooms) {
			if (room != null && room.getIgs() != null) {
				for (String url : room.getIgs()) {
					add(url, pics, picIdexMap);
				}
			}
		}
	}

	/** 商品列表里各商品的图片, 追加到 pics */
	public static void setPicWallFromSyGoods(List<SyGoods> goods, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		if (goods == null) {
			return;
		}
		for (SyGoods g : goods) {
			if (g != null && g.getImgs() != null) {
				for (String url : g.getImgs()) {
					add(url, pics, picIdexMap);
				}
			}
		}
	}

	/** 群聊里的单图消息 (tp 110), 按消息顺序追加到 pics */
	public static void setPicWallFromMsgSinglePic(List<GMsg> msgs, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		// Every message is parsed; a message that yields no SinglePic adds nothing.
		for (GMsg msg : msgs) {
			SinglePic sp = SinglePic.fromJson(msg.getMsg());
			if (sp != null) {
				add(sp.getImg(), pics, picIdexMap);
			}
		}
	}

	/** 追加一张图 (空地址和重复的跳过) */
	static void add(String url, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		// The first occurrence keeps its index. A URL seen again, even from another source, adds
		// nothing.
		if (StringUtils.isEmpty(url) || picIdexMap.containsKey(url)) {
			return;
		}
		PicWall pw = new PicWall();
		pw.setUrl(url);
		// Recorded before the add, so the stored index equals the new item's position, for example
		// 0 for the first picture.
		picIdexMap.put(url, pics.size());
		pics.add(pw);
	}
}
