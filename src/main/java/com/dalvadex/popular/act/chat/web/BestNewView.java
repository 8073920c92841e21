/*
 * Builds and binds one row of a group chat list that shows a shared news card with a title,
 * picture, publisher, date, favourite count, share and more actions. getBestNewView reuses a
 * recycled row or inflates a new one, keeping its child views in a holder stored in the view tag.
 * locationFillData then sets the date header and parses the message body into a NewsMsg. showMsg
 * picks the right or left column from the group type, group oid, admin list and sender, then wires
 * click handlers that start activities or call back into the BestGroupChatAct. addTag draws up to
 * three tag avatars on left-side rows, and logShareAction starts a logging service when a card is
 * opened.
 */
package com.dalvadex.popular.act.chat.web;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.BestGroupChatAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.news.TourNewsWebActivity;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.news.NewsMsg;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.x;

/**
 * Has only static helpers; the shown code never creates an instance of it.
 */
public class BestNewView {
	
	/**
	 * Returns the row view for one message. It reuses convertView only when its tag is already a
	 * BestNewViewHolder; otherwise it inflates item_chat_msg_news and looks up every child once.
	 * Binding then always runs through locationFillData, so the caller must use the returned view
	 * rather than the one it passed in.
	 */
	public static View getBestNewView(final BestGroupChatAct act,
			final String uoid,ImageLoader mLoader,DisplayImageOptions head_options,DisplayImageOptions options,View convertView, GMsg msg, int position,LoginUser user, long lastLts) {
		
		BestNewViewHolder holder = null;

		if (convertView == null) {
			holder = new BestNewViewHolder();
			// The layout is inflated with no parent, so the root's layout params are not resolved
			// against the list here.
			convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_news, null);

			holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
			holder.ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
			/*left*/
			holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
			/*right*/
			holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
			/*left*/
			holder.ll_left_item = (LinearLayout) convertView.findViewById(R.id.ll_left_item);
			holder.tv_left_lable_title = (TextView) convertView.findViewById(R.id.tv_left_lable_title);
			holder.tv_left_lable_image = (ImageView) convertView.findViewById(R.id.tv_left_lable_image);
			/*right*/
			holder.ll_right_item = (LinearLayout) convertView.findViewById(R.id.ll_right_item);
			holder.tv_right_lable_title = (TextView) convertView.findViewById(R.id.tv_right_lable_title);
			holder.tv_right_lable_image = (ImageView) convertView.findViewById(R.id.tv_right_lable_image);
			
			holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);

			holder.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
			
			holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
			
			holder.ll_fv_left = (LinearLayout) convertView.findViewById(R.id.ll_fv_left);
			holder.tv_url_left = (TextView) convertView.findViewById(R.id.tv_url_left);
			holder.tv_fv_cnt_left = (TextView) convertView.findViewById(R.id.tv_fv_cnt_left);
			holder.iv_fv_left = (ImageView) convertView.findViewById(R.id.iv_fv_left);
			holder.ll_discuss_left = (LinearLayout) convertView.findViewById(R.id.ll_discuss_left);
			holder.ll_share_left = (LinearLayout) convertView.findViewById(R.id.ll_share_left);
			holder.iv_more_left = (ImageView) convertView.findViewById(R.id.iv_more_left);
			
			holder.rl_location_left = (RelativeLayout) convertView.findViewById(R.id.rl_location_left);
			holder.tv_from_left = (TextView) convertView.findViewById(R.id.tv_from_left);
			holder.tv_date_left = (TextView) convertView.findViewById(R.id.tv_date_left);
			holder.v_line_left = convertView.findViewById(R.id.v_line_left);
			
			holder.rl_location_right= (RelativeLayout) convertView.findViewById(R.id.rl_location_right);
			holder.tv_url_right= (TextView) convertView.findViewById(R.id.tv_url_right);
			holder.tv_from_right = (TextView) convertView.findViewById(R.id.tv_from_right);
			holder.tv_date_right = (TextView) convertView.findViewById(R.id.tv_date_right);
			holder.v_line_right = convertView.findViewById(R.id.v_line_right);
			
			holder.ll_fv_right = (LinearLayout) convertView.findViewById(R.id.ll_fv_right);
			holder.tv_fv_cnt_right = (TextView) convertView.findViewById(R.id.tv_fv_cnt_right);
			holder.iv_fv_right = (ImageView) convertView.findViewById(R.id.iv_fv_right);
			holder.ll_discuss_right = (LinearLayout) convertView.findViewById(R.id.ll_discuss_right);
			holder.ll_share_right = (LinearLayout) convertView.findViewById(R.id.ll_share_right);
			holder.iv_more_right = (ImageView) convertView.findViewById(R.id.iv_more_right);

