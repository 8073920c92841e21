package com.dalvadex.popular.act.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.GroupPayment;
import com.dalvadex.popular.model.group.LiveAdsPurl;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.tanmu.TanMu;
import com.dalvadex.popular.model.tanmu.TanMuResp;
import com.dalvadex.popular.service.GroupMsgSendVideoService;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.service.ShareCommitService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.PermissionUtils;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.tanmuUtils.TanMuUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	public LoginUser user;
	public SyLR gp;
	public GroupForbidden forbidden;
	public String gno;
	public String gpNm;

	MyProgressDialog progressDialog;
	RequestParams params;
	RespData respData;
	/**
	 * 群管理员列表
	 */
	public List<String> adminIds;
	/**
	 * 卖方列表
	 */
	public List<String> stOpenIds;

    public RecyclerView ry_tanmu;
    private List<TanMu> tanMus;
    private GroupTanmuAdapter tmAdapter;

	private String isShare="N";
	private String selectedOpen="N";

	private AlertDialog collectDialog;
	private String isLive;
	/*离开直播间*/
	private boolean isExitLive=false;
	/*启用卖商品=Y,否则=N*/
	private String isSetOpen=null;

	SetFavHandler setFavHandler=new SetFavHandler(this);
	/**
	 * Static, with a weak reference, so queued replies do not keep a finished activity alive.
	 * Replies that arrive after the activity is collected are dropped.
	 */
	private static class SetFavHandler extends Handler {
		WeakReference<GroupChatAct> mFmtReference;
		SetFavHandler(GroupChatAct act){
			mFmtReference=new WeakReference<GroupChatAct>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			GroupChatAct act = mFmtReference.get();
			if (act != null) {
				RespData rqdata=null;
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						rqdata=(RespData) msg.obj;
						if (rqdata != null) {
							EntityData data = EntityData.fromJson(rqdata.getResultJson());
							if (data != null) {
								// The requested fav value comes back as the reqId set in
								// setFavState, so on success the local state becomes exactly what
								// was asked.
								if ("0".equals(data.getError())) {
									if(act.forbidden!=null){
										act.forbidden.setFav(rqdata.getReqId());
									}
									// A non-empty isLive suppresses the success toast once and is
									// then cleared.
									if(StringUtils.isEmpty(act.isLive)){
										if ("Y".equals(rqdata.getReqId())) {
											DialogUtils.showMessage(act,
													act.getString(R.string.lb_collect_success));
										}else if ("N".equals(rqdata.getReqId())) {
											DialogUtils.showMessage(act,
													act.getString(R.string.lb_cancel_collect_success));
										}
									}else{
										act.isLive=null;
									}
								} else {
									DialogUtils.showMessage(act,
											act.getString(R.string.msg_err_server));
								}
							} else {
								DialogUtils.showMessage(act,
										act.getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(act,
									act.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						break;

					}
				}
                // rqdata is only filled for what 0. For what 1 or a null obj, toExitLive gets null
                // and isExitLive keeps its value. The progress dialog is closed on every message.
                act.toExitLive(rqdata != null ? rqdata.getReqId() : null);
                DialogUtils.disProgress("GroupChatAct");
			}
		}
	}

	/**
	 * 发送地址信息
	 * @param locationData
	 */
	private void sendLoaction(LocationData locationData) {
		RequestParams rParams= new RequestParams( getResources().getString(R.string.http_service_url)+"/god/groupLiveRoom/605262");
		rParams.addBodyParameter("gno", gno);
		rParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
		rParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
		rParams.addBodyParameter("street", locationData.getStreet());
		rParams.addBodyParameter("city", locationData.getCity());
		rParams.addBodyParameter("prov", locationData.getProv());
		rParams.addBodyParameter("state", locationData.getCty());
		// Sent without a handler, so the reply and any failure are not seen here.
		HttpUtil.getInstance().HttpPost(rParams, null, null);
	}

	private boolean isLoading=false;
	public void loadGoodsData(GMsg msg, LiveAdsPurl purl) {
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            return;
        }
        String prodId = null;
		String oid=null;
		// A message takes precedence over purl. If both are null, prodId stays null and the error
		// below is shown. A message body that does not parse returns without any notice.
		if(msg != null){
			SyGoodsPayInfoModel gpi = SyGoodsPayInfoModel.fromJson(msg.getMsg());
			if (gpi == null) {
				return;
			}
			prodId = gpi.getProdId();
			oid = gpi.getRecOpenId();
		}else if(purl != null){
			prodId = purl.getProdid();
			oid = purl.getOid();
		}
		if (isLoading || prodId == null || oid == null) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			return;
		}
		RequestParams params=new RequestParams(mContext.getString(R.string.http_service_url)+"/god/prodNew/362576");
		params.addBodyParameter("prodId", prodId);
		params.addBodyParameter("oid", oid);
        // The "GroupChatAct" tag must match the one passed to DialogUtils.disProgress, or the
        // dialog is not closed.
        progressDialog= DialogUtils.showProgress("GroupChatAct", mContext, "",false);
        setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(params, goodsDataHandler, null, this);
	}

    public void startUpload(String gno,String tmpid,int type){
        Intent sendingIntent=null;
        // Type 0 goes to the video send service, and every other type goes to the share commit
        // service.
        if(type==0){
            sendingIntent=new Intent(mContext,
                    GroupMsgSendVideoService.class);
        }else{
            sendingIntent=new Intent(mContext,
                    ShareCommitService.class);
        }

        // tmpid takes precedence, and gno is only sent when there is no tmpid.
        if(tmpid!=null){
            sendingIntent.putExtra("tmpid",tmpid);
        }else{
            sendingIntent.putExtra("gno",gno);
        }
        startService(sendingIntent);
    }

	private String grpPayTip;
	private String http_url;
	private String trainUrl;
	private String trainTip;

    private void clickAdRecord(String adId){
        // Nothing is recorded without a group number.
        if (gp==null||gp.getGno()==null){
            return;
        }
        RequestParams para = new RequestParams(http_url+"/god/groupLiveRoom/861935");
        para.addBodyParameter("adId",adId);
        para.addBodyParameter("gno",gp.getGno());
        HttpUtil.getInstance().HttpPost(para,null,null);
    }


    private LinearLayout ll_read_cnt;
	private TextView tv_read_cnt;
	private TextView tv_count;

	private ImageView iv_bg;
	/**
	 * 是否需要收费
	 */
	private boolean isRequiredPay=true;
	private double grpPayAmount = 0.0d;
	private String gpBg;

	private PopupWindow window;
	/**
	 * Each call replaces window, so the delayed dismiss closes whichever popup is current after
	 * 3600 ms. An alpha of 200 out of 255 leaves the background partly see-through.
	 */
	private void showPopwindow(String content) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.act_chat_gag_tip_ani, null);
		final TextView tv_gag_ani_content = (TextView) view
				.findViewById(R.id.tv_gag_ani_content);
		view.getBackground().setAlpha(200);
		tv_gag_ani_content.setText(content);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		window.setAnimationStyle(R.style.Animation_gag_tip_ani);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The popup is skipped when the activity is finishing, since it cannot be shown
				// then.
				if (!isFinishing()) {
					window.showAtLocation(findViewById(R.id.rl_bottom),
							Gravity.BOTTOM, 0, 0);
				}
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (window != null && window.isShowing()) {
					window.dismiss();
				}
			}
		}, 3600);
	}

	public void playAudio(String audioStr,GMsg msg) {

		// When getRecordState returns -2, the call only asks for record permission if it is
		// missing, and it returns without playing.
		if(PermissionUtils.getRecordState()==-2){
			if (!PermissionUtils.hasCanRecordAudio(mContext)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] permissions = { Manifest.permission.RECORD_AUDIO };
					// Request codes 8 and 2 must match the branches in onRequestPermissionsResult.
					requestPermissions(permissions, 8);
				} else {
					toPermissionSettingDialog(GroupChatAct.this,getString(R.string.lb_permission_record_audio));
				}
			}
			return;
		}

		if (!MyAlbumAct.checkReadPermissions(mContext)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE };
				requestPermissions(permissions, 2);
			} else {
				toPermissionSettingDialog(GroupChatAct.this,getString(R.string.lb_permission_read_external_storage));
			}
		} else {
			Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PLAY");
			player.putExtra("amrUri", audioStr);
			player.putExtra("gmid",msg.getGmid());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);

			Intent logAction = new Intent(mContext,
					LogActionService.class);
			logAction.putExtra("act", "SPEECH_100001");
			if(msg!=null && !StringUtils.isEmpty(msg.getGno())){
				logAction.putExtra("gno", msg.getGno());
			}
			if(msg!=null &&  !StringUtils.isEmpty(msg.getGmid())){
				logAction.putExtra("gmid", msg.getGmid());
			}
			mContext.startService(logAction);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as on a cancelled request, is ignored. Only the first permission
		// of each request is checked.
		if (grantResults.length > 0) {
			if (requestCode == 2) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage));
				}
			}else if (requestCode == 8) {
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					toPermissionSettingDialog(mContext,getString(R.string.lb_permission_record_audio));
				}
			}
		}
	}

	private void showCollectLive(){
		if (collectDialog == null) {
			collectDialog = new AlertDialog.Builder(mContext).create();
		}
		// show() runs before setContentView so the dialog window exists, and the views are looked
		// up only after the layout is set. The dialog is reused across calls and its listeners are
		// replaced each time.
		collectDialog.show();
		collectDialog.getWindow().setContentView(R.layout.dialog_confirm);
		TextView tv_content = (TextView) collectDialog.findViewById(R.id.tv_content);
		tv_content.setText(getString(R.string.lb_collect_this_live));

		final TextView tv_cancel = (TextView) collectDialog.getWindow().findViewById(R.id.tv_cancel);
		final TextView tv_sure = (TextView) collectDialog.getWindow().findViewById(R.id.tv_sure);

		tv_sure.setText(getString(R.string.lb_collect));
		tv_cancel.setText(getString(R.string.lb_no));

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				collectDialog.dismiss();
				exitGp(true);
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request is posted before finish(). Its reply is handled only if the activity
				// has not yet been collected.
				collectDialog.dismiss();
				setFavState("Y");
				finish();
			}
		});
	}
	private void setFavState(String fav){

        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            return;
        }
		params=new RequestParams(http_url+"/god/groupLiveRoom/521297");
		if(gp != null && !StringUtils.isEmpty(gp.getGno())){
			params.addBodyParameter("gno", gp.getGno());
		}
		params.addBodyParameter("fav", fav);
        // reqId carries the requested fav value to SetFavHandler, which uses it for the local
        // state, the toast and toExitLive.
        respData = new RespData();
        respData.setReqId(fav);
		HttpUtil.getInstance().HttpPost(params, setFavHandler,respData,this);
	}

	/**
	 * "N" marks the live room as left and "Y" clears that mark. Any other value, null included,
	 * leaves isExitLive unchanged.
	 */
	private void toExitLive(String isFav){
		if(!StringUtils.isEmpty(isFav)){
			if("Y".equals(isFav)){
				isExitLive=false;
			}else if("N".equals(isFav)){
				isExitLive=true;
			}
		}
	}


	private boolean tanMuState = false;
	private void logShareAction(String mid, String tp){
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode== Activity.RESULT_OK){
			String backFromPay = "0";
			if (data!=null){
				backFromPay =data.getStringExtra("result");

			}
			switch (requestCode){
				case 1024:
					// Returning from request 1024 re-checks payment, so gp must not be null here.
					checkPayment(gp.getGno());
					break;
				case 20002:
					if (data!=null){
						backFromPay =data.getStringExtra("backFromPay");
					}
					break;
			}
		}
    }


    public void getTanMuContent(final String gno) {
        // Fetches for any gno other than the current group's are ignored, so gp must be set before
        // this is called.
        if(tanMuState||gno==null||!gno.equals(gp.getGno())){
            return;
        }

        // tanMuState stops overlapping fetches. Every exit of the callback, including empty data
        // and failure, resets it, or no later fetch would start.
        tanMuState = true;
        TanMuUtils.getTanMuContent(mApp,mContext,gno, new ActionCallbackListener<TanMuResp>() {
            @Override
            public void onSuccess(TanMuResp data) {
                if (data==null||data.getTanmus()==null||data.getTanmus().size()<=0) {
                    tanMuState = false;
                    return;
                }
                ry_tanmu.setVisibility(View.VISIBLE);
                if (tanMus.size()==0){
                    tanMus.addAll(data.getTanmus());
                    tmAdapter.notifyDataSetChanged();
                }else{
                    List<TanMu> tempArr=new ArrayList<TanMu>();
                    // Incoming items whose msgId is already in the list are skipped, so a repeated
                    // poll adds only unseen entries.
                    for (TanMu tanMu:data.getTanmus()){
                        boolean same=false;
                        for (TanMu tm:tanMus){
                            if (tm.getMsgId().equals(tanMu.getMsgId())){
                                same=true;
                                break;
                            }
                        }
                        if (!same){
                            tempArr.add(tanMu);
                        }
                    }
                    if (tempArr.size()>0){
                        // Once the list holds six or more items, one item is dropped from the tail
                        // for each new one before the new ones go in at the top. With 7 shown and
                        // 2 new, 2 are removed (5 left) and 2 inserted (7 again).
                        if(tanMus.size()>=6){
                            for(int i=0;i<tempArr.size();i++){
                                if(tanMus.size()>0){
                                    tanMus.remove(tanMus.size()-1);
                                }
                                // After the removal the list size equals the index the removed
                                // item had, and that index is what the adapter must be told.
                                tmAdapter.notifyItemRemoved(tanMus.size());
                            }
                        }
                        if (data.getTanmus().size() > 0) {
                            tanMus.addAll(0, tempArr);
                            tmAdapter.notifyItemRangeInserted(0, tempArr.size());
                        }
                    }
                }

                tanMuState = false;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                tanMuState = false;
            }
        });
    }


	/**
	 * Static, with a weak reference like SetFavHandler. Message what 0 carries the payment JSON,
	 * and what 1 carries a message passed on to handleSyMessage.
	 */
	static class CheckPaymentHandler extends Handler {
		private String gno;
		private WeakReference<GroupChatAct> actWeak;
		public CheckPaymentHandler(String gno, GroupChatAct refAct){
			this.gno = gno;
			actWeak=  new WeakReference<GroupChatAct>(refAct);
		}

		public void handleMessage(Message msg) {
			if(actWeak!=null){
				GroupChatAct act = actWeak.get();
				if(act!=null){
					if(msg.what==0 && msg.obj != null){
						GroupPayment group = GroupPayment.fromJson(msg.obj.toString());
						// Fields are only copied when error is "0". The background and name are
						// also written through GpDao so they persist.
						if(group!=null && !StringUtils.isEmpty(group.getError()) && "0".equals(group.getError())){
							act.adminIds  = group.getAdminIds();
							act.gpNm  = group.getNm();
							act.isAdminHandler();
							act.stOpenIds  = group.getStOpenIds();
							act.isSetOpen = group.getIsSetOpen();
							if(!StringUtils.isEmpty(group.getBg())){
								act.gpBg = group.getBg();
								ImageLoader.getInstance().displayImage(group.getBg(), act.iv_bg, ImageUtil.getLiveBgOptionsInstance());
								GpDao.updateGpBg(mApp.db, gno, group.getBg());
							}
							if(!StringUtils.isEmpty(group.getNm())){
								GpDao.updateGpNm(mApp.db,gno,group.getNm());
							}
							if(group.getIsShare()!=null){
								act.isShare = group.getIsShare();
							}
							if(group.getSelectedOpen()!=null){
								act.selectedOpen = group.getSelectedOpen();
							}
							if(group.getPc()>0 && act.gp!=null){
								act.gp.setPc(group.getPc());
								act.modGpNm();
								act.tv_count.setVisibility(View.VISIBLE);
								// A capacity below 10 is shown as the no-limit label; otherwise
								// the number itself appears, for example " （50）".
								if(act.gp.getPc()<10){
									act.tv_count.setText(" （不限人数）");
								}else{
									act.tv_count.setText(" （" + act.gp.getPc() + "）");
								}
							}
						}
						if(group.getReadCnt() != null && "25".equals(act.gp.getTp())){
							act.tv_read_cnt.setText(group.getReadCnt());
							act.ll_read_cnt.setVisibility(View.VISIBLE);
						} else{
							act.ll_read_cnt.setVisibility(View.GONE);
						}
						// "Y" in ep means no payment is needed, and the local payment record is
						// updated. For a type "25" group, the start time is also saved when the
						// user is the group's owner.
						if("Y".equals(group.getEp())){
							act.isRequiredPay=false;
							GpDao.updatePayment(mApp.db,gno);
                            if(act.gp.getTp() != null && "25".equals(act.gp.getTp()) && act.user != null && act.user.getUoid() != null && act.gp.getOid() != null && act.user.getUoid().equals(act.gp.getOid())){
                                act.saveStartActionTime();
                            }
                            if(group.getIsPassYx() != null && group.getIsPassYx().equals("N")){
								GpDao.updateChooseTips(mApp.db,gno,group.getIsPassYx(),group.getYxTips());
								act.showChooseView(group.getYxTips());
                            }
						}else{
							act.isRequiredPay=true;
							act.grpPayAmount = group.getePrice();
							act.grpPayTip = group.geteTips();
							act.trainTip = group.getTips();
							act.trainUrl = group.getTipsUrl();
							if(act.gp != null) {
								act.gp.seteTips(group.geteTips());
							}
							GpDao.updatePaymentTips(mApp.db,gno,group.geteTips(),group.getTips(),group.getTipsUrl());
                            // When isPassYx is "N", the choose view is shown instead of the fee
                            // dialog. The fee dialog appears only for a price above zero.
                            if(group.getIsPassYx() != null && group.getIsPassYx().equals("N")){
								GpDao.updateChooseTips(mApp.db,gno,group.getIsPassYx(),group.getYxTips());
								act.showChooseView(group.getYxTips());
                            }else {
                                if(group.getePrice() > 0.0){
                                    act.showFeeAlertDialog();
                                }
                            }
						}
					}else if(msg.what==1 && msg.obj != null)
						act.handleSyMessage(msg.obj);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class GetGpInfoHandler extends Handler{
		private String gno;
		public GetGpInfoHandler(String gno){
			this.gno=gno;
		}
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0 && msg.obj!=null){
				RespData respData = (RespData)msg.obj;
				EntityData data = null;
				if(respData!=null){
					data = EntityData.fromJson(respData.getResultJson());
				}
				if(data!=null && "0".equals(data.getError())){
					Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
					mContext.startService(groupIntent);
					// After success the receive service is started. 500 ms later this activity is
					// finished and reopened for the same gno.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
							Intent intent = new Intent(mContext, GroupChatAct.class);
							intent.putExtra("gno",gno);
							startActivity(intent);
						}
					}, 500);
				}else if(data!=null && "-2".equals(data.getError())){
					DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp));
				}
			}
			// isLoading is cleared on every message, whatever the outcome.
			isLoading = false;
		}
	}

}
