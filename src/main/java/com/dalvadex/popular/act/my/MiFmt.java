/*
 * Shows the "mine" page: the stored user's name and gender, plus rows for trip shares, wallet,
 * help, common English and the user's code, all routed through one onClick. Help and English open
 * for anyone; every other row sends a user who is not logged in to LoginSpeAct. The gender text is
 * reloaded from the stored profile when GenderAct returns RESULT_OK and when an
 * ACTION_CHANGE_GENDER local broadcast arrives. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.dalvadex.popular.act.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.add.friend.MyCodeAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.my.publish.ts.MyTripShareAct;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.login.LoginUser;

/**
 * 我的: 名字和性别 (点开 GenderAct 修改), 我的行程分享, 钱包, 帮助, 常用英语, 我的二维码.
 * 游客点要用户的行 (帮助、常用英语以外) 先去登录. 性别改好后 (ACTION_CHANGE_GENDER 或 GenderAct 的结果) 重新显示
 */
public class MiFmt extends BaseFmt implements View.OnClickListener {
	/** 钱包首页 */
	private static final String WALLET_API = "/base/wall/v2/gWal";
	/**
	 * Appended to the plain http service URL, not the https one.
	 */
	private static final String HELP_API = "/web/help";
	/**
	 * Request code for GenderAct, so its result reaches onActivityResult.
	 */
	private static final int REQUEST_GENDER = 1;

	private TextView tv_name;
	private TextView tv_gender;
	private LocalReceiver localReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fmt_main_mine, container, false);
		tv_name = (TextView) view.findViewById(R.id.tv_mine_name);
		tv_gender = (TextView) view.findViewById(R.id.tv_gender);
		// All six rows share this fragment as their listener; onClick tells them apart by id.
		for (int id : new int[] { R.id.ll_gender, R.id.tv_my_trip_share, R.id.tv_wallet, R.id.tv_help, R.id.tv_english, R.id.tv_my_code }) {
			view.findViewById(id).setOnClickListener(this);
		}
		localReceiver = new LocalReceiver();
		// Registered for each new view and unregistered in onDestroyView, so a recreated view gets
		// a fresh receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver,
				new IntentFilter("com.dalvadex.popular.action.ACTION_CHANGE_GENDER"));
		showUser();
		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
		super.onDestroyView();
	}

	/** 存下的用户: 名字, 性别 ("M" 男, 其余女, 没有不显示) */
	private void showUser() {
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		if (user != null) {
			tv_name.setText(user.getNm());
			// With no stored gender, the text keeps whatever the layout shows. Any value other
			// than "M" shows female.
			if (user.getSx() != null) {
				tv_gender.setText("M".equals(user.getSx()) ? R.string.lb_male : R.string.lb_female);
			}
		}
	}

	@Override
	public void onClick(View v) {
		String http_url = getString(R.string.http_service_url);
		// The order of checks matters: help and English come before the login check, so users who
		// are not logged in can open them.
		if (v.getId() == R.id.tv_help) {
			startActivity(new Intent(getActivity(), HelpWebAct.class).putExtra("url", http_url + HELP_API));
		} else if (v.getId() == R.id.tv_english) {
			startActivity(new Intent(getActivity(), EnglishWebAct.class));
		} else if (!LoginDao.isLogin(mApp.db)) {
			startActivity(new Intent(getActivity(), LoginSpeAct.class));
		} else if (v.getId() == R.id.ll_gender) {
			startActivityForResult(new Intent(getActivity(), GenderAct.class), REQUEST_GENDER);
		} else if (v.getId() == R.id.tv_my_trip_share) {
			startActivity(new Intent(getActivity(), MyTripShareAct.class));
		} else if (v.getId() == R.id.tv_wallet) {
			// The access token is passed in the query string of the wallet page URL.
			startActivity(new Intent(getActivity(), MyWalletWebAct.class)
					.putExtra("url", http_url + WALLET_API + "?access_token=" + LoginDao.getToken(mApp.db)));
		} else {
			startActivity(new Intent(getActivity(), MyCodeAct.class));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of GenderAct, leaves the display as it is.
		if (requestCode == REQUEST_GENDER && resultCode == Activity.RESULT_OK) {
			showUser();
		}
	}

	private class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUser();
		}
	}
}
