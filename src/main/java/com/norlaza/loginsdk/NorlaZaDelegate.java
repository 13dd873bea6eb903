/*
 * Callbacks the game implements to hear the results of init, login, logout and registration from
 * the SDK.
 */
package com.norlaza.loginsdk;

/** What the game hears from the SDK. */
public interface NorlaZaDelegate {
	void onInitFinish(boolean isSuccess);

	void onLoginFinish(String uid, String token, String account);

	void onLogout();

	void onRegister(String username);
}
