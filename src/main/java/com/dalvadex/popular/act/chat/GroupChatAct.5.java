package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.web.CommonWebAct;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.DraftMsgDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.PushContent;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.LiveAds;
import com.dalvadex.popular.model.group.LiveAdsPurl;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.DeleteSystemMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.RoundAngleFImageView;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.http.RequestParams;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	public RecyclerView lv_group;// 消息列表控件
	public String gno;// 群组编号
	public SyLR gp;// 群组对象

	public List<GMsg> msgs;// 当前显示的数据源
	Map<String, Integer> msgIndex;
	Map<String, Integer> msgTmpIndex;

	GpChatAdapter adapter;// 列表适配器

	RequestParams params;// 请求参数
	private String http_url;// 接口地址

	private String lts;// 群消息最大时间戳
	private boolean isLoading = false;// 是否正在加载消息
	private int totleSize = 0;// 消息总数量
	private ImageView ivSendReward;
	private ImageView ivSendRed;
	private TextView tvSwitch;
	private View vDivider;

	public boolean isMoveLastItem = false;// 新消息是否自动滚动

	private RelativeLayout rlTip;// 顶部内容区域
	private RelativeLayout rlBottom;// 底部内容区域
	private boolean isStartInsertMsgsRunnable = false;
	private ImageView iv_share_master;

	private RelativeLayout rl_live_ad;// 广告
	LinearLayout ll_group_seal;
	LinearLayout ll_group_seal_back;
	TextView tv_seal_title;
	private RoundAngleFImageView rv_ad;// 群内广告
	private View view_l;
	private ImageView iv_chat_rwd;

	private LinearLayoutManager mLayoutManager;
	private List<List<GMsg>> insertMsgs;// 新消息列表

	private ImageView iv_right;
	private ImageView iv_collect;

	private SendMsgPushFmt sendMsgpushFmt;

	/** 异步请求 */
	org.xutils.common.Callback.Cancelable canceable;

	private String delSys = null;
	boolean isDelete = false;

	/** 是否是新手引导 */
	private boolean beGuideView = false;

	GroupChatAct.LoadHandler getMsgHandler = new GroupChatAct.LoadHandler(GroupChatAct.this);

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress("GroupChatAct");
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler,
						  RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, null, this);
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

	/**
	 * A stored timestamp of "0" means nothing was fetched yet, so ults is left out of the request.
	 * The isLoading flag allows only one request at a time. It is cleared on failure or when the
	 * progress dialog is dismissed.
	 */
	void loadData() {
		lts = AppDao.getTimeStamp(mApp.db, "/god/groupMsg/v2/gl_" + gno);
		if (lts.equals("0")) {
			lts = "";
		}
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + "/god/groupMsg/263213");
				if (!StringUtils.isEmpty(lts)) {
					params.addBodyParameter("ults", lts);
				}
				params.addBodyParameter("f", "N");
				params.addBodyParameter("gno", gno);
				// The blocking progress dialog appears only while the list is still empty, and
				// dismissing it cancels the request.
				if (msgs != null && msgs.size() == 0) {
					if (progressDialog == null || !progressDialog.isShowing()) {
						progressDialog = DialogUtils.showProgress("GroupChatAct",
								mContext, "", false);
					}
					setProgressDialogDismissListen();
				}
				HttpUtil.getInstance().HttpPost(params, getMsgHandler, null,
						this);
			} else {
				DialogUtils
						.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	MyProgressDialog progressDialog;

	/**
	 * 设置对话框消失事件
	 */
	private void setProgressDialogDismissListen(){
		if(progressDialog != null){
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(canceable != null){
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
					isMoveLastItem = false;
				}
			});
		}
	}

	/**
	 * 保存群消息
	 *
	 * @param msgss
	 *            群消息列表
	 */
	private void saveData(List<GMsg> msgss) {
		if (msgss != null && msgss.size() > 0) {
			String key = "/god/groupMsg/v2/gl_" + gno;
			String oldkey = "/god/groupMsg/v2/gl_old_" + gno;
			String minkey = "/god/groupMsg/v2/gl_updata_old_" + gno;
			long lt = Long.parseLong(AppDao.getTimeStamp(mApp.db, key));
			long oldLt = Long.MAX_VALUE;
			long minLts = Long.MAX_VALUE;
			if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey))
					&& !"0".equals(AppDao.getTimeStamp(mApp.db, oldkey))) {
				oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));
			}
			Iterator<GMsg> its = msgss.iterator();
			while (its.hasNext()) {
				GMsg msg = its.next();
				if (msg.getOrgTags() != null) {
					msg.setTags(DataGson.getInstance().toJson(
							msg.getOrgTags()));
				}
				String openId = LoginDao.getOpenId(mApp.db);
				if (msg.getTp().equals("80") && msg.getOid() != null
						&& !StringUtils.isEmpty(openId)) {
					PushContent content = PushContent.fromJson(msg.getMsg());
					if (content != null && content.getAoid() != null) {
						if (content.getAoid().equals(openId)
								|| msg.getOid().equals(openId)) {
							MsgDao.saveGmsg(mApp.db, msg);
						}
					} else if (content != null) {
						MsgDao.saveGmsg(mApp.db, msg);
					}
				} else {
					MsgDao.saveGmsg(mApp.db, msg);
				}
				if (!"Y".equals(msg.getSt())) {
					// Removal goes through the iterator so the loop over msgss stays valid.
					its.remove();
				}
				if (lt <= msg.getUlts()) {
					lt = msg.getUlts();
				}
				if (oldLt >= msg.getUlts()) {
					oldLt = msg.getUlts();
				}
				if (minLts >= msg.getLts()){
					minLts = msg.getLts();
				}
			}

			// Runs at most once per activity: ten seconds after the first save, stored system
			// messages are purged by type and lts for entries in delSys whose gt matches this
			// group's tp.
			if (!isDelete){
				isDelete = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						List<DeleteSystemMsg> list = new ArrayList<DeleteSystemMsg>();
						Type t = new TypeToken<ArrayList<DeleteSystemMsg>>() {
						}.getType();
						if (!StringUtils.isEmpty(delSys)){
							list = DataGson.getInstance().fromJson(delSys,t);
							if (list != null && list.size() > 0){
								for (DeleteSystemMsg s:list) {
									if (gp != null && !StringUtils.isEmpty(gp.getTp())) {
										if (!StringUtils.isEmpty(s.getGt()) && s.getGt().equals(gp.getTp())) {
											if (s.getLts() > 0){
												MsgDao.delAllSysMsg(mApp.db, gno, s.getMt(), s.getLts());
											}
										}
									}
								}
							}
						}
					}
				},10000);
			}

			TimeStamp ts = new TimeStamp();
			ts.seturl(key);
			ts.setLts(String.valueOf(lt));
			AppDao.saveTimeStamp(mApp.db, ts);

			// The old and minimum keys are written only when a message actually lowered them from
			// Long.MAX_VALUE.
			if (oldLt < Long.MAX_VALUE) {
				TimeStamp ts1 = new TimeStamp();
				ts1.seturl(oldkey);
				ts1.setLts(String.valueOf(oldLt));
				AppDao.saveTimeStamp(mApp.db, ts1);
			}

			if (minLts < Long.MAX_VALUE) {
				TimeStamp ts1 = new TimeStamp();
				ts1.seturl(minkey);
				ts1.setLts(String.valueOf(minLts));
				AppDao.saveTimeStamp(mApp.db, ts1);
			}
			totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0L);
			if (totleSize > 0) {
				// Reloads the newest page from the database instead of merging msgss, so the list
				// reflects what was just saved.
				msgs.clear();
				msgsDb = getPageData();
			} else {
				if (!"BS".equals(gp.getOtp())) {
					isMoveLastItem = true;
				}
			}
			refreshData();
		}
	}

	private void refreshData() {
		if (msgsDb != null && msgsDb.size() > 0) {
			msgs.addAll(msgsDb);
			saveMsgIndex();// 记录极显示消息位置
			adapter.notifyDataSetChanged();
			if (!"BS".equals(gp.getOtp())) {
				lv_group.scrollToPosition(msgs.size() - 1);
			}
		}
		// After new data is shown, the group timestamp is updated and GroupReceiveService is
		// started for this gno.
		if (msgsDb != null && msgsDb.size() > 0) {
			updateGpLts();
			Intent groupIntent = new Intent(mContext,
					GroupReceiveService.class);
			groupIntent.putExtra("gno", gno);
			mContext.startService(groupIntent);
			isMoveLastItem = false;
		}
	}

	List<GMsg> msgsDb;

	/**
	 * 显示群消息
	 *
	 */
	private void showData() {
		// If the newest stored message is older than the threshold, all local messages and the
		// three timestamp keys are dropped, so the next load starts from scratch.
		msgs.clear();
		Long groupLts = MsgDao.findLastestTimeStamp(mApp.db, gno);
		if (groupLts != null && (groupLts + 172800000L) < DateUtil.getSysTimeSecond()) {
			MsgDao.delAllMsgByGno(mApp.db, gno);
			AppDao.delTimeStamp(mApp.db, "/god/groupMsg/v2/gl_" + gno);
			AppDao.delTimeStamp(mApp.db, "/god/groupMsg/v2/gl_old_" + gno);
			AppDao.delTimeStamp(mApp.db, "/god/groupMsg/v2/gl_updata_old_" + gno);
		}

		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0L);
		if (totleSize > 0) {
			msgsDb = getPageData();
		} else {
			if (!"BS".equals(gp.getOtp())) {
				isMoveLastItem = true;
			}
		}
		if (msgsDb != null && msgsDb.size() > 0) {
			msgs.addAll(msgsDb);
			saveMsgIndex();
			adapter.notifyDataSetChanged();
			// Scrolling is posted so it runs after the adapter change is applied. Groups with otp
			// "BS" never auto-scroll to the end.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (!"BS".equals(gp.getOtp())) {
						lv_group.scrollToPosition(msgs.size() - 1);
					}
				}
			});
		}
	}

	int dbSize = 0;

	/**
	 * Prepends the previous page and scrolls to dbSize + 1 so the view stays near the message that
	 * was on top. With no older local messages it asks the server instead.
	 */
	private void addBeforeData() {
		isStartInsertMsgsRunnable = true;
		msgsDb = getPageData();
		if (msgsDb != null && msgsDb.size() > 0) {
			List<GMsg> temp = new ArrayList<GMsg>(msgs);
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
			if (dbSize > 0) {
				mLayoutManager.scrollToPositionWithOffset(dbSize+1, 0);
			}
			isStartInsertMsgsRunnable = false;
		} else {
			loadOldData();
		}
	}

	/**
	 * Pages backwards from the oldest shown message. Its lts minus 1 excludes that message itself;
	 * with an empty list every stored message counts. Example: 45 older messages give limit 20 and
	 * offset 45 - 20 = 25; 7 give limit 7 and offset 0.
	 */
	private List<GMsg> getPageData() {
		long lts = Long.MAX_VALUE;
		if (msgs != null && msgs.size() > 0) {
			lts = msgs.get(0).getLts() - 1L;
		}
		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, lts);
		int limit;
		if (totleSize > 20) {
			limit = 20;
		} else {
			limit = totleSize;
		}
		int offset = totleSize - limit;
		return MsgDao.getGMsgByPage(mApp.db, gno, offset, limit, lts, false);
	}

	/**
	 * 保存群消息的位置<br>
	 * 消息刷出来后显示的位置
	 */
	public void saveMsgIndex() {
		msgIndex.clear();
		msgTmpIndex.clear();
		if (msgs != null && msgs.size() > 0) {
			int j = 0;
			while (j < msgs.size()) {
				GMsg msg = msgs.get(j);
				if (!StringUtils.isEmpty(msg.getGmid())) {
					msgIndex.put(msg.getGmid(), j);
				} else if (!StringUtils.isEmpty(msg.getMid())) {
					msgIndex.put(msg.getMid(), j);
				}
				if (!StringUtils.isEmpty(msg.getTmpid())) {
					msgTmpIndex.put(msg.getTmpid(), j);
				}
				j++;
			}
		}
	}

	public void addNewMsgToList(List<GMsg> mgs) {
		if (insertMsgs == null) {
			insertMsgs = new ArrayList<List<GMsg>>();
		}
		if (!StringUtils.isEmpty(gno) && checkGpIsExist()) {
			insertMsgs.add(mgs);
			HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// Drains the queue batch by batch and posts one refresh per message. After the
					// queue empties it sleeps one second and re-checks, so batches queued during
					// that second are handled by this same task.
					while (insertMsgs.size() > 0) {
						List<GMsg> temp = insertMsgs.get(0);
						if (temp != null && temp.size() > 0) {
							for (int i = 0; i < temp.size(); i++) {
								insertNewMsg(temp.get(i));
								refMsgsHandler.obtainMessage().sendToTarget();
							}
						}
						insertMsgs.remove(0);
						if (insertMsgs.size() == 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					updateGpLts();
					Intent groupIntent = new Intent(mContext,
							GroupReceiveService.class);
					groupIntent.putExtra("gno", gno);
					mContext.startService(groupIntent);
					isMoveLastItem = false;
				}
			});
		}
	}

	/**
	 * Gmid takes precedence over tmpid, and a message with neither is silently dropped. An unknown
	 * id is appended at the end and its position recorded; a known id replaces the message at that
	 * position. The size check skips positions that no longer exist in msgs.
	 */
	private void insertNewMsg(GMsg msg) {
		String gmid = msg.getGmid();
		String tmpid = msg.getTmpid();

		if (!StringUtils.isEmpty(gmid)) {
			if (!msgIndex.containsKey(gmid)) {
				msgIndex.put(gmid, msgs.size());
				msgs.add(msg);
			} else {
				int index = msgIndex.get(gmid);
				if (index < msgs.size()) {
					msgs.set(index, msg);
				}
			}
		} else if (!StringUtils.isEmpty(tmpid)) {
			if (!msgTmpIndex.containsKey(tmpid)) {
				msgTmpIndex.put(tmpid, msgs.size());
				msgs.add(msg);
			} else {
				int index = msgTmpIndex.get(tmpid);
				if (index < msgs.size()) {
					msgs.set(index, msg);
				}
			}
		}
	}

	private void SetLiveState(GroupForbidden forbidden) {
		if (forbidden != null) {
			String type = forbidden.getCreatorOnly();
			String error = forbidden.getError();
			int banlevel = forbidden.getBanLevel();
			String isShowRed = forbidden.getIsShowRed();

			final List<String> banList = new ArrayList<String>();
			final List<LiveAds> liveAds = new ArrayList<LiveAds>();
			if (forbidden.getBanUserIds() != null
					&& forbidden.getBanUserIds().size() > 0) {
				banList.addAll(forbidden.getBanUserIds());
			}
			if (forbidden.getAds() != null && forbidden.getAds().size() > 0) {
				liveAds.addAll(forbidden.getAds());
			}
			// When there is more than one ad, the ad with the cached image shown last time is
			// taken out before a random pick. The pick and the show time are cached per group.
			if (liveAds != null && liveAds.size() > 0 && !beGuideView) {
				String img = mApp.getCacheString("ad_img" + gno);
				if (liveAds.size() > 1) {
					for (int i = 0; i < liveAds.size(); i++) {
						LiveAds ads = liveAds.get(i);
						if (ads.getImg().equals(img)) {
							liveAds.remove(i);
						}
					}
				}
				Random random = new Random();
				int index = random.nextInt(liveAds.size());
				if (index >= liveAds.size()){
					index = 0;
				}
				mApp.saveCache("ad_count"  + gno, "1");
				mApp.saveCache("ad_time"  + gno, System.currentTimeMillis()+"");
				rl_live_ad.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(liveAds.get(index).getImg())) {
					mApp.saveCache("ad_img" + gno,
							liveAds.get(index).getImg());
				}
				if (!StringUtils.isEmpty(liveAds.get(index).getImg())) {
					ImageLoader.getInstance().displayImage(
							liveAds.get(index).getImg(), rv_ad,
							ImageUtil.getAdOptionsInstance());
				}
				WindowManager wm = this.getWindowManager();
				DisplayMetrics outMetrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(outMetrics);
				ViewGroup.LayoutParams params = rv_ad.getLayoutParams();
				// The ad keeps a fixed aspect ratio, with 60dp margins on both sides. Example: on
				// a 1080 px screen where 60dp is 180 px, width = 1080 - 360 = 720 and height =
				// (int)(720 * 1.214) = 874.
				params.width = outMetrics.widthPixels
						- DisplayUtil.dip2px(mContext, 60.0F) * 2;
				params.height = (int) (params.width * 1.214);
				rv_ad.setLayoutParams(params);

				if (liveAds.get(index) != null){
					rv_ad.setTag(liveAds.get(index));
					rv_ad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LiveAds ad = (LiveAds)v.getTag();
							if (ad != null) {
								if (!StringUtils.isEmpty(ad.getTp()) && LiveAds.LIVEAD_TYPE_U.equals(ad.getTp())) {
									if (!StringUtils.isEmpty(ad.getUrl())){
										String url = ad.getUrl();
										Intent intent = new Intent(mContext, CommonWebAct.class);
										intent.putExtra("url", url);
										// 跳转
										startActivity(intent);
									}
								} else if (!StringUtils.isEmpty(ad.getTp()) && LiveAds.LIVEAD_TYPE_P.equals(ad.getTp())) {
									if (ad.getPurl() != null) {
										LiveAdsPurl purl = ad.getPurl();
										if (purl != null){
											if (!StringUtils.isEmpty(purl.getOid()) && !StringUtils.isEmpty(purl.getProdid())){
												loadGoodsData(null, purl);
											}
										}
									}
								}
								if (ad.getAdId() != null){
									clickAdRecord(ad.getAdId());
								}
							}
							// Any tap closes the ad, whether or not it opened a page or product.
							rl_live_ad.setVisibility(View.GONE);
						}
					});
				}
			} else {
				rl_live_ad.setVisibility(View.GONE);
			}
			// Locally stored messages from banned user ids are deleted on a later main-loop pass,
			// not during layout setup.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (banList != null && banList.size() > 0) {
						for (int i = 0; i < banList.size(); i++) {
							String banOid = banList.get(i);
							if (!StringUtils.isEmpty(banOid)) {
								MsgDao.delAllSelfMsg(mApp.db, gno,
										banOid);
							}
						}
					}
				}
			});
			// Error "0" means the group is usable and only the tip area changes. With "-2",
			// banlevel 0 hides input but keeps the red packet and reward buttons. Level 1 mutes
			// the user, and levels 1 and 2 show the seal banner and delete the draft.
			if (forbidden != null && "0".equals(error)) {
				setTipState(type);
			} else if ("-2".equals(error)) {
				if (banlevel == 0) {
					if (!StringUtils.isEmpty(isShowRed) && "Y".equals(isShowRed)){
						rlTip.setVisibility(View.GONE);
						rlBottom.setVisibility(View.INVISIBLE);
						ivSendRed.setVisibility(View.VISIBLE);
						ivSendReward.setVisibility(View.VISIBLE);
					}else {
						rlTip.setVisibility(View.GONE);
						rlBottom.setVisibility(View.INVISIBLE);
						ivSendRed.setVisibility(View.VISIBLE);
						ivSendReward.setVisibility(View.VISIBLE);
						iv_chat_rwd.setVisibility(View.GONE);
					}
					vDivider.setVisibility(View.GONE);
					tvSwitch.setVisibility(View.GONE);
					if (sendMsgpushFmt != null)
						sendMsgpushFmt.hideBottomBoard();
				} else if (1 == banlevel) { // 禁言
					rlTip.setVisibility(View.GONE);
					tvSwitch.setVisibility(View.GONE);
					iv_share_master.setVisibility(View.GONE);
					vDivider.setVisibility(View.GONE);
					rlBottom.setVisibility(View.GONE);
					iv_right.setVisibility(View.GONE);
					iv_chat_rwd.setVisibility(View.GONE);
					iv_collect.setVisibility(View.VISIBLE);
					view_l.setVisibility(View.VISIBLE);
					if (sendMsgpushFmt != null)
						sendMsgpushFmt.hideBottomBoard();
					ll_group_seal.setVisibility(View.VISIBLE);
					ll_group_seal_back.setVisibility(View.GONE);
					tv_seal_title.setText(getString(R.string.lb_gag_title));
					DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
				} else if (2 == banlevel) {
					ll_group_seal.setVisibility(View.VISIBLE);
					DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
				}
			}
		}
	}
}
