package com.dalvadex.popular;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.WelcomeAct;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: starts stubs/server, resets it and the app's static state for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void resetState() throws Exception {
		StubServer.get().reset();
		// each test has a new Application: the screens' static copies of the old one go
		for (Class<?> c : new Class<?>[] { BaseAct.class, BaseFragmentAct.class, BaseFmt.class, WelcomeAct.class,
				ShareForPullAct.class, GroupMsgReceiveService.class }) {
			setStatic(c, "mApp", null);
		}
		setStatic(BaseAct.class, "beActive", false);
		ShadowApplication app = shadowOf(app());
		app.grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_CONTACTS);
	}

	/**
	 * xUtils keeps its first Application and database for the JVM: the next test's app starts afresh.
	 * The test's windows close too: a window left open may still lay out while Robolectric sets up the
	 * next test without an Application, and a layout asks the display of it.
	 */
	@After
	public void closeDb() throws Exception {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View v : windows.getWindowViews()) windows.removeView(v, true);
		x.getDb(MyApp.daoConfig).close();
		setStatic(x.Ext.class, "app", null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static MyApp myApp() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (server replies arrive on other threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) return;
			} catch (Exception ignored) {
			}
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Every text a view tree shows, joined with " | ". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			if (sb.length() > 0) sb.append(" | ");
			sb.append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
