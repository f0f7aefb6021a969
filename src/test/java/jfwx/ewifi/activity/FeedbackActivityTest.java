/*
 * Tests the feedback screen: the send rules for content and contact, the success popup that closes
 * the screen two seconds later, the 500-character limit with its live counter, and the confirm
 * dialog shown when leaving with text. The key helper inserts one character at the cursor rather
 * than replacing the whole text, so the limit is checked the way typing triggers it.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.UserLayoutTest;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
	}

	static String popup(int id) {
		// The success and empty-content messages are toasts with their own layout, so their texts
		// are found by id in the toast's view rather than through the toast text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	static void send(FeedbackActivity f, String content, String contact) {
		((EditText) f.findViewById(R.id.et_feedback)).setText(content);
		((EditText) f.findViewById(R.id.et_contact)).setText(contact);
		f.findViewById(R.id.btn_send).performClick();
	}

	/** Types one character at the cursor, as the keyboard does. */
	static void key(EditText e, String c) {
		e.getText().insert(e.getSelectionStart(), c);
	}

	@Test
	public void sendFeedback() {
		MainActivity main = UserLayoutTest.launch();
		main.findViewById(R.id.rl_my_speak).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, i).setup().get();
		// Empty content is refused first; a contact mixing letters and digits is neither all
		// digits nor an email and gets a plain toast instead of the popup.
		send(f, "", "10001");
		assertEquals("请填写意见内容", popup(R.id.tv_pop));
		send(f, "影厅WiFi信号很好", "qq10001");
		assertEquals("QQ、邮箱或者手机号格式错误", ShadowToast.getTextOfLatestToast());
		send(f, "影厅WiFi信号很好", "10001");
		assertEquals("提交成功", popup(R.id.tv_pop));
		assertEquals("(2秒之后返回上一页)", popup(R.id.tv_tishi));
		assertFalse(f.isFinishing());
		// The screen finishes only after 2 s of main-looper time pass.
		Device.idle(2000);
		assertTrue(f.isFinishing());

		// A second screen from the same entry accepts an email address as the contact.
		main.findViewById(R.id.rl_my_speak).performClick();
		f = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		send(f, "希望增加更多影院", "fan@example.com");
		assertEquals("提交成功", popup(R.id.tv_pop));
	}

	@Test
	public void fiveHundredCharacterLimitAndLeaving() {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText e = (EditText) f.findViewById(R.id.et_feedback);
		TextView left = (TextView) f.findViewById(R.id.tv_word_number);
		// 499 characters leave room for exactly 1, and the cursor at the end makes the next key
		// append.
		e.setText(new String(new char[499]).replace('\0', '好'));
		e.setSelection(499);
		assertEquals("您还可以输入1个字符", left.getText().toString());
		key(e, "影");
		assertEquals("您还可以输入0个字符", left.getText().toString());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The 501st character is cut off: the length stays 500, the text still ends with the 500th
		// character, and a limit toast is shown.
		key(e, "院");
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals(500, e.length());
		assertTrue(e.getText().toString().endsWith("好影"));
		assertEquals("您还可以输入0个字符", left.getText().toString());

		// Leaving with text asks first; cancel keeps the screen, confirm leaves.
		f.findViewById(R.id.btn_back).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要放弃编辑么？", shadowOf(d).getMessage().toString());
		// Cancel keeps the screen and the typed text.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle(100);
		assertFalse(f.isFinishing());
		assertEquals(500, e.length());
		f.findViewById(R.id.btn_back).performClick();
		// Confirm on a fresh dialog leaves the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle(100);
		assertTrue(f.isFinishing());
		// With both fields empty it leaves at once.
		FeedbackActivity g = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		g.findViewById(R.id.btn_back).performClick();
		assertTrue(g.isFinishing());
	}

	@Test
	public void contactIsDigitsAnEmailOrNothing() {
		// isNumeric accepts the empty string, which is why a blank contact passes; "138-0000" and
		// "fan@example" fail both checks.
		assertTrue(Utils.isNumeric("10001") && Utils.isNumeric(""));
		assertTrue(Utils.isValidEmailAddress("fan.01@mail.example.com"));
		assertFalse(Utils.isNumeric("138-0000") || Utils.isValidEmailAddress("138-0000"));
		assertFalse(Utils.isNumeric("fan@example") || Utils.isValidEmailAddress("fan@example"));
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Content with no contact at all still submits.
		send(f, "没有留联系方式", "");
		assertEquals("提交成功", popup(R.id.tv_pop));
	}
}
