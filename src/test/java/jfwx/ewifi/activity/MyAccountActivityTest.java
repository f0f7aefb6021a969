/*
 * Robolectric tests of the account screen, opened from the main activity's head for a logged-in
 * account. Nickname edits go through a dialog, avatar choice through HeadPortraitActivity started
 * for a result, and each change is checked in three places: this screen, the backend's stored user
 * fetched by user(), and the main activity after idling. The second test checks the nickname
 * field's input limits.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.UserLayoutTest;
import jfwx.ewifi.networkcmd.HttpCmd;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
		UserLayoutTest.loggedIn("10001", "13800000001", "影迷小王", "animal_cat");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Posts accid 10001 to the backend's getUser path and returns the raw reply, which tests
	 * search for JSON fragments.
	 */
	static String user() {
		return HttpCmd.post("http://portal.example/account/getUser",
				java.util.Collections.singletonList(new BasicNameValuePair("accid", "10001")));
	}

	@Test
	public void nicknameAvatarAndPhone() throws Exception {
		MainActivity main = UserLayoutTest.launch();
		// For a logged-in account the head opens this screen rather than the login.
		main.findViewById(R.id.iv_head).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class, i).setup().get();
		assertEquals("影迷小王", text(a, R.id.tv_name));
		assertEquals("138****0001", text(a, R.id.tv_account_userphone));

		a.findViewById(R.id.account_username_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText name = (EditText) d.findViewById(R.id.et_modified_nickname);
		assertEquals("影迷小王", name.getText().toString());
		// An empty nickname is refused with a toast and the dialog stays open.
		name.setText("");
		d.findViewById(R.id.btn_determine).performClick();
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		name.setText("爱看片的小王");
		d.findViewById(R.id.btn_determine).performClick();
		assertFalse(d.isShowing());
		assertEquals("爱看片的小王", text(a, R.id.tv_name));
		assertTrue(user().contains("\"nick_name\":\"爱看片的小王\""));
		// The main activity's account tab updates after queued work runs.
		Device.idle(100);
		assertEquals("爱看片的小王", text(main, R.id.tv_login));

		a.findViewById(R.id.account_userhead_layout).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		HeadPortraitActivity h = Robolectric.buildActivity(HeadPortraitActivity.class, pick).setup().get();
		h.findViewById(R.id.btn_sorts).performClick();
		Device.idle(100);
		GridView grid = (GridView) h.findViewById(R.id.gv_head_portrait);
		assertEquals(6, grid.getAdapter().getCount());
		// The sixth-category grid holds six avatars; child 1 is sorts_baseball, saved to the
		// backend before the result returns.
		grid.getChildAt(1).performClick();
		assertTrue(h.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
		assertTrue(user().contains("\"avatar\":\"sorts_baseball\""));
		// The two activities are built separately, so the result is handed to the account screen
		// by hand.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(h).getResultIntent());
		assertEquals(R.drawable.sorts_baseball,
				shadowOf(((ImageView) a.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId());
		Device.idle(100);
		assertEquals(R.drawable.sorts_baseball,
				shadowOf(((ImageView) main.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.account_userphone_layout).performClick();
		UserNumberActivity n = Robolectric.buildActivity(UserNumberActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("138****0001", text(n, R.id.tv_number));
	}

	@Test
	public void nicknameKeepsTenCharactersAndNoLoneSpace() {
		MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		a.findViewById(R.id.account_username_layout).performClick();
		EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_modified_nickname);
		name.setText("");
		// Input stops at ten characters: twelve appended to an empty field keep the first ten.
		name.getText().append("一二三四五六七八九十拾壹");
		assertEquals("一二三四五六七八九十", name.getText().toString());
		name.setText("小王");
		// A lone appended space is dropped, while a space inside appended text is kept.
		name.getText().append(" ");
		assertEquals("小王", name.getText().toString());
		name.getText().append("a b");
		assertEquals("小王a b", name.getText().toString());
	}
}
