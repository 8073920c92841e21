/*
 * Shows the signed-in user's followed groups in a list, with a header of live rooms and trips
 * picked at random from cached config, a "+" popup menu and a scanner button. onCreate reads login
 * data and config from the local database, onCreateView builds the menu through initItem, and
 * initView wires views, list gestures and both receivers. onResume then fills groupList through
 * showData, or through loadSpeGroup for an anonymous session. Server replies arrive on Handler
 * fields. Local broadcasts reach LocalReceive, which hands group changes to didUpdateUI; that
 * method moves or inserts the changed row through handleLiveGroup, handlToTop or handleGroup so
 * the list keeps its section order.
 */
package com.dalvadex.popular.act.follow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.add.friend.AddFriendsAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.chat.liveroom.LiveRoomListAct;
import com.dalvadex.popular.act.createLr.CreateLrChatAct;
import com.dalvadex.popular.act.follow.search.SearchFollowAct;
import com.dalvadex.popular.act.follow.top.SyTpAdapter;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.anthor.AnthorModel;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.NewMsgResp;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.group.SyLrResp;
import com.dalvadex.popular.model.group.top.SyLrTopItem;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.receiver.NetWorkStateReceiver;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.service.MsgBtnStateBizService;
import com.dalvadex.popular.service.MsgBtnStatePublicBizService;
import com.dalvadex.popular.service.MsgBtnStateService;
import com.dalvadex.popular.utils.AppInfoUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.HttpUtil.HttpCallBack;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.NetUtils;
import com.dalvadex.popular.utils.PermissionUtils;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.FullyLinearLayoutManager;
import com.dalvadex.popular.view.MyProgressDialog;
import com.dalvadex.popular.view.circle.CircleImage;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;

public class FollowFmt extends BaseFmt implements HttpCallBack,OnClickListener{
	private 		LinearLayout 				ll_no_network;
	/**
	 * Also used as the key for DialogUtils progress show and dismiss calls, so disProgress(TAG)
	 * closes the progress opened with this tag.
	 */
	public  static  final String 				TAG 				= "group";
	public  static  final String				AD_TIMEOUT			= "AD_TIMEOUT_POP";
	/**
	 * Rows shown by mAdapter, which is handed this list at creation; code that changes it calls
	 * notifyDataSetChanged afterwards. Own live groups come first, then pinned groups, then the
	 * rest.
	 */
	private 		List<SyLR>					groupList; 
	private 		Context 					mContext;
	private 		View  						mView;
	private 		TextView 					tv_title;
	private         ImageView                   iv_right;
	private 		ImageView 					iv_left;
	private 		ImageView 					iv_head_bg;
	private         ListView             		listview;
	private 		FollowGpListAdapter   		mAdapter;
	private 		CircleImage 				iv_head_left;
	private 		PopupWindow 				pw;	
	private 		FilterViewHolder 			fvh; 
	private 		View 						filterContentView;
	private			ImageView					iv_fmt_to_liveroom;
	private			ImageView					iv_fmt_to_tripshare;
	/**
	 * True while showData runs. onResume skips showData while it is set, and
	 * ACTION_GROUP_UPDATE_FINISH clears it.
	 */
	private         boolean                     isLoadingGroup      = false;
	/**
	 * Blocks a second enterRoom request while one is pending. The getGroup handler clears it, and
	 * so does the progress dialog's dismiss listener.
	 */
	private         boolean						isLoading			= false;
	private			LocalReceive 				localReceiver;
	private			NetWorkStateReceiver		netWorkStateReceiver;
	private			AlertDialog					aDialog;
	private         TextView                    tv_my_concern;
	/**
	 * "Y" marks a new user, whose groups listed under NEW_USER_GNOS are joined in showData. Read
	 * from config first, with the fragment argument as a fallback.
	 */
	private         String                      new_user			= null;
	/**
	 * JSON array of group numbers from config key NEW_USER_GNOS; addGroup deletes that key after a
	 * successful join.
	 */
	private			String						gnos				= null;
	private         List<String>				tripGnos            = new ArrayList<String>();
    /**
     * Ensures loadTripShareGroup is chained only once, after the first reply handled by
     * loadSpeHandler.
     */
    private			boolean						isLoaded			= false;
	private         boolean                     isFirst             = false;


	private			String						click;
	/**
	 * Set by GetNearByProData from the product reply and read by toProListAct to decide between
	 * the goods screen and chat.
	 */
	public 			GroupForbidden 				forbidden;
	private         MyProgressDialog            progressDialog;
	GetNearByProData getNearByProData = new GetNearByProData(this);
	/**
	 * Group last tapped in the list. enterChatAct, enterLiveRoomProAct, toProListAct and
	 * GetNearByProData all read it, so it must be set before any of them runs.
	 */
	private         SyLR                        chooseGp;
	private         AlertDialog createGpAuthorityDialog;
	/**
	 * Handle of the latest HTTP request, stored by getHttp. It is cancelled when the progress
	 * dialog is dismissed and in onDestroy.
	 */
	private 		org.xutils.common.Callback.Cancelable canceable;
	private         AnthorModel                 anthor;

	private         TextView                    tv_top_name_left;
	private         TextView                    tv_top_name_right;
	private         ImageView                   iv_top_left ;
	private         ImageView                   iv_top_right ;
	private         ImageView                   iv_icon_left;
	private         ImageView                   iv_icon_right;
	private         LinearLayout                ll_top;
	private         LinearLayout                ll_child;
	private         RelativeLayout              rl_left;
	private         RelativeLayout              rl_right;
	private         LinearLayout                ll_top_live;

	/**
	 * Raw JSON list of header items from config key GROUP_TOP; null or empty leaves the header
	 * with no picks.
	 */
	private         String                      topData;
	/**
	 * All parsed header items; lives receives two random items of tp "10" and trips three of tp
	 * "20".
	 */
	private         List<SyLrTopItem>           list;
	private         List<SyLrTopItem>           lives;
	private         List<SyLrTopItem>           trips;

	private         RecyclerView recyclerView;
	private         SyTpAdapter tripAdapter;
	private         View topView;
	DisplayImageOptions head_options;
	LoginUser user;
	private String myOpenId;
	private ImageLoader     mLoader;


	/**
	 * Request paths appended to the http_service_url string resource to form full URLs.
	 */
	private 		final static String 		GROUP_TRIP 		= "/god/groupLiveRoom/768635";

	private			final static String			GROUP_APF	 	= "/god/friend/769175";
	private         final static String 		SY_TOP_API 		= "/god/group/121515";

	private 		 final static String        SY_TOKEN_API	= "/passport/anony/token";

	/**
	 * Token type of the stored login; "anony" marks an anonymous session, which is sent to the
	 * login screen for menu and follow actions and gets loadSpeGroup in onResume.
	 */
	private			String						token_type;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Profile, token type, open id and the new-user flag are read here, before any view
		// exists, so click handlers set up in initView can use them.
		user = UserProfileDao.getLoginUserInfo(mApp.db);
		LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
		if(loginResponse != null){
			if(loginResponse.getToken_type()!= null){
				token_type = loginResponse.getToken_type();
			}
		}

