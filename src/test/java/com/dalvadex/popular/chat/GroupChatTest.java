/*
 * Drives the group chat screen and the services around it under Robolectric against StubServer.
 * post() seeds or changes server-side state as a given user's token, saveGroup copies a group into
 * the local database, and each test then launches activities or runs services. Each test then
 * waits until the chat's msgs list, a dialog, a started intent or the server store reaches the
 * expected state. Every test begins signed in as alice; tests that act as bob call signIn again,
 * which overwrites the stored login and profile. IntentServices run synchronously through
 * runService, and other services through Robolectric's service controller.
 */
package com.dalvadex.popular.chat;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.chat.BestGroupChatAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.atsomeone.AtSomeOneAct;
import com.dalvadex.popular.act.gpsetting.GpSettingAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.FansDisaSendMsgService;
import com.dalvadex.popular.service.GroupMsgBootService;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.service.LiveVirtualProService;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group chat (GroupChatAct), its messages, services and the screens it opens. */
public class GroupChatTest extends AppTestBase {

	/**
	 * Runs before each test, so every test starts as u1001 with token tk-alice unless it signs in
	 * again.
	 */
	@Before
	public void signInAlice() {
		signIn("u1001", "alice", "Alice Chen", "tk-alice");
	}

	/** Posts a form to stubs/server as the user of token; answers the JSON reply. */
	private static JsonObject post(String token, String path, String... kv) throws Exception {
		// The token goes first and is not encoded; only the values of the later pairs are
		// URL-encoded, and their keys are sent as given.
		StringBuilder body = new StringBuilder("access_token=" + token);
		// Pairs are read two at a time, and the bound i + 1 < length drops a trailing unpaired
		// key: five arguments yield two pairs.
		for (int i = 0; i + 1 < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.URL + path).openConnection();
		// With doOutput set, HttpURLConnection sends the body as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body stream is closed before the reply is read; getInputStream throws on an HTTP
		// error status, so a rejected request fails the calling test instead of returning JSON.
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes next() return the whole reply as one token; an empty reply makes
		// next() throw.
		try (Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return com.google.gson.JsonParser.parseString(sc.next()).getAsJsonObject();
		}
	}

	/** The group as GroupReceiveService stores it. */
	private static void saveGroup(String gno) {
		// deepCopy lets members be removed without touching the JsonObject the store returned.
		JsonObject g = StubServer.get().store.group(gno).deepCopy();
		g.remove("members");
		GpDao.saveSyGp(myApp().db, SyLR.fromJson(g.toString()));
	}

	/**
	 * Counts the store's messages whose gno matches; tests compare it before and after an action
	 * to see whether a request reached the server.
	 */
	private static int serverCount(String gno) {
		int n = 0;
		for (JsonElement e : StubServer.get().store.list("messages"))
			if (gno.equals(e.getAsJsonObject().get("gno").getAsString())) n++;
		return n;
	}

	/**
	 * Saves the group, launches the chat with the gno extra and idles the main looper, then waits
	 * for msgs to fill. It only returns for a group whose history is already non-empty.
	 */
	private static GroupChatAct openChat(String gno) {
		saveGroup(gno);
		final GroupChatAct act = launch(GroupChatAct.class, new Intent(app(), GroupChatAct.class).putExtra("gno", gno));
		// the first pass loads the fragment and its classes, which may take long on a busy machine
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor("the chat's history", () -> act.msgs.size() > 0);
		return act;
	}

	/** The chat opened from its row in the Follow tab. */
	private static GroupChatAct fromFollowTab(String gno) {
		// Saves the group, opens MainAct and waits for its group list to fill. It then clicks the
		// row whose gno matches and launches the chat from whichever intent was started next.
		saveGroup(gno);
		MainAct main = launch(MainAct.class, null);
		final ListView groups = (ListView) main.findViewById(R.id.lv_group);
		waitFor("the group in the Follow tab", () -> groups.getAdapter().getCount() > 0);
		int pos = 0;
		while (!gno.equals(((SyLR) groups.getAdapter().getItem(pos)).getGno())) pos++;
		groups.performItemClick(groups.getAdapter().getView(pos, null, groups), pos, pos);
		return launch(GroupChatAct.class, nextStarted());
	}

