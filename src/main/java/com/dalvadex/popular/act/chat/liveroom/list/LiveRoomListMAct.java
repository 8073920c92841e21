/*
 * Loads a list of live rooms from the server, shows them in a list, caches rooms not yet stored
 * locally, and lets the user enter a room's group chat. loadData posts the request, LoadHandler
 * parses the reply and calls saveData, and saveData refills the shared rooms list and rebuilds the
 * adapter and its picture data through showData. Entering a room goes through enterRoom or, after
 * a product lookup in enterLiveRoomProAct and toProListAct, through enterRoomWithNoProgress. Both
 * open GroupChatAct at once when the group is already in the local database; otherwise they fetch
 * the group and the getGroup handler saves it and opens the chat. The isLoading flag, the progress
 * dialog keyed by TAG and the stored Cancelable are shared by all of these paths and are released
 * by the handlers, onFail, the dismiss listener and onDestroy.
 */
package com.dalvadex.popular.act.chat.liveroom.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LRoomDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.liveroom.LRoomResp;
import com.dalvadex.popular.model.liveroom.LRoomTag;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.tagview.ShowViewTagAdapter;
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
 * Implementing HttpUtil.HttpCallBack lets HttpUtil report failures through onFail and hand over
 * each request's Cancelable through getHttp. Every request in this activity passes this as its
 * callback.
 */
public class LiveRoomListMAct extends BaseAct implements HttpUtil.HttpCallBack {
    /**
     * Key under which DialogUtils shows and closes the progress dialog, so each disProgress(TAG)
     * call closes the dialog opened by showProgress with the same key.
     */
    public static final String TAG = "com.dalvadex.popular.act.chat.liveroom.LiveRoomListMAct";

    /**
     * Appended to http_url, which comes from a string resource, to form the list request URL.
     */
    public static final String LOAD_API = "/god/groupLiveRoom/256733";
    private ListView listview;
    private TextView tv_title;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_right;


    private String title;
    /**
     * Room picked in enterLiveRoomProAct, read later by toProListAct when the product response
     * arrives.
     */
    private LRoom lRoom;


    LiveRoomListAdapter adapter;
    /**
     * Shared with the adapter; saveData clears and refills this same instance rather than
     * replacing it.
     */
    private List<LRoom>rooms;

    /**
     * Receives the list-load response; LoadHandler keeps only a weak reference, so a pending
     * message does not keep a finished activity in memory.
     */
    LoadHandler getMsgHandler = new LoadHandler(LiveRoomListMAct.this);

    /**
     * Parsed from the latest list response and set back to null once that response has been
     * handled.
     */
    private LRoomResp liveResp;

    private String prodId;
    /**
     * The gno and oid are stored before the product request is sent, because GetNearByProData
     * reads them only when the reply arrives.
     */
    private String liveRoomGno;
    private String liveRoomOid;
    private RespData liveData;

    private TextView search;

    ImageView iv_offical;
    TextView tv_offical;

    public TextView tv_builder;
    public TextView tv_comment_all;
    public ImageView iv_photo_1;
    public MyGridView gv_photo;

    public LinearLayout ll_fv;
    public TextView tv_fv_cnt;
    public ImageView iv_fv;

    public LinearLayout ll_loc;
    public TextView tv_loc;

    public TextView tv_fans_cnt;
    public TextView tv_read_cnt;
    public ImageView iv_read_state;
    public TextView tv_reward;
    public TextView tv_red;

    public LinearLayout ll_enter_live_room;


    public TagFlowLayout tag_view;

