/*
 * Robolectric tests of the points screens (points centre, my points list, earn points) against the
 * backend started in setUp and the account saved by login. The static helpers login, post, text,
 * rows, row and loadMore are also used by the mall and gift tests, so their behaviour is shared.
 * Each test seeds backend data first (signed days, claims) and saves the account, then builds the
 * activity, whose setup reads both. Points are checked as label text, so their counts follow the
 * backend's rules as the asserted numbers show.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.UserLayout;
import jfwx.ewifi.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Points: the points centre, my points list, earn points. */
@RunWith(RobolectricTestRunner.class)
public class IntegralTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
		login("10002", "13800000002", "星光", "character_girl");
	}

	/**
	 * Writes the four account values through Utils; activities built afterwards read them, and a
	 * second call replaces the previous account.
	 */
	static void login(String accid, String mobile, String nick, String avatar) {
		Utils.savePhoneNumber(mobile);
		Utils.saveAccid(accid);
		Utils.saveNickName(nick);
		Utils.saveAvatar(avatar);
	}

	/**
	 * Posts the key-value pairs to the backend path and returns the reply's "code" field; the
	 * tests treat "00" as accepted and see "02" when a claim is refused. JSONObject throws if the
	 * reply is not JSON or lacks the field.
	 */
	static String post(String path, String... kv) throws Exception {
		return new JSONObject(Device.post(path, kv)).getString("code");
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView in the activity's layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the message from the latest toast's custom view; a toast without a tv_tishi view
	 * inside it would fail here.
	 */
	static String toastTip() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_tishi)).getText().toString();
	}

	@Test
	public void pointsCentreShowsHotItemsAndSignsOnceADay() throws Exception {
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		// The account tab sits in its own host activity so the test can watch it update when the
		// centre activity signs in.
		UserLayout account = new UserLayout(main); // the account tab, told of points changes
		main.setContentView(account);
		IntegrationCenterActivity a = Robolectric.buildActivity(IntegrationCenterActivity.class).setup().get();
		assertEquals("星光", text(a, R.id.user_name));
		assertEquals("0积分", text(a, R.id.user_integrationn));
		GridView hot = (GridView) a.findViewById(R.id.gift_gridView);
		assertEquals(4, hot.getAdapter().getCount());
		assertTrue(Device.texts(hot).containsAll(Arrays.asList("电影票兑换券", "500积分兑换2D电影票一张", "爆米花中份")));

		assertEquals("每日签到", text(a, R.id.sign_textView));
		// The first tap signs in: the label changes and points go from 0 to 5 on both the centre
		// and the account tab.
		a.findViewById(R.id.sign_layout).performClick();
		assertEquals("看本月奖励", text(a, R.id.sign_textView));
		assertEquals("5积分", text(a, R.id.user_integrationn));
		assertEquals("5积分", ((TextView) account.findViewById(R.id.tv_integral)).getText().toString());
		assertEquals("看本月奖励", ((TextView) account.findViewById(R.id.tv_sign)).getText().toString());
		// Signed today: the next tap shows this month's rewards instead of signing again.
		a.findViewById(R.id.sign_layout).performClick();
		assertEquals(SignGiftActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5积分", text(a, R.id.user_integrationn));

		// Lets queued work run before the grid's child at index 1 is tapped.
		Device.idle(100);
		hot.getChildAt(1).performClick();
		assertEquals(IntegralMallActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_jilu).performClick();
		assertEquals(MyIntegralActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.earn_integration_layout).performClick();
		assertEquals(EarnIntegralActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myPointsListPagesUntilThereIsNoMore() throws Exception {
		// Seeds 15 signed days for the account; at 5 points each that is the 75 the header shows,
		// and the list pages 10 rows first and then the remaining 5.
		Device.signed("10002", 15);
		MyIntegralActivity a = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_my_intergral);
		assertEquals("75分", text(a, R.id.tv_inyegrals));
		assertEquals(10, rows(list));
		assertTrue(Device.texts(list).containsAll(Arrays.asList("每日签到", "+5")));

		// With the backend stopped the load gets no reply; a fresh backend is then started and has
		// to be seeded again, and the next load still brings rows 11 to 15.
		Device.backend.stop();
		loadMore(list); // no reply: the footer stops loading and the same page is asked again
		Device.backend();
		Device.signed("10002", 15);
		loadMore(list);
		assertEquals(15, rows(list));
		// A load past the last page only toasts; unlike the empty-account case the list stays
		// visible.
		loadMore(list);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(15, rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	/**
	 * Counts only data rows: with 10 items, one header and one footer, getCount is 12 and this
	 * returns 10.
	 */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown view of the list's row i (0 the first item). */
	static View row(ListView list, int i) {
		// getChildAt indexes shown children only, so item i maps to child i plus the header count
		// minus the first visible position; with one header and position 0 first, item 0 is child
		// 1. An item scrolled off screen gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Scrolls to the end of the list and taps its "加载更多" footer. */
	static void loadMore(ListView list) {
		// Scrolls by half a screen until the last position, the footer included, is visible; the
		// cap of 20 steps stops a list that cannot scroll further.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Finds the footer among the shown rows by its label and taps its first child, not the
			// row itself, then idles for the reply.
			if (Device.texts(v).contains("加载更多")) {
				((android.view.ViewGroup) v).getChildAt(0).performClick();
				Device.idle(100);
				return;
			}
		}
		// Reached when no shown row carries the label, for example when the list never scrolled
		// far enough.
		throw new AssertionError("no load-more footer shown");
	}

	@Test
	public void earnPointsClaimsEachTaskOnce() throws Exception {
		// A one-element array lets the lambda count calls, since the captured variable must be
		// effectively final.
		final int[] changes = { 0 };
		// The listener is static and must be set before the activity is built; the test expects it
		// to fire once for each of the four claims.
		EarnIntegralActivity.setOnChangeListener(() -> changes[0]++);
		EarnIntegralActivity a = Robolectric.buildActivity(EarnIntegralActivity.class).setup().get();
		assertEquals("0积分", text(a, R.id.user_jifen));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_everyday_task).getVisibility());
		a.findViewById(R.id.btn_sign).performClick();
		// Claims add up to the final total: 0 + 5 (sign) + 100 (member) + 10 (nickname) + 10
		// (avatar) = 125.
		assertEquals("恭喜您获得5积分", toastTip());
		assertDone(a, R.id.btn_sign);
		assertEquals("5积分", text(a, R.id.user_jifen));

		a.findViewById(R.id.btn_novive_task).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_everyday_task).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_novice_task).getVisibility());
		a.findViewById(R.id.btn_register_member_receive).performClick();
		assertEquals("恭喜您获得100积分", toastTip());
		a.findViewById(R.id.btn_set_nickname_receive).performClick();
		a.findViewById(R.id.btn_set_head_receive).performClick();
		assertEquals("恭喜您获得10积分", toastTip());
		assertEquals("125积分", text(a, R.id.user_jifen));
		assertEquals(4, changes[0]);

		a.findViewById(R.id.btn_game_task).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.rl_novice_task).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_game_task).getVisibility());
		// Game task states come from the backend data; this account has played the first game and
		// not the second.
		assertEquals("已领取", text(a, R.id.btn_game_jianren_receive)); // played
		assertEquals("领取", text(a, R.id.btn_mengyibao_receive)); // not played
		a.findViewById(R.id.btn_everyDay_task).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_everyday_task).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_game_task).getVisibility());

		// Claimed once: opened again every task shows claimed, and the backend refuses a second claim.
		EarnIntegralActivity again = Robolectric.buildActivity(EarnIntegralActivity.class).setup().get();
		for (int id : new int[] { R.id.btn_sign, R.id.btn_register_member_receive, R.id.btn_set_nickname_receive, R.id.btn_set_head_receive }) {
			assertDone(again, id);
		}
		// A repeated claim posted straight to the backend is refused with "02" and the total stays
		// 125.
		assertEquals("02", post("/integral/ReceivePoints", "accid", "10002", "type", "1"));
		assertEquals("125积分", text(again, R.id.user_jifen));
	}

	/**
	 * Done means the claimed label and a disabled button.
	 */
	static void assertDone(Activity a, int id) {
		assertEquals("已领取", text(a, id));
		assertFalse(((Button) a.findViewById(id)).isEnabled());
	}

	@Test
	public void newAccountShowsItsPhoneAndOnlyTheMemberTaskClaimable() throws Exception {
		// Registers the phone through the SMS code flow, reading the issued code from the backend.
		assertEquals("00", post("/login/sendSms", "mobile", "13800000009"));
		assertEquals("00", post("/login/sms", "mobile", "13800000009", "verCode", Device.backend.smsCode("13800000009"), "trade", "1"));
		// Empty nickname and avatar make both screens fall back to the masked phone: first three
		// digits, four stars, last four.
		login("10003", "13800000009", "", "");
		IntegrationCenterActivity c = Robolectric.buildActivity(IntegrationCenterActivity.class).setup().get();
		assertEquals("138****0009", text(c, R.id.user_name));
		EarnIntegralActivity e = Robolectric.buildActivity(EarnIntegralActivity.class).setup().get();
		assertEquals("138****0009", text(e, R.id.user_name));
		// Only the member task can be claimed; nickname and avatar tasks show the claim label but
		// stay disabled while those values are unset.
		assertTrue(e.findViewById(R.id.btn_register_member_receive).isEnabled());
		for (int id : new int[] { R.id.btn_set_nickname_receive, R.id.btn_set_head_receive }) {
			assertEquals("领取", text(e, id));
			assertFalse(e.findViewById(id).isEnabled());
		}
	}

	@Test
	public void avatarNameWithADigitStillShowsTheUserData() throws Exception {
		// One signed day gives 5 points, which all three screens should still show after the
		// avatar name changes.
		Device.signed("10002", 1);
		assertEquals("00", post("/account/editUser", "accid", "10002", "avatar", "animal_cat2"));
		Utils.saveAvatar("animal_cat2");
		assertEquals("星光", text(Robolectric.buildActivity(IntegrationCenterActivity.class).setup().get(), R.id.user_name));
		assertEquals("5积分", text(Robolectric.buildActivity(EarnIntegralActivity.class).setup().get(), R.id.user_jifen));
		assertEquals("5分", text(Robolectric.buildActivity(MyIntegralActivity.class).setup().get(), R.id.tv_inyegrals));
	}

	@Test
	public void unknownAccountIsRefused() throws Exception {
		// The backend does not know this account: the centre toasts a failure, and my points
		// toasts no more data, hides its list and shows the empty message.
		login("99999", "13800000099", "", "");
		Robolectric.buildActivity(IntegrationCenterActivity.class).setup();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		MyIntegralActivity a = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.lv_my_intergral).getVisibility());
		assertTrue(Device.texts(Device.root(a)).contains("还没有积分呢,快去赚积分!"));
	}
}
