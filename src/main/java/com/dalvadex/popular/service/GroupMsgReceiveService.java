/*
 * Pulls new group messages from the HTTP API for one group or for every linked group, saves them
 * locally and tells the rest of the app by broadcast. Each request sends a stored timestamp. After
 * a reply, the largest and smallest message timestamps are saved for the next pull and for
 * scrolling back. As an IntentService it handles one intent at a time on a worker thread, so the
 * blocking postSync runs off the main thread.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.PushContent;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 接收消息服务
 * 
 */
public class GroupMsgReceiveService extends IntentService {
	private static final String TAG = "msg";
	/**
	 * Static and filled on first use, so every instance shares the application object.
	 */
	protected static MyApp mApp;
	private Context mContext;
	private static final String GROUP_MSG_API = "/god/groupMsg/263213";

	public GroupMsgReceiveService() {
		super(GroupMsgReceiveService.class.getName());
		mContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null == mApp)
			mApp = (MyApp) getApplication();
		String isStopPush = mApp.getCacheString("STOP_PULL");
		// A cached STOP_PULL of Y stops the pull before any extra is read.
		if (null != isStopPush && "Y".equals(isStopPush)) {
			Log.i("msg","limit");
			return;
		}
		boolean justLoading = true;
		String gno = intent.getStringExtra("gno");
		// A gno containing 8888 stores STOP_PULL as N, so later intents pass the check above.
		if(null!=gno&& gno.contains("8888")){
			//解除限制
			mApp.saveCache("STOP_PULL", "N");
		}
		// 本地是否已有该群组
		SyLR dbSyLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), gno);
		// With no local record for this group, GroupReceiveService is started, and the pull still
		// goes on.
		if (dbSyLR == null) {
			Intent msgIntent = new Intent();
			// 启动群组服务
			msgIntent.setClass(this, GroupReceiveService.class);
			this.startService(msgIntent);
		}
		List<SyLR> groupList = new ArrayList<SyLR>();
		// A gno extra narrows the pull to that group and reads justLoading from the intent,
		// defaulting to false. Without a gno, every linked group is pulled and justLoading stays
		// true, so no group is skipped as inactive.
		if (null != gno && gno.length() != 0) {
			SyLR sy = new SyLR();
			sy.setGno(gno);
			groupList.add(sy);	
			justLoading = intent.getBooleanExtra("justLoading", false);
		} else {
			// 获取链接群组
			groupList = GpDao.findSyGp(x.getDb(MyApp.daoConfig));
		}

		if (groupList == null || groupList.size() == 0) {
			return;
		}
		String url = getString(R.string.http_service_url) + GROUP_MSG_API;
		String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		if (StringUtils.isEmpty(token))
			return;
		// 对群组消息进行循环
		for (int i = 0; i < groupList.size(); i++) {
			SyLR gp = groupList.get(i);
			// One request per group: addBodyParameter appends, so a shared one would repeat gno.
			RequestParams params = new RequestParams(url);
			params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// Replies may be cached for 30 seconds, and connecting may take up to 60 seconds.
			params.setCacheMaxAge(1000 * 30);
			// 默认的连接超时
			params.setConnectTimeout(1000 * 60);
			params.addBodyParameter("access_token", token);
			if ("99".equals(gp.getTp())) {
				// 跳过类型为99的群
				continue;
			}
			// 取时间戳 往服务器提取消息的标记
			String lts = AppDao.getTimeStamp(x.getDb(MyApp.daoConfig), "/god/groupMsg/v2/gl_" + gp.getGno());
			// 一天
			long dayAgo = DateUtil.getSysTimeMillis() - 1000 * 60 * 60 * 24;
			// AppDao answers "0" for a group never pulled: that is no timestamp, not an inactive group.
			if (lts != null && !"0".equals(lts) && (Long.valueOf(lts)) < dayAgo) {
				// For example, a stored timestamp older than now minus 86,400,000 ms skips the
				// group only when justLoading is false.
				if (!justLoading){
					Log.i("msg", "不是24小时内活跃群");
					continue;
				}			
			}
			// ults carries the stored timestamp exactly as read, including one older than a day
			// when justLoading let the group through.
			params.addBodyParameter("ults", lts);
			// 下拉请求
			params.addBodyParameter("f", "N");
			params.addBodyParameter("gno", gp.getGno());
			try {
				String json = x.http().postSync(params, String.class);
				Log.i("msg","保存消息="+json);
				GMsgResp msgResp = GMsgResp.fromJson(json);
				// 保存数据库
				if ("0".equals(msgResp.getError()) && null != msgResp.getMsgs() && msgResp.getMsgs().size() > 0) {
					GMsg msg = null;
					// 最大值
					long lt = 0;
					// 滚动拉取的最小值
					long oldLt = Long.MAX_VALUE;
					// 消息lts的最小值
					long minLts = Long.MAX_VALUE;
					// 是否有订单消息
					boolean isOrderNews = false;
					boolean isSendBoard = false;

					for (int j = 0, size = msgResp.getMsgs().size(); j < size; j++) {
						msg = msgResp.getMsgs().get(j);
						// Original tags are stored in the tags field as a JSON string before
						// saving.
						if (msg.getOrgTags() != null) {
							msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
						}
						if (null != msg.getTp()) {
							if ("205".equals(msg.getTp()) || "210".equals(msg.getTp()) || "211".equals(msg.getTp())) {
								isOrderNews = true;
							}
						}
						// 当前用户是否为消息发送者
						String openId = LoginDao.getOpenId(x.getDb(MyApp.daoConfig));
						// A type 80 message with a sender and a known login is saved only if the
						// current user is its aoid or its sender, while one without aoid is saved
						// as usual. isSendBoard is overwritten by each message, so it reflects
						// only the last one.
						if ("80".equals(msg.getTp()) && msg.getOid() != null && !StringUtils.isEmpty(openId)) {
							PushContent content = PushContent.fromJson(msg.getMsg());
							if (null != content && null != content.getAoid()) {
								// 如果对人（评论人）id不是当前用户id并且发送人不是当前用户时不插入本地数据库
								if (content.getAoid().equals(openId) || msg.getOid().equals(openId)) {
									// 插入到数据库
									MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), msg);
									isSendBoard = true;
								} else {
									isSendBoard = false;
								}
							} else {
								MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), msg);
								isSendBoard = true;
							}
						} else {
							MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), msg);
							isSendBoard = true;
						}

						// 通知 (tp 9999): 粉丝被禁言 (内容是群号) 或发言模式改变, 由对应的服务转给打开的群聊
						if ("9999".equals(msg.getTp()) && "Y".equals(msg.getSt())) {
							PushContent notice = PushContent.fromJson(msg.getMsg());
							// A notice that cannot be parsed goes to the admin service.
							Intent relay = new Intent(mContext, notice != null && gp.getGno().equals(notice.getContent())
									? FansDisaSendMsgService.class : AdminDesaFansSendMsgService.class);
							relay.putExtra("msg", msg.getMsg());
							mContext.startService(relay);
						}
						if (!StringUtils.isEmpty(msg.getSt())) {
							if (msg.getSt().equals("N")) {
								// 广播删除数据,画面会进行监控
								Intent delMsgIntent = new Intent("com.dalvadex.popular.action.MSG_DEL" + gp.getGno());
								delMsgIntent.putExtra("delMsgDel", msg.getGmid());
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(delMsgIntent);
							}
						}
						// Tracks the largest ults, the smallest ults and the smallest lts over the
						// batch: ults of 5, 9 and 7 give lt 9 and oldLt 5.
						if (lt <= msg.getUlts()) {
							lt = msg.getUlts();
						}
						if (oldLt >= msg.getUlts()) {
							oldLt = msg.getUlts();
						}
						if (minLts >= msg.getLts()) {
							minLts = msg.getLts();
						}
					}
					// 更新时戳
					if (lt > 0L) {
						// The keys use the gno of the last message in the batch. If every ults is
						// 0 or less, lt stays 0 and the pull timestamp is not updated.
						String key = "/god/groupMsg/v2/gl_" + msg.getGno();
						TimeStamp ts = new TimeStamp();
						ts.seturl(key);
						ts.setLts(String.valueOf(lt));
						AppDao.saveTimeStamp(x.getDb(MyApp.daoConfig), ts);
					}
					// 更新滚动拉取的最小值
					if (oldLt < Long.MAX_VALUE) {
						// gl_old_ takes this batch's oldest ults, overwriting any earlier value.
						String oldkey = "/god/groupMsg/v2/gl_old_" + msg.getGno();
						TimeStamp ts = new TimeStamp();
						ts.seturl(oldkey);
						ts.setLts(String.valueOf(oldLt));
						AppDao.saveTimeStamp(x.getDb(MyApp.daoConfig), ts);
					}
					// 保存消息lts的最小值
					if (minLts < Long.MAX_VALUE) {
						String minkey = "/god/groupMsg/v2/gl_updata_old_" + msg.getGno();
						TimeStamp ts = new TimeStamp();
						ts.seturl(minkey);
						ts.setLts(String.valueOf(minLts));
						AppDao.saveTimeStamp(x.getDb(MyApp.daoConfig), ts);
					}
					if (isSendBoard) {
						// GroupReceiveService is told about the group only when the last message
						// of the batch was saved.
						Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
						groupIntent.putExtra("gno", gp.getGno());
						mContext.startService(groupIntent);
					}
					// A refresh broadcast for the group goes out after every non-empty reply,
					// whether or not any message was saved.
					Intent msgIntent = new Intent("com.dalvadex.popular.action.MSG_" + msg.getGno());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
					if (isOrderNews) {
						Intent orderIntent = new Intent("ACTION_GOODS_ORDER_LOADDATA");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(orderIntent);
					}

				}
			} catch (Throwable e) {
				// Errors are caught per group, so a failed request or bad reply skips only that
				// group.
				Log.i(TAG,"GroupMsgReceiveService#postSync@Throwable",e);
			}
		}

	}

	@Override
	public void onDestroy() {
		Log.i(TAG,"GroupMsgReceiveService#onDestroy");
		super.onDestroy();
	}
}
