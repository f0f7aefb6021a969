package jfwx.ewifi;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: the context that Utils and the managers use, set up before any screen.
 * It initialises the image loader that displayImage needs and fetches wifitype.txt, after which
 * OfficialWiFiManager and AuthServerManager reload.
 */
public class WiFiApplication extends Application {

	private static WiFiApplication INSTANCE = null;

	public static WiFiApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new UpdateConfigurationTask().start();
	}
}
