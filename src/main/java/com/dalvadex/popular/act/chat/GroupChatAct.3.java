package com.dalvadex.popular.act.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.popular.act.chat.liveroom.setting.LiveRoomSettingAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.contacts.publics.PublicInfoAct;
import com.dalvadex.popular.act.gpsetting.GpSettingAct;
import com.dalvadex.popular.act.gpsetting.GpSingleSettingAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.reward.RewardDetailAct;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.tanmu.TanMu;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.utils.AutoHorizontalScrollTextView;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.LoadTimeCount;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import it.gmariotti.recyclerview.adapter.SlideInLeftAnimatorAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	private FragmentManager fragmentManager;
	public RecyclerView lv_group;
	public ArrayMap<String, LoadTimeCount> countMap;

	public List<GMsg> msgs;
	private List<TanMu> tanMus;
	private List<List<GMsg>> insertMsgs;

	public SyLR gp;
	public String gpNm;
	private ImageView ivSendRed;
	private ImageView ivSendReward;
	private ImageView ivShare;

	private RelativeLayout rlTip;
	private TextView tvTip;
	private TextView tv_count;
	private AutoHorizontalScrollTextView tv_title;
	private ImageView iv_right;
	private ImageView iv_right_share;
	private View vDivider;
	private RelativeLayout rlBottom;
	GpChatAdapter adapter;
	private ImageView iv_left;
	private TextView tvSwitch;
	private String title;
	private ImageView iv_collect;

	private int currentNum;
	private SendMsgPushFmt sendMsgpushFmt;

	private int visibleLastIndex;
	private LinearLayoutManager mLayoutManager;
	private boolean isStartInsertMsgsRunnable = false;
	public boolean isSingleChat = false;// 设定群有两种 一种是单聊 一种是普通群
	public boolean isAnthor = false;

	private LinearLayoutManager tmLayoutManager;
	private GroupTanmuAdapter tmAdapter;
	public RecyclerView ry_tanmu;

	public LoginUser user;
	private ImageView iv_share_master;

	LinearLayout ll_group_seal;
	LinearLayout ll_group_seal_back;
	LinearLayout ll_group_seal_out;
	TextView tv_seal_title;
	public String token_type = null;
	public GroupForbidden forbidden;
	public boolean isBuyer = false;
	private RelativeLayout rl_bs_bottom;

	private RelativeLayout rl_live_ad;
	private RoundAngleFImageView rv_ad;
	private ImageView iv_close_ad;

	private TextView tv_buy;
	private TextView tv_read_cnt;
	private ImageView iv_chat_rwd;
	public String gno;

	private String backBeforAct = null;

	MsgReceive msgReceiver;
	MyReceive myReceiver;

	Map<String, Integer> msgIndex;
	Map<String, Integer> msgTmpIndex;
	Map<String, Integer> tMsgIndex;
	Map<String, Integer> tMsgTmpIndex;
	public Map<String, Integer> sPicIdexMap;

	public List<PicWall> sPiclist;
	public boolean popSoftKey = false;

	private String beFromWeb;
	SyGoods goods;
	private ImageView iv_goods_img;
	private TextView tv_goods_price;
	private TextView tv_goods_no_price;
	private TextView tv_goods_intro;
	private TextView tv_goods_price_intro;
	private TextView tv_goods_store;
	private TextView tv_goods_post_fee;
	private LinearLayout ll_goods_introduce;
	private LinearLayout ll_read_cnt;
	private LinearLayout ll_bg;
	private ImageView iv_bg;
	private View view_l;

	private boolean isDestroyed;

	private int lastVisibleItem = 30;
	private FragmentTransaction transaction;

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

		if (gp != null && "Y".equals(gp.getIsPublic())) {
			iv_right.setImageResource(R.drawable.icon_chat_public);
			iv_right.setPadding(0, DisplayUtil.dip2px(mContext, 7), 0,
					DisplayUtil.dip2px(mContext, 7));
		} else {
			if (!isSingleChat) {
				if ("25".equals(gp.getTp())) {
					ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
					iv_right.setImageResource(R.drawable.liveroom_nav_r_setting);
					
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

		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(token_type)
						&& "anony".equals(token_type)) {
					startActivity(new Intent(GroupChatAct.this,
							LoginSpeAct.class));
				} else {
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

		lv_group.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// scrolled back to the top: load earlier messages
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == 0) {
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
				lastVisibleItem = mLayoutManager
						.findFirstVisibleItemPosition();
				Log.i("GroupChatAct", "lastVisibleItem==" + lastVisibleItem);
				visibleLastIndex = mLayoutManager
						.findLastVisibleItemPosition();
			}
		});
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

		showData();
		loadData();

		fragmentManager = getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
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

			if (goods.getProdUrl() != null) {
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
							intent.putExtra("prodImageUrl", (String) goods.getImgs()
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

		ry_tanmu = (RecyclerView) findViewById(R.id.ry_tanmu);
		tmLayoutManager = new LinearLayoutManager(this);
		ry_tanmu.setLayoutManager(tmLayoutManager);
		tmLayoutManager.setStackFromEnd(true);
		tmLayoutManager.setReverseLayout(true);
		tanMus = new ArrayList<TanMu>();
		tmAdapter = new GroupTanmuAdapter(mApp, mContext, tanMus);
		ry_tanmu.setAdapter(tmAdapter);


		SlideInLeftAnimatorAdapter slideInLeftAnimationRecyclerViewAdapter = new SlideInLeftAnimatorAdapter<>(tmAdapter, ry_tanmu);
		ry_tanmu.setAdapter(slideInLeftAnimationRecyclerViewAdapter);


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

}
