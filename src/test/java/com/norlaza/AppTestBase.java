/*
 * A shared base for the app's Robolectric tests. Before each test it points the HTTP proxy at a
 * StandInServer, logs out of GALoginCenter and removes the float button; after each test it
 * destroys every activity it built. Helpers start activities through start so they are tracked,
 * advance the main looper in virtual time or poll it until a condition holds, drive screens by
 * view id name, and send signed requests straight to the server. launch, next and logIn chain in
 * that order: the game starts, the SDK intent it recorded is built, and the login form is filled
 * in and sent.
 */
package com.norlaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlaza.center.GALoginCenter;
import com.norlaza.h5.chuanqi.GameActivity;
import com.norlaza.h5.chuanqi.X5WebView;
import com.norlaza.h5.chuanqi.util.CallSDK;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.SdkUtil;
import com.norlaza.loginsdk.Setting;
import com.norlaza.util.AccountInfo;
import com.norlaza.util.Http_Client;
import com.norlaza.h5.dashenglunhui.MainActivity;
import com.norlaza.suspension.FloatButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Runs the app under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Every activity built through start, so the after-test pass can destroy the ones still alive.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();
	/** The game activity launch() started last. */
	protected MainActivity game;

	@Before
	public void startServer() {
		// Only the host is set here and reachable sets the port; both are the system proxy
		// properties that HttpURLConnection reads.
		System.setProperty("http.proxyHost", "127.0.0.1");
		reachable(true);
		// The login center and the float button are singletons, so they are reset here instead of
		// keeping the state of an earlier test.
		GALoginCenter.getInstance().logout();
		FloatButton.closeFloatButton();
	}

	/** Points the app at the stand-in server, or at a closed port. */
	protected static void reachable(boolean yes) {
		// Port 1 serves as a closed port, so requests fail to connect; otherwise
		// StandInServer.start(0) supplies the port.
		System.setProperty("http.proxyPort", yes ? "" + StandInServer.start(0) : "1");
	}

	@After
	public void destroyActivities() {
		for (ActivityController<?> c : controllers) {
			// Activities already destroyed, for example by destroyFinished, are skipped, so
			// destroy is never called twice.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		controllers.clear();
	}

	/** Destroys the activities that finished, as Android does soon after. */
	protected void destroyFinished() {
		for (ActivityController<?> c : controllers) {
			// Only activities that are finishing and still alive are destroyed. They stay in the
			// list, and the after-test pass skips them.
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the activity comes back
		// already on screen.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Launches the app; answers the game activity once the login has been asked for. */
	protected MainActivity launch() {
		game = start(MainActivity.class, null);
		// idle advances virtual looper time, not wall time, so this costs no real wait; work that
		// other threads have not yet posted may still be pending.
		idle(600);
		return game;
	}

	/** Builds the activity the app started last (of class cls). */
	protected <T extends Activity> T next(Class<T> cls) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next started activity, and a second next for the same start fails.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The intent is the failure message, so a wrong or missing activity shows what was
		// actually started.
		assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(cls.getName()));
		T activity = start(cls, intent);
		idle(0);
		return activity;
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until condition holds (the server answers on other threads). */
	protected void await(Callable<Boolean> condition) throws Exception {
		// Up to 250 checks 20 ms apart, about five seconds of real time. The looper is drained
		// each time so callbacks posted from the server's threads run, and the final check fails
		// the test with "timed out".
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertTrue("timed out", condition.call());
	}

	/** The logged-in game screen: account and password typed on the login screen. */
	protected NorlaZaMainActivity logIn(String account, String pwd) throws Exception {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		type(sdk, "userView", account);
		type(sdk, "pwdView", pwd);
		click(sdk, "confirm");
		// Two seconds of looper time for the login request and its callbacks; loggedInAs then
		// waits in real time for anything later.
		idle(2000);
		loggedInAs(account);
		return sdk;
	}

	/** Waits until afterLoginSuccess has taken in account's login and saved its session. */
	protected void loggedInAs(String account) throws Exception {
		GALoginCenter center = GALoginCenter.getInstance();
		AccountInfo info = SdkUtil.getInstance().getAccountInfo();
		// Both the in-memory account and the saved session must match, so a stale session from an
		// earlier login does not pass.
		await(() -> account.equals(center.getAccount()) && info.loadLastSession().equals(center.getSession()));
		assertEquals(account, info.loadLastLoginAcc());
	}

	/** A request of the app's own kind, signed with CallSDK.getSign, straight to the server. */
	protected static JSONObject server(String method, String... keyValues) throws Exception {
		Map<String, String> map = new HashMap<>();
		// keyValues must come in pairs of key then value; a trailing key with no value makes
		// keyValues[i + 1] go out of bounds.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		// The app id and key match MainActivity's, and sign is computed last, so it covers every
		// other parameter but not itself.
		map.put("appid", "1001");
		map.put("channel_id", "10001");
		map.put("sign", CallSDK.getSign(map, "b7e2c94f0a1d4e6b"));
		return new JSONObject(Http_Client.httpClientGet(Setting.getGobleBaseUrl() + "1001/" + method + "?"
				+ Http_Client.mapToHttpString(map)));
	}

	/** A new account on the server. */
	protected static String newAccount(String pwd) throws Exception {
		String account = unique("u");
		server("Register", "account", account, "password", pwd, "reg_type", "account");
		return account;
	}

	protected static String unique(String prefix) {
		// Takes microseconds mod 10^8 and adds 10^8, so for a non-negative time the suffix has
		// nine digits starting with 1; for example 123456789012 µs gives 56789012 + 100000000 =
		// 156789012.
		return prefix + (System.nanoTime() / 1000 % 100000000 + 100000000);
	}

	/** The game's X5 web view (the first GameActivity's: X5 calls back once in a JVM). */
	protected static android.webkit.WebView gameView() throws Exception {
		// x5WebView is a static field of GameActivity, read by reflection with a null target;
		// polling stops once it is set or after about five seconds.
		Field field = GameActivity.class.getDeclaredField("x5WebView");
		field.setAccessible(true);
		for (int i = 0; i < 250 && field.get(null) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (android.webkit.WebView) ((X5WebView) field.get(null)).getView();
	}

	/** On a screen with a bind button: bind, then the phone and the SMS code the server sent it. */
	protected NorlaZaMainActivity bindPhone(NorlaZaMainActivity sdk, String phone) throws Exception {
		click(sdk, "bind");
		type(sdk, "phoneView", phone);
		click(sdk, "getpwd");
		// The code comes from StandInServer's record of what it sent to that phone, polled because
		// the request is answered on another thread.
		await(() -> StandInServer.smsCode(phone) != null);
		type(sdk, "codeView", StandInServer.smsCode(phone));
		return sdk;
	}

	/** The game's float button, when it is shown. */
	protected View menu() {
		ViewGroup content = game.findViewById(android.R.id.content);
		// addContentView appends the float button, so only the last child of the content view is
		// checked, by its text.
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof TextView && "菜单".equals(((TextView) last).getText().toString()) ? last : null;
	}

	/** The game opens an SDK screen once the login screens are gone. */
	protected NorlaZaMainActivity reopen(Runnable show) {
		// show runs only after the finished SDK activities are destroyed; next then builds the
		// activity that show started.
		NorlaZaMainActivity.closeActivity();
		destroyFinished();
		show.run();
		return next(NorlaZaMainActivity.class);
	}

	/** The message of the latest alert. */
	protected static String alert() {
		// Call only after an alert has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected View view(Activity activity, String id) {
		// Looks the id up by name in the activity's package, the same way Res.id does; an unknown
		// name gives id 0 and so a null view.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	protected void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected void click(Activity activity, String id) {
		view(activity, id).performClick();
		// idle(0) runs what the click posted before the test goes on.
		idle(0);
	}
}
