/*
 * Drives the app inside Robolectric the way the Android system would. start, child and tab build
 * activities and record their controllers in mActivities. follow drains the shadow application's
 * queues of started and stopped services and started activities into those controllers. waitFor
 * repeats looper idling and follow until a condition holds. The constructor publishes the host in
 * sCurrent for ShadowLocalActivityManager, so a test must create its host before any activity
 * group starts a child, and call close at the end.
 */
package com.garbenor.gocom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.im.XMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Does the host's part for tests and the launcher: starts the stand-in server, starts the activities
 * and services that the app asks for as Android would, and runs the main looper while the app works.
 */
public class AppHost {

	/**
	 * The port the stub server listens on, and the one signIn and connect dial.
	 */
	public static final int IM_PORT = 9902;

	/**
	 * Lists every live activity the host built, in start order; find searches it from the end,
	 * follow drops finished ones, and it is public so Launcher can print the screens.
	 */
	public final List<ActivityController<? extends Activity>> mActivities = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Keeps one controller per service class, so a second start reaches the same instance with a
	 * new command, as on Android.
	 */
	public final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<Class<?>, ServiceController<? extends Service>>();

	/** The host of the running test, for the shadows that start screens. */
	static AppHost sCurrent;

	public AppHost() {
		// Each new host replaces the previous one here, so the shadow always starts children for
		// the current test's host.
		sCurrent = this;
	}

	public static StubServer startServer(int port) throws Exception {
		// Resolves the data file against the working directory the tests run in.
		StubServer server = new StubServer(new File("stubs/stubserver/data.xml"), port);
		server.start();
		return server;
	}

	/**
	 * Destroys what is left of the app, as Android does when its process goes.
	 */
	public void close() {
		for (ActivityController<? extends Activity> c : mActivities) {
			// Takes each activity through pause, stop and destroy in lifecycle order. The lists
			// are not cleared and the server is left running.
			c.pause().stop().destroy();
		}
		for (ServiceController<? extends Service> c : mServices.values()) {
			c.destroy();
		}
	}

