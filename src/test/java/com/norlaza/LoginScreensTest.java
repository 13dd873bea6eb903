/*
 * Robolectric tests that drive the SDK's login screens as a player would, finding views by name
 * through the shared helpers, and then check the outcome in three places: GALoginCenter's current
 * login, SdkUtil's saved account info and the uid handed to the game through CallSDK. Asynchronous
 * work, such as server calls, the delayed auto-login and posted screen changes, is waited out with
 * await for a condition or idle for a span of milliseconds. Each assertion therefore runs only
 * after that step's work has had its turn. Accounts and phone numbers come from newAccount and
 * unique, and the server side is read through StandInServer and server calls.
 */
package com.norlaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norlaza.center.GALoginCenter;
import com.norlaza.h5.chuanqi.util.CallSDK;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.loginsdk.SdkUtil;
import com.ss.android.common.applog.TeaAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.StandInServer;

public class LoginScreensTest extends AppTestBase {
	/**
	 * Looked up on each call rather than stored, so a condition passed to await reads whichever
	 * instance is current when it runs.
	 */
	private static NorlaZaMainActivity sdk() {
		return (NorlaZaMainActivity) NorlaZaMainActivity.getInstance();
	}

	/** The uid the game (CallSDK, the app's delegate) was told at login. */
	private static Object gameUid() throws Exception {
		// get(null) below works only because the field is static; setAccessible lets the test read
		// it although it is not public.
		Field uid = CallSDK.class.getDeclaredField("uid");
		uid.setAccessible(true);
		return uid.get(null);
	}

	@Test
	public void accountLoginSavesTheAccountAndAsksForTheRealName() throws Exception {
		String account = newAccount("secret1");
		logIn(account, "secret1");
		// The uid given to the game must match the one the login center holds.
		assertEquals(GALoginCenter.getInstance().getUid(), gameUid());
		assertEquals("secret1", SdkUtil.getInstance().getAccountInfo().getPassword(account));
		// The real-name form follows a login; its ID-card field shows up only after the login
		// answer arrives, hence the wait.
		await(() -> view(sdk(), "idcardView") != null);
		type(sdk(), "nameView", "张三");
		type(sdk(), "idcardView", "11010519491231002X");
		click(sdk(), "confirm");
		await(() -> sdk().isFinishing());
	}

	@Test
	public void savedSessionLogsInAfterTwoSecondsUnlessSwitched() throws Exception {
		String account = newAccount("secret1");
		logIn(account, "secret1");
		// Kept to compare with the session the automatic login gets.
		String session = SdkUtil.getInstance().getAccountInfo().loadLastSession();
		destroyActivities();
		GALoginCenter.getInstance().logout();
		launch();
		NorlaZaMainActivity auto = next(NorlaZaMainActivity.class);
		// The automatic-login screen names the saved account before it logs in.
		assertTrue(text(auto, "mytextView").contains(account));
		// Two seconds of idle time let the delayed login fire.
		idle(2000);
		loggedInAs(account);
		// The automatic login gets a new session from the server, and that new session replaces
		// the saved one.
		assertFalse(session.equals(GALoginCenter.getInstance().getSession()));
		assertEquals(GALoginCenter.getInstance().getSession(), SdkUtil.getInstance().getAccountInfo().loadLastSession());

		destroyActivities();
		GALoginCenter.getInstance().logout();
		launch();
		auto = next(NorlaZaMainActivity.class);
		// Switching inside the delay cancels it: after three seconds, past the two-second mark,
		// the center still has no account and the register screen is shown.
		click(auto, "switch_account");
		idle(3000);
		assertNotNull(view(auto, "regbutton"));
		assertNull(GALoginCenter.getInstance().getAccount());
	}

