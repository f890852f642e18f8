/*
 * Browses the organisation one department at a time, with mPath as the stack of departments
 * opened. loadLevel empties the list and pushes GC_GetORG for the last department in mPath, or for
 * the root by an empty id when mPath is empty, passing that department along. An answer is shown
 * only if it still matches mPath's last entry, so an answer for a level already left is dropped.
 * Department taps push onto mPath and back pops it; user taps forward or open the user; the search
 * button sends GC_SearchORG and opens SearchActivity with the results.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The organisation tree, one level at a time: a department row opens its level and back returns
 * to the level above; a user row opens the user's card and the info button the details. A search
 * by name shows its results in SearchActivity.
 */
public class OrgActivity extends GCBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OrgListAdapter.OnChildViewClickListener {

	private DepartmemberAdapter mAdapter;
	private EditText mEditText;
	// the departments opened, the top one first
	private final LinkedList<Departmember> mPath = new LinkedList<Departmember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.lv);
		mAdapter = new DepartmemberAdapter(this, this);
		mAdapter.setShowInfoBtn(true);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		mEditText = (EditText) findViewById(R.id.etSearch);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		loadLevel();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.org;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, OrgActivity.class));
	}

	private void loadLevel() {
		Departmember dm = mPath.peekLast();
		mTextViewTitle.setText(dm == null ? getString(R.string.org) : dm.getName());
		// The old level's rows are cleared at once, so they cannot be tapped while the new level
		// loads.
		mAdapter.replaceAll(new LinkedList<Departmember>());
		showXProgressDialog();
		// The department object itself goes as the second parameter, so onEventRunEnd can compare
		// it by identity with the level now open.
		mEventManager.pushEventEx(EventCode.GC_GetORG, this, dm == null ? "" : dm.getId(), dm);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GC_GetORG) {
			Departmember dm = mPath.peekLast();
			// Identity check: opening department A before the root's answer arrives makes peekLast
			// A, so the root answer (parameter null) is ignored, and A's own answer later
			// dismisses the dialog.
			if (event.getParamAtIndex(1) == dm) {
				dismissXProgressDialog();
				if (event.isSuccess()) {
					mAdapter.replaceAll((List<Departmember>) event.getReturnParamAtIndex(0));
				} else {
					mToastManager.show("网络异常，请稍后重试");
				}
			}
		} else if (code == EventCode.GC_SearchORG) {
			dismissProgressDialog();
			if (event.isSuccess()) {
				// The searched key travels as parameter 0, so the results screen receives the
				// exact text that was searched.
				SearchActivity.launch(this, (String) event.getParamAtIndex(0), (List<Departmember>) event.getReturnParamAtIndex(0));
			} else {
				mToastManager.show("网络异常，请稍后重试");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			String key = mEditText.getText().toString().trim();
			// A blank or spaces-only key sends nothing and shows no dialog.
			if (!TextUtils.isEmpty(key)) {
				showProgressDialog();
				mEventManager.pushEventEx(EventCode.GC_SearchORG, this, key);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Departmember dm = (Departmember) parent.getItemAtPosition(position);
		if (dm.isUser()) {
			// forwardTo gets the first chance at a user row; the usual user handling runs only
			// when it returns false.
			if (!forwardTo(dm.getId(), dm.getName())) {
				handleUserItemClick(dm.getId(), dm.getName());
			}
		} else {
			mPath.add(dm);
			loadLevel();
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item, int viewId, View v) {
		if (viewId == R.id.ivInfo) {
			launchDetails(item);
		}
	}

	@Override
	public void onBackPressed() {
		// With no department open, back leaves the screen; otherwise it goes up one level and
		// reloads that level.
		if (mPath.isEmpty()) {
			super.onBackPressed();
		} else {
			mPath.removeLast();
			loadLevel();
		}
	}
}
