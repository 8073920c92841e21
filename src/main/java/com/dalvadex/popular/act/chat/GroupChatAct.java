/*
 * Runs the chat screen for a single group: it reads the group from GpDao, or builds a single-chat
 * SyLR from a contact, builds the views, shows the newest cached page from MsgDao, then asks the
 * server for newer messages. Server replies reach the Handler fields and nested Handler classes.
 * Their data goes through saveData or saveOldData, which write messages and per-group timestamp
 * keys to the database. The shared msgs list is then rebuilt along with its msgIndex and
 * msgTmpIndex maps, which the adapter and most edits depend on. Two broadcast receivers apply new,
 * deleted, sending and failed messages and permission changes sent by services. The isLoading flag
 * serialises most user-started requests, and dismissing the progress dialog cancels the latest
 * stored request.
 */
package com.dalvadex.popular.act.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.chat.liveroom.setting.LiveRoomSettingAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.chat.shareforward.MyChatAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.contacts.publics.PublicInfoAct;
import com.dalvadex.popular.act.gpsetting.GpSettingAct;
import com.dalvadex.popular.act.gpsetting.GpSingleSettingAct;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.my.Charge.ChargeAct;
import com.dalvadex.popular.act.pay.PaymentChannelAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.act.redpaper.RedPaperAct;
import com.dalvadex.popular.act.report.ReportWebAct;
import com.dalvadex.popular.act.reward.RewardDetailAct;
import com.dalvadex.popular.act.reward.SendRewardAct;
import com.dalvadex.popular.act.web.CommonWebAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.DoneAudioDao;
import com.dalvadex.popular.db.DraftMsgDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.LogLivingDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgBestDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.PushContent;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.GroupPayment;
import com.dalvadex.popular.model.group.LiveAds;
import com.dalvadex.popular.model.group.LiveAdsPurl;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.group.run.LiveHeadRun;
import com.dalvadex.popular.model.group.setting.GpInfo;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.logging.LogLiving;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.AudioMsg;
import com.dalvadex.popular.model.msg.DeleteSystemMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgBest;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.model.msg.PduShare;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.model.pay.Payment;
import com.dalvadex.popular.model.pdu.PduStatusResult;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.tanmu.TanMu;
import com.dalvadex.popular.model.tanmu.TanMuResp;
import com.dalvadex.popular.service.AudioMsgPlayerService;
import com.dalvadex.popular.service.AudioMsgRecorderService;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.service.GroupDownVideoService;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.service.GroupMsgSendAudioService;
import com.dalvadex.popular.service.GroupMsgSendVideoService;
import com.dalvadex.popular.service.GroupMsgSinglePicCommitService;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.service.LiveVirtualProService;
import com.dalvadex.popular.service.LocatedFromAmapService;
import com.dalvadex.popular.service.LogActionService;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.service.MsgBtnStateService;
import com.dalvadex.popular.service.ShareCommitService;
import com.dalvadex.popular.service.ShareNewsCommitService;
import com.dalvadex.popular.utils.AutoHorizontalScrollTextView;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.LoadTimeCount;
import com.dalvadex.popular.utils.NetUtils;
import com.dalvadex.popular.utils.NunberUtils;
import com.dalvadex.popular.utils.PermissionUtils;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.abs.CountDownCallBack;
import com.dalvadex.popular.utils.chatutils.ChatFeeUtils;
import com.dalvadex.popular.utils.likeUtils.LikeUtils;
import com.dalvadex.popular.utils.orderutils.OrderUtils;
import com.dalvadex.popular.utils.tanmuUtils.TanMuUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import it.gmariotti.recyclerview.adapter.SlideInLeftAnimatorAdapter;
import org.xutils.http.RequestParams;

