/*
 * Shows one group's message feed, with a fixed group number, as a pull-to-refresh list. It also
 * starts a service for that group, fetches replies, posts replies, deletes replies and runs a
 * pay-to-pin flow. Rows are always shown from the local database in pages of ten. Network
 * responses are first saved to the database and then re-read from it: newer messages come from
 * loadData and saveData, older ones from loadOldData and saveOldData. The fields msgs, isLoading
 * and the adapter's picture maps are shared across the UI thread, the HttpUtil executor thread and
 * several Handlers. Each background step pushes its adapter refresh through updateHandler or
 * showOldDataHandler. initView must run before showData, because it creates msgs and the adapter.
 */
package com.dalvadex.popular.act.discovery.peerextend;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.pay.PaymentChannelAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.publish.tripshare.PublishPhotoAct;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.MsgRpDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.model.msg.TsRpResp;
import com.dalvadex.popular.model.pay.Payment;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.service.ShareCommitService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.HttpUtil.HttpCallBack;
import com.dalvadex.popular.utils.LoadTimeCount;
import com.dalvadex.popular.utils.SoftKeyboardUtil;
import com.dalvadex.popular.utils.SoftKeyboardUtil.OnSoftKeyboardChangeListener;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.abs.CountDownCallBack;
import com.dalvadex.popular.view.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 同行者拓展
 *
 */
public class TourPeerExtAct extends BaseAct implements HttpCallBack,OnSoftKeyboardChangeListener {
	
	/**
	 * Key under which DialogUtils shows and dismisses this screen's progress dialog; every handler
	 * dismisses by this key.
	 */
	public static final String TAG = "com.dalvadex.popular.act.discovery.peerextend.TourPeerExtAct";
	/**
	 * 欢迎提示标签(首次进入同行者计划说明引导信息)
	 */
	private static final String FIRST_TOURPEEREXT_WELCOME_TAG = "FIRST_TOURPEEREXT_WELCOME_TAG";
	/**
	 * Path appended to http_url for both newer and older fetches; also the prefix of the two
	 * timestamp keys, "<path>_<gno>" for the newest and "<path>_old_<gno>" for the oldest saved
	 * message.
	 */
	private static final String GetDataAPI = "/god/groupMsg/263213";
	private String http_url = null;
	/**
	 * Count of this group's messages in the database; recomputed before each paging decision, so
	 * the value left over from an earlier call is never relied on.
	 */
	private int totleSize = 0;
	/**
	 * Single busy flag that blocks a second loadData, loadOldData, commitReply or changToTop. It
	 * is cleared by the handlers, by onFail, by the progress dialog's dismiss listener and by the
	 * background save runnables.
	 */
	private boolean isLoading = false;
	
