/*
 * Robolectric tests for the code-scanning screen and its result screen, run against the stub
 * server with Alice signed in before each test. ZXing builds a QR code, which reaches the scanner
 * either as a PNG picked through the album screen or as NV21 camera preview frames. The tests then
 * check which result screen starts and with which extras. Other tests start the result screen
 * directly with a code text and a scan type, and check the screen it opens or the toast it shows.
 * waitStarted keeps its match in the started field, so that field must be set back to null before
 * waiting for a second class.
 */
package com.dalvadex.popular.qrc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dalvadex.popular.AppTestBase;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.act.qrc.ScanResultCodeAct;
import com.dalvadex.popular.act.qrc.ShowScanResultTextAct;
import com.dalvadex.popular.act.tripshare.AdWebActivity;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.scanning.zxing.camera.CameraManager;
import com.dalvadex.stub.StubServer;
import com.dalvadex.stub.Store;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a code (camera or album), reading it and opening what it names. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {
	/**
	 * Profile link used by the album and person tests; the person test expects the stub server to
	 * resolve it to user u1002.
	 */
	private static final String BOB_CODE = "http://127.0.0.1:18080/p/bob";
	/**
	 * Intent last matched by waitStarted; once set it is returned at once by any later wait,
	 * whatever class is asked for, until it is cleared to null.
	 */
	private Intent started;

	@Before
	public void signInAlice() {
		// Reports a camera so the scanner screen can open one; the no-camera test turns the
		// feature off again.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		LoginResponse lr = new LoginResponse();
		lr.setAccess_token("tk-alice");
		lr.setToken_type("bearer");
		lr.setOpen_id("u1001");
		// A stored token plus the user record for u1001 make the screens run as a signed-in Alice.
		LoginDao.save(myApp().db, lr);
		LoginUser u = new LoginUser();
		u.setUoid("u1001");
		u.setNo("alice");
		u.setNm("Alice Chen");
		UserProfileDao.saveLoginUserInfo(myApp().db, u);
	}

	private static BitMatrix qr(String text) throws Exception {
		// Encodes the text as a 240 by 240 QR matrix, where true cells are dark modules.
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
	}

	/** Runs the looper until an activity of that class is started; returns its intent. */
	private Intent waitStarted(final Class<? extends Activity> cls) {
		// Each pass takes the next started intent off the queue; intents for other classes are
		// dropped, and the wait ends once one names cls.
		waitFor(cls.getSimpleName(), () -> {
			Intent i = nextStarted();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) started = i;
			return started != null;
		});
		return started;
	}

	private static ScanResultCodeAct scanResult(String result, String scanType) {
		// Starts the result screen the way the scanner does, with the decoded text under "result"
		// and its kind under "scanType".
		return launch(ScanResultCodeAct.class, new Intent(app(), ScanResultCodeAct.class).putExtra("result", result).putExtra("scanType", scanType));
	}

	@Test
	public void albumImageDecodesAndOpensResult() throws Exception {
		BitMatrix m = qr(BOB_CODE);
		// Paints the matrix pixel by pixel in black and white at the same size, then saves it as a
		// lossless PNG in the cache directory for the album result.
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		File png = new File(app().getCacheDir(), "code.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RichScanAct act = launch(RichScanAct.class, new Intent(app(), RichScanAct.class));
		// The right-hand button opens the album picker.
		act.findViewById(R.id.tv_right_scan).performClick();
		Intent album = waitStarted(MyAlbumAct.class);
		// Clears the album intent so the next wait looks for the result screen instead of
		// returning it.
		started = null;
		// Hands the PNG path back under IMG_LIST as the album screen's result; the scanner decodes
		// the code from that file.
		shadowOf(act).receiveResult(album, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IMG_LIST", new ArrayList<>(Arrays.asList(png.getPath()))));
		Intent res = waitStarted(ScanResultCodeAct.class);
		assertEquals(BOB_CODE, res.getStringExtra("result"));
		// The profile link is classed as a person code.
		assertEquals(RichScanAct.TYPE_PERSON, res.getStringExtra("scanType"));
	}

	@Test
	public void cameraFrameIsDecodedAndEndsScan() throws Exception {
		ActivityController<RichScanAct> c = Robolectric.buildActivity(RichScanAct.class).setup();
		RichScanAct act = c.get();
		SurfaceView preview = act.findViewById(R.id.preview_view);
		// Reports a size for the preview surface, which lets the scanner open the camera and start
		// the preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceChanged(preview.getHolder(), 0, 320, 470);
		Camera camera = CameraManager.get().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 frames: a grey wall first (no code: the decoder asks for the next frame), then the code.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Mid grey in every luma and chroma byte gives a picture with no code in it.
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame.clone());
		BitMatrix m = qr("Meet at the west gate at nine");
		// Centres the code in the frame; with a 640 by 480 preview and a 240-module matrix, the
		// offsets would be 200 and 120.
		int ox = (size.width - m.getWidth()) / 2, oy = (size.height - m.getHeight()) / 2;
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				boolean in = x >= ox && y >= oy && x < ox + m.getWidth() && y < oy + m.getHeight();
				// Writes only the luma plane, 0 for dark modules and 255 elsewhere; the chroma
				// bytes after it keep the earlier grey.
				frame[y * size.width + x] = (byte) (in && m.get(x - ox, y - oy) ? 0 : 255);
			}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent res = waitStarted(ScanResultCodeAct.class);
		assertEquals("Meet at the west gate at nine", res.getStringExtra("result"));
		assertEquals(RichScanAct.TYPE_TEXT, res.getStringExtra("scanType"));
		// A decoded frame ends the scanner screen.
		assertTrue(act.isFinishing());
		c.pause().stop().destroy();
		// Tearing the screen down must release the camera.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void withoutCameraTheScannerClosesCleanly() throws Exception {
		// Clears the camera manager singleton so this test does not start with one left by an
		// earlier test.
		setStatic(CameraManager.class, "cameraManager", null);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		ActivityController<RichScanAct> c = Robolectric.buildActivity(RichScanAct.class).setup();
		// With no camera, the scanner finishes during setup.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void personCodeOpensProfile() {
		scanResult(BOB_CODE, RichScanAct.TYPE_PERSON);
		// The result screen resolves the link to a user and opens that user's profile under "oid".
		assertEquals("u1002", waitStarted(FriendInfoAct.class).getStringExtra("oid"));
	}

	@Test
	public void groupCodeEntersGroup() {
		scanResult("http://127.0.0.1:18080/g/G20002", RichScanAct.TYPE_GROUP);
		assertEquals("G20002", waitStarted(GroupChatAct.class).getStringExtra("gno"));
		// Entering the group also adds Alice, u1001, to the group's members on the stub server.
		assertTrue(Store.has(StubServer.get().store.group("G20002"), "members", "u1001"));
	}

	@Test
	public void productBarcodeOpensItsGoodsRoom() {
		// A numeric barcode sent as PURE_NUM leads to the goods room L25001 held by the stub
		// server.
		scanResult("6901234567892", RichScanAct.PURE_NUM);
		assertEquals("L25001", waitStarted(GroupChatAct.class).getStringExtra("gno"));
	}

	@Test
	public void aTripLineLinkOpensItsLine() {
		// an underscore before the last "/" is not the one that ends the line's id
		final ScanResultCodeAct act = scanResult("http://127.0.0.1:18080/trip_lines/p/T88_1", RichScanAct.TYPE_PRODUCT);
		// The screen finishing with no toast shows that the line id was read and the line was
		// found.
		waitFor("the line's reply", act::isFinishing);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBusCardWithoutItsProductIsReported() {
		ScanResultCodeAct act = scanResult("http://127.0.0.1:18080/card/zf/G20002/", RichScanAct.TYPE_URL);
		// A bus card link that names no product shows the generic error message as a toast, which
		// is checked straight after launch.
		assertEquals(act.getString(R.string.msg_err_1000), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plainTextShowsInTextScreen() {
		scanResult("Gate B, 9:00", RichScanAct.TYPE_TEXT);
		Intent i = waitStarted(ShowScanResultTextAct.class);
		// waitStarted only captures the intent, so it is launched here by hand; the text screen
		// shows the text it carries.
		ShowScanResultTextAct text = launch(ShowScanResultTextAct.class, i);
		assertEquals("Gate B, 9:00", ((TextView) text.findViewById(R.id.tv_show_scan_text)).getText().toString());
	}

	@Test
	public void blankCodeShowsWhatTheQrServiceBoundItTo() {
		scanResult("http://www.qrservice.example/QR/fun/B7001", RichScanAct.TYPE_URL);
		// A link on the QR service is looked up, and the web screen opens with the address the
		// stub server bound to that code.
		assertEquals("http://www.share-site.example/ad/spring.html", waitStarted(AdWebActivity.class).getStringExtra("url"));
	}
}
