package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.act.my.Charge.ChargeAct;
import com.dalvadex.popular.act.pay.PaymentChannelAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.group.run.LiveHeadRun;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.pay.Payment;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.tanmu.TanMu;
import com.dalvadex.popular.utils.AutoHorizontalScrollTextView;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.LoadTimeCount;
import com.dalvadex.popular.utils.likeUtils.LikeUtils;
import com.dalvadex.popular.utils.orderutils.OrderUtils;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.RoundAngleFImageView;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * Group chat screen. Server replies arrive on the Handlers below, where what 0 with a non-null obj
 * carries a JSON body whose error field is "0" on success.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	private LinearLayoutManager mLayoutManager;
	private LinearLayoutManager tmLayoutManager;
	
	public static final String TAG = "GroupChatAct";

    /**
     * Request codes for startActivityForResult. They must stay distinct from each other and from
     * PayForGoods so results can be told apart.
     */
    private static final int EDIT_CHARGE = 1024;
	
	private static final String FIRST_LIVE_ROOM_CHAT_TAG = "FIRST_LIVE_ROOM_CHAT_TAG";

	public static final String OLD_MSG_LTS_TAG = "/god/groupMsg/v2/gl_updata_old_";
	public static final String NEW_MSG_ULTS_TAG = "/god/groupMsg/v2/gl_";
	public static final String OLD_MSG_ULTS_TAG = "/god/groupMsg/v2/gl_old_";
	public List<GMsg> msgs;
	private List<TanMu> tanMus;
	public List<PicWall> sPiclist;
	public Map<String,Integer> sPicIdexMap;

	List<GMsg> msgsDb;
	private GroupTanmuAdapter tmAdapter;
	public RecyclerView ry_tanmu;
	public RecyclerView lv_group;
	RequestParams params;
	org.xutils.common.Callback.Cancelable canceable;
	private AlertDialog myDialog;//已完成订单弹出框
	/**
	 * Request code for the payment channel screen opened from the pay order reply.
	 */
	public static final int PayForGoods = 20002;
	public static final String POPUP_TAG = "POPUP_GUIDE_TAG";
	public static final int PAGE_ITEM_CNT = 20;
	int dbSize = 0;
	Map<String, Integer> msgIndex;
	Map<String, Integer> msgTmpIndex;
	Map<String, Integer> tMsgIndex;
	Map<String, Integer> tMsgTmpIndex;

	public LoginUser user;
	
	public String gno;
	public SyLR gp;
	public GroupForbidden forbidden;
	public List<String> adminIds;
	public List<String> stOpenIds;
	private String tempOid;
	private String tempSt;
	public String gpNm;
	private String gpBg;
	private String title;
	private String lts;
	private boolean isLoading = false;
	private int totleSize = 0;
	private int currentNum;
	
	public ArrayMap<String, LoadTimeCount> countMap;
	private List<List<GMsg>> insertMsgs;
	private GMsg newMsg;
	public boolean isMoveLastItem = false;
	private boolean isStartInsertMsgsRunnable = false;
	GpChatAdapter adapter;
	ComparatorMsg comparator = new ComparatorMsg();
	
	MsgReceive msgReceiver;
	
	MyReceive myReceiver;
	
	MyProgressDialog progressDialog;
	RespData respData;
	
	public boolean isSingleChat = false;
	
	private double grpPayAmount = 0.00;
	private String grpPayTip;
	private String isKeepGoing = "NO";
	
	private String delSys = null;
	private boolean isLocating = false;
	private boolean isDestroyed;
	
	public boolean isAnthor = false;
	public boolean isAdmin = false;
	
	private String beFromWeb;
	private String isLive;
	private LRoom lRoom;
	private LiveHeadRun liveheadRun;
	private String trainTip;
	private String trainUrl;
	
	private PopupWindow window;
	private View view_l;
	SyGoods goods;
	
	private List<SyGoods> prods = new ArrayList<SyGoods>();
	private List<String> prodCata = new ArrayList<String>(); 
	private List<String> mapCata = new ArrayList<String>();
	SyGoodsMap map;
	boolean isDelete = false;
	private boolean isRequiredPay = true;
	
	private String isShare = "N";//是否分享数据
	private String selectedOpen = "N";//是否选择表白栏
	private boolean beGuideView = false;//是否触发新手引导页
	
	public String token_type = null;//以此做为跳转判断
	
	public boolean isBuyer = false;//是否为买家
	private int lastVisibleItem = 30;
	
	public Boolean spanClicked = false;
	
	private boolean isExitLive = false;//是否退出直播
	private String backBeforAct = null;
	
	private String isSetOpen = null;
	
	public boolean popSoftKey = false;
	private FragmentManager fragmentManager;// fragment
    private FragmentTransaction transaction;// fragment事件
	private SendMsgPushFmt sendMsgpushFmt;
	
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
	
	private String http_url;
	
	private Handler voteHandler = null;
	private Runnable voteRunnable = null;
	/**
	 * 加载最新消息
	 */
	private Handler refMsgsHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			adapter.notifyDataSetChanged();
			if (isMoveLastItem)
			{
				Log.i("DATA", "3");
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						// The index is read when the runnable fires, not when it is posted, so it
						// targets whatever message is last after the 800 ms wait. The delay gives
						// the list time to lay out the rows just notified before scrolling.
						lv_group.scrollToPosition(msgs.size()-1);
					}
				}, 800);
			}
		};
	};
	
	LoadOldHandler getOldMsgHandler = new LoadOldHandler(GroupChatAct.this);


	@SuppressLint("HandlerLeak")
	private Handler didGroupPaymentOrderHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (msg.obj != null) {

					DialogUtils.disProgress(TAG);
					Payment pay = Payment.fromJson(msg.obj.toString());

					// Error "0" marks the order finished. Only on success is the loading flag
					// cleared and the order dialog dismissed; a failure just shows the undone
					// message.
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
		// Only what 0 with a non-null obj counts as success; everything else shows the server
		// error and keeps the screen open.
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.what==0) {
				if (msg.obj!=null) { 					
					// The group and all its messages are removed from the local database before
					// the delete broadcast goes out. Receivers that reload from the database
					// therefore no longer find the group.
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
	
	class ComparatorMsg implements Comparator<GMsg>{
		@Override
		public int compare(GMsg arg0, GMsg arg1) {
			// Orders messages by lts, oldest first, with equal lts treated as equal. It compares
			// the values instead of subtracting them, so large lts values cannot wrap around and
			// flip the sign.
			return arg0.getLts()>arg1.getLts()?1:arg0.getLts()<arg1.getLts()?-1:0;
		}	
	}
	
	private TextView tv_count;
	private TextView tv_return;
	private AutoHorizontalScrollTextView tv_title;
	private TextView tvTip;
	private RelativeLayout rlTip;
	private View vDivider;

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
	private RelativeLayout rlBottom;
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
	private ImageView iv_goods_img;
	
	private TextView tv_buy;
	private TextView tv_goods_store;
	private TextView tv_goods_no_price;
	
	private ImageView iv_chat_rwd;
	private ImageView iv_close_ad;
	
	private RelativeLayout rl_live_ad;
	private RoundAngleFImageView rv_ad;
	private String isShowProdAd;
	private int prodAdSec;
	private int prodAdStartSec;
	
	private boolean isPauseTask = false;//播放直播是否 暂停
	
	@SuppressLint("HandlerLeak")
	Handler sendBarHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					EntityData data = EntityData.fromJson(msg.obj.toString());
					if (data != null) {
						if ("0".equals(data.getError())) {
							// The fragment is created and added to ll_main_content only the first
							// time. Later replies just show its board again, so it is never added
							// twice and the transaction field is committed at most once.
							// commitAllowingStateLoss lets the add go through even after the
							// activity state has been saved.
							if (sendMsgpushFmt==null) {
								sendMsgpushFmt = new SendMsgPushFmt();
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
		// Result of requesting a pay order. Every path clears isLoading at the end so another
		// request can be made.
		public void handleMessage(android.os.Message msg) 
		{

			// The progress dialog is dismissed before branching, so any message or screen shown
			// below is not covered by it.
			DialogUtils.disProgress(TAG);

			if (msg.what==0) {
				if (msg.obj!=null) { 

					Payment pay = Payment.fromJson(msg.obj.toString());//立即交易单号
					
					if (pay != null && "0".equals(pay.getError())) {
						// A positive amount opens channel selection and waits for the result under
						// PayForGoods. A missing or zero amount means nothing is left to pay, so
						// the order is marked finished directly.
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
		// Result of loading a group by number; every path except success clears isLoading and the
		// progress dialog here.
		public void handleMessage(Message msg) {
			if (msg.obj != null) {

				switch (msg.what) {
				case 0:
					// On success the group is written to the database only when no record exists
					// for that gno, so an existing local record is never overwritten here. The
					// update broadcast then lets other screens refresh, and this screen closes and
					// reopens itself for the returned gno.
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
				// what 1 hands the raw reply to handleSyMessage instead of parsing it as a group,
				// then clears loading the same way as the error branches.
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
		// Result of opening or closing content for one sender; stOpenIds is kept in step with the
		// server only on success.
		public void handleMessage(android.os.Message msg) 
		{
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					EntityData entityData = GMsg.fromJson(msg.obj.toString());
					if (entityData != null) {
						if ("0".equals(entityData.getError())) {

							// tempSt "N" closes the content for tempOid and any other value opens
							// it. Only the first matching id is removed, and the loop stops right
							// after remove so the shifted indexes are never visited.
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
				// what 1 goes to the shared handleSyMessage path; the flag reset and progress
				// dismissal below still run.
				case 1:
					handleSyMessage(msg.obj);
					break;
				}
			}			
			// Runs for every what value and even when obj is null, so a failed or unknown reply
			// never leaves the screen stuck loading.
			isLoading = false;
			
			DialogUtils.disProgress(TAG);
		};
	};
	
}
