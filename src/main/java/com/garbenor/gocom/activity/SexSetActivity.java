/*
 * Lets the local user choose a gender (private, male or female) and saves it to their own vCard.
 * initControl loads the vCard once during onCreate and wires the three rows. onResume then marks
 * the row that matches the stored code. A row click moves the mark at once, writes "0", "1" or "2"
 * into that same vCard object, pushes an IM_SaveVCard event carrying it and shows a progress
 * dialog. onEventRunEnd then closes the dialog and either closes the screen or leaves it open for
 * another try.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.VCardProvider;

/**
 * description:设置性别的Activity
 */
public class SexSetActivity extends GCBaseActivity implements View.OnClickListener {

	private RelativeLayout privaryRelativeLayout = null; // 保密
	private RelativeLayout manRelativeLayout = null; // 男
	private RelativeLayout womanRelativeLayout = null; // 女
	private ImageView imPrivary = null;
	private ImageView imMan = null;
	private ImageView imWoman = null;
	/**
	 * Loaded in initControl and kept for the life of the screen. If it is null, a click only moves
	 * the mark and nothing is saved.
	 */
	private GoComVCard ownGoComVCard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex);
		initControl();
		// Registers for IM_SaveVCard, the only event code onEventRunEnd below acts on.
		addAndManageEventListener(EventCode.IM_SaveVCard);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 当进入该页面时
		 */
		if (ownGoComVCard != null) {
			if (ownGoComVCard.mGender != null) {

				// Private
				if (ownGoComVCard.mGender.equals("0")) {
					imPrivary.setVisibility(View.VISIBLE);
					imMan.setVisibility(View.INVISIBLE);
					imWoman.setVisibility(View.INVISIBLE);
				}
				// Male
				else if (ownGoComVCard.mGender.equals("1")) {
					imPrivary.setVisibility(View.INVISIBLE);
					imMan.setVisibility(View.VISIBLE);
					imWoman.setVisibility(View.INVISIBLE);
				}
				// Female
				else if (ownGoComVCard.mGender.equals("2")) {
					imPrivary.setVisibility(View.INVISIBLE);
					imMan.setVisibility(View.INVISIBLE);
					imWoman.setVisibility(View.VISIBLE);
				}
			} else {
				imPrivary.setVisibility(View.VISIBLE);
				imMan.setVisibility(View.INVISIBLE);
				imWoman.setVisibility(View.INVISIBLE);
			}
		} else {
			imPrivary.setVisibility(View.VISIBLE);
			imMan.setVisibility(View.INVISIBLE);
			imWoman.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_sex;
		ba.mAddBackButton = true;
	}

	public void initControl() {

		// This must run in onCreate, before onResume reads the field. It fetches the vCard of the
		// local user.
		ownGoComVCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());
		privaryRelativeLayout = (RelativeLayout) findViewById(R.id.privary_relativeLayout);
		manRelativeLayout = (RelativeLayout) findViewById(R.id.man_relativeLayout);
		womanRelativeLayout = (RelativeLayout) findViewById(R.id.woman_relativeLayout);
		imPrivary = (ImageView) findViewById(R.id.detail_arrow_sex1);
		imMan = (ImageView) findViewById(R.id.detail_arrow_sex2);
		imWoman = (ImageView) findViewById(R.id.detail_arrow_sex3);
		privaryRelativeLayout.setOnClickListener(this);
		manRelativeLayout.setOnClickListener(this);
		womanRelativeLayout.setOnClickListener(this);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, SexSetActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privary_relativeLayout:
			// Private
			imPrivary.setVisibility(View.VISIBLE);
			imMan.setVisibility(View.INVISIBLE);
			imWoman.setVisibility(View.INVISIBLE);
			// The gender is set on the cached object before the save event is sent. After a failed
			// save, the in-memory vCard therefore still holds the new code.
			if(ownGoComVCard!=null){
				ownGoComVCard.mGender="0";
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
				showProgressDialog();
			}
			break;
		case R.id.man_relativeLayout:
			// Male
			imPrivary.setVisibility(View.INVISIBLE);
			imMan.setVisibility(View.VISIBLE);
			imWoman.setVisibility(View.INVISIBLE);
			if(ownGoComVCard!=null){
				ownGoComVCard.mGender="1";
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
				showProgressDialog();
			}
			break;
		case R.id.woman_relativeLayout:
			// Female
			imPrivary.setVisibility(View.INVISIBLE);
			imMan.setVisibility(View.INVISIBLE);
			imWoman.setVisibility(View.VISIBLE);
			if(ownGoComVCard!=null){
				ownGoComVCard.mGender="2";
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
				showProgressDialog();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_SaveVCard) {
			// On success the screen closes. On failure it stays open with the new mark shown, so
			// the user can tap again. Either way the dialog that onClick showed is dismissed.
			if (event.isSuccess()) {
				mToastManager.show(R.string.sex_savesuccess);
				finish();
			} else {
				mToastManager.show(R.string.sex_savefail);
			}
			dismissProgressDialog();
		}

	}

}
