package jfwx.ewifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import jfwx.ewifi.cinema.MainActivity;
import jfwx.ewifi.cinema.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the host's part of launching the app (backend, Wi-Fi, location), then MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static void main(String[] args) {
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out));
		System.exit(core.run(Start.class).wasSuccessful() ? 0 : 1);
	}

	/** The page a web view in v has loaded (Robolectric draws no web content). */
	static String web(View v) {
		if (v instanceof android.webkit.WebView) {
			return " web page " + org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
		}
		String s = "";
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			s += web(((android.view.ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** The server is up before the app starts, as on a phone: Robolectric creates the application after this. */
	@BeforeClass
	public static void server() throws Exception {
		Device.backend();
	}

	@Test
	public void start() throws Exception {
		Device.wifi("e-WiFi");
		Device.location(22.5431, 114.0579, "深圳");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.idle(3000);
		// First launch: the two-page guide; a tap on its second page opens the tabs.
		android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager_yin);
		if (guide.getVisibility() == View.VISIBLE) {
			guide.setCurrentItem(1, false);
			Device.idle(500);
			guide.getChildAt(0).performClick();
			for (int i = 0; i < guide.getChildCount(); i++) {
				guide.getChildAt(i).performClick();
			}
		}
		Device.idle(5000);
		int[] tabs = { R.id.item1, R.id.item3, R.id.item4, R.id.userinfo };
		String[] names = { "wifi", "events", "fun", "account" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Device.idle(3000);
			View root = Device.root(main);
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			try (FileOutputStream o = new FileOutputStream("target/tab-" + names[i] + ".png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			android.view.ViewGroup pager = (android.view.ViewGroup) main.findViewById(R.id.viewpager);
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					System.out.println("== tab " + names[i] + " (target/tab-" + names[i] + ".png): " + Device.texts(pager.getChildAt(c))
							+ web(pager.getChildAt(c)));
				}
			}
		}
	}
}
