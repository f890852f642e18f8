/*
 * Shows the local user's duty-history records, fetched as JSON from port 8801 on the configured IP
 * with the user name Base64-encoded into the URL. initControl builds requestUrl and sets up the
 * XListView. onCreate loads the first page on a background thread when the network is available,
 * and onLoadMore fetches later pages using the startDate and pageNo from earlier results. Both
 * workers post to handler, which runs on the thread that created it, appends items, switches
 * pull-to-load on or off, and shows the loading or failure views. Tapping a record opens a detail
 * page in WebViewActivity, and the record's type chooses which page.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvatia.xlistview.XListView;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.MyResumptionAdapter;
import com.garbenor.gocom.improtocol.MyResumption;
import com.garbenor.gocom.improtocol.MyResumptions;
import com.garbenor.gocom.zx.R;
import com.garbenor.parse.Parser;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.util.Date;
import java.util.List;

public class MyResumptionActivity extends GCBaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private MyResumptionAdapter myresumption_adapter;
	private XListView listView;
	private LinearLayout ll_loading, failview;
	private RelativeLayout failLoad;
	private List<MyResumption> listMyResumption;
	private String startDate;
	/**
	 * Message codes shared by the worker threads and handler. EMPTY comes only from onLoadMore.
	 */
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	public static final int MORESUCCESS = 3;
	public static final int EMPTY = 4;
	private String requestUrl = null;
	/**
	 * Base64.DEFAULT adds line breaks, so they are stripped before the name goes into a query.
	 * Each detail prefix ends in "&id=" so a sourceId can be appended directly.
	 */
	private final String STAR_URL_ACTIVITY = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doActivityView?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT).replace("\n","").concat("&id=");
	private final String STAR_URL_SQMY = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/sqmy/detail?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT).replace("\n","").concat("&id=");
	private final String STAR_URL_STUDY = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/study/detail?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT).replace("\n","").concat("&id=");
	private final String STAR_URL_SCAN = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doMaterialView?loginName=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT).replace("\n","").concat("&id=");
	/**
	 * Static, so it is built once when the class loads, using the IP configured at that moment.
	 */
	private static final String STAR_URL_TALK = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/doSubjectView?subject_id=";
	/**
	 * Starts at 2 because the first page comes from the initial request, which sends no pageNo.
	 */
	private int pageNo = 2;
	private String resumption;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				listView.setPullLoadEnable(true);
				MyResumptions myResumptions = (MyResumptions) msg.obj;
				// Saved for onLoadMore's startTime parameter.
				startDate = myResumptions.getStartDate();
				listMyResumption = myResumptions.getMyResumption();
				// A full page of 10 means more may exist, so pull-load stays on. For example, 7
				// items are added and loading is turned off, while 0 items shows a toast instead.
				if(listMyResumption.size() == 10) {
					myresumption_adapter.addAllItem(myResumptions.getMyResumption());	
				} else if(listMyResumption.size() == 0) {
					ToastManager.getInstance(getApplicationContext()).show(
							"还没有履职记录哦");
					listView.setPullLoadEnable(false);
				} else {
					myresumption_adapter.addAllItem(myResumptions.getMyResumption());
					listView.setPullLoadEnable(false);
				}
				ll_loading.setVisibility(View.GONE);
				break;
			case MORESUCCESS:
				MyResumptions myMoreResumptions = (MyResumptions) msg.obj;
				startDate = myMoreResumptions.getStartDate();
				if(myMoreResumptions.getMyResumption().size() == 10) {
					myresumption_adapter.addAllItem(myMoreResumptions.getMyResumption());
					listView.setPullLoadEnable(true);
				} else {
					myresumption_adapter.addAllItem(myMoreResumptions.getMyResumption());
					listView.setPullLoadEnable(false);
				}
				// Ends the footer's loading state, which stays shown until a MORESUCCESS or ERROR
				// arrives.
				listView.stopLoadMore();
				failLoad.setVisibility(View.GONE);
				// the next page only once this one has loaded, so that a failed page is asked for again
				pageNo++;
				break;
			case ERROR:
				failLoad.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				listView.stopLoadMore();
				break;
			case EMPTY:
				ToastManager.getInstance(getApplicationContext()).show(
						"已没有更多履职记录");
				listView.setPullLoadEnable(false);
				failLoad.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		// Without a network, only the failure view is shown and no request is made.
		if (SystemUtils.isNetworkAvailable(this)) {
			failview.setVisibility(View.GONE);
			initdata(requestUrl);
		} else {
			failview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs the request on a new thread and reports through handler. A null JSON string or any
	 * exception becomes ERROR.
	 */
	private void initdata(final String url) {
		ll_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String myResumptionsJson = HttpUtils.doGetString(url);
					if (myResumptionsJson != null) {
						MyResumptions myResumptions = Parser
								.parseFromJson(myResumptionsJson);
						// A null parse result sends a message with what 0, and that matches no
						// case in handler.
						if (myResumptions!= null) {
							if (myResumptions.isSuccess()) {
								msg.what = SUCCESS;
								msg.obj = myResumptions;
							} else {
								msg.what = ERROR;
								msg.obj = myResumptions;
							}
						}
					} else {
						msg.what = ERROR;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initControl() {
		// The base URL. onLoadMore appends startTime and pageNo to it.
		requestUrl = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/dutyhistory?token=" + Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT).replace("\n","");
		listView = (XListView) findViewById(R.id.listview);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		failview = (LinearLayout) findViewById(R.id.fail_view);
		failLoad = (RelativeLayout) findViewById(R.id.fail_load);
		myresumption_adapter = new MyResumptionAdapter();
		listView.setAdapter(myresumption_adapter);
		listView.setOnItemClickListener(this);
		// onRefresh does not fetch again. It only stops the header after 2000 ms and stamps the
		// current time.
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// Pull-load stays off until a SUCCESS with a full page turns it on. That SUCCESS also sets
		// startDate before any load-more can run.
		listView.setPullLoadEnable(false);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, MyResumptionActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.my_resumption;
		attribute.mAddBackButton = true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyResumption myResumption = (MyResumption) parent.getItemAtPosition(position);
		String useName = myResumption.getUserName();
		String sourceId = myResumption.getSourceId();
		String source = myResumption.getSource();
		String content = myResumption.getContent();
		String type = myResumption.getType();
		String strUseName = Base64.encodeToString(useName.getBytes(), Base64.DEFAULT);

		// A record opens in all cases unless resumption equals "noresumption". In that mode, only
		// records whose user name matches the configured username open.
		if ("noresumption".equals(resumption)) {
			if (GCApplication.getGoComIMConfig().getUsername().equals(useName)) {
				clickResumption(sourceId, source, content, type, strUseName);
			}
		}else{
		    clickResumption(sourceId, source, content, type, strUseName);
		}
	}

	private void clickResumption(String sourceId, String source,
			String content, String type, String strUseName) {
		// The server's type string picks the detail URL. "登录" records open nothing, and any other
		// unlisted type opens the activity view titled with the record's content.
		if ("讨论发言".equals(type)) {
			WebViewActivity.launch(MyResumptionActivity.this, type, STAR_URL_TALK.concat(sourceId));
		} else if ("反映社情".equals(type)) {
			WebViewActivity.launch(MyResumptionActivity.this, type, STAR_URL_SQMY.concat(sourceId));
		} else if ("学习资料".equals(type)) {
			WebViewActivity.launch(MyResumptionActivity.this, type, STAR_URL_STUDY.concat(sourceId));
		} else if ("阅读资料".equals(type)) {
			WebViewActivity.launch(MyResumptionActivity.this, type, STAR_URL_SCAN.concat(sourceId));
		} else if ("登录".equals(type)) {
		} else {
			// Gives "...&id=&activityId=" followed by the sourceId, because the prefix already
			// ends in "&id=".
			WebViewActivity.launch(MyResumptionActivity.this, content, STAR_URL_ACTIVITY.concat("&activityId=" + sourceId));
		}
	}

	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				String time = DateUtils.getSimpleDateFormat().format(
						new Date());
				listView.stopRefresh();
				listView.setRefreshTime(time);
			}
		}, 2000);
	}

	public void onLoadMore() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Each space in startDate becomes %20 so the timestamp fits in the query.
					String url = requestUrl.concat("&startTime=").concat(startDate.replace(" ","%20")).concat("&pageNo=").concat(String.valueOf(pageNo));
					String myResumptionsJson = HttpUtils.doGetString(url);
					if (myResumptionsJson != null) {
						MyResumptions myResumptions = Parser
								.parseFromJson(myResumptionsJson);
						// A null parse result throws on isSuccess() and is reported as ERROR by
						// the catch.
						if (myResumptions.isSuccess() && myResumptions != null) {
							// An empty page sends EMPTY. Any non-empty page sends MORESUCCESS with
							// the data, and handler decides from its size whether more pages can
							// load.
							if (myResumptions.getMyResumption().size() == 0) {
								msg.what = EMPTY;
							} else if(myResumptions.getMyResumption().size() == 10) {
								msg.what = MORESUCCESS;
								msg.obj = myResumptions;
							} else {
								msg.obj = myResumptions;
								msg.what = MORESUCCESS;
							}
						} else {
							msg.what = ERROR;
						}
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}

}
