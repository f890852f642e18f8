/*
 * Fills OrgListAdapter rows with a group's avatar and name; OrgListAdapter handles the info
 * button, the check box and clicks.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Group;

/**
 * Groups in rows: the group's avatar and its name.
 */
public class OrgGroupAdapter extends OrgListAdapter<Group> {

	public OrgGroupAdapter(Context context, OnChildViewClickListener listener) {
		super(context, listener);
	}

	@Override
	protected void onUpdateView(ViewHolder holder, Object item, int pos) {
		// The item is cast to Group, so only Group items may be added.
		Group g = (Group) item;
		holder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadGroupAvatar(g.getId(), false));
		holder.mTextViewName.setText(g.getName());
	}
}
