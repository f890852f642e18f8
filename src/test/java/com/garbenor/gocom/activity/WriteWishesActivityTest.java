package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.gocom.zx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteWishesActivityTest {

	@Test
	public void writeAWishAndSendIt() {
		WriteWishesActivity w = Robolectric.buildActivity(WriteWishesActivity.class,
				new Intent().putExtra("presentname", "李四")).setup().get();
		EditText et = (EditText) w.findViewById(R.id.send_wishes_et);
		assertEquals("李四为示例公司送上祝福", et.getText().toString());
		assertEquals("剩余:39", ((TextView) w.findViewById(R.id.remaining_words_tv)).getText().toString());
		et.setText("");
		w.findViewById(R.id.send_btn).performClick();
		assertEquals("祝福内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		et.setText("新年快乐\n万事如意");
		w.findViewById(R.id.send_btn).performClick();
		assertTrue(w.isFinishing());
		assertEquals(1, shadowOf(w).getResultCode());
		assertEquals("新年快乐 万事如意", shadowOf(w).getResultIntent().getStringExtra("wishcontent"));
	}
}
