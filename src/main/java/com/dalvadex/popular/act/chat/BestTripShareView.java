/*
 * Renders a group-chat list row for a trip-share message: the message's JSON body is parsed into a
 * TripShare and shown in one of two mirrored bubbles. getTripShareView reuses or inflates the row
 * and caches its child views in a TripShareViewHolder. tripShareFillData then sets the date header
 * and bubble border, and showMsg picks the side and binds text, image grid or video thumbnail,
 * location, source, favourite count, share, more-menu and voice controls. addTag fills the left
 * bubble's tag avatars, and logShareAction starts LogShareService when a video or voice clip is
 * opened. State comes from the BestGroupChatAct fields and the GMsg, whose show-all state is
 * written back so a recycled row can skip re-measuring its text.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.chat.tripshare.TripShareLocationDetailAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.RectImageView;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游记分享
 */
public class BestTripShareView {

    /**
     * Adapter entry point: returns the row view for one trip-share message, reusing v when it
     * already carries a TripShareViewHolder and inflating item_chat_msg_trip_share otherwise.
     * position is passed through so favourite clicks can tell act.clickFv which list item changed.
     * lastLts is compared with the message timestamp to decide whether the date header shows, and
     * -1 forces it on. oid is the id matched against message and group ids to choose the bubble
     * side. It must not be null once act.gp is set, because showMsg calls oid.equals on it.
     */
    public static View getTripShareView(final BestGroupChatAct act, String oid,
                                        ImageLoader mLoader, DisplayImageOptions head_options,
                                        final DisplayImageOptions options, View v, final GMsg msg, final int position, final LoginUser user, long lastLts) {

        // Declared final because the pre-draw and click listeners created later in showMsg capture
        // it and read its views when they fire.
        final TripShareViewHolder holder;
        // A null v means the list has no recycled row to offer, so a fresh layout is inflated and
        // every child view is looked up once and stored in the holder.
        if (v == null) {
            holder = new TripShareViewHolder();
            // Inflated with a null parent, so the row is not attached here; the list adds the
            // returned view itself.
            v = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_trip_share, null);
            holder.iv_head_left = (ImageView) v.findViewById(R.id.iv_head_left);
            holder.iv_head_right = (ImageView) v.findViewById(R.id.iv_head_right);
            holder.tv_date = (TextView) v.findViewById(R.id.tv_date);

            holder.tv_name_left = (TextView) v.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = (LinearLayout) v.findViewById(R.id.ll_msg_left);
            holder.tv_ctn_left = (TextView) v.findViewById(R.id.tv_ctn_left);
            holder.gv_photo_left = (MyGridView) v.findViewById(R.id.gv_photo_left);
            holder.ll_fv_left = (LinearLayout) v.findViewById(R.id.ll_fv_left);
            holder.tv_fv_cnt_left = (TextView) v.findViewById(R.id.tv_fv_cnt_left);
            holder.iv_fv_left = (ImageView) v.findViewById(R.id.iv_fv_left);
            holder.ll_discuss_left = (LinearLayout) v.findViewById(R.id.ll_discuss_left);
            holder.ll_share_left = (LinearLayout) v.findViewById(R.id.ll_share_left);
            holder.iv_more_left = (ImageView) v.findViewById(R.id.iv_more_left);
            holder.ll_btm_btn_left = (LinearLayout) v.findViewById(R.id.ll_btm_btn_left);
            holder.rl_location_left = (RelativeLayout) v.findViewById(R.id.rl_location_left);
            holder.tv_location_left = (TextView) v.findViewById(R.id.tv_location_left);
            holder.tv_from_left = (TextView) v.findViewById(R.id.tv_from_left);
            holder.tv_date_left = (TextView) v.findViewById(R.id.tv_date_left);
            holder.v_line_left = v.findViewById(R.id.v_line_left);
            holder.tv_comment_show_all_left = (TextView) v.findViewById(R.id.tv_comment_show_all_left);


            holder.rl_location_right = (RelativeLayout) v.findViewById(R.id.rl_location_right);
            holder.tv_location_right = (TextView) v.findViewById(R.id.tv_location_right);
            holder.tv_from_right = (TextView) v.findViewById(R.id.tv_from_right);
            holder.tv_date_right = (TextView) v.findViewById(R.id.tv_date_right);
            holder.v_line_right = v.findViewById(R.id.v_line_right);
            holder.tv_name_right = (TextView) v.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = (LinearLayout) v.findViewById(R.id.ll_msg_right);
            holder.tv_ctn_right = (TextView) v.findViewById(R.id.tv_ctn_right);
            holder.gv_photo_right = (MyGridView) v.findViewById(R.id.gv_photo_right);
            holder.ll_fv_right = (LinearLayout) v.findViewById(R.id.ll_fv_right);
            holder.tv_fv_cnt_right = (TextView) v.findViewById(R.id.tv_fv_cnt_right);
            holder.iv_fv_right = (ImageView) v.findViewById(R.id.iv_fv_right);
            holder.ll_discuss_right = (LinearLayout) v.findViewById(R.id.ll_discuss_right);
            holder.ll_share_right = (LinearLayout) v.findViewById(R.id.ll_share_right);
            holder.iv_more_right = (ImageView) v.findViewById(R.id.iv_more_right);
            holder.ll_btm_btn_right = (LinearLayout) v.findViewById(R.id.ll_btm_btn_right);
            holder.ll_loading_right = (LinearLayout) v.findViewById(R.id.ll_loading_right);
            holder.iv_roll_right = (ImageView) v.findViewById(R.id.iv_roll_right);
            holder.tv_comment_show_all_right = (TextView) v.findViewById(R.id.tv_comment_show_all_right);

            //识别身份
            holder.iv_head_bg_left = (ImageView) v.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) v.findViewById(R.id.ll_identy_left);
            holder.iv_head_bg_right = (ImageView) v.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) v.findViewById(R.id.ll_identy_right);
            holder.iv_identy_left = (ImageView)v.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) v.findViewById(R.id.tv_identy_left);
            holder.iv_identy_right = (ImageView)v.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) v.findViewById(R.id.tv_identy_right);

            holder.ll_left_audio_dis_id = (LinearLayout) v.findViewById(R.id.ll_left_audio_dis_id);
            holder.iv_left_audio_speeker_id = (ImageView) v.findViewById(R.id.iv_left_audio_speeker_id);
            holder.tv_left_audio_time_id = (TextView) v.findViewById(R.id.tv_left_audio_time_id);
            holder.ll_right_audio_dis_id = (LinearLayout) v.findViewById(R.id.ll_right_audio_dis_id);
            holder.iv_right_audio_speeker_id = (ImageView) v.findViewById(R.id.iv_right_audio_speeker_id);
            holder.tv_right_audio_time_id = (TextView) v.findViewById(R.id.tv_right_audio_time_id);

            holder.rl_left_play = (RelativeLayout) v.findViewById(R.id.rl_left_play);
            holder.iv_left_pic = (RectImageView) v.findViewById(R.id.iv_left_pic);
            holder.iv_left_play = (ImageView) v.findViewById(R.id.iv_left_play);
            holder.rl_right_play = (RelativeLayout) v.findViewById(R.id.rl_right_play);
            holder.iv_right_pic = (RectImageView) v.findViewById(R.id.iv_right_pic);
            holder.iv_right_play = (ImageView) v.findViewById(R.id.iv_right_play);

            holder.ll_tags = (LinearLayout) v.findViewById(R.id.ll_tags);

            // Empty lists so the holder never has null picture collections; showMsg replaces both
            // with new instances whenever it binds an image grid.
            holder.pics = new ArrayList<PicWall>();
            holder.picIdexMap = new HashMap<String, Integer>();

            holder.iv_head_left_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_right_offical);

            holder.ll_cmt_left = (LinearLayout) v.findViewById(R.id.ll_cmt_left);
            holder.ll_cmt_right = (LinearLayout) v.findViewById(R.id.ll_cmt_right);

            // Storing the holder as the tag lets the next call for a recycled row skip all
            // findViewById lookups.
            v.setTag(holder);
        } else {
            // A recycled row may come from another message type whose tag is a different holder
            // class. Only a TripShareViewHolder tag can be reused; any other tag leads to a fresh
            // inflate below.
            if (v.getTag() instanceof TripShareViewHolder) {
                holder = (TripShareViewHolder) v.getTag();
            } else {
                holder = new TripShareViewHolder();
                // Same lookup sequence as the null-row branch. The incoming v is dropped and
                // replaced by a new trip-share layout, so the caller must use the returned view
                // and not the one it passed in.
                v = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_trip_share, null);
                holder.iv_head_left = (ImageView) v.findViewById(R.id.iv_head_left);
                holder.iv_head_right = (ImageView) v.findViewById(R.id.iv_head_right);
                holder.tv_date = (TextView) v.findViewById(R.id.tv_date);

                holder.tv_name_left = (TextView) v.findViewById(R.id.tv_name_left);
                holder.ll_msg_left = (LinearLayout) v.findViewById(R.id.ll_msg_left);
                holder.tv_ctn_left = (TextView) v.findViewById(R.id.tv_ctn_left);
                holder.gv_photo_left = (MyGridView) v.findViewById(R.id.gv_photo_left);
                holder.ll_fv_left = (LinearLayout) v.findViewById(R.id.ll_fv_left);
                holder.tv_fv_cnt_left = (TextView) v.findViewById(R.id.tv_fv_cnt_left);
                holder.iv_fv_left = (ImageView) v.findViewById(R.id.iv_fv_left);
                holder.ll_discuss_left = (LinearLayout) v.findViewById(R.id.ll_discuss_left);
                holder.ll_share_left = (LinearLayout) v.findViewById(R.id.ll_share_left);
                holder.iv_more_left = (ImageView) v.findViewById(R.id.iv_more_left);
                holder.ll_btm_btn_left = (LinearLayout) v.findViewById(R.id.ll_btm_btn_left);
                holder.rl_location_left = (RelativeLayout) v.findViewById(R.id.rl_location_left);
                holder.tv_location_left = (TextView) v.findViewById(R.id.tv_location_left);
                holder.tv_from_left = (TextView) v.findViewById(R.id.tv_from_left);
                holder.tv_date_left = (TextView) v.findViewById(R.id.tv_date_left);
                holder.v_line_left = v.findViewById(R.id.v_line_left);
                holder.tv_comment_show_all_left = (TextView) v.findViewById(R.id.tv_comment_show_all_left);


                holder.rl_location_right = (RelativeLayout) v.findViewById(R.id.rl_location_right);
                holder.tv_location_right = (TextView) v.findViewById(R.id.tv_location_right);
                holder.tv_from_right = (TextView) v.findViewById(R.id.tv_from_right);
                holder.tv_date_right = (TextView) v.findViewById(R.id.tv_date_right);
                holder.v_line_right = v.findViewById(R.id.v_line_right);
                holder.tv_name_right = (TextView) v.findViewById(R.id.tv_name_right);
                holder.ll_msg_right = (LinearLayout) v.findViewById(R.id.ll_msg_right);
                holder.tv_ctn_right = (TextView) v.findViewById(R.id.tv_ctn_right);
                holder.gv_photo_right = (MyGridView) v.findViewById(R.id.gv_photo_right);
                holder.ll_fv_right = (LinearLayout) v.findViewById(R.id.ll_fv_right);
                holder.tv_fv_cnt_right = (TextView) v.findViewById(R.id.tv_fv_cnt_right);
                holder.iv_fv_right = (ImageView) v.findViewById(R.id.iv_fv_right);
                holder.ll_discuss_right = (LinearLayout) v.findViewById(R.id.ll_discuss_right);
                holder.ll_share_right = (LinearLayout) v.findViewById(R.id.ll_share_right);
                holder.iv_more_right = (ImageView) v.findViewById(R.id.iv_more_right);
                holder.ll_btm_btn_right = (LinearLayout) v.findViewById(R.id.ll_btm_btn_right);
                holder.ll_loading_right = (LinearLayout) v.findViewById(R.id.ll_loading_right);
                holder.iv_roll_right = (ImageView) v.findViewById(R.id.iv_roll_right);
                holder.tv_comment_show_all_right = (TextView) v.findViewById(R.id.tv_comment_show_all_right);

                //识别身份
                holder.iv_head_bg_left = (ImageView) v.findViewById(R.id.iv_head_bg_left);
                holder.ll_identy_left = (LinearLayout) v.findViewById(R.id.ll_identy_left);
                holder.iv_head_bg_right = (ImageView) v.findViewById(R.id.iv_head_bg_right);
                holder.ll_identy_right = (LinearLayout) v.findViewById(R.id.ll_identy_right);
                holder.iv_identy_left = (ImageView)v.findViewById(R.id.iv_identy_left);
                holder.tv_identy_left = (TextView) v.findViewById(R.id.tv_identy_left);
                holder.iv_identy_right = (ImageView)v.findViewById(R.id.iv_identy_right);
                holder.tv_identy_right = (TextView) v.findViewById(R.id.tv_identy_right);


                holder.ll_left_audio_dis_id = (LinearLayout) v.findViewById(R.id.ll_left_audio_dis_id);
                holder.iv_left_audio_speeker_id = (ImageView) v.findViewById(R.id.iv_left_audio_speeker_id);
                holder.tv_left_audio_time_id = (TextView) v.findViewById(R.id.tv_left_audio_time_id);
                holder.ll_right_audio_dis_id = (LinearLayout) v.findViewById(R.id.ll_right_audio_dis_id);
                holder.iv_right_audio_speeker_id = (ImageView) v.findViewById(R.id.iv_right_audio_speeker_id);
                holder.tv_right_audio_time_id = (TextView) v.findViewById(R.id.tv_right_audio_time_id);


                holder.rl_left_play = (RelativeLayout) v.findViewById(R.id.rl_left_play);
                holder.iv_left_pic = (RectImageView) v.findViewById(R.id.iv_left_pic);
                holder.iv_left_play = (ImageView) v.findViewById(R.id.iv_left_play);
                holder.rl_right_play = (RelativeLayout) v.findViewById(R.id.rl_right_play);
                holder.iv_right_pic = (RectImageView) v.findViewById(R.id.iv_right_pic);
                holder.iv_right_play = (ImageView) v.findViewById(R.id.iv_right_play);

                holder.ll_tags = (LinearLayout) v.findViewById(R.id.ll_tags);

                holder.pics = new ArrayList<PicWall>();
                holder.picIdexMap = new HashMap<String, Integer>();
                holder.iv_head_left_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_left_offical);
                holder.iv_head_right_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_right_offical);

                holder.ll_cmt_left = (LinearLayout) v.findViewById(R.id.ll_cmt_left);
                holder.ll_cmt_right = (LinearLayout) v.findViewById(R.id.ll_cmt_right);

                // Tags the newly built row so later calls take the reuse path above.
                v.setTag(holder);
            }
        }

        // Binding is split from view lookup so every row, new or recycled, has all of its visible
        // state overwritten for the current msg.
        tripShareFillData(act, oid, mLoader, head_options, options, holder, msg, position, user, lastLts);

        return v;
    }

    /**
     * Binds the date header, parses the message body into a TripShare, styles the bubble border
     * and hands over to showMsg. If the body is empty or does not parse, only the date header is
     * updated. The same options object is passed to showMsg in both of its DisplayImageOptions
     * slots.
     */
    private static void tripShareFillData(final BestGroupChatAct act, String oid,
                                          ImageLoader mLoader, DisplayImageOptions head_options,
                                          final DisplayImageOptions options, final TripShareViewHolder holder,
                                          final GMsg msg, final int position, LoginUser user, long lastLts) {
        // The message is kept on the header view so code holding only the view can read which
        // message it shows.
        holder.tv_date.setTag(msg);
        // The header shows only for a positive local timestamp when lastLts differs from the
        // message's glts, or when lastLts is -1. Example: with lastLts -1 and lts 1000, the header
        // is visible. With lastLts equal to glts, it is hidden.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only hours and minutes. Older ones get a full
            // year-month-day time string from the FormatUitl helper.
            if (DateUtil.isToday(msg.getLts())) {
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            holder.tv_date.setVisibility(View.GONE);
        }

        // Stays null when the message body is empty, and the whole bubble binding below is then
        // skipped.
        TripShare ts = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            ts = TripShare.fromJson(msg.getMsg());
        }

        if (ts != null) {

            // 设置边框颜色
            if (!StringUtils.isEmpty(msg.getCol())) {
                // A non-empty col value replaces the bubble background with a rounded white
                // rectangle outlined in that colour: a 2dp stroke and 5dp corners, converted to
                // pixels for the device density.
                int strokeWidth = DisplayUtil.dip2px(act, 2);
                int roundRadius = DisplayUtil.dip2px(act, 5);// 圆角半径
                // col is stored without the leading '#', so "ff6600" becomes "#ff6600".
                // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                // IllegalArgumentException on anything else, which is not caught here.
                int strokeColor = Color.parseColor("#" + msg.getCol());//边框颜色
                int fillColor = Color.parseColor("#ffffff");//内部填充颜色
                GradientDrawable gd = new GradientDrawable();//创建drawable
                gd.setColor(fillColor);
                gd.setCornerRadius(roundRadius);
                gd.setStroke(strokeWidth, strokeColor);
                // One drawable instance is shared by both bubble containers. Only one side is
                // visible for a given message.
                holder.ll_cmt_left.setBackground(gd);
                holder.ll_cmt_right.setBackground(gd);
            }else {

                // Padding is read before the resource background is set because setting a
                // background drawable that defines padding replaces the view's padding. The saved
                // values are written back afterwards so the content inset stays the same.
                int bottom = holder.ll_cmt_left.getPaddingBottom();
                int top = holder.ll_cmt_left.getPaddingTop();
                int right = holder.ll_cmt_left.getPaddingRight();
                int left = holder.ll_cmt_left.getPaddingLeft();

                // Rows without a colour get the default white bubble resource on both sides. This
                // also resets a recycled row that previously carried a coloured border.
                holder.ll_cmt_left.setBackgroundResource(R.drawable.img_chat_wallet_left_text_white);
                holder.ll_cmt_right.setBackgroundResource(R.drawable.img_chat_wallet_left_text_white);

                // The left container's saved padding is applied to the right one as well, so both
                // bubbles end up with identical insets.
                holder.ll_cmt_left.setPadding(left, top, right, bottom);
                holder.ll_cmt_right.setPadding(left, top, right, bottom);
            }

            // Everything else in the row depends on the parsed TripShare, so binding continues
            // only on this non-null path.
            showMsg(act, oid, holder, msg, user, ts, mLoader, options, position, options);

        }
    }

    /**
     * Chooses the right-hand or left-hand bubble for msg and binds every control on that side from
     * ts. The other side is only hidden, not cleared. Each click listener is replaced on every
     * bind so that it captures the current msg, ts and position rather than those of a previous
     * occupant of a recycled row.
     */
    private static void showMsg(final BestGroupChatAct act, String oid,
                                final TripShareViewHolder holder, final GMsg msg, LoginUser user,
                                final TripShare ts, ImageLoader mLoader,
                                DisplayImageOptions head_options, final int position, DisplayImageOptions options) {
        // The right bubble is used only when act.gp is set and one of four cases holds. Case one:
        // the group type is not "25" and the message is from oid. Case two: the type is "25", oid
        // equals the group's oid and the message is from oid. Case three: the type is "25", oid is
        // in a non-empty adminIds and the message is from oid. Case four: the type is "25", oid is
        // neither the group's oid nor in a non-empty adminIds, and either the message is from oid
        // or its sender is neither the group's oid nor an admin. Everything else, including a null
        // act.gp, goes left.
        if ((act.gp != null && !"25".equals(act.gp.getTp()) && oid.equals(msg.getOid())) ||
                (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && oid.equals(act.gp.getOid())   //管理员发
                        && oid.equals(msg.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 &&  //管理员者发
                act.adminIds.contains(oid) && oid.equals(msg.getOid()))||
                (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !oid.equals(act.gp.getOid()) &&  //普通用户发
                        act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(oid) &&
                        (!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null &&act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())
                        ||oid.equals(msg.getOid())))) {


            // Hiding the left container on this path also hides any left-side content left over
            // from a recycled row.
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.VISIBLE);

            // Avatar, background ring and identity badge for the right side are delegated to
            // ChatFHeadUtil, which receives the group, forbidden list and admin ids needed to
            // decide what to show.
            ChatFHeadUtil.setBestUserAvatar(act,user,act.gp,msg,act.forbidden,act.adminIds,"right",
                    holder.iv_head_bg_right,holder.ll_identy_right,holder.iv_identy_right,holder.tv_identy_right
                    ,holder.iv_head_right,holder.iv_head_right_f,true);

            // Right-side bubbles never show a sender name, so any name left from a recycled row is
            // cleared and the view hidden.
            holder.tv_name_right.setText("");
            holder.tv_name_right.setVisibility(View.GONE);

            // Text content enables the body view, its tap-to-read handler and the five-line
            // collapse logic. An empty body clears and hides them in the else branch.
            if (!StringUtils.isEmpty(ts.getCon())) {
                holder.tv_ctn_right.setText(ts.getCon());
                // The limit is first raised to 100 lines so the layout measures close to the full
                // text. The pre-draw check below can then compare the real line count with five.
                holder.tv_ctn_right.setMaxLines(100);
                holder.tv_ctn_right.setVisibility(View.VISIBLE);
                // Tapping the body opens MsgConViewAct with the view's text. getText returns the
                // full string even while the view is clamped to five lines.
                holder.tv_ctn_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                    }
                });
                // State 0 means the text has not been measured yet. A one-shot pre-draw listener
                // runs after layout, when getLineCount is valid.
                if (msg != null && msg.getShowAllState() == 0) {
                    holder.tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    // The listener removes itself first so it runs once per bind
                                    // rather than on every frame.
                                    holder.tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                    // More than five laid-out lines collapses the text to five and
                                    // shows the "全文" label. For example, a body that wraps to 8
                                    // lines is cut to 5 and the label appears; one that wraps to 3
                                    // lines keeps all 3 and the label is hidden.
                                    if (holder.tv_ctn_right.getLineCount() > 5) {
                                        holder.tv_ctn_right.setMaxLines(5);
                                        holder.tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                        holder.tv_comment_show_all_right.setText("全文");
                                        // The outcome is stored on the message itself. When the
                                        // row is rebound while scrolling, the switch below reuses
                                        // it without measuring again.
                                        msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                    } else {
                                        holder.tv_comment_show_all_right.setVisibility(View.GONE);
                                        msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                    }
                                    // Returning true lets the current frame draw with the new line
                                    // limit already applied.
                                    return true;
                                }
                            });
                } else {
                    // A state already stored on the message is reused. Case 1 collapses and shows
                    // the label, and case 2 keeps the full text and hides the label. Any other
                    // non-zero value falls into default and is measured again the same way as
                    // state 0.
                    switch (msg.getShowAllState()) {
                        // Any stored value other than 1 or 2 is measured again with the same
                        // one-shot listener, which overwrites the state with one of the two
                        // constants.
                        default:
                            holder.tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {

                                        @Override
                                        public boolean onPreDraw() {
                                            holder.tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                            if (holder.tv_ctn_right.getLineCount() > 5) {
                                                holder.tv_ctn_right.setMaxLines(5);
                                                holder.tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                                holder.tv_comment_show_all_right.setText("全文");
                                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                            } else {
                                                holder.tv_comment_show_all_right.setVisibility(View.GONE);
                                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                            }
                                            return true;
                                        }
                                    });
                            break;
                        // Re-applies the collapsed layout directly, because the 100-line limit set
                        // above would otherwise show the whole text.
                        case 1:
                            holder.tv_ctn_right.setMaxLines(5);
                            holder.tv_comment_show_all_right.setVisibility(View.VISIBLE);
                            holder.tv_comment_show_all_right.setText("全文");
                            break;
                        // Only the label needs hiding. The 100-line limit set above already shows
                        // the whole text.
                        case 2:
                            holder.tv_comment_show_all_right.setVisibility(View.GONE);
                            break;
                    }
                }
                // The full body is stored on the label so its click handler can open it without
                // reading the TripShare again.
                holder.tv_comment_show_all_right.setTag(ts.getCon());
                holder.tv_comment_show_all_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the tagged body text rather than the clamped TextView, so the
                        // reader screen always gets the complete content.
                        String con = v.getTag().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                    }
                });
            } else {
                // An empty body clears the text, the label and the click handler, so a recycled
                // row does not keep a previous message's content or action.
                holder.tv_ctn_right.setText("");
                holder.tv_comment_show_all_right.setVisibility(View.GONE);
                holder.tv_ctn_right.setOnClickListener(null);
                holder.tv_ctn_right.setVisibility(View.GONE);
            }

            // Image sources for the right side: the imgs list when it has entries, otherwise the
            // paths list, otherwise nothing. The copy keeps the grid and thumbnail code from
            // touching the TripShare's own lists.
            List<String> tempUrl = new ArrayList<String>();
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                tempUrl.addAll(ts.getImgs());
            } else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                tempUrl.addAll(ts.getPaths());
            }

            // Without a video the pictures go into the grid and the video frame is hidden. With a
            // video, the grid is hidden and only the first image is used as the thumbnail.
            if (StringUtils.isEmpty(ts.getVideo())) {
                if (tempUrl != null && tempUrl.size() > 0) {
                    int size = tempUrl.size();
                    // A single picture uses a two-column grid. Two or more use three columns.
                    if (size == 1) {
                        holder.gv_photo_right.setNumColumns(2);
                    } else {
                        holder.gv_photo_right.setNumColumns(3);
                    }
                    // New lists for every bind, filled from the message by PicWallUtils and handed
                    // to the adapter, so a recycled holder never shows another message's picture
                    // data.
                    holder.pics = new ArrayList<PicWall>();
                    holder.picIdexMap = new HashMap<String, Integer>();
                    PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
                    List<String> tempImgs = new ArrayList<String>(tempUrl);
                    // Four pictures get an empty placeholder inserted at index 2 in the
                    // three-column grid. Example: [a,b,c,d] becomes [a,b,"",c,d], so the rows read
                    // a b blank, then c d, giving a two-by-two look. The placeholder goes into the
                    // copy, not into tempUrl or ts.
                    if (tempImgs.size() == 4) {
                        tempImgs.add(2, "");
                    }
                    // A new adapter is built for every bind and kept on the holder. It receives
                    // the padded list together with the picture wall data and the "TYPE_SHARE"
                    // mode string.
                    holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap, "TYPE_SHARE");
                    holder.gv_photo_right.setAdapter(holder.tigAdapter);
                    holder.gv_photo_right.setVisibility(View.VISIBLE);
                } else {
                    holder.gv_photo_right.setVisibility(View.GONE);
                }
                // The video frame is hidden so a recycled row that last showed a video does not
                // keep its thumbnail and play button.
                holder.rl_right_play.setVisibility(View.GONE);
            } else {
                // The first image serves as the video thumbnail. With no image, the empty drawable
                // is shown.
                if (tempUrl != null && tempUrl.size() > 0) {
                    String url = tempUrl.get(0);
                    // Remote URLs are converted to their thumbnail variant by
                    // StringUtils.getThumbBmpUrl before loading.
                    if (StringUtils.isHttp(url)) {
                        String thumbUrl = StringUtils.getThumbBmpUrl(url);
                        mLoader.displayImage(thumbUrl,
                                holder.iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                    } else {
                        if (new File(url).exists()) {
                            mLoader.displayImage("file://" + url,
                                    holder.iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                        } else {
                            holder.iv_right_pic.setImageResource(R.drawable.empty);
                        }
                    }
                } else {
                    holder.iv_right_pic.setImageResource(R.drawable.empty);
                }
                // The video URL is stored on the play button. This branch runs only when the video
                // string is non-empty, so the tag read in onClick is never null.
                holder.iv_right_play.setTag(ts.getVideo());
                holder.iv_right_play.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = v.getTag().toString();
                        // Only values starting with "http" open the fullscreen player, using ts's
                        // video URL and size. A local value does not start playback but is still
                        // logged below.
                        if (url.startsWith("http")) {
                            JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, ts.getVideo(), "", ts.getSize());
                        }
                        // Logs an "open_video" share action for the message whenever the play
                        // button is tapped, if the message has a mid.
                        logShareAction(act, msg.getMid(), "open_video");
                    }
                });
                holder.gv_photo_right.setVisibility(View.GONE);
                holder.rl_right_play.setVisibility(View.VISIBLE);
            }

            // The location label shows ts.getSta() when present.
            if (!StringUtils.isEmpty(ts.getSta())) {
                holder.tv_location_right.setText(ts.getSta());
                holder.tv_location_right.setVisibility(View.VISIBLE);
            } else {
                holder.tv_location_right.setText("");
                // INVISIBLE rather than GONE keeps the label's space in the layout when there is
                // no location text.
                holder.tv_location_right.setVisibility(View.INVISIBLE);
            }

            // The whole TripShare is stored on the label so the detail screen can be opened from
            // the view alone.
            holder.tv_location_right.setTag(ts);
            holder.tv_location_right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Anonymous sessions (token_type "anony") are sent to the login screen instead
                    // of the location detail.
                    if (act.token_type != null && "anony".equals(act.token_type)) {
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    } else {
                        TripShare tripShare = (TripShare) v.getTag();
                        Intent intent = new Intent(act, TripShareLocationDetailAct.class);
                        intent.putExtra("ts", tripShare);
                        act.startActivity(intent);
                    }

                }
            });

            // The source row and its divider are shown only when the share names an origin
            // (oname). Otherwise both are hidden, regardless of whether a location is set.
            if (!StringUtils.isEmpty(ts.getOname())) {
                // The lb_from string is formatted with the origin name and parsed as HTML, so
                // markup in the string resource is rendered.
                holder.tv_from_right.setText(Html.fromHtml(act.getString(R.string.lb_from, ts.getOname())));
                holder.rl_location_right.setVisibility(View.VISIBLE);
                holder.v_line_right.setVisibility(View.VISIBLE);
                // The tag holds the message sender's oid, not the origin name. Tapping opens
                // FriendInfoAct for that sender when the tag is present.
                holder.tv_from_right.setTag(msg.getOid());
                holder.tv_from_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag();
                        if (o != null) {
                            Intent intent = new Intent(act, FriendInfoAct.class);
                            intent.putExtra("oid", o.toString());
                            act.startActivity(intent);
                        }
                    }
                });
            } else {
                // Hiding both views also clears any source row left visible from a recycled
                // message.
                holder.rl_location_right.setVisibility(View.GONE);
                holder.v_line_right.setVisibility(View.GONE);

            }
            // The date is cleared first, so it stays empty when olts is not positive or formatting
            // throws.
            holder.tv_date_right.setText("");
            // A ParseException from FormatUitl.getDate_MM_DD_z is caught and ignored, which leaves
            // the label empty.
            if (ts.getOlts() > 0) {
                try {
                    holder.tv_date_right.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
                } catch (ParseException e) {
                }
            }
            // The message travels on the button's tag so the handler forwards the message
            // currently bound to the row.
            holder.ll_share_right.setTag(msg);
            holder.ll_share_right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    // Messages without a mid cannot be shared, so the tap does nothing for them.
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        // A fixed analytics event id is recorded with the analytics library before
                        // ShareForPullAct opens with pType "TripShareView" and the message as an
                        // extra.
                        MobclickAgent.onEvent(act, "SY0241");
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("pType", "TripShareView");
                        intent.putExtra("msg", (GMsg) v.getTag());
                        act.startActivity(intent);
                    }

                }
            });
            // Counts below 10000 are shown as-is. Larger ones are divided by 10000 with integer
            // division and formatted through lb_start_more_million.
            if (msg.getFvr() < 10000) {
                holder.tv_fv_cnt_right.setText(String.valueOf(msg
                        .getFvr()));
            } else {
                // Integer division truncates: an fvr of 25000 gives 2 and 19999 gives 1, which is
                // then inserted into the lb_start_more_million string.
                Long fvCnt = msg.getFvr() / 10000;
                holder.tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million,fvCnt));
            }
            holder.tv_fv_cnt_right.setTag(msg);
            // The count text and the icon container below share one rule: act.clickFv is called
            // only when bf is not "Y". An already favourited message ignores further taps from
            // this row.
            holder.tv_fv_cnt_right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            // The icon reflects bf: "Y" shows the active favourite drawable, and any other value,
            // including null, shows the plain one.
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
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });

            // The bottom action bar is always shown for a right-side bubble and the loading
            // indicator is hidden, keeping its space.
            holder.ll_btm_btn_right.setVisibility(View.VISIBLE);
            holder.ll_loading_right.setVisibility(View.INVISIBLE);
            // The more-menu button gets a handler only when act.changeSelected is "Y". Otherwise
            // the button is hidden.
            if ("Y".equals(act.changeSelected)) {
                holder.iv_more_right.setTag(msg);
                holder.iv_more_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Anonymous users are redirected to login. Others get act.showMoreDialog
                        // for the tagged message.
                        if (act.token_type != null && "anony".equals(act.token_type)) {
                            act.startActivity(new Intent(act, LoginSpeAct.class));
                        } else {
                            GMsg gm = (GMsg) v.getTag();
                            act.showMoreDialog(gm);
                        }
                    }
                });
            } else {
                holder.iv_more_right.setVisibility(View.GONE);
            }


            // The voice strip is hidden first and shown again only when the share carries a voice
            // clip, so recycled rows start without one.
            holder.ll_right_audio_dis_id.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ts.getVc())) {
                holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
                // isPlay equal to 1 swaps in the animated speaker drawable and starts it. Any
                // other value shows the static icon.
                if (1 == msg.getIsPlay()) {
                    holder.iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                    // The cast assumes anim_audio_share_speeker is an animation-list resource.
                    // getDrawable returns that instance after setImageResource.
                    AnimationDrawable dd = (AnimationDrawable) holder.iv_right_audio_speeker_id.getDrawable();
                    dd.start();
                } else {
                    // Clears any view animation before the static icon is set.
                    holder.iv_right_audio_speeker_id.setAnimation(null);
                    holder.iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
                }
                // Duration label from ts.getSec() followed by two apostrophes, for example 12
                // becomes 12''.
                holder.tv_right_audio_time_id.setText(ts.getSec() + "''");
                holder.ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Playback is requested through a local broadcast carrying the clip URI
                        // and the message's gmid, so only receivers inside this app process get
                        // it.
                        Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
                        player.putExtra("amrUri", ts.getVc());
                        player.putExtra("gmid", msg.getGmid());
                        android.support.v4.content.LocalBroadcastManager.getInstance(act).sendBroadcast(player);
                        // A LogActionService call records the listen with action code
                        // PHOTO_100003, adding gno, gmid and location name when present.
                        Intent intent = new Intent(act, LogActionService.class);
                        intent.putExtra("act", "PHOTO_100003");
                        if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                            intent.putExtra("gno", msg.getGno());
                        }
                        if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                            intent.putExtra("gmid", msg.getGmid());
                        }
                        if (!StringUtils.isEmpty(ts.getSta())) {
                            intent.putExtra("sta", ts.getSta());
                        }
                        // Longitude and latitude are always added on this side, even when no
                        // location name was set.
                        intent.putExtra("lng", ts.getLng());
                        intent.putExtra("lat", ts.getLat());
                        act.startService(intent);

                        // A separate "open_voice" share action goes through logShareAction, which
                        // does nothing when mid is empty.
                        logShareAction(act, msg.getMid(), "open_voice");
                    }
                });
            }


        } else {
            // Left bubble for every case not matched above: other members' messages, and every
            // message when act.gp is null.
            holder.ll_msg_left.setVisibility(View.VISIBLE);
            holder.ll_msg_right.setVisibility(View.GONE);

            // Same avatar helper as the right side, called with "left" and the left-side views.
            ChatFHeadUtil.setBestUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left",
                    holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left
                    , holder.iv_head_left, holder.iv_head_left_f, true);

            // Tag avatars are rebuilt only on this side, so the tag strip is refreshed for
            // messages shown on the left.
            addTag(act, msg, holder);

            // A nickname from ChatFHeadUtil takes priority. The message's own nm is used next, and
            // an empty string is set last so a recycled row never shows a stale name.
            String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
            if (!StringUtils.isEmpty(nkm)) {
                holder.tv_name_left.setText(nkm);
            } else {

                if (!StringUtils.isEmpty(msg.getNm())) {
                    holder.tv_name_left.setText(msg.getNm());
                } else {
                    holder.tv_name_left.setText("");
                }
            }
            // Same body rules as the right side: 100-line limit for measuring, tap opens the full
            // text, and the result is collapsed to five lines with a "全文" label when longer.
            if (!StringUtils.isEmpty(ts.getCon())) {
                holder.tv_ctn_left.setText(ts.getCon());
                holder.tv_ctn_left.setVisibility(View.VISIBLE);
                holder.tv_ctn_left.setMaxLines(100);
                holder.tv_ctn_left.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                    }
                });
                // Unmeasured text (state 0) gets the one-shot pre-draw measurement. The result is
                // written back to the message so rebinding can use cases 1 and 2.
                if (msg != null && msg.getShowAllState() == 0) {
                    holder.tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    // Removed first so the check runs once for this bind.
                                    holder.tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                    if (holder.tv_ctn_left.getLineCount() > 5) {
                                        holder.tv_ctn_left.setMaxLines(5);
                                        holder.tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                        holder.tv_comment_show_all_left.setText("全文");
                                        msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                    } else {
                                        holder.tv_comment_show_all_left.setVisibility(View.GONE);
                                        msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                    }
                                    return true;
                                }
                            });
                } else {
                    // Case 1 collapses, case 2 shows everything, and other stored values are
                    // measured again.
                    switch (msg.getShowAllState()) {
                        default:
                            holder.tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {

                                        @Override
                                        public boolean onPreDraw() {
                                            holder.tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                            if (holder.tv_ctn_left.getLineCount() > 5) {
                                                holder.tv_ctn_left.setMaxLines(5);
                                                holder.tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                                holder.tv_comment_show_all_left.setText("全文");
                                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                            } else {
                                                holder.tv_comment_show_all_left.setVisibility(View.GONE);
                                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                            }
                                            return true;
                                        }
                                    });
                            break;
                        case 1:
                            holder.tv_ctn_left.setMaxLines(5);
                            holder.tv_comment_show_all_left.setVisibility(View.VISIBLE);
                            holder.tv_comment_show_all_left.setText("全文");
                            break;
                        case 2:
                            holder.tv_comment_show_all_left.setVisibility(View.GONE);
                            break;
                    }
                }
                // Full text for the label's click handler, independent of the clamped view.
                holder.tv_comment_show_all_left.setTag(ts.getCon());
                holder.tv_comment_show_all_left.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String con = v.getTag().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                    }
                });
            } else {
                // Empty body: text, label, handler and view are all cleared or hidden for this
                // recycled row.
                holder.tv_ctn_left.setText("");
                holder.tv_comment_show_all_left.setVisibility(View.GONE);
                holder.tv_ctn_left.setOnClickListener(null);
                holder.tv_ctn_left.setVisibility(View.GONE);
            }
            // Left-side pictures come from ts.getImgs() only. The paths list consulted on the
            // right side is not read here, so a share with only paths shows no grid or thumbnail
            // on this side.
            if (StringUtils.isEmpty(ts.getVideo())) {
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    int size = ts.getImgs().size();
                    // One picture uses two columns, and more than one use three.
                    if (size == 1) {
                        holder.gv_photo_left.setNumColumns(2);
                    } else {
                        holder.gv_photo_left.setNumColumns(3);
                    }
                    // Fresh picture lists for this bind, filled by PicWallUtils and passed to the
                    // adapter.
                    holder.pics = new ArrayList<PicWall>();
                    holder.picIdexMap = new HashMap<String, Integer>();
                    PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
                    List<String> tempImgs = new ArrayList<String>(ts.getImgs());
                    // As on the right side, four pictures get a blank at index 2 so they lay out
                    // as two rows of two in three columns.
                    if (tempImgs.size() == 4) {
                        tempImgs.add(2, "");
                    }
                    holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap, "TYPE_SHARE");
                    holder.gv_photo_left.setAdapter(holder.tigAdapter);
                    holder.gv_photo_left.setVisibility(View.VISIBLE);
                } else {
                    // No pictures and no video: the grid is hidden.
                    holder.gv_photo_left.setVisibility(View.GONE);
                }

                // Video frame hidden when there is no video so a recycled row does not keep one.
                holder.rl_left_play.setVisibility(View.GONE);
            } else {
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    String url = ts.getImgs().get(0);
                    if (StringUtils.isHttp(url)) {
                        String thumbUrl = StringUtils.getThumbBmpUrl(url);
                        mLoader.displayImage(thumbUrl,
                                holder.iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                    } else {
                        if (new File(url).exists()) {
                            mLoader.displayImage("file://" + url,
                                    holder.iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                        } else {
                            holder.iv_left_pic.setImageResource(R.drawable.empty);
                        }
                    }
                } else {
                    holder.iv_left_pic.setImageResource(R.drawable.empty);
                }
                // The non-empty video URL is stored on the play button for its handler.
                holder.iv_left_play.setTag(ts.getVideo());
                holder.iv_left_play.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = v.getTag().toString();
                        // Only HTTP URLs open the fullscreen player, but every tap is logged as
                        // "open_video".
                        if (url.startsWith("http")) {
                            JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, ts.getVideo(), "", ts.getSize());
                        }
                        logShareAction(act, msg.getMid(), "open_video");

                    }
                });
                holder.gv_photo_left.setVisibility(View.GONE);
                holder.rl_left_play.setVisibility(View.VISIBLE);
            }

            // Location text, or an empty label that keeps its space when missing.
            if (!StringUtils.isEmpty(ts.getSta())) {
                holder.tv_location_left.setText(ts.getSta());
                holder.tv_location_left.setVisibility(View.VISIBLE);
            } else {
                holder.tv_location_left.setText("");
                holder.tv_location_left.setVisibility(View.INVISIBLE);
            }

            // The TripShare goes along on the tag for TripShareLocationDetailAct.
            holder.tv_location_left.setTag(ts);
            holder.tv_location_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Anonymous sessions go to login instead of the detail screen.
                    if (act.token_type != null && "anony".equals(act.token_type)) {
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    } else {
                        TripShare tripShare = (TripShare) v.getTag();
                        Intent intent = new Intent(act, TripShareLocationDetailAct.class);
                        intent.putExtra("ts", tripShare);
                        act.startActivity(intent);
                    }

                }
            });

            // The source row is visible only with an origin name. Its tap opens FriendInfoAct for
            // the message sender's oid.
            if (!StringUtils.isEmpty(ts.getOname())) {
                holder.tv_from_left.setText(Html.fromHtml(act.getString(R.string.lb_from, ts.getOname())));
                holder.rl_location_left.setVisibility(View.VISIBLE);
                holder.v_line_left.setVisibility(View.VISIBLE);
                holder.tv_from_left.setTag(msg.getOid());
                holder.tv_from_left.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag();
                        if (o != null) {
                            Intent intent = new Intent(act, FriendInfoAct.class);
                            intent.putExtra("oid", o.toString());
                            act.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.rl_location_left.setVisibility(View.GONE);
                holder.v_line_left.setVisibility(View.GONE);
            }
            // Cleared before formatting so a missing olts or a caught ParseException leaves no
            // stale date.
            holder.tv_date_left.setText("");
            if (ts.getOlts() > 0) {
                try {
                    holder.tv_date_left.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
                } catch (ParseException e) {
                }
            }
            // Share forwards the tagged message to ShareForPullAct only when it has a mid.
            holder.ll_share_left.setTag(msg);
            holder.ll_share_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        MobclickAgent.onEvent(act, "SY0241");
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("pType", "TripShareView");
                        intent.putExtra("msg", (GMsg) v.getTag());
                        act.startActivity(intent);
                    }

                }
            });
            // Same count format as the right side: raw below 10000, otherwise the truncated
            // quotient by 10000 through lb_start_more_million.
            if (msg.getFvr() < 10000) {
                holder.tv_fv_cnt_left.setText(String.valueOf(msg
                        .getFvr()));
            } else {
                Long fvCnt = msg.getFvr() / 10000;
                holder.tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, fvCnt));
            }
            holder.tv_fv_cnt_left.setTag(msg);
            // Favourite taps on the count or the icon container call act.clickFv only while bf is
            // not "Y".
            holder.tv_fv_cnt_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            // Active icon for bf "Y", plain icon otherwise.
            if ("Y".equals(msg.getBf())) {
                holder.iv_fv_left
                        .setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
            }
            holder.ll_fv_left.setTag(msg);
            holder.ll_fv_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });

            // The more-menu handler is attached only when changeSelected is "Y". Otherwise the
            // button is hidden.
            if ("Y".equals(act.changeSelected)) {
                holder.iv_more_left.setTag(msg);
                holder.iv_more_left.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Anonymous sessions go to login. Otherwise the more dialog opens for the
                        // tagged message.
                        if (act.token_type != null && "anony".equals(act.token_type)) {
                            act.startActivity(new Intent(act, LoginSpeAct.class));
                        } else {
                            GMsg gm = (GMsg) v.getTag();
                            act.showMoreDialog(gm);
                        }
                    }
                });
            } else {
                holder.iv_more_left.setVisibility(View.GONE);
            }


            // Hidden first, then shown only when the share has a voice clip.
            holder.ll_left_audio_dis_id.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(ts.getVc())) {
                holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                // Animated speaker while this message is playing (isPlay 1), static icon
                // otherwise.
                if (1 == msg.getIsPlay()) {
                    holder.iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                    AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_speeker_id.getDrawable();
                    dd.start();
                } else {
                    holder.iv_left_audio_speeker_id.setAnimation(null);
                    holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
                }
                // Seconds followed by two apostrophes.
                holder.tv_left_audio_time_id.setText(ts.getSec() + "''");
                holder.ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same local playback broadcast as the right side, with the clip URI and
                        // gmid.
                        Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
                        player.putExtra("amrUri", ts.getVc());
                        player.putExtra("gmid", msg.getGmid());
                        android.support.v4.content.LocalBroadcastManager.getInstance(act).sendBroadcast(player);
                        // The left-side listen log carries the action code plus gno and gmid when
                        // present. Unlike the right side, it adds no location name or coordinates.
                        Intent intent = new Intent(act, LogActionService.class);
                        intent.putExtra("act", "PHOTO_100003");
                        if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                            intent.putExtra("gno", msg.getGno());
                        }
                        if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                            intent.putExtra("gmid", msg.getGmid());
                        }
                        act.startService(intent);

                        // Also records "open_voice" through LogShareService when the message has a
                        // mid.
                        logShareAction(act, msg.getMid(), "open_voice");
                    }
                });

            }

        }
    }

    /**
     * Caches the row's child views so a recycled row is rebound without findViewById. Each visual
     * element exists twice, as a left and a right variant, and showMsg fills one set and hides the
     * other container. The picture lists and grid adapter are replaced on every bind that shows an
     * image grid.
     */
    static final class TripShareViewHolder {
        public ImageView iv_head_left;
        public ImageView iv_head_right;
        public TextView tv_date;

        public TextView tv_name_left;
        public LinearLayout ll_msg_left;
        public TextView tv_ctn_left;
        public MyGridView gv_photo_left;
        public LinearLayout ll_fv_left;
        public TextView tv_fv_cnt_left;
        public ImageView iv_fv_left;
        public LinearLayout ll_discuss_left;
        public LinearLayout ll_share_left;
        public ImageView iv_more_left;
        public LinearLayout ll_btm_btn_left;
        public RelativeLayout rl_location_left;
        public TextView tv_location_left;
        public TextView tv_from_left;
        public TextView tv_date_left;
        public View v_line_left;
        public TextView tv_comment_show_all_left;

        public RelativeLayout rl_location_right;
        public TextView tv_location_right;
        public TextView tv_from_right;
        public TextView tv_date_right;
        public View v_line_right;
        public TextView tv_name_right;
        public LinearLayout ll_msg_right;
        public TextView tv_ctn_right;
        public MyGridView gv_photo_right;
        public LinearLayout ll_fv_right;
        public TextView tv_fv_cnt_right;
        public ImageView iv_fv_right;
        public LinearLayout ll_discuss_right;
        public LinearLayout ll_share_right;
        public ImageView iv_more_right;
        public LinearLayout ll_btm_btn_right;
        public LinearLayout ll_loading_right;
        public ImageView iv_roll_right;
        public TextView tv_comment_show_all_right;
        /**
         * Adapter most recently set on one of the photo grids. It is replaced on every bind that
         * shows images.
         */
        public TripImageGridAdapter tigAdapter;
        /**
         * Picture wall entries built by PicWallUtils for the current message and shared with the
         * grid adapter.
         */
        public List<PicWall> pics;
        /**
         * Companion map filled together with pics by PicWallUtils.setPicWallFromMsgTripShare and
         * passed to the same adapter.
         */
        public Map<String, Integer> picIdexMap;

        //识别身份
        public ImageView iv_head_bg_left;
        public LinearLayout ll_identy_left;
        public ImageView iv_head_bg_right;
        public LinearLayout ll_identy_right ;
        public ImageView iv_identy_left;
        public TextView tv_identy_left ;
        public ImageView iv_identy_right;
        public TextView tv_identy_right;

        public LinearLayout ll_left_audio_dis_id;
        public ImageView iv_left_audio_speeker_id;
        public TextView tv_left_audio_time_id;

        public LinearLayout ll_right_audio_dis_id;
        public ImageView iv_right_audio_speeker_id;
        public TextView tv_right_audio_time_id;

        public RelativeLayout rl_left_play;
        public RectImageView iv_left_pic;
        public ImageView iv_left_play;
        public RelativeLayout rl_right_play;
        public RectImageView iv_right_pic;
        public ImageView iv_right_play;

        /**
         * Container for tag avatars. addTag empties and refills it on every left-side bind.
         */
        private LinearLayout ll_tags;

        public RoundAngleFImageView iv_head_left_f;
        public RoundAngleFImageView iv_head_right_f;

        /**
         * Bubble body containers whose background tripShareFillData sets, either as a coloured
         * border or as the default resource with padding restored.
         */
        private LinearLayout ll_cmt_left;
        private LinearLayout ll_cmt_right;
    }

    /**
     * Rebuilds the tag avatar strip from the message's tags JSON, showing at most the first three
     * entries. The strip is emptied before any new avatars are added.
     */
    private static void addTag(final BestGroupChatAct chatAct, GMsg gMsg,
                               final TripShareViewHolder holder) {

        // Starts as an empty list, so a message without a tags string produces no avatars.
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // deserialize into OrgTags items instead of generic maps.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            // Gson's fromJson returns null for the JSON literal null, which the null check below
            // handles.
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }

        // Cleared first because the holder is recycled. Without this, avatars from earlier
        // messages would pile up in the strip.
        holder.ll_tags.removeAllViews();

        if (tags != null && tags.size() > 0) {

            int count = 0;
            // Caps the strip at three: a list of 5 tags shows entries 0 to 2, and a list of 2
            // shows both.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }

            for (int i = 0; i < count; i++) {

                final OrgTags orgTags = tags.get(i);

                // Inflated against ll_tags for correct layout parameters but not attached yet
                // (false), because addView attaches it once it is filled.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);

                // An image URL loads through the shared ImageLoader with the head options. A null
                // entry or a missing URL shows the head_no_f placeholder.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a URL are enabled and store their OrgTags on the image. Tags
                // without one are disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    mImg.setEnabled(false);
                }
                holder.ll_tags.addView(btn);
            }
        }

    }

    /**
     * 记录分享
     */
    private static void logShareAction(BestGroupChatAct act, String mid, String tp) {
        // Starts LogShareService with the message id and the action type ("open_video" or
        // "open_voice"). An empty mid logs nothing.
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            act.startService(intent);
        }
    }

}
