/*
 * Binds users into AdbAdapter rows, showing the avatar, the name and, when a vcard exists, a
 * department and duty line.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.View;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.VCardProvider;

public class AdbUserAdapter extends AdbAdapter<User>{

	public AdbUserAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onUpdateView(
			com.garbenor.gocom.adapter.AdbAdapter.ViewHolder viewHolder,
			int pos) {
		User user = getItem(pos);
		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(user.getId()));
		viewHolder.mTextViewName.setText(user.getName());
		GoComVCard vcard = VCardProvider.getInstance().loadVCard(user.getId());
		// With no vcard the department text is left as it is, which matters when the row is
		// reused.
		if (vcard != null){
			viewHolder.mTextViewDepart.setText(vcard.mDepart +"  " + vcard.mDuty);
		}
	}
	
	@Override
	protected void onSetViewHolder(
			com.garbenor.gocom.adapter.AdbAdapter.ViewHolder holder, View v) {
		super.onSetViewHolder(holder, v);
		// Makes the department line visible, so the text set in onUpdateView can be seen.
		holder.mTextViewDepart.setVisibility(View.VISIBLE);
	}

}
