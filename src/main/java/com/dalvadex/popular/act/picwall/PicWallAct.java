/*
 * Shows one image at a time from the PicWall list in the "pics" extra, starting at "index". Each
 * tap on the image moves to the next one and wraps to the first after the last. With no list or an
 * empty one, the image view is never made visible and nothing is loaded.
 */
package com.dalvadex.popular.act.picwall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 看大图: extra "pics" (PicWallResp) 和 "index" (从 0 开始, 默认 0); 点图片看下一张
 */
public class PicWallAct extends BaseAct {
	private List<PicWall> pics;
	private int index;
	private TextView tv_title;
	private ImageView iv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_plain);
		tv_title = (TextView) findViewById(R.id.tv_title);
		initView(getString(R.string.lb_pic_wall), tv_title, (ImageView) findViewById(R.id.iv_left), null, this);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		PicWallResp pwr = (PicWallResp) getIntent().getSerializableExtra("pics");
		pics = pwr == null ? null : pwr.getPics();
		index = getIntent().getIntExtra("index", 0);
		if (pics == null || pics.isEmpty()) {
			return;
		}
		iv_pic.setVisibility(View.VISIBLE);
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The modulo wraps around: with 3 images, index 2 goes to 0.
				index = (index + 1) % pics.size();
				show();
			}
		});
		show();
	}

	private void show() {
		// Guards against an out-of-range index from the intent. For example, index 5 with 3 images
		// starts at the first image.
		if (index < 0 || index >= pics.size()) {
			index = 0;
		}
		PicWall pw = pics.get(index);
		// Titles set by PicWallUtils look like "2/5". Without a title, the same position text is
		// built here.
		tv_title.setText(pw.getTitle() != null ? pw.getTitle() : (index + 1) + "/" + pics.size());
		String url = pw.getUrl();
		ImageLoader.getInstance().displayImage(url.startsWith("/") ? "file://" + url : url, iv_pic, ImageUtil.getImageOptionsInstance());
	}
}
