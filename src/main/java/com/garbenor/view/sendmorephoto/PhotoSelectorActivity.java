package com.garbenor.view.sendmorephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos of the gallery, newest first. The picked photos go back under "photos"; the
 * callers read them with the result RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener {

	private List<PhotoModel> mPhotos;
	private ArrayList<PhotoModel> mSelected = new ArrayList<PhotoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		mPhotos = new AlbumController(this).getCurrent();
		findViewById(R.id.btn_right_lh).setOnClickListener(this);
		findViewById(R.id.bv_back_lh).setOnClickListener(this);
		((GridView) findViewById(R.id.gv_photos_ar)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPhotos.size();
			}

			@Override
			public Object getItem(int position) {
				return mPhotos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PhotoSelectorActivity.this, R.layout.layout_photoitem, null);
				}
				final PhotoModel photo = mPhotos.get(position);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 8;
				((ImageView) convertView.findViewById(R.id.iv_photo_lpsi)).setImageBitmap(BitmapFactory.decodeFile(photo.getOriginalPath(), options));
				CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(mSelected.contains(photo));
				cb.setOnCheckedChangeListener((button, checked) -> {
					if (checked) {
						mSelected.add(photo);
					} else {
						mSelected.remove(photo);
					}
				});
				return convertView;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right_lh) {
			setResult(RESULT_CANCELED, new Intent().putExtra("photos", mSelected));
		}
		finish();
	}
}