	/**
	 * Signs the app in as user (password 123456) the way the login screen does, and waits for the
	 * server to see it and the app's screens to have heard it (so that no sign-in of this test is
	 * heard in the next).
	 */
	public void signIn(final StubServer server, final String user) throws Exception {
		// a session left by the last test's app, which signs out as it closes, is not this app's
		Object old = server.getSession(user);
		// Uses a one-element array so the lambda can set the flag while the local variable stays
		// effectively final.
		boolean[] heard = new boolean[1];
		// Uses |= so a later failed login event cannot undo a success already heard.
		EventManager.OnEventListener l = e -> heard[0] |= e.isSuccess();
		// Registers before the login is pushed so that a fast reply is not missed.
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_Login, l, false);
		AndroidEventManager.getInstance().pushEvent(EventCode.GC_Login, user + "@gocom", "123456", "127.0.0.1", IM_PORT);
		// Requires a session other than the old one; for example, if the last test's session still
		// shows under user, only a new one ends the wait.
		waitFor(() -> heard[0] && server.getSession(user) != null && server.getSession(user) != old);
		// Unregisters so the listener does not hear the sign-ins of later tests.
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_Login, l);
	}

	/**
	 * Another user, signed in with the app's own connection class outside the app.
	 */
	public static GoComConnection connect(String user) throws Exception {
		// Connects and logs in synchronously, so the returned connection is signed in or an
		// exception has been thrown.
		GoComConnection c = new GoComConnection(new ConnectionConfiguration("127.0.0.1", IM_PORT));
		c.connect();
		c.login(user + "@gocom", "123456", "test");
		return c;
	}

	/** A text sent by from to a user (fromType 1) or a group (2). */
	public static void send(GoComConnection from, int fromType, String to, String text) {
		GCMessage msg = new GCMessage(XMessage.buildMessageId(), 1);
		msg.setFromType(fromType);
		msg.setOtherSideId(to);
		msg.setContent(text);
		from.sendMessage(msg);
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, giving the screen a full
		// lifecycle and a window.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		mActivities.add(c);
		// Shows a tab activity's current tab straight away, as the real framework would on first
		// display.
		if (c.get() instanceof TabActivity) {
			TabActivity tabs = (TabActivity) c.get();
			tab(tabs, tabs.getTabHost().getCurrentTabTag());
		}
		return c.get();
	}

	/**
	 * Shows a tab of a tab host, starting its screen inside the host the first time, as the
	 * framework's TabHost does (Robolectric's only records the tabs).
	 */
	public Activity tab(TabActivity tabs, String tag) {
		tabs.getTabHost().setCurrentTabByTag(tag);
		// Starts the tab's content from the intent that its spec was given, as a visible child of
		// the tab activity.
		Activity a = child(tabs, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent(), true);
		// Lets the shadow of the tab activity report this child as its current activity.
		shadowOf(tabs).setCurrentActivity(a);
		return a;
	}

	/**
	 * Starts a screen inside an activity group the first time (Robolectric's LocalActivityManager
	 * and TabHost start none) and returns it; a screen that the group shows in its own view is
	 * not given a window.
	 */
	public Activity child(Activity parent, Intent intent, boolean visible) {
		// Reuses a child of the same parent and component, so showing a tab or group screen again
		// does not build a second one; extras are not compared.
		for (ActivityController<? extends Activity> c : mActivities) {
			if (c.get().getParent() == parent && c.get().getIntent().getComponent().equals(intent.getComponent())) {
				return c.get();
			}
		}
		ActivityController<? extends Activity> child = Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent);
		shadowOf(child.get()).setParent(parent);
		// Runs the lifecycle steps by hand instead of setup, because setup would also make the
		// screen visible.
		child.create().start().postCreate(null).resume();
		if (visible) {
			child.visible();
		}
		mActivities.add(child);
		return child.get();
	}

	/**
	 * Turns the checked exception into a RuntimeException so child needs no throws clause.
	 */
	private static Class<?> classOf(Intent intent) throws RuntimeException {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Does what Android does for the app's requests since the last call: stops the services it
	 * stopped, starts the services and activities it asked for, and destroys the finished activities.
	 */
	public void follow() throws Exception {
		Intent intent;
		// Handles stops before starts, so a service that was stopped and then started again
		// between two calls ends up as a fresh instance.
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			// Gets null for a service the host never started, which is skipped.
			ServiceController<? extends Service> c = mServices.remove(Class.forName(intent.getComponent().getClassName()));
			if (c != null) {
				c.destroy();
			}
		}
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			ServiceController<? extends Service> c = mServices.get(cls);
			// Creates the service only on its first start; each start then delivers onStartCommand
			// with its own intent.
			if (c == null) {
				c = Robolectric.buildService(cls, intent).create();
				mServices.put(cls, c);
			}
			c.withIntent(intent).startCommand(0, 0);
		}
		// Polls until the queue is empty, so activities that a just-started screen starts during
		// its setup are handled in the same call.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		}
		// Iterates over a copy because finished controllers are removed from the list inside the
		// loop.
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(mActivities)) {
			if (c.get().isFinishing()) {
				mActivities.remove(c);
				c.pause().stop().destroy();
			}
		}
	}

	/**
	 * Runs the app (main looper, its clock, started activities and services) until cond holds, or
	 * fails after ten seconds.
	 */
	public void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Moves the main looper's clock on by 20 ms and runs the tasks that fall due, so
			// delayed posts fire as the test runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			if (cond.call()) {
				return;
			}
			// Checks the deadline only after the condition, so a condition that becomes true on
			// the last pass still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Sleeps on the real clock so background threads, such as network readers, can deliver
			// their replies.
			Thread.sleep(20);
		}
	}

	public <T extends Activity> T find(Class<T> cls) {
		// Searches from the end so the most recently started instance of a class wins.
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			if (cls.isInstance(mActivities.get(i).get())) {
				return cls.cast(mActivities.get(i).get());
			}
		}
		return null;
	}

	/**
	 * The texts that a screen shows, in view order.
	 */
	public static String describe(Activity a) {
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(':');
		describe(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void describe(View v, StringBuilder sb) {
		// Skips GONE and INVISIBLE views together with all of their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Falls back to the hint when the text is empty, so an empty input field shows its
			// hint text.
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				sb.append(" [").append(s).append(']');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
