/*
 * Robolectric tests of the Me tab and the screens around it against the stub server: gender, web
 * pages and their back handling, red packets, forwarding and external sharing, the ad and the
 * update notice. The @Before method stores a signed-in user with sx "F", so every test starts with
 * a female gender. Screens are launched by hand from the intents the app recorded (nextStarted),
 * and results are handed back with receiveResult. Server-side effects are read from the stub's
 * store.
 */
package com.dalvadex.popular.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.AdAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.RedPacketView;
import com.dalvadex.popular.act.chat.shareforward.MyChatAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.my.EnglishWebAct;
import com.dalvadex.popular.act.my.GenderAct;
import com.dalvadex.popular.act.my.HelpWebAct;
import com.dalvadex.popular.act.my.MyWalletWebAct;
import com.dalvadex.popular.act.my.Charge.ChargeAct;
import com.dalvadex.popular.act.redpaper.RedPaperAct;
import com.dalvadex.popular.act.redpaper.RedPaperTakeAct;
import com.dalvadex.popular.act.updateNoticeAct;
import com.dalvadex.popular.act.web.CommonWebAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My pages, web pages, red packets, sharing, the ad and the update notice. */
public class MyPagesTest extends AppTestBase {

	@Before
	public void signInAlice() {
		// Sign-in and profile come from JSON; "sx":"F" is the stored gender that the gender tests
		// start from.
		LoginDao.save(myApp().db, LoginResponse.fromJson("{\"access_token\":\"tk-alice\",\"token_type\":\"bearer\",\"openId\":\"u1001\"}"));
		UserProfileDao.saveLoginUserInfo(myApp().db, LoginUser.fromJson("{\"uoid\":\"u1001\",\"nm\":\"Alice Chen\",\"sx\":\"F\"}"));
	}

	private static JsonObject serverUser(String oid) {
		return StubServer.get().store.user(oid);
	}

	/**
	 * Returns the last stored message of the group, or null; a stored message without gno makes
	 * get return null and the loop throw.
	 */
	private static JsonObject lastServerMsg(String gno) {
		JsonObject last = null;
		for (JsonElement e : StubServer.get().store.list("messages")) {
			if (gno.equals(e.getAsJsonObject().get("gno").getAsString())) last = e.getAsJsonObject();
		}
		return last;
	}

