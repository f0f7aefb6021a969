/*
 * Tests the sign-in gift screen with native graphics, so the calendar view can really be drawn
 * into a bitmap and its pixels read. Device.signed seeds the signed days for 10002. draw() renders
 * the calendar, and mark() works out a sample point for a given day from the current month's
 * layout and returns the colour there, which is compared with MARK. The 7-, 15- and 30-day claim
 * buttons are checked for enabled state, toast text, label and the number of change callbacks, and
 * a fresh screen must remember which gifts were claimed.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.time.LocalDate;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sign-in gifts: the month's calendar with the signed days marked, and the 7/15/30-day claims. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignGiftActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
		IntegralTest.login("10002", "13800000002", "星光", "character_girl");
	}

	@Test
	public void signedDaysAreMarkedAndEachReachedGiftIsClaimedOnce() throws Exception {
		// Fifteen signed days reach the 7- and 15-day gifts but not the 30-day one.
		Device.signed("10002", 15);
		final int[] changes = { 0 };
		// A one-element array lets the lambda count callbacks. Only the two successful claims add
		// to it; refused taps leave it at 2.
		SignGiftActivity.setOnChangeListener(() -> changes[0]++);
		SignGiftActivity a = Robolectric.buildActivity(SignGiftActivity.class).setup().get();
		assertEquals("本月累计签到15天", IntegralTest.text(a, R.id.tv_sign_total_date));
		assertEquals("75积分", IntegralTest.text(a, R.id.user_integrationn));
		Bitmap cal = draw(a.findViewById(R.id.signCalendar));
		// Days 1–15 must be marked and 16–28 must not. Day 28 is the last day every month has, so
		// the loops fit any month.
		for (int day = 1; day <= 15; day++) {
			assertEquals("day " + day, MARK, mark(cal, day));
		}
		for (int day = 16; day <= 28; day++) {
			assertNotEquals("day " + day, MARK, mark(cal, day));
		}

		View seven = a.findViewById(R.id.sign_seven_recieve), fifteen = a.findViewById(R.id.sign_fifty_recieve),
				thirty = a.findViewById(R.id.sign_thirty_recieve);
		assertTrue(seven.isEnabled() && fifteen.isEnabled());
		assertFalse(thirty.isEnabled()); // 30 days not reached
		seven.performClick();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已领取", IntegralTest.text(a, R.id.sign_seven_recieve));
		assertFalse(seven.isEnabled());
		thirty.performClick(); // not reached: refused while the 15-day gift is still open
		assertEquals("领取失败", ShadowToast.getTextOfLatestToast());
		fifteen.performClick();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, changes[0]);
		// Claimed once: the backend refuses a second claim.
		seven.performClick();
		assertEquals("领取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, changes[0]);

		SignGiftActivity again = Robolectric.buildActivity(SignGiftActivity.class).setup().get();
		assertEquals("已领取", IntegralTest.text(again, R.id.sign_seven_recieve));
		assertEquals("已领取", IntegralTest.text(again, R.id.sign_fifty_recieve));
		assertEquals("领取", IntegralTest.text(again, R.id.sign_thirty_recieve));
		assertFalse(again.findViewById(R.id.sign_thirty_recieve).isEnabled());
	}

	/**
	 * The exact colour the calendar draws for a signed day.
	 */
	static final int MARK = Color.rgb(0xFF, 0x8A, 0x00);

	static Bitmap draw(View v) {
		// The bitmap takes the view's laid-out size, so the view must already be laid out.
		// createBitmap throws if either size is zero.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The colour inside the day's cell of this month, above its number. */
	static int mark(Bitmap cal, int day) {
		// The month's layout is computed from today's date, so the calendar under test must be
		// showing the current month.
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		// DayOfWeek runs Monday=1 … Sunday=7, so % 7 puts Sunday in column 0. rows = the number of
		// week rows plus one heading row. Example: a month starting on Wednesday (start 3) with 31
		// days gives (3+31+6)/7 = 5 weeks, so 6 rows.
		int start = first.getDayOfWeek().getValue() % 7, rows = (start + first.lengthOfMonth() + 6) / 7 + 1;
		float w = cal.getWidth() / 7f, h = cal.getHeight() / (float) rows;
		int i = start + day - 1;
		// For day 1 of that month, i = 3, giving column 3 with x at the middle of cell 3, and week
		// row 0. The +1.5 skips the heading row to reach the middle of the cell, and the point is
		// then raised by 0.3 of the smaller cell side so it lands above the number.
		return cal.getPixel((int) (w * (i % 7 + 0.5f)), (int) (h * (i / 7 + 1.5f) - Math.min(w, h) * 0.3f));
	}

	@Test
	public void noSignsMarkNothingAndAnUnknownAccountIsRefused() throws Exception {
		SignGiftActivity a = Robolectric.buildActivity(SignGiftActivity.class).setup().get();
		assertEquals("本月累计签到0天", IntegralTest.text(a, R.id.tv_sign_total_date));
		Bitmap cal = draw(a.findViewById(R.id.signCalendar));
		for (int day = 1; day <= 28; day++) {
			assertNotEquals("day " + day, MARK, mark(cal, day));
		}
		// After the avatar is changed to a name ending in a digit, a fresh screen must still show
		// the user's name.
		assertEquals("00", IntegralTest.post("/account/editUser", "accid", "10002", "avatar", "animal_cat2"));
		assertEquals("星光", IntegralTest.text(Robolectric.buildActivity(SignGiftActivity.class).setup().get(), R.id.user_name));
		// An account the backend does not know makes the screen's data request fail, which shows
		// the failure toast.
		IntegralTest.login("99999", "13800000099", "", "");
		Robolectric.buildActivity(SignGiftActivity.class).setup();
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}
}