    /**
     * Filter passed in the intent extra "cont"; loadData sends it as "gnos" only when non-empty,
     * otherwise the request carries no filter.
     */
    private  String cont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_room_search);
        // http_url must be set before loadData builds the request URL from it.
        http_url = getString(R.string.http_service_url);
        title = getIntent().getStringExtra("title");
        cont= getIntent().getStringExtra("cont");
        // Views and the adapter must exist before loadData, because the response path binds them
        // in saveData.
        initView();
        loadData(cont);
    }

    /**
     * Looks up the header, list and room-detail views, binds an adapter over the still-empty rooms
     * list, and creates the pics list and index map that showLiveView later hands to the image
     * grid.
     */
    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // A non-empty title from the intent wins; otherwise the header uses the default live-room
        // string resource.
        if (!StringUtils.isEmpty(title)) {
            super.initView(title, tv_title, iv_left, null, this);
        } else {
            super.initView(getString(R.string.lb_trip_talent_live_room_1), tv_title, iv_left, null, this);
        }
        iv_right.setVisibility(View.GONE);

        listview = (ListView) findViewById(R.id.nslv_comment);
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


        search = (TextView) findViewById(R.id.tv_search);
        search.setHint(getString(R.string.lb_liveroom_m_search));
        rooms = new ArrayList<>();
        // The list gets an adapter before any data arrives, so onStart and showData always have
        // one to refresh.
        adapter = new LiveRoomListAdapter(mApp, LiveRoomListMAct.this, rooms);
        listview.setAdapter(adapter);

        pics=new ArrayList<>();
        picIdexMap=new HashMap<>();

        // The search icon opens SearchLRoomAct with no extras.
        findViewById(R.id.iv_search_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,SearchLRoomAct.class);
                startActivity(intent);


            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the rows from the current data each time the activity becomes visible again;
        // skipped while the list is empty.
        if (adapter != null &&rooms!=null && rooms.size() > 0) {
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Fills the room-detail views from one room; a null room leaves every view unchanged. Each
     * optional text field is shown only when non-empty and hidden otherwise.
     */
    void showLiveView(LRoom room){
        if(room!=null){
            if (!StringUtils.isEmpty(room.getNm())) {
                tv_comment_all.setText(room.getNm());
                tv_comment_all.setVisibility(View.VISIBLE);
            }else{
                tv_comment_all.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(room.getUsrNm())) {
                tv_builder.setText(": "+room.getUsrNm());
                tv_builder.setVisibility(View.VISIBLE);
            }else{
                tv_builder.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(room.getArea())) {
                tv_loc.setText(room.getArea());

                if(room.getArea().length()>0){
                    ll_loc.setVisibility(View.VISIBLE);
                }else{
                    ll_loc.setVisibility(View.GONE);
                }

            }else{
                ll_loc.setVisibility(View.GONE);
            }

            // Tags get a fresh ShowViewTagAdapter when present; with no tags the adapter is
            // cleared so stale tags from an earlier room are not left showing.
            if(tag_view!=null){
                List<LRoomTag>tags=room.getTags();
                if(tags!=null&&tags.size()>0){
                    ShowViewTagAdapter gridAdapter = new ShowViewTagAdapter(tags, mContext);
                    tag_view.setAdapter(gridAdapter);
                    tag_view.setVisibility(View.VISIBLE  );
                }else{
                    tag_view.setAdapter(null);
                    tag_view.setVisibility(View.GONE);
                }
            }

            // show at most the first three images
            List<String>imgs=new ArrayList<>();
            if(room.getIgs()!=null&&room.getIgs().size()>0){
                for(int i=0;i<room.getIgs().size();i++){
                    imgs.add(room.getIgs().get(i));
                    // For a room with 5 images, i runs 0, 1 and 2, and the loop breaks right after
                    // index 2 is added, leaving 3 images.
                    if(i==2){
                        break;
                    }
                }
            }
            if(imgs!=null&&imgs.size()>0){
                // The grid adapter shares the activity's pics list and picIdexMap and is created
                // with the "TYPE_LIVE" type. iv_photo_1 is only touched in the else branch.
                tigAdapter=new TripImageGridAdapter(mContext ,null,imgs,
                        ImageUtil.getImageOptionsInstance(),pics, picIdexMap,"TYPE_LIVE");
                gv_photo.setAdapter(tigAdapter);
                gv_photo.setVisibility(View.VISIBLE);
            }else{
                iv_photo_1.setVisibility(View.GONE);
                gv_photo.setVisibility(View.GONE);
            }

            // The fan count is inserted into the lb_fans_cnt format string as text.
            tv_fans_cnt.setText(getString(R.string.lb_fans_cnt, String.valueOf(room.getFansCnt())));
            if(!StringUtils.isEmpty(room.getReadCnt())){
                tv_read_cnt.setText(room.getReadCnt());
                if(!StringUtils.isEmpty(room.getReadCntColor())){
                    // The stored color has no leading "#", so one is added for Color.parseColor,
                    // which throws IllegalArgumentException for a string it cannot parse. The
                    // read-state icon is the "looked" one only when the color equals the single
                    // literal checked below.
                    tv_read_cnt.setTextColor(Color.parseColor("#"+room.getReadCntColor()));
                    if("ff8000".equals(room.getReadCntColor())){
                        iv_read_state.setImageResource(R.drawable.icon_liveroom_looked);
                    }else{
                        iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
                    }
                }
            }else{
                // With no read count, the view shows "0" and the not-read icon.
                tv_read_cnt.setText("0");
                iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
            }

            tv_reward.setText(room.getRewardCnt()+"人");
            // Threshold check: a count of 50 gets the highlighted icon and the color_ff7500 text
            // color, while 49 gets the plain icon and color_a1a1a1.
            if(room.getRewardCnt()>=50){
                iv_fv.setImageResource(R.drawable.ic_room_reward_m);
                tv_reward.setTextColor(getResources().getColor(R.color.color_ff7500));
            }else{
                iv_fv.setImageResource(R.drawable.ic_room_reward);
                tv_reward.setTextColor(getResources().getColor(R.color.color_a1a1a1));
            }

            // The int cast drops any fractional part of the red amount before it is formatted with
            // lb_rmb.
            tv_red.setText(getString(R.string.lb_rmb,String.valueOf((int)(room.getRed()))));

            if(room.getRed()>=50){
                tv_red.setTextColor(getResources().getColor(R.color.color_ff7500));
            }else{
                tv_red.setTextColor(getResources().getColor(R.color.color_a1a1a1));
            }

            // The room is stored as the view's tag, and the listener reads it back from the
            // clicked view; a null tag does nothing.
            ll_enter_live_room.setTag(room);
            ll_enter_live_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LRoom rm=(LRoom) v.getTag();
                    if(rm!=null){
                        enterRoom(rm);
                    }
                }
            });



        }
    }

    /**
     * Rebuilds the adapter's picture list and index map from every loaded room, then refreshes the
     * list. Clearing first keeps entries from an earlier load from piling up; with no rooms both
     * stay empty.
     */
    private void showData() {
        adapter.pics.clear();
        adapter.picIdexMap.clear();

        if (rooms != null && rooms.size() > 0) {
            PicWallUtils.setPicWallFromLiveRoom(rooms, adapter.pics, adapter.picIdexMap);
        }

        adapter.notifyDataSetChanged();

    }

    TripImageGridAdapter tigAdapter;
    List<PicWall> pics;
    Map<String,Integer> picIdexMap;
    PicWallResp pwr;
    RespData respData;

    /**
     * Only one request runs at a time: while isLoading is set, a new call shows msg_err_600
     * instead. The reply goes to getMsgHandler, and the dismiss listener installed here can cancel
     * the request.
     */
    private void loadData(String cont ) {

        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + LOAD_API);

                if(!StringUtils.isEmpty(cont)){
                    params.addBodyParameter("gnos", cont);
                }

                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();


                RespData respData = new RespData();
                HttpUtil.getInstance().HttpPost(params, getMsgHandler, respData, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        }else {
            // With no network, any progress dialog under TAG is closed before the msg_err_1000
            // message is shown.
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }


    /**
     * Must run after each showProgress, since it attaches to the progressDialog just assigned. On
     * dismissal it cancels the latest stored request and clears isLoading so a later request can
     * start.
     */
    private void setProgressDialogDismissListen(){
        if(progressDialog!=null){
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(canceable!=null){
                        canceable.cancel();
                        canceable=null;
                    }
                    isLoading=false;

                }
            });
        }
    }

    /**
     * A null RespData changes nothing. Otherwise the rooms list is cleared even when the response
     * holds no rooms, so an empty result empties the list.
     */
    private void saveData(RespData data, LRoomResp resp) {
        if (data != null) {
            rooms.clear();
            if (resp != null) {
                if (resp.getDatas() != null && resp.getDatas().size() > 0) {
                    rooms.addAll(resp.getDatas());
                    for(LRoom room:rooms){
                        // Admin ids, images and tags are serialized to JSON strings, the first
                        // image becomes the icon, and the tags are also flattened to a
                        // comma-joined string.
                        room.setAdmin(DataGson.getInstance().toJson(room.getAdminIds()));

                        room.setImgs(DataGson.getInstance().toJson(room.getIgs()));

                        if (room.getIgs() != null && room.getIgs().size() > 0) {
                            room.setIcon(room.getIgs().get(0));
                        }
                        room.setOrgTags(DataGson.getInstance().toJson(room.getTags()));
                        room.setTag(listToString(room.getTags()));

                        // A room is written to LRoomDao only when no row exists for its gno, so
                        // rooms already cached locally are not overwritten.
                        LRoom lRoom = LRoomDao.getLRoom(mApp.db, room.getGno());
                        if (lRoom == null) {
                            LRoomDao.saveLRoom(mApp.db, room);
                        }
                    }
                }
            }

            // A new adapter over the refilled list is bound, and showData then fills that new
            // adapter's picture data.
            adapter = new LiveRoomListAdapter(mApp, LiveRoomListMAct.this, rooms);
            listview.setAdapter(adapter);
            showData();

        }
    }

    /**
     * Joins the tag strings with commas; the flag skips the separator before the first item. For
     * tags "a", "b", "c" the result is "a,b,c". An empty list gives "" and a null list gives null.
     */
    public static String listToString(List<LRoomTag> tagList) {
        if (tagList == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (LRoomTag roomTag:tagList) {
            if (flag) {
                result.append(",");
            } else {
                flag = true;
            }
            result.append(roomTag.getTag());
        }
        return result.toString();
    }

    /**
     * Static handler for the list response. It returns at once if the activity has been collected,
     * and skips parsing when msg.obj is null.
     */
    private static class LoadHandler extends Handler {

        WeakReference<LiveRoomListMAct> mFmtReference;

        LoadHandler(LiveRoomListMAct fmt) {
            mFmtReference = new WeakReference<LiveRoomListMAct>(fmt);
        }

        @Override
        public void handleMessage(Message msg) {

            LiveRoomListMAct act = mFmtReference.get();
            if (act == null) {
                return;
            }

            if (msg.obj != null) {

                act.liveData = (RespData) msg.obj;

                switch (msg.what) {
                    case 0:

                        if (act.liveData != null) {
                            // Case 0 parses the result JSON. Only the error code "0" leads to
                            // saveData; any other code, or a failed parse, shows msg_err_server.
                            act.liveResp = LRoomResp.fromJson(act.liveData.getResultJson());

                            if (act.liveResp != null) {
                                if ("0".equals(act.liveResp.getError())) {

                                    act.saveData(act.liveData, act.liveResp);

                                } else if ("-1".equals(act.liveResp.getError())) {
                                    DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                                } else {
                                    DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                            }
                            act.liveResp = null;

                        } else {
                            DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
                        }


                        break;
                    case 1:
                        act.isLoading=false;
                        break;
                    default:
                        break;
                }

            }

            // Reached after every message that finds the activity, including unknown what values,
            // so the isLoading guard and the TAG progress dialog are always released.
            act.isLoading = false;
            DialogUtils.disProgress(TAG);

        }
    }

    /**
     * Any message posted here redraws the list rows; the message content is ignored.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Handles the product lookup started by enterLiveRoomProAct.
     */
    GetNearByProData getNearByProData = new GetNearByProData(this);
    private class GetNearByProData extends Handler {
        WeakReference<LiveRoomListMAct> mFmtReference;

        GetNearByProData(LiveRoomListMAct act) {
            mFmtReference = new WeakReference<LiveRoomListMAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomListMAct act = mFmtReference.get();
            if (act == null || msg.obj == null) {
                return;
            }

            switch (msg.what) {
                // On success, the parsed GroupForbidden is stored in forbidden before toProListAct
                // reads it, using the gno and oid saved when the request was sent.
                case 0:
                    GroupForbidden gForbidden=GroupForbidden.fromJson(msg.obj.toString());
                    act.forbidden=gForbidden;
                    toProListAct(act.liveRoomGno,act.liveRoomOid);
                    break;
                case 1:
                    // Error and unknown replies go to handleSyException, and the progress dialog
                    // is closed here, since toProListAct will not run.
                    LiveRoomListMAct.this.handleSyException(msg.obj);
                    DialogUtils.disProgress(TAG);
                    break;
                default:
                    LiveRoomListMAct.this.handleSyException(msg.obj);
                    DialogUtils.disProgress(TAG);
                    break;
            }

        }
    }
    /**
     * Latest product-lookup result, read by toProListAct.
     */
    public GroupForbidden forbidden;
    /**
     * Stores the room and its gno and oid before posting the gno to the product endpoint, since
     * the reply handler needs them. A progress dialog with the dismiss listener is shown while the
     * request runs.
     */
    public void enterLiveRoomProAct(LRoom rm) {
        liveRoomGno=rm.getGno();
        liveRoomOid=rm.getOid();
        lRoom=rm;

        RequestParams nearByparams = new RequestParams(http_url+"/god/prodNew/599813");
        nearByparams.addBodyParameter("gno", liveRoomGno);

        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        setProgressDialogDismissListen();
        HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
    }

    /**
     * With a non-empty product list, closes the progress dialog and opens SyGoodsLrAct with the
     * gno, oid, room, categories and products in the bundle. Otherwise it falls back to
     * enterRoomWithNoProgress, which keeps the current dialog until the group step finishes.
     */
    private void toProListAct(String gno,String oid){
        List<SyGoods> prods=forbidden != null ? forbidden.getProds() : null;
        List<String> prodCata=forbidden != null ? forbidden.getProdCata() : null;
        if(prods!=null&&prods.size()>0){
            DialogUtils.disProgress(TAG);
            Intent intent =new Intent(this, SyGoodsLrAct.class);
            Bundle bundle=new Bundle();
            bundle.putString("gno",gno);
            bundle.putString("oid",oid);
            if(lRoom!=null){
                bundle.putSerializable("lRoom",lRoom);
            }

            if(prodCata!=null){
                bundle.putSerializable("prodCata", (Serializable) prodCata);
            }
            if(prods!=null){
                bundle.putSerializable("prod", (Serializable) prods);
            }

            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            enterRoomWithNoProgress(lRoom);
        }
    }

    /**
     * Opens RichScanAct with no extras.
     */
    public void enterScanAct(){
        Intent intent =new Intent(this, RichScanAct.class);
        startActivity(intent);
    }

    private String http_url = null;
    /**
     * Guard shared by loadData and both room-entry paths; cleared by the response handlers, onFail
     * and the progress dialog's dismiss listener.
     */
    private boolean isLoading = false;
    RequestParams params;
    MyProgressDialog progressDialog;
    /**
     * Cancelable of the most recent request, set through getHttp; earlier ones are not kept.
     */
    Callback.Cancelable canceable;
    int count;
    long firClick;
    long secClick;
    int clickTime = 0;


    /**
     * Same flow as enterRoom but opens no progress dialog of its own. It runs while the product
     * lookup's dialog is still up, so every early exit closes that dialog instead.
     */
    public void enterRoomWithNoProgress(LRoom room) {
        if (room != null) {
            // A group already in the local database opens straight into GroupChatAct, with no
            // network request.
            if (GpDao.isExistGp(mApp.db, room.getGno())) {

                DialogUtils.disProgress(TAG);

                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", room.getGno());

                mContext.startActivity(intent);
            } else {
                if (mApp.isNetworkConnected()) {
                    if (!isLoading) {
                        isLoading = true;
                        // Posts the room's gno, the user's open id from LoginDao and fav "N" to
                        // the group endpoint; the reply goes to getGroup.
                        params = new RequestParams(http_url + "/god/group/973538");
                        params.addBodyParameter("gno", room.getGno());
                        params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                        params.addBodyParameter("fav", "N");
                        HttpUtil.getInstance().HttpPost(params, getGroup, null, this);

                    } else {
                        DialogUtils.disProgress(TAG);
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                    }

                } else {
                    DialogUtils.disProgress(TAG);
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }
            }

        }
    }
    /**
     * Called from the enter-room button. It shows its own progress dialog with the dismiss
     * listener; while a request is running it shows msg_err_600, and offline it shows
     * msg_err_1000.
     */
    public void enterRoom(LRoom room) {
        if (room != null) {
            if (GpDao.isExistGp(mApp.db, room.getGno())) {

                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", room.getGno());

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
     * Handles the group request from either room-entry path.
     */
    private Handler getGroup = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {

                    case 0:

                        SyLR gf = SyLR.fromJson(msg.obj.toString());
                        // On error code "0", the group is saved only if not already stored. A
                        // local ACTION_GROUP_UPDATE broadcast with the gno is sent before the chat
                        // opens with the extra isLive.
                        if ("0".equals(gf.getError())) {
                            SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
                            if (old == null) {
                                GpDao.saveSyGp(mApp.db, gf);
                            }



                            DialogUtils.disProgress(TAG);

                            Intent intent1 = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                            intent1.putExtra("gno", gf.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);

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
                        // Error replies go to handleSyMessage before the guard and dialog are
                        // released.
                        handleSyMessage(msg.obj);
                        isLoading = false;
                        DialogUtils.disProgress(TAG);
                        break;
                    default:
                        break;
                }

            }
        }

    };

    /**
     * Shared failure path for every request made with this callback: it clears the guard, closes
     * the progress dialog and shows msg_err_server.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        // Posts the same params again with the same handler and RespData.
        HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    @Override
    public void getHttp(Callback.Cancelable canceable) {
        // Kept so the dismiss listener and onDestroy can cancel the request in flight.
        this.canceable = canceable;
    }

    @Override
    protected void onDestroy() {
        // The request is cancelled before the dialogs close, and pending list-load messages are
        // then removed, so no list response is handled after destruction.
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        getMsgHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
