/*
 * Shows the local user's personal page: avatar, name, today's activity ranking and entries to
 * profile, settings, files, favorites, activities, account help, sign-up and logout. onCreate
 * binds the views, subscribes to vCard and avatar events and starts getRanking on a worker thread,
 * whose result returns through handler to set the ranking text and trend icon; a broadcast
 * receiver reruns that fetch. onEventRunEnd caches the local vCard in ownGoComVCard, which the
 * name display reads, falling back to the stored real name. A new head picture goes camera or
 * album, then onActivityResult, then the clip screen; a cropped bitmap delivered to
 * onPictureChooseResult is downscaled, rewritten to a temp file and uploaded through
 * GC_UploadAvatar.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SysApplication;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Rank;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Serves as click listener both for its own views and for the buttons of the clear-messages
 * dialog, which is why two onClick overloads exist.
 */
public class SetupActivity extends GCBaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

	private ImageView headImageView = null;
	private TextView nameShow = null;
	private RelativeLayout fileLayout = null;
	private RelativeLayout my_resumption = null;//我的简历
	private RelativeLayout setup_collect= null;//我的收藏
	private RelativeLayout setup_myactivity= null;//我的活动
	private RelativeLayout setup_member_install= null;//账号管理
	private Button exitButton = null;
	private SharedPreferences sp;
	/**
	 * Starts from the provider's stored card in initControl and is replaced by successful
	 * IM_LoadVCard and IM_SaveVCard results; while null, the name comes from the KEY_TRUENAME
	 * preference instead.
	 */
	private GoComVCard ownGoComVCard = null;

	private int mDialogIdDeleteMsg;
	/**
	 * Taken from the "hideother" extra: true hides viewOther, false hides the back button instead.
	 */
	private boolean mIsHideOther;
	/**
	 * Zero means not yet generated; the first exit click creates the id and later clicks reuse it,
	 * so showDialog always asks for the same logout dialog.
	 */
	private int mDialogIdLogout ;
	
	private View mViewHead;

	// the first item of context menu
	private static final int MENUID_CAMERA = 1;
	// the second item of context menu
	private static final int MENUID_ALBUMS = 2;
	
	private MyReceiveNotification myReceiveNotification;//自定义广播
    /**
     * Message codes for handler; they differ from 0, which the handler uses for the
     * download-finished toast.
     */
    public static final int SUCCESS = 3;//获取排名成功
    public static final int ERROR = 4;//获取排名失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the code below, because it binds nameShow and headImageView and loads
		// ownGoComVCard, all of which are read a few lines later.
		initControl();
        
		sp = XApplication.getApplication().getSharedPreferences(SharedPreferenceManager.SP_APP, MODE_PRIVATE);
		
		mIsHideOther = getIntent().getBooleanExtra("hideother", false);
		if(mIsHideOther){
			findViewById(R.id.viewOther).setVisibility(View.GONE);
		}else{
			mButtonBack.setVisibility(View.GONE);
		}
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.IM_SaveVCard);
		addAndManageEventListener(EventCode.GC_UploadAvatar, true);
		addAndManageEventListener(EventCode.GC_DownloadAvatar);
		addAndManageEventListener(EventCode.UPDATE_TIMESTAMP);
		addAndManageEventListener(EventCode.GC_UploadBigAvatar);
		
		// Shows whatever avatar is available locally at once; later uploads and downloads replace
		// it in onEventRunEnd.
		Bitmap headImageBitmap = GCUserBaseInfoProvider.getInstance().loadAvatar(
				GCApplication.getLocalUser(),true);
		headImageView.setImageBitmap(headImageBitmap);
		if(ownGoComVCard != null){
			updateVCardUI();
		}else{
			nameShow.setText(sp.getString(SharedPreferenceManager.KEY_TRUENAME, ""));
		}
		
		// The ranking is fetched on every create regardless of the network check, which only
		// guards the refresh broadcast below.
		getRanking();
		if(SystemUtils.isNetworkAvailable(getApplicationContext())){
			//发送广播，通知更新简历
			Intent intent = new Intent();
			intent.setAction("com.smartdoer.update.resumption");
			sendBroadcast(intent);
		}
		
		//注册接收广播的receiver
		myReceiveNotification = new MyReceiveNotification();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smartdoer.update.my");
		// The receiver reruns getRanking whenever this action arrives; it stays registered until
		// onDestroy.
		registerReceiver(myReceiveNotification, filter);
	}
	
	private void getRanking(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The token is the local user name in Base64, e.g. "alice" gives "YWxpY2U=".
				// Base64.DEFAULT wraps long output and ends it with a newline, which is why the
				// next line strips every "\n" before the URL is used.
				String url = "http://" + GCApplication.getGoComIMConfig().getIP() + ":8801/wlzx/service/activeness?token="
						+Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT);
				url = url.replace("\n", "");
				try {
					// A null result sends no message at all, and any network or JSON exception is
					// only logged, so in those cases the ranking view keeps its previous content
					// and no error toast appears.
					String result = HttpUtils.doGetString(url);
					if(result != null){
						Rank ranking = new Rank();
						// The handler was created on the main thread, so the message is handled
						// there and may touch tv_ranking and iv_state.
						Message msg = handler.obtainMessage();
						JSONObject json = new JSONObject(result);
						String success = json.optString("success");
						// optString returns an empty string when "success" is missing, so a reply
						// without it is treated as ERROR.
						if("true".equals(success)){
							ranking.setRank(json.optString("rank"));//排名
							ranking.setState(json.optString("state"));//状态
							msg.what = SUCCESS;
							msg.obj = ranking;
						}else{
							msg.what = ERROR;
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Rerun the ranking request whenever another component signals that the personal data changed.
	 */
	private class MyReceiveNotification extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			getRanking();
		}
		
	}

	/**
	 * Only the name is taken from the vCard; the avatar is loaded separately through
	 * GCUserBaseInfoProvider.
	 */
	private void updateVCardUI() {
		nameShow.setText(ownGoComVCard.mUsername);
		
	}
	private TextView tv_ranking;//排名
	private ImageView iv_state;//增长状态

	@Override
	protected void onDestroy() {
		if(myReceiveNotification != null){
			// Paired with the registerReceiver call in onCreate; the null check covers a create
			// that ended before registration.
			unregisterReceiver(myReceiveNotification);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The loaded bitmap is not used here; the vCard request only stores its result in
		// onEventRunEnd, so the name set below comes from the card cached before this resume.
		GCUserBaseInfoProvider.getInstance().loadAvatar(
				GCApplication.getLocalUser(),true);
		mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
		
		if(ownGoComVCard != null){
			updateVCardUI();
		}else{
			nameShow.setText(sp.getString(SharedPreferenceManager.KEY_TRUENAME, ""));
		}
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    }

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setup_my;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity activity,boolean bHideOther){
		Intent intent = new Intent(activity, SetupActivity.class);
		intent.putExtra("hideother", bHideOther);
		activity.startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		// Back sets finishSource to 0, while a confirmed logout sets it to 1;
		// MainActivity.sInstance must exist when this runs.
		MainActivity.sInstance.finishSource = 0;
		super.onBackPressed();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.IM_LoadVCard){
			String user = (String) event.getParamAtIndex(0);
			// Cards loaded for other users are ignored; only the local user's card replaces the
			// cached one.
			if(GCApplication.isLocalUser(user)){
				if(event.isSuccess()){
					ownGoComVCard = (GoComVCard) event.getReturnParamAtIndex(0);
				}
			}
		}else if(code == EventCode.IM_SaveVCard){
			if(event.isSuccess()){
				// A save carries the card as its input parameter, not as a return value, so the
				// cached card becomes the one just saved.
				ownGoComVCard = (GoComVCard) event.getParamAtIndex(0);
			}
		}else if(code == EventCode.GC_UploadAvatar){
			if(event.isSuccess()){
				headImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().
						loadAvatar(GCApplication.getLocalUser()));
				// After a successful small-avatar upload the avatar view is refreshed from the
				// provider and a timestamp update is broadcast with an empty parameter.
				AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TIMESTAMP, "");
			}
		}else if(code == EventCode.GC_UploadBigAvatar){
			if(event.isSuccess()){
				headImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(
						GCApplication.getLocalUser()));
				
				String realUrl = (String)event.getParamAtIndex(0);
			}else{
				// Only the big-avatar upload reports failure with a toast; a failed
				// GC_UploadAvatar changes nothing on this page.
				mToastManager.show(R.string.toast_upload_avatar_fail);
			}
		}else if(code == EventCode.GC_DownloadAvatar){
			if(event.isSuccess()){
				String imUser = (String) event.getParamAtIndex(0);
				if(GCApplication.isLocalUser(imUser)){
					headImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance()
							.loadAvatar(imUser));
				}
			}
		}
		
	}

	private void initControl() {
		ownGoComVCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());	
		nameShow = (TextView)this.findViewById(R.id.nametv);
		headImageView = (ImageView)this.findViewById(R.id.headPicture);
		fileLayout = (RelativeLayout)this.findViewById(R.id.setup_file);
		my_resumption=(RelativeLayout)this.findViewById(R.id.setup_myresumption);
		setup_collect=(RelativeLayout)this.findViewById(R.id.setup_collect);
		setup_member_install=(RelativeLayout)this.findViewById(R.id.setup_member_install);
		setup_myactivity=(RelativeLayout)this.findViewById(R.id.setup_myactivity);
		tv_ranking = (TextView)this.findViewById(R.id.tv_ranking);
		iv_state = (ImageView)this.findViewById(R.id.iv_state);
		exitButton = (Button)this.findViewById(R.id.setup_exit);
		headImageView.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
		my_resumption.setOnClickListener(this);
		setup_collect.setOnClickListener(this);
		setup_myactivity.setOnClickListener(this);
		setup_member_install.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		findViewById(R.id.my).setOnClickListener(this);
		tv_ranking.setOnClickListener(this);
		findViewById(R.id.reg_sign).setOnClickListener(this);
		
		mViewHead = findViewById(R.id.viewHead);
		mViewHead.setOnClickListener(this);
		// A short click on the head area opens the personal information page, while a long press
		// opens the camera/album context menu built in onCreateContextMenu.
		registerForContextMenu(mViewHead);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.viewHead){
			PersonalInformationActivity.launch(this);
		}else if(id == R.id.headPicture){
			
		}else if(id == R.id.my){
			SystemSetActivity.launch(SetupActivity.this);
		}else if(id == fileLayout.getId()){
			ChooseFileActivity.launch(this);
		}else if(id == exitButton.getId()){
			if(mDialogIdLogout == 0){
				mDialogIdLogout = generateDialogId();
			}
			showDialog(mDialogIdLogout);
		}else if(id==R.id.setup_collect){
			// Opens the favorites page in a web view, passing the Base64 user name as the token in
			// the query string.
			CanFinishWebViewActivity.launch(this, getString(R.string.my_collect), "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/service/favorites?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));
		}else if(id==R.id.setup_member_install){
			HelpMemberInstallActivity.launch(this);
		}else if(id==R.id.setup_myactivity){
			WebViewActivity.launch(this, getString(R.string.my_activity), "http://"+GCApplication.getGoComIMConfig().getIP()+":8801/wlzx/hdzx/mobile/myActivity-list.jsp?token="+Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT));

		}else if(id==R.id.setup_myresumption){
			Intent intent = new Intent(SetupActivity.this, MyResumptionActivity.class);
			startActivity(intent);
		}else if(id==R.id.tv_ranking){
			ResumptionStarActivity.launch(this);
		}else if(id==R.id.reg_sign){
			RegisterSignActivity.launch(this);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		// The clear-messages dialog uses the activity itself as listener, so its buttons arrive at
		// onClick(DialogInterface, int); the logout dialog uses its own listener below.
		if(id == mDialogIdDeleteMsg){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setup_clean)
					.setMessage(R.string.setup_prompt_delete)
					.setPositiveButton(R.string.ok, this)
					.setNegativeButton(R.string.cancel, this);
			dialog = builder.create();
		}else if(id == mDialogIdLogout){
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the confirm button logs out and opens the login screen; cancel just
					// lets the dialog close.
					if(which == AlertDialog.BUTTON_POSITIVE){
						GCApplication.loginOut();
						MainActivity.sInstance.finishSource = 1;
						LoginActivity.launch(SetupActivity.this);
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setup_exit)
					.setPositiveButton(R.string.sure_logout, listener)
					.setNegativeButton(R.string.cancel, listener);
			dialog = builder.create();
		}else{
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Deleting messages and clearing recent chats run on a background thread; onPostExecute
		// runs on the main thread, so the progress dialog is dismissed there once both steps
		// return.
		if(which == AlertDialog.BUTTON_POSITIVE){
			showProgressDialog();
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					mEventManager.runEvent(EventCode.DB_DeleteMessage, this);
					RecentChatManager.getInstance().clearRecentChat();
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					dismissProgressDialog();
				}
			}.execute();
		}
	}
	
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
        menu.setHeaderTitle(R.string.setup_head);  
        menu.add(Menu.NONE, MENUID_CAMERA, Menu.NONE, R.string.photograph);  
        menu.add(Menu.NONE, MENUID_ALBUMS, Menu.NONE, R.string.choose_from_albums);  
        super.onCreateContextMenu(menu, v, menuInfo);  
    }  
	  
    @Override  
    public boolean onContextItemSelected(MenuItem item) {  
        switch (item.getItemId()) {  
        case MENUID_CAMERA:  
        	// The camera writes its photo to a file on external storage, so without mounted
        	// storage the user is told to pick a local picture instead.
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        		doTakePhoto();
        	}else{
        		Toast.makeText(this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
        	}
            break;  
  
        case MENUID_ALBUMS:  
            doSelectImageFromLocal();
            break;  
  
        }  
        return super.onContextItemSelected(item);  
    } 
	
    /**
     * IMAGE_FILE_LOCATION is a compile-time constant, so it is already set here even though it is
     * declared further down.
     */
    private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
    private void doTakePhoto() {
        
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT,cameraImgUri);
        // The menu id doubles as the request code, so onActivityResult tells camera and album
        // results apart by the same values.
        startActivityForResult(camera, MENUID_CAMERA);
    }
    
    private void doSelectImageFromLocal() {
        Intent openAlbumIntent =
                new Intent(Intent.ACTION_PICK);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(openAlbumIntent, MENUID_ALBUMS);
    }
    
    private byte[] mContent;
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = getContentResolver();
        switch (requestCode) {
        case MENUID_ALBUMS:
            try {     
                Uri originalUri = data.getData();               
                // The whole picture is read into memory and decoded, then handed to
                // PictureBigClipActivity through SysApplication.setBitmap rather than as an intent
                // extra.
                mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
                Bitmap b = getPicFromBytes(mContent, null);
                SysApplication.setBitmap(b);
                Intent intent = new Intent(SetupActivity.this, PictureBigClipActivity.class);
                startActivity(intent);
            } catch (Exception ex) { 
              
                ex.printStackTrace();
            }

            break;
        case MENUID_CAMERA:
            // A cancelled capture leaves nothing to read, so the camera branch stops here without
            // touching the temp file.
            if(resultCode != RESULT_OK){
                break;
            }
            try {         
                Uri originalUri = cameraImgUri;                
                mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));  
                Bitmap b = getPicFromBytes(mContent, null);
                SysApplication.setBitmap(b);
                Intent intent = new Intent(SetupActivity.this, PictureBigClipActivity.class);
                startActivity(intent);
            } catch (Exception ex) { 
               
                ex.printStackTrace();
            }

            break;
        }
    }
    
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, e.g. 2500 bytes arrive as 1024,
     * 1024 and 452, then closes both streams and returns the bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {   
        byte[] buffer = new byte[1024];   
        int len = -1;   
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
        while ((len = inStream.read(buffer)) != -1) {   
            outStream.write(buffer, 0, len);   
        }   
        byte[] data = outStream.toByteArray();   
        outStream.close();
        inStream.close();   
        return data;   
    }
    
    /**
     * Returns null for null bytes; with null options the default decoder settings are used.
     * BitmapFactory itself returns null for bytes it cannot decode.
     */
    public static Bitmap getPicFromBytes(byte[] bytes,   
            BitmapFactory.Options opts) {   
        if (bytes != null)   
            if (opts != null) {   
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,   
                        opts);   
            } else {   
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);   
            }   
        return null;   
    }   
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Asks the crop screen for a square 100x100 result returned inline, which
		// onPictureChooseResult then reads from the "data" extra.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
	}

	/**
	 * Unlike the other launch, this one starts MainActivity with CLEAR_TOP, which brings an
	 * existing MainActivity forward and closes the activities above it.
	 */
	public static void launch(Activity activity){
		Intent intent = new Intent(activity,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onPictureChooseResult(Intent data) {
		super.onPictureChooseResult(data);
		if(data != null){
			Parcelable extra = data.getParcelableExtra("data");
			if(extra != null){
				Bitmap bmp = (Bitmap)extra;
				String filePath = FilePaths.getAvatarTempFilePath();
				// The crop result is first written to the temp path so that it can be measured and
				// re-decoded from the file below.
				FileHelper.saveBitmapToFile(filePath, bmp);
				
				try{
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, op);
					// The sample size is the larger of width/150 and height/150, or 1 if either is
					// below 1: a 100x100 crop gives 0 and 0, so 1; a 600x450 picture gives 4 and
					// 3, so 4.
					int xScale = op.outWidth / 150 ;
					int yScale = op.outHeight / 150 ;
					if (xScale < 1 || yScale < 1) {
						op.inSampleSize = 1;// it should be >= 1
					} else {
						if (xScale > yScale) {
							op.inSampleSize = xScale;
						} else {
							op.inSampleSize = yScale;
						}
					}
					
					op.inJustDecodeBounds = false;
					// Decodes again at the chosen sample size and overwrites the same file as PNG;
					// PNG is lossless, so the quality value 100 has no effect on it.
					Bitmap bt = BitmapFactory.decodeFile(filePath, op);
					File f = new File(filePath);
					
					FileOutputStream fOut;
					try {
						fOut = new FileOutputStream(f);
						bt.compress(Bitmap.CompressFormat.PNG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				// The upload result comes back as GC_UploadAvatar in onEventRunEnd, which
				// refreshes the avatar view on success.
				showProgressDialog();
				mEventManager.pushEvent(EventCode.GC_UploadAvatar, filePath);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastManager.getInstance(SetupActivity.this).show(R.string.download_ok);
				break;
			case SUCCESS:
				 Rank ranking = (Rank) msg.obj;
				 String rank = ranking.getRank();//排名
				 String state = ranking.getState();//状态
				 // The ranking is shown only when rank is non-empty and not "0" and state is
				 // non-empty; otherwise the previous text and icon stay.
				 if(!TextUtils.isEmpty(rank) && !"0".equals(rank) && !TextUtils.isEmpty(state)){
					 tv_ranking.setText("今日排名" + rank);
					 // State "0", "1" and "-1" pick the equal, up and down icons; any other value
					 // keeps the current icon.
					 if("0".equals(state)){//保持不变
						 iv_state.setBackgroundResource(R.drawable.equal); 
					 }else if("1".equals(state)){//增长
						 iv_state.setBackgroundResource(R.drawable.up);
					 }else if("-1".equals(state)){//下降
						 iv_state.setBackgroundResource(R.drawable.down);
					 }
				 }
				 break;
			case ERROR:
				 mToastManager.show("网络异常，请稍后重试");
				 break;
			default://下载进度
				notif.contentView.setTextViewText(R.id.content_view_text1, msg.what+"%");
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, msg.what, false);
				manager.notify(0, notif);
				break;
			}
		}
	};
	private Notification notif;
	private NotificationManager manager;
}
