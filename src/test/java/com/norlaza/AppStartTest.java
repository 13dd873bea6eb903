package com.norlaza;

import static org.junit.Assert.assertNotNull;

import com.norlaza.loginsdk.NorlaZaMainActivity;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
	@Test
	public void launchOpensTheLoginScreen() {
		launch();
		NorlaZaMainActivity sdk = next(NorlaZaMainActivity.class);
		assertNotNull(view(sdk, "userView"));
	}
}
