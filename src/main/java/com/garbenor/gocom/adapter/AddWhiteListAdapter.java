/*
 * Lists white-list users with an avatar, a name and an info icon, and forwards taps on that icon
 * to an optional listener. Each row's info icon carries its User as a tag. This lets the adapter
 * itself act as the click listener for every row and still tell the caller which user was tapped.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;

public class AddWhiteListAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater = null;
	private ArrayList<User> arrayList;

	public AddWhiteListAdapter(Context context, ArrayList<User> userlist) {
		arrayList = userlist;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Receives the tapped item, the child view's id and the view itself; set it through
	 * setOnChildViewClickListener.
	 */
	public static interface OnChildViewClickListener {
		void onChildViewClicked(Object item, int childViewID, View childView);
	}

	private OnChildViewClickListener mOnChildViewClickListener;

	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		mOnChildViewClickListener = listener;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_whitelist, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The child views are looked up again on every call, even when the holder came from a
		// reused row.
		viewHolder.imAvatar = ((ImageView) convertView.findViewById(R.id.iv_whiteAvatar));
		viewHolder.tvName = ((TextView) convertView.findViewById(R.id.tvwhitelistname));
		viewHolder.imWhiteListInfo = (ImageView) convertView.findViewById(R.id.ivwhitelistinfo);
		viewHolder.tvName.setText(arrayList.get(position).getName());
		viewHolder.imWhiteListInfo.setVisibility(View.VISIBLE);
		viewHolder.imWhiteListInfo.setOnClickListener(this);
		viewHolder.imAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(arrayList.get(position).getId()));
		Object item = getItem(position);
		// The tag carries this row's User, which is how onClick knows which row was tapped.
		viewHolder.imWhiteListInfo.setTag(item);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored when no listener has been set.
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(v.getTag(), v.getId(), v);
		}
	}

	private class ViewHolder {
		ImageView imAvatar;
		TextView tvName;
		ImageView imWhiteListInfo;
	}
}
