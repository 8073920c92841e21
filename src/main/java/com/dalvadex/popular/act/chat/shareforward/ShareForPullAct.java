/*
 * Presents a slide-up panel of share targets and sends the item the caller passed in to in-app
 * chat, WeChat, QQ, Qzone, Weibo or the clipboard. onCreate reads the share payload from intent
 * extras (a message, group, goods, URLs and titles), initView wires the slide animations and
 * button rows, and initBtn picks which buttons to inflate from the pType and TYPE_SHARE extras. A
 * tapped external target calls shareToWx, which fills the shared title, content, url and webUrl
 * fields from the payload, appends the user's openId to the link and dispatches to the matching
 * SDK path. The QQ, Qzone and Weibo paths store the message id and a share type on the application
 * object, so the SDK result callbacks can log the share before the screen finishes.
 */
package com.dalvadex.popular.act.chat.shareforward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.app.exception.AppException;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgBestDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LiveRoomAd;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.PduShare;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.news.NewsMsg;
import com.dalvadex.popular.model.pdu.MyPdu;
import com.dalvadex.popular.model.vote.VoteRes;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.service.PushLimitService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.WxShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * 分享转发界面
 */
public class ShareForPullAct extends Activity implements HttpUtil.HttpCallBack, WbShareCallback {
    public static final String TAG = "ShareForPullAct";
    /**
     * These values are compared against the pType extra in initBtn to choose the button set. An
     * empty pType takes the general set instead.
     */
    public static final String TYPE_TRIP_VOTE = "TYPE_TRIP_VOTE";//行程修改方案
    public static final String TYPE_TRIP_MINE = "TYPE_TRIP_MIME";//我的行程
    public static final String TYPE_SY_PDU_SHARE_TO = "TYPE_SY_PDU_SHARE_TO";
    public static final String TYPE_SY_SHOP_GUIDE = "TYPE_SY_SHOP_GUIDE";//导购
    public static final String TYPE_SECKILL = "TYPE_SECKILL";//商品秒杀
    public static final String TYPE_PRO_INTRO = "TYPE_PRO_INTRO";//商品介绍
    public static final String TYPE_CUT_PRICE = "TYPE_CUT_PRICE";//商品砍价
    public static final String TYPE_LOCATION = "TYPE_LOCATION";//位置
    public static final String KEY_SHARE_TYPE = "key_share_type";
    /**
     * mShareType is compared with this constant, so shareMessage is asked to use the Weibo client.
     * A value of SHARE_ALL_IN_ONE would make that comparison false.
     */
    public static final int SHARE_CLIENT = 1;//微博客户端分享
    public static final int SHARE_ALL_IN_ONE = 2;
    /**
     * Static so the inner BaseUiListener can reach it as ShareForPullAct.mApp. It is assigned by
     * the first onCreate that finds it null and reused after that.
     */
    protected static MyApp mApp;
    public Context mContext = this;
    /**
     * mid, title, content, url and webUrl are written by shareToWx just before a share starts. The
     * image-loader callbacks read these fields later, not copies of them, so a second tap before
     * the first callback fires changes what the first share sends.
     */
    String mid;
    String title;
    String content;
    String url;
    String webUrl;
    private HorizontalScrollView hsv_biz_btns;
    private LinearLayout ll_biz_btns;
    private ImageView iv_icon;
    private TextView tv_ic_text;
    private LayoutInflater mInflater;
    private LinearLayout ll_pull;
    private LinearLayout ll_nml_btns;
    private View view_line;
    private TextView tv_cancel;
    private View view_bg;
    private Animation bShowAction;
    private Animation bHiddenAction;
    /**
     * Used both as the animation length and as the delay before the panel is set GONE, so the view
     * disappears as the slide-out ends.
     */
    private int aminDuration = 300;
    /**
     * btn, iv_icon and tv_ic_text are overwritten by every add* method. For that reason the click
     * listeners read the message back through v.getTag() and not from these fields.
     */
    View btn;
    private String date;
    private String cut_url;//活动分享
    private String prodUrl;//分享商品
    private String recommentTipUrl;//推荐券
    private String prodImageUrl;//分享商品图片
    private String oid; //订单ID
    private GMsg msg;
    private SyLR gp;
    private String gpNm;
    private String shareTips;
    private String web_title;//分享微信带参数(web_title)
    /**
     * Set in onDestroy. The WeChat image callbacks check it so that a bitmap arriving after the
     * screen is gone is not sent.
     */
    private boolean isStop = false;
    private String type;
    private String tid;
    private String uid;
    private String isAdmin;
    private String openId;
    private BaseUiListener shareListener;
    /**
     * Taken from the stored login. The value "anony" makes the in-app share button open the login
     * screen instead of the chat picker.
     */
    private String token_type = null;
    private AlertDialog aDialog;
    private ClipboardManager clipboard;
    /**
     * Each guard lets only the first tap on this screen start its server request.
     */
    private boolean isDoingBest = false;
    private boolean isDoingGlobal = false;
    private SyGoods goods;
    private String lv_type;

