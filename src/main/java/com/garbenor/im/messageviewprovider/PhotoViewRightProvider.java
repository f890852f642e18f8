/*
 * Draws the current user's own photo messages (type 3), reusing the holder and views built by
 * PhotoViewLeftProvider and changing only the binding. It shows the thumbnail or a placeholder. It
 * then uses the progress bar or the warning view to reflect the upload or download state.
 */
package com.garbenor.im.messageviewprovider;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.garbenor.gocom.zx.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.MessageThumbnailProvider;
import com.garbenor.im.XMessage;

public class PhotoViewRightProvider extends PhotoViewLeftProvider {
	
	public PhotoViewRightProvider(IMMessageViewProvider.OnViewClickListener l) {
		super(l);
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		boolean b = false;
		if(message.getType() == 3){
			b = message.isFromSelf();
		}
		return b;
	}

	@Override
	protected void onUpdateView(CommonViewHolder viewHolder, XMessage message) {
		PhotoViewHolder pHolder = (PhotoViewHolder) viewHolder;
		
		// When no thumbnail bitmap can be loaded, the generic image placeholder is shown instead.
		Bitmap bmp = MessageThumbnailProvider.loadThumbPhoto(message);
		if (bmp == null) {
			pHolder.mImageViewPhoto.setImageResource(R.drawable.chat_img);
		} else {
			pHolder.mImageViewPhoto.setImageBitmap(bmp);
		}
		
		// The states are checked in a fixed order: an upload in progress wins over a thumbnail
		// download. Anything that is neither in progress nor marked as a successful upload is
		// treated as failed and shows the warning.
		if(message.isPhotoUploading()){
			ProgressBar pb = pHolder.mProgressBar;
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(message.getPhotoUploadPercentage());
		}else if(message.isThumbPhotoDownloading()){
			pHolder.mProgressBar.setVisibility(View.VISIBLE);
			 pHolder.mProgressBar.setProgress(message.getThumbPhotoDownloadPercentage());
		}else if(message.isUploadSuccess()){
			pHolder.mProgressBar.setVisibility(View.GONE);
		}else {
			pHolder.mProgressBar.setVisibility(View.GONE);
			setShowWarningView(pHolder.mViewWarning,true);
		}
		
	}
	
}
