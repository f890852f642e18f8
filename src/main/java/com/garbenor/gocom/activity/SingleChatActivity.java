/*
 * A one-to-one chat built on BaseChatActivity. When started by launchIntransit, it sends the
 * forwarded item as soon as it is created, choosing text, voice, photo or information card by the
 * "type" extra. The wish button opens WriteWishesActivity with the local user's true name, and a
 * wish that comes back is sent as text. The title's right button opens CreateGroupFromActivity
 * with this chat's id.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;

/**
 * A one-to-one conversation with a user.
 */
public class SingleChatActivity extends BaseChatActivity {

	private static final int REQUESTCODE_WISH = 103;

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

	/**
	 * Opens the chat with a user to send what is forwarded to it: a text (type 1) or the path of a
	 * voice (2) or photo (3) as content, or an information card (7, 8, 9, 15) for a link; a card
	 * without a source names "from" as its source, and one of the channels "posts" or "news" is its
	 * source id.
	 */
	public static void launchIntransit(Activity activity, String userId, String name, String content, int type, boolean bFromSelf,
			String title, String description, String appUrl, String thumb, String sourceId, String source, String from,
			String memo, String appId, boolean bIntransit) {
		Intent intent = new Intent(activity, SingleChatActivity.class);
		intent.putExtra("id", userId);
		intent.putExtra("name", name);
		intent.putExtra("content", content);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("appUrl", appUrl);
		intent.putExtra("thumb", thumb);
		// For example, appId "news" with sourceId "42" stores "news", while any other appId stores
		// "42".
		intent.putExtra("sourceid", "posts".equals(appId) || "news".equals(appId) ? appId : sourceId);
		// A null or empty source falls back to from.
		intent.putExtra("source", TextUtils.isEmpty(source) ? from : source);
		intent.putExtra("memo", memo);
		// If this chat screen is already in the task, the screens above it are closed, so the
		// forward lands in that chat instead of stacking another one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnWish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The true name is read from the app's shared preferences and is null if none was
				// stored.
				startActivityForResult(new Intent(SingleChatActivity.this, WriteWishesActivity.class).putExtra("presentname",
						SharedPreferenceManager.getSharedPreferences(SingleChatActivity.this).getString(SharedPreferenceManager.KEY_TRUENAME, null)), REQUESTCODE_WISH);
			}
		});
		addImageButtonInTitleRight(R.drawable.select_chatinfo);
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		// Defaults to 0, so content without a type goes to the information-card branch.
		int type = intent.getIntExtra("type", 0);
		// A plain launch carries no content, so nothing is sent.
		if (content == null) {
			return;
		}
		if (type == 1) {
			onSendText(content);
		} else if (type == 2) {
			onSendVoice(content);
		} else if (type == 3) {
			sendPhoto(content, null);
		} else {
			// Every type other than 1, 2 and 3 sends an information card built from the extras
			// that launchIntransit set.
			onSendInformation(intent.getStringExtra("title"), intent.getStringExtra("description"), intent.getStringExtra("appUrl"),
					intent.getStringExtra("thumb"), intent.getStringExtra("sourceid"), intent.getStringExtra("source"),
					intent.getStringExtra("memo"));
		}
	}

	/**
	 * A wish written in WriteWishesActivity is sent here as a text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 sends; any other code, such as RESULT_CANCELED (0) after back, sends
		// nothing.
		if (requestCode == REQUESTCODE_WISH && resultCode == 1) {
			onSendText(data.getStringExtra("wishcontent"));
		}
	}

	/**
	 * The chat's info: its record, its new-message setting, and a discussion made with this user.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		CreateGroupFromActivity.launch(this, mId);
	}
}
