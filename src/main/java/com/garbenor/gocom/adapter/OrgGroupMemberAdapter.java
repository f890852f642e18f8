/*
 * Binds group members into the parent's row; this override sets only the avatar, loaded by member
 * id, and the name.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.GroupMember;

public class OrgGroupMemberAdapter extends OrgListAdapter<GroupMember>{
	
	public OrgGroupMemberAdapter(Context context,OnChildViewClickListener childViewClickListener){
		super(context,childViewClickListener);
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, Object item, int pos) {
		GroupMember gm = (GroupMember)item;

		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(gm.getId()));
		viewHolder.mTextViewName.setText(gm.getName());
	}
	
}
