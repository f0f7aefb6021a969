/*
 * Tests the shake-for-prize screen by feeding it fake accelerometer readings. open() creates the
 * activity, adds an accelerometer to its SensorManager, then starts and resumes it. It keeps the
 * controller and the manager in fields, for later lifecycle steps and sensor events. move() sends
 * two readings and then waits out the 2 s the screen takes to show its result. The tests cover a
 * gentle move compared with a real shake, claiming a prize, a second shake after winning, a prize
 * taken by someone else, an event that has not started, the shake sound ending, and a screen
 * destroyed in the middle of a shake.
 */
package jfwx.ewifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.layout.FunLayoutTest;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Shake: a shake fetches the prize, a tap claims it, the prize detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {
	private SensorManager sensors;
	private ActivityController<ShakeActivity> screen;

	@Before
	public void setUp() throws Exception {
		Device.backend();
		Device.wifi("HomeNet");
		// Gives every media source a default MediaInfo, so the sound files the screen loads are
		// accepted by the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the shake sounds play
	}

	/** ShakeActivity on a phone with an accelerometer. */
	private ShakeActivity open(Intent i) {
		// The sensor is added after create and before start and resume, so it already exists when
		// those steps run.
		screen = Robolectric.buildActivity(ShakeActivity.class, i).create();
		sensors = (SensorManager) screen.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return screen.start().resume().visible().get();
	}

	/** Two accelerometer readings dx apart, then the 2 s the screen takes to show the result. */
	private void move(float dx) {
		shake(dx);
		Device.idle(2100);
	}

	private void shake(float dx) {
		Sensor s = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two readings with timestamps 1 and 2: first at rest with gravity on z, then the same
		// reading moved by dx on x. move(3) must not count as a shake, while move(20) must.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setTimestamp(1).setValues(new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setTimestamp(2).setValues(new float[] { dx, 0, 9.8f }).build());
	}

	private static String toastText() {
		// The toast uses a custom view, so its text is read from tv_dialog and not from the
		// toast's own text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_dialog)).getText().toString();
	}

	@Test
	public void shakeFetchesThePrizeClaimItAndSeeItsDetail() throws Exception {
		Utils.saveAccid("10001");
		Utils.savePhoneNumber("13800000001");
		MainActivity main = FunLayoutTest.startMain();
		// Calls the fun page's bridge as its script would. The bridge starts ShakeActivity with
		// activity 1, and that intent is used to open the screen.
		FunLayoutTest.bridge(FunLayoutTest.funPage(main)).openShake("1");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ShakeActivity.class.getName(), i.getComponent().getClassName());
		ShakeActivity a = open(i);
		View panel = a.findViewById(R.id.shake_gift);

		move(3); // a gentle move is no shake
		assertEquals(View.GONE, panel.getVisibility());
		move(20);
		assertEquals(View.VISIBLE, panel.getVisibility());
		List<String> shown = Device.texts(panel);
		assertTrue(shown.toString(), shown.contains("摇电影票") && shown.contains("摇一摇赢取摇电影票，奖品有限，先到先得"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_receive).getVisibility());

		panel.performClick(); // the tap on 领取
		assertEquals("奖品已放到个人中心-我的礼品", toastText());
		// The server's gift list for 10001, read directly, now holds the claimed prize.
		assertTrue(Device.post("/gift/lists", "accid", "10001", "offset", "1", "limit", "5").contains("\"title\":\"摇电影票\""));

		move(20); // won already: the prize shows without 领取, and a tap opens its detail
		assertEquals(View.GONE, a.findViewById(R.id.img_receive).getVisibility());
		panel.performClick();
		Intent d = shadowOf(a).getNextStartedActivity();
		assertEquals(ShakeGiftActivity.class.getName(), d.getComponent().getClassName());
		ShakeGiftActivity g = Robolectric.buildActivity(ShakeGiftActivity.class, d).setup().get();
		shown = Device.texts(Device.root(g));
		assertTrue(shown.toString(), shown.contains("摇电影票") && shown.contains("中奖后奖品放入“我的礼品”，请在有效期内到影院前台出示券码兑换。"));
	}

	@Test
	public void aPrizeTakenByOthersIsTooLateThenNothingIsWon() throws Exception {
		Utils.saveAccid("10002");
		Utils.savePhoneNumber("13800000002");
		// Opens activity 2 directly with only the activityId extra.
		ShakeActivity a = open(new Intent(Device.app(), ShakeActivity.class).putExtra("activityId", "2"));
		View panel = a.findViewById(R.id.shake_gift);
		move(20);
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_receive).getVisibility());
		// Another account claims the same prize on the server between this screen's shake and its
		// tap, so the tap below comes too late.
		Device.post("/cinema/api/activity/getgift", "activity_id", "2", "accid", "10001", "receive_mobile", "13800000001");
		panel.performClick();
		assertEquals("下手太慢啦,奖品已被别人领取", toastText());

		// With the prize gone, a new shake wins nothing and hides both the claim button and the
		// title.
		move(20);
		assertTrue(Device.texts(panel).contains("没摇到,换个姿势继续摇"));
		assertEquals(View.GONE, a.findViewById(R.id.img_receive).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.shake_gift_title).getVisibility());
	}

	@Test
	public void notStartedYetIsNothingWonTheSoundEndsAndLeavingMidShakeStopsDetection() throws Exception {
		List<ShadowMediaPlayer> sounds = new ArrayList<ShadowMediaPlayer>();
		// Keeps the shadow of every MediaPlayer the screen creates. The first one must be in the
		// END state once the result is shown.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		ShakeActivity a = open(new Intent(Device.app(), ShakeActivity.class).putExtra("activityId", "4"));
		move(20); // the event starts in three days
		assertTrue(Device.texts(a.findViewById(R.id.shake_gift)).contains("没摇到,换个姿势继续摇"));
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());

		// Shakes without waiting, then destroys the screen before the 2 s pass. The idle
		// afterwards lets any delayed work run, and no sensor listener may remain.
		shake(20);
		screen.pause().stop().destroy();
		Device.idle(2100);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
