/*
 * Fills one page of the small-face grid: each non-null Expression shows drawable emoji_<id> and,
 * when tapped, is passed to SendMsgPushFmt.sendGenerExpression. Null entries render as blank cells
 * with no click handler.
 */
package com.dalvadex.popular.act.chat.emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.model.group.expression.Expression;

import java.util.List;

/**
 * 一页小表情; 空位 (null) 是空格子. 点一个表情就插入输入框
 */
public class FaceAdapter extends BaseAdapter {
	private List<Expression> faces;
	private SendMsgPushFmt fmt;

	public FaceAdapter(List<Expression> faces, SendMsgPushFmt fmt) {
		this.faces = faces;
		this.fmt = fmt;
	}

	@Override
	public int getCount() {
		// The faces list must be non-null; its size, null padding included, is the number of
		// cells.
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its view, so everything below is set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face, parent, false);
		}
		ImageView iv_face = (ImageView) convertView.findViewById(R.id.iv_face);
		final Expression face = faces.get(position);
		if (face == null) {
			// Clearing both the image and the listener stops a reused cell from showing or sending
			// the face it last held.
			iv_face.setImageDrawable(null);
			convertView.setOnClickListener(null);
			return convertView;
		}
		int res = parent.getResources().getIdentifier("emoji_" + face.getId(), "drawable", parent.getContext().getPackageName());
		// getIdentifier returns 0 when no emoji_<id> drawable exists, so the cell shows emoji_1
		// instead of nothing.
		iv_face.setImageResource(res != 0 ? res : R.drawable.emoji_1);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fmt.sendGenerExpression(face);
			}
		});
		return convertView;
	}
}
