/*
 * Shows the local user's profile and lets them edit it. On create it binds the rows, registers for
 * vCard, sign and avatar events, shows the cached avatar and vCard, and starts a background fetch
 * of the extension number; that result reaches the UI thread through handler. Each row click opens
 * a separate editor activity, and onResume re-requests the vCard so edits show up when the user
 * returns, with onEventRunEnd applying each finished event. Tapping the photo offers camera or
 * album. The chosen image is decoded at half size, left in SysApplication's bitmap slot for
 * PictureBigClipActivity, and this activity finishes.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SysApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class PersonalInformationActivity extends GCBaseActivity implements View.OnClickListener, DialogInterface.OnClickListener{
	
	/**
	 * Latest vCard of the local user. It is null until the cache or a finished IM_LoadVCard event
	 * supplies one, and it is handed as-is to the cellphone, email and duty editors.
	 */
	private GoComVCard ownGoComVCard = null;
	private ImageView headImageView = null;
	private TextView nameTextView = null;
	
	private TextView autographTextView = null;
	private TextView cellphoneTextView = null;
	private TextView emailTextView = null;
	private TextView dutyTextView = null;
	private TextView departmentTextView = null;
	private TextView sexTextView = null;
	private RelativeLayout sexRelativeLayout = null;
	private RelativeLayout autographRelativeLayout = null;
	private RelativeLayout rr_duty = null;
	private RelativeLayout cellphoneRelativeLayout = null;
	private RelativeLayout emilRelativeLayout = null;
	private View headView = null;
	
	//修改密码
	private RelativeLayout my_password_rl = null;
	/**
	 * These ids serve both as context-menu item ids and as startActivityForResult request codes,
	 * so onActivityResult can tell a camera result from an album result.
	 */
	private static final int MENUID_CAMERA = 1;
	private static final int MENUID_ALBUMS = 2;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";//temp file
	 /**
	  * The camera writes its photo to this Uri through EXTRA_OUTPUT, and onActivityResult reads it
	  * back from the same Uri.
	  */
	 private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
	 /**
	  * Raw bytes of the last captured or picked image, held only until they are decoded.
	  */
	 private byte[] mContent;
	 
	private LinearLayout  ll_my_member;
	private TextView tv_member_number;
	 /**
	  * Message codes that the extension-number thread posts to handler.
	  */
	 public static final int SUCCESS = 3;
	 public static final int ERROR = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicinformation);
		initControl();
		// Registers the events that onEventRunEnd reacts to.
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.GC_UploadAvatar, true);
		addAndManageEventListener(EventCode.GC_UploadBigAvatar);
		
		addAndManageEventListener(EventCode.GC_DownloadAvatar);
		addAndManageEventListener(EventCode.GC_GetSign);
		addAndManageEventListener(EventCode.GC_SetSign);
		// Shows the cached avatar at once, before any event completes.
		Bitmap headImageBitmap = GCUserBaseInfoProvider.getInstance().loadAvatar(GCApplication.getLocalUser(), true);
		headImageView.setImageBitmap(headImageBitmap);
		// The cached vCard fills the rows now; the IM_LoadVCard pushed in onResume refreshes them
		// once it finishes.
		ownGoComVCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());
		if(ownGoComVCard != null)
			updateVCardUI();
		getInnerCodeAndFax();
	}
	
	/**
	 * 获取当前人的分机号
	 */
	private void getInnerCodeAndFax() {
		// The HTTP call runs off the UI thread. Its result reaches the views only through handler,
		// because views may be touched only on the thread that created them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The token is the local username in Base64. Base64.DEFAULT wraps its output with
				// line breaks, so the next line strips every newline to keep the query string on
				// one line.
				String url = "http://" + GCApplication.getGoComIMConfig().getIP()
						+ ":8801/wlzx/service/settings/getExtension?token="
						+ Base64.encodeToString(GCApplication.getLocalUser().getBytes(), Base64.DEFAULT) ;
				url = url.replace("\n", "");
				String response = null;
				try {
					// Any network or JSON exception skips sendMessage, so neither SUCCESS nor
					// ERROR reaches handler and the extension row is left as it is.
					response = HttpUtils.doGetString(url);
					JSONObject jsonObject = new JSONObject(response);
					String success = jsonObject.optString("success");
					Message msg = handler.obtainMessage();
					// Only the exact string "true" counts as success. A missing field makes
					// optString return "", which takes the ERROR branch.
					if ("true".equals(success)) {
						//成功获取分机号
						JSONObject result = jsonObject.optJSONObject("result");
						// SUCCESS carries the "no" value even when it is empty; handler then hides
						// the row instead of showing it.
						String fax = result.optString("no");
						msg.what = SUCCESS;
						msg.obj = fax;
					}else {
						//获取分机号失败
						msg.what = ERROR;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Called only to refresh the avatar cache; the returned bitmap is not used here.
		GCUserBaseInfoProvider.getInstance().loadAvatar(GCApplication.getLocalUser(),true);//更新头像缓存
		// Re-requests the vCard each time the screen returns, so changes made in the editor
		// activities reach the rows via onEventRunEnd.
		mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
	}
	private void initControl() {
		headImageView = (ImageView) findViewById(R.id.myheadpicture);
		nameTextView = (TextView) findViewById(R.id.name);
		autographTextView = (TextView) findViewById(R.id.autograph);
		cellphoneTextView = (TextView) findViewById(R.id.cellphone);
		emailTextView = (TextView) findViewById(R.id.emil);
		dutyTextView = (TextView)findViewById(R.id.duty);
		departmentTextView = (TextView)findViewById(R.id.department);
		sexTextView = (TextView) findViewById(R.id.sex);
		sexRelativeLayout = (RelativeLayout) findViewById(R.id.sex_relativelayout);
		autographRelativeLayout = (RelativeLayout) findViewById(R.id.autograph_relativelayout);
		rr_duty = (RelativeLayout) findViewById(R.id.rr_duty);
		cellphoneRelativeLayout = (RelativeLayout) findViewById(R.id.cellphone_relativelayout);
		emilRelativeLayout = (RelativeLayout) findViewById(R.id.emil_relativelayout);
		my_password_rl = (RelativeLayout) findViewById(R.id.my_password_rl);
		
		ll_my_member = (LinearLayout) findViewById(R.id.ll_my_member);
		tv_member_number = (TextView) findViewById(R.id.tv_member_number);
		
		sexRelativeLayout.setOnClickListener(this);
		autographRelativeLayout.setOnClickListener(this);
		rr_duty.setOnClickListener(this);
		cellphoneRelativeLayout.setOnClickListener(this);
		emilRelativeLayout.setOnClickListener(this);
		my_password_rl.setOnClickListener(this);
		
		headView = (View) findViewById(R.id.photo_relativelayout);
		headView.setOnClickListener(this);
		registerForContextMenu(headView);
	}
	/**
	 * Copies ownGoComVCard into the rows. Callers must hold a non-null vCard, since the text
	 * fields are read before any null check.
	 */
	private void updateVCardUI() {
		nameTextView.setText(ownGoComVCard.mName);
		nameTextView.setText(ownGoComVCard.mUsername);
		
		cellphoneTextView.setText(ownGoComVCard.mMobile);
		emailTextView.setText(ownGoComVCard.mEmail);
		
		autographTextView.setText(ownGoComVCard.mSign);
		dutyTextView.setText(ownGoComVCard.mDuty);
		departmentTextView.setText(ownGoComVCard.mDepart);
		
	if(ownGoComVCard!=null){
		// Gender codes map "0" to secrecy, "1" to man and "2" to woman. A null gender also shows
		// secrecy, and any other code leaves the previous text in place.
		if(ownGoComVCard.mGender!=null){
			if(ownGoComVCard.mGender.equals("0")){
				sexTextView.setText(R.string.setup_secrecy);
			}else if(ownGoComVCard.mGender.equals("1")){
				sexTextView.setText(R.string.setup_man);
			}else if(ownGoComVCard.mGender.equals("2")){
				sexTextView.setText(R.string.setup_woman);
			}
		}else {
			sexTextView.setText(R.string.setup_secrecy);
		}
	}else {
		sexTextView.setText(R.string.setup_secrecy);
	}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.pesoninfo;
		baseAttribute.mAddBackButton = true;
	}
	
	
	public static void launch(Activity activity){
		Intent it = new Intent(activity,PersonalInformationActivity.class);
		activity.startActivity(it);
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	@Override
	public void onClick(View v) {
		// The sign editor receives the text currently shown, the cellphone, email and duty editors
		// receive the vCard object, and the sex and password editors receive nothing.
		switch (v.getId()) {
		case R.id.photo_relativelayout:
			openContextMenu(headView);
			break;
		case R.id.sex_relativelayout:
			SexSetActivity.launch(this);
			break;
		case R.id.autograph_relativelayout:
			SignActivity.launch(this, autographTextView.getText().toString());
			break;
		case R.id.cellphone_relativelayout:
			CellphoneActivity.launch(this, ownGoComVCard);
			break;
		case R.id.emil_relativelayout:
			EmailActivity.launch(this, ownGoComVCard);
			break;
		case R.id.rr_duty:
			DutyActivity.launch(this, ownGoComVCard);
			break;
		case R.id.my_password_rl:
			ChangPasswordActivity.launch(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		// A vCard load is applied only when the requested username is the local user, so loads for
		// other users do not overwrite this screen.
		if(eventCode == EventCode.IM_LoadVCard){
			String username = (String)event.getParamAtIndex(0);
			if(GCApplication.isLocalUser(username)){
				if(event.isSuccess()){
					ownGoComVCard = (GoComVCard)event.getReturnParamAtIndex(0);
					updateVCardUI();
				}
			}
		}else if(eventCode == EventCode.GC_SetSign){
			if(event.isSuccess()){
				// Shows the sign that was sent as the event's first parameter, not a value
				// returned by the event.
				autographTextView.setText((String)event.getParamAtIndex(0));
			}
		}else if(event.getEventCode() == EventCode.IM_SaveVCard){
			if(event.isSuccess()){
				// For a save, the new vCard is the event's input parameter.
				ownGoComVCard = (GoComVCard)event.getParamAtIndex(0);
				updateVCardUI();
			}
		}else if(event.getEventCode() == EventCode.GC_UploadAvatar){
			if(event.isSuccess()){
				// Redraws from the avatar cache, then passes the uploaded file's path to
				// saveBitmapFile for the local user.
				headImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(GCApplication.getLocalUser()));
				String avatarPath = (String)event.getParamAtIndex(0);
				GCUserBaseInfoProvider.getInstance().saveBitmapFile(GCApplication.getLocalUser(), avatarPath);
			}
		}else if(event.getEventCode() == EventCode.GC_UploadBigAvatar){
			if(event.isSuccess()){
				headImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(GCApplication.getLocalUser()));
				String avatarPath = (String)event.getParamAtIndex(0);
				GCUserBaseInfoProvider.getInstance().saveBitmapFile(GCApplication.getLocalUser(), avatarPath);
			}else{
				mToastManager.show(R.string.toast_upload_avatar_fail);
			}
		}else if(event.getEventCode() == EventCode.GC_DownloadAvatar){
			if(event.isSuccess()){
				dismissProgressDialog();
				String userName = (String)event.getParamAtIndex(0);
				if(GCApplication.isLocalUser(userName)){
					headImageView.setImageBitmap(GCUserBaseInfoProvider.getInstance().loadAvatar(userName));
				}
			}
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.setup_head);
		// The item ids are the ones onContextItemSelected switches on.
		menu.add(Menu.NONE, MENUID_CAMERA, Menu.NONE, R.string.photograph);
		menu.add(Menu.NONE, MENUID_ALBUMS, Menu.NONE, R.string.choose_from_albums);
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MENUID_CAMERA:
			// Taking a photo needs mounted external storage for the file at cameraImgUri;
			// otherwise a toast sends the user to the album instead.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				doTakePhoto(); // use standard intent to take a picture
			else
				Toast.makeText(this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
			break;
		case MENUID_ALBUMS:
			doSelectImageFromLocal();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	private void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraImgUri);
		 startActivityForResult(intent, MENUID_CAMERA);
	}
	 private void doSelectImageFromLocal() {
		 Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		 openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		 startActivityForResult(openAlbumIntent, MENUID_ALBUMS);
}
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
			// the camera or album was left without a picture
			return;
		}
		ContentResolver resolver = this.getContentResolver();
		switch(requestCode) {
			case MENUID_CAMERA:
				try { 
					Uri originalUri = cameraImgUri;
					// Reads the whole photo into mContent, decodes it at half size, and parks the
					// bitmap in SysApplication, where PictureBigClipActivity's onCreate picks it
					// up. This screen then finishes, and the clip screen's cancel button starts a
					// new instance of it.
					mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
					
					Bitmap bitmap = getPicFromBytes(mContent, null);
					SysApplication.setBitmap(bitmap);
					PictureBigClipActivity.launch(this, 0, "");
					finish();
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case MENUID_ALBUMS:
				try { 
					// For the album, the chosen image's Uri comes back in the result intent's
					// data.
					Uri originalUri = data.getData();
					mContent = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
					
					Bitmap bitmap = getPicFromBytes(mContent, null);
					SysApplication.setBitmap(bitmap);
					PictureBigClipActivity.launch(this, 0, "");
					finish();
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}
	 /**
	  * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	  * streams. An empty stream yields a zero-length array.
	  */
	 public static byte[] readStream(InputStream inStream) throws Exception {
			byte[] buffer = new byte[1024];  
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int len = -1;
			while( (len=inStream.read(buffer)) != -1){
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();
			outStream.close();
			inStream.close();
			return data;
	    }
	 /**
	  * Both branches decode with the local op at inSampleSize 2, so a 4000x3000 photo yields a
	  * 2000x1500 bitmap. Null bytes return null, and decodeByteArray also returns null for data it
	  * cannot decode.
	  */
	 public static Bitmap getPicFromBytes(byte[] bytes,  
				BitmapFactory.Options opts) {  
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 2;
			if (bytes != null)  
				 if (opts != null) {  
					 return BitmapFactory.decodeByteArray(bytes, 0,  
				                bytes.length, op);
		        } else {  
		            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, op);  
		        }  
		    return null;  
		}
	 @Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// Crop extras ask for a square result, 1:1 aspect at 500x500, with the image returned
		// inline as data.
		intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 500);
	    intent.putExtra("outputY", 500);  
		intent.putExtra("return-data", true);
	}
	 
	 /**
		 * 显示获取到的分机号，获取失败或为空时隐藏该栏
		 */
		Handler handler = new Handler() {
			// The Handler is created while the activity is constructed on the main thread, so it
			// is bound to the main looper and these view updates run on the UI thread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SUCCESS:
					String fax = (String) msg.obj;
					if (!TextUtils.isEmpty(fax)) {
						tv_member_number.setText(fax);
					} else {
						ll_my_member.setVisibility(View.GONE);
					}
					break;
				case ERROR:
					ll_my_member.setVisibility(View.GONE);
					mToastManager.show("网络异常，请稍后重试");
					break;
				}
			}
		};
}