    /**
     * Reads the extras, loads the login, builds the rows and starts the slide-in. Several of the
     * steps below depend on the order they run in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share_for_pull);
        // Only an onCreate that finds the static field null assigns mApp; later instances reuse
        // it.
        if (mApp == null) {
            mApp = ((MyApp) getApplication());
        }
        // When there is no network the exception handler is invoked, but setup continues, so the
        // panel still opens.
        if (!mApp.isNetworkConnected()) {
            AppException.noNetwork().handle(mContext);
        }

        mInflater = LayoutInflater.from(mContext);
        // pType selects the button set in initBtn. The other extras are the payload read by
        // shareToWx and by the chat intent, and any of them may be absent and stay null.
        type = getIntent().getStringExtra("pType");
        msg = (GMsg) getIntent().getSerializableExtra("msg");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        goods = (SyGoods) getIntent().getSerializableExtra("goods");
        tid = getIntent().getStringExtra("tid");
        uid = getIntent().getStringExtra("uid");
        isAdmin = getIntent().getStringExtra("isAdmin");
        cut_url = getIntent().getStringExtra("url");
        prodUrl = getIntent().getStringExtra("prodUrl");
        recommentTipUrl = getIntent().getStringExtra("recommentTipUrl");
        prodImageUrl = getIntent().getStringExtra("prodImageUrl");
        oid = getIntent().getStringExtra("oid");
        shareTips = getIntent().getStringExtra("shareTips");
        web_title = getIntent().getStringExtra("web_title");
        gpNm = getIntent().getStringExtra("gpNm");
        date = getIntent().getStringExtra("date");
        lv_type = getIntent().getStringExtra("TYPE_SHARE");

        // The stored login supplies token_type, which the in-app share checks, and open_id, which
        // is appended to outgoing share links. With no stored login both stay null.
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            token_type = loginResponse.getToken_type();
        }
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip already on the clipboard is replaced with an empty one before the
        // panel opens.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
        }

        openId = loginResponse != null ? loginResponse.getOpen_id() : null;
        // initView must run before initBtn, because the add* methods append to the rows that
        // initView looks up.
        initView();
        initBtn();
        //显示动画
        ll_pull.setAnimation(bShowAction);
        ll_pull.setVisibility(View.VISIBLE);
        // The Weibo handler must exist before onNewIntent, which passes returned results to it.
        // shareListener receives the QQ results that arrive through onActivityResult.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareListener = new BaseUiListener();

    }

    void initView() {
        ll_pull = (LinearLayout) findViewById(R.id.ll_pull);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        view_bg = findViewById(R.id.view_bg);
        // Both slides are measured in the panel's own height. Show moves the panel from one full
        // height below up into place; hide moves it from place down by one height.
        bShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        bHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);

        // Cancel and a tap on the dimmed background both slide the panel out and then close the
        // screen.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidBtnAndFinish();
            }
        });
        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidBtnAndFinish();
            }
        });
        // initBtn makes the business row and its divider visible only in the branches that call
        // shareToBestTop and for TYPE_TRIP_MINE.
        hsv_biz_btns = ((HorizontalScrollView) findViewById(R.id.hsv_biz_btns));
        ll_biz_btns = ((LinearLayout) findViewById(R.id.ll_biz_btns));
        view_line = findViewById(R.id.view_line);
        ll_nml_btns = ((LinearLayout) findViewById(R.id.ll_nml_btns));
    }

    private void initBtn() {
        // An empty pType is the general case. The copy button is offered only for the two
        // live-room TYPE_SHARE values.
        if (StringUtils.isEmpty(type)) {
            if (!StringUtils.isEmpty(lv_type) && (lv_type.equals("LIVEROOM_SHARE_OTHER_GROUP") || lv_type.equals("TYPE_LIVEROOM_SHARE_BEST_GROUP"))) {
                addCopyShare();
            }
            addInnerShare();
            addWxShare();
            addWxFriendCircle();
            addQQFriendsShare();
            // Qzone is left out whenever an oid extra was supplied.
            if(oid == null){
                addQQZoneShare();
            }
            addSinaShare();
        } else if (TYPE_SECKILL.equals(type)) {
            addInnerShare();
        } else if (TYPE_TRIP_VOTE.equals(type)) {
            addInnerShare();
            addWxShare();
            addWxFriendCircle();
            addQQFriendsShare();
            addQQZoneShare();
            addSinaShare();
        } else if (TYPE_TRIP_MINE.equals(type)) {
            hsv_biz_btns.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            // Without a stored login user, no buttons are added at all. The in-app button appears
            // only when the user's uoid equals the uid extra.
            LoginUser loginUser = UserProfileDao.getLoginUserInfo(mApp.db);
            if (loginUser != null) {
                if (!StringUtils.isEmpty(loginUser.getUoid())) {
                    if (loginUser.getUoid().equals(uid)) {
                        addInnerShare();
                    }
                }
                addWxShare();
                addWxFriendCircle();
                addSinaShare();
            }
        } else if (TYPE_SY_PDU_SHARE_TO.equals(type)) {
            addInnerShare();
            addWxShare();
            addWxFriendCircle();
        } else if ("TripShareView".equals(type)) {
            UserProfileDao.getLoginUserInfo(mApp.db);
            // The best-pick button is offered only when all four conditions hold: a message
            // exists, isAdmin is "Y", no best record for its gmid is stored locally, and the
            // message is not marked selected. An admin viewing an unselected message with a count
            // of 0 sees it. The same admin, once a best record is stored, sees only the share
            // targets.
            long count = 0;
            if (msg != null) {
                count = MsgBestDao.getGMsgBestCount(mApp.db, msg.getGmid());
            }
            if (msg != null && "Y".equals(isAdmin) && count == 0 && !"Y".equals(msg.getIsSelected())) {
                hsv_biz_btns.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                shareToBestTop();
            }
            addInnerShare();
            addWxShare();
            addWxFriendCircle();
            addQQFriendsShare();
            addQQZoneShare();
            addSinaShare();
        } else if ("LocationVideoView".equals(type)) {
            // Location videos always get the best-pick button, without the admin and count checks
            // that TripShareView applies.
            addInnerShare();
            hsv_biz_btns.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            shareToBestTop();
        } else if (TYPE_CUT_PRICE.equals(type)) {
            // Cut-price shares leave out the in-app button and list only external targets.
            addWxShare();
            addWxFriendCircle();
            addQQFriendsShare();
            addQQZoneShare();
            addSinaShare();
        } else if (TYPE_PRO_INTRO.equals(type)) {
            addInnerShare();
            addWxShare();
            addWxFriendCircle();
            addQQFriendsShare();
            addQQZoneShare();
            addSinaShare();
        }else if(TYPE_LOCATION.equals(type)){
            addInnerShare();
        }
    }

    /**
     * Slides the panel out and hides it after the animation length, but keeps the activity open.
     * It is used while an image loads and while the copy dialog is shown.
     */
    private void hidBtn() {
        ll_pull.startAnimation(bHiddenAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_pull.setVisibility(View.GONE);
            }
        }, aminDuration);
    }

    /**
     * Performs the same slide-out, then finishes the activity once the panel is gone. It is used
     * by cancel, a background tap and the back key.
     */
    private void hidBtnAndFinish() {
        ll_pull.startAnimation(bHiddenAction);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_pull.setVisibility(View.GONE);
                finish();
            }
        }, aminDuration);
    }

    /**
     * Adds the in-app chat target. The message travels as the view tag and is read back with
     * v.getTag() on tap, because later add* calls reassign btn.
     */
    private void addInnerShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_pull_send_sy_group);
        tv_ic_text.setText(R.string.lb_share_to_friend);
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anonymous session is sent to the login screen and this screen closes, so the
                // chat picker does not open.
                if (!StringUtils.isEmpty(token_type)
                        && "anony".equals(token_type)) {
                    startActivity(new Intent(ShareForPullAct.this, LoginSpeAct.class));
                    finish();
                } else {
                    Intent intent = new Intent(mContext, MyChatAct.class);
                    intent.putExtra("msg", (GMsg) v.getTag());
                    intent.putExtra("tid", tid);
                    // Each of the three TYPE_SHARE values, when it arrives with a group that has a
                    // gno, forwards the group, the same TYPE_SHARE and a broadcast action suffixed
                    // with the gno. With gno 42, the live-room value gives
                    // ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_42. The best-group value gives
                    // ACTION_LIVE_BEST_SHARE_TO_GROUP42, with no underscore before the number.
                    if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils.isEmpty(lv_type)
                            && lv_type.equals("LIVEROOM_SHARE_OTHER_GROUP")) {
                        intent.putExtra("gp", gp);
                        intent.putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP");
                        intent.putExtra("bcType","ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_"+gp.getGno());
                    }
                    if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils.isEmpty(lv_type)
                            && lv_type.equals("TYPE_LIVEROOM_SHARE_BEST_GROUP")) {
                        intent.putExtra("gp", gp);
                        intent.putExtra("TYPE_SHARE", "TYPE_LIVEROOM_SHARE_BEST_GROUP");
                        intent.putExtra("bcType","ACTION_LIVE_BEST_SHARE_TO_GROUP"+gp.getGno());
                    }
                    if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils.isEmpty(lv_type)
                            && lv_type.equals("TYPE_GROUP_CARD_SHARE_OTHER_GROUP")) {
                        intent.putExtra("gp", gp);
                        intent.putExtra("TYPE_SHARE", "TYPE_GROUP_CARD_SHARE_OTHER_GROUP");
                        intent.putExtra("bcType","ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP"+gp.getGno());
                    }
                    // Goods and oid are attached only when present, so the chat picker receives
                    // just the extras this share carries.
                    if(goods != null && !StringUtils.isEmpty(goods.getSid())){
                        intent.putExtra("goods",goods);
                    }
                    if (!StringUtils.isEmpty(oid)) {
                        intent.putExtra("oid", oid);
                    }
                    mContext.startActivity(intent);
                    finish();
                }
                // The share is logged on both paths, login or chat, as long as the message has a
                // mid.
                if (msg != null && msg.getMid() != null) {
                    logShareAction(msg.getMid(), "share");
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds the copy target. Tapping it runs copyText, which acts only for a group that has both a
     * name and a gno.
     */
    private void addCopyShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_copy_share);
        tv_ic_text.setText(getString(R.string.lb_copy));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText();
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds an SMS target that opens the messaging app with shareTips as the body.
     */
    private void addSmsShare(){
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_invite_sms);
        tv_ic_text.setText(getString(R.string.lb_sms_invite));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSms();
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds the WeChat chat target. If WeChat is not installed, a message is shown and the panel
     * stays open; otherwise shareToWx(1, false) sends to a chat.
     */
    private void addWxShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_pull_wx);
        tv_ic_text.setText(getString(R.string.lb_wx_friend));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApp.api.isWXAppInstalled()){
                    DialogUtils.showMessage(mContext,getString(R.string.msg_wx_installed));
                }else{
                    shareToWx(1,false);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * The timeline button is added only when the installed WeChat reports an API level at or above
     * this threshold. The button carries no message tag and calls shareToWx(1, true).
     */
    private void addWxFriendCircle() {
        if (mApp.api.getWXAppSupportAPI() >= 0x21020001) {
            btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
            iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
            tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
            iv_icon.setImageResource(R.drawable.icon_pull_wx_friend_circle);
            tv_ic_text.setText(getString(R.string.lb_wx_friend_cricle));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mApp.api.isWXAppInstalled()){
                        DialogUtils.showMessage(mContext,getString(R.string.msg_wx_installed));
                    }else{
                        shareToWx(1, true);
                    }
                }
            });
            ll_nml_btns.addView(btn);
        }
    }

    /**
     * Adds the QQ friend target, which reaches shareToWx with target 2 once the QQ client is
     * found.
     */
    private void addQQFriendsShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_pull_qq);
        tv_ic_text.setText(getString(R.string.lb_qq_friend));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MyApp.isQQClientAvailable(mContext)){
                    DialogUtils.showMessage(mContext,getString(R.string.msg_qq_installed));
                }else{
                    shareToWx(2, false);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds the Qzone target, which is target 3 in shareToWx, behind the same QQ client check.
     */
    private void addQQZoneShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_pull_qzone);
        tv_ic_text.setText(getString(R.string.msg_qq_zone));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MyApp.isQQClientAvailable(mContext)){
                    DialogUtils.showMessage(mContext,getString(R.string.msg_qq_installed));
                }else{
                    shareToWx(3, false);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Adds a business-row button. Tapping it parses a non-empty message body with MyPdu.fromJson
     * and then closes the screen.
     */
    private void addPduPlayShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_share_pdu_play);
        tv_ic_text.setText(getString(R.string.lb_pdu_play));
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    MyPdu.fromJson(msg.getMsg());
                }
                finish();
            }
        });
        ll_biz_btns.addView(btn);
    }

    /**
     * Adds the Weibo target, which is target 4 in shareToWx, after checking for the Weibo client.
     */
    private void addSinaShare() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_weibo_x);
        tv_ic_text.setText("新浪微博");
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MyApp.isWBClientAvailable(mContext)){
                    DialogUtils.showMessage(mContext,getString(R.string.msg_wb_installed));
                }else{
                    shareToWx(4, false);
                }
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * The int parameter shadows the pType field. Here 1 is WeChat (isTimeline chooses chat or
     * timeline), 2 is QQ, 3 is Qzone and 4 is Weibo. If the message has a tp, that tp selects a
     * parser for the message's JSON body; otherwise the group, cut_url, recommentTipUrl and
     * prodUrl extras are tried. Each branch sets the shared fields, appends openId to webUrl and
     * then dispatches on the target.
     */
    private void shareToWx(int type, final boolean isTimeline) {
        if (msg != null && !StringUtils.isEmpty(msg.getTp())) {
            // mid is replaced only when the message has one; otherwise it keeps its earlier value.
            if (!StringUtils.isEmpty(msg.getMid())) {
                mid = msg.getMid();
            }
            // Trip share (tp 10). content is the sender's name plus a suffix, the title is the
            // trip text, the image is the first picture, and the link comes from the wx_share
            // format filled with the mid.
            if ("10".equals(msg.getTp())) {
                TripShare ts = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    ts = TripShare.fromJson(msg.getMsg());
                }
                if (ts != null) {
                    if (msg != null && !StringUtils.isEmpty(msg.getNm())) {
                        content = msg.getNm() + getString(R.string.lb_whose_share);
                    } else {
                        content = "";
                    }
                    if (!StringUtils.isEmpty(ts.getCon())) {
                        title = ts.getCon();
                    } else {
                        title = "";
                    }
                    if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                        url = ts.getImgs().get(0);
                    } else {
                        url = null;
                    }
                    if (!StringUtils.isEmpty(msg.getMid())) {
                        webUrl = getString(R.string.wx_share, msg.getMid());
                    } else {
                        webUrl = "";
                    }
                    // openId is added as a query parameter. A link that already contains ? gets
                    // &openId=..., and one without gets ?openId=.... For example, a/b?x=1 becomes
                    // a/b?x=1&openId=o1, and a/b becomes a/b?openId=o1. Every branch below repeats
                    // this step.
                    if(webUrl != null) {
                        if (webUrl.contains("?")) {
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&" + "openId=" + openId;
                            }
                        } else {
                            webUrl = webUrl + "?" + "openId=" + openId;
                        }
                    }
                    // The WeChat web-page message carries a bitmap, so the image is downloaded
                    // first. The send happens in onLoadingComplete, and only when an image URL
                    // exists.
                    if(1 == type){
                        if(!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    DialogUtils.showProgress(TAG, mContext, "", false);
                                    hidBtn();
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    DialogUtils.disProgress(TAG);
                                    finish();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    // This callback runs later, so isStop is checked to skip the
                                    // send after onDestroy. The mid and a chat or timeline share
                                    // type are stored on the app object.
                                    if (!isStop) {
                                        DialogUtils.disProgress(TAG);
                                        WxShareUtil.sendWebPageToWx(mApp,
                                                mContext, title, content,
                                                webUrl, loadedImage, isTimeline);
                                        if(isTimeline){
                                            mApp.shareMid = mid;
                                            mApp.shareTp = "share_wx_pyq";
                                        }else{
                                            mApp.shareMid = mid;
                                            mApp.shareTp = "share_wx";
                                        }
                                        finish();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    DialogUtils.disProgress(TAG);
                                    finish();
                                }
                            });
                        }
                    }else if(2 == type){
                        // QQ receives the image URL rather than a bitmap, so no download happens
                        // on this path.
                        shareToQQ(title,content,webUrl,url,mid);
                    }else if(3 == type){
                        // Qzone takes a list, so every trip picture is copied in, not only the
                        // first.
                        ArrayList<String> imgs = new ArrayList<String>();
                        if(ts != null && ts.getImgs() != null){
                            for(String u:ts.getImgs()){
                                imgs.add(u);
                            }
                        }
                        shareToQQZone(title,content,webUrl,imgs,mid);
                    }else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            } else if ("50".equals(msg.getTp())) {
                // Product share (tp 50). Name, description, background image and share URL come
                // from the PduShare JSON. Empty text fields become empty strings, and empty URLs
                // become null.
                PduShare ps = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    ps = PduShare.fromJson(msg.getMsg());
                }
                if (ps != null) {
                    if (!StringUtils.isEmpty(ps.getName())) {
                        title = ps.getName();
                    } else {
                        title = "";
                    }
                    if (!StringUtils.isEmpty(ps.getDesc())) {
                        content = ps.getDesc();
                    } else {
                        content = "";
                    }
                    if (!StringUtils.isEmpty(ps.getBg())) {
                        url = ps.getBg();
                    } else {
                        url = null;
                    }
                    if (!StringUtils.isEmpty(ps.getSu())) {
                        webUrl = ps.getSu();
                    } else {
                        webUrl = null;
                    }
                    if(webUrl != null) {
                        if (webUrl.contains("?")) {
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&" + "openId=" + openId;
                            }
                        } else {
                            webUrl = webUrl + "?" + "openId=" + openId;
                        }
                    }
                    if(1 == type){
                        if(!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    DialogUtils.showProgress(TAG, mContext, "", false);
                                    hidBtn();
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    DialogUtils.disProgress(TAG);
                                    finish();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (!isStop) {
                                        DialogUtils.disProgress(TAG);
                                        WxShareUtil.sendWebPageToWx(mApp,
                                                mContext, title, content,
                                                webUrl, loadedImage, isTimeline);
                                        finish();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    DialogUtils.disProgress(TAG);
                                    finish();
                                }
                            });
                        }
                    }else if(2 == type){
                        shareToQQ(title,content,webUrl,url,mid);
                    }else if(3 == type){
                        ArrayList<String> imgs = new ArrayList<String>();
                        imgs.add(url);
                        shareToQQZone(title,content,webUrl,imgs,mid);
                    }else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            } else if ("100".equals(msg.getTp())) {
                // Live-room ad (tp 100). A web_title extra takes priority over the ad's pub text
                // for the title.
                LiveRoomAd lra = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    lra = LiveRoomAd.fromJson(msg.getMsg());
                }
                if (lra != null) {
                    if(!StringUtils.isEmpty(web_title)){
                        title = web_title;
                    }else if(!StringUtils.isEmpty(lra.getPub())){
                        title = lra.getPub();
                    }else {
                        title = "";
                    }
                    if (!StringUtils.isEmpty(lra.getTitle())) {
                        content = lra.getTitle();
                    } else {
                        content = "";
                    }
                    if (!StringUtils.isEmpty(lra.getPic())) {
                        url = lra.getPic();
                    } else {
                        url = null;
                    }
                    if (!StringUtils.isEmpty(lra.getShareURL())) {
                        webUrl = lra.getShareURL();
                    } else {
                        webUrl = null;
                    }
                    if (webUrl != null) {
                        if (webUrl.contains("?")) {
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&" + "openId=" + openId;
                            }
                        } else {
                            webUrl = webUrl + "?" + "openId=" + openId;
                        }
                    }
                    if (1 == type) {
                        if (!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                            DialogUtils.showProgress(TAG, mContext, "",
                                                    false);
                                            hidBtn();
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri,
                                                                    View view,
                                                                    FailReason failReason) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                                      View view,
                                                                      Bitmap loadedImage) {
                                            if(!isStop) {
                                                DialogUtils.disProgress(TAG);
                                                WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                        webUrl, loadedImage, isTimeline);
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }
                                    });
                        }
                    } else if (2 == type) {
                        shareToQQ(title,content,webUrl,url,mid);
                    } else if (3 == type) {
                        ArrayList<String> imgs = new ArrayList<String>();
                        imgs.add(url);
                        shareToQQZone(title,content,webUrl,imgs,mid);
                    } else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            }else if("90".equals(msg.getTp())){
                // News (tp 90). When the item has a group number, the link is rebuilt on the
                // service host with gno, the encoded title and the encoded original link.
                // Otherwise the original link is used as it is.
                NewsMsg newsMsg = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    newsMsg = NewsMsg.fromJson(msg.getMsg());
                }
                if (newsMsg != null) {
                    if (!StringUtils.isEmpty(newsMsg.getTitle())) {
                        title = newsMsg.getTitle();
                    } else {
                        title = null;
                    }
                    if (!StringUtils.isEmpty(newsMsg.getLm())) {
                        content = newsMsg.getLm();
                    } else {
                        content = null;
                    }
                    if (!StringUtils.isEmpty(newsMsg.getPic())) {
                        url = newsMsg.getPic();
                    } else {
                        url = null;
                    }
                    if (!StringUtils.isEmpty(newsMsg.getUrl())) {
                        if(!StringUtils.isEmpty(newsMsg.getGno())){
                            try {
                                // URLEncoder with UTF-8 turns spaces into + and reserved
                                // characters into percent escapes, so a title of "A B" becomes A+B
                                // and a val of "a/b?c" becomes a%2Fb%3Fc. A null title is sent as
                                // an empty value.
                                webUrl = getString(R.string.http_service_url) + getString(R.string.news_share) + "&gno=" + newsMsg.getGno() + "&title=" + (title == null ? "" : URLEncoder.encode(title, "UTF-8")) + "&val=" + URLEncoder.encode(newsMsg.getUrl(),"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else{
                            webUrl = newsMsg.getUrl();
                        }
                    } else {
                        webUrl = null;
                    }

                    if (webUrl != null) {
                        if(webUrl.contains("?")){
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&openId=" + openId;
                            }
                        }else{
                            webUrl = webUrl + "?openId=" + openId;
                        }
                    }
                    if(1 == type){
                        if (!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                            DialogUtils.showProgress(TAG, mContext, "",
                                                    false);
                                            hidBtn();
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri,
                                                                    View view,
                                                                    FailReason failReason) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                                      View view,
                                                                      Bitmap loadedImage) {
                                            if(!isStop) {
                                                DialogUtils.disProgress(TAG);
                                                WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                        webUrl, loadedImage, isTimeline);
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }
                                    });
                        }
                    }else if(2 == type){
                        shareToQQ(title,content,webUrl,url,mid);
                    }else if(3 == type){
                        ArrayList<String> imgs = new ArrayList<String>();
                        imgs.add(url);
                        shareToQQZone(title,content,webUrl,imgs,mid);
                    }else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            }else if("40".equals(msg.getTp())){
                //圈子-名片
                MyFriend mf = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    mf = MyFriend.fromJson(msg.getMsg());
                }
                if(mf != null){
                    // Share type "U" builds a card link from the friend's number and uses the name
                    // as both title and content. Any other non-empty share type means no link and
                    // no image, and the share type string itself becomes the content.
                    if(!StringUtils.isEmpty(mf.getShareType())){
                        if("U".equals(mf.getShareType())){
                            webUrl = "http://www.share-site.example/god/card/p/" + mf.getNo();
                            if(webUrl.contains("?")){
                                if(webUrl.lastIndexOf("?") == webUrl.length()){
                                    webUrl = webUrl + "openId=" + openId;
                                }else{
                                    webUrl = webUrl + "&openId=" + openId;
                                }
                            }else{
                                webUrl = webUrl + "?openId=" + openId;
                            }
                            if(!StringUtils.isEmpty(mf.getNm())){
                                title = mf.getNm();
                            }else{
                                title = null;
                            }
                            if(!StringUtils.isEmpty(mf.getNm())){
                                content = mf.getNm();
                            }else{
                                content = null;
                            }
                            if(!StringUtils.isEmpty(mf.getImg())){
                                url = mf.getImg();
                            }else{
                                url = null;
                            }
                        }else{
                            webUrl = null;
                            title = null;
                            url = null;
                            content = mf.getShareType();
                        }
                    }else{
                        webUrl = null;
                    }
                    if(webUrl != null) {
                        if (webUrl.contains("?")) {
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&openId=" + openId;
                            }
                        } else {
                            webUrl = webUrl + "?openId=" + openId;
                        }
                    }
                    if(1 == type){
                        if (!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                            DialogUtils.showProgress(TAG, mContext, "",
                                                    false);
                                            hidBtn();
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri,
                                                                    View view,
                                                                    FailReason failReason) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                                      View view,
                                                                      Bitmap loadedImage) {
                                            if(!isStop) {
                                                DialogUtils.disProgress(TAG);
                                                WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                        webUrl, loadedImage, isTimeline);
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }
                                    });
                        }else{
                            // Without an image URL, the content is sent to WeChat as plain text,
                            // which covers the text-only card case.
                            WxShareUtil.sendTextToWx(mApp, mContext, content, isTimeline);
                            finish();
                        }
                    }else if(2 == type){
                        // With no link, QQ and Qzone both fall back to shareQQ, a plain-text send
                        // intent addressed to the QQ app.
                        if(StringUtils.isEmpty(webUrl)){
                            shareQQ(content);
                        }else {
                            shareToQQ(title, content, webUrl, url, mid);
                        }
                    }else if(3 == type){
                        if(StringUtils.isEmpty(webUrl)){
                            shareQQ(content);
                        }else {
                            ArrayList<String> imgs = new ArrayList<String>();
                            imgs.add(url);
                            shareToQQZone(title, content, webUrl, imgs, mid);
                        }
                    }else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            }else if ("11".equals(msg.getTp())) {
                // Goods (tp 11). The title is a fixed cut-price string, the content is the goods
                // text, the image is the first goods picture, and the link is the url extra.
                SyGoods sg = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    sg = SyGoods.fromJson(msg.getMsg());
                }
                if (sg != null) {
                    if (!StringUtils.isEmpty(sg.getCon())) {
                        content = sg.getCon();
                    } else {
                        content = null;
                    }
                    title = getString(R.string.lb_goods_cut_activity);
                    if (sg.getImgs() != null && sg.getImgs().size() > 0) {
                        url = sg.getImgs().get(0);
                    } else {
                        url = null;
                    }
                    if (!StringUtils.isEmpty(cut_url)) {
                        webUrl = cut_url;
                    } else {
                        webUrl = null;
                    }
                    if (webUrl != null) {
                        if(webUrl.contains("?")){
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&openId=" + openId;
                            }
                        }else{
                            webUrl = webUrl + "?openId=" + openId;
                        }
                    }
                    if (1 == type) {
                        if (!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url,
                                    new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(
                                                String imageUri, View view) {
                                            DialogUtils.showProgress(TAG, mContext, "",  false);
                                            hidBtn();
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri,
                                                                    View view,
                                                                    FailReason failReason) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                                      View view,
                                                                      Bitmap loadedImage) {
                                            if(!isStop) {
                                                DialogUtils.disProgress(TAG);
                                                // For the timeline, the title and content arguments
                                                // are swapped, so the goods text fills the title
                                                // slot.
                                                if(!isTimeline) {
                                                    WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                            webUrl, loadedImage, isTimeline);
                                                }else{
                                                    WxShareUtil.sendWebPageToWx(mApp, mContext, content, title,
                                                            webUrl, loadedImage, isTimeline);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                            DialogUtils.disProgress(TAG);
                                            finish();
                                        }
                                    });
                        }
                    }else if(2 == type){
                        shareToQQ(title,content,webUrl,url,mid);
                    }else if(3 == type){
                        ArrayList<String> imgs = new ArrayList<String>();
                        imgs.add(url);
                        // Qzone likewise receives the content in the title position and the fixed
                        // string as the summary.
                        shareToQQZone(content,title,webUrl,imgs,mid);
                    }else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            } else if("180".equals(msg.getTp())){
                //投票动态
                VoteRes vr = null;
                if (!StringUtils.isEmpty(msg.getMsg())) {
                    vr = VoteRes.fromJson(msg.getMsg());
                }
                // Vote (tp 180). The title comes from the vote and the content from the sender's
                // name. The link is the vote URL only when the message has a mid.
                if (vr != null) {
                    if (msg != null && !StringUtils.isEmpty(msg.getNm())) {
                        content = msg.getNm() + getString(R.string.lb_whose_share);
                    } else {
                        content = "";
                    }
                    if (!StringUtils.isEmpty(vr.getTitle())) {
                        title = vr.getTitle();
                    } else {
                        title = "";
                    }
                    if (vr.getImg() != null) {
                        url = vr.getImg();
                    } else {
                        url = null;
                    }
                    if (!StringUtils.isEmpty(msg.getMid())) {
                        webUrl = vr.getUrl();
                    } else {
                        webUrl = "";
                    }
                    if(webUrl != null) {
                        if (webUrl.contains("?")) {
                            if(webUrl.lastIndexOf("?") == webUrl.length()){
                                webUrl = webUrl + "openId=" + openId;
                            }else{
                                webUrl = webUrl + "&" + "openId=" + openId;
                            }
                        } else {
                            webUrl = webUrl + "?" + "openId=" + openId;
                        }
                    }
                    if(1 == type){
                        if(!StringUtils.isEmpty(url)) {
                            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    DialogUtils.showProgress(TAG, mContext, "", false);
                                    hidBtn();
                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    DialogUtils.disProgress(TAG);
                                    finish();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    if (!isStop) {
                                        DialogUtils.disProgress(TAG);
                                        WxShareUtil.sendWebPageToWx(mApp,
                                                mContext, title, content,
                                                webUrl, loadedImage, isTimeline);
                                        finish();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {
                                    DialogUtils.disProgress(TAG);
                                    finish();
                                }
                            });
                        }
                    }else if(2 == type){
                        shareToQQ(title,content,webUrl,url,mid);
                    }else if(3 == type){
                        ArrayList<String> imgs = new ArrayList<String>();
                        // The vote image is added only when present, so Qzone may receive an empty
                        // list.
                        if(vr.getImg() != null){
                            imgs.add(vr.getImg());
                        }
                        shareToQQZone(title,content,webUrl,imgs,mid);
                    }else if(4 == type){
                        shareToWb(title,url,webUrl,content,mid);
                    }
                }
            }
        } else {
            // No message with a tp. The group, cut_url, recommentTipUrl and prodUrl cases are
            // separate if blocks. When several of those extras are present, each block runs in
            // turn, overwrites the shared fields and starts its own share.
            if (gp != null && !StringUtils.isEmpty(gp.getTp())) {
                // Group type 25. The title is the group name, the content is gpNm with a suffix,
                // the image is the group icon, and the link points at the group card path under
                // http_share_url.
                if ("25".equals(gp.getTp())) {
                    if (gp != null) {
                        if (!StringUtils.isEmpty(gp.getNm())) {
                            title = gp.getNm();
                        } else {
                            title = "";
                        }
                        if (!StringUtils.isEmpty(gpNm)) {
                            content = gpNm + getString(R.string.lb_whose_live);
                        } else {
                            content = "";
                        }
                        if (!StringUtils.isEmpty(gp.getIco())) {
                            url = gp.getIco();
                        } else {
                            url = null;
                        }
                        // With a date extra, the card link ends in ?selDate=<date>, so openId is
                        // then joined with &. Without a date, openId starts the query string.
                        if (!StringUtils.isEmpty(gp.getGno())) {
                            if(!StringUtils.isEmpty(date)){
                                webUrl = getString(R.string.http_share_url)
                                        + "/god/card/g/" + gp.getGno() + "?selDate=" + date;
                            }else{
                                webUrl = getString(R.string.http_share_url)
                                        + "/god/card/g/" + gp.getGno();
                            }
                        } else {
                            webUrl = null;
                        }
                        if (webUrl != null) {
                            if(webUrl.contains("?")){
                                if(webUrl.lastIndexOf("?") == webUrl.length()){
                                    webUrl = webUrl + "openId=" + openId;
                                }else{
                                    webUrl = webUrl + "&openId=" + openId;
                                }
                            }else{
                                webUrl = webUrl + "?openId=" + openId;
                            }
                        }
                        if(1 == type){
                            if (!StringUtils.isEmpty(url)) {
                                ImageLoader.getInstance().loadImage(url,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(
                                                    String imageUri, View view) {
                                                DialogUtils.showProgress(TAG, mContext, "",
                                                        false);
                                                hidBtn();
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri,
                                                                        View view,
                                                                        FailReason failReason) {
                                                DialogUtils.disProgress(TAG);
                                                finish();
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri,
                                                                          View view,
                                                                          Bitmap loadedImage) {
                                                if(!isStop) {
                                                    DialogUtils.disProgress(TAG);
                                                    WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                            webUrl, loadedImage, isTimeline);
                                                }
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                DialogUtils.disProgress(TAG);
                                                finish();
                                            }
                                        });
                            }
                        }else if(2 == type){
                            shareToQQ(title,content,webUrl,url,mid);
                        }else if(3 == type){
                            ArrayList<String> imgs = new ArrayList<String>();
                            imgs.add(url);
                            shareToQQZone(title,content,webUrl,imgs,mid);
                        }else if(4 == type){
                            shareToWb(title,url,webUrl,content,mid);
                        }

                    }
                }
            }
            // Activity link from the url extra. Title and content both use web_title when it is
            // given, else the default share label, and the image is a fixed logo.
            if (!StringUtils.isEmpty(cut_url)) {
                if(!StringUtils.isEmpty(web_title)){
                    title = web_title;
                    content = web_title;
                }else{
                    title = getString(R.string.lb_sy_share);
                    content = getString(R.string.lb_sy_share);
                }
                url = "http://www.share-site.example/back/images/logo_120.png";
                if (!StringUtils.isEmpty(cut_url)) {
                    webUrl = cut_url;
                } else {
                    webUrl = null;
                }
                if (webUrl != null) {
                    if(webUrl.contains("?")){
                        if(webUrl.lastIndexOf("?") == webUrl.length()){
                            webUrl = webUrl + "openId=" + openId;
                        }else{
                            webUrl = webUrl + "&openId=" + openId;
                        }
                    }else{
                        webUrl = webUrl + "?openId=" + openId;
                    }
                }
                if(1 == type){
                    if (!StringUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadImage(url,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                        DialogUtils.showProgress(TAG, mContext, "",
                                                false);
                                        hidBtn();
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view,
                                                                FailReason failReason) {
                                        DialogUtils.disProgress(TAG);
                                        finish();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view,
                                                                  Bitmap loadedImage) {
                                        if(!isStop) {
                                            DialogUtils.disProgress(TAG);
                                            WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                    webUrl, loadedImage, isTimeline);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        DialogUtils.disProgress(TAG);
                                        finish();
                                    }
                                });
                    }
                }else if(2 == type){
                    shareToQQ(title,content,webUrl,url,mid);
                }else if(3 == type){
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add(url);
                    shareToQQZone(title,content,webUrl,imgs,mid);
                }else if(4 == type){
                    shareToWb(title,url,webUrl,content,mid);
                }
            }if(!StringUtils.isEmpty(recommentTipUrl)){
                if(!StringUtils.isEmpty(web_title)){
                    title = web_title;
                    content = getString(R.string.lb_sy_share);
                }else{
                    title = getString(R.string.lb_sy_share);
                    content = getString(R.string.lb_sy_share);
                }
                url = "http://www.share-site.example/back/images/logo_120.png";
                webUrl = recommentTipUrl;
                if (webUrl != null) {
                    if(webUrl.contains("?")){
                        if(webUrl.lastIndexOf("?") == webUrl.length()){
                            webUrl = webUrl + "openId=" + openId;
                        }else{
                            webUrl = webUrl + "&openId=" + openId;
                        }
                    }else{
                        webUrl = webUrl + "?openId=" + openId;
                    }
                }
                if(1 == type){
                    if (!StringUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadImage(url,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                        DialogUtils.showProgress(TAG, mContext, "",
                                                false);
                                        hidBtn();
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view,
                                                                FailReason failReason) {
                                        DialogUtils.disProgress(TAG);
                                        finish();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view,
                                                                  Bitmap loadedImage) {
                                        if(!isStop) {
                                            DialogUtils.disProgress(TAG);
                                            WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                    webUrl, loadedImage, isTimeline);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        DialogUtils.disProgress(TAG);
                                        finish();
                                    }
                                });
                    }
                }else if(2 == type){
                    shareToQQ(title,content,webUrl,url,mid);
                }else if(3 == type){
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add(url);
                    shareToQQZone(title,content,webUrl,imgs,mid);
                }else if(4 == type){
                    shareToWb(title,url,webUrl,content,mid);
                }
            }if(!StringUtils.isEmpty(prodUrl)){
                if(gp.getNm() != null) {
                    title = gp.getNm();
                }
                if(this.goods.getSellerNm() != null && this.goods.getSellerNm().length() > 0){
                    // The seller name, when known, is added in full-width brackets: goods named
                    // Tea from seller Shop give Tea（Shop）.
                    content = this.goods.getNm()+"（"+this.goods.getSellerNm()+"）";
                }else{
                    content = this.goods.getNm();
                }
                url = prodImageUrl;
                webUrl = prodUrl;
                if (webUrl != null) {
                    if(webUrl.contains("?")){
                        if(webUrl.lastIndexOf("?") == webUrl.length()){
                            webUrl = webUrl + "openId=" + openId;
                        }else{
                            webUrl = webUrl + "&openId=" + openId;
                        }
                    }else{
                        webUrl = webUrl + "?openId=" + openId;
                    }
                }
                if(1 == type){
                    if (!StringUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadImage(url,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(
                                            String imageUri, View view) {
                                        DialogUtils.showProgress(TAG, mContext, "",
                                                false);
                                        hidBtn();
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri,
                                                                View view,
                                                                FailReason failReason) {
                                        DialogUtils.disProgress(TAG);
                                        finish();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri,
                                                                  View view,
                                                                  Bitmap loadedImage) {
                                        if(!isStop) {
                                            DialogUtils.disProgress(TAG);
                                            WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
                                                    webUrl, loadedImage, isTimeline);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        DialogUtils.disProgress(TAG);
                                        finish();
                                    }
                                });
                    }
                }else if(2 == type){
                    shareToQQ(title,content,webUrl,url,mid);
                }else if(3 == type){
                    ArrayList<String> imgs = new ArrayList<String>();
                    imgs.add(url);
                    shareToQQZone(title,content,webUrl,imgs,mid);
                }else if(4 == type){
                    shareToWb(title,url,webUrl,content,mid);
                }
            }
        }
    }


    /**
     * Acts only for a group that has a name and a gno; gpNm defaults to empty. The formatted
     * lb_copy_share text is placed on the clipboard and shown in the choice dialog. The panel
     * slides away while the activity stays open behind the dialog.
     */
    public void copyText() {
        if(gp != null && !StringUtils.isEmpty(gp.getNm())){
            String name = gp.getNm();
            if(!StringUtils.isEmpty(gp.getGno())){
                String gno = gp.getGno();
                if(StringUtils.isEmpty(gpNm)){
                    gpNm = "";
                }
                String content = mContext.getString(R.string.lb_copy_share,gpNm,name,gno);
                clipboard.setText(content);
                showDialog(content);
                hidBtn();
            }
        }
    }
    /**
     * Builds the choice dialog over the copied text, and does nothing for empty text. Every way
     * out ends in finish(): the close button, the WeChat option, QQ through shareQQ, and the
     * dismiss listener.
     */
    private void showDialog(final String text) {
        if(!StringUtils.isEmpty(text)) {
            aDialog = new AlertDialog.Builder(mContext).create();
            aDialog.show();
            // The layout is set on the dialog's window after show(), and the later findViewById
            // calls look inside that layout. The colour-0 drawable makes the window background
            // transparent.
            aDialog.getWindow().setContentView(R.layout.dialog_show_choose_style);
            aDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(0));

            TextView content = (TextView) aDialog
                    .findViewById(R.id.tv_content);
            content.setText(text);

            aDialog.getWindow().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aDialog != null && aDialog.isShowing()) {
                        aDialog.dismiss();
                        finish();
                    }
                }
            });
            aDialog.getWindow().findViewById(R.id.rl_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aDialog.dismiss();
                    // WeChat receives the text as a chat message, not on the timeline.
                    WxShareUtil.sendTextToWx(mApp, mContext, text, false);
                    finish();
                }
            });
            aDialog.getWindow().findViewById(R.id.rl_qq).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            aDialog.dismiss();
                            shareQQ(text);
                        }
                    }
            );
            aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    /**
     * Opens an SMS compose screen with no recipient and, when set, shareTips as the body, then
     * closes this screen.
     */
    public void shareSms(){
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        if (!StringUtils.isEmpty(shareTips)) {
            intent.putExtra("sms_body", shareTips);
        }
        mContext.startActivity(intent);
        finish();
    }

    /**
     * Sends plain text through an ACTION_SEND intent addressed to a QQ activity and wrapped in a
     * chooser. If starting it throws, the addressed intent is started directly. The screen closes
     * afterwards.
     */
    public void shareQQ(String content){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        try{
            sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent intent = Intent.createChooser(sendIntent, "选择分享途径");
            if(intent == null) {
                return;
            }
            mContext.startActivity(intent);
        }catch(Exception e){
            mContext.startActivity(sendIntent);
        }
        finish();
    }
    /**
     * 记录分享行为
     * @param mid 分享消息mid
     * @param tp 分享tp
     */
    private void logShareAction(String mid,String tp){
        // Nothing is logged for an empty mid. Otherwise LogShareService receives the mid and a
        // share type such as share, share_qq or share_weibo.
        if(!StringUtils.isEmpty(mid)){
            Intent logShareSerIntent = new Intent(mContext,LogShareService.class);
            logShareSerIntent.putExtra("mid",mid);
            logShareSerIntent.putExtra("tp",tp);
            startService(logShareSerIntent);
        }
    }
    /**
     * Stores mid and share_qq on the application object for BaseUiListener.onComplete to log, then
     * starts PushLimitService. It then calls the Tencent SDK with req_type 1, the link, the image
     * URL and the app name.
     */
    private void shareToQQ(String tilte,String content,String webUrl,String imgUrl,String mid){
        mApp.shareMid = mid;
        mApp.shareTp = "share_qq";
        startService(new Intent(mContext, PushLimitService.class));
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // A title over 30 characters is cut to its first 25 plus "...", so a 40-character title is
        // sent as 28 characters. A summary over 40 characters becomes its first 35 plus "...".
        // Shorter or null values pass unchanged.
        params.putString("title", (tilte != null && tilte.length() > 30)?tilte.substring(0,25)+"...":tilte);
        params.putString("summary",
                (content != null && content.length() > 40)?content.substring(0,35)+"...":content);
        params.putString("targetUrl", webUrl);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", getString(R.string.lb_back_to_sy));
        mApp.mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * Does the same bookkeeping as shareToQQ but with share_qq_zone, and passes the image list
     * under imageUrl.
     */
    private void shareToQQZone(String tilte,String content,String webUrl,final ArrayList<String> imgs,String mid){
        mApp.shareMid = mid;
        mApp.shareTp = "share_qq_zone";
        startService(new Intent(mContext, PushLimitService.class));
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // A title over 200 characters is cut to its first 190 plus "...", 193 characters in all.
        if(tilte != null && tilte.length() > 200){
            tilte = tilte.substring(0,190) + "...";
        }
        params.putString("title", tilte);
        if(tilte != null && tilte.length() > 600){
            tilte = tilte.substring(0,590) + "...";
        }
        params.putString("summary", content);
        params.putString("targetUrl",webUrl);
        params.putStringArrayList("imageUrl", imgs);
        mApp.mTencent.shareToQzone(this, params, new BaseUiListener());
    }

    /**
     * Adds the best-pick button to the business row. shareToBestBottom adds the same button to the
     * ordinary row.
     */
    private void shareToBestTop() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_share_essence);
        tv_ic_text.setText(R.string.lb_share_to_best);
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToBestEvent();
            }
        });
        ll_biz_btns.addView(btn);
    }

    private void shareToBestBottom() {
        btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
        iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
        tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
        iv_icon.setImageResource(R.drawable.icon_share_essence);
        tv_ic_text.setText(R.string.lb_share_to_best);
        btn.setTag(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToBestEvent();
            }
        });
        ll_nml_btns.addView(btn);
    }

    /**
     * Posts the message's gmid and gno with st=Y, at most once per screen. Any message reaching
     * the handler is treated as success: a toast is shown, an ACTION_UPDATE_SELECT local broadcast
     * carries the gmid, and the screen finishes.
     */
    private void shareToBestEvent() {
        if (!isDoingBest && msg != null) {
            isDoingBest = true;
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/225887");
            params.addBodyParameter("gmid", msg.getGmid());
            params.addBodyParameter("gno", msg.getGno());
            params.addBodyParameter("st", "Y");
            HttpUtil.getInstance().HttpPost(params,
                    new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            DialogUtils.showMessage(mContext,getString(R.string.lb_shared_to_best));
                            // 刷新小组 最佳推荐信息
                            if (msg != null) {
                                Intent updateSelIntent = new Intent(
                                        "com.dalvadex.popular.action.ACTION_UPDATE_SELECT");
                                updateSelIntent.putExtra("gmid", msg.getGmid());
                                LocalBroadcastManager.getInstance(mContext)
                                        .sendBroadcast(updateSelIntent);
                            }
                            finish();
                        }
                    }, null, this);
        }
    }

    /**
     * Posts the message mid at most once per screen. When the handler runs, it shows a success
     * toast and finishes.
     */
    private void shareToGlobalShareEvent() {
        if (!isDoingGlobal && msg != null) {
            isDoingGlobal = true;
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/367669");
            params.addBodyParameter("mid", msg.getMid());
            HttpUtil.getInstance().HttpPost(params,
                    new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            DialogUtils.showMessage(mContext,getString(R.string.lb_share_success));
                            finish();
                        }
                    }, null, this);
        }
    }


    /**
     * The callbacks required by HttpUtil.HttpCallBack do nothing here. The best-pick and
     * global-share requests report back through the Handler passed to HttpPost.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData data) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData data) {

    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable cancelable) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isStop = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hidBtnAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        if(requestCode == 10100){
            if(resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103){
                Tencent.handleResultData(data,shareListener);
            }
        }
    }

    /**
     * Receives the Tencent SDK outcome. Error and cancel just close the screen. Completion shows a
     * toast and logs using the mid and type stored by shareToQQ or shareToQQZone.
     */
    private class BaseUiListener implements IUiListener{

        @Override
        public void onError(UiError arg0) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onComplete(Object arg0) {
            DialogUtils.showMessage(mContext,"分享成功");
            logShareAction(ShareForPullAct.mApp.getShareMid(), ShareForPullAct.mApp.getShareTp());
            finish();
        }

    }


    /**
     * Created in onCreate. It is used both to send the message and to decode the result that comes
     * back through onNewIntent.
     */
    private WbShareHandler shareHandler;

    /**
     * Parameters are positional: shareToWx passes the title as hasText, the image URL as hasImage
     * and the content as userName. The mid and share_weibo are stored for onWbShareSuccess to log.
     */
    private void shareToWb(String hasText,String hasImage,String webUrl,String userName,String mid){
        mApp.shareMid = mid;
        mApp.shareTp = "share_weibo";
        sendMessage(hasText, hasImage, webUrl, userName);
    }

    private void sendMessage(final String hasText,final String hasImage,final String webUrl,final String userName) {
        // 图片在工作线程下载, 分享界面回到主线程唤起
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                sendMultiMessage(hasText, hasImage, webUrl, userName);
            }
        });
    }

    /**
     * Remains SHARE_CLIENT, so shareMessage is asked to use the Weibo client.
     */
    private int mShareType = SHARE_CLIENT;

    /**
     * Runs on the executor thread. The text and image parts are added only when their arguments
     * are non-null, while the web-page part is always added. The finished message is handed to the
     * handler on the UI thread.
     */
    private void sendMultiMessage(String hasText,String hasImage,String webUrl,String userName) {

        // 1. 初始化微博的分享消息
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText != null) {
            weiboMessage.textObject = getTextObj(hasText);
        }
        if (hasImage != null) {
            weiboMessage.imageObject = getImageObj(hasImage);
        }
        // 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
        weiboMessage.mediaObject = getWebpageObj(webUrl,userName,hasText,hasImage);

        // 2. 唤起微博分享界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareHandler.shareMessage(weiboMessage, mShareType == SHARE_CLIENT);
            }
        });
    }


    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String hasText ) {
        // The text part holds the share title; its heading and action link are fixed.
        TextObject textObject = new TextObject();
        textObject.text = hasText;
        textObject.title = "今日流行";
        textObject.actionUrl = "http://www.share-site.example";
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(String hasImage) {
        ImageObject imageObject = new ImageObject();
        // 加载image
        ImageLoader mLoader = ImageLoader.getInstance();
        // loadImageSync blocks the calling thread until the image is loaded or fails, so sendMessage
        // runs this on a worker thread.
        Bitmap bitmap = mLoader.loadImageSync(hasImage);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String webUrl,String userName,String con,String hasImage) {
        // A fresh GUID identifies each web-page object. The roles are crossed: the object's title
        // is the content string and its description is the share title. The thumbnail is loaded
        // synchronously from StringUtils' thumbnail form of the image URL, so this method must
        // also stay off the UI thread.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = userName;
        mediaObject.description = con;
        ImageLoader mLoader = ImageLoader.getInstance();
        Bitmap bitmap = mLoader.loadImageSync(StringUtils.getThumbBmpUrl(hasImage));
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = webUrl;
        mediaObject.defaultText = getString(R.string.app_name);
        return mediaObject;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        logShareAction(mApp.getShareMid(), mApp.getShareTp());
        Toast.makeText(mApp.getApplicationContext(),
                "分享成功", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(mApp.getApplicationContext(),
                "取消分享", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(mApp.getApplicationContext(),
                "分享失败",
                Toast.LENGTH_LONG).show();

        finish();
    }

}
