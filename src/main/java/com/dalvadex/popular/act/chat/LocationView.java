/*
 * Binds one location chat message to either the left-hand or the right-hand bubble of a shared
 * item layout, as a RecyclerView.ViewHolder. locationFillData decides whether the date header
 * shows, parses the message body into a MsgLocation, and hands off to showMsg. showMsg picks a
 * side from the viewer id, the group fields on GroupChatAct and its adminIds, then fills only that
 * side's views and wires its taps. The tap handlers call back into GroupChatAct for likes and the
 * more dialog, open the location detail or share screens, and report opens through logShareAction.
 * Because holders are reused, each bind resets the visibility, text, tags and listeners of the
 * side it shows.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.location.AmapLocationDetailAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.MsgLocation;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RectImageView;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.dalvadex.popular.view.RoundAngleTImageView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds every view for both sides of the location item; showMsg makes one of ll_msg_left or
 * ll_msg_right visible and hides the other.
 */
public class LocationView extends RecyclerView.ViewHolder {
    //    地理位置Item定义
    public ImageView iv_head_left;
    public ImageView iv_head_right;
    public TextView tv_date;

    public TextView tv_name_left;
    public LinearLayout ll_msg_left;
    public LinearLayout ll_loc_left;
    public TextView tv_loc_name_left;
    public RectImageView iv_bg_left;
    public TextView tv_desc_left;

    public LinearLayout ll_fv_left;
    public TextView tv_fv_cnt_left;
    public ImageView iv_fv_left;
    public LinearLayout ll_discuss_left;
    public LinearLayout ll_share_left;
    public ImageView iv_more_left;

    public TextView tv_name_right;
    public LinearLayout ll_msg_right;
    public LinearLayout ll_loc_right;
    public TextView tv_loc_name_right;
    public RectImageView iv_bg_right;
    public TextView tv_desc_right;

    public LinearLayout ll_fv_right;
    public TextView tv_fv_cnt_right;
    public ImageView iv_fv_right;
    public LinearLayout ll_discuss_right;
    public LinearLayout ll_share_right;
    public ImageView iv_more_right;

    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    
    /**
     * Container for at most three tag avatars, rebuilt by addTag on each left-side bind and used
     * nowhere else.
     */
    private LinearLayout ll_tags;
    
	/**
	 * Alternative head views, found under the *_offical ids, that are passed to
	 * ChatFHeadUtil.setUserAvatar together with the plain head views.
	 */
	public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    /**
     * Background images shown in place of iv_bg_left and iv_bg_right when the location has no
     * place name.
     */
    public RoundAngleTImageView rv_bg_left_1;
    public RoundAngleTImageView rv_bg_right_1;
    
    /**
     * The ll_bs_* groups and the ll_btm_* groups take turns: showRightBtnView and showLeftBtnView
     * make one of them visible and hide the other.
     */
    public LinearLayout ll_bs_btm_btn_right;
    public LinearLayout ll_bs_btm_btn_left;
    
    public LinearLayout ll_btm_btn_right;
    public LinearLayout ll_btm_btn_left;
    
    public LinearLayout ll_bs_share_right;
    public LinearLayout ll_bs_share_left;
    
    public TextView tv_bs_time_right;
    public TextView tv_bs_time_left;

    /**
     * Looks up every view once so that later binds only set values; findViewById gives null for an
     * id that itemView's layout lacks.
     */
    public LocationView(View itemView) {
        super(itemView);
        //    地理位置Item定义
        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);

        tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
        ll_msg_left = (LinearLayout) itemView.findViewById(R.id.ll_msg_left);
        ll_loc_left = (LinearLayout) itemView.findViewById(R.id.ll_loc_left);
        tv_loc_name_left = (TextView) itemView.findViewById(R.id.tv_loc_name_left);
        iv_bg_left = (RectImageView) itemView.findViewById(R.id.iv_bg_left);
        tv_desc_left = (TextView) itemView.findViewById(R.id.tv_desc_left);

