/*
 * Robolectric tests for the game page and payment. They cover the links the game's WebView hands
 * its client (pay, login, role, logout, loading, plain http and assets), the payment web page and
 * the native payment screen. They also cover WeChat sign-in and pay answers, and the analytics
 * events of the activity's life cycle. link and payLink call a WebView client's
 * shouldOverrideUrlLoading directly. The helpers below read the outcome off Robolectric's shadows:
 * last loaded url, started activities, toasts, dialogs and logs. install registers a package with
 * the package manager, which is how the WeChat SDK's isWXAppInstalled here detects WeChat.
 */
package com.norlaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlaza.center.GALoginCenter;
import com.norlaza.center.WeChatCenter;
import com.norlaza.h5.dashenglunhui.MainActivity;
import com.norlaza.h5.dashenglunhui.wxapi.WXEntryActivity;
import com.norlaza.h5.dashenglunhui.wxapi.WXPayEntryActivity;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaPaymentActivity;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.util.Http_Client;
import com.norlaza.util.MD5Util;
import com.ss.android.common.applog.TeaAgent;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import standin.StandInServer;

public class PaymentAndGamePageTest extends AppTestBase {
	/**
	 * Pay links for the WeChat and Alipay apps; each must come back unchanged as the started
	 * activity's data.
	 */
	private static final String WX = "weixin://wap/pay?prepayid=1", ALI = "alipays://platformapi/startApp?saId=1";