/**
 * Group chat screen. Server replies arrive on the Handlers below, where what 0 with a non-null obj
 * carries a JSON body whose error field is "0" on success.
 *
 * 群聊
 *
 * Chat screen for one group. Request results come back through the handler fields below, one
 * handler per kind of request.
 *
 * 群聊界面：消息操作、更多功能弹窗、商品购买部分与生命周期处理。
 *
 * Lint's NewApi check is suppressed for the whole class, so API-level calls in it are not flagged.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	/**
	 * Layout manager of the message list. onScrolled reads the first and last visible positions
	 * from it, and the paging code uses it for scrollToPositionWithOffset when older messages are
	 * prepended.
	 */
	private LinearLayoutManager mLayoutManager;
	/**
	 * Layout manager of the tanmu list. initView sets it to reversed layout with stack-from-end.
	 */
	private LinearLayoutManager tmLayoutManager;
	
	public static final String TAG = "GroupChatAct";

    /**
     * Request code for ChargeAct. On RESULT_OK, onActivityResult runs checkPayment again for the
     * current group.
     */
    private static final int EDIT_CHARGE = 1024;
	
	private static final String FIRST_LIVE_ROOM_CHAT_TAG = "FIRST_LIVE_ROOM_CHAT_TAG";

	/**
	 * Prefixes of the three per-group timestamp keys. Each is stored in AppDao with gno appended.
	 * saveData and saveOldData build the same strings inline: gl_ holds the newest ults seen,
	 * gl_old_ the oldest ults, and gl_updata_old_ the smallest lts.
	 */
	public static final String OLD_MSG_LTS_TAG = "/god/groupMsg/v2/gl_updata_old_";
	public static final String NEW_MSG_ULTS_TAG = "/god/groupMsg/v2/gl_";
	public static final String OLD_MSG_ULTS_TAG = "/god/groupMsg/v2/gl_old_";
	/**
	 * Positions in this list are what msgIndex and msgTmpIndex store. Any insert or removal that
	 * shifts items must be followed by saveMsgIndex, or by direct map updates, or later lookups
	 * hit the wrong row.
	 */
	public List<GMsg> msgs; // 当前显示的数据源
	/**
	 * The newest tanmu are inserted at index 0. getTanMuContent trims entries from the end once
	 * six or more are held.
	 */
	private List<TanMu> tanMus;
	/**
	 * Rebuilt by updateSinglePicWallData through PicWallUtils from tp "110" messages that are not
	 * flagged as emoji. sPicIdexMap is the map filled alongside it.
	 */
	public List<PicWall> sPiclist;
	public Map<String,Integer> sPicIdexMap;

	/**
	 * Last page read by getPageData. showData, saveData, addBeforeData and showLastNewMsg set it,
	 * and refreshData appends it to msgs.
	 */
	List<GMsg> msgsDb;
	private GroupTanmuAdapter tmAdapter;
	public RecyclerView ry_tanmu; //弹幕
	public RecyclerView lv_group; // 消息列表控件
	RequestParams params; // 请求参数
	/** 异步请求 */
	org.xutils.common.Callback.Cancelable canceable;
	/**
	 * Shared by the delete, fee, more-menu and paid-order dialogs. Opening one of them overwrites
	 * the reference, and the handlers that close "the" dialog act on whichever was opened last.
	 */
	private AlertDialog myDialog;//已完成订单弹出框
	public static final int PayForGoods = 20002;
	public static final String POPUP_TAG = "POPUP_GUIDE_TAG";
	/**
	 * Page size used by getPageData. Each local page holds at most this many messages.
	 */
	public static final int PAGE_ITEM_CNT = 20;
	/**
     * 用于刷新界面的msg最后点
     */
	int dbSize = 0;
	/**
	 * Maps a message's gmid, or its mid when gmid is empty, to its position in msgs. insertNewMsg
	 * and the delete actions use it to replace or remove rows in place.
	 */
	Map<String, Integer> msgIndex;
	/**
	 * Maps the client-side tmpid of a message still being sent to its position in msgs. The sent,
	 * progress and fail broadcasts use it to swap the placeholder for the server copy.
	 */
	Map<String, Integer> msgTmpIndex;
	Map<String, Integer> tMsgIndex;
	Map<String, Integer> tMsgTmpIndex;

	// 当前会员
	public LoginUser user;
	
	// 群组编号
	public String gno;
	// 群组对象
	/**
     * 当前group对象
     */
	public SyLR gp;
	/**
	 * Live-room state parsed from the LoadTipHandler or GetNearByProData reply. It stays null
	 * until one of those arrives, which is why most readers check it first.
	 */
	public GroupForbidden forbidden;
	/**
	 * 群管理员列表
	 */
	public List<String> adminIds; //管理员
	/**
	 * 卖方列表
	 */
	public List<String> stOpenIds;
	/**
	 * tempOid and tempSt are saved by setFansOpenSMsg, so that setFansOpenSMsgHanlder knows which
	 * user and which state ("N" or "O") the reply confirms.
	 */
	private String tempOid;
	private String tempSt;
	public String gpNm;
	private String gpBg;
	/** 标题 */
	private String title;
	/**
	 * loadData reads this from the gl_ key. A stored "0" is turned into an empty string, so no
	 * ults parameter is sent.
	 */
	private String lts; // 群消息最大时间戳
	/**
	 * Set true just before a guarded request is posted. It is cleared by the reply handlers, by
	 * onFail and by the progress dialog's dismiss listener. While it is true, most actions show
	 * the busy message instead of sending.
	 */
	private boolean isLoading = false; // 是否正在加载消息
	/**
	 * Overwritten by every getPageData call with the number of stored messages older than that
	 * call's cutoff.
	 */
	private int totleSize = 0; // 消息总数量
	/**
	 * Taken from the launching intent. The value 2 makes both back paths also start MainAct and
	 * broadcast ACTION_TO_MAIN_SY.
	 */
	private int currentNum;
	
	/**
	 * One 30-second LoadTimeCount per tmpid, created by addLoadCount. When it runs out, hiddenLoad
	 * clears the sending spinner of that message.
	 */
	public ArrayMap<String, LoadTimeCount> countMap;
	/**
	 * Queue of message batches. addNewMsgToList appends a batch and drains the queue on the main
	 * thread.
	 */
	private List<List<GMsg>> insertMsgs; // 新消息列表
	private GMsg newMsg;
	/**
	 * When true, the next refresh scrolls to the last row and the flag is then cleared. Code sets
	 * it when the user is already at the bottom or a just-sent message must come into view.
	 */
	public boolean isMoveLastItem = false; // 新消息是否自动滚动
	/**
     * 用于标记是启动线程
     */
	private boolean isStartInsertMsgsRunnable = false;
	GpChatAdapter adapter; // 列表适配器
	/**
	 * Orders messages by lts, oldest first. See ComparatorMsg.
	 */
	ComparatorMsg comparator = new ComparatorMsg();
	
	MsgReceive msgReceiver;
	
	MyReceive myReceiver;
	
	MyProgressDialog progressDialog;
	RespData respData;
	
	/**
	 * Set in onCreate when the group's tp is "10". It picks the single-chat icons and the
	 * single-chat settings screen.
	 */
	public boolean isSingleChat = false; // 设定群有两种 一种是单聊 一种是普通群
	
	/**
	 * Group price copied from the CheckPaymentHandler reply. showMoreDialog compares it with zero.
	 */
	private double grpPayAmount = 0.00;
	private String grpPayTip;
	/**
	 * ACTION_MSG_SINGLE_PIC sets this to "YES". The next onPause then leaves AudioMsgPlayerService
	 * running and resets it to "NO".
	 */
	private String isKeepGoing = "NO"; // YES keep going, NO stop
	
	/**
	 * JSON array of DeleteSystemMsg entries read from the GROUP_DELETE_SYSTEM config key. saveData
	 * and saveOldData use it to remove system messages for this group type.
	 */
	private String delSys = null;
	/**
     * 用于标记本地定位
     */
	private boolean isLocating = false;
	// 是否销毁
	private boolean isDestroyed;
	
	/**
	 * isAnthor and isAdmin are set by isAdminHandler. The owner has both; a listed admin has only
	 * isAdmin.
	 */
	public boolean isAnthor = false;
	public boolean isAdmin = false; // 不是管理员
	
	/** 用户是否登录来自于H5 */
	private String beFromWeb;
	/** 是否正在直播 */
	private String isLive;
	/**
	 * Room passed to enterLiveRoomProAct. GetNearByProData and toProListAct read it when the
	 * nearby-products reply arrives.
	 */
	private LRoom lRoom;
	private LiveHeadRun liveheadRun;
	private String trainTip;
	private String trainUrl;
	
	private PopupWindow window;
	private View view_l;
	SyGoods goods;
	
	/**
	 * prods, prodCata, mapCata and map are replaced by LoadTipHandler with the live-room reply.
	 * entoGoods and showVirtualMsg read them, so prods can become null after that reply.
	 */
	private List<SyGoods> prods = new ArrayList<SyGoods>();
	private List<String> prodCata = new ArrayList<String>(); 
	private List<String> mapCata = new ArrayList<String>();
	SyGoodsMap map;
	/**
	 * Makes sure saveData schedules the delayed system-message purge only once for the life of
	 * this screen.
	 */
	boolean isDelete = false;
	/**
	 * 是否需要收费
	 */
	private boolean isRequiredPay = true; // 是否为付费群
	
	/**
	 * "N" until CheckPaymentHandler copies the server value. entoBest passes it on to
	 * BestGroupChatAct.
	 */
	private String isShare = "N";//是否分享数据
	private String selectedOpen = "N";//是否选择表白栏
	/** 是否是新手引导 */
	private boolean beGuideView = false;//是否触发新手引导页
	
	/**
	 * A stored token type of "anony" sends most paid or social actions to LoginSpeAct instead.
	 */
	public String token_type = null;//以此做为跳转判断
	
	/**
	 * Set when the buyer layout for a product chat (otp "BS") is shown.
	 */
	public boolean isBuyer = false;//是否为买家
	/**
	 * Holds the first visible position reported by onScrolled, despite its name. It starts at 30,
	 * so an idle scroll state before any onScrolled call cannot match the value 0 that triggers
	 * addBeforeData.
	 */
	private int lastVisibleItem = 30;
	
	/**
	 * Reset to false in onPause. No other assignment appears here.
	 */
	public Boolean spanClicked = false; // 是否点击了String
	
	/*离开直播间*/
	private boolean isExitLive = false;//是否退出直播
	/**
	 * The launching intent's "Y" makes the title-bar back button simply finish instead of opening
	 * MainAct.
	 */
	private String backBeforAct = null;
	
	/*启用卖商品=Y,否则=N*/
	private String isSetOpen = null;
	
	/**
	 * When true, dragging or touching the message list asks the send fragment to hide the soft
	 * keyboard.
	 */
	public boolean popSoftKey = false;
	/**
	 * transaction is begun once in initView. The same object is then used wherever a
	 * SendMsgPushFmt is added later: sendBarHandler, the gag broadcasts and the product branch.
	 */
	private FragmentManager fragmentManager;// fragment
    private FragmentTransaction transaction;// fragment事件
	private SendMsgPushFmt sendMsgpushFmt;
	
	/**
	 * Last visible position from onScrolled. showLastNewMsg uses it to decide whether to follow
	 * new messages when the list is empty.
	 */
	private int visibleLastIndex;

	/**
	 * 创建者退出群聊的回调
	 */
	ExitGpHandler exitGpHandler = new ExitGpHandler(GroupChatAct.this);
	/**
	 * 加载获取权限的提示文字
	 */
	LoadTipHandler getTipHandler = new LoadTipHandler(GroupChatAct.this);
	
	/**
	 * 仅创建者说话模式
	 */
	CreatorOnlyHandler creatorOnlyHandler = new CreatorOnlyHandler(GroupChatAct.this);
	
	/**
	 * 分享直播间
	 */
	ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);
	
	/**
	 * 发红包
	 */
	SendRpHandler sendRpHandler =  new SendRpHandler(GroupChatAct.this);
	
	/**
	 * 获取新消息
	 */
	GroupChatAct.LoadHandler getMsgHandler = new GroupChatAct.LoadHandler(GroupChatAct.this);
	
	/**
	 * Base service URL from resources. Most request paths are appended to it; the payment paths
	 * use the separate http_ssl_service_url resource.
	 */
	private String http_url; // 接口地址
	
	/**
	 * voteHandler and voteRunnable are cancelled and cleared in onPause if both are set.
	 */
	private Handler voteHandler = null;
	private Runnable voteRunnable = null;
	/**
	 * 加载最新消息
	 */
	private Handler refMsgsHandler = new Handler()
	{
		// Each message posted here, usually an empty one from addNewMsgToList, refreshes the whole
		// adapter. When isMoveLastItem is still true, a scroll to the last row is queued 800 ms
		// later.
		public void handleMessage(android.os.Message msg) 
		{
			adapter.notifyDataSetChanged();
			if (isMoveLastItem)
			{
				Log.i("DATA", "3");
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						// msgs.size() is read when the delayed task runs, so it scrolls to
						// whatever row is last at that moment.
						lv_group.scrollToPosition(msgs.size()-1);
					}
				}, 800);
			}
		};
	};
	
	/**
	 * Receives the server page of older history requested by loadOldData.
	 */
	LoadOldHandler getOldMsgHandler = new LoadOldHandler(GroupChatAct.this);


	/**
	 * Reply to didGroupPaymentOrder, shown from the fee dialog's pay button. The "0" and "-7"
	 * cases are handled; any other error only closes the progress dialog, which happens first.
	 */
	@SuppressLint("HandlerLeak")
	private Handler didGroupPaymentOrderHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (msg.obj != null) {

					DialogUtils.disProgress(TAG);
					Payment pay = Payment.fromJson(msg.obj.toString());

					// Success confirms the order through OrderUtils.didPayFinish with the order
					// code. Only a confirmed finish closes the fee dialog and clears isLoading.
					if ("0".equals(pay.getError())) {
						OrderUtils.didPayFinish(mContext,pay.getOc(),new ActionCallbackListener<EntityData>() {
							@Override
							public void onSuccess(EntityData data) {
								isLoading = false;
								if (myDialog != null && myDialog.isShowing()) {
									myDialog.dismiss();
									myDialog = null;
								}
								DialogUtils.showMessage(mContext, getString(R.string.lb_pay_success));
							}
							@Override
							public void onFailure(String errorEvent, String message) {
								DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
							}
						});
					} else if ("-7".equals(pay.getError())) {

						// Error "-7" offers a top-up. ChargeAct is started with EDIT_CHARGE, so
						// coming back with RESULT_OK re-runs checkPayment.
						LikeUtils.ShowConfirmDialog(mContext,getString(R.string.lb_goods_charge),new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (LikeUtils.myDialog != null) {
									LikeUtils.myDialog.dismiss();
								}
								Intent bindIntent = new Intent(mContext,ChargeAct.class);
								startActivityForResult(bindIntent,EDIT_CHARGE);
							}
						});
					}
				}
			}
		}
	};

	/**
	 * 未完成订单的回调
	 */
	private Handler didNotPayHanlder = new Handler()
	{
		// Only what 0 with a body whose error field is "0" counts as success; everything else
		// shows the server error and keeps the screen open.
		public void handleMessage(android.os.Message msg) 
		{
			// Reply to didNotPay, which leaves the group instead of paying.
			if (msg.what==0) {
				if (msg.obj!=null) { 					
					EntityData data = EntityData.fromJson(msg.obj.toString());
					if (data == null || !"0".equals(data.getError())) {
						isLoading = false;
						DialogUtils.disProgress(TAG);
						DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
						return;
					}
					// The group row and all its messages are deleted locally. ACTION_GROUP_DELETE
					// is then broadcast with the gno so other screens drop it, before the screen
					// finishes.
					GpDao.deleteGroup(mApp.db, gno);
					MsgDao.delAllMsgByGno(mApp.db, gno);

					DialogUtils.disProgress(TAG);
					Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
					intent.putExtra("gno", gno);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					
					isLoading  = false;
					if (myDialog != null && myDialog.isShowing()) {
						myDialog.dismiss();
						myDialog = null;
					}
					finish();
				}else
				{
					DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				}
			}else
			{
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			}
		};
	};
	
	
	/**
	 * 判断直播 订单状态 的回调
	 */
	ChkPduStaHandler chkPduStaHandler = new ChkPduStaHandler(this);
	
	/**
	 * Orders messages by ascending lts. For example, lts 5 against 9 gives -1 and 9 against 5
	 * gives 1; equal values give 0. Comparing directly avoids overflow from subtracting two longs.
	 */
	class ComparatorMsg implements Comparator<GMsg>{
		@Override
		public int compare(GMsg arg0, GMsg arg1) {
			return arg0.getLts()>arg1.getLts()?1:arg0.getLts()<arg1.getLts()?-1:0;
		}	
	}
	
	private TextView tv_count;
	private TextView tv_return;
	private AutoHorizontalScrollTextView tv_title;
	private TextView tvTip;
	private RelativeLayout rlTip; // 顶部内容区域
	private View vDivider; //弹幕分割线

	private LinearLayout ll_bg;
	private ImageView iv_bg;
	private ImageView iv_right;

	private ImageView iv_left;

	private AlertDialog headerDialog;  
	private TextView tv_report;
	private TextView tv_share_to;
	private TextView tv_del;
	private TextView tv_del_local;
	private TextView tv_chat_open;
	private TextView tv_cp_txt;
	private TextView tv_dialog_header_cancel;
	private TextView tv_dialog_header_gag;
	private TextView tv_dialog_header_reward;
	private TextView tv_dialog_header_homepage;
	
	private ImageView iv_share_master;
	private View v_chat_homepage;

	private View tv_del_line;
	private View tv_del_local_line;
	private View tv_cp_txt_line;
	private View tv_chat_open_line;
	private View tv_chat_gag_him_line;
	private TextView tv_read_cnt;
	private LinearLayout ll_read_cnt;
	private ImageView iv_collect;
	private AlertDialog collectDialog;
	
	LinearLayout ll_group_seal;
	LinearLayout ll_group_seal_out;
	LinearLayout ll_group_seal_back;
	TextView tv_seal_title;
	TextView tv_payment_title;
	TextView tv_payment_exit;
	TextView tv_payment_action;
	LinearLayout ll_payment_exit;
	
	private View tv_share_to_line;
	private RelativeLayout rlBottom; // 底部内容区域
	private RelativeLayout rl_bs_bottom;
	private ImageView ivShare;
	private ImageView ivSendRed;
	
	private LinearLayout ll__turn_to_me;
	private ImageView ivSendReward;
	private LinearLayout ll_goods_introduce;
	private TextView tv_goods_intro;
	private TextView tv_goods_post_fee;
	private TextView tv_goods_price;
	private TextView tv_goods_price_intro;
	// 商品详情部分
	private ImageView iv_goods_img;
	
	private TextView tv_buy;
	private TextView tv_goods_store;
	private TextView tv_goods_no_price;
	
	private ImageView iv_chat_rwd;
	private ImageView iv_close_ad;
	
	private RelativeLayout rl_live_ad; // 广告
	private RoundAngleFImageView rv_ad; // 群内广告
	private String isShowProdAd;
	private int prodAdSec;
	private int prodAdStartSec;
	
	/**
	 * 是否从前台退到了后台
	 */
	private boolean isPauseTask = false;//播放直播是否 暂停
	
	/**
	 * Reply to getSendBarState. On "0", the send board is shown and SendMsgPushFmt is added first
	 * if missing; the host (isAnthor) also has the product bottom bar hidden. On "-2", the screen
	 * switches to the buyer layout.
	 */
	@SuppressLint("HandlerLeak")
	Handler sendBarHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					EntityData data = EntityData.fromJson(msg.obj.toString());
					if (data != null) {
						if ("0".equals(data.getError())) {
							if (sendMsgpushFmt==null) {
								sendMsgpushFmt = new SendMsgPushFmt();
							    // This reuses the transaction begun in initView rather than
							    // starting a new one.
							    transaction.add(R.id.ll_main_content, sendMsgpushFmt);
							    transaction.commitAllowingStateLoss();
							    sendMsgpushFmt.showBottomBoard();
							    if (isAnthor) {//主播的弹幕框发送跳转隐藏
							    	rl_bs_bottom.setVisibility(View.GONE);
								}
							}else {
								sendMsgpushFmt.showBottomBoard();
								if (isAnthor) {//主播的弹幕框发送跳转隐藏
									rl_bs_bottom.setVisibility(View.GONE);
								}
							}
						}else if ("-2".equals(data.getError())) {
							isBuyer = true;
							showBuyView();
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * 请求支付订单
	 */
	@SuppressLint("HandlerLeak")
	private Handler reqPayOrderHandler = new Handler()
	{
		// Reply to reqGoodsPayOrder. An order with a positive amount goes to PaymentChannelAct. A
		// zero amount is completed directly. "-7" offers a top-up, "-2" reports a timed-out order,
		// and anything else shows the generic busy message.
		public void handleMessage(android.os.Message msg) 
		{

			DialogUtils.disProgress(TAG);

			if (msg.what==0) {
				if (msg.obj!=null) { 

					Payment pay = Payment.fromJson(msg.obj.toString());//立即交易单号
					
					if (pay != null && "0".equals(pay.getError())) {
						// The amount arrives as a string. For example, "12.50" parses above zero
						// and opens PaymentChannelAct with request code PayForGoods, while "0" or
						// "0.00" takes the else path and calls OrderUtils.didPayFinish.
						if (pay!=null && pay.getAmount()!=null && Double.parseDouble(pay.getAmount())>0.00) {
							//查询到有订单，并且可以使用,此处直接赋值
							Intent payIntent = new Intent(mContext,PaymentChannelAct.class);
							payIntent.putExtra("payData", pay);
							payIntent.putExtra("gno", gno);
							payIntent.putExtra("payGoods", "Y");
							startActivityForResult(payIntent,PayForGoods);
						}else
						{
							OrderUtils.didPayFinish(mContext,pay.getOc(),new ActionCallbackListener<EntityData>() {
								@Override
								public void onSuccess(EntityData data) {
									DialogUtils.showMessage(mContext, getString(R.string.lb_pay_success));
								}
								@Override
								public void onFailure(String errorEvent, String message) {
									DialogUtils.showMessage(mContext, getString(R.string.lb_pay_undone));
								}
							});
						}
						
					}else if ("-7".equals(pay.getError())) {
						
						//弹出窗口选择，是否充值金额
						LikeUtils.ShowConfirmDialog(mContext,getString(R.string.lb_goods_charge), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (LikeUtils.myDialog != null) {
									LikeUtils.myDialog.dismiss();
								}
								Intent bindIntent = new Intent(mContext,ChargeAct.class);
								startActivityForResult(bindIntent,EDIT_CHARGE);
							}
						});
						
					}else if (pay != null && "-2".equals(pay.getError())) {//订单超时
						
						DialogUtils.showMessage(mContext, getString(R.string.lb_order_out_time));

					}else {
						
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
						
					}
				}else {
					
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
					
				}
			}else {
				
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				
			}

			DialogUtils.disProgress(TAG);
			isLoading = false;
		};
	};


	
	/**
	 * 粑取直播间附近商品
	 */
	GetNearByProData getNearByProData = new GetNearByProData(this);
	private ImageView iv_right_share;
	
	private TextView tvSwitch;

	/**
	 * 加载群
	 */
	private Handler getGroup = new Handler() {
		// Reply to the group lookup from enterRoom or enterRoomWithNoProgress. On "0", the group
		// is saved if it is not cached, ACTION_GROUP_UPDATE is broadcast, and this screen finishes
		// and reopens for the returned gno. Any other code shows the no-group message. A what of 1
		// goes to handleSyMessage.
		public void handleMessage(Message msg) {
			if (msg.obj != null) {

				switch (msg.what) {
				case 0:
					SyLR gf = SyLR.fromJson(msg.obj.toString());
					if ("0".equals(gf.getError())) {
						SyLR old = GpDao.getSyGp(mApp.db,gf.getGno());
						if (old == null) {
							GpDao.saveSyGp(mApp.db,gf);
						}
						Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
						 DialogUtils.disProgress(TAG);
						finish();
						Intent intent = new Intent(mContext,GroupChatAct.class);
						intent.putExtra("gno", gf.getGno());					
						startActivity(intent);				
					} else if ("-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext,getString(R.string.msg_err_no_group));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					}else
					{
						DialogUtils.showMessageCenter(mContext,getString(R.string.msg_err_no_group));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					}					
					
					break;
				case 1:
					handleSyMessage(msg.obj);
					isLoading = false;
					DialogUtils.disProgress(TAG);
					break;
				}				
			}			
		}
	};
	
	
	/**
	 * 点击粉丝系统通知使用的回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler setFansOpenSMsgHanlder = new Handler()
	{
		// Reply to setFansOpenSMsg. On success, stOpenIds is updated to match tempSt, so the
		// header dialog's toggle text follows the new state.
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					EntityData entityData = GMsg.fromJson(msg.obj.toString());
					if (entityData != null) {
						if ("0".equals(entityData.getError())) {

							// tempSt is "N" when public posting was cancelled: the first entry
							// equal to tempOid is removed. Otherwise ("O") tempOid is appended;
							// repeated opens can add duplicates, and isOpenHandler only tests
							// membership.
							if (tempSt.equals("N")) {
								for (int i = 0 ; i < stOpenIds.size() ; i++) {
									String str = stOpenIds.get(i);
									if (str != null && tempOid != null && str.equals(tempOid)) {
										stOpenIds.remove(i);
										break;
									}
								}
								DialogUtils.showMessage(mContext, mContext.getString(R.string.lb_chat_content_no_open));
							}else {
								if (tempOid != null) {
									stOpenIds.add(tempOid);
								}						
								DialogUtils.showMessage(mContext, mContext.getString(R.string.lb_chat_content_open));
							}						
						}else  {
							DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
						}
					}else
					{
						DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
					}
					
					break;
				case 1:
					handleSyMessage(msg.obj);
					break;
				}
			}			
			isLoading = false;
			
			DialogUtils.disProgress(TAG);
		};
	};

	private boolean tanMuState = false;

	SetFavHandler setFavHandler = new SetFavHandler(this);

	@SuppressLint("HandlerLeak")
	private Handler setFansDisSMsgHanlder = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				isLoading = false;
				DialogUtils.disProgress("GroupChatAct");
				return;
			}
			switch (msg.what) {
			case 0:
				GMsg gm = GMsg.fromJson(msg.obj.toString());
				if (gm == null) {
					DialogUtils.showMessage(mContext,
							mContext.getString(R.string.msg_err_server));
					break;
				}
				if ("0".equals(gm.getError())) {
					DialogUtils.showMessage(mContext, mContext
							.getString(R.string.lb_live_fans_dissmsg));
				} else {
					DialogUtils.showMessage(mContext,
							mContext.getString(R.string.msg_err_server));
				}
				break;
			case 1:
				handleSyMessage(msg.obj);
			}
			isLoading = false;
			DialogUtils.disProgress("GroupChatAct");
		};
	};

	/** 查询商品信息 */
	private Handler goodsDataHandler = new Handler() {
		// Reply to loadGoodsData. A stub SyLR keyed by the product id is saved when none is stored
		// (otp "BS", tp "20", name taken from the description). After 500 ms this screen finishes
		// and reopens with that id as gno and the goods as "prod".
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg != null && msg.obj.toString() != null) {
				switch (msg.what) {
				case 0:
					final SyGoods newGoods = SyGoods
							.fromJson(msg.obj.toString());
					if (newGoods != null) {
						SyLR syLR = GpDao.getSyGp(
								BaseFragmentAct.mApp.db,
								newGoods.getProdId());
						if (syLR == null) {
							syLR = new SyLR();
							syLR.setGno(newGoods.getProdId());
							syLR.setEp("Y");
							syLR.setNm(newGoods.getCon());
							syLR.setSt("N");
							syLR.setTp("20");
							syLR.setOtp("BS");
							GpDao.saveSyGp(
									BaseFragmentAct.mApp.db, syLR);
						}
						syLR.setOtp("BS");
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								finish();
								Intent intent = new Intent(
										mContext,
										GroupChatAct.class);
								intent.putExtra("gno",
										newGoods.getProdId());
								intent.putExtra("prod",
										newGoods);
								startActivity(intent);
							}
						}, 500);

					}
					break;
				case 1:
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_server));
					break;
				}
			}
			DialogUtils.disProgress("GroupChatAct");
			isLoading = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.act_group_chat);
		// The nickname cache in ChatFHeadUtil is static. It is cleared here so names from a
		// previous chat are not reused.
		ChatFHeadUtil.nickNameMap.clear();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		MyApp.getInstance().register(this);
		http_url = getString(R.string.http_service_url);
		// gno is the key for almost every query and broadcast action below.
		gno = getIntent().getStringExtra("gno");
		beFromWeb = getIntent().getStringExtra("beFromWeb");
		backBeforAct = getIntent().getStringExtra("backBeforAct");
		isLive =  getIntent().getStringExtra("isLive");
		goods = (SyGoods) getIntent().getSerializableExtra("prod");
		title = getIntent().getStringExtra("title");
		LoginResponse loginResponse = LoginDao
				.getLoginInfo(mApp.db);
		// token_type stays null unless the stored login carries one. Only the value "anony" is
		// tested later.
		if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
			token_type = loginResponse.getToken_type();
		}
		currentNum = getIntent().getIntExtra("currentNum", 0);
		isDestroyed = false;

		user = UserProfileDao.getLoginUserInfo(mApp.db);

		// The config is read twice; the value is kept only when the first read is non-null.
		if (SyConfigDao.getData(mApp.db, "GROUP_DELETE_SYSTEM") != null){
			delSys = SyConfigDao.getData(mApp.db, "GROUP_DELETE_SYSTEM");
		}
		/** 从数据库中获取群组 */
		if (!StringUtils.isEmpty(gno)){
			gp = GpDao.getSyGp(mApp.db, gno);
		}
		// 单聊时用联系人的备注名刷新群的名字
		if (gp != null && gp.getTp()!=null &&gp.getTp().equals("10")) {
			Contact cc = ContactDao.getContactByGno(mApp.db, gno);
			if (cc != null && !StringUtils.isEmpty(cc.getNote())) {
				gp.setNm(cc.getNote());
			}
		}
		// If no group is stored but a contact matches gno, a single-chat SyLR is built in memory
		// and is not saved. If neither exists, checkGpIsExist finishes the screen and, with gp
		// still null, initView never runs.
		if (gp == null){// 如果gp为空
			Contact cc = ContactDao.getContactByGno(mApp.db, gno);
			if (cc != null) {// 判断联系人数据库中是否存在
				gp = new SyLR();
				gp.setTp("10");
				gp.setGno(gno);
				if (!StringUtils.isEmpty(cc.getNote()) ){
					gp.setNm(cc.getNote());
				}else {
					gp.setNm(cc.getNm());
				}
				gp.setLt(DateUtil.getSysTimeMillis());
				gp.setIco(cc.getImg());
			} else {// 判断群组是否存在
				checkGpIsExist();
			}
		}
		if (gp != null) {
			if("10".equals(gp.getTp())){
				isSingleChat = true;
			}
			initView();
			// Live rooms (tp "25") take the admin list from the intent, work out the user's role,
			// and then ask the server for the permission and ad state through getTipTask.
			if ("25".equals(gp.getTp())) {
				adminIds = (List<String>) getIntent().getSerializableExtra(
						"adminIds");
				isAdminHandler();
				// 获取提示信息
				getTipTask();
			}
		}
		// The upload, receive and location services start only 15 seconds after creation. The
		// delayed task still runs if the screen has already closed, and startGroupService only
		// checks that gp is set.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startGroupService();
			}
		}, 15000);
	}

	/**
	 * Binds views, wires every click and scroll listener, creates msgs and the index maps, shows
	 * cached messages, starts the server fetch, adds the send fragment or buyer layout, and
	 * registers both receivers. It runs only when gp is not null.
	 */
	void initView() {
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_title = (AutoHorizontalScrollTextView) findViewById(R.id.tv_title);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right_share = (ImageView) findViewById(R.id.iv_right_share);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		vDivider = findViewById(R.id.v_divider);
		rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rlTip = (RelativeLayout) findViewById(R.id.rl_tip);
		tvSwitch = (TextView) findViewById(R.id.tv_switch);
		ivSendRed = (ImageView) findViewById(R.id.iv_red);
		ivSendReward = (ImageView) findViewById(R.id.iv_reward);
		ivShare = (ImageView) findViewById(R.id.iv_share);
		iv_collect = (ImageView) findViewById(R.id.iv_collect_live);
		view_l = findViewById(R.id.view_l);

		ll_group_seal = (LinearLayout) findViewById(R.id.ll_group_seal);
		ll_group_seal_back = (LinearLayout) findViewById(R.id.ll_group_seal_back);
		ll_group_seal_out = (LinearLayout) findViewById(R.id.ll_group_seal_out);
		tv_seal_title = (TextView) findViewById(R.id.tv_seal_title);
		iv_share_master = (ImageView) findViewById(R.id.iv_share_master);
		rl_live_ad = (RelativeLayout) findViewById(R.id.rl_live_ad_view);
		iv_close_ad = (ImageView) findViewById(R.id.iv_close_ad);
		rv_ad = (RoundAngleFImageView) findViewById(R.id.rv_ad);
		iv_chat_rwd = (ImageView) findViewById(R.id.iv_chat_rwd);

		rl_bs_bottom = (RelativeLayout) findViewById(R.id.rl_bs_bottom);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_no_price = (TextView) findViewById(R.id.tv_goods_no_price);
		tv_buy = (TextView) findViewById(R.id.tv_buy);

		ll_goods_introduce = (LinearLayout) findViewById(R.id.goods_introduce);
		iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
		tv_goods_intro = (TextView) findViewById(R.id.tv_goods_intro);
		tv_goods_post_fee = (TextView) findViewById(R.id.tv_post_fee);
		tv_goods_store = (TextView) findViewById(R.id.tv_goods_sale_store);
		tv_goods_price_intro = (TextView) findViewById(R.id.tv_goods_price_intro);

		ll_read_cnt = (LinearLayout) findViewById(R.id.ll_read_cnt);
		tv_read_cnt = (TextView) findViewById(R.id.tv_read_cnt);

		iv_bg = (ImageView) findViewById(R.id.iv_bg);

		// A "title" extra wins over the computed name. Otherwise modGpNm also sets the title text
		// and returns it.
		if (StringUtils.isEmpty(title)) {
			super.initView(modGpNm(), tv_title, iv_left, null);
		} else {
			super.initView(title, tv_title, iv_left, null);
		}

		if (gp != null && "10".equals(gp.getTp())) {
			iv_chat_rwd.setVisibility(View.GONE);
		} else {
			iv_chat_rwd.setVisibility(View.GONE);
		}
		// Tapping anywhere on the ad overlay, or on its close icon, hides it without recording a
		// click.
		rl_live_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_live_ad.setVisibility(View.GONE);
			}
		});
		iv_close_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_live_ad.setVisibility(View.GONE);
			}
		});

		iv_left.setImageResource(R.drawable.title_bar_return_selector);
		// Back arrow: from the web ("Y") it opens MainAct. With backBeforAct "Y" it only finishes.
		// Otherwise MainAct is opened with CLEAR_TOP, and currentNum 2 first also opens MainAct
		// and broadcasts ACTION_TO_MAIN_SY. In every case GroupReceiveService then gets the gno
		// with "read".
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if ("Y".equals(beFromWeb)) {
					Intent intent = new Intent(mContext, MainAct.class);
					intent.putExtra("ad", "N");
					startActivity(intent);
				} else {
					if (backBeforAct != null && backBeforAct.equals("Y")) {
						finish();
					} else {
						if (2 == currentNum) {
							Intent intent = new Intent(mContext, MainAct.class);
							intent.putExtra("ad", "N");
							startActivity(intent);
							Intent intent1 = new Intent(
									"com.dalvadex.popular.action.ACTION_TO_MAIN_SY");
							LocalBroadcastManager.getInstance(mContext)
									.sendBroadcast(intent1);

						}
						Intent intent = new Intent(mContext, MainAct.class);
						intent.putExtra("ad", "N");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);
					}
				}
				Intent service = new Intent(mContext, GroupReceiveService.class);
				service.putExtra("gno", gp.getGno());
				service.putExtra("read", "read");
				mContext.startService(service);
				if (sendMsgpushFmt != null) {
					sendMsgpushFmt.hideSoftKeyBoard();
				}
			}
		});

		ll_group_seal_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_group_seal_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				didNotPay();
			}
		});

		// Chooses the right-hand icon. Public groups get the public icon. Multi-member groups get
		// the settings icon, and tp "25" also sets the share and collect icons. Single chats get
		// the add-friend icon with the member count hidden.
		if (gp != null && "Y".equals(gp.getIsPublic())) {
			iv_right.setImageResource(R.drawable.icon_chat_public);
			iv_right.setPadding(0, DisplayUtil.dip2px(mContext, 7), 0,
					DisplayUtil.dip2px(mContext, 7));
		} else {
			if (!isSingleChat) {
				if ("25".equals(gp.getTp())) {
					ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
					iv_right.setImageResource(R.drawable.liveroom_nav_r_setting);
					
					// With a logged-in user, both the owner and the non-owner paths end with
					// iv_collect visible and iv_share_master hidden. Only the no-user path hides
					// iv_collect, and only for product rooms.
					if (user != null && !StringUtils.isEmpty(user.getUoid())) {
						if (gp != null && !StringUtils.isEmpty(gp.getOid())) {
							if (user.getUoid().equals(gp.getOid())) {
								iv_collect.setVisibility(View.VISIBLE);
								view_l.setVisibility(View.VISIBLE);
								iv_share_master.setVisibility(View.GONE);
							} else {
								if (gp.getIsProduct() != null
										&& "Y".equals(gp.getIsProduct())) {
									iv_collect.setVisibility(View.VISIBLE);
									view_l.setVisibility(View.VISIBLE);
								} else {
									iv_collect.setVisibility(View.VISIBLE);
									view_l.setVisibility(View.VISIBLE);
								}
								iv_share_master.setVisibility(View.GONE);
							}
						}

					} else {
						if (gp.getIsProduct() != null
								&& "Y".equals(gp.getIsProduct())) {
							iv_collect.setVisibility(View.GONE);
							view_l.setVisibility(View.GONE);
						} else {
							iv_collect.setVisibility(View.VISIBLE);
							view_l.setVisibility(View.VISIBLE);
						}
						iv_share_master.setVisibility(View.GONE);
					}

				} else {
					iv_right.setImageResource(R.drawable.liveroom_nav_r_setting);
				}

			} else {
				iv_right.setImageResource(R.drawable.ic_nav_add_friend);
				iv_right.setPadding(0, DisplayUtil.dip2px(mContext, 7), 0,
						DisplayUtil.dip2px(mContext, 7));
				tv_count.setVisibility(View.GONE);
			}
		}

		// Anonymous users go to login. Otherwise, if the group still exists, public groups open
		// the public profile of the matching contact. Other groups open LiveRoomSettingAct (tp
		// "25", with gpNm when known), GpSettingAct, or GpSingleSettingAct for single chats, each
		// given gp.
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type)) {
					startActivity(new Intent(GroupChatAct.this,
							LoginSpeAct.class));
				} else {
					// checkGpIsExist finishes the screen when the group has gone from the
					// database, so nothing opens.
					if (checkGpIsExist()) {
						Intent intent;
						if (gp != null && "Y".equals(gp.getIsPublic())) {
							Contact cc = ContactDao.getContactByGno(
									BaseFragmentAct.mApp.db, gp.getGno());
							if (cc != null) {
								intent = new Intent(mContext,
										PublicInfoAct.class);
								intent.putExtra("oid", cc.getOid());
								mContext.startActivity(intent);
							}
						} else {
							if (!isSingleChat) {
								if ("25".equals(gp.getTp())) {
									intent = new Intent(mContext,
											LiveRoomSettingAct.class);
									if (!StringUtils.isEmpty(gpNm)) {
										intent.putExtra("gpNm", gpNm);
									}
								} else {
									intent = new Intent(mContext,
											GpSettingAct.class);
								}

							} else {
								intent = new Intent(mContext,
										GpSingleSettingAct.class);
							}
							intent.putExtra("gp", gp);
							startActivity(intent);
						}
					}
				}
			}
		});
		// The red-packet and reward buttons also send anonymous users to login. sendRedPacket and
		// sendReward then check network state and group type.
		ivSendRed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type)) {
					startActivity(new Intent(GroupChatAct.this,
							LoginSpeAct.class));
				} else {
					sendRedPacket(gp);
				}
			}
		});
		ivSendReward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type)) {
					startActivity(new Intent(GroupChatAct.this,
							LoginSpeAct.class));
				} else {
					sendReward(gp);
				}
			}
		});
		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareForPullAct.class);
				intent.putExtra("TYPE_SHARE",
						"LIVEROOM_SHARE_OTHER_GROUP");
				if (!StringUtils.isEmpty(gpNm)) {
					intent.putExtra("gpNm", gpNm);
				}
				intent.putExtra("gp", gp);
				startActivity(intent);

			}
		});

		iv_share_master.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareForPullAct.class);
				intent.putExtra("TYPE_SHARE",
						"LIVEROOM_SHARE_OTHER_GROUP");
				intent.putExtra("gp", gp);
				startActivity(intent);

			}
		});

		// Despite its name, iv_collect shows the share icon here and opens the same
		// ShareForPullAct screen as ivShare.
		iv_collect.setImageResource(R.drawable.fenxiang);
		iv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareForPullAct.class);
				intent.putExtra("TYPE_SHARE",
						"LIVEROOM_SHARE_OTHER_GROUP");
				intent.putExtra("gp", gp);
				if (!StringUtils.isEmpty(gpNm)) {
					intent.putExtra("gpNm", gpNm);
				}
				startActivity(intent);
			}
		});

		lv_group = (RecyclerView) findViewById(R.id.lv_group);
		mLayoutManager = new LinearLayoutManager(this);
		lv_group.setLayoutManager(mLayoutManager);
		if ("BS".equals(gp.getOtp())) {
			if (goods != null && goods.getIsEdit() != null
					&& "Y".equals(goods.getIsEdit())) {

			}
		}

		// Scroll handling: reaching the top while idle loads older pages. Dragging hides the
		// keyboard and the tanmu list. In product chats the goods panel is hidden during scrolling
		// and shown again 5 seconds later.
		lv_group.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// scrolled back to the top: load earlier messages
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == 0) {
					// isStartInsertMsgsRunnable blocks a second page load while one is still being
					// merged or fetched.
					if (!isStartInsertMsgsRunnable) {
						addBeforeData();
					}
				}
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					if (popSoftKey) {
						if (sendMsgpushFmt != null) {
							sendMsgpushFmt.hideSoftKeyBoard();
						}
					}
					if (ry_tanmu != null) {
						ry_tanmu.setVisibility(View.GONE);
					}
				}

				if ("BS".equals(gp.getOtp())) {
					if (ll_goods_introduce.getVisibility() == View.VISIBLE) {
						ll_goods_introduce.setVisibility(View.GONE);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_goods_introduce.setVisibility(View.VISIBLE);
							}
						}, 5000);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// findFirstVisibleItemPosition is stored here, so a value of 0 means the oldest
				// loaded row is on screen.
				lastVisibleItem = mLayoutManager
						.findFirstVisibleItemPosition();
				Log.i("GroupChatAct", "lastVisibleItem==" + lastVisibleItem);
				visibleLastIndex = mLayoutManager
						.findLastVisibleItemPosition();
			}
		});
		// Returning false lets the RecyclerView still handle the touch and scroll normally.
		lv_group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (popSoftKey) {
					if (sendMsgpushFmt != null) {
						sendMsgpushFmt.hideSoftKeyBoard();
					}
				}
				if (ry_tanmu != null) {
					ry_tanmu.setVisibility(View.GONE);
				}
				return false;
			}
		});
		if (user == null) {
			user = UserProfileDao.getLoginUserInfo(mApp.db);
		}

		// msgs, the adapter and all index maps must exist before showData and loadData below,
		// which fill them.
		msgs = new ArrayList<GMsg>();
		adapter = new GpChatAdapter(mApp, this, msgs, user);
		lv_group.setAdapter(adapter);

		msgIndex = new HashMap<String, Integer>();
		msgTmpIndex = new HashMap<String, Integer>();
		tMsgIndex = new HashMap<String, Integer>();
		tMsgTmpIndex = new HashMap<String, Integer>();
		insertMsgs = new ArrayList<List<GMsg>>();
		countMap = new ArrayMap<String, LoadTimeCount>();
		sPiclist = new ArrayList<PicWall>();
		sPicIdexMap = new HashMap<String, Integer>();

		// Cached messages are shown first; loadData then asks the server for anything newer than
		// the stored gl_ timestamp.
		showData();
		loadData();

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// Normal chats get the send fragment. The commit is skipped once isDestroyed is set, but
		// showBottomBoard is still called on the new fragment.
		if (!"BS".equals(gp.getOtp())) {
			if (sendMsgpushFmt == null) {
				sendMsgpushFmt = new SendMsgPushFmt();
				transaction.add(R.id.ll_main_content, sendMsgpushFmt);
				if (!isDestroyed)
					transaction.commitAllowingStateLoss();
				sendMsgpushFmt.showBottomBoard();
			} else {
				sendMsgpushFmt.showBottomBoard();
			}
			// The condition holds exactly when tp is "25". The board stays hidden until the
			// live-room state is known. On first creation forbidden is still null here, and
			// LoadTipHandler calls SetLiveState itself later.
			if (("25".equals(gp.getTp()) || "Y".equals(gp.getIsPublic()))
					&& "25".equals(gp.getTp())) {
				if (sendMsgpushFmt != null) {
					sendMsgpushFmt.hideBottomBoard();
				}
				if (forbidden != null) {
					SetLiveState(forbidden);
				}
			}
		} else {
			iv_right.setVisibility(View.INVISIBLE);
			iv_chat_rwd.setVisibility(View.GONE);
			if (goods != null && goods.getIsEdit() != null
					&& "Y".equals(goods.getIsEdit())) {
				if (sendMsgpushFmt == null) {
					sendMsgpushFmt = new SendMsgPushFmt();
					transaction.add(R.id.ll_main_content, sendMsgpushFmt);
					transaction.commitAllowingStateLoss();
					sendMsgpushFmt.showBottomBoard();
					if (isAnthor) {
						rl_bs_bottom.setVisibility(View.GONE);
					}
				} else {
					sendMsgpushFmt.showBottomBoard();
					if (isAnthor) {
						rl_bs_bottom.setVisibility(View.GONE);
					}
				}
			} else {
				isBuyer = true;
				showBuyView();
			}
			getSendBarState();

			// The share button appears only when the product has a URL. The first image is passed
			// along when the image list is not empty.
			if (goods != null && goods.getProdUrl() != null) {
				iv_right_share.setVisibility(View.VISIBLE);
				iv_right_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ShareForPullAct.class);
						intent.putExtra("pType",
								"TYPE_PRO_INTRO");
						intent.putExtra("gp", gp);
						intent.putExtra("goods", goods);
						intent.putExtra("prodUrl", goods.getProdUrl());
						if (goods.getImgs().size() > 0) {
							intent.putExtra("prodImageUrl", goods.getImgs()
									.get(0));
						}
						startActivity(intent);
					}
				});
			}
		}

		if (gp != null && gp.getGno() != null) {

			iv_chat_rwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(token_type)
							&& "anony".equals(token_type)) {
						startActivity(new Intent(GroupChatAct.this,
								LoginSpeAct.class));
					} else {
						Intent intent = new Intent(mContext,
								RewardDetailAct.class);
						intent.putExtra("gno", gp.getGno());
						startActivity(intent);
					}
				}
			});
		}

		// Tanmu list setup. New items are inserted at index 0 and the reversed layout controls
		// which edge that index is drawn at.
		ry_tanmu = (RecyclerView) findViewById(R.id.ry_tanmu);
		tmLayoutManager = new LinearLayoutManager(this);
		ry_tanmu.setLayoutManager(tmLayoutManager);
		tmLayoutManager.setStackFromEnd(true);
		tmLayoutManager.setReverseLayout(true);
		tanMus = new ArrayList<TanMu>();
		tmAdapter = new GroupTanmuAdapter(mApp, mContext, tanMus);
		ry_tanmu.setAdapter(tmAdapter);


		// The view is given the animating wrapper around tmAdapter. getTanMuContent still sends
		// its change notifications to tmAdapter.
		SlideInLeftAnimatorAdapter slideInLeftAnimationRecyclerViewAdapter = new SlideInLeftAnimatorAdapter<>(tmAdapter, ry_tanmu);
		ry_tanmu.setAdapter(slideInLeftAnimationRecyclerViewAdapter);


		// Touching or dragging the tanmu list hides it. It becomes visible again when
		// getTanMuContent receives new items.
		ry_tanmu.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ry_tanmu.setVisibility(View.GONE);
				return false;
			}
		});

		ry_tanmu.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					ry_tanmu.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}
		});

		// register receivers
		myReceiver = new MyReceive();
		// This receiver is registered globally, not through LocalBroadcastManager, and includes
		// the connectivity action. The share-to-group and dismiss actions end with this group's
		// gno, so only events for this group match.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
		filter.addAction("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_NEWS");
		filter.addAction("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_NAME");
		filter.addAction("com.dalvadex.popular.action.ACTION_GP_DID_GROUP_PAY");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_AUDIO");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_AUDIO");
		filter.addAction("com.dalvadex.popular.action.ACTION_CHAT_CHANCE_MEMNER");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_VIDEO");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL");
		filter.addAction("ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_"
				+ gp.getGno());
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_DISMISS" + gp.getGno());

		filter.addAction("com.dalvadex.popular.action.ACTION_LIVE_ANCHOR_SERVICE");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_EDIT_BG");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);

		// Local broadcasts from the app's own services and screens. The MSG_, MSG_DEL and reward
		// actions are suffixed with gno.
		msgReceiver = new MsgReceive();
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("com.dalvadex.popular.action.MSG_" + gno);
		msgFilter.addAction("com.dalvadex.popular.action.MSG_DEL" + gno);
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_MSG_REWARD" + gno);
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_FINISH");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_SY_NX_YEAR_PAY");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GP_UPDATA_NICKNAME");
		msgFilter.addAction("ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST");
		msgFilter.addAction("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST");
		msgFilter.addAction("ACTION_LIVE_ROOM_SETTING_ADMINS_ST");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_MSG_SINGLE_PIC");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_FAN_DISA_SENDMSG");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_ADMIN_GAG_SENDMSG");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_LOCATED_CHINA");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_NO_PERMISSION");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_UPDATE_SELECT");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_UPDATE_SELECT_DEL");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_FINISH");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_TAN_MU");
		msgFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_EXIT");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				msgReceiver, msgFilter);

		// load the emotion text table in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();
	}

	/**
	 * Opens BestGroupChatAct with the group, the admin list, the share flag, the name and, once
	 * live-room state is known, its changeSelected flag.
	 */
	public void entoBest() {
		Intent intent = new Intent(mContext, BestGroupChatAct.class);
		intent.putExtra("gp", gp);
		if (forbidden != null) {
			intent.putExtra("changeSelected", forbidden.getChangeSelected());
		}
		intent.putExtra("adminIds", (Serializable) adminIds);
		intent.putExtra("isShare", isShare);
		intent.putExtra("gpNm", gpNm);
		startActivity(intent);
	}

	/**
	 * prods starts as an empty list but is replaced by the LoadTipHandler reply, so it can be null
	 * here; the no-data message then shows. The room passed on is built from gp.
	 */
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

	/**
	 * Joins the names with commas and no spaces. For example, items named "a" and "b" give "a,b",
	 * an empty list gives "", and a null list gives null.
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

	/**
	 * isExit chooses the title and text pair. Cancel closes the dialog and also finishes this
	 * screen; confirm calls exitGp with the same flag.
	 */
	public void showDelDialog(boolean isExit) {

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
	 * isExit picks one of two group endpoints; both send the gno. ExitGpHandler receives the reply
	 * and, on "0", removes the group locally and finishes.
	 */
	private void exitGp(boolean isExit) {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				if (isExit) {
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

	/**
	 * The database deletes and the ACTION_GROUP_DELETE broadcast run on HttpUtil's executor
	 * thread, while finish() is called at once on the calling thread.
	 */
	private void delGpFromDb() {
		HttpUtil.getInstance().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				GpDao.deleteGroup(mApp.db, gp.getGno());
				MsgDao.delAllMsgByGno(mApp.db, gp.getGno());
				Intent broadcast = new Intent("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
				broadcast.putExtra("gno", gp.getGno());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						broadcast);
			}
		});
		finish();

	}

	/**
	 * Requests the live-room permission state. Worked cases of the advert flag: no cached ad_time
	 * gives "Y". An ad_time under 86,400,000 ms old gives "N". An older time gives "N" when the
	 * cached ad_count is 1 or more, and "Y" when it is empty or below 1.
	 */
	private void getTipTask() {
		String adCount = mApp.getCacheString("ad_count" + gno);
		String time = mApp.getCacheString("ad_time" + gno);
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/groupLiveRoom/118338");
			if (!StringUtils.isEmpty(gno)) {
			}
			params.addBodyParameter("gno", gno);
			// ads are asked for again only after a day, and only while the cached count is used up
			if (!StringUtils.isEmpty(time)) {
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

	/**
	 * The requested state st is also stored as the RespData request id, so CreatorOnlyHandler
	 * knows which value the reply refers to.
	 */
	private void setCreatorOnly(String st) {
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/groupLiveRoom/563795");
			if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
				params.addBodyParameter("gno", gp.getGno());
			}
			params.addBodyParameter("st", st);
			respData = new RespData();
			respData.setReqId(st);
			HttpUtil.getInstance().HttpPost(params, creatorOnlyHandler,
					respData, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/** 直播间推送虚拟商品: 回复为 isShowProdAd "Y" 时, prodAdStartSec 秒后第一次, 之后每 prodAdSec 秒 */
	private void startVirtualProService() {
		// Called from onResume and from LoadTipHandler. onPause stops the same service, so it only
		// runs while this screen is in front.
		if ("Y".equals(isShowProdAd)) {
			startService(new Intent(mContext, LiveVirtualProService.class).putExtra("startSec", prodAdStartSec).putExtra("sec", prodAdSec));
		}
	}

	/**
	 * Builds a fake tp "11" message for a random product, always with gmid "virtual_id", and
	 * stores it with the current time as lts. showLastNewMsg then picks it up from the database as
	 * newer than the last shown row. The ACTION_LIVE_ANCHOR_SERVICE branch deletes the previous
	 * one by that id first.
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


	/**
	 * "Y" shows the green free-speak label; any other value, null included, shows the forbidden
	 * label. The click listener is replaced on each call.
	 */
	private void setSendMsgPermission(String type) {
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
				// The state to request is read from the label now shown: the mute label asks for
				// creator-only "Y", the open label for "N".
				if (getString(R.string.lb_forbiidden_speak).equals(tvSwitch.getText().toString())) {
					setCreatorOnly("Y");
				} else {
					setCreatorOnly("N");
				}
			}
		});
	}



	/**
	 * Starts the upload and receive services for this group. For the owner of a tp "25" room with
	 * a stored location, a fix under 1,800,000 ms old (30 minutes) is sent at once. An older fix
	 * starts the location service and sets isLocating, so onDestroy stops that service. With no
	 * stored fix, nothing is sent.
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
			if(gp.getTp() != null && "25".equals(gp.getTp())){
				if(user != null && user.getUoid() != null && gp.getOid() != null && user.getUoid().equals(gp.getOid())){
					LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
					if(locationData != null && locationData.getLts() != null && locationData.getLts() > 0){
						if(DateUtil.getSysTimeMillis() - locationData.getLts() < 1800000L){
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
	
	/**
	 * Only group types "10", "20", "22" and "25" open RedPaperAct; any other type does nothing.
	 * Being offline shows the network message.
	 */
	public void sendRedPacket(SyLR gp) {
		if (mApp.isNetworkConnected()) {
			if (gp != null) {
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

	/**
	 * Asks the server to share this room (fGno) into the target group (tGno). ShareLiveRoomHandler
	 * then loads the target group's messages.
	 */
	private void shareLRtoGroup(String tGno){
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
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

	/**
	 * For a single chat (tp "10") without a target oid, the recipient is the contact's oid; if no
	 * contact or oid is found, nothing opens. Other types use the group's target oid.
	 */
	public void sendReward(SyLR gp) {
		if (mApp.isNetworkConnected() && gp != null) {
			if ("10".equals(gp.getTp()) || "20".equals(gp.getTp())
					|| "22".equals(gp.getTp())
					|| "25".equals(gp.getTp())) {
				Intent intent = new Intent(mContext, SendRewardAct.class);
				intent.putExtra("gno", gp.getGno());
				intent.putExtra("tp", gp.getTp());
				intent.putExtra("goid", gp.getOid());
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

	/**
	 * Failure callback from HttpUtil: it frees isLoading, closes the shared progress dialog and
	 * shows the server error.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress("GroupChatAct");
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	/**
	 * Posts the same params again to the same handler, without RespData and with this activity as
	 * callback.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler,
						  RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, null, this);
	}

	/**
	 * Only the most recent Cancelable is kept. The progress dialog's dismiss listener therefore
	 * cancels whichever request registered last.
	 */
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

	/**
	 * Newer-messages request with f "N" and ults set to the stored newest timestamp, when one
	 * exists. A progress dialog is shown only while the list is still empty, which is the first
	 * load of an empty chat.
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

	/**
	 * 设置对话框消失事件
	 */
	private void setProgressDialogDismissListen(){
		if(progressDialog != null){
			// Any dismissal, including DialogUtils.disProgress after a normal reply, cancels the
			// stored request and clears isLoading and isMoveLastItem.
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
		// Saves a server page and updates the three timestamp keys. Example: stored gl_ 200 and
		// ults 150, 260, 230 give a new gl_ of 260 and a gl_old_ of 150. The smallest lts goes to
		// gl_updata_old_. The newest local page is then reloaded into msgs.
		if (msgss != null && msgss.size() > 0) {
			String key = "/god/groupMsg/v2/gl_" + gno;
			String oldkey = "/god/groupMsg/v2/gl_old_" + gno;
			String minkey = "/god/groupMsg/v2/gl_updata_old_" + gno;
			// The gl_ key must hold a number; loadData treats its "0" as having no timestamp.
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
				// A tp "80" message is stored only when its push content names the current user as
				// aoid, or the user sent it. Content without an aoid is stored. Content that fails
				// to parse is not stored. Every other type is always stored.
				if ("80".equals(msg.getTp()) && msg.getOid() != null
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
				// Messages whose st is not "Y" are dropped from the passed list after saving. They
				// are still stored and still move the timestamps below.
				if (!"Y".equals(msg.getSt())) {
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

			// The purge runs 10 seconds later on the main thread. Each DeleteSystemMsg whose gt
			// equals this group's tp and whose lts is positive calls delAllSysMsg with its mt and
			// lts.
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

			// Long.MAX_VALUE means no old timestamp was stored and the page gave none lower, so
			// the gl_old_ key is left unchanged.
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
			// When anything is stored, msgs is cleared first, so getPageData sees an empty list,
			// uses the Long.MAX_VALUE cutoff and returns the newest page.
			totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0L);
			if (totleSize > 0) {
				msgs.clear();
				msgsDb = getPageData();
			} else {
				// With nothing stored, non-product chats set isMoveLastItem so later arrivals
				// scroll into view.
				if (!"BS".equals(gp.getOtp())) {
					isMoveLastItem = true;
				}
			}
			refreshData();
		}
	}

	/**
	 * Appends msgsDb, reindexes, and, except in product chats, jumps to the last row. It then
	 * updates the group's last-message data, starts GroupReceiveService for this gno and clears
	 * isMoveLastItem.
	 */
	private void refreshData() {
		if (msgsDb != null && msgsDb.size() > 0) {
			msgs.addAll(msgsDb);
			saveMsgIndex();// 记录极显示消息位置
			adapter.notifyDataSetChanged();
			if (!"BS".equals(gp.getOtp())) {
				lv_group.scrollToPosition(msgs.size() - 1);
			}
		}
		if (msgsDb != null && msgsDb.size() > 0) {
			updateGpLts();
			Intent groupIntent = new Intent(mContext,
					GroupReceiveService.class);
			groupIntent.putExtra("gno", gno);
			mContext.startService(groupIntent);
			isMoveLastItem = false;
		}
	}

	/**
	 * 显示群消息
	 *
	 */
	private void showData() {
		// Opens with the newest stored page. If the newest stored message is more than 172,800,000
		// ms (48 hours) old, all messages and the three timestamp keys are deleted first. For
		// example, a chat last active 50 hours ago starts empty, and loadData fetches without
		// ults.
		msgs.clear();
		Long groupLts = MsgDao.findLastestTimeStamp(mApp.db, gno);
		if (groupLts != null && (groupLts + 172800000L) < DateUtil.getSysTimeMillis()) {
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
			// The scroll is posted so it runs after the adapter change has been laid out.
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

	/**
	 * Prepends the next older local page; when none is left, it asks the server through
	 * loadOldData. Example: 20 older rows are put at positions 0–19, the previously first row
	 * moves to 20, and the list scrolls to index 21.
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
			// Clearing the flag here allows further page loads and message deletes again. The
			// server path clears it in LoadOldHandler instead.
			isStartInsertMsgsRunnable = false;
		} else {
			loadOldData();
		}
	}

	/**
	 * Cutoff is the first shown lts minus one, or Long.MAX_VALUE when the list is empty. With 45
	 * stored messages older than that, limit is 20 and offset 25. With 7, limit is 7 and offset 0.
	 * totleSize is overwritten with the count.
	 */
	private List<GMsg> getPageData() {
		long lts = Long.MAX_VALUE;
		if (msgs != null && msgs.size() > 0) {
			lts = msgs.get(0).getLts() - 1L;
		}
		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, lts);
		int limit;
		if (totleSize > PAGE_ITEM_CNT) {
			limit = PAGE_ITEM_CNT;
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
		// Rebuilds both maps from scratch in list order. A gmid is used when present, otherwise
		// the mid. When two rows share a key, the later position wins.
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

	/**
	 * Queues a batch and drains the whole queue in one posted task, so batches queued before it
	 * runs are handled there too. Nothing is queued once the group has been deleted, because
	 * checkGpIsExist then finishes the screen.
	 */
	public void addNewMsgToList(List<GMsg> mgs) {
		if (insertMsgs == null) {
			insertMsgs = new ArrayList<List<GMsg>>();
		}
		if (!StringUtils.isEmpty(gno) && checkGpIsExist()) {
			insertMsgs.add(mgs);
			refMsgsHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread, where msgs and its indexes are read. Drains the
					// queue batch by batch and posts one refresh per message.
					while (insertMsgs.size() > 0) {
						List<GMsg> temp = insertMsgs.get(0);
						if (temp != null && temp.size() > 0) {
							for (int i = 0; i < temp.size(); i++) {
								insertNewMsg(temp.get(i));
								refMsgsHandler.obtainMessage().sendToTarget();
							}
						}
						insertMsgs.remove(0);
					}
					// Queued behind the refreshes above, so they still see isMoveLastItem.
					refMsgsHandler.post(new Runnable() {
						@Override
						public void run() {
							updateGpLts();
							Intent groupIntent = new Intent(mContext,
									GroupReceiveService.class);
							groupIntent.putExtra("gno", gno);
							mContext.startService(groupIntent);
							isMoveLastItem = false;
						}
					});
				}
			});
		}
	}

	/**
	 * A message with a gmid replaces the row indexed under that gmid, or is appended and indexed.
	 * Without a gmid, the tmpid is used the same way. A message with neither is ignored.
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

	/**
	 * Applies the live-room reply: it may show one ad, deletes local messages of banned users, and
	 * sets the input and overlay views from error and banLevel.
	 */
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
			// Ads are shown only outside the guide view. With several ads, those whose image
			// equals the last one shown (cached ad_img) are removed before one is picked at
			// random.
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
				// Writing ad_count "1" and the current time makes getTipTask send advert "N" for
				// at least the next 86,400,000 ms.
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
				// Width is the screen width minus 60 dp on each side; height is 1.214 times the
				// width. Example: 1080 px at density 3 gives 1080 − 2×180 = 720 px wide and
				// (int)(720 × 1.214) = 874 px high.
				ViewGroup.LayoutParams params = rv_ad.getLayoutParams();
				params.width = outMetrics.widthPixels
						- DisplayUtil.dip2px(mContext, 60.0F) * 2;
				params.height = (int) (params.width * 1.214);
				rv_ad.setLayoutParams(params);

				if (liveAds.get(index) != null){
					// The ad is stored as the view's tag, and the click listener reads it back
					// from there.
					rv_ad.setTag(liveAds.get(index));
					rv_ad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LiveAds ad = (LiveAds)v.getTag();
							if (ad != null) {
								// Type U opens the ad URL in CommonWebAct. Type P loads the linked
								// product when both oid and prodid are present. A non-null adId is
								// then reported, and the overlay is closed.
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
							rl_live_ad.setVisibility(View.GONE);
						}
					});
				}
			} else {
				rl_live_ad.setVisibility(View.GONE);
			}
			// Local messages from each banned oid are deleted in a task posted to the main thread.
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
			// Error "0" applies the creatorOnly setting through setTipState. Error "-2" applies
			// the ban level: 0 hides the input but keeps the red-packet and reward buttons, 1
			// shows the gag overlay without its back button and deletes the draft, and 2 shows the
			// overlay and deletes the draft.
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

    @Override
    protected void onDestroy() {
        // Marks the screen destroyed, cancels the pending request, unregisters both receivers,
        // drops queued LoadHandler messages and closes dialogs. The location service is stopped
        // only when startGroupService started it.
        isDestroyed = true;
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (myReceiver != null)
            unregisterReceiver(myReceiver);

        if (msgReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);

        getMsgHandler.removeCallbacksAndMessages(null);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress("GroupChatAct");

        if (isLocating) {
            stopService(new Intent(mContext, LocatedFromAmapService.class));
        }
        super.onDestroy();
    }


    /**
     * Likes a message: the matching row, found by gmid rather than position, gets fvr+1 and bf "Y"
     * in memory, in MsgDao and in any best-message copy. The like is then posted to the server
     * when online. In multi-member groups, the owner may also be asked to promote the author to
     * admin.
     */
    public void clickFv(final GMsg gm, int position) {
        //更新本地
        if (gm != null && gm.getGmid() != null) {
            if (msgs != null) {
                // position only guards the loop; the row to update is found by comparing gmid
                // values.
                if (position < msgs.size()) {
                    for (int ii = 0; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (gm.getGmid().equals(msg.getGmid())) {
                            //改变为已赞
                            msg.setFvr(msg.getFvr() + 1);
                            msg.setBf("Y");
                            //更新到数据库
                            MsgDao.saveGmsg(mApp.db, msg);

                            //更新best数据库
                            GMsgBest msgBest = MsgBestDao.getGMsgBest(mApp.db, gm.getGmid());
                            if (msgBest != null && !StringUtils.isEmpty(msgBest.getGmid())) {
                                msgBest.setBf("Y");
                                msgBest.setFvr(msgBest.getFvr() + 1);
                                //更新到数据库
                                MsgBestDao.saveGmsg(mApp.db, msgBest);
                            }

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        //服务器赞
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
            params.addBodyParameter("mid", gm.getMid());
            HttpUtil.getInstance().HttpPost(params, null, null, this);
        }

        //--------设置副神--------
        if (!gp.getTp().equals("10")) {

            if (adminIds != null) {
                boolean isAdmin = false;
                for (String oid : adminIds) {
                    if (oid.equals(gm.getOid())) {
                        isAdmin = true;
                        break;
                    }


                }
                //登录人是否是群主
                LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
                if (gm.getOid() != null && user != null && !gm.getOid().equals(gp.getOid())) {

                    // The prompt appears only for the group owner, for authors who are neither the
                    // owner nor already admins, and when LikeUtils.isOutTime allows it for that
                    // oid.
                    if (gp.getOid().equals(user.getUoid()) && !isAdmin && LikeUtils.isOutTime(mApp, gm.getOid())) {

                        //如果是群主才能设置副神
                        LikeUtils.ShowConfirmDialog(mContext, getString(R.string.lb_like_tip_content), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (LikeUtils.myDialog != null)
                                    LikeUtils.myDialog.dismiss();
                                // The oid is added to adminIds before LikeUtils.addAdmin sends the
                                // updated list.
                                adminIds.add(gm.getOid());
                                LikeUtils.addAdmin(mApp, gp, mContext, LikeUtils.getAdminOids(adminIds), new ActionCallbackListener<GpInfo>() {
                                    @Override
                                    public void onSuccess(GpInfo data) {
                                        DialogUtils.showMessage(mContext, "成功设置为副！");
                                    }

                                    @Override
                                    public void onFailure(String errorEvent, String message) {
                                        DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * For a non-empty creatorOnly value, every owner, admin and member branch hides rlTip,
     * tvSwitch and iv_share_master, and setSendMsgPermission then draws the switch. An empty value
     * shows the divider and hides the tip and the bottom area.
     */
    private void setTipState(String type) {
        if (!StringUtils.isEmpty(type)) {

            if (user != null && !StringUtils.isEmpty(user.getUoid()) && gp != null && !StringUtils.isEmpty(gp.getOid())) {
                if (gp.getOid().equals(user.getUoid())) {
                    //如果是群主

                    rlTip.setVisibility(View.GONE);
                    tvSwitch.setVisibility(View.GONE);
                    iv_share_master.setVisibility(View.GONE);

                } else {
                    //不是群主
                    if (isAdmin) {
                        //是超管
                        rlTip.setVisibility(View.GONE);
                        tvSwitch.setVisibility(View.GONE);
                        iv_share_master.setVisibility(View.GONE);
                    } else {
                        //不是超管
                        if ("N".equals(type)) {
                            //未分享
                            rlTip.setVisibility(View.GONE);
                            tvSwitch.setVisibility(View.GONE);
                            iv_share_master.setVisibility(View.GONE);

                        } else {
                            //已分享
                            iv_chat_rwd.setVisibility(View.GONE);
                            rlTip.setVisibility(View.GONE);
                            tvSwitch.setVisibility(View.GONE);
                            iv_share_master.setVisibility(View.GONE);
                        }
                    }
                }
            }
            setSendMsgPermission(type);
        } else {
            //禁言
            vDivider.setVisibility(View.VISIBLE);
            rlTip.setVisibility(View.GONE);
            rlBottom.setVisibility(View.GONE);
        }
    }

    /**
     * With pc above 0 the title is formatted through lb_gnm_gpc, and other types than "25" and
     * "10" also hide tv_count. Rooms of type "25" scroll the title as an endless marquee. The
     * displayed text is returned. An empty name hides the count and formats the empty name.
     */
    private String modGpNm() {
        String nm = gp.getNm();
        if (!StringUtils.isEmpty(nm)) {
            if (gp.getPc() > 0) {
                if (gp != null && gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("10"))) {
                    tv_title.setText(getString(R.string.lb_gnm_gpc, nm));
                } else {
                    tv_title.setText(getString(R.string.lb_gnm_gpc, nm));
                    tv_count.setVisibility(View.GONE);
                }

                if (gp != null && gp.getTp() != null && gp.getTp().equals("25")) {
                    tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tv_title.setHorizontallyScrolling(true);
                    tv_title.setMarqueeRepeatLimit(-1);
                }

                nm = tv_title.getText().toString();
            } else {
                tv_title.setText(nm);
            }
        } else {
            tv_count.setVisibility(View.GONE);
            nm = getString(R.string.lb_gnm_gpc, nm);
        }
        return nm;
    }

    /**
     * 添加发送超时检测
     */
    public void addLoadCount(String tmpid) {
        // A tmpid that already has a timer restarts it. Otherwise a 30,000 ms LoadTimeCount is
        // created whose finish clears that message's spinner through hiddenLoad. Timers stay in
        // countMap afterwards.
        if (!StringUtils.isEmpty(tmpid)) {
            if (countMap.containsKey(tmpid)) {
                LoadTimeCount mCount = countMap.get(tmpid);
                mCount.cancel();
                mCount.start();
            } else {
                LoadTimeCount mCount = new LoadTimeCount(30000L, 30000L, tmpid, new CountDownCallBack() {
                    @Override
                    public void onCountFinish(String tmpid) {
                        hiddenLoad(tmpid);
                    }
                });
                mCount.start();
                countMap.put(tmpid, mCount);
            }
        }
    }

    /**
     * Stops the timer, if any, and clears the spinner at once.
     */
    public void cancelLoadCount(String tmpid) {
        if (!StringUtils.isEmpty(tmpid)) {

            if (countMap.containsKey(tmpid)) {
                LoadTimeCount mCount = countMap.get(tmpid);
                mCount.cancel();
            }

            hiddenLoad(tmpid);
        }
    }

    /**
     * 隐藏加载圈
     */
    private void hiddenLoad(String tmpid) {
        // Looks up the row by tmpid index, or scans msgs for the first matching tmpid, clears its
        // committing flag, and refreshes the whole list.
        if (!StringUtils.isEmpty(tmpid)) {

            if (!msgTmpIndex.containsKey(tmpid)) {
                for (GMsg m : msgs) {
                    if (tmpid.equals(m.getTmpid())) {
                        m.setCommitting(false);
                        break;
                    }
                }
            } else {
                int index = msgTmpIndex.get(tmpid);
                GMsg msg = msgs.get(index);
                msg.setCommitting(false);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Server request for older history with f "O". ults is the stored gl_old_ value and is sent
     * only when above 0. Offline, the paging flag is cleared so scrolling up can try again. It
     * does not touch isLoading and shows no progress dialog.
     */
    private void loadOldData() {
        String oldkey = "/god/groupMsg/v2/gl_old_" + this.gno;
        long oldLt = 0L;
        //获取旧的时间戳
        if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey))) {
            oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));
        }

        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/263213");
            if (oldLt > 0) {
                params.addBodyParameter("ults", oldLt + "");
            }

            params.addBodyParameter("gno", gno);
            params.addBodyParameter("f", "O");
            HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, this);
        } else {
            isStartInsertMsgsRunnable = false;
        }
    }


    /**
     * Like saveData but for older pages. Every message is stored and kept, and the system-message
     * purge runs immediately. Only gl_ and gl_old_ are updated. The next older local page is then
     * prepended, and the list scrolls to index dbSize, the first row that was already shown.
     */
    private void saveOldData(List<GMsg> gms) {
        if (gms != null && gms.size() > 0) {
            int size = gms.size();
            String key = "/god/groupMsg/v2/gl_" + this.gno;
            String oldkey = "/god/groupMsg/v2/gl_old_" + this.gno;
            //本地保存的最新一条数据的时间戳
            long lt = Long.parseLong(AppDao.getTimeStamp(mApp.db, key));
            //获取旧的第一条数据的时间戳
            long oldLt = Long.MAX_VALUE;
            if (!StringUtils.isEmpty(AppDao.getTimeStamp(mApp.db, oldkey)) && !"0".equals(AppDao.getTimeStamp(mApp.db, oldkey))) {
                oldLt = Long.parseLong(AppDao.getTimeStamp(mApp.db, oldkey));
            }
            for (int i = 0; i < size; i++) {
                GMsg msg = gms.get(i);
                if (msg.getOrgTags() != null) {
                    msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
                }
                MsgDao.saveGmsg(mApp.db, msg);
                if (lt <= msg.getUlts()) {
                    lt = msg.getUlts();
                }
                if(oldLt >= msg.getUlts()) {
                    oldLt = msg.getUlts();
                }
            }

            List<DeleteSystemMsg> list = new ArrayList<>();
            Type t = new TypeToken<ArrayList<DeleteSystemMsg>>() {
            }.getType();

            if (!StringUtils.isEmpty(delSys)) {
                list = DataGson.getInstance().fromJson(delSys, t);
                if (list != null && list.size() > 0) {
                    for (DeleteSystemMsg systemMsg : list) {
                        if (gp != null && !StringUtils.isEmpty(gp.getTp()) && !StringUtils.isEmpty(systemMsg.getGt()) && systemMsg.getGt().equals(gp.getTp()) && systemMsg.getLts() > 0) {
                            MsgDao.delAllSysMsg(mApp.db, gno, systemMsg.getMt(), systemMsg.getLts());
                        }
                    }
                }
            }
            TimeStamp ts = new TimeStamp();
            ts.seturl(key);
            ts.setLts(String.valueOf(lt));
            AppDao.saveTimeStamp(mApp.db, ts);
            if(oldLt < Long.MAX_VALUE) {
                TimeStamp ts1 = new TimeStamp();
                ts1.seturl(oldkey);
                ts1.setLts(String.valueOf(oldLt));
                AppDao.saveTimeStamp(mApp.db, ts1);
            }

            // The msgsDb field is cleared; the local variable declared next shadows it for the
            // rest of the method.
            this.msgsDb.clear();
            List<GMsg> msgsDb = getPageData();
            if (msgsDb != null && msgsDb.size() > 0) {
                List<GMsg> temp = new ArrayList<>(msgs);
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
                if (dbSize > 0L) {
                    mLayoutManager.scrollToPositionWithOffset(dbSize, 0);
                }
            }


            isStartInsertMsgsRunnable = false;
        }
    }


    /**
     * Removes only the first row whose gmid matches, reindexes, and notifies a single removal at
     * that position.
     */
    private void delNewMsg(String delMsgDel) {
        for (int i = 0; i < msgs.size(); i++) {
            GMsg delMsg = msgs.get(i);
            if (delMsg.getGmid() != null && delMsgDel != null) {
                if (delMsg.getGmid().equals(delMsgDel)) {
                    msgs.remove(i);
                    saveMsgIndex();
                    adapter.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * 服务器最新消息返回显示，分页处理
     */
    private void showLastNewMsg() {
        // With rows shown: if the last row is visible in a non-product chat, the view will follow.
        // Messages newer than the last shown lts are read from MsgDao and appended. Example: 30
        // rows and 3 new ones give notifyItemRangeInserted(30, 3).
        if (msgs != null && msgs.size() > 0) {

            if (mLayoutManager.findLastVisibleItemPosition() >= msgs.size() - 1 && !"BS".equals(gp.getOtp())) {
                //在最后面就滚动
                isMoveLastItem = true;
            }
            long lastlts = msgs.get(msgs.size() - 1).getLts();
            List<GMsg> newList = MsgDao.getLastestMsgByLt(mApp.db, gno, lastlts, false);
            if (newList.size() > 0) {
                int lastPosition = msgs.size() - 1;
                //加载到当前的列表
                msgs.addAll(newList);
                //保存索引
                saveMsgIndex();
                //刷新adapter，更新滚动条
                adapter.notifyItemRangeInserted(lastPosition + 1, newList.size());
                if (isMoveLastItem) {
                    lv_group.scrollToPosition(msgs.size() - 1);
                    isMoveLastItem = false;
                }
            }
        } else {
            msgsDb = getPageData();
            if (msgsDb != null && msgsDb.size() > 0) {
                // With msgs empty the right side is -1, so for non-product chats this check always
                // sets isMoveLastItem before the page is queued through addNewMsgToList.
                if (visibleLastIndex >= msgs.size() - 1 && !"BS".equals(gp.getOtp())) {
                    //在最后面就滚动
                    isMoveLastItem = true;
                }
                addNewMsgToList(msgsDb);
            }
        }

    }

    /**
     * 更新群聊单独的图片墙数据list
     */
    public void updateSinglePicWallData() {
        // Runs on the next main-loop turn. The picture-wall lists are rebuilt only when at least
        // one non-emoji tp "110" message is shown; otherwise the previous contents are kept.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<GMsg> temp = new ArrayList<>();
                if (msgs != null && msgs.size() > 0) {
                    for (GMsg gMsg : msgs) {
                        if ("110".equals(gMsg.getTp())) {
                            SinglePic ts = SinglePic.fromJson(gMsg.getMsg());
                            if (ts != null && ts.getIsEmoji() != null && ts.getIsEmoji().equals("Y")) {
                                continue;
                            }
                            temp.add(gMsg);
                        }
                    }
                }
                if (temp.size() > 0) {
                    sPiclist.clear();
                    sPicIdexMap.clear();
                    PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);
                }
            }
        });
    }


    /**
     * 更新当前群最后一条消息
     */
    private void updateGpLts() {
        // The last shown message becomes the group's latest: lt is set to its lts + 1, and the
        // preview text and sender are updated in GpDao. The gp field is reassigned from GpDao
        // here. Both broadcasts are sent even when the list is empty.
        GMsg msg = null;
        if (msgs != null && msgs.size() > 0) {
            msg = msgs.get(msgs.size() - 1);
        }
        if (msg != null && msg.getLts() > 0) {

            gp = GpDao.getSyGp(mApp.db, gno);
            if (gp != null) {
                gp.setLt(msg.getLts() + 1);
                gp.setLtMsg(GroupReceiveService.didConvertTip(mContext, msg));
                gp.setMsgOpenId(msg.getOid());
                GpDao.updateActiveGroup(mApp.db, gp);
            }
        }

        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
        intent.putExtra("gno", gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        Intent ii2 = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
        ii2.putExtra("gno", gno);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(ii2);
    }

    /**
     * 显示付费提示弹框
     */
    private void showFeeAlertDialog() {
        // Any dialog held in myDialog is closed first. The fee dialog is full-width and cannot be
        // cancelled by back or outside touch, so the user must pay or leave. The title uses
        // grpPayTip, falling back to the group's eTips.
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
            myDialog = null;
        }
        myDialog = new AlertDialog.Builder(mContext, R.style.activityDimDialog).create();
        myDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = myDialog.getWindow().getAttributes();
        lp.width = display.getWidth();//设置宽度
        myDialog.getWindow().setAttributes(lp);
        myDialog.getWindow().setContentView(R.layout.act_group_chat_payment_dialog);

        tv_payment_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_title);
        tv_payment_action = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_action);
        tv_payment_exit = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_exit);
        ll_payment_exit = (LinearLayout) myDialog.getWindow().findViewById(R.id.ll_payment_exit);

        if (gp != null && !StringUtils.isEmpty(gp.getTp()) && "25".equals(gp.getTp())) {
            if (!StringUtils.isEmpty(grpPayTip)) {
                tv_payment_title.setText(grpPayTip);
            } else {
                if (gp != null && !StringUtils.isEmpty(gp.geteTips())) {
                    tv_payment_title.setText(gp.geteTips());
                }
            }
        } else {
            if (!StringUtils.isEmpty(grpPayTip)) {
                tv_payment_title.setText(grpPayTip);
            } else {
                if (gp != null && !StringUtils.isEmpty(gp.geteTips())) {
                    tv_payment_title.setText(gp.geteTips());
                }
            }

            tv_payment_action.setText(getString(R.string.lb_to_pay));
            tv_payment_exit.setText(getString(R.string.lb_donot_pay));
        }
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        tv_payment_action.setOnClickListener(new AlertDialogOnClickListener());
        tv_payment_exit.setOnClickListener(new AlertDialogOnClickListener());
    }


    /**
     * Routes the fee dialog's two buttons by view id: pay starts the order, the exit button leaves
     * the group.
     */
    class AlertDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_payment_action:
                    didGroupPaymentOrder();
                    break;
                case R.id.tv_payment_exit:
                    didNotPay();
                    break;
                default:
                    break;
            }
        }
    }

    // 和服务器发送拥有的订单状态
    private void didGroupPaymentOrder() {
        // Posts gno to the payment-order path on the SSL base URL. didGroupPaymentOrderHanlder
        // gets the reply. Nothing happens while isLoading is set.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/pego");
            rParams.addBodyParameter("gno", gno);
            progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
            setProgressDialogDismissListen();
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, didGroupPaymentOrderHanlder, null, this);
        }
    }

    /**
     * @Method: didNotPay
     * @Description: 点击不支付
     */
    private void didNotPay() {
        // Leaves instead of paying: it posts to the same path exitGp uses when isExit is true, but
        // on the SSL base URL, and didNotPayHanlder gets the reply.
        if (!isLoading) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/group/331521");
            rParams.addBodyParameter("gno", gno);
            progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
            setProgressDialogDismissListen();
            isLoading = true;
            HttpUtil.getInstance().HttpPost(rParams, didNotPayHanlder, null, this);
        }
    }

	/**
	 * 检查红包状态
	 *
	 * @param msg
	 */
	public void checkPdu(GMsg msg, PduShare p, String type, int postion)
	{
		// Does nothing unless the share has a tid, the device is online and no request is pending.
		// The message, action type and position travel in RespData to ChkPduStaHandler, which
		// calls dealPduAction only for an active item.
		if(p != null && !StringUtils.isEmpty(p.getTid()) && mApp.isNetworkConnected() && !isLoading)
		{
			isLoading = true;
			params = new RequestParams(http_url + "/god/custrip/v2/chkSt");
			params.addBodyParameter("tid", p.getTid());
			progressDialog = DialogUtils.showProgress("GroupChatAct", mContext,
					"", false);
			setProgressDialogDismissListen();
			respData = new RespData();
			respData.setObj(msg);
			respData.setReqId(type);
			respData.setIndex(postion);
			HttpUtil.getInstance().HttpPost(params, chkPduStaHandler, respData, this);
		}
	}

	// 处理红包点击动作
	private void dealPduAction(RespData respData)
	{
		// Acts on a checked share message by type: "0" runs clickFv, "2" opens the more menu, and
		// "3" opens ShareForPullAct, but only when the message has a gmid.
		PduShare p = null;
		GMsg msg  = (GMsg) respData.getObj();
		String type = respData.getReqId();
		// 解析消息内容
		if(msg != null && !StringUtils.isEmpty(msg.getMsg()))
			p = PduShare.fromJson(msg.getMsg());
		if(p != null)
		{
			if("0".equals(type))// 抢
			{
				int index = respData.getIndex();
				clickFv(msg, index);
			}
			else if("2".equals(type))// 更多
			{
				showMoreDialog(msg, p, null);
			}
			else if("3".equals(type))// 分享
			{
				if(!StringUtils.isEmpty(msg.getGmid()))
				{
					// 分享统计
					MobclickAgent.onEvent(mContext, "SY0243");
					Intent intent = new Intent(mContext, ShareForPullAct.class);
					intent.putExtra("msg", msg);
					startActivity(intent);
				}
			}
		}
	}

	/** 弹出更多功能 **/
	public void showMoreDialog(final GMsg msg, final PduShare p, final String cpText)
	{
		// Builds the long-press menu. Copy appears when cpText is given. Share appears for message
		// types 110, 230, 30 and 190. Delete appears for the owner, for the sender within two
		// minutes, or for admins on messages not sent by the owner. Everyone else gets
		// delete-local.
		boolean beOverTime = true;// 消息超时为true
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_msg_more);
		myDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0x00000000));
		// 控件
		ll__turn_to_me = (LinearLayout) myDialog
				.findViewById(R.id.ll__turn_to_me);
		tv_cp_txt = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_cp_txt);
		tv_cp_txt_line = myDialog.getWindow().findViewById(R.id.tv_cp_txt_line);

		tv_share_to = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_share_to);
		tv_share_to_line = myDialog.getWindow().findViewById(R.id.tv_share_to_line);

		tv_del_local = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_del_local);
		tv_del_local_line = myDialog.getWindow().findViewById(R.id.tv_del_local_line);

		tv_del = (TextView) myDialog.getWindow().findViewById(R.id.tv_del);
		tv_del_line = myDialog.getWindow().findViewById(R.id.tv_del_line);

		tv_report = (TextView) myDialog.getWindow().findViewById(R.id.tv_report);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		// 点击其他返回
		myDialog.setCanceledOnTouchOutside(true);

		// 功能显示与隐藏与点击事件 ll__turn_to_me
		if(msg != null && p != null && user != null
				&& !StringUtils.isEmpty(user.getUoid())
				&& !user.getUoid().equals(p.getUid()))
		{
			ll__turn_to_me.setVisibility(View.GONE);
			ll__turn_to_me.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext,
							PduTurnToMeAct.class);
					intent.putExtra("ps", p);
					startActivity(intent);
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}

		// 判断消息是否已超时
		if(DateUtil.getSysTimeMillis() - msg.getLts() <= 2 * 60 * 1000)
			beOverTime = false;
		// 复制
		if(!StringUtils.isEmpty(cpText))
		{
			tv_cp_txt.setVisibility(View.VISIBLE);
			tv_cp_txt_line.setVisibility(View.VISIBLE);

			tv_cp_txt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ClipboardManager cmb = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(cpText);
					DialogUtils.showMessage(mContext, getString(R.string.lb_text_copy));
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		// 分享给群成员
		if("110".equals(msg.getTp()) || "230".equals(msg.getTp()) || "30".equals(msg.getTp())
				|| "190".equals(msg.getTp()) || gp != null &&
				"25".equals(gp.getTp()) && "190".equals(msg.getTp()) && grpPayAmount <= 0.00d)
		{
			tv_share_to.setVisibility(View.VISIBLE);
			tv_share_to_line.setVisibility(View.VISIBLE);
			tv_share_to.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The LocationVideoView share is used only in live rooms with changeSelected
					// "Y", for video-type messages (230 or 30) flagged isAdmin, with no best copy
					// stored and not yet selected. Other shares go to MyChatAct when a mid exists.
					long count = 0;
					if(msg != null)
					{
						count = MsgBestDao.getGMsgBestCount(mApp.db, msg.getGmid());
					}
					// 判断本地是否有相同视频消息，如果有，走之前的分享模式
					if(msg != null
							&& gp != null
							&& forbidden != null &&
							"25".equals(gp.getTp())
							&&
							("230".equals(msg.getTp()) || "30".equals(msg.getTp()))
							&& "Y".equals(msg.getIsAdmin()) &&
							"Y".equals(forbidden.getChangeSelected())
							&& count == 0 && !"Y".equals(msg.getIsSelected()))
					{
						Intent intent = new Intent(mContext,
								ShareForPullAct.class);
						intent.putExtra("pType", "LocationVideoView");
						intent.putExtra("msg", msg);
						startActivity(intent);
						myDialog.dismiss();
						myDialog = null;
						if(msg != null)
							logShareAction(msg.getMid(), "share");
					}
					else if(!StringUtils.isEmpty(msg.getMid()))
					{
						Intent intent = new Intent(mContext, MyChatAct.class);
						intent.putExtra("msg", msg);
						mContext.startActivity(intent);
						myDialog.dismiss();
						myDialog = null;
					}
				}
			});
		}

		// 判断是否是群创建者 gp.getTp()
		// 第一种情况，群组被创建者且群组不是游客过来的，或者消息是发送者为当前用户的，
		// 以及消息未超时才可以删除
		// 第二种情况，非群组创建者与非发送者只能是删除本地消息
		if((gp != null && user != null && gp.getOid() != null
				&& user.getUoid() != null && !"10".equals(gp.getTp())
				&& user.getUoid().equals(gp.getOid()))
				|| (user != null && user.getUoid() != null && msg != null
				&& user.getUoid().equals(msg.getOid()) && !beOverTime)
				|| (user != null
				&& msg != null
				&& user.getUoid() != null
				&& adminIds != null
				&& adminIds.size() > 0 && adminIds.contains(user.getUoid()) && !msg
				.getOid().equals(gp.getOid())))
		{
			tv_del.setVisibility(View.VISIBLE);
			tv_del_line.setVisibility(View.VISIBLE);

			tv_del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deleting is skipped while a page merge is running, since positions are being
					// rebuilt; the dialog still closes. The row is removed and marked "N" locally,
					// its best copy is dropped, and the server delete is posted.
					if(!isStartInsertMsgsRunnable)
					{
						if(msgIndex.containsKey(msg.getGmid()))
						{
							int index = msgIndex.get(msg.getGmid());
							msgIndex.remove(msg.getGmid());
							if(index < msgs.size())
							{
								msgs.remove(index);
								saveMsgIndex();
								adapter.notifyDataSetChanged();
							}
						}
						MsgDao.setGMsgSt(mApp.db, msg.getGmid(), "N");// 设置本地状态为失效
						MsgBestDao.delGMsgBest(mApp.db, msg.getGmid());// 删除精华消息
						params = new RequestParams(http_url
								+ "/god/groupMsg/779563");
						params.addBodyParameter("gmid", msg.getGmid());
						HttpUtil.getInstance().HttpPost(params, null, null,
								GroupChatAct.this);
					}
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		else
		{
			tv_del_local.setVisibility(View.VISIBLE);
			tv_del_local_line.setVisibility(View.VISIBLE);

			tv_del_local.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Local delete only hides the row and marks the stored message "N"; nothing is
					// sent to the server.
					if(!isStartInsertMsgsRunnable)
					{
						if(msgIndex.containsKey(msg.getGmid()))
						{
							int index = msgIndex.get(msg.getGmid());
							msgIndex.remove(msg.getGmid());
							if(index < msgs.size())
							{
								msgs.remove(index);
								saveMsgIndex();
								adapter.notifyDataSetChanged();
							}
						}
						// 设置本地状态为失效
						MsgDao.setGMsgSt(mApp.db, msg.getGmid(), "N");// 状态改为N为失效
					}
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}

		// 举报
		tv_report.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ReportWebAct.class);
				intent.putExtra("msg", msg);
				startActivity(intent);
				myDialog.dismiss();
				myDialog = null;
			}
		});
		// 取消
		tv_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
				myDialog = null;
			}
		});
	}

	private boolean checkGpIsExist()
	{
		// When the group is no longer stored, finish() is requested and false is returned, so
		// callers stop. finish() does not end the current call at once.
		boolean isExist = true;
		if(!GpDao.isExistGp(mApp.db, gno))
		{
			finish();
			isExist = false;
		}
		return isExist;
	}

	@Override
	public void onBackPressed()
	{
		// JCVideoPlayer.backPress() returning true means the player used the press, so the screen
		// stays.
		if(!JCVideoPlayer.backPress())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause()
	{
		// Pausing hides the keyboard, stops the recorder and virtual-product services, and stops
		// audio playback unless isKeepGoing is "YES". The owner of a tp "25" room records an end
		// time, and videos are released. For a non-admin in creator-only mode, the tanmu input is
		// shown.
		isPauseTask = true;
		spanClicked = false;// 关闭点击
		if(sendMsgpushFmt != null)
			sendMsgpushFmt.hideSoftKeyBoard();// 隐藏键盘
		// 仅创建者可发言时显示弹幕视图
		if(forbidden != null && forbidden.getCreatorOnly() != null
				&& "Y".equals(forbidden.getCreatorOnly()) && !isAdmin)
		{
			sendMsgpushFmt.showTanMuView();
			vDivider.setVisibility(View.VISIBLE);
		}
		// 释放语音投票
		if(voteHandler != null && voteRunnable != null)
		{
			voteHandler.removeCallbacks(voteRunnable);
			voteHandler = null;
			voteRunnable = null;
		}
		// The "YES" path leaves AudioMsgPlayerService running for this one pause and resets the
		// flag.
		if("YES".equals(isKeepGoing))// 继续播放，不停止语音服务
		{
			Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START");
			intent.putExtra("gmid", "");
			isKeepGoing = "NO";
		}
		else
		// 停止音频播放
		{
			Intent intent = new Intent(mContext, AudioMsgPlayerService.class);
			stopService(intent);
		}
		// 停止音频录制
		Intent intent = new Intent(mContext, AudioMsgRecorderService.class);
		stopService(intent);
		// 停止虚拟拉流服务
		Intent virtulIntent = new Intent(mContext, LiveVirtualProService.class);
		stopService(virtulIntent);

		// 练习中心 保存单人练习课程时间
		if(gp != null && "25".equals(gp.getTp())
				&& user != null && user.getUoid() != null
				&& gp.getOid() != null && user.getUoid().equals(gp.getOid()))
		{
			saveEndActionTime();
		}

		super.onPause();
		// 停止视频 召回资源
		JCVideoPlayer.releaseAllVideos();

		// Dropping the popup reference makes the pending dismiss task in showPopwindow skip it.
		this.window = null;
	}

	@Override
	protected void onResume()
	{
		// Restarts the audio player, video download and recorder services. Group types 20, 21, 22
		// and 25 re-check payment on every resume. The virtual-product service is then started if
		// enabled.
		isPauseTask = false;
		// 开启音频播放 服务
		Intent intent = new Intent(mContext, AudioMsgPlayerService.class);
		startService(intent);

		//开启视频下载服务
		Intent videoIntent = new Intent(mContext, GroupDownVideoService.class);
		startService(videoIntent);

		// 开启音频录制
		intent = new Intent(mContext, AudioMsgRecorderService.class);
		startService(intent);

		// 判断是否为付费群
		if(gp != null
				&& ("20".equals(gp.getTp()) || "21".equals(gp.getTp())
				|| "22".equals(gp.getTp()) || "25".equals(gp.getTp())))
		{
			isRequiredPay = true;
			checkPayment(gno);
		}
		else
		{
			isRequiredPay = false;
			// 练习中心 保存单人练习课程时间
			if(gp != null && gp.getTp() != null && "25".equals(gp.getTp()) && user != null
					&& user.getUoid() != null && gp.getOid() != null
					&& user.getUoid().equals(gp.getOid()))
			{
				saveStartActionTime();
			}
		}
		startVirtualProService();
		super.onResume();

	}

	private void getSendBarState()
	{
		// Asks the server which bottom bar a product chat should show. sendBarHandler gets the
		// reply; no parameters are sent.
		if(mApp.isNetworkConnected())
		{
			params = new RequestParams(http_url + "/god/group/196615");
			HttpUtil.getInstance().HttpPost(params, sendBarHandler, null, GroupChatAct.this);
		}
		else
		{
			DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 显示购买商品部分
	 */
	protected void showBuyView()
	{
		// Fills the buyer panel from goods: price or no-price label, first image, description,
		// postage and the buy button.
		if(goods != null)
		{
			ll_goods_introduce.setVisibility(View.VISIBLE);
			rl_bs_bottom.setVisibility(View.VISIBLE);
			// 增加设置价格是否为零
			if(Double.valueOf(goods.getSuggestPrice()).intValue() == 0)
			{
				tv_goods_price.setVisibility(View.INVISIBLE);
				tv_goods_no_price.setVisibility(View.VISIBLE);
			}
			else
			{
				if(goods != null && goods.getSuggestPrice() > 0.00d)
				{
					String priceStr = NunberUtils.numberFormat(Double.parseDouble(NunberUtils.formatFloatNumber(goods.getSuggestPrice())));
					SpannableString ss = new SpannableString(mContext.getResources()
							.getString(R.string.lb_price, priceStr));
					// The span shrinks to 0.7 size the characters at indexes len(priceStr) to
					// len(priceStr)+2 of the formatted text. For example, "12.50" gives indexes 5
					// to 7.
					ss.setSpan(new RelativeSizeSpan(0.7f), (priceStr + "金币").length() - 2, (priceStr + "金币").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_goods_price.setText(ss);
					tv_goods_price_intro.setText(ss);
				}
				else
				{
					SpannableString ss = new SpannableString(mContext.getResources()
							.getString(R.string.lb_price, 0));
					tv_goods_price.setText(ss);
					tv_goods_price_intro.setText(ss);
				}
				tv_goods_price.setVisibility(View.VISIBLE);
				tv_goods_price_intro.setVisibility(View.VISIBLE);
				tv_goods_no_price.setVisibility(View.INVISIBLE);
			}

			// The image is taken from getImgs, then from the first entry of the pics JSON array,
			// and otherwise the empty drawable is shown.
			if(goods.getImgs() != null && goods.getImgs().size() > 0)
				ImageLoader.getInstance().displayImage(goods.getImgs().get(0), iv_goods_img, ImageUtil.getImageOptionsInstance());
			else if(!StringUtils.isEmpty(goods.getPics()))
			{
				List<String> imgs = new ArrayList<String>();
				Type t = null;
				t = new TypeToken<ArrayList<String>>()
				{
				}.getType();
				imgs = DataGson.getInstance().fromJson(goods.getPics(), t);
				if(imgs != null && imgs.size() > 0)
				{
					ImageLoader.getInstance().displayImage(
							imgs.get(0),
							iv_goods_img,
							ImageUtil.getImageOptionsInstance()
					);
				}
				else
					iv_goods_img.setImageResource(R.drawable.empty);
			}
			else
			iv_goods_img.setImageResource(R.drawable.empty);
			if(goods.getCon() != null)
				tv_goods_intro.setText(goods.getCon());
			else
				tv_goods_intro.setText("");
			if(goods.getShipping() != null)
			{
				tv_goods_post_fee.setText(mContext
						.getResources()
						.getString(R.string.lb_post_fee, goods.getShipping()));
			}
			else
				tv_goods_post_fee.setText(mContext
						.getResources()
						.getString(R.string.lb_post_fee,
								getString(R.string.lb_ask_seller)));
			// Each tap is logged through LogActionService. Anonymous users go to login; others
			// open CreatePreOrderAct with the product, and this screen finishes.
			tv_buy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 启动 服务，收集商品点击购买
					Intent intent = new Intent(mContext,
							LogActionService.class);
					intent.putExtra("act", "PRODUCT_INTRODUCE_SHOPPING_100001");
					mContext.startService(intent);
					//添加类型判断
					if(!StringUtils.isEmpty(token_type)
							&& "anony".equals(token_type))
					{
						startActivity(new Intent(GroupChatAct.this, LoginSpeAct.class));
					}
					else
					{
						Intent intent_u = new Intent(mContext,CreatePreOrderAct.class);//进入预下单页面
						intent_u.putExtra("prod", goods);
						startActivity(intent_u);
						finish();
					}
				}
			});
		}
	}

	// 重新支付
	public void reqGoodsPayOrder(SyGoodsPayInfoModel gpi)
	{
		// Pays an existing order again. A skuId containing "discount" uses the ppdo path; every
		// other order uses pspo. reqPayOrderHandler handles the reply and clears isLoading.
		if(gpi != null && !StringUtils.isEmpty(gpi.getOrderId()))
		{
			if(mApp.isNetworkConnected())
			{
				if(!isLoading)
				{
					isLoading = true;
					RequestParams rParams = null;
					if(gpi.getSkuId() != null && gpi.getSkuId().contains("discount"))
						rParams = new RequestParams(http_url + "/god/order/v2/ppdo");
					else
						rParams = new RequestParams(http_url + "/god/order/v2/pspo");
					rParams.addBodyParameter("poid", gpi.getOrderId());
					DialogUtils.showProgress("GroupChatAct",mContext, "", false);
					HttpUtil.getInstance().HttpPost(rParams, reqPayOrderHandler, null, GroupChatAct.this);
				}
				else
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
			else
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Losing window focus, for example when a dialog or another app comes up, ends any active
		// voice recording.
		if(!hasFocus)
		{
			if(sendMsgpushFmt != null && sendMsgpushFmt.isActiveRecorder())
				sendMsgpushFmt.finishRecorder();//停止录音
		}
	}

	public void enterRoom(LRoom room) {
		// A locally stored group is opened by restarting this screen with its gno. Otherwise it is
		// fetched with fav "N", and getGroup saves it and reopens.
		if (GpDao.isExistGp(mApp.db, room.getGno())) {
			finish();
			Intent intent = new Intent(mContext, GroupChatAct.class);
			intent.putExtra("gno", room.getGno());
			startActivity(intent);
			
		} else if (mApp.isNetworkConnected()) {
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
		
		// Remembers the room and asks for its nearby products. GetNearByProData stores the reply
		// in forbidden and then calls toProListAct.
		this.lRoom=rm;
		RequestParams nearByparams = new RequestParams(http_url + "/god/prodNew/599813");
		nearByparams.addBodyParameter("gno", rm.getGno());
		progressDialog = DialogUtils.showProgress("GroupChatAct",
				mContext, "", false);
		setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null,
				GroupChatAct.this);
	}
	
	public void toProListAct(String gno, String oid) {
		// Products come from forbidden, which the nearby reply has just replaced. With none, it
		// falls back to entering the room itself.
		List<SyGoods> prods=forbidden != null ? forbidden.getProds() : null;
		List<String> prodCata=forbidden != null ? forbidden.getProdCata() : null;
			if (prods != null && prods.size() > 0) {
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
				enterRoomWithNoProgress(lRoom);
			}
	}

	@Override
	public void enterRoomWithNoProgress(LRoom room) {
		if(room!=null){
			if (GpDao.isExistGp(mApp.db, room.getGno())) {
		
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
				params = new RequestParams(getString(R.string.http_service_url) + "/god/group/973538");
				params.addBodyParameter("gno", room.getGno());
				params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
				params.addBodyParameter("fav", "N");
				HttpUtil.getInstance().HttpPost(params, getGroup, null,
						GroupChatAct.this);
			} else {
				DialogUtils.disProgress("GroupChatAct");
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_1000));
			}
		}
	}
	/**
	 * 添加至收藏
	 */
	public void addMem(String gno) {
		// Joins the group with fav "Y" for the current user. GetGpInfoHandler reopens this screen
		// for gno on success; user must not be null here.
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
	// 判断此用户是否是此组中的付费用户
	public void checkPayment(String gno) {
		// Offline, the cached gp decides: ep "Y" is free, isPassYx "N" shows the choose dialog,
		// and anything else shows the fee dialog. Online, CheckPaymentHandler decides from the
		// server reply.
		if (!StringUtils.isEmpty(gno)) {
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
				if (locationData != null) {
					// locate is built only as far as each field is present. For example, cty A,
					// prov B and city C give "A,B,C". An empty prov gives "A" even when city is
					// set, and an empty cty gives "".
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
				// No callback: the screen keeps one cancelable, and the history pull's progress
				// dialog cancels it when it closes, which would drop this reply and the fee dialog.
				HttpUtil.getInstance().HttpPost(rParams,
						new CheckPaymentHandler(gno, this), null, null);
			}
		}
	}

	// 此组用户是选择方案弹框
	void showChooseView(String YxTips) {
		// The first button opens login or ChargeAct; the second closes the dialog and leaves this
		// screen.
		ChatFeeUtils.showAlertDialog(mContext, gp, YxTips,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ChatFeeUtils.myDialog != null) {
							ChatFeeUtils.myDialog.dismiss();
						}
						// Anonymous tokens are sent to log in first. Any other token opens the
						// charge screen with request code EDIT_CHARGE.
						if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
							startActivity(new Intent(mContext, LoginSpeAct.class));
						} else {
							Intent bindIntent = new Intent(mContext,
									ChargeAct.class);
							startActivityForResult(bindIntent, EDIT_CHARGE);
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

	public void showHeadLeftAlert(final GMsg pMsg, final ImageView headView,
			String positin, String fans) {// 禁言 打赏 发言公开及个人页面
		// Builds the avatar menu for a message's author. fans "fans" hides gagging. In live rooms
		// where adding friends is off, the homepage entry is hidden for non-owner authors, and for
		// the owner too when adminIds is empty or includes the owner. The public-posting toggle
		// appears only when isSetOpen is "Y".
		if (pMsg != null) {
			headerDialog = new AlertDialog.Builder(mContext).create();
			headerDialog.show();
			headerDialog.getWindow().setContentView(R.layout.dialog_chat_header);
			headerDialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(0));
			tv_dialog_header_homepage = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_homepage);
			v_chat_homepage = headerDialog.getWindow().findViewById(
					R.id.v_chat_homepage);
			tv_dialog_header_reward = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_reward_him);
			tv_dialog_header_cancel = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_cancel);
			tv_dialog_header_gag = (TextView) headerDialog.getWindow()
					.findViewById(R.id.tv_chat_gag_him);
			tv_chat_gag_him_line = headerDialog.getWindow()
					.findViewById(R.id.tv_chat_gag_him_line);

			tv_chat_open = (TextView) headerDialog.getWindow().findViewById(
					R.id.tv_chat_open);
			tv_chat_open_line = headerDialog.getWindow().findViewById(
					R.id.tv_chat_open_line);
			headerDialog.setCanceledOnTouchOutside(true);
			if (!StringUtils.isEmpty(fans) && "fans".equals(fans)) {
				tv_chat_gag_him_line.setVisibility(View.GONE);
				tv_dialog_header_gag.setVisibility(View.GONE);
			} else {
				tv_chat_gag_him_line.setVisibility(View.VISIBLE);
				tv_dialog_header_gag.setVisibility(View.VISIBLE);
			}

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

					// An author already in stOpenIds is set to "N" (cancel); otherwise "O" (open).
					// setFansOpenSMsgHanlder updates the list from the same value.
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

	/**
	 * tempSt and tempOid are saved before the network and busy checks, so a refused request leaves
	 * them holding the last attempt.
	 */
	private void setFansOpenSMsg(String oid, String st) {
		if (oid != null) {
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

	/**
	 * Posts the gag request for oid in this group. setFansDisSMsgHanlder reports the result and
	 * always frees isLoading.
	 */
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Handles only the first back press (repeat count 0); other keys go to super. Like the
		// back arrow, but after the currentNum 2 path the video player may consume the press,
		// which returns early without notifying GroupReceiveService. MainAct with
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above it when MainAct is already in the
		// task.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if("Y".equals(beFromWeb)){
				Intent intent=new Intent(mContext, MainAct.class);
				intent.putExtra("ad", "N");
				startActivity(intent);
			}else{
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
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mainIntent);
				
			}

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
		// The owner check uses the stored open id; the admin check uses user.getUoid(). A match in
		// adminIds sets isAdmin and returns. A list without a match leaves isAdmin false. A null
		// list sets isAnthor false. An empty list changes nothing.
		String openId = LoginDao.getOpenId(mApp.db);
		if (gp != null && gp.getOid() != null && openId != null
				&& openId.equals(gp.getOid())) {
			isAnthor = true;
			isAdmin = true;
		} else {
			if (adminIds != null) {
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

		// True only when oid equals a non-null entry of stOpenIds; a null list or a null oid gives
		// false.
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
		Handler saveActHandler = new Handler();
		// Posted to the main thread: stores a LogLiving row for today's date (yyyyMMdd as a
		// number) with the current GMT start time and an end time of 0.
		saveActHandler.post(new Runnable() {

			@Override
			public void run() {
				LogLiving log = new LogLiving();
				Date date = new Date();
				log.setsTime(DateUtil.getDateTime_GMT(date));
				log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
				log.setGno(gno);
				log.seteTime(0L);
				LogLivingDao.save(mApp.db, log);
			}
		});
	}

	private void saveEndActionTime() {
		Log.i("GroupChatAct", "saveEndActionTime");
		Handler saveActHandler = new Handler();
		// Posted to the main thread: today's row with a positive start time gets the current end
		// time. Otherwise a new row is stored with end = start + 300.
		saveActHandler.post(new Runnable() {

			@Override
			public void run() {
				Date date = new Date();
				LogLiving logLiving = LogLivingDao.findCurrent(mApp.db,Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)),gno);
				if(logLiving!=null&&logLiving.getsTime()>0){
					logLiving.seteTime(DateUtil.getDateTime_GMT(date));
					LogLivingDao.updateEndTime(mApp.db,logLiving);
				}else{
					LogLiving log = new LogLiving();
					log.setsTime(DateUtil.getDateTime_GMT(date));
					log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
					log.setGno(gno);
					log.seteTime(0L);
					log.seteTime(log.getsTime()+300L);//默认5分钟
					LogLivingDao.save(mApp.db, log);
				}
			}
		});
	}
	/**
	 * Reply to setFavState. msg.obj is the RespData whose request id is the requested "Y" or "N".
	 * Success stores fav in forbidden and shows the matching toast, unless isLive is set, in which
	 * case isLive is cleared instead. toExitLive always runs with that id.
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
								if ("0".equals(data.getError())) {
									if(act.forbidden!=null){
										act.forbidden.setFav(rqdata.getReqId());
									}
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
		// Posts the location fields for this room without a handler or callback, so neither the
		// result nor a failure is handled here.
		RequestParams rParams= new RequestParams( getResources().getString(R.string.http_service_url)+"/god/groupLiveRoom/605262");
		rParams.addBodyParameter("gno", gno);
		rParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
		rParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
		rParams.addBodyParameter("street", locationData.getStreet());
		rParams.addBodyParameter("city", locationData.getCity());
		rParams.addBodyParameter("prov", locationData.getProv());
		rParams.addBodyParameter("state", locationData.getCty());
		HttpUtil.getInstance().HttpPost(rParams, null, null);
	}
	public void loadGoodsData(GMsg msg, LiveAdsPurl purl) {
        // The product id and owner come from the message's pay info or, when msg is null, from the
        // ad link. A missing id or a pending request shows the busy message. goodsDataHandler
        // clears isLoading and reopens this screen for the product.
        if (!mApp.isNetworkConnected()) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            return;
        }
        String prodId = null;
		String oid=null;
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
        progressDialog= DialogUtils.showProgress("GroupChatAct", mContext, "",false);
        setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(params, goodsDataHandler, null, this);
	}

    public void startUpload(String gno,String tmpid,int type){
        Intent sendingIntent=null;
        // Type 0 starts the video upload service; any other type starts the share commit service.
        // A tmpid targets one message; without it the gno is sent instead.
        if(type==0){
            sendingIntent=new Intent(mContext,
                    GroupMsgSendVideoService.class);
        }else{
            sendingIntent=new Intent(mContext,
                    ShareCommitService.class);
        }

        if(tmpid!=null){
            sendingIntent.putExtra("tmpid",tmpid);
        }else{
            sendingIntent.putExtra("gno",gno);
        }
        startService(sendingIntent);
    }

    private void clickAdRecord(String adId){
        // Records an ad click for this group. It is skipped when the group is unknown, and it
        // posts without a handler.
        if (gp==null||gp.getGno()==null){
            return;
        }
        RequestParams para = new RequestParams(http_url+"/god/groupLiveRoom/861935");
        para.addBodyParameter("adId",adId);
        para.addBodyParameter("gno",gp.getGno());
        HttpUtil.getInstance().HttpPost(para,null,null);
    }
	private void showPopwindow(String content) {
		// Shows a bottom popup with the text on a background at alpha 200 of 255, anchored to
		// rl_bottom. It is skipped when the screen is finishing and dismissed 3,600 ms later.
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
				if (!isFinishing()) {
					window.showAtLocation((View) findViewById(R.id.rl_bottom),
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

		// When PermissionUtils reports -2, playback always stops here. Permission is asked for
		// (request code 8) or the settings dialog is shown, and the user must tap again. Storage
		// access is checked next with request code 2.
		if(PermissionUtils.getRecordState()==-2){
			if (!PermissionUtils.hasCanRecordAudio(mContext)){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					String[] permissions = { Manifest.permission.RECORD_AUDIO };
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
			// Playback happens by local broadcast with the audio URI and gmid; the play is also
			// logged.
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
		// Handles codes 2 (storage) and 8 (record audio) from playAudio. Only the first result is
		// checked; a denial opens the settings dialog.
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
		// The confirm dialog is created once and reused. "No" leaves the room through
		// exitGp(true); "collect" sends fav "Y" and finishes.
		if (collectDialog == null) {
			collectDialog = new AlertDialog.Builder(mContext).create();
		}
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
		// The requested value is also the RespData request id, which SetFavHandler uses for its
		// toast and for toExitLive.
		params=new RequestParams(http_url+"/god/groupLiveRoom/521297");
		if(gp != null && !StringUtils.isEmpty(gp.getGno())){
			params.addBodyParameter("gno", gp.getGno());
		}
		params.addBodyParameter("fav", fav);
        respData = new RespData();
        respData.setReqId(fav);
		HttpUtil.getInstance().HttpPost(params, setFavHandler,respData,this);
	}

	private void toExitLive(String isFav){
		// "Y" keeps isExitLive false, "N" sets it true, and any other value, null included, leaves
		// it unchanged.
		if(!StringUtils.isEmpty(isFav)){
			if("Y".equals(isFav)){
				isExitLive=false;
			}else if("N".equals(isFav)){
				isExitLive=true;
			}
		}
	}
	private void logShareAction(String mid, String tp){
		// Starts LogShareService only when a mid is present.
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled.
		if (resultCode== Activity.RESULT_OK){
			String backFromPay = "0";
			if (data!=null){
				backFromPay =data.getStringExtra("result");

			}
			switch (requestCode){
				case EDIT_CHARGE:
					// Returning from request EDIT_CHARGE re-checks payment, so gp must not be null here.
					checkPayment(gp.getGno());
					break;
				case PayForGoods:
					if (data!=null){
						backFromPay =data.getStringExtra("backFromPay");
					}
					break;
			}
		}
    }


    public void getTanMuContent(final String gno) {
        // Only one fetch runs at a time, and only for this group's gno. The first result fills the
        // list. Later results insert only msgIds not already shown; when six or more are held, one
        // item is removed from the end for each new one. Example: 6 shown and 2 new leave 6.
        if(tanMuState||gno==null||!gno.equals(gp.getGno())){
            return;
        }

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
                        if(tanMus.size()>=6){
                            for(int i=0;i<tempArr.size();i++){
                                if(tanMus.size()>0){
                                    tanMus.remove(tanMus.size()-1);
                                }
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
	 * Static Handler that holds the screen only through a WeakReference, so a late reply after the
	 * screen has closed does nothing. checkPayment posts with no callback, so this reply is not
	 * cancelled with the progress dialog.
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
						// Success copies the admins, name, open list and flags, updates the
						// background and name in GpDao, and shows the member count.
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
								// A pc below 10 shows the unlimited label; otherwise the count is
								// shown. For example, pc 5 gives " （不限人数）" and pc 120 gives "
								// （120）".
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
						// ep "Y" frees the user. The owner of a tp "25" room starts time logging,
						// and isPassYx "N" still shows the choose dialog. Otherwise the price and
						// tips are stored, and the choose dialog or, for a price above 0, the fee
						// dialog is shown.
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

	/**
	 * Reply to addMem. On "0" the receive service runs, and after 500 ms this screen reopens for
	 * gno. "-2" reports that the group is gone. isLoading is always cleared.
	 */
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
			isLoading = false;
		}
	}





    /**
     * Local broadcast receiver. Every event first checks that the group is still stored, and
     * finishes the screen when it is not.
     */
    protected class MsgReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("DATA", "有新消息通知");

            if (!checkGpIsExist()) {
                return;
            }
            if (("com.dalvadex.popular.action.MSG_" + gno).equals(intent.getAction())) {
                showLastNewMsg();
            } else if (("com.dalvadex.popular.action.ACTION_GROUP_MSG_REWARD" + gno).equals(intent.getAction())) {
                showLastNewMsg();
            } else if (("com.dalvadex.popular.action.MSG_DEL" + gno).equals(intent.getAction())) {
                String delMsgDel = intent.getStringExtra("delMsgDel");
                delNewMsg(delMsgDel);
            } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction()) || "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {//语音点击开始播放
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
                String gmid = intent.getStringExtra("gmid");
                if (gmid == null || msgs == null || msgs.size() <= 0) {
                    return;
                }
                for (int ii = 0; ii < msgs.size(); ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        msg.setIsPlay(1);
                        adapter.notifyItemChanged(ii);
                        break;
                    }
                }
            } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_FINISH".equals(intent.getAction()) || "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                //语音播放完成
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Playback end clears keep-screen-on, records the message as heard in
                // DoneAudioDao, resets its row, and then plays the next tp "190" message below it
                // that parses.
                String gmid = intent.getStringExtra("gmid");
                if (gmid == null || msgs == null || msgs.size() <= 0) {
                    return;
                }
                // ii stops at the finished row and the increment starts the scan one row later. If
                // gmid is not found, ii equals the list size and nothing more plays.
                int ii = 0;
                for (; ii < msgs.size(); ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                        msg.setIsPlay(0);
                        adapter.notifyItemChanged(ii);
                        break;
                    }
                }
                //去播放下一个数据
                if (++ii < msgs.size()) {
                    //有下一个
                    for (; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        //开始去播放语音
                        if (msg != null && "190".equals(msg.getTp()) && msg.getMsg() != null) {
                            AudioMsg amsg = AudioMsg.fromJson(msg.getMsg());
                            if (amsg != null) {
                                //播放语音
                                Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PLAY");
                                player.putExtra("amrUri", amsg.getAudio());
                                player.putExtra("gmid", msg.getGmid());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                                return;
                            }
                        }
                    }
                    //全部播放完成
                }
            } else if ("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT".equals(intent.getAction())) {
                finish();
            } else if ("com.dalvadex.popular.action.ACTION_GP_UPDATA_NICKNAME".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
            }else if("ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST".equals(intent.getAction())){//隔离授权
                String forbidden_type = intent.getStringExtra("creatorOnly");
                if("25".equals(gp.getTp()) ){
                    setTipState(forbidden_type);
                }
            }else if ("com.dalvadex.popular.action.ACTION_MSG_SINGLE_PIC".equals(intent.getAction())){
                //拍摄返回后去发送图片
                isKeepGoing = "YES";
            }else if("com.dalvadex.popular.action.ACTION_FAN_DISA_SENDMSG".equals(intent.getAction())){//禁言发送消息
                // When the pushed content equals this group's gno and the screen is alive, the
                // draft is deleted and the user leaves through exitGp(true).
                PushContent pushC = PushContent.fromJson(intent.getStringExtra("msg"));
                if(pushC != null && !StringUtils.isEmpty(pushC.getContent()) && gp.getGno().equals(pushC.getContent()) && !isDestroyed){
                    DraftMsgDao.deleteDraft(mApp.db, gp.getGno());
                    exitGp(true);
                }
            }else if("com.dalvadex.popular.action.ACTION_ADMIN_GAG_SENDMSG".equals(intent.getAction())){//更改权限: A全开放 N非管理员禁言 Y管理员禁言
                PushContent pushC = PushContent.fromJson(intent.getStringExtra("msg"));
                String xTips = null;
                String xGno = null;
                // The pushed gno may carry tips after "##". For example, "G1##hello" gives gno
                // "G1" and tips "hello". Without "##", the whole value is the gno.
                if(pushC!=null&&pushC.getGno()!=null){
                    if(pushC.getGno().indexOf("##")>-1){
                        String[] ss = pushC.getGno().split("##");
                        if(ss!=null&&ss.length>1){
                            xGno = ss[0];
                            xTips = ss[1];
                        }
                    }else{
                        xGno = pushC.getGno();
                    }
                }
                if(pushC != null && !StringUtils.isEmpty(pushC.getContent()) &&  !StringUtils.isEmpty(pushC.getGno()) && (xGno!=null && xGno.equals(gno))){
                    // Content "A" opens chat for everyone and hides tanmu. "Y" gives non-admins
                    // the tanmu input, gives admins the normal input, and loads tanmu. "N" shows
                    // the normal input and hides tanmu. Each shows the pushed tips, or a default
                    // text, in a popup. forbidden must already be set here.
                    forbidden.setCreatorOnly(pushC.getContent()) ;

                    if(sendMsgpushFmt!=null) {
                        sendMsgpushFmt.hideSoftKeyBoard();
                    }
                    if("A".equals(pushC.getContent())){//群主全授权 （没有隔离和禁言）
                        vDivider.setVisibility(View.VISIBLE);
                        if(sendMsgpushFmt==null) {
                            sendMsgpushFmt = new SendMsgPushFmt();
                            transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                            transaction.commitAllowingStateLoss();
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }else{
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }
                        if(ry_tanmu!=null){
                            ry_tanmu.setVisibility(View.GONE);//关闭弹幕显示
                        }

                        String str = "聊天内容全开放" ;

                        if(!StringUtils.isEmpty(xTips)){
                            showPopwindow(xTips);
                        }else{
                            showPopwindow(str);
                        }
                    }else if("Y".equals(pushC.getContent())){ //管理员禁言（弹幕交流）
                        vDivider.setVisibility(View.VISIBLE);
                        if(!isAdmin){
                            sendMsgpushFmt.showTanMuView();
                        }else{
                            if(sendMsgpushFmt==null) {
                                sendMsgpushFmt = new SendMsgPushFmt();
                                transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                                transaction.commitAllowingStateLoss();
                                sendMsgpushFmt.openLRFromNoti();
                            }else{
                                sendMsgpushFmt.openLRFromNoti();
                            }
                        }
                        getTanMuContent(gp.getGno());//获取弹幕内容

                        String str = "弹幕交流" ;

                        if(!StringUtils.isEmpty(xTips)){
                            showPopwindow(xTips);
                        }else{
                            showPopwindow(str);
                        }
                    }else if("N".equals(pushC.getContent())){//非管理员禁言 (隔离授权)
                        vDivider.setVisibility(View.VISIBLE);
                        if(sendMsgpushFmt==null) {
                            sendMsgpushFmt = new SendMsgPushFmt();
                            transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                            transaction.commitAllowingStateLoss();
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }else{
                            sendMsgpushFmt.openLRFromNoti();
                            sendMsgpushFmt.showNomalGroupView();
                        }

                        if(ry_tanmu!=null){
                            ry_tanmu.setVisibility(View.GONE);
                        }


                        String str = "内容智能隔离" ;

                        if(!StringUtils.isEmpty(xTips)){
                            showPopwindow(xTips);
                        }else{
                            showPopwindow(str);
                        }
                    }
                }
            }else if("com.dalvadex.popular.action.ACTION_LOCATED_CHINA".equals(intent.getAction())){
                //发送最新的位置
                LocationData ltsLocation = LocationDataDao.getLatestLocation(mApp.db);
                // Sends the newest stored location once locating has finished.
                if(ltsLocation != null){
                    sendLoaction(ltsLocation);
                }
            }else if("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST".equals(intent.getAction())){//群主授权是否加好友
                String addUserStatus = intent.getStringExtra("addUserStatus");
                if(forbidden!=null&&addUserStatus!=null) {
                    forbidden.setAddUserStatus(addUserStatus);
                }
            }else if("ACTION_LIVE_ROOM_SETTING_ADMINS_ST".equals(intent.getAction())){//管理员广播 判断管理员权限
                // A new admin list replaces the current one and the user's role is worked out
                // again.
                List<String> newAdminIds = (ArrayList<String>) intent.getSerializableExtra("adminIds");
                if(newAdminIds!=null) {
                    adminIds = newAdminIds;
                    isAdminHandler();
                }
            }else if("com.dalvadex.popular.action.ACTION_NO_PERMISSION".equals(intent.getAction())){//权限不足 广播
                int pms = intent.getIntExtra("pms",0);
                PermissionUtils.showPermissionMsg(mContext,pms);
            }else if("com.dalvadex.popular.action.ACTION_UPDATE_SELECT".equals(intent.getAction())){//精选弹幕页面弹幕的选中状态
                // Marks the first row with that gmid as selected and saves a field-by-field
                // GMsgBest copy with isSelected "Y".
                String gmid = intent.getStringExtra("gmid");
                if(gmid==null||msgs==null||msgs.size()<=0){
                    return;
                }
                for(int ii=0;ii<msgs.size() ; ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        msg.setIsSelected("Y");

                        GMsgBest msgBest = new GMsgBest();
                        msgBest.setBf(msg.getBf());
                        msgBest.setCol(msg.getCol());
                        msgBest.setFvr(msg.getFvr());
                        msgBest.setGlts(msg.getGlts());
                        msgBest.setGmid(msg.getGmid());
                        msgBest.setGno(msg.getGno());
                        msgBest.setGpType(msg.getGpType());
                        msgBest.setIco(msg.getIco());
                        msgBest.setImg(msg.getImg());
                        msgBest.setIsBs(msg.getIsBs());
                        msgBest.setIsReq(msg.getIsReq());
                        msgBest.setIsVl(msg.getIsVl());
                        msgBest.setLeft(msg.getLeft());
                        msgBest.setLts(msg.getLts());
                        msgBest.setMid(msg.getMid());
                        msgBest.setMsg(msg.getMsg());
                        msgBest.setNm(msg.getNm());
                        msgBest.setOid(msg.getOid());
                        msgBest.setOrgTags(msg.getOrgTags());
                        msgBest.setRank(msg.getRank());
                        msgBest.setRlts(msg.getRlts());
                        msgBest.setRps(msg.getRps());
                        msgBest.setSid(msg.getSid());
                        msgBest.setSt(msg.getSt());
                        msgBest.setTags(msg.getTags());
                        msgBest.setTitle(msg.getTitle());
                        msgBest.setTp(msg.getTp());
                        msgBest.setUlts(msg.getUlts());
                        msgBest.setVer(msg.getVer());
                        msgBest.setIsAdmin(msg.getIsAdmin());
                        msgBest.setIsSelected("Y");

                        MsgBestDao.saveGmsg(GroupChatAct.mApp.db, msgBest);
                        break;
                    }
                }

            }
            else if("com.dalvadex.popular.action.ACTION_UPDATE_SELECT_DEL".equals(intent.getAction())){//精选弹幕页面弹幕的选中状态
                // Unselecting only resets the in-memory flag of the first match; the stored best
                // copy is not touched.
                String gmid = intent.getStringExtra("gmid");
                if(gmid==null||msgs==null||msgs.size()<=0){
                    return;
                }
                for(int ii=0;ii<msgs.size() ; ii++) {
                    GMsg msg = msgs.get(ii);
                    if (gmid.equals(msg.getGmid())) {
                        msg.setIsSelected("N");
                        break;
                    }
                }
            }
            else if("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_FINISH".equals(intent.getAction())){//视频下载完成
                // After a download the list is refreshed and VideoPlaySurfaceAct opens the file,
                // with type SMALL_VIDEO when none was given.
                GMsg gMsg = (GMsg) intent.getSerializableExtra("msg");
                String file = intent.getStringExtra("filePath");
                String type = intent.getStringExtra("type");

                adapter.notifyDataSetChanged();

                Intent playIntent = new Intent(GroupChatAct.this, VideoPlaySurfaceAct.class);
                playIntent.putExtra("url", file);
                if(!StringUtils.isEmpty(type)){
                    playIntent.putExtra("type", type);
                }else playIntent.putExtra("type", "SMALL_VIDEO");
                playIntent.putExtra("msg", gMsg);
                startActivity(playIntent);
            }else if("com.dalvadex.popular.action.ACTION_GROUP_EXIT".equals(intent.getAction()) && gno.equals(intent.getStringExtra("gno"))){//设置页的退群/解散
                showDelDialog(intent.getBooleanExtra("isExit", true));
            }else if("com.dalvadex.popular.action.ACTION_TAN_MU".equals(intent.getAction())){//弹幕更新
                    String tanMuGno = (String) intent.getSerializableExtra("content");
                    getTanMuContent(tanMuGno);
            }
        }

    }

    /**
     * Reply to loadOldData. A successful non-empty page goes to saveOldData. The paging flag is
     * cleared in every case, so scrolling up can retry.
     */
    private static class LoadOldHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;

        LoadOldHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act == null) {
                return;
            }

            if (msg.obj != null) switch (msg.what) {
                case 0:
                    GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                    if (msgResp != null) {
                        if ("0".equals(msgResp.getError())) {
                            if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
                                act.saveOldData(msgResp.getMsgs());
                            }
                        } else if ("-1".equals(msgResp.getError())) {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                        } else {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                        }
                    } else {
                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                    }
                    break;
                default:

                    break;
            }
            act.isStartInsertMsgsRunnable = false;
        }
    }

    /**
     * Reply to checkPdu. msg.obj is the RespData that carries the message. Code "200" with status
     * "Y" continues to dealPduAction; status other than "Y" reports the item as off the shelf.
     * isLoading is always freed.
     */
    private static class ChkPduStaHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;

        ChkPduStaHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if(msg.obj!=null) switch (msg.what) {
                case 0:
                    act.respData = (RespData)msg.obj;
                    if(act.respData != null) {
                        PduStatusResult data = PduStatusResult.fromJson(act.respData.getResultJson());
                        if (data != null && "200".equals(data.getCode())) {
                            if (data != null && "Y".equals(data.getStatus())) {
                                act.dealPduAction(act.respData);
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.lb_pdu_off_shelf));
                            }
                        } else {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                        }
                    }else{
                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                    }
                    break;
                case 1:
                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                    break;
            }
            DialogUtils.disProgress("GroupChatAct");
            act.isLoading = false;
        }
    }


    /**
     * Non-static inner Handler, so it reads lRoom and calls toProListAct on this screen directly.
     * forbidden is replaced by the nearby reply before the product list is chosen.
     */
    private class GetNearByProData extends Handler {

        WeakReference<GroupChatAct> mFmtReference;

        GetNearByProData(GroupChatAct act) {
            mFmtReference = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act == null) {
                return;
            }
            if(msg.obj!=null) switch (msg.what) {
                case 0:
                    Log.i("GroupChatAct", "附近s1="+msg.obj.toString());
                    GroupForbidden gForbidden  = GroupForbidden.fromJson(msg.obj.toString());
                        act.forbidden = gForbidden;
                        toProListAct(lRoom.getGno(), lRoom.getOid());
                    break;
                case 1:
                    handleSyException(msg.obj);
                    DialogUtils.disProgress("GroupChatAct");
                    break;
                default:
                    handleSyException(msg.obj);
                    DialogUtils.disProgress("GroupChatAct");
                    break;
            }
        }
    }

	/**
	 * Global receiver for sending, sent, failed and progress events, group renames, payment,
	 * connectivity and live-room events. It returns at once when the group is no longer stored.
	 */
	protected class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!checkGpIsExist())
				return;
			if ("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG".equals(intent
					.getAction())) {
				// 上传行程到群
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					// The outgoing placeholder is marked as committing, indexed by tmpid at the
					// end of msgs, and scrolled to 500 ms later.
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
				// The sent copy replaces the placeholder found by tmpid and is re-indexed by gmid,
				// and the spinner timer is cancelled. An unknown or missing tmpid appends the copy
				// instead. The group's last message is updated even when the broadcast is for
				// another group.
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
				updateGpLts();
				Intent intent2 = new Intent(mContext, GroupReceiveService.class);
				intent2.putExtra("gno", gp.getGno());
				mContext.startService(intent2);
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_NAME".equals(intent
					.getAction())) {
				// 修改群名称
				String gno = intent.getStringExtra("gno");
				String nm = intent.getStringExtra("nm");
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
				// Adds the audio placeholder and starts GroupMsgSendAudioService for the message's
				// group to upload it.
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

					// 启动服务
					Intent intent2 = new Intent(mContext,
							GroupMsgSendAudioService.class);
					intent2.putExtra("gno", msg.getGno());
					mContext.startService(intent2);
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_AUDIO".equals(intent.getAction())) {
				// 异步上传
				GMsg msg = (GMsg) intent.getSerializableExtra("msg");
				// The sent audio replaces its placeholder by tmpid; when the tmpid is not indexed,
				// the row with the same gmid is replaced instead. An empty tmpid changes no row.
				String tmpid = intent.getStringExtra("tmpid");
				if (msg != null && !StringUtils.isEmpty(msg.getGno())
						&& msg.getGno().equals(gno)) {
					if (!StringUtils.isEmpty(tmpid)) {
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
				// A positive network type means a connection is back. After 5 seconds the audio
				// sender is restarted for this group to retry pending uploads.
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
				// Only the placeholder is added here; uploading starts through startUpload.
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
				// A failed send replaces the placeholder found by tmpid, or is appended when
				// unknown. A message without a tmpid only triggers a refresh.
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
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS".equals(intent.getAction())) {
				// The "tmp" cache holds the tmpid of the last video in progress. The list scrolls
				// only when the cache was empty and the write reads back, which is normally on the
				// first progress event. A different tmpid later only updates the cache.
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
				// Unlike the trip share, a sent video with an empty tmpid is not added to the
				// list.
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
				// temp becomes the latest non-virtual message time of the owner or any admin. When
				// it is within prodAdSec seconds of now, the old virtual message is deleted and a
				// new one is shown. Example: prodAdSec 60 and a host message 20 s ago gives 20,000
				// < 60,000, so one is shown. With no such message temp is 0 and nothing is shown.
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
				if (System.currentTimeMillis() - temp < prodAdSec * 1000) {
					MsgDao.delNewsMsg(mApp.db, "virtual_id");
					showVirtualMsg(prods);
				}
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_EDIT_BG".equals(intent.getAction())) {
				// A non-empty background URL from the broadcast is loaded into iv_bg.
				String bg = intent.getStringExtra("bg");
				if (!StringUtils.isEmpty(bg)) {
					ImageLoader.getInstance().displayImage(bg, iv_bg,
                            ImageUtil.getLiveBgOptionsInstance());
				}
			}
		}

	}

	/**
	 * Reply to a red-packet send. On "0" the request id becomes the message's tmpid, gno is filled
	 * in when missing, and the message is stored and queued through addNewMsgToList with scrolling
	 * on. The progress dialog is always closed.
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
									rpMsg.setTmpid(fmt.respData.getReqId());
								}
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
			DialogUtils.disProgress("GroupChatAct");
		}
	}

	/**
	 * Reply to loadData. A successful non-empty page goes to saveData. isLoading and the progress
	 * dialog are cleared for every reply while the screen is alive.
	 */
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
				act.isLoading = false;
				DialogUtils.disProgress("GroupChatAct");
			}
		}
	}

    /**
     * Reply to shareLRtoGroup. On "0", GroupMsgReceiveService is started with justLoading for the
     * gno in the reply, and success is shown.
     */
    private static class ShareLiveRoomHandler extends Handler {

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
                            act.handleSyMessage(msg.obj);
                            break;
                    }
                }
                act.isLoading = false;
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }

    /**
     * Reply to setCreatorOnly. On "0" forbidden takes the requested value. Whenever a RespData
     * arrived, the switch label is then redrawn from that requested value.
     */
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
                if (rqdata != null) {
                    act.setSendMsgPermission(rqdata.getReqId());
                }
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }
    /**
     * Reply to getTipTask. forbidden is replaced for any group type. For tp "25", admins, products
     * and ad settings are copied, SetLiveState runs, creator-only mode loads tanmu, and any tips
     * are shown unless banLevel is 1 or 2. It does not touch isLoading.
     */
    private class LoadTipHandler extends Handler {

        WeakReference<GroupChatAct> mFmtReference;
        LoadTipHandler(GroupChatAct act) {
            mFmtReference = new WeakReference<GroupChatAct>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            final GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                            act.forbidden = gForbidden;
                            if (gForbidden != null && "25".equals(act.gp.getTp())) {
                                act.adminIds = gForbidden.getAdminIds();
                                act.isAdminHandler();
                                act.prods = gForbidden.getProds();
                                act.prodAdSec = gForbidden.getProdAdSec();
                                act.prodAdStartSec = gForbidden.getProdAdStartSec();
                                act.isShowProdAd = gForbidden.getIsShowProdAd();
                                act.startVirtualProService();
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
                                    act.delGpFromDb();
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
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
