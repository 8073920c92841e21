/*
 * Tests the group chat screen against the stub server. Messages are seeded into the server's
 * store, GroupChatAct is opened on a group, and rows are built and bound through the RecyclerView
 * adapter directly instead of by scrolling. Before each test u1001 is stored as signed in with
 * token tk-alice, and most seeded messages come from u1002. IntentServices are run by hand through
 * onHandleIntent, and the intents that clicks start are drained and checked for their targets and
 * extras.
 */
package com.dalvadex.popular.chat;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.MsgConViewAct;
import com.dalvadex.popular.act.chat.TripShareView;
import com.dalvadex.popular.act.news.TourNewsWebActivity;
import com.dalvadex.popular.act.chat.send.BtnWebAct;
import com.dalvadex.popular.act.contacts.publics.PublicInfoAct;
import com.dalvadex.popular.act.my.MyWebAct;
import com.dalvadex.popular.act.publish.tripshare.PublishTripShareNewsAct;
import com.dalvadex.popular.act.redpaper.RedPaperAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.service.MsgBtnStatePublicBizService;
import com.dalvadex.popular.service.MsgBtnStateService;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's message rows, the full-text screen and the send panel's buttons. */
public class ChatRowsTest extends AppTestBase {

	/**
	 * Stores both the token and the profile directly, so each test starts signed in as u1001
	 * without a login request.
	 */
	@Before
	public void signInAlice() {
		LoginResponse lr = new LoginResponse();
		lr.setAccess_token("tk-alice");
		lr.setToken_type("bearer");
		lr.setOpen_id("u1001");
		LoginDao.save(myApp().db, lr);
		LoginUser u = new LoginUser();
		u.setUoid("u1001");
		u.setNo("alice");
		u.setNm("Alice Chen");
		UserProfileDao.saveLoginUserInfo(myApp().db, u);
	}

	/** A message of bob's in the server's group, newer than the seeded ones. */
	private static void serverMsg(String gno, String oid, String tp, String body, long lts) {
		// gmid comes from the store's counter, so each seeded message has its own id.
		JsonObject m = new JsonObject();
		m.addProperty("gmid", StubServer.get().store.nextId());
		m.addProperty("gno", gno);
		m.addProperty("oid", oid);
		m.addProperty("tp", tp);
		m.addProperty("msg", body);
		m.addProperty("st", "Y");
		// lts and ults both take the given time; callers add an index so messages keep the order
		// they were seeded in.
		m.addProperty("lts", lts);
		m.addProperty("ults", lts);
		StubServer.get().store.list("messages").add(m);
	}

	private static GroupChatAct openChat(SyLR gp) {
		// Saved locally first; the chat is opened only by gno in the intent.
		GpDao.saveSyGp(myApp().db, gp);
		final GroupChatAct act = launch(GroupChatAct.class, new Intent(app(), GroupChatAct.class).putExtra("gno", gp.getGno()));
		// History arrives from the server off the main thread, so this waits until msgs has
		// entries.
		waitFor("the chat's history", () -> act.msgs.size() > 0);
		return act;
	}

	private static SyLR group(String gno) {
		// deepCopy keeps the store's group intact while members is removed before parsing into
		// SyLR.
		JsonObject g = StubServer.get().store.group(gno).deepCopy();
		g.remove("members");
		return SyLR.fromJson(g.toString());
	}

	/** The row the chat's adapter builds and binds for the message at position i. */
	private static RecyclerView.ViewHolder row(GroupChatAct act, int i) {
		// Asks for the view type at position i, creates a holder of that type and binds it, with
		// no layout by the RecyclerView, so any position can be checked.
		RecyclerView.Adapter a = act.lv_group.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(act.lv_group, a.getItemViewType(i));
		a.bindViewHolder(h, i);
		return h;
	}

	private static void runService(Class<? extends IntentService> cls, Intent intent) throws Exception {
		// create runs onCreate. onHandleIntent is protected, so reflection calls it on the test
		// thread instead of a worker thread.
		IntentService s = Robolectric.buildIntentService(cls, intent).create().get();
		Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(s, intent);
	}

