/*
 * Robolectric tests for the trip-share features against the stub server. They cover the peer feed
 * with paging, comments and paid pinning, the user's own shares and deleting them, the recommended
 * rows on Discover, choosing a tag, and publishing a share with a picture and a voice note. Data
 * is seeded by writing JSON messages straight into the stub store, and screens are reached by
 * clicking through MainAct and launching the intents it starts. Background work runs only when a
 * test runs a started IntentService itself, through runStarted or buildIntentService, so the order
 * of those calls decides what the screens can show. Lists are read through their adapters, and
 * rows are bound fresh with getView rather than laid out.
 */
package com.dalvadex.popular.trips;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.discovery.peerextend.TourPeerExtAct;
import com.dalvadex.popular.act.my.publish.ts.MyTripShareAct;
import com.dalvadex.popular.act.pay.PaymentChannelAct;
import com.dalvadex.popular.act.publish.tripshare.PublishPhotoAct;
import com.dalvadex.popular.act.publish.tripshare.tags.TagsChooseAct;
import com.dalvadex.popular.act.tripshare.RecommentMapView;
import com.dalvadex.popular.act.tripshare.RecommentNomalView;
import com.dalvadex.popular.act.tripshare.RecommentVideoView;
import com.dalvadex.popular.act.tripshare.theme.RecommentThemeAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TsRp;
import com.dalvadex.popular.service.ScanAndPullRecommentDataService;
import com.dalvadex.popular.service.SecurityContextService;
import com.dalvadex.popular.service.ShareCommitService;
import com.dalvadex.stub.Store;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The peer feed, my trip shares, the recommend rows (Discover and Me tabs), tags and publishing a trip share. */
public class TripsTest extends AppTestBase {

	@Before
	public void signInAlice() {
		// A stored token plus a user record for u1001 make the app run as a signed-in Alice.
		LoginResponse lr = new LoginResponse();
		lr.setAccess_token("tk-alice");
		lr.setToken_type("bearer");
		lr.setOpen_id("u1001");
		LoginDao.save(myApp().db, lr);
		LoginUser u = new LoginUser();
		u.setUoid("u1001");
		u.setNm("Alice Chen");
		UserProfileDao.saveLoginUserInfo(myApp().db, u);
	}

	private static Store store() {
		// The stub server's live store; changes made here show up in the server's later replies.
		return StubServer.get().store;
	}

	/** A trip share bob posts to the server's peer feed. */
	private static JsonObject addShare(String con, long lts) {
		// Posts into group S1000009, the same group the publish test looks in for its new share.
		return addShare("S1000009", con, lts);
	}

	private static JsonObject addShare(String gno, String con, long lts) {
		// Builds a type "10" message whose msg field holds the share as a JSON string; gmid comes
		// from the store's id counter, and both timestamps take lts.
		JsonObject ts = new JsonObject();
		ts.addProperty("oid", "u1002");
		ts.addProperty("con", con);
		JsonObject m = new JsonObject();
		m.addProperty("gmid", store().nextId());
		m.addProperty("gno", gno);
		m.addProperty("oid", "u1002");
		m.addProperty("tp", "10");
		m.addProperty("msg", ts.toString());
		m.addProperty("st", "Y");
		m.addProperty("lts", lts);
		m.addProperty("ults", lts);
		// The same object is added and returned, so callers can change fields such as oid or rcmt
		// afterwards, as the own-share tests do, before the server is next asked.
		store().list("messages").add(m);
		return m;
	}

	private static ListView list(android.app.Activity act) {
		// Finds the list through the platform's list id.
		return (ListView) act.findViewById(android.R.id.list);
	}

	private static GMsg item(ListView lv, int i) {
		return (GMsg) lv.getAdapter().getItem(i);
	}

	private static int indexOf(ListView lv, String gmid) {
		// Linear search by gmid; returns -1 when the share is not in the list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (gmid.equals(item(lv, i).getGmid())) return i;
		return -1;
	}

