package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;

/**
 * The feed's list: pulled down at its top it refreshes, pulled up at its end it loads older rows
 * until loadComplete says there are no more.
 */
public class MomentsPullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefresh();
	}

	public interface LoadListener extends AbsListView.OnScrollListener {
		void onLoad();
	}

	private RefreshListener mRefreshListener;
	private LoadListener mLoadListener;
	private TextView mFooter;
	private float mDownY;
	private boolean mRefreshing, mLoading, mComplete;

	public MomentsPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setPadding(0, 20, 0, 20);
		mFooter.setGravity(android.view.Gravity.CENTER);
		addFooterView(mFooter, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(LoadListener listener) {
		mLoadListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			int threshold = getResources().getDimensionPixelSize(R.dimen.title_height);
			if (dy > threshold && getFirstVisiblePosition() == 0 && !mRefreshing && mRefreshListener != null) {
				mRefreshing = true;
				mFooter.setText(R.string.refreshing);
				mRefreshListener.onRefresh();
			} else if (dy < -threshold && getLastVisiblePosition() >= getCount() - 1 && !mLoading && !mComplete && mLoadListener != null) {
				mLoading = true;
				mFooter.setText(R.string.pull_to_refresh_loading);
				mLoadListener.onLoad();
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A refresh has ended: the list was reloaded from its top, so older rows may be loaded again
	 * until a short read says loadComplete.
	 */
	public void onRefreshFinish() {
		mRefreshing = false;
		mComplete = false;
		mFooter.setText("");
	}

	/**
	 * A refresh starts over: older rows may be loaded again.
	 */
	public void reset() {
		mComplete = false;
	}

	/**
	 * No older rows are left to load.
	 */
	public void loadComplete() {
		mComplete = true;
		mFooter.setText("");
	}

	public void loadingFinish() {
		mLoading = false;
		if (!mRefreshing) {
			mFooter.setText("");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mLoadListener != null) {
			mLoadListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoadListener != null) {
			mLoadListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
