/*
 * Robolectric tests that drive the group chat's media paths end to end against the stub server:
 * sending a picture, sharing a trip post, recording and playing voice clips, uploading and playing
 * video. Each test starts signed in through the @Before method and usually opens group G20001 with
 * openChat. It then works the UI and runs the IntentService that the screen started by hand with
 * runStarted, because Robolectric only records started services. Results are checked in three
 * places: the message the stub server stored (posted, body), the bytes in its OSS file store, and
 * an adapter row rebuilt with row. Order inside a test matters, for example building the OSS
 * client before each service run.
 */
package com.dalvadex.popular.media;

import android.app.Activity;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.send.SendMsgPushFmt;
import com.dalvadex.popular.act.chat.video.VideoRecordAct;
import com.dalvadex.popular.act.publish.tripshare.PublishPhotoAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.service.AudioMsgPlayerService;
import com.dalvadex.popular.service.AudioMsgRecorderService;
import com.dalvadex.popular.service.GroupMsgSendAudioService;
import com.dalvadex.popular.service.GroupMsgSendVideoService;
import com.dalvadex.popular.service.GroupMsgSinglePicCommitService;
import com.dalvadex.popular.service.MsgBtnStateService;
import com.dalvadex.popular.service.SecurityContextService;
import com.dalvadex.popular.service.ShareCommitService;
import com.dalvadex.stub.StubServer;
import com.dalvadex.stub.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.LinkedHashSet;
import java.util.Set;
import java.lang.reflect.Method;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures, voice and video of the chat through OSS (stubs/server's OssApi and MediaApi). */
public class MediaTest extends AppTestBase {
	/**
	 * Prefix the stub's OSS puts on every object URL; assertions expect a posted media URL to be
	 * this plus the object key, e.g. OSS + "hello.amr".
	 */
	private static final String OSS = "http://oss.stub.example/";

	@Before
	public void signInAlice() {
		// Stores a token and a profile for u1001 so the app starts signed in; the profile name is
		// what the picture test later expects in its own row.
		LoginResponse lr = new LoginResponse();
		lr.setAccess_token("tk-alice");
		lr.setToken_type("bearer");
		lr.setOpen_id("u1001");
		LoginDao.save(myApp().db, lr);
		LoginUser u = new LoginUser();
		u.setUoid("u1001");
		u.setNm("Alice Chen");
		UserProfileDao.saveLoginUserInfo(myApp().db, u);
		// Marks external storage as mounted and registers 100000 blocks for it, so code that
		// checks the storage state or its free space before writing media files finds room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	/** The group as GroupReceiveService stores it. */
	private static void saveGroup() {
		// Works on a deep copy, so removing the members array leaves the stub store's own group
		// record intact for other readers.
		JsonObject g = StubServer.get().store.group("G20001").deepCopy();
		g.remove("members");
		GpDao.saveSyGp(myApp().db, SyLR.fromJson(g.toString()));
	}

	private static GroupChatAct openChat() {
		saveGroup();
		// The history must load before returning, so msgs is non-empty and last() cannot index -1.
		final GroupChatAct act = launch(GroupChatAct.class, new Intent(app(), GroupChatAct.class).putExtra("gno", "G20001"));
		waitFor("the chat's history", () -> act.msgs.size() > 0);
		return act;
	}

	private static GMsg last(GroupChatAct act) {
		// Throws on an empty list; openChat waits until at least one message is present.
		return act.msgs.get(act.msgs.size() - 1);
	}

	/** A fresh row of the chat's adapter bound to the message at i. */
	private static RecyclerView.ViewHolder row(GroupChatAct act, int i) {
		// Builds and binds a new holder instead of looking up one on screen, so no layout pass is
		// needed; call it again after the data changes to see the current binding.
		RecyclerView.Adapter a = act.lv_group.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(act.lv_group, a.getItemViewType(i));
		a.bindViewHolder(h, i);
		return h;
	}

	/** The OSS client, as MyApp has SecurityContextService build it. */
	private static void oss() {
		// Running SecurityContextService once builds the OSS client that the upload services use;
		// runStarted does this before every service run.
		Robolectric.buildIntentService(SecurityContextService.class, new Intent()).create().handleIntent();
	}

	/** The intent of the last started service of cls. */
	private static Intent startedService(Class<?> cls) {
		Intent found = null;
		// Drains the whole queue of started services and keeps the last intent whose class
		// matches; intents for other services are consumed too, and the result is null when none
		// matched.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
			if (i.getComponent().getClassName().equals(cls.getName())) found = i;
		return found;
	}

	/** Runs the last started service of cls, as the system would. */
	private static void runStarted(Class<? extends IntentService> cls) {
		oss();
		// handleIntent runs onHandleIntent synchronously on the test thread, so the upload and
		// post finish before the next line.
		Robolectric.buildIntentService(cls, startedService(cls)).create().handleIntent();
	}

	/** The newest message of type tp in the server's group, and its body. */
	private static JsonObject posted(String tp) {
		JsonObject m = null;
		// Scans every stored message in order, so the last match, the one appended most recently,
		// wins; returns null if the group has no message of that type.
		for (JsonElement e : StubServer.get().store.list("messages"))
			if ("G20001".equals(Store.str(e.getAsJsonObject(), "gno")) && tp.equals(Store.str(e.getAsJsonObject(), "tp"))) m = e.getAsJsonObject();
		return m;
	}

	private static JsonObject body(JsonObject m) {
		// The message's "msg" field holds the body as a JSON string, which is parsed into an
		// object here.
		return JsonParser.parseString(Store.str(m, "msg")).getAsJsonObject();
	}

	private static File write(File f, byte[] data) throws IOException {
		// Creates missing parent directories first; an existing file is overwritten.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	private static byte[] random(int n) {
		byte[] b = new byte[n];
		// Seeded with n, so a given length always gives the same bytes; random(2000) is identical
		// on every run.
		new Random(n).nextBytes(b);
		return b;
	}

	/** bob posts a message to the group (his file already in OSS). */
	private static void postAsBob(String path, String... kv) throws Exception {
		// Keys and values are taken in pairs and only values are URL-encoded; a trailing odd key
		// is dropped. ("audio","hello.amr","sec","4") gives
		// access_token=tk-bob&gno=G20001&audio=hello.amr&sec=4.
		StringBuilder form = new StringBuilder("access_token=tk-bob&gno=G20001");
		for (int i = 0; i + 1 < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.URL + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.toString().getBytes("UTF-8"));
		}
		// The \A delimiter makes next() return the whole response; the post counts as accepted
		// only when it reports error "0".
		try (java.util.Scanner sc = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			assertTrue(sc.next().contains("\"error\":\"0\""));
		}
	}

	private static Intent started(Class<?> cls) {
		// Consumes started activities until the first one of cls and returns it; earlier ones are
		// discarded, intents without a component are skipped, and null means none matched.
		for (Intent i; (i = nextStarted()) != null; )
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		return null;
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due; idle(0) runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aPictureGoesUpToOssPostsWithItsNameAndItsCopyIsRemoved() throws Exception {
		final GroupChatAct act = openChat();
		File pic = write(new File(app().getExternalCacheDir(), "lake.jpg"), random(2000));
		// selectPic on the chat's send fragment starts PublishPhotoAct, which is then launched by
		// hand from its recorded intent.
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (f instanceof SendMsgPushFmt) ((SendMsgPushFmt) f).selectPic();
		PublishPhotoAct pick = launch(PublishPhotoAct.class, started(PublishPhotoAct.class));
		// Adding a picture starts MyAlbumAct; its result is delivered directly, with the picked
		// path in IMG_LIST.
		pick.findViewById(R.id.tv_add_pic).performClick();
		shadowOf(pick).receiveResult(started(MyAlbumAct.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(pic.getPath()))));
		// Type "110" is the single-picture message type, the same one posted("110") looks for on
		// the server.
		waitFor("the picture shown as sending", () -> "110".equals(last(act).getTp()));
		// The row's index is kept because later waits check this same row once the server's gmid
		// arrives.
		final int at = act.msgs.size() - 1;
		// The message points at a local copy the app made, not at the picked file; the copy's name
		// becomes the OSS key.
		File copy = new File(SinglePic.fromJson(last(act).getMsg()).getImg());
		assertTrue(copy.exists());

		runStarted(GroupMsgSinglePicCommitService.class);
		final JsonObject m = posted("110");
		assertEquals(OSS + copy.getName(), body(m).get("img").getAsString());
		// The uploaded object must hold exactly the picked file's bytes, and the local copy must
		// be gone after the upload.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(StubServer.get().oss.file(copy.getName()).toPath()));
		assertFalse(copy.exists());
		// The row's gmid becomes the server's gmid once the post is confirmed.
		waitFor("the posted picture in its row", () -> Store.str(m, "gmid").equals(act.msgs.get(at).getGmid()));
		// my picture row, on the right with my name, fetches the picture from its OSS URL
		final RecyclerView.ViewHolder row = row(act, at);
		assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_right_pic).getVisibility());
		assertEquals(View.GONE, row.itemView.findViewById(R.id.ll_left_msg).getVisibility());
		// Universal Image Loader's disk cache is keyed by URL, so an entry under the OSS URL shows
		// that the row fetched the picture from there.
		waitFor("the picture fetched", () -> ImageLoader.getInstance().getDiskCache().get(OSS + copy.getName()) != null);
		assertTrue(texts(row.itemView).contains("Alice Chen"));
	}

	@Test
	public void aTripShareFromThePanelGoesUpAndShowsInTheChat() throws Exception {
		// the chat opened from the Follow tab, its panel's buttons as MsgBtnStateService pulls them
		saveGroup();
		// Launched with no intent; the group saved above must appear in the Follow tab list.
		MainAct main = launch(MainAct.class, null);
		final ListView groups = (ListView) main.findViewById(R.id.lv_group);
		waitFor("the group in the Follow tab", () -> groups.getAdapter().getCount() > 0);
		// Walks the list until G20001; if the group were absent this would run past the end and
		// throw.
		int pos = 0;
		while (!"G20001".equals(((SyLR) groups.getAdapter().getItem(pos)).getGno())) pos++;
		// Clicking the row starts GroupChatAct, which started() picks up and the test launches.
		groups.performItemClick(groups.getAdapter().getView(pos, null, groups), pos, pos);
		final GroupChatAct act = launch(GroupChatAct.class, started(GroupChatAct.class));
		waitFor("the chat's history", () -> act.msgs.size() > 0);
		// The panel's button states come from MsgBtnStateService; the wait ends once state "10" is
		// in Const.msgBtnState.
		runStarted(MsgBtnStateService.class);
		waitFor("the button states", () -> Const.msgBtnState.containsKey("10"));

		act.findViewById(R.id.iv_more_type).performClick();
		// Lets the posted work that shows the type panel run before the grid is read.
		idle(600);
		GridView grid = (GridView) act.findViewById(R.id.fl_main_content).findViewById(R.id.gv_type);
		// Finds the grid entry whose type is "10", the trip share, rather than relying on its
		// position.
		for (pos = 0; !"10".equals(((MsgBtnState) grid.getAdapter().getItem(pos)).getTp()); ) pos++;
		grid.getAdapter().getView(pos, null, grid).findViewById(R.id.ll_bg).performClick();
		PublishPhotoAct publish = launch(PublishPhotoAct.class, started(PublishPhotoAct.class));
		File pic = new File(app().getExternalCacheDir(), "bridge.jpg");
		// A real 64x48 JPEG, so the picture can be decoded, unlike the random bytes used
		// elsewhere.
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (OutputStream out = new FileOutputStream(pic)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		publish.findViewById(R.id.tv_add_pic).performClick();
		shadowOf(publish).receiveResult(started(MyAlbumAct.class), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(pic.getPath()))));
		((EditText) publish.findViewById(R.id.et_content)).setText("Broken Bridge at dawn");
		publish.findViewById(R.id.tv_publish).performClick();
		// isCommitting stays true while the share is still on its way, which the wait needs before
		// the service runs.
		waitFor("the share shown as sending", () -> "10".equals(last(act).getTp()) && last(act).isCommitting());
		final int at = act.msgs.size() - 1;

		runStarted(ShareCommitService.class);
		final JsonObject m = posted("10");
		// The server stores the sender as oid, which must be the signed-in u1001.
		assertEquals("u1001", Store.str(m, "oid"));
		assertTrue(Store.str(m, "msg").contains("Broken Bridge at dawn"));
		waitFor("the posted share in its row", () -> Store.str(m, "gmid").equals(act.msgs.get(at).getGmid()));
		assertTrue(texts(row(act, at).itemView).contains("Broken Bridge at dawn"));
	}

	@Test
	public void aVoiceMessageIsRecordedThenSentWithItsLengthButNotWhenCancelledOrShort() throws Exception {
		final GroupChatAct act = openChat();
		// The recorder service is created, not started, so its onCreate runs and no intent is
		// handled.
		Robolectric.buildService(AudioMsgRecorderService.class).create();
		final List<Intent> ui = new ArrayList<>();
		// Collects the recorder's UI start and finish broadcasts, in arrival order, from the local
		// broadcast manager.
		IntentFilter filter = new IntentFilter("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_START");
		filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ui.add(intent);
			}
		}, filter);
		View talk = act.findViewById(R.id.et_content_audio_id);

		// held for 3 s and let go: start, then finish with the clip's name and 3 s
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(3000);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		idle(0);
		// Exactly one start and one finish broadcast for the single hold.
		assertEquals(2, ui.size());
		assertTrue(ui.get(0).getAction().endsWith("_UI_START"));
		assertEquals(3, ui.get(1).getIntExtra("amrTime", 0));
		// amrUri is the clip's file name, used both under AMR_SAVE_PATH and as the OSS key.
		String key = ui.get(1).getStringExtra("amrUri");
		waitFor("the clip shown as sending", () -> "190".equals(last(act).getTp()) && last(act).isCommitting());
		final int at = act.msgs.size() - 1;
		// The file is written before the service runs, since the upload reads it from
		// AMR_SAVE_PATH under the broadcast name.
		byte[] clip = random(1600); // what the microphone gave (Robolectric's MediaRecorder writes no file)
		write(new File(Const.AMR_SAVE_PATH, key), clip);
		runStarted(GroupMsgSendAudioService.class);
		final JsonObject m = posted("190");
		assertEquals(OSS + key, body(m).get("audio").getAsString());
		assertEquals(3, body(m).get("sec").getAsInt());
		assertArrayEquals(clip, Files.readAllBytes(StubServer.get().oss.file(key).toPath()));
		waitFor("the sent clip in its row", () -> Store.str(m, "gmid").equals(act.msgs.get(at).getGmid()));

		// slid up and let go (cancel), then let go at once: both finish with 0 s and nothing is sent
		int shown = act.msgs.size();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle(2000);
		// Moving to y -200, above the button, before letting go makes the release a cancel.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, -200, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, -200, 0));
		idle(0);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		idle(500);
		// Two broadcasts per hold, start then finish, give 6 in all; indexes 3 and 5 are the
		// finishes of the cancelled and the short hold.
		assertEquals(6, ui.size());
		assertEquals(0, ui.get(3).getIntExtra("amrTime", -1));
		assertEquals(0, ui.get(5).getIntExtra("amrTime", -1));
		assertEquals(act.getString(R.string.lb_short_time), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, act.msgs.size());
		// The newest voice message on the server is still the one sent above, so neither hold
		// posted anything.
		assertEquals(m, posted("190"));
	}

	@Test
	public void aVoiceMessagePlaysFromItsUrlFetchedOnceAndAPressStopsIt() throws Exception {
		byte[] clip = random(3000);
		// Puts the clip straight into the OSS store, as if another user had uploaded it.
		write(StubServer.get().oss.file("hello.amr"), clip);
		// The server files this post as type "190" with a 4 s length, as the assertion below
		// confirms.
		postAsBob("/god/groupMsg/933913", "audio", "hello.amr", "sec", "4");
		final GroupChatAct act = openChat();
		Robolectric.buildService(AudioMsgPlayerService.class).create();
		String url = OSS + "hello.amr";
		final File cache = new File(Const.AMR_SAVE_PATH, "hello.amr");
		// ShadowMediaPlayer needs media info for every data source it is given: 4000 ms long, no
		// preparation delay. Both the URL and the cache path are registered, so playback works
		// from either.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		final int at = act.msgs.size() - 1;
		assertEquals(url, body(posted("190")).get("audio").getAsString());

		// The left-side audio view is used because the clip was sent by another user.
		row(act, at).itemView.findViewById(R.id.ll_left_audio_id).performClick();
		// Playback must also leave a full copy of the clip at the cache path.
		waitFor("the clip fetched into the cache", () -> cache.length() == clip.length);
		assertTrue(speaker(act, at) instanceof AnimationDrawable);
		// 4500 ms is past the 4000 ms duration, so playback has completed and the speaker no
		// longer animates.
		idle(4500);
		assertFalse(speaker(act, at) instanceof AnimationDrawable);

		// again: from the cached copy (the URL can't be read any more); a second press stops it
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("not fetched twice"));
		row(act, at).itemView.findViewById(R.id.ll_left_audio_id).performClick();
		idle(1000);
		assertTrue(speaker(act, at) instanceof AnimationDrawable);
		// A press while the clip is playing stops it, and the speaker stops animating.
		row(act, at).itemView.findViewById(R.id.ll_left_audio_id).performClick();
		idle(0);
		assertFalse(speaker(act, at) instanceof AnimationDrawable);
		assertArrayEquals(clip, Files.readAllBytes(cache.toPath()));
	}

	private static Object speaker(GroupChatAct act, int i) {
		// Rebuilds the row on every call, so the drawable reflects the current playing state.
		return ((ImageView) row(act, i).itemView.findViewById(R.id.iv_left_audio_speeker_id)).getDrawable();
	}

	@Test
	public void aVideoUploadsWithItsThumbnailAndItsRowShowsTheProgress() throws Exception {
		final GroupChatAct act = openChat();
		// The first press on the record button starts recording; the second one below stops it.
		act.findViewById(R.id.iv_sent_video).performClick();
		VideoRecordAct rec = launch(VideoRecordAct.class, started(VideoRecordAct.class));
		rec.findViewById(R.id.btn_video_record).performClick();
		// what the camera recorded (Robolectric's MediaRecorder writes no file), 6.5 s long
		byte[] video = random(32 * 1024 * 1024);
		write(rec.videoFile, video);
		// A duration of 6500 ms is what becomes the posted length "6.5".
		ShadowMediaMetadataRetriever.addMetadata(rec.videoFile.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6500");
		rec.findViewById(R.id.btn_video_record).performClick();
		waitFor("the video shown as sending", () -> "230".equals(last(act).getTp()));
		final int at = act.msgs.size() - 1;
		// uploaded on the service's worker thread; meanwhile the row shows how far it got
		oss();
		final Intent upload = startedService(GroupMsgSendVideoService.class);
		// The service is only created; onHandleIntent is protected, so it is called through
		// reflection on its own thread. This leaves the test thread free to run the main looper
		// while the upload goes on.
		final IntentService svc = Robolectric.buildIntentService(GroupMsgSendVideoService.class, upload).create().get();
		final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Thread worker = new Thread(() -> {
			try {
				handle.invoke(svc, upload);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		worker.start();
		Set<String> shown = new LinkedHashSet<>();
		RecyclerView.ViewHolder row = row(act, at);
		// While the worker runs, main-looper tasks are run one by one, the row is rebound and its
		// status text is recorded; the set keeps each distinct text in first-seen order. When the
		// looper is idle, the loop spins.
		while (worker.isAlive()) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) continue;
			shadowOf(Looper.getMainLooper()).runOneTask();
			act.lv_group.getAdapter().bindViewHolder(row, at);
			shown.add(texts(row.itemView.findViewById(R.id.rl_right_video_status_id)));
		}
		final JsonObject m = posted("230");
		// The thumbnail's key is the video's name with .mp4 replaced by .jpg, e.g. v.mp4 becomes
		// v.jpg.
		String name = rec.videoFile.getName(), pic = name.replace(".mp4", ".jpg");
		assertEquals(OSS + name, body(m).get("video").getAsString());
		assertEquals(OSS + pic, body(m).get("pic").getAsString());
		assertEquals("6.5", body(m).get("tm").getAsString());
		assertArrayEquals(video, Files.readAllBytes(StubServer.get().oss.file(name).toPath()));
		assertTrue(StubServer.get().oss.file(pic).length() > 0);
		// The local thumbnail under VCR_SAVE_PATH must be deleted after it is uploaded.
		assertFalse(new File(Const.VCR_SAVE_PATH, pic).exists());
		waitFor("the sent video in its row", () -> Store.str(m, "gmid").equals(act.msgs.get(at).getGmid()));
		boolean part = false;
		// Matches the sending label followed by "(N%)..." with N from 1 to 99; "(37%)..." matches,
		// while "(0%)..." and "(100%)..." do not.
		for (String t : shown) part |= t.matches(act.getString(R.string.lb_sending) + "\\([1-9][0-9]?%\\)\\.\\.\\.");
		assertTrue(shown.toString(), part);
	}

	@Test
	public void aServerVideoPlaysFullscreenInTheJcPlayer() throws Exception {
		write(StubServer.get().oss.file("trip.mp4"), random(4000));
		write(StubServer.get().oss.file("trip.jpg"), random(500));
		// The posted video value carries tm and size as a query string, while the player below
		// must receive the URL without it.
		postAsBob("/god/groupMsg/691126", "video", "trip.mp4?tm=12.5&size=4.2", "pic", "trip.jpg");
		final GroupChatAct act = openChat();
		// Marks the player's Wi-Fi prompt as already shown, so the click goes straight to
		// playback.
		JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
		JCVideoPlayerManager.FIRST_FLOOR_JCVD = null; // an earlier test's player, its screen gone
		row(act, act.msgs.size() - 1).itemView.findViewById(R.id.iv_left_play).performClick();
		// The full-screen player is added to the activity under JCVideoPlayer.FULLSCREEN_ID.
		JCVideoPlayerStandard player = (JCVideoPlayerStandard) act.findViewById(JCVideoPlayer.FULLSCREEN_ID);
		assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
		assertEquals(OSS + "trip.mp4", JCMediaManager.CURRENT_PLAYING_URL);
	}
}
