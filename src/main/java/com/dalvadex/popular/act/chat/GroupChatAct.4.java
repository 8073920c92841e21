package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.act.redpaper.RedPaperAct;
import com.dalvadex.popular.act.reward.SendRewardAct;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.service.GroupMsgSendAudioService;
import com.dalvadex.popular.service.GroupMsgSinglePicCommitService;
import com.dalvadex.popular.service.LocatedFromAmapService;
import com.dalvadex.popular.service.MsgBtnStateService;
import com.dalvadex.popular.service.ShareNewsCommitService;
import com.dalvadex.popular.utils.AutoHorizontalScrollTextView;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.http.RequestParams;

/**
 * Chat screen for one group. Request results come back through the handler fields below, one
 * handler per kind of request.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements
        HttpUtil.HttpCallBack {

	private String http_url;
	private AlertDialog myDialog;
	RequestParams params;
	public String gno;
	public String gpNm;
	private boolean isLoading = false;
	private boolean isLocating = false;
	public SyLR gp;
	public GroupForbidden forbidden;

	public List<String> adminIds;
	public LoginUser user;

	private List<SyGoods> prods = new ArrayList<SyGoods>();
	private List<String> prodCata = new ArrayList<>();
	private List<String> mapCata = new ArrayList<>();

	private TextView tvSwitch;
	private AutoHorizontalScrollTextView tv_title;
	private LRoom lRoom;
	private String isShare = "N";

	ExitGpHandler exitGpHandler = new ExitGpHandler(this);
	LoadTipHandler getTipHandler = new LoadTipHandler(this);
	CreatorOnlyHandler creatorOnlyHandler = new CreatorOnlyHandler(this);
	ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);

	public void entoBest() {
		Intent intent = new Intent(mContext, BestGroupChatAct.class);
		intent.putExtra("gp", gp);
		if (forbidden != null) {
			intent.putExtra("changeSelected", forbidden.getChangeSelected());
		}
		// The cast only satisfies putExtra's signature; the list object itself must be
		// Serializable for the extra to be written.
		intent.putExtra("adminIds", (Serializable) adminIds);
		intent.putExtra("isShare", isShare);
		intent.putExtra("gpNm", gpNm);
		startActivity(intent);
	}

	public void entoGoods() {
		if (prods != null) {
			Intent intent = new Intent(this, SyGoodsLrAct.class);
			Bundle bundle = new Bundle();
			if (gp != null) {
				bundle.putString("gno", gp.getGno());
				if (gp.getOid() != null) {
					bundle.putString("oid", gp.getOid());
				}
			}

			LRoom room = new LRoom();
			room.setGno(gp.getGno());
			room.setIsService(gp.getIsService());
			room.setNm(gp.getNm());
			if (room != null) {
				bundle.putSerializable("lRoom", room);
			}
			if (map != null) {
				bundle.putSerializable("LatLng", map);
			}
			if(prodCata != null)
				bundle.putSerializable("prodCata", (Serializable)prodCata);
			if(mapCata != null)
				bundle.putSerializable("mapCata", (Serializable)mapCata);
			if (prods != null) {
				bundle.putSerializable("prod", (Serializable) prods);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			DialogUtils
					.showMessage(mContext, getString(R.string.lb_shopping_no_data));
		}
	}

	public void enterScanAct() {
		Intent intent = new Intent(this, RichScanAct.class);
		startActivity(intent);
	}

	SyGoods goods;
	SyGoodsMap map;
	RespData respData;
	MyProgressDialog progressDialog;

	/**
	 * Joins the product names with commas and no trailing comma, e.g. names a, b, c give "a,b,c".
	 * A null list gives null and an empty list gives "".
	 */
	public static String listToString(List<SyGoodsMap> list) {
		if (list == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (SyGoodsMap tag : list) {
			if (first) {
				first = false;
			} else {
				result.append(",");
			}
			result.append(tag.getNm());
		}
		return result.toString();
	}

	public void showDelDialog(boolean isExit) {

		// show() runs before setContentView because the dialog builds its own content when shown,
		// which would replace a layout set earlier.
		myDialog = new android.app.AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_exit_gp);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv_title = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_title);
		TextView tv_content = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_content);
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_sure);
		// isExit picks the texts for leaving; otherwise the texts for dissolving are shown.
		if (isExit) {
			tv_title.setText(getString(R.string.lb_dellive_title));
			tv_content.setText(getString(R.string.lb_dellive_tips));
		} else {
			tv_title.setText(getString(R.string.lb_dissgroup_title));
			tv_content.setText(getString(R.string.lb_dissgroup_tips));
		}

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				myDialog = null;
				// Cancelling also closes this screen, not just the dialog.
				finish();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitGp(isExit);
				myDialog.dismiss();
				myDialog = null;
			}
		});
	}

	/**
	 * isLoading is set here and not cleared in this method. While it stays true, this request and
	 * shareLRtoGroup both refuse with msg_err_600, since they share the flag.
	 */
	private void exitGp(boolean isExit) {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				if (isExit) {
					// The endpoint depends on isExit. gno is sent only when the group has one.
					params = new RequestParams(http_url + "/god/group/331521");
				}else{
					params = new RequestParams(http_url + "/god/group/175288");
				}
				if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
					params.addBodyParameter("gno", gp.getGno());
				}
				progressDialog = DialogUtils.showProgress("GroupChatAct",
						mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, exitGpHandler, null,
						this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	private void delGpFromDb() {
		// The rows are deleted on the HTTP executor, off the UI thread. finish() below does not
		// wait for them, so the broadcast can arrive after this screen has closed. gp must be
		// non-null.
		HttpUtil.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				GpDao.deleteGroup(mApp.db, gp.getGno());
				MsgDao.delAllMsgByGno(mApp.db, gp.getGno());
				// Listeners get the gno so they can drop that group.
				Intent broadcast = new Intent("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
				broadcast.putExtra("gno", gp.getGno());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						broadcast);
			}
		});
		finish();

	}

	private void getTipTask() {
		// Both cache keys are per group, so each group keeps its own ad count and time.
		String adCount = mApp.getCacheString("ad_count" + gno);
		String time = mApp.getCacheString("ad_time" + gno);
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/groupLiveRoom/118338");
			if (!StringUtils.isEmpty(gno)) {
			}
			params.addBodyParameter("gno", gno);
			// ads are asked for again only after a day, and only while the cached count is used up
			if (!StringUtils.isEmpty(time)) {
				// 86400000 ms is 24 hours. A time cached one hour ago sends advert=N whatever the
				// count is.
				if (System.currentTimeMillis() - Long.valueOf(time) > 86400000L) {
					if (!StringUtils.isEmpty(adCount)
							&& Integer.valueOf(adCount).intValue() >= 1) {
						params.addBodyParameter("advert", "N");
					} else {
						params.addBodyParameter("advert", "Y");
					}
				} else {
					params.addBodyParameter("advert", "N");
				}
			} else {
				params.addBodyParameter("advert", "Y");
			}
			HttpUtil.getInstance().HttpPost(params, getTipHandler, null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	private void setCreatorOnly(String st) {
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/groupLiveRoom/563795");
			if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
				params.addBodyParameter("gno", gp.getGno());
			}
			params.addBodyParameter("st", st);
			// The requested state is put in reqId, so it travels with the response to
			// creatorOnlyHandler.
			respData = new RespData();
			respData.setReqId(st);
			HttpUtil.getInstance().HttpPost(params, creatorOnlyHandler,
					respData, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Stores one randomly chosen product as a local type "11" message with the fixed id
	 * "virtual_id", then shows it. A null or empty list does nothing.
	 */
	public void showVirtualMsg(List<SyGoods> prods){
		if(prods != null && prods.size() > 0){
			Random random = new Random();
			int index = random.nextInt(prods.size());
			if(index >= prods.size()){
				index = 0;
			}
			SyGoods goods = prods.get(index);
			GMsg msg = new GMsg();
			msg.setMsg(SyGoods.toJson(goods));
			msg.setNm(goods.getNm());
			msg.setOid(goods.getOid());
			msg.setImg(goods.getImg());
			msg.setLts(System.currentTimeMillis());
			msg.setTp("11");
			msg.setGmid("virtual_id");
			msg.setGno(gno);
			MsgDao.saveGmsg(mApp.db, msg);
			showLastNewMsg();
		}

	}


	private void setSendMsgPermission(String type) {
		// Only "Y" gives the free-speak look. Null and any other value give the forbidden look.
		if (type != null && "Y".equals(type)) {
			tvSwitch.setText(getResources().getString(R.string.lb_free_speak));
			tvSwitch.setTextColor(getResources().getColor(R.color.color_0cd22d));
			tvSwitch.setBackground(getResources().getDrawable(
					R.drawable.bd_live_switch_on));
		} else {
			tvSwitch.setTextColor(getResources().getColor(R.color.color_ffffff));
			tvSwitch.setText(getResources()
					.getString(R.string.lb_forbiidden_speak));
			tvSwitch.setBackground(getResources().getDrawable(
					R.drawable.bd_live_switch_off));
		}
		tvSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state to request is read from the label now shown. Changing either string
				// resource changes which value this click sends.
				if ("\u7981\u8a00".equals(tvSwitch.getText())) {
					setCreatorOnly("Y");
				} else {
					setCreatorOnly("N");
				}
			}
		});
	}



	/**
	 * Every service started here receives the gno except MsgBtnStateService and
	 * FriendsReceiveService.
	 */
	private void startGroupService() {
		if (null != gp) {
			Intent shareNewsIntent = new Intent(mContext,
					ShareNewsCommitService.class);
			shareNewsIntent.putExtra("gno", gp.getGno());
			startService(shareNewsIntent);
			Intent intent1 = new Intent(mContext,
					GroupMsgSinglePicCommitService.class);
			intent1.putExtra("gno", gp.getGno());
			startService(intent1);
			Intent sendingIntent = new Intent(mContext,
					GroupMsgSendAudioService.class);
			sendingIntent.putExtra("gno", gp.getGno());
			mContext.startService(sendingIntent);
			Intent msgBtnStateIntent = new Intent(mContext,
					MsgBtnStateService.class);
			mContext.startService(msgBtnStateIntent);
			startService(new Intent(mContext,
					FriendsReceiveService.class));
			// Only for type "25" groups owned by the logged-in user. A recent stored location is
			// sent at once; otherwise a new fix is requested and isLocating is set. With no usable
			// stored location nothing happens.
			if(gp.getTp() != null && "25".equals(gp.getTp())){
				if(user != null && user.getUoid() != null && gp.getOid() != null && user.getUoid().equals(gp.getOid())){
					LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
					if(locationData != null && locationData.getLts() != null && locationData.getLts() > 0){
						if(DateUtil.getSysTimeSecond() - locationData.getLts() < 1800000L){
							sendLoaction(locationData);
						}else{
							isLocating = true;
							Intent locatedIntent = new Intent(mContext, LocatedFromAmapService.class);
							startService(locatedIntent);
						}
					}
				}
			}
		}
	}
	
	public void sendRedPacket(SyLR gp) {
		if (mApp.isNetworkConnected()) {
			if (gp != null) {
				// Other group types, or a null gp, do nothing and show no message. Only a missing
				// network shows one.
				if ("10".equals(gp.getTp()) || "20".equals(gp.getTp())
						|| "22".equals(gp.getTp()) || "25".equals(gp.getTp())) {
					Intent intent = new Intent(mContext, RedPaperAct.class);
					intent.putExtra("gno", gp.getGno());
					intent.putExtra("gp", gp);
					intent.putExtra("tp", gp.getTp());
					startActivity(intent);
				}
			}
		}else{
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	private void shareLRtoGroup(String tGno){
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				// fGno is this group and tGno is the target group. Each is sent only when
				// non-empty.
				params = new RequestParams(http_url + "/god/groupMsg/796931");
				if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
					params.addBodyParameter("fGno", gp.getGno());
				}
				if (!TextUtils.isEmpty(tGno)) {
					params.addBodyParameter("tGno", tGno);
				}

				progressDialog = DialogUtils.showProgress("GroupChatAct",
						mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, shareLRHandler, null,
						this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	public void sendReward(SyLR gp) {
		// The network message is also shown when gp is null, even while online.
		if (mApp.isNetworkConnected() && gp != null) {
			if ("10".equals(gp.getTp()) || "20".equals(gp.getTp())
					|| "22".equals(gp.getTp())
					|| "25".equals(gp.getTp())) {
				Intent intent = new Intent(mContext, SendRewardAct.class);
				intent.putExtra("gno", gp.getGno());
				intent.putExtra("tp", gp.getTp());
				intent.putExtra("goid", gp.getOid());
				// A type "10" group without a target falls back to the contact stored under this
				// gno. If that contact or its oid is missing, the screen is not opened and nothing
				// is shown.
				if ("10".equals(gp.getTp())
						&& StringUtils.isEmpty(gp.getTargetOid())) {
					Contact cc = ContactDao.getContactByGno(mApp.db,
							gp.getGno());
					if (cc != null && !StringUtils.isEmpty(cc.getOid())) {
						intent.putExtra("oid", cc.getOid());
					} else {
						return;
					}

				} else {
					intent.putExtra("oid", gp.getTargetOid());
				}
				startActivity(intent);
			}
		}else{
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	
}
