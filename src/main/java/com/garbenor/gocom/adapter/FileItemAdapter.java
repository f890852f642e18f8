/*
 * Lists files with a type icon, a name and a size, plus a checkbox that appears only in choose
 * mode. Selection is read from each FileItem's isSelect(), so the caller changes selection on the
 * items and refreshes the list. setIsChoose toggles the checkbox column for every row at once.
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
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.zx.R;

public class FileItemAdapter extends SetBaseAdapter<FileItem>{
	
	protected Context mContext;
	protected boolean mIsChoose;
	
	public FileItemAdapter(Context context,boolean isChoose){
		mContext = context;
		mIsChoose = isChoose;
	}
	
	/**
	 * Redraws all rows so the checkbox column appears or disappears straight away.
	 */
	public void setIsChoose(boolean isChoose){
		mIsChoose = isChoose;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fileitem, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageViewIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			viewHolder.mTextViewSize = (TextView)convertView.findViewById(R.id.tvSize);
			viewHolder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cb);
			// The checkbox takes neither focus nor clicks, so a tap reaches the list row and the
			// checked state only follows the item's isSelect().
			viewHolder.mCheckBox.setFocusable(false);
			viewHolder.mCheckBox.setClickable(false);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		FileItem fileItem = getItem(position);
		// 按文件类型显示图标：1 办公文档，2 PDF，3 图片，4 音视频
		int type = fileItem.getFileType();
		if (type == 1){
			viewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
		}else if (type == 2){
			viewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pdf);
		}else if (type == 3){
			viewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pic);
		}else if (type == 4){
			viewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_media);
		}else{
			viewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_other);
		}
		viewHolder.mTextViewName.setText(fileItem.getName());
		// The size follows the localized label, separated by two spaces.
		viewHolder.mTextViewSize.setText(mContext.getString(R.string.choose_file_size)+"  "+getFileSizeShow(fileItem.getFileSize()));
		if (mIsChoose){
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}
		if (fileItem.isSelect()){
			viewHolder.mCheckBox.setChecked(true);
		}else{
			viewHolder.mCheckBox.setChecked(false);
		}
		return convertView;
	}
	private static class ViewHolder{
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewSize;
		public CheckBox mCheckBox;
	}

	/**
	 * Sizes below 1024 show in bytes and others in whole kilobytes by integer division, so 1023
	 * gives "1023B" and 1536 gives "1KB".
	 */
	protected String getFileSizeShow(long size){
		String sizeShow = null;
		if (size < 1024){
			sizeShow = size+"B";
		}else{
			long kBShow = size / 1024;
			sizeShow = kBShow+"KB";
		}
		return sizeShow;
	}
}
