/*
 * Tests the voucher detail screen against the test backend. open(id) builds VouchersActivity with
 * only the voucherId extra, and receive() finds its receive button. The tests cover opening
 * voucher 1 through the fun page's bridge, receiving it once and confirming it in the server's
 * gift list, a second visit that keeps the button off, and sharing. They also check the button
 * label and disabled state for vouchers that are not started, ended or all taken, and confirm that
 * a tap while logged out changes nothing.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.FunLayoutTest;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;
import jfwx.ewifi.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Vouchers: the detail by state, receive once, share. */
@RunWith(RobolectricTestRunner.class)
public class VouchersActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	private static VouchersActivity open(String id) {
		return Robolectric.buildActivity(VouchersActivity.class, new Intent(Device.app(), VouchersActivity.class).putExtra("voucherId", id)).setup().get();
	}

	private static Button receive(VouchersActivity a) {
		return (Button) a.findViewById(R.id.btn_receive);
	}

	@Test
	public void bridgeOpensTheVoucherReceiveOnceAndShare() throws Exception {
		Utils.saveAccid("10002");
		Utils.savePhoneNumber("13800000002");
		MainActivity main = FunLayoutTest.startMain();
		// Calls the bridge as the fun page's script would. The started intent must name the screen
		// and carry voucher 1, and it is reused to build the screen.
		FunLayoutTest.bridge(FunLayoutTest.funPage(main)).openVoucher("1");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(VouchersActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("voucherId"));
		VouchersActivity a = Robolectric.buildActivity(VouchersActivity.class, i).setup().get();
		List<String> shown = Device.texts(Device.root(a));
		assertTrue(shown.toString(), shown.contains("深圳中心影城") && shown.contains("立即领取")
				&& shown.contains("凭券在深圳中心影城购票立减20元，每人限领一张，不与其他优惠同享。"));
		assertEquals("20", ((android.widget.TextView) a.findViewById(R.id.tv_vouchers)).getText().toString()); // followed by "元代金券"
		assertTrue(receive(a).isEnabled());

		receive(a).performClick();
		// Only checks that some toast appeared, not its text.
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals("已领取", receive(a).getText().toString());
		assertFalse(receive(a).isEnabled());
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("accid", "10002"));
		// Reads the gift list of 10002 straight from the server, outside the app, to confirm the
		// voucher was stored.
		assertTrue(HttpCmd.post(NetCmd.TEST_SERVER_URL + "/gift/lists", p).contains("深圳中心影城20元代金券"));

		// a second visit: received already, the button stays off
		VouchersActivity again = open("1");
		// A freshly built screen learns from the backend that the voucher was already received, so
		// the button starts out labelled and disabled.
		assertEquals("已领取", receive(again).getText().toString());
		assertFalse(receive(again).isEnabled());

		again.findViewById(R.id.btn_share).performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonFollowsTheVoucherState() throws Exception {
		Utils.saveAccid("10002");
		// Each pair is a voucher id and the label its button must show; every one of these must
		// also be disabled.
		String[][] cases = { { "2", "活动未开始..." }, { "3", "活动已结束" }, { "4", "被抢完了,下次早点来哦 ~" } };
		for (String[] c : cases) {
			Button b = receive(open(c[0]));
			assertEquals(c[1], b.getText().toString());
			assertFalse(b.isEnabled());
		}
	}

	@Test
	public void receiveWithoutLoginChangesNothing() throws Exception {
		// No account is saved in this test, so the screen is logged out. Voucher 6 is open for
		// receiving, yet the tap must show no toast and leave the button as it was.
		VouchersActivity a = open("6");
		assertEquals("立即领取", receive(a).getText().toString());
		receive(a).performClick();
		assertNull(ShadowToast.getLatestToast());
		assertEquals("立即领取", receive(a).getText().toString());
		assertTrue(receive(a).isEnabled());
	}
}
