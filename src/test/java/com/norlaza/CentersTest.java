/*
 * Tests the login and payment centers against StandInServer. The cases cover the server's channel
 * attribution with a single activation, and package meta-data overriding the saved channel. They
 * also cover server error messages reaching the user, session renewal and loss on relaunch, role
 * and gift-code events, and the uid call. Answers from centers and delegates go into the answers
 * queue as one string per call, such as false followed by the message.
 */
package com.norlaza;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norlaza.center.GALoginCenter;
import com.norlaza.center.GAPaymentCenter;
import com.norlaza.h5.chuanqi.util.CallSDK;
import com.norlaza.h5.dashenglunhui.MainActivity;
import com.norlaza.loginsdk.NorlaZaDelegate;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.util.AccountInfo;
import com.norlaza.util.Http_Client;
import com.norlaza.util.SharePerencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandInServer;

public class CentersTest extends AppTestBase {
	/**
	 * Filled from listener and delegate callbacks on whatever thread they arrive on; the tests
	 * read it with poll.
	 */
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
	private final GALoginCenter center = GALoginCenter.getInstance();
	private final AccountInfo info = AccountInfo.getInstance();
	/**
	 * Joins the flag and the message, so a failure with 账号不存在 arrives as false账号不存在.
	 */
	private final GALoginCenter.GALoginCenterListener listener = (ok, msg) -> answers.add(ok + msg);

	private static String order() {
		// Creates an order of money 6 and returns its URL, whose query shows the channel the
		// payment center uses.
		GAPaymentCenter.getInstance().createOrder(6, "gem", "u1", "r1", "s1", "o1", "");
		return GAPaymentCenter.getInstance().getUrl();
	}

	@Test
	public void initActivatesOnceAndTakesTheServersChannel() throws Exception {
		StandInServer.attributeChannel("60002");
		try {
			// The count of events recorded so far, so the activation caused by this launch is
			// found at index n.
			int n = StandInServer.events().size();
			MainActivity game = launch();
			// the second init below comes once the app has taken in the first activation and the channel
			await(() -> order().contains("channel_id=60002") && !SharePerencesUtil.getInstance().getString("activated").isEmpty());
			assertEquals("60002", info.getChannelId());
			assertEquals("Activate 10001", StandInServer.events().get(n));
			// A dynamic proxy implements NorlaZaDelegate and queues each method name joined with
			// its first argument; onInitFinish with true becomes onInitFinishtrue.
			NorlaZaSdk.getInstance().init(game, "1001", "b7e2c94f0a1d4e6b", (NorlaZaDelegate) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] {NorlaZaDelegate.class}, (p, m, a) -> answers.add(m.getName() + a[0])));
			assertEquals("onInitFinishtrue", answers.poll());
			// After a pause for any late request, the count shows that the second init sent no
			// second activation.
			Thread.sleep(300);
			assertEquals(n + 1, StandInServer.events().size());
		} finally {
			// Cleared in finally so later tests do not get this channel from the server.
			StandInServer.attributeChannel(null);
		}
	}

	@Test
	public void packageChannelsFrom50000OverwriteTheSavedOne() throws Exception {
		var meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.norlaza.h5.dashenglunhui").applicationInfo.metaData;
		// After a launch with 60001 the saved channel is 60001; a second launch with 10001 leaves
		// it unchanged, as the order URL shows.
		meta.putInt("norlazaChannelId", 60001);
		launch();
		assertEquals("60001", info.getChannelId());
		meta.putInt("norlazaChannelId", 10001);
		launch();
		String url = order();
		assertTrue(url.contains("channel_id=60001"));
		// Changing the money in the signed URL makes the server answer with its signature error
		// text, which shows that the order URL is signed.
		assertTrue(Http_Client.httpClientGet(url.replace("money=6", "money=1")).contains("签名错误"));
	}

	@Test
	public void errorsAreTheServersMessages() throws Exception {
		String account = newAccount("secret1");
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		type(sdk, "userView", account);
		type(sdk, "pwdView", "wrong1");
		click(sdk, "confirm");
		idle(2000);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The alert carries the server's own message for a wrong password.
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A fresh unique name is not registered, so the answer is the server's no-such-account
		// message.
		center.login(unique("x"), "secret1", listener);
		assertEquals("false账号不存在", answers.poll(5, SECONDS));
		// Logging in twice on the server makes the first session stale, so quickLogin with it gets
		// the expired answer.
		JSONObject old = server("Login", "account", account, "password", "secret1");
		server("Login", "account", account, "password", "secret1");
		center.quickLogin(account, old.getString("uid"), old.getString("session"), listener);
		assertEquals("false登录已过期", answers.poll(5, SECONDS));
	}

	@Test
	public void relaunchRenewsSessionUntilLoginElsewhere() throws Exception {
		String account = newAccount("secret1");
		logIn(account, "secret1");
		String session = info.loadLastSession();
		launch();
		// The relaunch replaces the saved session with a new one that matches the center's.
		await(() -> !session.equals(info.loadLastSession()));
		assertEquals(account, center.getAccount());
		assertEquals(center.getSession(), info.loadLastSession());
		// A server login outside the app makes the saved session stale, so the next launch ends
		// logged out with the saved session blanked.
		server("Login", "account", account, "password", "secret1");
		launch();
		await(() -> center.getAccount() == null);
		assertEquals("", info.loadLastSession());
	}

	@Test
	public void rolesAndGiftCodesReachTheServer() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		String uid = center.getUid(), code = unique("g");
		NorlaZaSdk sdk = NorlaZaSdk.getInstance();
		sdk.roleRegist("r1", "Monk");
		sdk.roleLogin("r1", "Monk");
		sdk.bindGiftCode("r1", "Monk", code);
		// The server records each call as a space-joined line of the method, the uid and the
		// arguments.
		await(() -> StandInServer.events().containsAll(List.of("RoleRegist " + uid + " r1 Monk",
				"RoleLogin " + uid + " r1 Monk", "GiftBind " + uid + " " + code)));
		// Sending the same code again directly is refused, which shows the SDK's call used it up.
		assertEquals("礼包码已使用", server("GiftBind", "uid", uid, "session", center.getSession(), "role_id", "r1",
				"role_name", "Monk", "code", code).getString("msg"));
	}

	@Test
	public void sendUidGivesGameServerAKey() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		ShadowLog.clear();
		// Passes once the app logs the line "http msg = 1" under the norlaza tag.
		CallSDK.sendUid();
		await(() -> ShadowLog.getLogsForTag("norlaza").stream().anyMatch(l -> l.msg.equals("http msg = 1")));
	}
}
