/*
 * Shows a month's list of ResumptionStar entries fetched as JSON over HTTP, and lets the user
 * swipe sideways to step one month back or forward. onCreate builds the views and, when the
 * network is up, starts a background request for the starting month. The worker thread parses the
 * reply and posts SUCCESS or ERROR to the handler, which fills the adapter and hides the loading
 * and failure views on the UI thread. The month, year and isLeft/isRight fields are shared by the
 * fling listener and the handler: a swipe only moves when the last successful reply set the
 * matching flag to 1.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.xlistview.XListView;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.ResumptionStarAdapter;
import com.garbenor.gocom.improtocol.ResumptionStar;
import com.garbenor.gocom.improtocol.ResumptionStars;
import com.garbenor.gocom.zx.R;
import com.garbenor.parse.Parser;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ResumptionStarActivity extends GCBaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private XListView listView;
	private LinearLayout ll_loading;
	private List<ResumptionStar> listResumptionStar;
	private TextView tv_yearand_month;
	/**
	 * 1-based month of the shown list, from 1 to 12; initControl and the fling listener keep it in
	 * step with year.
	 */
	private int month;
	private int year;
	/**
	 * Built once when the class loads, from the configured IP; each request appends the month
	 * token from DateUtils.getTaken.
	 */
	private static String requestUrl = "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/dutyrange?date=";//获取数据的接口
	private LinearLayout failview;
	private ResumptionStarAdapter resumptionStarAdapter;
	private String monthAnd = null;//月份的字符串
	/**
	 * Only a SUCCESS message sets these flags, and a value of 1 allows the swipe. Both start at 0,
	 * so every swipe is refused until a load succeeds.
	 */
	private int isLeft;//获取是否有上一个月的数据
	private int isRight;//获取是否有下一个月的数据	
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	private RelativeLayout failLoad;
	public GestureDetector mGestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		if(SystemUtils.isNetworkAvailable(this)){
			failview.setVisibility(View.GONE);
			initdata(requestUrl.concat(monthAnd));//初始化数据
		}else{
			failview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on the main thread, so the worker threads in initdata and initdataAndMore hand their
	 * results here instead of touching views. On ERROR the list and the isLeft/isRight flags stay
	 * as they were.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS://如果得到数据
				ResumptionStars resumptionStars = (ResumptionStars) msg.obj;	
				isLeft = resumptionStars.getIsLeft();
				isRight = resumptionStars.getIsRight();
				listResumptionStar = resumptionStars.getResumptionStar();
				resumptionStarAdapter.replaceAll(listResumptionStar);
				
				listView.setPullLoadEnable(false);//设置是否加载更多
				ll_loading.setVisibility(View.GONE);
				failLoad.setVisibility(View.GONE);
				break;
			case ERROR://如果失败
				failLoad.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 加载更多数据
	 * @param url
	 */
	private void initdataAndMore(final String url){
		// Shows the loading view, then fetches and parses url off the main thread. A parsed reply
		// whose isSuccess is false is also posted as ERROR.
		ll_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			private Message msg;
			public void run() {
				msg = Message.obtain();//实例化一个消息
			try {
				String resumptionStarJson = HttpUtils.doGetString(url);
				// A load that fails or has no body posts ERROR.
				if(null!=resumptionStarJson){
					ResumptionStars resumptionStars = null;
					resumptionStars = Parser.parseResumptionStarJson(resumptionStarJson);
					if(resumptionStars!=null){//如果数据不为空					
						if(resumptionStars.isSuccess()){//如果里面的数据是正确的
							msg.what = SUCCESS;
							msg.obj = resumptionStars;
						}else{
							msg.what = ERROR;
							msg.obj = resumptionStars;
						}
					}else{//如果请求错误
						msg.what = ERROR;
					}
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(ERROR);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(ERROR);
				e.printStackTrace();
			}
			}
		}).start();
	}
	
	/**
	 * 初始化数据
	 */
	private void initdata(final String url) {
		// Same fetch, parse and post path as initdataAndMore; onCreate calls it once for the
		// starting month.
		ll_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			private Message msg;
			public void run() {
				msg = Message.obtain();//实例化一个消息
				try {
					String resumptionStarJson = HttpUtils.doGetString(url);
					if(null!=resumptionStarJson){
						ResumptionStars resumptionStars = null;
						resumptionStars = Parser.parseResumptionStarJson(resumptionStarJson);
						if(resumptionStars!=null){//如果数据不为空
							if(resumptionStars.isSuccess()){//如果里面的数据是正确的
								msg.what = SUCCESS;
								msg.obj = resumptionStars;
							}else{
								msg.what = ERROR;
								msg.obj = resumptionStars;
							}
						}else{//如果请求错误
							msg.what = ERROR;
						}
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	private void initControl() {
		addButtonInTitleRight(R.string.adb_rule);
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based. March reads 2, which as a 1-based month is February, so
		// the screen opens on the month before the current one. January reads 0, which the code
		// below turns into December of the previous year.
		month = cal.get(Calendar.MONTH);//获取当月
		year = cal.get(Calendar.YEAR);//获取当年
		//如果是1月份，将月份设置为12，将年份-1
		if(month==0){
			month=12;
			year=year-1;
		}
		// The true form is the token appended to the URL; the false form, set on the label below,
		// is what the user sees.
		monthAnd = DateUtils.getTaken(month, true,year);
		listView = (XListView) findViewById(R.id.listview);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		failview = (LinearLayout) findViewById(R.id.fail_view);
		tv_yearand_month = (TextView) findViewById(R.id.tv_yearand_month);
		failLoad = (RelativeLayout) findViewById(R.id.fail_load);
		
		tv_yearand_month.setText(DateUtils.getTaken(month, false,year));
		
		// Both touch overrides call the detector without a null check, so it must exist before any
		// touch arrives.
		mGestureDetector = new GestureDetector(this, new gestureDetector());
		resumptionStarAdapter = new ResumptionStarAdapter();
		listView.setAdapter(resumptionStarAdapter);
		listView.setPullRefreshEnable(true);// 设置listview可以刷新
		listView.setXListViewListener(this);// 侦听是否重新刷新
		listView.setPullLoadEnable(false);//设置是否加载更多
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.resumption_star;
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, ResumptionStarActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		AboutRuleActivity.launch(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}
	
	@Override
	public void onRefresh() {
		// Nothing is reloaded here: after one second it only ends the pull-refresh animation and
		// stamps the current time.
		handler.postDelayed(new Runnable() {
			
			public void run() {
				String time = DateUtils.getSimpleDateFormat().format(new Date());
				listView.stopRefresh();
				listView.setRefreshTime(time);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * 手势左右划动监听事件
	 */
	private class gestureDetector extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			
			boolean ret = true;
			// A fling is ignored but still consumed when the finger drifts more than 200 px
			// vertically or moves slower than 200 px/s horizontally.
			if (Math.abs(e2.getRawY() - e1.getRawY()) > 200){
				return ret;
			}
			if (Math.abs(velocityX) < 200){
				return ret;
			}
			
			// A rightward move of more than 200 px steps back. From January, month becomes 13 and
			// the year drops, so the decrement gives December of the previous year.
			if (e2.getRawX() - e1.getRawX() > 200) {//手指向右滑动：显示上个月的数据
				
				if(1==isLeft){
					if(month ==1){
						month=13;
						year=year-1;
					}
					month=month-1;
					tv_yearand_month.setText(DateUtils.getTaken(month, false,year));//设置年月
					monthAnd = DateUtils.getTaken(month, true,year);
					initdataAndMore(requestUrl.concat(monthAnd));//加载上一个月的数据
				}else{
					mToastManager.show("上个月暂无数据");
				}
				
				ret = true;
			} else if (e1.getRawX() - e2.getRawX() > 200) {
				
				if(1==isRight){
					// Mirror case: from December, month becomes 0 and the year rises, so the
					// increment gives January.
					if(month==12){
						month=0;
						year=year+1;
					}
					month=month + 1;//手指向左滑动：下一个月的数据
					tv_yearand_month.setText(DateUtils.getTaken(month, false,year));//设置年月
					monthAnd = DateUtils.getTaken(month, true,year);
					initdataAndMore(requestUrl.concat(monthAnd));//加载下一个月的数据
				}else{
					mToastManager.show("下个月暂无数据");
				}
				
				ret = true;
			} else {
				ret = super.onFling(e1, e2, velocityX, velocityY);

			}
			return ret;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before the child views get it, so swipes made over the
		// list are still seen.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
