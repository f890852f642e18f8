/*
 * Extends a chat input bar with a menu strip that can be swapped in for the text editor and is
 * built from an XML payload. setView inflates the layout, wires the switch button and registers
 * for BIZ_DownloadMeun events. When such an event finishes, onEventRunEnd parses its first return
 * value into the shared meunMsg model through getMeunSetup, then rebuilds the strip from that
 * model with updataMeunView. A main button either pushes START_WEBVIEW with its label and url, or
 * opens a popup of child buttons through menu_press, and each child pushes the same event. Parsing
 * must come before rebuilding, because the strip is read only from meunMsg.
 */
package com.garbenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.ChildrenMenuMsg;
import com.garbenor.gocom.improtocol.MainMeunMSG;
import com.garbenor.gocom.improtocol.MeunMsg;
import com.garbenor.gocom.zx.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XBizChatEditView extends XChatEditView implements EventManager.OnEventListener {
	ImageButton					btnmeunSwitch;
	LinearLayout				meunview;
	LinearLayout				editview;
	/**
	 * Parsed menu model kept across downloads; each non-empty payload clears and refills its main
	 * button list, and the strip is always rebuilt from it.
	 */
	MeunMsg						meunMsg		= new MeunMsg();
	HashMap<String, Boolean>	hashMap		= new HashMap<String, Boolean>();
	/**
	 * Kept for inflating views and for the Activity cast in menu_press, so the popup can only open
	 * when this view was created with an Activity context.
	 */
	Context						context;
	/**
	 * One of "CN", "TW" or any other code; it is read once at construction, so a later change to
	 * the stored preference takes effect only in a new view.
	 */
	String						language;

	public XBizChatEditView(Context context) {
		super(context);
		this.context = context;
		// The language code decides which label attribute is shown. When no preference is stored,
		// the device country code is used, so a device set to "US" gets the English labels.
		language = SharedPreferenceManager.getSharedPreferences(context)
				.getString("language", Locale.getDefault().getCountry());
	}

	public XBizChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		language = SharedPreferenceManager.getSharedPreferences(context)
				.getString("language", Locale.getDefault().getCountry());
	}

	@Override
	public void setView() {
		v = LayoutInflater.from(getContext()).inflate(R.layout.bizchatedit, null);
		// The ids must exist in R.layout.bizchatedit, or the casts and the listener wiring below
		// fail when setView runs.
		btnmeunSwitch = (ImageButton) v.findViewById(R.id.btnmeunSwitch);
		meunview = (LinearLayout) v.findViewById(R.id.meunview);
		editview = (LinearLayout) v.findViewById(R.id.editview);
		btnmeunSwitch.setOnClickListener(this);
		// Registration is what routes finished menu downloads to onEventRunEnd; without it the
		// strip stays empty.
		AndroidEventManager.getInstance().addEventListener(EventCode.BIZ_DownloadMeun, this, true);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first so its own buttons keep working; only the switch
		// button is handled here.
		super.onClick(v);
		if (v == btnmeunSwitch) {
			// Editor and menu are shown one at a time. Each press hides the visible one, shows the
			// other, and changes the button icon to match the new mode.
			if (editview.getVisibility() == View.VISIBLE) {
				btnmeunSwitch.setBackgroundResource(R.drawable.tab_btn_more);
				editview.setVisibility(View.GONE);
				meunview.setVisibility(View.VISIBLE);

			} else {
				btnmeunSwitch.setBackgroundResource(R.drawable.tab_keyboard);
				editview.setVisibility(View.VISIBLE);
				meunview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Other event codes are ignored. The payload is the first return parameter and is expected
		// to be the menu XML string.
		if (event.getEventCode() == EventCode.BIZ_DownloadMeun) {
			try {
				// If parsing throws, the rebuild is skipped, so the old buttons stay on screen
				// while meunMsg may already be cleared or only partly filled.
				getMeunSetup((String) event.getReturnParamAtIndex(0));
				updataMeunView();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新菜单栏视图
	 */
	private void updataMeunView() {
		// The strip is rebuilt from the model. "CN" and "TW" show their own labels; any other
		// language falls back to the English ones.
		meunview.removeAllViews();
		for (final MainMeunMSG mainMeunMSG : meunMsg.getMainMeunMsgs()) {
			if (language.equals("CN")) { // 中文
				RelativeLayout mainItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("zh_value"));
				mainItem.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						// A main button with children_num "0" opens its url directly. Any other
						// count, or none, opens the child popup instead.
						if ("0".equals(mainMeunMSG.mAttris.getAttributeValue("children_num"))) {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
									mainMeunMSG.mAttris.getAttributeValue("zh_value"),
									mainMeunMSG.mAttris.getAttributeValue("url"));
						} else {
							menu_press(mainMeunMSG.mAttris.getAttributeValue("zh_value"), arg0, mainMeunMSG);
						}
					}
				});
				// Width 0 with weight 1 splits the strip evenly, so three main buttons each get a
				// third of its width.
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				meunview.addView(mainItem, layoutParams);
			} else if (language.equals("TW")) { // 繁体
				RelativeLayout mainItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("ct_value"));
				mainItem.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						if ("0".equals(mainMeunMSG.mAttris.getAttributeValue("children_num"))) {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
									mainMeunMSG.mAttris.getAttributeValue("ct_value"),
									mainMeunMSG.mAttris.getAttributeValue("url"));
						} else {
							menu_press(mainMeunMSG.mAttris.getAttributeValue("ct_value"), arg0, mainMeunMSG);
						}
					}
				});
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				meunview.addView(mainItem, layoutParams);
			} else { // 英文
				RelativeLayout mainItem = creatMainMeunItem(mainMeunMSG.mAttris.getAttributeValue("en_value"));
				mainItem.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						if ("0".equals(mainMeunMSG.mAttris.getAttributeValue("children_num"))) {
							AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
									mainMeunMSG.mAttris.getAttributeValue("en_value"),
									mainMeunMSG.mAttris.getAttributeValue("url"));
						} else {
							menu_press(mainMeunMSG.mAttris.getAttributeValue("en_value"), arg0, mainMeunMSG);
						}
					}
				});
				android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				meunview.addView(mainItem, layoutParams);
			}
		}
	}

	/**
	 * Inflates one main button and sets its label. Click handling and layout params are added by
	 * the caller.
	 */
	private RelativeLayout creatMainMeunItem(final String str) {
		RelativeLayout mainItem = (RelativeLayout) ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
				.inflate(R.layout.item_main_meun, null);
		TextView textView = (TextView) mainItem.findViewById(R.id.tv);
		textView.setText(str);
		return mainItem;
	}

	/**
	 * Builds and shows a popup over the pressed main button, with one clickable row per child of
	 * mainMeunMSG, labelled in the current language. The name argument is not read here.
	 */
	public void menu_press(String name, View meun, final MainMeunMSG mainMeunMSG) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_chilren_meun, null);
		Activity activity = (Activity) context;
		// Row sizes and the popup offset are fractions of the display height, so they scale with
		// the screen.
		final int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		for (final ChildrenMenuMsg childrenMenuMsg : mainMeunMSG.getChildrenMeunMsgs()) {
			if (language.equals("CN")) { // 中文
				LinearLayout chilrlayout = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
				TextView textView = (TextView) chilrlayout.findViewById(R.id.chilren_tv);
				textView.setText(childrenMenuMsg.mAttris.getAttributeValue("zh_value"));
				// Each row is height/13 tall; on a 1300 px display a row is 100 px.
				layout.addView(chilrlayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height / 13, 1));
				chilrlayout.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
								childrenMenuMsg.mAttris.getAttributeValue("zh_value"),
								childrenMenuMsg.mAttris.getAttributeValue("url"));
					}
				});
			} else if (language.equals("TW")) { // 繁体
				LinearLayout chilrlayout = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
				TextView textView = (TextView) chilrlayout.findViewById(R.id.chilren_tv);
				textView.setText(childrenMenuMsg.mAttris.getAttributeValue("ct_value"));
				layout.addView(chilrlayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height / 13, 1));
				chilrlayout.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
								childrenMenuMsg.mAttris.getAttributeValue("ct_value"),
								childrenMenuMsg.mAttris.getAttributeValue("url"));
					}
				});
			} else { // 英文
				LinearLayout chilrlayout = (LinearLayout) inflater.inflate(R.layout.item_chilren_meun, null);
				TextView textView = (TextView) chilrlayout.findViewById(R.id.chilren_tv);
				textView.setText(childrenMenuMsg.mAttris.getAttributeValue("en_value"));
				layout.addView(chilrlayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height / 13, 1));
				chilrlayout.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
								childrenMenuMsg.mAttris.getAttributeValue("en_value"),
								childrenMenuMsg.mAttris.getAttributeValue("url"));
					}
				});
			}
		}
		// The popup is as wide as the pressed main button and as tall as its rows.
		final PopupWindow menuWindow = new PopupWindow(layout, meun.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside touchability together with the background drawable set below lets a touch
		// outside the popup dismiss it.
		menuWindow.setOutsideTouchable(true);
		menuWindow.update();
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		// showAsDropDown places the popup below the anchor, so the negative offset lifts it above
		// the button instead. For a 120 px button, a 1300 px display and three rows: -(120 +
		// 1300/40 + 3*1300/13) = -(120 + 32 + 300) = -452 px. getChildCount counts every child of
		// the inflated layout, so the offset matches the rows only when that layout starts with no
		// children.
		menuWindow.showAsDropDown(meun, 0, -meun.getHeight() - (height / 40) - layout.getChildCount() * height / 13);
	}

	/**
	 * Pull-parses the payload. The bizId of menustrip goes on meunMsg; each main_menu_button
	 * becomes a MainMeunMSG that is appended at its end tag; each children_menu_button is attached
	 * to the latest main button. Attributes that are missing or empty are not stored.
	 */
	private void getMeunSetup(final String xml) throws XmlPullParserException, IOException {
		// A null or empty payload leaves the menu model unchanged; any other replaces its buttons.
		if (!TextUtils.isEmpty(xml)) {
			// The list is cleared before parsing, so a payload that fails halfway leaves only the
			// buttons whose end tags were reached.
			meunMsg.getMainMeunMsgs().clear();
			XmlPullParser parser = Xml.newPullParser();
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// the encoding passed to setInput.
			ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(xml.getBytes());
			parser.setInput(arrayInputStream, "UTF-8");
			int type = parser.getEventType();
			MainMeunMSG mainMeunMSG = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("menustrip")) {
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "bizId"))) {
							meunMsg.mAttris.addAttribute("bizId", parser.getAttributeValue(null, "bizId"));
						}
					} else if (parser.getName().equals("main_menu_button")) {
						// A main button is built at its start tag, but it reaches the list only at
						// its matching end tag.
						mainMeunMSG = new MainMeunMSG();
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "name"))) {
							mainMeunMSG.mAttris.addAttribute("name", parser.getAttributeValue(null, "name"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "zh_value"))) {
							mainMeunMSG.mAttris.addAttribute("zh_value", parser.getAttributeValue(null, "zh_value"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "en_value"))) {
							mainMeunMSG.mAttris.addAttribute("en_value", parser.getAttributeValue(null, "en_value"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "ct_value"))) {
							mainMeunMSG.mAttris.addAttribute("ct_value", parser.getAttributeValue(null, "ct_value"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "children_num"))) {
							mainMeunMSG.mAttris.addAttribute("children_num",
									parser.getAttributeValue(null, "children_num"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "url"))) {
							mainMeunMSG.mAttris.addAttribute("url", parser.getAttributeValue(null, "url"));
						}
					} else if (parser.getName().equals("children_menu_button")) {
						ChildrenMenuMsg childrenMenuMsg = new ChildrenMenuMsg();
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "name"))) {
							childrenMenuMsg.mAttris.addAttribute("name", parser.getAttributeValue(null, "name"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "zh_value"))) {
							childrenMenuMsg.mAttris.addAttribute("zh_value",
									parser.getAttributeValue(null, "zh_value"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "en_value"))) {
							childrenMenuMsg.mAttris.addAttribute("en_value",
									parser.getAttributeValue(null, "en_value"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "ct_value"))) {
							childrenMenuMsg.mAttris.addAttribute("ct_value",
									parser.getAttributeValue(null, "ct_value"));
						}
						if (!TextUtils.isEmpty(parser.getAttributeValue(null, "url"))) {
							childrenMenuMsg.mAttris.addAttribute("url", parser.getAttributeValue(null, "url"));
						}
						// Children that appear before any main button are dropped. Children that
						// appear after a main button's end tag still join that button, because
						// mainMeunMSG is never reset.
						if (mainMeunMSG != null) {
							mainMeunMSG.getChildrenMeunMsgs().add(childrenMenuMsg);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("main_menu_button")) {
						if (mainMeunMSG != null) {
							// Main buttons keep document order, which becomes their left-to-right
							// order in the strip.
							meunMsg.getMainMeunMsgs().add(mainMeunMSG);
						}
					}
					break;
				}
				// next() advances one parse event. Text and other events fall through the switch
				// unchanged until END_DOCUMENT ends the loop.
				type = parser.next();
			}
		}
	}

}