	/**
	 * Static so that the static ChangToTopHanlder can reach the message whose pin request is in
	 * flight.
	 */
	private static GMsg tempMsg;
	TourPeerExtAdapter adapter;
	private List<GMsg> msgs;
	List<GMsg> msgsDb;
	Callback.Cancelable canceable;
	List<PicWall> pics;
	Map<String, Integer> picIdexMap;
	RequestParams params;
	/**
	 * These three are written by onScroll and read when the scroll state changes, to decide
	 * whether to append a page.
	 */
	private int visibleFirstIndex;
	private int visibleLastIndex;
	private int visibCount;
	public static final int PAGE_ITEM_CNT = 10;
	MyProgressDialog progressDialog;
	private PullToRefreshListView nslv_comment;
	private boolean isUserLoad = false;
	GetMsgRpHandler getMsgRpHandler = new GetMsgRpHandler(this);
	private LinearLayout ll_bg;
	private EditText et_input;
	private LinearLayout ll_input;
	private TextView tv_send_text;
	/**
	 * Tracks the soft keyboard through onSoftKeyBoardChange; inputCmt opens the reply box only
	 * while this is false.
	 */
	boolean kbVisible = false;
	InputMethodManager inputMethodManager;
	View pdView;
	private TextView tv_title;
	private ImageView iv_left;
	private ImageView iv_welcome;
	private ImageView iv_publish;
	MyReceive myReceiver;
	LocalReceive localReceive;
	RespData rData;
	private String gno;
	/**
	 * 没有拓展信息显示
	 */
	private TextView tv_non_ext;
	/**
	 * List position of the message being replied to, kept for the delayed scroll in inputCmt.
	 */
	private int selectPos;
	private AlertDialog myDialog;
	PicWallResp pwr;
	/**
	 * 置顶支付订单
	 */
	private static Payment payOrder;
	/**
	 * 交易订单弹出框
	 */
	private AlertDialog toTopDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView builds msgs and the adapter, showData then shows cached rows at
		// once, and loadData asks the server for anything newer.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tour_peer_ext);
		http_url = getString(R.string.http_service_url);
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		SoftKeyboardUtil.observeSoftKeyboard(this,this);
		gno="S1000009";
		// The same group number is handed to the service and to every request below.
		Intent intent=new Intent(mContext, ShareCommitService.class);
		intent.putExtra("gno", gno);
		startService(intent);
		initView();
		showData();
		loadData();
	}
	
	
	void initView(){
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getString(R.string.lb_tour_peers_extend), tv_title, iv_left, null,this);

		ll_bg.setBackgroundColor(getResources().getColor(R.color.color_19c057));
		
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		et_input=(EditText) findViewById(R.id.et_input);
		tv_send_text=(TextView) findViewById(R.id.tv_send_text);
		iv_welcome=(ImageView) findViewById(R.id.iv_welcome);
		tv_non_ext=(TextView) findViewById(R.id.tv_non_ext);
		nslv_comment=(PullToRefreshListView) findViewById(R.id.nslv_comment);
		// Only the top edge refreshes, so a pull always means "fetch newer"; older pages come from
		// scrolling instead.
		nslv_comment.setMode(Mode.PULL_FROM_START);
		iv_publish=(ImageView) findViewById(R.id.iv_publish);
		iv_publish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, PublishPhotoAct.class);
				intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_PUBLISH_TOUR_PEER_EXT");
				intent.putExtra("gno", gno);
				intent.putExtra("maxImg", 9);//同行者计划最多9张图片
				startActivity(intent);
			}
		});
		
		// The cache holds a visit counter. Empty means a first visit: show the guide and store
		// "1". On the second and third visits the counter is 1 and then 2, both below 3, so the
		// guide shows and the counter rises. On the fourth visit the counter is 3 and the guide
		// stays hidden, so it appears three times in all.
		if (StringUtils.isEmpty(mApp.getCacheString(FIRST_TOURPEEREXT_WELCOME_TAG))) {//首次进入同行者计划，显示引导信息
			iv_welcome.setVisibility(View.VISIBLE);
			mApp.saveCache(FIRST_TOURPEEREXT_WELCOME_TAG, "1");
		}else{
			int time = Integer.parseInt(mApp.getCacheString(FIRST_TOURPEEREXT_WELCOME_TAG));
			if (time < 3) {//显示三次引导
				iv_welcome.setVisibility(View.VISIBLE);
				mApp.saveCache(FIRST_TOURPEEREXT_WELCOME_TAG, String.valueOf(time + 1));
			}
		}
		
		iv_welcome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				iv_welcome.setVisibility(View.GONE);
			}
		});
		
		nslv_comment.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Refresh only counts when the header is showing; loadData marks it as a
				// user-started load.
				if (nslv_comment.isHeaderShown()) {
					isUserLoad = true;
					loadData();
				}
			}
		});
		
		nslv_comment.setOnScrollListener(new OnScrollListener(){			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Image loading is resumed in all three states, and the publish button is
					// hidden while the list moves.
					ImageLoader.getInstance().resume();
					iv_publish.setVisibility(View.VISIBLE);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //触摸滚动
						ImageLoader.getInstance().resume();
						iv_publish.setVisibility(View.INVISIBLE);
						hiddentIntput();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:  //甩屏
					ImageLoader.getInstance().resume();
					iv_publish.setVisibility(View.INVISIBLE);
					hiddentIntput();
					break;
				}

				// Runs after any state change. Example: with 10 messages, firstVisibleItem 5 and 6
				// visible gives a last index of 9, which is at least 8, so the next page is
				// appended.
				if(visibleLastIndex >= (msgs.size() - 2) ){
					addPageItem();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				visibleFirstIndex = firstVisibleItem;
				visibCount = visibleItemCount;
				// Computed as first plus count minus 2; the check above compares it against
				// msgs.size() minus 2.
				visibleLastIndex = visibleFirstIndex + visibCount - 2;
			}
		});
		
		tv_send_text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the message set by inputCmt, so the reply goes to the message whose
				// reply box was opened.
				GMsg msg=(GMsg) v.getTag();
				if(!StringUtils.isEmpty(et_input.getText().toString())){
					commitReply(msg,et_input.getText().toString());
				}
			}
		});
		
		// This list is handed to the adapter. Later code changes it in place with clear, add and
		// addAll, and never reassigns it.
		msgs=new ArrayList<GMsg>();
		adapter=new TourPeerExtAdapter(mApp, this, msgs);
		nslv_comment.setAdapter(adapter);
		pics=new ArrayList<PicWall>();
		picIdexMap=new HashMap<String, Integer>();

		// Per-temporary-id timers that clear a message's "committing" state; used by addLoadCount
		// and cancelLoadCount.
		countMap = new ArrayMap<String, LoadTimeCount>();
		
		myReceiver = new MyReceive();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.dalvadex.popular.action.ACTION_PICWALL_UPDATA_TRIPSHARE");
		filter.addAction("com.dalvadex.popular.action.ACTION_PUBLISH_TOUR_PEER_EXT");
		filter.addAction("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG");
		// These three actions link this screen with the picture wall and the publish flow; the
		// receiver is unregistered in onDestroy.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
		
		localReceive=new LocalReceive();
		IntentFilter filter2=new IntentFilter();
		filter2.addAction("com.dalvadex.popular.action.ACTION_TOURPEEREXT_TOTOP_PAY");
		// The pin-payment broadcast arrives through LocalBroadcastManager and simply reloads the
		// feed.
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceive, filter2);
		
		
		tv_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Double tap on the title. Taps at 0 ms and 800 ms give 800, below 1000, so the
				// list jumps to the top. The counter and times reset after every second tap, fast
				// or not.
				count++;
				if(count == 1){
					firClick = System.currentTimeMillis();
				}else if(count == 2){
					secClick = System.currentTimeMillis();
					if(secClick - firClick < 1000){
						nslv_comment.getRefreshableView().setSelection(0);
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
			}
		});
	}
	
	long firClick;
	long secClick;
	int count;


	/**
	 * Rebuilds the visible list from the database. msgs is cleared first, so getPageData returns
	 * the first page (offset 0, limit 10), and the picture maps are rebuilt from scratch.
	 */
	private void showData() {
		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0);
		msgs.clear();
		adapter.pics.clear();
		adapter.picIdexMap.clear();
		if (totleSize > 0) {
			msgsDb = getPageData();
		}
		if (msgsDb != null && msgsDb.size() > 0) {
			msgs.addAll(msgsDb);
			// The pin check runs before the picture maps are built, so the pictures follow the
			// final order.
			checkExistToTop();
			PicWallUtils.setPicWallFromMsgTripShare(msgs, adapter.pics,
					adapter.picIdexMap);
			adapter.notifyDataSetChanged();
		}
		// The "no extension" label shows exactly when the list ends up empty.
		if (msgs.size() > 0) {
			tv_non_ext.setVisibility(View.GONE);
		} else {
			tv_non_ext.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 
	* @Title: checkExistToTop 
	* @Description: 查询数据库中是否有置顶消息，
	* 			   如果有则移除列表中原有的置顶消息，并将其添加到消息列表头部
	 */
	
	void checkExistToTop() {
		// If the database holds a pinned message, every rank-1 entry is dropped from msgs and the
		// stored one is put first, so only one pinned row shows at the head.
		GMsg localMsg = MsgDao.isExistToTopMsg(mApp.db);
		if (localMsg != null) {
			for (int i = 0; i < msgs.size(); i++) {
				GMsg msg = msgs.get(i);
				if (msg.getRank() == 1) {
					// i-- keeps the loop on the same index after a removal, so an element that
					// shifts into slot i is still checked. With ranks [1,1,0], both rank-1 entries
					// are removed.
					msgs.remove(i--);
				}
			}
			msgs.add(0, localMsg);
		}
	}

	/**
	 * Offset and limit come from what msgs already holds. Example: 25 rows in the database and 20
	 * shown give offset 20 and limit min(10, 5) = 5. The callers check that the database holds
	 * more rows than msgs, or clear msgs first, so the limit is positive.
	 */
	private List<GMsg> getPageData() {
		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0);
		long lts = Long.MAX_VALUE;
		int offset = 0;
		int limit = PAGE_ITEM_CNT;
		if (msgs != null && msgs.size() > 0) {
			int size = msgs.size();
			int lestMsg = totleSize - size;
			offset = size;
			limit = lestMsg > PAGE_ITEM_CNT ? PAGE_ITEM_CNT : lestMsg;
		}
		List<GMsg> tMsgs = MsgDao.getGMsgByPage(mApp.db, gno, offset, limit,
				lts, true);
		if (tMsgs != null && tMsgs.size() > 0) {
			for (GMsg m : tMsgs) {
				// Each message gets its stored replies attached before it reaches the list.
				m.setRps(MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid()));
			}
		}
		return tMsgs;
	}
	
	
	
	
	/**
	 * Newest saved timestamp for this group, read fresh on each loadData.
	 */
	private String lts;
	private void loadData(){
		// Sends f=N, plus the newest saved timestamp as ults when one exists. The reply goes to
		// getMsgHandler. When offline or busy, an error message is shown instead.
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				String lastkey = GetDataAPI + "_" + gno;
				lts = AppDao.getTimeStamp(mApp.db, lastkey);
				isLoading = true;
				params = new RequestParams(http_url + GetDataAPI);
				if (!StringUtils.isEmpty(lts)) {
					params.addBodyParameter("ults", lts);
				}
				params.addBodyParameter("gno", gno);
				params.addBodyParameter("f", "N");
				progressDialog = DialogUtils.showProgress(TAG, mContext,
						"", false);
				// The dismiss listener cancels the in-flight request and clears isLoading, so
				// closing the dialog also unblocks new requests.
				setProgressDialogDismissListen();
				// Passing this as the callback lets HttpUtil hand back the cancelable through
				// getHttp and report errors through onFail.
				HttpUtil.getInstance().HttpPost(params, getMsgHandler, null, this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
		// Runs on every branch, so the pull header always closes about 200 ms later, even when no
		// request was sent.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				nslv_comment.onRefreshComplete();
			}
		}, 200);
	}
	
	
	
	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}
	}
	
	
	/**
	 * 保存网络获得的数据
	 * 
	 * @param msgResp
	 */
	private void saveData(GMsgResp msgResp) {
		// Saves each message while tracking the highest and lowest ults. For ults 100, 150 and
		// 120, 150 is stored as the newest timestamp and 100 as the oldest. The list is then
		// rebuilt from the database.
		if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
			// Shadows the field; only the response's messages are used here.
			List<GMsg> msgs = msgResp.getMsgs();
			int size = msgs.size();
			String lastkey = GetDataAPI + "_" + gno;
			String oldkey = GetDataAPI + "_old_" + gno;
			long lastLt = 0;
			long oldLt = Long.MAX_VALUE;
			for (int i = 0; i < size; i++) {
				GMsg msg = msgs.get(i);
				MsgDao.saveGmsg(mApp.db, msg);
				if (lastLt <= msg.getUlts()) {
					lastLt = msg.getUlts();
				}
				if (oldLt >= msg.getUlts()) {
					oldLt = msg.getUlts();
				}
			}
			TimeStamp ts = new TimeStamp();
			ts.seturl(lastkey);
			ts.setLts(String.valueOf(lastLt));
			AppDao.saveTimeStamp(mApp.db, ts);
			if (oldLt < Long.MAX_VALUE) {
				TimeStamp ts1 = new TimeStamp();
				ts1.seturl(oldkey);
				ts1.setLts(String.valueOf(oldLt));
				AppDao.saveTimeStamp(mApp.db, ts1);
			}
			showData();
		}
		// Runs even when the response had no messages, refreshing replies for the latest page in
		// the database.
		getMsgReplys(null);
	}

	/**
	 * Appends the next database page when the database holds more rows than are shown, and tells
	 * the picture wall about the enlarged picture list. Once everything local is shown, it asks
	 * the server for older messages instead.
	 */
	private void addPageItem() {
		long lts = Long.MAX_VALUE;
		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, lts);
		if (totleSize > msgs.size()) {
			List<GMsg> temp = getPageData();
			if (temp != null && temp.size() > 0) {
				msgs.addAll(temp);
				PicWallUtils.setPicWallFromMsgTripShare(temp, adapter.pics,
						adapter.picIdexMap);
				adapter.notifyDataSetChanged();
			}
			// The broadcast carries all of the adapter's pictures, not only the new page's.
			Intent intent = new Intent(
					"com.dalvadex.popular.action.ACTION_TRIPSHARE_UPDATA_PICWALL");
			pwr = new PicWallResp();
			pwr.setPics(adapter.pics);
			intent.putExtra("pics", pwr);
			sendBroadcast(intent);
		} else {
			loadOldData();
		}
	}


	/**
	 * Sends f=O, with the oldest saved timestamp as ults, and routes the reply to
	 * getOldMsgHandler. When offline or busy it only closes the refresh header, with no message.
	 */
	private void loadOldData() {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + GetDataAPI);
				String lt = AppDao.getTimeStamp(mApp.db, GetDataAPI + "_old_"
						+ gno);
				if (!StringUtils.isEmpty(lt)) {
					params.addBodyParameter("ults", lt);
				}
				params.addBodyParameter("f", "O");
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						nslv_comment.onRefreshComplete();
					}
				}, 200);
				params.addBodyParameter("gno", gno);
				HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, this);
			} else {
				nslv_comment.onRefreshComplete();
			}
		} else {
			nslv_comment.onRefreshComplete();
		}
	}

	/**
	 * Runs on the HttpUtil executor. Saves each message and widens the stored newest and oldest
	 * timestamps. oldLt starts at 0 and takes the first message's ults, so the minimum works: ults
	 * 90, 80 and 85 give 80. The list change goes through showOldDataHandler, because this thread
	 * must not touch the adapter.
	 */
	private void saveOldData(final List<GMsg> msgs) {
		if (msgs != null && msgs.size() > 0) {
			HttpUtil.getInstance().getExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					int size = msgs.size();
					String lastkey = GetDataAPI + "_" + gno;
					long lastLt = Long.parseLong(AppDao.getTimeStamp(mApp.db,
							lastkey));
					String oldkey = GetDataAPI + "_old_" + gno;
					long oldLt = 0;
					for (int i = 0; i < size; i++) {
						GMsg msg = msgs.get(i);
						MsgDao.saveGmsg(mApp.db, msg);
						if (oldLt == 0) {
							oldLt = msg.getUlts();
						}
						if (lastLt <= msg.getUlts()) {
							lastLt = msg.getUlts();
						}
						if (oldLt >= msg.getUlts()) {
							oldLt = msg.getUlts();
						}
					}
					TimeStamp ts = new TimeStamp();
					ts.seturl(lastkey);
					ts.setLts(String.valueOf(lastLt));
					AppDao.saveTimeStamp(mApp.db, ts);
					if (oldLt < Long.MAX_VALUE) {
						TimeStamp ts1 = new TimeStamp();
						ts1.seturl(oldkey);
						ts1.setLts(String.valueOf(oldLt));
						AppDao.saveTimeStamp(mApp.db, ts1);
					}
					showOldDataHandler.obtainMessage().sendToTarget();
					getMsgReplys(msgs);
					// The busy flag is cleared only after saving and the reply request, so
					// scrolling cannot start a second older-fetch meanwhile.
					isLoading = false;
				}
			});
		} else {
			// An empty result ends the older-fetch here, because no runnable runs to clear the
			// flag.
			isLoading = false;
		}
	}
	

	/**
	 * Created as a field, so it runs showOldData on the thread that built the activity.
	 */
	Handler showOldDataHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			showOldData();
		};
	};
	
	
	/**
	 * Appends the next database page after older messages were saved, then broadcasts the full
	 * picture list, as addPageItem does.
	 */
	private void showOldData() {
		totleSize = MsgDao.getGMsgCnt(mApp.db, gno, 0);
		if (totleSize - msgs.size() > 0) {
			msgsDb = getPageData();
			if (msgsDb != null && msgsDb.size() > 0) {
				msgs.addAll(msgsDb);
				PicWallUtils.setPicWallFromMsgTripShare(msgsDb, adapter.pics,
						adapter.picIdexMap);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(
						"com.dalvadex.popular.action.ACTION_TRIPSHARE_UPDATA_PICWALL");
				pwr = new PicWallResp();
				pwr.setPics(adapter.pics);
				intent.putExtra("pics", pwr);
				sendBroadcast(intent);
				msgsDb.clear();
			}
		}
	}

	/**
	 * Entry point for the picture wall's "need more" broadcast.
	 */
	private void getNextPage() {
		addPageItem();
	}
	
	/**
	 * Resets both load flags, dismisses the progress dialog and shows a server error.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isUserLoad = false;
		isLoading = false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext,
				getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		// Passes the same params, handler and response data back into HttpUtil.HttpPost with this
		// callback.
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}
	
	@Override
	public void getHttp(Callback.Cancelable canceable) {
		// Kept so the dismiss listener and onDestroy can cancel the request.
		this.canceable = canceable;
	}
	
	
	/**
	 * Cancels the pending request, closes dialogs, drops queued load messages and unregisters both
	 * receivers. The static handlers hold only weak references, so late replies find no activity.
	 */
	protected void onDestroy() {
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		getMsgHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(myReceiver);
		if (localReceive != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					localReceive);
		}
		super.onDestroy();
	};

	/** 广播接收 */
	protected class MyReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action runs only for this group. A published message is marked as committing
			// and put on top. A finished asynchronous publish replaces the temporary row that has
			// the same tmpid. List changes are posted to updateHandler so they run on its thread.
			if ("com.dalvadex.popular.action.ACTION_PICWALL_UPDATA_TRIPSHARE".equals(intent.getAction())) {
				getNextPage();
			}else if("com.dalvadex.popular.action.ACTION_PUBLISH_TOUR_PEER_EXT".equals(intent.getAction())){
				GMsg msg=(GMsg) intent.getSerializableExtra("msg");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					msg.setCommitting(true);
					updateHandler.post(new AddMsgToTop(msg));
				}
			}else if("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG".equals(intent.getAction())){
				GMsg msg=(GMsg) intent.getSerializableExtra("msg");
				String tmpid = intent.getStringExtra("tmpid");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					updateHandler.post(new ReplaceMsg(msg, tmpid));
				}
			}
		}
	}

	
	
	/**
	 * Puts a newly published message first, then rebuilds the picture list and index map into new
	 * collections and swaps them into the adapter, notifying after each step.
	 */
	private class AddMsgToTop implements Runnable{
		
		List<GMsg> temp;
		GMsg msg;
		List<PicWall> pics;
		Map<String, Integer> picIdexMap;

		public AddMsgToTop(GMsg msg){
			this.msg=msg;
			pics=new ArrayList<PicWall>();
			picIdexMap=new HashMap<String, Integer>();
		}
		
		@Override
		public void run() {
			msgs.add(0, msg);
			updateHandler.obtainMessage().sendToTarget();
			
			temp = new ArrayList<GMsg>(msgs);
			PicWallUtils.setPicWallFromMsgTripShare(temp,pics,picIdexMap);
			msgs.clear();
			msgs.addAll(temp);
			adapter.pics = pics;
			adapter.picIdexMap = picIdexMap;
			updateHandler.obtainMessage().sendToTarget();
		}
	}
	
	
	private class ReplaceMsg implements Runnable{
		
		List<GMsg> temp;
		GMsg msg;
		String tmpid;
		List<PicWall> pics;
		Map<String, Integer> picIdexMap;
		
		public ReplaceMsg(GMsg msg,String tmpid){
			this.msg=msg;
			// The server copy replaces a temporary row, so it is no longer shown as committing.
			this.msg.setCommitting(false);
			this.tmpid = tmpid;
			pics=new ArrayList<PicWall>();
			picIdexMap=new HashMap<String, Integer>();
		}
		
		@Override
		public void run() {
			// With an empty tmpid nothing happens. Otherwise the first row with a matching tmpid
			// is replaced and its timer is cancelled. If no row matches, the list keeps its
			// contents but the picture maps are still rebuilt.
			if (!StringUtils.isEmpty(tmpid)) {
				temp = new ArrayList<GMsg>(msgs);
				for (int i = 0; i < temp.size(); i++) {
					GMsg tMsg = temp.get(i);
					if (tmpid.equals(tMsg.getTmpid())) {
						temp.set(i, msg);
						cancelLoadCount(tMsg.getTmpid());// 取消加载
						break;
					}
				}

				PicWallUtils.setPicWallFromMsgTripShare(temp, pics,
						picIdexMap);
				msgs.clear();
				msgs.addAll(temp);
				adapter.pics = pics;
				adapter.picIdexMap = picIdexMap;
				updateHandler.obtainMessage().sendToTarget();
			}
		}
	}
	/** 加载超时 */
	public ArrayMap<String, LoadTimeCount> countMap;

	/**
	 * 增加加载计时
	 * 
	 * @param tmpid
	 */
	public void addLoadCount(String tmpid) {
		// Starts a 30-second timer per temporary id, or restarts the existing one. Example: calls
		// at 0 s and at 10 s make it fire at about 40 s, and it then clears that row's committing
		// state through hiddenLoad.
		if (!StringUtils.isEmpty(tmpid)) {
			if (countMap.containsKey(tmpid)) {
				LoadTimeCount mCount = countMap.get(tmpid);
				mCount.cancel();
				mCount.start();
			} else {
				LoadTimeCount mCount = new LoadTimeCount(30000L,
						30000L, tmpid,
						new CountDownCallBack() {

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
	 * 取消加载计时
	 * 
	 * @param tmpid
	 */
	public void cancelLoadCount(String tmpid) {
		// Stops the timer, which stays in the map, and clears the committing state at once instead
		// of waiting for it.
		if (!StringUtils.isEmpty(tmpid)) {
			if (countMap.containsKey(tmpid)) {
				countMap.get(tmpid).cancel();
			}
			hiddenLoad(tmpid);
		}
	}

	/**
	 * 隐藏加载
	 * 
	 * @param tmpid
	 */
	private void hiddenLoad(final String tmpid) {
		// Scans msgs on the executor thread and clears the flag on the first row whose tmpid
		// matches. The adapter refresh goes through updateHandler.
		if (!StringUtils.isEmpty(tmpid)) {
			HttpUtil
					.getInstance()
					.getExecutorService()
					.execute(new Runnable() {
						String id = tmpid;

						@Override
						public void run() {
							for (GMsg mg : msgs) {
								if (!StringUtils.isEmpty(mg.getTmpid())) {
									if (id.equals(mg.getTmpid())) {
										mg.setCommitting(false);
										updateHandler.obtainMessage()
												.sendToTarget();
										break;
									}
								}
							}
						}
					});
		}
	}
	
	
	/**
	 * Shared refresh path for background work and posted runnables; every message just calls
	 * notifyDataSetChanged.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapter.notifyDataSetChanged();
		};
	};
	
	
	/**
	 * A null list means the latest page from the database. The ids and reply timestamps go to the
	 * reply endpoint, and the answer arrives at getMsgRpHandler. Offline, nothing is sent. It is
	 * called from the UI thread by saveData and from the executor by saveOldData.
	 */
	private void getMsgReplys(List<GMsg> ms) {
		if (ms == null) {
			ms = MsgDao.getLastestMsgByPage(mApp.db, gno, 0, true);
		}
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(http_url + "/god/groupMsg/323923");
			params.addBodyParameter("q", getReqMids(ms));
			HttpUtil.getInstance().HttpPost(params, getMsgRpHandler, null);
			params = null;
		}
	}

	

	/**
	 * 保存获取到的回复
	 * 
	 * @param msgRp
	 */
	private void saveRpData(TsRpResp msgRp) {
		// Sets the busy flag and stores the replies on the executor; UpdateRpRun clears the flag
		// when done.
		List<TsRp> rps = msgRp.getComs();
		if (rps == null || rps.size() == 0) {
			return;
		}
		isLoading = true;
		HttpUtil.getInstance().getExecutorService().execute(new UpdateRpRun(rps));
	}
	
	/**
	 * 
	 * 更新回复信息
	 */
	private class UpdateRpRun implements Runnable {

		List<TsRp> rps;
		Map<String, List<TsRp>> msgRpsMap;
		List<TsRp> tRps;
		List<GMsg> tMsgs;

		/**
		 * The copy holds the same GMsg objects as msgs, so setRps and setRlts below change the
		 * rows the adapter shows.
		 */
		public UpdateRpRun(List<TsRp> rps) {
			this.rps = rps;
			msgRpsMap = new HashMap<String, List<TsRp>>();
			tMsgs = new ArrayList<GMsg>(msgs);
		}

		@Override
		public void run() {
			for (TsRp r : rps) {
				// An existing reply is deleted and then saved again, so a repeated reply replaces
				// the stored one instead of duplicating it.
				if (MsgRpDao.isExitsRp(mApp.db, r)) {
					MsgRpDao.delRp(mApp.db, r);
				}
				MsgRpDao.saveRp(mApp.db, r);
				// The map serves only as a set of message ids that received replies; the values
				// stay null.
				msgRpsMap.put(r.getMid(), null);
			}

			if (msgRpsMap != null && msgRpsMap.size() > 0 && tMsgs != null
					&& tMsgs.size() > 0) {
				for (GMsg m : tMsgs) {
					if (msgRpsMap.containsKey(m.getMid())) {
						tRps = MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid());
						m.setRps(tRps);
						if (tRps != null && tRps.size() > 0) {
							// The lts of the last reply the database returns becomes the message's
							// reply timestamp, in memory and in the database. getReqMids sends
							// this value with later requests.
							long rlts = tRps.get(tRps.size() - 1).getLts();
							m.setRlts(rlts);
							MsgDao.updateMsgLastRpLst(mApp.db, m.getMid(), rlts);
						}
					}
				}
			}
			updateHandler.obtainMessage().sendToTarget();
			isLoading = false;
		}
	}

	
	/**
	 * Static with a weak reference, so queued replies do not keep a finished activity alive. what
	 * 0 carries a JSON body of replies; what 1 goes to handleSyMessage. While the activity is
	 * alive, every message clears the busy flag and the progress dialog.
	 */
	private static class GetMsgRpHandler extends Handler {

		WeakReference<TourPeerExtAct> mFmtReference;

		GetMsgRpHandler(TourPeerExtAct act) {
			mFmtReference = new WeakReference<TourPeerExtAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final TourPeerExtAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						TsRpResp msgRp = TsRpResp.fromJson(msg.obj.toString());
						if (msgRp != null && "0".equals(msgRp.getError())) {
							if (msgRp.getComs() != null
									&& msgRp.getComs().size() > 0) {
								act.saveRpData(msgRp);
							}
						}
						break;

					case 1:
						act.handleSyMessage(msg.obj);
						break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}
	
	/**
	 * Builds "mid,rlts" pairs joined by "##". Messages m1 with rlts 5 and m2 with rlts 0 give
	 * "m1,5##m2,0"; an empty list gives "".
	 */
	private String getReqMids(List<GMsg> ms) {
		StringBuilder sb = new StringBuilder();
		int size = ms.size();
		for (int i = 0; i < size; i++) {
			GMsg m = ms.get(i);
			sb.append(m.getMid()).append(",").append(m.getRlts());
			if (i != size - 1) {
				sb.append("##");
			}
		}
		return sb.toString();
	}


	/**
	 * position indexes msgs and index indexes that message's replies. The custom layout is set
	 * after show(), once the dialog has built its own content, and the background is made
	 * transparent.
	 */
	public void showDelDialog(final TsRp rp,final int position,final int index) {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_del_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView tv_cancel=(TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure=(TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		tv_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delRp(rp,position,index);
				myDialog.dismiss();
			}
		});
	}

	/**
	 * The delete request is sent with no handler, and the reply is removed at once from the list
	 * and the database without waiting for the result. Both indexes are bounds-checked first.
	 */
	private void delRp(final TsRp rp,int position,int index) {
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/god/groupMsg/500113");
			params.addBodyParameter("cid", rp.getCid());
			HttpUtil.getInstance().HttpPost(params, null, null);
			params = null;
			if(position < msgs.size()){
				GMsg msg = msgs.get(position);
				if(msg != null){
					List<TsRp> rps = msg.getRps();
					if(rps != null && index < rps.size()){
						rps.remove(index);
						adapter.notifyDataSetChanged();
					}
				}
			}
			MsgRpDao.delRp(mApp.db, rp);
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
	}

	
	protected class LocalReceive extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			// Reloads the feed when the pin payment broadcast arrives.
			if ("com.dalvadex.popular.action.ACTION_TOURPEEREXT_TOTOP_PAY".equals(intent.getAction())) {
				loadData();
			}
		}
	}
	
	
	/**
	 * Works only while the keyboard is hidden. It tags the send button with the message and shows
	 * the input bar and keyboard. After 300 ms it aligns the list when the keyboard is up.
	 */
	public void inputCmt(int pos,final View v,int y) {
		if(!kbVisible){
			selectPos=pos;
			iv_publish.setVisibility(View.INVISIBLE);
			nslv_comment.getRefreshableView().setSelection(pos);
			GMsg msg=msgs.get(pos);
			tv_send_text.setTag(msg);
			et_input.setText("");
			ll_input.setVisibility(View.VISIBLE);
			et_input.setFocusable(true);
			et_input.requestFocus();
			et_input.setFocusableInTouchMode(true);
			pdView = getWindow().peekDecorView();
			inputMethodManager.showSoftInput(et_input, 0);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Both branches give minus the distance between the input bar's top and the
					// clicked view's bottom. Input at y 1200 with the view bottom at 1500 gives
					// -300, and so does the view bottom at 900.
					int offset=0;
					int[] location = new int[2];
					ll_input.getLocationOnScreen(location);
					int[] location2 = new int[2];
					v.getLocationOnScreen(location2);
					int intputY=location[1];
					int vy=location2[1]+v.getHeight();
					if(intputY>vy){
						offset=vy-intputY;
					}else if(intputY<vy){
						offset=intputY-vy;
					}
					if(kbVisible){
						nslv_comment.getRefreshableView().setSelectionFromTop(selectPos, offset);
					}
				}
			}, 300);
		}
		
	}

	/**
	 * Hides the input bar and closes the soft keyboard using the decor view's window token.
	 */
	public void hiddentIntput() {
		ll_input.setVisibility(View.GONE);
		pdView = getWindow().peekDecorView();
		inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
	}

	/**
	 * Posts the reply text for the message's mid and hides the input. The answer goes to
	 * commitReplyHandler, which stores it through the same saveRpData path as fetched replies.
	 */
	private void commitReply(GMsg msg,String context) {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url
						+ "/god/groupMsg/516570");
				params.addBodyParameter("mid",msg.getMid());
				params.addBodyParameter("txt", context);
				progressDialog = DialogUtils.showProgress(TAG, mContext,
						"", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, commitReplyHandler, null, this);
				hiddentIntput();
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		}else{
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
		
	}
	
	CommitReplyHandler commitReplyHandler = new CommitReplyHandler(this);
	

	private static class CommitReplyHandler extends Handler{
			
		WeakReference<TourPeerExtAct> mFmtReference;

		CommitReplyHandler(TourPeerExtAct act) {
			mFmtReference = new WeakReference<TourPeerExtAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final TourPeerExtAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						// A single returned reply is wrapped in a one-item response so that
						// saveRpData can store it and refresh its message.
						TsRp msgRp = TsRp.fromJson(msg.obj.toString());
						if (msgRp != null && "0".equals(msgRp.getError())) {
							TsRpResp rpsResp = new TsRpResp();
							List<TsRp> rps = new ArrayList<TsRp>();
							rps.add(msgRp);
							rpsResp.setComs(rps);
							act.saveRpData(rpsResp);
						}
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	
	}
	
	
	
	
	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		kbVisible=visible;
	}
	
	
	/**
	 * 交易订单
	 */
	public void showToTopAlertDialog() {
		// Does nothing until a pin order has been received. The order amount is formatted into the
		// prompt, and both buttons share one listener.
		if (payOrder != null) {
			toTopDialog = new AlertDialog.Builder(mContext).create();
			toTopDialog.show();
			toTopDialog.getWindow().setContentView(R.layout.dialog_totop_pay);
			toTopDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			tv_cancel = (TextView) toTopDialog.getWindow().findViewById(R.id.tv_cancel);
			tv_sure = (TextView) toTopDialog.getWindow().findViewById(R.id.tv_sure);
			tv_txt = (TextView) toTopDialog.getWindow().findViewById(R.id.tv_txt);
			String tem = getResources().getString(R.string.lb_to_top_txt);
			tv_txt.setText(String.format(tem, payOrder.getAmount()));
			tv_cancel.setOnClickListener(new ToTopAletrOnClickListener());
			tv_sure.setOnClickListener(new ToTopAletrOnClickListener());
		}
	}
	
	/**
	 * 置顶支付
	 */
	public void toTopPay(){
		Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
		payIntent.putExtra("payData", payOrder);
		// NEW_TASK is added to the intent that opens the payment screen with the stored order.
		payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(payIntent);
	}
	
	/** 置顶 */
	public void changToTop(GMsg msg) {
		// Keeps the message in tempMsg for the response, then posts its gmid to the order endpoint
		// behind a progress dialog. The answer goes to toTopHanlder.
		hiddentIntput();
		isLoading = false;
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				tempMsg = msg;
				isLoading = true;
				params = new RequestParams(http_url + "/god/order/v2/pseor");
				params.addBodyParameter("gmid", msg.getGmid());
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, toTopHanlder, null,this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils
					.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	
	
	ChangToTopHanlder toTopHanlder = new ChangToTopHanlder(this);
	static TextView tv_cancel;
	static TextView tv_sure;
	static TextView tv_txt;
	
	/**
	 * The response code chooses the outcome. "0" means payment is needed, so the pay dialog opens.
	 * "1" means the message is now pinned: it gets rank 1, is saved, is moved to the head and the
	 * feed reloads. "-2" shows a tip, and any other code shows a busy error.
	 */
	private static class ChangToTopHanlder extends Handler{
		
		WeakReference<TourPeerExtAct> mFmtReference;
		
		ChangToTopHanlder(TourPeerExtAct act){
			mFmtReference = new WeakReference<TourPeerExtAct>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			final TourPeerExtAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						DialogUtils.disProgress(TAG);
						Payment pay = Payment.fromJson(msg.obj.toString());
						// Stored before the code is checked, so payOrder always holds the latest
						// response.
						payOrder = pay;
						if ("0".equals(pay.getError())) {
							DialogUtils.disProgress(TAG);
							act.isLoading = false;
							act.showToTopAlertDialog();
						}else if ("1".equals(pay.getError())) {
							DialogUtils.disProgress(TAG);
							act.isLoading = false;
							if (tempMsg != null) {
								tempMsg.setRank(1);//设置成置顶帖，在listview中处理
								MsgDao.saveGmsg(mApp.db, tempMsg);
								act.checkExistToTop();
								act.adapter.notifyDataSetChanged();
								if (act.progressDialog != null) {
									act.progressDialog.dismiss();
								}
								DialogUtils.showMessage(act, act.getString(R.string.lb_set_to_top_success));
								act.loadData();
							}
						}else if("-2".equals(pay.getError())){
							act.isLoading = false;
							DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_to_top_tip));
						}else{
							act.isLoading = false;
							DialogUtils.showMessage(act, act.getResources().getString(R.string.msg_err_600));
						}
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						act.isLoading = false;
						DialogUtils.showMessage(act, act.getResources().getString(R.string.msg_err_server));
						break;
					}
				}
			}
		}
		
	}
	
	
	/**
	 * The cancel button only closes the dialog. The confirm button closes it and opens payment,
	 * but only if an order exists.
	 */
	public class ToTopAletrOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				toTopDialog.dismiss();
				break;
			case R.id.tv_sure:
				if (payOrder != null) {
					toTopDialog.dismiss();
					toTopPay();
				}
				break;
			default:
				break;
			}
		}

	}
	
	
	/**
	 * what 0 carries the newer-fetch JSON, and only error "0" is saved. Every other outcome shows
	 * a server error. The busy flag and progress dialog are cleared after every message.
	 */
	private static class LoadHandler extends Handler {

		WeakReference<TourPeerExtAct> mFmtReference;

		LoadHandler(TourPeerExtAct act) {
			mFmtReference = new WeakReference<TourPeerExtAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final TourPeerExtAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								act.saveData(msgResp);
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
						act.handleSyMessage(msg.obj);
						break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}

		}

	}
	
	
	LoadHandler getMsgHandler = new LoadHandler(this);
	
	
	/**
	 * Each path clears isLoading itself, except a successful response with messages. There
	 * saveOldData clears it after its background save, or at once when the list is empty.
	 */
	private static class LoadOldHandler extends Handler {

		WeakReference<TourPeerExtAct> mFmtReference;

		LoadOldHandler(TourPeerExtAct act) {
			mFmtReference = new WeakReference<TourPeerExtAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final TourPeerExtAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								if (msgResp.getMsgs() != null) {
									act.saveOldData(msgResp.getMsgs());
								} else {
									act.isLoading = false;
								}
							} else if ("-1".equals(msgResp.getError())) {
								DialogUtils.showMessage(act,
										act.getString(R.string.msg_err_server));
								act.isLoading = false;
							} else {
								DialogUtils.showMessage(act,
										act.getString(R.string.msg_err_server));
								act.isLoading = false;
							}
						} else {
							DialogUtils.showMessage(act,
									act.getString(R.string.msg_err_server));
							act.isLoading = false;
						}
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						act.isLoading = false;
						break;
					default:
						act.isLoading = false;
						break;
					}
				} else {
					act.isLoading = false;
				}
			}
		}
	}
	
	LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);


}
