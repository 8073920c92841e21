/*
 * Fills one page of the custom-expression grid: each non-null Expression shows its image through
 * ImageLoader and its name, and a tap passes it to SendMsgPushFmt.sendExpression. Null entries
 * render as blank, unclickable cells.
 */
package com.dalvadex.popular.act.chat.expression;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.model.group.expression.Expression;
import com.dalvadex.popular.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一页自定义表情 (图片); 点一个就作为表情消息发出
 */
public class ExpressionAdapter extends BaseAdapter {
	private List<Expression> emos;
	private SendMsgPushFmt fmt;

	public ExpressionAdapter(List<Expression> emos, SendMsgPushFmt fmt) {
		this.emos = emos;
		this.fmt = fmt;
	}

	@Override
	public int getCount() {
		// The emos list must be non-null; null padding entries still count as cells.
		return emos.size();
	}

	@Override
	public Object getItem(int position) {
		return emos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are reused, so every call sets the image, the name and the listener again.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expression, parent, false);
		}
		ImageView iv_expression = (ImageView) convertView.findViewById(R.id.iv_expression);
		TextView tv_expression_nm = (TextView) convertView.findViewById(R.id.tv_expression_nm);
		final Expression e = emos.get(position);
		if (e == null) {
			// A reused cell is cleared fully, or it would keep showing and sending the expression
			// it held before.
			iv_expression.setImageDrawable(null);
			tv_expression_nm.setText("");
			convertView.setOnClickListener(null);
			return convertView;
		}
		// The image is loaded by URL with the shared image options, so a recycled cell is rebound
		// to the new URL.
		ImageLoader.getInstance().displayImage(e.getImg(), iv_expression, ImageUtil.getImageOptionsInstance());
		tv_expression_nm.setText(e.getNm());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fmt.sendExpression(e);
			}
		});
		return convertView;
	}
}
