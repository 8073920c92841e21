/*
 * Keeps an ordered list of picked image URIs for a new live room and shows it in a grid, where an
 * empty string at the end is the add slot. showGetPhotoDiaolg opens the system picker.
 * onActivityResult inserts the chosen URI before that slot, and delPic removes one. Both then
 * refresh the shared adapter. The list holds at most MAX_IMG real images.
 */
package com.dalvadex.popular.act.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建直播间 (关注页 + 菜单, 主播/认证用户): 直播间图片, 最多 9 张. 最后一格 ("") 是添加按钮
 */
public class CreateLrAct extends BaseAct {
	/**
	 * Once this many real images are held, the add slot is dropped from the list.
	 */
	private static final int MAX_IMG = 9;
	private static final int REQUEST_PICK = 1;
	private List<String> images = new ArrayList<String>();
	private LrGridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home_plain);
		initView(getString(R.string.lb_create_lr), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
		// Starts with only the add slot, so the grid first shows a single cell.
		images.add("");
		GridView gv_imgs = (GridView) findViewById(R.id.gv_imgs);
		gv_imgs.setVisibility(View.VISIBLE);
		adapter = new LrGridViewAdapter(this, images, ImageUtil.getImageOptionsInstance());
		gv_imgs.setAdapter(adapter);
	}

	/** 选一张图片 */
	public void showGetPhotoDiaolg() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * Ignores out-of-range positions and the add slot itself. After a removal from a full list of
	 * 9 images the add slot is put back at the end.
	 */
	public void delPic(int position) {
		if (position >= 0 && position < images.size() && !"".equals(images.get(position))) {
			images.remove(position);
			if (!images.contains("")) {
				images.add("");
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// Inserting at size-1 keeps the add slot last. For example, [a, ""] becomes [a, uri,
			// ""]. When the ninth image arrives the size reaches 10, and removing the slot leaves
			// 9.
			images.add(images.size() - 1, data.getData().toString());
			if (images.size() > MAX_IMG) {
				images.remove("");
			}
			adapter.notifyDataSetChanged();
		}
	}
}
