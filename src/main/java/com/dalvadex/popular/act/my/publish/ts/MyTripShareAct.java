/*
 * Shows the user's own published trip-share messages in a pull-to-refresh list, backed by a local
 * message store under the group key "LOC_MY_TRIPSHARE" and kept in step with a server. On create
 * it shows the first stored page from the database, then posts for messages newer than the saved
 * "last" timestamp; the results are saved, the timestamps advanced and the list rebuilt. Scrolling
 * near the end pages more rows from the database, and once the store is used up it asks the server
 * for older messages using the saved "old" timestamp. After each save, replies for the shown
 * messages are fetched and stored, and the isLoading flag lets only one fetch run at a time.
 * Picture-wall broadcasts keep a separate picture view in step in both directions.
 */
package com.dalvadex.popular.act.my.publish.ts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.MsgRpDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShareResp;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.model.msg.TsRpResp;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.GMsgUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * As the HttpUtil callback, onFail resets the loading state and getHttp hands over the cancelable
 * that the progress dialog and onDestroy use to abort a request.
 */
public class MyTripShareAct extends BaseAct implements HttpUtil.HttpCallBack {
    public static final String TAG = "com.dalvadex.popular.act.mine.publish.ts.MyTripShareAct";

    private PullToRefreshListView nslv_comment;
    MyTripShareAdapter adapter;

    /**
     * The same list instance is passed to the adapter, so pages are added to or cleared from it in
     * place and the adapter is then notified.
     */
    private List<GMsg> msgs;
    /**
     * Holds the page last read by getPageData; showData and showOldData both reuse it.
     */
    List<GMsg> msgsDb;

    RequestParams params;
    org.xutils.common.Callback.Cancelable canceable;
    /**
     * Count of stored messages for gno, re-read before each paging decision.
     */
    private int totleSize = 0;

    private String gno;
    RespData rData;
    /**
     * Updated by onScroll and read by onScrollStateChanged to decide when to page.
     */
    private int visibleFirstIndex;
    private int visibleLastIndex;
    private int visibCount;

    /**
     * Set before a server fetch starts and cleared by the response handlers, onFail, dialog
     * dismissal and the background save tasks; while set, loadData shows a busy message and
     * addPageItem does not post.
     */
    private boolean isLoading = false;

    /**
     * True until LoadHandler handles its first response, so the empty-list dialog can only appear
     * for the first load.
     */
    public boolean isFirstLoading = true;

    /**
     * Each handler holds the activity through a WeakReference and ignores a message once the
     * activity is gone.
     */
    MyTripShareAct.LoadHandler getMsgHandler = new MyTripShareAct.LoadHandler(MyTripShareAct.this);
    LoadOldHandler getOldMsgHandler = new LoadOldHandler(MyTripShareAct.this);
    GetMsgRpHandler getMsgRpHandler = new GetMsgRpHandler(MyTripShareAct.this);

    /**
     * firClick, secClick and count track the two taps of a double tap on the title.
     */
    long firClick;
    long secClick;
    int count;
    MyTripShareAct.MyReceive myReceiver;

    MyProgressDialog progressDialog;

    /**
     * These two are created in initView, while the paging code fills adapter.pics and
     * adapter.picIdexMap instead.
     */
    List<PicWall> pics;
    Map<String, Integer> picIdexMap;

    PicWallResp pwr;
    private AlertDialog myDialog;