	private static String text(GMsg m) {
		return m.getMsg();
	}

	/** Runs an IntentService on the intent, as the system would. */
	private static void runService(Class<? extends android.app.IntentService> cls, Intent intent) throws Exception {
		android.app.IntentService s = Robolectric.buildIntentService(cls, intent).create().get();
		Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(s, intent);
	}

	@Test
	public void historyShowsOldestFirstAndOlderPagesLoadOnPullDown() throws Exception {
		// Bob posts 25 numbered messages; with the 20-row first page, msg 25 must be the last row
		// and msg 1 to 5 stay on the server.
		for (int i = 1; i <= 25; i++) post("tk-bob", "/god/groupMsg/133865", "gno", "G20001", "text", "msg " + i);
		final GroupChatAct act = fromFollowTab("G20001");
		waitFor("the newest page", () -> act.msgs.size() == 20);
		assertTrue(text(act.msgs.get(19)).contains("msg 25"));
		// Adjacent rows must have non-decreasing lts, so the list is oldest first.
		for (int i = 1; i < act.msgs.size(); i++) assertTrue(act.msgs.get(i - 1).getLts() <= act.msgs.get(i).getLts());

		// pulled down to the top: once the list comes to rest there, the older messages come from the server in front
		act.lv_group.smoothScrollToPosition(0);
		// Each poll advances the main looper by 200 ms, so the smooth scroll and its scroll-state
		// callbacks make progress. 27 is the 25 posted plus the group's earlier messages, and the
		// oldest of those mentions Saturday.
		waitFor("the older messages", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			return act.msgs.size() == 27;
		});
		assertTrue(text(act.msgs.get(0)).contains("Saturday"));
	}

	@Test
	public void sendingATextShowsItAndStoresIt() throws Exception {
		final GroupChatAct act = openChat("G20001");
		// Taken after the chat opened, so any request made while loading history is already
		// counted.
		final int before = serverCount("G20001");
		EditText et = (EditText) act.findViewById(R.id.et_content);
		View send = act.findViewById(R.id.tv_send_text);

		// an empty text is not sent
		et.setText("   ");
		send.performClick();
		// Idling first lets any request the click queued run before the count is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before, serverCount("G20001"));

		et.setText("See you at eight");
		send.performClick();
		waitFor("the sent text in the list", () -> text(act.msgs.get(act.msgs.size() - 1)).contains("See you at eight"));
		// Exactly one new server message: the valid text is stored once.
		assertEquals(before + 1, serverCount("G20001"));
	}

	@Test
	public void aMessageFromAnotherMemberArrivesThroughGroupMsgReceiveService() throws Exception {
		// The first post gives openChat a non-empty history to wait for. The second comes after
		// the chat is open, so only the service pull can bring it in.
		post("tk-bob", "/god/groupMsg/133865", "gno", "G20001", "text", "Leaving home now");
		final GroupChatAct act = openChat("G20001");
		post("tk-bob", "/god/groupMsg/133865", "gno", "G20001", "text", "Bob is on his way");
		runService(GroupMsgReceiveService.class, new Intent(app(), GroupMsgReceiveService.class).putExtra("gno", "G20001"));
		waitFor("bob's message", () -> text(act.msgs.get(act.msgs.size() - 1)).contains("Bob is on his way"));
	}

	@Test
	public void theBootAlarmPullsMessagesOfGroupsNotOpen() throws Exception {
		// Both groups are saved locally before the boot service starts.
		saveGroup("G20001");
		saveGroup("G22001");
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(GroupMsgBootService.class).create().startCommand(0, 1);
		// the boot receiver is registered and the alarm starts the pull
		boolean registered = false;
		// Looks through every registered receiver for a GroupMsgLocalReceiver instance.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers())
			registered |= w.broadcastReceiver instanceof com.dalvadex.popular.receiver.GroupMsgLocalReceiver;
		assertTrue(registered);
		// The next scheduled alarm's PendingIntent must carry the boot action, and that same
		// intent is later handed to the receive service.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Intent pull = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.dalvadex.popular.msg.boot", pull.getAction());

		post("tk-bob", "/god/groupMsg/133865", "gno", "G20001", "text", "Pulled while closed");
		// The saved intent is run directly instead of waiting for the alarm to fire.
		runService(GroupMsgReceiveService.class, pull);
		// No chat is open, so the pulled message is looked for in the local database rather than
		// in a list.
		List<GMsg> stored = MsgDao.getLastestMsgByLt(myApp().db, "G20001", 0, false);
		boolean found = false;
		for (GMsg m : stored) found |= m.getMsg().contains("Pulled while closed");
		assertTrue(found);
	}

	@Test
	public void typingAtOpensAtSomeOneActAndTheChosenNameGoesIntoTheText() throws Exception {
		final GroupChatAct act = openChat("G20001");
		EditText et = (EditText) act.findViewById(R.id.et_content);
		et.setText("Hi ");
		et.append("@");
		// One-element array, so the lambda can keep the matching intent.
		final Intent[] at = new Intent[1];
		// Each poll advances the looper 300 ms and takes one started intent, keeping it only if it
		// targets AtSomeOneAct.
		waitFor("AtSomeOneAct", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			Intent i = nextStarted();
			if (i != null && i.getComponent().getClassName().equals(AtSomeOneAct.class.getName())) at[0] = i;
			return at[0] != null;
		});
		final AtSomeOneAct pick = launch(AtSomeOneAct.class, at[0]);
		final ListView lv = (ListView) pick.findViewById(R.id.lv_at_mems);
		waitFor("the members", () -> lv.getAdapter().getCount() == 2);
		// The test does not fix the member order, so bob's index is found by his display name.
		int bob = "Bob Li".equals(lv.getAdapter().getItem(0)) ? 0 : 1;
		lv.performItemClick(null, bob, bob);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(et.getText().toString().contains("Bob Li"));
	}

	@Test
	public void aFeaturedMessageIsListedByBestGroupChatAct() throws Exception {
		final GroupChatAct act = openChat("G20001");
		// The oldest shown message is marked, and the featured list is later expected to contain
		// Saturday.
		String gmid = act.msgs.get(0).getGmid();
		// the share sheet's "best" marks it on the server and tells the chat
		JsonObject marked = post("tk-alice", "/god/groupMsg/225887", "gmid", gmid, "gno", "G20001", "st", "Y");
		// error "0" means the server accepted the mark; the whole reply is the failure message.
		assertEquals(marked.toString(), "0", marked.get("error").getAsString());
		// Sent on the activity's LocalBroadcastManager with the marked gmid before the featured
		// screen is opened.
		android.support.v4.content.LocalBroadcastManager.getInstance(act)
				.sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_UPDATE_SELECT").putExtra("gmid", gmid));
		act.findViewById(R.id.iv_sent_good).performClick();
		Intent best = nextStarted();
		assertEquals(BestGroupChatAct.class.getName(), best.getComponent().getClassName());
		final BestGroupChatAct bestAct = launch(BestGroupChatAct.class, best);
		final ListView lv = (ListView) bestAct.findViewById(R.id.lv_best);
		waitFor("the featured message", () -> lv.getAdapter().getCount() == 1);
		assertTrue(texts(lv).contains("Saturday"));
	}

	@Test
	public void leavingAGroupAndDissolvingOneAsItsCreator() throws Exception {
		// the Follow tab drops a group on ACTION_GROUP_DELETE, sent once the group is gone from this phone
		final int[] deleted = new int[1];
		android.support.v4.content.LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("G20001".equals(intent.getStringExtra("gno"))) deleted[0]++;
			}
		}, new android.content.IntentFilter("com.dalvadex.popular.action.ACTION_GROUP_DELETE"));

		// bob leaves Weekend Hikers (alice's group)
		signIn("u1002", "bob", "Bob Li", "tk-bob");
		GroupChatAct act = openChat("G20001");
		exitFromSettings(act);
		waitFor("bob left", () -> deleted[0] == 1);
		// Leaving removes the group from this phone's database and bob's u1002 from the server's
		// member list.
		assertFalse(GpDao.isExistGp(myApp().db, "G20001"));
		assertFalse(StubServer.get().store.group("G20001").get("members").toString().contains("u1002"));

		// alice dissolves Weekend Hikers
		signIn("u1001", "alice", "Alice Chen", "tk-alice");
		// The group is saved again because bob's leave removed the local copy.
		saveGroup("G20001");
		act = launch(GroupChatAct.class, new Intent(app(), GroupChatAct.class).putExtra("gno", "G20001"));
		exitFromSettings(act);
		waitFor("the group dissolved", () -> deleted[0] == 2);
		assertFalse(GpDao.isExistGp(myApp().db, "G20001"));
		// Dissolving removes the group from the store entirely, so group() returns null.
		assertNull(StubServer.get().store.group("G20001"));
	}

	/**
	 * Writes only the local login and profile, with no server call; the token must be one
	 * StubServer accepts for later requests to pass.
	 */
	private static void signIn(String oid, String no, String nm, String token) {
		LoginResponse lr = new LoginResponse();
		lr.setAccess_token(token);
		lr.setToken_type("bearer");
		lr.setOpen_id(oid);
		LoginDao.save(myApp().db, lr);
		LoginUser u = new LoginUser();
		u.setUoid(oid);
		u.setNo(no);
		u.setNm(nm);
		UserProfileDao.saveLoginUserInfo(myApp().db, u);
	}

	/** The settings screen's leave/dissolve button, then OK in the chat's dialog. */
	private static void exitFromSettings(GroupChatAct act) {
		act.findViewById(R.id.iv_right).performClick();
		Intent settings = nextStarted();
		assertEquals(GpSettingAct.class.getName(), settings.getComponent().getClassName());
		launch(GpSettingAct.class, settings).findViewById(R.id.btn_gp_exit).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		d.getWindow().findViewById(R.id.tv_sure).performClick();
	}

	@Test
	public void aLiveRoomOnTheClipboardShowsTheLiveDialogAndEntersTheRoom() throws Exception {
		GroupChatAct act = openChat("G20001");
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text is built from the lb_copy_share format with the room number L25001.
		cm.setPrimaryClip(ClipData.newPlainText(null, app().getString(R.string.lb_copy_share, "Bob Li", "Bob Li", "L25001")));
		// A second instance is set up with the same intent, so the clipboard is read while it
		// starts.
		Robolectric.buildActivity(GroupChatAct.class, act.getIntent()).setup();
		waitFor("the live-room dialog", () -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("West Lake Live"));
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_loc).getVisibility());
		android.widget.GridView photos = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_photo);
		// Clicking the first photo in the dialog should start a chat for L25001 and add alice
		// (u1001) to its members.
		photos.performItemClick(null, 0, 0);
		final Intent[] entered = new Intent[1];
		waitFor("the room's chat", () -> {
			Intent i = nextStarted();
			if (i != null && GroupChatAct.class.getName().equals(i.getComponent().getClassName())) entered[0] = i;
			return entered[0] != null;
		});
		assertEquals("L25001", entered[0].getStringExtra("gno"));
		assertTrue(StubServer.get().store.group("L25001").get("members").toString().contains("u1001"));
	}

	@Test
	public void aLiveRoomsDanmuScrollsOverTheChat() throws Exception {
		// Bob changes the room's setting to st Y, then sends one danmu, so the list should hold
		// exactly one item when the chat opens.
		post("tk-bob", "/god/groupLiveRoom/563795", "gno", "L25001", "st", "Y");
		post("tk-bob", "/god/tanmu/snd", "gno", "L25001", "con", "Welcome everyone");
		final GroupChatAct act = openChat("L25001");
		waitFor("the danmu", () -> act.ry_tanmu.getVisibility() == View.VISIBLE && act.ry_tanmu.getAdapter().getItemCount() == 1);
		// The RecyclerView is measured and laid out by hand, so it creates child views that
		// texts() can read.
		act.ry_tanmu.measure(0, 0);
		act.ry_tanmu.layout(0, 0, 1000, 1000);
		assertTrue(texts(act.ry_tanmu).contains("Welcome everyone"));

		// in the creator-only room Alice's text goes as a danmu, and her list shows it
		((EditText) act.findViewById(R.id.et_content)).setText("Hello from Alice");
		act.findViewById(R.id.tv_send_text).performClick();
		// Advances the looper 700 ms before waiting, so the send can reach the server and come
		// back as a second danmu.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
		waitFor("her danmu", () -> act.ry_tanmu.getAdapter().getItemCount() == 2);
		act.ry_tanmu.measure(0, 0);
		act.ry_tanmu.layout(0, 0, 1000, 1000);
		assertTrue(texts(act.ry_tanmu).contains("Hello from Alice"));
	}

	@Test
	public void aLiveRoomWithGoodsPushesAProductRowWhileTheAnchorTalks() throws Exception {
		post("tk-bob", "/god/groupMsg/133865", "gno", "L25001", "text", "Fresh tea on the table");
		final GroupChatAct act = fromFollowTab("L25001");
		waitFor("bob's message", () -> act.msgs.size() > 0 && text(act.msgs.get(act.msgs.size() - 1)).contains("Fresh tea"));
		// the room's reply asks for the push: first after 10 s, then every 60 s
		final Intent[] push = new Intent[1];
		waitFor("the push started", () -> {
			// Drains every started service, keeping the last intent aimed at
			// LiveVirtualProService.
			for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
				if (LiveVirtualProService.class.getName().equals(i.getComponent().getClassName())) push[0] = i;
			return push[0] != null;
		});
		// The push intent carries a 10 s first delay and a 60 s period.
		assertEquals(10, push[0].getIntExtra("startSec", 0));
		assertEquals(60, push[0].getIntExtra("sec", 0));
		Robolectric.buildService(LiveVirtualProService.class, push[0]).create().startCommand(0, 1);
		int shown = act.msgs.size();
		// After 9 s no row has been added; one more second reaches the 10 s startSec, and the
		// product row follows.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
		assertEquals(shown, act.msgs.size());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The gmid virtual_id marks the pushed product row.
		waitFor("the product row", () -> "virtual_id".equals(act.msgs.get(act.msgs.size() - 1).getGmid()));
		RecyclerView.Adapter a = act.lv_group.getAdapter();
		// Builds and binds a holder directly for the first added position, without laying out the
		// list.
		RecyclerView.ViewHolder h = a.createViewHolder(act.lv_group, a.getItemViewType(shown));
		a.bindViewHolder(h, shown);
		// The row's message body is SyGoods JSON; its non-empty con text must show in the bound
		// view.
		String con = SyGoods.fromJson(act.msgs.get(shown).getMsg()).getCon();
		assertTrue(texts(h.itemView), con.length() > 0 && texts(h.itemView).contains(con));
	}

	@Test
	public void aPaidGroupAsksForPaymentAndTheBillingAnswersUnpaid() throws Exception {
		saveGroup("G22001");
		// Launched directly, since the fee dialog is expected even before any history loads.
		final GroupChatAct act = launch(GroupChatAct.class, new Intent(app(), GroupChatAct.class).putExtra("gno", "G22001"));
		waitFor("the fee dialog", () -> feeDialog() != null);
		Dialog fee = feeDialog();
		assertEquals("This group charges 30 coins to enter",
				((TextView) fee.getWindow().findViewById(R.id.tv_payment_title)).getText().toString());
		// the history pull has to finish first (one request at a time)
		final Field loading = GroupChatAct.class.getDeclaredField("isLoading");
		loading.setAccessible(true);
		waitFor("the pull", () -> !loading.getBoolean(act));
		fee.getWindow().findViewById(R.id.tv_payment_action).performClick();
		// the billing stand-in answers unpaid: the order waits and the fee dialog stays
		waitFor("the unpaid answer", () -> act.getString(R.string.lb_pay_undone)
				.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertTrue(fee.isShowing());
		// The unpaid answer leaves no paid field on the group in the store.
		assertFalse(StubServer.get().store.group("G22001").toString().contains("\"paid\""));
	}

	/** The shown dialog with the fee title (a progress dialog may have come after it). */
	private static Dialog feeDialog() {
		// Returns the first dialog that is still showing and has the fee title view; null if none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.getWindow().findViewById(R.id.tv_payment_title) != null) return d;
		return null;
	}

	@Test
	public void theOwnerGetsAMenuOnAMembersHead() throws Exception {
		// As alice, two posts to L25001, the second a message that must later be the last row.
		post("tk-alice", "/god/group/973538", "gno", "L25001");
		post("tk-alice", "/god/groupMsg/133865", "gno", "L25001", "text", "Hello from the lake");
		signIn("u1002", "bob", "Bob Li", "tk-bob");
		// Signed in as bob, and clicking alice's head must offer the gag option.
		final GroupChatAct act = openChat("L25001");
		waitFor("alice's message", () -> text(act.msgs.get(act.msgs.size() - 1)).contains("Hello from the lake"));
		act.lv_group.measure(0, 0);
		act.lv_group.layout(0, 0, 1080, 1920);
		// Finds the holder of the last row, which is alice's message; this needs the manual layout
		// above.
		RecyclerView.ViewHolder h = act.lv_group.findViewHolderForAdapterPosition(act.msgs.size() - 1);
		h.itemView.findViewById(R.id.iv_head_left_offical).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertNotNull(menu.getWindow().findViewById(R.id.tv_chat_gag_him));
	}

	@Test
	public void aFanMutedNoticeIsRelayedToTheOpenChat() throws Exception {
		post("tk-alice", "/god/group/973538", "gno", "L25001");
		post("tk-bob", "/god/groupMsg/133865", "gno", "L25001", "text", "We start in five minutes");
		final GroupChatAct act = openChat("L25001");
		// Bob's request names alice (u1001), and its reply must report error "0".
		assertEquals("0", post("tk-bob", "/god/groupLiveRoom/730253", "gno", "L25001", "oid", "u1001").get("error").getAsString());
		runService(GroupMsgReceiveService.class, new Intent(app(), GroupMsgReceiveService.class).putExtra("gno", "L25001"));
		// Drains started services until one targets FansDisaSendMsgService; null means it was
		// never started, which the next assert catches.
		Intent relay = shadowOf(app()).getNextStartedService();
		while (relay != null && !FansDisaSendMsgService.class.getName().equals(relay.getComponent().getClassName()))
			relay = shadowOf(app()).getNextStartedService();
		assertNotNull(relay);
		runService(FansDisaSendMsgService.class, relay);
		// the muted fan leaves the room
		waitFor("alice out of the room", () -> !StubServer.get().store.group("L25001").get("members").toString().contains("u1001"));
		// Once alice is removed from the members, her open chat must finish.
		waitFor("the room closed", act::isFinishing);
	}
}
