/*
 * Shows a pull-to-refresh list of live rooms under a header that carries a horizontal strip of
 * recommended rooms, and lets the user open a room's group chat or go on to create a room.
 * onCreate reads cached titles, location and login data, builds the views, then sends requests for
 * hot notices, the avatar strip, tags and the first page; each reply comes back on its own
 * Handler. saveData merges the first page with the notice messages, and it is called by whichever
 * of the two handlers finds the other's loading flag already cleared. Later pages come from the
 * scroll listener through loadOldData, and local broadcasts reload the list for an area or a
 * search text.
 */
package com.dalvadex.popular.act.chat.liveroom;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.WannaBeBsAct;
import com.dalvadex.popular.act.follow.CreateLrAct;
import com.dalvadex.popular.act.follow.HintImageAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.my.valida.LeaderValidateAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.seckill.MainSecKillAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.anthor.AnthorModel;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.liveroom.LRoomHeadTag;
import com.dalvadex.popular.model.liveroom.LRoomHeadTags;
import com.dalvadex.popular.model.liveroom.LRoomResp;
import com.dalvadex.popular.model.liveroom.LRoomTag;
import com.dalvadex.popular.model.liveroom.LiveRoomAd;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.model.play.PduAreaChildCountry;
import com.dalvadex.popular.model.valid.LeaderValid;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.HttpUtil.HttpCallBack;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.FullyLinearLayoutManager;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.tagview.ShowViewTagAdapter;
import com.dalvadex.popular.view.tagview.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * The activity is its own HttpCallBack, so every HttpPost here passes this. onSuccess re-sends the
 * request, onFail clears isLoading and shows a server error, and getHttp keeps the Cancelable that
 * the progress-dialog dismiss listener and onDestroy cancel.
 */
public class LiveRoomListAct extends BaseAct implements HttpCallBack, View.OnClickListener {
    public static final String TAG = "com.dalvadex.popular.act.chat.liveroom.LiveRoomListAct";
    public static final String HINT_LIVEROOM = "HINT_LIVEROOM";
    /**
     * Path shared by the first-page load (loadData, answered by getMsgHandler) and the paging load
     * (loadOldData, answered by getOldMsgHandler); the two requests differ mainly in the pn they
     * send.
     */
    public static final String LOAD_API = "/god/groupLiveRoom/256733";

    /**
     * Base server address, read from a string resource in onCreate; every request path is appended
     * to it, so it must be set before initView or any request runs.
     */
    private String http_url = null;
    /**
     * Holds only the Cancelable from the latest getHttp call; each new request overwrites it, so
     * only that request can be cancelled.
     */
    Cancelable canceable;
    //群广场群组
    private List<LRoom> rooms;
    /**
     * Replaced with a new instance on every saveData, so code that reaches adapter.pics or
     * adapter.picIdexMap must run after that swap, as showData does.
     */
    LiveRoomAdapter adapter;
    private PduAreaChildCountry area;
    /**
     * Current page number as reported by the server; starts at 1 and is overwritten by saveData
     * and saveOldData from resp.getPn().
     */
    private int pn = 1;
    /**
     * Total page count from the server; the scroll listener requests page pn + 1 only while pn <
     * pt, so with pn 3 and pt 3 no further page is fetched.
     */
    private int pt = 1;
    RequestParams params;
    /**
     * Guard for the paging request, group entry and anchor check; it is cleared by the handlers,
     * by onFail and by the progress dialog's dismiss listener.
     */
    private boolean isLoading = false;
    MyProgressDialog progressDialog;
    private PullToRefreshListView nslv_comment;

    RespData respData;
    /**
     * Written by onScroll; visibleLastIndex is the first visible position plus the visible count
     * plus eight, and onScrollStateChanged compares it with rooms.size().
     */
    private int visibleLastIndex, visibCount, visibleFirstIndex;
    public static final int PAGE_ITEM_CNT = 10;
    //头部信息
    private AlertDialog bsDialog;
    private View topView;
    public ImageView iv_fv;
    public TextView tv_fans_cnt;
    public TextView tv_read_cnt;
    public ImageView iv_read_state;
    public TextView tv_reward;
    public TextView tv_red;
    public LinearLayout ll_fv,ll_loc;
    public TextView tv_fv_cnt;
    public TextView tv_loc;
    private LinearLayout ll_become_bs;
    private ImageView iv_publish;
    private AlertDialog beAnthorDialog;
    private AnthorModel anthor;

    /**
     * Backing list of the horizontal avatar strip; circleAdapter holds this same list, so
     * getRecommendHandler appends to it and only needs notifyDataSetChanged.
     */
    private ArrayList<LRoom> mAvatar = new ArrayList<>();
    /**
     * Notice messages from getLiveHot, plus synthetic "SEAR" entries added by showSearchData;
     * adDataSort reads them to insert ad rows into a page of rooms.
     */
    private List<GMsg> adMsgs = new ArrayList<>();
    /**
     * True while the hot-notice request is in flight; together with isLiveLoading it decides which
     * handler calls saveData and when the progress dialog is dismissed.
     */
    private boolean isAdLoading = false;
    /**
     * True while the first-page request is in flight; getHotLiveHandler merges only when this is
     * false, and LoadHandler merges only when isAdLoading is false.
     */
    private boolean isLiveLoading = false;

    //点击次数
    int clickTime =0;
    long firClick;
    long secClick;
    public LinearLayout ll_enter_live_room;
    int count;
    RelativeLayout rlShowView;
    public TagFlowLayout tag_view;

    public ImageView iv_photo_1;
    public MyGridView gv_photo;
    /**
     * Candidate subtitles decoded from the LIVE_TITLE config JSON; initView picks one at random,
     * and null or empty hides the subtitle.
     */
    private List<String> list;
    private String litTitles;
    LoginUser user;
    ImageView iv_offical;
    TextView tv_offical;
    public TextView tv_builder;
    public TextView tv_comment_all;

