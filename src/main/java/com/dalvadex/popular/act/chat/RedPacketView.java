/*
 * Binds a chat row that shows a sent red packet, laid out on either the right or the left.
 * redPacketFillData sets the time header, parses the message body as a RedPacket, and calls
 * showMsg only when that parse succeeds. showMsg picks the side from the group type, owner and
 * admin ids kept on GroupChatAct. It then fills the note, tunes the top padding after layout from
 * the note's line count, sets the avatar through ChatFHeadUtil, and wires a tap that checks the
 * session before opening a claim screen. Only the left side shows a sender name and up to three
 * tag icons.
 */
package com.dalvadex.popular.act.chat;

import android.content.Context;
import android.content.Intent;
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
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.redpaper.RedPaperTakeAct;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.msg.RedPacket;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * The left and right layouts both live in one holder. Each bind shows one side and hides the
 * other, so a reused holder does not display both.
 */
public class RedPacketView extends RecyclerView.ViewHolder {

    public TextView tv_date;
    public ImageView iv_head_left;
    public TextView tv_name_left;
    public LinearLayout ll_left_msg;
    public LinearLayout ll_rp_left;
    public TextView tv_rps_left_note;

    public ImageView iv_head_right;
    public TextView tv_name_right;
    public LinearLayout ll_right_msg;
    public LinearLayout ll_rp_right;
    public TextView tv_rps_right_note;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    /**
     * ll_tags is emptied and refilled by addTag on every left-side bind.
     */
    private LinearLayout ll_tags;
    /**
     * These rounded views are passed to ChatFHeadUtil.setUserAvatar next to the plain avatar views
     * for the same side.
     */
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    /**
     * Only the right branch changes this container's top padding. The left branch pads ll_rp_left
     * directly.
     */
    public LinearLayout ll_content_note_right;


