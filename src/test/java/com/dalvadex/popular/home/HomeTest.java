/*
 * Robolectric tests for MainAct's home tabs and the screens reached from them. They cover the
 * Follow group list with its unread counts, pinning and deleting, the guest list, the Contacts
 * list with its letter side bar, the searches, Add friends, the live-room hint, and the receive
 * services that feed the tabs. freshApp empties the database before each test, and only the tests
 * that need a user call signInAlice; guestSeesTheAnonymousList starts with no login at all.
 * Services started by the screens are only recorded by Robolectric, so runServices executes them.
 * That is why main() and tab() call it after launching or switching tabs.
 */
package com.dalvadex.popular.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.add.friend.AddFriendsAct;
import com.dalvadex.popular.act.add.friend.MyCodeAct;
import com.dalvadex.popular.act.add.friend.NewFriendAct;
import com.dalvadex.popular.act.add.friend.PhoneContactAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.contacts.ContactsFmt;
import com.dalvadex.popular.act.chat.liveroom.LiveRoomListAct;
import com.dalvadex.popular.act.contacts.MyGroupAct;
import com.dalvadex.popular.act.contacts.MyGroupSearchAct;
import com.dalvadex.popular.act.contacts.SideBar;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.contacts.search.SearchContactAct;
import com.dalvadex.popular.act.follow.FollowFmt;
import com.dalvadex.popular.act.follow.HintImageAct;
import com.dalvadex.popular.act.follow.search.SearchFollowAct;
import com.dalvadex.popular.act.newfriend.search.NewFriendSearchAct;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.stub.Store;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tabs (Follow, Contacts) in MainAct, My groups, the searches and Add friends, the live-room hint and the receive services. */
public class HomeTest extends AppTestBase {

	/**
	 * Called by each test that needs a signed-in user, after freshApp has emptied the database.
	 * The rows are built from JSON rather than with setters.
	 */
	private void signInAlice() {
		LoginDao.save(myApp().db, LoginResponse.fromJson("{\"access_token\":\"tk-alice\",\"token_type\":\"bearer\",\"openId\":\"u1001\"}"));
		UserProfileDao.saveLoginUserInfo(myApp().db, LoginUser.fromJson("{\"uoid\":\"u1001\",\"nm\":\"Alice Chen\",\"no\":\"alice\"}"));
	}

	/**
	 * Clears BaseFragmentAct's static mApp, so a value from an earlier test is not reused.
	 */
	@Before
	public void freshApp() throws Exception {
		setStatic(BaseFragmentAct.class, "mApp", null);
		// x.Ext.init keeps the first test's Application, so the db file outlives a test: start empty
		myApp().db.dropDb();
	}

	/** Runs the receive services started so far (Robolectric only records them) until none is left. */
	private void runServices() throws Exception {
		// Loops because handling one service can start others. The loop ends after a pass in which
		// no GroupReceiveService or FriendsReceiveService ran.
		boolean ran = true;
		while (ran) {
			// The condition is always true; the call only lets pending main-looper work run before
			// each pass.
			waitFor("looper", () -> true);
			ran = false;
			Intent i;
			while ((i = shadowOf(app()).getNextStartedService()) != null) {
				Class<?> cls = Class.forName(i.getComponent().getClassName());
				// Intents for any other service are taken off the queue and dropped without
				// running.
				if (cls == GroupReceiveService.class || cls == FriendsReceiveService.class) {
					@SuppressWarnings("unchecked")
					Class<? extends IntentService> s = (Class<? extends IntentService>) cls;
					// handleIntent runs the service's work on the test thread, so its results are
					// stored by the time the pass ends.
					Robolectric.buildIntentService(s, i).create().handleIntent();
					ran = true;
				}
			}
		}
	}

	private MainAct main() throws Exception {
		MainAct act = launch(MainAct.class, null);
		runServices();
		return act;
	}

	private static ListView list(MainAct act, int id) {
		return (ListView) act.findViewById(id);
	}

