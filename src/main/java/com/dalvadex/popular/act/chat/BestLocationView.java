/*
 * Builds and binds the list row for a location message in BestGroupChatAct. getLocationView reuses
 * or inflates the row and its LocationViewHolder. locationFillData then sets the date header and
 * parses the MsgLocation body. showMsg fills either the right or the left bubble with text,
 * thumbnail, favourite count and click handlers. Clicks go back into the activity (clickFv,
 * showMoreDialog, startActivity) or to pushToDetail and logShareAction. The activity's gp,
 * adminIds and forbidden fields are read on every bind, so changes to them only show once rows are
 * rebound.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Date;

/**
 * 位置消息
 */
public class BestLocationView {

    /**
     * 位置消息的页面
     */
    public static View getLocationView(
            BestGroupChatAct act,
            String uoid,
            ImageLoader mLoader,
            DisplayImageOptions head_options,
            DisplayImageOptions options,
            View view,
            GMsg msg,
            int position,
            LoginUser user,
            long lastLts) {
        LocationViewHolder holder;
        // A recycled row is reused only when its tag is a LocationViewHolder. A null view, or one
        // inflated for another message layout, is replaced by a fresh inflation, so the
        // findViewById lookups run once per new row rather than on every bind.
        if (view == null) {
            holder = new LocationViewHolder();
            // The layout is inflated with a null parent, so the list's layout params are not
            // applied at inflate time.
            view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_location, null);
            holder.iv_head_left = view.findViewById(R.id.iv_head_left);
            holder.iv_head_right = view.findViewById(R.id.iv_head_right);
            holder.tv_date = view.findViewById(R.id.tv_date);

            holder.tv_name_left = view.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = view.findViewById(R.id.ll_msg_left);
            holder.ll_loc_left = view.findViewById(R.id.ll_loc_left);
            holder.tv_loc_name_left = view.findViewById(R.id.tv_loc_name_left);
            holder.iv_bg_left = view.findViewById(R.id.iv_bg_left);
            holder.tv_desc_left = view.findViewById(R.id.tv_desc_left);
            holder.ll_fv_left = view.findViewById(R.id.ll_fv_left);
            holder.tv_fv_cnt_left = view.findViewById(R.id.tv_fv_cnt_left);
            holder.iv_fv_left = view.findViewById(R.id.iv_fv_left);
            holder.ll_discuss_left = view.findViewById(R.id.ll_discuss_left);
            holder.ll_share_left = view.findViewById(R.id.ll_share_left);
            holder.iv_more_left = view.findViewById(R.id.iv_more_left);

            holder.tv_name_right = view.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = view.findViewById(R.id.ll_msg_right);
            holder.ll_loc_right = view.findViewById(R.id.ll_loc_right);
            holder.tv_loc_name_right = view.findViewById(R.id.tv_loc_name_right);
            holder.iv_bg_right = view.findViewById(R.id.iv_bg_right);
            holder.tv_desc_right = view.findViewById(R.id.tv_desc_right);
            holder.ll_fv_right = view.findViewById(R.id.ll_fv_right);
            holder.tv_fv_cnt_right = view.findViewById(R.id.tv_fv_cnt_right);
            holder.iv_fv_right = view.findViewById(R.id.iv_fv_right);
            holder.ll_discuss_right = view.findViewById(R.id.ll_discuss_right);
            holder.ll_share_right = view.findViewById(R.id.ll_share_right);
            holder.iv_more_right = view.findViewById(R.id.iv_more_right);
            holder.iv_head_bg_left = view.findViewById(R.id.iv_head_bg_left);

            holder.ll_identy_left = view.findViewById(R.id.ll_identy_left);
            holder.iv_head_bg_right = view.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = view.findViewById(R.id.ll_identy_right);
            holder.iv_identy_left = view.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = view.findViewById(R.id.tv_identy_left);

            holder.iv_identy_right = view.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = view.findViewById(R.id.tv_identy_right);
            holder.ll_tags = view.findViewById(R.id.ll_tags);
            holder.iv_head_left_f = view.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = view.findViewById(R.id.iv_head_right_offical);
            holder.rv_bg_left_1 = view.findViewById(R.id.iv_bg_left_1);
            holder.rv_bg_right_1 = view.findViewById(R.id.iv_bg_right_1);
            // Storing the holder as the tag is what the reuse check in the else branch looks for
            // on later binds.
            view.setTag(holder);
        } else {
            if (view.getTag() instanceof LocationViewHolder) {
                holder = (LocationViewHolder) view.getTag();
            } else {
                // This branch repeats the lookups of the null-view branch one for one, so any
                // widget added to the holder must be wired in both places or it stays null on one
                // path.
                holder = new LocationViewHolder();
                view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_location, null);
                holder.iv_head_left = view.findViewById(R.id.iv_head_left);
                holder.iv_head_right = view.findViewById(R.id.iv_head_right);
                holder.tv_date = view.findViewById(R.id.tv_date);

                holder.tv_name_left = view.findViewById(R.id.tv_name_left);
                holder.ll_msg_left = view.findViewById(R.id.ll_msg_left);
                holder.ll_loc_left = view.findViewById(R.id.ll_loc_left);
                holder.tv_loc_name_left = view.findViewById(R.id.tv_loc_name_left);
                holder.iv_bg_left = view.findViewById(R.id.iv_bg_left);
                holder.tv_desc_left = view.findViewById(R.id.tv_desc_left);
                holder.ll_fv_left = view.findViewById(R.id.ll_fv_left);
                holder.tv_fv_cnt_left = view.findViewById(R.id.tv_fv_cnt_left);
                holder.iv_fv_left = view.findViewById(R.id.iv_fv_left);
                holder.ll_discuss_left = view.findViewById(R.id.ll_discuss_left);
                holder.ll_share_left = view.findViewById(R.id.ll_share_left);
                holder.iv_more_left = view.findViewById(R.id.iv_more_left);

                holder.tv_name_right = view.findViewById(R.id.tv_name_right);
                holder.ll_msg_right = view.findViewById(R.id.ll_msg_right);
                holder.ll_loc_right = view.findViewById(R.id.ll_loc_right);
                holder.tv_loc_name_right = view.findViewById(R.id.tv_loc_name_right);
                holder.iv_bg_right = view.findViewById(R.id.iv_bg_right);
                holder.tv_desc_right = view.findViewById(R.id.tv_desc_right);
                holder.ll_fv_right = view.findViewById(R.id.ll_fv_right);
                holder.tv_fv_cnt_right = view.findViewById(R.id.tv_fv_cnt_right);
                holder.iv_fv_right = view.findViewById(R.id.iv_fv_right);
                holder.ll_discuss_right = view.findViewById(R.id.ll_discuss_right);
                holder.ll_share_right = view.findViewById(R.id.ll_share_right);
                holder.iv_more_right = view.findViewById(R.id.iv_more_right);

                holder.iv_head_bg_left = view.findViewById(R.id.iv_head_bg_left);
                holder.ll_identy_left = view.findViewById(R.id.ll_identy_left);
                holder.iv_head_bg_right = view.findViewById(R.id.iv_head_bg_right);
                holder.ll_identy_right = view.findViewById(R.id.ll_identy_right);
                holder.iv_identy_left = view.findViewById(R.id.iv_identy_left);
                holder.tv_identy_left = view.findViewById(R.id.tv_identy_left);

                holder.iv_identy_right = view.findViewById(R.id.iv_identy_right);
                holder.tv_identy_right = view.findViewById(R.id.tv_identy_right);
                holder.ll_tags = view.findViewById(R.id.ll_tags);
                holder.iv_head_left_f = view.findViewById(R.id.iv_head_left_offical);
                holder.iv_head_right_f = view.findViewById(R.id.iv_head_right_offical);
                holder.rv_bg_left_1 = view.findViewById(R.id.iv_bg_left_1);
                holder.rv_bg_right_1 = view.findViewById(R.id.iv_bg_right_1);
                view.setTag(holder);
            }
        }
        // Data is bound on both new and reused rows, so every widget's text, visibility and
        // listener has to be set on each pass; otherwise values from the previous message shown in
        // this row remain.
        locationFillData(
                act,
                uoid,
                mLoader,
                head_options,
                options,
                holder,
                msg,
                position,
                user,
                lastLts);
        return view;
    }

    /**
     * Decides whether the row shows a time header, parses the message body into a MsgLocation, and
     * hands off to showMsg only when parsing produced an object.
     */
    private static void locationFillData(
            final BestGroupChatAct act,
            String uoid,
            ImageLoader mLoader,
            DisplayImageOptions head_options,
            DisplayImageOptions options,
            LocationViewHolder holder,
            final GMsg msg,
            final int position,
            final LoginUser user,
            long lastLts) {
        // The date view carries the current message as its tag on every bind.
        holder.tv_date.setTag(msg);
        // The header shows only for a positive timestamp, and only when lastLts is -1 or differs
        // from this message's glts. For example, with lastLts -1 and lts 5000 it is shown; with
        // lastLts equal to glts (and not -1) it is hidden.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Today's messages show only hour and minute through sdf_HHMM; older ones are
            // formatted with sdf_YYYYMMDD_HHSS through getTimeToS_DateByLong.
            if (DateUtil.isToday(msg.getLts())) {
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            holder.tv_date.setVisibility(View.GONE);
        }
        // An empty body leaves loc null, so showMsg is skipped and only the date header is updated
        // for this bind.
        MsgLocation loc = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            loc = MsgLocation.fromJson(msg.getMsg());
        }
        if (loc != null) {
            showMsg(act, uoid, mLoader, head_options,options, holder, msg, user, loc, position);
        }
    }

    /**
     * Chooses the right-hand or left-hand bubble, hides the other, and fills the chosen side's
     * avatar, location name, thumbnail, description, favourite state and click handlers from msg
     * and loc.
     */
    private static void showMsg(final BestGroupChatAct act,
                                String uoid,
                                ImageLoader mLoader,
                                DisplayImageOptions head_options,
                                DisplayImageOptions options,
                                LocationViewHolder holder,
                                final GMsg msg,
                                final LoginUser user,
                                MsgLocation loc,
                                final int position) {
        // The right-hand bubble is chosen when gp is set and one of four cases holds. First, the
        // group type is not "25" and uoid sent the message. Second, type "25", uoid equals gp's
        // oid and uoid sent it. Third, type "25", uoid is in adminIds and sent it. Fourth, type
        // "25", uoid is neither gp's oid nor an admin, and the sender is uoid or is neither gp's
        // oid nor an admin. A null gp always falls to the left branch.
        if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))
        || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid()))
        || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid()))
        || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(uoid) && ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())) || uoid.equals(msg.getOid())))) {
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.VISIBLE);
            // Avatar, identity badge and head frame for the right side are set by ChatFHeadUtil
            // using the group, forbidden list and admin ids held by the activity.
            ChatFHeadUtil.setBestUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f, true);

            holder.ll_msg_right.setTag(msg);
            // Tapping the bubble uses the msg captured at bind time: it opens the detail screen
            // and logs an "open_nav" action for the message id.
            holder.ll_msg_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushToDetail(msg, act);
                    logShareAction(act, msg.getMid(), "open_nav");
                }
            });
            // Own-side bubbles never show a sender name, so it is cleared and hidden.
            holder.tv_name_right.setText("");
            holder.tv_name_right.setVisibility(View.GONE);
            // With a description, the name text and iv_bg_right are shown. Without one, only the
            // rounded rv_bg_right_1 image is visible, so exactly one of the two image views is
            // shown.
            if (!StringUtils.isEmpty(loc.getDes())) {
                holder.tv_loc_name_right.setText(loc.getDes());
                holder.tv_loc_name_right.setVisibility(View.VISIBLE);
                holder.iv_bg_right.setVisibility(View.VISIBLE);
                holder.rv_bg_right_1.setVisibility(View.GONE);
            } else {
                holder.tv_loc_name_right.setText("");
                holder.tv_loc_name_right.setVisibility(View.GONE);
                holder.iv_bg_right.setVisibility(View.GONE);
                holder.rv_bg_right_1.setVisibility(View.VISIBLE);
            }

            // Both image views get the same thumbnail URL so whichever is visible has the picture.
            // An empty img sets the disc_empty placeholder, which also replaces any image left
            // from a recycled row.
            if (!StringUtils.isEmpty(loc.getImg())) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), holder.iv_bg_right, options);
            } else {
                holder.iv_bg_right.setImageResource(R.drawable.disc_empty);
            }
            if (!StringUtils.isEmpty(loc.getImg())) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), holder.rv_bg_right_1, options);
            } else {
                holder.rv_bg_right_1.setImageResource(R.drawable.disc_empty);
            }

            // INVISIBLE rather than GONE keeps the description's space in the layout when the text
            // is empty.
            if (!StringUtils.isEmpty(loc.getStr())) {
                holder.tv_desc_right.setText(loc.getStr());
                holder.tv_desc_right.setVisibility(View.VISIBLE);
            } else {
                holder.tv_desc_right.setText("");
                holder.tv_desc_right.setVisibility(View.INVISIBLE);
            }
            holder.ll_share_right.setTag(msg);
            // The share handler reads the message from the view's tag, which is reset on each
            // bind. It does nothing when the mid is empty; otherwise it opens ShareForPullAct with
            // pType "TYPE_LOCATION" and the message, then logs a "share" action.
            holder.ll_share_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("pType", "TYPE_LOCATION");
                        intent.putExtra("msg", gm);
                        act.startActivity(intent);
                        logShareAction(act, gm.getMid(), "share");
                    }
                }
            });
            // Counts below 10000 are shown as is. Larger counts are divided by 10000 with integer
            // truncation and passed to lb_start_more_million, e.g. 25000 gives 2 and 19999 gives
            // 1.
            if (msg.getFvr() < 10000) {
                holder.tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000;
                holder.tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million, fvCnt));
            }
            holder.tv_fv_cnt_right.setTag(msg);
            // Tapping the count calls clickFv only while bf is not "Y", so an already favourited
            // message is not sent again. position is the one captured when this row was bound.
            holder.tv_fv_cnt_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            // The icon switches to the active drawable exactly when bf is "Y", matching the guard
            // in the click handlers.
            if ("Y".equals(msg.getBf())) {
                holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
            }
            holder.ll_fv_right.setTag(msg);
            // The favourite container carries the same guarded clickFv call as the count text, so
            // tapping either triggers the same action.
            holder.ll_fv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            holder.iv_more_right.setTag(msg);
            // The more button passes the tagged message to the activity's showMoreDialog.
            holder.iv_more_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    act.showMoreDialog(gm);
                }
            });
        } else {
            // The left branch mirrors the right one, but also shows the sender's name and the tag
            // badges.
            holder.ll_msg_left.setVisibility(View.VISIBLE);
            holder.ll_msg_right.setVisibility(View.GONE);
            // The same avatar helper is called with "left" and the left-side views.
            ChatFHeadUtil.setBestUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f, true);
            holder.ll_msg_left.setTag(msg);
            // As on the right, the bubble tap opens the detail screen and logs "open_nav" using
            // the captured msg.
            holder.ll_msg_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pushToDetail(msg, act);
                    logShareAction(act, msg.getMid(), "open_nav");
                }
            });
            // Tag badges are rebuilt from msg for every bind of a left-hand bubble.
            addTag(act, msg, holder);
            // An empty name is written as "" rather than skipped, so a recycled row never keeps
            // the previous sender's name.
            if (!StringUtils.isEmpty(msg.getNm())) {
                holder.tv_name_left.setText(msg.getNm());
            } else {
                holder.tv_name_left.setText("");
            }
            // Same rule as the right side: a description shows the name and iv_bg_left, otherwise
            // only rv_bg_left_1 is visible.
            if (!StringUtils.isEmpty(loc.getDes())) {
                holder.tv_loc_name_left.setText(loc.getDes());
                holder.tv_loc_name_left.setVisibility(View.VISIBLE);
                holder.iv_bg_left.setVisibility(View.VISIBLE);
                holder.rv_bg_left_1.setVisibility(View.GONE);
            } else {
                holder.tv_loc_name_left.setText("");
                holder.tv_loc_name_left.setVisibility(View.GONE);
                holder.iv_bg_left.setVisibility(View.GONE);
                holder.rv_bg_left_1.setVisibility(View.VISIBLE);
            }

            if (!StringUtils.isEmpty(loc.getImg())) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), holder.iv_bg_left, options);
            } else {
                holder.iv_bg_left.setImageResource(R.drawable.disc_empty);
            }
            if (!StringUtils.isEmpty(loc.getImg())) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), holder.rv_bg_left_1, options);
            } else {
                holder.rv_bg_left_1.setImageResource(R.drawable.disc_empty);
            }

            // An empty description is cleared and made INVISIBLE so the bubble keeps its height.
            if (!StringUtils.isEmpty(loc.getStr())) {
                holder.tv_desc_left.setText(loc.getStr());
                holder.tv_desc_left.setVisibility(View.VISIBLE);
            } else {
                holder.tv_desc_left.setText("");
                holder.tv_desc_left.setVisibility(View.INVISIBLE);
            }
            holder.ll_share_left.setTag(msg);
            holder.ll_share_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("pType", "TYPE_LOCATION");
                        intent.putExtra("msg", gm);
                        act.startActivity(intent);
                        logShareAction(act, gm.getMid(), "share");
                    }
                }
            });
            // Same favourite count formatting as the right side, e.g. 120000 becomes 12 for the
            // resource string.
            if (msg.getFvr() < 10000) {
                holder.tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000;
                holder.tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, fvCnt));
            }
            holder.tv_fv_cnt_left.setTag(msg);
            holder.tv_fv_cnt_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            if ("Y".equals(msg.getBf())) {
                holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
            }
            holder.ll_fv_left.setTag(msg);
            holder.ll_fv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            holder.iv_more_left.setTag(msg);
            holder.iv_more_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GMsg gm = (GMsg) view.getTag();
                    act.showMoreDialog(gm);
                }
            });
        }
    }

    /**
     * Parses the message's tags JSON into OrgTags and adds up to three badge views to ll_tags,
     * each showing the tag image and enabled only when it has a URL.
     */
    private static void addTag(BestGroupChatAct chatAct, GMsg gMsg, LocationViewHolder holder) {
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        // A TypeToken is needed so Gson knows the generic element type of the list when
        // deserialising.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        // An empty tags string keeps the empty list, so no badges are added. A null result from
        // Gson is caught by the null check below.
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Badges from an earlier bind of this recycled row are removed before new ones are added.
        holder.ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count;
            // At most three badges are shown: five tags give a count of 3, two tags give 2.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflating with attachToRoot false gives the badge the layout params of ll_tags,
                // and addView then attaches it.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
                ImageView mImg = btn.findViewById(R.id.iv_head_offical);
                // A null entry or one without an image shows the head_no_f drawable instead.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // The badge is clickable only when the tag has a non-empty URL, and the tag object
                // is stored on the image in that case.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
     * Caches one row's views for both bubble sides so binding does not repeat findViewById. The
     * left and right field sets mirror each other.
     */
    static final class LocationViewHolder {
        public TextView tv_date;

        public ImageView iv_head_left;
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

        public ImageView iv_head_right;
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
        private LinearLayout ll_tags;
        /**
         * Extra head views passed to ChatFHeadUtil next to the regular avatar for each side.
         */
        public RoundAngleFImageView iv_head_left_f;
        public RoundAngleFImageView iv_head_right_f;
        /**
         * Rounded image views shown in place of iv_bg_left and iv_bg_right when the location has
         * no description.
         */
        public RoundAngleTImageView rv_bg_left_1;
        public RoundAngleTImageView rv_bg_right_1;
    }


    /**
     * Opens AmapLocationDetailAct with the message in a Bundle under "msg", but only when both
     * arguments are non-null and the parsed location's tp is "10". Any other tp does nothing.
     */
    static void pushToDetail(GMsg msg, BestGroupChatAct act) {
        if (msg != null && act != null) {
            MsgLocation loca = MsgLocation.fromJson(msg.getMsg());
            Bundle b = new Bundle();
            b.putSerializable("msg", msg);
            if ("10".equals(loca.getTp())) {
                Intent intent = new Intent(act, AmapLocationDetailAct.class);
                intent.putExtras(b);
                act.startActivity(intent);
            }
        }
    }

    /**
     * Starts LogShareService with the message id and an action type ("open_nav" or "share" in this
     * class). The call is skipped when mid is empty, so messages without an id are never logged.
     */
    private static void logShareAction(BestGroupChatAct act, String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            act.startService(intent);
        }
    }
}
