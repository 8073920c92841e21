/*
 * Robolectric tests for the live-room lists, a room's goods, the goods map and the seckill
 * screens, all run as the signed-in user u1001 against the data in StubServer's Store. A test
 * launches a screen, waits for its asynchronous load, then scrolls, refreshes or clicks, and
 * checks the rows shown, the Intent started or what Store holds afterwards. Paging is triggered by
 * calling the list's private scroll listener with end-of-list positions, both in scrollToEnd and
 * in the seckill test. post sends a request straight to StubServer, so the map test can build its
 * extras from a server answer.
 */
package com.dalvadex.popular.live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.goods.SyGoodsLrAct;
import com.dalvadex.popular.act.chat.liveroom.LiveRoomListAct;
import com.dalvadex.popular.act.chat.liveroom.list.LiveRoomListMAct;
import com.dalvadex.popular.act.chat.liveroom.list.SearchLRoomAct;
import com.dalvadex.popular.act.chat.location.AmapLocationGoodsAct;
import com.dalvadex.popular.act.seckill.MainSecKillAct;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.goods.SyGoodsMap;
import com.dalvadex.popular.model.group.GroupForbidden;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.stub.Store;
import com.dalvadex.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Live rooms, the goods of a room, the goods map and seckill. */
public class LiveTest extends AppTestBase {
	/**
	 * Set inside the waitFor condition in waitStarted, because the lambda cannot assign a local
	 * variable.
	 */
	private Intent started;

	/**
	 * Runs before each test, so every screen is signed in as u1001.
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
		u.setNm("Alice Chen");
		UserProfileDao.saveLoginUserInfo(myApp().db, u);
	}

	/**
	 * Clears started, so only an Intent taken during this call counts. Intents for other
	 * activities are consumed and dropped.
	 */
	private Intent waitStarted(final Class<? extends Activity> cls) {
		started = null;
		waitFor(cls.getSimpleName(), () -> {
			Intent i = nextStarted();
			if (i != null && i.getComponent().getClassName().equals(cls.getName())) started = i;
			return started != null;
		});
		return started;
	}

