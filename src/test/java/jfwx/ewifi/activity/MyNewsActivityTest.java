/*
 * Robolectric tests of the message list screen, run against the test backend that setUp starts
 * with account 10002 logged in. Each test builds MyNewsActivity and reads the rows of its ListView
 * through the IntegralTest helpers. unread() asks the server directly for the unread count, so the
 * test can compare what the screen shows with what the backend stored. The tests cover marking a
 * message read when it is opened, adapter row reuse, paging while the backend is down, and the
 * empty page shown when there are no messages or no login.
 */
package jfwx.ewifi.activity;

import static jfwx.ewifi.activity.IntegralTest.row;
import static jfwx.ewifi.activity.IntegralTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.SceneLayoutTest;
import jfwx.ewifi.networkcmd.HttpCmd;
import jfwx.ewifi.networkcmd.NetCmd;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My messages: the list, marking one read, opening its event. */
@RunWith(RobolectricTestRunner.class)
public class MyNewsActivityTest {
	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
		IntegralTest.login("10002", "13800000002", "星光", "character_girl");
	}

	/**
	 * Posts accid 10002 to the account endpoint without going through the activity and returns
	 * data.noReadNum as a string. It throws if the reply is not JSON with that shape.
	 */
	static String unread() throws Exception {
		String r = HttpCmd.post(NetCmd.TEST_SERVER_URL + "/cinema/accountCenter/getUserData",
				List.of(new BasicNameValuePair("accid", "10002")));
		return new JSONObject(r).getJSONObject("data").getString("noReadNum");
	}

	@Test
	public void messagesListMarkReadAndOpenTheEvent() throws Exception {
		MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_my_news);
		// The backend holds two messages for 10002: row 0 is a like and row 1 is a reply, as the
		// text checks below show.
		assertEquals(2, rows(list));
		View like = row(list, 0), reply = row(list, 1);
		assertTrue(Device.texts(like).containsAll(List.of("影迷小王", "赞了您对《星际远航》深圳首映见面会的评论")));
		assertTrue(Device.texts(reply).containsAll(List.of("回复了您对《星际远航》深圳首映见面会的评论", "一起去呀")));
		assertEquals(View.VISIBLE, like.findViewById(R.id.iv_no_read).getVisibility());
		// Before any tap, the server counts both messages as unread.
		assertEquals("2", unread());

		// A single tap on the reply row both starts the event screen and marks the reply read, so
		// the server count falls from 2 to 1 while the like stays unread.
		reply.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("actId"));
		assertEquals("1", unread());
		// The rows are fetched again after the idle instead of reusing like and reply, so the
		// checks see the views the list holds after it updates.
		Device.idle(100);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_no_read).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_no_read).getVisibility());
	}

	@Test
	public void replyRowRecycledFromALikeRowShowsItsText() throws Exception {
		MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_my_news);
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// With a null convertView the adapter inflates a new row. For a like, the comment details
		// are hidden.
		View row = adapter.getView(0, null, list); // the like
		assertEquals(View.GONE, row.findViewById(R.id.tv_comment_details).getVisibility());
		// Passing the like row as convertView makes the adapter reuse it. The details must be
		// shown again and filled in, not left GONE from the like.
		row = adapter.getView(1, row, list); // the reply, in the same row
		TextView details = (TextView) row.findViewById(R.id.tv_comment_details);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("一起去呀", details.getText().toString());
	}

	@Test
	public void senderAvatarNameWithADigit() throws Exception {
		// Gives sender 10001 an avatar name that ends in a digit. The list must still load and
		// show that sender's name.
		Device.post("/account/editUser", "accid", "10001", "avatar", "animal_cat2");
		MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		assertTrue(Device.texts(a.findViewById(R.id.lv_my_news)).contains("影迷小王"));
	}

	/** Ten more replies to 10002: twelve messages, two pages. */
	static void tenReplies() {
		// Ten comments from 10001 replying to 10002 on event 1. With the two existing messages
		// that makes twelve, which is a full page of ten plus two.
		for (int i = 0; i < 10; i++) {
			Device.post("/cinema/events/sendComment", "eventId", "1", "userId", "10001", "commentContent", "好" + i, "replyToUserId", "10002");
		}
	}

	@Test
	public void loadMoreWithNoReplyAsksAgainAndAnEmptyAnswerEmptiesTheList() throws Exception {
		tenReplies();
		MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_my_news);
		// Only the first page of ten is loaded at start.
		assertEquals(10, rows(list));
		// With the backend stopped, the load-more request below gets no answer.
		Device.backend.stop();
		IntegralTest.loadMore(list); // no reply: the footer stops loading and the same page is asked again
		Device.backend();
		tenReplies();
		IntegralTest.loadMore(list);
		// The second request for the same page appends the two remaining messages: 10 + 2 = 12.
		assertEquals(12, rows(list));
		// Switching to 10001, who has no messages, makes the next pull-down refresh get an empty
		// answer.
		IntegralTest.login("10001", "13800000001", "影迷小王", "animal_cat"); // no messages
		// The list is scrolled to the top first so that the pull-down gesture reaches the list
		// header.
		MyGiftActivityTest.top(list);
		SceneLayoutTest.pullDown(list);
		assertEquals(2, list.getCount()); // told at once: header and footer left
		Device.idle(100);
		// Once the empty answer arrives, the no-messages text is shown.
		assertTrue(Device.texts(Device.root(a)).contains("嗷 ~NO,还没有消息~~~"));
	}

	@Test
	public void noMessagesOrNoLoginShowTheEmptyPage() throws Exception {
		// 10001 has no messages. After that, a blank login is tried, and both cases must show the
		// same empty page.
		IntegralTest.login("10001", "13800000001", "影迷小王", "animal_cat");
		MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		assertTrue(Device.texts(Device.root(a)).contains("嗷 ~NO,还没有消息~~~"));
		IntegralTest.login("", "", "", "");
		a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		assertTrue(Device.texts(Device.root(a)).contains("嗷 ~NO,还没有消息~~~"));
	}
}
