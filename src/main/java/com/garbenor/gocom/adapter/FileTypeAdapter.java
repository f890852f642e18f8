/*
 * Shows a list of file type labels, given as string resource ids, and highlights the one at the
 * selected position.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.SystemUtils;

public class FileTypeAdapter extends SetBaseAdapter<Integer>{
	
	private Context mContext;
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelectPosition = -1;
	
	public FileTypeAdapter(Context context){
		mContext = context;
	}
	
	public void setSelectPosition(int pos){
		mSelectPosition = pos;
		notifyDataSetChanged();
	}
	public int getSelectPosition(){
		return mSelectPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_filetype, null);
		}
		// The adapter_filetype layout's root must be a TextView, or this cast fails.
		TextView tv = (TextView)view;
		Integer resId = getItem(position);
		// Each item is a string resource id, so the int overload of setText is used.
		tv.setText(resId.intValue());
		if (position == mSelectPosition){
			tv.setBackgroundResource(R.drawable.multilevel_selected_190);
		}else{
			tv.setBackgroundResource(R.drawable.list_bg_92);
		}
		// Padding is applied after the background, because setting a background drawable can
		// replace the view's padding.
		tv.setPadding(SystemUtils.dipToPixel(mContext, 5), 0, 0, 0);
		return view;
	}

}
