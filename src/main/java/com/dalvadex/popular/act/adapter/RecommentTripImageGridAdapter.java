/*
 * Behaves exactly as TripImageGridAdapter; the constructor forwards every argument after holder to
 * it in the same order.
 */
package com.dalvadex.popular.act.adapter;

import android.content.Context;

import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.picwall.PicWall;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * 推荐行里的九宫格图片 (holder 为所在的行), 同 TripImageGridAdapter
 */
public class RecommentTripImageGridAdapter extends TripImageGridAdapter {
	public RecommentTripImageGridAdapter(Object holder, Context mContext, GMsg msg, List<String> imgs, DisplayImageOptions options,
										 List<PicWall> pics, Map<String, Integer> picIdexMap, String type) {
		super(mContext, msg, imgs, options, pics, picIdexMap, type);
	}
}
