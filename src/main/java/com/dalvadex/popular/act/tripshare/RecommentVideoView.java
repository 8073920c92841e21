/*
 * Binds one trip-share video post inside a RecyclerView list. It fills the author's head and name,
 * the post text with a clickable #topic#, the video player with its thumbnail, size and duration,
 * the like count, the replies, and buttons for like, share, comment and entering a live group. The
 * host screen arrives as an untyped Object and is checked with instanceof against RecommentFmt,
 * BestGroupChatAct and GoodsIntroduceAct. That lets the same holder send likes, comment input,
 * room entry and reply long-presses back to whichever screen shows it. Most click handlers rewrite
 * the single "USER_OID_TRIPSHARE" config row to the post's oid and start LogActionService with the
 * post's group, message and location fields. The text block's collapsed state is measured once per
 * message and stored in the local message table, so later binds skip the measurement.
 */
package com.dalvadex.popular.act.tripshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.MyClickableSpan;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.LinkMovementClickMethod;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * View holder for one video post row; the same instance is rebound to different messages as the
 * list recycles it, so fillData must reset every view it may have changed on an earlier bind.
 */
public class RecommentVideoView extends RecyclerView.ViewHolder {
    public ImageView iv_head;
    public TextView tv_name;
    public View v_line_s;
    public TextView tv_comment_all;
    public TextView tv_comment_show_all;
    public LinearLayout ll_fv;
    public TextView tv_fv_cnt;
    public LinearLayout ll_discuss;
    public LinearLayout ll_share;
    public ImageView iv_fv;
    public LinearLayout ll_share_fv;
    public LinearLayout ll_replys;
    /**
     * Player for the post's video; its thumbImageView also shows the cover image chosen in
     * fillData.
     */
    JCVideoPlayerStandard jcVideoPlayerStandard;
    public TextView tv_size;
    public TextView tv_tm;
    TextView tv_more_left;
    public LinearLayout ll_into_group;

    RecommentTripImageGridAdapter tigAdapter;
    /**
     * Host screen from the latest fillData call; MyUserActionStandard reads it when the thumbnail
     * start is clicked.
     */
    Object act;
    /**
     * Message from the latest fillData call; MyUserActionStandard takes its mid for the
     * "open_video" share log.
     */
    GMsg msg;
    /**
     * The three listeners below are reassigned on every getClickableSpan call. Each span keeps the
     * listener object it was built with, so a later reassignment does not change rows already
     * bound.
     */
    View.OnClickListener relNameCilck;
    View.OnClickListener replyContentCilck;
    View.OnClickListener replyNameCilck;
    public File file;
    /**
     * The bottom action bar and its replacement spacer are swapped only when the host is
     * GoodsIntroduceAct.
     */
    private LinearLayout ll_bottom;
    private View view_bottom;

    /**
     * Looks up every child view once, so later binds reuse the references instead of searching the
     * layout again.
     */
    public RecommentVideoView(final View view) {
        super(view);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        v_line_s = view.findViewById(R.id.v_line_s);
        tv_comment_all = (TextView) view.findViewById(R.id.tv_comment_all);
        tv_comment_show_all = (TextView) view.findViewById(R.id.tv_comment_show_all);
        ll_fv = (LinearLayout) view.findViewById(R.id.ll_fv);
        tv_fv_cnt = (TextView) view.findViewById(R.id.tv_fv_cnt);
        ll_discuss = (LinearLayout) view.findViewById(R.id.ll_discuss);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        iv_fv = (ImageView) view.findViewById(R.id.iv_fv);
        ll_share_fv = (LinearLayout) view.findViewById(R.id.ll_share_fv);
        ll_replys = (LinearLayout) view.findViewById(R.id.ll_replys);
        jcVideoPlayerStandard = (JCVideoPlayerStandard) view.findViewById(R.id.jiecao_videoplayer_item);
        tv_size = (TextView) view.findViewById(R.id.tv_size);
        tv_tm = (TextView) view.findViewById(R.id.tv_tm);
        tv_more_left = (TextView) view.findViewById(R.id.tv_more_left);
        ll_into_group = (LinearLayout) view.findViewById(R.id.ll_into_group);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
        view_bottom = view.findViewById(R.id.view_bottom);
    }