	/** The rows the list shows (header and footer rows left out), as their texts. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// Positions count over the adapter including header and footer rows, so both ends are
		// trimmed. For example, with one pull-to-refresh header and 7 adapter items, indexes 1 to
		// 6 give 6 rows.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++)
			out.add(texts(a.getView(i, null, lv)));
		return out;
	}

	/**
	 * Returns the first row whose texts contain the text, with header rows included. A missing row
	 * throws AssertionError naming the text.
	 */
	private static View row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (texts(v).contains(text)) return v;
		}
		throw new AssertionError("no row with " + text);
	}

	/**
	 * Reads AbsListView's private mOnScrollListener and reports the last item as visible, then the
	 * scroll settling to idle; the screens load their next page on this. For a count of 7 it
	 * passes first 6, visible 1, total 7.
	 */
	private static void scrollToEnd(ListView lv) throws Exception {
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(lv);
		l.onScroll(lv, lv.getAdapter().getCount() - 1, 1, lv.getAdapter().getCount());
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * POSTs a form to StubServer with Alice's token placed first and returns the whole body. With
	 * "\\A" as delimiter, Scanner.next() reads to the end of the stream.
	 */
	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.URL + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("access_token=tk-alice&" + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return sc.next();
		}
	}

	/**
	 * Reads a private field declared on the object's own class; inherited fields are not found.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void clickDialogSure() {
		// Confirms the most recent dialog through its tv_sure view.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
	}

	@Test
	public void liveRoomListShowsPagesRefreshesAndEntersARoom() throws Exception {
		LiveRoomListAct act = launch(LiveRoomListAct.class, new Intent());
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.nslv_comment)).getRefreshableView();
		// The first page has 6 rows. Scrolling to the end adds Silk Workshop as the 7th.
		waitFor("first page", () -> rows(lv).size() == 6);
		List<String> rows = rows(lv);
		assertTrue(rows.get(0), rows.get(0).contains("West Lake Live") && rows.get(0).contains("Bob Li") && rows.get(0).contains("travel"));
		assertTrue(rows.get(1), rows.get(1).contains("Spring tea festival on West Lake"));

		scrollToEnd(lv);
		waitFor("second page", () -> rows(lv).size() == 7 && rows(lv).get(6).contains("Silk Workshop"));

		// Renames a room in Store, so the refresh is seen to reload from the server: the list
		// returns to the 6-row first page with the new name.
		StubServer.get().store.group("L25002").addProperty("nm", "Night Market Live (renamed)");
		((PullToRefreshListView) act.findViewById(R.id.nslv_comment)).setRefreshing();
		waitFor("refreshed page", () -> rows(lv).size() == 6 && String.join("", rows(lv)).contains("(renamed)"));

		row(lv, "West Lake Live").performClick();
		assertEquals("L25001", waitStarted(GroupChatAct.class).getStringExtra("gno"));
	}

	@Test
	public void emptyLiveRoomListStopsLoading() throws Exception {
		// Sets every group's live flag to "N", so the list request finds no rooms.
		for (JsonElement g : StubServer.get().store.list("groups")) g.getAsJsonObject().addProperty("live", "N");
		final LiveRoomListAct act = launch(LiveRoomListAct.class, new Intent());
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.nslv_comment)).getRefreshableView();
		final Field loading = LiveRoomListAct.class.getDeclaredField("isLiveLoading");
		loading.setAccessible(true);
		// Waits for the loading flag to clear and the latest dialog to close. The sleep and the
		// second wait let any late callback run; the flag must still be false afterwards.
		waitFor("the empty list", () -> !loading.getBoolean(act) && !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(300);
		waitFor("idle", () -> true);
		assertFalse(loading.getBoolean(act));
		assertEquals(0, rows(lv).size());
		assertEquals(View.GONE, act.findViewById(R.id.tv_hot_live).getVisibility());
	}

	@Test
	public void choosingACategoryListsOnlyItsRooms() throws Exception {
		SearchLRoomAct search = launch(SearchLRoomAct.class, new Intent());
		final ListView tags = (ListView) search.findViewById(R.id.lv_list);
		// Five categories; item 2 is "food".
		waitFor("categories", () -> tags.getAdapter().getCount() == 5);
		assertEquals("food", tags.getAdapter().getItem(2));
		tags.performItemClick(row(tags, "food"), 2, 2);
		Intent i = waitStarted(LiveRoomListMAct.class);
		LiveRoomListMAct act = launch(LiveRoomListMAct.class, i);
		final ListView lv = (ListView) act.findViewById(R.id.nslv_comment);
		// Only the two food rooms are listed, and the chosen category becomes the title.
		waitFor("the food rooms", () -> lv.getAdapter().getCount() == 2);
		List<String> rows = rows(lv);
		assertTrue(rows.get(0).contains("Night Market Live"));
		assertTrue(rows.get(1).contains("Bund Nights"));
		assertEquals("food", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void roomGoodsListByCategorySearchAndBuy() throws Exception {
		// The cont extra L25001 narrows the list to one room.
		LiveRoomListMAct rooms = launch(LiveRoomListMAct.class, new Intent().putExtra("cont", "L25001"));
		final ListView rlv = (ListView) rooms.findViewById(R.id.nslv_comment);
		waitFor("the room", () -> rlv.getAdapter().getCount() == 1);
		row(rlv, "West Lake Live").performClick();
		SyGoodsLrAct act = launch(SyGoodsLrAct.class, waitStarted(SyGoodsLrAct.class));
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.lv_goods_id)).getRefreshableView();
		waitFor("the goods", () -> lv.getAdapter().getCount() == 3);
		RadioGroup tabs = (RadioGroup) act.findViewById(R.id.rgChannel);
		assertEquals("All", texts(tabs.getChildAt(0)));
		// RadioGroup.check takes a view id. The single row that follows shows the Gifts filter
		// applied, with Gifts at child index 2.
		tabs.check(2);
		assertEquals("Gifts", texts(tabs.getChildAt(2)));
		assertEquals(1, lv.getAdapter().getCount());
		row(lv, "Hangzhou silk").findViewById(R.id.tv_order_now).performClick();
		assertEquals("P30002", ((SyGoods) waitStarted(CreatePreOrderAct.class).getSerializableExtra("prod")).getProdId());

		// With a title extra the screen searches the room's goods; "tea" leaves one product.
		SyGoodsLrAct found = launch(SyGoodsLrAct.class, new Intent().putExtra("title", "tea").putExtra("gno", "L25001"));
		final ListView flv = ((PullToRefreshListView) found.findViewById(R.id.lv_goods_id)).getRefreshableView();
		waitFor("the search result", () -> flv.getAdapter().getCount() == 1);
		assertTrue(texts(flv.getAdapter().getView(0, null, flv)).contains("first picking"));
	}

	@Test
	public void goodsMapMarksEachPlaceAndShowsTheTappedProduct() throws Exception {
		// Asks StubServer directly for the room's products. The lists from the answer are passed
		// as extras, each cast to Serializable.
		GroupForbidden gf = GroupForbidden.fromJson(post("/god/prodNew/267573", "gno=L25001"));
		Intent i = new Intent().putExtra("prod", (Serializable) gf.getProds()).putExtra("mapCata", (Serializable) gf.getProdMapCata())
				.putExtra("prodCata", (Serializable) gf.getProdCata()).putExtra("from", "group");
		AmapLocationGoodsAct act = launch(AmapLocationGoodsAct.class, i);
		AMap map = ((MapView) act.findViewById(R.id.mv_map)).getMap();
		List<Marker> goods = new ArrayList<>();
		// Only markers holding a SyGoodsMap are product places; any other marker is left out of
		// the count of 2.
		for (Marker m : map.getMapScreenMarkers()) if (m.getObject() instanceof SyGoodsMap) goods.add(m);
		assertEquals(2, goods.size());
		waitFor("my location", () -> map.getMyLocation() != null);
		List<CameraUpdate> moves = map.getCameraMoves();
		// The last camera move is expected to frame the places: its south-west latitude and
		// north-east longitude are compared within 1e-6.
		CameraUpdate fit = moves.get(moves.size() - 1);
		assertEquals(30.2235, fit.bounds.southwest.latitude, 1e-6);
		assertEquals(120.1616, fit.bounds.northeast.longitude, 1e-6);

		// Marker order is not fixed, so the silk marker is chosen by product id P30002.
		Marker silk = ((SyGoodsMap) goods.get(0).getObject()).getProdId().equals("P30002") ? goods.get(0) : goods.get(1);
		map.clickMarker(silk);
		int current = ((ViewPager) act.findViewById(R.id.viewPager)).getCurrentItem();
		// gViews holds one view per pager page. The page shown after the marker click must be the
		// tapped product's.
		assertTrue(texts(((List<View>) field(act, "gViews")).get(current)).contains("Hangzhou silk"));
	}

	@Test
	public void seckillRequestsPageAnswerDeleteAndHighQuality() throws Exception {
		MainSecKillAct act = launch(MainSecKillAct.class, new Intent());
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.ll_main_content).findViewById(R.id.lv_group)).getRefreshableView();
		// The adapter is null until the first load sets it, hence the null check.
		waitFor("the requests", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		scrollToEnd(lv);
		waitFor("the next page", () -> lv.getAdapter().getCount() == 6);

		// Answering opens a chat. Store must record that chat's gno under answers.u1001 of request
		// 700006.
		row(lv, "Silk scarf, blue").findViewById(R.id.tv_seckill).performClick();
		clickDialogSure();
		String gno = waitStarted(GroupChatAct.class).getStringExtra("gno");
		assertEquals(gno, Store.str(StubServer.get().store.find("seckillReqs", "gmid", "700006").getAsJsonObject("answers"), "u1001"));

		row(lv, "Hiking boots").findViewById(R.id.tv_del).performClick();
		clickDialogSure();
		// Deleting takes the list back from 6 rows to 5, and Store keeps request 700005 with st
		// "N".
		waitFor("the deleted request gone", () -> lv.getAdapter().getCount() == 5);
		assertEquals("N", Store.str(StubServer.get().store.find("seckillReqs", "gmid", "700005"), "st"));

		act.findViewById(R.id.tv_seckill).performClick();
		waitFor("the high-quality list", () -> texts(act.getWindow().getDecorView()).contains("Carol Wu: Looking for 5 kg of spring Longjing"));
		// at its end the list loads again: a new request joins the rows the list already shows
		final ListView hq = ((PullToRefreshListView) ((Fragment) field(act, "seckillFmt")).getView().findViewById(R.id.lv_group)).getRefreshableView();
		ListAdapter shown = hq.getAdapter();
		// Adds a third request to Store, which only a reload of the list can show.
		StubServer.get().store.list("buyGos").add(JsonParser.parseString("{\"gmid\":\"710003\",\"oid\":\"u1002\",\"con\":\"Two tickets for the night cruise\",\"lts\":1717500200000}"));
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) f.get(hq);
		l.onScroll(hq, 0, 3, 3); // both rows in view, under the pull-to-refresh header
		l.onScrollStateChanged(hq, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the new request", () -> texts(hq).contains("Two tickets for the night cruise"));
		// The loaded rows must join the adapter already set on the list, not a new adapter.
		assertSame(shown, hq.getAdapter());
	}
}
