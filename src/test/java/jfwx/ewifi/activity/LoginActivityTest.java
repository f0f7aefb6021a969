/*
 * Robolectric tests of the login screen in its two flows: authentication on the official hotspot,
 * where the portal redirect opens the screen, and SMS login on another network. Each flow requests
 * a code, reads it from the backend, fails once with a changed code and then succeeds, after which
 * the main activity shows the account. Utils.tryBaidu answers 302 before authentication and 200
 * after it. Other tests check the phone number rule and the input checks and clickability of the
 * login button. waitFor polls in real time because the hotspot flow finishes on background work.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
	}

	/** The login screen; Robolectric reports the focused field only when told (a phone always has one). */
	static LoginActivity open(Intent login) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.et_login_code));
		return a;
	}

	static void type(LoginActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Taps a button as a finger would: only when it is clickable. */
	static void tap(View v) {
		// performClick fires the listener even on an unclickable view, so the assertion stops a
		// test passing through a tap a user could not make.
		assertTrue("clickable", v.isClickable());
		v.performClick();
	}

	/**
	 * Reads the message from the latest toast's tv_pop view, the custom toast shown on success.
	 */
	static String popup() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_pop)).getText().toString();
	}

	/**
	 * Keeps five characters and swaps the sixth between '0' and '1', so the result always differs:
	 * "123456" becomes "123450" and "123450" becomes "123451". The code needs at least six
	 * characters.
	 */
	static String wrong(String code) {
		return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
	}

	/**
	 * Checks the condition, then sleeps 100 ms and idles the looper 100 ms between tries, up to
	 * 100 tries or about 10 s; the assignment inside the loop test keeps the last result for the
	 * final assertion.
	 */
	static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 100 && !(ok = cond.getAsBoolean()); i++) {
			Thread.sleep(100);
			Device.idle(100);
		}
		assertTrue(ok);
	}

	@Test
	public void portalLoginOnOfficialHotspot() throws Exception {
		// The hotspot name e-WiFi selects the official flow, unlike HomeNet in the other tests.
		Device.wifi("e-WiFi");
		MainActivity main = UserLayoutTest.launch();
		// The automatic authentication finds no saved phone: the portal's redirect opens the login.
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's queue, so the lambda stores it
		// to use after the wait.
		waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(MainActivity.mAuthUrl.startsWith("http://portal.example/portal/login?"));
		LoginActivity a = open(next[0]);

		// Ten digits is refused before any code is requested.
		type(a, R.id.et_login_phonenum, "1391234567");
		a.findViewById(R.id.getverificationcode).performClick();
		assertEquals("请您输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_login_phonenum, "13912345678");
		a.findViewById(R.id.getverificationcode).performClick();
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		assertEquals("60秒后重新获取", ((TextView) a.findViewById(R.id.getverificationcode)).getText().toString());
		String code = Device.backend.smsCode("13912345678");
		assertNotNull(code);

		type(a, R.id.et_login_code, wrong(code));
		tap(a.findViewById(R.id.btn_login));
		// Both answers to the failure: the toast, and the progress closed (the button takes taps again).
		waitFor(() -> "认证失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
		// A failed authentication leaves the probe at 302, still unauthenticated.
		assertEquals(302, Utils.tryBaidu());

		type(a, R.id.et_login_code, code);
		tap(a.findViewById(R.id.btn_login));
		waitFor(() -> a.isFinishing());
		assertEquals("认证登录成功", popup());
		assertEquals(200, Utils.tryBaidu());
		// With no nickname the account tab shows the masked phone and zero points.
		main.findViewById(R.id.userinfo).performClick();
		assertEquals("139****5678", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
		assertEquals("0积分", ((TextView) main.findViewById(R.id.tv_integral)).getText().toString());
	}

	@Test
	public void smsLoginElsewhere() throws Exception {
		Device.wifi("HomeNet");
		MainActivity main = UserLayoutTest.launch();
		// With no saved account the head opens the login screen.
		main.findViewById(R.id.iv_head).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity a = open(login);

		type(a, R.id.et_login_phonenum, "13800000001");
		a.findViewById(R.id.getverificationcode).performClick();
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		String code = Device.backend.smsCode("13800000001");
		type(a, R.id.et_login_code, wrong(code));
		tap(a.findViewById(R.id.btn_login));
		// Off the hotspot a wrong code has its own message, not the authentication failure.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The number is checked again at login, so a correct code with a bad number is refused.
		type(a, R.id.et_login_phonenum, "23800000001");
		type(a, R.id.et_login_code, code);
		tap(a.findViewById(R.id.btn_login));
		assertEquals("请您输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(a, R.id.et_login_phonenum, "13800000001");
		tap(a.findViewById(R.id.btn_login));
		assertEquals("登录成功", popup());
		// The screen finishes only after a delay, hence the 2 s idle.
		Device.idle(2000);
		assertTrue(a.isFinishing());
		// The backend maps this phone to account 10001, the one other tests save directly.
		assertEquals("10001", Utils.getAccid());
		assertEquals("影迷小王", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.tv_integral)).getText().toString().endsWith("积分"));
	}

	@Test
	public void phoneNumberRule() {
		// The cases fix the rule as the shown data covers it: 11 digits with the prefixes 13, 14,
		// 15, 17 and 18 pass, while other prefixes, 10 or 12 digits, a letter, a leading space,
		// empty and null fail.
		for (String ok : new String[] { "13012345678", "14512345678", "15912345678", "17712345678", "18800000000" })
			assertTrue(ok, Utils.isMobileNum(ok));
		for (String bad : new String[] { "12012345678", "16012345678", "19012345678", "1381234567", "138123456789",
				"1381234567a", " 13812345678", "", null })
			assertFalse(bad, Utils.isMobileNum(bad));
	}

	@Test
	public void codeChecksAndButtonState() throws Exception {
		Device.wifi("HomeNet");
		LoginActivity a = open(new Intent());
		View login = a.findViewById(R.id.btn_login);
		type(a, R.id.et_login_phonenum, "13800000002");
		// The button starts unclickable; in screen b below, toggling the agreement box off and on
		// is enough to make it clickable.
		assertFalse(login.isClickable());
		a.findViewById(R.id.getverificationcode).performClick();
		String code = Device.backend.smsCode("13800000002");
		int toasts = ShadowToast.shownToastCount();
		// During the countdown another tap asks for nothing.
		a.findViewById(R.id.getverificationcode).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertSame(code, Device.backend.smsCode("13800000002"));
		// Five characters and seven characters both fail the code check.
		for (String c : new String[] { code.substring(0, 5), code + "1" }) {
			type(a, R.id.et_login_code, c);
			tap(login);
			assertEquals("请输入有效验证码", ShadowToast.getTextOfLatestToast());
		}
		CheckBox agree = (CheckBox) a.findViewById(R.id.cb_service);
		// Unchecking the agreement box makes the button unclickable; the second click below checks
		// it again.
		agree.performClick();
		assertFalse(login.isClickable());
		type(a, R.id.et_login_code, "");
		agree.performClick();
		tap(login);
		assertEquals("请输入有效验证码", ShadowToast.getTextOfLatestToast());
		// No failed attempt saved an account.
		assertEquals("", Utils.getAccid());
		// On an official hotspot an empty code has its own message.
		Device.wifi("e-WiFi");
		LoginActivity b = open(new Intent());
		type(b, R.id.et_login_phonenum, "13800000002");
		((CheckBox) b.findViewById(R.id.cb_service)).performClick();
		((CheckBox) b.findViewById(R.id.cb_service)).performClick();
		tap(b.findViewById(R.id.btn_login));
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The code service down: the request fails with its toast.
		Device.backend.stop();
		// With the backend stopped and cleared the code request fails and the screen toasts that
		// failure.
		Device.backend = null;
		LoginActivity c = open(new Intent());
		type(c, R.id.et_login_phonenum, "13800000003");
		c.findViewById(R.id.getverificationcode).performClick();
		assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
		// With no field focused, back still closes the screen.
		shadowOf(c).setCurrentFocus(null);
		c.findViewById(R.id.btn_back).performClick();
		assertTrue(c.isFinishing());
	}
}