	/** The row the feed's adapter binds for position i. */
	private static View row(ListView lv, int i) {
		// Binds a fresh row with no view to reuse, so its text matches the item's current state
		// without a layout pass.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String con(GMsg m) {
		// Parses the message's JSON payload and returns the share's text.
		return com.dalvadex.popular.model.msg.TripShare.fromJson(m.getMsg()).getCon();
	}

	private static String replies(GMsg m) {
		StringBuilder sb = new StringBuilder();
		// Joins replies as name:text; with an ASCII colon, unlike the full-width colon the rows
		// display; the result is empty when the share has no replies.
		if (m.getRps() != null) for (TsRp rp : m.getRps()) sb.append(rp.getMn()).append(':').append(rp.getTxt()).append(';');
		return sb.toString();
	}

	/** Scrolls the list to its end as a fling that stops there would. */
	private static void scrollToEnd(ListView lv) throws Exception {
		// Reaches the list's private scroll listener by reflection so the test can call it
		// directly.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(lv);
		int n = lv.getAdapter().getCount();
		// Reports the last row as the only visible one, then an idle state; with 10 rows that is
		// first visible 9, count 1, total 10.
		l.onScroll(lv, n - 1, 1, n);
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A view of the latest dialog's own layout. */
	private static View dialogView(int id) {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown; otherwise looks the id up in the dialog
		// window.
		return d == null ? null : d.getWindow().findViewById(id);
	}

	private static List<String> gmids(List<GMsg> msgs) {
		List<String> l = new ArrayList<>();
		for (GMsg m : msgs) l.add(m.getGmid());
		return l;
	}

	/** The home on its Discover tab. */
	private static MainAct openDiscover() {
		// Launches home with no intent and switches to the Discover tab.
		MainAct main = launch(MainAct.class, null);
		main.findViewById(R.id.rl_tab_discover).performClick();
		return main;
	}

	/** Discover's entry to the peer feed, after Discover's pull stored the recommended shares. */
	private static TourPeerExtAct openFeed() {
		MainAct main = openDiscover();
		// Discover starts the recommend pull service; running it here stores the recommended
		// shares before the feed opens.
		runStarted(ScanAndPullRecommentDataService.class, null);
		main.findViewById(R.id.tv_tour_peers).performClick();
		// Takes the intent the Discover entry started, checks that it targets the feed, and
		// launches it.
		Intent open = nextStarted();
		assertEquals(TourPeerExtAct.class.getName(), open.getComponent().getClassName());
		final TourPeerExtAct act = launch(TourPeerExtAct.class, open);
		// Waits for rows and also for share 910003 to carry the seeded comment, so that every test
		// starts with comments loaded.
		waitFor("the feed with its comments", () -> list(act).getAdapter().getCount() > 0
				&& replies(item(list(act), indexOf(list(act), "910003"))).contains("Where do we meet?"));
		return act;
	}

	@Test
	public void peerFeedShowsNewestFirstPagesToTheOldestThenPullsANewerShare() throws Exception {
		// Adds 25 shares one minute apart, dated further back as i rises, so "old share 25" is the
		// oldest.
		for (int i = 1; i <= 25; i++) addShare("old share " + i, 1717300000000L - i * 60000L);
		TourPeerExtAct act = openFeed();
		final ListView lv = list(act);
		// The first page holds 10 rows, newest first.
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("910003", item(lv, 0).getGmid());
		for (int i = 1; i < 10; i++) assertTrue(item(lv, i - 1).getLts() >= item(lv, i).getLts());
		assertTrue(texts(row(lv, 0)).contains("Driving to Suzhou on Sunday"));
		assertTrue(texts(row(lv, 0)).contains("Bob Li：Where do we meet?"));
		// No share is pinned yet, so no row shows the on-top label.
		for (int i = 0; i < 10; i++) assertFalse(texts(row(lv, i)).contains(app().getString(R.string.trips_lb_on_top)));

		// 3 seeded + 25 old on the server; scrolling to the end pages in the older ones
		waitFor("all older shares", () -> {
			// Scrolling on every pass keeps asking for pages until all 28 rows are shown.
			scrollToEnd(lv);
			return lv.getAdapter().getCount() == 28;
		});
		// The oldest share ends the list at index 27.
		assertEquals("old share 25", con(item(lv, 27)));

		// past the oldest: the next page comes back empty, and the feed still pulls
		Field loading = TourPeerExtAct.class.getDeclaredField("isLoading");
		loading.setAccessible(true);
		waitFor("the last page stored", () -> !loading.getBoolean(act));
		scrollToEnd(lv);
		// A scroll past the oldest share still starts a request.
		assertTrue(loading.getBoolean(act));
		waitFor("the empty page", () -> !loading.getBoolean(act));
		// Timestamped now, so it sorts ahead of every other share.
		addShare("Fresh from the trail", System.currentTimeMillis());
		((com.handmark.pulltorefresh.library.PullToRefreshListView) act.findViewById(R.id.nslv_comment)).setRefreshing();
		// Pull-to-refresh must bring the new share to the top even after paging found nothing
		// more.
		waitFor("the newer share on top", () -> "Fresh from the trail".equals(con(item(lv, 0))));
	}

	@Test
	public void commentAndReplyShowUnderTheShare() throws Exception {
		TourPeerExtAct act = openFeed();
		final ListView lv = list(act);
		// The index of share 910002 is taken once and reused across the waits.
		final int p = indexOf(lv, "910002");
		// The row's comment button aims the input bar at this share.
		row(lv, p).findViewById(R.id.tv_cmt).performClick();
		((EditText) act.findViewById(R.id.et_input)).setText("I'm in");
		act.findViewById(R.id.tv_send_text).performClick();
		// Checked through replies(), which joins name and text with an ASCII colon.
		waitFor("the comment", () -> replies(item(lv, p)).contains("Alice Chen:I'm in"));

		// tapping a comment answers in its thread
		((ViewGroup) row(lv, p).findViewById(R.id.ll_replys)).getChildAt(0).performClick();
		((EditText) act.findViewById(R.id.et_input)).setText("Meet at the night market gate");
		act.findViewById(R.id.tv_send_text).performClick();
		// The answer is added to the same share, which brings it to two replies.
		waitFor("the reply", () -> item(lv, p).getRps().size() == 2);
		String shown = texts(row(lv, p));
		// Rows show name and text joined by a full-width colon.
		assertTrue(shown, shown.contains("Alice Chen：I'm in") && shown.contains("Alice Chen：Meet at the night market gate"));
		// The server keeps both under the coms array of the share's tripShares record.
		assertEquals(2, Store.arr(store().find("tripShares", "mid", "910002"), "coms").size());
	}

	@Test
	public void putOwnShareOnTopAfterPaying() throws Exception {
		TourPeerExtAct act = openFeed();
		final ListView lv = list(act);
		// The top button is hidden on 910001 and can be clicked on 910003.
		assertEquals(View.GONE, row(lv, indexOf(lv, "910001")).findViewById(R.id.tv_top).getVisibility());
		row(lv, indexOf(lv, "910003")).findViewById(R.id.tv_top).performClick();
		// The pay dialog is found through a view in its own layout; its text states the price in
		// coins.
		waitFor("the pay dialog", () -> dialogView(R.id.tv_txt) != null);
		assertTrue(((TextView) dialogView(R.id.tv_txt)).getText().toString().contains("5 coins"));
		dialogView(R.id.tv_sure).performClick();
		// Confirming starts the payment screen; the order code of its Payment is kept for the next
		// step.
		Intent pay = nextStarted();
		assertEquals(PaymentChannelAct.class.getName(), pay.getComponent().getClassName());
		String oc = ((com.dalvadex.popular.model.pay.Payment) pay.getSerializableExtra("payData")).getOc();

		// Marks the order paid directly on the stub server, without going through the payment
		// screen.
		store().find("orders", "oc", oc).addProperty("paid", "Y");
		// A second tap, now with a paid order, pins the share.
		row(lv, indexOf(lv, "910003")).findViewById(R.id.tv_top).performClick();
		// The pinned share moves to row 0 with rank 1, and the server message stores the rank as
		// the string "1".
		waitFor("the share on top", () -> "910003".equals(item(lv, 0).getGmid()) && item(lv, 0).getRank() == 1);
		assertEquals("1", Store.str(store().find("messages", "gmid", "910003"), "rank"));
		assertTrue(texts(row(lv, 0)).contains(act.getString(R.string.trips_lb_on_top)));
	}

	@Test
	public void myTripSharesListOwnSharesAndADeleteLeavesDiscoverWithoutIt() {
		JsonObject mine = addShare("S1000001", "Tea terraces at dawn", 1717600000000L);
		// Reassigns the share to Alice and flags it as recommended, so it shows both in her own
		// list and on Discover.
		mine.addProperty("oid", "u1001");
		mine.addProperty("rcmt", "Y");
		MainAct main = openDiscover();
		runStarted(ScanAndPullRecommentDataService.class, null);
		final RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_recomment);
		// The three seeded recommendations plus this one.
		waitFor("my share recommended", () -> rv.getAdapter().getItemCount() == 4);

		main.findViewById(R.id.rl_tab_mine).performClick();
		main.findViewById(R.id.tv_my_trip_share).performClick();
		// Launches the intent that the Me tab's entry started.
		final MyTripShareAct act = launch(MyTripShareAct.class, nextStarted());
		final ListView lv = list(act);
		// Alice's share comes first and 910003 second; the wait also covers the comment loading.
		waitFor("my shares with their comment", () -> lv.getAdapter().getCount() == 2 && replies(item(lv, 1)).contains("Where do we meet?"));
		// The own list exposes the id through getMid, which matches the server's gmid.
		assertEquals(Store.str(mine, "gmid"), item(lv, 0).getMid());
		assertEquals("910003", item(lv, 1).getMid());
		String shown = texts(row(lv, 1));
		assertTrue(shown, shown.contains("Driving to Suzhou on Sunday") && shown.contains("Bob Li：Where do we meet?"));

		// Deleting goes through the confirm dialog's sure button.
		row(lv, 0).findViewById(R.id.tv_del).performClick();
		dialogView(R.id.tv_sure).performClick();
		// Discover drops back to three rows and the local list to one, while the server marks the
		// message with st "N" instead of removing it.
		waitFor("the share gone from Discover", () -> rv.getAdapter().getItemCount() == 3);
		assertEquals(1, lv.getAdapter().getCount());
		waitFor("the share deleted on the server", () -> "N".equals(Store.str(mine, "st")));
	}

