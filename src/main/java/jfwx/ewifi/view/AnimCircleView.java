/*
 * Draws a filled circle whose radius grows at a steady rate from zero to a maximum over a set
 * duration, and then removes it. startAnimCircle primes a Scroller and posts one message. The
 * Handler then reads the scroller's current x as the radius, invalidates, and posts again until
 * the scroll ends. At that point it clears the drawing flag and tells the listener. onDraw paints
 * the circle at the stored center only while that flag is set.
 */
package jfwx.ewifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

@SuppressLint("HandlerLeak")
public class AnimCircleView extends View {
    private AnimCircleViewListener mListener = null;
    private int mColor = 0xfff0f0f0;
    private int mDuration = 5000;
    private Paint mPaint = new Paint();
    private Point mCenterPoint = new Point(0, 0);
    private int mMaxRadius = 500;
    private int mCurrentRadius = 0;
    private boolean mIsAnimCircleDrawing = false;

    private Scroller mScroller = null;
    // 逐帧推进半径，直到滚动结束
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mScroller != null) {
                mScroller.computeScrollOffset();
                // With the linear interpolator the radius follows elapsed time: at the defaults,
                // 2500 ms into a 5000 ms run gives a radius near 250 of 500.
                mCurrentRadius = mScroller.getCurrX();
                invalidate();
                if (!mScroller.isFinished()) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    // invalidate was already requested above, so the frame drawn after this sees
                    // the flag off and the circle vanishes.
                    mIsAnimCircleDrawing = false;

                    if (mListener != null) {
                        mListener.onAnimCircleDone();
                    }
                }
            }
        }
    };

    public static interface  AnimCircleViewListener {
        public void onAnimCircleStarted();
        public void onAnimCircleDone();
    }

    public AnimCircleView(Context context) {
        super(context);
        init(context);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public AnimCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setAnimCircleViewListener(AnimCircleViewListener listener) {
        mListener = listener;
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new LinearInterpolator());

        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getDuration() {
        return mDuration;
    }
    
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getColor() {
        return mColor;
    }

    public void setAnimCircleColor(int color) {
        mColor = color;
        mPaint.setColor(mColor);
    }

    /**
     * Returns the live Point, so changing it moves the circle on the next draw.
     */
    public Point getCenterPoint() {
        return mCenterPoint;
    }

    public void setCenterPoint(int x, int y) {
        mCenterPoint.set(x, y);
    }

    /**
     * Returns the target radius, not the radius currently drawn.
     */
    public int getAnimCircleRadius() {
        return mMaxRadius;
    }

    public void setAnimCircleRadius(int radius) {
        mMaxRadius = radius;
    }

    public boolean isAnimCircleDrawing() {
        return mIsAnimCircleDrawing;
    }

    /**
     * Duration and maximum radius are read only here, so changes made during a run apply from the
     * next start. Calling this while a run is going aborts it and restarts from zero.
     */
    public void startAnimCircle() {
        if ((mScroller != null) && (!mScroller.isFinished()))
            mScroller.abortAnimation();

        mScroller.startScroll(0, 0, mMaxRadius, 0, mDuration);
        mCurrentRadius = 0;
        mIsAnimCircleDrawing = true;
        mHandler.sendEmptyMessage(0);

        if (mListener != null) {
            mListener.onAnimCircleStarted();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCircle(canvas);
    }

    private void drawCircle(Canvas canvas) {
        if (mIsAnimCircleDrawing) {
            canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mCurrentRadius, mPaint);
        }
    }
}
