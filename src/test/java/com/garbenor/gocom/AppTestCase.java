/*
 * Gives each test class one stub server on IM_PORT for its whole run, and each test a fresh
 * AppHost. JUnit calls newHost before and closeHost after every test, and the static pair around
 * the whole class.
 */
package com.garbenor.gocom;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubserver.StubServer;

/**
 * A test of the app against the stand-in server: one server on the IM port for the test class, and
 * a new host for each test, closed after it.
 */
public abstract class AppTestCase {

	/**
	 * Static so the class-level methods can reach it; a test that stops the server must put a new
	 * one back here.
	 */
	protected static StubServer sServer;
	protected AppHost mHost;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = AppHost.startServer(AppHost.IM_PORT);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		sServer.stop();
	}

	@Before
	public void newHost() {
		mHost = new AppHost();
	}

	@After
	public void closeHost() {
		mHost.close();
	}
}
