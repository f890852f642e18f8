/*
 * Binds department members into the shared AdbAdapter rows, giving each the same department avatar
 * and its name.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.zx.R;

public class AdbDepartmemberAdapter extends AdbAdapter<Departmember> {

	public AdbDepartmemberAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onUpdateView(
			com.garbenor.gocom.adapter.AdbAdapter.ViewHolder viewHolder,
			int pos) {
		viewHolder.mImageViewAvatar.setImageResource(R.drawable.avatar_department);
		Departmember dm = getItem(pos);
		viewHolder.mTextViewName.setText(dm.getName());
	}

}