        ll_fv_left = (LinearLayout) itemView.findViewById(R.id.ll_fv_left);
        tv_fv_cnt_left = (TextView) itemView.findViewById(R.id.tv_fv_cnt_left);
        iv_fv_left = (ImageView) itemView.findViewById(R.id.iv_fv_left);
        ll_discuss_left = (LinearLayout) itemView.findViewById(R.id.ll_discuss_left);
        ll_share_left = (LinearLayout) itemView.findViewById(R.id.ll_share_left);
        iv_more_left = (ImageView) itemView.findViewById(R.id.iv_more_left);

        tv_name_right = (TextView) itemView.findViewById(R.id.tv_name_right);
        ll_msg_right = (LinearLayout) itemView.findViewById(R.id.ll_msg_right);
        ll_loc_right = (LinearLayout) itemView.findViewById(R.id.ll_loc_right);
        tv_loc_name_right = (TextView) itemView.findViewById(R.id.tv_loc_name_right);
        iv_bg_right = (RectImageView) itemView.findViewById(R.id.iv_bg_right);
        tv_desc_right = (TextView) itemView.findViewById(R.id.tv_desc_right);

        ll_fv_right = (LinearLayout) itemView.findViewById(R.id.ll_fv_right);
        tv_fv_cnt_right = (TextView) itemView.findViewById(R.id.tv_fv_cnt_right);
        iv_fv_right = (ImageView) itemView.findViewById(R.id.iv_fv_right);
        ll_discuss_right = (LinearLayout) itemView.findViewById(R.id.ll_discuss_right);
        ll_share_right = (LinearLayout) itemView.findViewById(R.id.ll_share_right);
        iv_more_right = (ImageView) itemView.findViewById(R.id.iv_more_right);

        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
        
