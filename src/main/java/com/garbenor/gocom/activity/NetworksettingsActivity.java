/*
 * Edits the IM server address, port and login domain held in the shared GoComIMConfig. loadData
 * fills the fields from config, and the title-bar save button validates the three values, writes
 * them back with config.set, hides the keyboard and closes. Checks run in order and stop at the
 * first failure: all three fields filled, the address a valid domain or IP, and the port a number
 * that passes the range test. Every failure shows a toast and leaves config unchanged.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.ToastManager;

public class NetworksettingsActivity extends GCBaseActivity {

	private EditText mEtNetworkServerAddress;
	private EditText mEtNetworkServerPort;
	private EditText mEtNetworkLoginDomain;
	private Button mBtnLoginNetworkSettingsSave;
	
	/**
	 * Taken in the constructor, before onCreate, so loadData reads and the save writes the same
	 * config object.
	 */
	private final GoComIMConfig config;

	public NetworksettingsActivity() {
		super();
		this.config = GCApplication.getGoComIMConfig();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEtNetworkServerAddress = (EditText) findViewById(R.id.etNetworkServerAddress);
		mEtNetworkServerPort = (EditText) findViewById(R.id.etNetworkServerPort);
		mEtNetworkLoginDomain = (EditText) findViewById(R.id.etNetworkLoginDomain);
		
		addButtonInTitleRight(R.string.save);
		
		loadData();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.network_settings;
		attribute.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, NetworksettingsActivity.class);
		activity.startActivity(intent);
	}

	private void loadData() {
		String serverAddr = config.getIP();
		// String.valueOf on an int never gives null. An unset port of 0 is shown as an empty field
		// instead.
		String serverPort = String.valueOf(config.getPort());
		String loginDomain = config.getDomain();
		
		mEtNetworkServerAddress.setText(serverAddr == null ? "" : serverAddr);
		mEtNetworkServerPort.setText(serverPort == null || serverPort.equals("0") ? "" : serverPort);
		mEtNetworkLoginDomain.setText(loginDomain == null ? "" : loginDomain);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		String networkServerAddr = mEtNetworkServerAddress.getText().toString().trim();
		String networkServerPort = mEtNetworkServerPort.getText().toString().trim();
		String networkLoginDomain = mEtNetworkLoginDomain.getText().toString().trim();
		
		if (TextUtils.isEmpty(networkServerAddr)
				|| TextUtils.isEmpty(networkServerPort)
				|| TextUtils.isEmpty(networkLoginDomain)) {
			ToastManager.getInstance(this).show(getResources().getString(R.string.toast_please_fill_full));
		} else {
			// The length test always passes here because empty values were rejected above.
			if (networkServerAddr.length() > 0
					&& !StringUitls.isValidateDomain(networkServerAddr)
					&& !StringUitls.isValidateIp(networkServerAddr)) {
				// toast_server_ip_error
				ToastManager.getInstance(this).show(getResources().getString(R.string.toast_server_ip_error));
				return;
			}
			
			int port = 0;
			if (networkServerPort.length() > 0) {
				try {
					port = Integer.parseInt(networkServerPort);
				} catch (NumberFormatException e) {
					// toast_server_port_error
					ToastManager.getInstance(this).show(getResources().getString(R.string.toast_server_port_error));
					return;
				}
				// Zero and values of 65535 or more are rejected. For example, "8080" passes, while
				// "70000" shows the port error.
				if (port == 0 || port >= 65535) {
					ToastManager.getInstance(this).show(getResources().getString(R.string.toast_server_port_error));
					return;
				}
			}
			
			// Reached only after every check passes, so any early return leaves config untouched.
			config.set(networkServerAddr, port, networkLoginDomain);
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the save button's window token to dismiss the keyboard before the activity
			// finishes.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			ToastManager.getInstance(this).show(getResources().getString(R.string.toast_server_network_save_ok));
			finish();
		}
	}
}
