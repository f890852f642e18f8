/*
 * Adds pull-to-refresh and load-more gestures to a ListView. The constructor attaches a header and
 * a footer that start hidden, and the set...Enable calls show them and arm the gestures.
 * onTouchEvent compares where the finger went down with where it came up, then starts a refresh or
 * a load. A started run sets mRefreshing or mLoading and calls the listener. The owner must call
 * stopRefresh or stopLoadMore when its work ends, because until then no new run of that kind
 * starts.
 */
package com.alvatia.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down past its header and loads more from its footer.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Minimum finger travel for a pull or push to count, in raw screen pixels as getRawY reports
	 * them.
	 */
	private static final int PULL_DISTANCE = 60;

	private IXListViewListener mListener;
	private View mHeader;
	private View mFooter;
	private boolean mPullRefresh;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no gesture is under way. It is set on ACTION_DOWN and cleared on ACTION_UP, so an
	 * UP with no recorded DOWN is ignored.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = inflate(context, R.layout.xlistview_header, null);
		mFooter = inflate(context, R.layout.xlistview_footer, null);
		// Added here, before any adapter can be set, and not selectable as list items.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Both gestures start disabled, which hides the header and footer content until the owner
		// enables them.
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		mHeader.findViewById(R.id.xlistview_header_content).setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? View.VISIBLE : View.GONE);
		hint(mFooter, R.id.xlistview_footer_hint_textview, R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		((TextView) mHeader.findViewById(R.id.xlistview_header_time)).setText(time);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.findViewById(R.id.xlistview_header_progressbar).setVisibility(View.GONE);
		hint(mHeader, R.id.xlistview_header_hint_textview, R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
		hint(mFooter, R.id.xlistview_footer_hint_textview, R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, and does nothing when the footer is disabled
		// or no listener is set. A footer tap and a push-up both end here.
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.VISIBLE);
			mListener.onLoadMore();
		}
	}

	private static void hint(View parent, int id, int stringId) {
		((TextView) parent.findViewById(id)).setText(stringId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0) {
			// Positive when the finger moved down. A down at 500 and an up at 580 give 80, past
			// the 60 threshold, so a refresh starts if the first row is on screen.
			float dy = ev.getRawY() - mDownY;
			mDownY = -1;
			// pulled down from the top: refresh; pushed up at the end: load more
			if (dy > PULL_DISTANCE && getFirstVisiblePosition() == 0 && mPullRefresh && !mRefreshing && mListener != null) {
				mRefreshing = true;
				mHeader.findViewById(R.id.xlistview_header_progressbar).setVisibility(View.VISIBLE);
				hint(mHeader, R.id.xlistview_header_hint_textview, R.string.xlistview_header_hint_loading);
				mListener.onRefresh();
			} else if (-dy > PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
		// The gesture check never consumes the event, so normal scrolling and flinging still work.
		return super.onTouchEvent(ev);
	}
}
