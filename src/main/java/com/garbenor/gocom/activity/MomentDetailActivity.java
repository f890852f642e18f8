/*
 * Shows one moment post fetched by id and lets the user praise it, comment on it, reply to
 * comments, delete their own comments and delete the post if they wrote it. onCreate registers
 * event listeners and pushes IM_MsgDetailInfo with the "momentId" extra. The IM_MsgDetailInfoEnd
 * result arrives in onEventRunEnd, which stores the moment in gcMoments and calls UpDataView to
 * rebuild the whole screen from it. Comment save and delete events change gcMoments, persist it
 * with DB_SaveMoments and redraw it through UpDataView again. Clicks, long presses, the edit view
 * callback and the context menu share mGcomment, mMenuComment and mMomentToDelete, so a send or
 * menu action works on whatever the last click or long press stored.
 */
package com.garbenor.gocom.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.MomentDetailPhotoAdapter;
import com.garbenor.gocom.adapter.ShowIssueRangeAdpter;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.GCmomentChatEditView;

import java.util.ArrayList;

/**
 * One instance handles dialog buttons, view clicks, the comment editor callbacks and long presses;
 * clicks and long presses are told apart by view id.
 */
public class MomentDetailActivity extends GCBaseActivity implements DialogInterface.OnClickListener,View.OnClickListener,GCmomentChatEditView.OnEditListener ,android.view.View.OnLongClickListener{
	
	
	private LinearLayout llDetailComment,
						layoutDetailComment,
						llDetailPraise,
						layoutDetailDeleteMoment,
						layoutDetailShowLike,
						layoutDetailComments;
	
	private ImageView ivMomentsDetailAvatar,
					ivPraise;
	
	private TextView tvMomentDetailsName, 
	 				tvMomentDetailTime,
	 				tvMomentDetailContent,
	 				tvPraise,
	 				tvMomentDetailContentPlus,tvDetailPraiseName;
	//二级评论部分
	private LinearLayout layout_comment;
	/**
	 * Point at the widgets of the most recently inflated sub_comments row; initSubView repoints
	 * them on every call, so they only address the row currently being filled.
	 */
	private TextView tv_colon,comments_content,name_comments_left,name_comments_right;
								
	private GridView gridViewMomentDetailPhoto;
	private MomentDetailPhotoAdapter momentDetailPhotoAdapter;
	private ArrayList<String> listPhotoUrl; 
	
	private GCMoments gcMoments;
	/**
	 * Set by the delete click and read when the confirmation dialog's positive button is pressed.
	 */
	private GCMoments mMomentToDelete;
	private GCmomentChatEditView gcmomentChatEditView;
	private GComment mGcomment;
	private GComment mMenuComment;
	
	/**
	 * Dialog id for the delete confirmation; 0 means none yet, so the first delete click assigns
	 * one with generateDialogId and later clicks reuse it.
	 */
	private int 	mDeleteMoment;
	
	private ImageButton mibtnRange;
	private LayoutInflater inflate; 
	private TextView tvAnswer;
	private SharedPreferences sp;
	
