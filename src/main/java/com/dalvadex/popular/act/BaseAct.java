/*
 * Shared base activity behaviour. It caches the application object, warns when the network is
 * down, and restarts friend-message receiving on resume. It also reads the clipboard for copied
 * share text, then asks the server for a friend profile or a live room and shows it. Requests go
 * through HttpUtil, and replies arrive on Handler fields that treat msg.what 0 as a JSON body to
 * parse and 1 as an error. Fields such as gno, new_user, clipboard and liveRoom are set by one
 * step and read later when a reply arrives, so the request must be made before its handler fires.
 */
package com.dalvadex.popular.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.liveroom.ImgGridAdapter;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.app.exception.AppException;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.liveroom.LRoomResp;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.service.PushLimitService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class BaseAct extends AppCompatActivity {
	private static final String TAG = "BaseAct";

	/**
	 * Static, so every activity built on this class shares one application reference; the first
	 * onCreate assigns it and later ones reuse it.
	 */
	public static MyApp mApp;

	/**
	 * Points at this activity; besides serving as a Context, it is tested with instanceof to tell
	 * which subclass is running (WelcomeAct, AdAct, GroupChatAct).
	 */
	public Context mContext = BaseAct.this;

	protected static boolean beActive = false;
	/**
	 * Set by getLNearByProData from the product reply and read by toLRProListAct right after.
	 */
	public GroupForbidden lForbidden;
	/**
	 * Holds the room passed to enterLiveRProAct, so the reply handler can still read its gno and
	 * oid when the request finishes.
	 */
	private LRoom liveRoom;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApp == null) {
			mApp = (MyApp) getApplication();
		}

		// Only reports the missing network through AppException; creation carries on either way.
		if (!mApp.isNetworkConnected()) {
			AppException.noNetwork().handle(mContext);
		}
	}

	/**
	 * The title is set only when both the view and the text are present; a non-null left icon
	 * becomes a back button that finishes this activity.
	 */
	public void initView(String title, TextView tv_title, ImageView iv_left,
						 ImageView iv_right, Activity act) {
		if (tv_title != null && !StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

		if (iv_left != null) {
			iv_left.setImageResource(R.drawable.title_bar_return_selector);
			iv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	/**
	 * Scans the running processes for one named like this package with IMPORTANCE_FOREGROUND; a
	 * null process list or no match gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* 恢复好友消息的推送 */
		String isStopPush = mApp.getCacheString("STOP_PULL");
		// A "Y" flag is reset to "N" first, so the restart below happens once per flag change and
		// not on every resume.
		if (isStopPush != null && "Y".equals(isStopPush)) {
			mApp.saveCache("STOP_PULL", "N");
			/* 开启消息接收 */
			String openId = LoginDao.getOpenId(mApp.db);
			if (!StringUtils.isEmpty(openId)) {
				Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
				msgIntent.putExtra("justLoading", true);
				// The service is told the friend channel id, formed by joining the prefix with
				// this user's openId; it is skipped when no openId is stored.
				msgIntent.putExtra("gno", "F_8888_".concat(openId));
				startService(msgIntent);
			}
			// Passes a silence window of 00:00 to 23:59 to JPush.
			JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);
		}

		// Re-read on every resume; the clipboard branches below clear it to null after they start
		// a request.
		new_user = SyConfigDao.getData(mApp.db, "NEW_USER");

		// When login info or its token type is null, token_type keeps whatever value it had from
		// an earlier resume.
		LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
		if (loginReponse != null && loginReponse.getToken_type() != null) {
			token_type = loginReponse.getToken_type();
		}

		// The clipboard is inspected only for a known token type other than "anony"; a null
		// token_type skips it.
		if (token_type != null && !token_type.equals("anony")) {
			clipboard = (ClipboardManager) getSystemService(
					Context.CLIPBOARD_SERVICE);

			if ((clipboard.hasPrimaryClip()) && (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
				//获取到主页和广告页就跳出，不读取粘贴板
				if ((mContext instanceof WelcomeAct) || (mContext instanceof AdAct)) {
					return;
				}

				//复制的内容的旧好友
				ClipData cdText = clipboard.getPrimaryClip();
				if (cdText.getItemCount() == 0) {
					return;
				}

				ClipData.Item item = cdText.getItemAt(0);
				if (item.getText() != null) {
					String code = item.getText().toString();

					// Friend share: text holding the copy label and the ^$ … $^ markers. For
					// "…^$12345$^" indexOf finds the $ after ^ and lastIndexOf the $ before ^, so
					// no becomes "12345".
					if ((code.contains(getResources().getString(R.string.lb_copy_this_message))) && (code.contains("^$")) && (code.contains("$^"))) {
						int start = code.indexOf("$");
						int end = code.lastIndexOf("$");
						String no = code.substring(start + 1, end);

						//请求服务器好友的信息

						loadFriendData(no);
						new_user = null;
						// Replacing the clip with marker-free text keeps the same share from being
						// handled again on the next resume.
						clipboard.setPrimaryClip(ClipData.newPlainText(null, "sytest"));
					}
					//新直播间入口
					//复制的内容的新直播间
					else if ((code.contains(getResources().getString(R.string.lb_copy_this_message))) && (code.contains("#$")) && (code.contains("$#"))) {
						int start = code.indexOf("$");
						int end = code.lastIndexOf("$");
						gno = code.substring(start + 1, end);
						//  包含新用户的标识（查看新用户的标识）
						//  包含死分享数标识（查看分享数的三个标识）
						if ((new_user == null) || (!new_user.equals("Y"))) {
							String firCount = SyConfigDao.getData(mApp.db, "FIR_COUNT");
							String secCount = SyConfigDao.getData(mApp.db, "SEC_COUNT");
							String thiCount = SyConfigDao.getData(mApp.db, "THI_COUNT");

							if ((firCount != null) && (Integer.valueOf(firCount) >= 2) &&
									(secCount != null) && (Integer.valueOf(secCount) >= 2) &&
									(thiCount != null) && (Integer.valueOf(thiCount) >= 2)) {
								//请求服务器直播间的详细

								loadLiveData(gno);
							}
						}
						new_user = null;
						clipboard.setPrimaryClip(ClipData.newPlainText(null, "sytest"));
					}
				}
			}
		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs only when the video player's backPress returns false.
		if (!JCVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Called when the user leaves this activity by their own choice, such as pressing Home;
		// PushLimitService is started each time.
		startService(new Intent(mContext, PushLimitService.class));
	}

	/**
	 * msg.what carries the error code for AppException.httpError, and msg.obj an optional
	 * Exception; the senders in this class always pass a null obj.
	 */
	protected Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			AppException.httpError(msg.what,
					msg.obj != null ? (Exception) msg.obj : null).handle(
					mContext);

		}
	};

	/**
	 * An HttpException sends its HTTP code. Any other object is read as EntityData JSON through
	 * toString, and its code string is parsed to an int. When parsing gives null, nothing is
	 * shown.
	 */
	protected void handleSyException(Object exception) {
		// 判断是否网络异常
		if (exception != null && (exception instanceof HttpException)) {
			HttpException he = (HttpException) exception;
			if (exceptionHandler != null) {
				exceptionHandler.obtainMessage(he.getCode(), null).sendToTarget();// 发送消息。调用handleMessage方法
			}
		} else {
			// 服务器异常
			EntityData res = EntityData.fromJson(exception.toString());
			if (res != null) {
				if (exceptionHandler != null) {
					exceptionHandler.obtainMessage(
							Integer.valueOf(res.getCode()), null).sendToTarget();
				}
			}
		}
	}

	/**
	 * The argument is ignored; it always sends code -1 to exceptionHandler.
	 */
	protected void handleSyMessage(Object exception) {
		if (exceptionHandler != null) {
			exceptionHandler.obtainMessage(-1, null).sendToTarget();
		}
	}

	private AlertDialog liveDialog; //直播间弹窗
	/**
	 * Loaded from the "NEW_USER" config on resume; getGroup opens the chat only when this is null
	 * or "N".
	 */
	private String new_user;
	String token_type;

	ClipboardManager clipboard;
	/**
	 * Last live-room number cut from the clipboard in onResume.
	 */
	String gno;

	public void showLiveDialog(final LRoom room) {
		liveDialog = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout the first time it is shown and would otherwise overwrite
		// dialog_show_liveroom.
		liveDialog.show();
		liveDialog.getWindow().setContentView(R.layout.dialog_show_liveroom);
		// Colour 0 is fully transparent, so only the custom layout's own background is visible.
		liveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		ImageView iv_official = (ImageView) liveDialog.findViewById(R.id.iv_official);
		TextView tv_official = (TextView) liveDialog.findViewById(R.id.tv_official);
		TextView tv_builder = (TextView) liveDialog.findViewById(R.id.tv_builder);
		TextView tv_comment_all = (TextView) liveDialog.findViewById(R.id.tv_comment_all);
		ImageView iv_photo_1 = (ImageView) liveDialog.findViewById(R.id.iv_photo_1);
		MyGridView gv_photo = (MyGridView) liveDialog.findViewById(R.id.gv_photo);

		LinearLayout ll_loc = (LinearLayout) liveDialog.findViewById(R.id.ll_loc);
		TextView tv_loc = (TextView) liveDialog.findViewById(R.id.tv_loc);

		if (!StringUtils.isEmpty(room.getNm())) {
			tv_comment_all.setText(room.getNm());
			tv_comment_all.setVisibility(View.VISIBLE);
		} else {
			tv_comment_all.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(room.getUsrNm())) {
			tv_builder.setText(getResources().getString(R.string.lb_anchor) + room.getUsrNm());
			tv_builder.setVisibility(View.VISIBLE);
		} else {
			tv_builder.setVisibility(View.GONE);
		}

		// Location row is shown only for a non-empty area; otherwise it is hidden.
		if (!StringUtils.isEmpty(room.getArea())) {
			tv_loc.setText(room.getArea());
			if (room.getArea().length() > 0) {
				ll_loc.setVisibility(View.VISIBLE);
			} else {
				ll_loc.setVisibility(View.GONE);
			}

		} else {
			ll_loc.setVisibility(View.GONE);
		}
		//图片
		List<String> imgs = new ArrayList<>();
		// At most three images are copied: the loop breaks after index 2, so a room with 5 images
		// yields 3.
		if (room.getIgs() != null && room.getIgs().size() > 0) {
			for (int i = 0; i < room.getIgs().size(); i++) {
				imgs.add(room.getIgs().get(i));
				if (i == 2) {
					break;
				}
			}
		}
		// imgs is never null here, so this only checks for an empty list, in which case the single
		// photo and the grid are both hidden.
		if (imgs != null && imgs.size() > 0) {
			ImgGridAdapter gridAdapter = new ImgGridAdapter(imgs, mContext);
			gv_photo.setAdapter(gridAdapter);
			gv_photo.setVisibility(View.VISIBLE);
		} else {
			iv_photo_1.setVisibility(View.GONE);
			gv_photo.setVisibility(View.GONE);
		}

		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// The room's own gno only decides whether to proceed; enterLRoom receives the gno
				// field parsed from the clipboard, with fav "Y".
				if (!StringUtils.isEmpty(room.getGno())) {
					enterLRoom(gno, "Y");
				}

				liveDialog.dismiss();
			}
		});

	}

	//进入新直播间
	public void enterLRoom(String gno, String fav) {
		// A null gno does nothing. A group already stored locally opens GroupChatAct at once,
		// finishing the current one first when it is already a chat screen. Otherwise a join
		// request is posted and getGroup handles the reply.
		if (gno != null) {
			if (GpDao.isExistGp(mApp.db, gno)) {
				if (mContext instanceof GroupChatAct) {
					finish();
				}
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gno);
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/group/973538");
					params.addBodyParameter("gno", gno);
					params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", fav);
					HttpUtil.getInstance().HttpPost(params, getGroup, null, new HttpUtil.HttpCallBack() {
						@Override
						public void onSuccess(RequestParams params, Handler mHandler, RespData respData) {
							DialogUtils.disProgress("BaseAct");
						}

						@Override
						public void onFail(RequestParams params, Handler mHandler, RespData respData) {
							DialogUtils.disProgress("BaseAct");
						}

						@Override
						public void getHttp(Callback.Cancelable cancelable) {
						}
					});
				} else {
					// No request is made offline; only msg_err_1000 is shown.
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}

	//请求服务器群相关的持有的商品
	public void enterLiveRProAct(LRoom rm) {
		// Saved before the request so getLNearByProData can use this room's gno and oid.
		liveRoom = rm;
		RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/prodNew/599813");
		params.addBodyParameter("gno", rm.getGno());
		// Progress is tagged "BaseAct"; each dismissal in this class uses the same tag.
		DialogUtils.showProgressWithContent("BaseAct", mContext, getResources().getString(R.string.lb_loading), false);
		HttpUtil.getInstance().HttpPost(params, getLNearByProData, null, new HttpUtil.HttpCallBack() {
			@Override
			public void onSuccess(RequestParams params, Handler mHandler, RespData respData) {
				DialogUtils.disProgress("BaseAct");
			}

			@Override
			public void onFail(RequestParams params, Handler mHandler, RespData respData) {
				DialogUtils.disProgress("BaseAct");
			}

			@Override
			public void getHttp(Callback.Cancelable cancelable) {
			}
		});
	}

	/**
	 * On what 0 it parses the product reply, stores it in lForbidden, and opens the product list
	 * or the room. Any other code goes to handleSyException and closes the progress. A null obj is
	 * ignored.
	 */
	private Handler getLNearByProData = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						Log.i(TAG, "附近s1=" + msg.obj.toString());
						GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
						lForbidden = gForbidden;
						toLRProListAct(liveRoom.getGno(), liveRoom.getOid());
						break;
					case 1:
						handleSyException(msg.obj);
						DialogUtils.disProgress("BaseAct");
						break;
					default:
						handleSyException(msg.obj);
						DialogUtils.disProgress("BaseAct");
						break;
				}
			}
		}
	};

	/**
	 * Needs lForbidden set beforehand. A non-empty product list opens SyGoodsLrAct with gno, oid,
	 * room, categories and products in the bundle; an empty or null list enters the room directly.
	 */
	private void toLRProListAct(String gno, String oid) {
		List<SyGoods> prods = lForbidden.getProds();
		List<String> prodCata = lForbidden.getProdCata();
		if (prods != null && prods.size() > 0) {
			Intent intent = new Intent(mContext, SyGoodsLrAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("gno", gno);
			bundle.putString("oid", oid);
			if (liveRoom != null) {
				bundle.putSerializable("lRoom", liveRoom);
			}
			if (prodCata != null) {
				bundle.putSerializable("prodCata", (java.io.Serializable) prodCata);
			}

			if (prods != null) {
				bundle.putSerializable("prod", (java.io.Serializable) prods);
			}

			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} else {//空群或者其他情况
			enterLRoomWithNoProgress(liveRoom);

		}
	}

	/**
	 * Same flow as enterLRoom, except that a locally stored group is announced with
	 * ACTION_GROUP_UPDATE before it is opened, fav is "N", the current activity is never finished,
	 * and the reply goes to getNewGroup.
	 */
	public void enterLRoomWithNoProgress(LRoom room) {
		if (room != null) {
			if (GpDao.isExistGp(mApp.db, room.getGno())) {
				Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
				groupIntent.putExtra("gno", room.getGno());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
				Intent intent2 = new Intent(mContext, GroupChatAct.class);
				intent2.putExtra("gno", room.getGno());
				mContext.startActivity(intent2);
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/group/973538");
					params.addBodyParameter("gno", room.getGno());
					params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", "N");
					HttpUtil.getInstance().HttpPost(params, getNewGroup, null, new HttpUtil.HttpCallBack() {
						@Override
						public void onSuccess(RequestParams params, Handler mHandler, RespData respData) {
						}

						@Override
						public void onFail(RequestParams params, Handler mHandler, RespData respData) {
						}

						@Override
						public void getHttp(Callback.Cancelable cancelable) {
						}
					});
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}

	/**
	 * Created as fields while the activity is built on the main thread, so each no-argument
	 * Handler binds to the main Looper and its handleMessage can touch views.
	 */
	LoadHandler getFriendHandler = new LoadHandler();
	LoadLiveHandler getLiveHandler = new LoadLiveHandler();
	private Handler getGroup = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						// Error "0" means success. The group is saved only when no local copy with
						// that gno exists, so an existing record is kept as is.
						SyLR gf = SyLR.fromJson(msg.obj.toString());
						if ("0".equals(gf.getError())) {
							SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
							if (old == null)
								GpDao.saveSyGp(mApp.db, gf);

							DialogUtils.disProgress("BaseAct");

							// Listeners are told about the group whether or not it was newly
							// saved.
							Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
							groupIntent.putExtra("gno", gf.getGno());
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

							// Only a null or "N" new_user opens the chat; for "Y", or any other
							// value, the group is saved and broadcast without navigating.
							if ((new_user == null) || (new_user.equals("N"))) {
								if (mContext instanceof GroupChatAct) {
									finish();
								}
								Intent intent2 = new Intent(mContext, GroupChatAct.class);
								intent2.putExtra("gno", gf.getGno());
								mContext.startActivity(intent2);
							}
						} else if ("-1".equals(gf.getError())) {
							DialogUtils.showMessageCenter(mContext,
									getString(R.string.msg_err_600));
							DialogUtils.disProgress("BaseAct");
						} else {
							DialogUtils.showMessageCenter(mContext,
									getString(R.string.msg_err_600));
							DialogUtils.disProgress("BaseAct");
						}
						break;
					case 1:
						handleSyException(msg.obj);
						DialogUtils.disProgress("BaseAct");
						break;

					default:
						break;
				}
			}
		}
	};

	/**
	 * Same reply handling as getGroup, but on success it always opens the chat, does not close the
	 * progress, and never finishes the current activity.
	 */
	private Handler getNewGroup = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						SyLR gf = SyLR.fromJson(msg.obj.toString());
						if ("0".equals(gf.getError())) {
							SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
							if (old == null)
								GpDao.saveSyGp(mApp.db, gf);

							Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
							groupIntent.putExtra("gno", gf.getGno());
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

							Intent intent2 = new Intent(mContext, GroupChatAct.class);
							intent2.putExtra("gno", gf.getGno());
							mContext.startActivity(intent2);
						} else if ("-1".equals(gf.getError())) {
							DialogUtils.showMessageCenter(mContext,
									getString(R.string.msg_err_600));
							DialogUtils.disProgress("BaseAct");
						} else {
							DialogUtils.showMessageCenter(mContext,
									getString(R.string.msg_err_600));
							DialogUtils.disProgress("BaseAct");
						}
						break;
					case 1:
						handleSyException(msg.obj);
						DialogUtils.disProgress("BaseAct");
						break;

					default:
						break;
				}
			}
		}
	};

	private class LoadLiveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						LRoomResp resp = LRoomResp.fromJson(msg.obj.toString());
						if (resp != null) {
							// On success only the first room is shown, and the clipboard is then
							// set to a clip with null text. Errors other than "-1" show nothing.
							if ("0".equals(resp.getError())) {

								if ((resp.getDatas() != null) && (resp.getDatas().size() > 0)) {
									showLiveDialog(resp.getDatas().get(0));
								}

								clipboard.setPrimaryClip(ClipData.newPlainText(null, null));

							} else if ("-1".equals(resp.getError())) {
								DialogUtils.showMessage(BaseAct.this,
										getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(BaseAct.this, getString(R.string.msg_err_server));
						}
						break;
					case 1:
						// Error replies go to handleSyMessage, which sends code -1 regardless of
						// what msg.obj holds.
						handleSyMessage(msg.obj);
						break;
				}
			}
			// Progress is closed after every message, including ones whose obj is null.
			DialogUtils.disProgress("BaseAct");

		}
	}

	private class LoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						// A reply that fails to parse shows the server error. Success opens
						// FriendInfoAct with the parsed friend as the "myFriend" extra, then sets
						// the clipboard to a clip with null text.
						MyFriend mf = MyFriend.fromJson(msg.obj.toString());
						if (mf != null) {
							if ("0".equals(mf.getError())) {
								Intent intent = new Intent(BaseAct.this, FriendInfoAct.class);
								intent.putExtra("myFriend", mf);
								startActivity(intent);

								clipboard.setPrimaryClip(ClipData.newPlainText(null, null));

							} else if ("-1".equals(mf.getError())) {
								DialogUtils.showMessage(BaseAct.this,
										getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(BaseAct.this, getString(R.string.msg_err_server));
						}

						break;
					case 1:
						handleSyMessage(msg.obj);

						break;
				}
			}
			DialogUtils.disProgress("BaseAct");
		}
	}

	/**
	 * Offline, only msg_err_1000 is shown. An empty no is left out of the request, which is still
	 * sent. Either the HttpUtil callbacks or LoadHandler can close the progress.
	 */
	void loadFriendData(String no) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/friend/806971");
			if (!StringUtils.isEmpty(no)) {
				params.addBodyParameter("no", no);
			}
			DialogUtils.showProgressWithContent("BaseAct", mContext, getResources().getString(R.string.lb_loading), false);

			HttpUtil.getInstance().HttpPost(params, getFriendHandler, null, new HttpUtil.HttpCallBack() {
				@Override
				public void onSuccess(RequestParams params, Handler mHandler, RespData respData) {
					DialogUtils.disProgress("BaseAct");

				}

				@Override
				public void onFail(RequestParams params, Handler mHandler, RespData respData) {
					DialogUtils.disProgress("BaseAct");
				}

				@Override
				public void getHttp(Callback.Cancelable cancelable) {
				}
			});
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	void loadLiveData(String gno) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/groupLiveRoom/256733");
			if (!StringUtils.isEmpty(gno)) {
				// This endpoint takes the room number under the name "gnos".
				params.addBodyParameter("gnos", gno);
			}
			DialogUtils.showProgressWithContent("BaseAct", mContext, getResources().getString(R.string.lb_loading), false);

			HttpUtil.getInstance().HttpPost(params, getLiveHandler, null, new HttpUtil.HttpCallBack() {
				@Override
				public void onSuccess(RequestParams params, Handler mHandler, RespData respData) {
					DialogUtils.disProgress("BaseAct");
				}

				@Override
				public void onFail(RequestParams params, Handler mHandler, RespData respData) {
					DialogUtils.disProgress("BaseAct");
				}

				@Override
				public void getHttp(Callback.Cancelable cancelable) {
				}
			});
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Each dialog is built lazily once with the first Context given and reused afterwards; every
	 * call shows it again and re-sets its content and text.
	 */
	private AlertDialog permissionDialog;
	private AlertDialog toSettingDialog;

	/**
	 * The parameter mContext hides the field of the same name. Confirming dismisses the dialog,
	 * logs an analytics event and opens RichScanAct.
	 */
	public void showPermissionDialog(final Context mContext, String tip) {
		if (mContext != null) {
			if (permissionDialog == null) {
				permissionDialog = new AlertDialog.Builder(mContext).create();
			}

			permissionDialog.show();
			permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
			permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			TextView tvContent = (TextView) permissionDialog.findViewById(R.id.tv_content);
			tvContent.setText(tip);
			TextView tv_sure = (TextView) permissionDialog.getWindow().findViewById(R.id.tv_sure);
			tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					permissionDialog.dismiss();
					MobclickAgent.onEvent(mContext, "SY0177");
					Intent intent = new Intent(mContext, RichScanAct.class);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Confirming opens this app's details page in system settings. API 9 and later use
	 * APPLICATION_DETAILS_SETTINGS with a package: URI; older levels name the InstalledAppDetails
	 * component directly. The intent is started from this activity, not from the given Context.
	 */
	public void toPermissionSettingDialog(final Context mContext, String tip) {
		if (mContext != null) {
			if (toSettingDialog == null) {
				toSettingDialog = new AlertDialog.Builder(mContext).create();
			}

			toSettingDialog.show();
			toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
			toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			TextView tvContent = (TextView) toSettingDialog.findViewById(R.id.tv_content);
			tvContent.setText(tip);
			TextView tv_sure = (TextView) toSettingDialog.getWindow().findViewById(R.id.tv_sure);
			tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toSettingDialog.dismiss();
					Intent intent = new Intent();
					// NEW_TASK puts the settings screen in its own task rather than on this app's
					// back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (Build.VERSION.SDK_INT >= 9) {
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
						startActivity(intent);
					} else if (Build.VERSION.SDK_INT <= 8) {
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());

						startActivity(intent);
					}
				}
			});
		}
	}
}