	@Test
	public void savedAccountsDropdownFillsTheLoginAndClosesOnATouchOutside() throws Exception {
		String account = newAccount("secret1");
		logIn(account, "secret1");
		destroyActivities();
		NorlaZaSdk.getInstance().logout();
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		// The password field is emptied first, so filling it from the dropdown can be seen.
		type(sdk, "pwdView", "");
		click(sdk, "gn_xiala_user_btn");
		// The latest popup is the dropdown just opened; its first row is the one saved account.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
		assertEquals("secret1", text(sdk, "pwdView"));
		click(sdk, "gn_xiala_user_btn");
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A press at (5000, 5000), far outside the popup, is sent to the activity rather than the
		// popup and must still dismiss it.
		sdk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void registerShowsTheAccountThenEnterLogsIn() throws Exception {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		click(sdk, "regbutton");
		type(sdk, "userView", newAccount("secret1"));
		type(sdk, "pwdView", "secret1");
		click(sdk, "confirm");
		// Without the agreement ticked, confirming gives "please agree to the user agreement" at
		// once, with no wait.
		assertEquals("请同意用户协议", alert());
		click(sdk, "agree_protocol");
		click(sdk, "confirm");
		// newAccount's name is already registered, so the server answers "account already exists";
		// only the name is changed next, and the typed password stays.
		await(() -> "账号已存在".equals(alert()));
		String account = unique("r");
		type(sdk, "userView", account);
		click(sdk, "confirm");
		await(() -> view(sdk, "enter") != null);
		// The line EventUtils.setRegister records for a successful account registration, after
		// TeaAgent's app prefix, hence endsWith.
		assertTrue(TeaAgent.events.get(TeaAgent.events.size() - 1).endsWith("register account true"));
		assertEquals("账号：" + account, text(sdk, "account"));
		click(sdk, "enter");
		idle(2000);
		loggedInAs(account);
	}

	@Test
	public void guestRegisterLeadsToNeedBind() throws Exception {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		click(sdk, "ykbutton");
		// The guest button fills in a name asynchronously; guest names start with "yk".
		await(() -> text(sdk, "userView").startsWith("yk"));
		String account = text(sdk, "userView");
		click(sdk, "agree_protocol");
		click(sdk, "confirm");
		await(() -> view(sdk, "bind") != null);
		assertEquals("guest", GALoginCenter.getInstance().getReg_type());
		bindPhone(sdk, unique("13"));
		// 0 is View.VISIBLE: binding a phone to a guest asks for a password too.
		assertEquals(0, view(sdk, "pwdView").getVisibility());
		type(sdk, "pwdView", "newpwd1");
		click(sdk, "confirm");
		await(() -> view(sdk, "mytextView") != null);
		click(sdk, "confirm");
		idle(2000);
		// The saved password becomes the one set while binding once the login after the two-second
		// delay has run.
		await(() -> "newpwd1".equals(SdkUtil.getInstance().getAccountInfo().getPassword(account)));
		loggedInAs(account);
		assertEquals(GALoginCenter.getInstance().getUid(), gameUid());
		assertNotNull(menu());
		await(sdk::isFinishing);

		// After a logout, the need-bind screen opened from the user center still logs the same
		// guest in through its enter button.
		GALoginCenter.getInstance().logout();
		NorlaZaMainActivity again = reopen(NorlaZaSdk.getInstance()::showUserCenter);
		NorlaZaMainActivity.showNeedbindView();
		idle(0);
		click(again, "enter");
		idle(2000);
		loggedInAs(account);
	}

	@Test
	public void phoneLoginWithTheSmsCode() throws Exception {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		click(sdk, "phone_login");
		click(sdk, "confirm");
		assertEquals("请输入手机号", alert());
		// unique's result is cut to 11 characters to serve as a mobile number.
		String phone = unique("139").substring(0, 11);
		type(sdk, "phoneView", phone);
		click(sdk, "getpwd");
		await(() -> StandInServer.smsCode(phone) != null);
		type(sdk, "codeView", StandInServer.smsCode(phone));
		click(sdk, "confirm");
		// A phone login logs in an account named after the phone with "p" in front, e.g.
		// 13912345678 gives p13912345678.
		loggedInAs("p" + phone);
		assertEquals(phone, GALoginCenter.getInstance().getPhone());
		await(() -> sdk.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetByPhone() throws Exception {
		String account = newAccount("secret1");
		String phone = unique("137").substring(0, 11);
		// The phone is bound straight at the server, using a login for uid and session, then a
		// code, then the bind, so the reset flow starts from an account that has a phone.
		JSONObject login = server("Login", "account", account, "password", "secret1");
		server("SendCode", "phone", phone);
		server("BindPhone", "uid", login.getString("uid"), "session", login.getString("session"), "phone", phone,
				"code", StandInServer.smsCode(phone));
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		click(sdk, "forget_password");
		type(sdk, "phoneView", phone);
		click(sdk, "getpwd");
		await(() -> StandInServer.smsCode(phone) != null);
		type(sdk, "codeView", StandInServer.smsCode(phone));
		click(sdk, "confirm");
		type(sdk, "newpwdView", "newpass1");
		type(sdk, "confirmpwdView", "newpass2");
		click(sdk, "confirm");
		// Different new passwords are refused locally with "the two passwords differ".
		assertEquals("两次输入的密码不一致", alert());
		type(sdk, "confirmpwdView", "newpass1");
		click(sdk, "confirm");
		await(() -> view(sdk, "regbutton") != null);
		// The old password is now refused with "wrong password", and the new one gives ret 1.
		assertEquals("密码错误", server("Login", "account", account, "password", "secret1").getString("msg"));
		assertEquals(1, server("Login", "account", account, "password", "newpass1").getInt("ret"));
	}

	@Test
	public void selectLoginLeadsToAccountAndPhoneLogin() throws Exception {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		// Each screen's back button leads to the select-login screen, whose account_login button
		// returns to the account screen where the next button is found.
		for (String screen : new String[] { "phone_login", "forget_password", "regbutton", "ykbutton" }) {
			click(sdk, screen);
			click(sdk, "back");
			assertNotNull(view(sdk, "account_login"));
			click(sdk, "account_login");
		}
		NorlaZaMainActivity.showSelectLogin();
		idle(0);
		click(sdk, "phone_login");
		assertNotNull(view(sdk, "getpwd"));
	}
}