    /**
     * Needs a non-null msg, since msg.getImg() is read at once. When ts is null, only the head and
     * name are bound, and everything from the live-group button down keeps its state from the
     * previous bind. position is the adapter index, passed on to host callbacks for likes,
     * comments and reply dialogs.
     */
    public void fillData(Object act, final Context context, final GMsg msg, String uoid, ImageLoader mLoader, DisplayImageOptions options, DisplayImageOptions head_options, final int position, final TripShare ts) {
        // Hidden up front so a recycled row does not keep the toggle or divider of the post it
        // showed before; both are turned on again below only when they apply.
        tv_comment_show_all.setVisibility(View.GONE);
        v_line_s.setVisibility(View.GONE);
        this.act = act;
        this.msg = msg;
        // Database handle shared by the config, message, login, contact and profile DAOs, and
        // captured by every click handler below.
        final DbManager db = x.getDb(MyApp.daoConfig);
        //头像
        iv_head.setTag(msg);
        if (!StringUtils.isEmpty(msg.getImg())) {
            String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(headUrl, iv_head, head_options);
        } else {
            iv_head.setImageResource(R.drawable.head_no);
        }
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "SY0115");
                GMsg gm = (GMsg) v.getTag();
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", gm.getOid());
                context.startActivity(intent);
                // Delete-then-save leaves exactly one "USER_OID_TRIPSHARE" row holding the tapped
                // post's oid. If ts has no oid, the row is still saved, with no value set.
                if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                    SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                }
                AppConfig appConf = new AppConfig();
                appConf.setConfKey("USER_OID_TRIPSHARE");
                if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                    appConf.setConfVal(ts.getOid());
                }
                SyConfigDao.save(db, appConf);
                //发送哦记录用户的行为
                Intent logAction = new Intent(context, LogActionService.class);
                logAction.putExtra("act", "PHOTO_100001");
                if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                    logAction.putExtra("gno", msg.getGno());
                }
                if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                    logAction.putExtra("gmid", msg.getGmid());
                }
                if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                    logAction.putExtra("sta", ts.getSta());
                }
                if (ts != null) {
                    logAction.putExtra("lng", ts.getLng());
                    logAction.putExtra("lat", ts.getLat());
                }
                context.startService(logAction);
            }
        });
        //昵称
        if (!StringUtils.isEmpty(msg.getNm())) {//昵称不为null
            tv_name.setTag(msg);
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "SY0119");
                    GMsg s = (GMsg) v.getTag();
                    Intent intent = new Intent(context, FriendInfoAct.class);
                    intent.putExtra("oid", s.getOid());
                    context.startActivity(intent);
                }
            });
            tv_name.setText(msg.getNm());
        } else {//昵称为null
            // Without a nickname, the name still opens the profile if an oid exists. With no oid,
            // the listener and text are cleared so a recycled row cannot open the previous
            // author's profile.
            tv_name.setTag(msg);
            if (!StringUtils.isEmpty(msg.getOid())) {
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        Intent intent = new Intent(context, FriendInfoAct.class);
                        intent.putExtra("oid", s.getOid());
                        context.startActivity(intent);
                    }
                });
                tv_name.setText(msg.getNm());
            } else {
                tv_name.setOnClickListener(null);
                tv_name.setText("");
            }
        }
        if (ts != null) {
            //进入群直播
            if (!StringUtils.isEmpty(ts.getLiveGno())) {
                ll_into_group.setTag(ts.getLiveGno());
                ll_into_group.setVisibility(View.VISIBLE);
            } else {
                ll_into_group.setVisibility(View.GONE);
            }
            ll_into_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gno = (String) v.getTag();
                    // enterLiveRoom passes gno to the host; hosts other than the three known types
                    // ignore it.
                    enterLiveRoom(act, gno);
                    //update data
                    if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                        SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                    }
                    AppConfig appConf = new AppConfig();
                    appConf.setConfKey("USER_OID_TRIPSHARE");
                    if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                        appConf.setConfVal(ts.getOid());
                    }
                    SyConfigDao.save(db, appConf);
                }
            });
            //设置行程说说
            if (msg != null && msg.getShowAllState() == 0) {
                tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
                        // More than six laid-out lines collapses the text to six and shows the
                        // "全文" (expand) toggle. Otherwise the toggle stays hidden. Returning true
                        // lets the frame draw.
                        if (tv_comment_all.getLineCount() > 6) {
                            tv_comment_all.setMaxLines(6);
                            tv_comment_show_all.setVisibility(View.VISIBLE);
                            tv_comment_show_all.setText("全文");
                            msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                            //update
                            MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
                        } else {
                            tv_comment_show_all.setVisibility(View.GONE);
                            msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                            //update
                            MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
                        }
                        return true;
                    }
                });
            } else {
                // States already stored: 1 keeps the six-line collapse with the toggle; 2 and any
                // other value hide the toggle.
                switch (msg.getShowAllState()) {
                    case 1:
                        tv_comment_all.setMaxLines(6);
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
            //说说内容
            if (!StringUtils.isEmpty(ts.getCon())) {
                //content has #...#
                SpannableString s = new SpannableString(ts.getCon());
                // A one-element array so the span's inner class can set a flag that the TextView's
                // own click listener reads. A span tap triggers both, and the flag makes the
                // TextView click skip opening the full text once.
                final boolean[] spanClicked = new boolean[1];
                Pattern pattern = Pattern.compile("#[^#]+#");
                Matcher m = pattern.matcher(s);
                if (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    MyClickableSpan clickableSpan = new MyClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            spanClicked[0] = true;
                            Intent intent = new Intent(context, RecommentThemeAct.class);
                            if (!StringUtils.isEmpty(msg.getGno())) {
                                intent.putExtra("gno", msg.getGno());
                            }
                            intent.putExtra("title", m.group());
                            context.startActivity(intent);
                        }
                    };
                    s.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_3f7ecc));
                    s.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tv_comment_all.setText(s);
                // Without a movement method the ClickableSpan never receives taps.
                tv_comment_all.setMovementMethod(LinkMovementMethod.getInstance());
                tv_comment_all.setMaxLines(6);
                if (ts.getCon() != null && ts.getCon().length() > 0) {
                    // The full text is kept on the tag so the TextView click can pass it to
                    // MsgConViewAct.
                    tv_comment_all.setTag(ts.getCon());
                    tv_comment_all.setVisibility(View.VISIBLE);
                } else {
                    tv_comment_all.setVisibility(View.GONE);
                }
                // The label text picks the direction. "全文" lifts the line limit and changes the
                // label to "收起" (collapse); any other label restores six lines. The choice goes
                // into ts.showAllText, not into the stored state measured above.
                tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((String) ((TextView) v).getText()).equals("全文")) {
                            tv_comment_all.setMaxLines(Integer.MAX_VALUE);
                            tv_comment_show_all.setText("收起");
                            ts.setShowAllText(true);
                        } else {
                            tv_comment_all.setMaxLines(6);
                            tv_comment_show_all.setText("全文");
                            ts.setShowAllText(false);
                        }
                    }
                });
                tv_comment_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (spanClicked[0]) {
                            spanClicked[0] = false;
                            return;
                        }
                        Intent webIntent = new Intent(context, MsgConViewAct.class);
                        webIntent.putExtra("txt", v.getTag().toString());
                        context.startActivity(webIntent);
                    }
                });
            } else {
                // Cleared fully so a recycled row shows no earlier text and opens nothing on tap.
                tv_comment_all.setText("");
                tv_comment_all.setTag(null);
                tv_comment_all.setVisibility(View.GONE);
                tv_comment_all.setOnClickListener(null);
            }
            //行走视频
            jcVideoPlayerStandard.setUp(ts.getVideo()
                    , JCVideoPlayer.SCREEN_LAYOUT_LIST
                    , ""
                    , ts.getSize());
            // Registered through a static call on JCVideoPlayer rather than on this player
            // instance. The instance created here reads this holder's act and msg fields.
            JCVideoPlayer.setJcUserAction(new MyUserActionStandard());
            List<String> imgs = null;
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                imgs = ts.getImgs();
            } else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                imgs = ts.getPaths();
            }
            if (imgs != null && imgs.size() > 0) {
                String url = imgs.get(0);
                if (StringUtils.isHttp(url)) {
                    String thumbUrl = StringUtils.getThumbBmpUrl(url);
                    mLoader.displayImage(thumbUrl, jcVideoPlayerStandard.thumbImageView, options);
                } else {
                    File file = new File(url);
                    if (file.exists()) {
                        mLoader.displayImage("file://" + url, jcVideoPlayerStandard.thumbImageView, options);
                    } else {
                        jcVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.empty);
                    }
                }
            } else {
                jcVideoPlayerStandard.thumbImageView.setImageResource(R.drawable.empty);
            }
            //视频大小
            if (!StringUtils.isEmpty(ts.getSize())) {
                // The size string is shown as-is with "M" appended, so "12.5" becomes "12.5M".
                tv_size.setText(ts.getSize() + "M");
            } else {
                tv_size.setText("");
            }
            //视频时长
            if (!StringUtils.isEmpty(ts.getTm())) {
                // tm holds seconds, possibly fractional. It is parsed as a double, truncated and
                // scaled to milliseconds, so "75.6" gives 75000 ms. A non-numeric value makes
                // Double.valueOf throw. If formatting returns empty, the previous text stays.
                String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue() * 1000);
                if (!StringUtils.isEmpty(tm)) {
                    tv_tm.setText(tm);
                }
            } else {
                tv_tm.setText("");
            }

            //回复
            ll_replys.setTag(msg);
            // setReply rebuilds the reply rows from scratch on each bind; with no replies the
            // container is only hidden, and its old rows stay inside it.
            if (msg.getRps() != null && msg.getRps().size() > 0) {
                setReply(act, context, uoid, ll_replys, msg.getRps(), position, db);
                ll_replys.setVisibility(View.VISIBLE);
            } else {
                ll_replys.setVisibility(View.GONE);
            }
            tv_fv_cnt.setTag(msg);
            // From 10000 up, the count is shown in units of ten thousand by integer division:
            // 25300 gives 2, formatted through lb_start_more_million.
            if (msg.getFvr() < 10000) {//小于10000
                tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
            } else {//大于10000
                long fvCnt = msg.getFvr() / 10000;
                tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, fvCnt));
            }
            iv_fv.setTag(msg);
            if ("Y".equals(msg.getBf())) {
                iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
            } else {
                iv_fv.setImageResource(R.drawable.icon_chat_fv);
            }
            ll_fv.setTag(msg);
            // A like is applied only when the post is not yet liked ("Y"). The config row and the
            // action log are written on every tap, even a repeat one.
            ll_fv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        // updateFv raises the count and sets the flag on gm first, so the count
                        // shown next already includes this like.
                        updateFv(gm, position, act, context);
                        iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
                        if (tv_fv_cnt != null) {
                            if (gm.getFvr() < 10000) {
                                tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                            } else {//大于10000
                                long fvCnt = gm.getFvr() / 10000;
                                tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, fvCnt));
                            }
                        }
                    }
                    //update
                    if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                        SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                    }
                    AppConfig appConf = new AppConfig();
                    appConf.setConfKey("USER_OID_TRIPSHARE");
                    if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                        appConf.setConfVal(ts.getOid());
                    }
                    SyConfigDao.save(db, appConf);

                    //发送哦记录用户的行为
                    Intent logAction = new Intent(context, LogActionService.class);
                    logAction.putExtra("act", "PHOTO_100001");
                    if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                        logAction.putExtra("gno", msg.getGno());
                    }
                    if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                        logAction.putExtra("gmid", msg.getGmid());
                    }
                    if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                        logAction.putExtra("sta", ts.getSta());
                    }
                    if (ts != null) {
                        logAction.putExtra("lng", ts.getLng());
                        logAction.putExtra("lat", ts.getLat());
                    }
                    context.startService(logAction);
                }
            });
            ll_share.setTag(msg);
            // The share screen opens only for a message with a mid. The config update and the log
            // still run when it does not.
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    MobclickAgent.onEvent(context, "SY0113");
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(context, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        context.startActivity(intent);
                    }
                    if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                        SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                    }
                    AppConfig appConf = new AppConfig();
                    appConf.setConfKey("USER_OID_TRIPSHARE");
                    if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                        appConf.setConfVal(ts.getOid());
                    }
                    SyConfigDao.save(db, appConf);

                    //发送哦记录用户的行为
                    Intent logAction = new Intent(context, LogActionService.class);
                    logAction.putExtra("act", "PHOTO_100001");
                    if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                        logAction.putExtra("gno", msg.getGno());
                    }
                    if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                        logAction.putExtra("gmid", msg.getGmid());
                    }
                    if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                        logAction.putExtra("sta", ts.getSta());
                    }
                    if (ts != null) {
                        logAction.putExtra("lng", ts.getLng());
                        logAction.putExtra("lat", ts.getLat());
                    }
                    context.startService(logAction);
                }
            });
            // 评论
            ll_discuss.setTag(msg);
            ll_discuss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An "anony" token type means an anonymous session. The user is sent to
                    // LoginSpeAct, and the config row is left untouched, but the action log below
                    // is still sent.
                    String token_type = null;
                    LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                    if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                        token_type = loginResponse.getToken_type();
                    }
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        context.startActivity(new Intent(context, LoginSpeAct.class));
                    } else {
                        MobclickAgent.onEvent(context, "SY0117");
                        // The button's on-screen y position is passed so the host can place the
                        // input. The null first argument marks a top-level comment, not a reply to
                        // a reply.
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        if (act instanceof RecommentFmt) {
                            final RecommentFmt recommentFmt = (RecommentFmt) act;
                            recommentFmt.inputCmt(null, position, v, location[1]);
                        } else if (act instanceof BestGroupChatAct) {
                            final BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                            bestGroupChatAct.inputCmt(null, position, v, location[1]);
                        }
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        AppConfig appConf = new AppConfig();
                        appConf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            appConf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, appConf);
                    }
                    //发送哦记录用户的行为
                    Intent logAction = new Intent(context, LogActionService.class);
                    logAction.putExtra("act", "PHOTO_100001");
                    if (msg != null && !StringUtils.isEmpty(msg.getGno())) {
                        logAction.putExtra("gno", msg.getGno());
                    }
                    if (msg != null && !StringUtils.isEmpty(msg.getGmid())) {
                        logAction.putExtra("gmid", msg.getGmid());
                    }
                    if (ts != null && !StringUtils.isEmpty(ts.getSta())) {
                        logAction.putExtra("sta", ts.getSta());
                    }
                    if (ts != null) {
                        logAction.putExtra("lng", ts.getLng());
                        logAction.putExtra("lat", ts.getLat());
                    }
                    context.startService(logAction);
                }
            });
            // Only BestGroupChatAct gets the more-options dialog; for other hosts a tap does
            // nothing.
            tv_more_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (act instanceof BestGroupChatAct) {
                        final BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showMoreDialog(msg);
                    }
                }
            });
            // Neither visibility is reset for other hosts, so these views keep whatever state the
            // layout or an earlier bind left.
            if (act instanceof GoodsIntroduceAct) {
                ll_bottom.setVisibility(View.GONE);
                view_bottom.setVisibility(View.VISIBLE);
            } else if (act instanceof BestGroupChatAct) {
                tv_more_left.setVisibility(View.VISIBLE);
            }
            v_line_s.setTag(msg);
            v_line_s.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Does nothing when either argument is null. Otherwise it opens AmapLocationDetailAct with the
     * whole message serialized under "msg".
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
     * The content is set after show() because the dialog window has no content to replace before
     * it is shown. The size is formatted into the tip text, and both buttons only dismiss the
     * dialog.
     */
    private void showDownDialog(Object act, final Context context, GMsg msg, String size, final String url) {
        final AlertDialog downDialog = new AlertDialog.Builder(context).create();
        downDialog.show();
        downDialog.getWindow().setContentView(R.layout.dialog_confirm);
        // A fully transparent window background, so only the custom layout's own drawing is
        // visible.
        downDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        TextView tv_content = (TextView) downDialog.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) downDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(R.string.lb_sure);
        tv_cancel.setText(R.string.lb_cancel);
        tv_content.setText(context.getString(R.string.msg_down_vedio_tip, size));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
    }

    //回复列表
    private void setReply(final Object act, final Context context, String uoid, final LinearLayout ll, List<TsRp> rps, final int position, DbManager db) {
        int size = rps.size();
        ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            TsRp rp = rps.get(i);
            if (rp == null) {
                break;
            }
            View vReply = LayoutInflater.from(context).inflate(R.layout.list_item_comment_reply, null);
            final TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
            tv_reply.setTag(rp);
            if (!StringUtils.isEmpty(rp.getTxt())) {
                // The logged-in user's profile is read again for each reply row and used to label
                // the user's own replies with lb_mine.
                tv_reply.setText(getClickableSpan(rp, position, i, act, context, UserProfileDao.getLoginUserInfo(db), db));
            }
            // LinkMovementClickMethod lets the name and content spans receive taps while the
            // long-press listener below stays active.
            tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());
            final int finalI = i;
            // A long press passes the reply, the post position and the reply's index in the list
            // to the host's dialog. Returning false reports the long press as not consumed.
            tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TsRp tsRp = (TsRp) view.getTag();
                    if (act instanceof RecommentFmt) {
                        final RecommentFmt recommentFmt = (RecommentFmt) act;
                        recommentFmt.showClickCommentDialog(tsRp, position, finalI);
                    } else if (act instanceof BestGroupChatAct) {
                        final BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showClickCommentDialog(tsRp, position, finalI);
                    }
                    return false;
                }
            });
            ll.addView(vReply);
        }
    }

    /**
     * Builds either "name + reply-word + target name + ：+ text" for a reply aimed at someone, or
     * "name：text". Each name resolves the same way: the current user becomes lb_mine, a contact
     * with a note uses the note, and anyone else uses the name carried on the reply. It then lays
     * tap and colour spans over the name, the target name and the text.
     */
    private SpannableString getClickableSpan(final TsRp rp, final int position, final int index, final Object act, final Context context, LoginUser user, DbManager db) {
        String nm;
        String nmRel = null;
        String content;
        // A reply counts as directed only when both the target oid and the target name are
        // present; otherwise the plain "name：text" form is used.
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {//回复型的
            if (!(user == null || StringUtils.isEmpty(user.getUoid())) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {//我的回复
                nm = context.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if (contact != null) {
                    if (contact.getNote() != null) {
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }
            if (!(user == null || StringUtils.isEmpty(user.getUoid())) && !StringUtils.isEmpty(rp.getOidRel()) && user.getUoid().equals(rp.getOidRel())) {//回复的时我的
                nmRel = context.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOidRel());
                if (contact != null) {
                    if (contact.getNote() != null) {
                        nmRel = contact.getNote();
                    } else {
                        nmRel = rp.getMnRel();
                    }
                } else {
                    nmRel = rp.getMnRel();
                }
            }
            content = nm + context.getString(R.string.lb_comment_reply) + nmRel + "：" + rp.getTxt();
        } else {
            if (!(user == null || StringUtils.isEmpty(user.getUoid())) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())) {//我的回复
                nm = context.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if (contact != null) {
                    if (contact.getNote() != null) {
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }
            content = nm + "：" + rp.getTxt();
        }

        SpannableString spanableInfo = new SpannableString(content);
        //设置用户昵称的点击事件
        replyNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOid());
                context.startActivity(intent);
            }
        };
        //设置回复用户昵称的添加点击事件
        relNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOidRel());
                context.startActivity(intent);
            }
        };
        //设置回复内容的点击事件
        replyContentCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (act instanceof RecommentFmt) {
                    final RecommentFmt recommentFmt = (RecommentFmt) act;
                    recommentFmt.inputCmt(rp, position, v, location[1]);
                }
            }
        };
        //设置点击区域以及对应的点击事件
        int name_start;
        int name_end;
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {//回复型的
            //设置回复人昵称的色块
            name_start = 0;
            name_end = nm.length();
            spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan replyNameBlue = new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95));
            spanableInfo.setSpan(replyNameBlue, name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置回复的人的添加点击事件
            int rel_name_start = nm.length() + 2;
            int rel_name_end = nm.length() + 2 + nmRel.length();
            spanableInfo.setSpan(new RecommentMapView.Clickable(relNameCilck), rel_name_start, rel_name_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan relReplyNameBlue = new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95));
            spanableInfo.setSpan(relReplyNameBlue, rel_name_start, rel_name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置回复内容的点击事件
            spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan gray_color = new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000));
            spanableInfo.setSpan(gray_color, nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            //设置回复人昵称的色块
            name_start = 0;
            name_end = nm.length();
            spanableInfo.setSpan(new RecommentMapView.Clickable(replyNameCilck), name_start, name_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan replyNameBlue = new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95));
            spanableInfo.setSpan(replyNameBlue, name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置回复内容的点击事件
            spanableInfo.setSpan(new RecommentMapView.Clickable(replyContentCilck), name_end, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan gray_color = new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000));
            spanableInfo.setSpan(gray_color, name_end, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * Adapts a View.OnClickListener into a ClickableSpan. ClickableSpan.onClick receives the
     * TextView holding the span, so a listener calling getTag gets that row's tag.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Sends room entry to whichever of the three host types is showing the row; any other host
     * type is ignored.
     */
    private static void enterLiveRoom(Object act, String gno) {
        if (act instanceof RecommentFmt) {
            final RecommentFmt recommentFmt = (RecommentFmt) act;
            recommentFmt.enterRoom(gno);
        } else if (act instanceof BestGroupChatAct) {
            final BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            bestGroupChatAct.enterRoom(gno);
        } else if (act instanceof GoodsIntroduceAct) {
            final GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            goodsIntroduceAct.enterRoom(gno);
        }
    }

    /**
     * Inner, not static, so it reads the holder's act and msg. Every player event is only logged,
     * except a tap on the thumbnail start, which also reports "open_video" for the bound message
     * through logShareAction.
     */
    public class MyUserActionStandard implements JCUserActionStandard {
        @Override
        public void onEvent(int type, String url, int screen, Object... objects) {
            switch (type) {
                case JCUserAction.ON_CLICK_START_ICON:
                    // objects[0] is the title passed to setUp, which fillData sets to an empty
                    // string; an empty varargs array prints nothing.
                    Log.i("USER_EVENT", "ON_CLICK_START_ICON" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_CLICK_START_ERROR:
                    Log.i("USER_EVENT", "ON_CLICK_START_ERROR" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_CLICK_START_AUTO_COMPLETE:
                    Log.i("USER_EVENT", "ON_CLICK_START_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_CLICK_PAUSE:
                    Log.i("USER_EVENT", "ON_CLICK_PAUSE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_CLICK_RESUME:
                    Log.i("USER_EVENT", "ON_CLICK_RESUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_AUTO_COMPLETE:
                    Log.i("USER_EVENT", "ON_AUTO_COMPLETE" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_ENTER_FULLSCREEN:
                    Log.i("USER_EVENT", "ON_ENTER_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_QUIT_FULLSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_FULLSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_ENTER_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_ENTER_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_QUIT_TINYSCREEN:
                    Log.i("USER_EVENT", "ON_QUIT_TINYSCREEN" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_TOUCH_SCREEN_SEEK_VOLUME:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_VOLUME" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserAction.ON_TOUCH_SCREEN_SEEK_POSITION:
                    Log.i("USER_EVENT", "ON_TOUCH_SCREEN_SEEK_POSITION" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                case JCUserActionStandard.ON_CLICK_START_THUMB:
                    Log.i("USER_EVENT", "ON_CLICK_START_THUMB" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    logShareAction(act, msg.getMid(), "open_video");
                    break;
                case JCUserActionStandard.ON_CLICK_BLANK:
                    Log.i("USER_EVENT", "ON_CLICK_BLANK" + " title is : " + (objects.length == 0 ? "" : objects[0]) + " url is : " + url + " screen is : " + screen);
                    break;
                default:
                    Log.i("USER_EVENT", "unknow");
                    break;
            }
        }
    }

    //点赞
    public void updateFv(GMsg gm, int position, Object act, Context context) {
        gm.setFvr(gm.getFvr() + 1);
        gm.setBf("Y");
        //update impressed view
        GMsg msg = (GMsg) ll_fv.getTag();
        // With an empty gmid the views are not refreshed here, but the host is still notified
        // below.
        if (msg != null && !StringUtils.isEmpty(gm.getGmid())) {
            if (gm.getGmid().equals(msg.getGmid())) {//is clicked view
                ll_fv.setTag(gm);
                if (iv_fv != null) {
                    iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
                }
                if (tv_fv_cnt != null) {
                    if (gm.getFvr() < 10000) {
                        tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                    } else {//大于10000
                        long fvCnt = gm.getFvr() / 10000;
                        tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, fvCnt + ""));
                    }
                }
            }
        }
        if (act instanceof RecommentFmt) {
            final RecommentFmt recommentFmt = (RecommentFmt) act;
            recommentFmt.clickFv(gm, position);
        } else if (act instanceof BestGroupChatAct) {
            final BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            bestGroupChatAct.clickFv(gm, position);
        } else if (act instanceof GoodsIntroduceAct) {
            final GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            goodsIntroduceAct.clickFv(gm, position);
        }
    }


    /**
     * Sends a LogShareService request with the message id and type. Nothing is sent when mid is
     * empty or the host is neither RecommentFmt nor BestGroupChatAct.
     */
    private static void logShareAction(Object act, String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Context context;
            if (act instanceof RecommentFmt) {
                final RecommentFmt recommentFmt = (RecommentFmt) act;
                // A fragment host supplies its context through getContext(); the activity host is
                // its own context.
                context = recommentFmt.getContext();
                Intent intent = new Intent(context, LogShareService.class);
                intent.putExtra("mid", mid);
                intent.putExtra("tp", tp);
                context.startService(intent);
            } else if (act instanceof BestGroupChatAct) {
                final BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                context = bestGroupChatAct;
                Intent intent = new Intent(context, LogShareService.class);
                intent.putExtra("mid", mid);
                intent.putExtra("tp", tp);
                context.startService(intent);
            }
        }
    }
}