	//二层评论的view
	private View subCommentsView;
	
	
	/**
	 * Content of this many characters or more is truncated in UpDataView; a 200-character post
	 * shows at most its first 150 characters plus "...." until the expand view is tapped.
	 */
	private int maxlength=150;//初始显示的字数
	private ShowIssueRangeAdpter showIssueRangeAdpter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies KEY_TRUENAME, used as the sender name on comments drafted in onClick.
		sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, MODE_PRIVATE);
		// Views are looked up first because initListener and UpDataView work on these fields.
		initView();
		initSubView();
		initListener();
		
		//获取动态详情
		
		addAndManageEventListener(EventCode.IM_MsgDetailInfo);
		addAndManageEventListener(EventCode.DB_SaveComments);
		addAndManageEventListener(EventCode.DB_DeleteComments);
		
		addAndManageEventListener(EventCode.IM_PublishComment);
		addAndManageEventListener(EventCode.IM_Praise);
		addAndManageEventListener(EventCode.IM_DeleteComment);
		

		//删除动态
		addAndManageEventListener(EventCode.DB_DeleteMoments);
		addAndManageEventListener(EventCode.IM_MsgDetailInfoEnd);
		// Pushed last, so every listener above, including IM_MsgDetailInfoEnd, is registered
		// before the request runs; the id is the extra that launch puts in the intent.
		mEventManager.pushEvent(EventCode.IM_MsgDetailInfo, getIntent().getStringExtra("momentId"));
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton=true;
		ba.mTitleText = getResources().getString(R.string.detailmoment);
	}
	
	public void initListener(){
		gridViewMomentDetailPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// listPhotoUrl is built in UpDataView, and the grid only gets items after that, so
				// the list exists whenever a tap can happen; the same list is passed for both list
				// arguments.
				ShowChatPhotosActivity.launch(MomentDetailActivity.this, position,listPhotoUrl.size(), listPhotoUrl,listPhotoUrl);
			}
		});
	}

	public void initView(){
		layoutDetailComment = (LinearLayout) findViewById(R.id.layoutDetailComment);
		ivMomentsDetailAvatar = (ImageView) findViewById(R.id.ivMomentsDetailAvatar);
		tvMomentDetailsName = (TextView) findViewById(R.id.tvMomentDetailsName);
		tvMomentDetailTime = (TextView) findViewById(R.id.tvMomentDetailTime);
		tvMomentDetailContent = (TextView) findViewById(R.id.tvMomentDetailContent);
		tvMomentDetailContentPlus = (TextView) findViewById(R.id.tvMomentDetailContentPlus);
		gridViewMomentDetailPhoto = (GridView) findViewById(R.id.gridViewMomentDetailPhoto);
		
		llDetailComment = (LinearLayout)findViewById(R.id.ll_comment);
		llDetailPraise = (LinearLayout)findViewById(R.id.ll_praise);
		
		ivPraise = (ImageView)findViewById(R.id.iv_praise);
		tvPraise = (TextView)findViewById(R.id.tv_praise);
		layoutDetailDeleteMoment = (LinearLayout)findViewById(R.id.ll_delete);
		layoutDetailShowLike = (LinearLayout)findViewById(R.id.layoutDetailShowLike);
		
		mibtnRange=(ImageButton)findViewById(R.id.ibtn_range);
		tvDetailPraiseName=(TextView)findViewById(R.id.tvDetailPraiseName);
		
		layoutDetailComments = (LinearLayout)findViewById(R.id.layoutDetailComments);
		
		llDetailComment.setOnClickListener(this);
		llDetailPraise.setOnClickListener(this);
		tvMomentDetailContent.setOnLongClickListener(this);
		
	}
	public void initSubView(){
		// Inflated with no parent; each call makes a new row and repoints the row fields at it,
		// which lets UpDataView add one separate view per comment.
		subCommentsView = LayoutInflater.from(this).inflate(R.layout.sub_comments, null);
		tvAnswer = (TextView)subCommentsView.findViewById(R.id.tvanswer);
    	name_comments_left = (TextView)subCommentsView.findViewById(R.id.tv_name1);
    	name_comments_right = (TextView)subCommentsView.findViewById(R.id.tv_name2);
    	comments_content = (TextView)subCommentsView.findViewById(R.id.tv_comments_content);
    	tv_colon = (TextView)subCommentsView.findViewById(R.id.tv_colon);
    	layout_comment=(LinearLayout)subCommentsView.findViewById(R.id.layout_comment);
    	layout_comment.setBackgroundResource(R.drawable.selector_moment_comment);
	}
	
	public void UpDataView(final GCMoments gm){
		// The comment button reads this tag in onClick to learn which moment and author the new
		// comment targets.
		llDetailComment.setTag(gm);
		if(!TextUtils.isEmpty(gm.getReceiverName())){
			// Splits on the literal "|||"; empty pieces are skipped, so "A||||||B" yields ["A",
			// "", "B"] and then two list entries.
			String[] split=gm.getReceiverName().split("\\|\\|\\|");
			final ArrayList<String> listIssueRange=new ArrayList<String>();
			 for (String string : split) {
				if(!TextUtils.isEmpty(string))
				listIssueRange.add(string);
			}		
			// The listener is set only when receiver names exist; with none, the button keeps any
			// listener it already had.
			mibtnRange.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					View view=View.inflate(MomentDetailActivity.this, R.layout.issuerange_listview, null);
					ListView lv=(ListView) view.findViewById(R.id.listview_issuerange);
					showIssueRangeAdpter = new ShowIssueRangeAdpter(MomentDetailActivity.this, listIssueRange);
					lv.setAdapter(showIssueRangeAdpter);
					AlertDialog.Builder builder = new AlertDialog.Builder(MomentDetailActivity.this);
					AlertDialog alertDialog = builder.setView(view).show();
					//获取到AlertDialog中的Window，并获得Window的属性，
					WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
					// Height guess of 30 dip per entry plus one extra row; with 20 entries that is
					// 21 rows, and if it exceeds a third of the screen height the dialog is capped
					// to that third.
					int listHeight= SystemUtils.dipToPixel(MomentDetailActivity.this, 30)*(listIssueRange.size()+1);
					if(listHeight>XApplication.getScreenHeight()/3){
						lp.height = XApplication.getScreenHeight()/3;
					alertDialog.getWindow().setAttributes(lp);}
				}
			});	
		}
		ivMomentsDetailAvatar.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(gm.getUserId()));
		tvMomentDetailsName.setText(gm.getUserName());
		tvMomentDetailTime.setText(DateUtils.timeLogic(gm.getReleaseTime()));
		String shownContent;
		// Shorter content is shown whole and the expand view hidden; longer content is cut to
		// maxlength characters.
		if(gm.getContent().length()<maxlength){
			tvMomentDetailContentPlus.setVisibility(View.GONE);
			shownContent=gm.getContent();
		}else{
			tvMomentDetailContentPlus.setVisibility(View.VISIBLE);
			shownContent=gm.getContent().substring(0, maxlength);
			// If a "[" falls in the last four characters of the cut text (index above 145), the
			// text is cut before it so a bracketed token is not split; "[" at 147 leaves 147
			// characters, and no "[" gives -1 and no cut.
			if(shownContent.lastIndexOf("[")>shownContent.length()-5)
				shownContent=shownContent.substring(0,shownContent.lastIndexOf("["));
			shownContent=shownContent+"....";
			// Tapping the expand view shows the full content and hides the expand view itself.
			tvMomentDetailContentPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String temp=gm.getContent();
					tvMomentDetailContent.setText(ExpressionCoding.spanMessage(v.getContext(),temp,0));
					v.setVisibility(View.GONE);
				}
			});
		}
		tvMomentDetailContent.setText(ExpressionCoding.spanMessage(tvMomentDetailContent.getContext(),shownContent,0));
		
		// Comma-separated file names become full URLs under GCApplication.getMomentPhotoUrl();
		// "a.jpg,,b.jpg" yields two URLs because empty pieces are skipped.
		String [] array = gm.getPicUrlString().split(",");
		listPhotoUrl = new ArrayList<String>();
		
		for(String url : array){
			if(!TextUtils.isEmpty(url)){
				listPhotoUrl.add(GCApplication.getMomentPhotoUrl()+"/"+url);
			}
			
		}	
		
			
		if(listPhotoUrl.size() > 0){
			momentDetailPhotoAdapter = new MomentDetailPhotoAdapter(this, listPhotoUrl);
			gridViewMomentDetailPhoto.setVisibility(View.VISIBLE);
			gridViewMomentDetailPhoto.setAdapter(momentDetailPhotoAdapter);  
		}else{
			gridViewMomentDetailPhoto.setVisibility(View.GONE);
		}
		
		// Only the author sees the delete control; its tag carries the moment to onClick.
		if(gm.getUserId().equals(GCApplication.getLocalUser())){
			layoutDetailDeleteMoment.setVisibility(View.VISIBLE);
			layoutDetailDeleteMoment.setOnClickListener(this);
			layoutDetailDeleteMoment.setTag(gm);
		}else{
			layoutDetailDeleteMoment.setVisibility(View.GONE);
		}
		// Cleared first so each redraw after a comment event rebuilds the rows instead of
		// appending duplicates.
		layoutDetailComments.removeAllViews();
		
		String praiseName = "";
		StringBuffer sb = new StringBuffer();
		boolean hasPrise=false;
		boolean isMine=false;
		// By default the praise button carries the moment; it is replaced below by the local
		// user's own praise so that onClick can cancel it.
		llDetailPraise.setTag(gm);
		View tempView = null;
		
		if(gm.getComments()!=null&&gm.getComments().size()>0){//设置评论的一级界面
			layoutDetailComment.setVisibility(View.VISIBLE);
			for(int i = 0;i < gm.getComments().size();i ++){
		    	// Type 2 entries are praises; only those with state 1 are counted and named.
		    	if(gm.getComments().get(i).getCommentType()==2){
		    		if(gm.getComments().get(i).getState()==1){
		    			// Only the first praise from the local user becomes the tag, guarded by
		    			// isMine.
		    			if(!isMine&&gm.getComments().get(i).getFrom_userid().equals(GCApplication.getLocalUser())){
		    				isMine=true;
		    				GComment  praise=gm.getComments().get(i);    					
		    				llDetailPraise.setTag(praise);
		    			}
		    			hasPrise=true;
		    			// Each name gets a trailing comma that is removed once after the loop.
		    			sb.append(gm.getComments().get(i).getFrom_username()+",");
		    		}
		    	}
		    	else if(gm.getComments().get(i).getCommentType()==3||gm.getComments().get(i).getCommentType()==1){		    		
		    	tempView = null;
		    	// A new row is inflated for every type 1 or 3 entry, even one whose state is not
		    	// 1, but only state 1 rows are added.
		    	initSubView();
		    		if(gm.getComments().get(i).getState()==1){
		    			tempView = subCommentsView;	    			
		    			layoutDetailComments.addView(tempView);
			    		//给评论的整个界面加了点击事件
			    		layout_comment.setOnClickListener(this);
			    		layout_comment.setOnLongClickListener(this);
		    			name_comments_left.setVisibility(View.VISIBLE);
		    			comments_content.setVisibility(View.VISIBLE);
		    			tv_colon.setVisibility(View.VISIBLE);
		    			name_comments_left.setText(gm.getComments().get(i).getFrom_username());
		    			// For type 3 the reply label and target name are shown; for type 1 those
		    			// two views are left as inflated.
		    			if(gm.getComments().get(i).getCommentType()==3){
		    				name_comments_right.setText(gm.getComments().get(i).getTo_username());
		    				name_comments_right.setVisibility(View.VISIBLE);
		    				tvAnswer.setVisibility(View.VISIBLE);
		    			}
		    			layout_comment.setTag(gm.getComments().get(i));//把评论内容传递过去
		    			comments_content.setText(ExpressionCoding.spanMessage(comments_content.getContext(), gm.getComments().get(i).getContent(), 0));
		    		}
		    	}
		    	
		    }
			// This label text is what onClick compares to decide between praising and cancelling.
			if(isMine){
				tvPraise.setText(getResources().getString(R.string.cancel));
				ivPraise.setBackgroundResource(R.drawable.praise_click);
			}else{
				tvPraise.setText(getResources().getString(R.string.primse));
				ivPraise.setBackgroundResource(R.drawable.praise_normal);
			}
			
			if(hasPrise){
				layoutDetailShowLike.setVisibility(View.VISIBLE);
			}else{
				layoutDetailShowLike.setVisibility(View.GONE);
			}
			// Drops the last comma, so "A,B," becomes "A,B".
			if(!TextUtils.isEmpty(sb))
				praiseName = sb.deleteCharAt(sb.length()-1).toString();
			tvDetailPraiseName.setText(praiseName);	
		}else{
			// With no comments at all, the comment area is hidden and the praise button is reset
			// to its praise state.
			layoutDetailComment.setVisibility(View.GONE);
			tvPraise.setText(getResources().getString(R.string.primse));
			ivPraise.setBackgroundResource(R.drawable.praise_normal);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Looks the views up again and inflates a new, unattached row template each time the
		// activity resumes.
		initView();
		initSubView();
	}
	
	
	 public static void launch(Context activity, String momentId) {
		Intent intent = new Intent(activity, MomentDetailActivity.class);
		intent.putExtra("momentId", momentId);
		activity.startActivity(intent);
	}	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A null moment hides every action control and shows a toast instead of drawing.
		if(code == EventCode.IM_MsgDetailInfoEnd){// 查看朋友圈消息的详情
			gcMoments=(GCMoments) event.getParamAtIndex(0);
				if(gcMoments==null){
					mibtnRange.setVisibility(View.GONE);
					layoutDetailDeleteMoment.setVisibility(View.GONE);
					llDetailComment.setVisibility(View.GONE);
					llDetailPraise.setVisibility(View.GONE);
					tvMomentDetailContentPlus.setVisibility(View.GONE);
					mToastManager.show("获取详情失败，该帖子可能已被删除");
				}else{
					UpDataView(gcMoments);
				}
		}else if(code == EventCode.DB_SaveComments){
			GComment gcNew=(GComment) event.getParamAtIndex(0);
			// Param 0 is the saved comment and param 1 the moment's new timestamp, applied only
			// when above 0.
			Long momentTimeStemp = (Long) event.getParamAtIndex(1);
			if(gcMoments!=null){
				if(momentTimeStemp>0)
					gcMoments.setTimestemp(momentTimeStemp);
				gcMoments.addComment(gcNew);
				// Persists the changed moment before redrawing it.
				mEventManager.pushEvent(EventCode.DB_SaveMoments,gcMoments);
				UpDataView(gcMoments);
				}
		}else if(code == EventCode.DB_DeleteComments){
			// Params 1 to 3 are comment id, user id and timestamp; the id is parsed as an int, so
			// it must be a numeric string.
			String ctsId = (String) event.getParamAtIndex(1);
			String userId = (String) event.getParamAtIndex(2);
			Long momentTimeStemp = (Long) event.getParamAtIndex(3);
			if(gcMoments!=null){
				if(momentTimeStemp>0)
					gcMoments.setTimestemp(momentTimeStemp);
				gcMoments.removeComment(gcMoments.getCommentById(Integer.parseInt(ctsId)));
				mEventManager.pushEvent(EventCode.DB_SaveMoments,gcMoments);
				UpDataView(gcMoments);
				}
		}else if(code == EventCode.DB_DeleteMoments){
			// Arrives after the deletion confirmed in the dialog, so the screen closes.
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		GCMoments gm=null;
		GComment gc=null;
		// The tag decides which object the click carries: a comment for rows and an own praise,
		// otherwise the moment.
		if(v.getTag()instanceof GComment){
			gc=(GComment) v.getTag();
		}else if(v.getTag()instanceof GCMoments){
			gm=(GCMoments) v.getTag();
		}
		
		switch(v.getId()){
		case R.id.ll_delete:
			mMomentToDelete=gm;
			if(mDeleteMoment==0)
				mDeleteMoment=generateDialogId();
			showDialog(mDeleteMoment);
			break;
		case R.id.ll_praise:
			// The current label chooses the action: the praise text sends a praise, the cancel
			// text deletes the user's praise.
			if(getResources().getString(R.string.primse).equals(tvPraise.getText().toString())){
				if(gm!=null){
					mEventManager.pushEvent(EventCode.IM_Praise,GCApplication.getLocalUser(),gm.getId());
				}
			}else if(getResources().getString(R.string.cancel).equals(tvPraise.getText().toString())){
				// gc is the local user's praise comment that UpDataView placed on the praise
				// button's tag.
				mEventManager.pushEvent(EventCode.IM_DeleteComment,gc);
			}
			break;
		case R.id.ll_comment:	
			// No tag means no moment has been drawn yet, so there is nothing to comment on.
			if(v.getTag()==null)
				break;
			if(gcmomentChatEditView==null){
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.setInputEditHint("");
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			// mGcomment holds the draft built here or for a reply; onSendComment sends it. The
			// comment long-pressed for the delete menu is kept apart in mMenuComment.
			mGcomment =new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setFrom_username(sp.getString(SharedPreferenceManager.KEY_TRUENAME, ""));
			mGcomment.setTo_userid(gm.getUserId());
			mGcomment.setTo_username(gm.getUserName());
			// The moment id string is parsed to the int the comment model stores.
			mGcomment.setM_id(Integer.parseInt(gm.getId()));
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);
			mGcomment.setCommentType(1);
			break;
		case R.id.layout_comment://二级评论的点击事件--评论单个评论		

			if(gcmomentChatEditView==null){
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
    		mGcomment =new GComment(0);
    		mGcomment.setFrom_userid(GCApplication.getLocalUser());
    		mGcomment.setTo_userid(gc.getFrom_userid());
    		mGcomment.setTo_username(gc.getFrom_username());
    		mGcomment.setM_id(gc.getM_id());
    		mGcomment.setIsfromself(true);
    		mGcomment.setIsReaded(true);		
    		mGcomment.setFrom_username(sp.getString(SharedPreferenceManager.KEY_TRUENAME, GCApplication.getLocalUser()));
    		// Replying to one's own comment drafts a plain type 1 comment with no hint; a reply to
    		// someone else is type 3 and hints their name.
    		if(GCApplication.getLocalUser().equals(gc.getFrom_userid())){
    			mGcomment.setCommentType(1);   			
    		}else{
    			mGcomment.setCommentType(3);
    			gcmomentChatEditView.setInputEditHint(getString(R.string.comment_replay)+" "+gc.getFrom_username());
    		}    		
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id,Bundle args) {
		Dialog dialog = null;
		// Only the delete id builds a dialog here; both buttons call back into
		// onClick(DialogInterface, int).
		if(id == mDeleteMoment){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirm_delete)
				.setPositiveButton(R.string.delete, this)
				.setNegativeButton(R.string.cancel, this);
			dialog = builder.create();
		}else {
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE){
			// The activity closes later, when DB_DeleteMoments reaches onEventRunEnd.
			mEventManager.pushEvent(EventCode.IM_DeleteMoment,mMomentToDelete);
		}else{
			dismissDialog(mDeleteMoment);
		}
	}

	@Override
	public boolean onSendCheck() {
		// Always allows sending; there is no check before onSendComment.
		return true;
	}

	@Override
	public void onSendVoice(String strPathName) {
	}

	@Override
	public void onSendPlugin(int viewId) {
	}

	@Override
	public void onSendComment(CharSequence s) {
		// The editor is looked up lazily in onClick, hence the null check.
		if(gcmomentChatEditView!=null){
			gcmomentChatEditView.hideAllPullUpView(true);
			gcmomentChatEditView.hideInputMethod();
			gcmomentChatEditView.setVisibility(View.GONE);
		}
		// Uses the draft prepared by the last comment or reply click; the editor only becomes
		// visible through those clicks.
		mGcomment.setContent(String.valueOf(s));
		mEventManager.pushEvent(EventCode.IM_PublishComment, mGcomment);
	}
	
	
	@Override
    public void onRecordFail(boolean bFailByNet) {
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("");
		// The copy-only flag is used once and reset, so the next menu, from a comment row, shows
		// delete.
		if(ifonlyshowwcopy==true){
			menu.add(0, MENUID_COPY, 0, R.string.copy);
			ifonlyshowwcopy=false;
		}else{
		menu.add(0, MENUID_DELETE, 0, R.string.delete);}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENUID_DELETE:
			// Deletes the comment stored by the last long press on a comment row.
			mEventManager.pushEvent(EventCode.IM_DeleteComment,mMenuComment);
			break;
		case MENUID_COPY:
			// copyContent was set by the long press on the content; the case then falls through to
			// default.
			SystemUtils.copyToClipBoard(this, copyContent);
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private static final int MENUID_COPY = 2;
	private static final int MENUID_DELETE = 1;
	private String copyContent="";
	private boolean ifonlyshowwcopy;
	
	@Override
	public boolean onLongClick(View v) {
		
		switch (v.getId()) {
		case R.id.tvMomentDetailContent:
			// The flag is set before the menu opens because onCreateContextMenu reads it while
			// building the menu.
			ifonlyshowwcopy=true;//只显示copy
			registerForContextMenu( tvMomentDetailContent);
			openContextMenu(tvMomentDetailContent);
			// Set after the menu opens, which is early enough because it is read only when the
			// copy item is chosen.
			copyContent= tvMomentDetailContent.getText().toString();
			break;
		case R.id.layout_comment:			
			GComment comment = (GComment)v.getTag();//拿到comment的tag里面的实体类
			mMenuComment=comment;

			// Only the local user's own comments open the delete menu, but mMenuComment is
			// replaced either way; a draft in mGcomment is kept.
			if(comment.getFrom_userid().equals(GCApplication.getLocalUser())){
			registerForContextMenu((LinearLayout)v);
			 openContextMenu((LinearLayout)v);
			}
			break;
		}
		// Returning true consumes the long press so no click is also fired for the view.
		return true;
	}

}
