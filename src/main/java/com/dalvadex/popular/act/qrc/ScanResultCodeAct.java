/*
 * Turns a scanned code, passed in the launching intent as "result" with a "scanType" tag, into the
 * matching follow-up screen while a spinning progress dialog is shown. loadData picks a branch for
 * each scan type: it either opens a browser, text or chat screen directly, or posts a request to
 * the service whose reply arrives on one of the Handler fields, which parse the JSON body and
 * start the next screen. Some replies chain further requests; a "/card/zf/" link, for example,
 * goes through scanBusCode, a group join and a nearby-products query before the map opens. Most
 * paths end in finish(), and closing the dialog also finishes the activity. onDestroy sets isStop
 * so that the handlers which check it ignore replies that arrive late.
 */
package com.dalvadex.popular.act.qrc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.chat.BestGroupChatAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.MsgConViewAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.chat.liveroom.list.LiveRoomListMAct;
import com.dalvadex.popular.act.chat.location.AmapLocationGoodsAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.contacts.publics.PublicInfoAct;
import com.dalvadex.popular.act.tripshare.AdWebActivity;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.BarCode;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsPage;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.liveroom.LRoomResp;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.pdu.LineProduct;
import com.dalvadex.popular.model.scanresult.BlankQrResult;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Anonymous Handler subclasses keep a reference to the activity, and the annotation silences the
 * lint warning about that. The activity passes itself as the callback argument of each HttpPost
 * call it makes, so it receives onSuccess and onFail for those requests.
 */
