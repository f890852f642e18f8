/*
 * Shows a dated activity list in which the day and month appear only on the first entry of each
 * creation date. dataKeyMap counts entries per createDate string. The add methods update that
 * count and set each item's showDate flag, the remove methods lower it and clear resets it, so
 * getView only has to read the flag. The title and second line depend on the entry's type, and
 * part of the second line is coloured blue.
 */
package com.garbenor.gocom.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.MyResumption;
import com.garbenor.gocom.zx.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MyResumptionAdapter extends SetBaseAdapter<MyResumption>{
	/**
	 * Number of entries for each createDate string. The first entry of a date, in insertion order,
	 * shows the date and later ones hide it.
	 */
	private HashMap<String, Integer> dataKeyMap = new HashMap<String, Integer>();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(GCApplication.getApplication(), R.layout.adapter_my_resumption, null);
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		MyResumption resumption = getItem(position);
		// createDate is split on "-" and parts 1 and 2 are used as month and day, so the value
		// must be of the form year-month-day with at least three parts.
		String[] dayAndMonth = resumption.getCreateDate().split("-");
		holder.tv_day.setText(dayAndMonth[2]);
		// Removing every "0" drops a leading zero, so "05" becomes "5", but it would turn "10"
		// into "1", so that month is kept as it is.
		if("10".equals(dayAndMonth[1])){//月份是10月的时候
			holder.tv_month.setText(dayAndMonth[1] + "月");
		}else{
			holder.tv_month.setText(dayAndMonth[1].replace("0", "") + "月");
		}

		// Invisible rather than gone keeps the space of the date column, so rows with and without
		// a date stay aligned.
		if(!resumption.isShowDate()){
			holder.tv_day.setVisibility(View.INVISIBLE);
			holder.tv_month.setVisibility(View.INVISIBLE);
		}else {
			holder.tv_day.setVisibility(View.VISIBLE);
			holder.tv_month.setVisibility(View.VISIBLE);
		}
		// The literal text "null" as content clears the title. Discussion entries use the source
		// as title, and all others use the type.
		if("null".equals(resumption.getContent())){
			holder.tv_title.setText("");
		}else if("讨论发言".equals(resumption.getType())){
			holder.tv_title.setText(resumption.getSource());
		}else{
			holder.tv_title.setText(resumption.getType());
		}
		
		if("null".equals(resumption.getSource())){
			holder.tv_content.setText("");
		}else {
			if ("讨论发言".equals(resumption.getType())) {
				// The text is "@", two spaces, a quote, the content, a quote and a suffix, so the
				// content starts at index 4 and the span from 4 to length+4 colours just the
				// content. For content "abc" the span covers indices 4 to 7.
				String content = "@  ".concat("\"")
						.concat(resumption.getContent()).concat("\"")
						.concat(" 讨论发言");
				SpannableStringBuilder talkStyle = new SpannableStringBuilder(
						content);
				// 设置部分文字颜色
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.BLUE);
				talkStyle.setSpan(foregroundColorSpan, 4, resumption
						.getContent().length() + 4,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tv_content.setText(talkStyle);
			} else if ("登录".equals(resumption.getType())) {
				String content = "@  ".concat("\"")
						.concat(resumption.getContent()).concat("\"");
				holder.tv_content.setText(content);
			} else {
				String strContent = "@  ".concat("\"")
						.concat(resumption.getSource()).concat("\"");
				SpannableStringBuilder style = new SpannableStringBuilder(
						strContent);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.BLUE);
				style.setSpan(foregroundColorSpan, 4, resumption.getSource()
						.length() + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tv_content.setText(style);
			}
		}
		return convertView;
	}
	
	@Override
	public void replaceAll(Collection<MyResumption> collection) {
		// The counts are reset, but the incoming items are added as they are and keep whatever
		// showDate flags they already carry.
		mListObject.clear();
		dataKeyMap.clear();
		if(null != collection){
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void removeItem(MyResumption e) {
		mListObject.remove(e);
		// Only lowers the date's count; the showDate flags of the remaining entries are not
		// changed.
		if( dataKeyMap.get(e.getCreateDate()) != null ){
			int dateNum = dataKeyMap.get(e.getCreateDate()) - 1;
			dataKeyMap.put(e.getCreateDate(), dateNum);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void removeAllItem(List<MyResumption> list) {
		mListObject.removeAll(list);
		for( int i = 0; i < list.size(); i++){
			MyResumption item =  list.get(i);
			if( dataKeyMap.get(item.getCreateDate()) != null ){
				int dateNum = dataKeyMap.get(item.getCreateDate()) - 1;
				dataKeyMap.put(item.getCreateDate(), dateNum);
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void clear() {
		mListObject.clear();
		dataKeyMap.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public void addAll(Collection<MyResumption> collection) {
		if (collection != null) {
			for (MyResumption o : collection) {
				// Here any existing entry, even one with a count of 0, hides the date, while
				// addItem and addAllItem need a count of at least 1.
				if( dataKeyMap.get(o.getCreateDate()) != null ){
					o.setShowDate(false);
					int num = dataKeyMap.get(o.getCreateDate()) + 1;
					dataKeyMap.put(o.getCreateDate(), num);
				}else {
					dataKeyMap.put(o.getCreateDate(), 1);
					o.setShowDate(true);
				}
			}
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void addItem(MyResumption e) {
		// A date whose count has dropped to 0 through removal is treated as new again, so it shows
		// its date and its count restarts at 1.
		if( dataKeyMap.get(e.getCreateDate()) != null && dataKeyMap.get(e.getCreateDate()) >= 1){
			e.setShowDate(false);
			int num = dataKeyMap.get(e.getCreateDate()) + 1;
			dataKeyMap.put(e.getCreateDate(), num);
		}else {
			dataKeyMap.put(e.getCreateDate(), 1);
			e.setShowDate(true);
		}
		mListObject.add(e);
		notifyDataSetChanged();
	}
	
	@Override
	public void addAllItem(List<MyResumption> list) {
		for( int i = 0; i < list.size(); i++){
			MyResumption item =  list.get(i);
			if( dataKeyMap.get(item.getCreateDate()) != null && dataKeyMap.get(item.getCreateDate()) >= 1){
				item.setShowDate(false);
				int num = dataKeyMap.get(item.getCreateDate()) + 1;
				dataKeyMap.put(item.getCreateDate(), num);
			}else {
				dataKeyMap.put(item.getCreateDate(), 1);
				item.setShowDate(true);
			}
		}
		mListObject.addAll(list);
		notifyDataSetChanged();
	}
	private class ViewHolder{
		private TextView tv_day;
		private TextView tv_month;
		private TextView tv_title;
		private TextView tv_content;
	}
}
