/*
 * Lists groups with a selection mark on each row and preselects the groups whose ids are saved for
 * the local user in shared preferences. When groups are added, addAll moves the saved ones to the
 * front of the inherited list. It then marks positions 0 to k-1 as checked in
 * mMapPostionToChecked, so the map's keys line up with rows after the reordering. setItemCheck and
 * getItemChecked read and write that same map, and onUpdateView picks the checked or unchecked
 * drawable from it each time a row is bound.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentsGroupListAdapter extends SetBaseAdapter<Group> {

	protected Context mContext;
	public boolean mIsAllCheck;// 是否全选
	protected boolean mIsCheck;
	/**
	 * Maps a row position to its checked state, and a missing key counts as unchecked. The keys
	 * are positions, not group ids, so they match a given group only while the list order stays
	 * the same.
	 */
	Map<Integer, Boolean> mMapPostionToChecked = new HashMap<Integer, Boolean>();

	public MomentsGroupListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void addAll(Collection<Group> collection) {
		if (collection != null) {
			mListObject.addAll(collection);
			 // 需要未选择班级的列表
			 List<Group> groupsNotCheck = new ArrayList<Group>();
			 // 已经选择班级的列表
			 List<Group> groupsList = new ArrayList<Group>();
			 // With no saved ids nothing is reordered or marked. Example: saved "3,7" and groups
			 // with ids 5, 7, 3 give the order 7, 3, 5, with positions 0 and 1 checked.
			 if (!TextUtils.isEmpty(rangeTextIds)) {
				String[] ids = rangeTextIds.split(",");
				for (int i = 0; i < mListObject.size(); i ++) {
					boolean hasCheck = false;
					for (String str : ids) {
						if (str.equals(mListObject.get(i).getId())) {
							hasCheck = true;
						}
					}
					if (hasCheck) {
						groupsList.add(mListObject.get(i));
						mMapPostionToChecked.put(groupsList.size() - 1, true);
					} else {
						groupsNotCheck.add(mListObject.get(i));
					}
				}
			}
			 if (groupsList.size() > 0) {
				 mListObject.clear();
				 mListObject.addAll(groupsList);
				 mListObject.addAll(groupsNotCheck);
				 // Set to true only when the number of saved groups found equals the size of the
				 // collection just added; nothing in this class sets it back to false.
				 if (groupsList.size() == collection.size())
					 mIsAllCheck = true;
			 }
			notifyDataSetChanged();
		}
	}

	public void setItemCheck(int position, Boolean bCheck) {

		mMapPostionToChecked.put(position, bCheck);
		this.notifyDataSetChanged();
	}
	
	public boolean getItemChecked(int position) {
		
		return mMapPostionToChecked.get(position) == null?false:mMapPostionToChecked.get(position);
	}

	/**
	 * Initialised when the adapter is constructed, so it is ready before addAll runs. The key is
	 * GCApplication.getLocalUser() joined with the RANGETEXTID suffix, and the saved value is a
	 * comma-separated list of group ids. The empty default means nothing is preselected.
	 */
	private String rangeTextIds = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP,
			Context.MODE_PRIVATE).getString(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID, "");
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object item = getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_momentsgroup, null);

			viewHolder = new ViewHolder();
			onSetViewHolder(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		onUpdateView(viewHolder, item, position);

		return convertView;
	}

	protected void onSetViewHolder(ViewHolder viewHolder, View convertView) {
		viewHolder.mViewBack = (LinearLayout) convertView.findViewById(R.id.viewBack);
		viewHolder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		viewHolder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
		viewHolder.mTextViewMember = (TextView) convertView.findViewById(R.id.tvMember);
		viewHolder.mViewSelect = convertView.findViewById(R.id.cbSelect);
	}

	protected void onUpdateView(ViewHolder viewHolder, Object item, int pos) {

		Group group = (Group) item;
		int totalCount = group.getTotalCount();
		viewHolder.mTextViewName.setText(group.getName());
		viewHolder.mTextViewMember.setText("(" + totalCount + ")");
		viewHolder.mImageViewAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadGroupAvatar(
				group.getId(), false));
		// An empty map means nothing is selected, so every row gets the unchecked drawable;
		// otherwise a row shows as checked only when its entry is true.
		if(mMapPostionToChecked.size() == 0){
			viewHolder.mViewSelect.setBackgroundResource(R.drawable.check_moment_group);
		}else {
			if(mMapPostionToChecked.get(pos) == null || mMapPostionToChecked.get(pos) == false){
				viewHolder.mViewSelect.setBackgroundResource(R.drawable.check_moment_group);
			}else {
				viewHolder.mViewSelect.setBackgroundResource(R.drawable.checked_moment_group);
			}
		}
	}

	protected static class ViewHolder {
		public LinearLayout mViewBack ;

		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewMember;
		public View mViewSelect;
	}
}
