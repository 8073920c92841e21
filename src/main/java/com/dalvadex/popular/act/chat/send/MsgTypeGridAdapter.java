/*
 * Binds a list of type codes to grid cells, each showing the icon and title that MsgType's maps
 * give for its code, and gives each cell a click handler chosen by that code. Handlers for 60,
 * 180, 10, 40, 110, 160 and 11 call an action on the SendMsgPushFmt only when Const.msgBtnState
 * holds a state for the code whose getOst() is "Y". Handlers for 31, 30, 210, 231, 240, 250, 260,
 * 270, 310, 320 and 330 open UnOpenBizAct with the code read back from the cell's tag. Every
 * handler ends with hidePush(), whether or not its action ran, and a code that StringUtils.isEmpty
 * accepts renders a blank cell with no listeners.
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

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.unopen.UnOpenBizAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.constant.MsgType;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MsgTypeGridAdapter extends BaseAdapter{

	Context mContext;
	/**
	 * Type codes in grid order; the position in this list is also the item id.
	 */
	List<String> list;
	/**
	 * Receives every button action and the hidePush() call; it is used without a null check, so
	 * the caller must supply one.
	 */
	SendMsgPushFmt spFmt;
	/**
	 * Scratch slot shared by all click handlers; each handler overwrites it with the state for its
	 * own code before reading it.
	 */
	MsgBtnState mbs;
	
	public MsgTypeGridAdapter(Context mContext, List<String> list,SendMsgPushFmt spFmt){
		this.mContext = mContext;
		this.spFmt = spFmt;
		this.list = list;
	}

	@Override
	public int getCount() {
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

		ViewHolder holder = null;
		// Child views are looked up only for a freshly inflated cell; a recycled cell reuses the
		// ViewHolder stored in its tag, so that tag must stay a ViewHolder.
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

		String type = list.get(position);
		
		// Cleared on every bind because only codes 31 and 30 set a second title; without this a
		// recycled cell would keep an old label.
		holder.tv_title_2.setText("");

		// goToUnOpenPage reads the code back from this tag, so the tag must be set before any
		// listener on ll_bg can fire.
		holder.ll_bg.setTag(type);

		if (!StringUtils.isEmpty(type)) {

			// Each branch replaces the listener on ll_bg; the matching is by exact string, so "60"
			// matches but " 60" does not.
			if ("60".equals(type)) {

				holder.ll_bg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						
						MobclickAgent.onEvent(mContext, "SY0231");
						// The state is looked up at click time, not bind time, so changes made to
						// Const.msgBtnState after binding still apply; a missing entry or any
						// value other than "Y" skips the action but still hides the panel.
						mbs = Const.msgBtnState.get("60");
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.sendRedPacket(null);
							}
						}
						spFmt.hidePush();
					}

				});
				
			} else if ("180".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "SY0444");
						mbs = Const.msgBtnState.get("180");
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.publishVote();
							}
						}
						spFmt.hidePush();
					}
				});
				
			} else if ("10".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MobclickAgent.onEvent(mContext, "SY0201");
						mbs = Const.msgBtnState.get("10");
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.makeTripShare();
							}
						}
						spFmt.hidePush();
					}
				});
				
			}else if ("40".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MobclickAgent.onEvent(mContext, "SY0209");
						mbs = Const.msgBtnState.get("40");
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.getUserSelectPersonNameCard();
							}
						}
						spFmt.hidePush();
					}
				});
				
			}else if ("110".equals(type)) {				
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0203");
						mbs = Const.msgBtnState.get("110");
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.selectPic();
							}
						}						
						spFmt.hidePush();
					}
				});				
			}else if ("160".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0207");
						mbs = Const.msgBtnState.get("160");
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.sendReward();
							}
						}
						spFmt.hidePush();
					}
				});
				
			}else if ("31".equals(type)) {
				
				// Codes 31 and 30 share the unopened-page route and differ only in the second
				// title string shown under the main title.
				holder.tv_title_2.setText(mContext.getString(R.string.lb_google_map));				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0211");
						// Passes the clicked view, which is ll_bg, so the code comes from the tag
						// set during this bind.
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});
			}else if ("30".equals(type)) {
				
				holder.tv_title_2.setText(mContext.getString(R.string.lb_amap));
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0213");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});				
			}else if ("210".equals(type)) {				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0217");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});				
			}else if ("231".equals(type)) {	
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0221");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});					
			}else if ("240".equals(type)) {				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0223");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});	
			}else if ("250".equals(type)) {	
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0225");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});	
			}else if ("260".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0227");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});						
			}else if ("270".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0229");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});	
			}else if ("310".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0233");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});	
			}else if ("320".equals(type)) {
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0235");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});							
			}else if ("330".equals(type)) {				
				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						MobclickAgent.onEvent(mContext, "SY0237");
						goToUnOpenPage(v);
						spFmt.hidePush();
					}
				});		
			}else if ("11".equals(type)) {				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						// Unlike the other action branches, this one logs no analytics event
						// before checking the state.
						mbs = Const.msgBtnState.get("11");//转发
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.didForwardGlobalGoods();
							}
						}
						spFmt.hidePush();
					}
				});						
			}else if ("11".equals(type)) {				
				holder.ll_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						mbs = Const.msgBtnState.get("11");//转发
						if (mbs != null) {
							if("Y".equals(mbs.getOst())){
								spFmt.didForwardGlobalGoods();
							}
						}
						spFmt.hidePush();
					}
				});
			}

		}

		// For any non-empty code both MsgType maps need an entry, because each lookup result is
		// unboxed into an int resource id.
		if (!StringUtils.isEmpty(type)) {
			holder.iv_icon.setVisibility(View.VISIBLE);
			holder.tv_title.setText(mContext.getString(MsgType.msgTypeNameMap.get(type)));
			holder.iv_icon.setImageResource(MsgType.msgTypeIconMap.get(type));
		} else {
			holder.iv_icon.setVisibility(View.INVISIBLE);
			holder.tv_title.setText("");
			// Both the background and the whole cell lose their listeners, so a placeholder cell
			// does nothing when tapped.
			holder.ll_bg.setOnClickListener(null);
			convertView.setOnClickListener(null);

		}
		return convertView;

	}

	/**
	 * 打开点击类型对应的未开放业务页面，类型取自view的tag
	 * @param view
	 */
	private void goToUnOpenPage(View view) {
		// The tag holds the type code set in getView; the view must therefore have gone through
		// getView, or getTag() is not the code.
		String type = view.getTag().toString();
		Intent intent = new Intent(mContext, UnOpenBizAct.class);
		// UnOpenBizAct receives the code as a String extra under the key "type".
		intent.putExtra("type", type);
		mContext.startActivity(intent);
	}
	
	/**
	 * Holds the four child views of one cell so findViewById runs once per inflated cell rather
	 * than on every bind.
	 */
	static class ViewHolder {
		public LinearLayout ll_bg;
		public ImageView iv_icon;
		public TextView tv_title;
		public TextView tv_title_2;
	}
}
