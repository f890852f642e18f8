/*
 * Shows group users in the member row layout, with delete and set-manager buttons on each row in
 * edit mode and a manager badge outside it. Both buttons carry the bound user as their tag and
 * share the adapter as click listener, so a click can be matched to its member. onCreateViewHolder
 * supplies the MemberViewHolder that the other overrides cast to.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;

public class OrgGroupMemberForDelAdapter extends OrgListAdapter<User>{
	
	private boolean mIsEdit = false;
	
	public OrgGroupMemberForDelAdapter(Context context,OnChildViewClickListener childViewClickListener){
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
		mViewHolder.mViewDelete.setTag(item);
		mViewHolder.mViewSetManager.setTag(item);
		User user = (User)item;
		
		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(user.getId()));
		viewHolder.mTextViewName.setText(user.getName());
		
		
		// In edit mode the local user gets no buttons, and every other user gets both. The
		// set-manager drawable shows whether that user is already a manager, and the badge is
		// hidden so the button alone shows that state.
		if(mIsEdit){
			if(GCApplication.isLocalUser(user.getId())){
				mViewHolder.mViewDelete.setVisibility(View.GONE);
				mViewHolder.mViewSetManager.setVisibility(View.GONE);
			}else{
				mViewHolder.mViewDelete.setVisibility(View.VISIBLE);
				mViewHolder.mViewSetManager.setVisibility(View.VISIBLE);
				
				if(user.isManager()){
					mViewHolder.mViewSetManager.setBackgroundResource(R.drawable.group_member_ismanager);
				}else{
					mViewHolder.mViewSetManager.setBackgroundResource(R.drawable.group_member_notmanager);
				}
			}
			mViewHolder.mViewIsManager.setVisibility(View.GONE);
			
		}else{
			mViewHolder.mViewDelete.setVisibility(View.GONE);
			mViewHolder.mViewSetManager.setVisibility(View.GONE);
			
			// Outside edit mode only the badge remains, and it is visible for managers.
			mViewHolder.mViewIsManager.setVisibility(user.isManager()?View.VISIBLE:View.GONE);
		}
		
	}
	
	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member, null);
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
		// The checkbox may be missing from the layout. When present it is made non-focusable so
		// the row keeps receiving clicks.
		if(viewHolder.mCheckBox != null){
			viewHolder.mCheckBox.setOnClickListener(this);
			viewHolder.mCheckBox.setFocusable(false);
		}
		
		mViewHolder.mViewDelete = convertView.findViewById(R.id.btnDelete);
		mViewHolder.mViewSetManager = convertView.findViewById(R.id.btnSetGrpManager);
		mViewHolder.mViewIsManager = convertView.findViewById(R.id.ivIsManager);
		mViewHolder.mViewDelete.setOnClickListener(this);
		mViewHolder.mViewSetManager.setOnClickListener(this);
	}
	
	/**
	 * Adds the delete and set-manager buttons and the manager badge to the parent's holder.
	 */
	private static class MemberViewHolder extends ViewHolder{
		public View mViewDelete;
		public View mViewSetManager;
		public View mViewIsManager;
	}
}
