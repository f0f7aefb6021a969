/*
 * Robolectric tests of the my gifts list and the gift detail against the backend, for account
 * 10002. fiveGifts seeds sign days and five claims; the list then shows pages of five, pull to
 * refresh reloads page one with the newest gift first, and load more adds the next page. Tests
 * also cover a load that gets no reply, after which the same page is asked again, and the empty
 * page whose retry reloads. Helpers from IntegralTest count, find and load rows.
 */
package jfwx.ewifi.activity;

import static jfwx.ewifi.activity.IntegralTest.post;
import static jfwx.ewifi.activity.IntegralTest.row;
import static jfwx.ewifi.activity.IntegralTest.rows;
import static jfwx.ewifi.activity.IntegralTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My gifts (list, pull to refresh, load more) and the gift detail. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
		IntegralTest.login("10002", "13800000002", "星光", "character_girl");
	}

	/**
	 * Every claim is made for account 10002 and its phone and must be accepted with "00".
	 */
	static void claim(String path, String idName, String id) throws Exception {
		assertEquals("00", post(path, idName, id, "accid", "10002", "receive_mobile", "13800000002"));
	}

	static void fiveGifts() throws Exception {
		// The 15 signed days come first, before the sign gift claims for 7 and 15 days; five
		// claims give five gifts.
		Device.signed("10002", 15);
		claim("/cinema/api/voucher/getcoupon", "voucher_id", "1");
		claim("/cinema/api/activity/getgift", "activity_id", "1");
		claim("/cinema/api/activity/getgift", "activity_id", "2");
		claim("/cinema/sign/getSignGift", "signType", "7");
		claim("/cinema/sign/getSignGift", "signType", "15");
	}

	@Test
	public void giftsPageAndRefreshAndOpenTheirDetail() throws Exception {
		fiveGifts();
		MyGiftActivity a = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_my_gift);
		assertEquals(5, rows(list));
		assertTrue(Device.texts(list).contains("签到15天礼包"));
		// Five rows fill the first page and there is no second, so the count stays 5.
		IntegralTest.loadMore(list); // past the end: nothing more
		assertEquals(5, rows(list));

		claim("/cinema/api/voucher/getcoupon", "voucher_id", "6");
		// After a sixth claim the refresh reloads page one, still five rows with the new voucher
		// first; load more then adds the sixth.
		pull(list);
		assertEquals(5, rows(list)); // page 1 again, the newest gift first
		assertTrue(Device.texts(row(list, 0)).contains("上海人民广场影城20元代金券"));
		IntegralTest.loadMore(list);
		assertEquals(6, rows(list));

		// row only finds shown children, so the list returns to its top before row 0 is tapped.
		top(list);
		row(list, 0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		GiftDetailActivity d = Robolectric.buildActivity(GiftDetailActivity.class, detail).setup().get();
		assertEquals("上海人民广场影城20元代金券", text(d, R.id.gift_name));
		assertEquals("未使用", text(d, R.id.tv_gift_state));
		// The voucher code is twelve digits and the validity date has the form yyyy-MM-dd.
		assertTrue(text(d, R.id.tv_gift_certificates).matches("\\d{12}"));
		assertTrue(text(d, R.id.tv_specific_instructions).endsWith("券码仅限本人使用，过期作废。")); // a voucher's details
		assertTrue(text(d, R.id.tv_gift_effectivetime).matches("\\d{4}-\\d{2}-\\d{2}"));

		row(list, 1).performClick(); // the 15-day sign gift, a gift of type 1: its introduction
		d = Robolectric.buildActivity(GiftDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("签到15天礼包", text(d, R.id.gift_name));
		assertEquals("请在有效期内凭券码到影院前台兑换。", text(d, R.id.tv_specific_instructions));
		assertEquals("本月累计签到15天奖励：爆米花2份", text(d, R.id.gift_introduction));
	}

	@Test
	public void loadMoreWithNoReplyStopsAndAsksForThatPageAgain() throws Exception {
		fiveGifts();
		claim("/cinema/api/voucher/getcoupon", "voucher_id", "6");
		ListView list = (ListView) Robolectric.buildActivity(MyGiftActivity.class).setup().get().findViewById(R.id.lv_my_gift);
		// The load with no reply must not advance the page: after a fresh backend is seeded with
		// the same six gifts, the next load still brings the sixth.
		Device.backend.stop();
		IntegralTest.loadMore(list);
		Device.backend();
		fiveGifts();
		claim("/cinema/api/voucher/getcoupon", "voucher_id", "6");
		IntegralTest.loadMore(list);
		assertEquals(6, rows(list));
	}

	/**
	 * Scrolls up by half a screen until position 0 is first and its top is not above the list, at
	 * most 20 steps; an empty list has no child 0.
	 */
	static void top(ListView list) {
		for (int i = 0; i < 20 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
	}

	/** Scrolls the list to its top, drags it down and lets go. */
	static void pull(ListView list) {
		top(list);
		long t = SystemClock.uptimeMillis();
		// The drag goes from y 40 to 400, 360 pixels down, with moves 20 ms apart and the release
		// at 200 ms.
		int[] ys = { 40, 60, 120, 250, 400 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		Device.idle(100);
	}

	@Test
	public void noGiftsShowTheEmptyPageWhoseRetryReloads() throws Exception {
		MyGiftActivity a = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		// With no gifts the empty page shows, and a tap on refreshLayout retries the load.
		assertTrue(Device.texts(Device.root(a)).contains("嗷 ~NO,还咩有礼物~~~"));
		claim("/cinema/api/activity/getgift", "activity_id", "1");
		a.findViewById(R.id.refreshLayout).performClick();
		// The wait is longer than other idles here because the retry completes only after this
		// time.
		Device.idle(2100);
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(1, rows((ListView) a.findViewById(R.id.lv_my_gift)));
		assertTrue(Device.texts(Device.root(a)).contains("摇电影票"));
	}
}
