/*
 * Tests the settings screen with Choreographer frames paused, so drawing only moves forward when
 * frames(n) steps it. setUp builds one SettingActivity for each test. checkVersion() and opened()
 * tap first, then step frames, and only then read the newest dialog or build the next screen from
 * the intent the tap started. The tests cover the version dialog when the app is up to date and
 * when a newer version exists (whose download ends in an install intent for an APK file), the
 * about and hotline screens, and the account settings screen, which needs a login.
 */
package jfwx.ewifi.activity;

import static jfwx.ewifi.cinema.MainActivityTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import jfwx.ewifi.Device;
import jfwx.ewifi.cinema.R;
import jfwx.ewifi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		Device.backend();
		// With frame callbacks paused, layout and animation run only inside the frames calls that
		// follow, which keeps every step the same from run to run.
		ShadowChoreographer.setPaused(true);
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		frames(50);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	Dialog checkVersion() {
		settings.findViewById(R.id.rl_version_updates).performClick();
		frames(50);
		// Returns the dialog the tap just opened, since it is the most recently shown one.
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the screen the last tap started, as the system would. */
	Activity opened() {
		Intent next = shadowOf(settings).getNextStartedActivity();
		// The class named in the intent is cast to an Activity type, and the intent is passed on
		// so the new screen sees its extras.
		Activity a = (Activity) Robolectric.buildActivity((Class<? extends Activity>) classOf(next), next).setup().get();
		frames(50);
		return a;
	}

	static Class<?> classOf(Intent i) {
		try {
			// Resolves the started component by name. A missing class becomes an AssertionError,
			// so the test fails without any checked exception reaching it.
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void versionCheckUpToDateThenNewerDownloadsTheUpdate() throws Exception {
		assertEquals("当前版本1.0", text(Device.root(settings), R.id.tv_version_update));
		Dialog d = checkVersion();
		View v = d.getWindow().getDecorView();
		assertEquals("当前版本(1.0)", text(v, R.id.tv_title));
		assertEquals("已是最新版本", text(v, R.id.tv_update_content));
		// When already up to date, the dialog offers no update button.
		assertFalse(v.findViewById(R.id.btn_update).isShown());
		v.findViewById(R.id.btn_cancle).performClick();
		assertFalse(d.isShowing());

		// From here on the backend reports a newer version, 1.1, as the content text below shows.
		Device.backend.setVersion(2);
		d = checkVersion();
		v = d.getWindow().getDecorView();
		assertEquals("发现新版本", text(v, R.id.tv_title));
		assertEquals("版本 1.1\n修复已知问题，提升稳定性。", text(v, R.id.tv_update_content));
		assertEquals("版本升级", text(v, R.id.btn_update));
		v.findViewById(R.id.btn_update).performClick();
		assertEquals("下载中。。。。", text(v, R.id.tv_update_content));
		assertTrue(v.findViewById(R.id.progressbar1).isShown());
		Intent install = null;
		// Polls up to 150 times, 100 ms apart (about 15 s), stepping frames each time. The loop
		// stops at the first started activity, which must be the install intent.
		for (int i = 0; i < 150 && install == null; i++) {
			Thread.sleep(100);
			frames(16);
			install = shadowOf(settings).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// An APK is a zip archive, and zip files begin with the two ASCII bytes "PK". Reading
		// those two bytes proves the downloaded file was written.
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(apk)) {
			in.read(head);
		}
		assertEquals("PK", new String(head, "US-ASCII"));
	}

	@Test
	public void aboutHotlineAndAccountSettings() {
		settings.findViewById(R.id.rl_about).performClick();
		Activity about = opened();
		assertTrue(about instanceof AboutUsActivity);
		assertTrue(text(Device.root(about), R.id.tv_about).contains("版本：1.0"));
		about.findViewById(R.id.btn_back).performClick();
		// The back button finishes the about screen.
		assertTrue(about.isFinishing());

		settings.findViewById(R.id.rl_telephone_numbers).performClick();
		Activity hotline = opened();
		assertTrue(hotline instanceof ServiceHotlineActivity);
		assertTrue(text(Device.root(hotline), R.id.tv_hotline).startsWith("客服热线"));

		// logged out, account settings asks for a login first
		settings.findViewById(R.id.rl_account_settings).performClick();
		// While logged out, the tap goes to LoginActivity. Once accid 10001 is saved, the same tap
		// opens the account screen showing that user's name.
		assertEquals(LoginActivity.class, classOf(shadowOf(settings).getNextStartedActivity()));
		Utils.saveAccid("10001");
		settings.findViewById(R.id.rl_account_settings).performClick();
		Activity account = opened();
		assertTrue(account instanceof MyAccountActivity);
		assertTrue(Device.texts(Device.root(account)).toString(), Device.texts(Device.root(account)).contains("影迷小王"));
	}
}