		mLoader = ImageLoader.getInstance();
		myOpenId = LoginDao.getOpenId(mApp.db);
		head_options = ImageUtil.getHeadOptionsInstance();
		// May be null; onCreateView then falls back to the "new_user" fragment argument.
		new_user = SyConfigDao.getData(mApp.db,"NEW_USER");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		mContext = getActivity();

		// The config value wins; the argument is read only when config has none.
		if(new_user == null){
			new_user = getArguments().getString("new_user");
		}
		mView = inflater.inflate(R.layout.fmt_main_follow, null);
		// A single dialog reused for every long press; its content view is set again each time it
		// is shown.
		aDialog = new AlertDialog.Builder(mContext).create();

		// Inflated once; each PopupWindow built by showItemMenu wraps this same view, so the
		// listeners set in initItem stay attached.
		filterContentView = LayoutInflater.from(getActivity()).inflate(R.layout.group_type_menu, null);
		initItem(filterContentView);
		initView();
		return mView;
	}

	@SuppressLint({ "CutPasteId", "NewApi" })
	void initView() {
		tv_title 					= (TextView)mView.findViewById(R.id.tv_title);
		iv_right                	= (ImageView)mView.findViewById(R.id.iv_right);
		iv_left 					= (ImageView) mView.findViewById(R.id.iv_left);
		iv_head_bg 					= (ImageView)mView.findViewById(R.id.iv_head_bg);
		iv_head_left 				= (CircleImage)mView.findViewById(R.id.iv_head_left);
		// A separate layout from mView; the header views found below come from this one.
		topView					= View.inflate(getActivity(),R.layout.act_follow_list_top,null);
		listview 					= (ListView)mView.findViewById(R.id.lv_group);
		iv_fmt_to_liveroom 			= (ImageView) mView.findViewById(R.id.iv_liveroom_id);
		iv_fmt_to_tripshare		 	= (ImageView) mView.findViewById(R.id.iv_tripshare_id);
		iv_left.setImageResource(R.drawable.icon_nav_left_sao);
		ll_no_network 				= (LinearLayout) mView.findViewById(R.id.ll_no_network);
		ll_top                      = (LinearLayout) topView.findViewById(R.id.ll_top);
		ll_child                    = (LinearLayout) topView.findViewById(R.id.ll_child);
		ll_top_live                 = (LinearLayout) topView.findViewById(R.id.ll_top_live);
		iv_top_left                 = (ImageView) topView.findViewById(R.id.iv_top_left);
		iv_top_right                = (ImageView) topView.findViewById(R.id.iv_top_right);
		tv_top_name_left            = (TextView) topView.findViewById(R.id.tv_name_left);
		tv_top_name_right           = (TextView) topView.findViewById(R.id.tv_name_right);
		rl_left                     = (RelativeLayout) topView.findViewById(R.id.rl_left);
		rl_right                    = (RelativeLayout) topView.findViewById(R.id.rl_right);
		iv_icon_left                = (ImageView) topView.findViewById(R.id.iv_icon_left);
		iv_icon_right               = (ImageView) topView.findViewById(R.id.iv_icon_right);
		tv_my_concern               = (TextView) topView.findViewById(R.id.tv_my_concern);
		recyclerView                = (RecyclerView) topView.findViewById(R.id.recycler);


		// Initial no-network banner; broadcasts ACTION_DALVADEX_NO_NET and ACTION_DALVADEX_NET
		// toggle it later.
		if(!mApp.isNetworkConnected()){
			ll_no_network.setVisibility(View.VISIBLE);
		}else{
			ll_no_network.setVisibility(View.GONE);
		}


		// Horizontal layout for the trip strip filled by SyTpAdapter in showLiveData.
		FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		list                  = new ArrayList<>();
		lives 				  = new ArrayList<>();
		trips 				  = new ArrayList<>();

		if(SyConfigDao.getData(mApp.db,"GROUP_TOP") != null){
			topData = SyConfigDao.getData(mApp.db,"GROUP_TOP");
		}
		
		super.initView(getActivity().getResources().getString(R.string.lb_follow_title),tv_title, null, null, mView);
		iv_right.setImageResource(R.drawable.ic_nav_add);
		iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu opens for a non-null token type that is empty or not "anony". A null
				// type or "anony" goes to the login screen instead; for example, a user who never
				// logged in has a null type and sees LoginSpeAct.
				if(token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))){
					showItemMenu();
				}else{
					startActivity(new Intent(getActivity(), LoginSpeAct.class));
				}
			}
		});
		iv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera access, API 23 and up asks at runtime with request code 321,
				// answered in onRequestPermissionsResult. Older versions show the settings dialog,
				// because their permissions cannot be requested at runtime.
				if (!PermissionUtils.hasCanRecordVideo(mContext)) {
					if (Build.VERSION.SDK_INT >= 23) {
						String[] mPermissionList = new String[] { Manifest.permission.CAMERA };
						requestPermissions(mPermissionList, 321);
					} else {
						toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
					}
				} else {
					MobclickAgent.onEvent(mContext, "SY0177");
					Intent intent = new Intent(getActivity(), RichScanAct.class);
					startActivity(intent);	
				}
			}
		});
		iv_fmt_to_liveroom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LiveRoomListAct.class));
			}
		});
		iv_fmt_to_tripshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mView.findViewById(R.id.iv_search_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,"SY0305");
				Intent intent = new Intent(mContext,SearchFollowAct.class);
				startActivity(intent);
			}
		});
		
		// All three services are started each time initView runs, that is, on every view creation.
		getActivity().startService(new Intent(mContext,MsgBtnStateService.class));
		getActivity().startService(new Intent(mContext,MsgBtnStateBizService.class));
		getActivity().startService(new Intent(mContext,MsgBtnStatePublicBizService.class));

		// randomList throws when too few distinct-named items match, and the catch leaves that
		// list empty. For example, a single item of tp "10" leaves lives empty, and showLiveData
		// then sets no header images.
		if(!StringUtils.isEmpty(topData)){
			ll_top_live.setVisibility(View.VISIBLE);
			Type t = new TypeToken<ArrayList<SyLrTopItem>>() {}.getType();
			list =  DataGson.getInstance().fromJson(topData, t);
			try {
				// Each randomList call draws a new random pick, so the items added are from the
				// third call, not the two that were checked.
				if(randomList(list,"10",2) != null && randomList(list,"10",2).size() > 0){
					lives.addAll(randomList(list,"10",2));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if(randomList(list,"20",3) != null && randomList(list,"20",3).size() > 0){
					trips.addAll(randomList(list,"20",3));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			ll_top_live.setVisibility(View.VISIBLE);
		}

		// Runs with whatever was picked; empty lists are allowed.
		showLiveData(lives,trips);

		// Returning true consumes every touch in this area, so its children receive none. Only up
		// starts the live-room list.
		ll_top_live.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						break;
					}

					case MotionEvent.ACTION_UP:
						Intent intent = new Intent(getActivity(), LiveRoomListAct.class);
						getActivity().startActivity(intent);
						break;
				}
				return true;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The row's gno is looked up again and the first row with that gno is used. A
					// null gno, or no match, ignores the tap.
					SyLR syLR = groupList.get(position);
					String gno = syLR.getGno();
					SyLR gp = null;
					if(gno != null && (groupList != null && groupList.size()>0)){
						for(int ii=0;ii<groupList.size();ii++){
							if(gno.equals(groupList.get(ii).getGno())){
								gp = groupList.get(ii);
								break;
							}
						}
						if(gp == null){
							return;
						}
					}else{
						return;
					}
					// Must be set before either call, because both read chooseGp.
					chooseGp = gp;
					// Service groups ("Y") first ask the server for products; other groups open
					// chat directly.
					if("Y".equals(gp.getIsService())){
						enterLiveRoomProAct();
					}else{
						enterChatAct();
					}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Resolves the pressed row to the first index with the same gno, kept in posTmp
				// for the delete button. Returning false leaves the long press unconsumed, for
				// example for tp "99" rows, which get no dialog.
				if(groupList.size() > 0){
					if(groupList.size() > 0){

						SyLR syLR = groupList.get(position);
						String gno = syLR.getGno();
						SyLR gpTmp = null;
						int pos = 0;
						for(int ii=0;ii<groupList.size();ii++){
							if(gno != null && gno.equals(groupList.get(ii).getGno())){
								pos = ii;
								gpTmp = groupList.get(ii);
								break;
							}
						}
						if(gpTmp == null){
							return false;
						}

						final SyLR gp = gpTmp;
						final int  posTmp = pos;
						if (gp != null && !"99".equals(gp.getTp())){
							aDialog.show();
							aDialog.getWindow().setContentView(R.layout.dialog_group_top_delete);
							aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							TextView tv_top 	  = (TextView) aDialog.getWindow().findViewById(R.id.tv_top);
							TextView tv_del 	  = (TextView) aDialog.getWindow().findViewById(R.id.tv_del);

							// The pin option is hidden for the user's own live group (beMineLive
							// 1) and for anonymous sessions.
							if(syLR.getBeMineLive() == 1){
								tv_top.setVisibility(View.GONE);
							}else{
								if(token_type != null && "anony".equals(token_type)){
									tv_top.setVisibility(View.GONE);
								}else{
									tv_top.setVisibility(View.VISIBLE);
								}
							}

							// The tag records the current pin state, so one button both pins and
							// unpins.
							if(syLR.getIsTop() != null && "Y".equals(syLR.getIsTop())){
								tv_top.setText(getString(R.string.lb_cancel_top));
								tv_top.setTag("Y");
							}else{
								tv_top.setText(getString(R.string.lb_to_top));
								tv_top.setTag("N");
							}
							tv_top.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// Flips the flag in the database and in the row object, then
									// runs didUpdateUI with ACTION_GROUP_UPDATE so the row moves
									// into or out of the pinned section.
									String isTop = (String) v.getTag();
									if(isTop != null && "Y".equals(isTop)){
										SyLR entity = GpDao.getSyGp(mApp.db,gp.getGno());
                                        entity.setIsTop("N");
                                        gp.setIsTop("N");
										GpDao.updateTop(mApp.db, gp.getGno(),"N");
									}else{
										SyLR entity = GpDao.getSyGp(mApp.db,gp.getGno());
                                        entity.setIsTop("Y");
                                        gp.setIsTop("Y");
                                        GpDao.updateTop(mApp.db,gp.getGno(),"Y");
                                    }

									mAdapter.notifyDataSetChanged();
									didUpdateUI(gp.getGno(), "com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
									if(aDialog != null && aDialog.isShowing()){
										aDialog.dismiss();
									}								
								}
							});

							tv_del.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// Marks the group inactive in the database, then removes the
									// index captured at long-press time if it is still within the
									// list.
									GpDao.updateInactiveGroup(mApp.db,gp.getGno());

									if (groupList.size() > 0) {
										if (posTmp < groupList.size()) {
											groupList.remove(posTmp);
											mAdapter.notifyDataSetChanged();
										}
									}
									aDialog.dismiss();
								}
							});
						}else{
							return false;
						}
					}
				}else{
					return false;
				}
				return true;
			}
		});
		// Created after the listeners above; they read groupList and mAdapter only when a click
		// happens, so this order is fine.
		groupList 					= new ArrayList<SyLR>();
		mAdapter 					= new FollowGpListAdapter(mApp,getActivity(),groupList, LoginDao.getOpenId(mApp.db));
		listview.setAdapter(mAdapter);
		// Drops any earlier receiver so that a repeated initView does not register a second one.
		if(localReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
		}
		localReceiver 				= new LocalReceive();
		IntentFilter localFilter 	= new IntentFilter();
		localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_DELETE");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_INACTIVE");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_EDIT_HEADIMG");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_FINISH");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_SY_CLICK");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_MESSAGE_TO_TOP");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_MESSAGE_TOP_CANCLE");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_DALVADEX_NO_NET");
		localFilter.addAction("com.dalvadex.popular.action.ACTION_DALVADEX_NET");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, localFilter);
		
        // Registered on the activity context and released in onDestroy.
        if(netWorkStateReceiver == null){  
            netWorkStateReceiver = new NetWorkStateReceiver();  
        }  
        
        IntentFilter filter = new IntentFilter();  
        filter.addAction("android.net.wifi.STATE_CHANGE");  
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");  
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  
        mContext.registerReceiver(netWorkStateReceiver, filter); 
	}
	/**
	 * When the group has unread messages, resets the count in the database and broadcasts its gno
	 * so another screen can clear its new-message mark, then opens the group chat.
	 */
	private void enterChatAct() {

		if(chooseGp.getUnRead() > 0){
			GpDao.updateReadCountGroup(mApp.db,chooseGp.getGno());
			Intent intent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
			intent.putExtra("gno",chooseGp.getGno());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
		Intent intent = new Intent(mContext,GroupChatAct.class);
		intent.putExtra("gno", chooseGp.getGno());
		mContext.startActivity(intent);
	}
	/**
	 * Posts the chosen gno to the product endpoint behind a non-cancelable progress dialog.
	 * Dismissing that dialog cancels the request, and the reply goes to getNearByProData.
	 */
	public void enterLiveRoomProAct() {
		RequestParams nearByparams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/prodNew/599813");
		nearByparams.addBodyParameter("gno", chooseGp.getGno());
		progressDialog = DialogUtils.showProgress(TAG,mContext,"",false);
		setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
	}

	/**
	 * With at least one product in forbidden, opens the goods screen with gno, oid, an LRoom built
	 * from chooseGp, and the categories and products. Otherwise it falls back to enterChatAct. The
	 * progress dialog is closed on both paths.
	 */
	private void toProListAct(String gno, String oid) {
		List<SyGoods>   prods           = forbidden != null ? forbidden.getProds() : null;
		List<String>    prodCata        = forbidden != null ? forbidden.getProdCata() : null;
		if(prods != null && prods.size() > 0){

			DialogUtils.disProgress(TAG);

			Intent intent = new Intent(mContext,SyGoodsLrAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("gno",gno);
			bundle.putString("oid",oid);
			LRoom lRoom = new LRoom();
			lRoom.setGno(chooseGp.getGno());
			lRoom.setOid(chooseGp.getOid());
			lRoom.setNm(chooseGp.getNm());
			lRoom.setIco(chooseGp.getIco());
			lRoom.setIsService(chooseGp.getIsService());
			if (lRoom != null)
				bundle.putSerializable("lRoom", lRoom);

			if(prodCata !=null)
			bundle.putSerializable("prodCata", (Serializable) prodCata);
			if (prods!=null)
				bundle.putSerializable("prod", (Serializable) prods);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			DialogUtils.disProgress(TAG);
			enterChatAct();
		}
	}

	/**
	 * Reply to loadTripShareGroup. Error "0" saves the group if the database lacks it and appends
	 * it to the list. A missing body or non-zero what shows a server error; another error code
	 * changes nothing.
	 */
	private Handler getTripShareHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0 && msg.obj != null){
				SyLR gp = SyLR.fromJson(msg.obj.toString());
				if(gp != null && "0".equals(gp.getError())){
					SyLR dbSyLR = GpDao.getSyGp(mApp.db,gp.getGno());
					if(dbSyLR == null){
						GpDao.saveSyGp(mApp.db,gp);
					}
					groupList.add(gp);
					mAdapter.notifyDataSetChanged();
				}
			}else{
				DialogUtils.showMessage(mContext,mContext.getString(R.string.msg_err_server));
			}
		};
	};
	
	/**
	 * Sends the latest stored location, if there is one, along with the access token; without a
	 * location, only the token is posted.
	 */
	private void loadTripShareGroup(){
        LocationData locationData = LocationDataDao.getLatestLocation(mApp.db);
		RequestParams reqParams = new RequestParams(getResources().getString(R.string.http_service_url) + GROUP_TRIP);
		if(locationData != null){
			Log.i(TAG,"传位置"+locationData.getStreet());
            reqParams.addBodyParameter("lng",String.valueOf(locationData.getLng()));
            reqParams.addBodyParameter("lat",String.valueOf(locationData.getLat()));
            reqParams.addBodyParameter("str",locationData.getStreet());
            reqParams.addBodyParameter("ct", locationData.getCity());
            reqParams.addBodyParameter("sta", locationData.getCty());
        }
        reqParams.addBodyParameter("access_token", LoginDao.getToken(mApp.db));
        HttpUtil.getInstance().HttpPost(reqParams, getTripShareHandler, null, this);
	}
	
	
	/**
	 * Reply to loadSpeGroup. Sorting uses SyLR's own ordering and runs only for more than two
	 * groups. tp "99" groups are dropped, and any other group missing from the database is saved.
	 * The rows are appended, and three config values (ban time, messages to delete, live tips) are
	 * stored.
	 */
	private Handler loadSpeHandler = new  Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0 && msg.obj != null){
				SyLrResp gpr = SyLrResp.fromJson(msg.obj.toString());
				if(gpr!=null && "0".equals(gpr.getError())){
					if(gpr.getGroups() != null && gpr.getGroups().size()>0){
						if(gpr.getGroups().size() > 2){
							Collections.sort(gpr.getGroups());
						}

						List<SyLR>list = new ArrayList<>();
						list.addAll(gpr.getGroups());
						SyLR syLR = null;
						// Walks backwards so removing index i does not shift the items still to be
						// visited.
						for (int i = list.size()-1;i >= 0;i--) {
							syLR = list.get(i);
							if("99".equals(syLR.getTp())){
								list.remove(i);
							}else{
								SyLR dbSyLR = GpDao.getSyGp(mApp.db,syLR.getGno());
								if(dbSyLR == null){
									GpDao.saveSyGp(mApp.db,syLR);
								}
							}
						}
						groupList.addAll(list);
						mAdapter.notifyDataSetChanged();

						AppConfig appConf = new AppConfig();
						appConf.setConfKey("GROUP_BAN_TIME");
						appConf.setConfVal(gpr.getLiveBanTime());
						SyConfigDao.save(mApp.db,appConf);

						AppConfig appConfig = new AppConfig();
						appConfig.setConfKey("GROUP_DELETE_SYSTEM");
						appConfig.setConfVal(DataGson.getInstance().toJson(gpr.getMsgsToDelete()));
						SyConfigDao.save(mApp.db,appConfig);


						AppConfig liveTitleConfig = new AppConfig();
						liveTitleConfig.setConfKey("LIVE_TITLE");
						liveTitleConfig.setConfVal(DataGson.getInstance().toJson(gpr.getLiveRmTips()));
						SyConfigDao.save(mApp.db,liveTitleConfig);
					}
				}
			}else{
				DialogUtils.showMessage(mContext,mContext.getString(R.string.msg_err_server));
			}
			// Runs for every reply, including errors, so the progress always closes and the
			// trip-share request is chained once.
			DialogUtils.disProgress();
			if(!isLoaded){
				isLoaded = true;
				loadTripShareGroup();
			}
		};
	};
	
	/**
	 * Group list request for sessions with no local groups, carrying device info, phone IP and the
	 * access token.
	 */
	private void loadSpeGroup(){
		RequestParams params = new RequestParams(getString(R.string.http_service_url)+ GROUP_APF);
        params.addBodyParameter("ver", AppInfoUtil.getMechineInfo(mContext));
        params.addBodyParameter("ip", NetUtils.getPhoneIp());
        params.addBodyParameter("access_token", LoginDao.getToken(mApp.db));
		HttpUtil.getInstance().HttpPost(params, loadSpeHandler, null, this);
	}

	/**
	 * The live pair needs at least two items: each side shows its first image, or empty_live when
	 * there are none, and hides its icon when the name is null. Trips need at least three items;
	 * with fewer, the recycler keeps no adapter.
	 */
	private void showLiveData(List<SyLrTopItem> lives, List<SyLrTopItem> trips) {

		if(lives != null && lives.size() >= 2){
			ll_top_live.setVisibility(View.VISIBLE);

			if(lives.get(0).getImgs() != null && lives.get(0).getImgs().size() > 0){
				ImageLoader.getInstance().displayImage(lives.get(0).getImgs().get(0), iv_top_left, ImageUtil.getImageSyOptionsInstance());
			}else{
				iv_top_left.setImageResource(R.drawable.empty_live);
			}

			if(lives.get(1).getImgs() != null && lives.get(1).getImgs().size() > 0){
				ImageLoader.getInstance().displayImage(lives.get(1).getImgs().get(0), iv_top_right, ImageUtil.getImageSyOptionsInstance());
			}else{
				iv_top_right.setImageResource(R.drawable.empty_live);
			}

			if(lives.get(0).getNm() != null){
				tv_top_name_left.setText(lives.get(0).getNm());
				iv_icon_left.setVisibility(View.VISIBLE);
			}else{
				tv_top_name_left.setText("");
				iv_icon_left.setVisibility(View.INVISIBLE);
			}
			if(lives.get(1).getNm() != null){
				tv_top_name_right.setText(lives.get(1).getNm());
				iv_icon_right.setVisibility(View.VISIBLE);
			}else{
				tv_top_name_right.setText("");
				iv_icon_right.setVisibility(View.INVISIBLE);
			}
		}else{
			ll_top_live.setVisibility(View.VISIBLE);
		}

		if(trips != null && trips.size() >= 3){
			tripAdapter = new SyTpAdapter(this,trips);
			recyclerView.setAdapter(tripAdapter);
		}

	}
	

	
	/**
	 * Builds a new focusable PopupWindow around the shared menu view each time. It dims the window
	 * to 0.5 alpha, which PoponDismissListener restores to 1 when the menu closes.
	 */
	public void showItemMenu() {
		pw = new PopupWindow(filterContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.cartoon_right));
		backgroundAlpha(0.5f);
		pw.setOnDismissListener(new PoponDismissListener());
		pw.setAnimationStyle(R.style.AnimationFade_Right);
		pw.showAsDropDown(iv_right,-40,-5);
	}
	
	/**
	 * Changes the alpha of the whole activity window, not just this fragment.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Looks up the menu views in the shared content view and attaches their listeners once, before
	 * any PopupWindow exists.
	 */
	public void initItem(View contentView){
		
		fvh 							= new FilterViewHolder();
		fvh.tv_launch_group 			= (TextView) contentView.findViewById(R.id.tv_launch_group);
		fvh.tv_add_friend 				= (TextView) contentView.findViewById(R.id.tv_add_friend);
		fvh.tv_my_scan			 		= (TextView) contentView.findViewById(R.id.tv_my_scan);
		fvh.tv_enter_broadcast_room 	= (TextView) contentView.findViewById(R.id.tv_enter_broadcast_room);


		fvh.ll_enter_broadcast_room 	= (LinearLayout) contentView.findViewById(R.id.ll_enter_broadcast_room);
		fvh.ll_launch_group 			= (LinearLayout) contentView.findViewById(R.id.ll_launch_group);
		fvh.ll_add_friend 				= (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
		fvh.ll_my_scan 					= (LinearLayout) contentView.findViewById(R.id.ll_my_scan);

		fvh.ll_enter_broadcast_room.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // The broadcast room opens when any of bs, zb or bv is "Y"; otherwise the
                // authority dialog is shown. Both act only while the menu is showing, and nothing
                // happens when no profile was loaded.
                if(user != null ){
                    if((user.getBs() != null && user.getBs().equals("Y")) || (user.getZb() != null && user.getZb().equals("Y") || (user.getBv() != null && user.getBv().equals("Y")))){
                        if(pw != null && pw.isShowing()){
							startActivity(new Intent(getActivity(),CreateLrAct.class));
                            pw.dismiss();
                        }
                    }else{
                        if(pw != null && pw.isShowing()){
                            showCreateGpAuthorityDialog();
                            pw.dismiss();
                        }
                    }
                }

			}
		});

		fvh.ll_launch_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,"SY0173");
				if(pw != null && pw.isShowing()){
				
				}
				Intent intent = new Intent(getActivity(),CreateLrChatAct.class);
				startActivity(intent);
				// pw exists here because the menu holding this view is the one on screen.
				pw.dismiss();
			}
		});

		fvh.ll_add_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext,"SY0175");
				if(pw != null && pw.isShowing()){

				}
				Intent intent = new Intent(getActivity(),AddFriendsAct.class);
				startActivity(intent);
				pw.dismiss();
			}
		});
		fvh.ll_my_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pw != null && pw.isShowing()){

				}
				MobclickAgent.onEvent(mContext,"SY0177");
				Intent intent = new Intent(getActivity(),RichScanAct.class);
				startActivity(intent);
				pw.dismiss();

			}
		});
	}
	
	/**
	 * With groups in the database, replaces the list with them and asks the server which groups
	 * have new messages. With none, shows a loading dialog and starts GroupReceiveService;
	 * ACTION_GROUP_UPDATE_FINISH later closes that dialog. New users then join each group in
	 * NEW_USER_GNOS through addMem.
	 */
	void showData(){

		gnos = SyConfigDao.getData(mApp.db,"NEW_USER_GNOS");

		List<SyLR> rs = GpDao.findSyGp(mApp.db);
		isLoadingGroup = true;
		if(rs != null && rs.size()>0){
			groupList.clear();
			groupList.addAll(rs);
			mAdapter.notifyDataSetChanged(); 
			showNewMsgs();
		}else if(rs == null || rs.size() == 0){
			DialogUtils.showProgressWithContent(TAG,mContext, mContext.getResources().getString(R.string.lb_loading), true);
			Intent groupIntent = new Intent(mContext,GroupReceiveService.class);
			mContext.startService(groupIntent);
		}

		if(new_user != null && "Y".equals(new_user)){
			if(gnos != null){
				Type t = new TypeToken<ArrayList<String>>() {}.getType();
				tripGnos =  DataGson.getInstance().fromJson(gnos, t);
				if(tripGnos != null && tripGnos.size() > 0){
					for(String gno : tripGnos){
						addMem(gno);
					}
				}
			}
		}

		if(groupList != null && groupList.size() >0 ){
			if(tv_my_concern != null){
				 tv_my_concern.setVisibility(View.VISIBLE);
			}
		}else{
			if(tv_my_concern != null){
				 tv_my_concern.setVisibility(View.VISIBLE);
			}
		}
		isLoadingGroup = false;
	}
	
	/**
	 * Asks the server which groups have new messages. When offline, it shows the no-network
	 * message instead.
	 */
	private void showNewMsgs() {
        if(MyApp.getInstance().isNetworkConnected()){	
        	RequestParams params = new RequestParams(getString(R.string.http_service_url)+ "/god/groupMsg/915737");
			HttpUtil.getInstance().HttpPost(params, getNewHandler, null, this);
		}else{
			Log.i("newmsg","newmsg");
			DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
		}
	}

	/**
	 * For each gno in a successful reply, starts GroupMsgReceiveService once with that gno. Any
	 * other reply shows a server error.
	 */
	private Handler getNewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				NewMsgResp msgResp = NewMsgResp.fromJson(msg.obj.toString());
				if(msgResp!=null){
					Intent groupIntent = null;
					List<String>newGnos = new ArrayList<>();
					if ("0".equals(msgResp.getError())) {
						if(msgResp.getGnos() != null && msgResp.getGnos().size() > 0){
							newGnos.addAll(msgResp.getGnos());
							for(String gno:newGnos){
								groupIntent = new Intent(mContext,GroupMsgReceiveService.class);
								groupIntent.putExtra("gno",gno);
								mContext.startService(groupIntent);
							}
						}
					} else if ("-1".equals(msgResp.getError())) {
						DialogUtils.showMessage(mContext,mContext.getString(R.string.msg_err_server));
					} else {
						DialogUtils.showMessage(mContext,mContext.getString(R.string.msg_err_server));
					}
				}else{
					DialogUtils.showMessage(mContext,mContext.getString(R.string.msg_err_server));
				}
				
			} else {
				DialogUtils.showMessage(mContext,mContext.getString(R.string.msg_err_server));
			}			
		}
	};

	/**
	 * showData runs only when a token exists and no load is in progress. Anonymous sessions then
	 * show the stored groups, or fetch them with loadSpeGroup when the database has none.
	 */
	@Override
	public void onResume() {
		  super.onResume();
		if(!isLoadingGroup){
			if(LoginDao.getToken(mApp.db)!= null)
			showData();
		}
		if(token_type != null && "anony".equals(token_type)){
			List<SyLR> rs = GpDao.findSyGp(mApp.db);
			if(rs != null && rs.size()>0){
				groupList.clear();
				groupList.addAll(rs);
				mAdapter.notifyDataSetChanged();
			}else if(rs == null || rs.size() == 0){
				loadSpeGroup();
			}
		}

	}	

	@Override
	public void onHiddenChanged(boolean hidden) {
		  super.onHiddenChanged(hidden);
	}
	
	/**
	 * Releases both receivers, closes any open dialogs and cancels the pending request, so no
	 * reply reaches this fragment after it is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(localReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
		}
		if(netWorkStateReceiver != null){
			mContext.unregisterReceiver(netWorkStateReceiver);
		}
		if(aDialog != null){
			if(aDialog.isShowing()){
				aDialog.dismiss();
			}
			aDialog = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		if(canceable != null){
			canceable.cancel();
			canceable = null;
		}
	}
	/**
	 * Holds the popup menu views looked up in initItem.
	 */
	class FilterViewHolder {
		TextView tv_launch_group;
		TextView tv_add_friend;
		TextView tv_my_scan;
		ImageView iv_hint_add_friend;
		ImageView iv_welcome;
		ImageView iv_hint_create_group;
		TextView tv_enter_broadcast_room;

		LinearLayout ll_enter_broadcast_room;
		LinearLayout ll_launch_group;
		LinearLayout ll_add_friend;
		LinearLayout ll_my_scan;
	}
	/**
	 * Restores full window opacity after the menu dimmed it.
	 */
	class PoponDismissListener implements android.widget.PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	/**
	 * Registered in initView for the actions in its filter. Delete, finish, click and network
	 * actions are handled here directly. Any other action that carries a gno is posted to
	 * didUpdateUI.
	 */
	protected class LocalReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			 if("com.dalvadex.popular.action.ACTION_EDIT_HEADIMG".equals(intent.getAction())){

			 }else if("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_FINISH".equals(intent.getAction())){
				 mAdapter.notifyDataSetChanged(); 
				 DialogUtils.disProgress(TAG);
				 isLoadingGroup = false; 
			 }else if("com.dalvadex.popular.action.ACTION_SY_CLICK".equals(intent.getAction())){
				 click = intent.getStringExtra("click");
			 }else if("com.dalvadex.popular.action.ACTION_GROUP_DELETE".equals(intent.getAction())){
				 // Removes the group and all its messages from the database, then drops the first
				 // matching row and returns at once, so the loop never runs over a shrunk list.
				 String gno = intent.getStringExtra("gno");
				 if(StringUtils.isEmpty(gno)){
					 return;
				 }else{
					 GpDao.deleteGroup(mApp.db,gno);
					 MsgDao.delAllMsgByGno(mApp.db,gno);
					 for(int i=0;i<groupList.size();i++){
						 SyLR gp = groupList.get(i);
						 if(gp != null && gp.getGno() != null && gp.getGno().equals(gno)){
							 groupList.remove(gp);
							 mAdapter.notifyDataSetChanged();
							 DialogUtils.showMessage(mContext,getString(R.string.lb_no_gp_men));
							 return;
						 } 
					} 
			 	}
			 }else if("com.dalvadex.popular.action.ACTION_DALVADEX_NO_NET".equals(intent.getAction())){
			 		ll_no_network.setVisibility(View.VISIBLE);
			 }else if("com.dalvadex.popular.action.ACTION_DALVADEX_NET".equals(intent.getAction())){
			 		ll_no_network.setVisibility(View.GONE);
			 }else {
				final String gno = intent.getStringExtra("gno");
				final String action = intent.getAction();
				if(gno == null || gno.length()==0){
					return;
				}else{
					// new Handler() binds to the thread running onReceive, so didUpdateUI runs
					// after this call returns.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							didUpdateUI(gno,action); 
						}
					});
				}
			 }
		}
	}
	/**
	 * One pass records three indexes: the last own live group (tp "25", beMineLive 1), the last
	 * pinned row, and the row for gno. The fresh row read from the database chooses the handler.
	 * Example: for [own live A, pinned B, C, D] with D updated, liveMaxPos is 0, top is 1 and oPos
	 * is 3, and handleGroup places D from index 2 on. With no database row, nothing changes.
	 */
	private void didUpdateUI(String gno, String action) {
		int liveMaxPos = -1;
		int top = -1;
		int oPos = -1;
		try {
			for (int pos = 0; pos < groupList.size(); pos++) {
				SyLR oGp = groupList.get(pos);
				if("25".equals(oGp.getTp()) && 1 == oGp.getBeMineLive()){
					liveMaxPos = pos;
				}
				if(!StringUtils.isEmpty(oGp.getIsTop()) && oGp.getIsTop().equals("Y")){
					top = pos;
				}

				if(gno.equals(oGp.getGno())){
					oPos = pos;
				}
			}


			SyLR updateOne = GpDao.getSyGp(mApp.db,gno);
			if (updateOne != null) {
				if("25".equals(updateOne.getTp()) && 1 == updateOne.getBeMineLive()){
					handleLiveGroup(gno, action, oPos, updateOne);
				}else if(!StringUtils.isEmpty(updateOne.getIsTop()) && updateOne.getIsTop().equals("Y") && updateOne.getBeMineLive() == 0){
					handlToTop(gno, action, oPos, liveMaxPos, updateOne);
				}else {
					handleGroup(gno, action, oPos,liveMaxPos,top,updateOne);
				}
			}
		} catch (Exception e) {
			// Any failure while reordering is logged, and the list is left as far as it got.
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Own live groups form a prefix of the list, and the walk stops at the first row outside it.
	 * On update, the group moves to the first prefix row whose lt is not above its own. Example:
	 * prefix lt [50, 30] with the group at index 1 and new lt 60 gives a move to index 0. With no
	 * such row, the existing row's fields are refreshed in place.
	 */
	private void handleLiveGroup(String gno, String action, int oPos, SyLR updateOne) {
		if (oPos >= 0) {
			if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE".equals(action)) {
				for (int pos = 0; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if("25".equals(firstPost.getTp()) && 1 == firstPost.getBeMineLive()){
						if(updateOne.getLt() >= firstPost.getLt()){
							if (pos != oPos) {
								groupList.remove(oPos);
								mAdapter.notifyDataSetChanged();
								groupList.add(pos, updateOne);
								mAdapter.notifyDataSetChanged();
							} else {
								firstPost.setNm(updateOne.getNm());
								firstPost.setLt(updateOne.getLt());
								firstPost.setLtMsg(updateOne.getLtMsg());
								firstPost.setUnRead(updateOne.getUnRead());
								firstPost.setMsgOpenId(updateOne.getMsgOpenId());
								firstPost.setSt("Y");
								mAdapter.notifyDataSetChanged(); 
							}
							return;
						}
					}else{
						break;
					}
				}
				SyLR oGp = groupList.get(oPos);
				oGp.setNm(updateOne.getNm());
				oGp.setLt(updateOne.getLt());
				oGp.setLtMsg(updateOne.getLtMsg());
				oGp.setUnRead(updateOne.getUnRead());
				oGp.setMsgOpenId(updateOne.getMsgOpenId());
				oGp.setSt("Y");
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_DELETE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_INACTIVE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			}else if("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ".equals(action)){
				mAdapter.notifyDataSetChanged(); 
			}
		} else {
			// A group not yet listed goes in before the first prefix row with lt not above its
			// own, or at the end of the prefix.
			if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				for (pos = 0; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if("25".equals(firstPost.getTp()) && 1 == firstPost.getBeMineLive()){
						if(updateOne.getLt() >= firstPost.getLt()){
							groupList.add(pos,updateOne);
							mAdapter.notifyDataSetChanged();
							return;
						}
					}else{
						break;
					}
				}
				groupList.add(pos,updateOne);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * The search starts after the last pinned row (startPos2), else after the last own live group
	 * (startPos), else at 0. The row goes to the first later index whose lt is not above its own.
	 * Example: top 1 and lts [40, 20] at indexes 2 and 3; updating index 3 to lt 45 moves it to
	 * index 2.
	 */
	private void handleGroup(String gno, String action, int oPos, int startPos, int  startPos2, SyLR updateOne) {
		if (oPos >= 0) {
			if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				if(startPos2 >= 0){
					pos = startPos2+1;
				}else{
					pos = startPos+1;
				}

				for (; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if(updateOne.getLt() >= firstPost.getLt()){
						if (pos != oPos) {
							groupList.remove(oPos);
							mAdapter.notifyDataSetChanged();
							groupList.add(pos, updateOne);
							mAdapter.notifyDataSetChanged();
						} else {
							firstPost.setNm(updateOne.getNm());
							firstPost.setLt(updateOne.getLt());
							firstPost.setLtMsg(updateOne.getLtMsg());
							firstPost.setUnRead(updateOne.getUnRead());
							firstPost.setMsgOpenId(updateOne.getMsgOpenId());
							firstPost.setSt("Y");
							mAdapter.notifyDataSetChanged(); 
						}  
						return; 
					}
				}
				// No later row had a lower or equal lt, so the row keeps its place and only its
				// fields are refreshed.
				SyLR oGp = groupList.get(oPos);
				oGp.setNm(updateOne.getNm());
				oGp.setLt(updateOne.getLt());
				oGp.setLtMsg(updateOne.getLtMsg());
				oGp.setUnRead(updateOne.getUnRead());
				oGp.setMsgOpenId(updateOne.getMsgOpenId());
				oGp.setSt("Y");
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_DELETE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_INACTIVE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			}else if("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ".equals(action)){
				mAdapter.notifyDataSetChanged(); 
			}
		} else {
			if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				if(startPos2 >= 0){
					pos = startPos2+1;
				}else{
					pos = startPos+1;
				}
				for (; pos < groupList.size(); pos++) {
					final SyLR firstPost = groupList.get(pos);
					if(updateOne.getLt() >= firstPost.getLt()){
						groupList.add(pos,updateOne);
						mAdapter.notifyDataSetChanged();
						return; 
					}
				}
				// Nothing older was found, so a new row is appended at the end.
				groupList.add(groupList.size(),updateOne);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Searches from just after the last own live group. didUpdateUI sends only rows pinned "Y"
	 * here, so the check inside the loop passes on the first iteration. The row therefore lands at
	 * startPos+1, the head of the pinned section. Example: no own live group gives startPos -1,
	 * and a row at oPos 3 moves to index 0.
	 */
	private void handlToTop(String gno, String action, int oPos, int startPos,SyLR updateOne) {

		if (oPos >= 0) {
			if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				pos = startPos+1;

				for (; pos < groupList.size(); pos++) {
					SyLR firstPost = groupList.get(pos);
					if(updateOne.getIsTop().equals("Y")){
						if (pos != oPos) {
							groupList.remove(oPos);
							mAdapter.notifyDataSetChanged();
							groupList.add(pos, updateOne);
							mAdapter.notifyDataSetChanged();
						} else {
							firstPost.setNm(updateOne.getNm());
							firstPost.setLt(updateOne.getLt());
							firstPost.setLtMsg(updateOne.getLtMsg());
							firstPost.setUnRead(updateOne.getUnRead());
							firstPost.setMsgOpenId(updateOne.getMsgOpenId());
							firstPost.setSt("Y");
							mAdapter.notifyDataSetChanged();
						}
						return;
					}
				}
				// Reached only when startPos+1 is past the end of the list; the row is refreshed
				// in place.
				SyLR oGp = groupList.get(oPos);
				oGp.setNm(updateOne.getNm());
				oGp.setLt(updateOne.getLt());
				oGp.setLtMsg(updateOne.getLtMsg());
				oGp.setUnRead(updateOne.getUnRead());
				oGp.setMsgOpenId(updateOne.getMsgOpenId());
				oGp.setSt("Y");
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_DELETE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			} else if ("com.dalvadex.popular.action.ACTION_GROUP_INACTIVE".equals(action)) {
				groupList.remove(oPos);
				mAdapter.notifyDataSetChanged();
			}else if("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ".equals(action)){
				mAdapter.notifyDataSetChanged();
			}else if("com.dalvadex.popular.action.ACTION_MESSAGE_TOP_CANCLE".equals(action)){
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if ("com.dalvadex.popular.action.ACTION_GROUP_UPDATE".equals(action)) {
				int pos = 0;
				pos = startPos+1;
				for (; pos < groupList.size(); pos++) {
					if(updateOne.getIsTop().equals("Y")){
						groupList.add(pos,updateOne);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				groupList.add(groupList.size(),updateOne);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * HttpUtil callbacks; result data reaches the Handler fields, and these only close the
	 * progress dialog.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		Log.e(TAG, "onFail");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		Log.i(TAG, "onSuccess");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		Log.i(TAG, "getHttp");
		this.canceable = canceable;
	}
	
	/**
	 * Handles the product reply for enterLiveRoomProAct. It holds the fragment weakly and ignores
	 * the reply once the fragment is gone or the body is null. what 0 stores forbidden and
	 * continues with toProListAct; any other value reports through handleSyException and closes
	 * the progress.
	 */
	private class GetNearByProData extends Handler{
		WeakReference<FollowFmt> mFmtReference;
		GetNearByProData(FollowFmt act) {
			this.mFmtReference = new WeakReference<FollowFmt>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			FollowFmt act = mFmtReference.get();
			if(null != act && null != msg.obj){
				switch (msg.what) {
					case 0:
						Log.i(TAG,"附近s1="+msg.obj.toString());
						GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
						act.forbidden = gForbidden;
						toProListAct(chooseGp.getGno(),chooseGp.getOid());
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
	 * Picks `count` random items whose tp equals `tp`, with no two sharing a name. It throws when
	 * fewer than `count` items with distinct names match. For example, five items of tp "10" with
	 * count 2 give two of them with different names, in random order.
	 */
	public List<SyLrTopItem> randomList(List<SyLrTopItem> list,String tp,int count) throws  Exception{

		List<SyLrTopItem> items = new ArrayList<>();
		for(SyLrTopItem item:list){
			if(tp.equals(item.getTp())){
				items.add(item);
			}
		}
		int total = items.size();
		if(count>total) throw new Exception("集合中并没有这么多tp="+tp+"的对象");
		Set<String> names = new HashSet<>();
		for(SyLrTopItem item:items){
			names.add(item.getNm());
		}
		// Guarantees at least count distinct names, so the draw loop below can finish.
		if(count>names.size()) throw new Exception("集合中并没有这么多tp="+tp+"的对象");
		List<SyLrTopItem> result = new ArrayList<>(count);
		while (result.size() < count) {
			// A uniform index in 0..total-1. Draws whose name is already in result are retried, so
			// the order is random and names never repeat.
			int num = (int) (Math.random()*total);
			boolean flag = true;
			for (int j = 0; j < result.size(); j++) {
				if (items.get(num).getNm().equals(result.get(j).getNm())) {
					flag = false;
					break;
				}
			}
			if(flag)
				result.add(items.get(num));
		}
		return result;
	}

	public static int[] randomIndex(int max,int n){
		int [] result = new int[n];
		int count = 0;
		while(count < n) {
			int num = (int) (Math.random() * max);
			boolean flag = true;
			for (int j = 0; j < n; j++) {
				if(num == result[j]){
					flag = false;
					break;
				}
			}
			if(flag){
				result[count] = num;
				count++;
			}
		}
		return result;
	}

	/**
	 * A group already stored locally opens its chat after a 200 ms delay. Otherwise it is fetched
	 * with fav "N", but only when online and no other fetch is pending; each refusal shows its own
	 * message.
	 */
	public void enterRoom(final String gno) {
		if(GpDao.isExistGp(mApp.db,gno)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mContext,GroupChatAct.class);
					intent.putExtra("gno",gno);
					mContext.startActivity(intent);
				}
			}, 200);
		}else{
			if(mApp.isNetworkConnected()){
				if(!isLoading){
					isLoading = true;
					RequestParams params = new RequestParams(getString(R.string.http_service_url)+ "/god/group/973538");
					params.addBodyParameter("gno",gno);
					params.addBodyParameter("oids",LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav","N");
					progressDialog = DialogUtils.showProgress(TAG, mContext, "",false);
					setProgressDialogDismissListen();
					HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
				}else{
					DialogUtils.showMessage(mContext,getString(R.string.msg_err_600));
				}
			}else{
				DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
			}
		}
	}

	/**
	 * Reply to enterRoom. Error "0" saves the group if it is missing and opens its chat after 200
	 * ms. The loading flag and progress are cleared after every reply, even one with no body.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler getGroup = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.obj !=null){
				switch (msg.what) {
				case 0:
					final SyLR gf = SyLR.fromJson(msg.obj.toString());
					if("0".equals(gf.getError())){
						SyLR old = GpDao.getSyGp(mApp.db,gf.getGno());
						if(old==null){
							GpDao.saveSyGp(mApp.db,gf);
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(mContext,GroupChatAct.class);
								intent.putExtra("gno", gf.getGno());
								mContext.startActivity(intent);

							}
						}, 200);
					}else if("-1".equals(gf.getError())){
						DialogUtils.showMessageCenter(mContext,getString(R.string.msg_err_600));
					}else{
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					}
					
					break;
				case 1:
					handleSyMessage(msg.obj);
					break;
				}
				
			}
			isLoading = false;
			DialogUtils.disProgress(TAG);
		}
	};

	/**
	 * The three concern views carry a gno in their tag and share the same login gate as the "+"
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_concern_left:
				if(token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))){
					enterRoom((String)v.getTag());
				}else{
					startActivity(new Intent(getActivity(), LoginSpeAct.class));
				}
				break;
			case R.id.tv_concern_middle:

				if(token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))){
					enterRoom((String)v.getTag());
				}else{
					startActivity(new Intent(getActivity(), LoginSpeAct.class));
				}
				break;
			case R.id.tv_concern_right:
				if(token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))){
					enterRoom((String)v.getTag());
				}else{
					startActivity(new Intent(getActivity(), LoginSpeAct.class));
				}
				break;
		}
	}

	/**
	 * Joins a group not yet stored locally, using fav "Y". When offline, it shows the no-network
	 * message.
	 */
	public void addMem(String gno) {
		if (gno == null) {
			return;
		}
		if (!GpDao.isExistGp(mApp.db,gno)) {
			if (mApp.isNetworkConnected()) {
				RequestParams params = new RequestParams(getString(R.string.http_service_url)+ "/god/group/973538");
				params.addBodyParameter("gno", gno);
				params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
				params.addBodyParameter("fav", "Y");
				HttpUtil.getInstance().HttpPost(params, addGroup, null, this);
			} else {
				DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
			}
		}
	}
	/**
	 * Reply to addMem. On success it saves the group and deletes NEW_USER_GNOS so later showData
	 * calls do not join again. It then broadcasts ACTION_GROUP_UPDATE with the gno, which
	 * LocalReceive passes to didUpdateUI to insert the row.
	 */
	private Handler addGroup = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						final SyLR gf = SyLR.fromJson(msg.obj.toString());
						if ("0".equals(gf.getError())) {
							SyLR old = GpDao.getSyGp(mApp.db,gf.getGno());
							if(old==null){
								GpDao.saveSyGp(mApp.db,gf);
							}
							if (SyConfigDao.getData(mApp.db, "NEW_USER_GNOS") != null) {
								SyConfigDao.delete(mApp.db, "NEW_USER_GNOS");
							}
							Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
							groupIntent.putExtra("gno", gf.getGno());
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(groupIntent);
						} else if ("-1".equals(gf.getError())) { 
							DialogUtils.showMessageCenter(mContext,getString(R.string.msg_err_600));
						} else {
							DialogUtils.showMessageCenter(mContext,getString(R.string.msg_err_600));
						}
						break;
					case 1:
						handleSyException(msg.obj);
						break;
					default:
						
						break;
					}
			}
		};
	};
	
	/**
	 * The dialog is created once and reused. Its content is replaced after show() on each call,
	 * then the text and OK button are set again.
	 */
	public void showCreateGpAuthorityDialog(){
		if(null == mContext){
			return;
		}
		if(null == createGpAuthorityDialog){
			createGpAuthorityDialog = new AlertDialog.Builder(mContext).create();
		}
		createGpAuthorityDialog.show();
		
		createGpAuthorityDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
		createGpAuthorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
	    TextView tv_content = (TextView) createGpAuthorityDialog.findViewById(R.id.tv_content);
	    tv_content.setText(getString(R.string.lb_ts_create_authority));
	    
		TextView tv_sure =(TextView) createGpAuthorityDialog.getWindow().findViewById(R.id.tv_sure);
		tv_sure.setText(getString(R.string.lb_ts_pull_adialog_ok));
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createGpAuthorityDialog.dismiss();
			}
		});
	}
	/**
	 * Dismissing the progress, whether by code or by the user, cancels the stored request and
	 * clears isLoading.
	 */
	private void setProgressDialogDismissListen() {
		if(progressDialog!=null){
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(canceable != null){
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}
	}
	
	/**
	 * Answers the request code 321 sent by the scanner button: a denial opens the settings dialog,
	 * and a grant logs the event and opens the scanner.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((grantResults.length > 0) && (requestCode == 321)) {
			if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
				toPermissionSettingDialog(mContext, getString(R.string.lb_canmra_permmision));
			} else {
				MobclickAgent.onEvent(mContext, "SY0177");
				Intent intent = new Intent(getActivity(), RichScanAct.class);
				startActivity(intent);
			}
		}
	}
}
