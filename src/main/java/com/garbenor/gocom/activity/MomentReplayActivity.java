package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.adapter.MomentReplayAdapter;
import com.garbenor.gocom.im.CommentsManager;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;

/**
 * The new comments and praises on one's moments, newest first; seeing them marks them read. A
 * row opens its moment.
 */
public class MomentReplayActivity extends GCBaseActivity implements AdapterView.OnItemClickListener {

	private MomentReplayAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = (ListView) findViewById(R.id.lv);
		mAdapter = new MomentReplayAdapter(this);
		mAdapter.addAll(new ArrayList<GComment>(CommentsManager.getInstance().getUnreadComments()));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		CommentsManager.getInstance().clearUnreadCommentDot();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.moments_new_comment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MomentDetailActivity.launch(this, String.valueOf(mAdapter.getItem(position).getM_id()));
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, MomentReplayActivity.class));
	}
}
