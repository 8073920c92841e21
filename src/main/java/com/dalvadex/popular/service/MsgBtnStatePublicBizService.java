/*
 * Fetches the panel state of every followed public account in turn. It makes one blocking request
 * per contact through MsgBtnStateService.pull, and caches each result under a key ending in that
 * contact's oid.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Intent;

import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.model.contacts.Contact;

import org.xutils.x;

import java.util.List;

/**
 * 每个关注的公众号的面板, 存在缓存 PCA_MsgBtnState_TAG_公众号oid
 */
public class MsgBtnStatePublicBizService extends IntentService {
	private static final String BTN_PUBLIC_API = "/god/groupMsg/v2/gpbs";

	public MsgBtnStatePublicBizService() {
		super(MsgBtnStatePublicBizService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		List<Contact> publics = ContactDao.getPublicContacts(x.getDb(MyApp.daoConfig));
		if (publics == null) {
			return;
		}
		// A failed contact is logged inside pull and the loop moves on to the next one; a null or
		// empty list makes no request.
		for (Contact c : publics) {
			MsgBtnStateService.pull((MyApp) getApplication(), BTN_PUBLIC_API, c.getOid(), "PCA_MsgBtnState_TAG_" + c.getOid());
		}
	}
}
