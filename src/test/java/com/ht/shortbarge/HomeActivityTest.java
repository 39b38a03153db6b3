package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

	@Test
	public void withoutSavedLoginOpensLogin() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		assertEquals(LoginActivity.class.getName(), waitStarted(home).getComponent().getClassName());
	}
}
