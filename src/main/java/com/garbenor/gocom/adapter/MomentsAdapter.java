/*
 * Binds the moments feed, one row per GCMoments. getView reuses rows through a ViewHolder tag,
 * re-finds the views, binds the moment's data and then tags the clickable views with the moment.
 * Binding builds the photo grid, the truncated text with a "more" toggle, a dialog listing the
 * receivers, a delete button for the user's own moments, a praise line and one inflated sub-row
 * per text comment. Every click and long click is forwarded through onClick and onLongClick to the
 * registered listeners with the view's tag and id. As a result, the tag last set on a view decides
 * what the listener receives.
 */
package com.garbenor.gocom.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.MomentActivity;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

public class MomentsAdapter extends SetBaseAdapter<GCMoments> implements View.OnClickListener,View.OnLongClickListener{

	protected Context mContext;
	private LayoutInflater inflater ;
	private DynamicShowPhotoAdapter dynamicShowPhotoAdapter;
	private ShowIssueRangeAdpter showIssueRangeAdpter;
    private SharedPreferences sp;
    private View subCommentsView;
    /**
     * Content of this length or longer is cut and shows the "more" view; shorter content is shown
     * whole.
     */
    private int maxlength = 150;

	public MomentsAdapter(Context context) {
		super();
		mContext = context;
		sp = XApplication.getApplication()
                .getSharedPreferences(SharedPreferenceManager.SP_APP, Context.MODE_PRIVATE);
	}
	
	/**
	 * location must be an existing index. The moment is replaced in place and the list redraws.
	 */
	public void replaceItem(int location,GCMoments gc){
		mListObject.set(location, gc);
		notifyDataSetChanged();
	}
	
