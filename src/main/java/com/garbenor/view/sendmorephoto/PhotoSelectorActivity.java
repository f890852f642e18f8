package com.garbenor.view.sendmorephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.BitMapLRU;

import java.util.ArrayList;

/**
 * Picks up to a given number of the device's photos, newest first; OK hands them over as
 * SELECT_PHOTO_FROMWORKCICLE.
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String EXTRA_MAX = "max";

	private ArrayList<PhotoModel> mSelected = new ArrayList<PhotoModel>();
	private int mMax;
	private SetBaseAdapter<PhotoModel> mAdapter = new SetBaseAdapter<PhotoModel>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PhotoSelectorActivity.this, R.layout.layout_photoitem, null);
			}
			PhotoModel photo = getItem(position);
			((ImageView) convertView.findViewById(R.id.iv_photo_lpsi)).setImageBitmap(BitMapLRU.createBitmap(photo.getOriginalPath(), 100, 100));
			((CheckBox) convertView.findViewById(R.id.cb_photo_lpsi)).setChecked(mSelected.contains(photo));
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		mMax = getIntent().getIntExtra(EXTRA_MAX, 9);
		GridView gridView = (GridView) findViewById(R.id.gv_photos_ar);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		findViewById(R.id.btn_right_lh).setOnClickListener(this);
		mAdapter.replaceAll(new AlbumController(this).getCurrent());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoModel photo = mAdapter.getItem(position);
		if (mSelected.contains(photo)) {
			mSelected.remove(photo);
		} else if (mSelected.size() >= mMax) {
			Toast.makeText(this, "最多选择" + mMax + "张照片", Toast.LENGTH_SHORT).show();
		} else {
			mSelected.add(photo);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, mSelected);
		finish();
	}

	public static void launch(Activity activity, int max) {
		Intent intent = new Intent(activity, PhotoSelectorActivity.class);
		intent.putExtra(EXTRA_MAX, max);
		activity.startActivity(intent);
	}
}
