/*
 * Binds one shared trip post (a GMsg carrying a TripShare) into a RecyclerView row: the author's
 * avatar and name, the post text with a collapsible body and one clickable #topic#, a single
 * picture or a three-column picture grid, an optional voice clip, replies, and like, share,
 * comment and join-group buttons. The host screen arrives as a plain Object and is matched with
 * instanceof against RecommentFmt, BestGroupChatAct and GoodsIntroduceAct; taps are forwarded to
 * whichever of these it is and are ignored for any other type. Each bind stores the message on the
 * clickable views as tags, and several handlers read it back from the tag rather than from the
 * bound arguments. Most taps also replace a config entry through SyConfigDao and start
 * LogActionService or LogShareService to record the action. nomalTripShareFillData must run first,
 * because it sets the mContext and mInflater that the reply and logging helpers use.
 */
package com.dalvadex.popular.act.tripshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.picwall.PicWallAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.tripshare.theme.RecommentThemeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.MyClickableSpan;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.LinkMovementClickMethod;
import com.dalvadex.popular.view.MyRcmtGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * One holder is reused for many messages in turn, which is why the bind method hides the picture
 * views and the full-text toggle first and then turns on only what the current message needs.
 */
public class RecommentNomalView extends RecyclerView.ViewHolder {
    public ImageView iv_head;
    public TextView tv_name;
    public TextView tv_comment_all;
    public TextView tv_comment_show_all;
    public ImageView iv_photo_1;
    public MyRcmtGridView gv_photo;
    public View v_line_s;
    public LinearLayout ll_fv;
    public TextView tv_fv_cnt;
    public LinearLayout ll_discuss;
    public LinearLayout ll_share;
    public ImageView iv_fv;
    public LinearLayout ll_share_fv;
    public LinearLayout ll_replys;
    public LinearLayout ll_into_group;
    LinearLayout ll_left_audio_dis_id;
    ImageView iv_left_audio_speeker_id;
    TextView tv_left_audio_time_id;
    TextView tv_more_left;
    public LinearLayout ll_bottom;
    public View view_bottom;

    /**
     * Pictures of the bound post for the picture wall. PicWallUtils rebuilds them on each grid
     * bind and on each single-picture tap; picIdexMap maps a picture path or URL to its position
     * in this list, so a tap can open the wall at the picture that was tapped.
     */
    public List<PicWall> pics;
    public Map<String, Integer> picIdexMap;
    DisplayImageOptions options;
    DisplayImageOptions head_options;
    /**
     * Wrapper passed to PicWallAct as the "pics" extra; it is replaced on every single-picture
     * tap.
     */
    PicWallResp pwr;
    RecommentTripImageGridAdapter tigAdapter;
    View.OnClickListener replyNameCilck;
    View.OnClickListener replyContentCilck;
    View.OnClickListener relNameCilck;
    private LayoutInflater mInflater;
    /**
     * Message of the current bind. updateFv checks the tag on ll_fv, not this field, to decide
     * whether the row still shows the liked message.
     */
    public GMsg msg;
    /**
     * Set by each bind and used by the reply and logging helpers, which only run after a bind.
     */
    Context mContext;
    /**
     * Last local file checked for a single-picture post; only its existence decides between
     * loading the file and showing the placeholder.
     */
    public File file;
    /**
     * Number of lines the post text shows while collapsed; the bind resets it to 6 each time.
     */
    int lines = 6;
    /**
     * Looks up every child view once per holder; the picture list and index map start empty, so
     * they are not null before the first bind.
     */
    public RecommentNomalView(View itemView) {
        super(itemView);
        iv_head= (ImageView) itemView.findViewById(R.id.iv_head);
        tv_name= (TextView) itemView.findViewById(R.id.tv_name);
        // 文字
        tv_comment_all= (TextView) itemView.findViewById(R.id.tv_comment_all);
        tv_comment_show_all= (TextView) itemView.findViewById(R.id.tv_comment_show_all);
        // 图片
        iv_photo_1= (ImageView) itemView.findViewById(R.id.iv_photo_1);
        gv_photo= (MyRcmtGridView) itemView.findViewById(R.id.gv_photo);
        // 底部
        v_line_s= itemView.findViewById(R.id.v_line_s);
        ll_fv = (LinearLayout) itemView.findViewById(R.id.ll_fv); // 点赞
        tv_fv_cnt= (TextView) itemView.findViewById(R.id.tv_fv_cnt); // 点赞数
        ll_discuss = (LinearLayout) itemView.findViewById(R.id.ll_discuss); // 评论
        ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share); // 分享按钮
        iv_fv= (ImageView) itemView.findViewById(R.id.iv_fv);
        ll_share_fv= (LinearLayout) itemView.findViewById(R.id.ll_share_fv); // 收藏
        // 回复
        ll_replys= (LinearLayout) itemView.findViewById(R.id.ll_replys);
        // 进入群组
        ll_into_group= (LinearLayout) itemView.findViewById(R.id.ll_into_group);
        // 录音播放
        ll_left_audio_dis_id= (LinearLayout) itemView.findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id= (ImageView) itemView.findViewById(R.id.iv_left_audio_speeker_id);
        tv_left_audio_time_id= (TextView) itemView.findViewById(R.id.tv_left_audio_time_id);
        //更多
        tv_more_left= (TextView) itemView.findViewById(R.id.tv_more_left);

