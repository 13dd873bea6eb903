/*
 * Robolectric tests of what a logged-in player reaches: the user center with its account and phone
 * labels and logout, phone binding for ordinary and guest accounts, screens asked for through
 * static calls, the float button's menu and the game's back-key exit dialog. Screens are opened
 * with reopen, which runs the action that asks for the SDK activity and returns that activity, and
 * screen reads which fragment it shows first. menu gives the float button, which the tests expect
 * to be null once the player is logged out.
 */
package com.norlaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norlaza.center.GALoginCenter;
import com.norlaza.fragment.GAAuthorityFragment;
import com.norlaza.fragment.GABindPhoneFragment;
import com.norlaza.fragment.GANeedbindFragment;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.loginsdk.NorlaZaWebActivity;
import com.norlaza.loginsdk.SdkUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class UserCenterTest extends AppTestBase {
	@Test
	public void userCenterShowsTheAccountAndLogsOut() throws Exception {
		String account = newAccount("secret1");
		logIn(account, "secret1");
		// Taken before the user center opens, to check later that logout reloads this page.
		WebView page = gameView();
		NorlaZaMainActivity center = userCenter();
		// For an account without a phone, the labels read "account: <name>" and "phone: not
		// bound".
		assertEquals("账号：" + account + " 手机：未绑定", text(center, "account") + " " + text(center, "phoneView"));
		assertNotNull(menu());
		click(center, "logout");
		assertTrue(center.isFinishing());
		assertNull(menu());
		// Logout clears the saved session to "" and reloads the game page at a url ending in
		// &os=android.
		assertEquals("", SdkUtil.getInstance().getAccountInfo().loadLastSession());
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&os=android"));
	}

	@Test
	public void aBoundPhoneComesWithTheNextLogin() throws Exception {
		String account = newAccount("secret1"), phone = unique("13");
		logIn(account, "secret1");
		NorlaZaMainActivity sdk = bindPhone(userCenter(), phone);
		// Confirming after bindPhone leads to a screen reading "phone bound: <phone>", and
		// confirming that closes the SDK activity.
		click(sdk, "confirm");
		await(() -> view(sdk, "mytextView") != null);
		assertEquals("已绑定手机：" + phone, text(sdk, "mytextView"));
		click(sdk, "confirm");
		assertTrue(sdk.isFinishing());
		NorlaZaSdk.getInstance().logout();
		destroyFinished();
		// A fresh login brings the bound phone back into the login center.
		NorlaZaMainActivity again = logIn(account, "secret1");
		await(again::isFinishing);
		assertEquals(phone, GALoginCenter.getInstance().getPhone());
	}

	@Test
	public void aGuestBindsAPhoneAndSetsAPassword() throws Exception {
		String guest = unique("yk"), phone = unique("13");
		server("Register", "account", guest, "password", "secret1", "reg_type", "guest");
		logIn(guest, "secret1");
		NorlaZaMainActivity sdk = bindPhone(userCenter(), phone);
		// Binding a guest's phone also sets a new password, which the server then accepts and
		// reports the phone with.
		type(sdk, "pwdView", "newpwd1");
		click(sdk, "confirm");
		await(() -> view(sdk, "mytextView") != null);
		assertEquals(phone, server("Login", "account", guest, "password", "newpwd1").optString("phone"));
	}

	@Test
	public void bindPhoneRefusesEmptyFieldsAndAWrongCode() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		NorlaZaMainActivity sdk = userCenter();
		click(sdk, "bind");
		// An empty phone gives "please enter the phone number" and an empty code gives "please
		// enter the verification code", both at once; a wrong code is refused by the server, hence
		// the wait.
		click(sdk, "confirm");
		assertEquals("请输入手机号", alert());
		type(sdk, "phoneView", unique("13"));
		click(sdk, "confirm");
		assertEquals("请输入验证码", alert());
		type(sdk, "codeView", "000000");
		click(sdk, "confirm");
		await(() -> "验证码错误".equals(alert()));
	}

	@Test
	public void showBindOpensTheSdkScreen() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		NorlaZaMainActivity sdk = reopen(NorlaZaSdk.getInstance()::showBind);
		// showBind reuses the activity getInstance returns and shows the bind-phone fragment
		// first.
		assertSame(sdk, NorlaZaMainActivity.getInstance());
		assertEquals(GABindPhoneFragment.class, screen(sdk));
	}

	@Test
	public void screensAskedForBeforeTheSdkActivityOpenWithIt() {
		launch();
		// A screen asked for before the SDK activity exists is the one it opens with; asking for
		// the authority screen right after showUserCenter makes it win.
		assertEquals(GANeedbindFragment.class, screen(reopen(NorlaZaMainActivity::showNeedbindView)));
		assertEquals(GAAuthorityFragment.class, screen(reopen(() -> {
			NorlaZaSdk.getInstance().showUserCenter();
			NorlaZaMainActivity.showAuthorityView();
		})));
	}

	private static Class<?> screen(NorlaZaMainActivity sdk) {
		// The first fragment counts as the screen shown; get(0) throws if there is none.
		return sdk.getSupportFragmentManager().getFragments().get(0).getClass();
	}

	@Test
	public void floatButtonOpensTheAccountAndServicePagesAndLogsOut() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		String uid = GALoginCenter.getInstance().getUid();
		await(() -> menu() != null);
		// Item 0 opens the account page with the player's uid, item 1 the service page, and item 2
		// logs out, clearing the uid and removing the button.
		String account = page(0);
		assertTrue(account, account.contains("/Account?") && account.contains("uid=" + uid));
		assertTrue(page(1).contains("/Service?"));
		choose(2);
		assertNull(GALoginCenter.getInstance().getUid());
		assertNull(menu());
	}

	@Test
	public void backAsksToExit() throws Exception {
		logIn(newAccount("secret1"), "secret1");
		await(() -> menu() != null);
		// The negative button keeps the game and the float button; the positive one ends the game,
		// kills the process, removes the button and calls sdk.minLogout() on the page.
		back(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		assertNotNull(menu());
		back(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNull(menu());
		assertEquals("javascript:sdk.minLogout()", shadowOf(gameView()).getLastLoadedUrl());
	}

	/** The game's back key, then a button of the exit dialog. */
	private void back(int button) {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	private NorlaZaMainActivity userCenter() {
		return reopen(NorlaZaSdk.getInstance()::showUserCenter);
	}

	/** The float button's choice item: the page it opens, then closed. */
	private String page(int item) {
		choose(item);
		NorlaZaWebActivity web = next(NorlaZaWebActivity.class);
		String url = shadowOf((WebView) view(web, "webView")).getLastLoadedUrl();
		// The web activity must finish on close before the next item is chosen.
		click(web, "close");
		assertTrue(web.isFinishing());
		return url;
	}

	private void choose(int item) {
		menu().performClick();
		// The menu's choices are items of the latest alert dialog; idle(0) runs what the chosen
		// item posts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(0);
	}
}
