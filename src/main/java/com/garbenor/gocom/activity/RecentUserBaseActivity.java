/*
 * Shows the user's recent chats as a searchable, checkable list and offers two buttons that open
 * an organisation or local address-book picker. getRecentUsers loads every recent chat and keeps
 * only activity types 1 and 2, then handleSections rebuilds the list. The rebuild puts a header
 * section first, then one single-item adapter per chat that passes the search filter, and runs
 * again on each text change and on every RecentChatChanged event. recentChats is the shared state
 * between loading, filtering and search.
 */
package com.garbenor.gocom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecentUserBaseActivity extends UserChooseBaseActivity implements AdapterView.OnItemClickListener,AdbAdapter.OnChildViewClickListener,SectionIndexerView.OnSectionListener,TextWatcher{
	/**
	 * Set to true before either picker is launched and sent as the flag value, so it stays true
	 * after the first click.
	 */
	public boolean SHOWDIALOG = false;
	protected ImageView ivClear;
	protected EditText mEditText;
	protected ListView mListView;
	protected boolean mIsCheck;
	private AdbSectionAdapter mGroupSectionAdapter;
	private AdbGroupAdapter mGroupAdapter;
	private SectionIndexerAdapter mSectionAdapter;
	private boolean isIntransit;
	private boolean islargephototointransit;
	private TextView tvAddressBooksOnline,tvAddressBooksLocal;
	/**
	 * Stays null until the first load, which is why onTextChanged checks it before rebuilding.
	 */
	List<RecentChat> recentChats = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These extras only decide, in onClick, which extra key or argument position carries the
		// flag to the picker.
		isIntransit = getIntent().getBooleanExtra("isintransit", false);
		islargephototointransit = getIntent().getBooleanExtra("islargephototointransit", false);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mSectionAdapter = new SectionIndexerAdapter();
		mGroupSectionAdapter = new AdbSectionAdapter(this, getString(R.string.recent_chat));
		mGroupAdapter = new AdbGroupAdapter(this);
		mGroupAdapter.setOnChildViewClickListener(this);
		mGroupAdapter.setOnCheckCallback(this);
		mGroupAdapter.setIsCheck(mIsCheck);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		tvAddressBooksOnline=(TextView)findViewById(R.id.text_addressbooks_online);
		tvAddressBooksOnline.setOnClickListener(this);
		tvAddressBooksLocal=(TextView)findViewById(R.id.text_addressbooks_local);
		tvAddressBooksLocal.setOnClickListener(this);
		// Registered before the first load so that any later change to the recent chats triggers a
		// reload.
		addAndManageEventListener(EventCode.RecentChatChanged);
		getRecentUsers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivClear:
			mEditText.setText(null);
			break;
		case R.id.text_addressbooks_online:{
			SHOWDIALOG = true;
			// commit writes synchronously, so the preference is stored before the next screen
			// starts.
			SharedPreferenceManager.getSharedPreferences(this).edit().putString(SharedPreferenceManager.IS_INTRANSIT, "intransit").commit();
			Intent in;
			// Both branches open OrgActivity with request code 0; only the extra key carrying the
			// flag differs.
			if (isIntransit) {
				 in= new Intent(this, OrgActivity.class);
				 in.putExtra("isintransit", SHOWDIALOG);
				 startActivityForResult(in, 0);
			}else {
				 in= new Intent(this, OrgActivity.class);
				in.putExtra("islargephototointransit", SHOWDIALOG);
				 startActivityForResult(in, 0);
			}
			break;
		}
		case R.id.text_addressbooks_local:{
			SHOWDIALOG = true;
			SharedPreferenceManager.getSharedPreferences(this).edit().putString(SharedPreferenceManager.IS_INTRANSIT, "intransit").commit();
			if (isIntransit) {
				// Request code 100; the flag goes in the second argument when isIntransit is set,
				// otherwise in the third.
				AddMemberFromAdbActivity.launchForResultIntransit(this, SHOWDIALOG, false, 100);
			}else {
				AddMemberFromAdbActivity.launchForResultIntransit(this, false, SHOWDIALOG, 100);
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onChildViewClicked(Object item, int viewId, View v) {
		if(viewId == R.id.ivInfo){
			launchDetails(item);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Visibility uses the trimmed text, so whitespace-only input hides the clear button while
		// the filter still sees the spaces.
		if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ivClear.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.GONE);
		}
		// Rebuilds the whole list on every keystroke, including the one setText(null) causes from
		// the clear button.
		if(recentChats!=null)
			handleSections(recentChats);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void onSectionSelected(SectionIndexerView view, int section) {
		// The section index is turned into a list position by the section adapter, then the list
		// scrolls there.
		int pos = mSectionAdapter.getPositionForSection(section);
		mListView.setSelection(pos);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.RecentChatChanged) {
			dismissXProgressDialog();
			getRecentUsers();
		}
	}

	/**
	 * Builds the adapter in this order: the recent-chat header, then one adapter per matching
	 * chat. Type 2 becomes a Group row and type 1 becomes a User row. Each row adapter gets this
	 * activity as its click and check callback and copies mIsCheck.
	 */
	protected void handleSections(List<RecentChat> recentChats) {
		String key = mEditText.getText().toString();
		// The list is detached while its section adapter is cleared and refilled, then reattached
		// at the end.
		mListView.setAdapter(null);
		Collection<RecentChat> Recents = filterRecent(recentChats,key);
		mSectionAdapter.clear();
		mSectionAdapter.addSection(mGroupSectionAdapter);
		for(RecentChat rc : Recents){
			if(rc.getActivityType()==2){
				AdbGroupAdapter adapter = new AdbGroupAdapter(RecentUserBaseActivity.this);
				adapter.addItem(new Group(rc.getId(), rc.getName()));
				adapter.setOnChildViewClickListener(RecentUserBaseActivity.this);
				adapter.setOnCheckCallback(RecentUserBaseActivity.this);
				adapter.setIsCheck(mIsCheck);
				mSectionAdapter.addSection(adapter);
			}else if(rc.getActivityType()==1){
				AdbUserAdapter adapter = new AdbUserAdapter(RecentUserBaseActivity.this);
				adapter.addItem(new User(rc.getId(),rc.getName()));
				adapter.setOnChildViewClickListener(RecentUserBaseActivity.this);
				adapter.setOnCheckCallback(RecentUserBaseActivity.this);
				adapter.setIsCheck(mIsCheck);
				mSectionAdapter.addSection(adapter);
			}
		}
		mListView.setAdapter(mSectionAdapter);		
	}
	
	/**
	 * With an empty or null key, returns the same collection unchanged. Otherwise it keeps names
	 * that contain the key, case-sensitively: key "an" keeps "Dan" but not "ANNA".
	 */
	protected Collection<RecentChat> filterRecent(Collection<RecentChat> Recents,String key) {
		if (!TextUtils.isEmpty(key)) {
			Collection<RecentChat> filters = new ArrayList<RecentChat>();
			for (RecentChat g : Recents) {
				if (g.getName().contains(key)) {
					filters.add(g);
				}
			}
			Recents = filters;
		}
		return Recents;
	}
	private  void getRecentUsers(){
		// Replaces recentChats with a new list holding only types 1 and 2, so handleSections never
		// sees other types.
		recentChats = RecentChatManager.getInstance().getAllRecentChat();
		List<RecentChat> recentChatsT = new ArrayList<RecentChat>();
		for(RecentChat rc : recentChats){
			if(rc.getActivityType()!=2&&rc.getActivityType()!=1)
				continue;
			recentChatsT.add(rc);
		}
		recentChats = recentChatsT;
		handleSections(recentChats);
	}
}
