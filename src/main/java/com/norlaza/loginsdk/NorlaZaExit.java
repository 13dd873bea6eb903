/*
 * Two callbacks for the exit dialog: one for confirming and one for cancelling.
 */
package com.norlaza.loginsdk;

/** The answer to the exit dialog. */
public interface NorlaZaExit {
	void onsuccessful();

	void oncancel();
}
