package com.norlaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaMainActivity;
import com.norlaza.loginsdk.SdkUtil;

import org.junit.Test;

public class LoginScreensTest extends AppTestBase {
	@Test
	public void accountLoginSavesTheAccountAndAsksForTheRealName() throws Exception {
		String account = newAccount("secret1");
		logIn(account, "secret1");
		await(() -> NorlaZaMainActivity.getInstance() != null && view(NorlaZaMainActivity.getInstance(), "idcardView") != null);
		assertEquals("secret1", SdkUtil.getInstance().getAccountInfo().getPassword(account));
		assertNull(GALoginCenter.getInstance().getPhone());
	}
}
