/*
 * Runs the four-tab home screen and keeps its tab selection and red dots in step with local
 * broadcasts. onCreate wires each tab row to a pager page, registers the receiver and may post the
 * app-start request. It then either builds the tabs at once or waits for the guest token request,
 * whose handler saves the token and builds them. The receiver shares newMsgGnos with the
 * follow-tab dot, which is recomputed from that set after every broadcast. Camera permission
 * results are passed to the follow fragment, and onDestroy unregisters the receiver that onCreate
 * registered.
 */
package com.dalvadex.popular.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.contacts.ContactsFmt;
import com.dalvadex.popular.act.follow.FollowFmt;
import com.dalvadex.popular.act.my.MiFmt;
import com.dalvadex.popular.act.tripshare.RecommentFmt;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.NewInviteDAO;
import com.dalvadex.popular.model.ad.AdData;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.utils.HttpUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xutils.http.RequestParams;

import java.util.HashSet;
import java.util.Set;

/**
 * 主页: 关注 (FollowFmt), 通讯录 (ContactsFmt), 发现 (RecommentFmt) 和我的 (MiFmt) 四个标签页.
 * 没有任何登录信息时先取游客令牌 (token_type "anony") 存起来, 再建标签页.
 * 标签上的红点: 关注页有未读的群 (ACTION_MAIN_GP_NEW_MSG_RP_ADD/REMOVE), 通讯录有新朋友 (ACTION_MAIN_NEW_FRINED_ADD/RM).
 * 钱包页右上角 (ACTION_MIFMT_TO_WALLET) 回到我的页.
 * extra "new_user" 交给 FollowFmt; "ad" 为 "N" 时是从群聊返回 (不展示广告).
 */
public class MainAct extends BaseFragmentAct {
	/**
	 * Appended to the http_service_url string and posted only when no login info is stored; the
	 * reply goes to guestHandler.
	 */
	private static final String ANONY_TOKEN_API = "/passport/anony/token";
	/** 启动广告和最新版本 */
	private static final String APP_START_API = "/base/app/start";
	/** FollowFmt 扫一扫申请相机权限的请求码 */
	private static final int REQUEST_CAMERA = 321;

