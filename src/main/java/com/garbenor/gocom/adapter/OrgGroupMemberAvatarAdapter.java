/*
 * Shows group users in the avatar row layout with a delete button that appears only in edit mode
 * and never for the local user. setIsEdit switches the mode and redraws the rows.
 * onCreateViewHolder supplies the MemberViewHolder subtype that onSetViewHolder and onUpdateView
 * cast to. The adapter itself listens for clicks on the info, checkbox and delete views.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;

public class OrgGroupMemberAvatarAdapter extends OrgListAdapter<User>{
	
	private boolean mIsEdit = false;
	public OrgGroupMemberAvatarAdapter(Context context,OnChildViewClickListener childViewClickListener){
		super(context,childViewClickListener);
	}
	public void setIsEdit(boolean bEdit){
		mIsEdit = bEdit;
		notifyDataSetChanged();
	}
	public boolean isEdit(){
		return mIsEdit;
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, Object item, int pos) {
		MemberViewHolder mViewHolder = (MemberViewHolder)viewHolder;
		// The bound user is stored as the delete button's tag, so a click on that button can be
		// traced back to this member.
		mViewHolder.mViewDelete.setTag(item);
		
		User user = (User)item;
		
		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(user.getId()));
		viewHolder.mTextViewName.setText(user.getName());
		
		viewHolder.mViewInfo.setVisibility(View.GONE);
		// Reset on every bind because views are reused between rows.
		viewHolder.mViewBack.setBackgroundColor(Color.TRANSPARENT);
		
		if(mIsEdit){
			if(GCApplication.isLocalUser(user.getId())){
				mViewHolder.mViewDelete.setVisibility(View.GONE);
			}else{
				mViewHolder.mViewDelete.setVisibility(View.VISIBLE);
			}
		}else{
			mViewHolder.mViewDelete.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member_avatar, null);
	}
	
	@Override
	protected ViewHolder onCreateViewHolder() {
		return new MemberViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(ViewHolder viewHolder, View convertView) {
		MemberViewHolder mViewHolder = (MemberViewHolder)viewHolder;
		viewHolder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cb);
		viewHolder.mViewBack = convertView.findViewById(R.id.viewBack);
		viewHolder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
		viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
		viewHolder.mViewInfo = convertView.findViewById(R.id.ivInfo);
		viewHolder.mViewInfo.setOnClickListener(this);
		// The checkbox is optional in the layout. It is made non-focusable so it does not take
		// focus away from the list row.
		if(viewHolder.mCheckBox != null){
			viewHolder.mCheckBox.setOnClickListener(this);
			viewHolder.mCheckBox.setFocusable(false);
		}
		
		mViewHolder.mViewDelete = convertView.findViewById(R.id.btnDelete);
		mViewHolder.mViewDelete.setOnClickListener(this);
	}
	
	private static class MemberViewHolder extends ViewHolder{
		public View mViewDelete;
	}
}
