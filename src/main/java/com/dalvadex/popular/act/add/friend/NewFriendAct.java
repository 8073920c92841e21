/*
 * Shows the new-friends screen as one list held in srcList, which the adapter renders by
 * reference. The list starts with pending invites from the local invite table and continues with
 * new-friend contacts read from the phone-contacts table 20 at a time as the user scrolls. Row
 * clicks come back through NewFriendListener, which either opens a friend-info screen or posts an
 * accept request whose reply is read in acceptHanlder. Accept and reject outcomes also arrive as
 * local broadcasts in LocalReceive, which updates the row opened last. Each outcome sets the row's
 * St, deletes the stored invite and sends two local broadcasts.
 */
package com.dalvadex.popular.act.add.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.newfriend.search.NewFriendSearchAct;
import com.dalvadex.popular.db.NewInviteDAO;
import com.dalvadex.popular.db.PhoneContactsDAO;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.phonecontacts.NewInvite;
import com.dalvadex.popular.model.phonecontacts.PhoneContact;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class NewFriendAct extends BaseAct implements HttpUtil.HttpCallBack {

    public static final String TAG = "NewFriendAct";
    private ImageView iv_left;
    private TextView tv_title;
    private RelativeLayout rl_add_new_friend;    // 添加联系人
    private LinearLayout ll_new_friend;    // 根据手机号搜索
    private ListView lv_new_contacts;    // 联系人列表
    private TextView tv_iv_red_id;    // 邀请人
    private TextView tv_iv_red_note;    // 根据手机号


    /**
     * True while an accept request is in flight. Row clicks are ignored until the reply handler or
     * the progress dialog's dismissal sets it back to false.
     */
    private boolean isLoading = false;


    NewFriendAdapter adapter;
    /**
     * This is the same list instance the adapter holds, so rows appear by adding to it and calling
     * notifyDataSetChanged. It must never be reassigned. Invites come first, then contact pages in
     * order.
     */
    List<PhoneContact> srcList;
    /**
     * Number of contact pages. It is 0 until showData computes it from the table's total, and it
     * stays 0 when the table is empty, so no page is read.
     */
    private int pages = 0;
    /**
     * 1-based page to read next. The scroll listener raises it before calling showData.
     */
    private int pageNo = 1;
    /**
     * Index of the last visible row. It is updated on every scroll and read when the scroll state
     * changes.
     */
    private int visibleLastIndex = 0;
    /**
     * Set on the first showData call so the invites are appended only once, even though showData
     * runs again for each page.
     */
    private boolean isLoadingNews = false;
    /**
     * Row opened by the last ADD click. LocalReceive sets its St when an accept or reject
     * broadcast arrives.
     */
    private PhoneContact tempContact;
    private MyProgressDialog progressDialog;
    /**
     * Handle of the running request, handed over through getHttp. It is cancelled when the
     * progress dialog is dismissed or the activity is destroyed.
     */
    private Callback.Cancelable canceable;
    /**
     * Row index of the pending accept. didAccept saves it because the reply handler is given no
     * other way to know which row the reply concerns.
     */
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_new_friend);

        initView();

        MobclickAgent.onEvent(mContext, "SY0307");
    }

    public void initView() {
        this.iv_left = (ImageView) findViewById(R.id.iv_left);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        super.initView(this.getString(R.string.lb_new_friend), this.tv_title, this.iv_left, null, this);

        this.ll_new_friend = (LinearLayout) findViewById(R.id.ll_new_friend);
        this.rl_add_new_friend = (RelativeLayout) findViewById(R.id.rl_add_new_friend);
        this.lv_new_contacts = (ListView) findViewById(R.id.lv_new_contacts);
        this.tv_iv_red_id = (TextView) findViewById(R.id.tv_iv_red_id);
        this.tv_iv_red_note = (TextView) findViewById(R.id.tv_iv_red_note);

        //获取手机通讯录标题
        String tip2 = mApp.getCacheString("CONTACT_TIP2");
        String tip3 = mApp.getCacheString("CONTACT_TIP3");

        // Each hint label is shown only when its cached text is non-empty; otherwise it keeps the
        // visibility set in the layout.
        if (!StringUtils.isEmpty(tip2)) {
            tv_iv_red_id.setVisibility(View.VISIBLE);
            tv_iv_red_id.setText(tip2);
        }
        if (!StringUtils.isEmpty(tip3)) {
            tv_iv_red_note.setVisibility(View.VISIBLE);
            tv_iv_red_note.setText(tip3);
        }
        rl_add_new_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 通讯录
                Intent intent = new Intent(mContext, PhoneContactAct.class);
                startActivity(intent);
            }
        });
        ll_new_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 根据手机号找朋友
                MobclickAgent.onEvent(mContext, "SY0309");
                Intent i = new Intent(NewFriendAct.this, NewFriendSearchAct.class);
                startActivity(i);
            }
        });
        this.srcList = new ArrayList<PhoneContact>();
        this.adapter = new NewFriendAdapter(mApp, this, this.srcList, new NewFriendListener());
        this.lv_new_contacts.setAdapter(this.adapter);

        lv_new_contacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // Every scroll state resumes the image loader, so image loading is never paused
                // here.
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        ImageLoader.getInstance().resume();
                        break;
                    case SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().resume();
                        break;
                }

                // Loads the next page when the last visible row is within two rows of the end and
                // pages remain. For example, with 20 rows, row 18 visible and page 1 of 3: 18 >=
                // 18 and 1 < 3, so pageNo becomes 2.
                if (visibleLastIndex >= (srcList.size() - 2) && pageNo < pages) {
                    pageNo++;
                    showData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int vFirstItem, int vVisibleCount, int vTotalCount) {
                // For example, a first visible row of 10 with 8 rows visible gives 17.
                visibleLastIndex = vFirstItem + vVisibleCount - 1;
            }
        });

        // Only the accept and reject actions are received. The receiver is unregistered in
        // onDestroy.
        this.localReceiver = new LocalReceive();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.dalvadex.popular.action.ACTION_FRIEND_ACCEPT");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_FRIEND_REJECT");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, localFilter);

        // Resets the once-only invite flag and empties the list, so the first showData call starts
        // with the invites and then page 1.
        isLoadingNews = false;
        srcList.clear();
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载新的邀请（仅首次）和下一页新朋友
     */
    private void showData() {
        // Invites become rows with dType 1 and keep their St, which the adapter uses to choose the
        // button state. They are added before any contact page.
        if (isLoadingNews == false) {
            isLoadingNews = true;
            List<NewInvite> newInvites = NewInviteDAO.getNewInviteList(mApp.db);
            if (newInvites != null && newInvites.size() > 0) {
                for (int ii = 0; ii < newInvites.size(); ii++) {
                    PhoneContact contact = new PhoneContact();
                    contact.setRid(newInvites.get(ii).getRid());
                    contact.setDs(newInvites.get(ii).getDs());
                    contact.setImg(newInvites.get(ii).getImg());
                    contact.setNm(newInvites.get(ii).getNm());
                    contact.setNo(newInvites.get(ii).getNo());
                    contact.setTel(newInvites.get(ii).getTel());
                    contact.setOid(newInvites.get(ii).getOid());
                    contact.setSt(newInvites.get(ii).getSt());

                    contact.setdType(1);
                    srcList.add(contact);

                }
                adapter.notifyDataSetChanged();
            }
        }

        // Computes the page count once, at 20 rows per page, rounded up. For example, 45 rows
        // gives 45 / 20 = 2 with a remainder of 5, so 3 pages.
        if (pages == 0) {
            long total = PhoneContactsDAO.getNewFriendsCount(mApp.db);
            if (total > 0) {
                pages = (int) (total / 20L);
                if (total % 20L > 0) pages++;
            }
        }
        // Appends page pageNo. The pages > 0 check covers an empty table, where nothing is read.
        if (pages > 0 && pageNo <= pages) {
            List<PhoneContact> dbList = PhoneContactsDAO.getNewFriends(mApp.db,
                    pageNo);
            if (dbList != null) {
                srcList.addAll(dbList);
                adapter.notifyDataSetChanged();
            }
        }

        // Every call, including each page load, schedules a task that runs one second later. It
        // deletes the RECOMMEND_FRIENDS config entry and sends two local broadcasts. The Handler
        // posts to the thread that calls showData.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                SyConfigDao.delete(mApp.db, "RECOMMEND_FRIENDS");
                Intent newFriendIntent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);

                Intent newFriendIntent2 = new Intent("com.dalvadex.popular.action.ACTION_UPDATE_INVITE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
            }
        }, 1000);


        adapter.notifyDataSetChanged();
    }

    //同意
    private Handler acceptHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clears the busy flag and the progress dialog before the reply is checked, so a
            // failed or empty reply still lets clicks through again.
            isLoading = false;
            DialogUtils.disProgress(TAG);
            // Only a message with what 0 and a body is parsed. A body whose error field is "0"
            // counts as accepted.
            if (msg.what == 0 && msg.obj != null) {

                EntityData entityData = EntityData.fromJson(msg.obj
                        .toString());
                if (entityData != null
                        && "0".equals(entityData.getError())) {
                    // Uses the row saved in pos. St "Y" makes the adapter show the already-added
                    // state, and deleting the invite by oid keeps it from being loaded again.
                    PhoneContact contact = srcList.get(pos);
                    if (contact != null) {
                        contact.setSt("Y");
                        adapter.notifyDataSetChanged();
                        NewInviteDAO.delNewInvite(mApp.db, contact.getOid());

                    }
                    // 好友处理
                    Intent friendIntent = new Intent();
                    // Starts the friend service with action F2, then sends the same two broadcasts
                    // as the delayed task in showData.
                    friendIntent.setClass(mContext,
                            FriendsReceiveService.class);
                    friendIntent.putExtra("action", "F2");
                    mContext.startService(friendIntent);


                    Intent newFriendIntent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);

                    Intent newFriendIntent2 = new Intent("com.dalvadex.popular.action.ACTION_UPDATE_INVITE");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
                }
            }
        }
    };


    /**
     * Saves the row, posts its rid as reqid, shows a progress dialog and sets isLoading so other
     * row clicks are ignored until the reply arrives or the dialog is dismissed. The dismiss
     * listener is attached before the post so that closing the dialog can cancel the request.
     */
    private void didAccept(int positon) {
        pos = positon;

        RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/friend/967258");
        params.addBodyParameter("reqid", srcList.get(positon).getRid());

        progressDialog = DialogUtils.showProgress(TAG,this.mContext, "", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(params, acceptHanlder, null, this);
    }

    //对话框消失时  取消网络请求
    private void setProgressDialogDismissListener() {
        if (progressDialog != null) {
            // Dismissing the dialog cancels a request that is still running, drops its handle and
            // clears isLoading.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "setOnDismissListener");
                    if (canceable != null && !canceable.isCancelled()) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver, cancels a pending request and closes both the local dialog and
        // the one kept by DialogUtils under TAG.
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
        }
        if (canceable != null && !canceable.isCancelled()) {
            canceable.cancel();
        }
        if (progressDialog != null)
            progressDialog.dismiss();
        DialogUtils.disProgress(TAG);

    }

    /**
     * Routes adapter clicks. Every click is dropped while an accept is pending, and a position
     * past the end of srcList is ignored.
     */
    class NewFriendListener implements NewFriendAdapter.INewFriendListener {
        @Override
        public void onItemClick(int position, String action, String request) {

            if (!isLoading) {

                if (srcList != null && srcList.size() > 0) {
                    if (srcList.size() > position) {

                        if ("ADD".equals(action)) {

                            // Remembered so that a later accept or reject broadcast updates this
                            // row.
                            tempContact = srcList.get(position);

                            MobclickAgent.onEvent(mContext, "SY0315");
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            // Passes the oid, the adapter's request flag ("Y" only for an invite
                            // still pending, otherwise "N") and the whole contact.
                            intent.putExtra("oid", srcList.get(position).getOid());
                            intent.putExtra("request", request);
                            intent.putExtra("PhoneContact", srcList.get(position));
                            mContext.startActivity(intent);

                        } else if ("ACCEPT".equals(action)) { // 同意

                            didAccept(position);

                        }

                    }
                }
            }
        }
    }

    /**
     * Left empty. The accept reply is read in acceptHanlder, which is passed to HttpPost.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {

    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
    }

    @Override
    public void getHttp(Callback.Cancelable cancelable) {
        // Kept so the dialog's dismiss listener and onDestroy can cancel the request.
        this.canceable = cancelable;
    }


    /**
     * Applies accept or reject outcomes to tempContact. If no row has been opened, it only
     * broadcasts, shows the message and refreshes the list.
     */
    protected class LocalReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A reject sets St to "N", which the adapter shows as refused, and deletes the stored
            // invite.
            if ("com.dalvadex.popular.action.ACTION_FRIEND_REJECT".equals(intent.getAction())) { // 处理拒绝
                if (tempContact != null) {
                    tempContact.setSt("N");
                    NewInviteDAO.delNewInvite(mApp.db, tempContact.getOid());
                }

                Intent newFriendIntent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);

                Intent newFriendIntent2 = new Intent("com.dalvadex.popular.action.ACTION_UPDATE_INVITE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
                DialogUtils.showMessageCenter(mContext, "提交成功");
                adapter.notifyDataSetChanged();
            } else if ("com.dalvadex.popular.action.ACTION_FRIEND_ACCEPT".equals(intent.getAction())) { // 同意处理
                // An accept sets St to "Y" and also starts the friend service with action F2, as
                // acceptHanlder does.
                if (tempContact != null) {
                    tempContact.setSt("Y");
                    NewInviteDAO.delNewInvite(mApp.db, tempContact.getOid());
                }

                // 好友处理
                Intent friendIntent = new Intent();
                friendIntent.setClass(mContext,
                        FriendsReceiveService.class);
                friendIntent.putExtra("action", "F2");
                mContext.startService(friendIntent);


                Intent newFriendIntent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent);

                Intent newFriendIntent2 = new Intent("com.dalvadex.popular.action.ACTION_UPDATE_INVITE");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent2);
                DialogUtils.showMessageCenter(mContext, "提交成功");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Created and registered in initView, unregistered in onDestroy.
     */
    private LocalReceive localReceiver;
}
