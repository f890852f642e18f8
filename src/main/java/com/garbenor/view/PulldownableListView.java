package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that tells its listener when it is pulled down past its top.
 */
public class PulldownableListView extends ListView {

	public interface OnPullDownListener {
		void onStartRun(PulldownableListView view);
	}

	public PulldownableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