			// Caching the holder in the tag lets the next bind of this recycled view skip all the
			// findViewById lookups above.
			convertView.setTag(holder);

		} else {
			// A recycled view may come from a different row layout whose tag is another type.
			// Casting that tag would throw ClassCastException, so such a view is replaced with a
			// fresh inflation.
			if (convertView.getTag() instanceof BestNewViewHolder) {
				holder = (BestNewViewHolder) convertView.getTag();
			} else {
				holder = new BestNewViewHolder();
				// The passed-in view is dropped here and the new one is returned at the end.
				convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_news, null);

				holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
				holder.ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
				/*left*/
				holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
				/*right*/
				holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
				/*left*/
				holder.ll_left_item = (LinearLayout) convertView.findViewById(R.id.ll_left_item);
				holder.tv_left_lable_title = (TextView) convertView.findViewById(R.id.tv_left_lable_title);
				holder.tv_left_lable_image = (ImageView) convertView.findViewById(R.id.tv_left_lable_image);
				/*right*/
				holder.ll_right_item = (LinearLayout) convertView.findViewById(R.id.ll_right_item);
				holder.tv_right_lable_title = (TextView) convertView.findViewById(R.id.tv_right_lable_title);
				holder.tv_right_lable_image = (ImageView) convertView.findViewById(R.id.tv_right_lable_image);
				
				holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);

				holder.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
				
				holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
				
				holder.ll_fv_left = (LinearLayout) convertView.findViewById(R.id.ll_fv_left);
				holder.tv_url_left = (TextView) convertView.findViewById(R.id.tv_url_left);
				holder.tv_fv_cnt_left = (TextView) convertView.findViewById(R.id.tv_fv_cnt_left);
				holder.iv_fv_left = (ImageView) convertView.findViewById(R.id.iv_fv_left);
				holder.ll_discuss_left = (LinearLayout) convertView.findViewById(R.id.ll_discuss_left);
				holder.ll_share_left = (LinearLayout) convertView.findViewById(R.id.ll_share_left);
				holder.iv_more_left = (ImageView) convertView.findViewById(R.id.iv_more_left);
				
				holder.rl_location_left = (RelativeLayout) convertView.findViewById(R.id.rl_location_left);
				holder.tv_from_left = (TextView) convertView.findViewById(R.id.tv_from_left);
				holder.tv_date_left = (TextView) convertView.findViewById(R.id.tv_date_left);
				holder.v_line_left = convertView.findViewById(R.id.v_line_left);
				
				holder.rl_location_right= (RelativeLayout) convertView.findViewById(R.id.rl_location_right);
				holder.tv_url_right= (TextView) convertView.findViewById(R.id.tv_url_right);
				holder.tv_from_right = (TextView) convertView.findViewById(R.id.tv_from_right);
				holder.tv_date_right = (TextView) convertView.findViewById(R.id.tv_date_right);
				holder.v_line_right = convertView.findViewById(R.id.v_line_right);
				
				holder.ll_fv_right = (LinearLayout) convertView.findViewById(R.id.ll_fv_right);
				holder.tv_fv_cnt_right = (TextView) convertView.findViewById(R.id.tv_fv_cnt_right);
				holder.iv_fv_right = (ImageView) convertView.findViewById(R.id.iv_fv_right);
				holder.ll_discuss_right = (LinearLayout) convertView.findViewById(R.id.ll_discuss_right);
				holder.ll_share_right = (LinearLayout) convertView.findViewById(R.id.ll_share_right);
				holder.iv_more_right = (ImageView) convertView.findViewById(R.id.iv_more_right);

				convertView.setTag(holder);
			}
		}
		// Binding runs on both the fresh and reused paths because a reused holder still shows the
		// previous message's content.
		locationFillData(act,uoid,mLoader,head_options,options,holder, msg, position, user, lastLts);
		return convertView;
	}
	
	/**
	 * Sets the date header, then decodes the message body. The card is drawn only when the body is
	 * non-empty and NewsMsg.fromJson returns a non-null object.
	 */
	private static void locationFillData(final BestGroupChatAct act, final String uoid,ImageLoader mLoader,DisplayImageOptions head_options,
			DisplayImageOptions options,BestNewViewHolder holder, GMsg msg, final int position,
			LoginUser user, long lastLts) {
		holder.tv_date.setTag(msg);
		// The header shows when the message has a positive lts and either lastLts is -1 or differs
		// from this message's glts. Example: lastLts 5000 and glts 5000 hide it; lastLts -1 always
		// shows it, provided lts > 0.
		if (msg.getLts() > 0 
				&& (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// Times from today show only hours and minutes. Older ones are formatted with
			// sdf_YYYYMMDD_HHSS through getTimeToS_DateByLong.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM
						.format(new Date(msg.getLts())));
			} else {
				holder.tv_date
						.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),
								FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		
		// A null or empty body skips parsing, leaving nm null so showMsg is not called.
		NewsMsg nm=null;
		if (!StringUtils.isEmpty(msg.getMsg())) {
            nm = NewsMsg.fromJson(msg.getMsg());
        }
		if(nm!=null){
			showMsg(act,uoid,mLoader,head_options,msg, user, nm,position,holder);
		}
		
	}
	
	/**
	 * Draws the card in the right or left column and attaches every click handler. Handlers read
	 * the message from the view tag or from final captures, and they are reassigned on every bind
	 * so a recycled row acts on its current message.
	 */
	private static void showMsg(final BestGroupChatAct act,final String uoid,ImageLoader mLoader,DisplayImageOptions head_options,final GMsg msg, LoginUser user, final NewsMsg nm,
			final int  position, BestNewViewHolder holder) {
		// The right column is chosen when act.gp is non-null and any of five cases holds. First,
		// the group type is not "25" and the sender is uoid. Second, type "25" with uoid equal to
		// the group oid and the sender is uoid. Third, type "25" with uoid in a non-empty adminIds
		// and the sender is uoid. Fourth, uoid is neither the group oid nor in a non-empty
		// adminIds, and the sender is neither, or is uoid. Fifth, uoid is not the group oid,
		// adminIds is null or empty, and the sender is not the group oid, or is uoid. A null gp
		// always gives the left column.
		if ((act.gp != null && !"25"
				.equals(act.gp.getTp()) && uoid
				.equals(msg.getOid()))
				
				|| (act.gp != null
						&& !StringUtils.isEmpty(act.gp.getOid())
						&& "25"
								.equals(act.gp.getTp()) 
								&& uoid
								.equals(act.gp.getOid())
						&& uoid
                        .equals(msg.getOid()))
                        
                || (act.gp != null
                        && !StringUtils.isEmpty(act.gp.getOid())
                        && "25"
                                .equals(act.gp.getTp()) 
                                && act.adminIds!=null
                                && act.adminIds.size() > 0
                                && act.adminIds.contains(uoid) 
                        && uoid
                        .equals(msg.getOid()))
				
				|| (act.gp != null
                        && !StringUtils.isEmpty(act.gp.getOid())
                        && "25"
                                .equals(act.gp.getTp()) 
                        && !uoid
                                .equals(act.gp.getOid())
                        && act.adminIds !=null
                        && act.adminIds.size() > 0
                        && !act.adminIds.contains(uoid) 
                        && (!act.gp.getOid().equals(msg.getOid())
                                    && act.adminIds !=null && act.adminIds.size() > 0 
                                    && !act.adminIds.contains(msg.getOid()) 
                                || uoid.equals(msg.getOid())))
                                    
                 || (act.gp != null
                 && !StringUtils.isEmpty(act.gp.getOid())
                 && "25"
                         .equals(act.gp.getTp()) 
                 && !uoid
                         .equals(act.gp.getOid())
                 && (act.adminIds == null || act.adminIds.isEmpty())
                 && (!act.gp.getOid().equals(msg.getOid()) || uoid
                         .equals(msg.getOid())))         
                                
				) {// 我的消息
			// Only one column is visible per row. The avatar and identity views for the "right"
			// side are filled by ChatFHeadUtil.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
			ChatFHeadUtil.setBestUserAvatar(act, user, act.gp, msg, act.forbidden,act.adminIds,"right", holder.iv_head_bg_right, holder.ll_identy_right,holder.iv_identy_right,holder.tv_identy_right,holder.iv_head_right,holder.iv_head_right_f,true);
			
			// A null title is replaced with empty text so a reused row does not keep the previous
			// title.
			if (nm.getTitle() != null) {
				holder.tv_right_lable_title.setText(nm.getTitle());
			} else {
				holder.tv_right_lable_title.setText("");
			}
			
			// Without a picture, any pending load is cancelled first so a late download for an
			// earlier message cannot land on this reused view; then the image is cleared.
			if (nm.getPic() != null) {
                ImageLoader.getInstance().displayImage(nm.getPic(), holder.tv_right_lable_image,ImageUtil.getImageOptionsInstance());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.tv_right_lable_image);
				holder.tv_right_lable_image.setImageDrawable(null);
			}
			
			holder.ll_right_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(nm!=null&&nm.getUrl()!=null){
						Intent intent =new Intent(act,TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						// The stored login token is appended only when "access_token" occurs after
						// index 0 and the URL shares a host with http_service_url. The token is
						// concatenated as-is with no separator. A URL that starts with
						// "access_token" (index 0) gets no token.
						if(nm.getUrl().indexOf("access_token")>0&&StringUtils.isSameHost(nm.getUrl(),act.getString(R.string.http_service_url))){
							intent.putExtra("url",nm.getUrl()+LoginDao.getToken(x.getDb(MyApp.daoConfig)));
						}else{
							intent.putExtra("url",nm.getUrl());
						}
						act.startActivity(intent);
						// The open is logged after the web activity starts. logShareAction does
						// nothing when mid is empty.
						logShareAction(act,msg.getMid(),"open_web");
					}
				}
			});
			
			// The publisher line appears only for a non-empty pubNm, formatted through lb_from and
			// rendered as HTML. pubOid goes into the tag and is read at click time; a null tag
			// makes the click do nothing.
			if (!StringUtils.isEmpty(nm.getPubNm())) {
				holder.tv_from_right.setText(Html.fromHtml(act.getString(R.string.lb_from,nm.getPubNm())));
				holder.rl_location_right.setVisibility(View.VISIBLE);
				holder.v_line_right.setVisibility(View.VISIBLE);
				holder.tv_from_right.setTag(nm.getPubOid());
				holder.tv_from_right.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object ooid  = v.getTag();
						if(ooid !=null){
							Intent intent =new Intent(act,FriendInfoAct.class);
							intent.putExtra("oid", ooid.toString());
							act.startActivity(intent);
						}
						
					}
				});
			} else {
				// Hides both the publisher row and its divider line.
				holder.rl_location_right.setVisibility(View.GONE);
				holder.v_line_right.setVisibility(View.GONE);
				
			}
			
			
			// The date is written only for a positive lts. getDate_MM_DD_z declares
			// ParseException, which is ignored here so binding continues.
			if (msg.getLts() > 0) {
				try {
					
					holder.tv_date_right.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
				} catch (ParseException e) {
				}
			}

			// The message rides on the view tag so onClick reads the message bound at click time,
			// not at listener creation.
			holder.ll_share_right.setTag(msg);
			holder.ll_share_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// An empty mid skips both the analytics event and the share screen. The
					// isAdmin extra is added only when the message is marked admin and
					// act.forbidden's changeSelected is "Y", checked at click time.
					if (!StringUtils.isEmpty(gm.getMid())) {
						// 转发
						MobclickAgent.onEvent(act, "SY0241");
						Intent intent = new Intent(act, ShareForPullAct.class);
						if("Y".equals(gm.getIsAdmin()) && act.forbidden!=null && "Y".equals(act.forbidden.getChangeSelected())){
							intent.putExtra("isAdmin", "Y");
						}

						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}

				}
			});

			// Counts below 10000 are shown as is. Larger ones use integer division by 10000 in
			// lb_start_more_million. Example: 9999 shows "9999", while 25300 passes 2 to the
			// string.
			if (msg.getFvr() < 10000) {
				holder.tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
			} else {
				long fvCnt = msg.getFvr() / 10000;
				holder.tv_fv_cnt_right.setText(act.getString(
						R.string.lb_start_more_million, fvCnt));
			}
			// bf "Y" shows the active icon, which also blocks further favourite clicks below.
			if ("Y".equals(msg.getBf())) {
				holder.iv_fv_right
						.setImageResource(R.drawable.icon_chat_fv_active);
			} else {
				holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
			}
			holder.ll_fv_right.setTag(msg);
			holder.ll_fv_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// Favouriting goes through act.clickFv with this row's position only when bf
					// is not already "Y", so an already-favourited message gets no second call.
					if (!"Y".equals(gm.getBf())) {
						act.clickFv(gm,position);
					}
				}
			});

			holder.iv_more_right.setTag(msg);
			holder.iv_more_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// token_type is read at click time. "anony" sends the user to LoginSpeAct
					// instead of the more dialog.
					if(act.token_type!=null && "anony".equals(act.token_type)){
		        		act.startActivity(new Intent(act,LoginSpeAct.class));
		        	}else{
		        		GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm);
		        	}
					
				}
			});

		} else {// 别人的消息
			// Other-side rendering mirrors the right branch but adds the sender name and tag
			// avatars.
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			ChatFHeadUtil.setBestUserAvatar(act, user,act.gp, msg, act.forbidden,act.adminIds,"left", holder.iv_head_bg_left, holder.ll_identy_left,holder.iv_identy_left,holder.tv_identy_left,holder.iv_head_left,holder.iv_head_left_f,true);
			// The name prefers a nickname looked up by sender oid, then the message's nm, then
			// empty text so old names do not linger.
			String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
			if (!StringUtils.isEmpty(nkm)) {
				holder.tv_name_left.setText(nkm);
			} else if (!StringUtils.isEmpty(msg.getNm())) {
				holder.tv_name_left.setText(msg.getNm());
			} else {
				holder.tv_name_left.setText("");
			}
			// Tag avatars exist only in the left column; addTag clears ll_tags before drawing.
			addTag(act,msg,holder);
			
			if (nm.getTitle() != null) {
				holder.tv_left_lable_title.setText(nm.getTitle());
			} else {
				holder.tv_left_lable_title.setText("");
			}
			
			// Same cancel-then-clear handling as the right picture, so recycled rows do not show a
			// stale image.
			if (nm.getPic() != null) {
                ImageLoader.getInstance().displayImage(nm.getPic(), holder.tv_left_lable_image,ImageUtil.getImageOptionsInstance());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.tv_left_lable_image);
				holder.tv_left_lable_image.setImageDrawable(null);
			}
			
			// Same URL and token rules as the right card, and it logs "open_web" with the message
			// mid.
			holder.ll_left_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(nm!=null&&nm.getUrl()!=null){
						Intent intent =new Intent(act,TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						if(nm.getUrl().indexOf("access_token")>0&&StringUtils.isSameHost(nm.getUrl(),act.getString(R.string.http_service_url))){
							intent.putExtra("url",nm.getUrl()+LoginDao.getToken(x.getDb(MyApp.daoConfig)));
						}else{
							intent.putExtra("url",nm.getUrl());
						}
						act.startActivity(intent);
						logShareAction(act,msg.getMid(),"open_web");
					}
				}
			});
			
			// Publisher line for the left column, shown and hidden together with its divider.
			if (!StringUtils.isEmpty(nm.getPubNm())) {
				holder.tv_from_left.setText(Html.fromHtml(act.getString(R.string.lb_from,nm.getPubNm())));
				holder.rl_location_left.setVisibility(View.VISIBLE);
				holder.v_line_left.setVisibility(View.VISIBLE);
				holder.tv_from_left.setTag(nm.getPubOid());
				holder.tv_from_left.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object ooid  = v.getTag();
						if(ooid !=null){
							Intent intent =new Intent(act,FriendInfoAct.class);
							intent.putExtra("oid", ooid.toString());
							act.startActivity(intent);
						}
					}
				});

			} else {
				holder.rl_location_left.setVisibility(View.GONE);
				holder.v_line_left.setVisibility(View.GONE);
			}
			
			// Left date text, with the same positive-lts check and ignored ParseException.
			if (msg.getLts() > 0) {
				try {
					
					holder.tv_date_left.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
				} catch (ParseException e) {
				}
			}

			// Left share action with the same mid check, analytics event and isAdmin rule as the
			// right column.
			holder.ll_share_left.setTag(msg);
			holder.ll_share_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if (!StringUtils.isEmpty(gm.getMid())) {
						// 转发
						MobclickAgent.onEvent(act, "SY0241");
						Intent intent = new Intent(act, ShareForPullAct.class);
						if("Y".equals(gm.getIsAdmin()) && act.forbidden!=null && "Y".equals(act.forbidden.getChangeSelected())){
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
			});

			// Same 10000 threshold and integer division as the right favourite count.
			if (msg.getFvr() < 10000) {
				holder.tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
			} else {
				long fvCnt = msg.getFvr() / 10000;
				holder.tv_fv_cnt_left.setText(act.getString(
						R.string.lb_start_more_million, fvCnt));
			}
			if ("Y".equals(msg.getBf())) {
				holder.iv_fv_left
						.setImageResource(R.drawable.icon_chat_fv_active);
			} else {
				holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
			}
			holder.ll_fv_left.setTag(msg);
			// The message is read from the tag at click time, and clickFv runs only while bf is
			// not "Y".
			holder.ll_fv_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					GMsg gm = (GMsg) v.getTag();
					if (!"Y".equals(gm.getBf())) {
						act.clickFv(gm, position);
					}
				}
			});

			holder.iv_more_left.setTag(msg);
			// Anonymous users are sent to login; everyone else gets the more dialog for the tagged
			// message.
			holder.iv_more_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(act.token_type!=null && "anony".equals(act.token_type)){
		        		act.startActivity(new Intent(act,LoginSpeAct.class));
		        	}else{
		        		GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm);
		        	}
					
				}
			});

		}
		
		
	}
	
	
	/**
	 * Decodes the message's tags JSON into OrgTags and redraws ll_tags. Old tag views are removed
	 * before any early return, so a row with no tags shows none.
	 */
	private static void addTag(final BestGroupChatAct chatAct,GMsg gMsg,BestNewViewHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// TypeToken keeps the ArrayList<OrgTags> element type, which erasure would otherwise lose,
		// so Gson builds OrgTags objects instead of maps.
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		holder.ll_tags.removeAllViews();
		// A null or empty list leaves ll_tags empty, since it was already cleared.
		if (tags == null || tags.size() <= 0)
			return;
		int count=0;
        // At most three tags are drawn. Example: five tags draw indexes 0 to 2, and two tags draw
        // both.
        if (tags.size() >= 3) {
            count = 3;
        } else {
            count = tags.size();
        }
		for (int i = 0; i < count; i++) {
			
			final OrgTags orgTags = tags.get(i);
			// Inflating against ll_tags with attachToRoot false gives the item that parent's
			// layout params; it is added explicitly at the end of the loop.
			final View btn = LayoutInflater.from(chatAct).inflate(
					R.layout.item_tags_msg_avatar, holder.ll_tags, false);
			ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);

			// A null tag or an empty image URL gets the head_no_f placeholder instead of a load.
			if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
			    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg,ImageUtil.getHeadFOptionsInstance());
			} else {
				mImg.setImageResource(R.drawable.head_no_f);

			}
			// The image is enabled, with the OrgTags object on its tag, only when the tag has a
			// non-empty URL.
			if(orgTags!=null && !StringUtils.isEmpty(orgTags.getUrl())){
				mImg.setTag(orgTags);
				mImg.setEnabled(true);
				
				mImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}else{
				// Tags without a URL are disabled so they do not react to taps.
				mImg.setEnabled(false);
			}
			
			
			holder.ll_tags.addView(btn);
		}
	}
	
	// 记录分享
	private static void logShareAction(BestGroupChatAct context, String mid,
			String tp) {
		// Nothing starts when mid is empty. Otherwise LogShareService receives the message id and
		// the action type, such as "open_web".
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(context, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			context.startService(intent);
		}
	}
	
	 /**
	  * One holder per inflated row, stored in the row's tag and filled once at inflation. The left
	  * and right columns each have their own set of views, and showMsg writes only the set for the
	  * chosen side.
	  */
	 static final class BestNewViewHolder{
		
		public TextView tv_right_lable_title;
		
		public ImageView iv_head_left;
		public ImageView iv_head_right;
		
		public TextView tv_date;
		public TextView tv_name_left;
		
		public LinearLayout ll_msg_left;
		public LinearLayout ll_msg_right;
		
		/*left*/
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		/*right*/
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		
		private LinearLayout ll_tags;
		
		/*left*/
		public LinearLayout ll_left_item;
		public TextView tv_left_lable_title;
		public ImageView tv_left_lable_image;
		/*right*/
		public LinearLayout ll_right_item;
		public ImageView tv_right_lable_image;
		
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
		
		public LinearLayout ll_fv_left;
		public TextView tv_url_left;
		public TextView tv_fv_cnt_left;
		public ImageView iv_fv_left;
		public LinearLayout ll_discuss_left;
		public LinearLayout ll_share_left;
		public ImageView iv_more_left;
		
		public RelativeLayout rl_location_left;
		public TextView tv_from_left;
		public TextView tv_date_left;
		public View v_line_left;
		
		public RelativeLayout rl_location_right;
		public TextView tv_url_right;
		public TextView tv_from_right;
		public TextView tv_date_right;
		public View  v_line_right;
		
		public LinearLayout ll_fv_right;
		public TextView tv_fv_cnt_right;
		public ImageView iv_fv_right;
		public LinearLayout ll_discuss_right;
		public LinearLayout ll_share_right;
		public ImageView iv_more_right;
	}

}
