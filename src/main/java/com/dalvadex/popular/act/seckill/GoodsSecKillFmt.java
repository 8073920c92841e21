/*
 * Shows a pull-to-refresh list of seckill goods posts loaded by HTTP POST, where a first-page load
 * replaces the list and a paging load merges in older entries once the user scrolls near the
 * bottom. Each response reaches a weak-referenced Handler, which fills msgsDb. UpdateMsgRunnable
 * then sorts and indexes msgsDb on the HttpUtil executor and copies it into msgs, the list the
 * adapter shows, on the main thread. One isLoading flag covers refresh, paging and delete, so only
 * one request runs at a time. Local broadcasts change the area filter lid, refresh the publish
 * button or force a reload.
 */
package com.dalvadex.popular.act.seckill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.goods.WannaBeBsAct;
import com.dalvadex.popular.act.my.valida.LeaderValidateAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.seckill.publish.PublishKillGoodsAct;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.GMsgResp;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.seckill.SecKillArea;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

public class GoodsSecKillFmt extends BaseFmt implements HttpUtil.HttpCallBack {
	public static final String TAG = "com.dalvadex.popular.act.seckill.GoodsSecKillFmt";
	private static final String FIRST_GOODSSECKILL_WELCOME_TAG = "FIRST_GOODSSECKILL_WELCOME_TAG";
	private View mView;
	/**
	 * nlts and olts track the largest and smallest ults seen in loaded messages. They start at -1
	 * and Long.MAX_VALUE so the first message replaces both, and olts is later sent as the paging
	 * cursor.
	 */
	private long nlts = -1l;
	private long olts = Long.MAX_VALUE;
	/**
	 * Shared by loadData, addPageItem and delSkGoods; while true, each of them refuses to start
	 * another request.
	 */
	private boolean isLoading = false;
	public boolean isMoveLastItem = false;

