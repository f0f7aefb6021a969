/*
 * Stand-in for ShareSDK, which no registry serves. share() hands the title, text and link to the
 * platform's own app on the device (an ACTION_SEND to its package) and reports onComplete; when
 * that app is not installed it reports onError, as the SDK does. The listener is called later on
 * the main looper, never inside share().
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private String mText;
		private int mShareType;
		private String mImageUrl;
		private String mImagePath;
		private String mTitle;
		private String mUrl;
		private String mTitleUrl;
		private Bitmap mImageData;

		public ShareParams() {
		}

		public void setText(String text) {
			mText = text;
		}

		public void setShareType(int shareType) {
			mShareType = shareType;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			mImagePath = imagePath;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public void setImageData(Bitmap imageData) {
			mImageData = imageData;
		}
	}

	private final Context mContext;
	private final String mName;
	private final String mClientPackage;
	private PlatformActionListener mListener = null;

	protected Platform(Context context, String name, String clientPackage) {
		mContext = context;
		mName = name;
		mClientPackage = clientPackage;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** What onError reports when the platform's app is not installed. */
	protected Throwable newClientNotExistException() {
		return new IllegalStateException(mName + " client (" + mClientPackage + ") is not installed");
	}

	public void share(final ShareParams sp) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				doShare(sp);
			}
		});
	}

	private void doShare(ShareParams sp) {
		Throwable error = null;
		try {
			mContext.getPackageManager().getPackageInfo(mClientPackage, 0);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(mClientPackage);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("text/plain");
			if (sp.mTitle != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, sp.mTitle);
			}
			intent.putExtra(Intent.EXTRA_TEXT, shareText(sp));
			mContext.startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
			error = newClientNotExistException();
		} catch (RuntimeException e) {
			error = e;
		}
		if (mListener == null) {
			return;
		}
		if (error != null) {
			mListener.onError(this, ACTION_SHARE, error);
		} else {
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** The text, then the link (url, else titleUrl) and the image URL when the text lacks them. */
	private static String shareText(ShareParams sp) {
		StringBuilder sb = new StringBuilder(sp.mText == null ? "" : sp.mText);
		String link = sp.mUrl != null ? sp.mUrl : sp.mTitleUrl;
		for (String s : new String[] { link, sp.mImageUrl }) {
			if (s != null && sb.indexOf(s) < 0) {
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
		}
		return sb.toString();
	}
}
