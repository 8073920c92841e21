/*
 * Binds one location post in a recommendation or group-chat list into a recycled row and wires
 * every tap on it. fillData parses the message JSON twice: once as a TripShare (header, like,
 * share and reply data) and once as a MsgLocation (description, place label and map thumbnail).
 * The description is collapsed to four lines, and its first #topic# becomes a link. Replies are
 * rebuilt as spannable rows with clickable names. Taps go to whichever host was passed in
 * (RecommentFmt, BestGroupChatAct or GoodsIntroduceAct), chosen by instanceof. Most handlers also
 * store the post's oid under USER_OID_TRIPSHARE and start LogActionService.
 */
package com.dalvadex.popular.act.tripshare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.popular.act.chat.BestGroupChatAct;
import com.dalvadex.popular.act.chat.MsgConViewAct;
import com.dalvadex.popular.act.chat.goods.GoodsIntroduceAct;
import com.dalvadex.popular.act.chat.location.AmapLocationDetailAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.tripshare.theme.RecommentThemeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.MsgLocation;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.MyClickableSpan;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.LinkMovementClickMethod;
import com.dalvadex.popular.view.MyRcmtGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * @Description : 推荐里面图文和链接的话题
 */
public class RecommentMapView extends RecyclerView.ViewHolder {
    public ImageView iv_photo_1;
    public TextView tv_desc_location;//地点
    RecommentTripImageGridAdapter tigAdapter;
    public File file;
    /**
     * Reply listeners rebuilt by each getClickableSpan call; each Clickable keeps the instance
     * current when it was made, so later overwrites leave earlier reply rows alone.
     */
    View.OnClickListener replyNameCilck;
    View.OnClickListener relNameCilck;
    View.OnClickListener replyContentCilck;
    public ImageView iv_map_pic;//地图
    public ImageView iv_head;//头像
    public TextView tv_name;//名字
    public TextView tv_comment_all;//评论
    public MyRcmtGridView gv_photo;//图片
    public LinearLayout ll_share_fv;
    public LinearLayout ll_fv;
    public LinearLayout ll_discuss;
    public LinearLayout ll_share;
    public LinearLayout ll_into_group;//进群
    public LinearLayout ll_replys;//评论内容
    public ImageView iv_fv;//赞
    public TextView tv_fv_cnt;//赞数
    public TextView tv_more_left;//更多按钮
    public TextView tv_comment_show_all;//展开按钮
    public LinearLayout ll_bottom;//底部
    public View view_bottom;//占位视图
    public View v_line_s;

    /**
     * Looks up child views once per holder; fillData reuses these references each time the row is
     * rebound.
     */
    public RecommentMapView(View itemView) {
        super(itemView);
        iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_comment_all = (TextView) itemView.findViewById(R.id.tv_comment_all);
        tv_comment_show_all = (TextView) itemView.findViewById(R.id.tv_comment_show_all);
        iv_map_pic = (ImageView) itemView.findViewById(R.id.iv_map_pic);
        tv_desc_location = (TextView) itemView.findViewById(R.id.tv_desc_location);
        v_line_s = itemView.findViewById(R.id.v_line_s);
        ll_fv = (LinearLayout) itemView.findViewById(R.id.ll_fv);
        tv_fv_cnt = (TextView) itemView.findViewById(R.id.tv_fv_cnt);
        ll_discuss = (LinearLayout) itemView.findViewById(R.id.ll_discuss);
        ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
        iv_fv = (ImageView) itemView.findViewById(R.id.iv_fv);
        ll_share_fv = (LinearLayout) itemView.findViewById(R.id.ll_share_fv);
        ll_replys = (LinearLayout) itemView.findViewById(R.id.ll_replys);
        ll_into_group = (LinearLayout) itemView.findViewById(R.id.ll_into_group);
        tv_more_left = (TextView) itemView.findViewById(R.id.tv_more_left);
        ll_bottom = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
        view_bottom = itemView.findViewById(R.id.view_bottom);

    }

