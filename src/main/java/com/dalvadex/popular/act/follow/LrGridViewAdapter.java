/*
 * Backs the image grid for CreateLrAct. Each entry of images is a local file path or a loader URI,
 * and an empty entry renders as an add-photo cell. PicWallUtils rebuilds pics and picIdexMap from
 * images at construction and on every notifyDataSetChanged. Tapping an image sends pics and that
 * image's index to PicWallAct. Delete and add taps call back into the activity.
 */
package com.dalvadex.popular.act.follow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.picwall.PicWallAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.utils.BitmapUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LrGridViewAdapter extends BaseAdapter {

	private ImageLoader mLoader = ImageLoader.getInstance();
	
	PicWallResp pwr;

	CreateLrAct act;

	/**
	 * This holds the viewer entries, rebuilt from images and wrapped in a PicWallResp when an
	 * image is tapped.
	 */
	List<PicWall> pics;
	
	/**
	 * This maps an image string to the value sent as the viewer's "index" extra.
	 */
	Map<String, Integer> picIdexMap;
	
	/**
	 * 多图显示
	 */
	List<String> images;
	
	private LayoutInflater mInflater;

	Context mContext;

	DisplayImageOptions options;

	public LrGridViewAdapter(CreateLrAct act, List<String> images,
			DisplayImageOptions options) {
		this.act = act;
		this.mContext = act;
		this.options = options;
		// The caller's list is kept by reference, so later changes to it show up here after
		// notifyDataSetChanged.
		this.images = images;
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		mInflater = LayoutInflater.from(mContext);
		
		// The viewer data is built now, so a tap works before any change is reported.
		PicWallUtils.setPicWallFromPersonImg(this.images, pics, picIdexMap);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		PicWallUtils.setPicWallFromPersonImg(this.images, pics, picIdexMap);
	}

	@Override
	public int getCount() {
		// Empty entries count too, because each one becomes an add-photo cell.
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.item_grid_img_del, null);
		holder.iv_img = (SquareImageView) view.findViewById(R.id.iv_img);
		holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
		view.setTag(holder);

		String url = images.get(position);
		
		if (!StringUtils.isEmpty(url)) {
			
			holder.file = new File(url);
			// An existing local file is decoded here, with 200 passed to BitmapUtil. Anything else
			// goes to ImageLoader as a URI.
			if(holder.file.exists()){
				Bitmap bitmap = BitmapUtil.resizeAndRotateImage(url, 200);
				holder.iv_img.setImageBitmap(bitmap);
			}else{
				mLoader.displayImage(url, holder.iv_img, options);
			}


			// The click handler reads the string back from the tag, not from position.
			holder.iv_img.setTag(url);
			holder.iv_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String u = v.getTag().toString();
						
					pwr = new PicWallResp();
					pwr.setPics(pics);
					
					Intent it = new Intent(mContext, PicWallAct.class);
					it.putExtra("pics", pwr);
					
					// The index extra is added only when the tapped string is a map key, so an
					// unknown string opens the viewer with no index.
					if(!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)){
						it.putExtra("index", picIdexMap.get(u));
					}
					
					mContext.startActivity(it);
				}
			});
			holder.iv_img.setVisibility(View.VISIBLE);

			holder.iv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured when the cell is bound, and the activity performs
					// the delete.
					act.delPic(position);
				}
			});
		} else {
			holder.iv_img.setImageResource(R.drawable.sy_add_pic_w);
			holder.iv_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					act.showGetPhotoDiaolg();
				}
			});
			// INVISIBLE, rather than GONE, keeps the delete icon's space in the cell layout.
			holder.iv_del.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	static class ViewHolder {
		SquareImageView iv_img;
		ImageView iv_del;
		File file;

	}
}
