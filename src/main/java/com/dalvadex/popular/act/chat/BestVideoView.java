/*
 * Builds and binds the list row for a video message in the group chat screen. getView reuses a
 * recycled row when its tag holds a SinglePictViewHolder; otherwise it inflates the video row
 * layout and caches its child views in a new holder. fillData then decides whether to show the
 * time header and parses the message body into a VideoMsg. showMsg picks the right-hand or
 * left-hand half of the row, loads the poster image, and wires the play and long-press handlers.
 * It reads group state (gp, adminIds, forbidden, changeSelected, token_type) straight from the
 * activity, and a tap on play also starts LogShareService through logShareAction.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.msg.VideoMsg;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class BestVideoView {
    /**
     * Returns the row for one message; convertView may be null or a row built for another message
     * type. lastLts is compared with the message's glts to decide whether the time header is
     * shown, and -1 is passed to show it.
     */
    public static View getView(final BestGroupChatAct act, String uoid, View convertView, final GMsg msg, LoginUser data, long lastLts) {
        SinglePictViewHolder holder = null;
        // A null convertView means the list has no row to recycle, so the layout is inflated and
        // every child view is looked up once.
        if (convertView == null) {
            holder = new SinglePictViewHolder();
            convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_video, null);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.ll_left_msg = (LinearLayout) convertView.findViewById(R.id.ll_left_msg);
            holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
            holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
            holder.iv_left_pic = (ImageView) convertView.findViewById(R.id.iv_left_pic);
            holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
            holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
            holder.iv_left_play = (ImageView) convertView.findViewById(R.id.iv_left_play);
            holder.ll_right_msg = (LinearLayout) convertView.findViewById(R.id.ll_right_msg);
            holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
            holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);
            holder.iv_right_pic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
            holder.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
            holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
            holder.iv_right_play = (ImageView) convertView.findViewById(R.id.iv_right_play);
            holder.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
            holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
            holder.iv_right_video_status_id = (ImageView) convertView.findViewById(R.id.iv_right_video_status_id);
            // Keeping the holder as the tag lets later calls with this recycled row skip all the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            // A recycled row from another message layout carries a different tag type. Casting it
            // would throw ClassCastException, so a fresh video row is inflated in its place.
            if (convertView.getTag() instanceof SinglePictViewHolder) {
                holder = (SinglePictViewHolder) convertView.getTag();
            } else {
                holder = new SinglePictViewHolder();
                convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_video, null);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.ll_left_msg = (LinearLayout) convertView.findViewById(R.id.ll_left_msg);
                holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
                holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
                holder.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
                holder.iv_left_pic = (ImageView) convertView.findViewById(R.id.iv_left_pic);
                holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
                holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
                holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
                holder.iv_left_play = (ImageView) convertView.findViewById(R.id.iv_left_play);
                holder.ll_right_msg = (LinearLayout) convertView.findViewById(R.id.ll_right_msg);
                holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
                holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
                holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);
                holder.iv_right_pic = (ImageView) convertView.findViewById(R.id.iv_right_pic);
                holder.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
                holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
                holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
                holder.iv_right_play = (ImageView) convertView.findViewById(R.id.iv_right_play);
                holder.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
                holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
                holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
                holder.iv_right_video_status_id = (ImageView) convertView.findViewById(R.id.iv_right_video_status_id);
                convertView.setTag(holder);
            }
        }

        // Binding runs on every call, new or recycled. Each view state set below must therefore be
        // set or reset on every path, or it keeps the previous message's value.
        fillData(act, uoid, holder, msg, data, lastLts);
        return convertView;
    }

    private static void fillData(BestGroupChatAct act, String uoid, final SinglePictViewHolder holder, GMsg msg, LoginUser data, long lastLts) {
        // The header shows only when lts is positive and lastLts differs from glts, or lastLts is
        // -1. Example: lts=1000, glts=5 and lastLts=5 hides it; lastLts=-1 shows it even when glts
        // is also -1.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only hour and minute; older ones use the full date-and-time
            // format.
            if (DateUtil.isToday(msg.getLts())) {
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            holder.tv_date.setVisibility(View.GONE);
        }

        // With an empty body, vm stays null and showMsg is skipped, so no bubble content is bound
        // for this row.
        VideoMsg vm = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            vm = VideoMsg.fromJson(msg.getMsg());
        }

        //显示数据信息
        if (vm != null) {
            showMsg(act, uoid, holder, msg, data, vm);
        }
    }

    /**
     * All click and long-press listeners capture act, msg and vm as final values, so each bound
     * row acts on the message it was last bound to.
     */
    private static void showMsg(final BestGroupChatAct act, String uoid, final SinglePictViewHolder holder, final GMsg msg, final LoginUser data, final VideoMsg vm) {

        // Right side when: the group type is not "25" and the current user sent the message; or in
        // a type "25" group, the current user is the owner or in adminIds and sent it; or the
        // current user is neither owner nor admin (with a non-empty adminIds) and the sender is
        // either the current user or also neither owner nor admin. A null gp fails every clause,
        // so the left side is used.
        if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(uoid) && (!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid()) || uoid.equals(msg.getOid())))

                ) {
            //我发出的信息
            ChatFHeadUtil.setBestUserAvatar(act, data, act.gp, msg, act.forbidden, act.adminIds, "right", holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f, true);
            // The right-hand bubble never shows a sender name.
            holder.tv_name_right.setText("");
            holder.tv_name_right.setVisibility(View.GONE);

            // A poster value not starting with http is treated as a local file name under
            // Const.VCR_SAVE_PATH. The left side instead uses the value as a full path.
            if (!StringUtils.isEmpty(vm.getPic())) {
                if (StringUtils.isHttp(vm.getPic())) {
                    ImageLoader.getInstance().displayImage(vm.getPic(), holder.iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + Const.VCR_SAVE_PATH + vm.getPic(), holder.iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                }
            } else {
                // The placeholder keeps a recycled row from showing the previous message's poster.
                holder.iv_right_pic.setImageResource(R.drawable.empty);
            }

            // The long-press handler is attached only when changeSelected is "Y". An anonymous
            // token type sends the user to the login screen instead of the message menu. Returning
            // false leaves the long press unconsumed.
            if ("Y".equals(act.changeSelected)) {
                holder.iv_right_pic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (act.token_type != null && "anony".equals(act.token_type)) {
                            act.startActivity(new Intent(act, LoginSpeAct.class));
                        } else {
                            act.showMoreDialog(msg);
                        }
                        return false;
                    }
                });
            }

            // Both halves are set explicitly because a recycled row may have had either one
            // visible.
            holder.ll_right_msg.setVisibility(View.VISIBLE);
            holder.ll_left_msg.setVisibility(View.GONE);

            // The tag holds the video address. The click opens the fullscreen player only for
            // values starting with "http", but the open_video log is sent either way.
            holder.iv_right_play.setTag(vm.getVideo());
            holder.iv_right_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag().toString().startsWith("http")) {
                        JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, vm.getVideo(), "", vm.getSize());
                    }
                    logShareAction(act, msg.getMid(), "open_video");
                }
            });
            // The status icon is hidden and its animation cleared on every bind. Only a message
            // with a non-empty tmpid gets the icon shown with the R.anim.tip animation, run at
            // constant speed by the linear interpolator.
            holder.iv_right_video_status_id.setVisibility(View.INVISIBLE);
            holder.iv_right_video_status_id.setAnimation(null);
            if (!StringUtils.isEmpty(msg.getTmpid())) {
                Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                holder.iv_right_video_status_id.setImageResource(R.drawable.sy_minus);
                holder.iv_right_video_status_id.setVisibility(View.VISIBLE);
                holder.iv_right_video_status_id.setAnimation(operatingAnim);
            }
        } else {
            //我接收到的信息
            ChatFHeadUtil.setBestUserAvatar(act, data, act.gp, msg, act.forbidden, act.adminIds, "left", holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f, true);
            // The left side also rebuilds the tag avatars and shows the sender name, which the
            // right side omits.
            addTag(act, msg, holder);

            // Clearing the name for an empty value stops a recycled row from showing the previous
            // sender.
            if (!StringUtils.isEmpty(msg.getNm())) {
                holder.tv_name_left.setText(msg.getNm());
            } else {
                holder.tv_name_left.setText("");
            }
            holder.iv_left_pic.setTag(vm.getPic());
            if (!StringUtils.isEmpty(vm.getPic())) {
                if (StringUtils.isHttp(vm.getPic())) {
                    ImageLoader.getInstance().displayImage(vm.getPic(), holder.iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + vm.getPic(), holder.iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                }
            } else {
                holder.iv_left_pic.setImageResource(R.drawable.empty);
            }

            if ("Y".equals(act.changeSelected)) {
                holder.iv_left_pic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (act.token_type != null && "anony".equals(act.token_type)) {
                            act.startActivity(new Intent(act, LoginSpeAct.class));
                        } else {
                            act.showMoreDialog(msg);
                        }
                        return false;
                    }
                });
            }
            holder.ll_left_msg.setVisibility(View.VISIBLE);
            holder.ll_right_msg.setVisibility(View.GONE);

            // Same play handling as the right side: only http video addresses open the player, and
            // every tap is logged.
            holder.iv_left_play.setTag(vm.getVideo());
            holder.iv_left_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag().toString().startsWith("http")) {
                        JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, vm.getVideo(), "", vm.getSize());
                    }
                    logShareAction(act, msg.getMid(), "open_video");
                }
            });
        }
    }

    /**
     * 添加Tag
     *
     * @param holder
     */
    private static void addTag(BestGroupChatAct chatAct, GMsg gMsg, SinglePictViewHolder holder) {
        // Parses the message's tags JSON into OrgTags and shows an avatar for each of at most the
        // first three. A tag without an image gets R.drawable.head_no_f. Only a tag with a url
        // stays enabled and carries the OrgTags object as its view tag.
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            // Gson can return null, for example for the JSON text "null", which the check below
            // guards.
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Clearing first keeps avatars from piling up each time a recycled row is rebound.
        holder.ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // count is the smaller of the list size and 3. Example: 5 tags give 3 avatars, 2 tags
            // give 2.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflating against ll_tags with attachToRoot false gives the item its layout
                // params without adding it. The explicit addView below adds it.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }

                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    // A null tag entry, or one without a url, leaves the avatar disabled.
                    mImg.setEnabled(false);
                }
                holder.ll_tags.addView(btn);
            }
        }
    }


    /**
     * Caches the row's child views so rebinding avoids lookups. The left and right groups mirror
     * the two halves of the row, and the _f fields come from the ids ending in "offical".
     */
    final static class SinglePictViewHolder {
        public TextView tv_date;
        public LinearLayout ll_left_msg;
        public ImageView iv_head_left;
        public ImageView iv_identy_left;
        public TextView tv_identy_left;
        public ImageView iv_left_pic;
        public TextView tv_name_left;
        public LinearLayout ll_identy_left;
        public ImageView iv_head_bg_left;

        public LinearLayout ll_right_msg;
        public ImageView iv_head_right;
        public ImageView iv_identy_right;
        public TextView tv_identy_right;
        public ImageView iv_right_pic;
        public TextView tv_name_right;
        public LinearLayout ll_identy_right;
        public ImageView iv_head_bg_right;

        public ImageView iv_left_play;
        public ImageView iv_right_play;
        private LinearLayout ll_tags;
        public RoundAngleFImageView iv_head_left_f;
        public RoundAngleFImageView iv_head_right_f;
        public ImageView iv_right_video_status_id;

    }

    /**
     * LOG开启
     */
    private static void logShareAction(BestGroupChatAct act, String mid, String tp) {
        // The service is started only for a non-empty message id. The id and action type travel as
        // the "mid" and "tp" extras; this file only passes "open_video".
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            act.startService(intent);
        }
    }
}
