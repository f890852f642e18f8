/*
 * While mIsLv1Back is set, user entries are hidden, so only non-user members are counted and
 * returned; otherwise both methods defer to the parent.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.improtocol.Departmember;

import java.util.ArrayList;
import java.util.List;

public class OrgDepartmemberAdapter extends DepartmemberAdapter{


	public OrgDepartmemberAdapter(Context context,OnChildViewClickListener childViewClickListener) {
		super(context,childViewClickListener);
	}
	@Override
	public int getCount() {
		if(mIsLv1Back){
			int i = 0;
			for( Departmember d : mListObject ){
				if(!d.isUser()){
					i++;
				}
			}
			return i;
		}
		return super.getCount();
	}
	
	@Override
	public Object getItem(int position) {
		if(mIsLv1Back){
			// The filtered list is rebuilt on every call, so position indexes the non-user entries
			// in their original order, which matches the count from getCount.
			List<Departmember> departs = new ArrayList<Departmember>();
			for( Departmember d : mListObject ){
				if(!d.isUser()){
					departs.add(d);
				}
			}
			return departs.get(position);
		}
		return super.getItem(position);
	}
}