    List<PicWall> pics;
    Map<String, Integer> picIdexMap;
    TripImageGridAdapter tigAdapter;
    PicWallResp pwr;
    /**
     * Located city sent as fAreaName on first-page loads; empty when no stored location exists.
     */
    String locCity = "";
    private RecyclerView recyclerView;
    private CircleLiveAdapter circleAdapter;
    private LinearLayout llAvatar;
    private TextView tvHotLive;
    /**
     * Token type from the stored login; setBtmBtn sends a user whose type is "anony" to the login
     * screen instead of room creation.
     */
    private String token_type = null;

    /**
     * Order matters here: the database reads fill list, locCity and token_type before initView
     * uses them, and initView creates adapter and rooms before showData and the requests touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_room);
        http_url=getString(R.string.http_service_url);
        user = UserProfileDao.getLoginUserInfo(mApp.db);
        // The config value is read twice; litTitles stays null when the key is missing, and the
        // following isEmpty check then skips JSON parsing.
        if(SyConfigDao.getData(mApp.db, "LIVE_TITLE")!=null){
            litTitles=SyConfigDao.getData(mApp.db,"LIVE_TITLE");
        }
        // Gson TypeToken for a JSON array of strings, so a value such as ["a","b"] becomes a
        // two-element list.
        Type t=new TypeToken<ArrayList<String>>(){}.getType();
        if(!StringUtils.isEmpty(litTitles)){
            list=DataGson.getInstance().fromJson(litTitles, t);
        }
        // The "new_user" counter is bumped only when the key already exists, e.g. "3" becomes "4";
        // a non-numeric value would throw NumberFormatException from Integer.valueOf.
        String newCount=mApp.getCacheString("new_user");
        if(!StringUtils.isEmpty(newCount)){
            mApp.saveCache("new_user",String.valueOf(Integer.valueOf(newCount)+1));
        }

        // Latest stored location supplies the city name; with no stored row locCity stays "".
        LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
        if (locationData != null) {
            locCity = locationData.getCity();
        }
        // Drops one trailing character when the city ends with the escaped character, so a
        // four-character name ending in it is sent as three characters; other names are left
        // unchanged.
        if (!StringUtils.isEmpty(locCity) && locCity.lastIndexOf("\u5e02") == locCity.length() - 1) {
            locCity = locCity.substring(0, locCity.length() - 1);
        }

        // A missing login row or an empty token type leaves token_type null, which setBtmBtn
        // treats as not anonymous.
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
            token_type = loginResponse.getToken_type();
        }

        // The dialog is registered under TAG, so the handlers can close it with
        // DialogUtils.disProgress(TAG) without holding this instance.
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        setProgressDialogDismissListen();
        initView();
        //请求数据
        showData();
        // These four requests run in parallel; at this point area and searchCon are both null, so
        // loadData fetches the default list and does not open a second progress dialog.
        getLiveHot();
        getLiveAvatar();
        getTagData();
        loadData(area, searchCon);
        //第一次进直播广场显示引导图
        if (StringUtils.isEmpty(mApp.getCacheString(HINT_LIVEROOM))) {
            mApp.saveCache(HINT_LIVEROOM, "1");
            startActivity(new Intent(mContext, HintImageAct.class).putExtra("type", HintImageAct.HINT_LIVEROOM));
        }
    }

    private TextView tv_title;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView litTitle;
    private MyGridView tag_gridview;

    /**
     * Binds views, attaches the avatar header to the list, sets the refresh, scroll and
     * avatar-click listeners, creates rooms and adapter, and registers the local broadcast
     * receiver.
     */
    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        litTitle = (TextView) findViewById(R.id.tv_small_title);
        tag_gridview = (MyGridView) findViewById(R.id.tag_gridview);
        // The base class sets up the title bar with this title and the left button, with this
        // activity as the click listener.
        super.initView(getString(R.string.lb_trip_talent_live_room), tv_title, iv_left, null, this);

        //顶部头像
        topView = View.inflate(this, R.layout.act_live_room_top, null);
        llAvatar = (LinearLayout) topView.findViewById(R.id.ll_avatar);
        tvHotLive = (TextView) topView.findViewById(R.id.tv_hot_live);
        recyclerView = (RecyclerView) topView.findViewById(R.id.recycler_avatar);

