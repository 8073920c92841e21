/*
 * Base activity that app screens extend, sharing setup, error display, dialogs and a
 * clipboard-driven join flow. On each resume it may restart the group message service once, reads
 * the login token type and, for non-anonymous users, scans the clipboard for a copied friend
 * number or group number. A friend number is posted to the server and LoadHandler opens the friend
 * profile. A group number opens the group chat if the group is stored locally; otherwise
 * LoadLiveHandler shows a live-room dialog whose photo taps call enterLRoom. enterLiveRoomProAct
 * stores the room in lRoom, GetNearByProData fills forbidden, and toProListAct then opens the
 * product list or the chat, with getGroup saving fetched groups and opening their chat.
 */
package com.dalvadex.popular.act;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.liveroom.ImgGridAdapter;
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
import com.dalvadex.popular.utils.HttpUtil.HttpCallBack;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class BaseFragmentAct extends AppCompatActivity {

	/**
	 * Refers to the concrete subclass instance, so the instanceof checks on WelcomeAct, AdAct and
	 * GroupChatAct tell which screen is running this code.
	 */
	public Context mContext = this;
	/**
	 * Static and shared by every instance; its db and network checks are used by onResume and all
	 * request methods, so onCreate must have run at least once before them.
	 */
	public static MyApp mApp;
	private static final String TAG = "BaseFragmentAct";

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first activity created assigns it; later activities reuse the same application
		// object.
		if (mApp == null) {
			mApp = (MyApp) getApplication();
		}
	}

	/**
	 * Looks up the platform dimension by name; getIdentifier returns 0 when it is absent, so the
	 * method then returns 0 instead of failing.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Sets the title only when it is non-empty and turns the left icon into a back button that
	 * finishes this activity; iv_right is accepted but not touched.
	 */
	public void initView(String title,TextView tv_title,ImageView iv_left,ImageView iv_right){
		if(tv_title != null && StringUtils.isEmpty(title) == false)
		{
			tv_title.setText(title);
		}
		if(iv_left != null)
		{
			iv_left.setImageResource(R.drawable.title_bar_return_selector);
			iv_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}
	/**
	 * 检测程序是否在前台运行
	 */
	public boolean isAppOnForeground() {
		// Scans the running processes for one whose name equals this package and whose importance
		// is IMPORTANCE_FOREGROUND; returns false when the list is null or nothing matches.
		boolean isAppOnForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
		.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
		.getRunningAppProcesses();
		if (appProcesses == null)
			return isAppOnForeground;
		Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
		while (iterator.hasNext()) {
			RunningAppProcessInfo appProcess = iterator.next();
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isAppOnForeground = true;
				break;
			}
		}
		return isAppOnForeground;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cached "Y" is reset to "N" before the service starts, so the restart happens once per
		// time the flag is set.
		String isStopPush = ((MyApp) getApplication()).getCacheString("STOP_PULL");
		if (isStopPush != null && "Y".equals(isStopPush)) {
			((MyApp) getApplication()).saveCache("STOP_PULL", "N");
			String openId = LoginDao.getOpenId(mApp.db);
			// The service is started only for a logged-in user, with the open id appended to a
			// fixed prefix as the gno extra and justLoading set.
			if (StringUtils.isEmpty(openId) == false) {
				Intent msgIntent = new Intent(mContext,
						GroupMsgReceiveService.class);
				msgIntent.putExtra("justLoading", true);
				msgIntent.putExtra("gno", "F_8888_".concat(openId));
				startService(msgIntent);
			}
		}

		// Reloaded on every resume; getGroup only opens the chat when this is null or "N", and
		// both clipboard branches clear it so a clipboard-triggered join always opens the chat.
		new_user = SyConfigDao.getData(mApp.db, "NEW_USER");

		// token_type is never reset, so if login info or its type is missing the value from an
		// earlier resume stays in effect.
		LoginResponse loginReponse = LoginDao.getLoginInfo(mApp.db);
		if (loginReponse != null) {
			if (loginReponse.getToken_type() != null) {
				token_type = loginReponse.getToken_type();
			}
		}

		if (token_type != null) {
			// A null or "anony" token type skips clipboard handling entirely.
			if (token_type.equals("anony") == false) {
				clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasPrimaryClip()
						&& clipboard.getPrimaryClipDescription().hasMimeType(
								ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					if ((mContext instanceof WelcomeAct) == false
							&& (mContext instanceof AdAct) == false)// 欢迎页面或广告页面不粘贴
					{
						ClipData cdText = clipboard.getPrimaryClip();
						if (cdText.getItemCount() != 0) {
							Item item = cdText.getItemAt(0);
							if (item.getText() != null) {
								String code = item.getText()
										.toString();
								// Friend format: text holding the copy-message string plus "^$"
								// and "$^". The number is taken between the first and last '$';
								// for "abc^$123$^", indexOf gives 4, lastIndexOf gives 8, and
								// substring(5, 8) yields "123".
								if (code.contains(getResources().getString(
										R.string.lb_copy_this_message))
										&& code.contains("^$")
										&& code.contains("$^")) {
									int start = code.indexOf("$");
									int end = code.lastIndexOf("$");
									String no = code.substring(start + 1, end);
									loadFriendData(no);
									new_user = null;
									// The clip is replaced with text lacking the markers, so the
									// same share is not handled again on the next resume.
									clipboard.setPrimaryClip(ClipData
											.newPlainText(null, "sytest"));
								}
								else if ((code
										.contains(getResources()
												.getString(
														R.string.lb_copy_this_message))
										&& code.contains("#$") && code
											.contains("$#"))) {
									int start = code.indexOf("$");
									int end = code.lastIndexOf("$");
									gno = code.substring(start + 1, end);

									new_user = null;
									clipboard.setPrimaryClip(ClipData
											.newPlainText(null, "sytest"));
									// 判断群信息在不在本地数据库里
									if (GpDao.isExistGp(mApp.db, gno)) {
										// If this screen is already the chat for that group
										// nothing happens; a chat for another group is finished
										// before the new chat is started.
										if (mContext instanceof GroupChatAct) {
											GroupChatAct activity = (GroupChatAct) mContext;
											if (activity.gno != null
													&& activity.gno
															.equals(gno)) {
												return;
											} else {
												finish();
												Intent intent = new Intent(
														mContext,
														GroupChatAct.class);
												intent.putExtra("gno", gno);
												mContext.startActivity(intent);
											}
										} else {
											Intent intent = new Intent(
													mContext, GroupChatAct.class);
											intent.putExtra("gno", gno);
											mContext.startActivity(intent);
										}
									}
									// 去服务器下取
									else {
										// The group is not stored locally, so room details are
										// fetched and shown in a dialog from which the user can
										// enter.
										loadLiveData(gno);
									}

								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onUserLeaveHint() {
		// Runs whenever the user leaves via the home key or similar, starting PushLimitService
		// each time.
		startService(new Intent(mContext,PushLimitService.class));
	}

	/**
	 * Created on the thread that builds the activity; msg.what carries the error code and msg.obj
	 * an optional Exception, which AppException turns into a message shown on mContext.
	 */
	protected Handler exceptionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AppException.httpError(msg.what,
					msg.obj != null ? (Exception) msg.obj : null).handle(
					mContext);
		}
	};

	/**
	 * An HttpException supplies its HTTP code directly; any other object is parsed as JSON via
	 * toString, and its code field must be numeric for Integer.valueOf.
	 */
	protected void handleSyException(Object exception) {
		if (exception != null && exception instanceof HttpException) {
			HttpException he = (HttpException) exception;
			if (exceptionHandler != null)
				exceptionHandler.obtainMessage(he.getCode(), null)
						.sendToTarget();
		} else {
			EntityData res = EntityData.fromJson(exception.toString());
			if (res != null && exceptionHandler != null)
				exceptionHandler.obtainMessage(
						Integer.valueOf(res.getCode()).intValue(), null)
						.sendToTarget();
		}
	}

	/**
	 * Ignores its argument and always posts code -1.
	 */
	protected void handleSyMessage(Object exception) {
		if (exceptionHandler != null)
			exceptionHandler.obtainMessage(-1, null).sendToTarget();
	}

	/**
	 * Assigned only in onResume's non-anonymous path, which is also the only caller of
	 * loadFriendData, so it is set before LoadHandler clears it.
	 */
	ClipboardManager clipboard;

	String token_type;

	/**
	 * Posts the friend number to the server with a progress dialog tagged "BaseFragmentAct"; the
	 * response goes to getFriendHandler, the callbacks only dismiss the progress, and offline it
	 * shows the no-network message.
	 */
	void loadFriendData(String no) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/friend/806971");
			if (StringUtils.isEmpty(no) == false) {
				params.addBodyParameter("no", no);
			}
			DialogUtils.showProgressWithContent("BaseFragmentAct", mContext,
					getResources().getString(R.string.lb_loading), false);
			HttpUtil.getInstance().HttpPost(params, getFriendHandler, null,
					new HttpCallBack() {

						@Override
						public void onSuccess(RequestParams params,
								Handler handler, RespData tData) {
							DialogUtils.disProgress("BaseFragmentAct");
						}

						@Override
						public void onFail(RequestParams params,
								Handler handler, RespData tData) {
							DialogUtils.disProgress("BaseFragmentAct");
						}

						@Override
						public void getHttp(Cancelable canceable) {

						}

					});
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	LoadHandler getFriendHandler = new LoadHandler();

	/**
	 * what 0 is a server reply parsed as MyFriend: error "0" opens FriendInfoAct with the friend
	 * as an extra and empties the clipboard, "-1" or an unparsable reply shows a server error, and
	 * other error codes show nothing. what 1 goes to handleSyMessage.
	 */
	private class LoadHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case 0: {
					MyFriend mf = MyFriend.fromJson(msg.obj.toString());
					if (mf != null) {
						if ("0".equals(mf.getError())) {
							Intent intent = new Intent(BaseFragmentAct.this,
									FriendInfoAct.class);
							intent.putExtra("myFriend", mf);
							startActivity(intent);
							clipboard.setPrimaryClip(ClipData.newPlainText(
									null, null));
						} else if ("-1".equals(mf.getError())) {
							DialogUtils.showMessage(BaseFragmentAct.this,
									getString(R.string.msg_err_server));
						}
					} else {
						DialogUtils.showMessage(BaseFragmentAct.this,
								getString(R.string.msg_err_server));
					}
					break;
				}
				case 1: {
					handleSyMessage(msg.obj);
					break;
				}
				}
			}
			// Runs for every message, including null ones, so the progress never stays up after a
			// reply.
			DialogUtils.disProgress("BaseFragmentAct");
		}
	}

	/**
	 * Set by enterLiveRoomProAct and read later by GetNearByProData and toProListAct, so those
	 * must follow a call to enterLiveRoomProAct.
	 */
	private LRoom lRoom;
	/**
	 * Filled from the product response in GetNearByProData; toProListAct reads its product lists.
	 */
	public GroupForbidden forbidden;

	private String new_user;
	/**
	 * At most one live-room dialog exists; showLiveDialog dismisses the previous one before
	 * replacing it.
	 */
	private AlertDialog liveDialog;
	/**
	 * Holds this activity through a WeakReference and stops handling once the activity has been
	 * collected.
	 */
	GetNearByProData getNearByProData = new GetNearByProData(this);

	/**
	 * Same request pattern as loadFriendData, except the group number is sent as "gnos" and the
	 * reply goes to getLiveHandler.
	 */
	private void loadLiveData(String gno) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupLiveRoom/256733");
			if (StringUtils.isEmpty(gno) == false) {
				params.addBodyParameter("gnos", gno);
			}
			DialogUtils.showProgressWithContent("BaseFragmentAct", mContext,
					getResources().getString(R.string.lb_loading), false);
			HttpUtil.getInstance().HttpPost(params, getLiveHandler, null,
					new HttpCallBack() {

						@Override
						public void onSuccess(RequestParams params,
								Handler handler, RespData tData) {
							DialogUtils.disProgress("BaseFragmentAct");
						}

						@Override
						public void onFail(RequestParams params,
								Handler handler, RespData tData) {
							DialogUtils.disProgress("BaseFragmentAct");
						}

						@Override
						public void getHttp(Cancelable canceable) {

						}

					});
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	LoadLiveHandler getLiveHandler = new LoadLiveHandler();

	// 加载直播间信息
	private class LoadLiveHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case 0: {
					LRoomResp resp = LRoomResp.fromJson(msg.obj.toString());
					if (resp != null) {
						if ("0".equals(resp.getError())) {
							// Only the first room is shown; an empty or null list shows nothing,
							// but the progress is still dismissed below.
							if (resp.getDatas() != null
									&& resp.getDatas().size() > 0) {
								LRoom live = resp.getDatas().get(0);
								showLiveDialog(live);
							}
						} else if ("-1".equals(resp.getError())) {
							DialogUtils.showMessage(BaseFragmentAct.this,
									getString(R.string.msg_err_server));
						}
					} else {
						DialogUtils.showMessage(BaseFragmentAct.this,
								getString(R.string.msg_err_server));
					}
					break;
				}
				case 1: {
					handleSyMessage(msg.obj);
					break;
				}
				}
			}
			DialogUtils.disProgress("BaseFragmentAct");
		}
	}

	public void showLiveDialog(final LRoom room) {
		// Dismisses a dialog left over from an earlier share before building a new one.
		if (liveDialog != null && liveDialog.isShowing()) {
			liveDialog.dismiss();
		}
		// Built on this activity's context with an application window type, so it uses this
		// activity's window token and needs no overlay permission.
		liveDialog = new AlertDialog.Builder(mContext)
				.create();
		liveDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);// 设置dialog的窗口类型
		liveDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The custom layout is set only after show(), and the findViewById calls below depend on
		// that content being in place.
		liveDialog.show();
		liveDialog.getWindow().setContentView(R.layout.dialog_show_liveroom);

		ImageView iv_official = (ImageView) liveDialog
				.findViewById(R.id.iv_official);
		TextView tv_official = (TextView) liveDialog
				.findViewById(R.id.tv_official);
		TextView tv_builder = (TextView) liveDialog
				.findViewById(R.id.tv_builder);
		TextView tv_comment_all = (TextView) liveDialog
				.findViewById(R.id.tv_comment_all);
		ImageView iv_photo_1 = (ImageView) liveDialog
				.findViewById(R.id.iv_photo_1);
		MyGridView gv_photo = (MyGridView) liveDialog
				.findViewById(R.id.gv_photo);

		LinearLayout ll_loc = (LinearLayout) liveDialog
				.findViewById(R.id.ll_loc);
		TextView tv_loc = (TextView) liveDialog.findViewById(R.id.tv_loc);

		if (StringUtils.isEmpty(room.getNm()) == false) {
			tv_comment_all.setText(room.getNm());
			tv_comment_all.setVisibility(View.VISIBLE);
		} else {
			tv_comment_all.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(room.getUsrNm()) == false) {
			tv_builder
					.setText(getResources().getString(R.string.lb_anchor)
							+ room.getUsrNm());
			tv_builder.setVisibility(View.VISIBLE);
		} else {
			tv_builder.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(room.getArea()) == false) {
			tv_loc.setText(room.getArea());

			if (room.getArea().length() > 0) {
				ll_loc.setVisibility(View.VISIBLE);
			} else {
				ll_loc.setVisibility(View.GONE);
			}

		} else {
			ll_loc.setVisibility(View.GONE);
		}

		// Copies at most three image URLs: the loop breaks once index 2 is added, so five images
		// yield indices 0, 1 and 2.
		List<String> imgs = new ArrayList<String>();
		if (room.getIgs() != null && room.getIgs().size() > 0) {
			for (int i = 0; i < room.getIgs().size(); i++) {
				imgs.add(room.getIgs().get(i));
				if (i == 2) {
					break;
				}
			}
		}

		if (imgs != null && imgs.size() > 0) {

			ImgGridAdapter gridAdapter = new ImgGridAdapter(imgs, mContext);
			gv_photo.setAdapter(gridAdapter);
			gv_photo.setVisibility(View.VISIBLE);

		} else {

			// iv_photo_1 is only hidden here, when there are no images; it is never filled.
			iv_photo_1.setVisibility(View.GONE);
			gv_photo.setVisibility(View.GONE);

		}

		// Tapping any photo closes the dialog and enters the room, provided the room has a group
		// number.
		gv_photo.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (StringUtils.isEmpty(room.getGno()) == false) {
					liveDialog.dismiss();

					enterLRoom(room.getGno());

				}
			}
		});

	}

	/**
	 * A null gno is ignored. A locally stored group opens its chat the same way as onResume and
	 * clears new_user; an unknown group is fetched with fav "Y" and getGroup opens it.
	 */
	public void enterLRoom(String gno) {
		if (gno != null) {
			if (GpDao.isExistGp(mApp.db, gno)) {
				if (mContext instanceof GroupChatAct) {
					GroupChatAct activity = (GroupChatAct) mContext;
					if (activity.gno != null && activity.gno.equals(gno)) {
						return;
					} else {
						finish();
						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", gno);
						mContext.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(mContext, GroupChatAct.class);
					intent.putExtra("gno", gno);
					mContext.startActivity(intent);
				}

				new_user = null;
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
					params.addBodyParameter("gno", gno);
					// The current user's open id is sent with the group number; the callbacks only
					// dismiss the shared progress tag.
					params.addBodyParameter("oids",
							LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", "Y");
					HttpUtil.getInstance().HttpPost(params, getGroup, null,
							new HttpCallBack() {

								@Override
								public void onSuccess(RequestParams params,
										Handler handler, RespData tData) {
									DialogUtils.disProgress("BaseFragmentAct");
								}

								@Override
								public void onFail(RequestParams params,
										Handler handler, RespData tData) {
									DialogUtils.disProgress("BaseFragmentAct");
								}

								@Override
								public void getHttp(Cancelable canceable) {

								}

							});
				} else {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_1000));
				}
			}
		}
	}

	/**
	 * Stores the room for the handler, shows the progress and requests the room's products; there
	 * is no network check and no callback, so only the handler chain dismisses the progress.
	 */
	public void enterLiveRoomProAct(LRoom rm) {
		lRoom = rm;

		RequestParams nearByparams = new RequestParams(getString(R.string.http_service_url) + "/god/prodNew/599813");
		nearByparams.addBodyParameter("gno", rm.getGno());
		DialogUtils.showProgress("BaseFragmentAct", mContext, "", false);
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null,
				null);
	}

	/**
	 * On what 0 the reply is stored in forbidden and toProListAct decides where to go, leaving the
	 * progress open for that method; every other code goes through handleSyException and dismisses
	 * the progress.
	 */
	private class GetNearByProData extends Handler {
		WeakReference<BaseFragmentAct> mFmtReference;

		public GetNearByProData(BaseFragmentAct act) {
			mFmtReference = new WeakReference<BaseFragmentAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {

			BaseFragmentAct act = mFmtReference.get();

			// A collected activity or an empty message is dropped without dismissing the progress.
			if (act == null) {
				return;
			}

			if (msg == null || msg.obj == null) {
				return;
			}

			switch (msg.what) {
			case 0: {

				Log.i(TAG, "附近s1=" + msg.obj.toString());
				GroupForbidden gForbidden = GroupForbidden
						.fromJson(msg.obj.toString());
				act.forbidden = gForbidden;

				toProListAct(lRoom.getGno(), lRoom.getOid());

				break;
			}
			case 1:
				handleSyException(msg.obj);
				DialogUtils.disProgress("BaseFragmentAct");
				break;
			default:
				handleSyException(msg.obj);
				DialogUtils.disProgress("BaseFragmentAct");
				break;
			}
		}

	}

	// 进入商品列表页面
	private void toProListAct(String gno, String oid) {
		// With at least one product, the progress is dismissed and SyGoodsLrAct receives gno, oid,
		// the room and both lists; otherwise the chat is entered and the progress is left for that
		// path to dismiss. The lists are cast to Serializable, so their runtime types must
		// implement it.
		List<SyGoods> prods = forbidden != null ? forbidden.getProds() : null;
		List<String> prodCata = forbidden != null ? forbidden.getProdCata() : null;
		if (prods != null && prods.size() > 0) {

			DialogUtils.disProgress("BaseFragmentAct");

			Intent intent = new Intent(mContext, SyGoodsLrAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("gno", gno);
			bundle.putString("oid", oid);
			if (lRoom != null) {
				bundle.putSerializable("lRoom", lRoom);
			}
			if (prodCata != null) {
				bundle.putSerializable("prodCata", (Serializable) prodCata);
			}
			if (prods != null) {
				bundle.putSerializable("prod", (Serializable) prods);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else {

			// 直接进入聊天
			enterRoomWithNoProgress(lRoom);

		}
	}

	/**
	 * A null room does nothing and leaves the progress showing. A stored group opens the chat
	 * marked with the "isLive" extra; otherwise the group is fetched with fav "N" and no callback.
	 */
	public void enterRoomWithNoProgress(LRoom room) {
		if (room != null) {
			// This branch and the offline one dismiss the progress; for a fetched group, getGroup
			// dismisses it.
			if (GpDao.isExistGp(mApp.db, room.getGno())) {
				DialogUtils.disProgress("BaseFragmentAct");
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", room.getGno());
				intent.putExtra("isLive", "isLive");
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
					params.addBodyParameter("gno", room.getGno());
					params.addBodyParameter("oids",
							LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", "N");
					HttpUtil.getInstance().HttpPost(params, getGroup, null,
							null);
				} else {
					DialogUtils.disProgress("BaseFragmentAct");
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_1000));
				}
			}
		}
	}

	/**
	 * Handles the group fetch from enterLRoom and enterRoomWithNoProgress. The reply is used
	 * without a null check, and a group already stored locally is not overwritten. A local
	 * broadcast announces the gno, and the chat opens only when new_user is null or "N", finishing
	 * the current screen first if it is any GroupChatAct.
	 */
	private Handler getGroup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				switch (msg.what) {
				case 0:
					SyLR gf = SyLR.fromJson(msg.obj.toString());
					if ("0".equals(gf.getError())) {
						SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
						if (old == null) {
							GpDao.saveSyGp(mApp.db, gf);
						}
						DialogUtils.disProgress("BaseFragmentAct");

						Intent groupIntent = new Intent(
								"com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(groupIntent);

						if (new_user == null
								|| (new_user != null && new_user.equals("N"))) {

							if (mContext instanceof GroupChatAct) {
								finish();
							}

							Intent intent = new Intent(mContext,
									GroupChatAct.class);
							intent.putExtra("gno", gf.getGno());
							mContext.startActivity(intent);
						}

					} else if ("-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext,
								getString(R.string.msg_err_600));
						DialogUtils.disProgress("BaseFragmentAct");
					} else {
						DialogUtils.showMessageCenter(mContext,
								getString(R.string.msg_err_600));
						DialogUtils.disProgress("BaseFragmentAct");
					}
					break;
				// what 1 hands the failure object to handleSyException for display.
				case 1:
					handleSyException(msg.obj);
					DialogUtils.disProgress("BaseFragmentAct");
					break;
				}
			}
		}
	};



	/**
	 * Set from a clipboard group share in onResume.
	 */
	String gno;

	/**
	 * The dialog is built once with the given context and reused until disNomalDialog clears it.
	 * Cancel dismisses it, but the confirm button only runs the caller's listener, so that
	 * listener must close the dialog itself, for example through disNomalDialog.
	 */
	public void showNomalDelDialog(Context mContext,String tip,final OnClickListener sureCListener) {
		if (nomalDialog == null) {
			nomalDialog = new AlertDialog.Builder(mContext).create();
		}
		nomalDialog.show();
		// A ColorDrawable of 0 is fully transparent, leaving only the layout's own background
		// visible.
		nomalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		nomalDialog.getWindow().setContentView(R.layout.dialog_confirm);
		TextView tv_content = (TextView) nomalDialog
				.findViewById(R.id.tv_content);
		tv_content.setText(tip);
		final TextView tv_cancel = (TextView) nomalDialog.getWindow().findViewById(R.id.tv_cancel);
		final TextView tv_sure = (TextView) nomalDialog.getWindow().findViewById(R.id.tv_sure);
		
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nomalDialog.dismiss();
			}
		});
		
		tv_sure.setOnClickListener(sureCListener);
	}
	/**
	 * Clearing the field means the next showNomalDelDialog builds a fresh dialog from the context
	 * it is given.
	 */
	public void disNomalDialog() {
		if (nomalDialog != null) {
			nomalDialog.dismiss();
			nomalDialog = null;
		}
	}
	
	private AlertDialog nomalDialog;

	/**
	 * Does nothing for a null context and builds a new dialog on each call; the only button
	 * dismisses it and opens this app's settings page.
	 */
	public void toPermissionSettingDialog(Context mContext,String tip) {
		if (mContext != null) {

			final AlertDialog toSettingDialog = new AlertDialog.Builder(mContext).create();

			toSettingDialog.show();
			toSettingDialog
					.getWindow()
					.setContentView(R.layout.dialog_pull_ts_data_confirm);
			toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			TextView tv_content = (TextView) toSettingDialog
					.findViewById(R.id.tv_content);
			tv_content.setText(tip);

			TextView tv_sure = (TextView) toSettingDialog.getWindow()
					.findViewById(R.id.tv_sure);
			tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (toSettingDialog != null) {
						toSettingDialog.dismiss();
					}

					Intent intent = new Intent();

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// API 9 and above open the app details screen by package URI; older versions
					// name the settings component directly. The two conditions cover every SDK
					// value, and this activity, not the passed context, starts the intent.
					if (android.os.Build.VERSION.SDK_INT >= 9) {
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", mContext
								.getPackageName(), null));
						startActivity(intent);
					} else if (android.os.Build.VERSION.SDK_INT <= 8) {
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("com.android.settings",
								"com.android.settings.InstalledAppDetails");
						intent.putExtra("com.android.settings.ApplicationPkgName",
								mContext.getPackageName());
						startActivity(intent);
					}

				}
			});
		}
	}
}