    /**
     * Runs on every bind, so each view must be set on every path or it keeps the previous row's
     * state. When the message text gives no TripShare, only the avatar and name are bound. For
     * type "30" posts with no MsgLocation, it returns before replies, likes and sharing are set.
     * act is the host used for callbacks; position is passed back to the host so it can find the
     * row.
     */
    public void fillData(final Object act, final Context context, final GMsg msg, String uoid, final ImageLoader mLoader, DisplayImageOptions options, DisplayImageOptions head_options, final int position) {
        // One DbManager, captured by all the click handlers below, serves the config, login,
        // message and contact lookups.
        final DbManager db = x.getDb(MyApp.daoConfig);
        // The show-all button, place label and divider start hidden so a recycled row shows none
        // of them until this post's data turns them on.
        tv_comment_show_all.setVisibility(View.GONE);
        tv_desc_location.setVisibility(View.GONE);
        v_line_s.setVisibility(View.GONE);
        // Stays null when the message text is empty; the ts == null check below then skips the
        // rest of the binding.
        TripShare ts = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            ts = TripShare.fromJson(msg.getMsg());
        }
        // Handlers read the message back from the view tag at click time rather than from the
        // captured parameter.
        iv_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(headUrl, iv_head, head_options);
        } else {
            iv_head.setImageResource(R.drawable.head_no);
        }
        // Effectively final copy of ts, so the anonymous listeners below can capture it.
        final TripShare share = ts;
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SY0115");
                GMsg gm = (GMsg) v.getTag();
                Intent intent_person = new Intent(context, FriendInfoAct.class);
                intent_person.putExtra("oid", gm.getOid());
                context.startActivity(intent_person);

                // Replaces the stored USER_OID_TRIPSHARE entry by deleting it and saving a fresh
                // one. When the share has no oid, the entry is saved with a key and no value. The
                // like, share, discuss and enter-group handlers repeat this step.
                if (null != SyConfigDao.getData(db, "USER_OID_TRIPSHARE")) {
                    SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                }
                AppConfig appConf = new AppConfig();
                appConf.setConfKey("USER_OID_TRIPSHARE");
                if (null != share && !StringUtils.isEmpty(share.getOid())) {
                    appConf.setConfVal(share.getOid());
                }
                SyConfigDao.save(db, appConf);
                // Action log for this tap: PHOTO_100001 with group number, message id, status and
                // coordinates, each added only when present; the like, share and discuss handlers
                // send the same log.
                Intent intent = new Intent(context, LogActionService.class);
                intent.putExtra("act", "PHOTO_100001");
                if (null != msg && !StringUtils.isEmpty(msg.getGno())) {
                    intent.putExtra("gno", msg.getGno());
                }
                if (null != msg && !StringUtils.isEmpty(msg.getGmid())) {
                    intent.putExtra("gmid", msg.getGmid());
                }
                if (null != share && !StringUtils.isEmpty(share.getSta())) {
                    intent.putExtra("sta", share.getSta());
                }
                if (null != share) {
                    intent.putExtra("lng", share.getLng());
                    intent.putExtra("lat", share.getLat());
                }
                context.startService(intent);
            }
        });
        // With a name, the tap also reports the SY0119 event. Without a name but with an oid, the
        // tap still opens the profile, without the event.
        if (!StringUtils.isEmpty(msg.getNm())) {
            tv_name.setTag(msg);
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "SY0119");
                    GMsg s = (GMsg) v.getTag();
                    Intent intent_person = new Intent(context, FriendInfoAct.class);
                    intent_person.putExtra("oid", s.getOid());
                    context.startActivity(intent_person);
                }
            });
            tv_name.setText(msg.getNm());
        } else {
            tv_name.setTag(msg);
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        Intent intent_person = new Intent(context, FriendInfoAct.class);
                        intent_person.putExtra("oid", s.getOid());
                        context.startActivity(intent_person);
                    }
                });
                tv_name.setText(msg.getNm());
            } else {
                // Clearing the listener matters on a recycled row, which could otherwise keep a
                // previous post's profile link.
                tv_name.setOnClickListener(null);
                tv_name.setText("");
            }
        }
        // Everything from here on needs the parsed TripShare.
        if (null != ts) {
            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                // The live group number goes into the tag so the click handler can read it; the
                // listener is attached even while the button is hidden.
                ll_into_group.setTag(ts.getLiveGno());
                ll_into_group.setVisibility(View.VISIBLE);
            } else {
                ll_into_group.setVisibility(View.GONE);
            }
            ll_into_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gno = (String) v.getTag();
                    enterLiveRoom(act, gno);
                    if (null != SyConfigDao.getData(db, "USER_OID_TRIPSHARE")) {
                        SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                    }
                    AppConfig appConf = new AppConfig();
                    appConf.setConfKey("USER_OID_TRIPSHARE");
                    if (null != share && !StringUtils.isEmpty(share.getOid())) {
                        appConf.setConfVal(share.getOid());
                    }
                    SyConfigDao.save(db, appConf);
                }
            });
            // One-element array so the hashtag span and the description's own click handler can
            // share a mutable flag; a captured local could not be reassigned.
            final boolean[] spanClicked = new boolean[1];
            // Only type "30" (location) posts get the description, place label and map; other
            // types go straight to replies and the action bar.
            if ("30".equals(msg.getTp())) {
                MsgLocation location = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    location = MsgLocation.fromJson(msg.getMsg());
                }

                // Returning here leaves replies, likes, share and discuss unbound for this row.
                if (location == null) {
                    return;
                }

                //动态判断展开全文按钮是否显示
                if (null != msg && msg.getShowAllState() == 0) {
                    // State 0 means the line count has not been measured yet. The listener waits
                    // for layout, decides once whether the text exceeds four lines, and saves the
                    // result on the message and in MsgDao so later binds use the switch below.
                    tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            // Removed first so the check runs only once per registration;
                            // returning true lets this frame draw.
                            tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
                            // More than four lines: clamp to four and show the "全文" (expand)
                            // button. Otherwise hide the button.
                            if (tv_comment_all.getLineCount() > 4) {
                                //设置最大行数为4
                                tv_comment_all.setMaxLines(4);
                                tv_comment_show_all.setVisibility(View.VISIBLE);
                                //展开收起显示
                                tv_comment_show_all.setText("全文");

                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all.setVisibility(View.GONE);
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
                            }
                            return true;
                        }
                    });
                } else {
                    // Cached decision: 1 restores the clamped look with the expand button. 2 and
                    // any other value hide the button.
                    switch (msg.getShowAllState()) {
                        case 1:
                            tv_comment_all.setMaxLines(4);
                            tv_comment_show_all.setVisibility(View.VISIBLE);
                            tv_comment_show_all.setText("全文");
                            break;
                        case 2:
                            tv_comment_show_all.setVisibility(View.GONE);
                            break;
                        default:
                            tv_comment_show_all.setVisibility(View.GONE);
                            break;
                    }
                }

                // Only the TripShare description is shown and linked; whether the text view
                // appears depends on the MsgLocation description further down.
                if (!StringUtils.isEmpty(ts.getDes())) {
                    SpannableString s = new SpannableString(ts.getDes());
                    // Matches text wrapped in two # marks with no # inside. Because it uses if
                    // rather than a loop, only the first topic becomes a link. For "Go #Beach#
                    // now", the span covers offsets 3 to 10, "#Beach#".
                    Matcher m = Pattern.compile("#[^#]+#").matcher(s);
                    if (m.find()) {
                        //为我们匹配到的字符找到相对应的位置
                        int start = m.start();
                        int end = m.end();
                        //为我们找到的字符创建超链接
                        MyClickableSpan clickableSpan = new MyClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Sets the flag so the description's own click listener, which can
                                // fire for the same tap, skips opening the full-text screen once.
                                spanClicked[0] = true;
                                Intent intent = new Intent(context, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                // The title is the matched text with its # marks, for example
                                // "#Beach#"; the matcher is captured, so this reads its most
                                // recent match.
                                intent.putExtra("title", m.group());
                                context.startActivity(intent);
                            }
                        };
                        s.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_3f7ecc)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_comment_all.setText(s);
                    // Without a movement method the ClickableSpan would get no touch events.
                    tv_comment_all.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_comment_all.setMaxLines(4);
                    // The tag holds the MsgLocation description, which the description click
                    // handler passes to MsgConViewAct; visibility follows that description, not
                    // the TripShare one.
                    if (location.getDes() != null && location.getDes().length() > 0) {
                        tv_comment_all.setTag(location.getDes());
                        tv_comment_all.setVisibility(View.VISIBLE);
                    } else {
                        tv_comment_all.setVisibility(View.GONE);
                    }

                    // Toggles on the button's current label: "全文" expands to unlimited lines and
                    // shows "收起" (collapse); any other label clamps back to four lines. The choice
                    // is also stored on the TripShare via setShowAllText.
                    tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) ((TextView) v).getText();
                            if (tag.equals("全文")) {
                                tv_comment_all.setMaxLines(Integer.MAX_VALUE);

                                tv_comment_show_all.setText("收起");
                                share.setShowAllText(true);
                            } else {
                                tv_comment_all.setMaxLines(4);

                                tv_comment_show_all.setText("全文");
                                share.setShowAllText(false);
                            }
                        }
                    });
                } else {
                    tv_comment_all.setVisibility(View.GONE);
                }
                // Place label from the location; it stays hidden when empty, as reset at the top.
                if (!StringUtils.isEmpty(location.getStr())) {
                    tv_desc_location.setVisibility(View.VISIBLE);
                    tv_desc_location.setText(location.getStr());
                } else {
                    tv_desc_location.setVisibility(View.GONE);
                }

                if (!StringUtils.isEmpty(location.getImg())) {
                    if (StringUtils.isHttp(location.getImg())) {
                        String thumbUrl = StringUtils.getThumbBmpUrl(location.getImg());
                        mLoader.displayImage(thumbUrl, iv_map_pic, ImageUtil.getImageOptionsInstance());
                    } else {
                        File file = new File(location.getImg());
                        boolean isExists = file.exists();
                        if (isExists) {
                            mLoader.displayImage("file://" + location.getImg(), iv_map_pic,
                                    ImageUtil.getImageOptionsInstance());
                        } else {
                            iv_map_pic.setImageResource(R.drawable.empty);
                        }
                    }
                    // Map tap: a user whose token type is "anony" is sent to the login screen;
                    // every other user, including one with no stored login, opens the map detail.
                    // The open_nav share action is logged in both cases.
                    iv_map_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginResponse loginResponse = null;
                            String token_type = null;

                            loginResponse = LoginDao.getLoginInfo(db);
                            if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                                token_type = loginResponse.getToken_type();
                            }
                            if (StringUtils.isEmpty(token_type) || !"anony".equals(token_type)) {
                                pushToDetail(msg, context);
                            } else {
                                Intent intent = new Intent(context, LoginSpeAct.class);
                                context.startActivity(intent);
                            }
                            logShareAction(context, msg.getMid(), "open_nav");
                        }
                    });
                } else {
                    // No map image: placeholder, and the click listener is cleared so a recycled
                    // row does not open another post's map.
                    iv_map_pic.setImageResource(R.drawable.empty);
                    iv_map_pic.setOnClickListener(null);
                }
            }
            // Set for every TripShare post; a tap right after a hashtag tap only resets the flag,
            // otherwise it opens MsgConViewAct with the tag text set above.
            tv_comment_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spanClicked[0]) {
                        spanClicked[0] = false;
                        return;
                    }
                    Intent intent = new Intent(context, MsgConViewAct.class);
                    intent.putExtra("txt", v.getTag().toString());
                    context.startActivity(intent);
                }
            });
            ll_replys.setTag(msg);
            // The reply list is rebuilt from scratch by setReply each bind and hidden when there
            // are no replies.
            if (null != msg.getRps() && msg.getRps().size() > 0) {
                setReply(act, context, uoid, ll_replys, msg.getRps(), position, db);
                ll_replys.setVisibility(View.VISIBLE);
            } else {
                ll_replys.setVisibility(View.GONE);
            }
            tv_fv_cnt.setTag(msg);
            // Counts under 10000 show as is; larger ones are divided by 10000 with integer
            // division and formatted by lb_start_more_million, so 25300 shows with the argument
            // "2".
            if (msg.getFvr() < 10000) {
                tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
            } else {
                long fvCnt = msg.getFvr() / 10000;
                tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, "" + fvCnt));
            }
            // The like icon follows bf, where "Y" marks that this user has already liked the post.
            iv_fv.setTag(msg);
            //点赞
            if ("Y".equals(msg.getBf())) {
                iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                iv_fv.setImageResource(R.drawable.icon_chat_fv);
            }
            ll_fv.setTag(msg);
            // Liking happens only when the post is not liked yet. The counter text is refreshed
            // right after updateFv has added one. The config save and action log below run on
            // every tap, liked or not.
            ll_fv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        updateFv(gm, position, act, context);
                        iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
                        if (null != tv_fv_cnt) {
                            if (gm.getFvr() < 10000) {
                                tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                            } else {
                                long fvCnt = gm.getFvr() / 10000;
                                tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, "" + fvCnt));
                            }
                        }
                    }
                    if (null != SyConfigDao.getData(db, "USER_OID_TRIPSHARE")) {
                        SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                    }
                    AppConfig appConf = new AppConfig();
                    appConf.setConfKey("USER_OID_TRIPSHARE");
                    if (null != share && !StringUtils.isEmpty(share.getOid())) {
                        appConf.setConfVal(share.getOid());
                    }
                    SyConfigDao.save(db, appConf);
                    Intent intent = new Intent(context, LogActionService.class);
                    intent.putExtra("act", "PHOTO_100001");
                    if (null != msg && !StringUtils.isEmpty(msg.getGno())) {
                        intent.putExtra("gno", msg.getGno());
                    }
                    if (null != msg && !StringUtils.isEmpty(msg.getGmid())) {
                        intent.putExtra("gmid", msg.getGmid());
                    }
                    if (null != share && !StringUtils.isEmpty(share.getSta())) {
                        intent.putExtra("sta", share.getSta());
                    }
                    if (null != share) {
                        intent.putExtra("lng", share.getLng());
                        intent.putExtra("lat", share.getLat());
                    }
                    context.startService(intent);
                }
            });
            ll_share.setTag(msg);
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    MobclickAgent.onEvent(context, "SY0113");

                    // The share screen opens only for messages with an id and receives the whole
                    // message as TYPE_LOCATION; the config save and log still run when it doesn't
                    // open.
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(context, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        //分享类型
                        intent.putExtra("pType", "TYPE_LOCATION");
                        context.startActivity(intent);
                    }
                    if (null != SyConfigDao.getData(db, "USER_OID_TRIPSHARE")) {
                        SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                    }
                    AppConfig appConf = new AppConfig();
                    appConf.setConfKey("USER_OID_TRIPSHARE");
                    if (null != share && !StringUtils.isEmpty(share.getOid())) {
                        appConf.setConfVal(share.getOid());
                    }
                    SyConfigDao.save(db, appConf);
                    Intent intent = new Intent(context, LogActionService.class);
                    intent.putExtra("act", "PHOTO_100001");
                    if (null != msg && !StringUtils.isEmpty(msg.getGno())) {
                        intent.putExtra("gno", msg.getGno());
                    }
                    if (null != msg && !StringUtils.isEmpty(msg.getGmid())) {
                        intent.putExtra("gmid", msg.getGmid());
                    }
                    if (null != share && !StringUtils.isEmpty(share.getSta())) {
                        intent.putExtra("sta", share.getSta());
                    }
                    if (null != share) {
                        intent.putExtra("lng", share.getLng());
                        intent.putExtra("lat", share.getLat());
                    }
                    context.startService(intent);
                }
            });
            ll_discuss.setTag(msg);
            // Comment button: anonymous users go to login. Other users have the host open the
            // comment input for the post itself, which is why the reply argument is null.
            ll_discuss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginResponse loginResponse = null;
                    String token_type = null;

                    loginResponse = LoginDao.getLoginInfo(db);
                    if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                        token_type = loginResponse.getToken_type();
                    }
                    if (StringUtils.isEmpty(token_type) || !"anony".equals(token_type)) {
                        MobclickAgent.onEvent(context, "SY0117");
                        // Screen Y of the button is passed to the host along with the row
                        // position.
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // Hosts other than these two get no input box, but the config is still
                        // saved and the action logged.
                        if (act instanceof RecommentFmt) {
                            //设置推荐界面输入评论
                            RecommentFmt recommentFmt = (RecommentFmt) act;
                            recommentFmt.inputCmt(null, position, v, location[1]);
                        } else if (act instanceof BestGroupChatAct) {
                            //设置群聊详情输入评论
                            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                            bestGroupChatAct.inputCmt(null, position, v, location[1]);
                        }
                        if (null != SyConfigDao.getData(db, "USER_OID_TRIPSHARE")) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        AppConfig appConf = new AppConfig();
                        appConf.setConfKey("USER_OID_TRIPSHARE");
                        if (null != share && !StringUtils.isEmpty(share.getOid())) {
                            appConf.setConfVal(share.getOid());
                        }
                        SyConfigDao.save(db, appConf);
                    } else {
                        Intent intent = new Intent(context, LoginSpeAct.class);
                        context.startActivity(intent);
                    }
                    // The action log runs for anonymous and signed-in users alike.
                    Intent intent = new Intent(context, LogActionService.class);
                    intent.putExtra("act", "PHOTO_100001");
                    if (null != msg && !StringUtils.isEmpty(msg.getGno())) {
                        intent.putExtra("gno", msg.getGno());
                    }
                    if (null != msg && !StringUtils.isEmpty(msg.getGmid())) {
                        intent.putExtra("gmid", msg.getGmid());
                    }
                    if (null != share && !StringUtils.isEmpty(share.getSta())) {
                        intent.putExtra("sta", share.getSta());
                    }
                    if (null != share) {
                        intent.putExtra("lng", share.getLng());
                        intent.putExtra("lat", share.getLat());
                    }
                    context.startService(intent);
                }
            });
            // The more button only acts inside BestGroupChatAct, where it opens that screen's
            // message menu.
            tv_more_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (act instanceof BestGroupChatAct) {
                        BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showMoreDialog(msg);
                    }
                }
            });
            // The goods screen hides the whole action bar and shows a spacer in its place; group
            // chat shows the more button.
            if (act instanceof GoodsIntroduceAct) {
                ll_bottom.setVisibility(View.GONE);//底部栏
                view_bottom.setVisibility(View.VISIBLE);//底部栏占位视图
            } else if (act instanceof BestGroupChatAct) {
                tv_more_left.setVisibility(View.VISIBLE);
            }
            // The divider is shown only once a TripShare post has been bound this far.
            v_line_s.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when either argument is null; otherwise passes the whole message as a
     * Serializable under "msg" to the map detail screen.
     */
    static void pushToDetail(GMsg msg, Context context) {
        if (msg != null && context != null) {
            Bundle b = new Bundle();
            b.putSerializable("msg", msg);
            Intent intent = new Intent(context, AmapLocationDetailAct.class);
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    /**
     * Inflates one row per reply into ll; each row's text comes from getClickableSpan, and a long
     * press is forwarded to the host with the post position and reply index.
     */
    private void setReply(final Object act, final Context context, String uoid, LinearLayout ll, List<TsRp> rps, final int position, DbManager db) {
        int size = rps.size();
        // Clearing first keeps rows from piling up when a recycled holder is rebound.
        ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            final TsRp rp = rps.get(i);
            // Stops at the first null entry, so replies after it are not shown.
            if (rp == null) {
                break;
            }
            // Inflated with no parent; ll.addView at the end attaches it.
            View vReply = LayoutInflater.from(context).inflate(R.layout.list_item_comment_reply, null);
            TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
            tv_reply.setTag(rp);
            if (!StringUtils.isEmpty(rp.getTxt())) {
                // The logged-in user is looked up again for each reply, so "mine" labels reflect
                // the current login. A reply with empty text keeps the layout's default text.
                tv_reply.setText(getClickableSpan(rp, position, i, act, context, UserProfileDao.getLoginUserInfo(db), db));
            }
            // Needed so the Clickable spans in the reply text receive taps.
            tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());

            // Copy of the loop index for the long-click listener, which cannot capture i.
            final int finalI = i;
            // Long press asks the host for the reply's action dialog; the reply is read back from
            // the view tag.
            tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //长按回复评论弹出弹框
                    TsRp tsRp = (TsRp) view.getTag();
                    if (act instanceof RecommentFmt) {
                        RecommentFmt recommentFmt = (RecommentFmt) act;
                        recommentFmt.showClickCommentDialog(tsRp, position, finalI);
                    } else if (act instanceof BestGroupChatAct) {
                        BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showClickCommentDialog(tsRp, position, finalI);
                    }
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });
            ll.addView(vReply);
        }
    }

    /**
     * Builds one reply line and its spans. With a related person the text is "name, the
     * lb_comment_reply string, related name, full-width colon, text"; without one it is "name,
     * colon, text". A name is lb_mine when it is the logged-in user, else the contact's note if
     * there is one, else the name on the reply.
     */
    private SpannableString getClickableSpan(final TsRp rp, final int position, final int index, final Object act, final Context context, LoginUser user, DbManager db) {
        String nm = null;
        String nmRel = null;
        String content = null;
        // A reply counts as addressed to someone only when both the related oid and related name
        // are non-null.
        if (null != rp && null != rp.getOidRel() && null != rp.getMnRel()) {
            if (null != user && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) &&
                    user.getUoid().equals(rp.getOid())) {
                nm = context.getString(R.string.lb_mine);
            } else {
                // A contact with a null note falls back to the reply's own name.
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if (null != contact) {
                    if (null != contact.getNote()) {
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }
            if (null != user && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOidRel()) &&
                    user.getUoid().equals(rp.getOidRel())) {
                nmRel = context.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOidRel());
                if (null != contact) {
                    if (null != contact.getNote()) {
                        nmRel = contact.getNote();
                    } else {
                        nmRel = rp.getMnRel();
                    }
                } else {
                    nmRel = rp.getMnRel();
                }
            }
            // Example: nm "Ann", a two-character reply word, nmRel "Bo" and text "hi" give a
            // 10-character line.
            content = nm + context.getString(R.string.lb_comment_reply) + nmRel + "：" + rp.getTxt();
        } else {
            if (null != user && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) &&
                    user.getUoid().equals(rp.getOid())) {
                nm = context.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if (null != contact) {
                    if (null != contact.getNote()) {
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }
            // Reply to the post itself: just the name, a colon and the text.
            content = nm + "：" + rp.getTxt();
        }
        SpannableString spanableInfo = new SpannableString(content);

        // All three listeners read the reply from the widget's tag, set in setReply, so they
        // follow whatever TsRp that TextView holds when tapped.
        replyNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOid());
                context.startActivity(intent);
            }
        };
        relNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                //被回复者
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOidRel());
                context.startActivity(intent);
            }
        };
        // Tapping the reply body asks the host to open the input box replying to this reply,
        // anchored at the widget's screen Y.
        replyContentCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (act instanceof RecommentFmt) {
                    RecommentFmt recommentFmt = (RecommentFmt) act;
                    recommentFmt.inputCmt(rp, position, v, location[1]);
                } else if (act instanceof BestGroupChatAct) {
                    BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                    bestGroupChatAct.inputCmt(rp, position, v, location[1]);
                }
            }
        };
        // Same condition as above, so the offsets match the text that was built.
        if (null != rp && null != rp.getOidRel() && null != rp.getMnRel()) {
            //设置部分文字的点击事件
            int name_start = 0;
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), name_start, name_end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The related name starts two characters after nm, so the spans line up only when
            // lb_comment_reply is two characters long. In the example, name spans 0 to 3 and
            // related name spans 5 to 7.
            int rel_name_start = nm.length() + 2;
            int rel_name_end = nm.length() + 2 + nmRel.length();
            spanableInfo.setSpan(new Clickable(relNameCilck), rel_name_start, rel_name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), rel_name_start, rel_name_end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The body span runs from the end of the related name to the end, so it includes the
            // colon; in the example, 7 to 10.
            spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)), nm.length() + 2 + nmRel.length(), content.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Without a related person, the name span is 0 to nm.length() and the body span covers
            // the rest, colon included.
            int name_start = 0;
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), name_start, name_end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new Clickable(replyContentCilck), name_end, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)), name_end, content.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spanableInfo;
    }

    /**
     * A ClickableSpan that forwards the text view it receives to a wrapped View.OnClickListener,
     * so ordinary listeners can serve as span handlers.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            // The widget passed here is the reply TextView, which is why the wrapped listeners can
            // read its tag.
            mListener.onClick(v);
        }

        /**
         * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等...
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Turns off the underline that the base ClickableSpan draws; colors come from the
            // ForegroundColorSpans set beside it.
            ds.setUnderlineText(false);      //去除超链接的下划线
        }
    }

    /**
     * Asks the host to open the live group room; for any other host type the tap does nothing.
     */
    private static void enterLiveRoom(Object act, String gno) {
        if (act instanceof RecommentFmt) {
            RecommentFmt recommentFmt = (RecommentFmt) act;
            recommentFmt.enterRoom(gno);
        } else if (act instanceof BestGroupChatAct) {
            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            bestGroupChatAct.enterRoom(gno);
        } else if (act instanceof GoodsIntroduceAct) {
            GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            goodsIntroduceAct.enterRoom(gno);
        }
    }

    /**
     * Marks the message as liked by adding one to fvr and setting bf to "Y" on the shared object,
     * so later binds see it. It then tells the host, which receives the same object and row
     * position.
     */
    public void updateFv(GMsg gm, int position, Object act, Context context) {
        gm.setFvr(gm.getFvr() + 1);
        gm.setBf("Y");
        // The row is refreshed only if the holder is still bound to a message with the same gmid,
        // so a holder recycled for another post is not overwritten.
        GMsg msg = (GMsg) ll_fv.getTag();
        if (null != msg && !StringUtils.isEmpty(gm.getGmid())
                && gm.getGmid().equals(msg.getGmid())) {
            ll_fv.setTag(gm);
            if (null != iv_fv) {
                iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
            }
            if (null != tv_fv_cnt) {
                if (gm.getFvr() < 10000) {
                    tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                } else {
                    long fvCnt = gm.getFvr() / 10000;
                    tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, "" + fvCnt));
                }
            }
        }
        // The same three host types as enterLiveRoom; for other hosts only the local counter
        // changes.
        if (act instanceof RecommentFmt) {
            RecommentFmt recommentFmt = (RecommentFmt) act;
            recommentFmt.clickFv(gm, position);
        } else if (act instanceof BestGroupChatAct) {
            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            bestGroupChatAct.clickFv(gm, position);
        } else if (act instanceof GoodsIntroduceAct) {
            GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            goodsIntroduceAct.clickFv(gm, position);
        }
    }

    /**
     * Starts LogShareService with the message id and action type; nothing is sent when the id is
     * empty.
     */
    private void logShareAction(Context context, String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(context, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            context.startService(intent);
        }
    }
}