        ll_tags = (LinearLayout) itemView.findViewById(R.id.ll_tags);
        
        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);
        
        rv_bg_left_1 = (RoundAngleTImageView) itemView.findViewById(R.id.iv_bg_left_1);
        rv_bg_right_1 = (RoundAngleTImageView) itemView.findViewById(R.id.iv_bg_right_1);
        
        ll_bs_btm_btn_right = (LinearLayout) itemView.findViewById(R.id.ll_bs_btm_btn_right);
        ll_bs_btm_btn_left = (LinearLayout) itemView.findViewById(R.id.ll_bs_btm_btn_left);
        
        ll_btm_btn_right = (LinearLayout) itemView.findViewById(R.id.ll_btm_btn_right);
        ll_btm_btn_left = (LinearLayout) itemView.findViewById(R.id.ll_btm_btn_left);
        
        ll_bs_share_right = (LinearLayout) itemView.findViewById(R.id.ll_bs_share_right);
        ll_bs_share_left = (LinearLayout) itemView.findViewById(R.id.ll_bs_share_left);
        
        tv_bs_time_right = (TextView) itemView.findViewById(R.id.tv_bs_time_right);
        tv_bs_time_left = (TextView) itemView.findViewById(R.id.tv_bs_time_left);
    }

    /**
     * Entry point for each bind. lastLts is compared with msg.getGlts() to decide whether the date
     * header shows, and a value of -1 forces it to show. position is passed on to the like
     * handler.
     */
    public void locationFillData(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final DisplayImageOptions options, final GMsg msg, final int position, LoginUser user, long lastLts) {
        tv_date.setTag(msg);
        // Example: with lts 1500 and lastLts -1, the header shows. If lastLts equals glts, it is
        // hidden. If lts is 0 or less, it is hidden whatever lastLts is.
        if (msg.getLts() > 0l && (lastLts != msg.getGlts() || lastLts == -1L)) {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only the sdf_HHMM form; older ones are formatted with
            // sdf_YYYYMMDD_HHSS.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        // If the body is empty or MsgLocation.fromJson gives null, nothing beyond the date header
        // is bound for this item.
        MsgLocation loc = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            loc = MsgLocation.fromJson(msg.getMsg());
        }
        if (loc != null) {
            showMsg(act, uoid, mLoader, head_options, options, msg, user, loc, position);
        }

    }

    /**
     * Shows one side and fills it. The two branches differ in name, tag and button handling, so a
     * change to a shared part such as the images or the like count must be made in both.
     */
    private void showMsg(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final DisplayImageOptions options, final GMsg msg, final LoginUser user, final MsgLocation loc, final int position) {
        // Right side needs act.gp non-null. For a group type other than "25", it needs the sender
        // to be uoid. In a "25" group, the owner and admins see only their own messages on the
        // right. Other viewers also see messages from non-owner, non-admin members there, and with
        // a null or empty adminIds every message but the owner's.
        if (((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))
        		|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid())&&uoid.equals(msg.getOid()))
        		|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size()>0 && act.adminIds.contains(uoid)&&uoid.equals(msg.getOid()))
        		|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size()>0 && !act.adminIds.contains(uoid)
        		&& ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())) || uoid.equals(msg.getOid())))//除去机构管理员和群会话者之外的自己
        		|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && (act.adminIds == null || act.adminIds.isEmpty()) && ((!act.gp.getOid().equals(msg.getOid())) || uoid.equals(msg.getOid())))//除去机构管理员和群会话者之外的自己
                )) {
            //是本人在右侧
            ll_msg_left.setVisibility(View.GONE);
            // Passes "right" and the right-side head views, so ChatFHeadUtil draws the avatar and
            // identity badge into this side.
            ll_msg_right.setVisibility(View.VISIBLE);
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true);
          
            ll_msg_right.setTag(msg);
            // A tap on the bubble opens the detail screen. It also logs an "open_nav" action,
            // unless isBs is "Y" or mid is null.
            ll_msg_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushToDetail(msg, act);
                    if (msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())) {
                        logShareAction(act, msg.getMid(), "open_nav");
                    }
                }
            });
            // The sender name is never shown on the right side.
            tv_name_right.setText("");
            tv_name_right.setVisibility(View.GONE);
            // With a place name, iv_bg_right shows along with the name. Without one, rv_bg_right_1
            // takes its place.
            if (!StringUtils.isEmpty(loc.getDes())) {
                tv_loc_name_right.setText(loc.getDes());
                tv_loc_name_right.setVisibility(View.VISIBLE);
                iv_bg_right.setVisibility(View.VISIBLE);
                rv_bg_right_1.setVisibility(View.GONE);
            } else {
                tv_loc_name_right.setText("");
                tv_loc_name_right.setVisibility(View.GONE);
                iv_bg_right.setVisibility(View.GONE);
                rv_bg_right_1.setVisibility(View.VISIBLE);
            }
            // Both background views get the same thumbnail, whichever of them is visible, so
            // switching between them needs no reload. disc_empty fills in when img is empty.
            if (!StringUtils.isEmpty(loc.getImg())) {
                //set loc bg image
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), iv_bg_right, options);
            } else {
                iv_bg_right.setImageResource(R.drawable.disc_empty);
            }
            if (!StringUtils.isEmpty(loc.getImg())) {
                //set loc bg image
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), rv_bg_right_1, options);
            } else {
                rv_bg_right_1.setImageResource(R.drawable.disc_empty);
            }
            // INVISIBLE, rather than GONE, keeps the description's space in the layout when there
            // is no text.
            if (!StringUtils.isEmpty(loc.getStr())) {
                tv_desc_right.setText(loc.getStr());
                tv_desc_right.setVisibility(View.VISIBLE);
            } else {
                tv_desc_right.setText("");
                tv_desc_right.setVisibility(View.INVISIBLE);
            }
            // The per-bubble share button is hidden here; the BS share group chosen in
            // showRightBtnView is the only share control this code wires.
            ll_share_right.setVisibility(View.GONE);
            // Counts below 10000 show as they are. From 10000 up, the count is divided by 10000
            // with integer division and formatted into lb_start_more_million; for example, 25300
            // gives 2.
            if (msg.getFvr() < 10000) {
                tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000l;
                tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million, fvCnt));
            }

            // A bf value of "Y" marks a message the viewer has already liked, and it gets the
            // active icon.
            if ("Y".equals(msg.getBf())) {
                iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
            }

            ll_fv_right.setTag(msg);
            // Reads the message from the view tag set just above. Only a message not yet liked
            // calls act.clickFv, so a repeat tap does nothing. position is the value captured at
            // bind time.
            ll_fv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    //没有赞过的点赞事件
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            iv_more_right.setTag(msg);
            // When token_type is "anony", the login screen opens instead of the more dialog for
            // the tagged message.
            iv_more_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (act.token_type != null && "anony".equals(act.token_type)) {
                		act.startActivity(new Intent(act, LoginSpeAct.class));
					} else {
						GMsg gm = (GMsg) v.getTag();
	                    act.showMoreDialog(gm, null, null);
	                    
					}
                }
            });
            // Chooses the bottom button group. It dereferences act.gp, which every clause of the
            // right-side condition already requires to be non-null.
            showRightBtnView(act, msg);
        } else {
            ll_msg_left.setVisibility(View.VISIBLE);
            ll_msg_right.setVisibility(View.GONE);

            // Same avatar call as on the right side, with "left" and the left-side views.
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true);
          
            ll_msg_left.setTag(msg);
            ll_msg_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushToDetail(msg, act);
                    if (msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())) {
                        logShareAction(act, msg.getMid(), "open_nav");
                    }
                }
            });
            // Tag avatars are drawn only for left-side messages.
            addTag(act, msg);
            if (!StringUtils.isEmpty(msg.getNm())) {
                tv_name_left.setText(msg.getNm());
            } else {
                tv_name_left.setText("");
            }
            // In a single chat, the sender name line is hidden.
            if (act.isSingleChat) {
                tv_name_left.setVisibility(View.GONE);
            }
            // Same place-name and background switch as on the right side: a name shows iv_bg_left,
            // and no name shows rv_bg_left_1.
            if (!StringUtils.isEmpty(loc.getDes())) {
                tv_loc_name_left.setText(loc.getDes());
                tv_loc_name_left.setVisibility(View.VISIBLE);
                iv_bg_left.setVisibility(View.VISIBLE);
                rv_bg_left_1.setVisibility(View.GONE);
            } else {
                tv_loc_name_left.setText("");
                tv_loc_name_left.setVisibility(View.GONE);
                iv_bg_left.setVisibility(View.GONE);
                rv_bg_left_1.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(loc.getImg())) {
                //set loc bg image
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), iv_bg_left, options);
            } else {
                iv_bg_left.setImageResource(R.drawable.disc_empty);
            }
            if (!StringUtils.isEmpty(loc.getImg())) {
                //set loc bg image
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), rv_bg_left_1, options);
            } else {
                rv_bg_left_1.setImageResource(R.drawable.disc_empty);
            }
            if (!StringUtils.isEmpty(loc.getStr())) {
                tv_desc_left.setText(loc.getStr());
                tv_desc_left.setVisibility(View.VISIBLE);
            } else {
                tv_desc_left.setText("");
                tv_desc_left.setVisibility(View.INVISIBLE);
            }
            ll_share_left.setVisibility(View.GONE);
            // The like count uses the same 10000 cut-off as the right side.
            if (msg.getFvr() < 10000) {
                tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000l;
                tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, fvCnt));
            }


            if ("Y".equals(msg.getBf())) {
                iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
            }

            ll_fv_left.setTag(msg);
            // Same like handler as on the right side: a message already marked "Y" is not liked
            // again.
            ll_fv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    //没有赞过的点赞事件
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            iv_more_left.setTag(msg);
            // Viewers with an "anony" token go to login; others get the more dialog for the
            // message in the view tag.
            iv_more_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (act.token_type != null && "anony".equals(act.token_type)) {
                		act.startActivity(new Intent(act, LoginSpeAct.class));
					} else {
						GMsg gm = (GMsg) v.getTag();
	                    act.showMoreDialog(gm, null, null);
	                   
					}
                }
            });
            showLeftBtnView(act, msg);
        }
    }

    /**
     * Parses gMsg.getTags() with DataGson as a JSON list of OrgTags and inflates one avatar per
     * tag into ll_tags. An empty tags string leaves the list empty, so no avatars are added.
     */
    private void addTag(GroupChatAct chatAct, final GMsg gMsg) {
        ArrayList<OrgTags> tags = new ArrayList<>();
        // TypeToken keeps the generic ArrayList<OrgTags> type for Gson, which a plain class
        // literal would lose.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Clears the container first, so a reused holder drops the previous message's avatars.
        ll_tags.removeAllViews();
        if (tags != null) {
            if (tags != null && tags.size() > 0) {
                int count = 0;
                // Caps the count at three: five tags give three avatars, and two tags give two.
                if (tags.size() >= 3) {
                    count = 3;
                } else {
                    count = tags.size();
                }
                for (int i = 0; i < count; i++) {
                    final OrgTags orgTags = tags.get(i);
                    // Inflated with attachToRoot false so ll_tags' layout params apply; the view
                    // is added explicitly at the end of the loop.
                    View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);

                    ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);

                    // A tag without an image shows the head_no_f placeholder.
                    if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getImg())){
        	    		 ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
        	    	 }else{
        	    		 mImg.setImageResource(R.drawable.head_no_f);
        	    	 }
                    // The avatar carries its OrgTags as a tag and is enabled only when the tag has
                    // a URL; otherwise it is disabled.
                    if(orgTags!=null &&!StringUtils.isEmpty(orgTags.getUrl())){
                    	mImg.setTag(orgTags);
                    	mImg.setEnabled(true);
                    	mImg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
							}
						});
                    }else{
                    	mImg.setEnabled(false);
                    }
                    ll_tags.addView(btn);
                }
            }
        }
    }

    //根据otp和isAnthor控制显示哪组按钮：BS且非主播时显示分享按钮，否则显示聊天按钮
	private void showRightBtnView(final GroupChatAct act, final GMsg msg) {
		// BS groups, for a viewer who is not isAnthor, get the share group. The time label is set
		// only for messages from today, using getDate_MM_DD_z. A ParseException is printed and
		// leaves the label as it was.
		if (act.gp.getOtp() != null && "BS".equals(act.gp.getOtp()) && !act.isAnthor) {
			ll_bs_btm_btn_right.setVisibility(View.VISIBLE);
			ll_btm_btn_right.setVisibility(View.GONE);
			try {
				if (DateUtil.isToday(msg.getLts())) {
					tv_bs_time_right.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
		        }
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The share tap opens ShareForPullAct with pType "TripShareView" and the whole
			// message, but only when the tagged message's mid is non-empty.
			ll_bs_share_right.setTag(msg);
			ll_bs_share_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GMsg gm = (GMsg) view.getTag();
					if (!StringUtils.isEmpty(gm.getMid())) {
						Intent intent = new Intent(act, ShareForPullAct.class);
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
			});
		} else {
			// Otherwise the normal button group shows and the BS group is hidden.
			ll_btm_btn_right.setVisibility(View.VISIBLE);
			ll_bs_btm_btn_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirror of showRightBtnView for the left-side views, with the same BS and isAnthor rule and
	 * the same share intent.
	 */
	private void showLeftBtnView(final GroupChatAct act, final GMsg msg) {
		if (act.gp.getOtp() != null && "BS".equals(act.gp.getOtp()) && !act.isAnthor) {
			ll_bs_btm_btn_left.setVisibility(View.VISIBLE);
			ll_btm_btn_left.setVisibility(View.GONE);
			try {
				if (DateUtil.isToday(msg.getLts())) {
					tv_bs_time_left.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
		        }
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ll_bs_share_left.setTag(msg);
			ll_bs_share_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GMsg gm = (GMsg) view.getTag();
					if (!StringUtils.isEmpty(gm.getMid())) {
						Intent intent = new Intent(act, ShareForPullAct.class);
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
			});
		} else {
			ll_btm_btn_left.setVisibility(View.VISIBLE);
			ll_bs_btm_btn_left.setVisibility(View.GONE);
		}
	}
    
    /**
     * 推送到位置分享详情界面
     */
    static void pushToDetail(GMsg msg, GroupChatAct act) {
        // Sends the whole GMsg as the Serializable "msg" extra to AmapLocationDetailAct. A null
        // message or activity does nothing.
        if (msg != null && act != null) {
            MsgLocation.fromJson(msg.getMsg());
            Bundle b = new Bundle();
            b.putSerializable("msg", msg);
            Intent intent = new Intent(act, AmapLocationDetailAct.class);
            intent.putExtras(b);
            act.startActivity(intent);
        }
    }

    /**
     * Starts LogShareService with the message id and the action type tp; a mid that
     * StringUtils.isEmpty rejects sends nothing.
     */
    private static void logShareAction(GroupChatAct act, String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            act.startService(intent);
        }
    }
}