	DisplayImageOptions head_options;
	MyProgressDialog progressDialog;
	private PullToRefreshListView lv_group;
	LoadHandler getMsgHandler = new LoadHandler(this);
	/**
	 * Its handleMessage only refreshes the adapter. UpdateMsgRunnable uses post(), so the posted
	 * Runnable runs instead of handleMessage.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	private int visibleLastIndex; // 最后的可视项索引
	private int visibleFirstIndex; // 第一个可视项索引
	private int visibCount;

	GetOldMsgHandler getOldMsgHandler = new GetOldMsgHandler(this);
	DelSecKillHandler delSeckillHandler = new DelSecKillHandler(this);
	SecKillAdapter adapter;
	Map<String, Integer> msgIndex;
	List<GMsg> msgsDb;
	List<GMsg> msgs;
	List<PicWall> pics;
	Map<String, Integer> picIdexMap;
	MainSecKillAct act;
	Cancelable canceable;
	private String http_url;
	LocalReceive localReceiver;
	RespData respData;
	RequestParams params;
	private LinearLayout ll_send_bs_id;
	private TextView tv_send_bs_id;
	LoginUser user;
	private ImageView iv_welcome;
	private AlertDialog bbsDialog;
	private AlertDialog bsDialog;
	private String lid;
	RespData rData;
	AlertDialog myDialog;
	private ImageView iv_loading;
	private ImageView iv_publish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user=UserProfileDao.getLoginUserInfo(mApp.db);
		head_options = ImageUtil.getHeadOptionsInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = (MainSecKillAct) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fmt_phq, null);
		http_url=getString(R.string.http_service_url);
		initView();
		return mView;
	}
	void initView() {
		iv_publish = (ImageView) mView.findViewById(R.id.iv_publish);
		iv_welcome = (ImageView) mView.findViewById(R.id.iv_welcome);
		iv_loading = (ImageView) mView.findViewById(R.id.iv_loading);
		
		ll_send_bs_id = (LinearLayout) mView.findViewById(R.id.ll_send_bs_id);
		tv_send_bs_id = (TextView) mView.findViewById(R.id.tv_send_bs_id);
		setPublishBtnAndReqBsBtn();
		lv_group = (PullToRefreshListView) mView.findViewById(R.id.lv_group);
		lv_group.setMode(Mode.PULL_FROM_START);
		lv_group.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh fires only for the pulled header, matching the PULL_FROM_START mode set
				// above.
				if (lv_group.isHeaderShown()) {
					loadData();
				}
			}
		});
		lv_group.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// All three scroll states resume the image loader, so scrolling never leaves
					// image loading paused here.
					ImageLoader.getInstance().resume();
					break;
				// 正在滚动时
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().resume();
					break;
				// 正在惯性滑动
				case OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().resume();
					break;
				}
				// 接近底部时加载下一页
				if (visibleLastIndex >= msgs.size() - 2) {
					addPageItem();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleFirstIndex = firstVisibleItem;
				visibCount = visibleItemCount;
				// Worked example: first visible 10 and 5 visible gives 10 + 5 - 2 = 13.
				visibleLastIndex = visibleFirstIndex + visibCount - 2;
			}
		});
		// The adapter keeps this msgs reference, so later code must change msgs in place with
		// clear and addAll and never reassign it.
		msgs = new ArrayList<GMsg>();
		msgsDb = new ArrayList<GMsg>();
		adapter = new SecKillAdapter(mApp, this, msgs);
		msgIndex = new HashMap<String,Integer>();
		
		lv_group.setAdapter(adapter);
		String first_tag=mApp.getCacheString(FIRST_GOODSSECKILL_WELCOME_TAG);
		// The welcome overlay shows until the first tap stores the tag in the cache; any non-empty
		// cached value keeps it hidden from then on.
		if (StringUtils.isEmpty(first_tag)) {
			iv_welcome.setVisibility(View.VISIBLE);
			iv_welcome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mApp.saveCache(FIRST_GOODSSECKILL_WELCOME_TAG, FIRST_GOODSSECKILL_WELCOME_TAG);
					v.setVisibility(View.INVISIBLE);
				}
			});
		}
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		// msgsDb is still empty here, so showData only clears isLoading and the progress dialog
		// before loadData fetches the first page.
		showData();
		loadData();
		localReceiver=new LocalReceive();
		IntentFilter localFilter=new IntentFilter();
		localFilter.addAction("com.dalvadex.popular.action.ACTION_SECKILL_AREA_ALL");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_SY_BS_PAY_RELOAD");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_SECKILL_DATA_RELOAD");
		// Registered each time the view is created; onDestroyView and onDestroy both unregister
		// it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, localFilter);
	}

	/**
	 * Requests the newest page with f=N, adding lid only when an area filter is set. A progress
	 * dialog is shown whose dismissal cancels the request, and the result goes to LoadHandler.
	 */
	private void loadData() {
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(act, getString(R.string.msg_err_1000));
		} else {
			if (!isLoading) {
				// The full-screen loading image appears only while the list is empty; LoadHandler
				// hides it for any what 0 response.
				if (msgs!=null&&msgs.size()==0) {
					iv_loading.setVisibility(View.VISIBLE);
				}else {
					iv_loading.setVisibility(View.INVISIBLE);
				}
				isLoading = true;
				params = new RequestParams(http_url
						+ "/god/sell/v2/greqs");
				params.addBodyParameter("f","N");
				if (!StringUtils.isEmpty(lid)) {
					params.addBodyParameter("lid", lid);
				}
				progressDialog = DialogUtils.showProgress(TAG, act, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, getMsgHandler, null,
						this);
			} else {
				DialogUtils.showMessage(act, getString(R.string.msg_err_600));
			}
		}
		// Runs on every path, including offline and already-loading, so the pull-to-refresh header
		// always closes after 200 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lv_group.onRefreshComplete();
			}
		}, 200);
	}

	/**
	 * Whenever this dialog is dismissed, the last stored Cancelable is cancelled and isLoading is
	 * cleared, so a dismissed dialog never leaves the screen locked.
	 */
	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
	 * Worked example: ults 5, 9 and 3 from the starting values give nlts 9 and olts 3. A null or
	 * empty list leaves both unchanged.
	 */
	private void getUlts(List<GMsg> msg) {
		if (msg != null && msg.size() > 0) {
			for (GMsg m : msg) {
				nlts = nlts > m.getUlts() ? nlts : m.getUlts();
				olts = olts < m.getUlts() ? olts : m.getUlts();
			}
		}
	}

	/**
	 * With data, the sort and index run off the UI thread, the adapter update is posted back to
	 * it, and that posted step clears isLoading. With nothing to show, the flag and progress are
	 * cleared here.
	 */
	private void showData() {
		if (msgsDb!=null&&msgsDb.size()>0) {
			HttpUtil.getInstance().getExecutorService()
					.execute(new UpdateMsgRunnable());
		}else {
			isLoading = false;
			DialogUtils.disProgress(TAG);
		}
	}

	/**
	 * Fetches older entries with f=O and no progress dialog, returning silently when offline.
	 * isLoading is cleared later through GetOldMsgHandler's showData call or through onFail.
	 */
	private void addPageItem() {
		if (!mApp.isNetworkConnected()) {
			return;
		}
		if (!isLoading) {
			isLoading = true;
			params = new RequestParams(http_url
					+ "/god/sell/v2/greqs");
			// The ults cursor is sent only after some message with a positive ults has been seen;
			// otherwise the request carries no cursor.
			if (nlts > 0) {
				params.addBodyParameter("ults", "" + olts);
			}
			params.addBodyParameter("f","O");
			if (!StringUtils.isEmpty(lid)) {
				params.addBodyParameter("lid", lid);
			}
			HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null,
					this);
		}
	}

	/**
	 * 去掉重复项
	 */
	private void removeDuplic(List<GMsg> temp) {
		// msgIndex maps gmid to a position in msgsDb as of the last sort. A known id replaces the
		// entry at that position and an unknown id is appended; showData re-sorts afterwards.
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			GMsg m = temp.get(i);
			if (msgIndex.containsKey(m.getGmid())) {
				int index = msgIndex.get(m.getGmid());
				if (index != -1) {
					msgsDb.set(index, m);
				}
			} else {
				msgsDb.add(m);
			}
		}
	}
	
	/**
	 * A null or empty lid is stored as "", which loadData treats as no filter and so omits the lid
	 * parameter.
	 */
	public void reLoadByArea(String lid){
		if (!StringUtils.isEmpty(lid)) {
			this.lid=lid;
		}else {
			this.lid="";
		}
		loadData();
	}

	/**
	 * Handles first-page responses. The weak reference means a pending message does not keep the
	 * fragment alive, and nothing runs once it is gone.
	 */
	private static class LoadHandler extends Handler {
		WeakReference<GoodsSecKillFmt> mFmtReference;
		LoadHandler(GoodsSecKillFmt act) {
			mFmtReference = new WeakReference<GoodsSecKillFmt>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsSecKillFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								if (msgResp.getMsgs() != null
										&& msgResp.getMsgs().size() > 0) {
									// Cursors and msgsDb are reset before the new page is read, so
									// the cursors reflect only the new page.
									act.nlts = -1l;
									act.olts = Long.MAX_VALUE;
									act.msgsDb.clear();
									act.getUlts(msgResp.getMsgs());
									act.msgsDb.addAll(msgResp.getMsgs());
									if (act.msgs != null && act.msgs.size() > 0) {
										// Scrolls back to the top only when entries were already
										// showing.
										act.lv_group.getRefreshableView().setSelection(0);
									}
									// isLoading stays true until UpdateMsgRunnable's main-thread
									// step clears it.
									act.showData();
								} else {
									act.isLoading = false;
									DialogUtils.disProgress(TAG);
								}
							} else {
								if ("-1".equals(msgResp.getError())) {
									DialogUtils.showMessage(act.getActivity(),
											act.getString(R.string.msg_err_server));
								} else {
									DialogUtils.showMessage(act.getActivity(),
											act.getString(R.string.msg_err_server));
								}

								act.isLoading = false;
								DialogUtils.disProgress(TAG);
							}
						} else {
							DialogUtils.showMessage(act.getActivity(),
									act.getString(R.string.msg_err_server));
							act.isLoading = false;
							DialogUtils.disProgress(TAG);
						}
						// Hidden for every what 0 outcome, success or error, but not for what 1 or
						// other values.
						act.iv_loading.setVisibility(View.GONE);
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						act.isLoading = false;
						DialogUtils.disProgress(TAG);
						break;
					default:
						act.isLoading = false;
						DialogUtils.disProgress(TAG);
						break;
					}
				} else {
					act.isLoading = false;
					DialogUtils.disProgress(TAG);
				}
			}
		}
	}

	/**
	 * Orders by lts, largest first; for example lts 30 comes before 20. Equal values return 0, and
	 * Collections.sort is stable, so ties keep their order.
	 */
	class MsgComparator implements Comparator<GMsg> {
		@Override
		public int compare(GMsg m1, GMsg m2) {
			return m1.getLts() > m2.getLts() ? -1 : m1.getLts() < m2.getLts() ? 1
					: 0;
		}
	}

	/**
	 * This runs on the HttpUtil executor, not the UI thread. The list swap and the adapter refresh
	 * are posted together to updateHandler, which was created with the fragment on the main
	 * thread, because the adapter's list must change there.
	 */
	private class UpdateMsgRunnable implements Runnable {

		@Override
		public void run() {
			MsgComparator comparator = new MsgComparator();
			Collections.sort(msgsDb, comparator);
			PicWallUtils.setPicWallFromMsgTripShare(msgsDb, pics, picIdexMap);
			// The index is rebuilt from the sorted order so removeDuplic can replace entries by
			// position.
			msgIndex.clear();
			for (int i = 0; i < msgsDb.size(); i++) {
				GMsg m = msgsDb.get(i);
				msgIndex.put(m.getGmid(), i);
			}
			// A copy is handed to the main thread so the adapter's list is filled from a fixed
			// snapshot rather than from msgsDb itself.
			final List<GMsg> sorted = new ArrayList<GMsg>(msgsDb);
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					msgs.clear();
					msgs.addAll(sorted);
					adapter.pics = pics;
					adapter.picIdexMap = picIdexMap;
					isLoading = false;
					DialogUtils.disProgress(TAG);
					adapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * Handles paging responses by merging through removeDuplic without resetting the cursors, so
	 * olts only moves toward older values. It calls showData for every message, including null obj
	 * and errors, and that call is what clears isLoading after a page load.
	 */
	private static class GetOldMsgHandler extends Handler {
		WeakReference<GoodsSecKillFmt> mFmtReference;

		GetOldMsgHandler(GoodsSecKillFmt act) {
			mFmtReference = new WeakReference<GoodsSecKillFmt>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsSecKillFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								if (msgResp.getMsgs() != null
										&& msgResp.getMsgs().size() > 0) {
									act.getUlts(msgResp.getMsgs());
									act.removeDuplic(msgResp.getMsgs());
								}
							} else {
								if ("-1".equals(msgResp.getError())) {
									DialogUtils.showMessage(act.getActivity(),
											act.getString(R.string.msg_err_server));
								} else {
									DialogUtils.showMessage(act.getActivity(),
											act.getString(R.string.msg_err_server));
								}
							}
						} else {
							DialogUtils.showMessage(act.getActivity(),
									act.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						break;
					default:
						break;
					}
				}
				act.showData();
			}

		}

	};

	/**
	 * Clears the loading state on a failed request of any kind, so a failure never leaves the
	 * other actions blocked.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading=false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(getActivity(),
				getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}

	/**
	 * Keeps only the latest Cancelable; a newer request overwrites it, and it is what the progress
	 * dialog's dismiss listener cancels.
	 */
	@Override
	public void getHttp(Cancelable canceable) {
		this.canceable = canceable;
	}
	/**
	 * Reads the login user from the database again so the pay-reload broadcast sees current
	 * values. A logged-in user whose bs is "Y" opens the publish screen with up to 9 images;
	 * anyone else gets the become-bs dialog. ll_send_bs_id is hidden in both branches.
	 */
	private void setPublishBtnAndReqBsBtn(){
		user=UserProfileDao.getLoginUserInfo(mApp.db);
		if (user!=null) {
			iv_publish.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ("Y".equals(user.getBs())) {
						Intent intent=new Intent(getActivity(),PublishKillGoodsAct.class);
						intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG");
						intent.putExtra("maxImg", 9);
						startActivity(intent);
					}else {
						showBecomBsDialog();
					}
				}
			});
			iv_publish.setVisibility(View.VISIBLE);
			ll_send_bs_id.setVisibility(View.INVISIBLE);
		}else {
			ll_send_bs_id.setVisibility(View.INVISIBLE);
			iv_publish.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Creates the dialog once and reuses it. Its content view is set after show(), since
	 * AlertDialog installs its own content when first shown and would otherwise replace the custom
	 * layout.
	 */
	private void showBecomBsDialog() {
		if (bbsDialog == null) {
			bbsDialog = new AlertDialog.Builder(getActivity())
					.create();
		}
		bbsDialog.show();
		bbsDialog.getWindow().setContentView(R.layout.dialog_confirm);
		bbsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView)bbsDialog.findViewById(R.id.tv_content)).setText(R.string.lb_become_bs_public_skill_goods);
		TextView tv_content = (TextView) bbsDialog
				.getWindow().findViewById(R.id.tv_content);
		TextView tv_cancel = (TextView) bbsDialog
				.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) bbsDialog
				.getWindow().findViewById(R.id.tv_sure);
		tv_content.getPaint().setFakeBoldText(true);
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsDialog.dismiss();
			}
		});
		tv_sure.setText(R.string.lb_become_bs);
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsDialog.dismiss();
				showBsDiaolg();
			}
		});

	}
	/**
	 * tv_guide checks bv first: "1" leads to the bs check, anything else opens validation.
	 * tv_not_guide skips the bv check. With no logged-in user, both only dismiss the dialog.
	 */
	public void showBsDiaolg() {
		if (bsDialog == null) {
			bsDialog = new AlertDialog.Builder(getActivity())
					.create();
		}
		bsDialog.show();
		bsDialog.getWindow().setContentView(
				R.layout.dialog_want_be_bs);
		bsDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));
		bsDialog.getWindow().findViewById(R.id.tv_guide)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View vv) {
						bsDialog.dismiss();
						if (user!=null) {
							if ("1".equals(user.getBv())) {
								if ("Y".equals(user.getBs())) {
									DialogUtils.showMessage(getActivity(), getString(R.string.lb_you_are_bs));
								}else {
									Intent payIntent=new Intent(getActivity(),WannaBeBsAct.class);
									startActivity(payIntent);
								}
							}else {
								Intent intent = new Intent(
										getActivity(),
										LeaderValidateAct.class);
								startActivity(intent);
							}
						}
						
					}
				});
		bsDialog.getWindow().findViewById(R.id.tv_not_guide)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View vv) {
						bsDialog.dismiss();
						if (user!=null) {
							if ("Y".equals(user.getBs())) {
								DialogUtils.showMessage(getActivity(), getString(R.string.lb_you_are_bs));
							}else {
								Intent payIntent=new Intent(getActivity(),WannaBeBsAct.class);
								startActivity(payIntent);
							}
						}
					}
				});
		bsDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * Dismissing the dialog also runs its dismiss listener, which cancels the stored request.
	 * LocalBroadcastManager ignores unregistering a receiver that is no longer registered, so the
	 * repeat after onDestroyView is harmless.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isLoading = false;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			
		}
		DialogUtils.disProgress(TAG);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
	}
	/**
	 * A new dialog is built on every call; confirming starts the delete and then closes the
	 * dialog.
	 */
	public void showDelDialog(final GMsg msg) {
		myDialog = new AlertDialog.Builder(getActivity())
				.create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView)myDialog.findViewById(R.id.tv_content)).setText(R.string.lb_sure_del_sk_goods);
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delSkGoods(msg);			
				myDialog.dismiss();
			}
		});

	}

	/**
	 * The gmid is sent as reqid and also stored in RespData, so DelSecKillHandler knows which
	 * entry to remove locally. A null msg does nothing.
	 */
	private void delSkGoods(GMsg msg) {
		if (msg != null) {
			if (!mApp.isNetworkConnected()) {
				DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_1000));
			} else {
				if (!isLoading) {
					isLoading = true;
					params = new RequestParams(http_url
							+ "/god/sell/v2/dmr");
					params.addBodyParameter("reqid", msg.getGmid());
					progressDialog = DialogUtils.showProgress(TAG, getActivity(), "", false);
					setProgressDialogDismissListen();
					respData=new RespData();
					respData.setReqId(msg.getGmid());
					HttpUtil.getInstance().HttpPost(params, delSeckillHandler,respData,
							this);
				} else {
					DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_600));
				}
			}
		}
	}
	/**
	 * Unlike the other handlers, obj here is the RespData passed to HttpPost. On success it
	 * removes the entry, and showData then clears isLoading.
	 */
	private static class DelSecKillHandler extends Handler {
		WeakReference<GoodsSecKillFmt> mActReference;

		DelSecKillHandler(GoodsSecKillFmt act) {
			mActReference = new WeakReference<GoodsSecKillFmt>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsSecKillFmt act = mActReference.get();
			if (act != null&&msg.obj!=null) {
				RespData respData=(RespData) msg.obj;
				switch (msg.what) {
					case 0:
						if (respData!=null) {	
							if (!StringUtils.isEmpty(respData.getResultJson())) {
								EntityData data=EntityData.fromJson(respData.getResultJson());
								if (data!=null&&"0".equals(data.getError())) {
									String gmid=respData.getReqId();
									if (!StringUtils.isEmpty(gmid)) {
										act.delSeckillGoods(gmid);
									}
								}else{
									DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
									act.isLoading = false;
									DialogUtils.disProgress(TAG);
								}
							}else{
								DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
								act.isLoading = false;
								DialogUtils.disProgress(TAG);
							}
						}else {
							DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						act.handleSyMessage(msg.obj);
						act.isLoading = false;
						DialogUtils.disProgress(TAG);
						break;
					default:
						act.isLoading = false;
						DialogUtils.disProgress(TAG);
						break;
				}
			}

		}
	}
	/**
	 * Rebuilds msgsDb from msgs, the list currently shown, and removes only the first entry with
	 * that gmid. showData then re-sorts, re-indexes and updates the adapter.
	 */
	private void delSeckillGoods(String gmid) {
		if (!StringUtils.isEmpty(gmid)) {
			msgsDb=new ArrayList<GMsg>(msgs);
			Iterator<GMsg> itor=msgsDb.iterator();
			while (itor.hasNext()) {
				GMsg msg= itor.next();
				if (gmid.equals(msg.getGmid())) {
					itor.remove();
					break;
				}
			}
			showData();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
	}
	/**
	 * An area broadcast clears the lists, index and cursors before reloading, so the new area
	 * starts from an empty list. The lid "SecKillArea_All" maps to no filter. The other two
	 * actions refresh the publish button or reload the first page.
	 */
	protected class LocalReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.dalvadex.popular.action.ACTION_SECKILL_AREA_ALL".equals(intent.getAction())) {
				SecKillArea area=(SecKillArea)intent.getSerializableExtra("area");
				if (area!=null) {
					msgs.clear();
					adapter.notifyDataSetChanged();
					msgsDb.clear();
					msgIndex.clear();
					act.tv_right.setText(area.getNm());
					nlts = -1l;
					olts = Long.MAX_VALUE;
					if ("SecKillArea_All".equals(area.getLid())) {
						reLoadByArea("");
					}else {
						reLoadByArea(area.getLid());
					}
					
				}
			} else if ("com.dalvadex.popular.action.ACTION_SY_BS_PAY_RELOAD".equals(intent.getAction())) {
				setPublishBtnAndReqBsBtn();
			}else if ("com.dalvadex.popular.action.ACTION_SECKILL_DATA_RELOAD".equals(intent.getAction())) {
				loadData();
			}
		}
		
	}
}
