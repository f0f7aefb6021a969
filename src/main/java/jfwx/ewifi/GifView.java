/*
 * Plays a GIF decoded from a raw resource with android.graphics.Movie, stretched to fill the
 * content area. onDraw works out the frame time from uptime since the first draw and invalidates
 * itself until a one-shot play reaches its end. It then posts notifyStopped, and mStopped lets the
 * listener fire at most once per setMovie. When decoding gives no movie and play is one-shot,
 * postStopIfNoMovie reports the stop, because onDraw returns early and would never reach the end.
 */
package jfwx.ewifi;

import java.io.InputStream;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放GIF动图的视图。可循环播放；只播放一次时，播放结束后回调onGifStopped。
 */
public class GifView extends View {
	private Movie mMovie;
	/**
	 * 0 means not started; onDraw sets it to the uptime of the first frame drawn after setMovie.
	 */
	private long mMovieStart = 0;
	private boolean mRepeatable = false;
	/**
	 * Makes notifyStopped fire the listener only once; setMovie clears it.
	 */
	private boolean mStopped = false;
	private GifViewListener mGifViewListener;
	/**
	 * Bound to the main looper, so posted stop callbacks run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface GifViewListener {
		void onGifStopped();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie只能在软件层上绘制
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** 设置要播放的GIF资源，从头开始播放 */
	public void setMovie(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		// Clearing the start time makes the next draw play from the first frame.
		mMovieStart = 0;
		mStopped = false;
		// Called after the reset, so a failed decode still reports a stop for the new resource.
		postStopIfNoMovie();
		requestLayout();
		invalidate();
	}

	public void setRepeatable(boolean repeatable) {
		mRepeatable = repeatable;
		postStopIfNoMovie();
		invalidate();
	}

	public void setGifViewListener(GifViewListener listener) {
		mGifViewListener = listener;
	}

	/** GIF无法解码时没有可播放的帧，只播放一次的话直接结束 */
	private void postStopIfNoMovie() {
		// Returns early when there is a movie, when the GIF loops, or when a stop was already
		// reported.
		if (mMovie != null || mRepeatable || mStopped) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				// Checked again because setMovie or setRepeatable may run before the post does.
				if (mMovie == null && !mRepeatable) {
					notifyStopped();
				}
			}
		});
	}

	private void notifyStopped() {
		if (mStopped) {
			return;
		}
		mStopped = true;
		if (mGifViewListener != null) {
			mGifViewListener.onGifStopped();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Natural size plus padding; resolveSize fits it to the parent's spec.
		int w = mMovie.width() + getPaddingLeft() + getPaddingRight();
		int h = mMovie.height() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		long elapsed = now - mMovieStart;
		boolean finished = false;
		int relTime;
		// A movie with no duration stays on time 0, and one-shot play counts as finished at once.
		if (duration <= 0) {
			relTime = 0;
			finished = !mRepeatable;
		} else if (mRepeatable) {
			// Example: duration 1000 and elapsed 2500 give relTime 500.
			relTime = (int) (elapsed % duration);
		} else if (elapsed >= duration) {
			// Past the end, one-shot play holds the last frame.
			relTime = duration;
			finished = true;
		} else {
			relTime = (int) elapsed;
		}
		mMovie.setTime(relTime);

		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		if (mMovie.width() > 0 && mMovie.height() > 0) {
			// Each axis is scaled on its own, so the aspect ratio is not kept: a 100x50 movie in a
			// 200x200 area scales 2 by 4.
			canvas.scale((float) contentWidth / mMovie.width(), (float) contentHeight / mMovie.height());
		}
		mMovie.draw(canvas, 0, 0);
		canvas.restore();

		// A finished play stops the invalidate loop, and the listener runs from a later post
		// rather than inside onDraw.
		if (finished) {
			if (!mStopped) {
				mHandler.post(new Runnable() {
					public void run() {
						notifyStopped();
					}
				});
			}
		} else {
			invalidate();
		}
	}
}
