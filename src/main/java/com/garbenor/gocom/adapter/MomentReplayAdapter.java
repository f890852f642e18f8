/*
 * Binds one row per comment in a list of comments on a moment. Each getView call inflates a fresh
 * adapter_momentreplay row, fills a ViewHolder with its views and passes it to onUpdateView.
 * onUpdateView fills in the sender avatar, the comment text or praise icon, the replied-to content
 * as a photo or as text, the sender name and the time. The constructor configures the Universal
 * Image Loader singleton before any row is drawn.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.ImageLoader;

public class MomentReplayAdapter extends SetBaseAdapter<GComment> {

protected Context mContext;
	
	private LayoutInflater inflater ;
	
	public MomentReplayAdapter(Context context) {
		super();
		
		mContext = context;
		
		// Configures the shared Universal Image Loader instance with the configuration built for
		// this context, once per adapter construction.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.init(ImageLoader.getImageLoaderConfiguration(mContext));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			// A new row is inflated on every call and the holder is never stored as a tag. Any
			// exception thrown while binding is printed, and the partly filled row is still
			// returned.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_momentreplay, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imHead = (ImageView) convertView.findViewById(R.id.imHead);
			viewHolder.imPhoto = (ImageView) convertView.findViewById(R.id.imPhoto);
			viewHolder.tvComments = (TextView) convertView.findViewById(R.id.tvComments);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvReleaseTime);
			onUpdateView(viewHolder, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	private void onUpdateView(ViewHolder viewHolder , int pos){
		GComment gc = getItem(pos);
		
		viewHolder.imHead.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(gc.getFrom_userid()));
		
		// Any type other than 2 shows the comment text with expressions spanned at 0.7 scale. Type
		// 2 shows the two-character placeholder "[]", drawn as the praise_click drawable.
		if(gc.getCommentType() != 2){
			viewHolder.tvComments.setText(ExpressionCoding.spanMessage(viewHolder.tvComments.getContext(), gc.getContent(), 0.7F, 0));
		}else{
			viewHolder.tvComments.setText(spanPrise(viewHolder.tvComments.getContext(), "[]", 0.7F, 0));
		}
		
		// The text after the marker becomes the photo path, because index + 7 skips the seven
		// characters of "[image]". For example, "x[image]a.jpg" loads base + "/a.jpg". Visibility
		// is only ever set to VISIBLE here.
		if(gc.getM_rContent().contains("[image]")){
			viewHolder.imPhoto.setVisibility(View.VISIBLE);
			int index = gc.getM_rContent().indexOf("[image]");
			String photoUrl = GCApplication.getMomentPhotoUrl() + 
					"/" + gc.getM_rContent().substring(index + 7);
			BitmapUtil.loadImage(photoUrl, viewHolder.imPhoto);
		}else{
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			// Without the marker, the first six characters are dropped before spanning. Content
			// shorter than six characters throws, and getView catches it.
			viewHolder.tvContent.setText(ExpressionCoding.spanMessage(viewHolder.tvContent.getContext(), gc.getM_rContent().substring(6), 0.7F, 0));
		}
		
		viewHolder.tvName.setText(gc.getFrom_username());
		viewHolder.tvTime.setText(DateUtils.timeLogic(gc.getTimestemp()));
		
	}
	
	/**
	 * One ImageSpan covers the whole message, so its characters are drawn as the drawable. The
	 * bounds are the intrinsic size times fScale, truncated to int; a 40x40 drawable at 0.7 gives
	 * 28x28. A null message returns an empty builder.
	 */
	private SpannableStringBuilder spanPrise(final Context context,final String strMessage,final float fScale,final int verticalAlignment) { 
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
        if( strMessage != null ) { 
            mSpannableStringBuilder.append(strMessage);
            Drawable d = context.getResources().getDrawable(R.drawable.praise_click);    
            d.setBounds( 0,0,(int)( d.getIntrinsicWidth() * fScale),(int)( d.getIntrinsicHeight() * fScale )) ;
            mSpannableStringBuilder.setSpan( new ImageSpan(d,verticalAlignment),0,strMessage.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        return mSpannableStringBuilder;
    }
	
	/**
	 * Holds the views of one freshly inflated row for onUpdateView.
	 */
	private class ViewHolder {
		ImageView imHead,imPhoto;
		TextView tvComments;
		TextView tvContent;
		TextView tvName;
		TextView tvTime;
	}
}
