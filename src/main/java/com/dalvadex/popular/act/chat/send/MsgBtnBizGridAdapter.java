/*
 * Fills a grid with server-defined buttons, one per MsgBtnState, each showing its name and either
 * a downloaded icon or a placeholder. A tap reads the item back from the tag of ll_bg and opens
 * BtnWebAct. The URL depends on the group held by SendMsgPushFmt: in a public group ("Y") any
 * button URL opens with gzid and access_token added. Otherwise only types containing "9999" open,
 * and "9999001" gets the login phone number appended. After any tap the panel in SendMsgPushFmt is
 * hidden, and the fragment's act.gp and mApp.db are read at click time.
 */
package com.dalvadex.popular.act.chat.send;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.model.group.MsgBtnStateResp;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;

import java.util.List;

public class MsgBtnBizGridAdapter extends BaseAdapter {

	Context mContext;
	MsgBtnState mbs;
	SendMsgPushFmt spFmt;
	List<MsgBtnState> list;
	MsgBtnStateResp btnTab;

	public MsgBtnBizGridAdapter(Context mContext, List<MsgBtnState> list, SendMsgPushFmt f) {
		super();
		this.mContext = mContext;
		this.spFmt = f;
		this.list = list;
		// Read once when the adapter is built, so f must already hold btnBizResp. A later
		// replacement of that field is not seen here.
		this.btnTab = this.spFmt.btnBizResp;
	}

	@Override
	public int getCount() {
		// list must not be null; its size is the cell count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled cell reuses its ViewHolder from the tag, so each field below is reset for the
		// new position.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_msg_type, null);

			holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_title_2 = (TextView) convertView.findViewById(R.id.tv_title_2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgBtnState mbs = list.get(position);

		holder.tv_title_2.setText("");
		// The click listener reads the item back from this tag, so it always acts on the cell that
		// was tapped.
		holder.ll_bg.setTag(mbs);
		if (mbs != null) {

			holder.iv_icon.setVisibility(View.VISIBLE);

			holder.tv_title.setText("");
			holder.tv_title.setText(mbs.getTname());
			if (!StringUtils.isEmpty(mbs.getIc())) {
				ImageLoader.getInstance().displayImage(mbs.getIc(), holder.iv_icon,
						ImageUtil.getImageOptionsInstance());
			}else{
				// Without this, a recycled cell would keep the previous item's icon.
				holder.iv_icon.setImageResource(R.drawable.empty);
			}
			holder.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MsgBtnState bs = (MsgBtnState) v.getTag();
					//如果是开放的群，就跳转到链接
					if ("Y".equals(spFmt.act.gp.getIsPublic())) {
						String url = bs.getUrl();
						if (!StringUtils.isEmpty(url)) {
							// gzid goes on first, then access_token. With URL "page" and target 7
							// the result is "page?gzid=7&access_token=" followed by the token.
							if(!StringUtils.isEmpty(spFmt.act.gp.getTargetOid()))
								url = getUrlsplitGzid(url,spFmt.act.gp.getTargetOid());
							url = getUrlsplitToken(url);
							Intent intent = new Intent(mContext, BtnWebAct.class);
							intent.putExtra("url", url);
							mContext.startActivity(intent);
						}
					} else {

						// indexOf matches "9999" anywhere in the type, so "9999001" and any other
						// type containing it pass. An empty URL opens nothing.
						if (!StringUtils.isEmpty(bs.getUrl()) && bs.getTp().indexOf("9999") > -1) {
							if("9999001".equals(bs.getTp())){//获得手机号
								Intent intent = new Intent(mContext, BtnWebAct.class);
								String url = getUrlSplitTel(bs.getUrl());
								intent.putExtra("url", url);
								mContext.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, BtnWebAct.class);
								intent.putExtra("url", bs.getUrl());
								mContext.startActivity(intent);
							}
							
						}

					}

					// Runs after every tap, even when no page was opened.
					spFmt.hidePush();
				}
			});

		} else {

			// A null item gives an empty, unclickable cell. Both listeners are cleared because a
			// recycled view may still carry the previous item's listener.
			holder.iv_icon.setVisibility(View.INVISIBLE);

			holder.tv_title.setText("");
			holder.tv_title_2.setText("");

			convertView.setOnClickListener(null);
			holder.ll_bg.setOnClickListener(null);
		}

		return convertView;
	}
	static class ViewHolder {
		public LinearLayout ll_bg;
		public ImageView iv_icon;
		public TextView tv_title;
		public TextView tv_title_2;
	}

	private String getUrlsplitToken(String url) {
		StringBuilder sb = new StringBuilder(url);
		// A URL that already has a "?" gets "&", so "page?a=1" becomes "page?a=1&access_token="
		// plus the token.
		if(url.indexOf("?")>-1){
			sb.append("&access_token=").append(LoginDao.getToken(spFmt.mApp.db));
		}else{
			sb.append("?access_token=").append(LoginDao.getToken(spFmt.mApp.db));
		}
		return sb.toString();
	}
	
	private String getUrlsplitGzid(String url,String gzid){
		StringBuilder sb = new StringBuilder(url);
		if(url.indexOf("?")>-1){
			sb.append("&gzid=").append(gzid);
		}else{
			sb.append("?gzid=").append(gzid);
		}
		return sb.toString();
		
	}
	
	/**
	 * The number is appended with no name or separator, so it lands directly after whatever the
	 * URL ends with: "page?mp=" becomes "page?mp=" plus the digits. With no login user or no
	 * number, the URL comes back unchanged.
	 */
	private String getUrlSplitTel(String url){
		StringBuilder sb = new StringBuilder(url);
		LoginUser m = UserProfileDao.getLoginUserInfo(spFmt.mApp.db);
		String tel = null;
		if(m != null && !StringUtils.isEmpty(m.getMp()))
		  tel = m.getMp();
		if(!StringUtils.isEmpty(tel))
		  sb.append(tel);
		return sb.toString();
	}
	
}
