/*
 * Lists a group's members for picking, skipping the logged-in user, then broadcasts the chosen
 * Contact locally and closes. The ListView is built in code, the member list is fetched by posting
 * the group's gno, and the response fills both the contact list and the adapter's names. Nothing
 * is fetched when the gp extra is missing.
 */
package com.dalvadex.popular.act.chat.atsomeone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @某人: 列出群成员 (不含自己), 选中的人通过 ACTION_CHAT_CHANCE_MEMNER (contact) 交回输入框
 */
public class AtSomeOneAct extends BaseAct {
	/**
	 * Kept in step with the adapter's names: each contact and its name are added together in the
	 * response loop, so a click position indexes this list directly.
	 */
	private List<Contact> mems = new ArrayList<Contact>();
	private ArrayAdapter<String> adapter;

	/** 群成员列表的回复 */
	static class MemsResp extends EntityData {
		List<Contact> mems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_at_some_one);
		ListView lv = new ListView(this);
		lv.setId(R.id.lv_at_mems);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pick goes out only inside this app; a receiver must listen for this exact
				// action string and read the "contact" extra.
				Intent intent = new Intent("com.dalvadex.popular.action.ACTION_CHAT_CHANCE_MEMNER");
				intent.putExtra("contact", mems.get(position));
				LocalBroadcastManager.getInstance(AtSomeOneAct.this).sendBroadcast(intent);
				finish();
			}
		});
		setContentView(lv);
		SyLR gp = (SyLR) getIntent().getSerializableExtra("gp");
		// Without a gp extra the list stays empty and no request is made.
		if (gp == null) {
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/mems");
		params.addBodyParameter("gno", gp.getGno());
		// The Handler is created here on the main thread, so handleMessage and its adapter.add
		// calls run on the UI thread.
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a what of 0 with a non-null body is parsed; anything else leaves resp null
				// and leads to the error dialog.
				MemsResp resp = msg.what == 0 && msg.obj != null ? DataGson.getInstance().fromJson(msg.obj.toString(), MemsResp.class) : null;
				// An error code other than "0" or a missing member list is treated as a server
				// error.
				if (resp == null || !"0".equals(resp.getError()) || resp.mems == null) {
					DialogUtils.showMessage(AtSomeOneAct.this, getString(R.string.msg_err_server));
					return;
				}
				LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
				for (Contact c : resp.mems) {
					// The logged-in user is left out; when no login user is stored, every member
					// is listed.
					if (user == null || !c.getOid().equals(user.getUoid())) {
						mems.add(c);
						adapter.add(c.getNm());
					}
				}
			}
		}, null);
	}
}