	/**
	 * Has no adapter until initTabs runs, which on a start without stored login info happens only
	 * after guestHandler gets its reply.
	 */
	private ViewPager vp_main;
	private TextView tv_tab_follow;
	private TextView tv_tab_contacts;
	private TextView tv_tab_discover;
	private TextView tv_tab_mine;
	/**
	 * Visible while newMsgGnos is non-empty; only LocalReceiver changes it.
	 */
	private ImageView iv_follow_dot;
	/**
	 * Starts from the stored new-invite count; after that the friend add/remove broadcasts set it
	 * directly without reading the count again.
	 */
	private ImageView iv_contacts_dot;
	/**
	 * Group numbers from the gno extra that still have unread messages. As a set, a repeated add
	 * for the same group counts once and one remove clears it. It lives only in memory, so it is
	 * empty each time this activity is created.
	 */
	private final Set<String> newMsgGnos = new HashSet<String>();
	private LocalReceiver localReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		vp_main = (ViewPager) findViewById(R.id.vp_main);
		tv_tab_follow = (TextView) findViewById(R.id.tv_tab_follow);
		tv_tab_contacts = (TextView) findViewById(R.id.tv_tab_contacts);
		tv_tab_discover = (TextView) findViewById(R.id.tv_tab_discover);
		tv_tab_mine = (TextView) findViewById(R.id.tv_tab_mine);
		iv_follow_dot = (ImageView) findViewById(R.id.iv_follow_dot);
		iv_contacts_dot = (ImageView) findViewById(R.id.iv_contacts_dot);
		// The loop index becomes the page index, so this order must match the fragment order in
		// initTabs: the third row opens page 2.
		int[] tabIds = { R.id.rl_tab_follow, R.id.rl_tab_contacts, R.id.rl_tab_discover, R.id.rl_tab_mine };
		for (int i = 0; i < tabIds.length; i++) {
			// Copied into a final local so each listener keeps its own index instead of the
			// changing loop variable.
			final int position = i;
			findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp_main.setCurrentItem(position);
				}
			});
		}
		// A count above zero, for example 1 pending invite, shows the dot; zero or less hides it.
		iv_contacts_dot.setVisibility(NewInviteDAO.getNewInviteCount(mApp.db) > 0 ? View.VISIBLE : View.GONE);

		localReceiver = new LocalReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD");
		filter.addAction("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
		filter.addAction("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_ADD");
		filter.addAction("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM");
		filter.addAction("com.dalvadex.popular.action.ACTION_TO_MAIN_SY");
		filter.addAction("com.dalvadex.popular.action.ACTION_DELETE_INDEX");
		filter.addAction("com.dalvadex.popular.action.ACTION_MIFMT_TO_WALLET");
		// Registered before any request is posted; onDestroy unregisters this same instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);

		// 从群聊回到主页时 "ad" 为 "N": 广告和新版本只在启动时看
		if (!"N".equals(getIntent().getStringExtra("ad"))) {
			// Posted independently of the login check below, so the reply may arrive before or
			// after the tabs exist; appStartHandler only starts activities and never touches the
			// tabs.
			HttpUtil.getInstance().HttpPost(new RequestParams(getString(R.string.http_service_url) + APP_START_API), appStartHandler, null);
		}
		// Null means no login info has been saved yet; any stored entry skips the guest request.
		if (LoginDao.getLoginInfo(mApp.db) == null) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + ANONY_TOKEN_API);
			HttpUtil.getInstance().HttpPost(params, guestHandler, null);
		} else {
			initTabs();
		}
	}

	/**
	 * Builds the tabs whether or not the request succeeded. A non-zero what, an empty body, an
	 * unparsable reply or an error other than "0" only skips the save.
	 */
	private Handler guestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				LoginResponse guest = LoginResponse.fromJson(msg.obj.toString());
				if (guest != null && "0".equals(guest.getError())) {
					LoginDao.save(mApp.db, guest);
				}
			}
			// The reply can arrive after the activity began finishing; skipping initTabs then
			// avoids setting up fragments on a closing page.
			if (!isFinishing()) {
				initTabs();
			}
		}
	};

	/** 有广告时打开 AdAct; 服务器的版本与本应用不同时打开 updateNoticeAct */
	private Handler appStartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Failed requests, empty bodies and replies that arrive while finishing are dropped,
			// so no ad or update screen opens over a closing page.
			if (msg.what != 0 || msg.obj == null || isFinishing()) {
				return;
			}
			// The body is read as a JSON object, and only its optional ad, ver and desc members
			// are used.
			JsonObject start = new JsonParser().parse(msg.obj.toString()).getAsJsonObject();
			if (start.has("ad")) {
				startActivity(new Intent(MainAct.this, AdAct.class).putExtra("ad", AdData.fromJson(start.get("ad").toString())));
			}
			// A missing ver opens nothing. Any ver that differs from the installed versionName,
			// older or newer, opens the notice: "2.1" against "2.1.0" counts as different because
			// this is a plain string comparison.
			String ver = start.has("ver") ? start.get("ver").getAsString() : null;
			try {
				if (ver != null && !ver.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
					startActivity(new Intent(MainAct.this, updateNoticeAct.class).putExtra("ver", ver)
							.putExtra("desc", start.has("desc") ? start.get("desc").getAsString() : null));
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Only reached if this app's own package cannot be found; the update notice is
				// then skipped.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Creates the four fragments once and serves them by index through a FragmentPagerAdapter. The
	 * starting intent's new_user extra goes to FollowFmt as an argument, null when absent.
	 * selectTab(0) is called directly because onPageSelected does not fire for the first page.
	 */
	private void initTabs() {
		final FollowFmt followFmt = new FollowFmt();
		Bundle args = new Bundle();
		args.putString("new_user", getIntent().getStringExtra("new_user"));
		followFmt.setArguments(args);
		// Index order here sets the page numbers that tab clicks and broadcasts rely on: 0 is
		// follow, 3 is mine.
		final Fragment[] tabs = { followFmt, new ContactsFmt(), new RecommentFmt(), new MiFmt() };
		vp_main.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}
		});
		vp_main.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
	}

	/**
	 * Positions 0 to 3 each select exactly one label; any other value clears all four.
	 */
	private void selectTab(int position) {
		tv_tab_follow.setSelected(position == 0);
		tv_tab_contacts.setSelected(position == 1);
		tv_tab_discover.setSelected(position == 2);
		tv_tab_mine.setSelected(position == 3);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls read the new extras.
		setIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 以 321 直接申请到本页的结果交给关注页 (Fragment 自己申请的由 super 转交)
		if (requestCode == REQUEST_CAMERA) {
			// Each FollowFmt the fragment manager lists receives the result; none does if the tabs
			// were never built.
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof FollowFmt) {
					f.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would keep a reference
		// to this finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
	}

	/**
	 * Each broadcast changes at most one thing, and the follow dot is then recomputed from
	 * newMsgGnos whatever the action was.
	 */
	private class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD".equals(action)) {
				// A missing gno extra is stored as a null entry, which also keeps the dot visible.
				newMsgGnos.add(intent.getStringExtra("gno"));
			} else if ("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE".equals(action)) {
				newMsgGnos.remove(intent.getStringExtra("gno"));
			} else if ("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_ADD".equals(action)) {
				iv_contacts_dot.setVisibility(View.VISIBLE);
			} else if ("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM".equals(action)) {
				iv_contacts_dot.setVisibility(View.GONE);
			} else if ("com.dalvadex.popular.action.ACTION_TO_MAIN_SY".equals(action)) {
				// Page 0 is the follow tab.
				vp_main.setCurrentItem(0);
			} else if ("com.dalvadex.popular.action.ACTION_MIFMT_TO_WALLET".equals(action)) {
				// Page 3 is the mine tab.
				vp_main.setCurrentItem(3);
			} else if ("com.dalvadex.popular.action.ACTION_DELETE_INDEX".equals(action)) {
				// 登录失效: 主页随之关闭, 登录页已经打开
				finish();
			}
			// Example: adds for groups A and B show the dot, removing A keeps it, and removing B
			// hides it.
			iv_follow_dot.setVisibility(newMsgGnos.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}
}
