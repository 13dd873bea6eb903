/*
 * Keeps the logged-in user and makes the account calls. Each public method builds a parameter map
 * and passes it to call, which runs request on a new thread. When the server answers ret 1 and the
 * call is a login, the user fields are replaced before the listener runs. userParams adds the
 * current uid and session, so calls that use it need an earlier login. Listeners run on the worker
 * thread, not the UI thread.
 */
package com.norlaza.center;

import android.app.Activity;

import com.norlaza.loginsdk.SdkUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user and the account calls. Each call runs on its own thread and answers its
 * listener there: (true, the value asked for) or (false, the server's message).
 */
public class GALoginCenter extends Center {
	/**
	 * Stored in login_type after a login; 0 means no login, as after logout.
	 */
	public static final int ACCOUNTLOGIN = 1;
	public static final int PHONELOGIN = 2;
	public static final int SESSIONLOGIN = 3;

	private static GALoginCenter instance;
	private String session;
	private String phone;
	private String reg_type;
	private int login_type;

	private GALoginCenter() {
	}

	public static GALoginCenter getInstance() {
		if (instance == null) {
			instance = new GALoginCenter();
		}
		return instance;
	}

	public interface GALoginCenterListener {
		void completion(Boolean isSuccess, String err);
	}

	public void init(Activity activity, String appId, String appKey, String channelId) {
		init(appId, appKey, channelId);
	}

	private Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments come in key, value pairs: an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private Map<String, String> userParams(String... keyValues) {
		Map<String, String> map = params(keyValues);
		// Put after the pairs, so the user's uid and session override any passed under the same
		// keys.
		map.put("uid", uid);
		map.put("session", session);
		return map;
	}

	/**
	 * loginType 0 keeps the user as it is; resultKey null hands the whole answer on.
	 */
	private void call(final String method, final Map<String, String> params, final int loginType,
			final String resultKey, final GALoginCenterListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = request(method, params);
				if (json == null) {
					// Covers both no answer and an answer that is not JSON.
					listener.completion(false, "网络错误");
				} else if (json.optInt("ret") != 1) {
					listener.completion(false, json.optString("msg"));
				} else {
					if (loginType != 0) {
						account = json.optString("account");
						uid = json.optString("uid");
						token = json.optString("token");
						session = json.optString("session");
						// A missing "phone" becomes null rather than optString's "", so null marks
						// an account with no phone.
						phone = json.has("phone") ? json.optString("phone") : null;
						reg_type = json.optString("reg_type");
						login_type = loginType;
					}
					// resultKey "" gives "" through optString unless the answer has an empty key,
					// so those calls only report success; login calls pass "uid" and hand on the
					// new uid.
					listener.completion(true, resultKey == null ? json.toString() : json.optString(resultKey));
				}
			}
		}).start();
	}

	public void login(String acc, String pwd, GALoginCenterListener listener) {
		call("Login", params("account", acc, "password", pwd), ACCOUNTLOGIN, "uid", listener);
	}

	public void quickLogin(String acc, String uid, String session, GALoginCenterListener listener) {
		// Uses the uid and session passed in, not the stored ones, and stores the user it gets
		// back.
		call("SessionLogin", params("uid", uid, "session", session), SESSIONLOGIN, "uid", listener);
	}

	public void phoneLogin(String phone, String code, GALoginCenterListener listener) {
		call("PhoneLogin", params("phone", phone, "code", code), PHONELOGIN, "uid", listener);
	}

	/** regType "account", or "guest" for a quick (guest) register. Registering logs in. */
	public void register(String acc, String pwd, String regType, GALoginCenterListener listener) {
		// Passing ACCOUNTLOGIN means a successful register also stores the new user.
		call("Register", params("account", acc, "password", pwd, "reg_type", regType), ACCOUNTLOGIN, "uid", listener);
	}

	/** Answers the server's proposal as JSON: account and password. */
	public void guestAccount(GALoginCenterListener listener) {
		call("GuestAccount", params(), 0, null, listener);
	}

	public void sendCode(String phone, GALoginCenterListener listener) {
		call("SendCode", params("phone", phone), 0, "", listener);
	}

	/** With a phone and its code for a forgotten password, else for the logged-in user. */
	public void resetPassword(String phone, String code, String pwd, GALoginCenterListener listener) {
		// With phone null the code is ignored and the current uid and session identify the user.
		Map<String, String> map = phone == null ? userParams() : params("phone", phone, "code", code);
		map.put("password", pwd);
		call("ResetPassword", map, 0, "", listener);
	}

	/** pwd null keeps the password; a guest sets one. */
	public void bindPhone(final String phone, String code, final String pwd, final GALoginCenterListener listener) {
		Map<String, String> map = userParams("phone", phone, "code", code);
		if (pwd != null) {
			map.put("password", pwd);
		}
		// Wraps the caller's listener so that the local phone and reg_type are updated on the
		// worker thread before the caller hears of success.
		call("BindPhone", map, 0, "phone", new GALoginCenterListener() {
			@Override
			public void completion(Boolean isSuccess, String err) {
				if (isSuccess) {
					GALoginCenter.this.phone = phone;
					if (pwd != null) {
						// A guest who sets a password through binding is from then on an "account"
						// user.
						reg_type = "account";
					}
				}
				listener.completion(isSuccess, err);
			}
		});
	}

	public void authority(String realName, String idCard, GALoginCenterListener listener) {
		call("Authority", userParams("realname", realName, "idcard", idCard), 0, "", listener);
	}

	/** Answers the channel id the server found for this device. */
	public void checkChannelId(GALoginCenterListener listener) {
		call("CheckChannel", params(), 0, "channel_id", listener);
	}

	/** Renews the session and saves it. */
	public void doLoginAgain() {
		// Renews with the stored uid and session; a failure is dropped and nothing is saved.
		call("SessionLogin", userParams(), SESSIONLOGIN, "uid", new GALoginCenterListener() {
			@Override
			public void completion(Boolean isSuccess, String err) {
				if (isSuccess) {
					// Runs after call has already stored the new fields, so it saves the renewed
					// values.
					SdkUtil.getInstance().getAccountInfo().updateSession(account, session, uid);
				}
			}
		});
	}

	/** Succeeds when this session was replaced by a newer login. */
	public void doHeartbeat(GALoginCenterListener listener) {
		// The listener gets the server's "msg" on success.
		call("Heartbeat", userParams(), 0, "msg", listener);
	}

	/** Succeeds when the order is paid. */
	public void checkCPOrder(String cpOrderId, GALoginCenterListener listener) {
		call("CheckCPOrder", params("cp_order_id", cpOrderId), 0, "", listener);
	}

	/** The address of the logged-in user's Account or Service page. */
	public String getPageUrl(String page) {
		// Only builds the address, on the calling thread; the timestamp and sign are those of this
		// call.
		return getUrl(page, userParams());
	}

	public void logout() {
		// Clears memory only; nothing is sent to the server.
		account = null;
		uid = null;
		token = null;
		session = null;
		phone = null;
		reg_type = null;
		login_type = 0;
	}

	public String getAccount() {
		return account;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getSession() {
		return session;
	}

	public String getPhone() {
		return phone;
	}

	public String getReg_type() {
		return reg_type;
	}

	public int getLogin_type() {
		return login_type;
	}
}
