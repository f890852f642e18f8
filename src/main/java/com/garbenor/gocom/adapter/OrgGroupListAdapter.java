/*
 * Adds nothing to OrgGroupAdapter; the info button still follows setShowInfoBtn, as in any
 * OrgListAdapter.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

/**
 * The list of one's groups, with an info button per row.
 */
public class OrgGroupListAdapter extends OrgGroupAdapter {

	public OrgGroupListAdapter(Context context, OnChildViewClickListener listener) {
		super(context, listener);
	}
}
