/*
 * Composes and posts a moment made of typed text, up to nine photos from the camera or a picker,
 * and a receiver range. Photo selections arrive as events carrying PhotoModel lists, and each
 * handler rebuilds the path list and the thumbnails and rebinds the grid. A range chosen on
 * another screen arrives as a SELECT_GROUP event; it is kept in the fields and also written to
 * shared preferences under keys prefixed by the local user. The title-right button checks the
 * network, the content and the range, then builds a GCMoments, broadcasts that sending has
 * started, queues the moment with MomentsManager and closes the screen. The pending camera path
 * and the selection list survive through the saved instance state.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.IssuePhotoAdapter;
import com.garbenor.gocom.adapter.MenuItemAdapter;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.BitMapLRU;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.ImageResizer;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.IssueChatEditView;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.sendmorephoto.PhotoModel;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MomentIssueActivity extends GCBaseActivity  implements
AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, PulldownableListView.OnPullDownListener, View.OnClickListener, 
IssueChatEditView.OnIssueEditListener{
	
	/**
	 * Request code passed to startActivityForResult in takePhoto and matched again in
	 * onActivityResult.
	 */
	private final static int TAKE_PICTURE = 0;
	private EditText issueEd;
	private View mViewTitleRight;
	
	private IssuePhotoAdapter mAdapter;
	/**
	 * Thumbnails decoded to fit 100x100, which back the grid adapter; they are rebuilt from
	 * listPath on every photo event and recycled in onDestroy.
	 */
	private ArrayList<Bitmap> mPhotoList = new ArrayList<Bitmap>();
	/**
	 * Joined with commas into the moment's picture string; together with the text, it decides
	 * whether there is anything to post.
	 */
	private ArrayList<String> mPhotoPathList = new ArrayList<String>();  //发动态的图片路径 
	
	/**
	 * Replaced as a whole by a SELECT_GROUP event, or filled from the launch extras while posting;
	 * when not empty it takes priority over the stored range.
	 */
	private ArrayList<String> mGroupIdList = new ArrayList<String>();//选择范围的id
	private ArrayList<String > mGroupNameList = new ArrayList<String>();//选择范围的name
	
    protected final static int MENUID_PHOTO_CAMERA = 1;
    protected final static int MENUID_PHOTO_FILE = 2;
    /**
     * Zero means no id has been allocated yet; the id is assigned lazily through generateDialogId
     * so that showDialog and onCreateDialog agree on it.
     */
    private int mChoosePhotoDialogId;// 照相或从文件中拿
   
    
    private GridView mGridView;    //朋友圈发布界面 照片选择的GridView
    
    private IssueChatEditView issueEditView;

  private Bitmap issueBmp;// 用于将图片显示在GridView中的
  /**
   * The authoritative selection, held to at most 9 entries by onActivityResult and by the
   * remaining count passed to the picker.
   */
  private ArrayList<PhotoModel> listPath = new ArrayList<PhotoModel>();//用于保存发送朋友圈选择的照片路径list
  /**
   * Output file of the pending camera capture; takePhoto sets it before the camera starts, and
   * onActivityResult reads it.
   */
  private String  path = "";
  public String APPLICATION_NAME = "myApp";
  public String PREF_TEMP_IMAGES = "pref_temp_images";
  
  private SharedPreferences sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, Activity.MODE_PRIVATE);
  
  /**
   * Counts onResume calls so the first resume, which directly follows onCreate, does not toggle
   * the keyboard again.
   */
  public int count = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_momentissue);
        // After the system ended the screen (behind the camera, or turned), the camera's output
        // path and the chosen photos come back from the saved state, and the grid shows them again.
        if (savedInstanceState != null) {
        	path = savedInstanceState.getString("path");
        	listPath = (ArrayList<PhotoModel>) savedInstanceState.getSerializable("listPath");
        	// Replaying the restored list as a SELECT_PHOTO_FROMWORKCICLE event sends it through
        	// onEventRunEnd, which rebuilds the paths and thumbnails.
        	AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, listPath);
        }
        mTextViewTitle.setText(getResources().getString(R.string.post));
        mViewTitleRight = addButtonInTitleRight(R.string.issuecircle);//添加titlebar 右边的按钮，发布
        
        if(issueEditView == null){
			issueEditView = (IssueChatEditView) findViewById(R.id.issueChatEditView);
		}
        issueEditView.setOnIssueEditListener(this);
        
        issueEd = (EditText) findViewById(R.id.issueed);
        issueEd.setOnClickListener(this);  //onclick监听
        issueEditView.showInputMethod();   //打开软键盘
        
        mGridView = (GridView) findViewById(R.id.photoGridView);   //发动态的gridView
        mGridView.setVerticalSpacing(5); //设置垂直间隙
        mGridView.setHorizontalSpacing(5); //设置水平间隙
        initListener();
        
        // Registering these codes makes the event manager deliver them to onEventRunEnd.
        addAndManageEventListener(EventCode.SELECT_PHOTO_FROMWORKCICLE);
        addAndManageEventListener(EventCode.SELECT_PHOTO_FROMWORKCICLECHANGE);
        addAndManageEventListener(EventCode.Upload_MomentPhotos);
        addAndManageEventListener(EventCode.SELECT_GROUP);
    }
    
    @Override  
    protected void onResume() {  
        super.onResume();

        count+=1;
        // On a later resume, for example after returning from the camera, the picker or the range
        // screen, the text field takes focus and the soft keyboard is toggled, unless the
        // expression panel is showing.
        if(!IssueChatEditView.ifShowExpression){
	        if(count > 1 ){
		        issueEd.requestFocus();
		        InputMethodManager  ims;
		        ims = (InputMethodManager)issueEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        ims.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        
        addAndManageEventListener(EventCode.SELECT_GROUP);  
    }  
   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
            	// A shot is added only after a successful capture with a known path and while
            	// fewer than 9 photos are selected; with 9 already chosen, the new shot is
            	// dropped. The event is pushed even on cancel, so the grid is rebuilt from the
            	// current list either way.
            	if (listPath.size() < 9 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
            		PhotoModel photoModel = new PhotoModel(path);
            		listPath.add(photoModel);
                }
            	
            	AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE,listPath);
                break;
        }
    }
    
    @Override
	public EditText onInitEd() {
    	issueEd = (EditText) findViewById(R.id.issueed);
		return issueEd;
	}
    
    @Override
    public void onSendPlugin(int nCode) {
        // Adding a photo is refused with a toast at 9 photos; opening the range screen leads to a
        // SELECT_GROUP event once a group is picked there.
        if (nCode == R.id.btnAddPhoto) {
        	if(getDataSize() >= 9){
        		 Toast.makeText(this, "最多选择9张照片", Toast.LENGTH_SHORT).show();
        	}else{
                if (mChoosePhotoDialogId == 0) {
                    mChoosePhotoDialogId = generateDialogId();
                }
                showDialog(mChoosePhotoDialogId);
            }
        } else if (nCode == R.id.tv_range) {
        	 startActivity(new Intent(this, MomentsGroupListActivity.class));
        }
    }
    
    @Override
	public void onSendPluginCheck(int resId, boolean checked) {

	}
    
    /**
     * Each call binds a new adapter over the whole list, so a rebuild of n photos binds n times
     * and the last adapter shows all of them.
     */
    private void setData (Bitmap bm) {    	
    	mPhotoList.add(bm);
      mAdapter = new IssuePhotoAdapter(this,mPhotoList);
      mGridView.setAdapter(mAdapter);
      mAdapter.notifyDataSetChanged();//自动刷新
    } 
    
    @Override
    protected void onSetCropExtra(Intent intent) {
        // Sends crop output to the chat picture file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePaths.getChatPictureChooseFilePath())));
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        // Dialog positions follow the menu item order: 0 opens the camera and 1 opens the album.
        // The picker receives the remaining slot count, so 3 selected photos give 6.
        if (id == mChoosePhotoDialogId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            MenuItemAdapter adapter = new MenuItemAdapter(this);
            adapter.addItem(new MenuItemAdapter.MenuItem(MENUID_PHOTO_CAMERA, R.string.photograph));
            adapter.addItem(new MenuItemAdapter.MenuItem(MENUID_PHOTO_FILE, R.string.choose_from_albums));
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface di, int position) {
                	if (position == 0){
                		takePhoto();
                	}else if (position == 1) {
                		PhotoSelectorActivity.launch(MomentIssueActivity.this, 9-listPath.size());
                	}
                }
            };
            builder.setAdapter(adapter, listener);
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    protected void onInitChatAttribute(ChatActivity.ChatAttribute attr) {
    }

    
    @Override
    protected void onTitleRightButtonClicked(View v) {
    	super.onTitleRightButtonClicked(v);
        if (SystemUtils.isNetworkAvailable(getApplicationContext())){
    	// A post needs non-blank trimmed text or at least one photo path.
    	if(TextUtils.isEmpty(issueEd.getText().toString().trim()) && mPhotoPathList.size() <= 0){
    		mToastManager.show(R.string.content_not_null);
    	} else {
    		
    		// If the local user's IFFROMGROUP value is set, only the value "GroupChatActivity"
    		// requires a stored range id, and any other value skips the check; if it is unset, a
    		// stored range id is always required.
    		if (!TextUtils.isEmpty((String)SharedPreferenceManager.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.IFFROMGROUP, ""))) {
    			
    			if (((String)SharedPreferenceManager.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.IFFROMGROUP, ""))
    					.equals("GroupChatActivity")) {
    				if (TextUtils.isEmpty((String)SharedPreferenceManager
    		    					.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID, ""))) {
    		    		
    		    		mToastManager.show(R.string.select_range);
    		    		return;
    		    	} 
    			} 
    			
    		} else {
    			if(TextUtils.isEmpty((String)SharedPreferenceManager
    					.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID, ""))) {
    	    		
    	    		mToastManager.show(R.string.select_range);
    	    		return;
    	    	}
    		}
    		
    		// The moment id is the manager's current id count, turned into a string.
    		GCMoments gc = new GCMoments(MomentsManager.getInstance().getMomentIdCount() + "");
    		
    		// With no stored range, a launch from a group with both id and name extras adds that
    		// group to the lists so it becomes the receiver.
    		if (TextUtils.isEmpty((String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID, ""))) {
  				
    			if (getIntent().getBooleanExtra("iffromgroup", false)) {
    				if (!TextUtils.isEmpty(getIntent().getStringExtra("mgid")) 
    						&& !TextUtils.isEmpty(getIntent().getStringExtra("mgname"))) {
    					
    					mGroupIdList.add(getIntent().getStringExtra("mgid"));
    					mGroupNameList.add(getIntent().getStringExtra("mgname"));
    				}
    			} 
    		}
    		
    		
    		gc.setReceiverType("3");
    		gc.setUserId(GCApplication.getLocalUser());
    		// The name comes from the KEY_TRUENAME preference, with the provider's loaded name for
    		// the local user as the default.
    		gc.setUserName((String) SharedPreferenceManager
    				.getSPValue(SharedPreferenceManager.KEY_TRUENAME, GCUserBaseInfoProvider.getInstance()
    						.loadUserName(GCApplication.getLocalUser())));
    		gc.setContent(issueEd.getText().toString().trim());
    		
    		gc.setFromSelf(true);
    		gc.setReleaseTime(System.currentTimeMillis());
    		// A random UUID, fromSelf true and sendSuccess false mark this as a new local moment
    		// that has not been sent yet.
    		gc.setUUID(java.util.UUID.randomUUID().toString());
    		gc.setSendSuccess(false);
    		gc.setMomentType("1");
    		// Receivers come from the lists when they have entries, with ids joined by "," and
    		// names by "|||"; otherwise they come from the stored range preferences. If both are
    		// empty, no receiver is set.
    		if (mGroupIdList.size() <= 0) {
    			if (!TextUtils.isEmpty((String)SharedPreferenceManager
    					.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID, ""))) {
    				gc.setReceiverId((String)SharedPreferenceManager
        					.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXTID, ""));
            		gc.setReceiverName((String)SharedPreferenceManager
        					.getSPValue(GCApplication.getLocalUser() + SharedPreferenceManager.RANGETEXT, ""));
    			}
    			
    		} else {
    			gc.setReceiverId(StringUitls.getStringFromList(mGroupIdList,","));
        		gc.setReceiverName(StringUitls.getStringFromList(mGroupNameList,"|||"));
    		}
    		
    		
    		if(mPhotoPathList.size() > 0){
    			gc.setPicUrlString(StringUitls.getStringFromList(mPhotoPathList, ","));
    			
    		} 
    		
    		
    		// Listeners get the moment before the send task is queued and before the screen
    		// closes.
    		mEventManager.pushEvent(EventCode.Moment_SendStart, gc);//广播用户发动态的事件
    		
    		MomentsManager.getInstance().startMomentSendTask(gc);//经消息队列发送

    		finish();	
    	}
		
    } else{
			mToastManager.show(R.string.toast_network_disconnect);
		}
		
	}
    
    @Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

    /**
     * The mgid, mgname and iffromgroup extras are read back in onTitleRightButtonClicked when the
     * range has to come from the launching group.
     */
    public static void launch(Activity activity,String gId,String gName,Boolean ifFromGroupActivity) {
        Intent intent = new Intent(activity, MomentIssueActivity.class);
        intent.putExtra("classname", activity.getClass().getName());
        intent.putExtra("mgid", gId);
        intent.putExtra("mgname", gName);
        intent.putExtra("iffromgroup", ifFromGroupActivity);
        activity.startActivity(intent);
    }	

   
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
		// Returning false leaves the long press unconsumed.
		return false;
	}
	@Override
	public void onStartRun(PulldownableListView pulldownableListView) {
		
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.issueed:
			issueEditView.showInputMethod();//打开软键盘
			break;
		default:
			break;
		}
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // Counterpart of the restore in onCreate; without it, a capture that finishes after the
        // system ends the screen loses its path.
        outState.putString("path", path);
        outState.putSerializable("listPath", listPath);
    }  
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
				super.onDestroy();
				
				// Recycles each thumbnail not yet recycled, then the shared bitmaps held
				// statically by BitmapUtil and ImageResizer, then the last decoded issueBmp.
				if (mPhotoList.size() >0) {
					for (int i = 0; i < mPhotoList.size(); i++) {
						if (!mPhotoList.get(i).isRecycled()) {
							mPhotoList.get(i).recycle();
						}
						
					}
				}
				
				
				if (BitmapUtil.bmp != null &&  !BitmapUtil.bmp.isRecycled()) {
					BitmapUtil.bmp.recycle();
				}
				if (ImageResizer.resultBitmap != null &&  !ImageResizer.resultBitmap.isRecycled()) {
					ImageResizer.resultBitmap.recycle();
				}
				if (issueBmp != null &&!issueBmp.isRecycled() ) {
					issueBmp.recycle();
				}
				
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	 	int nCode = event.getEventCode();
        if (nCode == EventCode.SELECT_PHOTO_FROMWORKCICLE) {
        	@SuppressWarnings("unchecked")
			ArrayList<PhotoModel> listPathTemp = (ArrayList<PhotoModel>) event.getParams()[0];
        	// Merges rather than replaces: models already in listPath, as judged by PhotoModel
        	// equality, are skipped, so replaying the same list adds nothing.
        	for (PhotoModel pm : listPathTemp) {
        		if (!listPath.contains(pm)) {
        			listPath.add(pm);
				}
			}
        	
        	issueBmp = null;
        	mPhotoPathList.clear();
        	mPhotoList.clear();
        	// The path is recorded even when decoding fails, so such a photo is still posted but
        	// has no thumbnail in the grid.
        	for (int i = 0; i < listPath.size(); i++) {
        		issueBmp = BitMapLRU.createBitmap(listPath.get(i).getOriginalPath(), 100,100);
        	    mPhotoPathList.add(listPath.get(i).getOriginalPath());
        	    if (issueBmp != null) {    	    	
        	    	setData(issueBmp);
        	    }
        	}
        	
        } else if (nCode == EventCode.SELECT_PHOTO_FROMWORKCICLECHANGE) {
        	// This event replaces the selection as a whole, for example after a photo is removed
        	// elsewhere. An empty list clears the grid adapter here because setData never runs in
        	// that case.
        	listPath = (ArrayList<PhotoModel>) event.getParams()[0];
        	issueBmp = null;
        	mPhotoList = new ArrayList<Bitmap>();
        	mPhotoPathList.clear();
        	for (int i = 0; i < listPath.size(); i++) {
        		issueBmp = BitMapLRU.createBitmap(listPath.get(i).getOriginalPath(), 100,100);
        	    mPhotoPathList.add(listPath.get(i).getOriginalPath());
        	    if (issueBmp != null) {
        	    	
        	    	setData(issueBmp);
        	    }
        	}
        	
        	if (listPath.size() == 0) {
				
        		mGridView.setAdapter(null);
			}
        }else if(nCode == EventCode.SELECT_GROUP){
        	
			 // The parameters are the ids, then the names, in matching order.
			 mGroupIdList = (ArrayList<String>) event.getParams()[0];
			 mGroupNameList = (ArrayList<String>) event.getParams()[1];
			 SharedPreferences.Editor editor = sp.edit();
			 
        
	        	// With no names, nothing is stored or shown, but the fields already hold the new
	        	// lists.
	        	if(mGroupNameList == null || mGroupNameList.size() == 0){
	        		return;
	        	}else{
	        		// Only the first chosen name is shown as the range label.
	        		issueEditView.setRangeText(mGroupNameList.get(0));
	        		
	        		StringBuilder sbBuilderId = new StringBuilder();
	        		// Each id gets a trailing comma, so [a, b] becomes "a,b,", while names are
	        		// joined by "|||" with no trailing separator, giving "x|||y". Both are stored
	        		// under local-user-prefixed keys and read back when posting.
	        		for (int i = 0; i < mGroupIdList.size(); i++) {
	        			sbBuilderId.append(mGroupIdList.get(i)).append(",");
	        		}
	        		
	        		editor.putString(GCApplication.getLocalUser()+SharedPreferenceManager.RANGETEXTID,sbBuilderId.toString());
	        		
	        		StringBuilder sbBuilderName = new StringBuilder();
	        		for(int i = 0;i < mGroupNameList.size();i++){
	        			if(i == mGroupNameList.size()-1){
	        				sbBuilderName.append(mGroupNameList.get(i));
	        			}else{
	        				sbBuilderName.append(mGroupNameList.get(i)).append("|||");
	        			}
	        		}
	        		
	        		editor.putString(GCApplication.getLocalUser()+SharedPreferenceManager.RANGETEXT,sbBuilderName.toString());
	        		editor.commit();
	        	
	        	}
	        	
	        	
       }
		
	}
	
	
	private int getDataSize() {
		return listPath.size();
	}
	
	public void initListener() {
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position equal to the photo count is the cell after the last photo, which opens
				// the source dialog; any other cell opens the viewer with the whole list and the
				// tapped position.
				if (position == getDataSize()) {// 加载
					 if (mChoosePhotoDialogId == 0) {
		                    mChoosePhotoDialogId = generateDialogId();
		                }
		                showDialog(mChoosePhotoDialogId);
				} else {
						Intent intent = new Intent(MomentIssueActivity.this,ShowChatPhotosActivity.class);
				        intent.putExtra("showSelectPhotos", listPath);
				        intent.putExtra("showSelectPhotosPosition", position);
				        intent.putExtra("className", MomentIssueActivity.this.getClass().getName());
				        startActivity(intent);//点击相片，可以浏览
				}
			}
		});
	}
	
	public void takePhoto() {
    	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
		 // Names the file after the current time in milliseconds under a myimage folder in
		 // external storage. If the file does not exist, its parent folders are created; if it
		 // does exist, it is deleted first.
		 File vFile = new File(Environment.getExternalStorageDirectory()+ "/myimage/", String.valueOf(System.currentTimeMillis())  + ".jpg");
		     if(!vFile.exists())
		     {	   
		      File vDirPath = vFile.getParentFile();   
		     vDirPath.mkdirs();
		     }  
		     else
		     {
		       if(vFile.exists())   
		        {
		             vFile.delete();  
		       } 
		     }
		     // Saved so that onActivityResult and onSaveInstanceState can find the capture.
		     path = vFile.getPath();
		     Uri cameraUri = Uri.fromFile(vFile); 
		     openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);   
		     startActivityForResult(openCameraIntent, TAKE_PICTURE);  
    }

}