	/**
	 * Both branches put the new moment at the top, because on an empty list add(0, e) and add(e)
	 * are equivalent.
	 */
	public void addItemToFirst(GCMoments e){
		if(mListObject.size()>0){
			mListObject.add(0,e);
		}else{
			mListObject.add(e);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A null listener makes long clicks do nothing except be consumed.
	 */
	public void setOnChildViewLongClickListener(OnChildViewLongClickListener listener) {
		mOnChildViewLongClickListener = listener;
	}
	
	/**
	 * A null listener makes onClick do nothing.
	 */
	public void setOnChildViewClickListener(OnChildViewClickListener listener) {
		mOnChildViewClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is reused through the row tag, but onSetViewHolder still looks up every view
		// again and rewires the listeners on each call.
		ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_moments, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        onSetViewHolder(viewHolder,convertView);
        onUpdateView(viewHolder, position);
		
		// Tags are set after binding so onClick and onLongClick forward the current GCMoments. The
		// comment rows, their names and llPraise keep the tags set during binding.
		Object item = getItem(position);
		viewHolder.dynacmic_im.setTag(item);
		if(viewHolder.mGridView != null)
			viewHolder.mGridView.setTag(item);
		if(viewHolder.name_comments_left != null)
			viewHolder.name_comments_left.setTag(item);
		if(viewHolder.name_comments_right != null)
			viewHolder.name_comments_right.setTag(item);
		if(viewHolder.llComment != null)
			viewHolder.llComment.setTag(item);
		if(viewHolder.llDelete != null)
			viewHolder.llDelete.setTag(item);
		return convertView;
	}
	/**
	 * 初始化子布局
	 * @param viewHolder
	 */
	public void initSubView(ViewHolder viewHolder){
		// Inflates a new sub_comments row and points the holder's comment fields and
		// subCommentsView at it. Those fields therefore always refer to the most recently built
		// row, and the caller must add subCommentsView to the container before the next call.
		subCommentsView = LayoutInflater.from(mContext).inflate(R.layout.sub_comments, null);
		viewHolder.tvAnswer = (TextView) subCommentsView.findViewById(R.id.tvanswer);
		viewHolder.name_comments_left = (TextView) subCommentsView.findViewById(R.id.tv_name1);
		viewHolder.name_comments_right = (TextView) subCommentsView.findViewById(R.id.tv_name2);
		viewHolder.comments_content = (TextView) subCommentsView.findViewById(R.id.tv_comments_content);
		viewHolder.tvColon = (TextView) subCommentsView.findViewById(R.id.tv_colon);
		viewHolder.layout_comment= (LinearLayout) subCommentsView.findViewById(R.id.layout_comment);

		// The name views click through this adapter. Their tags are set to the moment during
		// binding, so a click reports the GCMoments.
		viewHolder.layout_comment.setBackgroundResource(R.drawable.selector_moment_comment);
		viewHolder.name_comments_left.setOnClickListener(this);
		viewHolder.name_comments_right.setOnClickListener(this);
	}
	/**
	 * Runs for new and recycled rows alike. It registers this adapter as click listener on the
	 * avatar, name, comment and praise views. The delete view gets its listener only in
	 * onUpdateView, and only for the user's own moments.
	 */
	protected void onSetViewHolder(ViewHolder viewHolder,View convertView){
		
		viewHolder.dynacmic_im = (ImageView) convertView.findViewById(R.id.iv_momentsavatar);
		viewHolder.dynacmic_name = (TextView) convertView.findViewById(R.id.tvMomentsName);
		viewHolder.dynacmic_range = (TextView) convertView.findViewById(R.id.tvMomentsRange);
		viewHolder.dynacmic_time = (TextView) convertView.findViewById(R.id.tvMomentsTime);
		viewHolder.dynacmic_content = (TextView) convertView.findViewById(R.id.tvMomentsContent);
		viewHolder.dynacmic_contentPlus = (TextView) convertView.findViewById(R.id.tvMomentsContentPlus);
		
		viewHolder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
		viewHolder.llComment.setOnClickListener(this);
		
		viewHolder.llPraise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
		viewHolder.llPraise.setOnClickListener(this);
		viewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
		viewHolder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);

		viewHolder.llDelete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
	
		/*
		 * 附件图片
		 */
	
		viewHolder.mGridView = (GridView) convertView.findViewById(R.id.gridViewMomentsPhoto); //gridview
		viewHolder.layoutPraise = (LinearLayout) convertView.findViewById(R.id.ll_praisenames);
		viewHolder.imPraise = (ImageView) convertView.findViewById(R.id.im_praise);
		viewHolder.tvPraiseName = (TextView) convertView.findViewById(R.id.tv_praise_name);
		
		/*
		 * 评论
		 */
		viewHolder.ll_comments_container = (LinearLayout) convertView.findViewById(R.id.ll_comments_container);
        viewHolder.layoutPraiseNames = (LinearLayout) convertView.findViewById(R.id.ll_comments);
        viewHolder.iButton = (ImageButton) convertView.findViewById(R.id.ibtn_range);

		viewHolder.dynacmic_im.setOnClickListener(this);
		viewHolder.dynacmic_name.setOnClickListener(this);
	}
	private void onUpdateView(final ViewHolder viewHolder,final int pos){

		final GCMoments gm = getItem(pos);

		/*
		 * 附件图片
		 */
		if (!TextUtils.isEmpty(gm.getPicUrlString())) {
			String[] photoUrl = gm.getPicUrlString().split(",");
			final ArrayList<String> listPhotoUrl = new ArrayList<String>();
			for(String str:photoUrl){
				if(gm.getSendSuccess()&&GCApplication.isIMConnectionSuccess()){//xmpp连接成功
					listPhotoUrl.add(GCApplication.getMomentPhotoUrl()+"/"+str);

				}else if(gm.getSendSuccess()&&!GCApplication.isIMConnectionSuccess()){//xmpp连接失败
					listPhotoUrl.add(GCApplication.getLastMomentPhotoUrl()+"/"+str);
				}else{//本地图片
					listPhotoUrl.add("file://"+str);
				}
			}
			// split drops trailing empty strings, so a value made only of commas such as ","
			// yields no URLs and hides the grid.
			if(listPhotoUrl.size() > 0){
			    // A new photo adapter is created per bind; the field keeps only the latest one.
			    dynamicShowPhotoAdapter = new DynamicShowPhotoAdapter(mContext,listPhotoUrl);
				viewHolder.mGridView.setVisibility(View.VISIBLE);
				viewHolder.mGridView.setVerticalSpacing(2);
				viewHolder.mGridView.setHorizontalSpacing(2);
				viewHolder.mGridView.setAdapter(dynamicShowPhotoAdapter);
				viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the photo viewer at the tapped index, using the static
						// MomentActivity.momentActivity as the context and passing the same list
						// twice.
						ShowChatPhotosActivity.launch(MomentActivity.momentActivity,
										position, listPhotoUrl.size(),
										listPhotoUrl,listPhotoUrl);
					}
				});
			}else{
				viewHolder.mGridView.setVisibility(View.GONE);
			}
		}else{
			viewHolder.mGridView.setVisibility(View.GONE);
		}

		viewHolder.dynacmic_im.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(gm.getUserId()));
		viewHolder.dynacmic_name.setText(gm.getUserName());
		viewHolder.dynacmic_time.setText(DateUtils.timeLogic(gm.getReleaseTime()));
		if(TextUtils.isEmpty(gm.getContent())){
			viewHolder.dynacmic_content.setVisibility(View.GONE);
			viewHolder.dynacmic_contentPlus.setVisibility(View.GONE);
		}else{
			viewHolder.dynacmic_content.setVisibility(View.VISIBLE);
			viewHolder.dynacmic_content.setOnLongClickListener(this);
			String contentStr;
			if(gm.getContent().length()<maxlength){
				viewHolder.dynacmic_contentPlus.setVisibility(View.GONE);
				contentStr = gm.getContent();
			}else{
				viewHolder.dynacmic_contentPlus.setVisibility(View.VISIBLE);
				contentStr = gm.getContent().substring(0, maxlength);
				// After cutting to 150 characters, a "[" at index 146 to 149 (greater than length
				// minus 5) cuts the text again before that bracket. For example, "[" at 147 keeps
				// 147 characters. "...." is then appended.
				if(contentStr.lastIndexOf("[")>contentStr.length()-5){
					contentStr = contentStr.substring(0, contentStr.lastIndexOf("["));
				}
				contentStr = contentStr + "....";
				// Tapping "more" spans the full content into the text view and hides itself. The
				// next bind of this row restores the truncated form.
				viewHolder.dynacmic_contentPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String fullContent = gm.getContent();
						viewHolder.dynacmic_content.setText(ExpressionCoding.spanMessage(v.getContext(), fullContent, 0));
						v.setVisibility(View.GONE);
					}
				});
			}
			viewHolder.dynacmic_content.setText(ExpressionCoding.spanMessage(viewHolder.dynacmic_content.getContext(), contentStr, 0));
		}



		if(!TextUtils.isEmpty(gm.getReceiverName())){
			// The regex escapes the pipes so the literal "|||" is the separator, and empty pieces
			// are skipped; "A|||B|||" gives [A, B].
			String[] issueRange = gm.getReceiverName().split("\\|\\|\\|");
			final ArrayList<String> listIssueRange = new ArrayList<String>();
			for(String str:issueRange){
				if(!TextUtils.isEmpty(str)){
					listIssueRange.add(str);
				}
			}
			viewHolder.iButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = View.inflate(mContext,R.layout.issuerange_listview,null);
					ListView lv = (ListView)view.findViewById(R.id.listview_issuerange);
					showIssueRangeAdpter = new ShowIssueRangeAdpter(mContext, listIssueRange);
					lv.setAdapter(showIssueRangeAdpter);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					AlertDialog dialog = builder.setView(view).show();
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					// The dialog needs 30dp per name plus one extra row and is capped at 5/12 of
					// the screen height. If 30dp is 60 px, ten names need 660 px; on a 1280 px
					// screen the cap of 1280*5/12 = 533 px applies.
					int listHeight = SystemUtils.dipToPixel(mContext, 30) * (listIssueRange.size() + 1);
					if(listHeight > XApplication.getScreenHeight()*5/12){
						lp.height=XApplication.getScreenHeight()*5/12;
						dialog.getWindow().setAttributes(lp);
					}
				}
			});
		}else{
			// A recycled row keeps no earlier moment's range.
			viewHolder.iButton.setOnClickListener(null);
		}
		// The delete view appears only when the moment's user id equals the local user. getUserId
		// must not be null here.
		if(gm.getUserId().equals(GCApplication.getLocalUser())){
			viewHolder.llDelete.setVisibility(View.VISIBLE);
			viewHolder.llDelete.setOnClickListener(MomentsAdapter.this);
		}else{
			viewHolder.llDelete.setVisibility(View.GONE);
		}

		/*
		 * 赞 评论
		 */

		viewHolder.ll_comments_container.removeAllViews();
		// The praise view's tag defaults to the moment. It is replaced by the local user's first
		// type 2 comment if one exists, so a click reports either a GCMoments or a GComment.
		viewHolder.llPraise.setTag(gm);
		if(gm.getComments() != null && gm.getComments().size() > 0){
			viewHolder.layoutPraiseNames.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder();
			boolean hasMePrise = false;
			boolean hasPrise = false;

			// Type 2 adds the sender to the praise names with a trailing comma. Types 1 and 3 each
			// add a sub-row, and type 3 also shows the second name and the answer view. Other
			// types are skipped.
			for (int i = 0; i < gm.getComments().size(); i++) {
                if (gm.getComments().get(i).getCommentType() == 2) {
                    if (!hasMePrise && gm.getComments().get(i).getFrom_userid()
                            .equals(GCApplication.getLocalUser())) {
                        hasMePrise = true;
                        GComment myPraise = gm.getComments().get(i);
                        viewHolder.llPraise.setTag(myPraise);
                    }
                    hasPrise = true;
                    sb.append(gm.getComments().get(i).getFrom_username() + ",");
                } else if (gm.getComments().get(i).getCommentType() == 3|| gm.getComments().get(i).getCommentType() == 1) {
                    //设置子布局
                    initSubView(viewHolder);
                    viewHolder.ll_comments_container.addView(subCommentsView);
                    viewHolder.layout_comment.setOnClickListener(MomentsAdapter.this);
                    viewHolder.layout_comment.setOnLongClickListener(MomentsAdapter.this);
                    viewHolder.name_comments_left.setVisibility(View.VISIBLE);
                    viewHolder.comments_content.setVisibility(View.VISIBLE);
                    viewHolder.tvColon.setVisibility(View.VISIBLE);
                    viewHolder.name_comments_left.setText(gm.getComments().get(i).getFrom_username());
                    if (gm.getComments().get(i).getCommentType() == 3) {
                        viewHolder.name_comments_right.setText(gm.getComments().get(i).getTo_username());
                        viewHolder.name_comments_right.setVisibility(View.VISIBLE);
                        viewHolder.tvAnswer.setVisibility(View.VISIBLE);
                    }
                    viewHolder.layout_comment.setTag(gm.getComments().get(i));
                    viewHolder.name_comments_left.setTag(gm);
                    viewHolder.name_comments_right.setTag(gm);
                    viewHolder.comments_content.setText(ExpressionCoding.spanMessage(viewHolder.comments_content.getContext(), gm.getComments().get(i).getContent(), 0));

                }
            }
            viewHolder.tvPraise.setText(mContext.getResources().getString(hasMePrise ? R.string.cancel : R.string.primse));
            viewHolder.ivPraise.setBackgroundResource(hasMePrise ? R.drawable.praise_click : R.drawable.praise_normal);
            viewHolder.layoutPraise.setVisibility(hasPrise ? View.VISIBLE : View.GONE);
            // Drops the final comma, so "A,B," is shown as "A,B".
            viewHolder.tvPraiseName.setText(hasPrise ? sb.substring(0, sb.length() - 1) :"");

        }else{
        	viewHolder.layoutPraiseNames.setVisibility(View.GONE);
        	viewHolder.tvPraise.setText(mContext.getResources().getString(R.string.primse));
        	viewHolder.ivPraise.setBackgroundResource(R.drawable.praise_normal);
		}
		// An unsent moment hides its praise and comment actions.
		if(gm.getSendSuccess()){
			viewHolder.llPraise.setVisibility(View.VISIBLE);
			viewHolder.llComment.setVisibility(View.VISIBLE);
		}else{
			viewHolder.llPraise.setVisibility(View.GONE);
			viewHolder.llComment.setVisibility(View.GONE);
		}
	}
	/**
	 * Lists the views of one feed row. The comment-row fields are overwritten for every comment
	 * added, so after binding they refer to the last sub-row.
	 */
	protected static class ViewHolder{//每个 item的含义

		ImageView dynacmic_im = null;
		TextView dynacmic_name = null;
		TextView dynacmic_range = null;
		TextView dynacmic_time = null;
		TextView dynacmic_content = null;
		TextView dynacmic_contentPlus = null;
		
		LinearLayout ll_comments_container = null;
        LinearLayout layout_comment = null;
        TextView name_comments_left = null;
		TextView name_comments_right = null;
        TextView tvAnswer = null;
        TextView comments_content = null;
        TextView tvColon = null;

		GridView mGridView = null;

		LinearLayout layoutPraise = null;
		ImageView imPraise = null;
		TextView tvPraiseName = null;

		View llPraise = null;
		ImageView ivPraise = null;
		TextView tvPraise = null;

		View llComment = null;
		
		View llDelete = null;												  
		LinearLayout layoutPraiseNames = null;

		ImageButton iButton = null;
	}
	
	/**
	 * The tag is the clicked view's tag at click time: a GCMoments, or a GComment for comment rows
	 * and for the praise view when the local user has praised.
	 */
	public static interface OnChildViewClickListener{
		void onChildViewClicked(Object tag,int id,View v);
	}
	private OnChildViewClickListener mOnChildViewClickListener;

	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(
						v.getTag(), v.getId(), v);
		}
	}
	
	public static interface OnChildViewLongClickListener{
		void onChildViewLongClicked(Object tag,int id,View v);
	}
	private OnChildViewLongClickListener mOnChildViewLongClickListener;
	@Override
	public boolean onLongClick(View v) {
		if(mOnChildViewLongClickListener != null){
			// The listener receives the long-clicked view's tag and id, the same shape onClick
			// forwards.
			mOnChildViewLongClickListener.onChildViewLongClicked(v.getTag(), v.getId(), v);
		}
		// Returning true consumes the long press even with no listener set, so no regular click
		// follows it.
		return true;
	}
}