	private static Intent started(Class<?> cls) {
		// Takes started intents until one targets cls. Intents before it are used up, and null
		// means none matched.
		for (Intent i; (i = nextStarted()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		return null;
	}

	private static void idle(long ms) {
		// Advances the main looper's clock and runs the posted work that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void eachMessageTypeShowsInItsOwnRow() {
		long t = System.currentTimeMillis();
		// Each entry holds a type code, the JSON body, the holder class expected and a text the
		// row must show.
		String[][] msgs = {
				{"80", "{\"text\":\"See you at the tea village\"}", "TextHolder", "See you at the tea village"},
				{"30", "{\"des\":\"Broken Bridge\",\"str\":\"West Lake, Hangzhou\",\"tp\":\"10\"}", "LocationView", "Broken Bridge"},
				{"10", "{\"con\":\"Sunrise over the lake\",\"sta\":\"West Lake\"}", "TripShareView", "Sunrise over the lake"},
				{"90", "{\"title\":\"Lantern festival tonight\",\"url\":\"http://127.0.0.1:18080/web/news1\",\"pubNm\":\"West Lake Travel\"}", "TravelNewsView", "Lantern festival tonight"},
				{"10_1", "{\"prodId\":\"P30001\",\"nm\":\"Longjing green tea 250g\",\"imgs\":[\"\"],\"suggestPrice\":128.0,\"costPrice\":150.0,\"storeCnt\":5}", "GoodsInfoView", "128 coins"},
				{"11", "{\"prodId\":\"P30002\",\"con\":\"Silk scarf, hand printed\",\"suggestPrice\":89.0,\"prodUnit\":\"piece\"}", "FrameHolder", "¥89/piece"},
				{"211", "{\"orderCode\":\"SO-1001\",\"confirmUrl\":\"http://127.0.0.1:18080/web/order\"}", "GlobalGoodsConfirmOkView", "SO-1001"},
				{"9999", "{\"content\":\"Only the host and admins can speak now\",\"gno\":\"G20001\"}", "OtherHolder", "Only the host and admins can speak now"}};
		// t + i gives each message a distinct, increasing time.
		for (int i = 0; i < msgs.length; i++) serverMsg("G20001", "u1002", msgs[i][0], msgs[i][1], t + i);
		GroupChatAct act = openChat(group("G20001"));

		Map<String, RecyclerView.ViewHolder> rows = new HashMap<>();
		// Keyed by type, so a later position replaces an earlier one and the newest message of
		// each type is kept.
		for (int i = 0; i < act.msgs.size(); i++) rows.put(act.msgs.get(i).getTp(), row(act, i));
		for (String[] m : msgs) {
			RecyclerView.ViewHolder h = rows.get(m[0]);
			// The assertion message names the type that failed.
			assertEquals(m[0], m[2], h.getClass().getSimpleName());
			assertTrue(m[0] + ": " + texts(h.itemView), texts(h.itemView).contains(m[3]));
		}
		// bob's location is on the left with its place line; the order code opens the order page with the token
		assertTrue(texts(rows.get("30").itemView).contains("West Lake, Hangzhou"));
		// The message from u1002 shows on the left, so its right-hand part is hidden.
		assertEquals(View.GONE, rows.get("30").itemView.findViewById(R.id.ll_msg_right).getVisibility());
		rows.get("211").itemView.findViewById(R.id.tv_id).performClick();
		Intent order = started(MyWebAct.class);
		// The token tk-alice is added as access_token to the confirm URL.
		assertEquals("http://127.0.0.1:18080/web/order?access_token=tk-alice", order.getStringExtra("url"));
	}

	@Test
	public void theLoginTokenGoesOnlyWithLinksToTheAppsOwnServer() {
		long t = System.currentTimeMillis();
		// The three messages are a link on the app's server with an empty access_token, a link on
		// another host with the same empty parameter, and an order on another host.
		serverMsg("G20001", "u1002", "90", "{\"title\":\"Ours\",\"url\":\"http://127.0.0.1:18080/web/news1?access_token=\"}", t);
		serverMsg("G20001", "u1002", "90", "{\"title\":\"Theirs\",\"url\":\"http://news.other.example/n?access_token=\"}", t + 1);
		serverMsg("G20001", "u1002", "211", "{\"orderCode\":\"SO-1002\",\"confirmUrl\":\"http://shop.other.example/order\"}", t + 2);
		GroupChatAct act = openChat(group("G20001"));
		// The seeded messages are the last three positions, with the newest last.
		int last = act.msgs.size() - 1;
		row(act, last - 2).itemView.findViewById(R.id.ll_left_item).performClick();
		assertEquals("http://127.0.0.1:18080/web/news1?access_token=tk-alice", started(TourNewsWebActivity.class).getStringExtra("url"));
		row(act, last - 1).itemView.findViewById(R.id.ll_left_item).performClick();
		// The other host's URL is passed on unchanged, empty parameter included.
		assertEquals("http://news.other.example/n?access_token=", started(TourNewsWebActivity.class).getStringExtra("url"));
		row(act, last).itemView.findViewById(R.id.tv_id).performClick();
		// The order URL on another host gets no token either.
		assertEquals("http://shop.other.example/order", started(MyWebAct.class).getStringExtra("url"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongTextOpensMsgConViewActShowingItWhole() {
		StringBuilder sb = new StringBuilder();
		// Forty sentences make the text much longer than five lines at 1080 px.
		for (int i = 1; i <= 40; i++) sb.append("Day ").append(i).append(": walked along the lake and up the hill. ");
		final String whole = sb.toString().trim();
		JsonObject ts = new JsonObject();
		ts.addProperty("con", whole);
		serverMsg("G20001", "u1002", "10", ts.toString(), System.currentTimeMillis());
		// A second trip share without con, used below to rebind the same holder.
		serverMsg("G20001", "u1002", "10", "{\"sta\":\"West Lake\"}", System.currentTimeMillis() + 1);
		GroupChatAct act = openChat(group("G20001"));

		TripShareView h = (TripShareView) row(act, act.msgs.size() - 2);
		// Measures the row at a fixed 1080 px width with unbounded height and lays it out by hand,
		// since no RecyclerView does it.
		h.itemView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		h.itemView.layout(0, 0, 1080, h.itemView.getMeasuredHeight());
		TextView ctn = (TextView) h.itemView.findViewById(R.id.tv_ctn_left);
		// Pre-draw listeners are run by hand because no frame is drawn; the checks below depend on
		// them.
		ctn.getViewTreeObserver().dispatchOnPreDraw();
		// clamped to five lines with a "全文" (full text) link
		TextView all = (TextView) h.itemView.findViewById(R.id.tv_comment_show_all_left);
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals(5, ctn.getMaxLines());
		all.performClick();
		// The link starts MsgConViewAct, and launching that intent checks that the text arrives
		// whole.
		Intent full = started(MsgConViewAct.class);
		MsgConViewAct con = launch(MsgConViewAct.class, full);
		assertEquals(whole, ((TextView) con.findViewById(R.id.tv_con)).getText().toString());
		// the row reused for a share without text drops the link
		act.lv_group.getAdapter().bindViewHolder(h, act.msgs.size() - 1);
		assertEquals(View.GONE, all.getVisibility());
	}

	@Test
	public void inALiveRoomAMembersOwnVoiceIsOnTheRightAndAnUnplayedOneOfTheWeekIsMarkedNew() {
		// An hour old, well inside a week.
		long hourAgo = System.currentTimeMillis() - 3600 * 1000L;
		// One voice message from u1001, the signed-in user, and one from u1002, both in the
		// live-room group L25001.
		serverMsg("L25001", "u1001", "190", "{\"audio\":\"a.amr\",\"sec\":3}", hourAgo);
		serverMsg("L25001", "u1002", "190", "{\"audio\":\"b.amr\",\"sec\":3}", hourAgo + 1);
		final GroupChatAct act = openChat(group("L25001"));
		// adminIds is filled after the history, so rows are bound only once it is set.
		waitFor("the admin list", () -> act.adminIds != null);
		int last = act.msgs.size() - 1;
		// The signed-in user's own voice shows its right-hand part.
		assertEquals(View.VISIBLE, row(act, last - 1).itemView.findViewById(R.id.ll_right_msg).getVisibility());
		// The other member's unplayed voice shows the new marker.
		assertEquals(View.VISIBLE, row(act, last).itemView.findViewById(R.id.iv_left_audio_new).getVisibility());
	}

	@Test
	public void thePanelShowsTheServersButtonStatesAndEachOpensWhatItNames() throws Exception {
		// the server offers news switched off ("N": shown, does nothing) and hides the vote ("H")
		StubServer.get().store.list("msgBtns").add(JsonParser.parseString("{\"panel\":\"common\",\"tp\":\"90\",\"ost\":\"N\"}"));
		// The store's msgBtns list is where the panel's button states are read from, keyed by
		// panel and type.
		StubServer.get().store.list("msgBtns").add(JsonParser.parseString("{\"panel\":\"common\",\"tp\":\"180\",\"ost\":\"H\"}"));
		GroupChatAct act = openChat(group("G20001"));
		// nothing cached yet: the panel asked MsgBtnStateService for the states
		Intent svc = null;
		// Keeps the last MsgBtnStateService intent among the started services.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
			if (i.getComponent().getClassName().equals(MsgBtnStateService.class.getName())) svc = i;
		// Robolectric records started services without running them, so the service is run here.
		runService(MsgBtnStateService.class, svc);
		// Const.msgBtnState is a static map the service fills, and the panel reads its states from
		// it.
		waitFor("the button states", () -> Const.msgBtnState.containsKey("90"));
		assertEquals("N", Const.msgBtnState.get("90").getOst());

		act.findViewById(R.id.iv_more_type).performClick();
		// 600 ms of looper time lets the panel finish opening.
		idle(600);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_push).getVisibility());
		GridView grid = (GridView) act.findViewById(R.id.fl_main_content).findViewById(R.id.gv_type);
		ListAdapter a = grid.getAdapter();
		Map<String, Integer> pos = new HashMap<>();
		// Null items are skipped; each button's type maps to its position in the grid.
		for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) != null) pos.put(((MsgBtnState) a.getItem(i)).getTp(), i);
		assertTrue(pos.keySet().toString(), pos.keySet().containsAll(Arrays.asList("10", "230", "60", "30", "110", "90")));
		// Type 180 was marked H, so it gets no cell.
		assertFalse(pos.containsKey("180"));
		View news = a.getView(pos.get("90"), null, grid);
		// Switched off with N, the news button still shows its title.
		assertEquals(act.getString(R.string.lb_msg_type_news), ((TextView) news.findViewById(R.id.tv_title)).getText().toString());

		// an open button opens its screen; the switched-off one opens nothing
		while (nextStarted() != null) ;
		// Clicked after the started intents were drained, so any intent found afterwards came from
		// this click.
		news.findViewById(R.id.ll_bg).performClick();
		assertNull(started(PublishTripShareNewsAct.class));
		a.getView(pos.get("60"), null, grid).findViewById(R.id.ll_bg).performClick();
		Intent rp = started(RedPaperAct.class);
		// The red paper screen receives the group's gno.
		assertEquals("G20001", rp.getStringExtra("gno"));
	}

	@Test
	public void aPublicAccountsButtonOpensBtnWebActOnItsPage() throws Exception {
		// alice follows the public account p3001; at her first sign-in the phone has no contacts yet
		StubServer.get().store.list("friendships").add(JsonParser.parseString("{\"oid\":\"u1001\",\"foid\":\"p3001\"}"));
		// Caches a reply with error 0 and an empty button list under MsgBtnState_TAG before
		// MainAct starts.
		myApp().saveCache("MsgBtnState_TAG", "{\"error\":\"0\",\"gmts\":[]}");
		MainAct main = launch(MainAct.class, null);
		((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
		// the contacts and panel services run in the order they were started, as the system runs them
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			// Services are matched by class name; any others started are skipped.
			String cls = i.getComponent().getClassName();
			if (cls.equals(FriendsReceiveService.class.getName())) runService(FriendsReceiveService.class, i);
			if (cls.equals(MsgBtnStatePublicBizService.class.getName())) runService(MsgBtnStatePublicBizService.class, i);
		}
		// The contacts list fills after the services have run.
		final ListView contacts = (ListView) main.findViewById(R.id.prlv_contacts);
		final View[] account = new View[1];
		// account[0] keeps the last row built, so after the wait it holds the row showing the
		// account's name.
		waitFor("the account in Contacts", () -> {
			for (int i = 0; i < contacts.getAdapter().getCount(); i++)
				if (texts(account[0] = contacts.getAdapter().getView(i, null, contacts)).contains("West Lake Travel")) return true;
			return false;
		});
		account[0].performClick();
		// The row click started PublicInfoAct, and launching that intent opens the account's page.
		final PublicInfoAct info = launch(PublicInfoAct.class, started(PublicInfoAct.class));
		// The join button shows once the follow status has loaded.
		waitFor("the followed account", () -> info.findViewById(R.id.tv_join_gp).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.tv_join_gp).performClick();
		final Intent[] chat = new Intent[1];
		waitFor("its chat", () -> {
			// Advances the looper 100 ms on each try, since the chat is started from posted work.
			idle(100);
			return (chat[0] = started(GroupChatAct.class)) != null;
		});
		GroupChatAct act = launch(GroupChatAct.class, chat[0]);

		act.findViewById(R.id.iv_more_type).performClick();
		idle(600);
		GridView grid = (GridView) act.findViewById(R.id.fl_main_content).findViewById(R.id.gv_type);
		// Position 0 is the account's first button.
		View tickets = grid.getAdapter().getView(0, null, grid);
		assertEquals("Tickets", ((TextView) tickets.findViewById(R.id.tv_title)).getText().toString());
		while (nextStarted() != null) ;
		tickets.findViewById(R.id.ll_bg).performClick();
		Intent web = started(BtnWebAct.class);
		// The button's URL gets the account id as gzid and the token as access_token.
		String url = "http://127.0.0.1:18080/web/tickets?gzid=p3001&access_token=tk-alice";
		assertEquals(url, web.getStringExtra("url"));

		ActivityController<BtnWebAct> page = Robolectric.buildActivity(BtnWebAct.class, web).setup();
		WebView wv = (WebView) page.get().findViewById(R.id.web_help);
		// The page loads the button's URL when the activity is created.
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// a link followed, the app left and come back to: the page followed stays
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1:18080/web/tickets/seats");
		// A full pause, stop, restart and resume cycle must not reload the button's first URL.
		page.pause().stop().restart().resume();
		assertEquals("http://127.0.0.1:18080/web/tickets/seats", shadowOf(wv).getLastLoadedUrl());
	}
}
