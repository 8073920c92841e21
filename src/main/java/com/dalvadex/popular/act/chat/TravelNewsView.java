/*
 * Binds one news-card chat message into a recycled RecyclerView row that holds two mirrored
 * halves, a left set and a right set of views. fillData shows or hides the date header, parses the
 * message JSON into a NewsMsg and, when that yields an object, hands it to showMsg. showMsg
 * chooses the right or left half from the group type, owner id and admin ids, then fills the
 * avatar, title, picture, publisher line, date, favourite count and click handlers on that half
 * only. Click handlers read the GMsg stored in view tags and call back into GroupChatAct (clickFv,
 * showMoreDialog) or start activities and LogShareService. Only the left half gets a sender name
 * and organisation tag icons, via addTag.
 */
package com.dalvadex.popular.act.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.news.TourNewsWebActivity;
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

/**
 * Each bind makes exactly one of ll_msg_left and ll_msg_right visible, so every field exists in a
 * left and a right copy, and only the visible copy is refreshed.
 */
public class TravelNewsView extends RecyclerView.ViewHolder {
    public ImageView iv_head_left;
    public ImageView iv_head_right;
    public TextView tv_name_left;
    public LinearLayout ll_msg_left;
    public LinearLayout ll_msg_right;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;

    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;

    /**
     * Date header shared by both halves; fillData sets it before the side is chosen.
     */
    public TextView tv_date;

    public LinearLayout ll_left_item;
    public TextView tv_left_lable_title;
    public ImageView tv_left_lable_image;

    public LinearLayout ll_right_item;
    public TextView tv_right_lable_title;
    public ImageView tv_right_lable_image;

    /**
     * 身份标识
     */
    public ImageView iv_identy_left, iv_identy_right;
    public TextView tv_identy_left, tv_identy_right;

    /**
     * Private because only addTag fills it, and only on the left branch; the right branch never
     * touches it.
     */
    private LinearLayout ll_tags;

    /**
     * Second avatar view passed to ChatFHeadUtil.setUserAvatar next to iv_head_left; it is looked
     * up by the id iv_head_left_offical.
     */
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
    public View v_line_right;
    public LinearLayout ll_fv_right;
    public TextView tv_fv_cnt_right;
    public ImageView iv_fv_right;
    public LinearLayout ll_discuss_right;
    public LinearLayout ll_share_right;
    public ImageView iv_more_right;

    /**
     * Looks every view up once, so binds do no further lookups; a missing id leaves its field null
     * and the first bind that uses it throws.
     */
    public TravelNewsView(View view) {
        super(view);
        this.iv_head_left = view.findViewById(R.id.iv_head_left);
        this.iv_head_right = view.findViewById(R.id.iv_head_right);
        this.tv_date = view.findViewById(R.id.tv_date);
        this.tv_name_left = view.findViewById(R.id.tv_name_left);
        this.ll_msg_left = view.findViewById(R.id.ll_msg_left);
        this.ll_msg_right = view.findViewById(R.id.ll_msg_right);
        this.iv_head_bg_left = view.findViewById(R.id.iv_head_bg_left);
        this.ll_identy_left = view.findViewById(R.id.ll_identy_left);

        this.iv_head_bg_right = view.findViewById(R.id.iv_head_bg_right);
        this.ll_identy_right = view.findViewById(R.id.ll_identy_right);

        this.ll_left_item = view.findViewById(R.id.ll_left_item);
        this.tv_left_lable_title = view.findViewById(R.id.tv_left_lable_title);
        this.tv_left_lable_image = view.findViewById(R.id.tv_left_lable_image);

        this.ll_right_item = view.findViewById(R.id.ll_right_item);
        this.tv_right_lable_title = view.findViewById(R.id.tv_right_lable_title);
        this.tv_right_lable_image = view.findViewById(R.id.tv_right_lable_image);

        this.iv_identy_left = view.findViewById(R.id.iv_identy_left);
        this.tv_identy_left = view.findViewById(R.id.tv_identy_left);
        this.iv_identy_right = view.findViewById(R.id.iv_identy_right);
        this.tv_identy_right = view.findViewById(R.id.tv_identy_right);
        this.ll_tags = view.findViewById(R.id.ll_tags);
        this.iv_head_left_f = view.findViewById(R.id.iv_head_left_offical);
        this.iv_head_right_f = view.findViewById(R.id.iv_head_right_offical);

        this.ll_fv_left = view.findViewById(R.id.ll_fv_left);
        this.tv_url_left = view.findViewById(R.id.tv_url_left);
        this.tv_fv_cnt_left = view.findViewById(R.id.tv_fv_cnt_left);
        this.iv_fv_left = view.findViewById(R.id.iv_fv_left);
        this.ll_discuss_left = view.findViewById(R.id.ll_discuss_left);
        this.ll_share_left = view.findViewById(R.id.ll_share_left);
        this.iv_more_left = view.findViewById(R.id.iv_more_left);
        this.rl_location_left = view.findViewById(R.id.rl_location_left);
        this.tv_from_left = view.findViewById(R.id.tv_from_left);
        this.tv_date_left = view.findViewById(R.id.tv_date_left);
        this.v_line_left = view.findViewById(R.id.v_line_left);

        this.rl_location_right = view.findViewById(R.id.rl_location_right);
        this.tv_url_right = view.findViewById(R.id.tv_url_right);
        this.tv_from_right = view.findViewById(R.id.tv_from_right);
        this.tv_date_right = view.findViewById(R.id.tv_date_right);
        this.v_line_right = view.findViewById(R.id.v_line_right);
        this.ll_fv_right = view.findViewById(R.id.ll_fv_right);
        this.tv_fv_cnt_right = view.findViewById(R.id.tv_fv_cnt_right);
        this.iv_fv_right = view.findViewById(R.id.iv_fv_right);
        this.ll_discuss_right = view.findViewById(R.id.ll_discuss_right);
        this.ll_share_right = view.findViewById(R.id.ll_share_right);
        this.iv_more_right = view.findViewById(R.id.iv_more_right);
    }

