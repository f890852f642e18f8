/*
 * Runs the app once as a JUnit test under the Robolectric runner, which main starts through
 * JUnitCore. It starts StartActivity, waits for the login or main screen and prints each screen
 * the first time it appears. With the user and pwd system properties set, it fills the login form,
 * clicks sign in, then prints the resulting screens and the latest toast.
 */
package com.garbenor.gocom;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garbenor.gocom.activity.LoginActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.StartActivity;
import com.garbenor.gocom.zx.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app in Robolectric from StartActivity against the stand-in server on 127.0.0.1,
 * prints what each screen shows, and signs in when -Duser and -Dpwd are given.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// Runs the class through JUnitCore so that the Robolectric runner sets up the Android
		// environment even when started from a plain main.
		Result result = new JUnitCore().run(Launcher.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exits with 0 on success and 1 otherwise, so a script can test the result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Holds the screens already printed, so print shows each one only once.
	 */
	private final Set<Activity> mShown = new HashSet<Activity>();

	@Test
	public void run() throws Exception {
		final AppHost host = new AppHost();
		host.start(StartActivity.class, new Intent(host.app(), StartActivity.class));
		print(host);
		// Waits for either screen, because the app may already hold a saved sign-in and go
		// straight to the main screen.
		host.waitFor(() -> host.find(LoginActivity.class) != null || host.find(MainActivity.class) != null);
		print(host);
		String user = System.getProperty("user"), pwd = System.getProperty("pwd");
		LoginActivity login = host.find(LoginActivity.class);
		// Signs in only with a non-empty user and a pwd property; without them the run ends after
		// printing the first screens.
		if (login != null && user != null && !user.isEmpty() && pwd != null) {
			((EditText) login.findViewById(R.id.etUserName)).setText(user);
			((EditText) login.findViewById(R.id.etPwd)).setText(pwd);
			login.findViewById(R.id.btnSignIn).performClick();
			System.out.println("-- signing in as " + user);
			// Ends as soon as the main screen exists or the sign-in button reports enabled.
			host.waitFor(() -> host.find(MainActivity.class) != null || login.findViewById(R.id.btnSignIn).isEnabled());
			print(host);
			// Prints the latest toast, where the app's sign-in messages can be seen.
			System.out.println("-- toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		assertNotNull(host.mActivities);
	}

	private void print(AppHost host) {
		for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.mActivities) {
			if (mShown.add(c.get())) {
				System.out.println(AppHost.describe(c.get()));
			}
		}
	}
}
