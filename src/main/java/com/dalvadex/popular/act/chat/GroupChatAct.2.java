package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.utils.ChatHeadUtil;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import java.util.List;

/**
 * 群聊
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements
		HttpUtil.HttpCallBack {
	// 群组对象
	public SyLR gp;

	// 群组编号
	public String gno;
	// 当前会员
	public LoginUser user;

	private int currentNum;

	private boolean isLoading = false;

	public List<String> adminIds;

	// 是否销毁
	private boolean isDestroyed;

	private String http_url;

	public boolean isSingleChat = false;

	private String delSys = null;

	/** 用户是否登录来自于H5 */
	private String beFromWeb;
	/** 标题 */
	private String title;
	public String token_type = null;

	/** 是否正在直播 */
	private String isLive;

	private String backBeforAct = null;

	SyGoods goods;

	private boolean tanMuState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.act_group_chat);
		// The nickname map is static and shared, so it is emptied on each open to keep names from
		// an earlier chat out of this one.
		ChatHeadUtil.nickNameMap.clear();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		MyApp.getInstance().register(this);
		http_url = getString(R.string.http_service_url);
		gno = getIntent().getStringExtra("gno");
		beFromWeb = getIntent().getStringExtra("beFromWeb");
		backBeforAct = getIntent().getStringExtra("backBeforAct");
		isLive =  getIntent().getStringExtra("isLive");
		goods = (SyGoods) getIntent().getSerializableExtra("prod");
		title = getIntent().getStringExtra("title");
		LoginResponse loginResponse = LoginDao
				.getLoginInfo(mApp.db);
		// token_type stays null unless a stored login has a non-empty token type.
		if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
			token_type = loginResponse.getToken_type();
		}
		currentNum = getIntent().getIntExtra("currentNum", 0);
		isDestroyed = false;

		user = UserProfileDao.getLoginUserInfo(mApp.db);

		// delSys stays null when GROUP_DELETE_SYSTEM is not configured.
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
		// With no stored group, a single chat is built from the contact record. Without a contact,
		// gp stays null and the view is not set up here.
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
				// The last-time field is set to the current system time in seconds.
				gp.setLt(DateUtil.getSysTimeSecond());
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
			// Only type "25" groups read adminIds from the intent and fetch tips.
			if ("25".equals(gp.getTp())) {
				adminIds = (List<String>) getIntent().getSerializableExtra(
						"adminIds");
				isAdminHandler();
				// 获取提示信息
				getTipTask();
			}
		}
		// The group service starts 15 seconds after creation, whether or not gp was found.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startGroupService();
			}
		}, 15000);
	}

	SetFavHandler setFavHandler = new SetFavHandler(this);

	@SuppressLint("HandlerLeak")
	private Handler setFansDisSMsgHanlder = new Handler() {
		public void handleMessage(Message msg) {
			// A null result ends loading and hides the progress dialog without showing a message.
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
			// Both cases reach this point, so the loading flag and dialog are always cleared after
			// a non-null reply.
			isLoading = false;
			DialogUtils.disProgress("GroupChatAct");
		};
	};

	/** 查询商品信息 */
	private Handler goodsDataHandler = new Handler() {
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
						// A product with no stored group gets a new type "20" record keyed by its
						// product id.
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
						// After 500 ms this screen closes and reopens on the product's group,
						// carrying the goods.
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
}
