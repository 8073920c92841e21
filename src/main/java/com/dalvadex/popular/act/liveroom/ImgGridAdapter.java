/*
 * Supplies thumbnails of a live room's image URLs to a grid. It creates plain ImageViews and loads
 * each image through ImageLoader after converting the URL with getThumbBmpUrl.
 */
package com.dalvadex.popular.act.liveroom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间图片的九宫格: 每格一张正方形缩略图
 */
public class ImgGridAdapter extends BaseAdapter {

	private final List<String> imgs;
	private final Context mContext;

	public ImgGridAdapter(List<String> imgs, Context mContext) {
		this.imgs = imgs;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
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
		// Recycled cells are reused as they are; only newly created cells get a scale type and
		// size.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Row height is a third of the parent width, so 720 px wide gives 240 px rows. Before
			// layout the width is 0, and MATCH_PARENT is used instead.
			int w = parent.getWidth() > 0 ? parent.getWidth() / 3 : AbsListView.LayoutParams.MATCH_PARENT;
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, w));
		}
		ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(imgs.get(position)), iv,
				ImageUtil.getImageOptionsInstance());
		return iv;
	}
}
