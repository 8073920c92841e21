/*
 * Shows a list of SGoMsg entries as text rows and fetches them from the buyGo gmreqs endpoint when
 * the view is created and when scrolling reaches the end. loadData posts the request with
 * loadHandler as result handler; loadHandler replaces msgs with the parsed list, and showData
 * rebuilds the adapter rows from it. isLoading allows one request at a time: loadData sets it and
 * loadHandler clears it. A welcome image appears until it is tapped once; after that, a cached key
 * stops the welcome branch from running again.
 */
package com.dalvadex.popular.act.seckill;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.SGoMsg;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

public class PublishHighQualityFmt extends BaseFmt{
	public static final String TAG = "com.dalvadex.popular.act.go.SendGoFmt";
	
	private static final String FIRST_PHQ_WELCOME_TAG = "FIRST_PHQ_WELCOME_TAG";
	
	private View mView;
	private ImageView iv_publish,iv_welcome;
	private PullToRefreshListView lv_group;
	
	MainSecKillAct act;
	List<SGoMsg> msgs;
	
	RequestParams params;
	MyProgressDialog progressDialog;
	LoginUser user;
	Cancelable canceable;
	DisplayImageOptions head_options;
	private String http_url,lts;
	private int visibleFirstIndex,visibleLastIndex,visibCount;
	
	private ArrayAdapter<String> adapter;
	private boolean isLoading = false;
	public boolean isMoveLastItem = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = UserProfileDao.getLoginUserInfo(mApp.db);
		head_options = ImageUtil.getHeadOptionsInstance();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is cast to MainSecKillAct, so attaching this fragment to any other activity
		// throws.
		act = (MainSecKillAct) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// http_url is read before initView because initView ends with loadData, which builds the
		// URL from it.
		mView = inflater.inflate(R.layout.fmt_phq, null);
		http_url = getString(R.string.http_service_url);
		initView();
		return mView;
	}
	
	void initView(){
		iv_publish = (ImageView) mView.findViewById(R.id.iv_publish);
		iv_welcome = (ImageView) mView.findViewById(R.id.iv_welcome);
		lv_group = (PullToRefreshListView)mView.findViewById(R.id.lv_group);
		lv_group.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    		@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    			if (lv_group.isHeaderShown()) {
    				// 下拉刷新暂不处理
    			}
    		}
    	});
		lv_group.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	switch (scrollState) { 
		        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
		            break;
		        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoader.getInstance().resume();
		            break;
		        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ImageLoader.getInstance().resume();
		            break;
                default:
                    break;
		        }
		    	
				// Loads again once the estimated last index reaches the last message. With 8
				// messages, firstVisibleItem 3 and 5 visible items give 3+5-2 = 6, which is below
				// 7, so nothing loads. With an empty list the bound is -1, so any scroll-state
				// change starts a load.
				if (visibleLastIndex>=msgs.size()-1&&!isLoading) {
					
			        loadData();
			    }
		    }
		    @Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		            int totalItemCount) {
		        // onScroll only records positions; the load decision is made in
		        // onScrollStateChanged.
		        visibleFirstIndex = firstVisibleItem;
		        visibCount = visibleItemCount;
		        visibleLastIndex = visibleFirstIndex+visibCount-2;
		    }
		});
		msgs = new ArrayList<SGoMsg>();
		adapter = null;
		
		String first_tag = mApp.getCacheString(FIRST_PHQ_WELCOME_TAG);
		// The welcome image shows only while the cache key is empty; tapping it saves the key,
		// shows iv_publish and hides the image.
		if(StringUtils.isEmpty(first_tag)){
			iv_welcome.setVisibility(View.VISIBLE);
			iv_publish.setVisibility(View.INVISIBLE);
			iv_welcome.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mApp.saveCache(FIRST_PHQ_WELCOME_TAG, FIRST_PHQ_WELCOME_TAG);
					iv_publish.setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
				}
			});
		}
		// showData runs on the empty list first, so the adapter is attached before any response
		// arrives.
		showData();
		
		loadData();
		
		
	}
	
	void loadData(){
		// The stored timestamp for this path is sent as lts only when it is non-empty; f=N is
		// always sent.
		lts = AppDao.getTimeStamp(mApp.db ,"/god/buyGo/v2/gmreqs");
		if(mApp.isNetworkConnected()){
			if(!isLoading){
				isLoading = true;
				params = new RequestParams(http_url+"/god/buyGo/v2/gmreqs");
				if(!StringUtils.isEmpty(lts))params.addBodyParameter("lts", lts);
				params.addBodyParameter("f", "N");
				HttpUtil.getInstance().HttpPost(params, loadHandler, null, null);
				
				// The pull-to-refresh indicator is closed 200 ms later whether or not the response
				// has arrived; the refusal branches close it at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_group.onRefreshComplete();	
					}
				}, 200);
			}else{
				DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_600));
				lv_group.onRefreshComplete();
			}
		}else{
			DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_1000));
			lv_group.onRefreshComplete();
		}
	}
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The busy flag is cleared before the activity check, so a detached fragment still
			// accepts the next loadData.
			isLoading = false;
			if (getActivity() == null) return;
			// Only what 0 with a body is parsed; any other message, or a null parse result, leaves
			// msgs and the list unchanged.
			List<SGoMsg> list = msg.what == 0 && msg.obj != null ? SGoMsg.listFromJson(msg.obj.toString()) : null;
			if (list != null) {
				// The list is replaced, not appended to, so a load from the end of the list swaps
				// in the new result.
				msgs.clear();
				msgs.addAll(list);
				showData();
			}
		}
	};
	private void showData(){
		List<String> rows = new ArrayList<String>();
		for (SGoMsg m : msgs) {
			// A message with nm "A" and con "B" becomes the row "A: B".
			rows.add(m.getNm() + ": " + m.getCon());
		}
		// 再次加载只换掉行, 列表停在原处
		if (adapter == null) {
			adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_phq, R.id.tv_content, rows);
			lv_group.setAdapter(adapter);
		} else {
			adapter.clear();
			adapter.addAll(rows);
		}
	}
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the progress dialogs and cancels any stored request so nothing runs after the
		// fragment is gone.
		if(progressDialog!=null)progressDialog.dismiss();
		DialogUtils.disProgress(TAG);
		if(canceable!=null){
			canceable.cancel();
			canceable=null;
		}
	}
}
