package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.service.GroupMsgSendAudioService;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.NetUtils;
import com.dalvadex.popular.utils.StringUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {

	public RecyclerView lv_group;
	GpChatAdapter adapter;
	public String gno;
	public SyLR gp;
	public List<GMsg> msgs;
	private ImageView iv_bg;
	private AlertDialog myDialog;

	private boolean isLoading = false;
	public List<String> adminIds;
	Map<String, Integer> msgIndex;
	Map<String, Integer> msgTmpIndex;
	public boolean isMoveLastItem = false;
	RespData respData;

	private int prodAdSec;
	private List<SyGoods> prods = new ArrayList<SyGoods>();

	protected class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action is ignored while the group is not present.
			if (!checkGpIsExist())
				return;
			if ("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG".equals(intent
					.getAction())) {
				// 上传行程到群
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					msg.setCommitting(true);
					// The size is read before the add, so it is the index the placeholder will
					// take. With 5 messages, the tmpid maps to 5.
					msgTmpIndex.put(msg.getTmpid(), msgs.size());
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					// The 500 ms delay lets the adapter lay out the new row before scrolling, so
					// the last position exists.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lv_group.scrollToPosition(msgs.size() - 1);
						}
					}, 500);
				}
			} else if ("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_NEWS".equals(intent
					.getAction())) {
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size());
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lv_group.scrollToPosition(msgs.size() - 1);
						}
					}, 500);
				}
			} else if ("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG"
					.equals(intent.getAction())) {
				// 异步上传
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				String tmpid = intent.getStringExtra("tmpid");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					if (!StringUtils.isEmpty(tmpid)) {
						if (msgTmpIndex.containsKey(tmpid)) {
							// A confirmed message replaces its placeholder in place and is then
							// tracked by gmid. The tmpid entry is dropped so a repeat broadcast
							// appends instead.
							int index = msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							// The bounds check skips the replacement if the list has shrunk since
							// the placeholder was indexed.
							if (index != -1 && index < msgs.size()) {
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
							cancelLoadCount(tmpid);
						} else {
							msgIndex.put(msg.getGmid(), msgs.size());
							msgs.add(msg);
						}
					} else {
						msgIndex.put(msg.getGmid(), msgs.size());
						msgs.add(msg);
					}
					adapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// 滚动到最后一条
							lv_group.scrollToPosition(msgs.size() - 1);
						}
					}, 500);
				}
				// These steps run even when the message belongs to another group or is null.
				updateGpLts();
				Intent intent2 = new Intent(mContext, GroupReceiveService.class);
				intent2.putExtra("gno", gp.getGno());
				mContext.startService(intent2);
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_NAME".equals(intent
					.getAction())) {
				// 修改群名称
				String gno = intent.getStringExtra("gno");
				String nm = intent.getStringExtra("nm");
				// The rename applies only when the broadcast gno equals the current group's.
				if (gp != null && !StringUtils.isEmpty(gp.getGno())
						&& gp.getGno().equals(gno)) {
					gp.setNm(nm);
					modGpNm();
				}
			} else if ("com.dalvadex.popular.action.ACTION_GP_DID_GROUP_PAY".equals(intent.getAction())) {
				// Group pay completed
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
					myDialog = null;
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_AUDIO".equals(intent.getAction())) {
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				// Unlike the trip-share actions, audio and video placeholders are added without
				// checking gno.
				if (msg != null) {
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size());
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lv_group.scrollToPosition(msgs.size() - 1);
						}
					}, 500);

					// 启动服务
					Intent intent2 = new Intent(mContext,
							GroupMsgSendAudioService.class);
					intent2.putExtra("gno", msg.getGno());
					mContext.startService(intent2);
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_AUDIO".equals(intent.getAction())) {
				// 异步上传
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				String tmpid = intent.getStringExtra("tmpid");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					if (!StringUtils.isEmpty(tmpid)) {
						// Without a tmpid entry the slot is found by a linear scan on gmid. If
						// nothing matches, nothing is added.
						if (!msgTmpIndex.containsKey(tmpid)) {
							for (int i = 0; i < msgs.size(); i++) {
								if (msgs.get(i).getGmid().equals(msg.getGmid())) {
									msgIndex.put(msg.getGmid(), i);
									msgs.set(i, msg);
									break;
								}
							}
						} else {
							int index = msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							if (index != -1 && index < msgs.size()) {
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				updateGpLts();
				Intent intent2 = new Intent(mContext, GroupReceiveService.class);
				intent2.putExtra("gno", gp.getGno());
				mContext.startService(intent2);
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
				int networkType = NetUtils.getNetworkType(mContext);
				if (networkType > 0) {
					// 可以连接网络
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent2 = new Intent(mContext,
									GroupMsgSendAudioService.class);
							intent2.putExtra("gno", gp.getGno());
							mContext.startService(intent2);
						}
					}, 5000);

				}
			} else if (("ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_" + gp.getGno())
					.equals(intent.getAction())) {
				String sGno=intent.getStringExtra("gno");
				if(!TextUtils.isEmpty(sGno)){
					shareLRtoGroup(sGno);
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_VIDEO".equals(intent.getAction())) {
				Log.i("GroupChatAct", "视频发送请求");
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				if (msg != null) {
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size());
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lv_group.scrollToPosition(msgs.size() - 1);
						}
					}, 500);
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL".equals(intent.getAction())) {
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				if (msg != null) {
					if (!StringUtils.isEmpty(msg.getTmpid())) {
						if (!msgTmpIndex.containsKey(msg.getTmpid())) {
							msgTmpIndex.put(msg.getTmpid(), msgs.size());
							msgs.add(msg);
						} else {
							int index = msgTmpIndex.get(msg.getTmpid());
							// On failure the tmpid entry is kept, unlike on success, so a later
							// success broadcast for the same tmpid can still replace this slot.
							if (index < msgs.size()) {
								msgs.set(index, msg);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS".equals(intent.getAction())) {
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				if (msg != null) {
					if (!StringUtils.isEmpty(msg.getTmpid())) {
						if (!msgTmpIndex.containsKey(msg.getTmpid())) {
							msgTmpIndex.put(msg.getTmpid(), msgs.size());
							msgs.add(msg);
						} else {
							int index = msgTmpIndex.get(msg.getTmpid());
							if (index < msgs.size()) {
								msgs.set(index, msg);
							}
						}
					}
					adapter.notifyDataSetChanged();

					// The "tmp" cache holds the last tmpid seen. Only the first progress event
					// after the cache is empty scrolls to the bottom; later events just update the
					// cache.
					String tmp = mApp.getCacheString("tmp");
					if (tmp == null) {
						mApp.saveCache("tmp", msg.getTmpid());
						String tmp1 = mApp.getCacheString("tmp");
						if (tmp1 != null && tmp1.equals(msg.getTmpid())) {
							lv_group.scrollToPosition(msgs.size() - 1);
						}
					} else {
						if (msg.getTmpid() == null
								|| !msg.getTmpid().equals(tmp)) {
							mApp.saveCache("tmp", msg.getTmpid());
						}
					}
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO".equals(intent.getAction())) {
				Log.i("GroupChatAct", "视频发送完成");
				// 异步上传
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				String tmpid = intent.getStringExtra("tmpid");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					if (!StringUtils.isEmpty(tmpid)) {
						if (msgTmpIndex.containsKey(tmpid)) {
							int index = msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							if (index != -1 && index < msgs.size()) {
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
						} else {
							msgIndex.put(msg.getGmid(), msgs.size());
							msgs.add(msg);
						}
					}
					adapter.notifyDataSetChanged();
				}
				updateGpLts();
				Intent intent2 = new Intent(mContext, GroupReceiveService.class);
				intent2.putExtra("gno", gp.getGno());
				mContext.startService(intent2);
			} else if (("com.dalvadex.popular.action.ACTION_GROUP_DISMISS" + gp.getGno())
					.equals(intent.getAction())) {
				// 群解散了
				Intent intent2 = new Intent("com.dalvadex.popular.action.ACTION_GROUP_DISMISS"
						+ gp.getGno());
				mContext.sendBroadcast(intent2);
				DialogUtils.showMessage(mContext,
						getString(R.string.lb_no_gp_men));
				finish();
			} else if ("com.dalvadex.popular.action.ACTION_LIVE_ANCHOR_SERVICE"
					.equals(intent.getAction())) {
				// temp ends up as the newest lts among the owner's and the admins' latest
				// non-virtual messages.
				long temp = 0;
				if (gp != null && gp.getOid() != null) {
					GMsg gpMsg = MsgDao.getLastestMsgExceptVir(mApp.db, gno,
							gp.getOid());
					if (gpMsg != null) {
						temp = gpMsg.getLts();
					}
					if (adminIds != null && adminIds.size() > 0) {
						Iterator<String> it = adminIds.iterator();
						while (it.hasNext()) {
							String oid = it.next();
							GMsg adMsg = MsgDao.getLastestMsgExceptVir(
									mApp.db, gno, oid);
							if (adMsg != null) {
								if (temp < adMsg.getLts()) {
									temp = adMsg.getLts();
								}
							}
						}
					}
				}
				// prodAdSec is in seconds, so it is scaled to milliseconds. With prodAdSec 60, the
				// virtual message shows only if the newest owner or admin message is under 60000
				// ms old. If no such message exists, temp stays 0 and the window is never met.
				if (System.currentTimeMillis() - temp < prodAdSec * 1000) {
					// Existing virtual messages are deleted first, so only one is ever shown.
					MsgDao.delNewsMsg(mApp.db, "virtual_id");
					showVirtualMsg(prods);
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_EDIT_BG".equals(intent.getAction())) {
				String bg = intent.getStringExtra("bg");
				if (!StringUtils.isEmpty(bg)) {
					ImageLoader.getInstance().displayImage(bg, iv_bg,
                            ImageUtil.getLiveBgOptionsInstance());
				}
			}
		}

	}

	/**
	 * Sorts by lts ascending. It compares rather than subtracts, so two long timestamps far apart
	 * cannot overflow an int result.
	 */
	class ComparatorMsg implements Comparator<GMsg> {

		@Override
		public int compare(GMsg lhs, GMsg rhs) {
			if (lhs.getLts() > rhs.getLts()) {
                return 1;
            } else if (lhs.getLts() < rhs.getLts()) {
                return -1;
            } else {
                return 0;
            }
		}
	}

	/**
	 * The handler is static and holds the activity weakly, so queued replies do not keep a
	 * finished activity alive. A null referent means the reply is dropped.
	 */
	private static class SendRpHandler extends Handler {
		WeakReference<GroupChatAct> mFmtReference;

		SendRpHandler(GroupChatAct fmt) {
			mFmtReference = new WeakReference<GroupChatAct>(fmt);
		}

		@Override
		public void handleMessage(Message msg) {
			final GroupChatAct fmt = mFmtReference.get();
			if (fmt != null) {
				if (msg.obj != null) {
					fmt.respData = (RespData) msg.obj;
					switch (msg.what) {
					case 0:
						// 发送消息
						GMsg rpMsg = GMsg.fromJson(fmt.respData
								.getResultJson());
						if (rpMsg != null) {
							if ("0".equals(rpMsg.getError())) {
								if (!StringUtils.isEmpty(fmt.respData
										.getReqId())) {
									// The request id becomes the tmpid, so the saved reply carries
									// the same tmpid as the request that produced it.
									rpMsg.setTmpid(fmt.respData.getReqId());
								}
								// If the server omits gno, the reply falls back to this chat's
								// group.
								if (StringUtils.isEmpty(rpMsg.getGno())) {
									rpMsg.setGno(fmt.gno);
								}
								MsgDao.saveGmsg(BaseFragmentAct.mApp.db, rpMsg);
								List<GMsg> msgs = new ArrayList<GMsg>();
								msgs.add(rpMsg);
								fmt.isMoveLastItem = true;
								fmt.addNewMsgToList(msgs);
							} else if ("-1".equals(rpMsg.getError())) {
								DialogUtils.showMessage(fmt,
										fmt.getString(R.string.msg_err_server));
								if (!StringUtils.isEmpty(rpMsg
										.getError_description())) {
									Log.e("DATA", "sendRpHandler=Error=>"
											+ rpMsg.getError_description());
								}
							} else {
								DialogUtils.showMessage(fmt,
										fmt.getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(fmt,
									fmt.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						DialogUtils.showMessage(fmt,
								fmt.getString(R.string.msg_err_server));
						break;
					}
				}
			}
			// The progress dialog is dismissed even when the activity is gone or the reply is
			// empty.
			DialogUtils.disProgress("GroupChatAct");
		}
	}

	private static class LoadHandler extends Handler {
		WeakReference<GroupChatAct> mFmtReference;

		LoadHandler(GroupChatAct act) {
			mFmtReference = new WeakReference<GroupChatAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final GroupChatAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						final GMsgResp msgResp = GMsgResp.fromJson(msg.obj
								.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								if (msgResp.getMsgs() != null
										&& msgResp.getMsgs().size() > 0) {
									act.saveData(msgResp.getMsgs());
								}
							} else if ("-1".equals(msgResp.getError())) {
								DialogUtils.showMessage(act,
										act.getString(R.string.msg_err_server));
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
						act.handleSyException(msg.obj);
						break;
					}
				}
				// isLoading is cleared after every handled reply, including errors, so another
				// load can start.
				act.isLoading = false;
				DialogUtils.disProgress("GroupChatAct");
			}
		}
	}
}
