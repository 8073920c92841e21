/*
 * Fills a grid with message-type buttons, one per MsgBtnState, and turns a tap into the matching
 * action on SendMsgPushFmt. Built-in types take their label and icon from the MsgType maps keyed
 * by tp. Type "9999" uses the name and icon URL sent with the item. On a tap the listener reads
 * the item from the cell's tag and records an analytics event for most types. It then either calls
 * a SendMsgPushFmt method, usually only when ost is "Y", or opens UnOpenBizAct with the type, and
 * every tap ends with spFmt.hidePush.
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
import com.dalvadex.popular.act.chat.unopen.UnOpenBizAct;
import com.dalvadex.popular.constant.MsgType;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MsgBtnGridAdapter extends BaseAdapter {
	
    Context mContext;
    MsgBtnState mbs;
    SendMsgPushFmt spFmt;
    List<MsgBtnState> list;
    
    /**
     * f receives every action and hidePush on each tap, so it must not be null by the time a cell
     * is tapped.
     */
    public MsgBtnGridAdapter(Context mContext, List<MsgBtnState> list,SendMsgPushFmt f) {
		super();
		this.mContext = mContext;
		this.spFmt = f;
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
        // The position doubles as the id, so ids change whenever the list changes.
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
        holder.ll_bg.setTag(mbs);
        if (mbs != null) {
            
            holder.iv_icon.setVisibility(View.VISIBLE);
            
            holder.tv_title.setText("");
            // Any tp other than "9999" must be a key in both MsgType maps. The looked-up values
            // are used as resource ids, so a missing key gives null and unboxing it fails.
            if (!"9999".equals(mbs.getTp())) {
                holder.tv_title.setText(mContext.getString(MsgType.msgTypeNameMap.get(mbs.getTp())));
                holder.iv_icon.setImageResource(MsgType.msgTypeIconMap.get(mbs.getTp()));
            } else {
                holder.tv_title.setText(mbs.getTname());
                // Unlike the built-in types, this icon is downloaded from the item's URL by the
                // image loader.
                ImageLoader.getInstance().displayImage(mbs.getIc(), holder.iv_icon, ImageUtil.getImageOptionsInstance());
            }
            
            holder.ll_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MsgBtnState bs = (MsgBtnState) v.getTag();
                    // A null tag skips the dispatch, but hidePush below still runs.
                    if (bs != null) {

                        // The analytics event is recorded before the ost check, so a tap is
                        // counted even when nothing else happens. For example, tp "60" with ost
                        // "N" only logs "SY0231".
                        if ("60".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0231");
                            if ("Y".equals(bs.getOst())) {
                                spFmt.sendRedPacket(null);
                            }
                        } else if ("10".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0201");
                            if ("Y".equals(bs.getOst())) {
                                spFmt.makeTripShare();
                            }
                        } else if ("40".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0209");
                            if ("Y".equals(bs.getOst())) {
                                spFmt.getUserSelectPersonNameCard();
                            }
                        }else if ("90".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0209");
                            if ("Y".equals(bs.getOst())) {
                                spFmt.sendNewsToGroup();
                            }
                        } else if ("110".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0203");
                            if ("Y".equals(bs.getOst())) {
                                spFmt.selectPic();
                            }
                        } else if ("160".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext,"SY0207" );
                            if ("Y".equals(bs.getOst())) {
                                spFmt.sendReward();
                            }
                            
                        } else if ("230".equals(bs.getTp())) {
                            // Types "230" and "30" act straight away, with no event and no ost
                            // check.
                            spFmt.selectVideo();
                        } else if ("30".equals(bs.getTp())) {
                            spFmt.selectLocation();
                        } else if ("210".equals(bs.getTp())) {
                            // Each type from "210" to "330" logs its own event and opens
                            // UnOpenBizAct, which receives the type.
                            MobclickAgent.onEvent(mContext, "SY0217");
	                        goToUnOpenPage(v);
                        } else if ("231".equals(bs.getTp())) {         
                            MobclickAgent.onEvent(mContext, "SY0221");  
	                        goToUnOpenPage(v);
                        } else if ("240".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0223");
	                        goToUnOpenPage(v);
                        } else if ("250".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0225");
	                        goToUnOpenPage(v);
                        } else if ("260".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0227");
	                        goToUnOpenPage(v);
                        } else if ("270".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0229");
	                        goToUnOpenPage(v);
                        } else if ("310".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0233");
	                        goToUnOpenPage(v);
                        } else if ("320".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0235");
	                        goToUnOpenPage(v);
                        } else if ("330".equals(bs.getTp())) {
                            MobclickAgent.onEvent(mContext, "SY0237");
	                        goToUnOpenPage(v);
                        } else if ("11".equals(bs.getTp())) {
                            if ("Y".equals(bs.getOst())) {
                                spFmt.didForwardGlobalGoods();
                            }
                        }else if ("180".equals(bs.getTp())) {
                        	MobclickAgent.onEvent(mContext, "SY0180");
                            if ("Y".equals(bs.getOst())) {
                                spFmt.publishVote();
                            }
                        }else if ("9999".equals(bs.getTp())) {
                            if ("Y".equals(bs.getOst())) {
                            }
                        }
                    }
                    // Reached after every tap, whether or not a branch matched, so the panel
                    // closes even for an unknown type.
                    spFmt.hidePush();
                }
            });
        } else {
            // A null item leaves an empty cell with no click handling. Both listeners are cleared
            // because the view may come from a recycled, clickable cell.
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
    
    /**
     * Reads the item again from the tapped view's tag and passes its tp as the "type" extra, so tp
     * "240" opens UnOpenBizAct with type "240". It is only called from the branches above, which
     * run after the tag was checked for null.
     */
    private void goToUnOpenPage(View v) {
        MsgBtnState bs = (MsgBtnState) v.getTag();
        String type = bs.getTp();
        
        Intent intent = new Intent(mContext, UnOpenBizAct.class);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }
    
}