    /**
     * lastLts is compared with this message's group timestamp to decide whether a date header is
     * needed; -1 forces one. position is only forwarded to act.clickFv.
     */
    public void fillData(final GroupChatAct act, final Context mContext, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, int position) {
        tv_date.setTag(msg);
        // Header shows when the message has a positive timestamp and lastLts either differs from
        // msg.getGlts() or is -1. Example: lastLts -1 on the first row shows the date; a row whose
        // getGlts() equals lastLts hides it.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            // Today's messages show only hour and minute; older ones use the full year-month-day
            // pattern.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            // GONE rather than leaving the old text, because the holder may have shown another
            // message's date.
            tv_date.setVisibility(View.GONE);
        }
        final NewsMsg nm;
        // An empty message body gives nm null, and then showMsg is skipped and no half is rebound
        // in this call.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            nm = NewsMsg.fromJson(msg.getMsg());
        } else {
            nm = null;
        }
        if (nm != null) {
            showMsg(act, uoid, mLoader, head_options, msg, user, nm, position);
        }
    }

    /**
     * The large condition picks the right half; every other case falls through to the left half.
     */
    private void showMsg(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, final NewsMsg nm, int position) {
        if (act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid())
                || act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid()) //我是群主
                || act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid()) //我是管理员
                || act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(uoid) && ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())) || (uoid.equals(msg.getOid())))
                || act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && (act.adminIds == null || act.adminIds.isEmpty()) && (!act.gp.getOid().equals(msg.getOid()) || uoid.equals(msg.getOid()))
        ) {
            ll_msg_left.setVisibility(View.GONE);
            ll_msg_right.setVisibility(View.VISIBLE);

            // Avatar, identity badge and head background are all handled by ChatFHeadUtil; "right"
            // selects the right-hand styling.
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true);

            // A null title is cleared to "" so the row never keeps the previous message's title.
            if (nm.getTitle() != null) {
                tv_right_lable_title.setText(nm.getTitle());
            } else {
                tv_right_lable_title.setText("");
            }

            // With no picture, the pending load for this ImageView is cancelled first, so an older
            // request cannot finish and overwrite the cleared image.
            if (nm.getPic() != null) {
                ImageLoader.getInstance().displayImage(nm.getPic(), tv_right_lable_image, ImageUtil.getImageOptionsInstance());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(tv_right_lable_image);
                tv_right_lable_image.setImageDrawable(null);
            }

            // Opens the card in TourNewsWebActivity with the GMsg and a URL; a null URL makes the
            // tap do nothing.
            ll_right_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nm != null && nm.getUrl() != null) {
                        Intent intent = new Intent(act, TourNewsWebActivity.class);
                        intent.putExtra("msg", msg);
                        // The login token is added only when "access_token" occurs after the first
                        // character and the URL shares its host with http_service_url; the token
                        // is concatenated with no separator, so the URL must already end where the
                        // token belongs.
                        if (nm.getUrl().indexOf("access_token") > 0 && StringUtils.isSameHost(nm.getUrl(), act.getString(R.string.http_service_url))) {
                            intent.putExtra("url", nm.getUrl() + LoginDao.getToken(act.mApp.db));
                        } else {
                            intent.putExtra("url", nm.getUrl());
                        }
                        act.startActivity(intent);
                        // Logs "open_web" through logShareAction, which does nothing when the
                        // message id is empty.
                        logShareAction(act, msg.getMid(), "open_web");
                    }
                }
            });
            // Publisher line shows only with a publisher name; its tag holds the publisher oid,
            // and a tap opens FriendInfoAct with that oid, or does nothing when the tag is null.
            if (!StringUtils.isEmpty(nm.getPubNm())) {
                tv_from_right.setText(Html.fromHtml(act.getString(R.string.lb_from, nm.getPubNm())));
                rl_location_right.setVisibility(View.VISIBLE);
                v_line_right.setVisibility(View.VISIBLE);
                tv_from_right.setTag(nm.getPubOid());
                tv_from_right.setOnClickListener(new View.OnClickListener() {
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
                rl_location_right.setVisibility(View.GONE);
                v_line_right.setVisibility(View.GONE);
            }
            // Non-positive timestamps leave this text untouched, and a ParseException is ignored,
            // which also leaves the previous text.
            if (msg.getLts() > 0) {
                try {
                    tv_date_right.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
                } catch (ParseException e) {
                }
            }
            // The listener reads the message back from the view tag instead of from the bind
            // arguments.
            ll_share_right.setTag(msg);
            ll_share_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        MobclickAgent.onEvent(act, "SY0241");
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        // The isAdmin extra is sent only when the message is marked admin and
                        // act.forbidden has change-selected set to "Y"; otherwise the extra is
                        // absent.
                        if ("Y".equals(gm.getIsAdmin()) && act.forbidden != null && "Y".equals(act.forbidden.getChangeSelected())) {
                            intent.putExtra("isAdmin", "Y");
                        }
                        intent.putExtra("pType", "TripShareView");
                        intent.putExtra("msg", gm);
                        act.startActivity(intent);
                    }
                }
            });

            // Counts under 10000 print as is. Larger counts are divided by 10000 with long
            // division into lb_start_more_million; for example, 23456 gives 2 and 9999 prints
            // "9999". Here fvCnt is passed as a long.
            if (msg.getFvr() < 10000) {
                tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000;
                tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million, fvCnt));
            }
            // "Y" in getBf marks the message as already favourited and selects the active icon.
            if ("Y".equals(msg.getBf())) {
                iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
            }

            ll_fv_right.setTag(msg);
            ll_fv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    // Favouriting goes one way: once getBf is "Y", taps are ignored, and clickFv
                    // receives the adapter position captured at bind time.
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            iv_more_right.setTag(msg);
            iv_more_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users on an "anony" token get the login screen instead of the more-actions
                    // dialog.
                    if (act.token_type != null && "anony".equals(act.token_type)) {
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    } else {
                        GMsg gm = (GMsg) v.getTag();
                        act.showMoreDialog(gm, null, null);
                    }
                }
            });
        } else {
            // Left half: the same steps as the right, plus the sender name and the organisation
            // tags.
            ll_msg_left.setVisibility(View.VISIBLE);
            ll_msg_right.setVisibility(View.GONE);

            ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true);

            // The nickname from ChatFHeadUtil wins; otherwise the name carried on the message is
            // used; otherwise the text is cleared for the recycled row.
            String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
            if (!StringUtils.isEmpty(nkm)) {
                tv_name_left.setText(nkm);
            } else if (!StringUtils.isEmpty(msg.getNm())) {
                tv_name_left.setText(msg.getNm());
            } else {
                tv_name_left.setText("");
            }

            // Rebuilds the tag icons for this sender; must run on every left bind because ll_tags
            // is shared across recycled rows.
            addTag(act, msg);

            if (nm.getTitle() != null) {
                tv_left_lable_title.setText(nm.getTitle());
            } else {
                tv_left_lable_title.setText("");
            }

            if (nm.getPic() != null) {
                ImageLoader.getInstance().displayImage(nm.getPic(), tv_left_lable_image, ImageUtil.getImageOptionsInstance());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(tv_left_lable_image);
                tv_left_lable_image.setImageDrawable(null);
            }

            ll_left_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nm != null && nm.getUrl() != null) {
                        Intent intent = new Intent(act, TourNewsWebActivity.class);
                        intent.putExtra("msg", msg);
                        if (nm.getUrl().indexOf("access_token") > 0 && StringUtils.isSameHost(nm.getUrl(), act.getString(R.string.http_service_url))) {
                            intent.putExtra("url", nm.getUrl() + LoginDao.getToken(act.mApp.db));
                        } else {
                            intent.putExtra("url", nm.getUrl());
                        }
                        act.startActivity(intent);
                        logShareAction(act, msg.getMid(), "open_web");
                    }
                }
            });
            if (!StringUtils.isEmpty(nm.getPubNm())) {
                tv_from_left.setText(Html.fromHtml(act.getString(R.string.lb_from, nm.getPubNm())));
                rl_location_left.setVisibility(View.VISIBLE);
                v_line_left.setVisibility(View.VISIBLE);
                tv_from_left.setTag(nm.getPubOid());
                tv_from_left.setOnClickListener(new View.OnClickListener() {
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
                rl_location_left.setVisibility(View.GONE);
                v_line_left.setVisibility(View.GONE);
            }
            if (msg.getLts() > 0) {
                try {
                    tv_date_left.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
                } catch (ParseException e) {
                }
            }
            ll_share_left.setTag(msg);
            ll_share_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        MobclickAgent.onEvent(act, "SY0241");
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        if ("Y".equals(gm.getIsAdmin()) && act.forbidden != null && "Y".equals(act.forbidden.getChangeSelected())) {
                            intent.putExtra("isAdmin", "Y");
                        }
                        intent.putExtra("pType", "TripShareView");
                        intent.putExtra("msg", gm);
                        act.startActivity(intent);
                    }
                }
            });

            if (msg.getFvr() < 10000) {
                tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000;
                // Same scaling as the right half, but the quotient is passed to the format string
                // as a String.
                tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, (fvCnt + "")));
            }
            if ("Y".equals(msg.getBf())) {
                iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
            }

            ll_fv_left.setTag(msg);
            ll_fv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        act.clickFv(gm, position);
                    }
                }
            });
            iv_more_left.setTag(msg);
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
        }
    }

    /**
     * 给用户添加组织标签
     *
     * @param gMsg
     */
    @SuppressWarnings("unchecked")
    private void addTag(GroupChatAct chatAct, GMsg gMsg) {
        // Starts from an empty list so that a missing tags string simply shows no icons; the
        // TypeToken lets Gson build an ArrayList of OrgTags from a JSON array.
        ArrayList<OrgTags> tags = new ArrayList<>();
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Old icons are removed first, so a recycled row doesn't pile up tags from earlier binds,
        // and a message with no tags ends with an empty container.
        ll_tags.removeAllViews();
        // A null result from Gson, for example from a JSON null, is treated like an empty list.
        if (tags != null && tags.size() > 0) {
            int count;
            // At most three tags are shown: five parsed tags give three icons, two give two.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflated with attachToRoot false so layout params come from ll_tags, then added
                // explicitly at the end of the loop.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                ImageView mImg = btn.findViewById(R.id.iv_head_offical);
                // A null entry or a missing image gets the head_no_f placeholder.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // The icon is enabled, and holds the tag as its view tag, only when the tag has a
                // URL; otherwise it is disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Starts LogShareService with the message id and action type; when the id is empty, nothing is
     * sent.
     */
    private void logShareAction(GroupChatAct act, String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            act.startService(intent);
        }
    }
}
