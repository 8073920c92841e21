/*
 * Lists the groups that GpDao.findSyGp reads from the local database and acts on the one tapped.
 * If the launching intent has a bcType extra, the chosen gno is broadcast under that action and
 * the screen closes without a network call. Otherwise the msg extra is posted to the forward
 * endpoint with tid and oid, and on success GroupMsgReceiveService is started for the target
 * group.
 */
package com.dalvadex.popular.act.chat.shareforward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的聊天: 选一个群, 把消息 ("msg") 转发过去; 带 "bcType" 时把选中的群号 ("gno") 广播给发起的群聊
 */
public class MyChatAct extends Activity {
	/**
	 * Kept parallel to the names shown in the list, so a click position maps to the matching
	 * group.
	 */
	private final List<SyLR> groups = new ArrayList<SyLR>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_share_to_friend);
		final MyApp app = (MyApp) getApplication();
		List<SyLR> all = GpDao.findSyGp(app.db);
		List<String> names = new ArrayList<String>();
		if (all != null) {
			for (SyLR gp : all) {
				groups.add(gp);
				names.add(gp.getNm());
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				forward(app, groups.get(position).getGno());
			}
		});
		setContentView(list);
	}

	private void forward(MyApp app, final String gno) {
		String bcType = getIntent().getStringExtra("bcType");
		if (bcType != null) {
			// This is a global broadcast through the Context, so the receiver must be registered
			// for the exact bcType action string.
			sendBroadcast(new Intent(bcType).putExtra("gno", gno));
			finish();
			return;
		}
		GMsg msg = (GMsg) getIntent().getSerializableExtra("msg");
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/fwd");
		params.addBodyParameter("gno", gno);
		// Without a msg extra only gno, tid and oid are sent.
		if (msg != null) {
			params.addBodyParameter("gmid", msg.getGmid());
			params.addBodyParameter("tp", msg.getTp());
			params.addBodyParameter("msg", msg.getMsg());
		}
		params.addBodyParameter("tid", getIntent().getStringExtra("tid"));
		params.addBodyParameter("oid", getIntent().getStringExtra("oid"));
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message m) {
				EntityData e = m.what == 0 ? EntityData.fromJson(m.obj.toString()) : null;
				// A failed request or any error other than "0" shows the server-error dialog and
				// keeps the screen open for another choice.
				if (e != null && "0".equals(e.getError())) {
					// 拉取目标群的新消息, 转发的消息随之存下并通知该群的聊天
					startService(new Intent(MyChatAct.this, GroupMsgReceiveService.class).putExtra("gno", gno));
					DialogUtils.showMessage(MyChatAct.this, getString(R.string.lb_share_success));
					finish();
				} else {
					DialogUtils.showMessage(MyChatAct.this, getString(R.string.msg_err_server));
				}
			}
		}, null);
	}
}
