/*
 * Lets the user pick one of three text sizes, stored under SharedPreferenceManager.FONTSIZES. The
 * stored value, 16 when none is saved, decides which of three option images gets the blue
 * highlight. 16, 18 and 19 map to standard, big and oversized, and any other value highlights
 * standard. Tapping a row highlights it, commits its size and closes the screen at once, so each
 * visit saves at most one choice.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;

public class FontSizeActivity extends GCBaseActivity implements View.OnClickListener {
	private ImageView fontstandardBtn,fontbigBtn,fontoversizedBtn;
	private RelativeLayout fontstandardlayout,fontbiglayout,fontoversizedlayout;
	private int fontSize;//16标准字号,18大字号,19超大字号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initControl, whose findViewById calls need this layout in place.
		setContentView(R.layout.activity_setupfontsize);
		// Read once per screen; a stored 17, for example, falls to the default branch and shows
		// standard as chosen.
		fontSize = SharedPreferenceManager.getSharedPreferences(this).getInt(SharedPreferenceManager.FONTSIZES, 16);
		initControl();
		switch (fontSize) {
		case 16:
			fontstandardBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontbigBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			break;
		case 18:
			fontbigBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontstandardBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			break;
		case 19:
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontbigBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontstandardBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			break;
		default:
			fontstandardBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontbigBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			break;
		}
	}
	
	private void initControl() {
		fontstandardBtn = (ImageView)findViewById(R.id.font_standardBtn);
		fontbigBtn = (ImageView)findViewById(R.id.font_big);
		fontoversizedBtn = (ImageView)findViewById(R.id.font_oversized);
		fontstandardlayout = (RelativeLayout)findViewById(R.id.font_standard_layout);
		fontbiglayout = (RelativeLayout)findViewById(R.id.font_big_layout);
		fontoversizedlayout = (RelativeLayout)findViewById(R.id.font_oversized_layout);
		// Only the rows take taps; the images inside them just show which one is chosen.
		fontstandardlayout.setOnClickListener(this);
		fontbiglayout.setOnClickListener(this);
		fontoversizedlayout.setOnClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.setup_fontSize;
		attribute.mAddBackButton = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 12 survives only for a view other than the three rows. This class registers onClick on
		// those rows alone, so a tap always replaces it with 16, 18 or 19.
		int size = 12;
		switch (v.getId()) {
		case R.id.font_standard_layout:
			fontstandardBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontbigBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			size = 16;
			break;
		case R.id.font_big_layout:
			fontbigBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontstandardBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			size = 18;
			break;
		case R.id.font_oversized_layout:
			fontoversizedBtn.setBackgroundResource(R.drawable.newset_blue_choose);
			fontbigBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			fontstandardBtn.setBackgroundResource(R.drawable.newset_grat_choose);
			size = 19;
			break;
		}
		// commit writes synchronously and returns only after the write, which finishes before
		// finish closes the screen.
		SharedPreferenceManager.getSharedPreferences(this).edit().putInt(SharedPreferenceManager.FONTSIZES, size).commit();
		finish();
	}
	
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, FontSizeActivity.class);
		activity.startActivity(intent);
	}
	
}
