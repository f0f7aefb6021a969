/*
 * Contract for any source that yields a Bitmap from a Context.
 */
package jfwx.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    public Bitmap getBitmap(Context context);
}
