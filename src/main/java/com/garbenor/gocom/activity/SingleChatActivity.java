package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * A one-to-one conversation with a user.
 */
public class SingleChatActivity extends BaseChatActivity {

	@Override
	protected int getFromType() {
		return 1;
	}

	public static void launch(Activity activity, String userId, String name) {
		Intent intent = new Intent(activity, SingleChatActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}
}
