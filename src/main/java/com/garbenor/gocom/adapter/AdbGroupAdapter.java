/*
 * Binds groups into AdbAdapter rows, showing each group's avatar bitmap from
 * GCUserBaseInfoProvider and its name.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Group;

public class AdbGroupAdapter extends AdbAdapter<Group>{

	public AdbGroupAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onUpdateView(
			com.garbenor.gocom.adapter.AdbAdapter.ViewHolder viewHolder,
			int pos) {
		Group g = getItem(pos);
		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadGroupAvatar(g.getId(), false));
		viewHolder.mTextViewName.setText(g.getName());
	}

}