	@Test
	public void payLinkOpensThePayPage() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		// name begins with "=", so the link reads "pname=..." and the pay url is expected to carry
		// "name=..." with the same encoded value.
		String id = unique("cp"), name = "=%E5%85%83%E5%AE%9D";
		link("norlaza://applePay?money=6&pname" + name + "&roleId=r1&serverId=s1&cpOrderId=" + id + "&cp_expand=x");
		String url = shadowOf((WebView) view(next(NorlaZaPaymentActivity.class), "webView")).getLastLoadedUrl();
		// Each key=value must appear in the pay url: roleId, serverId and cpOrderId come back as
		// role_id, server_id and cp_order_id, and a sign and the logged-in uid are added.
		for (String p : ("money=6 name" + name + " role_id=r1 server_id=s1 cp_expand=x sign= cp_order_id=" + id + " uid="
				+ GALoginCenter.getInstance().getUid()).split(" ")) {
			assertTrue(url, url.contains(p));
		}
		// The page fetched from that url shows the amount, 6, after the item name.
		assertTrue(Http_Client.httpClientGet(url).contains("元宝：6"));
	}

	@Test
	public void payPageCallbackAsksTheServer() throws Exception {
		launch();
		String id = unique("cp");
		// An array cell so the lambda can set it; null means the callback has not run yet.
		Boolean[] paid = new Boolean[1];
		NorlaZaSdk.getInstance().showPayment(6, "元宝", "u1", "r1", "s1", id, "x", ok -> paid[0] = ok);
		NorlaZaPaymentActivity pay = next(NorlaZaPaymentActivity.class);
		// The CallBack link is taken over by the page's client; with the order unpaid, the
		// callback gets false and the page finishes.
		assertTrue(payLink(pay, "norlaza://CallBack"));
		await(() -> paid[0] != null);
		assertTrue(!paid[0] && pay.isFinishing());
		// Once the server holds the order as paid, closing the page asks again and the callback
		// gets true.
		StandInServer.markPaid(id);
		paid[0] = null;
		click(pay, "close");
		await(() -> paid[0] != null);
		assertTrue(paid[0]);
	}

	@Test
	public void payPageOpensInstalledApps() throws Exception {
		launch();
		order();
		NorlaZaPaymentActivity pay = next(NorlaZaPaymentActivity.class);
		// Without WeChat installed, the link is not taken and a "WeChat not installed" toast
		// shows.
		assertFalse(payLink(pay, WX));
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// Neither the Alipay link before its app is installed nor a plain http link is taken.
		assertFalse(payLink(pay, ALI) || payLink(pay, "http://account.example/x"));
		install("com.tencent.mm");
		install("com.eg.android.AlipayGphone");
		// startedUrl takes the next started activity off Robolectric's queue, so its calls must
		// follow the payLink calls in the same order.
		assertTrue(payLink(pay, WX) && WX.equals(startedUrl()) && payLink(pay, ALI) && ALI.equals(startedUrl()));
	}

	@Test
	public void paymentScreenPaysWithAlipay() throws Exception {
		NorlaZaMainActivity sdk = paymentScreen();
		// The title holds order's item name, "元宝", and the text holds its amount with the unit, "6
		// 元".
		assertEquals("元宝6 元", "" + ((TextView) view(sdk, "title")).getText() + ((TextView) view(sdk, "mytextView")).getText());
		install("com.eg.android.AlipayGphone");
		click(sdk, "alipay");
		await(sdk::isFinishing);
		assertTrue(startedUrl().startsWith("alipays://"));
	}

	@Test
	public void paymentScreenPaysWithWeChat() throws Exception {
		NorlaZaMainActivity sdk = paymentScreen();
		install("com.tencent.mm");
		// With the server unreachable, choosing WeChat ends in an alert dialog; reset clears it so
		// a later wait can't mistake it for a new one.
		reachable(false);
		click(sdk, "wechat");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.reset();
		reachable(true);
		// Counted before the click, so get(sent) is the pay request this click sends.
		int sent = WXAPIFactory.sentRequests.size();
		click(sdk, "wechat");
		await(() -> WXAPIFactory.sentRequests.size() > sent);
		assertEquals("wx-stand-in", ((PayReq) WXAPIFactory.sentRequests.get(sent)).appId);
		// A pay answer (type 5) with error code -2 is unfinished: an alert says WeChat pay did not
		// complete and the screen stays; error code 0 closes it.
		weChatAnswers(WXPayEntryActivity.class, 5, -2);
		assertEquals("微信支付未完成", alert());
		assertFalse(sdk.isFinishing());
		weChatAnswers(WXPayEntryActivity.class, 5, 0);
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void weChatLoginGetsTheTokenServersAnswerOnce() throws Exception {
		MainActivity game = launch();
		install("com.tencent.mm");
		String[] result = new String[1];
		WeChatCenter wx = WeChatCenter.getInstance();
		wx.init("wx1", "secret");
		wx.onCreate(game);
		wx.login((ok, msg) -> result[0] = ok + " " + msg);
		assertTrue(WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1) instanceof SendAuth.Req);
		weChatAnswers(WXEntryActivity.class, 1, 0);
		await(() -> result[0] != null);
		// The callback joins ok and msg with a space, so substring(5) drops "true " and leaves the
		// JSON token.
		JSONObject token = new JSONObject(result[0].substring(5));
		assertTrue(result[0], result[0].startsWith("true ") && token.getString("access_token").matches("[0-9a-f]{64}"));
		// openid is "o" plus the MD5 of the app id and the code joined by a space: init's "wx1"
		// and weChatAnswers' "abc123".
		assertEquals("o" + MD5Util.md5("wx1 abc123"), token.getString("openid"));
		result[0] = null;
		// A second answer with the same code gets "false " with an empty message, so the token is
		// given only once.
		weChatAnswers(WXEntryActivity.class, 1, 0);
		await(() -> result[0] != null);
		assertEquals("false ", result[0]);
		result[0] = null;
		// The error code -2 fails without a wait, since weChatAnswers' idle(0) has already run the
		// callback.
		weChatAnswers(WXEntryActivity.class, 1, -2);
		assertEquals("false ", result[0]);
	}

	@Test
	public void loginRoleAndLogoutLinks() throws Exception {
		String account = newAccount("secret1");
		launch();
		// Logging out first makes callLogin open the login screen.
		link("norlaza://callLogout");
		link("norlaza://callLogin");
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		type(sdk, "userView", account);
		type(sdk, "pwdView", "secret1");
		click(sdk, "confirm");
		idle(2000);
		await(() -> ShadowLog.getLogsForTag("norlaza").stream().anyMatch(l -> l.msg.equals("http msg = 1")));
		String uid = GALoginCenter.getInstance().getUid();
		link("norlaza://callRoleRegister?role_id=r1&role_name=n1");
		link("norlaza://callRoleLogin?role_id=r1&role_name=n1");
		await(() -> StandInServer.events().contains("RoleLogin " + uid + " r1 n1"));
		assertTrue(StandInServer.events().contains("RoleRegist " + uid + " r1 n1"));
		reachable(false);
		// Cleared, so only what this callLogin logs is searched; the 200 ms sleep leaves time for
		// later log lines before checking that none says uid=null.
		ShadowLog.clear();
		link("norlaza://callLogin");
		await(() -> logged("http g0"));
		Thread.sleep(200);
		assertFalse(logged("uid=null"));
		reachable(true);
		link("norlaza://hideLoading");
		// loadingShown counts visible ImageViews: hideLoading leaves none, and callLogout shows
		// two while it clears the login and reloads the start url.
		assertEquals(0, loadingShown());
		link("norlaza://callLogout");
		assertEquals(2, loadingShown());
		assertNull(GALoginCenter.getInstance().getAccount());
		assertTrue(lastUrl().endsWith("minAndroidGameStart2?channel_id=10001&appid=1001&os=android"));
		link("norlaza://applePay?money=6&pname=a");
		// With no uid, a pay link gets a "uid is null" toast. The next link, still without a uid,
		// gets "pay amount is 0", so -1 is refused like 0 and the amount is checked ahead of the
		// uid.
		assertEquals("uid为null", ShadowToast.getTextOfLatestToast());
		link("norlaza://applePay?money=-1&pname=a");
		assertEquals("支付金额为0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherLinksAssetsAndBack() throws Exception {
		MainActivity game = launch();
		// A plain http link is taken over and loaded into the game view itself.
		assertTrue(link("http://game.example/x"));
		assertEquals("http://game.example/x", lastUrl());
		// loading.png is served as image/jpg, while a path containing .. gets no response.
		assertEquals("image/jpg", request("norlaza://loading.png").getMimeType());
		assertNull(request("norlaza://x/../loading.png"));
		// A null KeyEvent is enough for the back key; the dialog's positive button logs the page
		// out, ends the activity and kills the process.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("javascript:sdk.minLogout()", lastUrl());
		assertTrue(game.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void resumeAndPauseReachToutiao() {
		// Only events after this point are compared, since the event list is static and keeps what
		// earlier tests recorded.
		int n = TeaAgent.events.size();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// TeaAgent.record puts appName/aid before each event, so removing "dashenglunhui/164352 "
		// leaves the bare events; stop and destroy record nothing.
		assertEquals("[init norlaza, resume MainActivity, pause MainActivity]",
				("" + TeaAgent.events.subList(n, TeaAgent.events.size())).replace("dashenglunhui/164352 ", ""));
	}

	private NorlaZaMainActivity paymentScreen() {
		launch();
		order();
		// showPayment starts the pay page first; taking its intent off the queue lets next find
		// the screen showPaymentView opens.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		NorlaZaMainActivity.showPaymentView();
		return next(NorlaZaMainActivity.class);
	}

	private void order() {
		NorlaZaSdk.getInstance().showPayment(6, "元宝", "u1", "r1", "s1", unique("cp"), "x");
	}

	private boolean link(String url) throws Exception {
		// True when the game page's client takes the url over instead of letting the WebView load
		// it.
		return shadowOf(gameView()).getWebViewClient().shouldOverrideUrlLoading(gameView(), url);
	}

	private boolean payLink(NorlaZaPaymentActivity pay, String url) {
		WebView web = (WebView) view(pay, "webView");
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private WebResourceResponse request(String url) throws Exception {
		// The proxy answers getUrl with the url, boolean methods with false and every other method
		// with null.
		WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class},
				(p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : m.getReturnType() == boolean.class ? false : null);
		return shadowOf(gameView()).getWebViewClient().shouldInterceptRequest(gameView(), r);
	}

	private String lastUrl() throws Exception {
		return shadowOf(gameView()).getLastLoadedUrl();
	}

	private int loadingShown() throws Exception {
		// The loading images sit beside the game view's container, as children of its grandparent.
		ViewGroup layout = (ViewGroup) gameView().getParent().getParent();
		int n = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			n += v instanceof ImageView && v.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** WeChat's answer: it starts the app's entry activity, which hands it on and finishes. */
	private void weChatAnswers(Class<? extends Activity> entry, int type, int errCode) {
		Intent answer = new Intent().putExtra("_wxapi_type", type).putExtra("_wxapi_errcode", errCode);
		// The entry activity must already be finishing when start returns.
		assertTrue(start(entry, answer.putExtra("_wxapi_code", "abc123")).isFinishing());
		idle(0);
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("norlaza").stream().anyMatch(l -> l.msg.contains(text));
	}

	private static String startedUrl() {
		// Removes the next started activity's intent from the queue; its data is the link that was
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
	}

	private static void install(String pkg) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

}
