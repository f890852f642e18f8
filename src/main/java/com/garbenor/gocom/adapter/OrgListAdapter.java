/*
 * A list adapter over its own mListObject; each mutator calls notifyDataSetChanged, so callers
 * never notify by hand. getView builds rows through the hooks createConvertView,
 * onCreateViewHolder and onSetViewHolder. It then applies the info-button and check-box flags on
 * every bind and leaves the rest to onUpdateView. Clicks on either child reach the listener along
 * with this adapter, so one listener can tell several lists apart.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of organisation entries (members, departments, users) in rows with an avatar, a name,
 * an info button and a check box; taps on the info button or check box reach the listener with
 * the row's item.
 */
public abstract class OrgListAdapter<T> extends BaseAdapter implements View.OnClickListener {

	public interface OnChildViewClickListener {
		public void onChildViewClicked(OrgListAdapter adapter, Object item, int viewId, View v);
	}

	protected Context mContext;
	protected List<T> mListObject = new ArrayList<T>();
	/**
	 * Only subclasses read this; this class just stores it and redraws.
	 */
	protected boolean mIsLv1Back;
	private boolean mShowInfoBtn;
	private boolean mIsCheck;
	private OnChildViewClickListener mListener;

	public OrgListAdapter(Context context, OnChildViewClickListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		mListener = listener;
	}

	/** Whether the list shows the first level (subclasses may list only departments there). */
	public void setIsLv1Back(boolean b) {
		mIsLv1Back = b;
		notifyDataSetChanged();
	}

	public void setShowInfoBtn(boolean b) {
		mShowInfoBtn = b;
		notifyDataSetChanged();
	}

	public void setIsCheck(boolean b) {
		mIsCheck = b;
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> items) {
		mListObject.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Same as addAll, for callers that hold a List.
	 */
	public void addAllItem(List<T> items) {
		addAll(items);
	}

	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		// Removes the first element equal to item. When there is none, the list is unchanged but
		// the rows are still redrawn.
		mListObject.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Clears the list directly rather than through clear(), so the swap notifies once instead of
	 * twice.
	 */
	public void replaceAll(Collection<T> items) {
		mListObject.clear();
		addAll(items);
	}

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = createConvertView();
			holder = onCreateViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		// Tags and visibility are reapplied on every bind because rows are recycled and the flags
		// may have changed since the row was made.
		if (holder.mViewInfo != null) {
			holder.mViewInfo.setTag(item);
			holder.mViewInfo.setVisibility(mShowInfoBtn ? View.VISIBLE : View.GONE);
		}
		// Only the box's visibility is set here; its checked state is left to onUpdateView.
		if (holder.mCheckBox != null) {
			holder.mCheckBox.setTag(item);
			holder.mCheckBox.setVisibility(mIsCheck ? View.VISIBLE : View.GONE);
		}
		onUpdateView(holder, item, position);
		return convertView;
	}

	protected abstract void onUpdateView(ViewHolder viewHolder, Object item, int pos);

	/**
	 * Subclasses may return another layout; onSetViewHolder then finds whichever of the ids that
	 * layout contains.
	 */
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_departmember, null);
	}

	/**
	 * Can be overridden to return a ViewHolder subclass that holds more views.
	 */
	protected ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}

	/** Finds the row's views; a row layout may lack some of them. */
	protected void onSetViewHolder(ViewHolder holder, View v) {
		holder.mViewBack = v.findViewById(R.id.viewBack);
		holder.mImageViewAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) v.findViewById(R.id.tvName);
		holder.mViewInfo = v.findViewById(R.id.ivInfo);
		holder.mCheckBox = (CheckBox) v.findViewById(R.id.cb);
		holder.mViewTriangle = v.findViewById(R.id.ivTriangle);
		if (holder.mViewInfo != null) {
			holder.mViewInfo.setOnClickListener(this);
		}
		if (holder.mCheckBox != null) {
			holder.mCheckBox.setOnClickListener(this);
			// Not focusable, so a tap elsewhere on the row still fires the list's item click.
			holder.mCheckBox.setFocusable(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// getTag() is the item that getView bound to this child.
			mListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}

	protected static class ViewHolder {
		/**
		 * mViewBack and mViewTriangle are found in onSetViewHolder, but only a subclass's
		 * onUpdateView touches them.
		 */
		public View mViewBack;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public View mViewInfo;
		public CheckBox mCheckBox;
		public View mViewTriangle;
	}
}
