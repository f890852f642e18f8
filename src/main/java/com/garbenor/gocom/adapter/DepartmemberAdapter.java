/*
 * Shows an org tree level in which members that are users get their avatar and other entries get
 * an expand triangle instead.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.View;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Departmember;

public class DepartmemberAdapter extends OrgListAdapter<Departmember>{

	public DepartmemberAdapter(Context context,OnChildViewClickListener listener) {
		super(context,listener);
	}

	@Override
	protected void onUpdateView(OrgListAdapter.ViewHolder viewHolder, Object item, int position) {
		Departmember dm = (Departmember)item;
		viewHolder.mTextViewName.setText(dm.getName());
		// Both branches set both views' visibility, so a reused row never shows the avatar and the
		// triangle together.
		if (dm.isUser()){
			viewHolder.mImageViewAvatar.setVisibility(View.VISIBLE);
			viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(dm.getId()));
			viewHolder.mViewTriangle.setVisibility(View.GONE);
		}else{
			viewHolder.mImageViewAvatar.setVisibility(View.GONE);
			viewHolder.mViewTriangle.setVisibility(View.VISIBLE);
		}
	}

	

}