        // A random index in [0, size) selects one subtitle; with three titles nextInt(3) returns
        // 0, 1 or 2.
        if (list != null && list.size() > 0) {
            int index = new Random().nextInt(list.size());
            if (index >= list.size()) {
                index = 0;
            }
            litTitle.setVisibility(View.VISIBLE);
            litTitle.setText(list.get(index));
        } else {
            litTitle.setVisibility(View.GONE);
        }
        // The right icon opens MainSecKillAct.
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mContext, MainSecKillAct.class));
            }
        });
        nslv_comment = (PullToRefreshListView) findViewById(R.id.nslv_comment);
        // Only pull-down refresh is enabled; the next page is fetched by the scroll listener and a
        // manual footer, not by the pull library.
        nslv_comment.setMode(Mode.PULL_FROM_START);
        ll_become_bs = (LinearLayout) findViewById(R.id.ll_become_bs);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        rlShowView = (RelativeLayout) findViewById(R.id.rl_live_show);
        iv_offical = (ImageView) findViewById(R.id.iv_official);
        tv_offical = (TextView) findViewById(R.id.tv_official);
        tv_builder = (TextView) findViewById(R.id.tv_builder);
        tv_comment_all = (TextView) findViewById(R.id.tv_comment_all);
        iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
        gv_photo = (MyGridView) findViewById(R.id.gv_photo);
        ll_fv = (LinearLayout) findViewById(R.id.ll_fv);
        tv_fv_cnt = (TextView) findViewById(R.id.tv_fv_cnt);
        iv_fv = (ImageView) findViewById(R.id.iv_fv);

        ll_loc = (LinearLayout) findViewById(R.id.ll_loc);
        tv_loc = (TextView) findViewById(R.id.tv_loc);
        tv_fans_cnt = (TextView) findViewById(R.id.tv_fans_count);
        tv_read_cnt = (TextView) findViewById(R.id.tv_read_count);
        iv_read_state = (ImageView) findViewById(R.id.iv_read_state);
        tv_reward = (TextView) findViewById(R.id.tv_reward);
        tv_red = (TextView) findViewById(R.id.tv_red);
        ll_enter_live_room = (LinearLayout) findViewById(R.id.ll_enter_live_room);
        tag_view = (TagFlowLayout) findViewById(R.id.tag_view);


        // Tapping the room preview overlay anywhere closes it.
        rlShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rlShowView.getVisibility() == View.VISIBLE) {
                    rlShowView.setVisibility(View.GONE);
                }
            }
        });

        // The header is added before setAdapter, which older ListView versions require for header
        // views to appear.
        nslv_comment.getRefreshableView().addHeaderView(topView);

        nslv_comment.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 1 with the current area and search text, then removes
                // the first "SEAR" marker from adMsgs so a past search entry is not merged into
                // the refreshed default list; the scan stops at the first match.
                if (nslv_comment.isHeaderShown()) {
                    //每次加载数据的时候删除
                    loadData(area, searchCon);
                    for (int i = 0; i < adMsgs.size(); i++) {
                        GMsg gMsg = adMsgs.get(i);
                        LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
                        if (ad.getCp().equals("SEAR")) {
                            adMsgs.remove(i);
                            return;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        });

        // Drives paging: onScroll records positions, and when the scroll state changes and the
        // estimated last index has reached the end of rooms, the next page is requested.
        nslv_comment.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // All three scroll states resume the image loader, so image loading is not paused
                // while scrolling.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().resume();
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().resume();
                        break;
                }

                // Example: first visible 5 and 6 visible gives 19, so with 19 rooms and pn 1 of pt
                // 3 a footer is added and page 2 is requested; isLoading stops a second request
                // while one is pending.
                if (visibleLastIndex >= rooms.size()) {
                    if (pn < pt) {
                        if (!isLoading) {
                            addFooteLoadingView();
                            loadOldData(area, searchCon);
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int vCount, int totalCount) {
                visibleFirstIndex = firstVisibleItem;
                visibCount = vCount;
                // The extra eight starts loading before the user reaches the true end; the visible
                // count also includes the header rows.
                visibleLastIndex = visibleFirstIndex + visibCount + 8;
            }
        });

        // rooms is created here and later cleared and refilled by saveData or appended by
        // saveOldData, and each new adapter is built on this same list.
        rooms = new ArrayList();
        adapter = new LiveRoomAdapter(mApp, this, rooms);
        nslv_comment.setAdapter(adapter);
        // These picture lists are separate from adapter.pics; showLiveView passes them to the
        // photo grid in the room preview.
        pics = new ArrayList<PicWall>();
        picIdexMap = new HashMap<String, Integer>();

        // Horizontal layout for the avatar strip inside the list header.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        circleAdapter = new CircleLiveAdapter(getApplicationContext(), mAvatar);
        recyclerView.setAdapter(circleAdapter);

        // Tapping an avatar fills the preview overlay from that room and shows it; the official
        // badge is shown only when getIsOffical() is "Y".
        circleAdapter.setOnItemClickListener(new CircleLiveAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, LRoom lRoom) {
                //加载数据
                showLiveView(lRoom);
                rlShowView.setVisibility(View.VISIBLE);

                if (lRoom != null && !StringUtils.isEmpty(lRoom.getIsOffical()) && "Y".equals(lRoom.getIsOffical())) {
                    findViewById(R.id.iv_official).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_official).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.iv_official).setVisibility(View.GONE);
                    findViewById(R.id.tv_official).setVisibility(View.GONE);
                }
            }
        });

        // Registered through LocalBroadcastManager, so only broadcasts from inside this app
        // arrive; onDestroy unregisters it.
        receiver = new PurChaseReceiver();
        IntentFilter pufilter = new IntentFilter();
        pufilter.addAction("com.dalvadex.popular.action.ACTION_SEND_PURCHASE");
        pufilter.addAction("com.dalvadex.popular.action.ACTION_SEND_LIVE_SEARCH");
        pufilter.addAction("com.dalvadex.popular.action.ACTION_SEND_LIVE_SEARCH_GNOS");
        pufilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, pufilter);
    }

    /**
     * Search text from the search broadcast; saveData and saveOldData treat a non-empty value as a
     * search list without ad rows, and LoadHandler resets it to null after starting its fallback
     * reload.
     */
    private String searchCon;

    /**
     * setBtmBtn runs on every start, so a user who logged in elsewhere gets the create button when
     * returning.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setBtmBtn();
    }


    /**
     * Keeps only ads whose dp equals the current pn, wraps each as an LRoom carrying the ad msg
     * and image, then inserts each at position dl - 1 in tem. It changes tem in place and returns
     * it. Example: tem of 10 rooms and one ad with dp "1", dl "2" on page 1 places the ad as the
     * second row; dl "12" is skipped because 12 > 10. A non-numeric dp or dl throws
     * NumberFormatException.
     */
    private List<LRoom> adDataSort(List<LRoom> tem, List<GMsg> gGMsgs) {
        if (tem == null || tem.size() == 0 || gGMsgs == null || gGMsgs.size() == 0) {
            return tem;
        }

        // Collects this page's ads in message order; earlier insertions shift later positions, so
        // with dl "2" then dl "3" the second ad lands directly after the first.
        List<LRoom> rooms_dp = new ArrayList<>();
        for (int i = 0; i < gGMsgs.size(); i++) {
            GMsg gMsg = gGMsgs.get(i);
            LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
            if (Integer.parseInt(ad.getDp()) == pn) {
                LRoom lRoom = new LRoom();
                lRoom.setMsg(gMsg.getMsg());
                lRoom.setImg(gMsg.getImg());
                rooms_dp.add(lRoom);
            }
        }

        //查找广告位置
        for (int i = 0; i < rooms_dp.size(); i++) {
            LRoom lRoom = rooms_dp.get(i);
            LiveRoomAd ad = LiveRoomAd.fromJson(lRoom.getMsg());
            int row = Integer.parseInt(ad.getDl());
            if (row - 1 == i) {
                rooms_dp = indexExChange(rooms_dp, row - 1, i);
            }
        }

        // An ad is inserted only while its row is within the current size, so a list of 3 rooms
        // accepts dl 1 to 3 and grows as ads are added.
        if (rooms_dp.size() > 0) {
            for (int i = 0; i < rooms_dp.size(); i++) {
                LRoom lRoom = rooms_dp.get(i);
                LiveRoomAd ad = LiveRoomAd.fromJson(lRoom.getMsg());
                int row = Integer.parseInt(ad.getDl());
                if (row <= tem.size()) {
                    tem.add(row - 1, lRoom);
                }
            }
        }
        return tem;
    }

    public static List<LRoom> indexExChange(List<LRoom> list, int index1, int index2) {
        list.set(index1, list.get(index2));
        list.set(index2, list.get(index1));
        return list;
    }

    /**
     * Requests the tag list; the reply goes to getTagHandler with a null payload.
     */
    private void getTagData() {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(http_url + "/god/bigdata/109636");
            HttpUtil.getInstance().HttpPost(params, getTagHandler, null, this);
        } else {
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Only an error code of "0" with a non-empty tag list reaches showTags; an empty list is
     * ignored silently, and every other outcome shows the generic server error.
     */
    private Handler getTagHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                LRoomHeadTags data = LRoomHeadTags.fromJson(msg.obj.toString());
                if (data != null) {
                    List<LRoomHeadTag> tags = new ArrayList<LRoomHeadTag>();
                    if ("0".equals(data.getError())) {
                        if (data.getTags() != null && data.getTags().size() > 0) {
                            tags.addAll(data.getTags());
                            showTags(tags);
                        }
                    } else if ("-1".equals(data.getError())) {
                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                    } else {
                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                    }
                } else {
                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                }
            } else {
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
            }
        }

    };

    private void showTags(List<LRoomHeadTag> tags) {
    }

    /**
     * Loads the recommended rooms for the avatar strip; it passes a fresh RespData, whose
     * getResultJson the handler parses.
     */
    private void getLiveAvatar() {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupLiveRoom/958695");
            // pn is 1 when this runs from onCreate, so the strip shows the first page of
            // recommendations.
            params.addBodyParameter("pn", String.valueOf(pn));
            HttpUtil.getInstance().HttpPost(params, getRecommendHandler, new RespData(), this);
        } else {
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * A non-empty "0" reply appends rooms to mAvatar and shows the strip; an empty one hides it.
     * The list is appended, not replaced, so calling the request twice would duplicate rooms.
     */
    private Handler getRecommendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                RespData data = (RespData) msg.obj;
                if (data != null) {
                    LRoomResp resp = LRoomResp.fromJson(data.getResultJson());
                    if (resp != null) {
                        if ("0".equals(resp.getError())) {
                            if (resp.getDatas() != null && resp.getDatas().size() > 0) {
                                // mAvatar is the list circleAdapter holds, so the notify call
                                // redraws the strip.
                                mAvatar.addAll(resp.getDatas());
                                circleAdapter.notifyDataSetChanged();
                                llAvatar.setVisibility(View.VISIBLE);
                            } else {
                                llAvatar.setVisibility(View.GONE);
                            }
                        } else if ("-1".equals(resp.getError())) {
                            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                        } else {
                            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                        }
                    } else {
                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                    }
                } else {
                    DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                }
            } else {
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
            }
        }

    };


    /**
     * 直播热门消息公告
     */
    private void getLiveHot() {
        // isAdLoading is set before posting and is cleared only by getHotLiveHandler or the
        // dismiss listener, so a second call while one is pending only shows a message.
        if (mApp.isNetworkConnected()) {
            if (!isAdLoading) {
                isAdLoading = true;
                params = new RequestParams(http_url + "/god/groupMsg/275167");
                // Fixed group number sent as gno for the notice request.
                params.addBodyParameter("gno", "S1000010");
                HttpUtil.getInstance().HttpPost(params, getHotLiveHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
        } else {
            isAdLoading = false;
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Stores the notice messages, then calls saveData only if the first-page reply already
     * arrived; if liveData is still null, saveData does nothing and LoadHandler performs the merge
     * later.
     */
    private Handler getHotLiveHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                isAdLoading = false;
                GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                if (msgResp != null) {
                    if ("0".equals(msgResp.getError())) {
                        if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                            adMsgs.addAll(msgResp.getMsgs());
                        }
                    }

                }
            } else {
                isAdLoading = false;
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
            }
            // Merges the stored page with the notices; this path covers the order where the page
            // reply arrived first.
            if (!isLiveLoading) {
                saveData(liveData, liveResp, adMsgs);
            }

            // The shared progress dialog closes only when both startup loads have finished.
            if (!isAdLoading && !isLiveLoading) {
                DialogUtils.disProgress(TAG);
            }

        }

    };

    AnchorHanlder getAnchorHanlder = new AnchorHanlder(this);

    /**
     * Static with a WeakReference, so a pending reply does not keep a destroyed activity alive;
     * messages for a collected activity are dropped.
     */
    private static class AnchorHanlder extends Handler {

        WeakReference<LiveRoomListAct> mFmtReference;

        AnchorHanlder(LiveRoomListAct act) {
            mFmtReference = new WeakReference<LiveRoomListAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply with error "0" passes the raw JSON to anthorHanlder; any other code or a
            // null parse shows a server error.
            LiveRoomListAct fmt = mFmtReference.get();
            if (fmt != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            LeaderValid vail = LeaderValid.fromJson(DataGson.getInstance(), msg.obj.toString());
                            if (vail != null) {
                                if ("0".equals(vail.getError())) {
                                    fmt.anthorHanlder(msg.obj.toString());
                                } else {
                                    DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                            break;
                    }
                }
                // Whenever the activity is still referenced, the busy flag is cleared and the
                // progress closed, whatever the reply.
                fmt.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    //热门群组
    LoadHandler getMsgHandler = new LoadHandler(this);
    /**
     * Last first-page reply and its parsed response, kept so getHotLiveHandler can merge them if
     * the notices arrive later.
     */
    private RespData liveData;
    private LRoomResp liveResp;

    /**
     * Handles the first-page reply. A non-empty "0" page is merged now or later. An empty page
     * starts a one-time fallback: isSearch is set, a "SEAR" marker with the search text is added
     * and the default list is reloaded; the next empty reply finds isSearch set and shows the
     * empty list.
     */
    private static class LoadHandler extends Handler {

        WeakReference<LiveRoomListAct> mFmtReference;

        LoadHandler(LiveRoomListAct act) {
            mFmtReference = new WeakReference<LiveRoomListAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomListAct fmt = mFmtReference.get();
            if (fmt != null) {
                if (msg.obj != null) {
                    // Stored even for what 1, so a later notice reply may merge this payload.
                    fmt.liveData = (RespData) msg.obj;
                    switch (msg.what) {
                        case 0:
                            fmt.isLiveLoading = false;
                            if (fmt.liveData != null) {
                                fmt.liveResp = LRoomResp.fromJson(fmt.liveData.getResultJson());
                                if (fmt.liveResp != null && fmt.liveResp.getDatas() != null && fmt.liveResp.getDatas().size() > 0) {
                                    if ("0".equals(fmt.liveResp.getError())) {
                                        // If notices are still loading, the merge waits for
                                        // getHotLiveHandler.
                                        if (!fmt.isAdLoading) {
                                            fmt.saveData(fmt.liveData, fmt.liveResp, fmt.adMsgs);
                                        }
                                    } else if ("-1".equals(fmt.liveResp.getError())) {
                                        DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                    } else {
                                        DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                    }
                                } else if (fmt.isSearch) {
                                    // The default list of the fallback is empty too: show the
                                    // empty list instead of reloading it again.
                                    fmt.isSearch = false;
                                    fmt.saveData(fmt.liveData, fmt.liveResp, fmt.adMsgs);
                                } else {
                                    fmt.isSearch = true;
                                    // getObj is the area that loadData attached, so the marker's
                                    // title uses the search text first and the area name second.
                                    fmt.showSearchData((PduAreaChildCountry) fmt.liveData.getObj(), fmt.searchCon);
                                    // Cleared so saveData and later paging treat the reloaded
                                    // result as the default list with ad rows.
                                    fmt.searchCon = null;
                                }
                            } else {
                                DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            fmt.isLiveLoading = false;
                            break;
                    }
                }
                // Closes progress only when neither the notice load nor the page load is pending.
                if (!fmt.isAdLoading && !fmt.isLiveLoading) {
                    DialogUtils.disProgress(TAG);
                }
            }
        }

    }

    ;

    LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);

    /**
     * Handles the next-page reply: a "0" reply is appended through saveOldData, what 1 goes to
     * handleSyMessage, and every path ends by clearing isLoading, removing the footer and ending
     * the refresh indicator.
     */
    private static class LoadOldHandler extends Handler {

        WeakReference<LiveRoomListAct> mFmtReference;

        LoadOldHandler(LiveRoomListAct act) {
            mFmtReference = new WeakReference<LiveRoomListAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomListAct fmt = mFmtReference.get();
            if (fmt != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            LRoomResp resp = LRoomResp.fromJson(msg.obj.toString());
                            if (resp != null) {
                                if ("0".equals(resp.getError())) {
                                    fmt.saveOldData(resp);
                                } else if ("-1".equals(resp.getError())) {
                                    DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                } else {
                                    DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                }
                                fmt.isLoading = false;
                            } else {
                                DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
                                fmt.isLoading = false;
                            }
                            break;
                        case 1:
                            fmt.handleSyMessage(msg.obj);
                            fmt.isLoading = false;
                            break;
                        default:
                            fmt.isLoading = false;
                            break;
                    }
                } else {
                    fmt.isLoading = false;
                }
                // Runs on every path while the activity exists, so a failed page never leaves
                // paging blocked or the footer shown.
                fmt.isLoading = false;
                fmt.removeFooteLoadingView();
                fmt.nslv_comment.onRefreshComplete();
            }

        }

    }

    ;

    /**
     * Any message posted here only refreshes the list rows.
     */
    private Handler updateHandler = new Handler() {

        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Handles the group-info reply from enterRoom: a "0" reply stores the group when it is not yet
     * in the local database, broadcasts ACTION_GROUP_UPDATE with gno, and opens GroupChatAct as a
     * live room.
     */
    private Handler getGroup = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                        if ("0".equals(gf.getError())) {
                            // The stored group is never overwritten; only a missing gno is saved.
                            SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
                            if (old == null) {
                                GpDao.saveSyGp(mApp.db, gf);
                            }
                            DialogUtils.disProgress(TAG);
                            //发送广播
                            Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                            groupIntent.putExtra("gno", gf.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                            Intent intent1 = new Intent(mContext, GroupChatAct.class);
                            intent1.putExtra("gno", gf.getGno());
                            intent1.putExtra("isLive", "isLive");
                            mContext.startActivity(intent1);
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
     * Created and registered in initView; onDestroy unregisters it only when it is non-null.
     */
    private PurChaseReceiver receiver;

    /**
     * A purchase broadcast with a serializable "area" reloads page 1 for that area; a search
     * broadcast stores its text and reloads with it as areaName. Other registered actions are not
     * handled here.
     */
    private class PurChaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_SEND_PURCHASE".equals(intent.getAction())) {
                // A missing area extra yields null and nothing is reloaded.
                PduAreaChildCountry ar = (PduAreaChildCountry) intent.getSerializableExtra("area");
                if (ar != null) {
                    loadData(ar, null);
                }
            } else if ("com.dalvadex.popular.action.ACTION_SEND_LIVE_SEARCH".equals(intent.getAction())) {
                // searchCon is set before the load so that saveData and paging later see a search
                // in progress.
                searchCon = intent.getStringExtra("search");
                if (searchCon != null && !StringUtils.isEmpty(searchCon)) {
                    loadData(null, searchCon);
                }
            }
        }

    }

    //更新数据
    private void showData() {
        //添加到照片墙数据
        adapter.pics.clear();
        // Rebuilds the adapter's picture-wall lists from rooms, then redraws; with no rooms they
        // stay empty.
        adapter.picIdexMap.clear();
        if (rooms != null && rooms.size() > 0) {
            PicWallUtils.setPicWallFromLiveRoom(rooms, adapter.pics, adapter.picIdexMap);
        }
        adapter.notifyDataSetChanged();
    }

    //获取请求数据
    private void loadData(PduAreaChildCountry area, String searchCt) {
        // Always requests page 1. areaName is the area's name when present, otherwise the search
        // text, which may be null; fAreaName is the located city. A progress dialog is opened only
        // for area or search loads, and the area travels in RespData so LoadHandler and saveData
        // can recover it.
        isLiveLoading = false;
        if (mApp.isNetworkConnected()) {
            if (!isLiveLoading) {
                isLiveLoading = true;
                params = new RequestParams(http_url + LOAD_API);
                params.addParameter("fAreaName", locCity);
                // An area with an empty name falls back to the search text.
                if (area != null && !StringUtils.isEmpty(area.getArea())) {
                    params.addBodyParameter("areaName", area.getArea());
                } else {
                    params.addBodyParameter("areaName", searchCt);
                }

                params.addBodyParameter("pn", "1");
                // The startup load and pull-down refresh with no area or search rely on the
                // onCreate dialog or none at all.
                if (!StringUtils.isEmpty(searchCt) || area != null) {
                    progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                    setProgressDialogDismissListen();
                }
                // This local RespData is distinct from the respData field; the HTTP layer returns
                // it to getMsgHandler as msg.obj.
                RespData respData = new RespData();
                respData.setObj(area);
                HttpUtil.getInstance().HttpPost(params, getMsgHandler, respData, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            isLiveLoading = false;
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
        // The pull indicator is released after 200 ms, before the reply arrives, so the spinner
        // does not wait for the network.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                nslv_comment.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * Attached to each new progress dialog, so closing it (e.g. with back) cancels the latest
     * request and clears all three busy flags, letting the next request run. Each caller of
     * showProgress must call it again because a new dialog is returned.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // canceable is nulled after cancel so onDestroy does not cancel it twice.
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                    isAdLoading = false;
                    isLiveLoading = false;
                }

            });
        }
    }

    /**
     * Set by LoadHandler when an empty page triggers the search fallback; saveData uses it to
     * merge ad rows into the fallback list and then resets it.
     */
    private boolean isSearch = false;

    /**
     * Replaces the whole list: area comes from the payload, pn and pt from the response, and rows
     * are taken raw for an area or search list or merged with ads for the default and fallback
     * lists; a fresh adapter is then set. A null data does nothing.
     */
    private void saveData(RespData data, LRoomResp resp, List<GMsg> gMsgs) {
        if (data != null) {
            // area becomes null for default and search loads, so a later pull-down without a new
            // broadcast reloads by searchCon or the default list.
            area = (PduAreaChildCountry) data.getObj();
            rooms.clear();
            if (resp != null) {
                pn = resp.getPn();
                pt = resp.getPt();
            }
            if (resp != null && resp.getDatas() != null && resp.getDatas().size() > 0) {
                if (!isSearch) {
                    // For an area or search list, ads are not merged, and the first "SEAR" marker
                    // is removed from adMsgs so it won't appear in the next default list.
                    if (!StringUtils.isEmpty(searchCon) || area != null) {
                        rooms.addAll(resp.getDatas());
                        for (int i = 0; i < adMsgs.size(); i++) {
                            GMsg gMsg = adMsgs.get(i);
                            LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
                            if (ad.getCp().equals("SEAR")) {
                                adMsgs.remove(i);
                                break;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Default list: ads tagged for this page are inserted at their dl rows,
                        // and the hot label is shown.
                        rooms.addAll(adDataSort(resp.getDatas(), gMsgs));
                        tvHotLive.setVisibility(View.VISIBLE);
                    }
                } else {
                    rooms.addAll(adDataSort(resp.getDatas(), gMsgs));
                    tvHotLive.setVisibility(View.VISIBLE);
                    isSearch = false;
                }
            } else {
                tvHotLive.setVisibility(View.GONE);
            }
            // A new adapter over the same rooms list; showData then fills its picture-wall lists.
            adapter = new LiveRoomAdapter(mApp, this, rooms);
            nslv_comment.setAdapter(adapter);
            showData();
        }
    }

    /**
     * Requests page pn + 1 for the same area or search text without fAreaName; when offline it
     * only removes the footer and leaves isLoading unchanged.
     */
    private void loadOldData(PduAreaChildCountry area, String cnt) {
        if (mApp.isNetworkConnected()) {
            isLoading = true;
            params = new RequestParams(http_url + LOAD_API);
            if (area != null && !StringUtils.isEmpty(area.getArea())) {
                params.addBodyParameter("areaName", area.getArea());
            } else {
                params.addBodyParameter("areaName", cnt);
            }
            // With pn 2 this sends "3"; pn is updated only when the reply arrives.
            params.addBodyParameter("pn", String.valueOf(pn + 1));
            HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, this);
        } else {
            removeFooteLoadingView();
        }
    }

    /**
     * Appends a page: pn and pt are updated first, so adDataSort picks ads tagged for the newly
     * loaded page and places them by dl within that page's rows before they are appended.
     */
    private void saveOldData(LRoomResp resp) {
        if (resp != null) {
            pn = resp.getPn();
            pt = resp.getPt();
        }
        if (resp != null && resp.getDatas() != null && resp.getDatas().size() > 0) {
            // Ads are merged only for the default list; area and search pages are appended
            // unchanged.
            if (StringUtils.isEmpty(searchCon) && area == null) {
                rooms.addAll(adDataSort(resp.getDatas(), adMsgs));
            } else {
                rooms.addAll(resp.getDatas());
            }
        }
        //添加到照片墙数据

        showData();
    }

    /**
     * Counts taps on rooms not owned by the user and saves the count under "live_click_time";
     * clickTime starts at 0 per activity instance, so the saved value is this visit's count. A
     * locally known group opens at once; otherwise group info is fetched and getGroup opens it.
     */
    public void enterRoom(LRoom room) {
        if (room != null) {
            // The counter is skipped when the room owner or the user id is missing, or when the
            // user owns the room.
            if (!StringUtils.isEmpty(room.getOid()) && user != null && !StringUtils.isEmpty(user.getUoid())) {
                if (!room.getOid().equals(user.getUoid())) {
                    clickTime = clickTime + 1;
                    mApp.saveCache("live_click_time", String.valueOf(clickTime));
                }
            }
            // A group already in the local database needs no request and no isLoading guard.
            if (GpDao.isExistGp(mApp.db, room.getGno())) {
                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", room.getGno());
                intent.putExtra("isLive", "isLive");
                mContext.startActivity(intent);
            } else {
                if (mApp.isNetworkConnected()) {
                    if (!isLoading) {
                        isLoading = true;
                        params = new RequestParams(http_url + "/god/group/973538");
                        params.addBodyParameter("gno", room.getGno());
                        params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                        params.addBodyParameter("fav", "N");
                        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                        setProgressDialogDismissListen();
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
     * Same as enterRoom(LRoom) for a bare group number, without the click counter.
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
                        params.addBodyParameter("gno", gno);
                        params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                        params.addBodyParameter("fav", "N");
                        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                        setProgressDialogDismissListen();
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


    @Override
    public void onClick(View view) {
    }


    /**
     * Fills the preview overlay from one room, hiding each field whose value is empty, and binds
     * the enter button to that room.
     */
    void showLiveView(LRoom room) {
        if (room != null) {
            if (!StringUtils.isEmpty(room.getNm())) {
                tv_comment_all.setText(room.getNm());
                tv_comment_all.setVisibility(View.VISIBLE);
            } else {
                tv_comment_all.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(room.getUsrNm())) {
                tv_builder.setText(getString(R.string.lb_anchor) + room.getUsrNm());
                tv_builder.setVisibility(View.VISIBLE);
            } else {
                tv_builder.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(room.getArea())) {
                tv_loc.setText(room.getArea());
                if(room.getArea().length()>0){
                    ll_loc.setVisibility(View.VISIBLE);
                }else{
                    ll_loc.setVisibility(View.GONE);
                }
            } else {
                ll_loc.setVisibility(View.GONE);
            }

            if (tag_view != null) {
                List<LRoomTag> tags = room.getTags();
                if (tags != null && tags.size() > 0) {
                    ShowViewTagAdapter gridAdapter = new ShowViewTagAdapter(tags, mContext);
                    tag_view.setAdapter(gridAdapter);
                    tag_view.setVisibility(View.VISIBLE);
                } else {
                    tag_view.setAdapter(null);
                    tag_view.setVisibility(View.GONE);
                }
            }

            // Takes at most the first three images: the loop breaks after index 2, so a room with
            // 5 images shows 3.
            List<String> imgs = new ArrayList<>();
            if(room.getIgs()!=null && room.getIgs().size() > 0){
                for (int i = 0; i < room.getIgs().size() ; i++) {
                    imgs.add(room.getIgs().get(i));
                    if (i == 2) {
                        break;
                    }
                }
            }

            // The else branch also hides iv_photo_1, which the non-empty branch does not change.
            if (imgs != null && imgs.size() > 0) {
                tigAdapter = new TripImageGridAdapter(mContext, null, imgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "TYPE_LIVE");
                gv_photo.setAdapter(tigAdapter);
                gv_photo.setVisibility(View.VISIBLE);
            } else {
                iv_photo_1.setVisibility(View.GONE);
                gv_photo.setVisibility(View.GONE);
            }

            // Fans count is formatted into a string resource as text.
            tv_fans_cnt.setText(getString(R.string.lb_fans_cnt, String.valueOf(room.getFansCnt())));
            if (!StringUtils.isEmpty(room.getReadCnt())) {
                tv_read_cnt.setText(room.getReadCnt());
                if(!StringUtils.isEmpty(room.getReadCntColor())){
                    // The colour is a hex string without '#'; Color.parseColor throws
                    // IllegalArgumentException for malformed values. When the colour is empty, the
                    // icon keeps its previous image.
                    tv_read_cnt.setTextColor(Color.parseColor("#"+room.getReadCntColor()));
                    //ff8000
                    if("ff8000".equals(room.getReadCntColor())){
                        iv_read_state.setImageResource(R.drawable.icon_liveroom_looked);
                    }else{
                        iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
                    }
                }
            } else {
                tv_read_cnt.setText("0");
                iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
            }

            // Counts of 50 or more use the highlight colour; 49 uses grey.
            tv_reward.setText(room.getRewardCnt() + "人");
            if (room.getRewardCnt() >= 50) {
                tv_reward.setTextColor(getResources().getColor(R.color.color_ff7500));
            } else {
                tv_reward.setTextColor(getResources().getColor(R.color.color_a1a1a1));
            }

            // The amount is cut to an int for display while the colour test uses the raw value, so
            // 49.9 displays as 49 in grey and 50.0 as 50 highlighted.
            tv_red.setText(getString(R.string.lb_rmb, String.valueOf((int)room.getRed())));
            if (room.getRed() >= 50) {
                tv_red.setTextColor(getResources().getColor(R.color.color_ff7500));
            } else {
                tv_red.setTextColor(getResources().getColor(R.color.color_a1a1a1));
            }
            // The room rides in the view's tag so the click reads the room shown at tap time; each
            // call replaces the listener.
            ll_enter_live_room.setTag(room);
            ll_enter_live_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LRoom rm = (LRoom) view.getTag();
                    if (rm != null) {
                        enterRoom(rm);
                    }
                    if (rlShowView.getVisibility() == View.VISIBLE) {
                        rlShowView.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Loads the user again if missing, then wires the publish button: anonymous tokens go to
     * login, users with bs or zb "Y" or ut "1" create a room directly, and others are checked
     * through getAnchorSt. With no user, both buttons are hidden.
     */
    private void setBtmBtn() {
        if (user == null) {
            user = UserProfileDao.getLoginUserInfo(mApp.db);
        }

        if (user != null) {
            //创建直播
            iv_publish.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // token_type is read when tapped, but it is only set in onCreate.
                    if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                        startActivity(new Intent(LiveRoomListAct.this, LoginSpeAct.class));
                    } else {
                        // user is the field at click time, which setBtmBtn guarantees non-null
                        // when the listener is attached.
                        if ("Y".equals(user.getBs()) || "Y".equals(user.getZb()) || "1".equals(user.getUt())) {
                            startActivity(new Intent(mContext, CreateLrAct.class));
                        } else {
                            getAnchorSt();
                        }
                    }
                }
            });
            iv_publish.setVisibility(View.VISIBLE);
            ll_become_bs.setVisibility(View.INVISIBLE);
        } else {
            ll_become_bs.setVisibility(View.INVISIBLE);
            iv_publish.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The dialog is created once and reused; its content is set after show(), because an
     * AlertDialog window replaces content set before it is shown.
     */
    private void showBecomeAnthor() {
        if (beAnthorDialog == null) {
            beAnthorDialog = new AlertDialog.Builder(mContext).create();
        }
        beAnthorDialog.show();
        beAnthorDialog.getWindow().setContentView(R.layout.dialog_confirm);
        beAnthorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        ((TextView) beAnthorDialog.findViewById(R.id.tv_content)).setText(R.string.lb_become_anthor_to_create_live_room);
        TextView tv_cancel = (TextView) beAnthorDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) beAnthorDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(R.string.lb_become_anthor);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                beAnthorDialog.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                beAnthorDialog.dismiss();
            }
        });

    }

    /**
     * Fetches the user's anchor status; getAnchorHanlder passes a successful reply to
     * anthorHanlder.
     */
    private void getAnchorSt() {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/base/profile/v2/gAnchor");
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, getAnchorHanlder, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * Parses the anchor reply, stores its zb flag on the cached user so the next tap can skip the
     * check, then opens room creation when zb is "Y", otherwise the become-anchor dialog.
     */
    void anthorHanlder(String json) {
        anthor = AnthorModel.fromJson(DataGson.getInstance(), json);
        if (user != null) {
            user.setZb(anthor.getZb());
            UserProfileDao.saveLoginUserInfo(mApp.db, user);
        }
        if ("Y".equals(anthor.getZb())) {
            startActivity(new Intent(mContext, CreateLrAct.class));
        } else {
            showBecomeAnthor();
        }
    }

    //申请
    public void showBsDiaolg() {
        // Reuses one dialog; content is set after show() for the same reason as showBecomeAnthor,
        // and touching outside closes it.
        if (bsDialog == null) {
            bsDialog = new AlertDialog.Builder(mContext).create();
        }
        bsDialog.show();
        bsDialog.getWindow().setContentView(R.layout.dialog_want_be_bs);
        bsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        // First choice: a user whose bv is not "1" goes to validation first; a validated user
        // opens the apply screen unless already bs "Y".
        bsDialog.getWindow().findViewById(R.id.tv_guide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bsDialog.dismiss();
                if (user != null) {
                    if (user != null && "1".equals(user.getBv())) {
                        if ("Y".equals(user.getBs())) {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_you_are_bs));
                        } else {
                            Intent payIntent = new Intent(mContext, WannaBeBsAct.class);
                            startActivity(payIntent);
                        }
                    } else {
                        Intent intent = new Intent(mContext, LeaderValidateAct.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Second choice skips the validation check and goes straight to the apply screen unless bs
        // is already "Y".
        bsDialog.getWindow().findViewById(R.id.tv_not_guide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bsDialog.dismiss();
                if (user != null) {
                    if ("Y".equals(user.getBs())) {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_you_are_bs));
                    } else {
                        Intent payIntent = new Intent(mContext, WannaBeBsAct.class);
                        startActivity(payIntent);
                    }
                }
            }
        });
        bsDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Clears only isLoading; isAdLoading and isLiveLoading are cleared by their handlers or the
     * dismiss listener.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    /**
     * Re-sends the same params with the same handler and payload through HttpUtil.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    /**
     * Called by HttpUtil for each request, so the last request's handle replaces the previous one.
     */
    @Override
    public void getHttp(Cancelable canceable) {
        this.canceable = canceable;
    }


    /**
     * Cancels the latest request, closes dialogs and unregisters the receiver before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        // Drops pending first-page messages so a late reply does not run saveData during teardown.
        getMsgHandler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    //设置Footer
    View footerShowView = null;
    /**
     * Pairs with footerShowView so the footer is added at most once until it is removed.
     */
    private boolean isLoadingFooterMore = false;

    /**
     * Returns true only when a footer was added; a second call while one is shown returns false
     * and adds nothing.
     */
    private boolean addFooteLoadingView() {
        if (nslv_comment != null && footerShowView == null && !isLoadingFooterMore) {
            footerShowView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header_sy_black, nslv_comment, false);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            footerShowView.setLayoutParams(layoutParams);
            nslv_comment.getRefreshableView().addFooterView(footerShowView);
            isLoadingFooterMore = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only removes a footer that this class added; otherwise it does nothing.
     */
    private void removeFooteLoadingView() {
        if (nslv_comment != null && footerShowView != null && isLoadingFooterMore) {
            nslv_comment.getRefreshableView().removeFooterView(footerShowView);
            footerShowView.destroyDrawingCache();
            footerShowView = null;
            isLoadingFooterMore = false;
        }
    }

    //显示地图搜索数据
    public void showSearchData(PduAreaChildCountry areas, String search) {
        // Builds a synthetic ad row of type "SEAR" at dl "2" and dp "1", so adDataSort puts it as
        // the second row of page 1; the title is the search text, else the area name, else unset.
        LiveRoomAd ad = new LiveRoomAd();
        ad.setCp("SEAR");
        ad.setDl("2");
        ad.setDp("1");
        if (search != null) {
            ad.setTitle(search);
        } else if (areas != null && areas.getArea() != null) {
            ad.setTitle(areas.getArea());
        }
        ad.setPic("");
        ad.setUrl("");
        ad.setPub("");
        ad.setLm("");
        ad.setLs("");
        ad.setShareURL("");
        GMsg gMsg = new GMsg();
        String json = LiveRoomAd.toJson(ad);
        gMsg.setMsg(json);
        // The marker is appended to the shared ad list and the default list reloads with no area
        // and no search text, so the next saveData merges the marker into page 1.
        adMsgs.add(gMsg);
        loadData(null, null);
    }


}
