/*
 * Renders the status of file messages the user sent, reusing the parent provider's row and holder.
 * onUpdateView chooses the icon from the file extension, then shows one of four states in order:
 * uploading, downloading, uploaded, or failed.
 */
package com.garbenor.im.messageviewprovider;

import android.view.View;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.FileHelper;

public class FileViewRightProvider extends FileViewLeftProvider {

	public FileViewRightProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}

	/**
	 * Only outgoing type-5 messages are taken, which leaves incoming ones to the parent provider.
	 */
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == 5;
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage m) {
		FileViewHolder fViewHolder = (FileViewHolder)viewHolder;
		// "xls" is passed to getFileExt as its second argument. PDF and TXT files get the PDF
		// icon, and every other extension gets the office icon.
		String ext = FileHelper.getFileExt(m.getDisplayName(), "xls");
		if("pdf".equalsIgnoreCase(ext) || "txt".equalsIgnoreCase(ext)){
			fViewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pdf);
		}else{
			fViewHolder.mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
		}
		fViewHolder.mTextViewName.setText(m.getDisplayName());
		// The status color is reset to gray on every update because the failure branch turns it
		// red and the holder may be reused.
		fViewHolder.mTextViewStatus.setTextColor(0xff535353);
		
		// Uploading is checked before downloading, so a message flagged as both shows the upload
		// progress.
		if(m.isFileUploading()){
			fViewHolder.mProgressBar.setVisibility(View.VISIBLE);
			fViewHolder.mTextViewStatus.setText(R.string.sending);
			fViewHolder.mProgressBar.setProgress(m.getFileUploadPercentage());
			
			fViewHolder.mButton.setVisibility(View.VISIBLE);
			fViewHolder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
			fViewHolder.mButton.setText(R.string.cancel);
			fViewHolder.mButton.setTextColor(0xffa40000);
		}else{
			if(m.isFileDownloading()){
				fViewHolder.mProgressBar.setVisibility(View.VISIBLE);
				fViewHolder.mTextViewStatus.setText(R.string.receiving);
				fViewHolder.mProgressBar.setProgress(m.getFileDownloadPercentage());
				fViewHolder.mButton.setVisibility(View.VISIBLE);
				fViewHolder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
				fViewHolder.mButton.setText(R.string.cancel);
				fViewHolder.mButton.setTextColor(0xffa40000);
			}else{
				fViewHolder.mProgressBar.setVisibility(View.GONE);
				boolean bShowFileSize = false;
				// Any finished transfer that is not an upload success is treated as failed and
				// offered a retry button.
				if(m.isUploadSuccess()){
					bShowFileSize = true;
					fViewHolder.mButton.setVisibility(View.GONE);
				}else{
					
					//接收文件或者发送文件失败
					fViewHolder.mTextViewStatus.setText(R.string.msg_receive_fail);
					fViewHolder.mTextViewStatus.setTextColor(0xffa40000);
					
					fViewHolder.mButton.setVisibility(View.VISIBLE);
					fViewHolder.mButton.setBackgroundResource(R.drawable.msg_btn_gray);
					fViewHolder.mButton.setText(R.string.retry);
					fViewHolder.mButton.setTextColor(0xff000000);
				}
				
				// Only a successful upload replaces the status with the size text from
				// getFileSizeShow.
				if(bShowFileSize){
					//显示文件大小
					fViewHolder.mTextViewStatus.setText(fViewHolder.mTextViewStatus.getContext().getString(R.string.file_size)+"  "+getFileSizeShow(m.getFileSize()));
				}
			}
		}
	}

}
