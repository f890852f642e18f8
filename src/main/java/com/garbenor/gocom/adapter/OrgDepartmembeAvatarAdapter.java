/*
 * Binds department members into the avatar row layout, showing each member's name and the avatar
 * loaded by member id.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

public class OrgDepartmembeAvatarAdapter extends OrgListAdapter<Departmember>{
	
	public OrgDepartmembeAvatarAdapter(Context context,OnChildViewClickListener childViewClickListener) {
		super(context,childViewClickListener);
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, Object item, int pos) {
		Departmember dm = (Departmember)item;
		viewHolder.mTextViewName.setText(dm.getName());
		
		viewHolder.mImageViewAvatar.setVisibility(View.VISIBLE);
		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(dm.getId()));
		
		// Hides the info button and sets background colour 0, which is fully transparent, so no
		// highlight carries over from a reused view.
		viewHolder.mViewInfo.setVisibility(View.GONE);
		viewHolder.mViewBack.setBackgroundColor(0);
	}
	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member_avatar, null);
	}
}
