/*
 * Compose bar for a post. It inflates its own layout with a publish-range label, an expression
 * button, an add-photo button and a pull-up expression panel paged by a ViewPager. It does not own
 * the EditText: each expression, delete or keyboard action fetches it from
 * OnIssueEditListener.onInitEd, so the listener must be set before those paths run, since they do
 * not check for null. Clicks on the range label and the photo button are passed to the listener's
 * onSendPlugin. The expression panel and the soft keyboard replace each other using short
 * postDelayed steps. The pull-up wrappers, input-method manager and visibility flag come from
 * BaseEditView.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.zx.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.RecordViewHelper;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class IssueChatEditView extends BaseEditView implements View.OnClickListener,
											View.OnFocusChangeListener,RecordViewHelper.OnRecordListener,
											 ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{
								
	/**
	 * 23 icons plus the trailing delete key make 24 cells per page, which is three full rows of
	 * the 8-column grid.
	 */
	private static final int EXPRESSION_ONEPAGE_COUNT = 23;
	
	protected View	v;
	private ImageButton btnExpression;
	private CheckBox    shareCb;
	private ImageButton btnAddPhoto;
	private TextView rangeTv;
	private View mViewExpressionSet;
	private ViewPager mViewPagerExpression;
	/**
	 * Keyed and valued by the same view id, and filled by addSendPlugin.
	 */
	private SparseIntArray mMapSendPluginViewIds = new SparseIntArray();
	private PageIndicator mPageIndicatorExpression;
	private OnIssueEditListener mIssueOnEditListner;
	private	String	rangeText;
	/**
	 * Static, so shared by every instance. The expression button sets it true when it opens the
	 * panel and false when it closes it.
	 */
	public static boolean ifShowExpression = false;
	private PopupWindow popupWindow;
	private Context mContext;
	/**
	 * onInitEd supplies the EditText that expressions are written into. onSendPlugin gets the id
	 * of a clicked range label or photo button. onSendPluginCheck gets the share checkbox state.
	 */
	public interface OnIssueEditListener{
		public EditText onInitEd();
		public void onSendPlugin(int viewId);
		public void onSendPluginCheck(int id ,boolean ischeck);
	}
	
	/**
	 * rangeTv is bound in the constructor, so after construction this updates the label
	 * immediately.
	 */
	public void setRangeText(String textRange){
		rangeText = textRange;
		if(rangeTv != null){
			rangeTv.setText("范围:"+textRange);
			
		}
	}
	
	public IssueChatEditView(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		init();
	}
	
	public IssueChatEditView(Context context){
		super(context);
		mContext = context;
		init();
	}
	
	public void setView(){
		// Called first by init. The inflated layout must contain every id that init looks up. It
		// is inflated without a parent so that init can add it itself.
		v = LayoutInflater.from(getContext()).inflate(R.layout.issuechatedit,null);
	}
	
	public void addSendPlugin(int resId){
		// findViewById searches this view's inflated tree, so resId must exist there, or the call
		// throws. Clicks are routed to onClick.
		mMapSendPluginViewIds.put(resId,resId);
		findViewById(resId).setOnClickListener(this);
	}
	
	private void init() {
		setView();
		rangeTv = (TextView) v.findViewById(R.id.tv_range);
		shareCb = (CheckBox) v.findViewById(R.id.check_share);
		shareCb.setVisibility(View.GONE);
		rangeTv.setVisibility(View.VISIBLE);
		
		// Preferences are keyed per local user. If the stored origin equals "GroupChatActivity"
		// and a range is stored, the whole range text is shown. Otherwise the stored text is split
		// on the literal "|||" and only its first part is shown. Example: "A|||B" shows "范围:A".
		// With nothing stored, a prompt to choose the range is shown.
		if(!TextUtils.isEmpty((String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+SharedPreferenceManager.IFFROMGROUP, ""))
				&&((String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+SharedPreferenceManager.IFFROMGROUP, "")).equals("GroupChatActivity")
				&&!TextUtils.isEmpty((String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+SharedPreferenceManager.RANGETEXT, ""))){
			rangeTv.setText("范围:"+(String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+SharedPreferenceManager.RANGETEXT, ""));
		}else{
			List<String> rangeTextString = StringUitls.getListFromString((String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+SharedPreferenceManager.RANGETEXT, ""), "\\|\\|\\|");
			if(rangeTextString!=null&&rangeTextString.size()>0){
				rangeTv.setText("范围:"+rangeTextString.get(0));
			}else{
				rangeTv.setText("范围:请选择发布范围");
			}
		}
		
		rangeTv.setOnClickListener(this);
		btnExpression = (ImageButton)v.findViewById(R.id.btnExpression);
		btnAddPhoto = (ImageButton)v.findViewById(R.id.btnAddPhoto);
		mViewExpressionSet = v.findViewById(R.id.viewExpressionSet);
		mViewPagerExpression = (ViewPager)v.findViewById(R.id.vpExpression);
		mPageIndicatorExpression = (PageIndicator)v.findViewById(R.id.pageIndicator);
		btnExpression.setOnClickListener(this);
		btnAddPhoto.setOnClickListener(this);
		
		// Children are looked up on v before it is attached. initExpressionView runs after this so
		// the panel is registered with the base view once it is in the tree.
		addView(v);
		
		initExpressionView(); 
	}
	
	private void initExpressionView(){
		addPullUpView(mViewExpressionSet);
		mViewPagerExpression.setOnPageChangeListener(this);
		
		ExpressionPagerAdapter pagerAdapter = new ExpressionPagerAdapter();
		final int[] nResIds = getExpressionResIds();
		// Ceiling division. Example: 50 icons give 50/23 = 2 with remainder 4, so 3 pages, and the
		// last page holds 4 icons plus delete.
		int nPageCount = nResIds.length / EXPRESSION_ONEPAGE_COUNT;
		if(nResIds.length % EXPRESSION_ONEPAGE_COUNT > 0)
			++nPageCount;
		pagerAdapter.setPageCount(nPageCount);
		mPageIndicatorExpression.setSelectColor(0xFF6F8536);
		mPageIndicatorExpression.setNormalColor(0xFFAFAFAF);
		mPageIndicatorExpression.setPageCount(nPageCount);
		mPageIndicatorExpression.setPageCurrent(0);
		mViewPagerExpression.setAdapter(pagerAdapter);
		
		// The panel starts hidden until the expression button is pressed.
		hidePullUpView(mViewExpressionSet,false);
	}
	
	/**
	 * Overridable icon source. Both the page count and each page's slice read it, so the two
	 * always agree.
	 */
	protected int[] getExpressionResIds(){
		return ExpressionCoding.getExpressionResIds();
	}

	public void setOnIssueEditListener(OnIssueEditListener listener){
		mIssueOnEditListner = listener;
	}
	
	/**
	 * A cache only; every handler fetches it again from the listener before use.
	 */
	private	EditText et = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid items are drawable resource ids, and 0 marks the delete key.
		Integer resid = (Integer) parent.getItemAtPosition(position);
		et = mIssueOnEditListner.onInitEd();
		int nIndex = et.getSelectionStart();
		Editable editable = et.getEditableText();
		if (resid == 0) {
			// the delete key removes a whole expression span ending at the cursor, otherwise one character
			if (nIndex > 0) {
				// Only a span ending exactly at the cursor is removed, and it is removed as a
				// whole. Example: with the cursor right after an icon, the icon's full code text
				// is deleted. Otherwise a single character before the cursor is deleted.
				ImageSpan[] spans = editable.getSpans(0, et.length(),ImageSpan.class);
				boolean bDelete = false;
				for (ImageSpan span : spans) {
					int s = editable.getSpanStart(span);
					int e = editable.getSpanEnd(span);
					if (e == nIndex) {
						editable.delete(s, e);
						bDelete = true;
						break;
					}
				}

				if (bDelete == false) {
					editable.delete(nIndex - 1, nIndex);
				}
			}
		} else {
			try{
				// The underlying text is the expression's code, and the ImageSpan draws the icon
				// over it at 60% size. Example: a 40 px icon is drawn at 24 px.
				SpannableStringBuilder ssb = new SpannableStringBuilder(ExpressionCoding.getCodingByResId(resid));
				Drawable d = getResources().getDrawable(resid);
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.6),(int) (d.getIntrinsicHeight() * 0.6));
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the icon span.
				ssb.setSpan(new ImageSpan(d), 0, ssb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.insert(nIndex, ssb);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Interface callbacks this view does not use, left with empty bodies.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {}

	@Override
	public void onRecordStarted() {}

	@Override
	public void onRecordEnded(String strRecordPath) {}

	@Override
	public void onRecordFailed(boolean bFailByNet) {}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {}
	private class ExpressionPagerAdapter extends CommonPagerAdapter {

		@Override
		protected View getView(View v, int nPos) {
			ExpressionImageAdapter adapter = null;
			if (v == null) {
				Context context = IssueChatEditView.this.getContext();
				GridView gridView = new GridView(context);
				gridView.setColumnWidth(SystemUtils.dipToPixel(context, 32));
				gridView.setNumColumns(8);
				gridView.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gridView.setCacheColorHint(Color.TRANSPARENT);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				int nPaddingHorizontal = SystemUtils.dipToPixel(context, 10);
				gridView.setPadding(nPaddingHorizontal, nPaddingHorizontal,
						nPaddingHorizontal, 0);
				adapter = new ExpressionImageAdapter(context);
				gridView.setAdapter(adapter);
				// Taps on every page go to the same onItemClick.
				gridView.setOnItemClickListener(IssueChatEditView.this);
				gridView.setTag(adapter);
				v = gridView;
			} else {
				adapter = (ExpressionImageAdapter) v.getTag();
			}

			final int[] nResIds = getExpressionResIds();
			// Slice for page nPos. Example: page 2 of 50 icons starts at 46, and its end of 69 is
			// clamped to 50, giving 4 icons.
			int nStart = nPos * EXPRESSION_ONEPAGE_COUNT;
			int nEnd = nStart + EXPRESSION_ONEPAGE_COUNT ;
			if (nEnd > nResIds.length)
				nEnd = nResIds.length;

			// Cleared first, because a recycled grid may still hold another page's icons.
			adapter.clear();
			for (int nIndex = nStart; nIndex < nEnd; ++nIndex) {
				adapter.addItem(nResIds[nIndex]);
			}
			// trailing 0 is the delete key
			adapter.addItem(0);

			return v;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnExpression:
			et = mIssueOnEditListner.onInitEd();
			// Toggle. If the panel is open, it is closed and the keyboard brought up. Otherwise
			// the panel is shown, which hides the keyboard, and the EditText keeps focus so the
			// cursor stays in place for inserts.
			if(isPullUpViewVisible(mViewExpressionSet)) {
				hidePullUpView(mViewExpressionSet, true);
				ifShowExpression = false;
				showInputMethod();
			} else {
				showPullUpview(mViewExpressionSet);
				ifShowExpression = true;
				et.setFocusableInTouchMode(true);
				et.requestFocus();
			}
			break;
		case R.id.tv_range:
			if(mIssueOnEditListner!=null){
				mIssueOnEditListner.onSendPlugin(R.id.tv_range);
			}
			break;
		case R.id.btnAddPhoto:
			if (mIssueOnEditListner!=null) {
				mIssueOnEditListner.onSendPlugin(R.id.btnAddPhoto);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Draws one 32 dp square ImageView per icon id.
	 */
	private static class ExpressionImageAdapter extends SetBaseAdapter<Integer>{

		private Context mContext;
		
		public ExpressionImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				int nSize = SystemUtils.dipToPixel(mContext, 32);
				convertView = new ImageView(mContext);
				convertView.setLayoutParams(new AbsListView.LayoutParams(nSize, nSize));
			}
			Integer id = getItem(position);
			ImageView imageView = (ImageView)convertView;
			// Id 0 is the delete key appended to every page.
			if(id == 0)
				imageView.setImageResource(R.drawable.emotion_del);
			else{
				imageView.setImageResource(id);
			}
			return imageView;
		}
	}
	
	/**
	 * Run 200 ms after a panel starts hiding, so the keyboard opens once the panel is out of the
	 * way.
	 */
	private Runnable mRunnableDelayShowInputMethod = new Runnable() {
		
		@Override
		public void run() {
			et = mIssueOnEditListner.onInitEd();
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			mInputMethodManager.showSoftInput(et,0);
		}
	};
	
	@Override
	public void showInputMethod() {
		// Set before the delayed show, so a showPullUpview during the delay takes the
		// keyboard-hiding path.
		mInputMethodVisible = true;
		et = mIssueOnEditListner.onInitEd();
		boolean bHasPullUpViewVisible = false;
		// Only the first visible panel is hidden, because the loop stops after scheduling the
		// delayed show.
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			if (wrapper.mVisible) {
				bHasPullUpViewVisible = true;
				wrapper.hide(true);
				postDelayed(mRunnableDelayShowInputMethod, 200);
				break;
			}
		}

		if (bHasPullUpViewVisible == false) {
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			mInputMethodManager.showSoftInput(et,0);
		}
	}
	
	/**
	 * Cleared 100 ms after hiding, so showPullUpview in that window still treats the keyboard as
	 * open and uses a delayed show.
	 */
	private Runnable mRunnableDelaySetInputMethodVisible = new Runnable() {

		@Override
		public void run() {
			mInputMethodVisible = false;
		}
	};
	@Override
	public void hideInputMethod() {
		et = mIssueOnEditListner.onInitEd();
		// Focus is dropped so the field stops holding the keyboard. showInputMethod and the
		// expression toggle turn touch focus back on.
		et.setFocusableInTouchMode(false);
		et.clearFocus();
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(et.getWindowToken(),0);
		}
		postDelayed(mRunnableDelaySetInputMethodVisible, 100);
	}
	
	@Override
	public void showPullUpview(View view) {
		// With the keyboard hidden, other open panels are hidden, and the show is delayed only if
		// one was. With the keyboard open, it is hidden first and the show is always delayed.
		if (mInputMethodVisible == false) {
			boolean bDelay = false;
			for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
				if (wrapper.mVisible && wrapper.mView != view) {
					wrapper.hide(true);
					bDelay = true;
				}
			}

			// findWrapper returns null for views never passed to addPullUpView, in which case
			// nothing is shown.
			PullUpViewWrapper wrapper = findWrapper(view);
			if (wrapper != null)
				wrapper.show(bDelay);
		} else {
			hideInputMethod();
			PullUpViewWrapper wrapper = findWrapper(view);
			if (wrapper != null)
				wrapper.show(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
		if(mIssueOnEditListner!=null){
			// Always reports the check_share id, whichever button fired.
			mIssueOnEditListner.onSendPluginCheck(R.id.check_share, isCheck);
		}
	}

	
}
