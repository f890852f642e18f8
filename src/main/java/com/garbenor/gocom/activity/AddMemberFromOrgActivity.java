package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Picks users from the organisation tree, one level at a time, for a group (id given) or a new
 * discussion; back returns to the level above.
 */
public class AddMemberFromOrgActivity extends UserChooseBaseActivity implements AdapterView.OnItemClickListener,
		OrgListAdapter.OnChildViewClickListener {

	private DepartmemberAdapter mAdapter;
	private final LinkedList<Departmember> mPath = new LinkedList<Departmember>();

	public static void launch(Activity activity, String groupId, String userId, String userName) {
		activity.startActivity(new Intent(activity, AddMemberFromOrgActivity.class).putExtra("groupId", groupId)
				.putExtra("userId", userId).putExtra("userName", userName));
	}

	/** Picks users starting from those given; the result holds "names" and "ids". */
	public static void launchForResult(Activity activity, boolean forResult, ArrayList<String> names, ArrayList<String> ids, int requestCode) {
		activity.startActivityForResult(new Intent(activity, AddMemberFromOrgActivity.class).putExtra("forResult", forResult)
				.putStringArrayListExtra("names", names).putStringArrayListExtra("ids", ids), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initChoose();
		mAdapter = new DepartmemberAdapter(this, this) {
			@Override
			protected void onUpdateView(ViewHolder holder, Object item, int pos) {
				super.onUpdateView(holder, item, pos);
				Departmember dm = (Departmember) item;
				holder.mCheckBox.setVisibility(dm.isUser() ? View.VISIBLE : View.GONE);
				holder.mCheckBox.setChecked(mChosen.containsKey(dm.getId()));
			}
		};
		mAdapter.setIsCheck(true);
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		loadLevel();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.chat_info_add_from_org;
		ba.mAddBackButton = true;
	}

	private void loadLevel() {
		Departmember dm = mPath.peekLast();
		showXProgressDialog();
		mEventManager.pushEventEx(EventCode.GC_GetORG, this, dm == null ? "" : dm.getId(), dm);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.GC_GetORG && event.getParamAtIndex(1) == mPath.peekLast()) {
			dismissXProgressDialog();
			if (event.isSuccess()) {
				mAdapter.replaceAll((List<Departmember>) event.getReturnParamAtIndex(0));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Departmember dm = (Departmember) parent.getItemAtPosition(position);
		if (!dm.isUser()) {
			mPath.add(dm);
			loadLevel();
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item, int viewId, View v) {
		Departmember dm = (Departmember) item;
		if (((CheckBox) v).isChecked()) {
			mChosen.put(dm.getId(), dm.getName());
		} else {
			mChosen.remove(dm.getId());
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		onChooseDone();
	}

	@Override
	public void onBackPressed() {
		if (mPath.isEmpty()) {
			super.onBackPressed();
		} else {
			mPath.removeLast();
			loadLevel();
		}
	}
}