	@Test
	public void genderChosenFromTheMeTabShowsThereAndIsSavedOnTheServer() {
		MainAct main = launch(MainAct.class, null);
		main.findViewById(R.id.rl_tab_mine).performClick();
		TextView gender = main.findViewById(R.id.tv_gender);
		assertEquals("Alice Chen", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
		assertEquals(app().getString(R.string.lb_female), gender.getText().toString());
		main.findViewById(R.id.ll_gender).performClick();
		// The intent is kept so the same request can be answered with receiveResult below.
		Intent open = nextStarted();
		GenderAct act = launch(GenderAct.class, open);
		act.findViewById(R.id.ll_gender_male).performClick();
		act.findViewById(R.id.iv_left).performClick();
		// The gender screen finishes only after its save, so the server and database can be
		// checked next.
		waitFor("saved", act::isFinishing);
		// Robolectric does not return results between activities, so the gender screen's result
		// intent is delivered to the main screen directly.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		assertEquals(app().getString(R.string.lb_male), gender.getText().toString());
		assertEquals("M", serverUser("u1001").get("sx").getAsString());
		assertEquals("M", UserProfileDao.getLoginUserInfo(myApp().db).getSx());
	}

	@Test
	public void genderLeftWithoutAChoiceKeepsTheStoredGender() {
		MainAct main = launch(MainAct.class, null);
		main.findViewById(R.id.rl_tab_mine).performClick();
		main.findViewById(R.id.ll_gender).performClick();
		GenderAct act = launch(GenderAct.class, nextStarted());
		act.findViewById(R.id.iv_left).performClick();
		waitFor("closed", act::isFinishing);
		// Leaving through the back arrow without a choice keeps "F" in the database and on the
		// tab.
		assertEquals("F", UserProfileDao.getLoginUserInfo(myApp().db).getSx());
		assertEquals(app().getString(R.string.lb_female), ((TextView) main.findViewById(R.id.tv_gender)).getText().toString());
	}

	@Test
	public void meTabWebPagesLoadBackGoesBackInHistoryAndTheWalletReturnsToMe() throws Exception {
		MainAct main = launch(MainAct.class, null);
		ViewPager tabs = main.findViewById(R.id.vp_main);
		main.findViewById(R.id.rl_tab_mine).performClick();
		String base = app().getString(R.string.http_service_url);
		// Each row lists the Me tab's button, the screen it opens, that screen's WebView id and
		// the URL it must load.
		Object[][] rows = {
				{ R.id.tv_help, HelpWebAct.class, R.id.web_help, base + "/web/help" },
				{ R.id.tv_wallet, MyWalletWebAct.class, R.id.web_wallet, base + "/base/wall/v2/gWal?access_token=tk-alice" },
				{ R.id.tv_english, EnglishWebAct.class, R.id.web_tool_english, "file:///android_asset/common_english.html" },
		};
		for (Object[] r : rows) {
			main.findViewById((int) r[0]).performClick();
			@SuppressWarnings("unchecked")
			Activity act = launch((Class<Activity>) r[1], nextStarted());
			WebView web = act.findViewById((int) r[2]);
			assertEquals(r[1].toString(), r[3], shadowOf(web).getLastLoadedUrl());
			// The English page is a local asset, so it is not fetched over HTTP or taken through
			// history.
			if (act instanceof EnglishWebAct) continue;
			// Fetches the same URL from the stub directly; the wallet page must show the 20000
			// coins, the others must contain a link.
			try (Scanner page = new Scanner(new URL((String) r[3]).openStream(), "UTF-8").useDelimiter("\\A")) {
				assertTrue(page.next().contains(act instanceof MyWalletWebAct ? "Coins: 20000" : "<a href"));
			}
			// With history available, back must call goBack once and keep the screen open.
			shadowOf(web).setCanGoBack(true);
			back(act);
			assertEquals(r[1].toString(), 1, shadowOf(web).getGoBackInvocations());
			assertFalse(act.isFinishing());
			if (act instanceof MyWalletWebAct) {
				// the home shows another tab meanwhile; the wallet's right button brings back Me
				main.findViewById(R.id.rl_tab_follow).performClick();
				act.findViewById(R.id.tv_right).performClick();
				// Page index 3 of the main ViewPager is the Me tab.
				waitFor("the Me tab", () -> tabs.getCurrentItem() == 3);
			} else {
				// Without history, back must finish the screen.
				shadowOf(web).setCanGoBack(false);
				back(act);
			}
			assertTrue(act.isFinishing());
		}
	}

	/** The screen's back: the key where it handles one, else its title bar arrow. */
	private static void back(Activity act) {
		// The wallet screen handles the back key itself, while the other web screens are closed
		// through their title bar's left arrow.
		if (act instanceof MyWalletWebAct) {
			act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			act.findViewById(R.id.iv_left).performClick();
		}
	}

	private RedPaperAct openRedPacket() {
		SyLR gp = SyLR.fromJson("{\"gno\":\"G20001\",\"nm\":\"Weekend Hikers\",\"tp\":\"20\"}");
		// The screen gets the group number, its type "20" and the group itself as extras.
		RedPaperAct act = launch(RedPaperAct.class, new Intent().putExtra("gno", "G20001").putExtra("tp", "20").putExtra("gp", gp));
		TextView coins = act.findViewById(R.id.tv_coin_count);
		TextView tip = act.findViewById(R.id.tv_rps_tip_id);
		// Waits for both the 20000-coin balance and the configuration tip before the form is used.
		waitFor("coins and config", () -> coins.getText().toString().contains("20000") && tip.getText().length() > 0);
		return act;
	}

	/**
	 * Fills in the amount and a count of 2, picks the rock option, then presses send.
	 */
	private void fillAndSend(RedPaperAct act, String amount) {
		((EditText) act.findViewById(R.id.et_amount_id)).setText(amount);
		((EditText) act.findViewById(R.id.et_rps_count_id)).setText("2");
		act.findViewById(R.id.et_rps_rock_id).performClick();
		act.findViewById(R.id.tv_send_rps_id).performClick();
	}

	@Test
	public void redPacketShowsCoinsAndConfigAndSendingPostsIt() {
		RedPaperAct act = openRedPacket();
		assertTrue(((TextView) act.findViewById(R.id.tv_rps_tip_id)).getText().toString().contains("3"));
		fillAndSend(act, "5");
		waitFor("sent", act::isFinishing);
		JsonObject msg = lastServerMsg("G20001");
		assertEquals("120", msg.get("tp").getAsString());
		assertEquals("1", new JsonParser().parse(msg.get("msg").getAsString()).getAsJsonObject().get("ptype").getAsString());
		// The balance falls from 20000 to 15000, a drop of 5000 for an amount of 5.
		assertEquals(15000, serverUser("u1001").get("coin").getAsLong());
	}

	@Test
	public void redPacketRefusesZeroAndSendsThePoorToCharge() {
		RedPaperAct act = openRedPacket();
		// An amount of 0 is refused with the fill-in-correctly toast, and the screen stays open.
		fillAndSend(act, "0");
		assertEquals(app().getString(R.string.lb_please_fill_in_correct), ShadowToast.getTextOfLatestToast());
		// An amount of 50 starts ChargeAct instead of sending, and the red packet screen stays
		// open.
		fillAndSend(act, "50");
		assertEquals(ChargeAct.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(act.isFinishing());
	}

	@Test
	public void theSentPacketShowsInTheChatAndItsRowOpensTheTakeScreen() {
		// The group is saved without its members array; the deep copy keeps the stub's own record
		// whole.
		JsonObject g = StubServer.get().store.group("G20001").deepCopy();
		g.remove("members");
		GpDao.saveSyGp(myApp().db, SyLR.fromJson(g.toString()));
		final GroupChatAct chat = launch(GroupChatAct.class, new Intent().putExtra("gno", "G20001"));
		waitFor("the chat's history", () -> chat.msgs.size() > 0);
		// sent while the chat is open: the row is the send's reply
		RedPaperAct send = openRedPacket();
		fillAndSend(send, "5");
		waitFor("sent", send::isFinishing);
		waitFor("the packet in the chat", () -> "120".equals(chat.msgs.get(chat.msgs.size() - 1).getTp()));
		// Measures and lays out the list at 1080x1920 so its rows get holders;
		// findViewHolderForAdapterPosition finds none without layout.
		chat.lv_group.measure(0, 0);
		chat.lv_group.layout(0, 0, 1080, 1920);
		RedPacketView row = (RedPacketView) chat.lv_group.findViewHolderForAdapterPosition(chat.msgs.size() - 1);
		row.ll_rp_right.performClick();
		Intent take = nextStarted();
		assertEquals(RedPaperTakeAct.class.getName(), take.getComponent().getClassName());
		// The take screen receives the server's gmid of the sent packet as its "mid" extra.
		assertEquals(lastServerMsg("G20001").get("gmid").getAsString(), take.getStringExtra("mid"));
	}

	@Test
	public void aMessageForwardsToOneOfTheUsersChats() {
		// Only G22001 is saved locally, so it is the chat list's only and first row, the forward's
		// target.
		GpDao.saveSyGp(myApp().db, SyLR.fromJson("{\"gno\":\"G22001\",\"nm\":\"Photo Masterclass\",\"tp\":\"22\"}"));
		GMsg msg = GMsg.fromJson("{\"gmid\":\"900001\",\"gno\":\"G20001\",\"tp\":\"80\",\"msg\":\"Saturday: Longjing trail\"}");
		ShareForPullAct share = launch(ShareForPullAct.class, new Intent().putExtra("msg", msg));
		// the first button of the sheet is the in-app share
		((ViewGroup) share.findViewById(R.id.ll_nml_btns)).getChildAt(0).performClick();
		Intent toChats = nextStarted();
		assertEquals(MyChatAct.class.getName(), toChats.getComponent().getClassName());
		MyChatAct chats = launch(MyChatAct.class, toChats);
		// The chat list is the first child of the screen's content view.
		ListView groups = (ListView) ((ViewGroup) chats.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(groups).performItemClick(0);
		waitFor("forwarded", chats::isFinishing);
		JsonObject fwd = lastServerMsg("G22001");
		// The forwarded body must equal the original 900001 message's body in the store, and the
		// sender must be the signed-in user.
		assertEquals(StubServer.get().store.find("messages", "gmid", "900001").get("msg"), fwd.get("msg"));
		assertEquals("u1001", fwd.get("oid").getAsString());
	}

	@Test
	public void weChatQqAndWeiboAnswerThroughTheirSdkOrStandIn() {
		// The message's "msg" value is itself a JSON string, hence the doubled escaping.
		GMsg trip = GMsg.fromJson("{\"gmid\":\"900001\",\"mid\":\"900001\",\"gno\":\"G20001\",\"tp\":\"10\",\"nm\":\"Alice Chen\","
				+ "\"msg\":\"{\\\"con\\\":\\\"Longjing trail\\\"}\"}");
		// sheet without pType: in-app, WeChat, Moments, QQ, QZone, Weibo
		ShareForPullAct share = launch(ShareForPullAct.class, new Intent().putExtra("msg", trip));
		((ViewGroup) share.findViewById(R.id.ll_nml_btns)).getChildAt(1).performClick();
		assertEquals(app().getString(R.string.msg_wx_installed), ShadowToast.getTextOfLatestToast());

		// Registering the two package names makes the app's installed-app checks pass for the
		// fourth and the last button.
		shadowOf(app().getPackageManager()).installPackage(packageInfo("com.tencent.mobileqq"));
		shadowOf(app().getPackageManager()).installPackage(packageInfo("com.sina.weibo"));
		((ViewGroup) share.findViewById(R.id.ll_nml_btns)).getChildAt(3).performClick();
		waitFor("QQ answered", share::isFinishing);

		// A new sheet is needed because the first one has finished.
		ShareForPullAct wb = launch(ShareForPullAct.class, new Intent().putExtra("msg", trip));
		ViewGroup btns = wb.findViewById(R.id.ll_nml_btns);
		btns.getChildAt(btns.getChildCount() - 1).performClick();
		waitFor("Weibo answered", wb::isFinishing);
		// The last button's share reports failure with this fixed toast text.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNewsSharedToWeiboLinksItsTitleEncoded() throws Exception {
		shadowOf(app().getPackageManager()).installPackage(packageInfo("com.sina.weibo"));
		GMsg news = GMsg.fromJson("{\"gmid\":\"900002\",\"mid\":\"900002\",\"gno\":\"G20001\",\"tp\":\"90\","
				+ "\"msg\":\"{\\\"title\\\":\\\"Tea & tours\\\",\\\"url\\\":\\\"http://127.0.0.1:18080/web/news1\\\",\\\"gno\\\":\\\"G20001\\\"}\"}");
		ShareForPullAct wb = launch(ShareForPullAct.class, new Intent().putExtra("msg", news));
		ViewGroup btns = wb.findViewById(R.id.ll_nml_btns);
		btns.getChildAt(btns.getChildCount() - 1).performClick();
		waitFor("Weibo answered", wb::isFinishing);
		// shareHandler is private, so it is read through reflection to get the last message handed
		// to the share SDK.
		Field f = ShareForPullAct.class.getDeclaredField("shareHandler");
		f.setAccessible(true);
		String link = ((WbShareHandler) f.get(wb)).getLastMessage().mediaObject.actionUrl;
		// The title "Tea & tours" is form-encoded into the link as Tea+%26+tours, between the gno
		// and val parameters.
		assertTrue(link, link.contains("&gno=G20001&title=Tea+%26+tours&val="));
	}

	private static PackageInfo packageInfo(String name) {
		// Only the package name is set, which is all the installed-app checks need here.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	@Test
	public void theAdShowsThenClosesAfterThreeSecondsAndAUrlAdOpensIt() {
		// An ad with click type "URL" added to the store's ads list, so its press opens the ad's
		// web page.
		JsonObject ad = new JsonObject();
		ad.addProperty("img", "http://127.0.0.1:18080/img/ad.png");
		ad.addProperty("url", "http://127.0.0.1:18080/web/ad");
		ad.addProperty("click", "URL");
		StubServer.get().store.list("ads").add(ad);
		launch(MainAct.class, null);
		// peekNextStartedActivity looks without consuming, so the wait holds until the AdAct
		// intent is next in the queue.
		waitFor("ad", () -> shadowOf(app()).peekNextStartedActivity() != null
				&& AdAct.class.getName().equals(shadowOf(app()).peekNextStartedActivity().getComponent().getClassName()));
		AdAct adAct = launch(AdAct.class, nextStarted());
		adAct.findViewById(R.id.rl_tv_id).performClick();
		Intent web = nextStarted();
		assertEquals(CommonWebAct.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/web/ad", web.getStringExtra("url"));
		CommonWebAct page = launch(CommonWebAct.class, web);
		assertEquals("http://127.0.0.1:18080/web/ad", shadowOf(page.web).getLastLoadedUrl());
		// The ad page's back follows the WebView's history: one goBack with history, then
		// finishing without it.
		shadowOf(page.web).setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, shadowOf(page.web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(page.web).setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// 3100 ms is past the ad's three seconds, after which the ad screen has finished on its
		// own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(adAct.isFinishing());
	}

	@Test
	public void updateNoticeDownloadsTheNewVersionOrCloses() {
		// Version "1.1" with its description is added to the store, which makes the main screen
		// open the update notice.
		JsonObject v = new JsonObject();
		v.addProperty("ver", "1.1");
		v.addProperty("desc", "Faster chats");
		StubServer.get().store.list("appVersions").add(v);
		// Launched with new_user "N"; the notice is waited for in the recorded activity queue.
		launch(MainAct.class, new Intent().putExtra("new_user", "N"));
		waitFor("update notice", () -> shadowOf(app()).peekNextStartedActivity() != null
				&& updateNoticeAct.class.getName().equals(shadowOf(app()).peekNextStartedActivity().getComponent().getClassName()));
		Intent notice = nextStarted();
		updateNoticeAct act = launch(updateNoticeAct.class, notice);
		assertTrue(((TextView) act.findViewById(R.id.umeng_update_content)).getText().toString().contains("Faster chats"));
		// Confirming downloads the new version and then starts an ACTION_VIEW intent on the file
		// popular-1.1.apk.
		act.findViewById(R.id.umeng_update_id_ok).performClick();
		waitFor("installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("popular-1.1.apk"));

		// The same notice intent is launched again to check that cancelling just finishes the
		// screen.
		updateNoticeAct again = launch(updateNoticeAct.class, notice);
		again.findViewById(R.id.umeng_update_id_cancel).performClick();
		assertTrue(again.isFinishing());
	}
}
