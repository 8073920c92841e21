/*
 * Logs in with account and password. login() checks the inputs and the network, posts them to the
 * login API and shows a progress dialog. loginHandler then handles the reply. On success it clears
 * local groups, contacts and invites when the open_id differs from the stored one, saves the login
 * and the profile, and starts MainAct in a fresh task. On failure it shows the server's msg or a
 * generic error and stays on this page.
 */
package com.dalvadex.popular.act.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.phonecontacts.NewInvite;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.xutils.http.RequestParams;

/**
 * 账号密码登录. 成功后保存登录信息 (LoginDao) 和用户资料 (UserProfileDao), 打开主页;
 * 失败时提示服务器给的原因并留在本页. extra "ex_logout" 为 "Y" 时是登录失效被退出, 提示重新登录.
 */
public class LoginSpeAct extends BaseAct {
	private static final String TAG = "LoginSpeAct";
	/**
	 * Appended to the https service URL.
	 */
	private static final String LOGIN_API = "/base/login";

	private EditText et_account;
	private EditText et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_spe);
		initView(getString(R.string.lb_login_title), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		TextView tv_logout_tip = (TextView) findViewById(R.id.tv_logout_tip);
		// The forced-logout tip appears only when ex_logout is exactly "Y".
		tv_logout_tip.setVisibility("Y".equals(getIntent().getStringExtra("ex_logout")) ? View.VISIBLE : View.GONE);
		findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed but the password is sent as typed, so leading or trailing spaces
		// count as part of it.
		String no = et_account.getText().toString().trim();
		String pwd = et_pwd.getText().toString();
		if (StringUtils.isEmpty(no) || StringUtils.isEmpty(pwd)) {
			DialogUtils.showMessage(mContext, getString(R.string.lb_login_input_empty));
			return;
		}
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		// Reached only with both fields filled and a network connection; otherwise the user has
		// already seen a message.
		RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + LOGIN_API);
		params.addBodyParameter("no", no);
		params.addBodyParameter("pwd", pwd);
		// Tagged with TAG so the handler can dismiss this same dialog.
		DialogUtils.showProgressWithContent(TAG, mContext, getString(R.string.lb_loading), false);
		HttpUtil.getInstance().HttpPost(params, loginHandler, null);
	}

	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so every reply path, including the early returns, ends the
			// progress.
			DialogUtils.disProgress(TAG);
			if (msg.obj == null) {
				return;
			}
			// what 1 marks a request failure and goes to handleSyException. Any other what is read
			// as a JSON reply.
			if (msg.what == 1) {
				handleSyException(msg.obj);
				return;
			}
			String json = msg.obj.toString();
			LoginResponse login = LoginResponse.fromJson(json);
			// The reply counts as success only when error is the string "0". If the JSON doesn't
			// parse, login is null and the reply is also shown as an error.
			if (login == null || !"0".equals(login.getError())) {
				DialogUtils.showMessage(mContext, errorOf(json));
				return;
			}
			LoginResponse old = LoginDao.getLoginInfo(mApp.db);
			// Compared before save, so the previous open_id can still be read. A first login with
			// no stored record, or a different account, wipes the earlier user's data.
			if (old == null || old.getOpen_id() == null || !old.getOpen_id().equals(login.getOpen_id())) {
				clearLocalData();
			}
			LoginDao.save(mApp.db, login);
			// The same JSON is parsed twice: once as login info and once as the user profile.
			LoginUser user = LoginUser.fromJson(json);
			if (user != null) {
				UserProfileDao.saveLoginUserInfo(mApp.db, user);
			}
			Intent intent = new Intent(mContext, MainAct.class);
			intent.putExtra("new_user", "N");
			// Clearing the task removes this page and anything beneath it, so Back from the main
			// page does not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	};

	/** 换了用户: 上一个用户 (或游客) 的群、通讯录和邀请不再显示 */
	private void clearLocalData() {
		// All three deletes share one try, so a failure skips the remaining deletes and is only
		// printed.
		try {
			mApp.db.delete(SyLR.class);
			mApp.db.delete(Contact.class);
			mApp.db.delete(NewInvite.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 回复里的 msg, 没有时用通用的服务器错误 */
	private String errorOf(String json) {
		try {
			// A missing, null or empty msg, or JSON that is not an object, falls through to the
			// generic server error.
			JsonElement m = new JsonParser().parse(json).getAsJsonObject().get("msg");
			if (m != null && !m.isJsonNull() && !StringUtils.isEmpty(m.getAsString())) {
				return m.getAsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getString(R.string.msg_err_server);
	}
}