	/** Runs the started service of that class, as the system would. */
	private static void runStarted(Class<? extends android.app.IntentService> cls, String extra) {
		Intent i;
		do {
			// Takes started services off the queue until one of cls turns up, skipping any others;
			// when extra is given, the service must also carry it. Once the queue is empty,
			// getComponent is called on null and throws.
			i = shadowOf(app()).getNextStartedService();
		} while (!cls.getName().equals(i.getComponent().getClassName()) || extra != null && !i.hasExtra(extra));
		// Creates the service and runs its intent handler on the test thread.
		Robolectric.buildIntentService(cls, i).create().handleIntent();
	}

	@Test
	public void recommendRowsShowMapPlainAndVideo() {
		MainAct main = openDiscover();
		runStarted(ScanAndPullRecommentDataService.class, null);
		final RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv_recomment);
		// The three seeded recommended shares.
		waitFor("the recommended rows", () -> rv.getAdapter().getItemCount() == 3);
		// Measures and lays out at 1080 by up to 8000 pixels, so every row gets a view holder.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
		rv.layout(0, 0, 1080, 8000);

		// newest (highest rank) first: the video, the plain share, the place
		RecommentVideoView video = (RecommentVideoView) rv.findViewHolderForAdapterPosition(0);
		RecommentNomalView plain = (RecommentNomalView) rv.findViewHolderForAdapterPosition(1);
		RecommentMapView map = (RecommentMapView) rv.findViewHolderForAdapterPosition(2);
		// The map row shows its place text, and the video row shows the file size.
		assertEquals("Broken Bridge, West Lake", map.tv_desc_location.getText().toString());
		assertEquals("5.2M", video.tv_size.getText().toString());

