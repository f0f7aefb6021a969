/*
 * Detects shakes from the accelerometer. Each event is compared with the previous sample, and a
 * change larger than 15 m/s² at least 1000 ms after the last shake counts as one. Events arrive
 * through a main-looper Handler, so the listener runs on the UI thread. start registers and stop
 * unregisters, and mStarted keeps repeated calls from registering twice.
 */
package jfwx.ewifi.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 摇一摇检测：监听加速度传感器，两次采样之间加速度的变化超过阈值即算一次摇动，
 * 两次摇动之间至少间隔SHAKE_INTERVAL。回调在主线程执行。start()/stop()可重复调用。
 */
public class ShakeManager implements SensorEventListener {
	// 两次采样之间加速度变化的阈值（m/s²）
	private static final float SHAKE_THRESHOLD = 15f;
	// 两次摇动之间的最小间隔（毫秒）
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager mSensorManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnShakeListener mOnShakeListener;
	private boolean mStarted = false;

	/**
	 * False until a first sample is stored; start clears it.
	 */
	private boolean mHasLast = false;
	private float mLastX, mLastY, mLastZ;
	/**
	 * Starting at -SHAKE_INTERVAL lets the first shake pass the interval test for any clock value
	 * of zero or more.
	 */
	private long mLastShakeTime = -SHAKE_INTERVAL;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeManager(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	/** 开始监听 */
	public void start() {
		// Does nothing when already started or when there is no sensor service.
		if (mStarted || mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return;
		}
		// The first event after each start only sets a baseline, so a sample from before stop is
		// never compared.
		mHasLast = false;
		// mStarted holds the registration result, so a failed registration leaves it false and
		// start can be tried again.
		mStarted = mSensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME, mHandler);
	}

	/** 停止监听 */
	public void stop() {
		if (!mStarted) {
			return;
		}
		mSensorManager.unregisterListener(this);
		mStarted = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Ignores events that arrive after stop.
		if (!mStarted) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!mHasLast) {
			mHasLast = true;
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			return;
		}
		float dx = x - mLastX;
		float dy = y - mLastY;
		float dz = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		// Example: dx 12, dy 9, dz 0 give 15, which is not above the threshold, so no shake.
		double delta = Math.sqrt(dx * dx + dy * dy + dz * dz);
		long now = SystemClock.elapsedRealtime();
		if (delta > SHAKE_THRESHOLD && now - mLastShakeTime >= SHAKE_INTERVAL) {
			mLastShakeTime = now;
			// Copied so a posted Runnable calls the listener that was set at detection time.
			final OnShakeListener listener = mOnShakeListener;
			if (listener != null) {
				// Events arrive on the main looper through mHandler, so this branch is the usual
				// one; the post covers calls from another thread.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					listener.onShake();
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							listener.onShake();
						}
					});
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
