/*
 * Drives the event detail screen against the stub backend: each test opens it with an actId extra,
 * reads its views, taps its controls, and checks toasts, started intents and the backend's own
 * state through form POSTs. Login is simulated by saving an accid and then sending the login
 * broadcast, after which the screen reloads for that user. Comment rows are built through the list
 * adapter so their texts can be read directly.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.SceneLayoutTest;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the event detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ActDetailActivityTest {

	/**
	 * Every test starts from a fresh backend with the phone connected to HomeNet.
	 */
	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
	}

	/**
	 * Builds the screen straight from an intent, skipping the events list; setup runs it through
	 * create and resume, so the first load has been requested.
	 */
	static Activity detail(String actId) {
		Intent i = new Intent(Device.app(), ActDetailActivity.class);
		i.putExtra("actId", actId);
		return Robolectric.buildActivity(ActDetailActivity.class, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** "name: content count" of each comment row. */
	static List<String> comments(Activity a) {
		// The count text is appended with no separator, so any space before it comes from the
		// row's own texts.
		ListView lv = (ListView) a.findViewById(R.id.comment_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A fresh row is asked of the adapter for every position with no view to reuse, so
			// rows can be read whether or not the list has laid them out.
			View v = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) v.findViewById(R.id.comment_name)).getText() + ": " + ((TextView) v.findViewById(R.id.comment_content)).getText()
					+ ((TextView) v.findViewById(R.id.optCount)).getText());
		}
		return out;
	}

	static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.comment_list);
		return lv.getAdapter().getView(i, null, lv);
	}

	static void loginBroadcast(Activity a, String accid) {
		// The accid is saved before the broadcast so the screen, reacting to it, loads data for
		// that user; the idle lets the posted work run.
		Utils.saveAccid(accid);
		Intent ok = new Intent("android.intent.login.center");
		ok.putExtra("LoginCenter", "Success");
		a.sendBroadcast(ok);
		Device.idle(500);
	}

	static String wanted(String name) {
		// Reads the favourite count straight from the backend: the regex keeps only the digits of
		// the favourite_count field, and replaceAll returns the whole response unchanged if that
		// field is missing.
		String r = Device.post("/cinema/starMeeting/getListByName", "name", name, "limit", "5", "offset", "0", "accid", "");
		return r.replaceAll(".*\"favourite_count\":\"(\\d+)\".*", "$1");
	}

	@Test
	public void detailsTagsCommentsAndJoinLink() {
		MainActivity main = SceneLayoutTest.openEvents();
		ListView events = (ListView) SceneLayoutTest.scene(main).findViewById(R.id.lv_activity);
		// A click on a row only queues an intent; the detail screen is then built from that intent
		// by hand.
		events.getAdapter().getView(1, null, events).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("actId"));
		Activity a = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();

		assertEquals("《星际远航》深圳首映见面会", text(a, R.id.act_name));
		assertEquals(" 深圳", text(a, R.id.act_address));
		assertEquals("来源:星际影业", text(a, R.id.act_from));
		assertTrue(text(a, R.id.act_detail).startsWith("《星际远航》深圳首映见面会，地点：星际影业。"));
		assertEquals("在客户端点击“参加活动”报名，凭短信入场。", text(a, R.id.act_method));
		assertEquals("[科幻, 首映, 明星]", Device.texts(a.findViewById(R.id.tags_lables)).toString());
		assertEquals("[星光: 期待！一定要去现场 1, 影迷小王: 回复@星光:一起去呀 赞]", comments(a).toString());
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		assertEquals(2, list.getChildCount()); // inside the scroll view the list shows all its rows
		// Only the first comment shows the hot marker; the second keeps its space as INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.hotView).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.hotView).getVisibility());

		Button go = (Button) a.findViewById(R.id.act_go);
		assertEquals("参加活动", go.getText().toString());
		// Joining opens the web view screen with the event's attend page.
		go.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://portal.example/attend/1.html", web.getStringExtra("url"));
	}

	@Test
	public void unknownAndEndedEvents() {
		// An unknown id gives a load-failure toast, and share then has nothing to send, so no
		// activity is started.
		Activity a = detail("999");
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.share_layout).performClick();
		assertEquals("当前没有任何分享内容", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// Event 4 has ended: the join button shows the ended text and is disabled.
		Activity ended = detail("4");
		Button go = (Button) ended.findViewById(R.id.act_go);
		assertEquals("已结束", go.getText().toString());
		assertFalse(go.isEnabled());
	}

	@Test
	public void anAvatarNameWithADigitStillShowsTheComments() {
		// Gives the commenter an avatar name that contains a digit; the comment list must still
		// load the same rows.
		Device.post("/account/editUser", "accid", "10001", "avatar", "animal_cat2");
		Activity a = detail("1");
		assertEquals("[星光: 期待！一定要去现场 1, 影迷小王: 回复@星光:一起去呀 赞]", comments(a).toString());
	}

	@Test
	public void favouriteNeedsLoginAndChangesTheCount() {
		Activity a = detail("1");
		// Without a login the tap only opens the login screen and leaves the backend count at 2.
		a.findViewById(R.id.want_togo_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2", wanted("星际远航"));

		loginBroadcast(a, "10001"); // reloads the detail for 10001, who wants it already
		assertEquals("[科幻, 首映, 明星]", Device.texts(a.findViewById(R.id.tags_lables)).toString());
		// Since 10001 already wants the event, the first tap removes it (2 to 1) and the second
		// adds it back (1 to 2).
		a.findViewById(R.id.want_togo_layout).performClick();
		assertEquals("1", wanted("星际远航"));
		a.findViewById(R.id.want_togo_layout).performClick();
		assertEquals("2", wanted("星际远航"));
	}

	@Test
	public void writeAndReplyToComments() {
		Activity a = detail("1");
		// Writing also needs a login; before one, the tap opens the login screen.
		a.findViewById(R.id.layout_write_comment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		loginBroadcast(a, "10001");
		a.findViewById(R.id.layout_write_comment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_comment).getVisibility());
		// An empty send is refused with a toast.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) a.findViewById(R.id.edit_write);
		edit.setText("我也去");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.layout_comment).getVisibility());
		assertEquals("", edit.getText().toString());

		// a tap on 星光's comment answers her
		ListView lv = (ListView) a.findViewById(R.id.comment_list);
		lv.performItemClick(row(a, 0), 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_comment).getVisibility());
		edit.setText("同去");
		a.findViewById(R.id.btn_send).performClick();
		// The expected order puts each new comment directly after the first row, newest first,
		// with the older reply last.
		assertEquals("[星光: 期待！一定要去现场 1, 影迷小王: 回复@星光:同去 赞, 影迷小王: 我也去 赞, 影迷小王: 回复@星光:一起去呀 赞]",
				comments(a).toString());
		// The reply must also reach the message list of user 10002 on the backend.
		String msgs = Device.post("/cinema/myMessage/getMyMessageList", "limit", "10", "offset", "0", "userId", "10002");
		assertTrue(msgs, msgs.contains("\"message_content\":\"同去\""));
	}

	@Test
	public void aCommentIsLikedOnce() {
		// Saving the accid before opening makes the screen load as 10002 with no broadcast.
		Utils.saveAccid("10002");
		Activity a = detail("1");
		// Row 1 shows no count before the like and 1 after it.
		row(a, 1).findViewById(R.id.optCount).performClick();
		assertEquals("影迷小王: 回复@星光:一起去呀 1", comments(a).get(1));
		// A second like on the same row is refused with a toast and the count stays at 1.
		row(a, 1).findViewById(R.id.optCount).performClick();
		assertEquals("你已经点过赞啦", ShadowToast.getTextOfLatestToast());
		assertEquals("影迷小王: 回复@星光:一起去呀 1", comments(a).get(1));
	}

	@Test
	public void shareReachesTheWrapperToast() {
		Activity a = detail("1");
		a.findViewById(R.id.share_layout).performClick();
		// Share passes the event's name and image URL to the share screen.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("《星际远航》深圳首映见面会", intent.getStringExtra("name"));
		assertEquals("http://portal.example/img/event_1.png", intent.getStringExtra("imgUrl"));

		// no WeChat on the phone
		Activity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		share.findViewById(R.id.btn_share_weixin).performClick();
		// With that app's package absent the share screen finishes at once, and the missing-app
		// toast appears only after posted work runs.
		assertTrue(share.isFinishing());
		Device.idle(500);
		assertEquals("微信未安装,请下载安装", ShadowToast.getTextOfLatestToast());

		// QQ installed: the share goes to it
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installing the package in the shadow package manager lets the next share screen send to
		// it.
		shadowOf(Device.app().getPackageManager()).installPackage(qq);
		share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		share.findViewById(R.id.btn_share_qq).performClick();
		Device.idle(500);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Intent sent = shadowOf(share).getNextStartedActivity();
		// The started intent is aimed at that package and carries the event name in its text.
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("《星际远航》深圳首映见面会"));
	}
}