	/**
	 * Follow-list items are SyLR groups, named by gno; every other item is cast to Contact and
	 * named by nm. An item of any other type throws ClassCastException.
	 */
	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			out.add(o instanceof SyLR ? ((SyLR) o).getGno() : ((Contact) o).getNm());
		}
		return out;
	}

	/** The view of the home tab shown by fmt. */
	private View tab(MainAct act, Class<?> fmt) throws Exception {
		// The Contacts tab is page 1 of the pager. Switching to it is followed by runServices so
		// the services it starts get run; other tabs are read as they are. Returns null when no
		// fragment of that class is attached.
		if (fmt == ContactsFmt.class) {
			((ViewPager) act.findViewById(R.id.vp_main)).setCurrentItem(1);
			runServices();
		}
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (fmt.isInstance(f)) return f.getView();
		}
		return null;
	}

	/** The screen just started, which must be cls. */
	private static Intent started(Class<?> cls) {
		// Does not wait: the click before it must have started the screen already.
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Types two names in a search screen's field: each leaves only its row. Returns the list. */
	private static ListView typeNames(Activity search, String name1, String row1, String name2, String row2) {
		ListView lv = (ListView) search.findViewById(R.id.lv_search);
		EditText et = (EditText) search.findViewById(R.id.et_search);
		// Each setText must filter the list at once, because the assertion reads the adapter right
		// after it with no wait.
		et.setText(name1);
		assertEquals(Arrays.asList(row1), names(lv));
		et.setText(name2);
		assertEquals(Arrays.asList(row2), names(lv));
		return lv;
	}

	private static View row(ListView lv, int pos) {
		// Builds a fresh row view from the adapter with lv as parent, so it shows the adapter's
		// data at the time of the call.
		return lv.getAdapter().getView(pos, null, lv);
	}

	@Test
	public void followTabListsTheUsersGroupsWithUnreadCountsAndTapOpensTheChat() throws Exception {
		signInAlice();
		MainAct act = main();
		ListView lv = list(act, R.id.lv_group);
		// The list fills asynchronously. The later checks assume it is complete once G20001
		// appears.
		waitFor("groups", () -> names(lv).contains("G20001"));
		List<String> gnos = names(lv);
		assertTrue(gnos.contains("D10001") && gnos.contains("L25005"));
		// L25005 stays first; the pin test expects a pinned group right after it, at index 1.
		assertEquals(0, gnos.indexOf("L25005"));
		int pos = gnos.indexOf("D10001");
		View r = row(lv, pos);
		assertEquals(View.VISIBLE, r.findViewById(R.id.tv_unread).getVisibility());
		assertEquals("See you at the tea village", ((TextView) r.findViewById(R.id.tv_new_ctx)).getText().toString());
		// The unread marker, the last message text and the stored count of 1 are read right after
		// runServices has stored the groups.
		assertEquals(1, GpDao.getSyGp(myApp().db, "D10001").getUnRead());
		assertEquals(View.VISIBLE, act.findViewById(R.id.iv_follow_dot).getVisibility());

		lv.performItemClick(r, pos, pos);
		Intent chat = nextStarted();
		assertEquals(GroupChatAct.class.getName(), chat.getComponent().getClassName());
		assertEquals("D10001", chat.getStringExtra("gno"));
		// Opening the chat resets the stored unread count to 0.
		assertEquals(0, GpDao.getSyGp(myApp().db, "D10001").getUnRead());
	}

	@Test
	public void pinUnpinAndDeleteAGroup() throws Exception {
		signInAlice();
		MainAct act = main();
		ListView lv = list(act, R.id.lv_group);
		waitFor("groups", () -> names(lv).contains("G22001"));
		int pos = names(lv).indexOf("G22001");
		// The long-click listener is called directly with a row built by row(). It opens the menu
		// dialog, captured as d, which holds tv_top and tv_del.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getWindow().findViewById(R.id.tv_top).performClick();
		// Index 1, not 0: L25005 stays ahead of the pinned group.
		waitFor("pinned row first after own live room", () -> names(lv).indexOf("G22001") == 1);
		assertEquals("Y", GpDao.getSyGp(myApp().db, "G22001").getIsTop());

		// The second long click is expected to reuse the same dialog d, whose tv_top now reads
		// lb_cancel_top for a pinned group.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		TextView tv_top = (TextView) d.getWindow().findViewById(R.id.tv_top);
		assertEquals(app().getString(R.string.lb_cancel_top), tv_top.getText().toString());
		tv_top.performClick();
		// Unpinning takes effect without a wait and stores "N".
		assertEquals("N", GpDao.getSyGp(myApp().db, "G22001").getIsTop());

		pos = names(lv).indexOf("G20001");
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
		d.getWindow().findViewById(R.id.tv_del).performClick();
		// Deleting takes effect without a wait. The row leaves the list, but the local group stays
		// stored with st "N".
		assertFalse(names(lv).contains("G20001"));
		assertEquals("N", GpDao.getSyGp(myApp().db, "G20001").getSt());
	}

	@Test
	public void guestSeesTheAnonymousList() throws Exception {
		MainAct act = launch(MainAct.class, null);
		// With no login row, MainAct is expected to fetch a token by itself, whose token_type is
		// "anony".
		waitFor("guest token", () -> LoginDao.getLoginInfo(myApp().db) != null);
		assertEquals("anony", LoginDao.getLoginInfo(myApp().db).getToken_type());
		ListView lv = list(act, R.id.lv_group);
		waitFor("anonymous list and trip-share group", () -> names(lv).contains("S1000001"));
		List<String> gnos = names(lv);
		assertTrue(gnos.contains("L25001") && gnos.contains("L25006"));
		assertFalse(gnos.contains("G20001"));
		// Starting as a guest also stores server config; the value is compared as the string
		// "600".
		assertEquals("600", SyConfigDao.getData(myApp().db, "GROUP_BAN_TIME"));
	}

	@Test
	public void contactsTabListsFriendsByLetterWithNewFriendCountAndOpensAFriend() throws Exception {
		signInAlice();
		MainAct act = main();
		((ViewPager) act.findViewById(R.id.vp_main)).setCurrentItem(1);
		runServices();
		ListView lv = list(act, R.id.prlv_contacts);
		// Four rows for two contacts. Row 0 carries the new-friend count and opens NewFriendAct,
		// row 1 opens MyGroupAct, and rows 2 and 3 are the friends.
		waitFor("friends", () -> lv.getAdapter().getCount() == 4);
		assertEquals(2, ContactDao.getAllContactsCount(myApp().db));
		// Bob is listed by his remark, not by his name.
		assertEquals("Bob (guide)", ((TextView) row(lv, 2).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Carol Wu", ((TextView) row(lv, 3).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("1", ((TextView) row(lv, 0).findViewById(R.id.tv_new_cnt)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.iv_contacts_dot).getVisibility());

		SideBar bar = (SideBar) act.findViewById(R.id.sidebar);
		// Places the touch 2.5 slots down the bar, the middle of the third slot when the height is
		// divided by SideBar.LETTERS.length. The test expects that slot to be "C" and the list to
		// select Carol's row, position 3.
		float y = bar.getHeight() * (2.5f / SideBar.LETTERS.length);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("C", ((TextView) act.findViewById(R.id.tv_dialog)).getText().toString());
		assertEquals(3, lv.getSelectedItemPosition());

		// Row 2 is Bob, so the profile opens for u1002.
		row(lv, 2).performClick();
		Intent info = nextStarted();
		assertEquals(FriendInfoAct.class.getName(), info.getComponent().getClassName());
		assertEquals("u1002", info.getStringExtra("oid"));
	}

	@Test
	public void myGroupsListsGroupsAndLiveRoomsAndItsSearchOpensTheChat() throws Exception {
		signInAlice();
		ListView contacts = (ListView) tab(main(), ContactsFmt.class).findViewById(R.id.prlv_contacts);
		waitFor("friends", () -> contacts.getAdapter().getCount() == 4);
		// Row 1 of the Contacts list opens MyGroupAct.
		row(contacts, 1).performClick();
		MyGroupAct act = launch(MyGroupAct.class, started(MyGroupAct.class));
		ListView lv = (ListView) act.findViewById(R.id.lv_my_group);
		List<String> gnos = names(lv);
		assertTrue(gnos.toString(), gnos.contains("G20001") && gnos.contains("L25005"));

		act.findViewById(R.id.iv_search_id).performClick();
		MyGroupSearchAct search = launch(MyGroupSearchAct.class, started(MyGroupSearchAct.class));
		// "hikers" must leave only G20001 and "bund" only L25005. The single remaining row is then
		// tapped.
		row(typeNames(search, "hikers", "G20001", "bund", "L25005"), 0).performClick();
		assertEquals("L25005", started(GroupChatAct.class).getStringExtra("gno"));
		// The search screen finishes after opening the chat.
		assertTrue(search.isFinishing());

		// gnos was read before the search, so pos indexes the MyGroupAct list as it was first
		// shown.
		int pos = gnos.indexOf("G20001");
		row(lv, pos).performClick();
		assertEquals("G20001", started(GroupChatAct.class).getStringExtra("gno"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void followSearchNarrowsTheGroupsByNameAndOpensTheChat() throws Exception {
		signInAlice();
		MainAct act = main();
		waitFor("groups", () -> names(list(act, R.id.lv_group)).contains("G20001"));
		// The search icon sits in the Follow tab's own view.
		tab(act, FollowFmt.class).findViewById(R.id.iv_search_id).performClick();
		ListView lv = typeNames(launch(SearchFollowAct.class, started(SearchFollowAct.class)), "hikers", "G20001", "bund", "L25005");
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals("L25005", started(GroupChatAct.class).getStringExtra("gno"));
	}

	@Test
	public void contactSearchNarrowsByNameOrRemarkAndOpensTheProfile() throws Exception {
		signInAlice();
		View contacts = tab(main(), ContactsFmt.class);
		// Waits until both contacts are stored before searching.
		waitFor("friends", () -> ContactDao.getAllContactsCount(myApp().db) == 2);
		contacts.findViewById(R.id.iv_search_id).performClick();
		SearchContactAct search = launch(SearchContactAct.class, started(SearchContactAct.class));
		// Bob by his remark "Bob (guide)", Carol by her name
		row(typeNames(search, "guide", "Bob Li", "carol", "Carol Wu"), 0).performClick();
		assertEquals("u1003", started(FriendInfoAct.class).getStringExtra("oid"));
	}

	@Test
	public void addFriendsRowsOpenTheirScreens() throws Exception {
		signInAlice();
		tab(main(), ContactsFmt.class).findViewById(R.id.iv_right).performClick();
		AddFriendsAct act = launch(AddFriendsAct.class, started(AddFriendsAct.class));
		// rows[i] must open screens[i]; the two arrays are kept in the same order.
		int[] rows = { R.id.tv_search_by_tel, R.id.tv_phone_contacts, R.id.tv_scan, R.id.tv_my_code };
		Class<?>[] screens = { NewFriendSearchAct.class, PhoneContactAct.class, RichScanAct.class, MyCodeAct.class };
		for (int i = 0; i < rows.length; i++) {
			act.findViewById(rows[i]).performClick();
			started(screens[i]);
		}
	}

	@Test
	public void findFriendsByPhoneNumberOpensTheProfileWithAdd() throws Exception {
		signInAlice();
		ListView contacts = (ListView) tab(main(), ContactsFmt.class).findViewById(R.id.prlv_contacts);
		waitFor("friends", () -> contacts.getAdapter().getCount() == 4);
		row(contacts, 0).performClick();
		// Row 0 of the Contacts list opens NewFriendAct, whose ll_new_friend opens the
		// phone-number search.
		launch(NewFriendAct.class, started(NewFriendAct.class)).findViewById(R.id.ll_new_friend).performClick();
		NewFriendSearchAct search = launch(NewFriendSearchAct.class, started(NewFriendSearchAct.class));
		EditText tel = (EditText) search.findViewById(R.id.et_tel);
		View go = search.findViewById(R.id.bt_search);
		// An empty number shows lb_tel_empty as a toast and starts no screen.
		go.performClick();
		assertEquals(app().getString(R.string.lb_tel_empty), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// A number with no user still opens FriendInfoAct. That screen then shows msg_err_server
		// and leaves the name empty.
		tel.setText("13900000000");
		go.performClick();
		FriendInfoAct nobody = launch(FriendInfoAct.class, started(FriendInfoAct.class));
		waitFor("the server's message", () -> app().getString(R.string.msg_err_server).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((TextView) nobody.findViewById(R.id.tv_user_name)).length());

		// This number is expected to resolve to Dave. His profile offers the add button and shows
		// his live room.
		tel.setText("13800000004");
		go.performClick();
		FriendInfoAct dave = launch(FriendInfoAct.class, started(FriendInfoAct.class));
		waitFor("Dave's profile", () -> "Dave Zhou".equals(((TextView) dave.findViewById(R.id.tv_user_name)).getText().toString()));
		assertEquals(View.VISIBLE, dave.findViewById(R.id.tv_invite_add_friend).getVisibility());
		waitFor("Dave's live room", () -> "Suzhou Gardens".equals(((TextView) dave.findViewById(R.id.tv_live_name)).getText().toString()));
	}

	@Test
	public void liveRoomListShowsItsHintOnTheFirstOpenOnly() {
		signInAlice();
		MainAct main = launch(MainAct.class, null);
		main.findViewById(R.id.iv_liveroom_id).performClick();
		launch(LiveRoomListAct.class, nextStarted());
		Intent i = nextStarted();
		// The first open of the live-room list also starts HintImageAct with type HINT_LIVEROOM.
		assertEquals(HintImageAct.HINT_LIVEROOM, i.getStringExtra("type"));
		HintImageAct act = launch(HintImageAct.class, i);
		View welcome = act.findViewById(R.id.iv_welcome), next = act.findViewById(R.id.iv_hint_add_friend);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		// Each click steps through the hint images: welcome, then add-friend, while create-group
		// stays hidden. The last click finishes the screen.
		welcome.performClick();
		assertEquals(View.GONE, welcome.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.iv_hint_create_group).getVisibility());
		next.performClick();
		assertTrue(act.isFinishing());

		// A second open starts nothing more, so the hint must be remembered as already shown.
		main.findViewById(R.id.iv_liveroom_id).performClick();
		launch(LiveRoomListAct.class, nextStarted());
		assertNull(nextStarted());
	}

	@Test
	public void receiveServicesStoreWhatTheServerSendsAndRefreshTheTabs() throws Exception {
		signInAlice();
		MainAct act = main();
		ListView lv = list(act, R.id.lv_group);
		// Requires G20001 to be listed and G20002 not yet, so the G20002 row can only come from
		// the service run below.
		waitFor("groups", () -> names(lv).contains("G20002") == false && names(lv).contains("G20001"));
		// Carol adds Alice to her group and writes in it; Bob writes in the group Alice reads last
		JsonObject g = StubServer.get().store.group("G20002");
		Store.arr(g, "members").add("u1001");
		JsonObject m = new JsonObject();
		m.addProperty("gmid", "990001");
		m.addProperty("gno", "G20002");
		m.addProperty("oid", "u1003");
		m.addProperty("tp", "80");
		// msg is itself JSON text; the stored last message must be its text field.
		m.addProperty("msg", "{\"text\": \"Stall 12 opens tonight\"}");
		m.addProperty("st", "Y");
		m.addProperty("lts", System.currentTimeMillis());
		StubServer.get().store.list("messages").add(m);
		// Runs GroupReceiveService for G20002 directly. It is expected to store the group with one
		// unread message and the text from msg.
		Robolectric.buildIntentService(GroupReceiveService.class, new Intent().putExtra("gno", "G20002")).create().handleIntent();
		waitFor("new group row", () -> names(lv).contains("G20002"));
		assertEquals(1, GpDao.getSyGp(myApp().db, "G20002").getUnRead());
		assertEquals("Stall 12 opens tonight", GpDao.getSyGp(myApp().db, "G20002").getLtMsg());

		((ViewPager) act.findViewById(R.id.vp_main)).setCurrentItem(1);
		runServices();
		ListView contacts = list(act, R.id.prlv_contacts);
		waitFor("friends", () -> contacts.getAdapter().getCount() == 4);
		Store s = StubServer.get().store;
		JsonObject f = new JsonObject();
		f.addProperty("oid", "u1001");
		f.addProperty("foid", "u1004");
		f.addProperty("note", "");
		// A single row from u1001 to u1004 is added. The "F2" run of FriendsReceiveService must
		// then add Dave as the third contact.
		s.list("friendships").add(f);
		Robolectric.buildIntentService(FriendsReceiveService.class, new Intent().putExtra("action", "F2")).create().handleIntent();
		waitFor("new friend row", () -> names(contacts).contains("Dave Zhou"));
		assertEquals(3, ContactDao.getAllContactsCount(myApp().db));
	}
}
