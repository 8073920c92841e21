/*
 * Shows one grid cell per URL in imgs and, on a tap, opens PicWallAct with the whole picture list
 * and the tapped picture's index. pics and picIdexMap belong to the caller and are shared by all
 * cells. The first tap while pics is empty asks PicWallUtils to build it from imgs, and later taps
 * reuse the result. Blank URLs give an empty cell that does nothing when tapped.
 */
package com.dalvadex.popular.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.picwall.PicWallAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 消息/直播间里的九宫格图片; 空字符串是空格子. 点一张图打开图片墙, 停在这一张
 */
public class TripImageGridAdapter extends BaseAdapter {
	private Context mContext;
	private GMsg msg;
	/**
	 * Empty or null entries are placeholder cells, and the count still includes them.
	 */
	private List<String> imgs;
	private DisplayImageOptions options;
	private List<PicWall> pics;
	/**
	 * Looked up by image URL at click time; a URL with no entry opens the wall without an index
	 * extra, and duplicate URLs share one entry.
	 */
	private Map<String, Integer> picIdexMap;
	/**
	 * Optional; forwarded as the "type" extra only when non-null.
	 */
	private String type;

	public TripImageGridAdapter(Context mContext, GMsg msg, List<String> imgs, DisplayImageOptions options,
								List<PicWall> pics, Map<String, Integer> picIdexMap, String type) {
		this.mContext = mContext;
		this.msg = msg;
		this.imgs = imgs;
		this.options = options;
		this.pics = pics;
		this.picIdexMap = picIdexMap;
		this.type = type;
	}

	@Override
	public int getCount() {
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so each path below must reset the image and listener left by a
		// previous use.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trip_image_grid, parent, false);
		}
		ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
		final String url = imgs.get(position);
		if (StringUtils.isEmpty(url)) {
			// Clearing both keeps a recycled cell from showing or opening its previous image.
			iv_img.setImageDrawable(null);
			iv_img.setOnClickListener(null);
			return convertView;
		}
		ImageLoader.getInstance().displayImage(url, iv_img, options);
		iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pics is read when the cell is tapped, not when the adapter is built, so the
				// caller can still fill it after construction.
				if (pics.size() == 0) {
					PicWallUtils.setPicWallFromPersonImg(imgs, pics, picIdexMap);
				}
				PicWallResp pwr = new PicWallResp();
				pwr.setPics(pics);
				Intent intent = new Intent(mContext, PicWallAct.class);
				intent.putExtra("pics", pwr);
				if (picIdexMap.containsKey(url)) {
					intent.putExtra("index", picIdexMap.get(url));
				}
				if (type != null) {
					intent.putExtra("type", type);
				}
				if (msg != null) {
					// Like type, msg is optional and left out of the intent when null.
					intent.putExtra("msg", msg);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
