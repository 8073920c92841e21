package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.MsgBestDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.group.setting.GpInfo;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.DeleteSystemMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgBest;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.service.LocatedFromAmapService;
import com.dalvadex.popular.utils.AutoHorizontalScrollTextView;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.LoadTimeCount;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.abs.CountDownCallBack;
import com.dalvadex.popular.utils.likeUtils.LikeUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
    public List<GMsg> msgs;
    /**
     * 当前group对象
     */
    public SyLR gp;
    private boolean isLoading = false;
    public String gno;
    RequestParams params;
    org.xutils.common.Callback.Cancelable canceable;
    public LoginUser user;
    public boolean isMoveLastItem = false;

    MsgReceive msgReceiver;
    MyReceive myReceiver;
    TextView tv_payment_title;
    TextView tv_payment_action;
    TextView tv_payment_exit;
    LinearLayout ll_payment_exit;

    GpChatAdapter adapter;
    /**
     * 用于标记是启动线程
     */
    private boolean isStartInsertMsgsRunnable = false;
    List<GMsg> msgsDb;
    public List<PicWall> sPiclist;
    public Map<String, Integer> sPicIdexMap;
    public ArrayMap<String, LoadTimeCount> countMap;
    Map<String, Integer> msgTmpIndex;
    MyProgressDialog progressDialog;
    private String delSys = null;
    private AlertDialog myDialog;
    /**
     * 用于标记本地定位
     */
    private boolean isLocating = false;

    public boolean isAdmin = false;

    public List<String> adminIds;

    private String grpPayTip;
    private String http_url;
    private ImageView iv_chat_rwd;
    private ImageView iv_share_master;
    public RecyclerView lv_group;
    private RelativeLayout rlBottom;
    private RelativeLayout rlTip;
    private TextView tvSwitch;
    private TextView tv_count;
    private AutoHorizontalScrollTextView tv_title;
    private View vDivider;

    @Override
    protected void onDestroy() {
        // Set first so callbacks arriving during teardown can see it.
        isDestroyed = true;
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (myReceiver != null)
            unregisterReceiver(myReceiver);

        if (msgReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);

        // Drops pending messages so no queued load runs after destroy.
        getMsgHandler.removeCallbacksAndMessages(null);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress("GroupChatAct");

        // The location service is stopped only when isLocating is set.
        if (isLocating) {
            stopService(new Intent(mContext, LocatedFromAmapService.class));
        }
        super.onDestroy();
    }


    public void clickFv(final GMsg gm, int position) {
        //更新本地
        if (gm != null && gm.getGmid() != null) {
            if (msgs != null) {
                // position only gates the search; the message itself is found by gmid.
                if (position < msgs.size()) {
                    for (int ii = 0; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        // The like count goes up by one and bf becomes "Y", in the message table
                        // and in the best table when a row exists there.
                        if (gm.getGmid().equals(msg.getGmid())) {
                            //改变为已赞
                            msg.setFvr(msg.getFvr() + 1);
                            msg.setBf("Y");
                            //更新到数据库
                            MsgDao.saveGmsg(mApp.db, msg);

                            //更新best数据库
                            GMsgBest msgBest = MsgBestDao.getGMsgBest(mApp.db, gm.getGmid());
                            if (msgBest != null && !StringUtils.isEmpty(msgBest.getGmid())) {
                                msgBest.setBf("Y");
                                msgBest.setFvr(msgBest.getFvr() + 1);
                                //更新到数据库
                                MsgBestDao.saveGmsg(mApp.db, msgBest);
                            }

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        //服务器赞
        if (mApp.isNetworkConnected()) {
            // The server like is posted whenever online, even if no local row matched.
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
            params.addBodyParameter("mid", gm.getMid());
            HttpUtil.getInstance().HttpPost(params, null, null, this);
        }

        //--------设置副神--------
        if (!gp.getTp().equals("10")) {

            if (adminIds != null) {
                // This local flag is about the liked sender, not the field isAdmin.
                boolean isAdmin = false;
                for (String oid : adminIds) {
                    if (oid.equals(gm.getOid())) {
                        isAdmin = true;
                        break;
                    }


                }
                //登录人是否是群主
                LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
                if (gm.getOid() != null && user != null && !gm.getOid().equals(gp.getOid())) {

                    // The dialog appears only when the current user owns the group, and the liked
                    // sender is neither the owner nor in adminIds. LikeUtils.isOutTime must also
                    // allow it.
                    if (gp.getOid().equals(user.getUoid()) && !isAdmin && LikeUtils.isOutTime(mApp, gm.getOid())) {

                        //如果是群主才能设置副神
                        LikeUtils.ShowConfirmDialog(mContext, getString(R.string.lb_like_tip_content), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (LikeUtils.myDialog != null)
                                    LikeUtils.myDialog.dismiss();
                                adminIds.add(gm.getOid());
                                // The whole adminIds list, including the new id, is sent.
                                LikeUtils.addAdmin(mApp, gp, mContext, LikeUtils.getAdminOids(adminIds), new ActionCallbackListener<GpInfo>() {
                                    @Override
                                    public void onSuccess(GpInfo data) {
                                        DialogUtils.showMessage(mContext, "成功设置为副！");
                                    }

                                    @Override
                                    public void onFailure(String errorEvent, String message) {
                                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }


    private void setTipState(String type) {
        if (!StringUtils.isEmpty(type)) {

            // Visibility changes only when both user and gp have ids; setSendMsgPermission runs
            // either way.
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && gp != null && !StringUtils.isEmpty(gp.getOid())) {
                if (gp.getOid().equals(user.getUoid())) {
                    //如果是群主

                    rlTip.setVisibility(View.GONE);
                    tvSwitch.setVisibility(View.GONE);
                    iv_share_master.setVisibility(View.GONE);

                } else {
                    //不是群主
                    if (isAdmin) {
                        //是超管
                        rlTip.setVisibility(View.GONE);
                        tvSwitch.setVisibility(View.GONE);
                        iv_share_master.setVisibility(View.GONE);
                    } else {
                        //不是超管
                        if ("N".equals(type)) {
                            //未分享
                            rlTip.setVisibility(View.GONE);
                            tvSwitch.setVisibility(View.GONE);
                            iv_share_master.setVisibility(View.GONE);

                        } else {
                            //已分享
                            iv_chat_rwd.setVisibility(View.GONE);
                            // In the shared case iv_chat_rwd is hidden as well. Every non-empty
                            // type hides these three views.
                            rlTip.setVisibility(View.GONE);
                            tvSwitch.setVisibility(View.GONE);
                            iv_share_master.setVisibility(View.GONE);
                        }
                    }
                }
            }
            setSendMsgPermission(type);
        } else {
            //禁言
            vDivider.setVisibility(View.VISIBLE);
            // An empty type hides the tip and the bottom bar and shows the divider.
            // setSendMsgPermission is not called.
            rlTip.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title and returns the text it shows.
     */
    private String modGpNm() {
        String nm = gp.getNm();
        if (!StringUtils.isEmpty(nm)) {
            // With pc above 0 the name is formatted with lb_gnm_gpc. tv_count stays visible only
            // for tp 25 or 10.
            if (gp.getPc() > 0) {
                if (gp != null && gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("10"))) {
                    tv_title.setText(getString(R.string.lb_gnm_gpc, nm));
                } else {
                    tv_title.setText(getString(R.string.lb_gnm_gpc, nm));
                    tv_count.setVisibility(View.GONE);
                }

                if (gp != null && gp.getTp() != null && gp.getTp().equals("25")) {
                    tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tv_title.setHorizontallyScrolling(true);
                    // -1 repeats the marquee without end.
                    tv_title.setMarqueeRepeatLimit(-1);
                }

                nm = tv_title.getText().toString();
            } else {
                tv_title.setText(nm);
            }
        } else {
            // With an empty name the title view is left unchanged and only the formatted string is
            // returned.
            tv_count.setVisibility(View.GONE);
            nm = getString(R.string.lb_gnm_gpc, nm);
        }
        return nm;
    }

    /**
     * 添加发送超时检测
     */
    public void addLoadCount(String tmpid) {
        if (!StringUtils.isEmpty(tmpid)) {
            // There is one timer per tmpid. Sending again with the same tmpid restarts the
            // existing timer instead of adding a second one.
            if (countMap.containsKey(tmpid)) {
                LoadTimeCount mCount = countMap.get(tmpid);
                mCount.cancel();
                mCount.start();
            } else {
                // If no cancel arrives within 30 seconds, the sending spinner for that message is
                // hidden.
                LoadTimeCount mCount = new LoadTimeCount(30000L, 30000L, tmpid, new CountDownCallBack() {
                    @Override
                    public void onCountFinish(String tmpid) {
                        hiddenLoad(tmpid);
                    }
                });
                mCount.start();
                countMap.put(tmpid, mCount);
            }
        }
    }

    public void cancelLoadCount(String tmpid) {
        if (!StringUtils.isEmpty(tmpid)) {

            // The spinner is hidden even when no timer exists. A cancelled timer stays in the map
            // and is reused by a later addLoadCount.
            if (countMap.containsKey(tmpid)) {
                LoadTimeCount mCount = countMap.get(tmpid);
                mCount.cancel();
            }

            hiddenLoad(tmpid);
        }
    }

    /**
     * 隐藏加载圈
     */
    private void hiddenLoad(String tmpid) {
        if (!StringUtils.isEmpty(tmpid)) {

            if (!msgTmpIndex.containsKey(tmpid)) {
                // With no index entry, a linear scan by tmpid is used instead.
                for (GMsg m : msgs) {
                    if (tmpid.equals(m.getTmpid())) {
                        m.setCommitting(false);
                        break;
                    }
                }
            } else {
                // The index must match the current list order, which is why saveMsgIndex runs
                // after each merge.
                int index = msgTmpIndex.get(tmpid);
                GMsg msg = msgs.get(index);
                msg.setCommitting(false);
            }

            adapter.notifyDataSetChanged();
        }
    }

    GroupChatAct.LoadHandler getMsgHandler = new GroupChatAct.LoadHandler(this);

    private void loadOldData() {
        String oldkey = "/god/groupMsg/v2/gl_old_" + this.gno;
        long oldLt = 0L;
        //获取旧的时间戳
        if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey))) {
            oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));
        }

        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/263213");
            // ults is sent only once an oldest timestamp has been stored, so the first request
            // goes without it.
            if (oldLt > 0) {
                params.addBodyParameter("ults", oldLt + "");
            }

            params.addBodyParameter("gno", gno);
            params.addBodyParameter("f", "O");
            HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, this);
        } else {
            // Without a network the flag is reset at once so a later attempt can start.
            isStartInsertMsgsRunnable = false;
        }
    }


    LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);


    private void saveOldData(List<GMsg> gms) {
        if (gms != null && gms.size() > 0) {
            int size = gms.size();
            String key = "/god/groupMsg/v2/gl_" + this.gno;
            // Parsing lt below requires a numeric timestamp already stored under this key.
            String oldkey = "/god/groupMsg/v2/gl_old_" + this.gno;
            //本地保存的最新一条数据的时间戳
            long lt = Long.parseLong(AppDao.getTimeStamp(mApp.db, key));
            //获取旧的第一条数据的时间戳
            long oldLt = Long.MAX_VALUE;
            // A stored "0" counts as no value. oldLt starts at Long.MAX_VALUE so any message
            // lowers it, and the key is saved only if one did.
            if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey)) && !"0".equals(AppDao.getTimeStamp(mApp.db, oldkey))) {
                oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));
            }
            // The loop tracks the newest ults in lt and the oldest in oldLt. For example, stored
            // 450 and 350 with a page of 500, 300 and 400 end as lt 500 and oldLt 300.
            for (int i = 0; i < size; i++) {
                GMsg msg = gms.get(i);
                if (msg.getOrgTags() != null) {
                    msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
                }
                MsgDao.saveGmsg(mApp.db, msg);
                if (lt <= msg.getUlts()) {
                    lt = msg.getUlts();
                }
                if(oldLt >= msg.getUlts()) {
                    oldLt = msg.getUlts();
                }
            }

            List<DeleteSystemMsg> list = new ArrayList<>();
            Type t = new TypeToken<ArrayList<DeleteSystemMsg>>() {
            }.getType();

            // Stored system messages are deleted only for entries whose gt matches this group's tp
            // and whose lts is positive.
            if (!StringUtils.isEmpty(delSys)) {
                list = DataGson.getInstance().fromJson(delSys, t);
                if (list != null && list.size() > 0) {
                    for (DeleteSystemMsg systemMsg : list) {
                        if (gp != null && !StringUtils.isEmpty(gp.getTp()) && !StringUtils.isEmpty(systemMsg.getGt()) && systemMsg.getGt().equals(gp.getTp()) && systemMsg.getLts() > 0) {
                            MsgDao.delAllSysMsg(mApp.db, gno, systemMsg.getMt(), systemMsg.getLts());
                        }
                    }
                }
            }
            TimeStamp ts = new TimeStamp();
            ts.seturl(key);
            ts.setLts(String.valueOf(lt));
            AppDao.saveTimeStamp(mApp.db, ts);
            if(oldLt < Long.MAX_VALUE) {
                TimeStamp ts1 = new TimeStamp();
                ts1.seturl(oldkey);
                ts1.setLts(String.valueOf(oldLt));
                AppDao.saveTimeStamp(mApp.db, ts1);
            }

            // Only the field list is cleared here; the page read below goes into a local list.
            this.msgsDb.clear();
            List<GMsg> msgsDb = getPageData();
            if (msgsDb != null && msgsDb.size() > 0) {
                // The older page goes in front of the rows already shown. For example, 20 rows
                // from the database and 50 on screen give 70 rows. Scrolling to position 20 then
                // keeps the previous top message where the user was reading.
                List<GMsg> temp = new ArrayList<>(msgs);
                msgs.clear();
                if (msgsDb != null && msgsDb.size() > 0) {
                    dbSize = msgsDb.size();
                    msgs.addAll(msgsDb);
                }
                if (temp != null && temp.size() > 0) {
                    msgs.addAll(temp);
                }
                saveMsgIndex();
                adapter.notifyDataSetChanged();
                // dbSize is the count of prepended rows, so it is also the new position of the
                // former first row.
                if (dbSize > 0L) {
                    mLayoutManager.scrollToPositionWithOffset(dbSize, 0);
                }
            }


            // Cleared only after a non-empty page is merged, so another older-page load may start.
            isStartInsertMsgsRunnable = false;
        }
    }

    /**
     * 用于刷新界面的msg最后点
     */
    int dbSize = 0;

    private int visibleLastIndex;
    private LinearLayoutManager mLayoutManager;


    private void delNewMsg(String delMsgDel) {
        for (int i = 0; i < msgs.size(); i++) {
            GMsg delMsg = msgs.get(i);
            if (delMsg.getGmid() != null && delMsgDel != null) {
                // Only the first row with this gmid is removed; a null id removes nothing.
                if (delMsg.getGmid().equals(delMsgDel)) {
                    msgs.remove(i);
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * 服务器最新消息返回显示，分页处理
     */
    private void showLastNewMsg() {
        if (msgs != null && msgs.size() > 0) {

            // Auto-scroll happens only when the last row is already visible and otp is not "BS".
            if (mLayoutManager.findLastVisibleItemPosition() >= msgs.size() - 1 && !"BS".equals(gp.getOtp())) {
                //在最后面就滚动
                isMoveLastItem = true;
            }
            long lastlts = msgs.get(msgs.size() - 1).getLts();
            // Reads from the database the messages newer than the lts of the last row shown.
            List<GMsg> newList = MsgDao.getLastestMsgByLt(mApp.db, gno, lastlts, false);
            if (newList.size() > 0) {
                int lastPosition = msgs.size() - 1;
                //加载到当前的列表
                msgs.addAll(newList);
                //保存索引
                saveMsgIndex();
                //刷新adapter，更新滚动条，保证前面几条的序列号更新
                adapter.notifyItemRangeChanged(lastPosition, newList.size());
                if (isMoveLastItem) {
                    lv_group.scrollToPosition(msgs.size() - 1);
                    isMoveLastItem = false;
                }
            }
        } else {
            msgsDb = getPageData();
            if (msgsDb != null && msgsDb.size() > 0) {
                // With an empty list, size - 1 is -1, so any index passes and the flag is set
                // unless otp is "BS".
                if (visibleLastIndex >= msgs.size() - 1 && !"BS".equals(gp.getOtp())) {
                    //在最后面就滚动
                    isMoveLastItem = true;
                }
                addNewMsgToList(msgsDb);
            }
        }

    }

    /**
     * 更新群聊单独的图片墙数据list
     */
    public void updateSinglePicWallData() {
        // The work is posted to the looper of the calling thread rather than run inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<GMsg> temp = new ArrayList<>();
                if (msgs != null && msgs.size() > 0) {
                    for (GMsg gMsg : msgs) {
                        if ("110".equals(gMsg.getTp())) {
                            SinglePic ts = SinglePic.fromJson(gMsg.getMsg());
                            // Pictures flagged as emoji stay out of the wall.
                            if (ts != null && ts.getIsEmoji() != null && ts.getIsEmoji().equals("Y")) {
                                continue;
                            }
                            temp.add(gMsg);
                        }
                    }
                }
                // The wall lists are replaced only when at least one picture was found; otherwise
                // the previous wall stays.
                if (temp.size() > 0) {
                    sPiclist.clear();
                    sPicIdexMap.clear();
                    PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);
                }
            }
        });
    }


    /**
     * 更新当前群最后一条消息
     */
    private void updateGpLts() {
        GMsg msg = null;
        if (msgs != null && msgs.size() > 0) {
            msg = msgs.get(msgs.size() - 1);
        }
        if (msg != null && msg.getLts() > 0) {

            // Reloads gp from the database, replacing the field, before writing the last-message
            // data.
            gp = GpDao.getSyGp(mApp.db, gno);
            if (gp != null) {
                // Stored one past the last message's lts, e.g. lts 1000 is saved as 1001.
                gp.setLt(msg.getLts() + 1);
                gp.setLtMsg(GroupReceiveService.didConvertTip(mContext, msg));
                gp.setMsgOpenId(msg.getOid());
                GpDao.updateActiveGroup(mApp.db, gp);
            }
        }

        // Both broadcasts are sent even when there is no message to record.
        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
        intent.putExtra("gno", gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        Intent ii2 = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
        ii2.putExtra("gno", gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(ii2);
    }

    /**
     * 显示付费提示弹框
     */
    private void showFeeAlertDialog() {
        // Any earlier dialog is dismissed so only one fee dialog exists at a time.
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
            myDialog = null;
        }
        myDialog = new AlertDialog.Builder(mContext, R.style.activityDimDialog).create();
        myDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        // show() runs first so the window exists before its width and content are set. The width
        // is the full display width.
        lp.width = display.getWidth();//设置宽度
        myDialog.getWindow().setAttributes(lp);
        myDialog.getWindow().setContentView(R.layout.act_group_chat_payment_dialog);

        tv_payment_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_title);
        tv_payment_action = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_action);
        tv_payment_exit = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_exit);
        ll_payment_exit = (LinearLayout) myDialog.getWindow().findViewById(R.id.ll_payment_exit);

        // For tp 25 the button texts are left as in the layout.
        if (gp != null && !StringUtils.isEmpty(gp.getTp()) && "25".equals(gp.getTp())) {
            // grpPayTip takes priority over the group's eTips. With both empty, the layout title
            // stays.
            if (!StringUtils.isEmpty(grpPayTip)) {
                tv_payment_title.setText(grpPayTip);
            } else {
                if (gp != null && !StringUtils.isEmpty(gp.geteTips())) {
                    tv_payment_title.setText(gp.geteTips());
                }
            }
        } else {
            if (!StringUtils.isEmpty(grpPayTip)) {
                tv_payment_title.setText(grpPayTip);
            } else {
                if (gp != null && !StringUtils.isEmpty(gp.geteTips())) {
                    tv_payment_title.setText(gp.geteTips());
                }
            }

            tv_payment_action.setText(getString(R.string.lb_to_pay));
            tv_payment_exit.setText(getString(R.string.lb_donot_pay));
        }
        // It cannot be closed by back or an outside touch, so the user has to pick one of the two
        // buttons.
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        tv_payment_action.setOnClickListener(new AlertDialogOnClickListener());
        tv_payment_exit.setOnClickListener(new AlertDialogOnClickListener());
    }

    class AlertDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_payment_action:
                    didGroupPaymentOrder();
                    break;
                case R.id.tv_payment_exit:
                    didNotPay();
                    break;

            }
        }
    }

    // 和服务器发送拥有的订单状态
    private void didGroupPaymentOrder() {
        // isLoading is set before the request, so further taps are ignored until it is cleared.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/pego");
            rParams.addBodyParameter("gno", gno);
            progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
            setProgressDialogDismissListen();
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, didGroupPaymentOrderHanlder, null, this);
        }
    }

    /**
     * @Method: didNotPay
     * @Description: 点击不支付
     */
    private void didNotPay() {
        // Guarded by the same isLoading flag as the pay request.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/group/331521");
            rParams.addBodyParameter("gno", gno);
            progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
            setProgressDialogDismissListen();
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, didNotPayHanlder, null, this);
        }
    }

    private boolean isDestroyed;

}
