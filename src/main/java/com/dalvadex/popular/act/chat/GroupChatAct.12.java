package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {

    public String gno;
    public SyLR gp;
    public GroupForbidden forbidden;
    private boolean isLoading = false;
    public boolean isAdmin = false;
    public List<String> adminIds;
    private List<SyGoods> prods = new ArrayList<SyGoods> ();
    private List<String> prodCata = new ArrayList<String> ();
    private List<String> mapCata = new ArrayList<String> ();
    private int prodAdSec, prodAdStartSec;
    private String isShowProdAd;
    SyGoodsMap map;
    public RecyclerView ry_tanmu;//弹幕
    private SendMsgPushFmt sendMsgpushFmt;
    private View vDivider;//弹幕分割线

    private static class ShareLiveRoomHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while messages are queued. If it is
         * gone, the message is dropped and the progress dialog stays up.
         */
        WeakReference<GroupChatAct> mFmtReference;
        ShareLiveRoomHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<GroupChatAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GMsg gm = GMsg.fromJson(msg.obj.toString());
                            if (gm != null) {
                                // Only error "0" counts as success. The service is then started
                                // with the gno from the reply, not the activity's own gno.
                                if ("0".equals(gm.getError())) {
                                    String gno = gm.getGno();
                                    Intent msgIntent = new Intent();
                                    msgIntent.setClass(act, GroupMsgReceiveService.class);
                                    msgIntent.putExtra("justLoading", true);
                                    msgIntent.putExtra("gno", gno);
                                    act.startService(msgIntent);
                                    DialogUtils.showMessage(act, act.getString(R.string.lb_recommend_success));
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            // What 1 passes the raw payload to handleSyMessage without checking it
                            // here.
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                // Loading is cleared and the progress dialog is dismissed on every delivery,
                // including a null payload or an unknown what.
                act.isLoading = false;
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }

    private static class CreatorOnlyHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;
        CreatorOnlyHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<GroupChatAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                RespData rqdata = null;
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // For what 0, msg.obj must be a RespData; its request id carries the
                            // creator-only value that is copied into forbidden on success.
                            rqdata = (RespData)msg.obj;
                            if (rqdata != null) {
                                EntityData data = EntityData.fromJson(rqdata.getResultJson());
                                if (data != null) {
                                    if ("0".equals(data.getError())) {
                                        if (act.forbidden != null) {
                                            act.forbidden.setCreatorOnly(rqdata.getReqId());
                                        }
                                    } else {
                                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                    }
                }
                // The send permission is set from the request id whenever a response object
                // arrived, even when the server reported an error or the reply did not parse.
                if (rqdata != null) {
                    act.setSendMsgPermission(rqdata.getReqId());
                }
                // The dialog is dismissed even when msg.obj is null, but in that case no
                // permission change is made.
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }
    private class LoadTipHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;
        LoadTipHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<GroupChatAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unlike the other handlers, this one neither clears isLoading nor dismisses the
            // progress dialog.
            final GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            final GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                            // forbidden is replaced even when parsing returns null or the group
                            // type is not "25". In those cases the admin, product and map fields
                            // keep their previous values.
                            act.forbidden = gForbidden;
                            // act.gp must already be set before this message arrives, or the type
                            // check throws.
                            if (gForbidden != null && "25".equals(act.gp.getTp())) {
                                act.adminIds = gForbidden.getAdminIds();
                                act.isAdminHandler();
                                act.prods = gForbidden.getProds();
                                act.prodAdSec = gForbidden.getProdAdSec();
                                act.prodAdStartSec = gForbidden.getProdAdStartSec();
                                act.isShowProdAd = gForbidden.getIsShowProdAd();
                                act.map = gForbidden.getRmCenter();
                                act.prodCata = gForbidden.getProdCata();
                                act.mapCata = gForbidden.getProdMapCata();
                                SetLiveState(act.forbidden);
                                //弹幕
                                if (act.forbidden.getCreatorOnly() != null && "Y".equals(act.forbidden.getCreatorOnly())) {
                                    //当前用户不是版主时显示发送弹幕view
                                    if (!isAdmin) {
                                        sendMsgpushFmt.showTanMuView();
                                        vDivider.setVisibility(View.VISIBLE);
                                    }
                                    getTanMuContent(gp.getGno());
                                    ry_tanmu.setVisibility(View.VISIBLE);
                                }
                                // Tips pop up only when present and the ban level is neither 1 nor
                                // 2.
                                if (!StringUtils.isEmpty(gForbidden.getTips()) && gForbidden.getBanLevel() != 1 && gForbidden.getBanLevel() != 2) {
                                    showPopwindow(gForbidden.getTips());
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 退出群聊
     */
    private static class ExitGpHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;
        ExitGpHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<GroupChatAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            EntityData data = EntityData.fromJson(msg.obj.toString());
                            if (data != null) {
                                if ("0".equals(data.getError())) {
                                    // The group is deleted locally only after the server confirms
                                    // the exit with error "0".
                                    act.delGpFromDb();
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        // What 1 is the failure path; any non-null payload shows the server error
                        // message.
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }
}
