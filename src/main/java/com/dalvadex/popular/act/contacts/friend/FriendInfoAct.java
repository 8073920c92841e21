/*
 * Shows one user's profile page, built from a contact, a friend record, an oid or a pending friend
 * request passed in the launching Intent. onCreate resolves these into a non-null myFriend and an
 * oid, then starts the live-room summary request and the profile request; the profile reply is
 * stored, redrawn from the database and followed by a request for the user's products, whose first
 * item fills the goods card. The bottom area changes with the case: private chat for a friend or
 * for oneself, an add-friend request (free or paid) for a stranger, and accept or reject buttons
 * for an incoming request. The shared flag isLoading keeps a second profile load, chat creation or
 * room join from starting while one is pending. Local broadcasts redraw the page after a note
 * change, animate product audio, and tell other screens about deletes, accepted or rejected
 * requests and group updates.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.chat.shareforward.MyChatAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.discovery.CutPriceWebActivity;
import com.dalvadex.popular.act.discovery.GoodsDiscountAct;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.my.Charge.ChargeAct;
import com.dalvadex.popular.act.picwall.PicWallAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.report.ReportWebAct;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.PhoneContactsDAO;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.contacts.MyFriendLive;
import com.dalvadex.popular.model.contacts.MyFriendTabs;
import com.dalvadex.popular.model.goods.GoodsShare;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsPage;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.liveroom.LRoomTag;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.phonecontacts.PhoneContact;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.service.AudioMsgPlayerService;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.frinendinfo.FriendinfoUtils;
import com.dalvadex.popular.utils.frinendinfo.PayOrderResp;
import com.dalvadex.popular.utils.likeUtils.LikeUtils;
import com.dalvadex.popular.utils.orderutils.OrderUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.RectImageView;
import com.dalvadex.popular.view.circle.CircleImage;
import com.dalvadex.popular.view.tagview.TagAdapter;
import com.dalvadex.popular.view.tagview.TagFlowLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Also acts as the HttpUtil callback for every request it posts: onFail clears the loading state
 * and shows a server error, and getHttp keeps the Cancelable that the progress-dialog dismiss
 * listeners use.
 */
public class FriendInfoAct extends BaseAct implements HttpUtil.HttpCallBack, View.OnClickListener {
    public static final String TAG = "FriendInfoAct";


    /**
     * Request code used with startActivityForResult when a paid action fails with error "-7" and
     * the charge screen is opened.
     */
    private static final int EDIT_CHARGE = 1028;
    private ImageView iv_left, iv_right;
    private ImageView iv_head;
    private TextView tv_user_name, tv_fav_cnt;
    private TextView tv_chat_to_friend;
    private TextView tv_invite_add_friend;
    private LinearLayout ll_setting_nick;
    private TextView tv_nick;
    private android.widget.LinearLayout ll_req_remark;
    private EditText et_remark;
    private ImageView iv_del;
    /**
     * Copied from the profile reply; only the value "Y" shows the phone-number row and sends the
     * add-friend button through the confirm dialog with the paid and free choices.
     */
    private String isAdmin;

    private TextView tv_text_length;
    private TextView tv_fans_count, tv_reward_count, tv_red_count, tv_loc;
    private ImageView iv_self_introduction;
    private MyGridView gv_friend_img;
    private TextView tv_self_introduction_content;
    private MyGridView gv_intr_pics;
    private TagFlowLayout tag_view;
    private RadioGroup group;
    private android.widget.RadioButton rbSelfIntroduce;
    private android.widget.RadioButton rbArea;
    private android.widget.RadioButton rbRecommendLine;
    private android.widget.RadioButton rbMoney;

    private TextView tv_self_message;
    private LinearLayout llLive;
    private TextView tvLiveName;
    private TextView tvFansCnt, tvFansRewardCnt, tvFansRedCnt, tv_read_count;
    private TextView tvAllLive;
    private RectImageView ivBg;
    private View vLine;

    private LinearLayout ll_bottom;

    /**
     * Intent extra; the value "Y" replaces the bottom bar with the accept and reject buttons and
     * shows the incoming note instead of the note input.
     */
    private String request;
    private LinearLayout ll_add_f_request;
    private TextView tv_add_pass;
    private TextView tv_add_reject;
    private TextView tv_mark_title;
    private LinearLayout ll_req_r_remark;
    private TextView tv_mark;
    /**
     * The pending request for this screen; its rid is sent as reqid on accept or reject, and its
     * ds, or else its name, fills the incoming note.
     */
    private PhoneContact tempContact;

    LoginUser logUser;
    /**
     * Backing list of the FriendInfoAdapter; showData clears it and copies the profile images into
     * it.
     */
    private List<String> imgUrl = new ArrayList<String>();
    private List<String> list;
    private MyFriend myFriend;
    /**
     * These five fields and open are set by LoadMoreHandler from a tabs reply; initTabs adds the
     * counts to the radio-button labels, and onClick passes areas, open and rewardUrl to the
     * screens the buttons open.
     */
    public String liveCnt;
    public String custripCnt;
    public String groupRwdCnt;
    public String rewardUrl;
    public List<String> areas;
    FriendInfoAdapter adapter;
    FriendLiveRoomImgGridAdapter fAdapter;
    Contact cnt;
    RequestParams params;
    RespData respData;

    private String http_url;
    private String oid;
    /**
     * Set when the profile load, a chat-group creation or a room join starts; loadData and the
     * other guarded paths refuse a second request while it is true. Handlers, onFail and the
     * dismiss listeners clear it.
     */
    private boolean isLoading = false;
    /**
     * Read once in onCreate from the stored login; the value "anony" makes the add-friend, share,
     * buy, phone-reveal and more buttons open the login screen instead.
     */
    private String token_type = null;
    MyProgressDialog progressDialog;
    /**
     * The handle last passed to getHttp; dismissing a progress dialog cancels it and drops the
     * reference.
     */
    Callback.Cancelable canceable;
    private android.widget.FrameLayout flTop;
    MyReceive myReceiver;
    public static final int MAX_IMG = 9;
    PicWall pw;
    private PicWallResp pwr;
    /**
     * Picture-wall list and URL-to-position map built from the shown product's images, so tapping
     * a thumbnail opens the wall at that picture.
     */
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

    private AlertDialog myDialog;
    private TextView tv_cancle, tv_sure;
    private TextView tv_recommend_to_friend, tv_del, tv_report, tv_return;
    private TextView tv_user_number;
    private MyFriendLive live;
    private TextView tv_user_number_open;
    private ImageLoader mLoader;
    /**
     * Intent extras "name" and "gpType"; with both present they choose the prefilled add-friend
     * note in showData.
     */
    private String AddFromGpName;
    private String AddFromGpTp;
    private ImageView iv_read_state;
    /**
     * Value from the tabs reply passed unchanged as "open" to the often-go-area and trip-line
     * screens.
     */
    public String open;
    public LinearLayout ll_enter_live_room;
    private TextView tv_enter_live_room;
    /**
     * Product reply for a service live room; toProListAct reads its prods and prodCata to choose
     * between the product list and entering the room.
     */
    public GroupForbidden forbidden;

    //商品
    private LinearLayout ll_goods_price, ll_no_price, ll_goods;
    private TextView tv_more;
    private CircleImage iv_goods_head;
    private ImageView iv_liveRoom;
    private TextView tv_name, tv_comment_all, tv_comment_up_down_id;
    private MyGridView gv_goods_photo;
    private ImageView iv_photo_1;
    private RelativeLayout ll_left_audio_dis_id;
    private ImageView iv_left_audio_speeker_id;
    private TextView tv_left_audio_time_id;
    private TripImageGridAdapter tigAdapter;
    private LinearLayout ll_introduce_id;
    private TextView tv_goods_shipping_id, tv_buy_type;
    private TagFlowLayout tag_goods_view;
    private LinearLayout ll_cut_price;
    private TextView tv_cut;
    private TextView tv_goods_price, tv_goods_price_sub, tv_post_fee, tv_goods_sale_store;
    private View v_line_s;
    //商品
    private SyGoods goods;
    private AudioReceiver audioReceiver;

    private LinearLayout ll_loc;
    public ImageView iv_fv;

    DisplayImageOptions head_options;
    /**
     * Text shown in the confirm dialog before the paid phone-number reveal.
     */
    private String viewAllTips;
    private LinearLayout ll_share_id;
    /**
     * Kept whole so the "more" button can pass every product, not only the one on the card, to the
     * product list screen.
     */
    private SyGoodsPage goodsPage;
    /**
     * Tips from the profile reply; when non-empty and the viewer is admin, adding a friend goes
     * through a confirm dialog.
     */
    private String addFTips;

