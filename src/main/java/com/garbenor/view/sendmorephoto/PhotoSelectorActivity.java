/*
 * Fills a grid with the gallery photos from AlbumController, each row decoded small with a check
 * box bound to the shared mSelected list. The box listener enforces the mMax limit. The right
 * title button returns mSelected as the "photos" extra and may also push it as an event; every
 * click on either title button finishes the screen. launch is the entry point that sets the limit
 * and so turns the event on.
 */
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
import android.widget.Toast;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.zx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos of the gallery, newest first. The picked photos go back under "photos" with the
 * result RESULT_CANCELED; started by launch, at most the given number are picked and they are
 * handed over as SELECT_PHOTO_FROMWORKCICLE as well.
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the limit extra; its presence in the intent also decides whether onClick pushes the
	 * event.
	 */
	private static final String EXTRA_MAX = "max";

	private List<PhotoModel> mPhotos;
	/**
	 * Holds the picked photos in pick order; contains and remove rely on PhotoModel comparing by
	 * path.
	 */
	private ArrayList<PhotoModel> mSelected = new ArrayList<PhotoModel>();
	private int mMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		// Falls back to a limit of 9 when the intent has no max extra.
		mMax = getIntent().getIntExtra(EXTRA_MAX, 9);
		// Reads the photos once here; the adapter serves this list as it is and never re-reads it.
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
				// Decodes at 1/8 of the width and height, about 1/64 of the pixels; for example, a
				// 4000×3000 photo becomes 500×375.
				options.inSampleSize = 8;
				((ImageView) convertView.findViewById(R.id.iv_photo_lpsi)).setImageBitmap(BitmapFactory.decodeFile(photo.getOriginalPath(), options));
				CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
				// Clears the recycled row's old listener first. Without that, setChecked would add
				// or remove the previous row's photo as the box is set to this photo's state.
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(mSelected.contains(photo));
				cb.setOnCheckedChangeListener((button, checked) -> {
					if (!checked) {
						mSelected.remove(photo);
					} else if (mSelected.size() >= mMax) {
						// Unchecking fires this listener again with checked false, and removing a
						// photo that is not in the list changes nothing.
						button.setChecked(false);
						Toast.makeText(PhotoSelectorActivity.this, "最多选择" + mMax + "张照片", Toast.LENGTH_SHORT).show();
					} else {
						mSelected.add(photo);
					}
				});
				return convertView;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the right title button sends the picked photos back; a click on the back button
		// just falls through to finish.
		if (v.getId() == R.id.btn_right_lh) {
			setResult(RESULT_CANCELED, new Intent().putExtra("photos", mSelected));
			// Pushes only when the intent carries max, as launch's intent always does.
			if (getIntent().hasExtra(EXTRA_MAX)) {
				AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, mSelected);
			}
		}
		finish();
	}

	/**
	 * Uses startActivity, not startActivityForResult, so the setResult extra reaches no caller.
	 * The SELECT_PHOTO_FROMWORKCICLE event is how launch's caller receives the photos.
	 */
	public static void launch(Activity activity, int max) {
		Intent intent = new Intent(activity, PhotoSelectorActivity.class);
		intent.putExtra(EXTRA_MAX, max);
		activity.startActivity(intent);
	}
}
