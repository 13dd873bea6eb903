/*
 * Checks that launching the game opens the SDK login screen with its user field, both with and
 * without the app's manifest meta-data.
 */
package com.norlaza;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.norlaza.loginsdk.NorlaZaMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {
	@Test
	public void launchOpensTheLoginScreen() {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		assertNotNull(view(sdk, "userView"));
	}

	@Test
	public void launchWithoutMetaDataOpensTheLoginScreen() {
		// Clearing metaData covers the path where the package has no meta-data at all, channel id
		// included.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.norlaza.h5.dashenglunhui").applicationInfo.metaData = null;
		launchOpensTheLoginScreen();
	}
}
