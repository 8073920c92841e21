/*
 * Shows the signed-in user's contacts as a paged list with a letter index. Three fixed rows come
 * first: new friends, group chat, and the user's own entry when it is found. Contacts are then
 * appended from the local database, one page at a time, as the list is scrolled near its end. The
 * first row shows a badge count taken from pending invites. A local broadcast receiver is
 * registered when the view is built and unregistered on destroy. It edits the shared showList and
 * letterList in place, then refreshes the adapter.
 */
package com.dalvadex.popular.act.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.add.friend.AddFriendsAct;
import com.dalvadex.popular.act.contacts.search.SearchContactAct;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.NewInviteDAO;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.service.UpdateUserProfileService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.circle.CircleImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ContactsFmt extends BaseFmt{
	
	public static final String TAG = "ContactsFmt";
	
	public static final String TAG_NEW_FRIEND_CNT = "TAG_NEW_FRIEND_CNT";
	
	private View mView;
	private TextView tv_title;
	private ImageView iv_right;
	private ImageView iv_left;
	private CircleImage iv_head_left;
	private ImageView iv_head_bg;
	private ListView srcListView;
	private ContactAdapter adapter;
	private boolean isFirst = false;//是否第一次显示
	private List<Contact> showList;//全部显示的联系人（拼接）
	
	/**
	 * Zero means the page count is not known yet; showData derives it from the stored contact
	 * count and recounts while it is still zero.
	 */
	private int pages = 0;//总页数
	private int pageNo = 1;//默认1页
	/**
	 * Written by onScroll and read when the scroll state changes, to decide whether the next page
	 * should be appended.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	
	private int  nCount = 0; //新朋友数量
	private String token_type =null;//当前用户身份类型 anony：游客登录
	
	/**
	 * 侧边栏索引需要的三个变量
	 */
	private TextView tv_dialog;
	private SideBar sidebar;
	/**
	 * Distinct sort letters of the loaded contacts, kept sorted with any entry containing "#"
	 * last.
	 */
	List<String> letterList;
	
	/**
	 * 本地广播，包含修改头像，刷新列表等
	 */
	private LocalReceiver localReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(getActivity(), "SY0311");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if( isVisibleToUser){
			isFirst = true;
			//如果列表没有数据，就启动接收联系人
			if(isFirst && ContactDao.getAllContactsCount(mApp.db) == 0){
				getActivity().startService(new Intent(getActivity(), FriendsReceiveService.class));
			}
			nCount = (int)NewInviteDAO.getNewInviteCount(mApp.db);
			if(showList != null && showList.size() > 0){
				Contact nf = showList.get(0);
				nf.setnCnt(nCount);
				// With no pending invites, a stored recommend-friends value still forces a badge
				// of 1, matching showData and the invite-update broadcast.
				if(nCount == 0 && !StringUtils.isEmpty(SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS"))){
					nf.setnCnt(1);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fmt_main_contacts, null);
		if(letterList == null){
			letterList = new ArrayList<String>();
		}
		// The paging state is reset so that a rebuilt view loads again from page 1 into the new
		// list created in initView.
		pages = 0;
		pageNo = 1;
		visibleLastIndex = 0;
		
		LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
		if(loginResponse != null && loginResponse.getToken_type() != null){
			token_type = loginResponse.getToken_type();
		}
		
		initView();
		return mView;
	}
	private void initView(){
		tv_title = (TextView)mView.findViewById(R.id.tv_title);
		iv_right = (ImageView)mView.findViewById(R.id.iv_right);
		iv_left = (ImageView)mView.findViewById(R.id.iv_left);
		iv_head_left = (CircleImage)mView.findViewById(R.id.iv_head_left);
		iv_head_bg = (ImageView)mView.findViewById(R.id.iv_head_bg);
		super.initView(getActivity().getResources().getString(R.string.lb_my_contact), tv_title, iv_left, null, mView);
		iv_right.setImageResource(R.drawable.ic_nav_add_friend);
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),AddFriendsAct.class);
				startActivity(i);
			}
		});
		setBarHead();
		
		srcListView = (ListView)mView.findViewById(R.id.prlv_contacts);
		// A fresh list is filled with the menu rows before the adapter and the first showData
		// call, so those rows hold positions 0 to 2 ahead of any paged contact.
		showList = new ArrayList<Contact>();
		reloadMenu();
		adapter = new ContactAdapter(mApp,this,showList,LoginDao.getOpenId(mApp.db));
		srcListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		srcListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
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
				}
				// This is only checked when the scroll state changes. Example: with 53 rows, a
				// last visible index of 51 meets 53-2; if pageNo is 1 of 3 pages, page 2 is
				// appended.
				if(visibleLastIndex >= showList.size()-2 && pageNo < pages){
					pageNo++;
					showData();
				}
			}
			@Override
			public void onScroll(AbsListView view, int vFirstIndex, int vCount, int vTotal) {
				// Example: first visible row 40 with 12 rows showing gives 40+12-1 = 51.
				visibleLastIndex = vFirstIndex + vCount - 1;
				
			}
		});
		tv_dialog = (TextView)mView.findViewById(R.id.tv_dialog);
		sidebar = (SideBar)mView.findViewById(R.id.sidebar);
		sidebar.setTextView(tv_dialog);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (!StringUtils.isEmpty(s)){
                	// Only the first character of the touched letter is used; -1 means no row
                	// starts that section, so the list does not move.
                	int position = adapter.getPositionForSection(s.charAt(0)); //获得对应首字母的位置position
                	if (position != -1) {
                		srcListView.setSelection(position);
                	}
                }
            }
        });
		//搜索
		mView.findViewById(R.id.iv_search_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(), "SY0305");
				Intent searchIntent = new Intent(getActivity(),SearchContactAct.class);
				startActivity(searchIntent);
			}
		});
		// Loads page 1 right after the menu rows.
		showData();
		
		//注册本地广播
		if(localReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
		}
		localReceiver = new LocalReceiver();
		IntentFilter locfilter = new IntentFilter();
		locfilter.addAction("com.dalvadex.popular.action.ACTION_EDIT_HEADIMG");
		locfilter.addAction("com.dalvadex.popular.action.ACTION_DELETE_FRIEND");
		locfilter.addAction("com.dalvadex.popular.action.ACTION_ADD_FRIEND");
		locfilter.addAction("com.dalvadex.popular.action.ACTION_UPDATE_INVITE");
		locfilter.addAction("com.dalvadex.popular.action.ACTION_CONTACTS_RELOAD");
		locfilter.addAction("com.dalvadex.popular.action.ACTION_REMARK_NOTE");
		locfilter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, locfilter);
		
		if(letterList == null){
			letterList = new ArrayList<String>();
		}
	}
	
	
	/**
	 * 展示数据数方法
	 */
	private void showData(){
		// Refreshes the first row's badge, tip and icon before any new page is loaded, so repeated
		// calls keep them current.
		if(showList != null && showList.size() > 0){
			Log.i(TAG,"rest");
			Contact nf = showList.get(0);
			nf.setnCnt((int)NewInviteDAO.getNewInviteCount(mApp.db));
			//推荐好友的红点显示
			if(nf.getnCnt() == 0){
				String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
				if(!StringUtils.isEmpty(val)){
					nf.setnCnt(1);
				}
			}
			nf.setTip1(mApp.getCacheString("CONTACT_TIP1"));
			nf.setIcon(mApp.getCacheString("CONTACT_ICON"));
			adapter.notifyDataSetChanged();
		}
		
		//如果pageNo小于总页数，查询数据，加入列表中
		if(pages == 0){
			long total = ContactDao.getAllContactsCount(mApp.db);
			if(total > 0){
				pages = (int) (total/50L);
				if(total%50L > 0){
					pages = pages+1;
				}
			}
		}
		if(pages > 0 && pageNo <= pages){
			List<Contact> dbList = ContactDao.getPageContacts(mApp.db, pageNo);
			if(dbList != null && dbList.size() > 0 ){
				showList.addAll(dbList);
				for (Contact contact : dbList) {
					if(!letterList.contains(contact.getSortLetters())){
						letterList.add(contact.getSortLetters());
					}
				}
				// The user's own contact may also come back in a page, so the first such copy past
				// the fixed rows (index 3 onward) is removed.
				LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
				if(showList != null && showList.size() > 3 && user != null && !StringUtils.isEmpty(user.getUoid())){
					for(int ii = 3 ; ii < showList.size(); ii ++){
						if(user.getUoid().equals(showList.get(ii).getOid())){
							showList.remove(ii);
							break;
						}
					}
				}
				// Any letter containing "#" sorts after the others; the rest use plain string
				// order.
				Collections.sort(letterList,new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						if(lhs.contains("#")){
							return 1;
						}else if(rhs.contains("#")){
							return -1;
						}
						return lhs.compareTo(rhs);
					}
				});
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DialogUtils.disProgress(TAG);
		if(localReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
		}
	}
	/**
	 * 设置头像
	 */
	private void setBarHead(){
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		
		if((!StringUtils.isEmpty(token_type))&&("anony".equals(token_type))){
			iv_head_left.setImageResource(R.drawable.head_no_c);
			iv_head_bg.setVisibility(View.INVISIBLE);
		}else if(user != null){//用户登录后，直接显示头像
			//头像
			if(!StringUtils.isEmpty(user.getImg())){
				ImageLoader.getInstance().displayImage( user.getImg(),iv_head_left,ImageUtil.getHeadOptionsInstance());
			}
			//V标示
			if(user!= null&&("1".equals(user.getBv())||"3".equals(user.getBv()))){
				iv_head_bg.setVisibility(View.VISIBLE);
			}else{
				iv_head_bg.setVisibility(View.INVISIBLE);
			}
		}else{
			//发请求
			Intent updateProfile = new Intent(getActivity(),UpdateUserProfileService.class);
			updateProfile.putExtra("token", LoginDao.getToken(mApp.db));
			getActivity().startService(updateProfile);
		}
	}
	
	/**
	 * Builds the fixed rows, each with an empty sort letter and a dType of 1, 2 or 3 so the
	 * adapter can tell them apart. The own-contact row is only added on page 1 and only when it
	 * exists in the contact table.
	 */
	private void reloadMenu(){
		//第一条为菜单新朋友
		Contact newFriend = new Contact();
		newFriend.setdType(1);
		newFriend.setNm(getString(R.string.lb_new_friend));
		newFriend.setSortLetters("");
		newFriend.setTip1(mApp.getCacheString("CONTACT_TIP1"));
		newFriend.setIcon(mApp.getCacheString("CONTACT_ICON"));
		showList.add(newFriend);
		
		//第二条为菜单群聊
		Contact groupList = new Contact();
		groupList.setdType(2);
		groupList.setNm(getString(R.string.lb_group_chat));
		groupList.setSortLetters("");
		showList.add(groupList);
		
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		//第三条为当前用户自己
		if(1 == pageNo && user != null ){
			Contact contact = ContactDao.getContactByOid(mApp.db, user.getUoid());
			if(contact != null){
				contact.setSortLetters("");
				contact.setdType(3);
				contact.setSortLetters("");
				showList.add(contact);
			}
		}
	}
	////////////////////////本地广播 BEGIN////////////////////////////////////////////
	private class LocalReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is matched against the actions registered in initView; any other action
			// is ignored.
			if("com.dalvadex.popular.action.ACTION_EDIT_HEADIMG".equals(intent.getAction())){//头像
				setBarHead();
			}else if("com.dalvadex.popular.action.ACTION_DELETE_FRIEND".equals(intent.getAction())){//删除好友
				String oid = intent.getStringExtra("oid");
				// Only the first row whose oid matches is removed.
				if(!StringUtils.isEmpty(oid) && showList != null && showList.size() > 0){
					for(int ii = 0 ; ii < showList.size(); ii ++){
						if(oid.equals(showList.get(ii).getOid())){
							showList.remove(ii);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}else if("com.dalvadex.popular.action.ACTION_ADD_FRIEND".equals(intent.getAction())){//添加新朋友
				String oid = intent.getStringExtra("oid");
				if(!StringUtils.isEmpty(oid)){
					Contact cc = ContactDao.getContactByOid(mApp.db, oid);
					// A contact with an empty sort letter is not added, so a new row can never be
					// placed among the fixed menu rows.
					if(cc != null && !StringUtils.isEmpty(cc.getSortLetters())){
						boolean isDid = false;
						if(showList != null && showList.size() > 0){
							//原有列表是否存在
							for(int ii = 0 ; ii < showList.size(); ii ++){
								if(oid.equals(showList.get(ii).getOid())){
									adapter.notifyDataSetChanged();
									return ;
								}
							}
							// The contact is inserted before the first row with the same sort
							// letter so it joins that section. With no such row it is appended at
							// the end.
							for(int ii = 0 ; ii < showList.size(); ii ++){
								if(cc.getSortLetters().equals(showList.get(ii).getSortLetters())){
									showList.add(ii, cc);
									adapter.notifyDataSetChanged();
									isDid = true;
									break;
								}
							}
						}
						if(!isDid){
							showList.add(cc);
							adapter.notifyDataSetChanged();
						}
						if(!letterList.contains(cc.getSortLetters())){
							letterList.add(cc.getSortLetters());
						}
						Collections.sort(letterList,new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								if(lhs.contains("#")){
									return 1;
								}else if(rhs.contains("#")){
									return -1;
								}
								return lhs.compareTo(rhs);
							}
						});
					}
				}
			}else if("com.dalvadex.popular.action.ACTION_UPDATE_INVITE".equals(intent.getAction())){//更新新朋友列表
				if(showList != null && showList.size() > 0){
					Contact nf = showList.get(0);
					nf.setnCnt((int)NewInviteDAO.getNewInviteCount(mApp.db));
					if(nf.getnCnt() == 0){
						String val = SyConfigDao.getData(mApp.db, "RECOMMEND_FRIENDS");
						if(!StringUtils.isEmpty(val)){
							nf.setnCnt(1);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}else if("com.dalvadex.popular.action.ACTION_CONTACTS_RELOAD".equals(intent.getAction())){
				DialogUtils.disProgress(TAG);
				// Reloads only when the list holds no more than the two menu rows, so contacts
				// that are already loaded are not appended a second time.
				if(showList != null && showList.size() <= 2){
					showData();
				}
			}else if("com.dalvadex.popular.action.ACTION_REMARK_NOTE".equals(intent.getAction())){
				// Stores the new remark name for the contact and copies it to the first matching
				// row in the list.
				String ood = intent.getStringExtra("oid");
				String name = intent.getStringExtra("name");
				for(int ii = 0 ; ii < showList.size(); ii ++){
					if(ood.equals(showList.get(ii).getOid())){
						Contact cbb = ContactDao.getContactByOid(mApp.db, ood);
						cbb.setNm(name);
						ContactDao.saveContactFriendNote(mApp.db, cbb);
						showList.get(ii).setNm(cbb.getNm());
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	////////////////////////本地广播 END////////////////////////////////////////////
	
}
