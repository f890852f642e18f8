/*
 * Turns a list of ZtMessage items into list rows that show each message's title and creation date,
 * reusing recycled row views through a holder kept in the view tag.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.gocom.improtocol.ZtMessage;
import com.garbenor.gocom.zx.R;

import java.util.List;

public class ResumAdapter extends BaseAdapter{
	private Context context;
	private List<ZtMessage> messages;
	public ResumAdapter (List<ZtMessage> messages,Context context){
		this.messages=messages;
		this.context=context;
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, the layout is inflated and its two text views are looked up once
		// and stored in the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_resum, null);
			holder.tv_study_title=(TextView)convertView.findViewById(R.id.tv_study_title);
			holder.tv_study_time=(TextView)convertView.findViewById(R.id.tv_study_time);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		ZtMessage study=messages.get(position);
		holder.tv_study_title.setText(study.getTitle());
		holder.tv_study_time.setText(study.getCreateDate());
		return convertView;
	}
	/**
	 * Holds a row's text views so reused rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		private TextView tv_study_title;
		private TextView tv_study_time;
	}
}