    public RedPacketView(View itemView) {
        super(itemView);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);

        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
        tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
        ll_left_msg = (LinearLayout) itemView.findViewById(R.id.ll_left_msg);
        ll_rp_left = (LinearLayout) itemView.findViewById(R.id.ll_rp_left);
        tv_rps_left_note = (TextView) itemView.findViewById(R.id.tv_rps_left_note);

        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
        tv_name_right = (TextView) itemView.findViewById(R.id.tv_name_right);
        ll_right_msg = (LinearLayout) itemView.findViewById(R.id.ll_right_msg);
        ll_rp_right = (LinearLayout) itemView.findViewById(R.id.ll_rp_right);
        tv_rps_right_note = (TextView) itemView.findViewById(R.id.tv_rps_right_note);

        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
        ll_tags = (LinearLayout)itemView.findViewById(R.id.ll_tags);

        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);

        ll_content_note_right = (LinearLayout)itemView.findViewById(R.id.ll_content_note_right);
    }


    /**
     * oid is the current user's id, and lastLts is the value compared against this message's glts,
     * with -1 meaning there is no value to compare. When the body is empty or RedPacket.fromJson
     * returns null, showMsg is skipped and neither side's views are touched by this bind.
     */
    public void redPacketFillData(Context mContext, String oid, final GroupChatAct act, ImageLoader mLoader, DisplayImageOptions head_options, GMsg item, LoginUser user, long lastLts) {
        if (item.getLts() > 0) {
            // The header is hidden only when lastLts equals glts and is not -1. For example, 1000
            // and 1000 hides it, while -1 and -1 shows it. Messages without a positive local
            // timestamp never show a header.
            if (lastLts == item.getGlts() && lastLts != -1) {
                tv_date.setVisibility(View.GONE);
            } else {
                tv_date.setVisibility(View.VISIBLE);

                if (DateUtil.isToday(item.getLts())) {
                    tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(item.getLts())));
                } else {
                    tv_date.setText(FormatUitl.getTimeToS_DateByLong(item.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
                }
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }

        RedPacket rp = null;
        if (!StringUtils.isEmpty(item.getMsg())) {
            rp = RedPacket.fromJson(item.getMsg());
        }
        if (rp != null) {
            showMsg(act,oid, mLoader, head_options, item, user, rp);
        }
    }

    /**
     * Both branches repeat the same steps in mirrored form: note text, padding, avatar, name, tap
     * handling, then visibility. rp has already been parsed from item by the caller, and the tap
     * handlers parse the tagged message again at click time.
     */
    private void showMsg(final GroupChatAct act, String oid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg item, LoginUser user, RedPacket rp) {
        // Decides the right-hand side. A missing group always gives the left. In groups of type
        // other than "25", it is right only when the current user sent it. In type "25", it is
        // right when the owner or an admin views their own packet. A viewer who is neither owner
        // nor admin gets it on the right when they sent it, or, with a non-empty admin list, when
        // the sender is neither owner nor admin. With a null or empty admin list, it is right when
        // the sender is not the owner.
        if ((act.gp != null && !"25".equals(act.gp.getTp()) && oid.equals(item.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && oid.equals(act.gp.getOid()) && oid.equals(item.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(oid) && oid.equals(item.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !oid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(oid)
                    && ((!act.gp.getOid().equals(item.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(item.getOid())) || oid.equals(item.getOid())))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !oid.equals(act.gp.getOid()) && (act.adminIds == null || act.adminIds.isEmpty())
                    && (!act.gp.getOid().equals(item.getOid()) || oid.equals(item.getOid())))) {
            // The note text changes only when the new note is non-empty. An empty note leaves
            // whatever text this holder last had.
            if (!StringUtils.isEmpty(rp.getNt())) {
                tv_rps_right_note.setText(rp.getNt());
            }

            // getLineCount is only meaningful after the TextView has been laid out, so the check
            // is posted to run later on the view's queue. Three lines give a 5dp top padding, two
            // give 10dp, and any other count (0, 1 or more than 3) gives 15dp. The other three
            // paddings are read back and kept.
            tv_rps_right_note.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_rps_right_note.getLineCount() == 3) {
                        int paddingBottom = ll_content_note_right.getPaddingBottom();
                        int paddingTop = dip2px(act, 5);
                        int paddingRight = ll_content_note_right.getPaddingRight();
                        int paddingLeft = ll_content_note_right.getPaddingLeft();
                        ll_content_note_right.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                    }else if(tv_rps_right_note.getLineCount() == 2){
                        int paddingBottom = ll_content_note_right.getPaddingBottom();
                        int paddingTop = dip2px(act,10);
                        int paddingRight = ll_content_note_right.getPaddingRight();
                        int paddingLeft = ll_content_note_right.getPaddingLeft();
                        ll_content_note_right.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                    }else{
                        int paddingBottom = ll_content_note_right.getPaddingBottom();
                        int paddingTop = dip2px(act,15);
                        int paddingRight = ll_content_note_right.getPaddingRight();
                        int paddingLeft = ll_content_note_right.getPaddingLeft();
                        ll_content_note_right.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                    }
                }
            });

            // The final true argument and the "right" side string are passed as they stand to
            // ChatFHeadUtil. Right-side rows always clear and hide the name line.
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, item, act.forbidden, act.adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right,iv_head_right_f,true);
            tv_name_right.setText("");
            tv_name_right.setVisibility(View.GONE);

            // The listener reads the message back from the view tag at click time rather than
            // using item.
            ll_rp_right.setTag(item);
            ll_rp_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a token_type of exactly "anony" goes to login, and null or any other
                    // value continues.
                    if(act.token_type!= null&& "anony".equals(act.token_type)){
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    }else {
                        GMsg tagMsg = (GMsg) v.getTag();
                        RedPacket rpt = RedPacket.fromJson(tagMsg.getMsg());
                        if (rpt != null) {
                            // Both targets take the message id from the GMsg's mid, not from the
                            // packet. The timestamp goes under "sts" for the group claim screen
                            // and under "lts" for the single-chat web screen. The note text is
                            // passed to both.
                            if (!act.isSingleChat) {
                                Intent intent = new Intent(act, RedPaperTakeAct.class);
                                intent.putExtra("mid", tagMsg.getMid());
                                intent.putExtra("sts", rpt.getSts());
                                intent.putExtra("sign", rpt.getSign());
                                intent.putExtra("nt", rpt.getNt());
                                act.startActivity(intent);
                            } else {
                                Intent rpsIntent = new Intent(act, RedPacketWebActivity.class);
                                rpsIntent.putExtra("mid", tagMsg.getMid());
                                rpsIntent.putExtra("lts", rpt.getSts());
                                rpsIntent.putExtra("sign", rpt.getSign());
                                rpsIntent.putExtra("nt", rpt.getNt());
                                act.startActivity(rpsIntent);
                            }
                        }
                    }
                }
            });

            // The right layout is shown and the left hidden, so a holder last bound on the left
            // switches over cleanly.
            ll_right_msg.setVisibility(View.VISIBLE);
            ll_left_msg.setVisibility(View.GONE);
        } else {

            // As on the right, an empty note keeps the previous text.
            if (!StringUtils.isEmpty(rp.getNt())) {
                tv_rps_left_note.setText(rp.getNt());
            }

            // This uses the same line-count thresholds as the right side (3 → 5dp, 2 → 10dp, else
            // 15dp), but applies the padding to ll_rp_left.
            tv_rps_left_note.post(new Runnable() {
                @Override
                public void run() {
                    if (tv_rps_left_note.getLineCount() == 3) {
                        int paddingBottom = ll_rp_left.getPaddingBottom();
                        int paddingTop = dip2px(act, 5);
                        int paddingRight = ll_rp_left.getPaddingRight();
                        int paddingLeft = ll_rp_left.getPaddingLeft();
                        ll_rp_left.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                    }else if(tv_rps_left_note.getLineCount() == 2){
                        int paddingBottom = ll_rp_left.getPaddingBottom();
                        int paddingTop = dip2px(act,10);
                        int paddingRight = ll_rp_left.getPaddingRight();
                        int paddingLeft = ll_rp_left.getPaddingLeft();
                        ll_rp_left.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                    }else{
                        int paddingBottom = ll_rp_left.getPaddingBottom();
                        int paddingTop = dip2px(act,15);
                        int paddingRight = ll_rp_left.getPaddingRight();
                        int paddingLeft = ll_rp_left.getPaddingLeft();
                        ll_rp_left.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                    }
                }
            });

            // Tag icons are rebuilt only on this side, right after the avatar.
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, item, act.forbidden, act.adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left,iv_head_left_f,true);
            addTag(act,item);
            // The name is looked up by sender id through ChatFHeadUtil first, and item's own name
            // is the fallback. When both are empty, the text is cleared but the visibility is left
            // as it was.
            String nkm = ChatFHeadUtil.getUserNickName(item.getOid());
            if (!StringUtils.isEmpty(nkm)) {
                tv_name_left.setText(nkm);
                tv_name_left.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtils.isEmpty(item.getNm())) {
                    tv_name_left.setText(item.getNm());
                    tv_name_left.setVisibility(View.VISIBLE);
                } else {
                    tv_name_left.setText("");
                }
            }

            tv_name_right.setVisibility(View.GONE);
            // In a single chat the left name is always hidden, whatever the lookup found.
            if (act.isSingleChat) {
                tv_name_left.setVisibility(View.GONE);
            }

            ll_rp_left.setTag(item);
            // Unlike the right side, the left tap always opens RedPaperTakeAct, including in a
            // single chat.
            ll_rp_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(act.token_type!=null&& "anony".equals(act.token_type)){
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    }else {
                        GMsg tagMsg = (GMsg) v.getTag();
                        RedPacket rpt = RedPacket.fromJson(tagMsg.getMsg());
                        if (rpt != null) {
                            Intent intent = new Intent(act, RedPaperTakeAct.class);
                            intent.putExtra("mid", tagMsg.getMid());
                            intent.putExtra("sts", rpt.getSts());
                            intent.putExtra("sign", rpt.getSign());
                            intent.putExtra("nt", rpt.getNt());
                            act.startActivity(intent);
                        }
                    }
                }
            });
            // The left layout is shown and the right hidden, mirroring the right branch.
            ll_left_msg.setVisibility(View.VISIBLE);
            ll_right_msg.setVisibility(View.GONE);
        }

    }

    /*
 *     添加标签列表
 */
    private void addTag(final GroupChatAct act, GMsg gMsg) {
        // The tags string is read as a JSON array of OrgTags through the shared DataGson instance.
        // An empty string keeps the empty list, and a null parse result is caught by the size
        // check below.
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = ((ArrayList<OrgTags>) DataGson.getInstance().fromJson(gMsg.getTags(), t));
        }
        // The container is cleared before adding, so a reused holder does not pile up icons from
        // earlier binds.
        ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            // At most three icons are added. For example, five tags give n = 3 and two tags give n
            // = 2.
            for (int i = 0, n = (tags.size() >= 3? 3 :tags.size()); i < n; i++) {
                final OrgTags orgTags = tags.get(i);
                // The layout is inflated with the container as parent for its layout params, but
                // not attached. addView at the end attaches it.
                View btn = LayoutInflater.from(act).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);

                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);

                // A tag with an image URL loads it through ImageLoader, and a null tag or empty
                // image falls back to head_no_f.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }

                // The icon is enabled, and keeps the tag object, only when the tag has a non-empty
                // url. Otherwise it is disabled.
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
                ll_tags.addView(btn);
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // The dp value is scaled by the display density, and 0.5 is added before truncating to
        // round to the nearest pixel. For example, 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, which
        // becomes 8, and 15dp at 2.75 gives 41.25 + 0.5 = 41.75, which becomes 41.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
