/*
 * Robolectric tests that drive the friend profile, new-friends, public-account and public QR-code
 * screens against the data held in StubServer's Store. Before every test, signInAlice writes a
 * login row and a profile row, so each screen runs as the signed-in user u1001. A test launches a
 * screen, clicks its views, then checks either the rows Store now holds or the Intent the screen
 * started. The helpers row and friends read Store lists directly, and waitStarted takes started
 * Intents until one targets the wanted activity. syncFriends runs FriendsReceiveService
 * in-process, so the local contact data matches Store before a screen reads it.
 */
package com.dalvadex.popular.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.add.friend.NewFriendAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.contacts.publics.PublicInfoAct;
import com.dalvadex.popular.act.contacts.publics.PublicQrcodeAct;
import com.dalvadex.popular.act.picwall.PicWallAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.picwall.PicWallResp;
import com.dalvadex.popular.service.FriendsReceiveService;
import com.dalvadex.popular.utils.frinendinfo.FriendinfoUtils;
import com.dalvadex.stub.Store;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friend profile, add and delete, new friends, public account and its QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest extends AppTestBase {
	/**
	 * Set inside the waitFor condition in waitStarted. It is a field because the lambda cannot
	 * assign a local variable.
	 */
	private Intent started;

	/**
	 * Runs before each test. The login row carries the token and open id; the profile row carries
	 * the number and the display name that the add-friend test later expects inside the invite
	 * text.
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

	private static Store store() {
		return StubServer.get().store;
	}

	/**
	 * Scans a Store list for the first object whose two string fields both match, and returns null
	 * when none does, so callers use it as an existence test. The comparison is v1.equals(...), so
	 * v1 and v2 must not be null.
	 */
	private static JsonObject row(String list, String f1, String v1, String f2, String v2) {
		for (JsonElement e : store().list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (v1.equals(Store.str(o, f1)) && v2.equals(Store.str(o, f2))) return o;
		}
		return null;
	}

	/**
	 * A friendship counts only when both directed rows exist, (a,b) and (b,a); a one-sided row
	 * yields false.
	 */
	private static boolean friends(String a, String b) {
		return row("friendships", "oid", a, "foid", b) != null && row("friendships", "oid", b, "foid", a) != null;
	}

	/**
	 * Clears started first, so an Intent from an earlier call cannot satisfy this one. Each time
	 * the condition runs, it advances the main looper by 100 ms and takes one started Intent.
	 * Intents for other activities are consumed and dropped, so a caller that needs two screens
	 * must wait for them in the order they start.
	 */
	private Intent waitStarted(final Class<? extends Activity> cls) {
		started = null;
		waitFor(cls.getSimpleName(), () -> {
			// the screens open chats after a short delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i = nextStarted();
			// getComponent() is null for an Intent without a component, hence the check before the
			// class names are compared.
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) started = i;
			return started != null;
		});
		return started;
	}

	/** The friends sync as the app runs it (contacts and invites from the server). */
	private static void syncFriends() throws Exception {
		Intent intent = new Intent(app(), FriendsReceiveService.class);
		android.app.IntentService s = Robolectric.buildIntentService(FriendsReceiveService.class, intent).create().get();
		Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(s, intent);
	}

	/**
	 * Retargets the given Intent, keeping its extras, to FriendInfoAct. It then waits until the
	 * user-name view has text, so a test that expects the profile load to fail cannot use this
	 * helper.
	 */
	private static FriendInfoAct openProfile(Intent intent) {
		final FriendInfoAct act = launch(FriendInfoAct.class, intent.setClass(app(), FriendInfoAct.class));
		waitFor("the profile", () -> ((TextView) act.findViewById(R.id.tv_user_name)).length() > 0);
		return act;
	}

	private static String shown(Activity act) {
		return texts(act.getWindow().getDecorView());
	}

	/**
	 * Dialog views are looked up in the dialog's own window, because its content is not in the
	 * activity's view tree.
	 */
	private static void click(Dialog d, int id) {
		d.getWindow().findViewById(id).performClick();
	}

	@Test
	public void friendCardOpensProfileWithNameHeadTagsLiveRoomAndGoods() {
		MyFriend card = new MyFriend();
		card.setOid("u1002");
		// Only the oid is set on the card, so every text checked below must come from the server
		// rather than from the extra.
		final FriendInfoAct act = openProfile(new Intent().putExtra("myFriend", card));
		waitFor("the live room and the goods", () -> act.findViewById(R.id.ll_live).getVisibility() == View.VISIBLE
				&& act.findViewById(R.id.ll_goods).getVisibility() == View.VISIBLE);
		String shown = shown(act);
		for (String s : new String[]{"Bob Li", "Live guide in Hangzhou", "West Lake Live", "travel", "Hangzhou, West Lake",
				"Longjing green tea 250g", "Tea"})
			assertTrue(s + " in " + shown, shown.contains(s));
		act.findViewById(R.id.iv_head).performClick();
		PicWallResp wall = (PicWallResp) waitStarted(PicWallAct.class).getSerializableExtra("pics");
		// The first picture of the wall must be the head image URL that Store holds for u1002.
		assertEquals(Store.str(store().user("u1002"), "img"), wall.getPics().get(0).getUrl());
	}

	@Test
	public void chatOpensTheSingleChat() {
		FriendInfoAct act = openProfile(new Intent().putExtra("oid", "u1002"));
		act.findViewById(R.id.tv_chat_to_friend).performClick();
		// The chat is found by its gno extra. The group Store holds under that gno must have tp
		// "10" and list both users as members, so the chat exists in Store as well as in the
		// Intent.
		JsonObject g = store().group(waitStarted(GroupChatAct.class).getStringExtra("gno"));
		assertEquals("10", Store.str(g, "tp"));
		assertTrue(Store.has(g, "members", "u1001") && Store.has(g, "members", "u1002"));
	}

	@Test
	public void addFriendSendsTheRequestToTheServer() {
		final FriendInfoAct act = openProfile(new Intent().putExtra("oid", "u1004"));
		act.findViewById(R.id.tv_invite_add_friend).performClick();
		// Alice is an admin and Dave charges for a direct add: the dialog offers the free request too
		click(FriendinfoUtils.myDialog, R.id.tv_normal_add);
		waitFor("the invite", () -> row("invites", "oid", "u1001", "toid", "u1004") != null);
		// The invite text is expected to use the signed-in user's display name set in signInAlice.
		assertEquals("I am Alice Chen", Store.str(row("invites", "oid", "u1001", "toid", "u1004"), "ds"));
		waitFor("the profile to close", act::isFinishing);
	}

	@Test
	public void paidAddStopsAtTheUnpaidBillingAnswer() {
		final FriendInfoAct act = openProfile(new Intent().putExtra("oid", "u1004"));
		act.findViewById(R.id.tv_invite_add_friend).performClick();
		// The other option: the test expects an order row from u1001 targeting u1004 whose st
		// becomes "W".
		click(FriendinfoUtils.myDialog, R.id.tv_fee_add);
		waitFor("the billing answer", () -> {
			JsonObject o = row("orders", "oid", "u1001", "target", "u1004");
			return o != null && "W".equals(Store.str(o, "st"));
		});
		// Lets callbacks queued behind the billing answer run. After that, nothing may have
		// changed: no friendship, no chat button and no screen started.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(friends("u1001", "u1004"));
		assertEquals(View.GONE, act.findViewById(R.id.tv_chat_to_friend).getVisibility());
		assertNull(nextStarted());
	}

	@Test
	public void deleteFriendDropsThemOnTheServerAndFromContacts() throws Exception {
		// Syncs first so the local contact row for u1002 exists; the delete can then be checked
		// against ContactDao.
		syncFriends();
		assertNotNull(ContactDao.getContactByOid(myApp().db, "u1002"));
		FriendInfoAct act = openProfile(new Intent().putExtra("oid", "u1002"));
		// iv_right opens a menu dialog and tv_del in it opens a confirmation dialog, so each click
		// reads ShadowDialog.getLatestDialog() again.
		act.findViewById(R.id.iv_right).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.tv_del);
		click(ShadowDialog.getLatestDialog(), R.id.tv_sure);
		// Both sides must change: both friendship rows in Store and the local contact row.
		waitFor("the friend gone", () -> !friends("u1001", "u1002") && ContactDao.getContactByOid(myApp().db, "u1002") == null);
		assertTrue(act.isFinishing());
	}

	@Test
	public void newFriendsListsInvitesAndAcceptsAndRejectsThem() throws Exception {
		// Removes the friendship in both directions, so Carol is no longer a friend and her added
		// invite can be listed.
		store().list("friendships").remove(row("friendships", "oid", "u1003", "foid", "u1001"));
		store().list("friendships").remove(row("friendships", "oid", "u1001", "foid", "u1003"));
		JsonObject carol = new JsonObject();
		carol.addProperty("rid", "R5002");
		carol.addProperty("oid", "u1003");
		carol.addProperty("toid", "u1001");
		carol.addProperty("ds", "Carol again");
		carol.addProperty("st", "R");
		store().list("invites").add(carol);
		// The sync pulls the invites into the local data that NewFriendAct lists.
		syncFriends();
		final NewFriendAct act = launch(NewFriendAct.class, new Intent(app(), NewFriendAct.class));
		final ListAdapter rows = ((ListView) act.findViewById(R.id.lv_new_contacts)).getAdapter();
		// Two rows are expected: Dave's invite, already in Store, and Carol's invite added above.
		assertEquals(2, rows.getCount());
		// The test does not fix the row order, so Dave's index is found by his text and Carol's
		// index is 1 - dave.
		int dave = texts(rows.getView(0, null, null)).contains("Dave Zhou") ? 0 : 1;
		assertTrue(texts(rows.getView(dave, null, null)).contains("I am Dave from Night Market Deals"));

		// getView is called again for each check, so the row reflects the adapter's current data,
		// such as "Added" after accepting.
		rows.getView(dave, null, null).findViewById(R.id.tv_add_agree).performClick();
		waitFor("the acceptance", () -> friends("u1001", "u1004") && texts(rows.getView(dave, null, null)).contains("Added"));

		rows.getView(1 - dave, null, null).findViewById(R.id.ll_item).performClick();
		// Tapping Carol's row opens FriendInfoAct with request "Y". The test launches that Intent
		// itself to reach the reject button.
		Intent request = waitStarted(FriendInfoAct.class);
		assertEquals("Y", request.getStringExtra("request"));
		FriendInfoAct info = openProfile(request);
		assertTrue(shown(info).contains("Carol again"));
		info.findViewById(R.id.tv_add_reject).performClick();
		// Rejecting must delete invite R5002 from Store, and Carol's row in the still-open
		// NewFriendAct list must then read "Rejected".
		waitFor("the rejection", () -> store().find("invites", "rid", "R5002") == null
				&& texts(rows.getView(1 - dave, null, null)).contains("Rejected"));
		assertFalse(friends("u1001", "u1003"));
	}

	@Test
	public void publicAccountShowsProfileFollowsAndHasItsMenu() throws Exception {
		final PublicInfoAct act = launch(PublicInfoAct.class, new Intent(app(), PublicInfoAct.class).putExtra("oid", "p3001"));
		waitFor("the account", () -> shown(act).contains("West Lake Travel"));
		assertTrue(shown(act), shown(act).contains("Tours and tickets around West Lake") && shown(act).contains("057188880000"));
		// Following opens the account's chat. The follow itself is then checked in Store: a
		// friendship in both directions and p3001 among the members of that group.
		act.findViewById(R.id.tv_atten).performClick();
		String gno = waitStarted(GroupChatAct.class).getStringExtra("gno");
		assertTrue(friends("u1001", "p3001"));
		assertTrue(Store.has(store().group(gno), "members", "p3001"));

		// A sync followed by a fresh launch, so the screen now treats the account as followed: the
		// join button shows and the menu offers Unfollow.
		syncFriends();
		final PublicInfoAct again = launch(PublicInfoAct.class, new Intent(app(), PublicInfoAct.class).putExtra("oid", "p3001"));
		waitFor("the followed account", () -> again.findViewById(R.id.tv_join_gp).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.iv_right).performClick();
		String menu = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(menu, menu.contains("Recommend to a friend") && menu.contains("Report") && menu.contains("Unfollow"));
	}

	@Test
	public void publicQrCodeDecodesToTheAccountLinkAndIsSaved() throws Exception {
		// Saving the image needs mounted external storage with free blocks, so both are set on the
		// shadows before the screen saves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		MyFriend account = new MyFriend();
		account.setNo("wltravel");
		account.setNm("West Lake Travel");
		PublicQrcodeAct act = launch(PublicQrcodeAct.class, new Intent(app(), PublicQrcodeAct.class).putExtra("friend", account));
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.tv_right).performClick();
		File[] saved = new File(Const.IMG_SAVE_PATH).listFiles();
		assertEquals(1, saved.length);
		Bitmap bmp;
		try (FileInputStream in = new FileInputStream(saved[0])) {
			bmp = BitmapFactory.decodeStream(in);
		}
		// RGBLuminanceSource takes packed ARGB ints row by row, which is the layout getPixels
		// fills when the stride equals the width.
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
		// The QR code must hold StubServer.URL followed by "/p/" and the account number set on the
		// MyFriend extra, here "wltravel".
		assertEquals(StubServer.URL + "/p/wltravel", link);
	}
}
