/*
 * Shows full-screen photos in a ViewPager, in one of two modes picked from the caller's class name
 * in the "className" extra. When the caller is MomentIssueActivity, pages come from a serialized
 * PhotoModel list. The top-right button then deletes the current photo, and leaving the screen
 * pushes the remaining list as SELECT_PHOTO_FROMWORKCICLECHANGE. Otherwise pages come from
 * parallel lists of download URLs and local save paths, and each page reads the local file when it
 * exists or downloads it otherwise. In that mode the top-right button opens a drawer with save,
 * cancel and forward.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.utils.ImageLoader;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.sendmorephoto.PhotoModel;
import com.garbenor.view.sendmorephoto.PhotoPreview;

import java.io.File;
import java.util.ArrayList;

public class ShowChatPhotosActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String EXTRA_POSITION = "position";

	private static final String EXTRA_DOWNLOADURL_LIST = "downloadurl";
	private static final String EXTRA_FILESAVEPATH_LIST = "filesavepath";
	private static final String EXTRA_ALLPHOTOS_LIST = "allphotos";
	/**
	 * This field is public and static, so it is shared across activities. It stays empty until the
	 * forward button stores a marker string in it.
	 */
	public static String LARGEPHOTOTOINTRANSIT="";
	private ViewPager mViewPager;
	private int allPhotosSize;
	private int position;
	private Bitmap bmp;
	private ImageView btnBack, imMore;
	private SlidingDrawer sd;
	private Button save, cancle,intransit;
	private ArrayList<PhotoModel> showSelectPhotosPathList;
	// 显示选中图片的位置
	private int showSelectPhotosPosition;
	/**
	 * Used only in chat mode. Both lists are indexed by page position in step, so entry i of each
	 * must describe the same photo, and each needs at least allPhotosSize entries.
	 */
	private ArrayList<String> mDownloadUrlList;
	private ArrayList<String> mFileSavePathList;
	// 上一个来源class name
	String sourceClass;
	private TextView tvCount;

	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			int count = 0;
			// The page count is the list size in issue mode and the passed allPhotosSize
			// otherwise. An empty list or a size of zero gives no pages.
			if (sourceClass.equals(MomentIssueActivity.class.getName())) {
				count = showSelectPhotosPathList.size() == 0 ? count : showSelectPhotosPathList
								.size();
			} else {
				count = allPhotosSize == 0 ? count : allPhotosSize;
			}

			return count;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			// After a deletion, the removed photo is therefore not left on screen, and later
			// photos shift down one index.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoPreview, and destroyItem removes it from the container
			// when the pager drops it.
			PhotoPreview v = new PhotoPreview(getApplicationContext());
			((ViewPager) container).addView(v);

			if (sourceClass.equals(MomentIssueActivity.class.getName())) {
				v.loadImageLocal(showSelectPhotosPathList.get(position).getOriginalPath());
			} else {
				File f = new File(mFileSavePathList.get(position));
				// A file already at the save path is shown directly. Otherwise the URL at the same
				// index is loaded online, and the save path is passed along with it.
				if (f.exists()) {
					v.loadImageLocal(mFileSavePathList.get(position));
				} else {
					v.loadImageOnline(mFileSavePathList.get(position), mDownloadUrlList.get(position));
				}
			}
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showchatphotos);
		btnBack = (ImageView) findViewById(R.id.btn_show_back);
		imMore = (ImageView) findViewById(R.id.im_more);
		sd = (SlidingDrawer) findViewById(R.id.sd);
		save = (Button) findViewById(R.id.save_btn);
		cancle = (Button) findViewById(R.id.cancel_btn);
		intransit=(Button)findViewById(R.id.intransit_btn);
		tvCount = (TextView) findViewById(R.id.tv_count);

		// 获取上一个来源类名
		sourceClass = getIntent().getStringExtra("className");
		// A missing extra becomes a placeholder that matches no class name. Every equals check
		// below then works on a non-null value, and the screen runs in chat mode.
		sourceClass = (sourceClass == null) ? "sourceClass" : sourceClass;
		if (sourceClass.equals(MomentIssueActivity.class.getName())) {
			showSelectPhotosPathList = (ArrayList<PhotoModel>) getIntent().getSerializableExtra(
					"showSelectPhotos");
			showSelectPhotosPosition = getIntent().getIntExtra("showSelectPhotosPosition", 0);
		} else {
			// From the two moment screens the more button is hidden and the drawer buttons get no
			// listeners, so save and forward cannot be reached there.
			if (sourceClass.equals(MomentActivity.class.getName())
					|| sourceClass.equals(MomentDetailActivity.class.getName())) {
				// 图片不支持发送 转发功能
				imMore.setVisibility(View.INVISIBLE);
			} else {
				imMore.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn));
				save.setOnClickListener(this);
				cancle.setOnClickListener(this);
				intransit.setOnClickListener(this);
			}
			mDownloadUrlList = getIntent().getStringArrayListExtra(EXTRA_DOWNLOADURL_LIST);
			mFileSavePathList = getIntent().getStringArrayListExtra(EXTRA_FILESAVEPATH_LIST);
			// These are exactly the extras that launch writes. Issue mode instead reads
			// "showSelectPhotos" and "showSelectPhotosPosition", which launch does not fill.
			allPhotosSize = getIntent().getIntExtra(EXTRA_ALLPHOTOS_LIST, 0);
			position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		}

		btnBack.setOnClickListener(this);
		imMore.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.vp_showchatphotos);
		mViewPager.setOnPageChangeListener(this);

		// Fades this screen in, with no exit animation for the screen underneath.
		overridePendingTransition(R.anim.activity_alpha_action_in, 0);
		// The image library is initialised on every creation, before bindData attaches the adapter
		// that builds the first pages.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoader.getImageLoaderConfiguration(this));

		bindData();
	}

	protected void bindData() {
		// The adapter is attached first so that the start index given to setCurrentItem refers to
		// existing pages.
		mViewPager.setAdapter(mPagerAdapter);
		if (sourceClass.equals(MomentIssueActivity.class.getName())) {
			mViewPager.setCurrentItem(showSelectPhotosPosition);
		} else {
			mViewPager.setCurrentItem(position);
		}
	}

	/**
	 * @param activity
	 * @param position
	 * @param allPhotosSize
	 * @param strDownloadUrlList
	 * @param strFileSavePathList
	 */
	public static void launch(Activity activity, int position, int allPhotosSize,
			ArrayList<String> strDownloadUrlList, ArrayList<String> strFileSavePathList) {
		// Fills only the chat-mode extras and records the caller's class name, which decides the
		// mode in onCreate.
		Intent intent = new Intent(activity, ShowChatPhotosActivity.class);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_ALLPHOTOS_LIST, allPhotosSize);
		intent.putExtra(EXTRA_DOWNLOADURL_LIST, strDownloadUrlList);
		intent.putExtra(EXTRA_FILESAVEPATH_LIST, strFileSavePathList);
		intent.putExtra("className", activity.getClass().getName());
		activity.startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page. Index 2 of 5 shows "(3/5)".
		if (sourceClass.equals(MomentIssueActivity.class.getName())) {
			tvCount.setText("(" + (position + 1) + "/"
					+ showSelectPhotosPathList.size() + ")");
		} else {
			tvCount.setText("(" + (position + 1) + "/"
					+ allPhotosSize + ")");
		}
	}

	/**
	 * Stores the selected index in showSelectPhotosPosition, which the delete button in issue mode
	 * passes to removeImg.
	 */
	@Override
	public void onPageSelected(int position) {
		// 用于删除图片时记录当前查看的图片
		showSelectPhotosPosition = position;
	}

	/**
	 * 批量删除图片
	 */
	private void removeImgs() {
		showSelectPhotosPathList.clear();
	}

	/**
	 * 删除单首图片
	 * 
	 * @param location
	 *            位置
	 */
	private void removeImg(int location) {
		// The test location + 1 <= size means the same as location < size, so an index past the
		// end is ignored. For example, with 3 photos, index 3 is skipped.
		if (location + 1 <= showSelectPhotosPathList.size()) {
			showSelectPhotosPathList.remove(location);
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, and finishAndSave then still sends the photo list in
		// issue mode.
		super.onBackPressed();
		finishAndSave();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_back:
			finishAndSave();
			break;
		case R.id.im_more:
			if (sourceClass.equals(MomentIssueActivity.class.getName())) {
				// Deleting the last remaining photo empties the list, reports the empty list and
				// leaves. Otherwise one photo is removed and the pager is rebuilt.
				if (showSelectPhotosPathList.size() == 1) {
					removeImgs();
					finishAndSave();
					finish();
				} else {
					removeImg(showSelectPhotosPosition);
					// Views are dropped before notifyDataSetChanged. Together with POSITION_NONE,
					// this makes every page be created again from the shortened list.
					mViewPager.removeAllViews();
					mPagerAdapter.notifyDataSetChanged();
				}
			} else {
				if (!sd.isOpened()) {
					sd.animateOpen();
				}
			}
			break;
		case R.id.save_btn:
			// Shows only a toast with the current photo's save path. Nothing is written to storage
			// here.
			ToastManager.getInstance(this).show(
					getResources().getString(R.string.save_to) + mFileSavePathList.get(mViewPager.getCurrentItem()));
			if (sd.isOpened()) {
				sd.animateClose();
			}
			break;
			
		case R.id.intransit_btn://转发大图
			// The current path goes into shared preferences under "largephotopath", and the static
			// flag is set before RecentUserActivity opens; RecentUserActivity clears it once it forwards.
			SharedPreferenceManager.getSharedPreferences(this).edit().putString(SharedPreferenceManager.LARGEPHOTOPATH, mFileSavePathList.get(mViewPager.getCurrentItem())).commit();
			LARGEPHOTOTOINTRANSIT="largephototointransit";
			// The extra tells RecentUserActivity that it was opened to forward a large photo. No
			// finish is called, so this screen stays beneath it.
			Intent in=new Intent(this, RecentUserActivity.class);
			in.putExtra("islargephototointransit", true);
			startActivity(in);
			break;
		case R.id.cancel_btn:
			if (sd.isOpened()) {
				sd.animateClose();
			}
			break;
		default:
			break;
		}
	}

	private void finishAndSave() {
		// Only issue mode reports back. The event carries the list as it stands after any
		// deletions.
		if (sourceClass.equals(MomentIssueActivity.class.getName())) {
			AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLECHANGE,
					showSelectPhotosPathList);
		}
		finish();
	}
}