    /**
     * Page size for database reads in getPageData.
     */
    public static final int PAGE_ITEM_CNT = 10;
    /**
     * Created as a field, so it is bound to the thread that builds the activity; saveOldData's
     * background task uses it to run showOldData on that thread.
     */
    Handler showOldDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showOldData();
        }
    };

    /**
     * Appends the next stored page after older messages have been saved in the background, but
     * only when the store holds more than is shown, then broadcasts the whole picture list to the
     * picture wall.
     */
    private void showOldData() {
        totleSize = MsgDao.getGMsgCnt(mApp.db, gno, Long.MAX_VALUE);
        if (totleSize - msgs.size() > 0) {
            msgsDb = getPageData();

            if (msgsDb != null && msgsDb.size() > 0) {
                msgs.addAll(msgsDb);
                PicWallUtils.setPicWallFromMsgTripShare(msgsDb, adapter.pics, adapter.picIdexMap);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent("com.dalvadex.popular.action.ACTION_TRIPSHARE_UPDATA_PICWALL");
                pwr = new PicWallResp();
                pwr.setPics(adapter.pics);
                intent.putExtra("pics", pwr);
                sendBroadcast(intent);
                // Emptied after its items are copied into msgs, so a later showData with an empty
                // store does not add this page again.
                msgsDb.clear();
            }
        }
    }

    private String http_url = null;

    private TextView tv_title;
    private ImageView iv_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_tripshare);

        http_url = getString(R.string.http_service_url);

        // The group key used both in the DAO queries and in the timestamp keys for this list.
        gno = "LOC_MY_TRIPSHARE";
        initView();
        showData();
        loadData();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_my_publish_ts), tv_title, iv_left, null, MyTripShareAct.this);
        nslv_comment = (PullToRefreshListView) findViewById(R.id.nslv_comment);
        // Only pulling down from the top refreshes, which fetches newer messages; older ones come
        // from scrolling to the end.
        nslv_comment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        nslv_comment
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Refreshes only when the header is shown, that is, for a pull from the
                        // top.
                        if (nslv_comment.isHeaderShown()) {
                            loadData();
                        }
                    }
                });
        nslv_comment.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().resume();
                        break;
                    default:
                        break;
                }
                // Pages when the derived last index reaches two before the end. Example: 10 rows
                // shown, first visible 4, 8 visible gives 4 + 8 - 2 = 10, which is at least 8, so
                // addPageItem runs.
                if (visibleLastIndex >= msgs.size() - 2) {
                    addPageItem();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                visibleFirstIndex = firstVisibleItem;
                visibCount = visibleItemCount;
                // The last visible index is taken as first visible plus visible count minus 2.
                visibleLastIndex = visibleFirstIndex + visibCount - 2;
            }
        });
        // Created here rather than in showData so the adapter keeps one list for the life of the
        // screen.
        msgs = new ArrayList<GMsg>();
        adapter = new MyTripShareAdapter(mApp, MyTripShareAct.this, msgs);
        nslv_comment.setAdapter(adapter);

        pics = new ArrayList<PicWall>();
        picIdexMap = new HashMap<String, Integer>();

        tv_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Two taps within 1000 ms scroll the list to the top. Example: taps at 0 and 700
                // ms scroll; taps at 0 and 1500 ms do not. Either way the second tap resets the
                // counter, so the next tap starts a new pair.
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 1000) {
                        //跳转到最顶端
                        nslv_comment
                                .getRefreshableView().setSelection(0);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
            }
        });

        // Listens for the picture wall asking for more items; registered here and unregistered in
        // onDestroy.
        myReceiver = new MyTripShareAct.MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.popular.action.ACTION_PICWALL_UPDATA_TRIPSHARE");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver, filter);
    }


    /**
     * Rebuilds the list from scratch: it clears the shown messages and the picture index, reads
     * the first page (msgs is empty, so offset 0 and limit 10), and rebuilds the pictures from it.
     */
    private void showData() {
        totleSize = MsgDao.getGMsgCnt(mApp.db, gno, Long.MAX_VALUE);
        msgs.clear();
        adapter.pics.clear();
        adapter.picIdexMap.clear();
        if (totleSize > 0) {
            msgsDb = getPageData();
        }

        if (msgsDb != null && msgsDb.size() > 0) {
            msgs.addAll(msgsDb);
            PicWallUtils.setPicWallFromMsgTripShare(msgs, adapter.pics, adapter.picIdexMap);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works out the next page after the rows already shown. Example: 23 stored and 20 shown gives
     * offset 20 with 3 left, which is at most 10, so limit 3; 35 stored and 10 shown gives offset
     * 10 and limit 10. The stored replies are attached to each message read.
     */
    private List<GMsg> getPageData() {
        totleSize = MsgDao.getGMsgCnt(mApp.db, gno, Long.MAX_VALUE);
        int offset = 0, limit = PAGE_ITEM_CNT;
        long lts = Long.MAX_VALUE;
        if (msgs != null && msgs.size() > 0) {
            int size = msgs.size();
            int lestMsg = totleSize - size;
            offset = size;
            if (lestMsg <= PAGE_ITEM_CNT) {
                limit = lestMsg;
            }
        }

        List<GMsg> tMsgs = MsgDao.getGMsgByPage(mApp.db, gno, offset, limit, lts, true);
        if (tMsgs != null && tMsgs.size() > 0) {
            for (GMsg m : tMsgs) {
                m.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid()));
            }
        }
        return tMsgs;
    }

    /**
     * 获得服务端的朋友圈数据
     */
    private void loadData() {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                // Without a saved timestamp the request is posted with no "ults" or "f"
                // parameters; with one, "f" is "N" and "ults" is the saved last timestamp.
                params = new RequestParams(http_url + "/god/groupMsg/060659");

                // The same endpoint-plus-gno key that saveData writes the newest timestamp to.
                String lastkey = "/god/groupMsg/060659" + "_" + gno;
                String lt = AppDao.getTimeStamp(mApp.db, lastkey);
                if (!StringUtils.isEmpty(lt)) {
                    params.addBodyParameter("ults", lt);
                    params.addBodyParameter("f", "N");
                }

                progressDialog = DialogUtils.showProgress(TAG, mContext,
                        "", false);
                // Dismissing the dialog cancels the request and clears isLoading, see
                // setProgressDialogDismissListen.
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, getMsgHandler, null, MyTripShareAct.this
                );
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
        }

        // Runs on every branch, so the pull header closes after 200 ms even when no request was
        // sent.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Call onRefreshComplete when the list has been refreshed.
                nslv_comment.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * Lets the user abort a fetch: on dismiss the cancelable stored by getHttp is cancelled and
     * dropped, and isLoading is cleared so a new load can start.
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

    /**
     * 保存最新生活数据
     *
     * @param msgs
     */
    private void saveData(List<GMsg> msgs) {
        if (msgs != null && msgs.size() > 0) {
            int size = msgs.size();
            //LOC_MY_TRIPSHARE
            String lastkey = "/god/groupMsg/060659" + "_" + gno;
            // Starting from the stored value means the last timestamp only moves forward.
            long lastLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, lastkey));

            String oldkey = "/god/groupMsg/060659" + "_old_" + gno;
            // Starts at Long.MAX_VALUE so the first message always sets it.
            long oldLt = Long.MAX_VALUE;
            for (int i = 0; i < size; i++) {
                GMsg msg = msgs.get(i);
                MsgDao.delShareMsgByMid(mApp.db, msg.getMid());
                MsgDao.saveGmsg(mApp.db, msg);

                if (lastLt <= msg.getUlts()) {
                    lastLt = msg.getUlts();
                }

                if (oldLt >= msg.getUlts()) {
                    oldLt = msg.getUlts();
                }
            }

            TimeStamp ts = new TimeStamp();
            ts.seturl(lastkey);
            ts.setLts(String.valueOf(lastLt));
            AppDao.saveTimeStamp(mApp.db, ts);

            TimeStamp ts1 = new TimeStamp();
            ts1.seturl(oldkey);
            ts1.setLts(String.valueOf(oldLt));
            AppDao.saveTimeStamp(mApp.db, ts1);
            // Reloads the first page from the database instead of merging the new messages into
            // the shown list.
            showData();
        }
        // Runs even for an empty list; null makes getMsgReplys read the latest stored messages
        // itself.
        getMsgReplys(null);
    }

    /**
     * Takes one of two paths. If the store holds more than is shown, it appends the next page and
     * broadcasts the pictures. Otherwise it asks the server for older messages with "f" as "O",
     * the saved old timestamp and gno, and LoadOldHandler handles the reply. No progress dialog is
     * shown on this path.
     */
    private void addPageItem() {
        long lts = Long.MAX_VALUE;
        totleSize = MsgDao.getGMsgCnt(mApp.db, gno, lts);
        if (totleSize > msgs.size()) {
            List<GMsg> temp = getPageData();
            if (temp != null && temp.size() > 0) {
                msgs.addAll(temp);
                PicWallUtils.setPicWallFromMsgTripShare(temp, adapter.pics, adapter.picIdexMap);
                adapter.notifyDataSetChanged();
            }

            // Sent on this branch even when the page read back empty.
            Intent intent = new Intent("com.dalvadex.popular.action.ACTION_TRIPSHARE_UPDATA_PICWALL");
            pwr = new PicWallResp();
            pwr.setPics(adapter.pics);
            intent.putExtra("pics", pwr);
            sendBroadcast(intent);
        } else {
            if (mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(http_url + "/god/groupMsg/060659");
                    String lt = AppDao.getTimeStamp(mApp.db, "/god/groupMsg/060659" + "_old_" + gno);
                    if (!StringUtils.isEmpty(lt)) {
                        params.addBodyParameter("ults", lt);
                        params.addBodyParameter("f", "O");
                    }
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Call onRefreshComplete when the list has been refreshed.
                            nslv_comment.onRefreshComplete();
                        }

                    }, 200);
                    //LOC_MY_TRIPSHARE
                    params.addBodyParameter("gno", gno);
                    HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, MyTripShareAct.this
                    );
                } else {
                    // Closes the refresh header when a fetch is already running; the branch below
                    // does the same when offline.
                    nslv_comment.onRefreshComplete();
                }
            } else {
                nslv_comment.onRefreshComplete();
            }
        }
    }

    /**
     * Runs on the HttpUtil executor and does the same replace-by-mid save and timestamp tracking
     * as saveData. The display work is then passed to showOldDataHandler: its message and the
     * posted runnable go into the same queue in that order, so the page is appended before replies
     * are requested.
     */
    private void saveOldData(final List<GMsg> msgs) {
        if (msgs != null && msgs.size() > 0) {
            HttpUtil.getInstance().getExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    int size = msgs.size();
                    //LOC_MY_TRIPSHARE
                    String lastkey = "/god/groupMsg/060659" + "_" + gno;
                    long lastLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, lastkey));

                    String oldkey = "/god/groupMsg/060659" + "_old_" + gno;
                    long oldLt = Long.MAX_VALUE;
                    for (int i = 0; i < size; i++) {
                        GMsg msg = msgs.get(i);
                        MsgDao.delShareMsgByMid(mApp.db, msg.getMid());
                        MsgDao.saveGmsg(mApp.db, msg);

                        if (lastLt <= msg.getUlts()) {
                            lastLt = msg.getUlts();
                        }

                        if (oldLt >= msg.getUlts()) {
                            oldLt = msg.getUlts();
                        }
                    }

                    TimeStamp ts = new TimeStamp();
                    ts.seturl(lastkey);
                    ts.setLts(String.valueOf(lastLt));
                    AppDao.saveTimeStamp(mApp.db, ts);

                    // Skips saving when no message lowered the start value, so Long.MAX_VALUE is
                    // not stored as the old timestamp.
                    if (oldLt < Long.MAX_VALUE) {
                        TimeStamp ts1 = new TimeStamp();
                        ts1.seturl(oldkey);
                        ts1.setLts(String.valueOf(oldLt));
                        AppDao.saveTimeStamp(mApp.db, ts1);
                    }


                    showOldDataHandler.obtainMessage().sendToTarget();

                    showOldDataHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            getMsgReplys(msgs);
                        }
                    });
                    // Cleared here rather than in LoadOldHandler, so no new fetch starts until the
                    // save is done.
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Entry point for the picture wall's request; it follows the same path as reaching the end of
     * the list.
     */
    private void getNextPage() {
        addPageItem();

    }

    /**
     * http请求失败回调方法
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    /**
     * http请求成功回调方法
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        HttpUtil.getInstance().HttpPost(params, handler, respData, MyTripShareAct.this
        );
    }

    /**
     * 获取HttpClient
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    @Override
    protected void onDestroy() {

        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        getMsgHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(myReceiver);
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    }

    /**
     * 获得服务端最新的回复
     */
    private void getMsgReplys(List<GMsg> ms) {
        if (ms == null) {
            ms = MsgDao.getLastestMsgByPage(mApp.db, gno, 0L, true);
        }
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/285922");
            params.addBodyParameter("q", getReqMids(ms));
            HttpUtil.getInstance().HttpPost(params, getMsgRpHandler, null);
            params = null;
        }
    }

    /**
     * What 0 carries the reply JSON, saved only when the error is "0" and there is at least one
     * comment; what 1 goes to handleSyMessage. isLoading is cleared and the TAG progress dialog
     * closed in every case.
     */
    private static class GetMsgRpHandler extends android.os.Handler {
        WeakReference<MyTripShareAct> mFmtReference;

        GetMsgRpHandler(MyTripShareAct act) {
            mFmtReference = new WeakReference<MyTripShareAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MyTripShareAct act = mFmtReference.get();
            if (act != null) {
                act.isLoading = false;
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:

                            TsRpResp msgRp = TsRpResp.fromJson(msg.obj.toString());
                            if (msgRp != null && "0".equals(msgRp.getError())
                                    && msgRp.getComs() != null && msgRp.getComs().size() > 0) {
                                act.saveRpData(msgRp);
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
     * Marks loading and moves the database work to the executor; UpdateRpRun clears the flag when
     * it finishes.
     */
    private void saveRpData(final TsRpResp msgRp) {
        List<TsRp> rps = msgRp.getComs();
        if (rps == null || rps.size() == 0) {
            return;
        }
        isLoading = true;
        HttpUtil.getInstance().getExecutorService().execute(new UpdateRpRun(rps));
    }

    /**
     * Builds "mid,rlts" pairs joined by "##". Example: messages m1 with rlts 5 and m2 with rlts 0
     * give "m1,5##m2,0"; an empty list gives "".
     */
    private String getReqMids(List<GMsg> ms) {
        StringBuilder sb = new StringBuilder();
        int size = ms.size();
        for (int i = 0; i < size; i++) {
            GMsg m = ms.get(i);
            sb.append(m.getMid()).append(",").append(m.getRlts());
            if (i != size - 1) {
                sb.append("##");
            }
        }
        return sb.toString();
    }

    /**
     * Pages further when the picture wall broadcasts that it wants more trip-share items.
     */
    protected class MyReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_PICWALL_UPDATA_TRIPSHARE".equals(intent.getAction())) {
                getNextPage();
            }
        }
    }

    /**
     * Stores the replies off the main thread, then refreshes the shown messages that received
     * replies: each gets its reply list reloaded and its last-reply time set from the last reply
     * in that list, and the time is also saved to the message table.
     */
    private class UpdateRpRun implements Runnable {
        List<TsRp> rps;
        List<TsRp> tRps;
        Map<String, List<TsRp>> msgRpsMap;
        List<GMsg> tMsgs;

        public UpdateRpRun(final List<TsRp> rps) {
            this.rps = rps;
            msgRpsMap = new HashMap<String, List<TsRp>>();
            // Copied when the task is built, so the loop in run does not walk the live list that
            // the main thread may change.
            tMsgs = new ArrayList<GMsg>(msgs);
        }

        @Override
        public void run() {
            for (TsRp r : rps) {
                if (MsgRpDao.isExitsRp(mApp.db, r)) {
                    // Any existing copy is deleted before saving, so a repeated reply is stored
                    // once.
                    MsgRpDao.delRp(mApp.db, r);
                }
                MsgRpDao.saveRp(mApp.db, r);
                // Used as a set of mids that received replies; the values stay null.
                msgRpsMap.put(r.getMid(), null);
            }

            if (msgRpsMap != null && msgRpsMap.size() > 0 && tMsgs != null && tMsgs.size() > 0) {
                long rlts;
                for (GMsg m : tMsgs) {
                    if (msgRpsMap.containsKey(m.getMid())) {
                        tRps = MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid());
                        m.setRps(tRps);
                        if (tRps != null && tRps.size() > 0) {
                            rlts = tRps.get(tRps.size() - 1).getLts();
                            m.setRlts(rlts);
                            MsgDao.updateMsgLastRpLst(mApp.db, m.getMid(), rlts);
                        }
                    }
                }
            }


            // The copy holds the shown message objects, so the adapter is told on the main thread
            // through updateHandler.
            updateHandler.obtainMessage().sendToTarget();
            isLoading = false;
        }
    }

    /**
     * Runs on the thread that created the activity, so UpdateRpRun can refresh the adapter from
     * the executor.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Shows a confirm dialog with a custom layout; the content view is set after show(), and only
     * "sure" deletes the message.
     */
    public void showDelDialog(final GMsg msg, final int position) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_del_confirm);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_cancel = (TextView) myDialog.getWindow()
                .findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow()
                .findViewById(R.id.tv_sure);

        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delTs(msg, position);
                myDialog.dismiss();
            }
        });
    }

    /**
     * The server delete is posted with no handler, so its result is not checked. The list row, the
     * stored message and listeners on the local broadcast are updated at once. Offline, nothing is
     * removed and a message is shown instead.
     */
    private void delTs(GMsg msg, int position) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/751161");
            // The "sid" parameter is left out when the message or its sid is null or empty.
            if (msg != null && !StringUtils.isEmpty(msg.getSid())) {
                params.addBodyParameter("sid", msg.getSid());
            }
            HttpUtil.getInstance().HttpPost(params, null, null);
            params = null;

            //本地也刪除
            if (position < msgs.size()) {
                msgs.remove(position);
                adapter.notifyDataSetChanged();
            }

            MsgDao.delMyTsMsg(mApp.db, msg);


            //旅行圈可能需要刷新界面
            Intent intent = new Intent();
            intent.setAction("com.dalvadex.popular.action.ACTION_MINE_TRIPSHARE_DELETE");
            intent.putExtra("GMsg", msg);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
        }
    }

    /**
     * Handles the newer-messages fetch. With error "0", an empty result shows the empty dialog
     * only on the first load while the list is empty, and data is saved through saveData. Any
     * other error or parse failure shows the server error. Every message clears isFirstLoading and
     * isLoading and closes the progress dialog.
     */
    private static class LoadHandler extends android.os.Handler {
        WeakReference<MyTripShareAct> mFmtReference;

        LoadHandler(MyTripShareAct act) {
            mFmtReference = new WeakReference<MyTripShareAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MyTripShareAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            TripShareResp msgResp = TripShareResp.fromJson(msg.obj.toString());

                            if (msgResp != null) {
                                if ("0".equals(msgResp.getError())) {
                                    if (msgResp.getDatas() == null || msgResp.getDatas().size() == 0) {
                                        //首次加载数据，如果没有数据，提示空
                                        if (act.isFirstLoading && act.msgs.size() == 0) {
                                            DialogUtils.ShowConfirmDialog(act.mContext
                                                    , act.getString(R.string.lb_my_trip_share_empty));
                                        }
                                    } else {
                                        act.saveData(GMsgUtils.myTsToMsg(msgResp.getDatas()));
                                    }
                                } else if ("-1".equals(msgResp.getError())) {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));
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
                        default:
                            break;
                    }
                }
                act.isFirstLoading = false;
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }

    /**
     * Handles the older-messages fetch and closes no progress dialog, since addPageItem opens
     * none. isLoading stays set only when saveOldData is started, because its background task
     * clears the flag; every other path clears it here.
     */
    private static class LoadOldHandler extends android.os.Handler {
        WeakReference<MyTripShareAct> mFmtReference;

        LoadOldHandler(MyTripShareAct act) {
            mFmtReference = new WeakReference<MyTripShareAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            MyTripShareAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            TripShareResp msgResp = TripShareResp.fromJson(msg.obj.toString());

                            if (msgResp != null) {
                                if ("0".equals(msgResp.getError())) {
                                    if (msgResp.getDatas() == null || msgResp.getDatas().size() == 0) {
                                        act.isLoading = false;
                                    } else {
                                        act.saveOldData(GMsgUtils.myTsToMsg(msgResp.getDatas()));
                                    }
                                } else if ("-1".equals(msgResp.getError())) {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.msg_err_server));
                                    act.isLoading = false;
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    act.isLoading = false;
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                act.isLoading = false;
                            }


                            break;
                        case 1:
                            act.handleSyMessage(msg.obj);
                            act.isLoading = false;
                            break;
                        default:
                            act.isLoading = false;
                            break;
                    }
                } else {
                    act.isLoading = false;
                }


            }
        }
    }


}
