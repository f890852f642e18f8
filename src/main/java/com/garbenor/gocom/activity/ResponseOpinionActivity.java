/*
 * Form for submitting a titled opinion with up to three images. The user enters a title and
 * content and adds pictures from the camera or a photo selector into ImagesLayout. Pressing the
 * title-bar commit button runs checkUserInput, which trims and stores the text fields. The upload
 * then posts those fields as a multipart request together with the selected image files, and on
 * success the screen closes. nowCounts, kept current by the layout's count callback, caps how many
 * more pictures a selector result may add.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.adapter.MenuItemAdapter;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.BitmapConvert;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.ImagesLayout;
import com.garbenor.view.sendmorephoto.PhotoModel;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResponseOpinionActivity extends GCBaseActivity implements View.OnClickListener{

	private EditText et_response_content = null;
	private TextView countTextView = null;
	private ImageView iv_content_clear = null;
	/**
	 * Character budget for the content counter. afterTextChanged shows num minus the current
	 * length.
	 */
	int num=1000;
	private ImageView iv_response_clear=null;
	private ImageView iv_add = null;
	private ImagesLayout imagesLayout;
	private String response_content;
	private String response_title;
	private EditText et_response_title = null;
	private List<PhotoModel> photos;//选择图片用
	/**
	 * Number of images currently in imagesLayout. The count callback updates it, and
	 * onActivityResult uses it to cap selector results.
	 */
	private int nowCounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		addEventListener();
		addButtonInTitleRight(R.string.commit);
		et_response_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Example: with 12 characters typed, the counter shows 988.
				int number = num - s.length();
				countTextView.setText("" + number);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(final BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.response_opinion;
		ba.mAddBackButton = true;
	}
	/**
	 * CLEAR_TOP reuses an existing instance in the task and clears the activities above it.
	 */
	public static void launch(Activity pActivity) {
		Intent intent = new Intent(pActivity,ResponseOpinionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pActivity.startActivity(intent);
	}
	private void initControl(){
		et_response_title = (EditText)findViewById(R.id.et_response_title);
		iv_response_clear = (ImageView)findViewById(R.id.iv_response_clear);
		et_response_content = (EditText) findViewById(R.id.et_response_content);
		countTextView = (TextView) findViewById(R.id.count_tv);
		iv_content_clear = (ImageView)findViewById(R.id.iv_content_clear);
		iv_add = (ImageView)findViewById(R.id.iv_add);
		imagesLayout = (ImagesLayout)findViewById(R.id.layoutImages);
		iv_response_clear.setOnClickListener(this);
		iv_content_clear.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// The image strip starts hidden and appears through the count callback once the first
		// image is added.
		imagesLayout.setVisibility(View.GONE);
	}
	private void addEventListener(){
		imagesLayout.setOnCountChange(imagesLayout.new OnCountChange() {
			
			@Override
			public void getNowCount(int nowCount) {
				// The layout is hidden when empty. At three images the add button is hidden; below
				// three it is shown and enabled again, for example after an image is removed.
				imagesLayout.setVisibility(nowCount==0?View.GONE:View.VISIBLE);
				nowCounts = nowCount;
				if(nowCount == 3){
					iv_add.setVisibility(View.GONE);
				}else{
                     iv_add.setEnabled(nowCount<3);
                     iv_add.setVisibility(View.VISIBLE);
                     imagesLayout.requestFocus();
				}
			}
		});
		imagesLayout.setOnPreviewImage(imagesLayout.new OnPreviewImage() {
			
			@Override
			public void previewImage(int viewIndex) {
			}
		});
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		    if(checkUserInput()){
		    	 if(SystemUtils.isNetworkAvailable(this)){
		    		 showProgressDialog("反映社情民意","正在提交中...");
							// checkUserInput must run before this point, because it fills
							// response_title and response_content, which are sent as t and c.
							String path ="http://"+GCApplication.getGoComIMConfig().getIP() + ":"+8801 +"/wlzx/service/sqmy/save";
							AjaxParams params = new AjaxParams();
							// The token is the Base64 form of the local user id, as in the app's
							// other requests.
							params.put("token", Base64.encodeToString(GCApplication.getLocalUser().getBytes(),Base64.DEFAULT));
							params.put("t", response_title);
							params.put("c", response_content);
							ArrayList<String> arrayList = imagesLayout.getSelectedImagesPath();
							int count = imagesLayout.getSelectedImageCount();
							// The first three images go into parts a, d and e in selection order,
							// and any later index is ignored. If adding one file throws, the error
							// is printed and only that image is left out.
							for (int i = 0; i < count; i++) {
								 try {
									if(i==0){
										params.put("a", new File(arrayList.get(i)));
									}else if(i==1){
										params.put("d", new File(arrayList.get(i)));
									}else if(i==2){
										params.put("e", new File(arrayList.get(i)));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							FinalHttp finalHttp = new FinalHttp();
							// Timeout for the FinalHttp client, in milliseconds.
							finalHttp.configTimeout(6000);
							finalHttp.post(path, params, new AjaxCallBack<String>() {
															
								@Override
								public void onSuccess(String t) {
									dismissProgressDialog();
									 mToastManager.show("上传成功");
									 finish();
								}
								
								// On failure only the progress dialog is closed. The form keeps
								// its contents, so the user can press commit again.
								@Override
								public void onFailure(Throwable t, String strMsg) {
								  dismissProgressDialog();
								}							
							});
				}else{
					mToastManager.show("网络异常，请检测网络");
				}
		    }
	}
	private boolean checkUserInput(){
		boolean valid =false;
		response_title =et_response_title.getText().toString().trim();
		response_content = et_response_content.getText().toString().trim();
		// The title is checked before the content, so only the first missing field is reported.
		if(TextUtils.isEmpty(response_title)){
			Toast.makeText(getApplicationContext(), "标题不能为空",Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(response_content)){
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			valid = true;
		}
		return valid;
	}
	@Override
	protected void onSetCropExtra(Intent pIntent) {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_response_clear:
			et_response_title.setText(null);
			break;
		case R.id.iv_content_clear:
			et_response_content.setText(null);
			break;
		case R.id.iv_add:
			createDialog();
		default:
			break;
		}
	}
	private void createDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		MenuItemAdapter adapter = new MenuItemAdapter(this);
		adapter.addItem(new MenuItemAdapter.MenuItem(1,
				R.string.photograph));
		adapter.addItem(new MenuItemAdapter.MenuItem(2,
				R.string.choose_from_albums));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the camera entry and index 1 the album entry, matching the order the
				// items were added to the adapter.
				if (which == 0) {
					launchCamera(false);
				} else if (which == 1) {
					Intent intent = new Intent(ResponseOpinionActivity.this,
							PhotoSelectorActivity.class);
					intent.putExtra("sure", "sure");
					// Uses request code 0. onActivityResult handles the selector's reply by its
					// result code, not by this request code.
					startActivityForResult(intent, 0);
				}
			}
		});
		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result is accepted only with RESULT_OK and the camera request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == mRequestCodeLaunchCamera) {
				Bitmap yourSelectedImage = getImageFromCameraIntent(data);
				if (yourSelectedImage != null) {
					imagesLayout.addSelectedImage(yourSelectedImage);
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Photo-selector results are read when they come back as RESULT_CANCELED with a photos
			// extra.
			if (data != null && null !=data.getExtras()) {
				photos = (List<PhotoModel>) data.getExtras().getSerializable(
						"photos");
				// Example: with one image already present, three picked photos exceed the two free
				// slots, so none are added and a toast reports the limit. Two picked photos are
				// both added.
				if(photos.size()>(3-nowCounts)){
					int selectPicture = 3 - nowCounts;
					mToastManager.show("最多还能添加 "+selectPicture+" 张图片,请重新添加");
				}else{
					for (int i = 0; i < photos.size(); i++) {
						Bitmap yourSelectedImage = getImageFromReturnIntent(photos
								.get(i).getOriginalPath());
						if (yourSelectedImage != null) {
							imagesLayout.addSelectedImage(yourSelectedImage);
						}
					}
				}
			}
		}
	}
	private Bitmap getImageFromReturnIntent(String displayName) {
		return BitmapConvert.resizeBitmap(displayName);
	}
	/**
	 * The returned intent is not read; the picture is loaded from the camera save path. A toast
	 * reports when that file cannot be decoded.
	 */
	private Bitmap getImageFromCameraIntent(Intent imageReturnedIntent) {
		Bitmap yourSelectedImage = BitmapConvert
				.resizeBitmap(getCameraSaveFilePath());
		if (yourSelectedImage == null) {
			mToastManager.show("未能获取所拍摄的图片！");
		}
		return yourSelectedImage;
	}
}