		// the plain share's long text folds to 6 lines and toggles
		plain.tv_comment_all.getViewTreeObserver().dispatchOnPreDraw();
		// A pre-draw lets the row count its lines and fold them; the labels are the Chinese for
		// "full text" and "collapse".
		assertEquals("全文", plain.tv_comment_show_all.getText().toString());
		assertEquals(6, plain.tv_comment_all.getMaxLines());
		plain.tv_comment_show_all.performClick();
		assertEquals("收起", plain.tv_comment_show_all.getText().toString());
		// Unfolding removes the line limit, and a second click folds back to 6 lines.
		assertEquals(Integer.MAX_VALUE, plain.tv_comment_all.getMaxLines());
		plain.tv_comment_show_all.performClick();
		assertEquals(6, plain.tv_comment_all.getMaxLines());

		// #topic# opens its theme
		Spanned text = (Spanned) map.tv_comment_all.getText();
		// The map row's text carries a clickable span for the #West Lake# topic, and the first
		// span opens the theme screen with the topic as its title.
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		spans[0].onClick(map.tv_comment_all);
		Intent theme = nextStarted();
		assertEquals(RecommentThemeAct.class.getName(), theme.getComponent().getClassName());
		assertEquals("#West Lake#", theme.getStringExtra("title"));

