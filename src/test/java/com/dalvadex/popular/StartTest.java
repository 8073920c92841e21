/*
 * Covers WelcomeAct's routing and how the login screen handles success and each kind of error,
 * against the stub server. The helpers set up state directly: signIn saves a login to the app
 * database, copy puts text on the clipboard, and launchWelcome runs WelcomeAct through its delay
 * and returns the class name of the screen it starts. Most tests use waitFor until an activity
 * starts or a toast shows, then check the database and the toast text.
 */
package com.dalvadex.popular;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.MainAct;
import com.dalvadex.popular.act.WelcomeAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (WelcomeAct's routing, signing in) and how errors reach the user. */
public class StartTest extends AppTestBase {

	private String launchWelcome() throws Exception {
		// Reset before every launch, so two launches in one test each start with the flag false.
		setStatic(BaseAct.class, "beActive", false);
		Robolectric.buildActivity(WelcomeAct.class).setup();
		// 1600 ms moves the looper past WelcomeAct's delay, so its next screen has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return nextStarted().getComponent().getClassName();
	}

	private void signIn(String token) {
		// Builds the stored login from JSON with the given access token and openId u1001 and saves
		// it, as a completed sign-in would.
		LoginDao.save(myApp().db, LoginResponse.fromJson("{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"openId\":\"u1001\"}"));
	}

	private void copy(String text) {
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	@Test
	public void firstLaunchIsGuestMainLaterLaunchAsksToSignIn() throws Exception {
		// The first launch lands on MainAct and the second on LoginSpeAct, so the first launch
		// leaves behind state that changes WelcomeAct's choice.
		assertEquals(MainAct.class.getName(), launchWelcome());
		assertEquals(LoginSpeAct.class.getName(), launchWelcome());
	}

	@Test
	public void welcomeRecreatedBeforeItsDelayOpensTheNextScreenOnce() throws Exception {
		setStatic(BaseAct.class, "beActive", false);
		// recreate rebuilds WelcomeAct before its delay has run; only one start may result.
		Robolectric.buildActivity(WelcomeAct.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(MainAct.class.getName(), nextStarted().getComponent().getClassName());
		// A second started intent would mean both the old instance and the recreated one fired.
		assertNull(nextStarted());
	}

	@Test
	public void signingInStoresTheUserAndOpensMain() {
		LoginSpeAct act = launch(LoginSpeAct.class, null);
		((EditText) act.findViewById(R.id.et_account)).setText("alice");
		((EditText) act.findViewById(R.id.et_pwd)).setText("123456");
		act.findViewById(R.id.bt_login).performClick();
		// peek leaves the intent queued so nextStarted can check it below.
		waitFor("main screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(MainAct.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(LoginDao.isLogin(myApp().db));
		// The profile name comes from the stub server's reply for the account signed in.
		assertEquals("Alice Chen", UserProfileDao.getLoginUserInfo(myApp().db).getNm());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() {
		LoginSpeAct act = launch(LoginSpeAct.class, null);
		((EditText) act.findViewById(R.id.et_account)).setText("alice");
		((EditText) act.findViewById(R.id.et_pwd)).setText("wrong");
		act.findViewById(R.id.bt_login).performClick();
		waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		// The toast must carry the server's own message, not the generic server-error string.
		assertFalse(ShadowToast.getTextOfLatestToast().equals(app().getString(R.string.msg_err_server)));
		assertNull(nextStarted());
		assertFalse(LoginDao.isLogin(myApp().db));
	}

	@Test
	public void unauthorizedReplySignsOutAndOpensLogin() {
		signIn("expired-token");
		// enterLRoom sends a request with the expired token, and the unauthorized reply must sign
		// the user out and reopen login.
		launch(LoginSpeAct.class, null).enterLRoom("G20001", "Y");
		waitFor("login screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = nextStarted();
		assertEquals(LoginSpeAct.class.getName(), next.getComponent().getClassName());
		// ex_logout set to Y marks the login screen as opened by a sign-out.
		assertEquals("Y", next.getStringExtra("ex_logout"));
		assertFalse(LoginDao.isLogin(myApp().db));
	}

	@Test
	public void serverErrorShowsTheServerMessage() {
		signIn("tk-alice");
		// Puts the copy-this-message label plus a marker on the clipboard. The launch alone must
		// then lead to a toast with the server-error string.
		copy(app().getString(R.string.lb_copy_this_message) + " ^$nobody$^");
		launch(LoginSpeAct.class, null);
		waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(app().getString(R.string.msg_err_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkShowsTheNoNetworkMessage() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast is checked straight after launch without waiting, so
		// it must be shown during launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(LoginSpeAct.class, null);
		assertEquals(app().getString(R.string.msg_err_1000), ShadowToast.getTextOfLatestToast());
	}
}
