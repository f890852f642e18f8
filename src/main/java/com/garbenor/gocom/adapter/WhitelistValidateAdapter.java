/*
 * Lists whitelist validation requests. Each row shows the requester's avatar, name and reason, an
 * accept control, and a checkbox that appears only in multi-select mode. The adapter is the click
 * listener for both the checkbox and the accept view. It forwards each click, with the item stored
 * in the view's tag and the view's id, to an OnChildViewClickListener. Checked state is not kept
 * here: OnCheckCallBack answers it per row. Subclasses can change binding through onSetViewHolder
 * and onUpdateView.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.VCardProvider;

public class WhitelistValidateAdapter extends SetBaseAdapter<WhitelistValidate> implements View.OnClickListener{

	/**
	 * Receives the bound item, the clicked view's id (R.id.cb or R.id.tvAccept) and the view
	 * itself.
	 */
	public static interface OnChildViewClickListener{
		public void onChildViewClicked(Object obj, int id, View view);
	}
	
	protected Context mContext;
	private OnChildViewClickListener mOnChildViewClickListener;
	private OnCheckCallBack mOnCheckCallback;
	
	/**
	 * When true, every row shows its checkbox. It is changed only through setIsCheck.
	 */
	private boolean mIsCheck;
	
	public WhitelistValidateAdapter(Context context){
		super();
		mContext = context;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener onChildViewClick){
		mOnChildViewClickListener = onChildViewClick;
	}
	
	public void setOnCheckCallback(OnCheckCallBack onCheckCallback){
		mOnCheckCallback = onCheckCallback;
	}
	
	/**
	 * Refreshes all rows so their checkbox visibility matches the new mode.
	 */
	public void setIsCheck(boolean Check){
		mIsCheck = Check;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_validate, null);
			vh = new ViewHolder();
			onSetViewHolder(vh, convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		// Tags are rewritten on every bind, so a recycled view reports the item it shows now, not
		// the one it was created for.
		vh.mViewInfo.setTag(item);
		vh.mCheckBox.setTag(item);
		
		if(mIsCheck){
			vh.mCheckBox.setVisibility(View.VISIBLE);
			if(mOnCheckCallback != null)
			vh.mCheckBox.setChecked(mOnCheckCallback.isCheck(item));
		}else{
			vh.mCheckBox.setVisibility(View.GONE);
		}
		
		onUpdateView(vh, position);
		return convertView;
	}
	
	protected void onUpdateView(ViewHolder vh,int pos){
		WhitelistValidate whitelist = getItem(pos);
		GoComVCard vcard = VCardProvider.getInstance().loadVCard(whitelist.getUserId());
		vh.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(whitelist.getUserId()));
		// The vCard name is used only when a vCard exists and its name differs from the user id.
		// Otherwise the request's sender name is shown.
		if(vcard != null && !vcard.mUsername.equals(whitelist.getUserId()))
		    vh.mTextViewName.setText(vcard.mUsername);
		else
			vh.mTextViewName.setText(whitelist.getFromName());
		vh.mTextViewValidateInfo.setText(whitelist.getReason());
		
		// The layout's tvAccept view must be a TextView for this cast to succeed.
		final TextView tvAccept = (TextView) vh.mViewInfo;
		// A done request (isDone 1) shows a grey, disabled, already-accepted label on a
		// transparent background. Any other value shows the active accept button and routes its
		// clicks to onClick.
		if(whitelist.getIsDone() == 1){
			tvAccept.setBackgroundColor(0);
			tvAccept.setTextColor(Color.parseColor("#b5b5b5"));
			tvAccept.setText(GCApplication.getApplication().getString(R.string.accept_had));
			tvAccept.setEnabled(false);
		}else{
			tvAccept.setBackgroundResource(R.drawable.selector_btn_accept);
			tvAccept.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.login_blue));
			tvAccept.setText(GCApplication.getApplication().getString(R.string.accept));
			tvAccept.setEnabled(true);
			vh.mViewInfo.setOnClickListener(this);
		}
	}
	
	protected void onSetViewHolder(ViewHolder holder, View convertView){
		holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
		holder.mTextViewValidateInfo = (TextView) convertView.findViewById(R.id.tvValidateInfo);
		holder.mViewInfo = convertView.findViewById(R.id.tvAccept);
		
		holder.mCheckBox.setOnClickListener(this);
		// Kept unfocusable so the checkbox does not take focus away from the list row.
		holder.mCheckBox.setFocusable(false);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set.
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(v.getTag(), v.getId(), v);
		}
	}
	
	protected static class ViewHolder{
		
		public CheckBox mCheckBox;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewValidateInfo;
		public View mViewInfo;
	}

}
