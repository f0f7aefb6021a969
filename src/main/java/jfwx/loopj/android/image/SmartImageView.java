package jfwx.loopj.android.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that loads its picture from a URL off the UI thread and shows it on the UI
 * thread; a fallback resource is shown when the load fails.
 */
public class SmartImageView extends ImageView {
	private static final int LOADING_THREADS = 4;
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);

	// Only the latest request of this view may set its image (list rows are reused).
	private int requestId = 0;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		setImage(new WebImage(url), null);
	}

	public void setImageUrl(String url, final Integer fallbackResource) {
		setImage(new WebImage(url), fallbackResource);
	}

	private void setImage(final SmartImage image, final Integer fallbackResource) {
		final int id = ++requestId;
		final Context context = getContext();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		threadPool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = image.getBitmap(context);
				mainHandler.post(new Runnable() {
					public void run() {
						if (id != requestId) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}
}
