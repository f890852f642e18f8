/*
 * Searches an address book by keyword and lists the matching members and departments, starting
 * from a list handed over by launch. Pressing search sends a GET through FinalHttp. Its callback
 * parses the XML reply into Departmember items and posts SUCCESSORG or ERRORORG to the handler,
 * which refreshes the adapter and switches between the list and a no-result message. Successful
 * GC_SearchORG events reaching onEventRunEnd update the same views by the same rule. Tapping a row
 * opens user or department details.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;

public class SearchActivity extends GCBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OrgListAdapter.OnChildViewClickListener,TextWatcher{
	
	/**
	 * Holds the most recently created instance; onCreate sets it and nothing in this class clears
	 * it.
	 */
	static SearchActivity sInstance;
	private EditText mEditText;
	protected ImageView ivClear;
	private ListView lv = null;
	private DepartmemberAdapter mDepartmemberAdapter;//组织里二级以后adapter
	private TextView mTextViewNoresult;//搜索无结果的TextView提示
	public static final int SUCCESSORG = 5;
	public static final int ERRORORG = 6;

	/**
	 * 搜索成功后的handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// SUCCESSORG is only posted with a non-null list, so departs is never null here. An empty
		// list hides the list and shows the no-result text.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESSORG:
				
				dismissProgressDialog();
				List<Departmember> departs = (List<Departmember>) msg.obj;
				mDepartmemberAdapter.replaceAll(departs);
				
				//如果没有搜索结果
				if(departs.size()>0){
					lv.setVisibility(View.VISIBLE);
					mTextViewNoresult.setVisibility(View.GONE);
				}else{
					lv.setVisibility(View.GONE);
					mTextViewNoresult.setVisibility(View.VISIBLE);
				}
				
				break;
			case ERRORORG:
				dismissProgressDialog();
				mToastManager.show("网络异常，请稍后重试");
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		String key = getIntent().getStringExtra("key");
		// When the screen is opened through launch, this extra is never null, since launch swaps a
		// null list for an empty one.
		List<Departmember> departs = (List<Departmember>) getIntent().getSerializableExtra("departs");
		mEditText = (EditText) findViewById(R.id.etSearch);
		mTextViewNoresult = (TextView) findViewById(R.id.tv_noResult);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);

		if (!TextUtils.isEmpty(key)) {
			ivClear.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btnSearch).setOnClickListener(this);
		// The text is set before the watcher is attached, so the initial key does not trigger
		// onTextChanged; the clear icon for it is handled above.
		mEditText.setText(key);
		mEditText.addTextChangedListener(this);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		
		lv = (ListView) findViewById(R.id.lv);
		lv.setDivider(null);
		lv.setOnItemClickListener(this);
		mDepartmemberAdapter = new DepartmemberAdapter(this, this);
		mDepartmemberAdapter.addAll(departs);
		mDepartmemberAdapter.setIsLv1Back(true);
		mDepartmemberAdapter.setShowInfoBtn(true);
		lv.setAdapter(mDepartmemberAdapter);
		
		// Registers for GC_SearchORG so that onEventRunEnd receives those events.
		addAndManageEventListener(EventCode.GC_SearchORG, true);
	}
	
	protected void onResume() {
		getIntent();
		super.onResume();
		
		// Shows the soft keyboard for the search field after 800 ms, running on the Timer's own
		// thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 800);
	};
	
	protected void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.search;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The icon follows the trimmed text, so a field holding only spaces hides it.
		if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ivClear.setVisibility(View.VISIBLE);
		} else
			ivClear.setVisibility(View.GONE);

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public static void launch(Activity activity, String key, List<Departmember> departs) {
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("key", key);
		// A null list becomes an empty one. A list that is not Serializable is copied into an
		// ArrayList so the Intent can carry it.
		if(departs==null)
			departs = new ArrayList<Departmember>();
		if(departs instanceof Serializable)
			intent.putExtra("departs", (Serializable) departs);
		else{
			intent.putExtra("departs", new ArrayList<Departmember>(departs));
		}
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivClear) {
			mEditText.setText(null);
		} else if (id == R.id.btnSearch) {
			String key = mEditText.getEditableText().toString();
			// Only a non-empty key starts a search. The key is not trimmed, so spaces are sent as
			// they are.
			if(!TextUtils.isEmpty(key)){
				showProgressDialog();
				searchOrg(key);
			}
		}
	}
	
	/**
	 * 搜索
	 * @param key
	 */
	private void searchOrg(String key) {
		// The key is encoded twice, so the percent sign of each escape is escaped again: "a b"
		// becomes "a%20b" and then "a%2520b".
		String keyEncode = Uri.encode(Uri.encode(key));
		FinalHttp finalHttp = new FinalHttp();
		String orgUrl = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/addressbook/search?t=" + keyEncode;
		finalHttp.get(orgUrl, new AjaxCallBack<String>() {
			public void onSuccess(String orgResult) {
				// An empty body, a body that does not parse and a failed request all say so.
				if(!TextUtils.isEmpty(orgResult)){
					List<Departmember> departs = parseOrgResult(orgResult);
					Message msg = handler.obtainMessage();
					// parseOrgResult returns null only when parsing threw. A reply with no u tags
					// gives an empty list and so a SUCCESSORG message.
					msg.what = departs == null ? ERRORORG : SUCCESSORG;
					msg.obj = departs;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(ERRORORG);
				}
			};
			@Override
			public void onFailure(Throwable t, String strMsg) {
				handler.sendEmptyMessage(ERRORORG);
			}
		});
	}
	
	/**
	 * 解析xml文件
	 * @param xml
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private List<Departmember> parseOrgResult(String xml){
		try {
			ByteArrayInputStream inStream = new ByteArrayInputStream(xml.getBytes());
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			List<Departmember> list = new ArrayList<Departmember>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("org")) {
						String string = parser.getAttributeValue(2);
						if ("error".equals(string)) {
						}
					}
					// Each u start tag, in any letter case, becomes one Departmember built from
					// the parser at that tag; other tags are passed over.
					if (parser.getName().equalsIgnoreCase("u")) {
						Departmember departmember = new Departmember(parser);
						list.add(departmember);
					}
					break;
				}
				eventType = parser.next();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during parsing yields null, which the caller reports as ERRORORG.
			return null;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if (code == EventCode.GC_SearchORG ) {
			// Failed events are ignored. A success replaces the list with the event's first return
			// value and applies the same empty-result rule as the handler.
			if (event.isSuccess()) {
				List<Departmember> departs = (List<Departmember>) event.getReturnParamAtIndex(0);
				mDepartmemberAdapter.replaceAll(departs);
				//如果没有搜索结果
				if(departs.size()>0){
					lv.setVisibility(View.VISIBLE);
					mTextViewNoresult.setVisibility(View.GONE);
				}else{
					lv.setVisibility(View.GONE);
					mTextViewNoresult.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View v) {
		// Only the info button on a row reacts, opening details for that row's item.
		if (viewId == R.id.ivInfo) {
			launchDetails(item);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object item = parent.getItemAtPosition(position);
		if (item != null && item instanceof Departmember) {
			Departmember dm = (Departmember) item;
			// A user opens its details by id; any other Departmember opens its department page.
			if (dm.isUser()){
				launchUserDetails(dm.getId());
			}else{
				DepartmentMemberActivity.launch(this, dm.getId(),dm);
			}
		}
	}
}
