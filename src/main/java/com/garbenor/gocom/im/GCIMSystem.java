package com.garbenor.gocom.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;

/**
 * The IM service: holds the connection to the GoCom server and runs the IM event codes against it.
 * Started with "login" it signs in with the saved settings.
 */
public class GCIMSystem extends Service implements EventManager.OnEventRunner {

	private static final int[] CODES = {EventCode.IM_Login};

	private GoComConnection mConnection;

	@Override
	public void onCreate() {
		super.onCreate();
		for (int code : CODES) {
			AndroidEventManager.getInstance().registerEventRunner(code, this);
		}
		startService(new Intent(this, DefendService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("login", false)) {
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_Login);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (int code : CODES) {
			AndroidEventManager.getInstance().registerEventRunner(code, null);
		}
		final GoComConnection connection = mConnection;
		mConnection = null;
		if (connection != null) {
			new Thread() {
				@Override
				public void run() {
					connection.loginOut();
					connection.disconnect();
				}
			}.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		int code = event.getEventCode();
		if (code == EventCode.IM_Login) {
			login(event);
		}
	}

	/**
	 * Connects and signs in with the saved settings. A connection that can't be made fails by net;
	 * a refusal fails with the server's reason.
	 */
	private synchronized void login(Event event) throws XMPPException {
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
		GoComConnection connection = new GoComConnection(new ConnectionConfiguration(config.getIP(), config.getPort()));
		try {
			connection.connect();
		} catch (XMPPException e) {
			event.setFailByNet(true);
			throw e;
		}
		try {
			connection.login(config.getUsername(), config.getPwd(), "android");
		} catch (XMPPException e) {
			connection.disconnect();
			throw e;
		}
		mConnection = connection;
		event.setSuccess(true);
	}
}
