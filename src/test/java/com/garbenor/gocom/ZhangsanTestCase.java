/*
 * Adds a second user, zhangsan, signed in through GoComConnection for each test. JUnit runs the
 * superclass's @Before first, so the host exists before the connection opens, and the connection
 * closes before the host does.
 */
package com.garbenor.gocom;

import com.garbenor.gocom.improtocol.GoComConnection;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the app with another user, zhangsan, signed in outside it with the app's own
 * connection class for each test.
 */
public abstract class ZhangsanTestCase extends AppTestCase {

	protected GoComConnection mZhangsan;

	@Before
	public void connectZhangsan() throws Exception {
		mZhangsan = AppHost.connect("zhangsan");
	}

	@After
	public void disconnectZhangsan() {
		mZhangsan.disconnect();
	}
}
