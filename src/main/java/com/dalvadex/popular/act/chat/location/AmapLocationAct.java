/*
 * Gets the device location with an AMap location client and posts it to a group as a location
 * message. onCreate builds the view in code with the send button disabled and starts locating.
 * Each successful callback replaces location, updates the text and enables the button. On a reply
 * with error "0" the returned GMsg is broadcast locally as ACTION_LOCATION_SEND and the screen
 * closes; otherwise an error dialog appears and the user can send again.
 */
package com.dalvadex.popular.act.chat.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.MsgLocation;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 发送位置: 定位后显示当前位置, 点发送把它作为位置消息发到群里 (gno), 结果经 ACTION_LOCATION_SEND 交回聊天
 */
public class AmapLocationAct extends BaseAct implements AMapLocationListener {
	private AMapLocationClient client;
	private TextView tv_location;
	private Button btn_send;
	private AMapLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_send_location);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		tv_location = new TextView(this);
		tv_location.setId(R.id.tv_location);
		root.addView(tv_location);
		btn_send = new Button(this);
		btn_send.setId(R.id.btn_send_location);
		btn_send.setText(R.string.lb_send_location);
		// The button stays disabled until onLocationChanged accepts a fix, which keeps location
		// non-null in sendLocation.
		btn_send.setEnabled(false);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLocation();
			}
		});
		root.addView(btn_send);
		setContentView(root);
		client = new AMapLocationClient(getApplicationContext());
		client.setLocationListener(this);
		client.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Null or failed fixes are ignored, leaving the previous location and button state
		// unchanged.
		if (loc != null && loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			location = loc;
			tv_location.setText(loc.getCity() + " (" + loc.getLatitude() + ", " + loc.getLongitude() + ")");
			btn_send.setEnabled(true);
		}
	}

	private void sendLocation() {
		MsgLocation ml = new MsgLocation();
		ml.setTp("10");
		// des and str both carry the city name.
		ml.setDes(location.getCity());
		ml.setStr(location.getCity());
		ml.setLat(location.getLatitude());
		ml.setLng(location.getLongitude());
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/sLoc");
		params.addBodyParameter("gno", getIntent().getStringExtra("gno"));
		params.addBodyParameter("msg", ml.toJson());
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GMsg gm = msg.what == 0 && msg.obj != null ? GMsg.fromJson(msg.obj.toString()) : null;
				if (gm != null && "0".equals(gm.getError())) {
					Intent intent = new Intent("com.dalvadex.popular.action.ACTION_LOCATION_SEND");
					intent.putExtra("msg", gm);
					// LocalBroadcastManager delivers this only to receivers in this process that
					// are registered for the same action.
					LocalBroadcastManager.getInstance(AmapLocationAct.this).sendBroadcast(intent);
					finish();
				} else {
					DialogUtils.showMessage(AmapLocationAct.this, getString(R.string.msg_err_server));
				}
			}
		}, null);
	}

	@Override
	protected void onDestroy() {
		// Releases the location client before the activity goes away.
		client.onDestroy();
		super.onDestroy();
	}
}
