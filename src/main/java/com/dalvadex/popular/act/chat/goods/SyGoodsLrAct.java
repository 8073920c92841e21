/*
 * Shows a list of goods for one group, for a keyword search, or for goods passed in through the
 * launching Intent, backed by SyGoodsDao storage and server requests. onCreate reads the extras;
 * when goods and a gno arrive, DealGoodsDataTask flattens and stores them off the main thread and
 * reloads them into the shared list, while initView1 builds the title bar, category tabs and click
 * handlers. The single list field is the adapter's data: every loader clears or appends to it and
 * then calls notifyDataSetChanged, and some also rebuild the picture wall from it. Server calls go
 * through HttpUtil with this activity as callback, which keeps the cancelable request and resets
 * isLoading, while per-request Handlers parse replies and open group chat, map, order, share or
 * cut-price screens. A local broadcast receiver, registered in initView1 and removed in onDestroy,
 * flags which item's audio is playing.
 */
package com.dalvadex.popular.act.chat.goods;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.chat.BestGroupChatAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.location.AmapLocationGoodsAct;
import com.dalvadex.popular.act.chat.shareforward.MyChatAct;
import com.dalvadex.popular.act.discovery.CutPriceWebActivity;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.SyGoodsDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.GoodsShare;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.goods.SyGoodsPage;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.AudioMsgPlayerService;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class SyGoodsLrAct extends BaseAct implements HttpUtil.HttpCallBack {
    /**
     * Used as the log tag and as the key under which DialogUtils shows and dismisses this screen's
     * shared progress dialog.
     */
    public static final String TAG = "SyGoodsLrAct";
    /**
     * Group number whose goods are shown, from the "gno" extra and possibly null; it is also the
     * storage key for saved goods and the tGno parameter of keyword searches.
     */
    private String gno;
    private String oid;
    /**
     * Search keyword from the "title" extra; when non-empty the screen runs in keyword mode, so
     * the header shows the search label and tab changes query by keyword instead of by gno.
     */
    private String title;
    /**
     * Reply of the nearby map request, filled by GetNearByMapData just before toMapAct reads its
     * products and category lists; it stays null until that request succeeds.
     */
    public GroupForbidden forbidden;
    private Context mContext;
    private LinearLayout search;
    private EditText etSearch;
    private ImageView ivClear;
    private PullToRefreshListView listView;
    /**
     * Guards enterExchangeGroup against starting a second join request; cleared by the handlers,
     * the HTTP callbacks and the progress dialog's dismiss listener.
     */
    private boolean isLoading = false;
    /**
     * Backing list shared with the adapter; it is only mutated in place and never reassigned, so
     * the adapter keeps seeing the same instance.
     */
    private List<SyGoods> list = new ArrayList<>();
    /**
     * Dialog whose dismissal cancels the pending request; each call that shows a tracked dialog
     * overwrites this field.
     */
    private MyProgressDialog progressDialog;
    private LoginUser loginUser;
    private SyGoodsAdpater syGoodsAdpater;
    /**
     * Handle of the latest HTTP request, handed over in getHttp and cancelled when the dialog is
     * dismissed or in onDestroy.
     */
    private org.xutils.common.Callback.Cancelable canceable;
    private SyGoodsMap latlng;
    /**
     * Stays null when there is no stored login or it has no type; "anony" marks an anonymous
     * session that must log in before ordering, sharing or cutting prices.
     */
    private String token_type = null;
    /**
     * Live room from the "lRoom" extra; the sale and map buttons do nothing while it is null.
     */
    private LRoom lRoom;
    private ImageView iv_goods_sale_id, iv_goods_map_id, iv_liveroom_id;
    /**
     * Category names from the extra; each distinct one becomes a tab in initTab.
     */
    private List<String> prodCata;
    private RadioGroup rgChannel = null;
    /**
     * Distinct category names from prodCata in first-seen order; a tab's radio id equals its index
     * in this list.
     */
    List<String> tabs = new ArrayList<>();
    /**
     * Only decides the right-hand label and icon in initView1.
     */
    private List<String> mapCata;
    private TextView tv_title,tv_right;
    private ImageView iv_right,iv_left;
    private HorizontalScrollView hvChannel;
    private LinearLayout ll_search;
    private LinearLayout ll_share;

    /**
     * Reads every extra before building views. The storage task is started before initView1
     * creates the adapter, which works because AsyncTask posts onPostExecute to the main thread,
     * so it cannot run until onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_goods);
        mContext = this;
        gno = getIntent().getStringExtra("gno");
        oid = getIntent().getStringExtra("oid");
        title = getIntent().getStringExtra("title");
        latlng = (SyGoodsMap) getIntent().getSerializableExtra("LatLng");
        prodCata = (List<String>) getIntent().getSerializableExtra("prodCata");//目录路径
        mapCata = (List<String>) getIntent().getSerializableExtra("mapCata");//地标路径
        lRoom = (LRoom) getIntent().getSerializableExtra("lRoom");
        // Goods are stored only when they come with a group number, since each saved row is given
        // this gno and reloaded by it.
        if ((List<SyGoods>) getIntent().getSerializableExtra("prod") != null && !StringUtils.isEmpty(gno)) {
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            setProgressDialogDismissListen();
            new DealGoodsDataTask().execute((List<SyGoods>) getIntent().getSerializableExtra("prod"));
        }
        // token_type stays null when no login record exists or the record carries no type.
        LoginResponse response = LoginDao.getLoginInfo(mApp.db);
        if (response != null) {
            if (response.getToken_type() != null) {
                token_type = response.getToken_type();
            }
        }
        initView1();
    }


    /**
     * Binds the title bar, search box, room buttons and list, picks the title by mode (keyword,
     * group or plain), creates the adapter over the shared list, adds category tabs and registers
     * the audio receiver. In keyword mode it also starts the server search at once.
     */
    void initView1() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        search = (LinearLayout) findViewById(R.id.search);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        // Only the content of the right-hand label and icon depends on this check; both views are
        // made invisible right after in every case.
        if(mapCata!=null&&mapCata.size()>0&&StringUtils.isEmpty(title)){
            tv_right.setText(getString(R.string.lb_service_map));
            tv_right.setTextColor(getResources().getColor(R.color.color_3d4245));
            iv_right.setImageResource(R.drawable.icon_bs_map);
        }
        tv_right.setVisibility(View.INVISIBLE);
        iv_right.setVisibility(View.INVISIBLE);
        // Keyword mode takes precedence over gno. The search box is hidden in all three branches,
        // only keyword mode sends a request here, and a present lRoom leaves the title unchanged.
        if (!StringUtils.isEmpty(title)){
            tv_title.setText(getString(R.string.lb_search_keywords));
            search.setVisibility(View.GONE);
            getKeyData(title);
        }else if (gno!=null){
            search.setVisibility(View.GONE);
            if (lRoom!=null){
                tv_title.setText(getString(R.string.lb_main_discovery)) ;
            }else {
                tv_title.setText(getString(R.string.lb_main_discovery));
            }
        }else {
            search.setVisibility(View.GONE);
            tv_title.setText(getString(R.string.lb_main_discovery));
        }
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etSearch.setHint(getString(R.string.lb_search));
        etSearch.setFocusableInTouchMode(true);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs on every edit, so the list is refiltered and the soft
                // keyboard hidden after each character typed or removed.
                String key = s.toString();
                filterData(key);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(),0);
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which empties the
                // list through filterData; the addAll below then refills it with all stored goods
                // of the group, so nothing is doubled.
                etSearch.getText().clear();
                ivClear.setVisibility(View.INVISIBLE);
                list.addAll(SyGoodsDao.getGoodsByGno(mApp.db, gno,""));
                syGoodsAdpater.notifyDataSetChanged();
            }
        });
        iv_liveroom_id = (ImageView) findViewById(R.id.iv_liveroom_id);
        iv_goods_sale_id = (ImageView) findViewById(R.id.iv_goods_sale_id);
        iv_goods_map_id = (ImageView) findViewById(R.id.iv_goods_map_id);
        // The three room buttons start invisible; their listeners still act if the views are shown
        // later.
        iv_liveroom_id.setVisibility(View.INVISIBLE);
        iv_goods_sale_id.setVisibility(View.INVISIBLE);
        iv_goods_map_id.setVisibility(View.INVISIBLE);
        iv_liveroom_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gno != null) {
                    enterRoom(gno);
                }
            }
        });
        // The sale button, like the map button below, does nothing without a live room.
        iv_goods_sale_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lRoom !=null){
                    enterBestGroupChat(lRoom);
                }
            }
        });
        iv_goods_map_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lRoom !=null){
                    // The group is looked up locally by the room's gno; a missing group, a missing
                    // product id or a product not dated today all open the scan screen instead. A
                    // successful request reaches getNearByMapData, which stores the reply and
                    // opens the map.
                    SyLR group = GpDao.getSyGp(mApp.db, lRoom.getGno());
                    if (group != null) {
                        // The nearby map data is only requested when the group's service product is dated today
                        if (group.getServiceProId() != null) {
                            if (DateUtil.getToday().equals(group.getServiceProDate())) {
                                requestNearByMapData(group.getGno(), group.getServiceProId());

                            } else {
                                enterScanAct();
                            }
                        } else {
                            enterScanAct();
                        }
                    } else {
                        enterScanAct();
                    }
                }
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.lv_goods_id);
        rgChannel = (RadioGroup) findViewById(R.id.rgChannel);
        hvChannel = (HorizontalScrollView) findViewById(R.id.hvChannel);
        // This login user is also passed to the adapter, and AudioReceiver updates its bs flag on
        // a pay reload.
        loginUser = UserProfileDao.getLoginUserInfo(mApp.db);
        syGoodsAdpater = new SyGoodsAdpater(list, this, new ClickGoodsListListener(), loginUser);
        listView.setAdapter(syGoodsAdpater);
        // The picture wall is built from the still-empty list here; each loader that fills the
        // list rebuilds it.
        PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);
        // Pull-to-refresh is off, so the list changes only through the loaders in this class.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        initTab();
        audioReceiver = new AudioReceiver();
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH");
        audioFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START");
        audioFilter.addAction("com.dalvadex.popular.action.ACTION_SY_BS_PAY_RELOAD");
        audioFilter.setPriority(Integer.MAX_VALUE);
        // Registered on the local broadcast manager, so only broadcasts sent inside this app
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver, audioFilter);
    }
    /**
     * Replaces the list with stored goods matching filterStr through getSyGoodsByChar, a query
     * that gets no gno. An empty or null string, or a query with no result, leaves the list empty.
     * Example: typing "tea" shows whatever the DAO matches for "tea"; deleting the text empties
     * the screen.
     */
    public void filterData(String filterStr) {
        if (StringUtils.isEmpty(filterStr)) {
            list.clear();
            syGoodsAdpater.notifyDataSetChanged();
        } else {
            list.clear();
            List<SyGoods> temp = SyGoodsDao.getSyGoodsByChar(mApp.db, filterStr);
            if (temp != null && temp.size() > 0) {
                list.addAll(temp);
            }
            syGoodsAdpater.notifyDataSetChanged();
        }
    }
    /**
     * Fallback target of the map button when no current nearby data can be requested.
     */
    public void enterScanAct() {
        Intent intent = new Intent(this, RichScanAct.class);
        startActivity(intent);
    }

    /**
     * Opens the group chat directly when the group is stored locally. Otherwise it posts gno, this
     * user's open id and fav "N" to the group endpoint and lets getGroup open the chat on success.
     * A null gno does nothing and offline shows a network error.
     */
    public void enterRoom(String gno) {
        if (gno != null) {
            if (GpDao.isExistGp(mApp.db, gno)) {
                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", gno);
                intent.putExtra("isLive","isLive");
                intent.putExtra("backBeforAct", "Y");
                mContext.startActivity(intent);
            } else {
                if (mApp.isNetworkConnected()) {
                    RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
                    params.addBodyParameter("gno", gno);
                    params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                    params.addBodyParameter("fav", "N");
                    // The dialog gets the dismiss listener so that closing it cancels this
                    // request.
                    progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                    setProgressDialogDismissListen();
                    HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }
            }
        }
    }

    /**
     * Passes the room's gno, oid, name, change flag and admin ids, the first image as icon when
     * one exists, and a minimal SyLR holding gno, name and oid.
     */
    private void enterBestGroupChat(LRoom room) {
        if (room != null) {
            Intent intent = new Intent(mContext, BestGroupChatAct.class);
            intent.putExtra("gno", room.getGno());
            intent.putExtra("oid", room.getOid());
            intent.putExtra("title", room.getNm());
            if (room.getIgs() != null && room.getIgs().size() > 0) {
                intent.putExtra("ico", room.getIgs().get(0));
            }
            intent.putExtra("changeSelected", room.getChangeSelected());
            // The cast requires getAdminIds to return an ArrayList at run time; any other List
            // type throws ClassCastException.
            intent.putStringArrayListExtra("adminIds", (ArrayList<String>) room.getAdminIds());
            SyLR gp = new SyLR();
            gp.setGno(room.getGno());
            gp.setNm(room.getNm());
            gp.setOid(room.getOid());
            intent.putExtra("gp", gp);
            startActivity(intent);
        }
    }

    /**
     * Posts the product id and gno without showing a progress dialog; the reply goes to
     * getNearByMapData.
     */
    private void requestNearByMapData(String gno, String proId) {
        RequestParams proDataParams = new RequestParams(getString(R.string.http_service_url) + "/god/prodNew/267573");
        proDataParams.addBodyParameter("prodId", proId);
        proDataParams.addBodyParameter("gno", gno);
        HttpUtil.getInstance().HttpPost(proDataParams, getNearByMapData, null, this);
    }

    /**
     * Opens the map screen with the products and catalogue lists from forbidden, so forbidden must
     * already be set, as GetNearByMapData does. gno and oid are added only when the group is
     * stored locally, null lists are left out, and "from" is always "group".
     */
    private void toMapAct(String gno) {
        List<SyGoods> prods = forbidden.getProds();
        List<String> prodCata = forbidden.getProdCata();
        List<String> mapCata = forbidden.getProdMapCata();
        DialogUtils.disProgress(TAG);
        Intent intent = new Intent(this, AmapLocationGoodsAct.class);
        Bundle bundle = new Bundle();
        SyLR group = GpDao.getSyGp(mApp.db, gno);
        if (group != null) {
            bundle.putString("gno", gno);
            bundle.putString("oid", group.getOid());
        }
        if (prods != null) {
            // putSerializable requires the lists to be serializable at run time when the bundle is
            // written.
            bundle.putSerializable("prod", (Serializable) prods);
        }
        bundle.putString("from", "group");
        if (prodCata != null) {
            bundle.putSerializable("prodCata", (Serializable) prodCata);
        }
        if (mapCata != null) {
            bundle.putSerializable("mapCata", (Serializable) mapCata);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Receives keyword search results. what 0 carries the response text, parsed as a SyGoodsPage
     * whose products are appended, or the no-data message when the page is empty; what 1 goes to
     * handleSyException. The picture wall is rebuilt from the whole list after each reply of type
     * 0, and isLoading is cleared in every case.
     */
    private Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                SyGoodsPage syGoodsPage = SyGoodsPage.fromJson(msg.obj.toString());
                if (syGoodsPage != null && syGoodsPage.getProds() != null && syGoodsPage.getProds().size() > 0) {
                    // Products are appended without clearing, so a second search adds to what is
                    // already shown.
                    list.addAll(syGoodsPage.getProds());
                    syGoodsAdpater.notifyDataSetChanged();
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_no_data));
                }
                PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);
            } else if (msg.what == 1 && msg.obj != null) {
                handleSyException(msg.obj);
                DialogUtils.disProgress(TAG);
            }
            isLoading = false;
        }
    };

    /**
     * Handles the reply to enterRoom's request. Error "0" stores the group when it is not yet
     * stored, announces ACTION_GROUP_UPDATE for that gno and opens the chat marked as live; "-1"
     * and every other code show the same failure text. A reply with null obj is ignored.
     */
    private Handler getGroup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        final SyLR gf = SyLR.fromJson(msg.obj.toString());
                        if ("0".equals(gf.getError())) {
                            SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
                            // A group already stored locally is kept as is; only a missing one is
                            // saved.
                            if (old == null) {
                                GpDao.saveSyGp(mApp.db, gf);
                            }
                            DialogUtils.disProgress(TAG);
                            isLoading = false;
                            Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                            groupIntent.putExtra("gno", gf.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                            Intent intent = new Intent(mContext, GroupChatAct.class);
                            intent.putExtra("gno", gf.getGno());
                            intent.putExtra("backBeforAct", "Y");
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
                        handleSyException(msg.obj);
                        isLoading = false;
                        DialogUtils.disProgress(TAG);
                        break;
                }
            }
        }
    };
    
    /**
     * Created with this instance while the activity is constructed; requestNearByMapData passes it
     * as its handler.
     */
    GetNearByMapData getNearByMapData = new GetNearByMapData(this);
    /**
     * Handles the join reply from enterExchangeGroup. Error "0" stores the group if missing,
     * broadcasts ACTION_FINSH_GROUPCHAT, then opens the chat 500 ms later and finishes this
     * screen; "-2" shows the no-group message, "-1" and other codes a generic failure; what 1 goes
     * to handleSyMessage.
     */
    private Handler enterGoodsGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null && msg.obj.toString()!=null){
                switch (msg.what){
                    case 0:
                        final SyLR gf = SyLR.fromJson(msg.obj.toString());
                        if ("0".equals(gf.getError())) {
                            SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
                            if (old == null) {
                                GpDao.saveSyGp(mApp.db, gf);
                            }
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                            DialogUtils.disProgress(TAG);
                            // LocalBroadcastManager delivers sendBroadcast later on the main
                            // thread, so the 500 ms delay lets receivers of the finish broadcast
                            // run before the new chat starts.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent(mContext, GroupChatAct.class);
                                    intent.putExtra("gno", gf.getGno());
                                    intent.putExtra("backBeforAct", "Y");
                                    mContext.startActivity(intent);
                                    finish();
                                }
                            }, 500);
                        } else if ("-1".equals(gf.getError())) {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
                            isLoading = false;
                            DialogUtils.disProgress(TAG);
                        } else if ("-2".equals(gf.getError())) {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.lb_no_gp));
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
     * Builds one radio button per distinct category and reloads the list on every tab change.
     * Example: prodCata ["A","A","B"] gives tabs ["A","B"] with ids 0 and 1; choosing id 1 in
     * group mode loads getGoodsByGno(gno, "B"). With a null or empty prodCata no tabs and no
     * listener are added.
     */
    private void initTab() {
        if (prodCata != null && prodCata.size() > 0) {
            for (int i = 0; i < prodCata.size(); i++) {
                if (tabs != null && !tabs.contains(prodCata.get(i))) {
                    tabs.add(prodCata.get(i));
                }
            }
            for (int i = 0; i < tabs.size(); i++) {
                RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.act_tour_news_tab, null);
                rb.setId(i);
                rb.setText(tabs.get(i));
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                rgChannel.addView(rb, params);
            }
            // The first tab is checked before the listener is attached, so this initial check does
            // not reload the list.
            rgChannel.check(0);
            rgChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The list is cleared first; clearing the search text may also pass through
                    // filterData with an empty string, which only clears it again before the
                    // reload below.
                    list.clear();
                    etSearch.getText().clear();
                    ivClear.setVisibility(View.INVISIBLE);
                    // Tab 0 shows every category; other tabs filter by the tab's category
                    if (!StringUtils.isEmpty(title)){
                        if (checkedId == 0) {
                            list.addAll(SyGoodsDao.getGoodsByKeyWord(mApp.db,title,""));
                        } else {
                            list.addAll(SyGoodsDao.getGoodsByKeyWord(mApp.db,title,tabs.get(checkedId)));
                        }
                    }else {
                        if (checkedId == 0) {
                            list.addAll(SyGoodsDao.getGoodsByGno(mApp.db, gno,""));
                        } else {
                            list.addAll(SyGoodsDao.getGoodsByGno(mApp.db, gno, tabs.get(checkedId)));
                        }
                    }


                    syGoodsAdpater.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Serializes the nested goods fields, stores the goods under this group and reloads them into the list.
     */
    public class DealGoodsDataTask extends AsyncTask<List<SyGoods>, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute; stays null when storage holds no goods
         * for gno.
         */
        private List<SyGoods> loaded;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(List<SyGoods>... params) {
            // Only the first argument is used.
            List<SyGoods> goodList = params[0];

            // Each item gets its nested lists stored as JSON strings, its map names joined as its
            // type, and this screen's gno, so it can be saved as a flat row.
            for (SyGoods goods : goodList) {
                goods.setKinds(DataGson.getInstance().toJson(goods.getSkus()));
                goods.setPics(DataGson.getInstance().toJson(goods.getImgs()));
                goods.setTag(DataGson.getInstance().toJson(goods.getTags()));
                goods.setMap(DataGson.getInstance().toJson(goods.getMaps()));
                goods.setType(listToString(goods.getMaps()));
                goods.setGno(gno);
                // Items without a prodId are prepared but not saved, so they do not appear in the
                // reloaded list.
                if (!StringUtils.isEmpty(goods.getProdId())) {
                    SyGoodsDao.saveSyGood(mApp.db, goods);
                }
                Log.i(TAG, "gno = " + goods.getGno());

            }
            // Reloads everything stored under gno with no category filter, including goods saved
            // earlier, so the list can hold more items than were passed in.
            if (SyGoodsDao.getGoodsByGno(mApp.db, gno,"") != null && SyGoodsDao.getGoodsByGno(mApp.db, gno,"").size() > 0) {
                loaded = SyGoodsDao.getGoodsByGno(mApp.db, gno,"");
            }
            Log.i(TAG, "数 = " + (loaded != null ? loaded.size() : 0));
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loaded != null) {
                list.addAll(loaded);
            }
            syGoodsAdpater.notifyDataSetChanged();
            PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);
            goodsIsEmpty();
            progressDialog.dismiss();

        }
    }

    /**
     * Joins each map's nm with commas: maps named "X" and "Y" give "X,Y", a single map gives its
     * name alone, an empty list gives "" and null gives null. StringBuilder appends a null name as
     * the text "null".
     */
    public static String listToString(List<SyGoodsMap> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (SyGoodsMap item : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(item.getNm());
        }
        return result.toString();
    }

    /**
     * Fallbacks when the list is still empty: keyword mode starts a server search; no gno with
     * goods in the extra shows those goods unsaved; otherwise only an offline error message is
     * shown.
     */
    void goodsIsEmpty() {
        if (list == null || (list != null && list.size() == 0)) {
            if (!StringUtils.isEmpty(title)) {
                getKeyData(title);
            } else if (StringUtils.isEmpty(gno) && (List<SyGoods>) getIntent().getSerializableExtra("prod") != null) {
                list.addAll((List<SyGoods>) getIntent().getSerializableExtra("prod"));
                syGoodsAdpater.notifyDataSetChanged();
                PicWallUtils.setPicWallFromSyGoods(list, syGoodsAdpater.pics, syGoodsAdpater.picIdexMap);
            } else {
                if (!mApp.isNetworkConnected()) {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            }
        }
    }

    /**
     * Posts the keyword and gno, as tGno, to the search endpoint with a progress dialog kept under
     * TAG; getDataHandler appends the results. This dialog is not stored in progressDialog, so it
     * is closed through disProgress(TAG). Offline shows a network error instead.
     */
    private void getKeyData(String keyword) {
        if (mApp.isNetworkConnected()) {
            RequestParams rParams = new RequestParams(
                    getResources().getString(R.string.http_service_url)
                            + "/god/prodNew/689825");
            rParams.addBodyParameter("keyword", keyword);
            rParams.addBodyParameter("tGno", gno);
            DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, getDataHandler, null, this);

        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Handler for the nearby map reply that holds the activity only weakly; once the activity has
     * been collected, replies are dropped. what 0 is parsed into a GroupForbidden, stored in
     * forbidden and followed by the map screen for the room's gno; every other code goes to
     * handleSyException.
     */
    private class GetNearByMapData extends Handler {

        WeakReference<SyGoodsLrAct> mFmtReference;

        GetNearByMapData(SyGoodsLrAct act) {
            mFmtReference = new WeakReference<SyGoodsLrAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            SyGoodsLrAct act = mFmtReference.get();
            if (act != null && msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        Log.i(TAG, "附近s1=" + msg.obj.toString());
                        GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                        DialogUtils.disProgress(TAG);
                        act.forbidden = gForbidden;
                        // toMapAct reads forbidden, so the assignment above must come first.
                        toMapAct(act.lRoom.getGno());
                        break;

                    case 1:
                        handleSyException(msg.obj);
                        DialogUtils.disProgress(TAG);
                        break;

                    default:
                        handleSyException(msg.obj);
                        DialogUtils.disProgress(TAG);
                }
            }
        }

    }

    /**
     * Starts LogShareService with the id and type; a null or empty id logs nothing.
     */
    private void logShareAction(String mid, String tp){
        if (!StringUtils.isEmpty(mid)){
            Intent intent = new Intent(mContext, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp",tp);
            mContext.startService(intent);
        }
    }

    /**
     * HttpUtil failure callback; it only closes the tracked dialog and clears isLoading, showing
     * nothing itself. Dismissing also runs the dismiss listener, which cancels canceable.
     */
    @Override
    public void onFail(RequestParams params, Handler getHandler, RespData respData) {
        Log.e(TAG, "onFail");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isLoading = false;
    }

    /**
     * HttpUtil success callback; like onFail it only closes the tracked dialog and clears
     * isLoading, while parsing is done in the Handlers.
     */
    @Override
    public void onSuccess(RequestParams params, Handler getHandler, RespData respData) {
        Log.i(TAG, "onSuccess");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isLoading = false;
    }

    /**
     * Keeps only the latest request; a new handle overwrites the previous one without cancelling
     * it.
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        Log.i(TAG, "getHttp");
        this.canceable = canceable;
    }

    /**
     * Cancels the pending request, closes both the tracked dialog and the one kept under TAG, and
     * unregisters the receiver before the base teardown.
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
        if (audioReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
        }
        super.onDestroy();
    }

    /**
     * The audio player service runs only while this screen is in the foreground: stopped here and
     * started again in onResume.
     */
    @Override
    protected void onPause() {
        Intent intent = new Intent(mContext, AudioMsgPlayerService.class);
        stopService(intent);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Intent intent = new Intent(mContext, AudioMsgPlayerService.class);
        startService(intent);
        super.onResume();
    }

    /**
     * Start and finish broadcasts carry gmid, matched against each item's prodId; the first match
     * gets isPlay 1 or 0 and the list refreshes, while a gmid with no match changes nothing. The
     * pay reload action sets bs "Y" on the login user.
     */
    protected class AudioReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {


            if ("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && list != null && list.size() > 0) {
                    for (int ii = 0; ii < list.size(); ii++) {
                        SyGoods msg = list.get(ii);
                        if (gmid.equals(msg.getProdId())) {
                            msg.setIsPlay(1);
                            syGoodsAdpater.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            } else if ("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                String gmid = intent.getStringExtra("gmid");
                if (gmid != null && list != null && list.size() > 0) {
                    for (int ii = 0; ii < list.size(); ii++) {
                        SyGoods msg = list.get(ii);
                        if (gmid.equals(msg.getProdId())) {
                            msg.setIsPlay(0);
                            syGoodsAdpater.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }else if ("com.dalvadex.popular.action.ACTION_SY_BS_PAY_RELOAD".equals(intent.getAction())){
                if (loginUser!= null ){
                    loginUser.setBs("Y");
                }
            }
        }
    }
    /**
     * Created in initView1; onDestroy unregisters it only when it was created.
     */
    private AudioReceiver audioReceiver;
    private AlertDialog myDialog;
    private TextView tv_cancle;
    private TextView tv_sure;
    private TextView tv_content;
    private TextView tv_content_1;




    /**
     * Shows a custom confirmation dialog on the dialog_del_mem layout; cancel closes the dialog
     * and this screen, confirm joins the exchange group. The window content is replaced after
     * show(), because an AlertDialog installs its own layout when first shown.
     */
    void showAlert() {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_del_mem);
        // ColorDrawable(0) is fully transparent, so only the custom layout's own background is
        // visible.
        myDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        tv_cancle = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_cancel);
        tv_sure = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_sure);
        tv_content = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_content);
        tv_content_1 = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_content_1);
        tv_cancle.setText(getString(R.string.lb_no));
        tv_sure.setText(getString(R.string.lb_getin_now));
        tv_content.setText(getString(R.string.lb_sale_tips));
        tv_content_1.setVisibility(View.GONE);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterExchangeGroup();
                myDialog.dismiss();
            }
        });

    }
    /**
     * Joins the hard-coded group "1232600". When it is stored locally, this broadcasts the finish
     * action and opens the chat 500 ms later, finishing this screen; otherwise it posts a join
     * with fav "Y" handled by enterGoodsGroupHandler. While isLoading is set, a repeated call
     * shows an error instead of sending again.
     */
    void enterExchangeGroup(){
        if (GpDao.isExistGp(mApp.db, "1232600")) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(mContext, GroupChatAct.class);
                    intent.putExtra("gno", "1232600");
                    intent.putExtra("backBeforAct", "Y");
                    mContext.startActivity(intent);
                    finish();
                }
            }, 500);
        } else {
            if (mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
                    params.addBodyParameter("gno", "1232600");
                    params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
                    params.addBodyParameter("fav", "Y");
                    progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                    setProgressDialogDismissListen();
                    HttpUtil.getInstance().HttpPost(params, enterGoodsGroupHandler, null, this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
        }
    }
    /**
     * Receives the adapter's item clicks with a type of INTRO, ORDER or SHARE; each logs its
     * action through LogActionService first. Out-of-range positions are ignored, and unknown types
     * only decode the images.
     */
    public class ClickGoodsListListener implements SyGoodsAdpater.IClickGoodsListListener {

        @Override
        public void onItemClick(int position, String type) {
            if (position >= 0 && position < list.size()) {
                final SyGoods goods = list.get(position);
                // pics holds the images as a JSON string array, as DealGoodsDataTask writes it; it
                // is decoded back into imgs so the next screen gets a list.
                if (goods != null && !StringUtils.isEmpty(goods.getPics())) {
                    ArrayList<String> imgs = new ArrayList<String>();
                    Type t = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    imgs = DataGson.getInstance().fromJson(goods.getPics(), t);
                    if (imgs != null && imgs.size() > 0) {
                        goods.setImgs(imgs);
                    }
                }
                if ("INTRO".equals(type)) {
                    Intent logAction = new Intent(mContext, LogActionService.class);
                    logAction.putExtra("act","PRODUCT_INTRODUCE_100001");
                    mContext.startService(logAction);
                    // INTRO keys a local group by the product id and saves a new one with fixed
                    // flags when missing; otp is then set to "BS" on the object in hand.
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
                    // Deferred 500 ms after the finish broadcast, which LocalBroadcastManager
                    // delivers later on the main thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(mContext, GoodsIntroduceAct.class);
                            intent.putExtra("gno", goods.getProdId());
                            intent.putExtra("prod", goods);
                            intent.putExtra("backBeforAct", "Y");
                            mContext.startActivity(intent);
                        }
                    }, 500);
                    logShareAction(goods.getProdId(),"open_prod");
                } else if ("ORDER".equals(type)) {
                    Intent logAction = new Intent(mContext, LogActionService.class);
                    logAction.putExtra("act","PRODUCT_SHOPPING_100001");
                    mContext.startService(logAction);
                    // Anonymous sessions go to login; a null token_type counts as signed in here,
                    // unlike in getCutUrl.
                    if (token_type != null && "anony".equals(token_type)) {
                        startActivity(new Intent(mContext, LoginSpeAct.class));
                    } else {
                        if (SyGoods.goodsIsEmpty(goods)) {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
                        } else {
                            Intent intent = new Intent(mContext, CreatePreOrderAct.class);
                            intent.putExtra("prod", goods);
                            startActivity(intent);
                        }
                    }
                } else if ("SHARE".equals(type)) {
                    Intent logAction = new Intent(mContext, LogActionService.class);
                    logAction.putExtra("act","PRODUCT_SHARE_100001");
                    mContext.startService(logAction);
                    if (token_type != null && "anony".equals(token_type)) {
                        startActivity(new Intent(mContext, LoginSpeAct.class));
                    } else {
                        if (SyGoods.goodsIsEmpty(goods)) {
                            DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_share));
                        } else {
                            // The whole goods object travels as JSON inside a message of type "11"
                            // handed to MyChatAct.
                            GMsg gMsg = new GMsg();
                            gMsg.setMsg(DataGson.getInstance().toJson(goods));
                            gMsg.setTp("11");
                            Intent intent = new Intent(mContext, MyChatAct.class);
                            intent.putExtra("msg", gMsg);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires a non-anonymous session and treats a missing token as anonymous. Posts the prodId,
     * left out when empty, and gives the reply to a new LoadUrlHandler that carries these goods.
     */
    public void getCutUrl(SyGoods goods) {
        if ((token_type != null && token_type.equals("anony")) || token_type == null) {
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
     * One handler per request keeps each reply tied to its goods. With error "0" and a non-empty
     * url it opens the cut-price web page with the url, optional shareTips and the goods; what 1
     * shows a failure; the dialog under TAG is closed in every case.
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
                        GoodsShare goodsShare = DataGson.getInstance().fromJson(msg.obj.toString(), GoodsShare.class);
                        if (goodsShare != null && "0".equals(goodsShare.getError())) {
                            if (!StringUtils.isEmpty(goodsShare.getUrl())) {
                                Intent intent = new Intent(mContext, CutPriceWebActivity.class);
                                intent.putExtra("url", goodsShare.getUrl());
                                if (!StringUtils.isEmpty(goodsShare.getShareTips())) {
                                    intent.putExtra("shareTips", goodsShare.getShareTips());
                                }
                                intent.putExtra("goods", goods);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 1:
                        DialogUtils.showMessage(mContext,getString(R.string.msg_err_600));
                        break;
                }
            }
            DialogUtils.disProgress(TAG);
        }
    }


    /**
     * Makes closing the current progressDialog, by the user or by code, cancel the pending request
     * and clear isLoading. It must be called after progressDialog is assigned; a null dialog is
     * skipped.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }

    }
}