    /**
     * The reply handlers are static nested classes holding the activity weakly, so a late reply
     * finds a null reference after the activity is collected and does nothing instead of keeping
     * it alive.
     */
    LoadMoreHandler loadNewHandler = new LoadMoreHandler(this);
    LoadLiveHandler loadLiveHandler = new LoadLiveHandler(this);
    LoadHandler getFriendHandler = new LoadHandler(this);
    CreatGroupHandler creatGroupHandler = new CreatGroupHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_friend_info);
        //获取网络URL地址
        http_url = getString(R.string.http_ssl_service_url);
        // The Intent may carry any mix of a Contact, a MyFriend, an oid, a request flag and a
        // PhoneContact; initData turns whatever came into a single oid and myFriend.
        cnt = (Contact) getIntent().getSerializableExtra("cnt");
        myFriend = (MyFriend) getIntent().getSerializableExtra("myFriend");
        oid = getIntent().getStringExtra("oid");
        request = getIntent().getStringExtra("request");
        tempContact = (PhoneContact) getIntent().getSerializableExtra("PhoneContact");
        AddFromGpName = getIntent().getStringExtra("name");
        AddFromGpTp = getIntent().getStringExtra("gpType");
        mLoader = ImageLoader.getInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
        logUser = UserProfileDao.getLoginUserInfo(mApp.db);
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        // token_type stays null when no login is stored or its type is empty; the checks for
        // "anony" then fail, while getCutUrl treats null like "anony".
        if (loginResponse != null) {
            if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
                token_type = loginResponse.getToken_type();
            }
        }
        mApp.register(this);
        initView();
        // initData must run before loadData and loadLiveData, which read oid and, when oid is
        // empty, the tel and no of myFriend; initData guarantees myFriend is non-null.
        initData();
        // If no oid could be found yet, an empty oid is posted here; saveFriendInfoToDb loads the
        // live room again once the profile reply supplies the oid.
        loadLiveData(oid);
        initBoard();
        //加载数据
        loadData();

    }

    /**
     * Binds views and fixed listeners only; the parts that depend on the profile (friend state,
     * phone row, notes, images) are set later by showData.
     */
    void initView() {
        //注册广播
        myReceiver = new MyReceive();
        //创建IntentFILTER
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.popular.action.ACTION_REMARK_NOTE");
        filter.setPriority(Integer.MAX_VALUE);
        // LocalBroadcastManager only delivers broadcasts sent inside this app; onDestroy
        // unregisters this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);


        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_fav_cnt = (TextView) findViewById(R.id.tv_fav_cnt);

        ll_setting_nick = (android.widget.LinearLayout) findViewById(R.id.ll_setting_nick);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_chat_to_friend = (TextView) findViewById(R.id.tv_chat_to_friend);//私聊
        tv_invite_add_friend = (TextView) findViewById(R.id.tv_invite_add_friend);

        // Chat, add-friend and note rows start hidden; showData shows the one that fits the friend
        // state, so a failed profile load leaves none of them shown.
        tv_chat_to_friend.setVisibility(View.GONE);
        tv_invite_add_friend.setVisibility(View.GONE);
        ll_setting_nick.setVisibility(View.GONE);

        ll_req_remark = (android.widget.LinearLayout) findViewById(R.id.ll_req_remark);
        et_remark = (EditText) findViewById(R.id.et_remark);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_text_length = (TextView) findViewById(R.id.tv_text_length);

        tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);
        tv_reward_count = (TextView) findViewById(R.id.tv_reward_count);
        tv_red_count = (TextView) findViewById(R.id.tv_red_count);
        tv_loc = (TextView) findViewById(R.id.tv_loc);
        ll_loc = (LinearLayout) findViewById(R.id.ll_loc);
        iv_fv = (ImageView) findViewById(R.id.iv_fv);
        tv_self_introduction_content = (TextView) findViewById(R.id.tv_self_introduction_content);
        tv_self_message = (TextView) findViewById(R.id.tv_self_message);
        iv_self_introduction = (ImageView) findViewById(R.id.iv_self_introduction);
        gv_friend_img = (MyGridView) findViewById(R.id.gv_friend_img);
        group = (RadioGroup) findViewById(R.id.rg_type);
        rbSelfIntroduce = (android.widget.RadioButton) findViewById(R.id.rb_self_introduce);
        rbArea = (android.widget.RadioButton) findViewById(R.id.rb_area_often_go);
        rbRecommendLine = (android.widget.RadioButton) findViewById(R.id.rb_recommend_line);
        rbMoney = (android.widget.RadioButton) findViewById(R.id.rb_money);

        ivBg = (RectImageView) findViewById(R.id.iv_bg);
        llLive = (LinearLayout) findViewById(R.id.ll_live);
        tvLiveName = (TextView) findViewById(R.id.tv_live_name);
        tvFansCnt = (TextView) findViewById(R.id.tv_fans_cnt);
        tvFansRewardCnt = (TextView) findViewById(R.id.tv_reward);
        tvFansRedCnt = (TextView) findViewById(R.id.tv_red);
        tv_read_count = (TextView) findViewById(R.id.tv_read_count);
        tvAllLive = (TextView) findViewById(R.id.tv_live_all);
        vLine = findViewById(R.id.v_line);
        flTop = (FrameLayout) findViewById(R.id.fl_top);
        tv_user_number = (TextView) findViewById(R.id.tv_user_number);
        tv_user_number_open = (TextView) findViewById(R.id.tv_user_number_open);
        iv_read_state = (ImageView) findViewById(R.id.iv_read_state);
        ll_enter_live_room = (LinearLayout) findViewById(R.id.ll_enter_live_room);
        tv_enter_live_room = (TextView) findViewById(R.id.tv_enter_live_room_f);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        rbMoney.setOnClickListener(this);
        rbRecommendLine.setOnClickListener(this);
        rbArea.setOnClickListener(this);
        tvAllLive.setOnClickListener(this);
        ll_enter_live_room.setOnClickListener(this);
        tv_user_number_open.setOnClickListener(this);

        //直播间
        gv_intr_pics = (MyGridView) findViewById(R.id.gv_intr_pics);
        tag_view = (TagFlowLayout) findViewById(R.id.tag_view);

        //底部
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_add_f_request = (LinearLayout) findViewById(R.id.ll_add_f_request);
        tv_add_pass = (TextView) findViewById(R.id.tv_add_pass);
        tv_add_reject = (TextView) findViewById(R.id.tv_add_reject);
        //备注显示
        tv_mark_title = (TextView) findViewById(R.id.tv_mark_title);
        ll_req_r_remark = (LinearLayout) findViewById(R.id.ll_req_r_remark);
        tv_mark = (TextView) findViewById(R.id.tv_mark);

        // Incoming-request mode: the normal bottom bar is swapped for accept and reject.
        if (!StringUtils.isEmpty(request) && request.equals("Y")) {
            ll_bottom.setVisibility(View.GONE);
            ll_add_f_request.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            ll_add_f_request.setVisibility(View.GONE);
        }

        // Accept and reject both pass tempContact; didAccept and didReject stop with a message
        // when it or its rid is null.
        tv_add_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                didAccept(tempContact);
            }
        });

        tv_add_reject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                didReject(tempContact);
            }
        });
        // The grid gets an empty adapter here so it is attached before the profile reply; showData
        // later gives it a fresh adapter with the images.
        imgUrl = new ArrayList<String>();
        adapter = new FriendInfoAdapter(FriendInfoAct.this, imgUrl, ImageUtil.getImageOptionsInstance());
        gv_friend_img.setAdapter(adapter);
        // The self-introduction tab is the one checked by default; the other three radio buttons
        // open other screens from onClick.
        rbSelfIntroduce.setChecked(true);
        //商品
        initGoodsView();
    }

    //商品
    void initGoodsView() {

        ll_goods_price = (LinearLayout) findViewById(R.id.ll_goods_price);
        ll_no_price = (LinearLayout) findViewById(R.id.ll_no_price_id);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        tv_more = (TextView) findViewById(R.id.tv_more);
        iv_goods_head = (CircleImage) findViewById(R.id.iv_goods_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        iv_liveRoom = (ImageView) findViewById(R.id.iv_liveRoom);
        tv_comment_all = (TextView) findViewById(R.id.tv_comment_all);
        tv_comment_up_down_id = (TextView) findViewById(R.id.tv_comment_up_down_id);
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        gv_goods_photo = (MyGridView) findViewById(R.id.gv_goods_photo);
        ll_left_audio_dis_id = (RelativeLayout) findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id = (ImageView) findViewById(R.id.iv_left_audio_speeker_id);
        tv_buy_type = (TextView) findViewById(R.id.tv_buy_type);
        ll_cut_price = (LinearLayout) findViewById(R.id.ll_cut_price);
        tv_cut = (TextView) findViewById(R.id.tv_cut);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_price_sub = (TextView) findViewById(R.id.tv_goods_price_sub);
        tv_post_fee = (TextView) findViewById(R.id.tv_post_fee);
        tv_goods_sale_store = (TextView) findViewById(R.id.tv_goods_sale_store);
        v_line_s = findViewById(R.id.v_line_s);
        tv_left_audio_time_id = (TextView) findViewById(R.id.tv_left_audio_time_id);
        ll_introduce_id = (LinearLayout) findViewById(R.id.ll_introduce_id);
        ll_share_id = (LinearLayout) findViewById(R.id.ll_share_id);

        tv_goods_shipping_id = (TextView) findViewById(R.id.tv_goods_shipping_id);
        tag_goods_view = (TagFlowLayout) findViewById(R.id.tag_goods_view);


    }

    /**
     * Fills the live-room block from the live summary; an empty name hides the whole block and
     * shows the divider line instead. Counts at or above 50 turn orange, lower ones grey.
     */
    private void initLive(String name, String fansCnt, String fansReward, String fansRed, List<String> fList, List<LRoomTag> tags,
                          String area, int fansRewardCnt, String readCnt, String readCntColor) {
        if (!StringUtils.isEmpty(name)) {
            llLive.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.GONE);
            // An empty or missing tag list clears the adapter as well as hiding the view, so tags
            // from an earlier call do not linger.
            if (tags != null && tags.size() > 0) {
                TagAdapter gridAdapter = new TagAdapter(tags, mContext);
                tag_view.setAdapter(gridAdapter);
                tag_view.setVisibility(View.VISIBLE);

            } else {
                tag_view.setAdapter(null);
                tag_view.setVisibility(View.GONE);
            }
            // The picture-wall list and index map of the new adapter are filled from the same
            // URLs, so tapping a room picture can open the wall at its position.
            if (fList != null && fList.size() > 0) {
                fAdapter = new FriendLiveRoomImgGridAdapter(this, fList, ImageUtil.getImageOptionsInstance());
                PicWallUtils.setPicWallFromPersonImg(fList, fAdapter.pics, fAdapter.picIdexMap);
                gv_intr_pics.setAdapter(fAdapter);
            }
            if (!StringUtils.isEmpty(name)) {
                tvLiveName.setText(name);
            }
            if (!StringUtils.isEmpty(area)) {

                tv_loc.setText(area);
                if (area.length() > 0) {
                    ll_loc.setVisibility(View.VISIBLE);
                } else {
                    ll_loc.setVisibility(View.GONE);
                }
            } else {
                ll_loc.setVisibility(View.GONE);
            }
            // The fans label is cleared; the count itself goes into tv_fans_count through the
            // lb_fans_cnt format, with 0 when the count is empty.
            tvFansCnt.setText("");
            if (!StringUtils.isEmpty(fansCnt)) {
                tv_fans_count.setText(getString(R.string.lb_fans_cnt, fansCnt));
            } else {
                tv_fans_count.setText(getString(R.string.lb_fans_cnt, 0));
            }

            // The read count's colour comes from the reply as hex digits without "#"; "ff8000"
            // picks the looked icon and any other colour the not-looked icon. Without a colour,
            // the text colour and icon are left unchanged.
            if (!StringUtils.isEmpty(readCnt)) {
                tv_read_count.setText(readCnt);
                if (!StringUtils.isEmpty(readCntColor)) {
                    tv_read_count.setTextColor(Color.parseColor("#" + readCntColor));
                    if ("ff8000".equals(readCntColor)) {
                        iv_read_state.setImageResource(R.drawable.icon_liveroom_looked);
                    } else {
                        iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
                    }
                }
            } else {
                iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
                tv_read_count.setText("0");
            }

            tvFansRewardCnt.setText(R.string.lb_fans_reward_cnt);

            // Example: 50 shows "50人" in orange with the ic_room_reward_m icon; 12 shows "12人" in
            // grey with ic_room_reward. Zero or a negative count shows "0" and leaves colours and
            // icon as they were.
            if (fansRewardCnt > 0) {
            	tv_reward_count.setText(String.valueOf(fansRewardCnt)+"人");
            	 if (Double.valueOf(fansRewardCnt) >= 50) {
            		 tv_reward_count.setTextColor(getResources().getColor(R.color.color_ff7500));
                     tvFansRewardCnt.setTextColor(getResources().getColor(R.color.color_ff7500));
                     iv_fv.setImageResource(R.drawable.ic_room_reward_m);
                 } else {
                     tv_reward_count.setTextColor(getResources().getColor(R.color.color_a1a1a1));
                     tvFansRewardCnt.setTextColor(getResources().getColor(R.color.color_a1a1a1));
                     iv_fv.setImageResource(R.drawable.ic_room_reward);
                 }
            } else {
                tv_reward_count.setText("0");
            }
            tvFansRedCnt.setText(getString(R.string.lb_fans_red_cnt));
            if (!StringUtils.isEmpty(fansRed)) {
                // Only the whole part of the red-packet amount is shown: "128.50" becomes "128",
                // which is 50 or more and so turns orange; "30" has no dot and stays "30" in grey.
                String fansNumber = fansRed.indexOf(".") >= 0 ? fansRed.substring(0, fansRed.indexOf(".")) : fansRed;
                tv_red_count.setText(getString(R.string.lb_rmb, fansNumber));
                if (Double.valueOf(fansNumber) >= 50) {
                    tv_red_count.setTextColor(getResources().getColor(R.color.color_ff7500));
                    tvFansRedCnt.setTextColor(getResources().getColor(R.color.color_ff7500));
                } else {
                    tv_red_count.setTextColor(getResources().getColor(R.color.color_a1a1a1));
                    tvFansRedCnt.setTextColor(getResources().getColor(R.color.color_a1a1a1));
                }
            } else {
                tv_red_count.setText("0");
            }

        } else {//无数据
            llLive.setVisibility(View.GONE);
            vLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the oid in this order: the Intent's oid, then the contact's, then the passed
     * friend's. A friend stored under that oid replaces the passed record. With neither, a new
     * MyFriend is built from the contact, so myFriend is never null afterwards, though every field
     * may be empty.
     */
    void initData() {
        if (StringUtils.isEmpty(oid)) {
            if (cnt != null && !StringUtils.isEmpty(cnt.getOid())) {
                oid = cnt.getOid();
            } else if (myFriend != null && !StringUtils.isEmpty(myFriend.getOid())) {
                oid = myFriend.getOid();
            }

        }
        if (!StringUtils.isEmpty(oid)) {
            MyFriend mf = ContactDao.getFriend(mApp.db, oid);
            if (mf != null) {
                myFriend = mf;
            }

        }

        if (myFriend == null) {
            myFriend = new MyFriend();
            if (cnt != null) {
                myFriend.setImg(cnt.getImg());
                myFriend.setNm(cnt.getNm());
                myFriend.setTel(cnt.getTel());
                myFriend.setNo(cnt.getNo());
                myFriend.setOid(cnt.getOid());
            }
            // When only an oid came in, this stamps it on the otherwise empty record, so later
            // reads of myFriend.getOid() agree with oid.
            if (!StringUtils.isEmpty(oid)) {
                myFriend.setOid(oid);
            }
        }


    }


    /**
     * Registers the receiver that starts and stops the speaker animation on the product card; it
     * is unregistered in onDestroy.
     */
    void initBoard() {
        audioReceiver = new AudioReceiver();
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START");
        audioFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH");
        audioFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver, audioFilter);

    }

    //给标签赋值
    private void initTabs() {

        if (!StringUtils.isEmpty(liveCnt)) {
            rbArea.setText(getString(R.string.lb_area_always_go) + "(" + liveCnt + ")");
        } else {
            rbArea.setText(getString(R.string.lb_area_always_go));
        }
        if (!StringUtils.isEmpty(custripCnt)) {
            rbRecommendLine.setText(getString(R.string.lb_rec_trip_line) + "(" + custripCnt + ")");
        } else {
            rbRecommendLine.setText(getString(R.string.lb_rec_trip_line));
        }
        if (!StringUtils.isEmpty(groupRwdCnt)) {
            rbMoney.setText(getString(R.string.lb_rewarded) + "(" + groupRwdCnt + ")");
        } else {
            rbMoney.setText(getString(R.string.lb_rewarded));
        }
        rbSelfIntroduce.setText(getString(R.string.lb_self_introduce));
    }


    @Override
    public void onFail(RequestParams params, Handler handler, RespData loginData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData loginData) {

        HttpUtil.getInstance().HttpPost(params, handler, null, this);
    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    /**
     * 加载数据
     */
    void loadData() {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/friend/806971");
                if (!StringUtils.isEmpty(oid)) {
                    params.addBodyParameter("oid", oid);
                } else {
                    if (!StringUtils.isEmpty(myFriend.getTel())) {
                        params.addBodyParameter("tel", myFriend.getTel());


                    } else {
                        if (!StringUtils.isEmpty(myFriend.getNo())) {
                            params.addBodyParameter("no", myFriend.getNo());

                        }
                    }
                }
                // The progress dialog is keyed by TAG; LoadHandler closes it by the same key when
                // any reply arrives.
                DialogUtils.showProgressWithContent(TAG, mContext, "正在加载中....", false);
                HttpUtil.getInstance().HttpPost(params, getFriendHandler, null, this);


            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }


        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }


    }

    /**
     * 加载直播间数据
     */
    private void loadLiveData(String oid) {
        if (mApp.isNetworkConnected()) {
            // Each call creates a new RequestParams, so reassigning the shared params field does
            // not change a request that was already posted.
            params = new RequestParams(http_url + "/god/groupLiveRoom/602998");
            if (!StringUtils.isEmpty(oid)) {
            }
            params.addBodyParameter("oid", oid);
            HttpUtil.getInstance().HttpPost(params, loadLiveHandler, null, this);

        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }


    }

    /**
     * Dismissing the progress dialog by any means cancels the stored request and clears isLoading,
     * so a user who backs out can start again.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }

    }

    /**
     * Handles the live-room summary: what 0 carries the reply text and what 1 a failure passed to
     * handleSyMessage. The progress dialog of TAG is closed whatever arrives.
     */
    private static class LoadLiveHandler extends Handler {
        WeakReference<FriendInfoAct> mActReference;

        LoadLiveHandler(FriendInfoAct act) {
            mActReference = new WeakReference<FriendInfoAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendInfoAct act = mActReference.get();
            if (act != null) {
                Log.i("DATA", "信息loadLiveHandler==" + msg.obj);
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            act.live = MyFriendLive.fromJson(msg.obj.toString());
                            if (act.live != null) {
                                // Error "0" fills the live block; any other error, or an
                                // unparsable reply, shows the same server-error message.
                                if ("0".equals(act.live.getError())) {
                                    String nm = act.live.getNm();
                                    String fansCnt = act.live.getFansCnt();
                                    String fansReward = act.live.getReward();
                                    String fansRedCnt = act.live.getRed();
                                    String readCnt = act.live.getReadCnt();
                                    String readCntColor = act.live.getReadCntColor();
                                    List<String> flist = act.live.getIgs();
                                    List<LRoomTag> tags = act.live.getTags();
                                    String area = act.live.getArea();
                                    int fansRewardCnt = act.live.getRewardCnt();
                                    String isService = act.live.getIsService();
                                    act.initLive(nm, fansCnt, fansReward, fansRedCnt, flist, tags, area, fansRewardCnt, readCnt, readCntColor);
                                    // The room number is kept as the view's tag; onClick reads it
                                    // back when the enter-room row is tapped.
                                    act.ll_enter_live_room.setTag(act.live.getGno());
                                    // A service room gets its own label, and onClick sends it
                                    // through the product query instead of straight into the room.
                                    if ("Y".equals(isService)) {
                                        act.tv_enter_live_room.setText(act.getString(R.string.lb_enter_live_room_service));
                                    } else {
                                        act.tv_enter_live_room.setText(act.getString(R.string.lb_enter_live_room));
                                    }


                                } else if ("-1".equals(act.live.getError())) {

                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));

                                } else {

                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));


                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }

                DialogUtils.disProgress(TAG);

            }

        }

    }

    /**
     * Handles the profile reply: on error "0" it keeps images, tips and admin flag, stores the
     * record and redraws. Whatever the outcome, it then clears isLoading, closes the dialog and
     * asks for the goods.
     */
    private static class LoadHandler extends Handler {
        WeakReference<FriendInfoAct> mActReference;

        LoadHandler(FriendInfoAct act) {
            mActReference = new WeakReference<FriendInfoAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendInfoAct act = mActReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    Log.i("DATA", "getFriendHandler=>" + msg.obj.toString());
                    switch (msg.what) {
                        case 0:
                            MyFriend mf = MyFriend.fromJson(msg.obj.toString());
                            if (mf != null) {
                                if ("0".equals(mf.getError())) {
                                    act.list = mf.getImgs();
                                    // myFriend is replaced here, but saveFriendInfoToDb reloads it
                                    // from the database straight away, so the screen shows the
                                    // stored copy.
                                    act.myFriend = mf;
                                    act.viewAllTips = mf.getViewAllTips();
                                    act.isAdmin = mf.getIsAdmin();
                                    act.addFTips = mf.getTips();
                                    act.saveFriendInfoToDb(mf);
                                } else if ("-1".equals(mf.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }

                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
                // Runs after failures too; loadGoodsData skips the request itself when oid is
                // still empty.
                act.loadGoodsData();
            }

        }

    }

    /**
     * Saves the reply, then reloads by oid so the screen shows the stored copy, including the
     * locally kept note. A look-up by tel or no takes the oid of the reply and loads its live room.
     */
    private void saveFriendInfoToDb(MyFriend mf) {
        // Must run before the reload below, which reads the friend back by oid.
        if (mf != null) {
            ContactDao.saveMyFriend(mApp.db, mf);
        }
        if (StringUtils.isEmpty(oid)) {
            oid = mf.getOid();
            loadLiveData(oid);
        }
        // For a look-up by tel or no, oid was set just above from the reply, so this read uses the
        // new oid.
        myFriend = ContactDao.getFriend(mApp.db, oid);
        ContactDao.setUserHeadImgAndName(mApp.db, oid, mf.getImg(), mf.getNm());
        showData();

    }

    /**
     * Redraws the profile from myFriend: head picture, name, admin-only phone row, note,
     * introduction and images, then the friend-state buttons, and last the self-or-other
     * background. It can run several times: after each profile save, after a paid reveal and on
     * every note-change broadcast.
     */
    void showData() {
        if (myFriend != null) {
            if (!StringUtils.isEmpty(myFriend.getImg())) {
                mLoader.displayImage(myFriend.getImg(), iv_head, head_options);
            } else {
                iv_head.setImageResource(R.drawable.head_no);
            }
            pw = new PicWall();
            pwr = new PicWallResp();
            pwr.setPics(new ArrayList<PicWall>());
            // One PicWall and one response are reused; each tap clears the list and puts the
            // current head URL in as picture "1/1".
            iv_head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pw.setUrl(myFriend.getImg());
                    pw.setTitle("1/1");
                    pwr.getPics().clear();
                    pwr.getPics().add(pw);
                    Intent intent = new Intent(mContext, PicWallAct.class);
                    intent.putExtra("pics", pwr);
                    mContext.startActivity(intent);
                }
            });
            // The user's own name wins; when it is empty the viewer's note is shown, and when both
            // are empty the name is blanked.
            if (!StringUtils.isEmpty(myFriend.getNm())) {
                tv_user_name.setText(myFriend.getNm());
            } else {
                if (!StringUtils.isEmpty(myFriend.getNote())) {
                    tv_user_name.setText(myFriend.getNote());
                } else {
                    tv_user_name.setText("");
                }


            }
            if (!StringUtils.isEmpty(myFriend.getFavCnt())) {
                tv_fav_cnt.setText(myFriend.getFavCnt());
            } else {
                tv_fav_cnt.setText("");
            }
            // The number text is set in both sub-cases, so after a paid reveal only visibility
            // needs to change: isViewAll "Y" shows the number, anything else shows the reveal
            // button and hides the number.
            if (!StringUtils.isEmpty(isAdmin) && isAdmin.equals("Y")) {
                if (!StringUtils.isEmpty(myFriend.getTel())) {
                    if (!StringUtils.isEmpty(myFriend.getIsViewAll()) && "Y".equals(myFriend.getIsViewAll())) {
                        tv_user_number_open.setVisibility(View.GONE);
                        tv_user_number.setText(myFriend.getTel());
                        tv_user_number.setVisibility(View.VISIBLE);
                    } else {
                        tv_user_number_open.setVisibility(View.VISIBLE);
                        tv_user_number.setText(myFriend.getTel());
                        tv_user_number.setVisibility(View.GONE);
                    }
                } else {
                    tv_user_number.setText("");
                    tv_user_number.setVisibility(View.GONE);
                }
            } else {
                tv_user_number.setText("");
                tv_user_number.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(myFriend.getNote())) {
                tv_nick.setText(myFriend.getNote());

            } else {
                tv_nick.setText("");
            }
            // Opens the note editor with the current note and oid; MyReceive redraws the page when
            // a note-change broadcast arrives.
            ll_setting_nick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ChangeRemarkNameAct.class);
                    intent.putExtra("note", myFriend.getNote());
                    intent.putExtra("oid", oid);
                    startActivity(intent);
                }
            });

            //个人简介
            if (!StringUtils.isEmpty(myFriend.getIntr())) {
                tv_self_introduction_content.setVisibility(View.VISIBLE);
                tv_self_introduction_content.setText(myFriend.getIntr());
            } else {
                tv_self_introduction_content.setVisibility(View.GONE);
            }
            // When the record has no image list, list keeps whatever it held before, such as the
            // images stored by LoadHandler.
            if (myFriend.getImgs() != null) {
                list = myFriend.getImgs();
            }
            if (list != null && list.size() > 0) {
                imgUrl.clear();
                imgUrl.addAll(list);
                adapter = new FriendInfoAdapter(FriendInfoAct.this, imgUrl, ImageUtil.getImageOptionsInstance());
                gv_friend_img.setAdapter(adapter);
                gv_friend_img.setVisibility(View.VISIBLE);
            }
            // With neither text nor images, the empty introduction view stays visible and the
            // image grid is hidden.
            if (StringUtils.isEmpty(myFriend.getIntr()) && (list == null || list.size() == 0)) {
                tv_self_introduction_content.setVisibility(View.VISIBLE);
                gv_friend_img.setVisibility(View.GONE);
            }

            // Stranger branch: the user is not marked "Y" as a friend and the page was not opened
            // from a contact. Only isf "N" sets it up; an empty isf leaves all three buttons
            // hidden as initView left them.
            if ((StringUtils.isEmpty(myFriend.getIsf()) || !"Y".equals(myFriend.getIsf())) && cnt == null) {
                if (!StringUtils.isEmpty(myFriend.getIsf()) && "N".equals(myFriend.getIsf())) {

                    tv_invite_add_friend.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Anonymous sessions are sent to login before any add-friend request.
                            if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                                FriendInfoAct.this.startActivity(new Intent(FriendInfoAct.this, LoginSpeAct.class));
                            } else {

                                // Three paths: admin viewer with tips gets a dialog with a paid
                                // choice and a free choice; with tips but no admin flag, or with
                                // no tips, the free request is sent at once.
                                if (!StringUtils.isEmpty(addFTips)) {
                                    if (!StringUtils.isEmpty(isAdmin) && isAdmin.equals("Y")) {
                                        FriendinfoUtils.ShowConfirmDialog(mContext, addFTips, new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (FriendinfoUtils.myDialog != null) {
                                                    FriendinfoUtils.myDialog.dismiss();
                                                }
                                                // Paid path: addFriendWithFee creates an order,
                                                // didPayFinish completes it with the order code, and
                                                // only then does the page switch to chat and open
                                                // it.
                                                FriendinfoUtils.addFriendWithFee(mApp, mContext, myFriend.getOid(), new ActionCallbackListener<PayOrderResp>() {
                                                    @Override
                                                    public void onSuccess(PayOrderResp data) {
                                                        OrderUtils.didPayFinish(mContext, data.getOc(), new ActionCallbackListener<EntityData>() {
                                                            @Override
                                                            public void onSuccess(EntityData data) {
                                                                tv_chat_to_friend.setVisibility(View.VISIBLE);
                                                                tv_invite_add_friend.setVisibility(View.GONE);
                                                                jionInSingleChat();
                                                            }

                                                            @Override
                                                            public void onFailure(String errorEvent, String message) {

                                                            }
                                                        });


                                                    }

                                                    @Override
                                                    public void onFailure(String errorEvent, String message) {
                                                        // Error "-7" shows the server's message and opens
                                                        // the charge screen; other failures show nothing
                                                        // here.
                                                        if (errorEvent != null && errorEvent.equals("-7")) {

                                                            DialogUtils.showMessage(mContext, message);

                                                            Intent bindIntent = new Intent(mContext, ChargeAct.class);
                                                            startActivityForResult(bindIntent, EDIT_CHARGE);


                                                        }
                                                    }
                                                });
                                            }
                                        }, new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (FriendinfoUtils.myDialog != null) {
                                                    FriendinfoUtils.myDialog.dismiss();
                                                }
                                                // Free path: sends a friend request with the note
                                                // typed in et_remark; on success the record is
                                                // saved, a toast confirms the request and the page
                                                // closes.
                                                FriendinfoUtils.addFriend(mApp, mContext, oid, et_remark.getText().toString(), new ActionCallbackListener<PayOrderResp>() {
                                                    @Override
                                                    public void onSuccess(PayOrderResp data) {
                                                        ContactDao.saveMyFriend(mApp.db, myFriend);
                                                        DialogUtils.showMessage(mContext, getString(R.string.lb_send_request_add_friend));
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onFailure(String errorEvent, String message) {

                                                    }
                                                });
                                            }
                                        });


                                    } else {
                                        FriendinfoUtils.addFriend(mApp, mContext, oid, et_remark.getText().toString(), new ActionCallbackListener<PayOrderResp>() {
                                            @Override
                                            public void onSuccess(PayOrderResp data) {
                                                ContactDao.saveMyFriend(mApp.db, myFriend);
                                                DialogUtils.showMessage(mContext, getString(R.string.lb_send_request_add_friend));
                                                finish();
                                            }

                                            @Override
                                            public void onFailure(String errorEvent, String message) {

                                            }
                                        });

                                    }


                                } else {

                                    FriendinfoUtils.addFriend(mApp, mContext, oid, et_remark.getText().toString(), new ActionCallbackListener<PayOrderResp>() {
                                        @Override
                                        public void onSuccess(PayOrderResp data) {
                                            ContactDao.saveMyFriend(mApp.db, myFriend);
                                            DialogUtils.showMessage(mContext, getString(R.string.lb_send_request_add_friend));
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(String errorEvent, String message) {

                                        }
                                    });

                                }


                            }
                        }
                    });

                    // After each edit the counter is updated and the cursor moved to the end,
                    // which also places it after the prefilled text set below.
                    et_remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                                      int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            setRemarkTextLength(s.toString().length());
                            et_remark.setSelection(s.toString().length());

                        }
                    });

                    if (logUser != null && !StringUtils.isEmpty(logUser.getNm())) {
                        if (!StringUtils.isEmpty(AddFromGpName) && !StringUtils.isEmpty(AddFromGpTp)) {
                            if (AddFromGpTp.equals("25")) {
                                et_remark.setText(getString(R.string.lb_i_add_friend, AddFromGpName, logUser.getNm()));
                            } else if (AddFromGpTp.equals("20")) {
                                et_remark.setText(getString(R.string.lb_i_add_friend_gruop, AddFromGpName, logUser.getNm()));
                            }

                        } else {
                            et_remark.setText(getString(R.string.lb_i_am, logUser.getNm()));
                        }
                    }
                    //获取备注 显示去掉输入
                    if (!StringUtils.isEmpty(request) && request.equals("Y")) {
                        ll_req_remark.setVisibility(View.GONE);
                        ll_req_r_remark.setVisibility(View.VISIBLE);
                        if (tempContact != null && tempContact.getDs() != null) {
                            tv_mark.setText(tempContact.getDs());
                        } else if (tempContact != null && tempContact.getName() != null) {
                            tv_mark.setText("我是" + tempContact.getName());
                        } else {
                            ll_req_r_remark.setVisibility(View.GONE);
                        }


                    } else {
                        ll_req_remark.setVisibility(View.VISIBLE);
                        ll_req_r_remark.setVisibility(View.GONE);
                    }

                    iv_del.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            et_remark.setText("");
                        }
                    });
                    flTop.setBottom(R.id.tv_invite_add_friend);
                    // Stranger state: only the add-friend button is shown; chat and the note
                    // setting stay hidden.
                    tv_chat_to_friend.setVisibility(View.GONE);
                    tv_invite_add_friend.setVisibility(View.VISIBLE);
                    ll_setting_nick.setVisibility(View.GONE);
                }


            } else {

                // Friend (or opened from a contact) state: chat is offered, the note can be set,
                // and the request note input is hidden.
                tv_chat_to_friend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jionInSingleChat();
                    }
                });

                tv_chat_to_friend.setVisibility(View.VISIBLE);
                tv_invite_add_friend.setVisibility(View.GONE);
                ll_setting_nick.setVisibility(View.VISIBLE);
                ll_req_remark.setVisibility(View.GONE);

            }
            // Looking at oneself overrides the branches above: chat stays visible, add-friend and
            // the note input are hidden, and the background comes from the viewer's own login
            // record.
            if (logUser != null && !StringUtils.isEmpty(oid) && !StringUtils.isEmpty(logUser.getUoid())
                    && oid.equals(logUser.getUoid())) {//自己

                tv_chat_to_friend.setVisibility(View.VISIBLE);
                tv_invite_add_friend.setVisibility(View.GONE);
                ll_req_remark.setVisibility(View.GONE);
                tv_self_message.setText(getString(R.string.lb_myself_introduct));
                if (logUser != null && logUser.getBkImg() != null && !StringUtils.isEmpty(logUser.getBkImg())) {
                    ImageLoader.getInstance().displayImage(logUser.getBkImg(), ivBg, ImageUtil.getDiscoverBkImageOptionsInstance());
                } else {
                    ivBg.setImageResource(R.drawable.ic_friend_top_bg);
                }
            } else {
                // For another user the background comes from their profile, with a fixed picture
                // when none is set, and the more button on the right is shown.
                if (myFriend != null && myFriend.getBkImg() != null && !StringUtils.isEmpty(myFriend.getBkImg())) {
                    ImageLoader.getInstance().displayImage(myFriend.getBkImg(), ivBg, ImageUtil.getDiscoverBkImageOptionsInstance());
                } else {
                    ivBg.setImageResource(R.drawable.ic_friend_top_bg);
                }
                tv_self_message.setText(getString(R.string.lb_myself_introduct));
                iv_right.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Example: size 0 hides the clear icon; size 100 shows the limit toast; the counter shows size
     * against 100 through lb_page_pages. The toast repeats on every edit at or over 100.
     */
    private void setRemarkTextLength(int size) {
        if (size == 0) {
            iv_del.setVisibility(View.INVISIBLE);
        } else {
            iv_del.setVisibility(View.VISIBLE);
        }
        if (size >= 100) {
            DialogUtils.showMessageCenter(mContext, getString(R.string.lb_most_text_15));
        }
        tv_text_length.setText(getString(R.string.lb_page_pages, size, 100));
    }

    /**
     * show() comes first so the dialog window exists; its content is then replaced by the delete
     * layout, whose buttons are looked up inside that window.
     */
    private void showAlertDialog() {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_del_friend);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_cancle = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
        tv_cancle.setOnClickListener(new AlertDialogOnClickListener());
        tv_sure.setOnClickListener(new AlertDialogOnClickListener());
    }

    /**
     * Cancel only closes the dialog; sure closes it and starts the delete.
     */
    class AlertDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }

                    break;
                case R.id.tv_sure:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    doDelFriend();
                    break;
            }
        }
    }

    /**
     * Posts the delete when online and oid is known, then closes the page at once in every case;
     * the reply is handled by DelFriendHandler.
     */
    public void doDelFriend() {
        if (mApp.isNetworkConnected()) {
            if (!StringUtils.isEmpty(oid)) {
                params = new RequestParams(http_url + "/god/friend/652266");
                params.addBodyParameter("oid", oid);
                HttpUtil.getInstance().HttpPost(params, DelFriendHandler, null, this);
            }
        }
        finish();
    }

    /**
     * On error "0": the contact is read before the friend data is deleted so its gno is still at
     * hand, the delete is broadcast with the oid, and the contact's chat group, if any, is marked
     * inactive and broadcast as deleted. An unparsable reply shows msg_err_600.
     */
    private Handler DelFriendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        Contact cnt = null;
                        EntityData neF = EntityData.fromJson(msg.obj.toString());
                        if (neF != null) {
                            if ("0".equals(neF.getError())) {
                                cnt = ContactDao.getContactByOid(mApp.db, oid);
                                PhoneContactsDAO.delFriendInfo(mApp.db, oid);
                                Intent i = new Intent("com.dalvadex.popular.action.ACTION_DELETE_FRIEND");
                                i.putExtra("oid", oid);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                                //删除群
                                if (cnt != null && !StringUtils.isEmpty(cnt.getGno())) {
                                    GpDao.updateInactiveGroup(mApp.db, cnt.getGno());
                                    Intent g = new Intent("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
                                    g.putExtra("gno", cnt.getGno());
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(g);
                                }
                            }
                        } else {
                            DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                        }
                        break;
                    case 1:
                        handleSyMessage(msg.obj);
                        break;
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if (audioReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
    }

    /**
     * Opens a one-to-one chat with this user. With a known contact group stored locally it goes
     * straight there; otherwise it asks the server to create a group of the viewer and this user
     * and continues in CreatGroupHandler. Nothing happens when no login oid is stored.
     */
    private void jionInSingleChat() {

        final String userOid = LoginDao.getOpenId(mApp.db);
        if (!StringUtils.isEmpty(userOid)) {
            final Contact cc = ContactDao.getContactByOid(mApp.db, oid);
            SyLR gp = null;
            if (cc != null) {
                gp = GpDao.getSyGp(mApp.db, cc.getGno());
            }
            if (gp != null && cc != null &&
                    !StringUtils.isEmpty(cc.getGno())) {

                Intent in = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                in.putExtra("gno", cc.getGno());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);
                isLoading = false;
                DialogUtils.disProgress(TAG);
                // LocalBroadcastManager delivers broadcasts later on the main thread, so the chat
                // is started 50 ms after the finish broadcast is queued; the page then closes.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(mContext, GroupChatAct.class);
                        i.putExtra("gno", cc.getGno());
                        startActivity(i);
                        finish();
                    }
                }, 50);

            } else {
                if (mApp.isNetworkConnected()) {
                    if (!isLoading) {
                        isLoading = true;
                        params = new RequestParams(http_url + "/god/group/136329");
                        //添加参数
                        // 第二个联系人为其它人员
                        params.addBodyParameter("oids", userOid + "##" + oid);
                        //加载中显示动画
                        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                        //progress返回
                        setProgressDialogDismissListen();
                        //加载中提交任务
                        HttpUtil.getInstance().HttpPost(params, creatGroupHandler, null, this);


                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                    }
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }

            }
        }
    }

    /**
     * Handles group creation: on error "0" the group is marked for push and handed to saveData;
     * every other outcome shows a server error. isLoading and the dialog of TAG are always cleared
     * here.
     */
    private static class CreatGroupHandler extends Handler {
        WeakReference<FriendInfoAct> mActReference;

        CreatGroupHandler(FriendInfoAct act) {
            mActReference = new WeakReference<FriendInfoAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendInfoAct act = mActReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            SyLR gp = SyLR.fromJson(msg.obj.toString());
                            if (gp != null) {
                                if ("0".equals(gp.getError())) {
                                    //开始跳转
                                    gp.setPushSt("Y");
                                    act.saveData(gp);
                                } else if ("-1".equals(gp.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;

                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }

        }

    }

    /**
     * Stores the group only if no group with that gno exists yet, marking the new record with ep
     * "Y"; an existing record is left as it is. Then it broadcasts the update, queues the finish
     * broadcast and opens the chat 50 ms later before closing the page.
     */
    private void saveData(final SyLR gp) {
        //判断群聊中是否有群号，如果没有就添加
        SyLR tGp = GpDao.getSyGp(mApp.db, gp.getGno());
        if (tGp == null) {
            gp.setEp("Y");
            GpDao.saveSyGp(mApp.db, gp);
        }

        //扔入通道 更新群聊消息
        Intent bcintent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
        bcintent.putExtra("gno", gp.getGno());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(bcintent);


        isLoading = false;
        DialogUtils.disProgress(TAG);


        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
        //延迟50毫秒调用Runnable对象
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", gp.getGno());
                startActivity(intent);
                finish();
            }
        }, 50);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // The right button shares one's own card when viewing oneself (type "40" message
                // with the profile as JSON), and otherwise opens the more dialog; anonymous
                // sessions go to login first.
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(this, LoginSpeAct.class));
                } else {
                    if (logUser != null && !StringUtils.isEmpty(oid) && !StringUtils.isEmpty(logUser.getUoid())
                            && oid.equals(logUser.getUoid())) {//自己
                        GMsg gMsg = new GMsg();
                        gMsg.setMsg(DataGson.getInstance().toJson(myFriend));
                        gMsg.setTp("40");
                        Intent in = new Intent(mContext, ShareForPullAct.class);
                        in.putExtra("msg", gMsg);
                        if (myFriend != null && myFriend.getOid() != null) {
                            in.putExtra("oid", myFriend.getOid());
                        }
                        startActivity(in);
                    } else {
                        showMoreDialog(myFriend);
                    }

                }
                break;
            case R.id.rb_area_often_go:
                Intent intent1 = new Intent(mContext, OftenGoPlaceAct.class);
                intent1.putExtra("oid", oid);
                intent1.putExtra("open", open);
                // The cast requires areas to be an ArrayList; it is null until a tabs reply
                // arrives.
                intent1.putStringArrayListExtra("areas", (ArrayList<String>) areas);
                startActivity(intent1);
                break;
            case R.id.rb_recommend_line:
                Intent intent3 = new Intent(mContext, RecommendTripLineAct.class);
                intent3.putExtra("oid", oid);
                intent3.putExtra("open", open);
                startActivity(intent3);
                break;
            case R.id.rb_money:
                Intent intent2 = new Intent(mContext, RewardWebAct.class);
                intent2.putExtra("oid", oid);
                intent2.putExtra("url", rewardUrl);

                startActivity(intent2);
                break;
            case R.id.tv_live_all:
                Intent intent = new Intent(mContext, FriendAllLivesAct.class);
                intent.putExtra("oid", oid);
                intent.putExtra("name", myFriend.getNm());
                startActivity(intent);
                break;
            // Paid phone reveal: confirm with viewAllTips, create the fee order, finish payment,
            // then mark isViewAll "Y", store and redraw, and swap the button for the number. Error
            // "-7" opens the charge screen.
            case R.id.tv_user_number_open:
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(this, LoginSpeAct.class));
                } else {

                    LikeUtils.ShowConfirmDialog(mContext, viewAllTips, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (LikeUtils.myDialog != null) {
                                LikeUtils.myDialog.dismiss();
                            }
                            FriendinfoUtils.getPhoneByFee(mApp, mContext, myFriend.getOid(), new ActionCallbackListener<PayOrderResp>() {
                                @Override
                                public void onSuccess(PayOrderResp data) {
                                    OrderUtils.didPayFinish(mContext, data.getOc(), new ActionCallbackListener<EntityData>() {
                                        @Override
                                        public void onSuccess(EntityData data) {
                                            myFriend.setIsViewAll("Y");
                                            saveFriendInfoToDb(myFriend);
                                            tv_user_number_open.setVisibility(View.GONE);
                                            tv_user_number.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onFailure(String errorEvent, String message) {

                                        }
                                    });


                                }

                                @Override
                                public void onFailure(String errorEvent, String message) {
                                    if (errorEvent != null && errorEvent.equals("-7")) {

                                        DialogUtils.showMessage(mContext, message);

                                        Intent bindIntent = new Intent(mContext, ChargeAct.class);
                                        startActivityForResult(bindIntent, EDIT_CHARGE);

                                    }
                                }
                            });


                        }
                    });
                }
                break;
            case R.id.ll_enter_live_room:
                // The tag holds the room number set by LoadLiveHandler; live is set by that same
                // handler, so this row is expected to be tapped only after the live reply.
                String gno = (String) view.getTag();
                //直播室查询商品
                if ("Y".equals(live.getIsService())) {
                    enterLiveRoomProAct();
                } else {
                    enterRoom(gno);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Asks for the products of the current live room; the reply goes to GetNearByProData, and the
     * dialog opened here is closed in toProListAct or on failure.
     */
    public void enterLiveRoomProAct() {
        RequestParams nearByparams = new RequestParams(getResources().getString(R.string.http_service_url) +
                "/god/prodNew/599813");
        nearByparams.addBodyParameter("gno", live.getGno());
        progressDialog = DialogUtils.showProgress("FriendInfoAct", mContext, "", false);
        setProgressDialogDismissListen();
        HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
    }

    GetNearByProData getNearByProData = new GetNearByProData(this);

    /**
     * An inner class, so toProListAct, live and handleSyException resolve on the enclosing
     * activity. What 0 stores the parsed reply and picks the next screen; anything else reports
     * the error and closes the dialog.
     */
    private class GetNearByProData extends Handler {
        WeakReference<FriendInfoAct> mFmtReference;

        GetNearByProData(FriendInfoAct act) {
            mFmtReference = new WeakReference<FriendInfoAct>(act);

        }

        @Override
        public void handleMessage(Message msg) {

            FriendInfoAct act = mFmtReference.get();

            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {

                        case 0:
                            Log.i("FriendInfoAct", "附近s1=" + msg.obj.toString());
                            GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                            act.forbidden = gForbidden;
                            toProListAct(live.getGno(), live.getOid());
                            break;
                        case 1:
                            handleSyException(msg.obj);
                            DialogUtils.disProgress("FriendInfoAct");
                            break;
                        default:
                            handleSyException(msg.obj);
                            DialogUtils.disProgress("FriendInfoAct");
                            break;
                    }
                }
            }

        }

    }

    /**
     * forbidden or its product list may be null. With products, the list screen opens
     * with the room, the categories and the products; with none, the room itself is entered.
     */
    private void toProListAct(String gno, String oid) {
        List<SyGoods> prods = forbidden != null ? forbidden.getProds() : null;
        List<String> prodCata = forbidden != null ? forbidden.getProdCata() : null;
        if (prods != null && prods.size() > 0) {
            DialogUtils.disProgress("FriendInfoAct");
            Intent intent = new Intent(mContext, SyGoodsLrAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("gno", gno);
            bundle.putString("oid", oid);
            // The room record is built from the live summary so the product list screen can show
            // the room's name and picture.
            LRoom lRoom = new LRoom();
            lRoom.setGno(live.getGno());
            lRoom.setOid(live.getOid());
            lRoom.setNm(live.getNm());
            lRoom.setIco(live.getIco());
            if (lRoom != null) {
                bundle.putSerializable("lRoom", lRoom);
            }
            if (prodCata != null)
                bundle.putSerializable("prodCata", (Serializable) prodCata);
            if (prods != null) {
                bundle.putSerializable("prod", (Serializable) prods);
            }
            intent.putExtras(bundle);
            startActivity(intent);

        } else {
            DialogUtils.disProgress("FriendInfoAct");
            enterRoom(live.getGno());
        }
    }

    /**
     * A null gno does nothing. A room already stored locally opens directly as a live chat;
     * otherwise the viewer joins it on the server with fav "N", guarded by isLoading, and getGroup
     * opens it.
     */
    public void enterRoom(String gno) {
        if (gno != null) {

            if (GpDao.isExistGp(mApp.db, gno)) {
                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", gno);
                intent.putExtra("isLive", "isLive");
                mContext.startActivity(intent);

            } else {

                if (mApp.isNetworkConnected()) {
                    if (!isLoading) {
                        isLoading = true;
                        params = new RequestParams(http_url + "/god/group/973538");
                        //添加参数
                        params.addBodyParameter("gno", gno);
                        params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                        params.addBodyParameter("fav", "N");
                        //加载中显示动画
                        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                        //progress返回
                        setProgressDialogDismissListen();
                        //加载中提交任务
                        HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
                    } else {
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                    }
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }
            }

        }

    }

    /**
     * On error "0" the room is stored if new, the dialog closed, an update broadcast and the chat
     * opened in live mode. Errors show msg_err_600 and clear the loading state.
     */
    private Handler getGroup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                        // A reply that fails to parse would make gf null; only error "0" proceeds.
                        if ("0".equals(gf.getError())) {
                            SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
                            if (old == null) {
                                GpDao.saveSyGp(mApp.db, gf);
                            }
                            DialogUtils.disProgress(TAG);
                            //扔入通道 更新群聊消息

                            Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                            groupIntent.putExtra("gno", gf.getGno());
                            LocalBroadcastManager.getInstance(mContext)
                                    .sendBroadcast(groupIntent);

                            Intent intent = new Intent(mContext, GroupChatAct.class);
                            intent.putExtra("gno", gf.getGno());
                            intent.putExtra("isLive", "isLive");
                            mContext.startActivity(intent);
                        } else if ("-1".equals(gf.getError())) {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
                            isLoading = false;
                            DialogUtils.disProgress(TAG);
                        } else {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
                            isLoading = false;
                            DialogUtils.disProgress(TAG);
                        }

                        break;
                    case 1:
                        handleSyMessage(msg.obj);
                        isLoading = false;
                        DialogUtils.disProgress(TAG);
                        break;
                }
            }
        }
    };


    /**
     * Builds the more menu for another user. Delete is shown for a friend or a page opened from a
     * contact, hidden for isf "N", and otherwise left as the layout sets it.
     */
    private void showMoreDialog(final MyFriend myFriend) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_person_profile_more);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        tv_recommend_to_friend = (TextView) myDialog.getWindow().findViewById(R.id.tv_recommend_to_friend);
        tv_del = (TextView) myDialog.getWindow().findViewById(R.id.tv_del);
        tv_report = (TextView) myDialog.getWindow().findViewById(R.id.tv_report);
        tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
        if ("Y".equals(myFriend.getIsf()) || cnt != null) {
            tv_del.setVisibility(View.VISIBLE);
        } else if ("N".equals(myFriend.getIsf())) {
            tv_del.setVisibility(View.GONE);
        }
        myDialog.setCanceledOnTouchOutside(true);
        // Recommend is wired only when the viewer is known and is not this user; it shares the
        // profile as a type "40" message.
        if (myFriend != null && logUser != null && !StringUtils.isEmpty(logUser.getUoid()) &&
                !logUser.getUoid().equals(oid)) {
            tv_recommend_to_friend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                    GMsg gMsg = new GMsg();
                    gMsg.setMsg(DataGson.getInstance().toJson(myFriend));
                    gMsg.setTp("40");
                    Intent in = new Intent(mContext, ShareForPullAct.class);
                    in.putExtra("msg", gMsg);
                    if (myFriend != null && myFriend.getOid() != null) {
                        in.putExtra("oid", myFriend.getOid());
                    }
                    startActivity(in);
                }
            });
        }
        tv_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                showAlertDialog();
            }
        });
        tv_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ReportWebAct.class);
                intent.putExtra("uid", oid);
                startActivity(intent);
                myDialog.dismiss();
            }
        });
        tv_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }


    /**
     * Asks for the user's products when online and oid is known; there is no progress dialog, and
     * failures and offline state are silent.
     */
    void loadGoodsData() {
        if (mApp.isNetworkConnected()) {
            if (!StringUtils.isEmpty(oid)) {
                RequestParams params = new RequestParams(http_url + "/god/prodNew/689825");
                params.addBodyParameter("oid", oid);
                HttpUtil.getInstance().HttpPost(params, goodsHandler, null, this);
            }
        }
    }

    /**
     * Only what 0 with a body is used; a reply with no products leaves the goods card as laid out.
     */
    private Handler goodsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && msg.obj != null) {
                goodsPage = SyGoodsPage.fromJson(msg.obj.toString());
                if (goodsPage != null && goodsPage.getProds() != null && goodsPage.getProds().size() > 0) {
                    goods = goodsPage.getProds().get(0);
                    showGoods();

                }

            }
        }
    };

    /**
     * Fills the goods card from goods and wires its buttons: room entry, text expand, images,
     * audio, price, tags, shipping, buy, introduction chat, and the share, cut-price or discount
     * button.
     */
    void showGoods() {
        ll_goods.setVisibility(View.VISIBLE);
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SyGoodsLrAct.class);
                intent.putExtra("prod", (Serializable) goodsPage.getProds());
                startActivity(intent);
            }
        });


        //小的直播间
        if (!StringUtils.isEmpty(goods.getGno())) {
            iv_liveRoom.setVisibility(View.VISIBLE);
            iv_liveRoom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterRoom(goods.getGno());

                }
            });
        } else {
            iv_liveRoom.setVisibility(View.GONE);
        }
        //头像 有图片 显示
        if (!StringUtils.isEmpty(goods.getImg())) {
            ImageLoader.getInstance().displayImage(goods.getImg(), iv_goods_head, ImageUtil.getHeadOptionsInstance());
        } else {
            iv_goods_head.setImageResource(R.drawable.head_no);
        }
        //姓名
        if (!TextUtils.isEmpty(goods.getNm())) {
            tv_name.setText(goods.getNm());
        }

        tv_buy_type.setText(getString(R.string.lb_buy_now));

        tv_comment_up_down_id.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(goods.getCon())) {
            tv_comment_all.setText(goods.getCon());

        }

        // Texts over six lines get an expand toggle; isEllipsize 0 means collapsed, so a tap
        // expands it and sets 1, and the next tap collapses it back to six lines.
        if (tv_comment_all.getLineCount() > 6) {
            tv_comment_up_down_id.setVisibility(View.VISIBLE);
            tv_comment_up_down_id.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goods.getIsEllipsize() == 0) {
                        tv_comment_all.setMaxLines(Integer.MAX_VALUE);
                        tv_comment_all.setEllipsize(null);
                        tv_comment_up_down_id.setText(getString(R.string.lb_pack_up));
                        goods.setIsEllipsize(1);
                    } else {
                        tv_comment_all.setMaxLines(6);
                        tv_comment_all.setEllipsize(TextUtils.TruncateAt.END);
                        tv_comment_up_down_id.setText(getString(R.string.lb_all_text));
                        goods.setIsEllipsize(0);
                    }
                }
            });

        }
        //gridview

        gv_goods_photo.setVisibility(View.GONE);
        iv_photo_1.setVisibility(View.GONE);//其他隐藏
        if (goods != null && goods.getImgs() != null && goods.getImgs().size() > 0) {
            List<SyGoods> list = new ArrayList<SyGoods>();
            list.add(goods);
            // The picture wall is filled from the image list before any blank is inserted, so the
            // URL-to-index map only holds real pictures.
            PicWallUtils.setPicWallFromSyGoods(list, pics, picIdexMap);
            gv_goods_photo.setVisibility(View.VISIBLE);
            if (goods.getImgs().size() == 1) {//只有一张图片
                ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(goods.getImgs().get(0)), iv_photo_1, ImageUtil.getImageOptionsInstance());
                iv_photo_1.setVisibility(View.VISIBLE);
                iv_photo_1.setTag(goods.getImgs().get(0));
                iv_photo_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转瓦片
                        //把图片地址给框架
                        String u = view.getTag().toString();
                        PicWallResp pwr = new PicWallResp();
                        pwr.setPics(pics);
                        Intent intent = new Intent(mContext, PicWallAct.class);
                        intent.putExtra("pics", pwr);
                        if (!StringUtils.isEmpty(u) && picIdexMap.containsKey(u)) {
                            intent.putExtra("index", picIdexMap.get(u));
                        }
                        intent.putExtra("type", "PIC_TYPE_TRIPSHARE");
                        startActivity(intent);
                    }
                });

            } else {//多个
                // With three columns, four pictures would split three and one; inserting a blank
                // at position 2 gives pictures 0, 1, blank on the first row and 2, 3 on the
                // second, a two-by-two look.
                if (goods.getImgs().size() == 4) {
                    goods.getImgs().add(2, "");//添加空图片为了居中
                }
                gv_goods_photo.setNumColumns(3);
                iv_photo_1.setVisibility(View.GONE);
                gv_goods_photo.setVisibility(View.VISIBLE);
                //给适配器赋值内容
                tigAdapter = new TripImageGridAdapter(mContext, null, goods.getImgs(), ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "PIC_TYPE_TRIPSHARE");
                gv_goods_photo.setAdapter(tigAdapter);
            }
        }

        ll_left_audio_dis_id.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(goods.getVc())) {
            ll_left_audio_dis_id.setVisibility(View.VISIBLE);
            tv_left_audio_time_id.setText(goods.getSec() + "''");
            ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the player to play the voice clip, tagged with the product id;
                    // AudioReceiver uses the same id to animate the right speaker.
                    Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
                    player.putExtra("amrUri", goods.getVc());
                    player.putExtra("gmid", goods.getProdId());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                }
            });
        }
        // Only the whole part is compared: a suggested price of 0.6 counts as 0 and shows the
        // no-price block, while 12.8 shows the label with "12".
        if (Double.valueOf(goods.getSuggestPrice()).intValue() == 0) {
            ll_no_price.setVisibility(View.VISIBLE);
            ll_goods_price.setVisibility(View.GONE);
        } else {
            SpannableString ss = null;
            if (goods.getSuggestPrice() > 0) {//现价
                ss = new SpannableString(mContext.getResources().getString(R.string.lb_price, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
            } else {
                ss = new SpannableString(mContext.getResources().getString(R.string.lb_price, 0));
            }
            // The first character of the formatted price label is drawn at 70% size.
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_goods_price.setText(ss);
            ll_no_price.setVisibility(View.GONE);
            ll_goods_price.setVisibility(View.VISIBLE);
        }

        // Public products always show the cost price; otherwise privileged users (isPUser) see the
        // retail label, and other users the struck-through price.
        if (goods.getIsPublic() != null && "Y".equals(goods.getIsPublic())) {
            setCostPrice(goods);
        } else {
            if (isPUser()) {
                setSuggestPrice(goods);
            } else {
                setCostPrice(goods);
            }
        }
        //标签
        if (tag_goods_view != null) {
            List<LRoomTag> tags = goods.getTags();
            if (tags != null && tags.size() > 0) {
                com.dalvadex.popular.act.discovery.TagGoodsAdapter gridAdapter = new com.dalvadex.popular.act.discovery.TagGoodsAdapter(tags, mContext);
                tag_goods_view.setAdapter(gridAdapter);
                tag_goods_view.setVisibility(View.VISIBLE);
            } else {
                tag_goods_view.setAdapter(null);
                tag_goods_view.setVisibility(View.GONE);
            }
        }

        if (goods.getShipping() != null) {
            tv_goods_shipping_id.setText(goods.getShipping());
            tv_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee, goods.getShipping()));
        } else {
            tv_goods_shipping_id.setText(getString(R.string.lb_ask_seller));
            tv_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee, getString(R.string.lb_ask_seller)));
        }
        // Negative sale or stock counts are shown as 0.
        tv_goods_sale_store.setText(mContext.getResources().getString(R.string.lb_count_sale_store, String.valueOf(goods.getSaleCnt() < 0 ? 0 : goods.getSaleCnt()), String.valueOf(goods.getStoreCnt() < 0 ? 0 : goods.getStoreCnt())));

        //直购
        tv_buy_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent logAction = new Intent(mContext, LogActionService.class);
                logAction.putExtra("act", "PRODUCT_HOMEPAGE_SHOPPING_100001");
                mContext.startService(logAction);
                if (goods.getStoreCnt() <= 0) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
                } else {
                    if (token_type != null && "anony".equals(token_type)) {
                        startActivity(new Intent(mContext, LoginSpeAct.class));
                    } else {
                        Intent orderIntent = new Intent(mContext, CreatePreOrderAct.class);
                        orderIntent.putExtra("prod", goods);
                        orderIntent.putExtra("oid", oid);
                        startActivity(orderIntent);
                    }

                }
            }
        });

        // Opens a chat keyed by the product id, creating a local group record for it when none is
        // stored; the chat opens 500 ms after the finish broadcast is queued.
        ll_introduce_id.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SyLR syLR = GpDao.getSyGp(mApp.db, goods.getProdId());
                if (syLR == null) {
                    syLR = new SyLR();
                    syLR.setGno(goods.getProdId());
                    syLR.setEp("Y");
                    syLR.setNm(goods.getCon());
                    syLR.setSt("N");
                    syLR.setTp("20");
                    syLR.setOtp("BS");
                    GpDao.saveSyGp(mApp.db, syLR);
                }
                syLR.setOtp("BS");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, GroupChatAct.class);
                        intent.putExtra("gno", goods.getProdId());
                        intent.putExtra("prod", goods);
                        startActivity(intent);
                    }
                }, 500);


            }
        });

        // Button choice: discount "Y" shows the discount button; discount "N" with share "N" shows
        // cut-price only for cut status "Y" or "L"; discount "N" with another share value shows
        // share; missing discount leaves all as laid out.
        if (goods != null && goods.getIsDiscount() != null) {

            if ("N".equals(goods.getIsDiscount())) {
                if (goods != null && goods.getIsShare() != null) {
                    if ("N".equals(goods.getIsShare())) {
                        ll_share_id.setVisibility(View.INVISIBLE);
                        if (goods != null && goods.getCutStatus() != null &&
                                (goods.getCutStatus().equals("Y") || goods.getCutStatus().equals("L"))) {

                            ll_cut_price.setVisibility(View.VISIBLE);
                            ll_share_id.setVisibility(View.GONE);
                            ll_cut_price.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (goods != null) {
                                        getCutUrl(goods);
                                    }
                                }
                            });
                        } else {
                            //砍价
                            //N 隐藏
                            ll_cut_price.setVisibility(View.GONE);
                            ll_share_id.setVisibility(View.INVISIBLE);

                        }
                    } else {
//显示
                        ll_cut_price.setVisibility(View.GONE);
                        ll_share_id.setVisibility(View.VISIBLE);
                        ll_share_id.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (token_type != null && "anony".equals(token_type)) {
                                    startActivity(new Intent(mContext, LoginSpeAct.class));
                                } else {
                                    // Products that goodsIsEmpty rejects cannot be shared; others
                                    // are sent as a type "11" message with the product as JSON.
                                    if (SyGoods.goodsIsEmpty(goods)) {
                                        DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_share));
                                    } else {
                                        GMsg gMsg = new GMsg();
                                        gMsg.setMsg(DataGson.getInstance().toJson(goods));
                                        gMsg.setTp("11");
                                        Intent in = new Intent(mContext, MyChatAct.class);
                                        in.putExtra("msg", gMsg);
                                        mContext.startActivity(in);
                                    }
                                }
                            }
                        });

                    }
                } else {
                    ll_share_id.setVisibility(View.INVISIBLE);
                }
            } else {//Y
                ll_cut_price.setVisibility(View.VISIBLE);
                ll_share_id.setVisibility(View.GONE);
                tv_cut.setText(mContext.getResources().getString(R.string.lb_goods_discount));
                ll_cut_price.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the discount screen only when the product has both an id and a
                        // discount remark; otherwise the tap does nothing.
                        if (goods != null && !StringUtils.isEmpty(goods.getProdId()) && !StringUtils.isEmpty(goods.getDiscountRemark())) {
                            Intent intent = new Intent(mContext, GoodsDiscountAct.class);
                            intent.putExtra("prodId", goods.getProdId());
                            intent.putExtra("discount", goods.getDiscountRemark());
                            startActivity(intent);
                        }

                    }
                });

            }


        }


    }

    /**
     * Shows the second price under the main one, hidden when the cost is 0 or less or equals the
     * suggested price. Prices of 1 or more are cut to whole numbers, so 99.9 shows "99", while 0.5
     * shows "0.5".
     */
    void setCostPrice(SyGoods goods) {
        if (goods.getCostPrice() <= 0 || goods.getCostPrice() == goods.getSuggestPrice()) {
            tv_goods_price_sub.setVisibility(View.GONE);

        } else {
            tv_goods_price_sub.setVisibility(View.VISIBLE);

            if (isPUser()) {
                if (goods.getCostPrice() >= 1) {
                    tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
                } else {
                    tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(goods.getCostPrice())));
                }

            } else {
                tv_goods_price_sub.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // setFlags replaces the whole flag set, so this call leaves strike-through plus
                // anti-aliasing on the paint.
                tv_goods_price_sub.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                if (goods.getCostPrice() >= 1) {
                    tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
                } else {
                    tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_price, String.valueOf(goods.getCostPrice())));
                }
            }
        }


    }

    /**
     * Same hide rule and rounding as setCostPrice, but always with the retail label and no
     * strike-through.
     */
    void setSuggestPrice(SyGoods goods) {
        if (goods.getCostPrice() <= 0 || goods.getCostPrice() == goods.getSuggestPrice()) {
            tv_goods_price_sub.setVisibility(View.GONE);
        } else {
            tv_goods_price_sub.setVisibility(View.VISIBLE);
            if (goods.getCostPrice() >= 1) {
                tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
            } else {
                tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(goods.getCostPrice())));
            }
        }

    }

    /**
     * True when the viewer's bs or zb is "Y", or ut is "1"; && binds tighter than ||, so each null
     * check pairs with its own comparison.
     */
    private boolean isPUser() {
        return logUser != null && (logUser.getBs() != null && "Y".equals(logUser.getBs()) || logUser.getZb() != null && "Y".equals(logUser.getZb())
                || logUser.getUt() != null && "1".equals(logUser.getUt()));

    }

    /**
     * A null token counts as anonymous here and goes to login. The product id is sent only when
     * present, and the reply goes to a handler holding this product.
     */
    private void getCutUrl(SyGoods goods) {
        if ((token_type != null && token_type.equals("anony") || token_type == null)) {
            startActivity(new Intent(mContext, LoginSpeAct.class));
        } else {

            if (mApp.isNetworkConnected()) {
                RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/prodCut/v2/spc");
                if (!StringUtils.isEmpty(goods.getProdId())) {
                    params.addBodyParameter("prodId", goods.getProdId());
                }
                HttpUtil.getInstance().HttpPost(params, new LoadUrlHandler(goods), null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
        }
    }

    /**
     * On error "0" with a URL, opens the cut-price web page with the URL, the share tips when
     * present, and the product; a failure shows msg_err_600.
     */
    private class LoadUrlHandler extends Handler {
        SyGoods goods = null;

        public LoadUrlHandler(SyGoods goods) {
            this.goods = goods;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        GoodsShare share = DataGson.getInstance().fromJson(msg.obj.toString(), GoodsShare.class);
                        if (share != null && "0".equals(share.getError())) {
                            if (!StringUtils.isEmpty(share.getUrl())) {
                                Intent intent = new Intent(mContext, CutPriceWebActivity.class);
                                intent.putExtra("url", share.getUrl());
                                if (!StringUtils.isEmpty(share.getShareTips())) {
                                    intent.putExtra("shareTips", share.getShareTips());
                                }
                                intent.putExtra("goods", goods);
                                startActivity(intent);

                            }
                        }
                        break;
                    case 1:
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                        break;
                }

            }
            DialogUtils.disProgress(TAG);
        }
    }

    @Override
    public void onResume() {
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        mContext.startService(playerIntent); //启动服务:
        super.onResume();
    }

    @Override
    public void onPause() {
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        mContext.stopService(playerIntent); //关闭服务:
        super.onPause();
    }

    /**
     * Reacts only to broadcasts whose gmid equals the shown product's id: start swaps in the
     * animated speaker and starts it, finish restores the still icon.
     */
    protected class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && goods != null && goods.getProdId() != null && gmid.equals(goods.getProdId())) {
                    iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                    AnimationDrawable dd = (AnimationDrawable) iv_left_audio_speeker_id.getDrawable();
                    dd.start();
                }
            } else if ("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && goods != null && goods.getProdId() != null && gmid.equals(goods.getProdId())) {
                    iv_left_audio_speeker_id.setAnimation(null);
                    iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            String result = null;
            if (data != null) {
                result = data.getStringExtra("result");
            }
            switch (requestCode) {
                default:
                    break;
            }
        }

    }

    //处理好友申请
    private void didAccept(PhoneContact contact) {
        // A missing request or request id stops with msg_err_600 before any network call.
        // Otherwise the accept is posted with reqid, under a dismissable progress dialog.
        tempContact = contact;
        if ((contact == null) || (contact != null && contact.getRid() == null)) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            return;
        }
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/friend/967258");
        params.addBodyParameter("reqid", contact.getRid());
        progressDialog = DialogUtils.showProgress("FriendInfoAct", mContext, "", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(params, acceptHanlder, null, this);
    }

    /**
     * Clears the loading state first; only error "0" broadcasts the accept and closes the page,
     * and any other outcome leaves the page open without a message.
     */
    private Handler acceptHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress("FriendInfoAct");
            if (msg.what == 0 && msg.obj != null) {
                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                if (entityData != null && "0".equals(entityData.getError())) {
                    Intent newFriendIntent = new Intent("com.dalvadex.popular.action.ACTION_FRIEND_ACCEPT");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
                    finish();
                }
            }
        }
    };

    /**
     * Same flow as the accept handler, but broadcasts the reject action.
     */
    private Handler rejectHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress("FriendInfoAct");
            if (msg.what == 0 && msg.obj != null) {
                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                if (entityData != null && "0".equals(entityData.getError())) {
                    Intent newFriendIntent = new Intent("com.dalvadex.popular.action.ACTION_FRIEND_REJECT");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);
                    finish();
                }
            }
        }
    };
    /**
     * Same checks and flow as didAccept, posting the reject and answering on rejectHanlder.
     */
    private void didReject(PhoneContact contact) {
        tempContact = contact;
        if ((contact == null) || (contact != null && contact.getRid() == null)) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            return;
        }
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/friend/732339");
        params.addBodyParameter("reqid", contact.getRid());
        progressDialog = DialogUtils.showProgress("FriendInfoAct", mContext, "", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(params, rejectHanlder, null, this);
    }

    /**
     * Like setProgressDialogDismissListen, but a request already cancelled is not cancelled again;
     * the loading flag is cleared either way.
     */
    private void setProgressDialogDismissListener() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i("FriendInfoAct", "setOnDismissListener");
                    if (canceable != null && !canceable.isCancelled()) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Handles a tabs reply: on error "0" it copies the counts, reward URL, areas and open into the
     * activity and relabels the tabs; other outcomes show a server error. isLoading and the dialog
     * of TAG are cleared at the end.
     */
    private static class LoadMoreHandler extends Handler {
        WeakReference<FriendInfoAct> mActReference;

        LoadMoreHandler(FriendInfoAct act) {
            mActReference = new WeakReference<FriendInfoAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendInfoAct act = mActReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            MyFriendTabs tabs = MyFriendTabs.fromJson(msg.obj.toString());
                            if (tabs != null) {
                                if ("0".equals(tabs.getError())) {
                                    act.liveCnt = tabs.getLiveCnt();
                                    act.custripCnt = tabs.getCustripCnt();
                                    act.rewardUrl = tabs.getUrl();
                                    act.groupRwdCnt = tabs.getGroupRwdCnt();
                                    act.areas = tabs.getAreas();
                                    act.open = tabs.getOpen();
                                    act.initTabs();
                                } else if ("-1".equals(tabs.getError())) {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            break;
                    }

                }
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * On a note-change broadcast, reloads the friend from the database by oid and redraws, so the
     * new note shows in the name and note rows.
     */
    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_REMARK_NOTE".equals(intent.getAction())) {
                myFriend = ContactDao.getFriend(mApp.db, oid);
                showData();

            }
        }

    }




}
