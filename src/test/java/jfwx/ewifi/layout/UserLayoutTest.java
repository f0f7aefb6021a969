/*
 * Robolectric tests of the account tab. Each test first stores the login the app would have saved,
 * through Utils, and sometimes changes backend state through Device.post; only then does it call
 * launch, so the tab first shows with that state. Assertions read label texts and the unread
 * badge, follow the screens the tab starts through Robolectric's queue of started activities, and
 * post to the backend again to check what it holds.
 */
package jfwx.ewifi.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import jfwx.ewifi.Device;
import jfwx.ewifi.activity.LoginActivity;
import jfwx.ewifi.activity.SettingActivity;
import jfwx.ewifi.activity.SignGiftActivity;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLayoutTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
	}

	/** The launcher on a later launch (guide already seen), past the splash, on the account tab. */
	public static MainActivity launch() {
		// commit() writes at once, so the flag is already stored when buildActivity creates the
		// launcher.
		Device.app().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstTime", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.idle(5000);
		main.findViewById(R.id.userinfo).performClick();
		Device.idle(500);
		return main;
	}

	/** What the app stores after a login (LoginActivity.loginCenter). */
	public static void loggedIn(String accid, String mobile, String nick, String avatar) {
		Utils.savePhoneNumber(mobile);
		Utils.saveAccid(accid);
		Utils.saveNickName(nick);
		Utils.saveAvatar(avatar);
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static String started(MainActivity main) {
		// getNextStartedActivity removes the intent it returns, so each call reports only what was
		// started since the previous call, and null means nothing was.
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static String post(String path, String accid) throws Exception {
		// accid is the only parameter sent, which is how the account calls in these tests address
		// a user.
		return Device.post(path, "accid", accid);
	}

	@Test
	public void pointsBadgeSignOnceAndLogout() throws Exception {
		loggedIn("10002", "13800000002", "星光", "character_girl");
		MainActivity main = launch();
		// The name, 0 points and the unread count of 2 are what the backend holds for 10002 before
		// any call.
		assertEquals("星光", text(main, R.id.tv_login));
		assertEquals("0积分", text(main, R.id.tv_integral));
		View badge = main.findViewById(R.id.number_of_read_messages);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", ((TextView) badge).getText().toString());
		assertEquals("每日签到", text(main, R.id.tv_sign));

		// The first tap of the day signs in: the toast, the new label and 5 more points (0 to 5)
		// appear, and no screen opens.
		main.findViewById(R.id.rl_sign).performClick();
		Device.idle(100);
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("签到成功", ((TextView) toast.findViewById(R.id.tv_pop)).getText().toString());
		assertEquals("看本月奖励", text(main, R.id.tv_sign));
		assertEquals("5积分", text(main, R.id.tv_integral));
		assertNull(started(main));
		// Second tap the same day: no new sign-in, the month's rewards open instead.
		main.findViewById(R.id.rl_sign).performClick();
		assertEquals(SignGiftActivity.class.getName(), started(main));
		// The sign-in reached the server and is not only shown on the screen: the account data
		// there now says 5.
		assertTrue(post("/cinema/accountCenter/getUserData", "10002").contains("\"integral\":\"5\""));

		// Logout runs in SettingActivity, built from the intent the settings row started. After
		// the exit button, the tab falls back to its logged-out labels and the stored accid is
		// empty.
		main.findViewById(R.id.rl_set_up).performClick();
		Intent setting = shadowOf(main).getNextStartedActivity();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
		s.findViewById(R.id.btn_exit_login).performClick();
		Device.idle(100);
		assertTrue(s.isFinishing());
		assertEquals("已退出", ShadowToast.getTextOfLatestToast());
		assertEquals("点击登录", text(main, R.id.tv_login));
		assertEquals("我的积分", text(main, R.id.tv_integral));
		assertEquals("每日签到", text(main, R.id.tv_sign));
		assertEquals("", Utils.getAccid());
		main.findViewById(R.id.rl_sign).performClick();
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void anAvatarNameWithADigitLeavesTheAccountShown() throws Exception {
		// The avatar with a digit is set both on the backend and in local storage, so both hold it
		// before the tab opens.
		Device.post("/account/editUser", "accid", "10002", "avatar", "animal_cat2");
		loggedIn("10002", "13800000002", "星光", "animal_cat2");
		MainActivity main = launch();
		assertEquals("星光", text(main, R.id.tv_login));
		assertEquals("0积分", text(main, R.id.tv_integral));
		// what HeadPortraitActivity broadcasts after an edit
		main.sendBroadcast(new Intent("android.intent.edit.User").putExtra("EditUser", "Success").putExtra("NickName", "小星")
				.putExtra("Head", "animal_cat2"));
		Device.idle(100);
		// The broadcast alone renames the shown nickname; nothing is posted to the backend for it.
		assertEquals("小星", text(main, R.id.tv_login));
	}

	@Test
	public void loggedOutRowsAskForLogin() {
		MainActivity main = launch();
		assertEquals("点击登录", text(main, R.id.tv_login));
		// Each click is checked right after it, since started() takes the intent off the queue;
		// every row in this list must open the login screen.
		for (int id : new int[] { R.id.iv_head, R.id.rl_sign, R.id.rl_integral, R.id.rl_shopping, R.id.rl_want_to_go,
				R.id.rl_my_gift, R.id.rl_my_message }) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), started(main));
		}
		// Feedback and settings open without a login.
		main.findViewById(R.id.rl_my_speak).performClick();
		assertEquals(jfwx.ewifi.activity.FeedbackActivity.class.getName(), started(main));
		main.findViewById(R.id.rl_set_up).performClick();
		assertEquals(SettingActivity.class.getName(), started(main));
	}

	@Test
	public void signedTodayAndNothingUnread() throws Exception {
		// Signing 10001 in on the backend before launch makes the tab open in its signed-today
		// state.
		post("/cinema/sign/doSign", "10001");
		loggedIn("10001", "13800000001", "影迷小王", "animal_cat");
		MainActivity main = launch();
		assertEquals(View.GONE, main.findViewById(R.id.number_of_read_messages).getVisibility());
		assertEquals("看本月奖励", text(main, R.id.tv_sign));
		// The points are read from the screen, not fixed: 10001's seeded sign-ins give 5 for each
		// earlier day of the month. On the 10th that is 45, plus 5 for today's sign-in, so 50.
		String points = text(main, R.id.tv_integral);
		main.findViewById(R.id.rl_sign).performClick();
		assertEquals(SignGiftActivity.class.getName(), started(main));
		// Opening the month's rewards must leave the points unchanged.
		assertEquals(points, text(main, R.id.tv_integral));
		// The backend's integral must equal the shown figure without its 积分 suffix.
		assertTrue(post("/cinema/accountCenter/getUserData", "10001").contains("\"integral\":\"" + points.replace("积分", "") + "\""));
	}
}
