package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.my.Charge.ChargeAct;
import com.dalvadex.popular.act.reward.SendRewardAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.LogLivingDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.logging.LogLiving;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.chatutils.ChatFeeUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Lint's NewApi check is suppressed for the whole class, so API-level calls in it are not flagged.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	public LoginUser user;
	public SyLR gp;
	private AlertDialog myDialog;
	RequestParams params;
	public List<String> adminIds;
	public List<String> stOpenIds;
	private boolean isLoading = false;
	private String http_url;
	public boolean isAnthor = false;
	public boolean isAdmin = false;
	public GroupForbidden forbidden;
	MyProgressDialog progressDialog;
	public String gno;
	private LRoom lRoom;
	private List<SyGoods> prods = new ArrayList<SyGoods>();
	private List<String> prodCata = new ArrayList<String>();

	public void enterRoom(LRoom room) {
		if (GpDao.isExistGp(mApp.db, room.getGno())) {
			finish();
			Intent intent = new Intent(mContext, GroupChatAct.class);
			intent.putExtra("gno", room.getGno());
			startActivity(intent);
			
		} else if (mApp.isNetworkConnected()) {
			// While isLoading is true, a second request is refused with the busy message instead
			// of being queued.
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + "/god/group/973538");
				params.addBodyParameter("gno", room.getGno());
				params.addBodyParameter("oids",LoginDao.getOpenId(mApp.db));
				params.addBodyParameter("fav", "N");
				progressDialog = DialogUtils.showProgress("GroupChatAct",
						mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, getGroup, null,
						GroupChatAct.this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}

	}
	
	@Override
	public void enterLiveRoomProAct(LRoom rm) {
		
		// The room is kept so that toProListAct can later pass it on or fall back to entering it.
		this.lRoom=rm;
		RequestParams nearByparams = new RequestParams(http_url + "/god/prodNew/599813");
		nearByparams.addBodyParameter("gno", rm.getGno());
		progressDialog = DialogUtils.showProgress("GroupChatAct",
				mContext, "", false);
		setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null,
				GroupChatAct.this);
	}


	GetNearByProData getNearByProData = new GetNearByProData(GroupChatAct.this);
	
	/**
	 * The locals shadow the prods and prodCata fields, so the lists passed on always come from
	 * forbidden.
	 */
	public void toProListAct(String gno, String oid) {
		List<SyGoods> prods=forbidden.getProds();
		List<String> prodCata=forbidden.getProdCata();
			if (prods.size() > 0) {
				DialogUtils.disProgress("GroupChatAct");
				Intent intent = new Intent(mContext, SyGoodsLrAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("gno", gno);
				bundle.putString("oid", oid);
				if(lRoom!=null){
					bundle.putSerializable("lRoom", lRoom);
				}
				if(prodCata!=null){
					bundle.putSerializable("prodCata", (Serializable) prodCata);
				}
				if(prods!=null){
					bundle.putSerializable("prod", (Serializable) prods);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// With no products, the list screen is skipped and the room saved by
				// enterLiveRoomProAct is entered directly.
				enterRoomWithNoProgress(lRoom);
			}
	}

	@Override
	public void enterRoomWithNoProgress(LRoom room) {
		if(room!=null){
			if (GpDao.isExistGp(mApp.db, room.getGno())) {
		
					// The group-update broadcast goes out before finish(), so other receivers see
					// the refreshed group before this screen is relaunched with the new gno.
					Intent groupIntent = new Intent(
							"com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
					groupIntent.putExtra("gno", room.getGno());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							groupIntent);
					DialogUtils.disProgress("GroupChatAct");
					finish();
					Intent intent1 = new Intent(mContext, GroupChatAct.class);
					intent1.putExtra("gno", room.getGno());
					startActivity(intent1);
			} else if (mApp.isNetworkConnected()) {
				// The base URL is read from resources here rather than from http_url.
				params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
				params.addBodyParameter("gno", room.getGno());
				params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
				params.addBodyParameter("fav", "N");
				HttpUtil.getInstance().HttpPost(params, getGroup, null,
						GroupChatAct.this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_1000));
			}
		}
	}
	/**
	 * 添加至收藏
	 */
	public void addMem(String gno) {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + "/god/group/973538");
				params.addBodyParameter("gno", gno);
				params.addBodyParameter("fav", "Y");
				params.addBodyParameter("oids", user.getUoid());
				HttpUtil.getInstance().HttpPost(params,
						new GetGpInfoHandler(gno), new RespData(), this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
	}
	/**
	 * Payment is assumed required until checkPayment decides otherwise.
	 */
	private boolean isRequiredPay = true;
	 public String token_type = null;
	// 判断此用户是否是此组中的付费用户
	public void checkPayment(String gno) {
		// An empty gno does nothing at all.
		if (!StringUtils.isEmpty(gno)) {
			// Offline, the decision uses the cached group. Ep "Y" means no payment is required and
			// the payment is marked valid locally. IsPassYx "N" shows the choice dialog whatever
			// ep is.
			if (!mApp.isNetworkConnected()) {
				// 若组中设置了免费给非付费用户业务上也需要把此用户设置成不需要付费或收费的范围
				if ("Y".equals(gp.getEp())) {
					isRequiredPay = false;
					// 更新有效性 当前有效
					GpDao.updatePayment(mApp.db, gno);
					if (gp.getIsPassYx() != null && gp.getIsPassYx().equals("N")) {
						GpDao.updateChooseTips(mApp.db, gno,
								gp.getIsPassYx(), gp.getYxTips());
						showChooseView(gp.getYxTips());
					}
				} else {
					isRequiredPay = true;
					if (gp.getIsPassYx() != null && gp.getIsPassYx().equals("N")) {
						GpDao.updateChooseTips(mApp.db, gno,
								gp.getIsPassYx(), gp.getYxTips());
						showChooseView(gp.getYxTips());
					} else {
						grpPayTip=gp.geteTips();
						showFeeAlertDialog();
					}
				}

			} else {
				LocationData locationData = LocationDataDao
						.getLatestLocation(mApp.db);
				RequestParams rParams = new RequestParams(getResources()
						.getString(R.string.http_service_url)
						+ "/god/group/725652");
				rParams.addBodyParameter("gno", gno);
				// The locate value nests as cty[,prov[,city]]. A province is added only after a
				// country, and a city only after a province. With all three present the result is
				// "cty,prov,city"; with no country an empty string is sent. With no stored
				// location, no locate parameter is sent at all.
				if (locationData != null) {
					StringBuilder strLocation = new StringBuilder();
					if (!StringUtils.isEmpty(locationData.getCty())) {
						strLocation.append(locationData.getCty());
						if (!StringUtils.isEmpty(locationData.getProv())) {
							strLocation.append(",");
							strLocation.append(locationData.getProv());
							if (!StringUtils.isEmpty(locationData.getCity())) {
								strLocation.append(",");
								strLocation.append(locationData.getCity());
							}
						}
					}
					rParams.addBodyParameter("locate", strLocation.toString());
				}
				HttpUtil.getInstance().HttpPost(rParams,
						new CheckPaymentHandler(gno, this), null,
						GroupChatAct.this);
			}
		}
	}

	// 此组用户是选择方案弹框
	void showChooseView(String YxTips) {
		ChatFeeUtils.showAlertDialog(mContext, gp, YxTips,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ChatFeeUtils.myDialog != null) {
							ChatFeeUtils.myDialog.dismiss();
						}
						// Anonymous tokens are sent to log in first. Any other token opens the
						// charge screen with request code 1024.
						if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
							startActivity(new Intent(mContext, LoginSpeAct.class));
						} else {
							Intent bindIntent = new Intent(mContext,
									ChargeAct.class);
							startActivityForResult(bindIntent, 1024);
						}

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ChatFeeUtils.myDialog != null) {
							ChatFeeUtils.myDialog.dismiss();
						}
						finish();

					}
				});
	}

	private AlertDialog headerDialog;
	private TextView tv_dialog_header_homepage;
	private View v_chat_homepage;
	private TextView tv_dialog_header_reward;
	private TextView tv_dialog_header_cancel;
	private TextView tv_dialog_header_gag;
	private TextView tv_chat_open;
	private View tv_chat_gag_him_line;
	private View tv_chat_open_line;

	public void showHeadLeftAlert(final GMsg pMsg, final ImageView headView,
			String positin, String fans) {// 禁言 打赏 发言公开及个人页面
		if (pMsg != null) {
			// show() comes before setContentView because AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			headerDialog = new AlertDialog.Builder(mContext).create();
			headerDialog.show();
			headerDialog.getWindow().setContentView(R.layout.dialog_chat_header);
			// A zero-colour drawable makes the window background transparent, so only the custom
			// layout is visible.
			headerDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(0));
			tv_dialog_header_homepage = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_homepage);
			v_chat_homepage = (View) headerDialog.getWindow().findViewById(
					R.id.v_chat_homepage);
			tv_dialog_header_reward = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_reward_him);
			tv_dialog_header_cancel = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_cancel);
			tv_dialog_header_gag = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_gag_him);
			tv_chat_gag_him_line = (View) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_gag_him_line);

			tv_chat_open = (TextView) headerDialog.getWindow().findViewById(
					R.id.tv_chat_open);
			tv_chat_open_line = (View) headerDialog.getWindow().findViewById(
					R.id.tv_chat_open_line);
			headerDialog.setCanceledOnTouchOutside(true);
			// Fan users never get the gag option.
			if (!StringUtils.isEmpty(fans) && "fans".equals(fans)) {
				tv_chat_gag_him_line.setVisibility(View.GONE);
				tv_dialog_header_gag.setVisibility(View.GONE);
			} else {
				tv_chat_gag_him_line.setVisibility(View.VISIBLE);
				tv_dialog_header_gag.setVisibility(View.VISIBLE);
			}

			// In type "25" groups without add-user status "Y", the homepage entry is hidden for
			// every author except the owner. The owner's entry is also hidden when adminIds is
			// null or empty or contains the owner.
			if (gp != null && "25".equals(gp.getTp())) {
				if (forbidden != null
						&& !"Y".equals(forbidden.getAddUserStatus())) {
					if (gp.getOid().equals(pMsg.getOid())) {
						if (adminIds == null || adminIds.size() <= 0
								|| adminIds.contains(pMsg.getOid())) {
							tv_dialog_header_homepage
									.setVisibility(View.GONE);
							v_chat_homepage.setVisibility(View.GONE);
						}
					} else {
						tv_dialog_header_homepage.setVisibility(View.GONE);
						v_chat_homepage.setVisibility(View.GONE);
					}
				}

			}

			// The toggle text shows the action that a click will take: cancel when the author is
			// already in stOpenIds, open otherwise.
			if (!StringUtils.isEmpty(isSetOpen) && isSetOpen.equals("Y")) {
				tv_chat_open.setVisibility(View.VISIBLE);
				tv_chat_open_line.setVisibility(View.VISIBLE);

				if (isOpenHandler(pMsg.getOid())) {
					tv_chat_open.setText("取消发言公开");
				} else {
					tv_chat_open.setText("发言公开");
				}

			} else {
				tv_chat_open.setVisibility(View.GONE);
				tv_chat_open_line.setVisibility(View.GONE);
			}

			tv_dialog_header_homepage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "SY0331");
					Intent intent = new Intent(mContext, FriendInfoAct.class);
					intent.putExtra("oid", pMsg.getOid());
					startActivity(intent);
					// Each handler clears headerDialog after dismissing it, so the next call
					// always builds a fresh dialog.
					headerDialog.dismiss();
					headerDialog = null;
				}
			});

			tv_dialog_header_reward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent redPaperIntent = new Intent(mContext, SendRewardAct.class);
					redPaperIntent.putExtra("gno", gp.getGno());
					redPaperIntent.putExtra("tp", gp.getTp());
					redPaperIntent.putExtra("fOid", pMsg.getOid());
					redPaperIntent.putExtra("fName", pMsg.getNm());
					startActivity(redPaperIntent);
					headerDialog.dismiss();
					headerDialog = null;
				}
			});
			tv_dialog_header_gag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headerDialog.dismiss();
					headerDialog = null;
					showNomalDelDialog(mContext,
							getString(R.string.lb_gag_tip),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									disNomalDialog();
									setFansDisSMsg(pMsg.getOid());
								}
							});
				}
			});

			tv_chat_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// "N" withdraws public speech and "O" grants it.
					if (isOpenHandler(pMsg.getOid())) {
						// 取消公开
						setFansOpenSMsg(pMsg.getOid(), "N");
					} else {
						// 公开
						setFansOpenSMsg(pMsg.getOid(), "O");

					}
					headerDialog.dismiss();
					headerDialog = null;

				}
			});
			tv_dialog_header_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					headerDialog.dismiss();
					headerDialog = null;
				}
			});
		}
	}

	private String tempOid;
	private String tempSt;

	private void setFansOpenSMsg(String oid, String st) {
		if (oid != null) {
			// These are stored before the busy and network checks, so they change even when no
			// request is sent.
			tempSt = st;
			tempOid = oid;
			if (mApp.isNetworkConnected()) {
				if (!isLoading) {
					isLoading = true;
					params = new RequestParams(http_url
							+ "/god/group/933255");
					if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
						params.addBodyParameter("gno", gp.getGno());
					}
					if (oid != null && !StringUtils.isEmpty(oid)) {
						params.addBodyParameter("oid", oid);
					}
					if (st != null && !StringUtils.isEmpty(st)) {
						params.addBodyParameter("st", st);
					}
					progressDialog = DialogUtils.showProgress("GroupChatAct",
							mContext, "", false);
					setProgressDialogDismissListen();
					HttpUtil.getInstance().HttpPost(params,
							setFansOpenSMsgHanlder, null, this);
				} else {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_1000));
			}
		}

	}

	private void setFansDisSMsg(String oid) {
		if (oid != null) {
			if (mApp.isNetworkConnected()) {
				if (!isLoading) {
					isLoading = true;
					params = new RequestParams(http_url
							+ "/god/groupLiveRoom/730253");
					if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
						params.addBodyParameter("gno", gp.getGno());
					}
					if (oid != null && !StringUtils.isEmpty(oid)) {
						params.addBodyParameter("oid", oid);
					}
					progressDialog = DialogUtils.showProgress("GroupChatAct",
							mContext, "", false);
					setProgressDialogDismissListen();
					HttpUtil.getInstance().HttpPost(params,
							setFansDisSMsgHanlder, null, this);
				} else {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_1000));
			}
		}

	}

	private String isSetOpen = null;
	private String grpPayTip;
	private int currentNum;
	private String beFromWeb;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Only the first back event is handled. Repeats from a held key still return true, so they
		// are swallowed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if("Y".equals(beFromWeb)){
				Intent intent=new Intent(mContext, MainAct.class);
				intent.putExtra("ad", "N");
				startActivity(intent);
			}else{
				// With currentNum 2, MainAct is started and ACTION_TO_MAIN_SY is broadcast before
				// the video player is asked, so both happen even when the player consumes the
				// press.
				if (2==currentNum) {
					Intent intent = new Intent(mContext, MainAct.class);
					startActivity(intent);
				
					Intent intent3 = new Intent("com.dalvadex.popular.action.ACTION_TO_MAIN_SY");
					intent3.putExtra("ad", "N");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent3);
				} if (JCVideoPlayer.backPress()) {
					return handled;
				}
				Intent mainIntent = new Intent(mContext, MainAct.class);
				mainIntent.putExtra("ad", "N");
				// CLEAR_TOP brings an existing MainAct to the front instead of stacking a new one
				// above it.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mainIntent);
				
			}

			// The group is marked read on every back press that reaches this point, for web and
			// non-web entry alike.
			Intent intent = new Intent(mContext, GroupReceiveService.class);
			intent.putExtra("gno", gp.getGno());
			intent.putExtra("read", "read");
			mContext.startService(intent);

		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void isAdminHandler() {
		String openId = LoginDao.getOpenId(mApp.db);
		// The owner is detected by comparing the stored open id, but admins are matched against
		// user.getUoid().
		if (gp != null && gp.getOid() != null && openId != null
				&& openId.equals(gp.getOid())) {
			isAnthor = true;
			isAdmin = true;
		} else {
			if (adminIds != null) {
				// The first match sets isAdmin and returns. With an empty list isAdmin keeps its
				// previous value, and isAnthor is reset only when adminIds is null.
				for (int i = 0; i < adminIds.size(); i++) {
					String ids = adminIds.get(i);
					if (ids != null && user != null && user.getUoid() != null
							&& ids.equals(user.getUoid())) {
						isAdmin = true;
						return;
					} else {
						isAdmin = false;
					}
				}
			} else {
				isAnthor = false;
			}
		}
	}

	private boolean isOpenHandler(String oid) {

		// A null list or a null oid always yields false.
		if (stOpenIds != null) {
			for (int i = 0; i < stOpenIds.size(); i++) {
				String ids = stOpenIds.get(i);
				if (ids != null && oid != null && ids.equals(oid)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	private void saveStartActionTime() {
		Log.i("GroupChatAct", "saveStartActionTime");
		// Handler() binds to the calling thread's looper, so the database write runs later on that
		// same thread, not in the background.
		Handler saveActHandler = new Handler();
		saveActHandler.post(new Runnable() {

			@Override
			public void run() {
				LogLiving log = new LogLiving();
				Date date = new Date();
				log.setsTime(DateUtil.getDateTime_GMT(date));
				log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
				log.setGno(gno);
				// An end time of 0 marks a visit that is still open.
				log.seteTime(0L);
				LogLivingDao.save(mApp.db, log);
			}
		});
	}

	private void saveEndActionTime() {
		Log.i("GroupChatAct", "saveEndActionTime");
		Handler saveActHandler = new Handler();
		saveActHandler.post(new Runnable() {

			@Override
			public void run() {
				Date date = new Date();
				// The lookup uses the day of the end time, so a visit that crosses GMT midnight
				// finds no start record and takes the else branch.
				LogLiving logLiving = LogLivingDao.findCurrent(mApp.db,Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)),gno);
				// Only a record with a positive start time gets its end time filled in. Otherwise
				// a new record is written with a fixed length.
				if(logLiving!=null&&logLiving.getsTime()>0){
					logLiving.seteTime(DateUtil.getDateTime_GMT(date));
					LogLivingDao.updateEndTime(mApp.db,logLiving);
				}else{
					LogLiving log = new LogLiving();
					log.setsTime(DateUtil.getDateTime_GMT(date));
					log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
					log.setGno(gno);
					log.seteTime(0L);
					// The fixed length is added to the start, so sTime 1000 gives eTime 1300.
					log.seteTime(log.getsTime()+300L);//默认5分钟
					LogLivingDao.save(mApp.db, log);
				}
			}
		});
	}

}
