/*
 * Loads the whole local address book into allList page by page, then lets SearchListAct filter it
 * by name and note into showList, which ContactAdapter displays.
 */
package com.dalvadex.popular.act.contacts.search;

import android.os.Bundle;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.SearchListAct;
import com.dalvadex.popular.act.contacts.ContactAdapter;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.contacts.Contact;

import java.util.List;

/**
 * 搜索联系人 (通讯录搜索框打开): 按名字或备注过滤本地通讯录, 点击打开资料 (ContactAdapter)
 */
public class SearchContactAct extends SearchListAct<Contact> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Contact> page;
		// Pages start at 1 and loading stops at the first null or empty page, so every stored
		// contact is in allList before the search starts.
		for (int p = 1; (page = ContactDao.getPageContacts(mApp.db, p)) != null && page.size() > 0; p++) {
			allList.addAll(page);
		}
		initSearch(R.string.lb_search_contact, new ContactAdapter(mApp, null, showList, LoginDao.getOpenId(mApp.db)));
	}

	@Override
	protected String[] getNames(Contact c) {
		return new String[] { c.getNm(), c.getNote() };
	}
}
