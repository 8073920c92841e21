/*
 * Runs on the IntentService worker thread, so both HTTP posts are synchronous. With a stored token
 * it fetches friends and invites, finds the new friends before saving, stores contacts and
 * invites, then sends local broadcasts so that contacts and invites reload. A failed invite
 * request is logged and only skips saving invites. A failed friends reply, or one whose error is
 * not "0", ends the run with nothing saved.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.NewInviteDAO;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.phonecontacts.NewInvite;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.DbManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收好友: 从服务器取好友列表和收到的好友邀请, 存到本地, 通知通讯录刷新.
 * 新出现的好友各发一条 ACTION_ADD_FRIEND (同意邀请后 action=F2 走这里)
 */
public class FriendsReceiveService extends IntentService {
	private static final String TAG = "friends";
	private static final String FRIEND_API = "/god/friend/v2/gfs";
	private static final String INVITE_API = "/god/friend/v2/invites";

	/**
	 * Both endpoints parse into this one class; Gson fills whichever list the reply carries and
	 * leaves the other null.
	 */
	static class FriendsResp extends EntityData {
		List<Contact> friends;
		List<NewInvite> invites;
	}

	public FriendsReceiveService() {
		super(FriendsReceiveService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DbManager db = x.getDb(MyApp.daoConfig);
		String token = LoginDao.getToken(db);
		if (StringUtils.isEmpty(token)) {
			return;
		}
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		try {
			FriendsResp resp = post(FRIEND_API, token);
			FriendsResp inv = null;
			try {
				inv = post(INVITE_API, token);
			} catch (Throwable e) {
				Log.i(TAG, "FriendsReceiveService#invites@Throwable", e);
			}
			if (resp == null || !"0".equals(resp.getError())) {
				return;
			}
			// Measured before saving: on the very first sync every friend would count as new, so
			// the per-friend ACTION_ADD_FRIEND broadcasts are skipped then.
			boolean first = ContactDao.getAllContactsCount(db) == 0;
			List<Contact> added = new ArrayList<Contact>();
			if (resp.friends != null) {
				for (Contact c : resp.friends) {
					// Must run before saveContacts, because afterwards every friend in the reply
					// would already be found locally.
					if (ContactDao.getContactByOid(db, c.getOid()) == null) {
						added.add(c);
					}
				}
			}
			ContactDao.saveContacts(db, resp.friends);
			// 关注的公众号存好后才能缓存它们的面板
			startService(new Intent(this, MsgBtnStatePublicBizService.class));
			if (inv != null && "0".equals(inv.getError())) {
				NewInviteDAO.saveNewInvites(db, inv.invites);
			}
			if (!first) {
				for (Contact c : added) {
					Intent add = new Intent("com.dalvadex.popular.action.ACTION_ADD_FRIEND");
					add.putExtra("oid", c.getOid());
					lbm.sendBroadcast(add);
				}
			}
			lbm.sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_CONTACTS_RELOAD"));
			lbm.sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_UPDATE_INVITE"));
			// Checks the count stored in the database rather than the invites in this reply.
			if (NewInviteDAO.getNewInviteCount(db) > 0) {
				lbm.sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_ADD"));
			}
		} catch (Throwable e) {
			Log.i(TAG, "FriendsReceiveService#postSync@Throwable", e);
		}
	}

	private FriendsResp post(String api, String token) throws Throwable {
		RequestParams params = new RequestParams(getString(R.string.http_ssl_service_url) + api);
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		params.setConnectTimeout(1000 * 60);
		params.addBodyParameter("access_token", token);
		// The token goes in the form body as access_token, with a 60 s connect timeout; the reply
		// string is parsed directly, and any error propagates to the caller's catch.
		return DataGson.getInstance().fromJson(x.http().postSync(params, String.class), FriendsResp.class);
	}
}