		// the video plays in the player
		JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
		// With the Wi-Fi tip marked as shown, the start button goes straight to preparing, and the
		// player library's static URL records the video address.
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) video.itemView.findViewById(R.id.jiecao_videoplayer_item);
		player.startButton.performClick();
		assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
		assertEquals("http://127.0.0.1:18080/img/boat.mp4", JCMediaManager.CURRENT_PLAYING_URL);
	}

	@Test
	public void pullStoresNewRecommendationsWithRisingRank() {
		// Runs the pull directly; the three seeded recommendations come back highest rank first.
		Robolectric.buildIntentService(ScanAndPullRecommentDataService.class, new Intent()).create().handleIntent();
		List<GMsg> first = MsgDao.getMsgShareLiveByRank(myApp().db);
		assertEquals(Arrays.asList("910013", "910012", "910011"), gmids(first));
		// On the next pull, a newly recommended share must be stored above the earlier ones with a
		// higher rank.
		JsonObject m = addShare("S1000001", "Sunrise over the lake", System.currentTimeMillis());
		m.addProperty("rcmt", "Y");
		Robolectric.buildIntentService(ScanAndPullRecommentDataService.class, new Intent()).create().handleIntent();
		List<GMsg> all = MsgDao.getMsgShareLiveByRank(myApp().db);
		assertEquals(4, all.size());
		assertEquals(Store.str(m, "gmid"), all.get(0).getGmid());
		assertTrue(all.get(0).getRank() > first.get(0).getRank());
	}

	@Test
	public void chooseTagFiltersAndReturnsIt() {
		// The intent carries gno and bcType, and the tag button starts the chooser.
		PublishPhotoAct publish = launch(PublishPhotoAct.class, new Intent(app(), PublishPhotoAct.class)
				.putExtra("gno", "S1000009").putExtra("bcType", "x"));
		publish.findViewById(R.id.tv_tags).performClick();
		Intent choose = nextStarted();
		assertEquals(TagsChooseAct.class.getName(), choose.getComponent().getClassName());
		final TagsChooseAct act = launch(TagsChooseAct.class, choose);
		final RecyclerView rc = (RecyclerView) act.findViewById(R.id.rc_tags);
		// The server lists three tags; typing "hi" leaves one, hiking.
		waitFor("the server's tags", () -> rc.getAdapter().getItemCount() == 3);
		((EditText) act.findViewById(R.id.et_search)).setText("hi");
		waitFor("the filtered tags", () -> rc.getAdapter().getItemCount() == 1);
		// Layout gives the filtered row a holder to click.
		rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		rc.layout(0, 0, 1080, 2000);
		rc.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_content).performClick();
		// Clicking the row finishes the chooser with the tag under "result"; passing that back
		// sets the publish screen's tag label.
		assertTrue(act.isFinishing());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("hiking", result.getStringExtra("result"));
		shadowOf(publish).receiveResult(choose, android.app.Activity.RESULT_OK, result);
		assertEquals("Tags: hiking", ((TextView) publish.findViewById(R.id.tv_tags)).getText().toString());
	}

	@Test
	public void publishUploadsPicturesAndVoiceAndAppearsInTheFeed() throws Exception {
		TourPeerExtAct feed = openFeed();
		feed.findViewById(R.id.iv_publish).performClick();
		Intent open = nextStarted();
		assertEquals(PublishPhotoAct.class.getName(), open.getComponent().getClassName());
		PublishPhotoAct act = launch(PublishPhotoAct.class, open);

		// A small solid-colour JPEG in the external cache is handed back as the album's pick.
		File pic = new File(app().getExternalCacheDir(), "walk.jpg");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3F7ECC);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		act.findViewById(R.id.tv_add_pic).performClick();
		Intent album = nextStarted();
		shadowOf(act).receiveResult(album, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(pic.getPath()))));
		// A file holding only the AMR header is placed under Const.AMR_SAVE_PATH, and the
		// broadcast names it as a 5-second voice note.
		File amr = new File(Const.AMR_SAVE_PATH, "walk.amr");
		amr.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(amr)) {
			out.write("#!AMR\n".getBytes());
		}
		LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_FINISH")
				.putExtra("amrUri", "walk.amr").putExtra("amrTime", 5));
		// This wait ends at once; it only runs the looper so the broadcast is delivered.
		waitFor("the voice note", () -> true);
		((EditText) act.findViewById(R.id.et_content)).setText("Evening walk round the lake, join us");
		act.findViewById(R.id.tv_publish).performClick();
		// Publishing closes the screen, and the share shows at the top of the feed as committing.
		assertTrue(act.isFinishing());
		final ListView lv = list(feed);
		waitFor("the share shown as sending", () -> item(lv, 0).isCommitting());

		// Runs the security service and then the commit service, which is picked out by its tmpid
		// extra.
		Robolectric.buildIntentService(SecurityContextService.class, new Intent()).create().handleIntent();
		runStarted(ShareCommitService.class, "tmpid");

		JsonObject posted = null;
		// Finds the new server message by group and text, keeping the last match.
		for (JsonElement e : store().list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if ("S1000009".equals(Store.str(m, "gno")) && Store.str(m, "msg").contains("Evening walk round the lake")) posted = m;
		}
		assertNotNull(posted);
		assertEquals("u1001", Store.str(posted, "oid"));
		// The last path part of the first image URL names the uploaded file in the stub object
		// store; the voice file keeps the name walk.amr.
		String img = com.google.gson.JsonParser.parseString(Store.str(posted, "msg")).getAsJsonObject().getAsJsonArray("imgs").get(0).getAsString();
		assertTrue(StubServer.get().oss.file(img.substring(img.lastIndexOf('/') + 1)).exists());
		assertTrue(StubServer.get().oss.file("walk.amr").exists());
		final String gmid = Store.str(posted, "gmid");
		// Row 0 must end up with the server's gmid and no longer be committing.
		waitFor("the posted share in the feed", () -> gmid.equals(item(lv, 0).getGmid()) && !item(lv, 0).isCommitting());
		assertTrue(texts(row(lv, 0)).contains("Evening walk round the lake, join us"));
	}
}