        ll_bottom= (LinearLayout) itemView.findViewById(R.id.ll_bottom);
        view_bottom= itemView.findViewById(R.id.view_bottom);

        pics = new ArrayList<>();
        picIdexMap = new HashMap<>();
    }


    // 判断分享信息
    public void nomalTripShareFillData(final Context mContext, final String uoid, final Object act, final ImageLoader mLoader, final GMsg msg, final LoginUser user, final int position, final TripShare ts, final DisplayImageOptions options, final DisplayImageOptions head_options) {
        // Fills every part of the row for one message, and a null ts leaves the row untouched. msg
        // and mContext must be non-null. The Context is stored in mContext and the reply inflater
        // is built from it, so the reply helpers depend on this step. All click handlers below
        // capture the same database handle.
        if (ts != null) {
            // context
            this.mContext = mContext;
            // setReply inflates each reply row with this inflater.
            mInflater = LayoutInflater.from(mContext);
            this.msg = msg;
            // xUtils database handle from the app's shared config; the login, contact, message and
            // config lookups below all use it.
            final DbManager db = x.getDb(MyApp.daoConfig);
            String head_url = null;

            // 处理视图隐藏
            iv_photo_1.setVisibility(View.GONE);
            gv_photo.setVisibility(View.GONE);
            tv_comment_show_all.setVisibility(View.GONE);
            // 设置头像信息
            iv_head.setTag(msg);
            if (!StringUtils.isEmpty(msg.getImg())) {
                // Loads the thumbnail form of the avatar URL through Universal Image Loader with
                // the head options; an empty URL falls back to the default head image.
                head_url = StringUtils.getThumbBmpUrl(msg.getImg());
                mLoader.displayImage(head_url, iv_head, head_options);
            } else {
                // 异常处理
                iv_head.setImageResource(R.drawable.head_no);
            }
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports a fixed analytics event, opens the author's profile by oid, then
                    // records the action; nothing happens if the tag holds no message.
                    MobclickAgent.onEvent(mContext, "SY0115");//道信行程日志点击头像
                    GMsg gm= (GMsg) v.getTag();
                    if (gm != null) {
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        intent.putExtra("oid", gm.getOid());
                        mContext.startActivity(intent);
                        /*************************************************************************
                         * 道信行程分享：所有相关操作记录到日志
                         *************************************************************************/
                        AppConfig appConf;
                        // Replaces any stored USER_OID_TRIPSHARE entry with a new one holding the
                        // post's oid. When that oid is empty the entry is still saved, just
                        // without a value. The same step appears in the join-group, like, share
                        // and comment handlers.
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        appConf = new AppConfig();
                        appConf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            appConf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, appConf);
                        // Asks LogActionService to record the action. The group number, group
                        // message id and status are added only when non-empty, while lng and lat
                        // are always added because ts is set.
                        Intent logAction = new Intent(mContext, LogActionService.class);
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
                        mContext.startService(logAction);
                    }

                }
            });
            // 设置昵称
            tv_name.setTag(msg);
            // Three cases: the message carries its own nickname; there is no nickname but the
            // author is the logged-in user, so the user's own nickname is shown; otherwise the
            // name is blanked and its handler removed, so a recycled row keeps neither the old
            // text nor the old click action.
            if (!StringUtils.isEmpty(msg.getNm())) {
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "SY0119");//道信行程日志点击昵称
                        // The message comes from the tag; without an oid the profile screen is
                        // still opened, just with no "oid" extra.
                        GMsg s = (GMsg) v.getTag();
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        if (s != null && s.getOid() != null) {
                            intent.putExtra("oid", s.getOid());
                        }
                        mContext.startActivity(intent);
                    }
                });
                tv_name.setText(msg.getNm());
            } else if (user != null && !StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                // Same profile jump as the case above, but without the analytics event.
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg s = (GMsg) v.getTag();
                        Intent intent = new Intent(mContext, FriendInfoAct.class);
                        if (s != null && s.getOid() != null) {
                            intent.putExtra("oid", s.getOid());
                        }

                        mContext.startActivity(intent);
                    }
                });
                tv_name.setText(user.getNm());
            } else {
                tv_name.setOnClickListener(null);
                tv_name.setText("");
            }

            if (ts != null) {
                // The measuring listener below reads this field when it runs, not when it is
                // added, so the reset must come first.
                lines = 6;

                // 是否需要读取全文
                if (msg == null || msg.getShowAllState() != 0) {
                    // 不为0(不需要判断)
                    switch (msg.getShowAllState()) {
                        // A stored state skips measuring. State 1 collapses the text to six lines
                        // and shows the toggle with the full-text label; 2 and any other nonzero
                        // value hide the toggle. State 0 means the text was never measured and
                        // goes to the else branch.
                        case 1:
                            tv_comment_all.setMaxLines(lines);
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
                } else {
                    // 需要判断是否展示完全文
                    tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so it measures only once per bind;
                            // otherwise it would run again before every frame.
                            tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Text longer than six lines is collapsed and marked TS_TEXT_SHOWALL;
                            // shorter text is marked TS_TEXT_NO_SHOWALL. The result goes into msg
                            // and into the database through MsgDao, keyed by group number and
                            // message id, so later binds of the same message take the switch above
                            // instead of measuring again. A nine-line post, for example, shows six
                            // lines plus the toggle.
                            if (tv_comment_all.getLineCount() > lines) {
                                tv_comment_all.setMaxLines(lines);
                                tv_comment_show_all.setVisibility(View.VISIBLE);
                                tv_comment_show_all.setText("全文");
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all.setVisibility(View.GONE);
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
                            }
                            // Returning true lets the pending draw go ahead with the new line
                            // limit.
                            return true;
                        }
                    });
                }

                // Builds the post body; an empty body goes to the else branch, which clears the
                // text, tag and click handler so nothing from an earlier message remains.
                if (!StringUtils.isEmpty(ts.getCon())) {

                    SpannableString s = new SpannableString(ts.getCon());
                    // One-element array so the inner classes can share a mutable flag. The topic
                    // span sets it, and the text view's own click handler, which can also run for
                    // the same tap, then skips the full-text screen once and clears it.
                    final boolean[] spanClicked = new boolean[1];
                    // Matches a topic written between two hash signs with at least one non-hash
                    // character between them, and only the first match gets a span. For "Day one
                    // #Beach trip# done" the span covers "#Beach trip#"; "##" alone does not
                    // match.
                    Pattern p = Pattern.compile("#[^#]+#");
                    Matcher m = p.matcher(s);
                    if (m.find()) { // 有该字符串
                        // The matcher is kept so the click handler can read the matched topic,
                        // hash signs included, as the "title" extra.
                        final Matcher finalM = m;
                        int start = m.start();
                        int end = m.end();
                        // 处理点击事件
                        MyClickableSpan clickableSpan = new MyClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                spanClicked[0] = true;
                                // Opens the topic screen, adding the group number only when the
                                // message has one.
                                Intent intent = new Intent(mContext, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", finalM.group());
                                mContext.startActivity(intent);

                            }
                        };
                        s.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        /**
                         * Span-包含设置文本的前景色、背景色、设置字体大小、样式、设置下划线、超链接（适合文件中出现超链接）等
                         *
                         * 在Android里面设置前景色的类为ForegroundColorSpan，我们可以这样设置一个Span：
                         *
                         * Span
                         */
                        s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_3f7ecc)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The movement method is what lets the ClickableSpan react to taps; without it
                    // the topic would be coloured but do nothing.
                    tv_comment_all.setText(s);
                    tv_comment_all.setMovementMethod(LinkMovementMethod.getInstance());

                    // 初始全文按钮需要收起
                    tv_comment_all.setMaxLines(lines);
                    // The raw post text, read back by the body click handler and passed to
                    // MsgConViewAct.
                    tv_comment_all.setTag(ts.getCon());
                    tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 切换展示
                            if (((String) ((TextView) v).getText()).equals("全文")) {
                                // The toggle's current label chooses the direction. While it shows
                                // the full-text label the body expands with no line limit and the
                                // label switches to the collapse label; otherwise the body returns
                                // to six lines. ts records the expanded flag each time.
                                tv_comment_all.setMaxLines(Integer.MAX_VALUE);
                                tv_comment_show_all.setText("收起");
                                ts.setShowAllText(true);
                            } else {
                                tv_comment_all.setMaxLines(lines);
                                tv_comment_show_all.setText("全文");
                                ts.setShowAllText(false);
                            }
                        }
                    });
                    tv_comment_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap that already landed on the topic span is swallowed here, and
                            // the flag is reset for the next tap.
                            if (spanClicked[0]) {
                                spanClicked[0] = false;
                                return;
                            }
                            // Opens the full post text screen; the tag is the post text set above,
                            // which is non-empty on this path.
                            if (v.getTag().toString() != null) {
                                Intent webIntent = new Intent(mContext, MsgConViewAct.class);
                                webIntent.putExtra("txt", v.getTag().toString());
                                mContext.startActivity(webIntent);
                            }
                        }
                    });
                } else {
                    tv_comment_all.setText("");
                    tv_comment_all.setTag(null);
                    tv_comment_all.setOnClickListener(null);
                }

                // 分享图片可能使用的是本地或者网页图片
                final List<String> imgs;
                // Remote image URLs take priority over local paths; when both are missing or empty
                // an empty list is used, so imgs is a list in every case below.
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    imgs = ts.getImgs();
                } else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                    imgs = ts.getPaths();
                } else {
                    imgs = new ArrayList<>();
                }

                // Exactly one picture is shown as a single large image; zero, two or more pictures
                // go to the grid.
                if (imgs != null && imgs.size() == 1) {

                    // 只有一张图片，则展示单张大图即可
                    if (StringUtils.isHttp(imgs.get(0))) {
                        mLoader.displayImage(StringUtils.getThumbBmpUrl(imgs.get(0)), iv_photo_1, options);
                    } else {
                        file = new File(imgs.get(0));
                        if (file != null && file.exists()) {
                            mLoader.displayImage("file://" + imgs.get(0), iv_photo_1, options);
                        } else {
                            iv_photo_1.setImageResource(R.drawable.head_no);
                        }
                    }
                    iv_photo_1.setVisibility(View.VISIBLE);
                    gv_photo.setVisibility(View.GONE);
                    // 设置tag标签info
                    iv_photo_1.setTag(imgs.get(0));

                    // The tag holds the picture's path or URL, used on tap to find its index in
                    // the picture wall.
                    iv_photo_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On tap the whole picture set is rebuilt from the message, so the
                            // wall shows every picture of the post. It opens at the tapped picture
                            // when its path is found in the index map; otherwise no "index" extra
                            // is sent.
                            String u = v.getTag().toString();
                            // 从消息中提取图片集合
                            pics = new ArrayList<>();
                            picIdexMap = new HashMap<>();
                            PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                            pwr = new PicWallResp();
                            pwr.setPics(pics);
                            Intent intent = new Intent(mContext, PicWallAct.class);
                            intent.putExtra("pics", pwr);
                            if (!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)) {
                                intent.putExtra("index", picIdexMap.get(u));
                            }
                            // "TYPE_SHARE" tells PicWallAct which kind of source the pictures come
                            // from.
                            intent.putExtra("type", "TYPE_SHARE");
                            mContext.startActivity(intent);
                            // The open_img log is sent only for the RecommentFmt and
                            // BestGroupChatAct hosts.
                            if (act instanceof RecommentFmt) {
                                logShareAction(msg.getMid(), "open_img");
                            }else if(act instanceof BestGroupChatAct){
                                logShareAction(msg.getMid(), "open_img");
                            }

                        }
                    });
                } else {
                    // 消息中避免未初始化的情况，使用空集合
                    if(imgs ==  null) {
                        return;
                    }
                    // With three columns, four pictures would fill one row and leave one alone.
                    // Inserting a blank at index 2 gives a, b, blank on the first row and c, d on
                    // the second, so they read as two rows of two. The insert changes the list
                    // imgs refers to.
                    if (imgs.size() == 4) {
                        imgs.add(2, "");
                    }
                    // pics and picIdexMap are rebuilt for this message and shared with the grid
                    // adapter, which also receives this holder.
                    pics = new ArrayList<>();
                    picIdexMap = new HashMap<>();
                    PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                    // An empty list also reaches this branch, so the grid is made visible with no
                    // cells.
                    gv_photo.setNumColumns(3);
                    iv_photo_1.setVisibility(View.GONE);
                    tigAdapter = new RecommentTripImageGridAdapter(this, mContext, msg, imgs, options, pics, picIdexMap, "TYPE_SHARE");
                    gv_photo.setAdapter(tigAdapter);
                    gv_photo.setVisibility(View.VISIBLE);
                    // The grid keeps the list it shows, blank entry included, as its tag.
                    gv_photo.setTag(imgs);
                }
                // 处理录音展示
                ll_left_audio_dis_id.setTag(msg);
                // A voice clip is shown only when ts has a value from getVc. The speaker icon
                // animates while msg is marked as playing (getIsPlay equals 1) and shows the
                // static icon otherwise.
                if (!TextUtils.isEmpty(ts.getVc())) {
                    ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                    // 录音
                    if (1 == msg.getIsPlay()) {
                        iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                        // This cast holds only while anim_audio_share_speeker is an animation-list
                        // drawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) iv_left_audio_speeker_id.getDrawable();
                        animationDrawable.start();
                    } else { // 取消之前的动画
                        // Clearing the animation and swapping the image stops any animation left
                        // from an earlier message in this recycled row.
                        iv_left_audio_speeker_id.setAnimation(null);
                        iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
                    }
                    // Duration is shown as seconds followed by two apostrophes, so 12 becomes
                    // 12''.
                    tv_left_audio_time_id.setText(ts.getSec() + "\'\'");
                    ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Playback is handed to the host with the clip and message; only
                            // RecommentFmt and BestGroupChatAct also log open_voice through
                            // LogShareService.
                            if (act instanceof RecommentFmt) {
                                ((RecommentFmt) act).playAudio(ts, msg);
                                logShareAction(msg.getMid(), "open_voice");
                            }else if(act instanceof BestGroupChatAct){
                                ((BestGroupChatAct)act).playAudio(ts,msg);
                                logShareAction(msg.getMid(), "open_voice");
                            }else if(act instanceof GoodsIntroduceAct){
                                ((GoodsIntroduceAct)act).playAudio(ts,msg);
                            }
                        }
                    });
                } else {
                    ll_left_audio_dis_id.setVisibility(View.GONE);
                }

                /**
                 * 进入群聊功能
                 */
                if (!StringUtils.isEmpty(ts.getLiveGno())) {
                    // The group number lives in the tag. The listener below is attached even when
                    // the button is hidden, but a hidden view receives no taps.
                    ll_into_group.setTag(ts.getLiveGno());
                    ll_into_group.setVisibility(View.VISIBLE);
                } else {
                    ll_into_group.setVisibility(View.GONE);
                }
                ll_into_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // enterLiveRoom forwards the group number to the host's enterRoom, and
                        // then the config entry is recorded; this handler starts no log service.
                        String gno = (String) v.getTag();
                        enterLiveRoom(gno, act);
                        /*************************************************************************
                         * 道信行程分享：所有相关操作记录到日志
                         *************************************************************************/
                        AppConfig appConf;
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        appConf = new AppConfig();
                        appConf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            appConf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, appConf);
                    }
                });
                /**
                 * 回复功能
                 */
                ll_replys.setTag(msg);
                // Replies are rebuilt through setReply only when the list is non-empty; otherwise
                // the container is hidden and keeps its old rows out of sight.
                if (msg.getRps() != null && msg.getRps().size() > 0) {
                    setReply(ll_replys, msg.getRps(), position, act, user, db);
                    ll_replys.setVisibility(View.VISIBLE);
                } else {
                    ll_replys.setVisibility(View.GONE);
                }

                /**
                 * 赞按钮更新
                 */
                tv_fv_cnt.setTag(msg);
                // Counts below 10000 show as they are. Larger counts are divided by 10000 with
                // integer division and formatted through lb_start_more_million, so 25000 passes 2
                // while 9999 shows "9999".
                if (msg.getFvr() < 10000) {
                    tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
                } else {
                    long fvCnt = msg.getFvr() / 10000;
                    tv_fv_cnt.setText(mContext.getString(R.string.lb_start_more_million, fvCnt));
                }
                /**
                 * 赞图标更新
                 */
                iv_fv.setTag(msg);
                // "Y" from getBf marks a message the user has already liked.
                if ("Y".equals(msg.getBf())) {
                    iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
                } else {
                    iv_fv.setImageResource(R.drawable.icon_chat_fv);
                }
                /**
                 * 点赞按钮添加点击事件
                 */

                ll_fv.setTag(msg);
                ll_fv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The message comes from the tag, which updateFv may replace. A like is
                        // applied only when not yet given, so repeat taps never raise the count,
                        // but the action is still recorded on every tap.
                        GMsg gm = (GMsg) v.getTag();
                        if (!"Y".equals(gm.getBf())) { // 未点赞时才更新
                            updateFv(gm, position, act);
                        }

                        /*************************************************************************
                         * 道信行程分享：所有相关操作记录到日志
                         *************************************************************************/
                        AppConfig appConf;
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        appConf = new AppConfig();
                        appConf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            appConf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, appConf);
                        Intent logAction = new Intent(mContext, LogActionService.class);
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
                        mContext.startService(logAction);
                    }
                });

                /**
                 * 分享按钮添加点击事件
                 */
                ll_share.setTag(msg);
                ll_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg gm = (GMsg) v.getTag();
                        MobclickAgent.onEvent(mContext, "SY0113");//道信行程日志点击转发
                        // The forward screen opens only when the message has a mid; the recording
                        // below happens either way.
                        if (!StringUtils.isEmpty(gm.getMid())) {
                            Intent intent = new Intent(mContext, ShareForPullAct.class);
                            intent.putExtra("msg", gm);
                            mContext.startActivity(intent);
                        }
                        /*************************************************************************
                         * 道信行程分享：所有相关操作记录到日志
                         *************************************************************************/
                        AppConfig appConf;
                        if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                            SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                        }
                        appConf = new AppConfig();
                        appConf.setConfKey("USER_OID_TRIPSHARE");
                        if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                            appConf.setConfVal(ts.getOid());
                        }
                        SyConfigDao.save(db, appConf);
                        Intent logAction = new Intent(mContext, LogActionService.class);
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
                        mContext.startService(logAction);
                    }
                });
                /**
                 * 评论按钮添加点击事件
                 */
                ll_discuss.setTag(msg);
                ll_discuss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginResponse loginResponse;
                        String token_type = null;
                        // The stored login's token type decides the path: "anony" sends the user
                        // to LoginSpeAct, and anything else, including no stored login, opens the
                        // comment box.
                        loginResponse = LoginDao.getLoginInfo(db);
                        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                            token_type = loginResponse.getToken_type(); // 判断登陆方式，匿名登陆需要跳转登录
                        }
                        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                            Intent logoIt = new Intent(mContext, LoginSpeAct.class);
                            mContext.startActivity(logoIt);
                        } else {
                            // 非匿名登陆才记录评论事件
                            MobclickAgent.onEvent(mContext, "SY0117");// 道信行程日志点击评论
                            // The button's screen y position is passed so the host can place the
                            // input; a null reply means a new top-level comment rather than an
                            // answer to a reply.
                            int[] location = new int[2];
                            v.getLocationOnScreen(location); // 获取在整个屏幕内的绝对坐标
                            // 显示回复框
                            if (act instanceof RecommentFmt) {
                                ((RecommentFmt) act).inputCmt(null, position, v, location[1]); // 设置回复事件
                            }else if(act instanceof BestGroupChatAct){
                                ((BestGroupChatAct) act).inputCmt(null, position, v, location[1]);
                            }
                            /*************************************************************************
                             * 道信行程分享：所有相关操作记录到日志
                             *************************************************************************/
                            AppConfig appConf;
                            if (SyConfigDao.getData(db, "USER_OID_TRIPSHARE") != null) {
                                SyConfigDao.delete(db, "USER_OID_TRIPSHARE");
                            }
                            appConf = new AppConfig();
                            appConf.setConfKey("USER_OID_TRIPSHARE");
                            if (ts != null && !StringUtils.isEmpty(ts.getOid())) {
                                appConf.setConfVal(ts.getOid());
                            }
                            SyConfigDao.save(db, appConf);
                        }

                        // Sits outside the if, so this log is sent for anonymous and signed-in
                        // users alike.
                        Intent logAction = new Intent(mContext, LogActionService.class);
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
                        mContext.startService(logAction);
                    }
                });


                // The more button only does something for the BestGroupChatAct host, which shows
                // its dialog for this message.
                tv_more_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(act instanceof BestGroupChatAct) {
                            ((BestGroupChatAct) act).showMoreDialog(msg);
                        }
                    }
                });
                // GoodsIntroduceAct hides the action bar and shows view_bottom; BestGroupChatAct
                // shows the more button. For other hosts these views keep whatever visibility they
                // already have.
                if(act instanceof  GoodsIntroduceAct) {
                    ll_bottom.setVisibility(View.GONE);
                    view_bottom.setVisibility(View.VISIBLE);
                }else if (act  instanceof BestGroupChatAct) {
                    tv_more_left.setVisibility(View.VISIBLE);
                }
            }
        }
    }




    /**
     * Records a share action through LogShareService with the message id and action type; nothing
     * is sent when mid is empty. Needs mContext from an earlier bind.
     */
    private void logShareAction(String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Intent iService = new Intent(mContext, LogShareService.class);
            iService.putExtra("mid", mid);
            iService.putExtra("tp", tp);
            mContext.startService(iService);
        }
    }







    /**
     * 处理action文本输出 clickable segmentation
     *
     * @param ll
     * @param rps
     */
    private void setReply(LinearLayout ll, List<TsRp> rps, final int position, final Object act, final LoginUser user, final DbManager db) {
        // Clears the container and inflates one reply row per entry in list order. A null entry
        // ends the loop, so replies after it are not shown; an empty list leaves the container
        // empty.
        int size = rps.size();
        ll.removeAllViews();
        // 生成评论主视图
        for (int i = 0; i < size; i++) {
            TsRp rp = rps.get(i);
            if (rp == null) {
                break;
            }
            View vReply = null;
            // 每一条评论视图进行组装
            vReply = mInflater.inflate(R.layout.list_item_comment_reply, null);
            TextView tv_reply = (TextView) vReply.findViewById(R.id.tv_reply);
            // The span click listeners read the reply back from this tag, so it is set before any
            // text can be tapped.
            tv_reply.setTag(rp); // 点击事件使用的回复数据
            // A reply with empty text gets no styled line and keeps the freshly inflated view's
            // text.
            if (!StringUtils.isEmpty(rp.getTxt())) {
                tv_reply.setText(getClickableSpan(rp, position, i, user, db, act));
            }
            // LinkMovementClickMethod makes the spans respond to taps; per the existing comment it
            // also keeps long press working.
            tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance()); // 自定义textview长按事件
            // Final copy of the loop index, handed to the host as the reply's position within the
            // post.
            final int finalI = i;
            tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press asks the host for the comment dialog with the reply, the post
                    // position and the reply position; other hosts do nothing.
                    TsRp rp = (TsRp) view.getTag();
                    if (act instanceof RecommentFmt) {
                        ((RecommentFmt) act).showClickCommentDialog(rp, position, finalI);
                    }else if(act instanceof BestGroupChatAct) {
                        ((BestGroupChatAct) act).showClickCommentDialog(rp, position, finalI);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // 添加到生成后的集合
            ll.addView(vReply);
        }
    }

    /**
     * 回复信息SpannableString
     *
     * @param rp    回复信息
     * @param index 回复位置
     * @param fi    TsReply位置
     * @param db    xutils3数据库变量
     * @return
     */
    private SpannableString getClickableSpan(TsRp rp, final int index, final int fi, LoginUser user, DbManager db, final Object act) {
        // Builds the styled reply line. When the reply has a target (oidRel and mnRel both set)
        // the text is author name + reply label + target name + "：" + reply text; otherwise it is
        // author name + "：" + reply text. Each name is the "mine" label for the logged-in user,
        // else the contact's note when a contact with a note exists, else the name carried on the
        // reply.
        String nm = null; // 发布消息的昵称
        String nmRel = null; // 回复目标昵称
        // 判断是否自己发布
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
            if (user != null && !StringUtils.isEmpty(user.getUoid())
                    && !StringUtils.isEmpty(rp.getOid())
                    && user.getUoid().equals(rp.getOid())) {
                nm = mContext.getString(R.string.lb_mine);
            } else {
                // A contact without a note, or no contact at all, falls back to the name stored on
                // the reply.
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if (contact != null) {
                    if (contact.getNote() != null) { // 使用notename作为联系人名称
                        nm = contact.getNote();
                    } else {
                        nm = rp.getMn();
                    }
                } else {
                    nm = rp.getMn();
                }
            }

            // 评论目标
            if (user != null && !StringUtils.isEmpty(user.getUoid())
                    && !StringUtils.isEmpty(rp.getOidRel())
                    && user.getUoid().equals(rp.getOidRel())) {
                nmRel = mContext.getString(R.string.lb_mine);
            } else {
                // Same rule as the author name, applied to the reply's target.
                Contact contact = ContactDao.getContactByOid(db, rp.getOidRel());
                if (contact != null) {
                    if (contact.getNote() != null) { // 使用notename作为联系人名称
                        nmRel = contact.getNote();
                    } else {
                        nmRel = rp.getMnRel();
                    }
                } else {
                    nmRel = rp.getMnRel();
                }
            }
            // Example: with author "Ann", target "Bo" and text "ok", the content is Ann, the reply
            // label, Bo, "：" and ok in that order.
            String content = nm + mContext.getString(R.string.lb_comment_reply) + nmRel + "：" + rp.getTxt();
            SpannableString spanableInfo = new SpannableString(content);

            // 回复人点击事件
            replyNameCilck = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TsRp rp = (TsRp) v.getTag();
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", rp.getOid());
                    mContext.startActivity(intent);
                }
            };

            // 回复目标点击事件
            relNameCilck = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TsRp rp = (TsRp) v.getTag();
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", rp.getOidRel());
                    mContext.startActivity(intent);
                }
            };
            // 评论内容点击事件
            replyContentCilck = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TsRp rp = (TsRp) v.getTag();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location); // 获取在整个屏幕内的绝对坐标
                    // 显示回复框
                    if (act instanceof RecommentFmt) {
                        ((RecommentFmt) act).inputCmt(rp, index, v, location[1]); // 设置回复事件
                    }else if(act instanceof BestGroupChatAct) {
                        ((BestGroupChatAct) act).inputCmt(rp, index, v, location[1]);
                    }
                }
            };


            // Span offsets assume the reply label is exactly two characters. The author span runs
            // from 0 to the author name's length, the target span starts two characters later for
            // the target name's length, and the body span runs from there to the end, taking the
            // "：" with it. For "Ann" and "Bo" that gives 0–3, 5–7 and 7 to the end.
            if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {
                int name_start = 0;
                int name_end = nm.length();
                spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                // Author name's length plus the two label characters.
                int rel_name_start = nm.length() + 2;
                int rel_name_end = nm.length() + 2 + nmRel.length();
                spanableInfo.setSpan(new Clickable(relNameCilck), rel_name_start, rel_name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), rel_name_start, rel_name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // The body span starts right after the target name and also covers the "：".
                spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), nm.length() + 2 + nmRel.length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                int name_start = 0;
                int name_end = nm.length();
                spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), nm.length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spanableInfo;
        }

        // 第一种情况，没有回复对象
        String content_nm = null;
        // From setReply, rp is never null, because that loop stops at the first null entry. The
        // name is resolved by the same rule as above.
        if (rp != null) {
            if (user != null && !StringUtils.isEmpty(user.getUoid())
                    && !StringUtils.isEmpty(rp.getOid())
                    && user.getUoid().equals(rp.getOid())) {
                content_nm = mContext.getString(R.string.lb_mine);
            } else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if (contact != null) {
                    if (contact.getNote() != null) { // 使用notename作为联系人名称
                        content_nm = contact.getNote();
                    } else {
                        content_nm = rp.getMn();
                    }
                } else {
                    content_nm = rp.getMn();
                }
            }
        }
        // Example: author "Ann" and text "ok" give "Ann：ok".
        String content = content_nm + "：" + rp.getTxt();
        SpannableString spanableInfo = new SpannableString(content);
        // 回复人点击事件
        replyNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent=new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOid());
                mContext.startActivity(intent);
            }
        };

        // 回复目标点击事件
        relNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOidRel());
                mContext.startActivity(intent);
            }
        };

        // 评论内容点击事件
        replyContentCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location); // 获取在整个屏幕内的绝对坐标
                // 显示回复框
                if (act instanceof RecommentFmt) {
                    ((RecommentFmt) act).inputCmt(rp, index, v, location[1]); // 设置回复事件
                }else if(act instanceof BestGroupChatAct){
                    ((BestGroupChatAct) act).inputCmt(rp, index, v, location[1]);
                }
            }
        };

        // The name span runs from 0 to the name length and the body span from there to the end,
        // taking the "：" too; for "Ann：ok" that is 0–3 and 3–6.
        int name_start = 0;
        int name_end = content_nm.length();
        spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_576b95)), name_start, name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new Clickable(replyContentCilck), name_end, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_000000)), name_end, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }


    /**
     * 进入该用户所创建/所在的群聊
     *
     * @param gno
     */
    private void enterLiveRoom(String gno,final Object act) {
        // Passes the group number to the host's enterRoom; any other host type does nothing.
        if (act instanceof RecommentFmt) {
            ((RecommentFmt) act).enterRoom(gno);
        }else if(act instanceof BestGroupChatAct) {
            ((BestGroupChatAct) act).enterRoom(gno);
        }else if(act instanceof GoodsIntroduceAct) {
            ((GoodsIntroduceAct) act).enterRoom(gno);
        }
    }

    /**
     * Setting the Tag 重点注意
     * <p/>
     * <p/>
     * 赞按钮更新
     *
     * @param gm
     * @param position
     */
    public void updateFv(GMsg gm, int position, final Object act) {
        // Applies a like locally: the count goes up by one and the liked flag is set on gm. The
        // views are refreshed only when ll_fv still carries a message with the same gmid, because
        // a recycled holder may now show a different message; then the host gets clickFv with the
        // updated message and position. The callers here only call it for a message not yet liked.
        gm.setFvr(gm.getFvr() + 1);
        gm.setBf("Y");
        // 点赞按钮tag进行修改
        GMsg msg = (GMsg) ll_fv.getTag();
        if (msg != null && !StringUtils.isEmpty(gm.getGmid()) && gm.getGmid().equals(msg.getGmid())) {
            // The tag is swapped to the updated message, so the next tap on the like button sees
            // it as already liked.
            ll_fv.setTag(gm);
            // 赞按钮更新
            if (iv_fv != null) {
                iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
            }
            if (tv_fv_cnt != null) {
                // Same display rule as the bind: 10000 likes or more are shown in units of ten
                // thousand.
                if (gm.getFvr() < 10000) {
                    tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                } else {
                    long fvCnt = gm.getFvr() / 10000;
                    tv_fv_cnt.setText(mContext.getString(R.string.lb_start_more_million, fvCnt));
                }
            }
        }

        // g更新局部数据
        if (act instanceof RecommentFmt) {
            ((RecommentFmt) act).clickFv(gm, position);
        }else if(act instanceof BestGroupChatAct) {
            ((BestGroupChatAct) act).clickFv(gm, position);
        }else if(act instanceof GoodsIntroduceAct) {
            ((GoodsIntroduceAct) act).clickFv(gm, position);
        }
    }

    /**
     * A span that forwards taps to a View.OnClickListener. The View it is given is the widget
     * holding the text, here the reply text view, whose tag is the reply.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped widget on, so the listener can read the reply from its tag.
            mListener.onClick(v);
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link drawing state, then turns off the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 超链接是否再次下划线
        }

    }
}
