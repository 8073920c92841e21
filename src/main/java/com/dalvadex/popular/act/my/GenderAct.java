/*
 * Lets the user pick male or female for the stored login profile and saves the choice to the
 * server. onCreate reads the cached profile, and initView uses it to tick the current value.
 * Tapping a row only records the choice in sXType and sexStr, and the back arrow calls
 * LoadtoServer to POST it. The reply reaches changeGenderhandler, which on success writes the
 * value into the local profile, broadcasts the change, returns the label as the activity result
 * and closes the screen.
 */
package com.dalvadex.popular.act.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * 修改性别
 */
public class GenderAct extends BaseAct implements HttpUtil.HttpCallBack {

	public static final String TAG = "GenderAct";

	private TextView tv_title;

	private ImageView iv_left;

	private TextView tv_male;

	private TextView tv_female;

	CheckBoxOnClickListener tOnClickListener;

	private ImageView iv_male;

	private ImageView iv_female;

	private LinearLayout ll_gender_male;

	private LinearLayout ll_gender_female;

	LoginUser login;

	public static final String SEX_MALE = "M";

	public static final String SEX_FEMALE = "F";

	Cancelable canceable;

	RequestParams params;

	private String sex;
	
	/**
	 * Holds the code sent to the server, "M" or "F". It stays null until a row is tapped, and
	 * LoadtoServer treats null as nothing to save.
	 */
	private String sXType;
	/**
	 * Holds the display label for the chosen value, which is handed back to the caller in the
	 * "result" extra.
	 */
	private String sexStr;
	private String http_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_gender);
		http_url = getString(R.string.http_service_url);
		// The profile must be loaded before initView, which reads login.getSx() to tick the
		// current value.
		this.login = UserProfileDao.getLoginUserInfo(mApp.db);
		initView();
	}

	void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getString(R.string.lb_gender), tv_title, iv_left, null, this);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);

		iv_male = (ImageView) findViewById(R.id.iv_male);
		iv_female = (ImageView) findViewById(R.id.iv_female);

		ll_gender_male = (LinearLayout) findViewById(R.id.ll_gender_male);

		ll_gender_female = (LinearLayout) findViewById(R.id.ll_gender_female);
		sex = login.getSx();
		// A null stored value ticks neither box. "M" ticks male, and any other non-null value
		// ticks female.
		if(sex != null){
			if (sex.equals(SEX_MALE)) {
				iv_male.setBackgroundResource(R.drawable.checkbox_click);
			} else {
				iv_female.setBackgroundResource(R.drawable.checkbox_click);
			}
		}
		tOnClickListener = new CheckBoxOnClickListener();
		ll_gender_male.setOnClickListener(tOnClickListener);
		ll_gender_female.setOnClickListener(tOnClickListener);
		// The back arrow saves instead of just closing, and the screen only finishes after the
		// server accepts the change. With no row tapped it just closes.
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadtoServer();;
			}
		});
	}
	
	/**
	 * This must run before finish() so the caller receives RESULT_OK with the label. The early
	 * exit in LoadtoServer finishes without setting any result.
	 */
	private void saveResult(){
		Intent intent = new Intent();
		intent.putExtra("result", sexStr);
		setResult(Activity.RESULT_OK, intent);
	}

	public void LoadtoServer() {
		if (sXType == null) {
			finish();
			return;
		}
		// With no network, nothing is sent and the screen stays open, so the arrow does nothing
		// until a connection exists.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/base/profile/v2/eUp");
			params.addBodyParameter("sx", sXType);
			HttpUtil.getInstance().HttpPost(params,changeGenderhandler,null,this);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler changeGenderhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply with no payload is ignored whatever its code.
			if (msg.obj != null) {
				switch (msg.what) {
				case 0: // 正确
					LoginUser login1 = LoginUser.fromJson(msg.obj.toString());
					 // The error code decides the outcome. "0" saves the change, while "-1" and
					 // every other value, null included, show an error and keep the screen open.
					 if ("0".equals(login1.getError())) {
						 // The chosen code replaces whatever sx the reply carried before the
						 // profile is saved, so the stored profile holds this screen's choice.
						 login1.setSx(sXType);
						 UserProfileDao.saveLoginUserInfo(mApp.db, login1);
						 login = UserProfileDao.getLoginUserInfo(mApp.db);
						
						 // Other screens listening for this local action can refresh how they show
						 // the gender.
						 Intent intent = new Intent("com.dalvadex.popular.action.ACTION_CHANGE_GENDER");
						 LocalBroadcastManager.getInstance(GenderAct.this.mContext).sendBroadcast(intent);
						DialogUtils.showMessage(mContext,GenderAct.this.getString(R.string.lb_change_success));
						 saveResult();
						 GenderAct.this.finish();
					 } else if ("-1".equals(login1.getError())){
					DialogUtils.showMessageCenter(mContext, GenderAct.this.getString(R.string.msg_err_600));
					 } else {
						 DialogUtils.showMessageCenter(mContext, GenderAct.this.getString(R.string.msg_err_1000));
					 }
					break;
				case 1:// 异常
					// Code 1 carries a failure, and its payload goes to the base class's
					// handleSyMessage.
					handleSyMessage(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	};

	class CheckBoxOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves both rows and tells them apart by view id. Each tap ticks one
			// box and clears the other.
			switch (v.getId()) {
			case R.id.ll_gender_male:
				iv_male.setBackgroundResource(R.drawable.checkbox_click);
				iv_female.setBackgroundResource(R.drawable.checkbox_unclick);
				sXType = "M";
				sexStr = "男";
				break;
			case R.id.ll_gender_female:
				iv_female.setBackgroundResource(R.drawable.checkbox_click);
				iv_male.setBackgroundResource(R.drawable.checkbox_unclick);
				sXType = "F";
				sexStr = "女";
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		// Any progress dialog tagged with TAG is dismissed before the server error message
		// appears.
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		if(params != null && !StringUtils.isEmpty(params.getUri())){
			String url = params.getUri();
			// Only a success for the profile-update URI re-issues the same POST, with the same
			// params and handler. A success for any other URI is dropped.
			if(url.indexOf("/base/profile/v2/eUp") > -1){
				HttpUtil.getInstance().HttpPost(params, handler, null, this);
			}
		}

	}

	@Override
	public void getHttp(Cancelable canceable) {
		// Keeps the cancel handle that the HTTP layer passes back for the running request.
		this.canceable = canceable;
	}
}