@SuppressLint("HandlerLeak")
public class ScanResultCodeAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "ScanResultCodeAct";
	/**
	 * Raw scanned text from the "result" extra. The field is static, so it holds whatever the most
	 * recent onCreate stored, shared by every instance.
	 */
	private static String result;
	/**
	 * Scan category from the "scanType" extra, compared against the constants below with equals,
	 * so values must match exactly.
	 */
	private String scanType;
	public static final String TYPE_PERSON = "TYPE_PERSON";
	public static final String TYPE_GROUP = "TYPE_GROUP";
	public static final String TYPE_URL = "TYPE_URL";
	public static final String TYPE_TEXT = "TYPE_TEXT";
	public static final String PURE_NUM = "PURE_NUM";
	public static final String TYPE_PRODUCT = "TYPE_PRODUCT";
	public static final String TYPE_TELECAST = "TYPE_TELECAST";

	private ImageView iv_roll;
	/**
	 * Identifier cut from the scan by scanPersonCode for the person, group and "QR/fun" branches.
	 */
	private String code;
	/**
	 * Set only by scanLiveEssenceCode. loadData resets it to null before each parse, so a null
	 * after the call means the tail held no "selDate".
	 */
	private String liveEssenceCode;
	/**
	 * Both filled by scanBusCode. interLiveRoomHandler and GetNearByProData read them again later
	 * instead of taking them as arguments.
	 */
	private String codeGno;
	private String codeProId;
	/**
	 * Nearby-product reply stored by GetNearByProData just before toMapAct reads it.
	 */
	public GroupForbidden forbidden;
	/**
	 * Becomes true in onDestroy, and onFail also reassigns it. The scan handlers that check it
	 * return at once when it is set.
	 */
	private boolean isStop = false;

	/**
	 * Holds the last request built by loadData, getNearByProDataAndInterLiveRoom or enterLiveRoom,
	 * and each of those overwrites it.
	 */
	RequestParams params;
	/**
	 * Null when no user is stored. The group and product branches then open the scanned link
	 * instead of calling the service.
	 */
	LoginUser login;
	private String http_url;
	private AlertDialog myDialog;

	/**
	 * Built during construction with this activity, so its weak reference points at the instance
	 * that owns the field.
	 */
	GetNearByProData getNearByProData = new GetNearByProData(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before initData because loadData, called at its end, needs result
		// and scanType at once.
		super.onCreate(savedInstanceState);
		// 获取Url
		http_url = getString(R.string.http_service_url);
		// 获取扫描到的code
		result = getIntent().getStringExtra("result");
		scanType = getIntent().getStringExtra("scanType");
		initData();
	}

	public void initData() {
		// May be null, which routes the group and product branches to plain link opening.
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		myDialog = new AlertDialog.Builder(mContext).create();
		// show() comes before getWindow().setContentView because the dialog installs its own
		// content when shown, which would replace the custom progress layout.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.progress_bar);
		// A colour of 0 makes the window background transparent, so only the rotating image is
		// visible.
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		iv_roll = (ImageView) myDialog.getWindow().findViewById(R.id.iv_roll);
		// Tapping outside cancels the dialog, and both listeners below then finish the activity,
		// so closing the spinner abandons the scan.
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Also runs when onDestroy or getScanResultProduct dismisses the dialog.
				ScanResultCodeAct.this.finish();
			}
		});
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ScanResultCodeAct.this.finish();
			}
		});
		Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		iv_roll.setAnimation(operatingAnim);
		// Requests start only after the dialog exists, because the handlers may call
		// myDialog.dismiss().
		loadData();
	}

	public String scanPersonCode(String result) {
		int start = result.lastIndexOf("/");
		int end = result.length();
		String s = result.substring(start + 1, end);

		if (s.indexOf("/") > -1) {
			String[] ss = s.split("/");
			if (ss != null && ss.length > 0) {
				s = ss[0];
			}
		} else if (s.indexOf("?") > -1) {
			String[] ss = s.split("\\?");
			if (ss != null && ss.length > 0) {
				s = ss[0];
			}
		}
		return s;
	}

	/**
	 * Example: ".../g/G7?selDate=1" gives the tail "G7?selDate=1", which splits on "?" into "G7".
	 * When the tail has no "?", the whole tail becomes the code. liveEssenceCode is set only when
	 * the tail contains "selDate".
	 */
	public void scanLiveEssenceCode(String result) {
		Log.i(TAG, "精选号" + result);
		int start = result.lastIndexOf("/g/");
		int end = result.length();
		String s = result.substring(start + 3, end);
		Log.i(TAG, "精选号" + s);
		if (s.indexOf("selDate") > -1) {
			String[] ss = s.split("[?]");
			if (ss != null && ss.length > 0) {
				Log.i(TAG, "精选号" + ss[0]);
				liveEssenceCode = ss[0];
			}
		}

	}

	/**
	 * Splits the tail after the last "zf/" on "/": the first part is the group number, the second
	 * the product id. For example ".../card/zf/G1/P2" gives codeGno "G1" and codeProId "P2". With
	 * no "/" in the tail, or nothing after it, both fields stay unchanged and the caller sees nulls.
	 */
	public void scanBusCode(String result) {
		int start = result.lastIndexOf("zf/");
		int end = result.length();
		String s = result.substring(start + 3, end);
		if (s.indexOf("/") > -1) {
			String[] ss = s.split("/");
			if (ss != null && ss.length > 1) {
				codeGno = ss[0];
				codeProId = ss[1];
				Log.i("DATA", "codeGno=" + codeGno + ";codeProId=" + codeProId);
			}
		}
	}

	/**
	 * Without a network connection it shows an error and finishes. When either extra is null, no
	 * branch runs and the spinner stays up until the user closes it.
	 */
	void loadData() {
		if (mApp.isNetworkConnected()) {
			if (result != null && scanType != null) {
				// 添加好友
				if (scanType.equals(TYPE_PERSON)) {
					// 需解析二维码code
					code = scanPersonCode(result);
					// The reply goes to getScanResultPerson, which opens a public or personal
					// profile.
					params = new RequestParams(http_url + "/god/friend/806971");

					params.addBodyParameter("no", code);
					HttpUtil.getInstance().HttpPost(params, getScanResultPerson, null, this);
				} else if (scanType.equals(TYPE_GROUP)) {
					// 精选组会
					if (result.contains("selDate")) {
						// Cleared first because scanLiveEssenceCode leaves the field untouched
						// when its tail lacks "selDate".
						liveEssenceCode = null;
						scanLiveEssenceCode(result);
						if (liveEssenceCode != null) {
							getLiveRoomDatas(liveEssenceCode);
						} else {
							DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.lb_canot_scan_qrcode));
						}
						// Returns so that a "selDate" link never falls through to the join-group
						// request below.
						return;
					}
					// 加群
					code = scanPersonCode(result);
					// A missing user or user id means the group cannot be joined, so the link is
					// opened in an outside app instead.
					if (login == null || login.getUoid() == null) {
						// 未登录时直接打开链接
						Log.i("DATA", "不登录login = code" + code);

						// Links with this prefix need the app checked by isWXAppInstalled. If it
						// is absent, a dialog is shown and the activity stays open.
						if (result.contains("http://weixin")) { 
							Log.i("DATA", "weixin");
							if (!mApp.api.isWXAppInstalled()) {
								DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
							} else {
								Log.i("DATA", "已安裝微信");
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");

								Uri content_url = Uri.parse(result.toString());
								intent.setData(content_url);
								startActivity(intent);
								finish();
							}
						} else {
							Log.i("DATA", "其他URL");
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");

							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
						}
					} else {
						Log.i("DATA", "登录login = code" + code);
						// Joins the group with fav "Y" on behalf of the logged-in user, and
						// getScanResultGroup opens the chat.
						params = new RequestParams(http_url + "/god/group/973538");
						params.addBodyParameter("gno", code);
						params.addBodyParameter("fav", "Y");

						params.addBodyParameter("oids", login.getUoid());
						HttpUtil.getInstance().HttpPost(params, getScanResultGroup, null, this);
					}

				} else if (scanType.equals(TYPE_URL)) {
					// 外部连接
					if (!StringUtils.isEmpty(result) && result.contains("QR/fun")) {
						code = scanPersonCode(result);
						// The extracted code is sent to a fixed service URL, and
						// getScanResultBlank maps the reply to a screen through showBlankResult.
						String url = "http://www.qrservice.example/god/QR/funApp?qr=" + code;
						loadBlankCode(url);
					} else if (!StringUtils.isEmpty(result) && result.contains("/card/zf/")) {
						scanBusCode(result);
						// Both parts must be present, so a link with fewer than two segments after
						// "zf/" gives the error message.
						if (codeGno != null && codeProId != null) {
							getNearByProDataAndInterLiveRoom(codeGno, codeProId);
						} else {
							DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_1000));
						}
					} else {
						if (result.contains("http://weixin")) {
							Log.i("DATA", "weixin");
							if (!mApp.api.isWXAppInstalled()) {
								DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
							} else {
								Log.i("DATA", "已安裝微信");
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");

								Uri content_url = Uri.parse(result.toString());
								intent.setData(content_url);
								startActivity(intent);
								finish();
							}
						} else {
							Log.i("DATA", "其他URL");
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");

							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
						}
					}

				} else if (scanType.equals(TYPE_TEXT)) {
					Log.i("DATA", "Text");
					// Plain text is shown as it is, without any request.
					Intent intent = new Intent(mContext, ShowScanResultTextAct.class);
					intent.putExtra("text", result.toString());
					startActivity(intent);
					finish();

				} else if (scanType.equals(TYPE_PRODUCT)) {
					// 产品
					if (login != null) {
						// 需解析二维码code
						String proTid = null;
						// The product id sits between the last "/" and the first "_" after it, e.g.
						// ".../p/T88_1" gives "T88". Without both characters proTid stays null.
						if (!StringUtils.isEmpty(result) && result.contains("/") && result.indexOf("_", result.lastIndexOf("/")) > -1) {
							proTid = result.substring(result.lastIndexOf("/") + 1, result.indexOf("_", result.lastIndexOf("/")));
						}
						// Sends the parsed id as "tid", which is null when the link lacked a "/"
						// and a "_" after it. getScanResultProduct handles the reply.
						params = new RequestParams(http_url + "/god/custrip/v2/gtd");
						params.addBodyParameter("tid", proTid);
						HttpUtil.getInstance().HttpPost(params, getScanResultProduct, null, this);
					} else if (result.contains("http://weixin")) {
						Log.i("DATA", "weixin");
						if (!mApp.api.isWXAppInstalled()) {
							DialogUtils.ShowConfirmDialog(mContext, mContext.getString(R.string.msg_wx_installed));
						} else {
							Log.i("DATA", "已安裝微信");
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");

							Uri content_url = Uri.parse(result.toString());
							intent.setData(content_url);
							startActivity(intent);
							finish();
						}
					} else {
						Log.i("DATA", "其他URL");
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");

						Uri content_url = Uri.parse(result.toString());
						intent.setData(content_url);
						startActivity(intent);
						finish();
					}

				} else if (scanType.equals(PURE_NUM)) {
					// 条形码
					getBarCode(result);

				}
			}
		} else {
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_1000));
			finish();
		}

	}

	private void getBarCode(String barcode) {
		RequestParams proDataParams = new RequestParams(getString(R.string.http_service_url) + "/god/group/269899");
		proDataParams.addBodyParameter("bc", barcode);
		HttpUtil.getInstance().HttpPost(proDataParams, getBarCodeHandler, null, this);
	}

	/**
	 * When the reply reports success "0", the activity enters the live room named by its gno. An
	 * error of "-1" means the code was not recognised. finish() runs on every path, even after
	 * enterLiveRoom has started its own request.
	 */
	private Handler getBarCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isStop) {
				return;
			}
			if (msg.obj != null) {
				BarCode result = BarCode.fromJson(msg.obj.toString());
				Log.i("DATA", "getBarCodeHandler=>===" + msg.obj + "===" + result);
				if (result != null && "0".equals(result.getSuccess())) {
					enterLiveRoom(result.getGno());
				} else if (result != null && "-1".equals(result.getError())) {
					DialogUtils.showMessageCenter(mContext, getString(R.string.lb_scan_fail));
				} else {
					DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
				}
			}
			finish();
		}
	};

	private void loadBlankCode(String url) {
		if (!StringUtils.isEmpty(url)) {
			RequestParams params = new RequestParams(url);
			HttpUtil.getInstance().HttpPost(params, getScanResultBlank, null, this);
		}
	}

	/**
	 * Case 0 parses the reply and, when error is "0", lets showBlankResult choose the screen. Case
	 * 1 goes to the base class's handleSyMessage. The activity finishes in all cases once handling
	 * is done.
	 */
	private Handler getScanResultBlank = new Handler() {
		public void handleMessage(Message msg) {
			if (isStop) {
				return;
			}
			Log.i("DATA", "getScanResultBlank=>" + msg.obj);
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					BlankQrResult result = BlankQrResult.fromJson(msg.obj.toString());
					if (result != null && "0".equals(result.getError())) {
						showBlankResult(result);
					} else if (result != null && "-1".equals(result.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.lb_scan_fail));
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					}
					break;
				case 1:
					handleSyMessage(msg.obj);
					break;
				}
			}
			finish();
		}
	};

	/**
	 * The reply arrives on getNearByProData, which stores it in forbidden and opens the map.
	 */
	private void requestNearByProData(String gno, String proId) {
		RequestParams proDataParams = new RequestParams(getString(R.string.http_service_url) + "/god/prodNew/267573");
		proDataParams.addBodyParameter("prodId", proId);
		proDataParams.addBodyParameter("gno", gno);
		HttpUtil.getInstance().HttpPost(proDataParams, getNearByProData, null, this);
	}

	/**
	 * Expects forbidden to be set already. gno and oid are added only when the group is in the
	 * local table, and each list is added only when non-null. The casts require the returned lists
	 * to be Serializable.
	 */
	private void toMapAct(String gno) {
		List<SyGoods> prods = forbidden.getProds();
		List<String> prodCata = forbidden.getProdCata();
		List<String> mapCata = forbidden.getProdMapCata();
		DialogUtils.disProgress(TAG);
		Intent intent = new Intent(this, AmapLocationGoodsAct.class);
		Bundle bundle = new Bundle();
		SyLR group = GpDao.getSyGp(mApp.db, gno);
		if (group != null) {
			bundle.putString("gno", gno);
			bundle.putString("oid", group.getOid());
		}
		if (prods != null) {
			bundle.putSerializable("prod", (Serializable) prods);
		}
		bundle.putString("from", "group");
		if (prodCata != null) {
			bundle.putSerializable("prodCata", (Serializable) prodCata);
		}
		if (mapCata != null) {
			bundle.putSerializable("mapCata", (Serializable) mapCata);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Reaches the activity through a weak reference and returns when it has been collected. Case 0
	 * stores the parsed reply on that activity and opens the map for codeGno. Other codes are
	 * passed to handleSyException.
	 */
	private class GetNearByProData extends Handler {
		WeakReference<ScanResultCodeAct> mFmtReference;

		GetNearByProData(ScanResultCodeAct activity) {
			// 持有弱引用
			mFmtReference = new WeakReference<ScanResultCodeAct>(activity);
		}

		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			ScanResultCodeAct act = mFmtReference.get();
			if (act == null) {
				// 如果弱引用已被回收
				return;
			}
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					Log.i(TAG, "附近s1=" + msg.obj.toString());
					GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
					DialogUtils.disProgress(TAG);
					act.forbidden = gForbidden;
					toMapAct(act.codeGno);
					break;

				case 1:
					handleSyException(msg.obj);
					DialogUtils.disProgress(TAG);
					break;

				default:
					handleSyException(msg.obj);
					DialogUtils.disProgress(TAG);
					break;
				}
			}
		}
	}

	/**
	 * A group already in the local table gets today's product id and date and then goes straight
	 * to the nearby-products query. Otherwise it is joined first with fav "Y", and
	 * interLiveRoomHandler continues the chain. A null gno does nothing.
	 */
	private void getNearByProDataAndInterLiveRoom(final String gno, final String proId) {
		if (gno != null) {

			if (GpDao.isExistGp(mApp.db, gno)) {
				SyLR old = GpDao.getSyGp(mApp.db, gno);
				Log.i(TAG, "今天 = " + DateUtil.getToday());
				GpDao.updateServiceProId(mApp.db, old.getGno(), proId, DateUtil.getToday());

				requestNearByProData(gno, proId);

			} else {
				if (mApp.isNetworkConnected()) {
					params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
					params.addBodyParameter("gno", gno);
					params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", "Y");
					HttpUtil.getInstance().HttpPost(params, interLiveRoomHandler, null, this);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			}
		}
	}

	/**
	 * After a successful join it saves the group, or updates it if it is already stored, with
	 * codeProId and today's date, then queries nearby products. codeProId comes from the field, so
	 * scanBusCode must have run before.
	 */
	private Handler interLiveRoomHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					SyLR gf = SyLR.fromJson(msg.obj.toString());
					if (gf != null && "0".equals(gf.getError())) {
						SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
						if (old == null) {
							gf.setServiceProId(codeProId);
							gf.setServiceProDate(DateUtil.getToday());
							GpDao.saveSyGp(mApp.db, gf);
						} else {
							GpDao.updateServiceProId(mApp.db, gf.getGno(), codeProId, DateUtil.getToday());
						}
						DialogUtils.disProgress(TAG);
						requestNearByProData(gf.getGno(), codeProId);

					} else if (gf != null && "-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					}
					break;
				case 1:
					handleSyException(msg.obj);
					DialogUtils.disProgress(TAG);
					break;
				}
			}
		}
	};

	/**
	 * Nothing happens when val is empty. An empty operType opens val as a web page. Codes "1" to
	 * "6" pick a live room list, live room, featured group, keyword search, goods chat or web
	 * page. Any other code does nothing, and the calling handler finishes afterwards anyway.
	 */
	protected void showBlankResult(BlankQrResult blankResult) {
		if (!StringUtils.isEmpty(blankResult.getVal())) {
			String val = blankResult.getVal();
			if (StringUtils.isEmpty(blankResult.getOperType())) {
				Intent mWeb = new Intent(mContext, AdWebActivity.class);
				mWeb.putExtra("url", val);
				startActivity(mWeb);
				finish(); 
			} else {
				String blankCode = blankResult.getOperType();
				if ("1".equals(blankCode)) {
					Intent intent = new Intent(mContext, LiveRoomListMAct.class);
					if (StringUtils.isEmpty(blankResult.getExt())) {
						intent.putExtra("title", getString(R.string.lb_trip_talent_live_room_1));
					} else {
						intent.putExtra("title", blankResult.getExt());
					}
					intent.putExtra("cont", val);
					startActivity(intent);
					finish();
				} else if ("2".equals(blankCode)) {
					enterLiveRoom(val);
				} else if ("3".equals(blankCode)) {
					Intent intent = new Intent(mContext, BestGroupChatAct.class);
					intent.putExtra("gno", val);
					intent.putExtra("title", blankResult.getExt());
					startActivity(intent);
					finish();
				} else if ("4".equals(blankCode)) {
					getKeyData(val);
				} else if ("5".equals(blankCode)) {
					loadGoodsData(val);
				} else if ("6".equals(blankCode)) {
					Intent mWeb = new Intent(mContext, AdWebActivity.class);
					mWeb.putExtra("url", val);
					startActivity(mWeb);
					finish();
				}

			}
		}
	}

	/**
	 * A group already stored locally opens its chat at once without finishing. Otherwise the group
	 * is fetched with fav "N", and getGroup saves it and opens the chat.
	 */
	public void enterLiveRoom(String gno) {
		if (gno != null) {
			// 直播间
			if (GpDao.isExistGp(mApp.db, gno)) {
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gno);
				intent.putExtra("isLive", "isLive");
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
					params.addBodyParameter("gno", gno);
					params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", "N");
					HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			}
		}
	}

	/**
	 * On success it saves a new group, broadcasts a group update with its gno, and for type "25"
	 * also asks the trip share screen to refresh. It then opens the chat as a live room. Unlike
	 * the scan handlers, it does not check isStop.
	 */
	private Handler getGroup = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					SyLR gf = SyLR.fromJson(msg.obj.toString());
					if (gf != null && "0".equals(gf.getError())) {
						SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
						if (old == null) {
							GpDao.saveSyGp(mApp.db, gf);
						}
						DialogUtils.disProgress(TAG);

						Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

						if (gf.getTp().equals("25")) {
							Intent mIntent = new Intent("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
						}

						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", gf.getGno());
						intent.putExtra("isLive", "isLive");
						mContext.startActivity(intent);
					} else if (gf != null && "-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					}
					break;
				case 1:
					handleSyException(msg.obj);
					DialogUtils.disProgress(TAG);
					break;
				}
			}
		}
	};

	/**
	 * Each product gets a chat whose group number is the product id. A placeholder group record is
	 * stored the first time, and the chat opens after a 500 ms delay with the product attached.
	 */
	private Handler goodsDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null || msg.obj == null) {
				DialogUtils.disProgress(TAG);
				return;
			}

			switch (msg.what) {
			case 0:
				final SyGoods newGoods = SyGoods.fromJson(msg.obj.toString());
				if (newGoods != null) {
					SyLR syLR = GpDao.getSyGp(mApp.db, newGoods.getProdId());
					if (syLR == null) {
						syLR = new SyLR();
						syLR.setGno(newGoods.getProdId());
						syLR.setEp("Y");
						syLR.setNm(newGoods.getCon());
						syLR.setSt("N");
						syLR.setTp("20");
						syLR.setOtp("BS");
						GpDao.saveSyGp(mApp.db, syLR);
					}
					syLR.setOtp("BS");
					new Handler().postDelayed(new Runnable() {
						public void run() {

							ScanResultCodeAct.this.finish();
							Intent intent = new Intent(mContext, GroupChatAct.class);
							intent.putExtra("gno", newGoods.getProdId());
							intent.putExtra("prod", newGoods);

							if (!StringUtils.isEmpty(newGoods.getCon())) {
								intent.putExtra("title", newGoods.getCon());
							}
							startActivity(intent);

							finish();
						}
					}, 500);
				}
				break;

			case 1:
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
				break;

			}
			DialogUtils.disProgress(TAG);
		}
	};

	/**
	 * The product id is posted only when online and non-null, and goodsDataHandler handles the
	 * reply.
	 */
	public void loadGoodsData(String prodId) {
		if (mApp.isNetworkConnected()) {
			if (prodId != null) {
				RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/prodNew/362576");
				params.addBodyParameter("prodId", prodId);

				HttpUtil.getInstance().HttpPost(params, goodsDataHandler, null, this);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 查询直播间数据
	 */
	public void getLiveRoomDatas(String gno) {
		// A null gno sends nothing and shows no message. The progress dialog shown here is closed
		// by getLiveRoomDatasHandler.
		if (mApp.isNetworkConnected()) {
			if (gno != null) {
				RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/groupLiveRoom/256733");
				params.addBodyParameter("gnos", gno);
				DialogUtils.showProgress(TAG, mContext, "", false);
				HttpUtil.getInstance().HttpPost(params, getLiveRoomDatasHandler, null, this);
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Only the first room in the reply is used. An empty or missing list shows a server error, and
	 * the activity stays open.
	 */
	private Handler getLiveRoomDatasHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtils.disProgress(TAG);
			if (msg == null || msg.obj == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Log.i(TAG, "精选" + msg.obj);
				LRoomResp liveResp = LRoomResp.fromJson(msg.obj.toString());
				if (liveResp != null && liveResp.getDatas() != null && liveResp.getDatas().size() > 0) {
					final LRoom room = liveResp.getDatas().get(0);
					enterBestGroup(room);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
				}
				break;

			case 1:
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
				break;

			}
		}
	};

	/**
	 * The first image, if any, is passed as "ico". The adminIds cast requires the room to hold an
	 * ArrayList. A SyLR built from the room fields is passed as "gp".
	 */
	public void enterBestGroup(LRoom room) {
		if (room != null) {
			Intent intent = new Intent(mContext, BestGroupChatAct.class);
			intent.putExtra("gno", room.getGno());
			intent.putExtra("oid", room.getOid());
			intent.putExtra("title", room.getNm());
			if (room.getIgs() != null && room.getIgs().size() > 0)
				intent.putExtra("ico", room.getIgs().get(0));
			intent.putExtra("changeSelected", room.getChangeSelected());
			intent.putStringArrayListExtra("adminIds", (ArrayList<String>) room.getAdminIds());
			SyLR gp = new SyLR();
			gp.setGno(room.getGno());
			gp.setNm(room.getNm());
			gp.setOid(room.getOid());
			gp.setIsService(room.getIsService());
			intent.putExtra("gp", gp);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Posts the keyword from a blank-code reply, and refreshDataHandler shows the matching
	 * products.
	 */
	private void getKeyData(String keyword) {
		if (mApp.isNetworkConnected()) {
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/prodNew/689825");
			rParams.addBodyParameter("keyword", keyword);

			DialogUtils.showProgress(TAG, mContext, "", false);

			HttpUtil.getInstance().HttpPost(rParams, refreshDataHandler, null, ScanResultCodeAct.this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Opens the product list only when at least one product came back. The activity finishes in
	 * every case, so an empty result just closes the scan screen.
	 */
	private Handler refreshDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0 && msg.obj != null) {
				SyGoodsPage goodsPage = SyGoodsPage.fromJson(msg.obj.toString());
				if (goodsPage != null && goodsPage.getProds() != null && goodsPage.getProds().size() > 0) {
					Intent intent = new Intent(mContext, SyGoodsLrAct.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "关键字搜索");
					bundle.putSerializable("prod", (Serializable) goodsPage.getProds());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			} else if (msg.what == 1 && msg.obj != null) {
				handleSyException(msg.obj);
				DialogUtils.disProgress(TAG);
			}
			finish();
		}
	};

	/**
	 * Code "200" only finishes the activity. Any other code shows an error and dismisses the
	 * dialog, and the dismiss listener then finishes it. The isStop check runs before myDialog is
	 * used, since onDestroy sets it to null.
	 */
	private Handler getScanResultProduct = new Handler() {
		public void handleMessage(Message msg) {
			if (isStop) {
				return;
			}

			if (msg.obj == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				LineProduct pdu = LineProduct.fromJson(msg.obj.toString());
				if (pdu != null) {
					if ("200".equals(pdu.getCode())) {
						finish();
					}else{
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						myDialog.dismiss();
					}
				}
				break;
			case 1:
				handleSyMessage(msg.obj);
				break;
			}
		}
	};

	/**
	 * A reply with isPublic "Y" opens the public profile, and any other reply opens the friend
	 * profile, both keyed by oid. An error of "-1" means the scanned person was not found.
	 */
	private Handler getScanResultPerson = new Handler() {
		public void handleMessage(Message msg) {
			if (isStop) {
				return;
			}

			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					MyFriend mf = MyFriend.fromJson(msg.obj.toString());
					if (mf != null && "0".equals(mf.getError())) {
						if ("Y".equals(mf.getIsPublic())) {
							Intent i = new Intent(mContext, PublicInfoAct.class);
							i.putExtra("oid", mf.getOid());
							startActivity(i);
							finish();
						} else {
							Intent i = new Intent(mContext, FriendInfoAct.class);
							i.putExtra("oid", mf.getOid());
							startActivity(i);
							finish();
						}
					} else if (mf != null && "-1".equals(mf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.lb_sacn_result_fail));
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					}
					break;
				case 1:
					handleSyMessage(msg.obj);
					break;
				}
			}
			finish();
		}
	};

	/**
	 * On success it stores the group if new, asks the trip share screen to refresh for type "25",
	 * and opens the group chat.
	 */
	private Handler getScanResultGroup = new Handler() {
		public void handleMessage(Message msg) {
			if (isStop) {
				return;
			}

			Log.i("DATA", "getScanResultGroup==>" + msg.obj);
			if (msg.obj != null) {
				switch (msg.what) {

				case 0:
					SyLR gf = SyLR.fromJson(msg.obj.toString());
					if (gf != null && "0".equals(gf.getError())) {
						SyLR old = GpDao.getSyGp(mApp.db, gf.getGno());
						if (old == null) {
							GpDao.saveSyGp(mApp.db, gf);
						}
						if (gf.getTp().equals("25")) {
							Intent mIntent = new Intent("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
						}

						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", gf.getGno());
						mContext.startActivity(intent);
						finish();
					} else if (gf != null && "-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					}
					break;
				case 1:
					handleSyMessage(msg.obj);
					break;
				}
			}
			finish();
		}
	};

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
	}

	@Override
	protected void onDestroy() {
		// Set first, so that any handler that checks it and runs after this point ignores its
		// reply.
		isStop = true;
		iv_roll.clearAnimation();
		// Dismissing fires the dismiss listener, which calls finish() again on the activity that
		// is already ending.
		if (myDialog != null)
			myDialog.dismiss();
		myDialog = null;
		super.onDestroy();
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		if (params!=null && !StringUtils.isEmpty(params.getUri()) && params.getUri().indexOf("/god/friend/806971")>-1) { 
			HttpUtil.getInstance().HttpPost(params, handler, null);				
		}
	}

	/**
	 * While the activity is alive, isDestroyed() returns false, so a failure then resets isStop to
	 * false.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		// A failed request leaves the scan handlers stopped once the activity is destroyed.
		isStop = isDestroyed();
	}

}
