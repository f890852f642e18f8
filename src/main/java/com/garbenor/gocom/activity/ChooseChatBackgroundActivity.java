/*
 * Shows the built-in chat backgrounds in a grid, saves the tapped one through
 * ChatBackgroundProvider and closes. The adapter and the click handler index the same BACKGROUNDS
 * array, so a cell's position is its background.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.ChatBackgroundProvider;
import com.garbenor.gocom.zx.R;

/**
 * Picks one of the app's own chat backgrounds.
 */
public class ChooseChatBackgroundActivity extends GCBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Grid order; a tapped position indexes this array directly.
	 */
	private static final int[] BACKGROUNDS = {R.drawable.bg_chat_1, R.drawable.bg_chat_3, R.drawable.bg_chat_4,
			R.drawable.bg_chat_5, R.drawable.bg_chat_7};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return BACKGROUNDS.length;
			}

			@Override
			public Object getItem(int position) {
				return BACKGROUNDS[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled ImageView when one is given; adjustViewBounds keeps each
				// image's aspect ratio.
				ImageView v = convertView == null ? new ImageView(ChooseChatBackgroundActivity.this) : (ImageView) convertView;
				v.setImageResource(BACKGROUNDS[position]);
				v.setAdjustViewBounds(true);
				return v;
			}
		});
		gv.setOnItemClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_chatBackground;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, ChooseChatBackgroundActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Saves the resource entry name rather than the numeric id, e.g. a tap on position 0 saves
		// "bg_chat_1".
		ChatBackgroundProvider.saveBackground(getResources().getResourceEntryName(BACKGROUNDS[position]));
		finish();
	}
}
