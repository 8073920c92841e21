package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.popular.db.DoneAudioDao;
import com.dalvadex.popular.db.DraftMsgDao;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.MsgBestDao;
import com.dalvadex.popular.model.PushContent;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.msg.AudioMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgBest;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.model.pdu.PduStatusResult;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.PermissionUtils;
import com.dalvadex.popular.utils.StringUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {


    public List<String> adminIds;//管理员

    /**
     * Cleared by ChkPduStaHandler once a status reply is handled.
     */
    private boolean isLoading = false;




    /**
     * Set while older messages load and cleared by LoadOldHandler after each reply.
     */
    private boolean isStartInsertMsgsRunnable = false;



    GpChatAdapter adapter;
    public List<GMsg> msgs;

    public SyLR gp;
    public String gno;

    public RecyclerView ry_tanmu;

    private String isKeepGoing="NO";

    private SendMsgPushFmt sendMsgpushFmt;
    private FragmentTransaction transaction;

    private boolean isDestroyed;

    public boolean isAdmin = false;// 不是管理员


    RespData respData;

    public GroupForbidden forbidden;

    TextView tv_payment_action;
    TextView tv_payment_exit;

    private View vDivider;



    private LRoom lRoom;





    protected class MsgReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DATA", "有新消息通知");

            // Every action is dropped while the group check fails, including finish and permission
            // broadcasts.
            if (!checkGpIsExist()) {
                return;
            }
            // Most actions end with this group's gno, so broadcasts meant for other groups fall
            // through every branch and do nothing.
            if (("com.dalvadex.popular.action.MSG_" + gno).equals(intent.getAction())) {
                showLastNewMsg();
            } else if (("com.dalvadex.popular.action.ACTION_GROUP_MSG_REWARD" + gno).equals(intent.getAction())) {
                showLastNewMsg();
            } else if (("com.dalvadex.popular.action.MSG_DEL" + gno).equals(intent.getAction())) {
                String delMsgDel = intent.getStringExtra("delMsgDel");
                delNewMsg(delMsgDel);
            } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction()) || "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {//语音点击开始播放
                // The screen stays on from the START of a voice clip until its FINISH broadcast
                // clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
                String gmid = intent.getStringExtra("gmid");
                if (gmid == null || msgs == null || msgs.size() <= 0) {
                    return;
                }
                for (int ii = 0; ii < msgs.size(); ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        msg.setIsPlay(1);
                        adapter.notifyItemChanged(ii);
                        break;
                    }
                }
            } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_FINISH".equals(intent.getAction()) || "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                //语音播放完成
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                String gmid = intent.getStringExtra("gmid");
                if (gmid == null || msgs == null || msgs.size() <= 0) {
                    return;
                }
                int ii = 0;
                for (; ii < msgs.size(); ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        // The finished clip is recorded as played before its flag is reset.
                        DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                        msg.setIsPlay(0);
                        adapter.notifyItemChanged(ii);
                        break;
                    }
                }
                //去播放下一个数据
                if (++ii < msgs.size()) {
                    //有下一个
                    for (; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        //开始去播放语音
                        if (msg != null && "190".equals(msg.getTp()) && msg.getMsg() != null) {
                            AudioMsg amsg = AudioMsg.fromJson(msg.getMsg());
                            if (amsg != null) {
                                //播放语音
                                Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PLAY");
                                player.putExtra("amrUri", amsg.getAudio());
                                player.putExtra("gmid", msg.getGmid());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                                return;
                            }
                        }
                    }
                    //全部播放完成
                }
            } else if ("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT".equals(intent.getAction())) {
                finish();
            } else if ("com.dalvadex.popular.action.ACTION_GP_UPDATA_NICKNAME".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }else if("ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST".equals(intent.getAction())){//隔离授权
                String forbidden_type = intent.getStringExtra("creatorOnly");
                // The isolation tip is only updated for groups of type "25".
                if("25".equals(gp.getTp()) ){
                    setTipState(forbidden_type);
                }
            }else if ("com.dalvadex.popular.action.ACTION_MSG_SINGLE_PIC".equals(intent.getAction())){
                //拍摄返回后去发送图片
                isKeepGoing = "YES";
            }else if("com.dalvadex.popular.action.ACTION_FAN_DISA_SENDMSG".equals(intent.getAction())){//禁言发送消息
                PushContent pushC = PushContent.fromJson(intent.getStringExtra("msg"));
                // The draft is deleted and the group exited only when the push content is this
                // group's gno and the screen has not been destroyed.
                if(pushC != null && !StringUtils.isEmpty(pushC.getContent()) && gp.getGno().equals(pushC.getContent()) && !isDestroyed){
                    DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                    exitGp(true);
                }
            }else if("com.dalvadex.popular.action.ACTION_ADMIN_GAG_SENDMSG".equals(intent.getAction())){//更改权限: A全开放 N非管理员禁言 Y管理员禁言
                PushContent pushC = PushContent.fromJson(intent.getStringExtra("msg"));
                String xTips = null;
                String xGno = null;
                if(pushC!=null&&pushC.getGno()!=null){
                    // The gno extra can carry tip text after "##". For example, "g1##hello" gives
                    // xGno "g1" and xTips "hello". "g1##" splits to one element because trailing
                    // empty strings are dropped, so xGno stays null and the whole broadcast is
                    // ignored.
                    if(pushC.getGno().indexOf("##")>-1){
                        String[] ss = pushC.getGno().split("##");
                        if(ss!=null&&ss.length>1){
                            xGno = ss[0];
                            xTips = ss[1];
                        }
                    }else{
                        xGno = pushC.getGno();
                    }
                }
                // The change is applied only when the content is non-empty and the gno part before
                // "##" equals this screen's gno. Otherwise a permission push for another group
                // would change this screen.
                if(pushC != null && !StringUtils.isEmpty(pushC.getContent()) &&  !StringUtils.isEmpty(pushC.getGno()) && (xGno!=null && xGno.equals(gno))){
                    forbidden.setCreatorOnly(pushC.getContent()) ;

                    if(sendMsgpushFmt!=null) {
                        sendMsgpushFmt.hideSoftKeyBoard();
                    }
                    // Content codes are A (all open), Y (admins only, others use danmu) and N
                    // (non-admins isolated). Any other value only updates forbidden and hides the
                    // keyboard.
                    if("A".equals(pushC.getContent())){//群主全授权 （没有隔离和禁言）
                        vDivider.setVisibility(View.VISIBLE);
                        if(sendMsgpushFmt==null) {
                            sendMsgpushFmt = new SendMsgPushFmt();
                            // commitAllowingStateLoss lets the add go through even if it arrives
                            // after the activity state was saved. The fragment is created only
                            // when none exists yet.
                            transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                            transaction.commitAllowingStateLoss();
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }else{
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }
                        if(ry_tanmu!=null){
                            ry_tanmu.setVisibility(View.GONE);//关闭弹幕显示
                        }

                        String str = "聊天内容全开放" ;

                        // Tip text sent with the push replaces the default popup text.
                        if(!StringUtils.isEmpty(xTips)){
                            showPopwindow(xTips);
                        }else{
                            showPopwindow(str);
                        }
                    }else if("Y".equals(pushC.getContent())){ //管理员禁言（弹幕交流）
                        vDivider.setVisibility(View.VISIBLE);
                        // Under Y, non-admins are switched to the danmu input, while admins keep
                        // the normal sending fragment.
                        if(!isAdmin){
                            sendMsgpushFmt.showTanMuView();
                        }else{
                            if(sendMsgpushFmt==null) {
                                sendMsgpushFmt = new SendMsgPushFmt();
                                transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                                transaction.commitAllowingStateLoss();
                                sendMsgpushFmt.openLRFromNoti();
                            }else{
                                sendMsgpushFmt.openLRFromNoti();
                            }
                        }
                        // Danmu content is fetched for every Y push, whether or not the user is an
                        // admin.
                        getTanMuContent(gp.getGno());//获取弹幕内容

                        String str = "弹幕交流" ;

                        if(!StringUtils.isEmpty(xTips)){
                            showPopwindow(xTips);
                        }else{
                            showPopwindow(str);
                        }
                    }else if("N".equals(pushC.getContent())){//非管理员禁言 (隔离授权)
                        vDivider.setVisibility(View.VISIBLE);
                        if(sendMsgpushFmt==null) {
                            sendMsgpushFmt = new SendMsgPushFmt();
                            transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                            transaction.commitAllowingStateLoss();
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }else{
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }

                        if(ry_tanmu!=null){
                            ry_tanmu.setVisibility(View.GONE);
                        }


                        String str = "内容智能隔离" ;

                        if(!StringUtils.isEmpty(xTips)){
                            showPopwindow(xTips);
                        }else{
                            showPopwindow(str);
                        }
                    }
                }
            }else if("com.dalvadex.popular.action.ACTION_LOCATED_CHINA".equals(intent.getAction())){
                //发送最新的位置
                LocationData ltsLocation = LocationDataDao.getLatestLocation(mApp.db);
                if(ltsLocation != null){
                    sendLoaction(ltsLocation);
                }
            }else if("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST".equals(intent.getAction())){//群主授权是否加好友
                String addUserStatus = intent.getStringExtra("addUserStatus");
                if(forbidden!=null&&addUserStatus!=null) {
                    forbidden.setAddUserStatus(addUserStatus);
                }
            }else if("ACTION_LIVE_ROOM_SETTING_ADMINS_ST".equals(intent.getAction())){//管理员广播 判断管理员权限
                List<String> newAdminIds = (ArrayList<String>) intent.getSerializableExtra("adminIds");
                // A broadcast without the adminIds extra keeps the old list, and admin state is
                // recomputed only after a real replacement.
                if(newAdminIds!=null) {
                    adminIds = newAdminIds;
                    isAdminHandler();
                }
            }else if("com.dalvadex.popular.action.ACTION_NO_PERMISSION".equals(intent.getAction())){//权限不足 广播
                // A missing "pms" extra reaches showPermissionMsg as 0.
                int pms = intent.getIntExtra("pms",0);
                PermissionUtils.showPermissionMsg(mContext,pms);
            }else if("com.dalvadex.popular.action.ACTION_UPDATE_SELECT".equals(intent.getAction())){//精选弹幕页面弹幕的选中状态
                String gmid = intent.getStringExtra("gmid");
                if(gmid==null||msgs==null||msgs.size()<=0){
                    return;
                }
                // Selecting a danmu flags it in the list and saves a GMsgBest copy of its fields,
                // with isSelected already "Y", to the database.
                for(int ii=0;ii<msgs.size() ; ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        msg.setIsSelected("Y");

                        GMsgBest msgBest = new GMsgBest();
                        msgBest.setBf(msg.getBf());
                        msgBest.setCol(msg.getCol());
                        msgBest.setFvr(msg.getFvr());
                        msgBest.setGlts(msg.getGlts());
                        msgBest.setGmid(msg.getGmid());
                        msgBest.setGno(msg.getGno());
                        msgBest.setGpType(msg.getGpType());
                        msgBest.setIco(msg.getIco());
                        msgBest.setImg(msg.getImg());
                        msgBest.setIsBs(msg.getIsBs());
                        msgBest.setIsReq(msg.getIsReq());
                        msgBest.setIsVl(msg.getIsVl());
                        msgBest.setLeft(msg.getLeft());
                        msgBest.setLts(msg.getLts());
                        msgBest.setMid(msg.getMid());
                        msgBest.setMsg(msg.getMsg());
                        msgBest.setNm(msg.getNm());
                        msgBest.setOid(msg.getOid());
                        msgBest.setOrgTags(msg.getOrgTags());
                        msgBest.setRank(msg.getRank());
                        msgBest.setRlts(msg.getRlts());
                        msgBest.setRps(msg.getRps());
                        msgBest.setSid(msg.getSid());
                        msgBest.setSt(msg.getSt());
                        msgBest.setTags(msg.getTags());
                        msgBest.setTitle(msg.getTitle());
                        msgBest.setTp(msg.getTp());
                        msgBest.setUlts(msg.getUlts());
                        msgBest.setVer(msg.getVer());
                        msgBest.setIsAdmin(msg.getIsAdmin());
                        msgBest.setIsSelected("Y");

                        MsgBestDao.saveGmsg(GroupChatAct.mApp.db, msgBest);
                        break;
                    }
                }

            }
            else if("com.dalvadex.popular.action.ACTION_UPDATE_SELECT_DEL".equals(intent.getAction())){//精选弹幕页面弹幕的选中状态
                String gmid = intent.getStringExtra("gmid");
                if(gmid==null||msgs==null||msgs.size()<=0){
                    return;
                }
                // Deselecting only changes the in-memory flag of the first message with this gmid.
                for(int ii=0;ii<msgs.size() ; ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        msg.setIsSelected("N");
                        break;
                    }
                }
            }
            else if("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_FINISH".equals(intent.getAction())){//视频下载完成
                GMsg gMsg = (GMsg) intent.getSerializableExtra("msg");
                String file = intent.getStringExtra("filePath");
                String type = intent.getStringExtra("type");

                adapter.notifyDataSetChanged();

                Intent Intent1 = new Intent(GroupChatAct.this, VideoPlaySurfaceAct.class);
                Intent1.putExtra("url", file);
                if(!StringUtils.isEmpty(type)){
                    Intent1.putExtra("type", type);
                }else Intent1.putExtra("type", "SMALL_VIDEO");
                Intent1.putExtra("msg", gMsg);
                startActivity(Intent1);
            }else if("com.dalvadex.popular.action.ACTION_TAN_MU".equals(intent.getAction())){//弹幕更新
                    // The group number for the danmu refresh is read from the "content" extra, not
                    // from this screen's gno.
                    String tanMuGno = (String) intent.getSerializableExtra("content");
                    getTanMuContent(tanMuGno);
            }
        }

    }


    /**
     * Dispatches on the clicked view's id, and any other id is ignored.
     */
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
                default:
                    break;
            }
        }
    }

    /**
     * The handler holds the activity only weakly, so a reply that arrives after the activity was
     * collected is dropped.
     */
    private static class LoadOldHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;

        LoadOldHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act == null) {
                return;
            }

            // A message with a null obj skips the parsing but still reaches the flag reset below.
            if (msg.obj != null) switch (msg.what) {
                case 0:
                    GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                    if (msgResp != null) {
                        // Error "0" with an empty list saves nothing and shows no error. Every
                        // other result shows the same server-error message.
                        if ("0".equals(msgResp.getError())) {
                            if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                act.saveOldData(msgResp.getMsgs());
                            }
                        } else if ("-1".equals(msgResp.getError())) {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                        } else {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                        }
                    } else {
                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                    }
                    break;
                default:

                    break;
            }
            // This runs after every handled reply, success or failure, so another load of older
            // messages can start.
            act.isStartInsertMsgsRunnable = false;
        }
    }

    private static class ChkPduStaHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;

        ChkPduStaHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if(msg.obj!=null) switch (msg.what) {
                case 0:
                    act.respData = (RespData)msg.obj;
                    if(act.respData != null) {
                        PduStatusResult data = PduStatusResult.fromJson(act.respData.getResultJson());
                        // The product action runs only when the code is "200" and the status is
                        // "Y". A 200 reply with any other status is reported as off shelf.
                        if (data != null && "200".equals(data.getCode())) {
                            if (data != null && "Y".equals(data.getStatus())) {
                                act.dealPduAction(act.respData);
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.lb_pdu_off_shelf));
                            }
                        } else {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                        }
                    }else{
                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                    }
                    break;
                case 1:
                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                    break;
            }
            // The progress dialog and isLoading are reset for every message, including a null obj
            // or an unknown what, as long as the activity still exists.
            DialogUtils.disProgress("GroupChatAct");
            act.isLoading = false;
        }
    }


    private class GetNearByProData extends Handler {

        WeakReference<GroupChatAct> mFmtReference;

        GetNearByProData(GroupChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if(msg.obj!=null) switch (msg.what) {
                case 0:
                    Log.i("GroupChatAct", "附近s1="+msg.obj.toString());
                    // forbidden is replaced by the parsed result before the product list for the
                    // current room is opened. The progress dialog is dismissed here only on the
                    // failure paths.
                    GroupForbidden gForbidden  = GroupForbidden.fromJson(msg.obj.toString());
                        act.forbidden = gForbidden;
                        toProListAct(lRoom.getGno(), lRoom.getOid());
                    break;
                case 1:
                    handleSyException(msg.obj);
                    DialogUtils.disProgress("GroupChatAct");
                    break;
                default:
                    handleSyException(msg.obj);
                    DialogUtils.disProgress("GroupChatAct");
                    break;
            }
        }
    }
}
