/*
 * Shows the profile of one public account, identified by the "oid" intent extra, and lets the user
 * follow it, open its group chat or unfollow it. Each network action posts through HttpUtil and
 * names one of the Handler fields to receive the reply. All of them share the isLoading flag,
 * which blocks a second request until a handler or onFail clears it. The parsed profile in
 * myFriend decides which button appears, and the call, QR code, report and unfollow actions read
 * from it. Following leads into didChatting, which reuses a locally stored group or asks the
 * server to create one, then sends local broadcasts and opens GroupChatAct.
 */
package com.dalvadex.popular.act.contacts.publics;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.report.ReportWebAct;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.service.MsgBtnStatePublicBizService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.circle.CircleImage;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * 公众号
 *
 */
public class PublicInfoAct extends BaseAct implements HttpUtil.HttpCallBack {
    /**
     * Passed to both DialogUtils.showProgress and DialogUtils.disProgress, so every request's
     * spinner is shown and closed under the same key.
     */
    public static final String TAG = "PublicInfoAct";
    private TextView tv_title;
    private ImageView iv_right, iv_left;

    private CircleImage iv_head;
    private TextView tv_name, tv_fun_intr, tv_acc_main, tv_cs_tel;

    private TextView tv_join_gp, tv_atten;

    private MyProgressDialog progressDialog;
    /**
     * Account id from the launching intent. The profile, follow and unfollow requests send it as
     * "oid", and the group-creation request pairs it with the user's own id.
     */
    private String oid;
    /**
     * Set from each profile reply, even one whose error is not "0". The click handlers treat null
     * as "not loaded yet", so taps before loading finishes do nothing.
     */
    private MyFriend myFriend;
    /**
     * One guard for all four requests. While it is true, loadData, addFriend, deleteFriend and
     * didChatting's group request return without sending; the handlers and onFail reset it.
     */
    private boolean isLoading = false;
    private AlertDialog myDialog;
    /**
     * Local contact row for this oid, read once in onCreate. initView uses it to decide whether
     * the more menu is offered.
     */
    private Contact cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_public_info);
        oid = getIntent().getStringExtra("oid");
        // Must run before initView, because initView reads cc to decide whether to wire the more
        // button.
        cc = ContactDao.getContactByOid(mApp.db, oid);
        initView();
        loadData();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // The more icon and its menu appear only for accounts already stored as contacts with a
        // non-empty oid. Otherwise iv_right keeps its layout default and has no listener.
        if (cc != null && !TextUtils.isEmpty(cc.getOid())) {
            iv_right.setImageResource(R.drawable.icon_chat_more);
            iv_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });
        }

        super.initView(getString(R.string.lb_detail_info), tv_title, iv_left,
                null, this);

        iv_head = (CircleImage) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_fun_intr = (TextView) findViewById(R.id.tv_fun_intr);
        tv_acc_main = (TextView) findViewById(R.id.tv_acc_main);
        tv_cs_tel = (TextView) findViewById(R.id.tv_cs_tel);

        tv_join_gp = (TextView) findViewById(R.id.tv_join_gp);
        tv_join_gp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    //打开群聊界面
                    didChatting();
            }
        });

        tv_atten = (TextView) findViewById(R.id.tv_atten);
        tv_atten.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关注
                addFriend();
            }
        });

        tv_cs_tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a profile with a customer-service number has loaded.
                // ACTION_CALL dials straight away rather than opening the dialer, and Android
                // requires the call-phone permission for it.
                if (myFriend != null && !TextUtils.isEmpty(myFriend.getCsTel())) {
                    Intent callPhone = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + myFriend.getCsTel()));
                    startActivity(callPhone);
                }
            }
        });

        findViewById(R.id.rl_qrcode_id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳公众号二维码界面
                if (myFriend != null) {
                    Intent intent = new Intent(mContext,
                            PublicQrcodeAct.class);
                    intent.putExtra("friend", myFriend);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Receives the profile reply. The views are filled only when error is "0" and isPublic is "Y".
     * Then isf "Y" shows the join-group button and any other value shows the follow button, so
     * exactly one of them becomes visible. A failed or non-public reply leaves the page empty but
     * still clears the spinner and isLoading.
     */
    Handler loadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            isLoading = false;
            if (msg.what == 0 && msg.obj != null) {
                myFriend = MyFriend.fromJson(msg.obj.toString());
                if (myFriend != null && "0".equals(myFriend.getError())) {
                    // 显示信息
                    if ("Y".equals(myFriend.getIsPublic())) {
                        // 公众号
                        if ("Y".equals(myFriend.getIsf())) {
                            // 加入群组按钮
                            tv_join_gp.setVisibility(View.VISIBLE);
                        } else {
                            tv_atten.setVisibility(View.VISIBLE);
                        }
                        ImageLoader.getInstance().displayImage(myFriend.getImg(), iv_head,
                                ImageUtil.getHeadOptionsInstance());
                        tv_name.setText(myFriend.getNm());
                        tv_fun_intr.setText(myFriend.getFuncIntro());
                        tv_acc_main.setText(myFriend.getAccMain());
                        tv_cs_tel.setText(myFriend.getCsTel());
                    }

                }
            }
        }
    };

    /**
     * Posts the oid to the profile endpoint. A repeat call while any request is pending is dropped
     * silently, and with no network only an error message is shown.
     */
    void loadData() {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                RequestParams params = new RequestParams(getResources()
                        .getString(R.string.http_ssl_service_url)
                        + "/god/friend/806971");
                params.addBodyParameter("oid", oid);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                HttpUtil.getInstance().HttpPost(params, loadDataHandler, null,
                        this);
            }
        } else {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
        }
    }


    /**
     * Follow request, with the same network and isLoading guards as loadData. Its reply goes to
     * addFriendHandler.
     */
    void addFriend() {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                RequestParams params = new RequestParams(getResources()
                        .getString(R.string.http_ssl_service_url)
                        + "/god/friend/838825");
                params.addBodyParameter("oid", oid);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                HttpUtil.getInstance().HttpPost(params, addFriendHandler, null,
                        this);
            }
        } else {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
        }
    }

    /**
     * On success it starts the two services that refresh contacts and message-button state, then
     * calls didChatting. isLoading was already cleared above, so didChatting's own group request
     * is not blocked by this one.
     */
    Handler addFriendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress(TAG);
            isLoading = false;
            if (msg.what == 0 && msg.obj != null) {
                EntityData entityData = EntityData.fromJson(msg.obj.toString());
                // 关注成功
                if (entityData != null && "0".equals(entityData.getError())) {
                    // 添加后刷新通讯录
                    startService(new Intent(mContext,
                            FriendsReceiveService.class));
                    startService(new Intent(mContext,
                            MsgBtnStatePublicBizService.class));
                    didChatting();
                }
            }
        }
    };

    // 创建群聊后跳入群聊
    Handler creatGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Group-creation reply. The group is marked ep "Y" and saved only if no row with that
            // gno exists yet, so an existing local group is left unchanged. The group-update and
            // finish-group-chat actions are then broadcast locally, and 100 ms later GroupChatAct
            // is started for the gno and this screen finishes.
            if (msg.what == 0 && msg.obj != null) {
                final SyLR gp = SyLR
                        .fromJson(msg.obj.toString());
                if (gp != null
                        && ("0").equals(gp.getError())) {

                    gp.setEp("Y");
                    SyLR old = GpDao.getSyGp(mApp.db,
                            gp.getGno());
                    if (old == null) {
                        GpDao.saveSyGp(mApp.db, gp);
                    }

                    Intent bcintent = new Intent(
                            "com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                    bcintent.putExtra("gno", gp.getGno());
                    LocalBroadcastManager.getInstance(
                            mContext).sendBroadcast(
                            bcintent);
                    // 插入基础数据后，刷新外面页面数据
                    LocalBroadcastManager.getInstance(
                                    mContext)
                            .sendBroadcast(
                                    new Intent(
                                            "com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                    new Handler().postDelayed(
                            new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent(
                                            mContext,
                                            GroupChatAct.class);
                                    intent.putExtra("gno",
                                            gp.getGno());
                                    startActivity(intent);
                                    finish();
                                }
                            }, 100);

                }
            }
            // Runs on every reply, successful or not. Unlike the other handlers, this one resets
            // the guard and spinner last.
            isLoading = false;
            DialogUtils.disProgress(TAG);

        }
    };


    /**
     * Opens the chat for this account, and does nothing if no logged-in open id is stored. If
     * there is no contact, no gno on it, or no stored group for that gno, it asks the server to
     * create a group from the two ids joined by "##" (for user "u1" and account "p9" that is
     * "u1##p9"). Otherwise it broadcasts and opens the existing group, using the same delayed
     * start-and-finish as creatGroupHandler.
     */
    private void didChatting() {
        String userOid = LoginDao.getOpenId(mApp.db);
        if (!StringUtils.isEmpty(userOid)) {
            // Re-read instead of using the cc field from onCreate, so the current database row is
            // used. This local variable shadows that field.
            final Contact cc = ContactDao.getContactByOid(mApp.db, oid);
            SyLR gp = null;
            if (cc != null) {
                gp = GpDao.getSyGp(mApp.db, cc.getGno());
            }
            if (gp == null || cc == null
                    || StringUtils.isEmpty(cc.getGno())) {
                if (mApp.isNetworkConnected()) {
                    if (!isLoading) {
                        isLoading = true;
                        RequestParams params = new RequestParams(
                                getResources().getString(
                                        R.string.http_ssl_service_url)
                                        + "/god/group/136329");
                        params.addBodyParameter("oids", userOid + "##" + oid);
                        progressDialog = DialogUtils
                                .showProgress(TAG,
                                        mContext, "", false);
                        HttpUtil.getInstance().HttpPost(params,
                                creatGroupHandler, null, this);
                    }
                } else {
                    DialogUtils.showMessage(mContext,
                            getString(R.string.msg_err_1000));
                }
            } else {
                // Existing-group path: the same two broadcasts as after creation, but no network
                // request and no change to isLoading.
                Intent updateIntent = new Intent(
                        "com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                updateIntent.putExtra("gno", cc.getGno());

                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(updateIntent);
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(
                                new Intent(
                                        "com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext,
                                GroupChatAct.class);
                        intent.putExtra("gno", cc.getGno());
                        startActivity(intent);
                        finish();
                    }
                }, 100);
            }

        }
    }

    /**
     * Group for the account's gno, looked up when report or unfollow is tapped.
     * deleteFriendHandler reads it later to clean that group up locally, so it must be set before
     * deleteFriend runs.
     */
    private SyLR gp = null;
    /**
     * Reuses one AlertDialog but sets its content view and all listeners again on every call. The
     * content is set after show(), so it replaces the dialog's default content.
     */
    public void showMoreDialog() {

        if (myDialog == null) {
            myDialog = new AlertDialog.Builder(mContext).create();
        }
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_public_more);
        myDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));
        tv_forward_to_friend = (TextView) myDialog
                .findViewById(R.id.tv_forward_to_friend);
        tv_report = (TextView) myDialog.getWindow()
                .findViewById(R.id.tv_report);
        tv_quit_grp = (TextView) myDialog.getWindow()
                .findViewById(R.id.tv_quit_grp);
        tv_return = (TextView) myDialog.getWindow()
                .findViewById(R.id.tv_return);
        myDialog.setCanceledOnTouchOutside(true);

        tv_forward_to_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens PublicChatAct with the same oid and closes the menu.
                Intent intent = new Intent(mContext,
                        PublicChatAct.class);
                intent.putExtra("oid", oid);
                startActivity(intent);
                myDialog.dismiss();
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs both a loaded profile and a stored group for its gno. If either is
                // missing, the menu just closes.
                if (myFriend != null) {
                    PublicInfoAct.this.gp = GpDao.getSyGp(mApp.db,
                            myFriend.getGno());
                    if (gp != null) {

                        Intent intent = new Intent(mContext,
                                ReportWebAct.class);
                        intent.putExtra("gp", gp);
                        startActivity(intent);
                    }

                }
                myDialog.dismiss();
            }
        });

        tv_quit_grp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除好友和群组跳会话页面
                if (myFriend != null) {
                    // gp is stored before deleteFriend so the reply handler can clean up this
                    // group. It may be null when no group is stored, and then only the
                    // friend-delete broadcast follows success.
                    PublicInfoAct.this.gp = GpDao.getSyGp(mApp.db,
                            myFriend.getGno());
                    deleteFriend();
                }

                myDialog.dismiss();
            }
        });

        tv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

    }

    /**
     * Views of the more menu, found again each time showMoreDialog runs.
     */
    private TextView tv_forward_to_friend, tv_report, tv_quit_grp, tv_return;

    // 不关注 公众号
    private void deleteFriend() {
        // Uses the same guard pattern as loadData; the reply goes to deleteFriendHandler.
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                RequestParams params = new RequestParams(getResources()
                        .getString(R.string.http_ssl_service_url)
                        + "/god/friend/652266");
                params.addBodyParameter("oid", oid);
                progressDialog = DialogUtils.showProgress(TAG, mContext, "",
                        false);
                HttpUtil.getInstance().HttpPost(params, deleteFriendHandler,
                        null, this);
            }
        } else {
            DialogUtils.showMessage(mContext,
                    getString(R.string.msg_err_1000));
        }
    }

    /**
     * Like the other handlers, this one parses the response. The local cleanup runs only when the
     * response has error "0".
     */
    Handler deleteFriendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isLoading = false;
            DialogUtils.disProgress(TAG);
            // 删除成功
            EntityData entityData = (msg.what == 0 && msg.obj != null)
                    ? EntityData.fromJson(msg.obj.toString()) : null;
            if (entityData != null && "0".equals(entityData.getError())) {

                // The stored group is marked inactive and its messages are deleted before the
                // group-delete broadcast, so receivers already see the cleaned database.
                if (gp != null) {

                    GpDao.updateInactiveGroup(mApp.db, gp.getGno());
                    MsgDao.delAllMsgByGno(mApp.db, gp.getGno());
                    Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
                    intent.putExtra("gno", gp.getGno());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            intent);
                }

                if (myFriend != null) {
                    Intent intent = new Intent("com.dalvadex.popular.action.ACTION_DELETE_FRIEND");
                    intent.putExtra("oid", myFriend.getOid());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                            intent);
                }

                // CLEAR_TOP brings an existing MainAct forward and removes the activities above
                // it, so the user lands on the main screen with this one finished.
                Intent mainintent = new Intent(mContext, MainAct.class);
                mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainintent);
                finish();

            }
        }
    };

    /**
     * Closes the more menu when the activity leaves the foreground, so it is not left showing on a
     * paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /**
     * Handle of the latest request from HttpUtil; each new request overwrites it.
     */
    private Cancelable canceable;

    @Override
    public void getHttp(Cancelable canceable) {
        this.canceable = canceable;
    }

    /**
     * Replies are processed by the Handler passed with each request, so this callback does
     * nothing.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler,
                          RespData respData) {
    }

    /**
     * Clears the shared guard and spinner so the user can retry. Fields such as myFriend keep
     * their previous values.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
    }

}
