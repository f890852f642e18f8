/*
 * Binds the adapter_adb row layout for a SetBaseAdapter of T. Rows are reused through ViewHolder,
 * and the content of each row is left to onUpdateView. Clicks on the info button and the check box
 * go to the single OnChildViewClickListener together with the row's item. In check mode, the box's
 * state is read back from the OnCheckCallBack on every bind.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.zx.R;

/**
 * Rows of an address-book section (adapter_adb): avatar, name, a department line that subclasses
 * may show, an info button and a check box for choosing.
 */
public abstract class AdbAdapter<T> extends SetBaseAdapter<T> implements View.OnClickListener {

	public interface OnChildViewClickListener {
		public void onChildViewClicked(Object item, int viewId, View v);
	}

	protected Context mContext;
	private OnChildViewClickListener mListener;
	private OnCheckCallBack mOnCheckCallBack;
	private boolean mIsCheck;

	public AdbAdapter(Context context) {
		mContext = context;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		mListener = listener;
	}

	public void setOnCheckCallback(OnCheckCallBack callback) {
		mOnCheckCallBack = callback;
	}

	public void setIsCheck(boolean b) {
		mIsCheck = b;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_adb, null);
			holder = new ViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(position);
		// Tags are set on every bind, not only when the row is inflated, because a recycled row
		// must report the item it shows now.
		holder.mViewInfo.setTag(item);
		holder.mCheckBox.setTag(item);
		holder.mCheckBox.setVisibility(mIsCheck ? View.VISIBLE : View.GONE);
		// A recycled row keeps its old checked state, so the state is reset from the callback
		// here. Outside check mode the box is hidden and left as it is.
		if (mIsCheck && mOnCheckCallBack != null) {
			holder.mCheckBox.setChecked(mOnCheckCallBack.isCheck(item));
		}
		onUpdateView(holder, position);
		return convertView;
	}

	protected abstract void onUpdateView(ViewHolder viewHolder, int pos);

	protected void onSetViewHolder(ViewHolder holder, View v) {
		holder.mImageViewAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) v.findViewById(R.id.tvName);
		holder.mTextViewDepart = (TextView) v.findViewById(R.id.tvDepart);
		holder.mViewInfo = v.findViewById(R.id.ivInfo);
		holder.mCheckBox = (CheckBox) v.findViewById(R.id.cb);
		holder.mViewInfo.setOnClickListener(this);
		holder.mCheckBox.setOnClickListener(this);
		// A focusable box would take focus from the row and stop the list's own item clicks.
		holder.mCheckBox.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// The tag is the item bound in getView; the view id tells the listener which child was
			// tapped.
			mListener.onChildViewClicked(v.getTag(), v.getId(), v);
		}
	}

	static class ViewHolder {
		ImageView mImageViewAvatar;
		TextView mTextViewName;
		TextView mTextViewDepart;
		View mViewInfo;
		CheckBox mCheckBox;
	}
}
